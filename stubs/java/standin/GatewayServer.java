// Stand-in for the home gateway device: its HTTP(S) /smarthome/<cmd> service, with the data it keeps in memory.
package standin;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.StringReader;
import java.nio.file.Files;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.function.BooleanSupplier;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;
import javax.net.ssl.KeyManagerFactory;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

import fi.iki.elonen.NanoHTTPD;

/**
 * Answers POST /smarthome/<cmd> (an XML body whose root is the command) in the XML that
 * gateway.GatewayProxy parses, from the state below; GET /smarthome/downloadphoto/<id> gives the
 * photo's bytes. Each command is the package-private method of the same name. Result codes: 0 done,
 * 201 account not bound, 204/205 root password missing/wrong, 301 device unknown or offline, 401
 * place/item unknown, 405 scene unknown, 501 home action unknown, 601 no smart picker or learning
 * session, 602 IR remote or model unknown, 603 IR key unknown, 604 no IR signal learned.
 */
public class GatewayServer extends NanoHTTPD {

    // Table types of globalgetlastmodifieddate and the photo categories of uploadphoto
    static final int SETTING = 1, USER = 11, DEVICE = 21, PLACE = 31, SCENE = 32, DIS = 33, ACTION = 41, PHOTO = 51;

    /** A device: its deviceinfo fields, its Zigbee node/endpoint and clusters (id -> direction, attribute id -> {data type, value}). */
    public static class Device {
        public final Map<String, String> info = new LinkedHashMap<String, String>();
        public final Map<String, String> zb = new LinkedHashMap<String, String>();
        public final Map<Integer, Integer> dirs = new TreeMap<Integer, Integer>();
        public final Map<Integer, Map<Integer, String[]>> attrs = new TreeMap<Integer, Map<Integer, String[]>>();
    }

    /**
     * An IR remote of an IR hub: its catalogue type, brand and model ("cc" for a custom remote), the
     * gateway device that stands for it, its keys (id -> {name, IR data}) and, for an AC, its state.
     */
    public static class Remote {
        public int hub, device;
        public String type, brand, model;
        public final Map<String, String[]> keys = new LinkedHashMap<String, String[]>();
        public final Map<String, String> status = new LinkedHashMap<String, String>();
    }

    // Records are element name -> text; names starting with '_' stay inside the stand-in
    public final Map<String, Map<String, String>> users = new LinkedHashMap<String, Map<String, String>>();
    public final Map<Integer, Device> devices = new TreeMap<Integer, Device>();
    public final Map<Integer, Map<String, String>> places = new TreeMap<Integer, Map<String, String>>();
    public final Map<Integer, Map<String, String>> scenes = new TreeMap<Integer, Map<String, String>>();
    public final Map<Integer, Map<String, String>> dis = new TreeMap<Integer, Map<String, String>>();
    public final Map<Integer, Map<String, String>> his = new TreeMap<Integer, Map<String, String>>();
    public final Map<Integer, Map<String, String>> actions = new TreeMap<Integer, Map<String, String>>();
    public final Map<Integer, byte[]> photos = new TreeMap<Integer, byte[]>();
    public final Map<Integer, Long> photoTimes = new TreeMap<Integer, Long>();
    public final Map<String, String> settings = new LinkedHashMap<String, String>();
    public final Map<String, String> ota = new LinkedHashMap<String, String>();
    public final Map<Integer, Long> modified = new TreeMap<Integer, Long>();
    /** Received requests in order: the command name and its body. */
    public final List<String[]> requests = Collections.synchronizedList(new ArrayList<String[]>());
    /** IR remotes by remote control id. */
    public final Map<Integer, Remote> remotes = new TreeMap<Integer, Remote>();
    /** IR keys sent by the hubs in order: hub id, remote control id ("" for a smart picker test), key id, IR data. */
    public final List<String[]> irSent = Collections.synchronizedList(new ArrayList<String[]>());
    /** How long learning (learning mode, custom keys) waits for an IR signal before it answers without one. */
    public volatile long irWaitMillis = 15000;

    private final String mKey;
    private GatewayEvents mEvents;
    private GatewayDiscovery mDiscovery;
    private long mPermitUntil;
    private int mNextId = 600;
    private int mNextKey;
    private final Map<Integer, List<String>> mHeard = new HashMap<Integer, List<String>>();
    private String[] mPicker, mLearning;
    private final Map<Integer, Object> mKeyLearning = new HashMap<Integer, Object>();

    public GatewayServer(int port, boolean https) throws Exception {
        // Listens on the loopback address only, so just programs on this machine reach it, where a
        // real gateway answers on the home network.
        super("127.0.0.1", port);
        mKey = System.getProperty("gateway.encryption.key", "<ENCRYPTION_KEY>");
        if (https) {
            KeyStore ks = KeyStore.getInstance("PKCS12");
            char[] pw = System.getProperty("gateway.keystore.password", "changeit").toCharArray();
            ks.load(new FileInputStream(System.getProperty("gateway.keystore", "stubs/certs/gateway.p12")), pw);
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(ks, pw);
            makeSecure(makeSSLSocketFactory(ks, kmf), null);
        }
        long now = System.currentTimeMillis();
        String id = System.getProperty("gateway.hg100id", "5A3C01");
        settings.put("uuid", "hg100-" + id.toLowerCase());
        settings.put("boxdisplayname", "HG100_" + id);
        settings.put("boxserialnumber", "HG100SN" + id);
        settings.put("boxbuildnumber", "HG100_V1_SA_3.0.1_20190515_90620000");
        settings.put("boxlightstatus", "1");
        settings.put("appminver", "1.0.0");
        settings.put("gatewayminver", "1.0.0");
        settings.put("needpwd", "0");
        settings.put("miracastenable", "0");
        settings.put("_hg100id", id);
        settings.put("_ssid", "HomeWiFi");
        settings.put("_rootpassword", "0000");
        settings.put("_p2pid", "STANDINGATEWAY" + id);
        settings.put("_p2ppw", "p2p" + id);
        ota.put("state", "1");
        ota.put("autodownload", "0");
        ota.put("autodownloadbyuser", "0");
        ota.put("lastcheckupdatetime", String.valueOf(now / 1000));
        ota.put("buildnumber", settings.get("boxbuildnumber"));
        ota.put("downloadedsize", "0");
        ota.put("totaldownloadsize", "0");
        // The newer build is this fixed name, so otacheckupdate compares the running build against
        // it rather than asking any update server.
        ota.put("_newbuild", "HG100_V1_SA_3.0.2_20200110_10170000");
        for (int type : new int[] { SETTING, USER, DEVICE, PLACE, SCENE, DIS, ACTION, PHOTO })
            modified.put(type, now);
        int living = addPlace("Living room", "0");
        addPlace("Bedroom", "0");
        int plug = addDevice("Plug", 81, 0, living, 0, new int[] { 6, 0, 0x10 }, new int[] { 2820, 1291, 0x29 }, new int[] { 2820, 1541, 0x21 });
        setAttribute(plug, 2820, 1291, "1200");
        setAttribute(plug, 2820, 1541, "10");
        setAttribute(plug, 1794, 0, "25");
        int th = addDevice("T/H sensor", 770, 0, living, 0, new int[] { 1026, 0, 0x29 }, new int[] { 1029, 0, 0x21 });
        setAttribute(th, 1026, 0, "2350");
        setAttribute(th, 1029, 0, "4599");
        int meter = addDevice("Smart meter", 44800, 0, living, 0, new int[] { 6, 0, 0x10 }, new int[] { 65452, 3, 0x42 });
        setAttribute(meter, 65452, 3, "5000");
        int hub = addDevice("IR hub", 60929, 4, living, 0, new int[] { 6, 0, 0x10 }, new int[] { 65451, 2, 0x20 });
        setAttribute(hub, 65451, 2, "1");
        int ac = addDevice("Air conditioner", 59905, 0, living, 0, new int[] { 65450, 0, 0x42 }, new int[] { 65450, 2, 0x42 }, new int[] { 65450, 3, 0x42 });
        setAttribute(ac, 65450, 2, taiseia(1, "TELTARIO", "AC01", 0, 0, 1, 1, 0, 2));
        setAttribute(ac, 65450, 3, "10" + "000001" + "010000" + "020000" + "03001A" + "04001C");
        addRemote(hub, "1", "1", "TV101");
        addDevice("Hue light", 258, 0, living, 0, new int[] { 6, 0, 0x10 }, new int[] { 768, 0, 0x21 }, new int[] { 769, 0, 0x20 }, new int[] { 8, 0, 0x20 });
        int camera = addDevice("AI camera", 0, 1, living, 0, new int[] { 65536, 0, 0x10 }, new int[] { 65536, 1, 0x20 });
        devices.get(camera).info.put("_account", "admin");
        devices.get(camera).info.put("_password", "camera1");
    }

    /**
     * The stand-in on the ports of the system properties "gateway.http.port" (default 8080, the
     * app's HG100Define.HTTP_SERVER_LOCAL_PORT), "gateway.ws.port" (8081), "gateway.discovery.port"
     * (8050) and "cooee.port" (8060); HTTPS unless "gateway.https" is false. Port 0 picks a free one.
     */
    public static GatewayServer launch() throws Exception {
        GatewayServer gateway = new GatewayServer(Integer.getInteger("gateway.http.port", 8080), Boolean.parseBoolean(System.getProperty("gateway.https", "true")));
        gateway.start(Integer.getInteger("gateway.ws.port", 8081), Integer.getInteger("gateway.discovery.port", 8050), Integer.getInteger("cooee.port", 8060));
        return gateway;
    }

    /** Starts the HTTP(S) service and, on ports >= 0, the WebSocket events, the discovery answer and the Cooee receiver. */
    public void start(int wsPort, int discoveryPort, int cooeePort) throws Exception {
        start(SOCKET_READ_TIMEOUT, false);
        if (wsPort >= 0) {
            mEvents = new GatewayEvents(wsPort);
            mEvents.start();
            mEvents.awaitStart();
        }
        mDiscovery = new GatewayDiscovery(this, discoveryPort, cooeePort);
    }

    @Override
    public void stop() {
        super.stop();
        if (mEvents != null)
            mEvents.close();
        if (mDiscovery != null)
            mDiscovery.close();
    }

    public int getEventsPort() {
        return mEvents == null ? -1 : mEvents.getPort();
    }

    /** How many apps are connected to the WebSocket now. */
    public int eventClients() {
        return mEvents == null ? 0 : mEvents.getConnections().size();
    }

    public int getDiscoveryPort() {
        return mDiscovery == null ? -1 : mDiscovery.getSearchPort();
    }

    public int getCooeePort() {
        return mDiscovery == null ? -1 : mDiscovery.getCooeePort();
    }

    // ------------ API for runs and tests

    public synchronized List<String> commands() {
        List<String> list = new ArrayList<String>();
        for (String[] r : requests.toArray(new String[0][]))
            list.add(r[0]);
        return list;
    }

    /** The body of the last request of this command, or null. */
    public synchronized String lastRequest(String cmd) {
        String body = null;
        for (String[] r : requests.toArray(new String[0][]))
            body = r[0].equals(cmd) ? r[1] : body;
        return body;
    }

    /** The value of a device attribute, or null (on/off: cluster 6, attribute 0, "0" or "1"). */
    public synchronized String attribute(int deviceId, int clusterId, int attrId) {
        Device d = devices.get(deviceId);
        Map<Integer, String[]> c = d == null ? null : d.attrs.get(clusterId);
        String[] a = c == null ? null : c.get(attrId);
        return a == null ? null : a[1];
    }

    /** Sets an attribute of a device, as the device reports it, and sends evattrchanged (evattradd if new). */
    public synchronized void setAttribute(int deviceId, int clusterId, int attrId, String value) {
        Device d = devices.get(deviceId);
        Map<Integer, String[]> c = d.attrs.get(clusterId);
        if (c == null) {
            d.attrs.put(clusterId, c = new TreeMap<Integer, String[]>());
            d.dirs.put(clusterId, 0);
        }
        String[] a = c.get(attrId);
        boolean added = a == null;
        if (added)
            c.put(attrId, a = new String[] { "66", value });
        a[1] = value;
        if (mTsdb != null && reported(clusterId, attrId))
            reading(deviceId, clusterId, attrId, System.currentTimeMillis());
        touch(d.info, DEVICE);
        event(added ? "evattradd" : "evattrchanged", "attrinfo", "{\"deviceid\":" + deviceId + ",\"zbnodeid\":" + d.zb.get("zbnodeid")
                + ",\"zbeui64\":\"" + d.zb.get("zbeui64") + "\",\"zbendpointid\":" + d.zb.get("zbendpointid") + ",\"zbclusterid\":" + clusterId
                + ",\"zbattrid\":" + attrId + ",\"zbattrdatatype\":" + a[0] + ",\"zbattrvalue\":\"" + json(value) + "\"}");
    }

    /** Marks a device online (status 1) or offline (0) and sends evdevchanged. */
    public synchronized void setOnline(int deviceId, boolean online) {
        Device d = devices.get(deviceId);
        d.info.put("devicestatus", online ? "1" : "0");
        deviceChanged(d);
    }

    /**
     * Adds a Zigbee device that joined (in no place when placeId is 0) and sends evdevadd. Each
     * attribute is {cluster id, attribute id, data type}; its value starts at "0".
     */
    public synchronized int addDevice(String name, int zbDeviceId, int type, int placeId, int photoId, int[]... attributes) {
        Device d = newDevice(name, zbDeviceId, type, placeId, photoId, attributes);
        announce(d);
        return Integer.parseInt(d.info.get("deviceid"));
    }

    private Device newDevice(String name, int zbDeviceId, int type, int placeId, int photoId, int[]... attributes) {
        int id = ++mNextId;
        long now = System.currentTimeMillis();
        Device d = new Device();
        d.info.put("deviceid", String.valueOf(id));
        d.info.put("devicename", name);
        d.info.put("placeid", String.valueOf(placeId));
        d.info.put("devicetype", String.valueOf(type));
        d.info.put("deviceowner", "0");
        d.info.put("photoid", String.valueOf(photoId));
        d.info.put("timeadded", String.valueOf(now));
        d.info.put("devicestatus", "1");
        d.info.put("modifieddate", String.valueOf(now));
        d.info.put("photomodifieddate", "0");
        // Node id and EUI-64 are worked out from the device id, e.g. id 601 gives node 4207 and an
        // EUI-64 ending 00000259; a real Zigbee device brings its own EUI-64 and is given its node
        // address when it joins.
        d.zb.put("zbnodeid", String.valueOf(id * 7 % 65521));
        d.zb.put("zbeui64", String.format("00124B00%08X", id));
        d.zb.put("zbdeviceid", String.valueOf(zbDeviceId));
        d.zb.put("zbprofileid", "260");
        d.zb.put("zbendpointid", "1");
        for (int[] a : attributes) {
            if (!d.attrs.containsKey(a[0])) {
                d.attrs.put(a[0], new TreeMap<Integer, String[]>());
                d.dirs.put(a[0], 0);
            }
            d.attrs.get(a[0]).put(a[1], new String[] { String.valueOf(a[2]), "0" });
        }
        devices.put(id, d);
        return d;
    }

    /** Stamps a new device and sends evdevadd. */
    private void announce(Device d) {
        touch(d.info, DEVICE);
        StringBuilder clusters = new StringBuilder();
        for (int c : d.dirs.keySet())
            clusters.append(clusters.length() == 0 ? "" : ",").append("{\"zbclusterid\":" + c + ",\"zbclusterdir\":" + d.dirs.get(c) + "}");
        event("evdevadd", "deviceinfo", "{\"deviceid\":" + d.info.get("deviceid") + ",\"devicename\":\"" + json(d.info.get("devicename")) + "\",\"placeid\":"
                + d.info.get("placeid") + ",\"photoid\":" + d.info.get("photoid") + ",\"timeadded\":" + d.info.get("timeadded")
                + ",\"devicestatus\":1,\"deviceowner\":0,\"devicetype\":" + d.info.get("devicetype") + ",\"zbinfo\":{\"zbnodeid\":" + d.zb.get("zbnodeid")
                + ",\"zbeui64\":\"" + d.zb.get("zbeui64") + "\",\"zbdeviceid\":" + d.zb.get("zbdeviceid") + ",\"zbprofileid\":" + d.zb.get("zbprofileid")
                + ",\"zbendpointid\":" + d.zb.get("zbendpointid") + ",\"zbclusterinfo\":[" + clusters + "]}}");
    }

    public synchronized int addPlace(String name, String owner) {
        Map<String, String> p = record("placeid", nextId(places), "placename", name, "placeowner", owner, "photoid", "0",
                "timeadded", String.valueOf(System.currentTimeMillis()), "photomodifieddate", "0");
        places.put(Integer.valueOf(p.get("placeid")), p);
        touch(p, PLACE);
        return Integer.valueOf(p.get("placeid"));
    }

    /** Removes a device (and its scene entries) and sends evdevremove. */
    public synchronized void removeDevice(int deviceId) {
        devices.remove(deviceId);
        for (Integer disId : new ArrayList<Integer>(dis.keySet()))
            if (dis.get(disId).get("deviceid").equals(String.valueOf(deviceId)))
                dis.remove(disId);
        modified.put(DEVICE, now(DEVICE));
        event("evdevremove", "deviceinfo", "{\"deviceid\":" + deviceId + "}");
    }

    /** Unbinds an account, as an administrator's userremove does. */
    public synchronized void removeUser(String account) {
        users.remove(account);
        modified.put(USER, now(USER));
    }

    // ------------ HTTP

    @Override
    public synchronized Response serve(IHTTPSession session) {
        String[] path = session.getUri().split("/");
        if (path.length < 3 || !path[1].equals("smarthome"))
            return newFixedLengthResponse(Response.Status.NOT_FOUND, MIME_PLAINTEXT, session.getUri());
        String cmd = path[2];
        try {
            if (cmd.equals("downloadphoto") && path.length > 3) {
                requests.add(new String[] { cmd, path[3] });
                byte[] b = photos.get(Integer.valueOf(path[3]));
                return b == null ? newFixedLengthResponse(Response.Status.NOT_FOUND, MIME_PLAINTEXT, path[3])
                        : newFixedLengthResponse(Response.Status.OK, "image/jpeg", new ByteArrayInputStream(b), b.length);
            }
            if (cmd.equals("uploadphoto")) {
                Map<String, String> files = new HashMap<String, String>();
                session.parseBody(files);
                Map<String, String> form = session.getParms();
                requests.add(new String[] { cmd, form.toString() });
                return xmlResponse(uploadphoto(form.get("asusaccount"), Integer.parseInt(form.get("type")), Integer.parseInt(form.get("id")),
                        Files.readAllBytes(new File(files.get("file")).toPath())));
            }
            String body = readBody(session);
            requests.add(new String[] { cmd, body });
            Element req = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new InputSource(new StringReader(body))).getDocumentElement();
            java.lang.reflect.Method handler = GatewayServer.class.getDeclaredMethod(cmd, Element.class);
            String account = text(req, "asusaccount");
            boolean noAccount = account == null && cmd.startsWith("irservice");
            if (!cmd.equals("useradd") && !cmd.equals("userverify") && !cmd.equals("settingconnecttowifi") && !noAccount && !users.containsKey(account))
                return xmlResponse(reply(cmd, 201));
            return xmlResponse((String) handler.invoke(this, req));
        } catch (NoSuchMethodException e) {
            return newFixedLengthResponse(Response.Status.NOT_FOUND, MIME_PLAINTEXT, cmd);
        } catch (Exception e) {
            return newFixedLengthResponse(Response.Status.BAD_REQUEST, MIME_PLAINTEXT, e.toString());
        }
    }

    private static String readBody(IHTTPSession session) throws Exception {
        String length = session.getHeaders().get("content-length");
        InputStream in = session.getInputStream();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int left = length == null ? 0 : Integer.parseInt(length), n; left > 0 && (n = in.read(buf, 0, Math.min(left, buf.length))) > 0; left -= n)
            out.write(buf, 0, n);
        return out.toString("UTF-8");
    }

    private Response xmlResponse(String xml) {
        return newFixedLengthResponse(Response.Status.OK, "text/xml", xml);
    }

    // ------------ Commands of discovery, binding and sync

    String useradd(Element req) throws Exception {
        String account = text(req, "asusaccount");
        Element info = child(req, "userinfo");
        if (account == null || account.isEmpty() || account.equals("null"))
            return reply("useradd", 201);
        String rootPassword = text(info, "rootpassword");
        if (!users.containsKey(account) && !users.isEmpty() && settings.get("needpwd").equals("1")) {
            if (rootPassword == null || rootPassword.isEmpty())
                return reply("useradd", 204);
            if (!rootPassword.equals(settings.get("_rootpassword")))
                return reply("useradd", 205);
        }
        Map<String, String> user = users.get(account);
        if (user == null)
            users.put(account, user = record("asusaccount", account, "username", account, "photoid", "0",
                    "timeadded", String.valueOf(System.currentTimeMillis()), "photomodifieddate", "0"));
        user.put("_pushid", text(info, "pushid"));
        user.put("_password", text(info, "password"));
        user.put("_phone", text(info, "phone_model") + " " + text(info, "phone_os") + " " + text(info, "phone_os_version"));
        touch(user, USER);
        return reply("useradd", 0, "<userinfo><p2pid>" + encrypt(settings.get("_p2pid")) + "</p2pid><p2ppw>" + encrypt(settings.get("_p2ppw"))
                + "</p2ppw><p2pmethod>2</p2pmethod></userinfo>");
    }

    String userverify(Element req) {
        return reply("userverify", users.containsKey(text(req, "asusaccount")) ? 0 : 201);
    }

    String settinggetinfo(Element req) {
        return reply("settinggetinfo", 0, fields(settings));
    }

    String settingconnecttowifi(Element req) {
        settings.put("_ssid", text(req, "ssid"));
        settings.put("_wifipassword", text(req, "password"));
        settings.put("_capabilities", text(req, "capabilities"));
        settings.put("_hiddenssid", String.valueOf(text(req, "hiddenssid")));
        return reply("settingconnecttowifi", 0, "<boxdisplayname>" + esc(settings.get("boxdisplayname")) + "</boxdisplayname>");
    }

    String globalgetlastmodifieddate(Element req) {
        String type = text(req, "type");
        StringBuilder sb = new StringBuilder();
        if (type.equals("all")) {
            for (int t : modified.keySet())
                sb.append("<modifiedinfo><type>" + t + "</type><modifieddate>" + modified.get(t) + "</modifieddate></modifiedinfo>");
        } else {
            Long date = modified.get(Integer.valueOf(type));
            if (date == null)
                return reply("globalgetlastmodifieddate", 401);
            sb.append("<type>" + type + "</type><modifiedinfo><modifieddate>" + date + "</modifieddate></modifiedinfo>");
        }
        return reply("globalgetlastmodifieddate", 0, sb.toString());
    }

    String globalgetmodifieddate(Element req) {
        int type = Integer.parseInt(text(req, "type"));
        Map<Integer, ?> table = type == DEVICE ? devices : type == PLACE ? places : type == SCENE ? scenes : type == DIS ? dis : type == ACTION ? actions : null;
        if (table == null)
            return reply("globalgetmodifieddate", 401);
        List<String> ids = texts(req, "id");
        StringBuilder sb = new StringBuilder();
        for (Integer id : table.keySet()) {
            Object o = table.get(id);
            Map<String, String> r = o instanceof Device ? ((Device) o).info : (Map<String, String>) o;
            if (ids.isEmpty() || ids.contains(String.valueOf(id)))
                sb.append("<modifiedinfo><id>" + id + "</id><modifieddate>" + r.get("modifieddate") + "</modifieddate><photomodifieddate>"
                        + r.get("photomodifieddate") + "</photomodifieddate></modifiedinfo>");
        }
        return reply("globalgetmodifieddate", 0, sb.toString());
    }

    String devicegetinfo(Element req) {
        List<String> ids = texts(req, "deviceid");
        StringBuilder sb = new StringBuilder();
        for (Device d : devices.values()) {
            if (!ids.isEmpty() && !ids.contains(d.info.get("deviceid")))
                continue;
            sb.append("<deviceinfo>" + fields(d.info) + "<zbinfo>" + fields(d.zb));
            for (int c : d.attrs.keySet()) {
                sb.append("<zbclusterinfo><zbclusterid>" + c + "</zbclusterid><zbclusterdir>" + d.dirs.get(c) + "</zbclusterdir>");
                for (Map.Entry<Integer, String[]> a : d.attrs.get(c).entrySet())
                    sb.append("<zbattributeinfo><zbattrid>" + a.getKey() + "</zbattrid><zbattrdatatype>" + a.getValue()[0]
                            + "</zbattrdatatype><zbattrvalue>" + esc(a.getValue()[1]) + "</zbattrvalue></zbattributeinfo>");
                sb.append("</zbclusterinfo>");
            }
            sb.append("</zbinfo></deviceinfo>");
        }
        return reply("devicegetinfo", 0, sb.toString());
    }

    String placegetinfo(Element req) {
        List<String> ids = texts(req, "placeid");
        StringBuilder sb = new StringBuilder();
        for (Map<String, String> p : places.values()) {
            if (!ids.isEmpty() && !ids.contains(p.get("placeid")))
                continue;
            int count = 0;
            for (Device d : devices.values())
                count += d.info.get("placeid").equals(p.get("placeid")) ? 1 : 0;
            sb.append("<placeinfo>" + fields(p) + "<devicenum>" + count + "</devicenum></placeinfo>");
        }
        return reply("placegetinfo", 0, sb.toString());
    }

    String placegetscenes(Element req) {
        return reply("placegetscenes", 0, list("sceneinfo", scenes, "placeid", text(req, "placeid")));
    }

    String placescenegetdevices(Element req) {
        String sceneId = text(req, "sceneid");
        if (!scenes.containsKey(Integer.valueOf(sceneId)))
            return reply("placescenegetdevices", 405);
        StringBuilder sb = new StringBuilder();
        for (Map<String, String> r : dis.values())
            if (r.get("sceneid").equals(sceneId))
                sb.append("<deviceinsceneinfo>" + fields(r) + "<payload>" + r.get("_payload") + "</payload></deviceinsceneinfo>");
        return reply("placescenegetdevices", 0, sb.toString());
    }

    String homeactiongetinfo(Element req) {
        List<String> ids = texts(req, "homeactionid");
        boolean mainSwitch = !"0".equals(text(req, "show_mainswitch"));
        StringBuilder sb = new StringBuilder();
        for (Map<String, String> a : actions.values()) {
            boolean isMainSwitch = a.get("sourcedeviceid").equals("66") || a.get("sourcedeviceid").equals("67");
            if ((ids.isEmpty() || ids.contains(a.get("homeactionid"))) && (mainSwitch || !isMainSwitch))
                sb.append("<homeactioninfo>" + fields(a) + "<targetpayload>" + a.get("_payload") + "</targetpayload></homeactioninfo>");
        }
        return reply("homeactiongetinfo", 0, sb.toString());
    }

    String usergetinfo(Element req) {
        List<String> ids = new ArrayList<String>();
        for (Element info : children(req, "userinfo"))
            ids.add(text(info, "asusaccount"));
        StringBuilder sb = new StringBuilder();
        for (Map<String, String> u : users.values())
            if (ids.isEmpty() || ids.contains(u.get("asusaccount")))
                sb.append("<userinfo>" + fields(u) + "</userinfo>");
        return reply("usergetinfo", 0, sb.toString());
    }

    String uploadphotogetinfo(Element req) {
        StringBuilder sb = new StringBuilder();
        for (int id : photos.keySet())
            sb.append("<info><id>" + id + "</id><modifiedTime>" + photoTimes.get(id) + "</modifiedTime></info>");
        return reply("uploadphotogetinfo", 0, sb.toString());
    }

    // ------------ Devices

    String devicecontrol(Element req) throws Exception {
        String sceneId = text(req, "sceneid");
        if (sceneId != null) {
            if (!scenes.containsKey(Integer.valueOf(sceneId)))
                return reply("devicecontrol", 405);
            int code = 0;
            for (Map<String, String> r : new ArrayList<Map<String, String>>(dis.values()))
                if (r.get("sceneid").equals(sceneId))
                    code = Math.max(code, control(Integer.parseInt(r.get("deviceid")), r.get("clusterid"), r.get("devicecmdid"), r.get("_payload")));
            return reply("devicecontrol", code);
        }
        return reply("devicecontrol", control(Integer.parseInt(text(req, "deviceid")), text(req, "clusterid"), text(req, "devicecmdid"), inner(child(req, "payload"))));
    }

    /**
     * Runs a cluster command on a device: on/off (cluster 6: 0 off, 1 on, 2 toggle); a Hue colour
     * (cluster 770, params saturation, brightness, hue, on/off, -1 for one kept) into attribute 0 of
     * clusters 769, 8, 768 and 6; a camera login (cluster 65536 command 2, params account, password)
     * sets its login state (attribute 1) to 1 when they are the camera's, else to 2 (to authorize
     * again); other clusters keep the command as attribute 0.
     */
    private int control(int deviceId, String clusterId, String cmdId, String payload) {
        Device d = devices.get(deviceId);
        if (d == null || !d.info.get("devicestatus").equals("1"))
            return 301;
        int cluster = Integer.parseInt(clusterId);
        String[] params = payload == null ? new String[0] : payload.replace("</param>", "").split("<param>", -1);
        if (cluster == 6)
            setAttribute(deviceId, 6, 0, cmdId.equals("2") ? (String.valueOf(1 - Integer.parseInt(attribute(deviceId, 6, 0)))) : cmdId);
        else if (cluster == 770)
            for (int i = 1; i < params.length && i <= 4; i++) {
                if (!params[i].trim().equals("-1"))
                    setAttribute(deviceId, new int[] { 769, 8, 768, 6 }[i - 1], 0, params[i].trim());
            }
        else if (cluster == 65536 && cmdId.equals("2"))
            setAttribute(deviceId, 65536, 1, params.length == 3 && params[1].equals(d.info.get("_account")) && params[2].equals(d.info.get("_password")) ? "1" : "2");
        else
            setAttribute(deviceId, cluster, 0, payload == null || payload.isEmpty() ? cmdId : payload);
        return 0;
    }

    String devicerwattr(Element req) throws Exception {
        int deviceId = Integer.parseInt(text(req, "deviceid"));
        Device d = devices.get(deviceId);
        if (d == null || !d.info.get("devicestatus").equals("1"))
            return reply("devicerwattr", 301);
        int cluster = Integer.parseInt(text(req, "clusterid")), attr = Integer.parseInt(text(req, "attributeid"));
        if ("2".equals(text(req, "rwaction")))
            setAttribute(deviceId, cluster, attr, inner(child(req, "payload")));
        if ("2".equals(text(req, "rwaction")) && cluster == 65450 && attr == 0)
            taiseiaCommand(deviceId, texts(child(req, "payload"), "param"));
        String value = attribute(deviceId, cluster, attr);
        return reply("devicerwattr", 0, "<payload>" + (value == null ? "" : value) + "</payload>");
    }

    /**
     * A TaiSEIA appliance runs a command written to cluster 65450 attribute 0 (params: 6, type id,
     * 0x80 | service id for a write, value high and low byte, checksum): its service report
     * (attribute 3: length byte, then service id, value high, low) takes the new value.
     */
    private void taiseiaCommand(int deviceId, List<String> p) {
        if (p.size() != 6 || (Integer.parseInt(p.get(2)) & 0x80) == 0 || Integer.parseInt(p.get(4)) < 0)
            return;
        String service = String.format("%02X", Integer.parseInt(p.get(2)) & 0x7F), report = attribute(deviceId, 65450, 3);
        String entry = service + String.format("%04X", (Integer.parseInt(p.get(3)) << 8) + Integer.parseInt(p.get(4)));
        report = report == null || report.length() < 2 ? "01" : report;
        int i = 2;
        while (i < report.length() && !report.startsWith(service, i))
            i += 6;
        report = report.substring(2, i) + entry + report.substring(Math.min(i + 6, report.length()));
        setAttribute(deviceId, 65450, 3, String.format("%02X", report.length() / 2 + 1) + report);
    }

    String devicepermitjoin(Element req) {
        String action = text(req, "permitjoinaction");
        long now = System.currentTimeMillis();
        if ("2".equals(action))
            return reply("devicepermitjoin", 0, "<permitremaintime>" + Math.max(0, (mPermitUntil - now) / 1000) + "</permitremaintime>");
        // Opening the window lets nothing join here; new devices appear only when addDevice is
        // called, while a real gateway admits devices that ask to join within the 180 s.
        mPermitUntil = "0".equals(action) ? 0 : now + 180000;
        return reply("devicepermitjoin", 0);
    }

    /** True while a devicepermitjoin window is open. */
    public synchronized boolean isPermitJoinOpen() {
        return System.currentTimeMillis() < mPermitUntil;
    }

    String deviceupdateinfo(Element req) throws Exception {
        Element info = child(req, "deviceinfo");
        String id = text(info, "deviceid");
        if (id != null) {
            Device d = devices.get(Integer.valueOf(id));
            if (d == null)
                return reply("deviceupdateinfo", 301);
            String placeId = text(info, "placeid");
            if (placeId != null && !placeId.equals("0") && !places.containsKey(Integer.valueOf(placeId)))
                return reply("deviceupdateinfo", 401);
            d.info.put("devicename", text(info, "devicename"));
            d.info.put("placeid", placeId);
            if (text(info, "photoid") != null)
                d.info.put("photoid", text(info, "photoid"));
            modified.put(PLACE, now(PLACE));
            deviceChanged(d);
        }
        Element attr = child(info, "attrinfo");
        if (attr != null) {
            Integer deviceId = id != null ? Integer.valueOf(id) : byNode(text(req, "rootkey"));
            if (deviceId == null)
                return reply("deviceupdateinfo", 301);
            setAttribute(deviceId, Integer.parseInt(text(attr, "clusterid")), Integer.parseInt(text(attr, "attributeid")), text(attr, "attributevalue"));
        }
        return reply("deviceupdateinfo", 0);
    }

    private Integer byNode(String nodeId) {
        for (Map.Entry<Integer, Device> e : devices.entrySet())
            if (e.getValue().zb.get("zbnodeid").equals(nodeId))
                return e.getKey();
        return null;
    }

    String deviceremove(Element req) {
        for (String id : texts(req, "deviceid"))
            if (devices.containsKey(Integer.valueOf(id)))
                removeDevice(Integer.valueOf(id));
        return reply("deviceremove", 0);
    }

    private String uploadphoto(String account, int type, int id, byte[] bytes) {
        if (!users.containsKey(account))
            return reply("uploadphoto", 201);
        Map<String, String> item = type == USER ? users.get(account) : type == DEVICE ? (devices.containsKey(id) ? devices.get(id).info : null)
                : type == PLACE ? places.get(id) : type == SCENE ? scenes.get(id) : null;
        if (item == null)
            return reply("uploadphoto", 401);
        int photoId = Integer.parseInt(nextId(photos));
        photos.put(photoId, bytes);
        photoTimes.put(photoId, now(PHOTO));
        modified.put(PHOTO, photoTimes.get(photoId));
        Integer old = Integer.valueOf(item.get("photoid"));
        photos.remove(old);
        photoTimes.remove(old);
        item.put("photoid", String.valueOf(photoId));
        item.put("photomodifieddate", String.valueOf(photoTimes.get(photoId)));
        if (type == DEVICE)
            deviceChanged(devices.get(id));
        else
            touch(item, type);
        return reply("uploadphoto", 0, "<photoid>" + photoId + "</photoid>");
    }

    // ------------ Places and scenes

    String placeadd(Element req) {
        Element info = child(req, "placeinfo");
        String name = text(info, "placename");
        if (name == null || name.trim().isEmpty())
            return reply("placeadd", 402);
        return reply("placeadd", 0, "<placeinfo><placeid>" + addPlace(name, text(info, "placeowner")) + "</placeid></placeinfo>");
    }

    String placeupdateinfo(Element req) {
        Element info = child(req, "placeinfo");
        Map<String, String> p = places.get(Integer.valueOf(text(info, "placeid")));
        if (p == null)
            return reply("placeupdateinfo", 401);
        p.put("placename", text(info, "placename"));
        p.put("placeowner", text(info, "placeowner"));
        if (text(info, "photoid") != null)
            p.put("photoid", text(info, "photoid"));
        touch(p, PLACE);
        return reply("placeupdateinfo", 0);
    }

    String placeremove(Element req) {
        String placeId = text(req, "placeid");
        if (places.remove(Integer.valueOf(placeId)) == null)
            return reply("placeremove", 401);
        for (Device d : devices.values())
            if (d.info.get("placeid").equals(placeId)) {
                d.info.put("placeid", "0");
                deviceChanged(d);
            }
        for (Integer sceneId : new ArrayList<Integer>(scenes.keySet()))
            if (scenes.get(sceneId).get("placeid").equals(placeId))
                removeScene(sceneId);
        modified.put(PLACE, now(PLACE));
        return reply("placeremove", 0);
    }

    String placeadddevices(Element req) {
        return moveDevices("placeadddevices", req, text(req, "placeid"));
    }

    String placeremovedevices(Element req) {
        return moveDevices("placeremovedevices", req, "0");
    }

    private String moveDevices(String cmd, Element req, String placeId) {
        if (!places.containsKey(Integer.valueOf(text(req, "placeid"))))
            return reply(cmd, 401);
        for (String id : texts(req, "deviceid")) {
            Device d = devices.get(Integer.valueOf(id));
            if (d != null) {
                d.info.put("placeid", placeId);
                deviceChanged(d);
            }
        }
        modified.put(PLACE, now(PLACE));
        return reply(cmd, 0);
    }

    String placegetdevices(Element req) {
        String placeId = text(req, "placeid");
        StringBuilder sb = new StringBuilder();
        for (Device d : devices.values())
            if (d.info.get("placeid").equals(placeId))
                sb.append("<deviceinfo>" + fields(d.info) + "</deviceinfo>");
        return reply("placegetdevices", places.containsKey(Integer.valueOf(placeId)) ? 0 : 401, sb.toString());
    }

    String placeaddscene(Element req) {
        String placeId = text(req, "placeid");
        String name = text(child(req, "sceneinfo"), "scenename");
        if (!places.containsKey(Integer.valueOf(placeId)))
            return reply("placeaddscene", 401);
        if (name == null || name.trim().isEmpty())
            return reply("placeaddscene", 404);
        Map<String, String> s = record("sceneid", nextId(scenes), "scenename", name, "placeid", placeId, "photoid", "0", "photomodifieddate", "0");
        scenes.put(Integer.valueOf(s.get("sceneid")), s);
        touch(s, SCENE);
        return reply("placeaddscene", 0, "<sceneinfo><placeid>" + placeId + "</placeid><sceneid>" + s.get("sceneid") + "</sceneid></sceneinfo>");
    }

    String placeupdatescene(Element req) {
        Element info = child(req, "sceneinfo");
        Map<String, String> s = scenes.get(Integer.valueOf(text(info, "sceneid")));
        if (!places.containsKey(Integer.valueOf(text(req, "placeid"))))
            return reply("placeupdatescene", 401);
        if (s == null)
            return reply("placeupdatescene", 405);
        s.put("scenename", text(info, "scenename"));
        if (text(info, "photoid") != null)
            s.put("photoid", text(info, "photoid"));
        touch(s, SCENE);
        return reply("placeupdatescene", 0);
    }

    String placeremovescene(Element req) {
        if (!places.containsKey(Integer.valueOf(text(req, "placeid"))))
            return reply("placeremovescene", 401);
        if (!scenes.containsKey(Integer.valueOf(text(req, "sceneid"))))
            return reply("placeremovescene", 405);
        removeScene(Integer.valueOf(text(req, "sceneid")));
        return reply("placeremovescene", 0);
    }

    private void removeScene(int sceneId) {
        scenes.remove(sceneId);
        for (Map<Integer, Map<String, String>> table : Arrays.asList(dis, his))
            for (Integer id : new ArrayList<Integer>(table.keySet()))
                if (table.get(id).get("sceneid").equals(String.valueOf(sceneId)))
                    table.remove(id);
        modified.put(SCENE, now(SCENE));
        modified.put(DIS, now(DIS));
    }

    String placesceneadddevices(Element req) throws Exception {
        String sceneId = text(req, "sceneid");
        if (!scenes.containsKey(Integer.valueOf(sceneId)))
            return reply("placesceneadddevices", 405);
        StringBuilder sb = new StringBuilder();
        for (Element e : children(req, "deviceinsceneinfo")) {
            Map<String, String> r = record("disid", nextId(dis), "sceneid", sceneId, "deviceid", text(e, "deviceid"), "clusterid", text(e, "clusterid"),
                    "devicecmdid", text(e, "devicecmdid"), "_payload", inner(child(e, "payload")));
            dis.put(Integer.valueOf(r.get("disid")), r);
            touch(r, DIS);
            sb.append("<disid>" + r.get("disid") + "</disid>");
        }
        return reply("placesceneadddevices", 0, sb.toString());
    }

    String placesceneupdatedevices(Element req) throws Exception {
        if (!scenes.containsKey(Integer.valueOf(text(req, "sceneid"))))
            return reply("placesceneupdatedevices", 405);
        for (Element e : children(req, "deviceinsceneinfo")) {
            Map<String, String> r = dis.get(Integer.valueOf(text(e, "disid")));
            if (r == null)
                return reply("placesceneupdatedevices", 406);
            r.put("deviceid", text(e, "deviceid"));
            r.put("clusterid", text(e, "clusterid"));
            r.put("devicecmdid", text(e, "devicecmdid"));
            r.put("_payload", inner(child(e, "payload")));
            touch(r, DIS);
        }
        return reply("placesceneupdatedevices", 0);
    }

    String placesceneremovedevices(Element req) {
        return removeFromScene("placesceneremovedevices", req, "disid", dis, DIS);
    }

    private String removeFromScene(String cmd, Element req, String idName, Map<Integer, Map<String, String>> table, int type) {
        if (!scenes.containsKey(Integer.valueOf(text(req, "sceneid"))))
            return reply(cmd, 405);
        for (String id : texts(req, idName))
            if (table.remove(Integer.valueOf(id)) == null)
                return reply(cmd, 406);
        modified.put(type, now(type));
        return reply(cmd, 0);
    }

    String placesceneaddhomeactions(Element req) {
        String sceneId = text(req, "sceneid");
        if (!scenes.containsKey(Integer.valueOf(sceneId)))
            return reply("placesceneaddhomeactions", 405);
        StringBuilder sb = new StringBuilder();
        for (Element e : children(req, "hainsceneinfo")) {
            Map<String, String> r = record("hisid", nextId(his), "sceneid", sceneId, "homeactionid", text(e, "homeactionid"), "status", text(e, "status"));
            his.put(Integer.valueOf(r.get("hisid")), r);
            r.put("modifiedDate", String.valueOf(now(SCENE)));
            sb.append("<hisid>" + r.get("hisid") + "</hisid>");
        }
        modified.put(SCENE, now(SCENE));
        return reply("placesceneaddhomeactions", 0, sb.toString());
    }

    String placesceneupdatehomeactions(Element req) {
        if (!scenes.containsKey(Integer.valueOf(text(req, "sceneid"))))
            return reply("placesceneupdatehomeactions", 405);
        for (Element e : children(req, "hainsceneinfo")) {
            Map<String, String> r = his.get(Integer.valueOf(text(e, "hisid")));
            if (r == null)
                return reply("placesceneupdatehomeactions", 406);
            r.put("homeactionid", text(e, "homeactionid"));
            r.put("status", text(e, "status"));
            r.put("modifiedDate", String.valueOf(now(SCENE)));
        }
        modified.put(SCENE, now(SCENE));
        return reply("placesceneupdatehomeactions", 0);
    }

    String placesceneremovehomeactions(Element req) {
        return removeFromScene("placesceneremovehomeactions", req, "hisid", his, SCENE);
    }

    String placescenegethomeactions(Element req) {
        String sceneId = text(req, "sceneid");
        if (!scenes.containsKey(Integer.valueOf(sceneId)))
            return reply("placescenegethomeactions", 405);
        return reply("placescenegethomeactions", 0, list("hainsceneinfo", his, "sceneid", sceneId));
    }

    // ------------ Home actions

    String homeactionadd(Element req) throws Exception {
        Element info = child(req, "homeactioninfo");
        String error = checkAction(info);
        if (error != null)
            return reply("homeactionadd", Integer.parseInt(error));
        Map<String, String> a = record("homeactionid", nextId(actions));
        putAction(a, info);
        actions.put(Integer.valueOf(a.get("homeactionid")), a);
        return reply("homeactionadd", 0, "<homeactioninfo><homeactionid>" + a.get("homeactionid") + "</homeactionid></homeactioninfo>");
    }

    String homeactionupdateinfo(Element req) throws Exception {
        for (Element info : children(req, "homeactioninfo")) {
            Map<String, String> a = actions.get(Integer.valueOf(text(info, "homeactionid")));
            if (a == null)
                return reply("homeactionupdateinfo", 501);
            putAction(a, info);
        }
        return reply("homeactionupdateinfo", 0);
    }

    String homeactionremove(Element req) {
        if (actions.remove(Integer.valueOf(text(req, "homeactionid"))) == null)
            return reply("homeactionremove", 501);
        modified.put(ACTION, now(ACTION));
        return reply("homeactionremove", 0);
    }

    /** "301" when the target device is unknown, "502" when the source device is, else null (virtual devices 1-512 are the gateway's own). */
    private String checkAction(Element info) {
        int source = Integer.parseInt(text(info, "sourcedeviceid")), target = Integer.parseInt(text(info, "targetdeviceid"));
        if (target > 512 && !devices.containsKey(target))
            return "301";
        return source > 512 && !devices.containsKey(source) ? "502" : null;
    }

    private void putAction(Map<String, String> a, Element info) throws Exception {
        for (String name : new String[] { "sourcedeviceid", "sourceclusterid", "sourceattrid", "triggerevent", "targetdeviceid", "targetclusterid",
                "targetcommandid", "description", "status", "reverse" })
            a.put(name, text(info, name));
        a.put("_payload", inner(child(info, "targetpayload")));
        touch(a, ACTION);
    }

    /** Adds an enabled home action, as one the app made: the trigger event on the source attribute runs the target command. */
    public synchronized int addAction(int source, int clusterId, int attrId, String trigger, int target, int targetCluster, int command, String description) {
        Map<String, String> a = record("homeactionid", nextId(actions), "sourcedeviceid", String.valueOf(source), "sourceclusterid", String.valueOf(clusterId),
                "sourceattrid", String.valueOf(attrId), "triggerevent", trigger, "targetdeviceid", String.valueOf(target), "targetclusterid",
                String.valueOf(targetCluster), "targetcommandid", String.valueOf(command), "description", description, "status", "1", "reverse", "0", "_payload", "");
        actions.put(Integer.valueOf(a.get("homeactionid")), a);
        touch(a, ACTION);
        return Integer.parseInt(a.get("homeactionid"));
    }

    /**
     * Fires the home actions whose source is this device attribute: each enabled one whose trigger
     * holds for the attribute's value now runs its target command and is recorded in the history.
     */
    public synchronized void fireActions(int deviceId, int clusterId, int attrId) {
        String value = attribute(deviceId, clusterId, attrId);
        for (Map<String, String> a : new ArrayList<Map<String, String>>(actions.values()))
            if (a.get("status").equals("1") && a.get("sourcedeviceid").equals(String.valueOf(deviceId))
                    && a.get("sourceclusterid").equals(String.valueOf(clusterId)) && a.get("sourceattrid").equals(String.valueOf(attrId))
                    && triggered(a.get("triggerevent"), value)) {
                control(Integer.parseInt(a.get("targetdeviceid")), a.get("targetclusterid"), a.get("targetcommandid"), a.get("_payload"));
                recordTrigger(deviceId, clusterId, attrId, a.get("triggerevent"), System.currentTimeMillis());
            }
    }

    // ------------ Cloud reports to the TSDB

    /** The attributes the gateway reports as readings into Electro: metering, temperature, humidity, the smart meter's consumption. */
    private static final int[][] READINGS = { { 1794, 0 }, { 1026, 0 }, { 1029, 0 }, { 65452, 3 } };
    private TsdbServer mTsdb;

    /**
     * Reports to this TSDB from now on, as the gateway's cloud upload does: a reading into Electro
     * when a reported attribute changes, a History record when a home action fires. It first
     * uploads the last two days, a reading an hour with the present values, and the T/H
     * sensor's trigger of a minute ago.
     */
    public synchronized void reportTo(TsdbServer tsdb) {
        mTsdb = tsdb;
        long now = System.currentTimeMillis();
        // Every backfilled reading carries the attribute's present value, so the 48 hourly points
        // (hour 48 down to 1) of the last two days come out flat.
        for (int id : devices.keySet())
            for (int[] r : READINGS)
                for (int hour = 48; hour > 0 && attribute(id, r[0], r[1]) != null; hour--)
                    reading(id, r[0], r[1], now - hour * 3600000L);
        for (int id : devices.keySet())
            if (devices.get(id).zb.get("zbdeviceid").equals("770"))
                recordTrigger(id, 1026, 0, "(1,2500)", now - 60000);
    }

    /** The gateway's id in the TSDB: its serial number in the cloud's domain. */
    public String tsdbId() {
        return settings.get("boxserialnumber") + "@vendor.example";
    }

    private static boolean reported(int clusterId, int attrId) {
        for (int[] r : READINGS)
            if (r[0] == clusterId && r[1] == attrId)
                return true;
        return false;
    }

    private void reading(int deviceId, int clusterId, int attrId, long time) {
        Device d = devices.get(deviceId);
        java.text.SimpleDateFormat gmt = new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss", java.util.Locale.US);
        gmt.setTimeZone(java.util.TimeZone.getTimeZone("GMT"));
        mTsdb.put("Electro", tsdbId(), time, "EndTime", gmt.format(time + 60000), "EndDeviceMAC", d.zb.get("zbeui64"), "EndDeviceType",
                d.zb.get("zbdeviceid"), "UserID", settings.get("uuid"), "ClusterID", String.valueOf(clusterId), "AttributeID", String.valueOf(attrId),
                "AttributeValue", attribute(deviceId, clusterId, attrId));
    }

    /** Records a home action's trigger by a sensor in History (under the serial number in the account domain), as warningsensortrigger XML. */
    private void recordTrigger(int deviceId, int clusterId, int attrId, String event, long time) {
        Device d = devices.get(deviceId);
        Map<String, String> place = places.get(Integer.valueOf(d.info.get("placeid")));
        if (mTsdb != null)
            mTsdb.put("History", settings.get("boxserialnumber") + "@teltario.com", time, "USER_ID", settings.get("uuid"), "AttributeID",
                    "warningsensortrigger", "Data", "<?xml version='1.0' encoding='utf-8'?><warningsensortrigger><homeactioninfo>" + fields(record(
                            "sourcedeviceid", String.valueOf(deviceId), "sourcedevicename", d.info.get("devicename"), "sourcezbdeviceid",
                            d.zb.get("zbdeviceid"), "sourceplacename", place == null ? "" : place.get("placename"), "sourceclusterid",
                            String.valueOf(clusterId), "sourceattrid", String.valueOf(attrId), "triggerevent", event, "triggervalue",
                            attribute(deviceId, clusterId, attrId))) + "</homeactioninfo></warningsensortrigger>");
    }

    /** Whether each "(op,value)" condition of a trigger event (op 0 =, 1 <, 2 >, 3 <=, 4 >=) holds for the value; other entries are no conditions. */
    static boolean triggered(String event, String value) {
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("\\(([0-4]),(-?\\d+)\\)").matcher(event == null ? "" : event);
        while (m.find()) {
            int c = Long.compare(Long.parseLong(value), Long.parseLong(m.group(2))), op = Integer.parseInt(m.group(1));
            if (!(op == 0 ? c == 0 : op == 1 ? c < 0 : op == 2 ? c > 0 : op == 3 ? c <= 0 : c >= 0))
                return false;
        }
        return true;
    }

    // ------------ Members and settings

    String userremove(Element req) {
        String account = text(req, "asusaccount");
        Element info = child(req, "userinfo");
        String target = text(info, "asusaccount");
        boolean self = "1".equals(text(req, "removeaction")) || account.equals(target);
        if (!self && !isOwner(account, text(req, "rootkey")))
            return reply("userremove", 102);
        if (!users.containsKey(target))
            return reply("userremove", 201);
        removeUser(target);
        return reply("userremove", 0);
    }

    /** The first bound account is the owner; an administrator login's root key counts as well. */
    private boolean isOwner(String account, String rootKey) {
        return users.keySet().iterator().next().equals(account) || (rootKey != null && rootKey.equals(settings.get("_rootkey")));
    }

    String userupdateinfo(Element req) {
        Element info = child(req, "userinfo");
        Map<String, String> u = users.get(text(info, "asusaccount"));
        if (u == null)
            return reply("userupdateinfo", 201);
        u.put("username", text(info, "username"));
        if (text(info, "photoid") != null)
            u.put("photoid", text(info, "photoid"));
        if (text(info, "notify") != null)
            u.put("_notify", text(info, "notify"));
        touch(u, USER);
        return reply("userupdateinfo", 0);
    }

    String settingupdateinfo(Element req) {
        for (String name : new String[] { "boxdisplayname", "miracastenable" })
            if (text(req, name) != null)
                settings.put(name, text(req, name));
        if (text(req, "boxlightaction") != null)
            settings.put("boxlightstatus", text(req, "boxlightaction"));
        modified.put(SETTING, now(SETTING));
        return reply("settingupdateinfo", 0);
    }

    String rootlogin(Element req) {
        if (!settings.get("_rootpassword").equals(text(req, "rootpassword")))
            return reply("rootlogin", 999);
        settings.put("_rootkey", Long.toHexString(new SecureRandom().nextLong()));
        return reply("rootlogin", 0, "<rootkey>" + settings.get("_rootkey") + "</rootkey>");
    }

    /** The root key of rootlogin, or (as the app's security switch sends it) the gateway's P2P id. */
    private boolean isRootKey(String key) {
        return key != null && (key.equals(settings.get("_rootkey")) || key.equals(settings.get("_p2pid")));
    }

    String rootupdateinfo(Element req) {
        if (!isRootKey(text(req, "rootkey")))
            return reply("rootupdateinfo", 101);
        if (text(req, "rootpassword") != null)
            settings.put("_rootpassword", text(req, "rootpassword"));
        if (text(req, "needpwd") != null)
            settings.put("needpwd", text(req, "needpwd"));
        modified.put(SETTING, now(SETTING));
        return reply("rootupdateinfo", 0);
    }

    String rootrecoveryaction(Element req) {
        if (!isRootKey(text(req, "rootkey")))
            return reply("rootrecoveryaction", 101);
        String account = text(req, "asusaccount");
        Map<String, String> user = users.get(account);
        users.clear();
        users.put(account, user);
        devices.clear();
        scenes.clear();
        dis.clear();
        his.clear();
        actions.clear();
        for (int type : modified.keySet())
            modified.put(type, now(type));
        return reply("rootrecoveryaction", 0);
    }

    // ------------ IR service

    static final String[] IR_TYPES = { "Others", "TV", "AC", "Set-top box", "Amplifier", "DVD", "MP3", "Game console", "Fan", "Projector", "Robot" };
    static final String[] IR_PREFIXES = { "", "TV", "AC", "STB", "AMP", "DVD", "", "", "FAN", "PRJ" };
    /** The catalogue's brands (ids 1 to 3), each with two models of every type that has keys below. */
    static final String[] IR_BRANDS = { "Teltario", "Orion", "Kestrel" };
    /** The keys of the catalogue's remotes by type; set-top boxes have the TV's. */
    static final Map<String, String[]> IR_KEYS = new HashMap<String, String[]>();
    static final String[] AC_MODES = { "AUTO", "COOL", "DRY", "FAN", "WARM" }, AC_FANS = { "A", "L", "M", "H" };

    static {
        String[] tv = { "IR_KEY_POWER_TOGGLE", "IR_KEY_MUTING", "IR_KEY_CHANNEL_UP", "IR_KEY_CHANNEL_DOWN", "IR_KEY_VOLUME_UP", "IR_KEY_VOLUME_DOWN",
                "IR_KEY_INPUT", "IR_KEY_TV_AV", "IR_KEY_DIG_0", "IR_KEY_DIG_1", "IR_KEY_DIG_2", "IR_KEY_DIG_3", "IR_KEY_DIG_4", "IR_KEY_DIG_5",
                "IR_KEY_DIG_6", "IR_KEY_DIG_7", "IR_KEY_DIG_8", "IR_KEY_DIG_9" };
        IR_KEYS.put("1", tv);
        IR_KEYS.put("3", tv);
        IR_KEYS.put("2", new String[] { "IR_ACKEY_POWER", "IR_ACKEY_MODE", "IR_ACKEY_TEMP_UP", "IR_ACKEY_TEMP_DOWN", "IR_ACKEY_FANSPEED" });
        IR_KEYS.put("4", new String[] { "IR_KEY_POWER_TOGGLE", "IR_KEY_MUTING", "IR_KEY_VOLUME_UP", "IR_KEY_VOLUME_DOWN" });
        IR_KEYS.put("5", new String[] { "IR_KEY_POWER_TOGGLE", "IR_KEY_PLAY", "IR_KEY_PAUSE", "IR_KEY_STOP", "IR_KEY_BACK", "IR_KEY_VOLUME_UP",
                "IR_KEY_VOLUME_DOWN", "IR_KEY_SKIP_FORWARD", "IR_KEY_SKIP_REVERSE", "IR_KEY_NEXT", "IR_KEY_PREVIOUS", "IR_KEY_CURSOR_UP",
                "IR_KEY_CURSOR_DOWN", "IR_KEY_CURSOR_RIGHT", "IR_KEY_CURSOR_LEFT", "IR_KEY_OK" });
        IR_KEYS.put("8", new String[] { "IR_KEY_FAN_POWER", "IR_KEY_FAN_MODE", "IR_KEY_FAN_SPEED_UP", "IR_KEY_FAN_SPEED_DOWN", "IR_KEY_FAN_WINDSPEED",
                "IR_KEY_FAN_AIRVOLUME_UP", "IR_KEY_FAN_AIRVOLUME_DOWN", "IR_KEY_FAN_AIRVOLUME" });
        IR_KEYS.put("9", new String[] { "IR_KEY_POWER_TOGGLE", "IR_KEY_INPUT_AV", "IR_KEY_ZOOM_IN", "IR_KEY_ZOOM_OUT", "IR_KEY_VOLUME_UP", "IR_KEY_VOLUME_DOWN" });
    }

    /** The IR data that a catalogue model sends for a key. */
    public static String irCode(String model, String keyId) {
        // IR data is the string hash of model and key id as eight hex digits, so one model and key
        // always give the same code and learning mode can match a heard code back to its model; it
        // is not a real remote's signal.
        return String.format("%08X", (model + ":" + keyId).hashCode());
    }

    /** The hub hears an IR signal, as from a key pressed on a remote pointed at it. */
    public synchronized void receiveIR(int hubId, String irData) {
        List<String> heard = mHeard.get(hubId);
        if (heard == null)
            mHeard.put(hubId, heard = new ArrayList<String>());
        heard.add(irData);
        notifyAll();
    }

    /**
     * Adds an IR remote to a hub, with a gateway device (zbdeviceid 60930, zbprofileid its type,
     * zbendpointid the hub) that stands for it: a catalogue model with its keys or, with model "cc",
     * a custom remote without keys. Returns its remote control id.
     */
    public synchronized int addRemote(int hubId, String type, String brand, String model) {
        Device hub = devices.get(hubId);
        boolean custom = model.equals("cc");
        int ctrlId = remotes.isEmpty() ? 1 : ((TreeMap<Integer, Remote>) remotes).lastKey() + 1;
        Device d = newDevice(custom ? "Remote control" : IR_BRANDS[Integer.parseInt(brand) - 1] + " " + IR_TYPES[Integer.parseInt(type)], 60930,
                Integer.parseInt(hub.info.get("devicetype")), Integer.parseInt(hub.info.get("placeid")), 0, new int[] { 6, 0, 0x10 });
        d.zb.put("zbnodeid", hub.zb.get("zbnodeid"));
        d.zb.put("zbeui64", hub.zb.get("zbeui64") + (custom ? "_cc" : "") + "_ctrlerid_" + ctrlId);
        d.zb.put("zbprofileid", type);
        d.zb.put("zbendpointid", String.valueOf(hubId));
        Remote r = new Remote();
        r.hub = hubId;
        r.device = Integer.parseInt(d.info.get("deviceid"));
        r.type = type;
        r.brand = brand;
        r.model = model;
        for (String key : custom ? new String[0] : IR_KEYS.get(type))
            r.keys.put(key, new String[] { key.substring(key.indexOf('_', 3) + 1), irCode(model, key) });
        if (type.equals("2") && !custom) {
            r.status.put("power", "OFF");
            r.status.put("mode", "AUTO");
            r.status.put("temperature", "26");
            r.status.put("fanspeed", "A");
        }
        remotes.put(ctrlId, r);
        announce(d);
        return ctrlId;
    }

    String irservicegetbrand(Element req) {
        StringBuilder sb = new StringBuilder();
        for (int b = 1; IR_KEYS.containsKey(text(req, "irtypeid")) && b <= IR_BRANDS.length; b++)
            sb.append("<irbrandid>" + b + "</irbrandid><irbrandname>" + IR_BRANDS[b - 1] + "</irbrandname>");
        return reply("irservicegetbrand", 0, sb.toString());
    }

    /** A smart picker session tries the models of a brand one by one, each with its first three keys. */
    String irservicesmartpickerstart(Element req) {
        String type = text(req, "irtypeid"), brand = text(req, "irbrandid");
        if (models(type, brand).isEmpty())
            return reply("irservicesmartpickerstart", 602);
        mPicker = new String[] { type, brand, "0", "0" };
        return reply("irservicesmartpickerstart", 0, testKey());
    }

    String irservicesmartpickerkeysend(Element req) {
        String hub = text(req, "deviceid"), key = text(req, "irsmartpickertestkeyname");
        if (mPicker == null)
            return reply("irservicesmartpickerkeysend", 601);
        if (!isHub(hub))
            return reply("irservicesmartpickerkeysend", 301);
        List<String> models = models(mPicker[0], mPicker[1]);
        int candidate = Integer.parseInt(mPicker[2]);
        // The key is only recorded in irSent with the code of the model now tried; no IR signal
        // goes out, so the report that follows depends on the caller alone.
        irSent.add(new String[] { hub, "", key, irCode(models.get(candidate), key) });
        return reply("irservicesmartpickerkeysend", 0, "<irremotesnownum>" + (candidate + 1) + "</irremotesnownum><irremotestotalnum>" + models.size()
                + "</irremotestotalnum>");
    }

    /** "1" (the device reacted) moves to the next test key, a match after the third; "0" moves to the next model, no match after the last. */
    String irservicesmartpickerreport(Element req) {
        if (mPicker == null)
            return reply("irservicesmartpickerreport", 601);
        String[] picker = mPicker;
        int candidate = Integer.parseInt(picker[2]), key = Integer.parseInt(picker[3]);
        if ("1".equals(text(req, "irdevicehasbeenactivated"))) {
            key++;
        } else {
            candidate++;
            key = 0;
        }
        picker[2] = String.valueOf(candidate);
        picker[3] = String.valueOf(key);
        if (candidate == models(picker[0], picker[1]).size() || key == 3)
            mPicker = null;
        if (candidate == models(picker[0], picker[1]).size())
            return reply("irservicesmartpickerreport", 0, "<irremotectrlmatchresult>nomatch</irremotectrlmatchresult>");
        if (key == 3)
            return reply("irservicesmartpickerreport", 0, "<irremotectrlmatchresult>match</irremotectrlmatchresult>" + model(picker[0], picker[1], candidate));
        return reply("irservicesmartpickerreport", 0, testKey());
    }

    String irservicesmartpickerstop(Element req) {
        mPicker = null;
        return reply("irservicesmartpickerstop", 0);
    }

    /** Learning mode: the hub listens, and each signal it hears lists the models of the type and brand that send it. */
    String irservicelearningmodestart(Element req) throws Exception {
        String hub = text(req, "deviceid");
        if (!isHub(hub))
            return reply("irservicelearningmodestart", 301);
        mLearning = new String[] { hub, text(req, "irtypeid"), text(req, "irbrandid") };
        return learn("irservicelearningmodestart", mLearning);
    }

    String irservicelearningmodecontinue(Element req) throws Exception {
        if (mLearning == null)
            return reply("irservicelearningmodecontinue", 601);
        return learn("irservicelearningmodecontinue", mLearning);
    }

    String irservicelearningmodestop(Element req) {
        mLearning = null;
        notifyAll();
        return reply("irservicelearningmodestop", 0);
    }

    private String learn(String cmd, final String[] session) throws InterruptedException {
        String signal = awaitSignal(Integer.parseInt(session[0]), () -> mLearning == session);
        StringBuilder sb = new StringBuilder();
        List<String> models = models(session[1], session[2]);
        for (int i = 0; signal != null && i < models.size(); i++)
            for (String key : IR_KEYS.get(session[1]))
                if (irCode(models.get(i), key).equals(signal)) {
                    sb.append(model(session[1], session[2], i));
                    break;
                }
        return reply(cmd, 0, sb.toString());
    }

    String irserviceremotectrladd(Element req) {
        String hub = text(req, "deviceid"), type = text(req, "irtypeid"), brand = text(req, "irbrandid"), model = text(req, "irremoteid");
        if (!isHub(hub))
            return reply("irserviceremotectrladd", 301);
        if (!models(type, brand).contains(model))
            return reply("irserviceremotectrladd", 602);
        return addedRemote("irserviceremotectrladd", addRemote(Integer.parseInt(hub), type, brand, model));
    }

    String irservicecustomremotectrleradd(Element req) {
        String hub = text(req, "deviceid");
        if (!isHub(hub))
            return reply("irservicecustomremotectrleradd", 301);
        return addedRemote("irservicecustomremotectrleradd", addRemote(Integer.parseInt(hub), text(req, "irtypeid"), "0", "cc"));
    }

    private String addedRemote(String cmd, int ctrlId) {
        return reply(cmd, 0, "<deviceid>" + remotes.get(ctrlId).device + "</deviceid><irremotectrlid>" + ctrlId + "</irremotectrlid>");
    }

    /** The remote control id comes as "_ctrlerid_<id>" or "_cc_ctrlerid_<id>". */
    String irserviceremotectrldelete(Element req) {
        String id = text(req, "irremotectrlid");
        id = id.substring(id.lastIndexOf('_') + 1);
        Remote r = remote(id);
        if (r == null)
            return reply("irserviceremotectrldelete", 602);
        remotes.remove(Integer.valueOf(id));
        removeDevice(r.device);
        return reply("irserviceremotectrldelete", 0);
    }

    String irserviceremotectrlquerykeys(Element req) {
        Remote r = remote(text(req, "irremotectrlid"));
        if (r == null)
            return reply("irserviceremotectrlquerykeys", 602);
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String[]> k : r.keys.entrySet())
            sb.append("<irkeyid>" + k.getKey() + "</irkeyid><irkeyname>" + esc(k.getValue()[0]) + "</irkeyname>");
        return reply("irserviceremotectrlquerykeys", 0, sb.toString());
    }

    String irserviceremotectrlsendkey(Element req) {
        String hub = text(req, "deviceid"), ctrlId = text(req, "irremotectrlid"), key = text(req, "irkeyid");
        Remote r = remote(ctrlId);
        if (!isHub(hub))
            return reply("irserviceremotectrlsendkey", 301);
        if (r == null || r.hub != Integer.parseInt(hub))
            return reply("irserviceremotectrlsendkey", 602);
        if (!r.keys.containsKey(key))
            return reply("irserviceremotectrlsendkey", 603);
        // Sending only records the key and its IR data in irSent; nothing is emitted, and only an
        // AC remote's status below changes.
        irSent.add(new String[] { hub, ctrlId, key, r.keys.get(key)[1] });
        Map<String, String> s = r.status;
        if (s.isEmpty())
            return reply("irserviceremotectrlsendkey", 0);
        if (key.equals("IR_ACKEY_POWER"))
            s.put("power", s.get("power").equals("ON") ? "OFF" : "ON");
        else if (key.equals("IR_ACKEY_MODE"))
            s.put("mode", AC_MODES[(Arrays.asList(AC_MODES).indexOf(s.get("mode")) + 1) % AC_MODES.length]);
        else if (key.equals("IR_ACKEY_FANSPEED"))
            s.put("fanspeed", AC_FANS[(Arrays.asList(AC_FANS).indexOf(s.get("fanspeed")) + 1) % AC_FANS.length]);
        else
            s.put("temperature", String.valueOf(Math.max(16, Math.min(30, Integer.parseInt(s.get("temperature")) + (key.endsWith("UP") ? 1 : -1)))));
        return reply("irserviceremotectrlsendkey", 0);
    }

    /** An AC remote's state, as the keys sent have set it: power, mode, temperature and fan speed, each "IR_ACOPT_<NAME>_<value>". */
    String irservicegetremotestatus(Element req) {
        Remote r = remote(text(req, "irremotectrlid"));
        if (r == null)
            return reply("irservicegetremotestatus", 602);
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> e : r.status.entrySet())
            sb.append("<" + e.getKey() + ">IR_ACOPT_" + e.getKey().toUpperCase() + "_" + e.getValue() + "</" + e.getKey() + ">");
        return reply("irservicegetremotestatus", 0, sb.toString());
    }

    /** Learns a custom key from the next signal the hub hears, until irservicecustomkeyaddstop. */
    String irservicecustomkeyadd(Element req) throws Exception {
        String hub = text(req, "deviceid");
        Remote r = remote(text(req, "irremotectrlid"));
        if (!isHub(hub))
            return reply("irservicecustomkeyadd", 301);
        if (r == null || r.hub != Integer.parseInt(hub))
            return reply("irservicecustomkeyadd", 602);
        String signal = learnKey(r.hub);
        if (signal == null)
            return reply("irservicecustomkeyadd", 604);
        String key = "IR_ck_" + (++mNextKey);
        r.keys.put(key, new String[] { text(req, "irremotecustomkeydes"), signal });
        return reply("irservicecustomkeyadd", 0, "<irkeyid>" + key + "</irkeyid>");
    }

    String irservicecustomkeyaddstop(Element req) {
        mKeyLearning.remove(Integer.valueOf(text(req, "deviceid")));
        notifyAll();
        return reply("irservicecustomkeyaddstop", 0);
    }

    String irservicecustomkeydelete(Element req) {
        Remote r = remote(text(req, "irremotectrlid"));
        String key = text(req, "irkeyid");
        if (r == null)
            return reply("irservicecustomkeydelete", 602);
        if (!key.contains("_ck_") || r.keys.remove(key) == null)
            return reply("irservicecustomkeydelete", 603);
        return reply("irservicecustomkeydelete", 0);
    }

    String irservicecustomkeyupdatedes(Element req) {
        String[] key = customKey(text(req, "irkeyid"), 0);
        if (key == null)
            return reply("irservicecustomkeyupdatedes", 603);
        key[0] = text(req, "irremotecustomkeydes");
        return reply("irservicecustomkeyupdatedes", 0);
    }

    /** Learns the key's IR data anew from the next signal the hub hears. */
    String irservicecustomkeyupdateirdata(Element req) throws Exception {
        String hub = text(req, "deviceid");
        if (!isHub(hub))
            return reply("irservicecustomkeyupdateirdata", 301);
        String[] key = customKey(text(req, "irkeyid"), Integer.parseInt(hub));
        if (key == null)
            return reply("irservicecustomkeyupdateirdata", 603);
        String signal = learnKey(Integer.parseInt(hub));
        if (signal == null)
            return reply("irservicecustomkeyupdateirdata", 604);
        key[1] = signal;
        return reply("irservicecustomkeyupdateirdata", 0);
    }

    /** The hub's signal mode (0 power saving, 1 normal) is its attribute 65451/2. */
    String irservicesignalmodeinfo(Element req) {
        String hub = text(req, "deviceid");
        if (!isHub(hub))
            return reply("irservicesignalmodeinfo", 301);
        setAttribute(Integer.parseInt(hub), 65451, 2, text(req, "irsignalmode"));
        return reply("irservicesignalmodeinfo", 0);
    }

    /** An online IR hub (zbdeviceid 60929). */
    private boolean isHub(String id) {
        Device d = id == null || !id.matches("\\d+") ? null : devices.get(Integer.valueOf(id));
        return d != null && d.zb.get("zbdeviceid").equals("60929") && d.info.get("devicestatus").equals("1");
    }

    private Remote remote(String id) {
        return id == null || !id.matches("\\d+") ? null : remotes.get(Integer.valueOf(id));
    }

    /** A custom key of any remote (of this hub unless hubId is 0): {name, IR data}, or null. */
    private String[] customKey(String keyId, int hubId) {
        for (Remote r : remotes.values())
            if ((hubId == 0 || r.hub == hubId) && keyId.contains("_ck_") && r.keys.containsKey(keyId))
                return r.keys.get(keyId);
        return null;
    }

    private static List<String> models(String type, String brand) {
        List<String> list = new ArrayList<String>();
        for (int n = 1; n <= 2 && IR_KEYS.containsKey(type) && Arrays.asList("1", "2", "3").contains(brand); n++)
            list.add(IR_PREFIXES[Integer.parseInt(type)] + brand + "0" + n);
        return list;
    }

    private static String model(String type, String brand, int index) {
        return "<irremotectrlnumber>" + (index + 1) + "</irremotectrlnumber><irtypeid>" + type + "</irtypeid><irbrandid>" + brand + "</irbrandid><irremoteid>"
                + models(type, brand).get(index) + "</irremoteid>";
    }

    private String testKey() {
        return "<irsmartpickertestkeyname>" + IR_KEYS.get(mPicker[0])[Integer.parseInt(mPicker[3])] + "</irsmartpickertestkeyname>";
    }

    private String learnKey(int hub) throws InterruptedException {
        final Object token = new Object();
        mKeyLearning.put(hub, token);
        String signal = awaitSignal(hub, () -> mKeyLearning.get(hub) == token);
        if (mKeyLearning.get(hub) == token)
            mKeyLearning.remove(hub);
        return signal;
    }

    /** Waits up to irWaitMillis, while the session lasts, for a signal the hub hears; the signal, or null. */
    private String awaitSignal(int hub, BooleanSupplier active) throws InterruptedException {
        long end = System.currentTimeMillis() + irWaitMillis;
        for (long left; active.getAsBoolean() && (mHeard.get(hub) == null || mHeard.get(hub).isEmpty()) && (left = end - System.currentTimeMillis()) > 0;)
            wait(left);
        return active.getAsBoolean() && mHeard.get(hub) != null && !mHeard.get(hub).isEmpty() ? mHeard.get(hub).remove(0) : null;
    }

    // ------------ Firmware update

    /** States as OtaStatusInfo reads them: 0 downloaded and ready to update, 1 up to date, 2 a newer build ready to download. */
    String otagetstate(Element req) {
        return reply("otagetstate", 0, fields(ota));
    }

    String otacheckupdate(Element req) {
        ota.put("lastcheckupdatetime", String.valueOf(System.currentTimeMillis() / 1000));
        boolean newer = !ota.get("_newbuild").equals(ota.get("buildnumber"));
        if (newer && ota.get("state").equals("1"))
            ota.put("state", "2");
        return reply("otacheckupdate", newer ? 0 : 1);
    }

    String otagetdownloadinfo(Element req) {
        // The size is always 1048576 and the description is made from the request's language and
        // country, not taken from any release.
        return reply("otagetdownloadinfo", 0, "<version>" + ota.get("_newbuild") + "</version><size>1048576</size><description>"
                + esc("Update for " + text(req, "language") + "_" + text(req, "country")) + "</description><autodownload>" + ota.get("autodownload") + "</autodownload>");
    }

    String otasetautodownload(Element req) {
        ota.put("autodownload", text(req, "autodownload"));
        return reply("otasetautodownload", 0);
    }

    /** Starting the download of the newer build completes it at once (state 0); 0 stops it (state 2). */
    String otadownloadcontrol(Element req) {
        if (ota.get("state").equals("1"))
            return reply("otadownloadcontrol", 1);
        boolean start = "1".equals(text(req, "controlaction"));
        ota.put("state", start ? "0" : "2");
        ota.put("totaldownloadsize", "1048576");
        ota.put("downloadedsize", start ? "1048576" : "0");
        return reply("otadownloadcontrol", 0);
    }

    /** Updating needs a finished download; the gateway then runs the new build, up to date (state 1). */
    String otaupdatecontrol(Element req) {
        if (!"1".equals(text(req, "controlaction")) || !ota.get("state").equals("0"))
            return reply("otaupdatecontrol", 1);
        ota.put("buildnumber", ota.get("_newbuild"));
        settings.put("boxbuildnumber", ota.get("_newbuild"));
        ota.put("state", "1");
        modified.put(SETTING, now(SETTING));
        return reply("otaupdatecontrol", 0);
    }

    // ------------ Helpers

    private void deviceChanged(Device d) {
        touch(d.info, DEVICE);
        event("evdevchanged", "deviceinfo", "{\"deviceid\":" + d.info.get("deviceid") + ",\"devicename\":\"" + json(d.info.get("devicename")) + "\",\"placeid\":"
                + d.info.get("placeid") + ",\"photoid\":" + d.info.get("photoid") + ",\"status\":" + d.info.get("devicestatus") + "}");
    }

    private void event(String command, String array, String item) {
        if (mEvents != null)
            mEvents.broadcast("{\"command\":\"" + command + "\",\"" + array + "\":[" + item + "]}");
    }

    /** Stamps a record and its table with a new modified date. */
    private void touch(Map<String, String> record, int type) {
        record.put("modifieddate", String.valueOf(now(type)));
        modified.put(type, Long.valueOf(record.get("modifieddate")));
    }

    /** A date later than the table's last one, so each change shows as a new date. */
    private long now(int type) {
        Long last = modified.get(type);
        return Math.max(System.currentTimeMillis(), last == null ? 0 : last + 1);
    }

    private static String nextId(Map<Integer, ?> table) {
        return String.valueOf(table.isEmpty() ? 1 : ((TreeMap<Integer, ?>) table).lastKey() + 1);
    }

    private static Map<String, String> record(String... pairs) {
        Map<String, String> r = new LinkedHashMap<String, String>();
        for (int i = 0; i < pairs.length; i += 2)
            r.put(pairs[i], pairs[i + 1]);
        return r;
    }

    private static String list(String tag, Map<Integer, Map<String, String>> table, String filterName, String filterValue) {
        StringBuilder sb = new StringBuilder();
        for (Map<String, String> r : table.values())
            if (filterValue == null || filterValue.equals(r.get(filterName)))
                sb.append("<" + tag + ">" + fields(r) + "</" + tag + ">");
        return sb.toString();
    }

    private static String fields(Map<String, String> record) {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> e : record.entrySet())
            if (!e.getKey().startsWith("_"))
                sb.append("<" + e.getKey() + ">" + esc(e.getValue()) + "</" + e.getKey() + ">");
        return sb.toString();
    }

    private static String reply(String cmd, int code, String... body) {
        return "<?xml version='1.0' encoding='UTF-8'?>\n<" + cmd + "><resultcode>" + code + "</resultcode>" + (body.length > 0 ? body[0] : "") + "</" + cmd + ">";
    }

    private static String esc(String s) {
        return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    private static String json(String s) {
        return s == null ? "" : s.replace("\\", "\\\\").replace("\"", "\\\"");
    }

    private static List<Element> children(Element parent, String name) {
        List<Element> list = new ArrayList<Element>();
        NodeList nodes = parent == null ? null : parent.getChildNodes();
        for (int i = 0; nodes != null && i < nodes.getLength(); i++)
            if (nodes.item(i) instanceof Element && nodes.item(i).getNodeName().equalsIgnoreCase(name))
                list.add((Element) nodes.item(i));
        return list;
    }

    private static Element child(Element parent, String name) {
        List<Element> list = children(parent, name);
        return list.isEmpty() ? null : list.get(0);
    }

    /** The trimmed text of a child element, or null when there is none. */
    private static String text(Element parent, String name) {
        Element e = child(parent, name);
        return e == null ? null : e.getTextContent().trim();
    }

    private static List<String> texts(Element parent, String name) {
        List<String> list = new ArrayList<String>();
        for (Element e : children(parent, name))
            list.add(e.getTextContent().trim());
        return list;
    }

    /** The markup inside an element (a payload of <param> elements), "" for none. */
    private static String inner(Element e) {
        StringBuilder sb = new StringBuilder();
        boolean elements = false;
        for (Node n = e == null ? null : e.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element) {
                elements = true;
                sb.append("<" + n.getNodeName() + ">" + inner((Element) n) + "</" + n.getNodeName() + ">");
            }
        }
        return elements || e == null ? sb.toString() : esc(e.getTextContent().trim());
    }

    /** common.EncryptHelp's cipher: AES/CBC/PKCS5 with the SHA-256 of the key, Base64 of IV + cipher text. */
    private String encrypt(String text) throws Exception {
        byte[] iv = new byte[16];
        new SecureRandom().nextBytes(iv);
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(MessageDigest.getInstance("SHA-256").digest(mKey.getBytes("UTF-8")), "AES"), new IvParameterSpec(iv));
        byte[] data = cipher.doFinal(text.getBytes("UTF-8"));
        byte[] out = new byte[16 + data.length];
        System.arraycopy(iv, 0, out, 0, 16);
        System.arraycopy(data, 0, out, 16, data.length);
        return Base64.getEncoder().encodeToString(out);
    }

    /** A TaiSEIA device description (TaiSEIAPayloadParser.parsingForNewDevice): header, brand, model, service triples, XOR checksum, as hex. */
    public static String taiseia(int typeId, String brand, String model, int... services) {
        StringBuilder b = new StringBuilder();
        b.append((char) 0).append((char) 0).append((char) 0).append((char) 1).append((char) 0).append((char) 2).append((char) 0).append((char) typeId);
        b.append(brand).append((char) 0).append(model).append((char) 0);
        for (int s : services)
            b.append((char) s);
        b.setCharAt(0, (char) (b.length() + 1));
        char sum = 0;
        for (int i = 0; i < b.length(); i++)
            sum ^= b.charAt(i);
        b.append(sum);
        StringBuilder hex = new StringBuilder();
        for (int i = 0; i < b.length(); i++)
            hex.append(String.format("%02X", (int) b.charAt(i)));
        return hex.toString();
    }
}
