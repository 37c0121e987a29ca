// Stand-in for the home gateway device: its UDP discovery answer and its Cooee smart-link receiver.
package standin;

import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

/**
 * Discovery: a <searchdevice> datagram to 127.0.0.1:<discovery port> is answered with the
 * <searchdeviceresult> that DirectConnector parses, sent to the address of the system property
 * "gateway.discovery.address" (the app's multicast group, default 239.255.255.230) at the sender's
 * port. Cooee: a "ssid=..&pwd=..&ip=..&key=.." datagram (stubs com.elberen.cooee.Cooee) gives the
 * gateway its Wi-Fi, and it posts <cooeeackapp> to http://<ip>:<"cooee.ack.port", 8100>/smarthome/cooeeackapp.
 */
class GatewayDiscovery {

    private final GatewayServer mGateway;
    private final DatagramSocket mSearch;
    private final DatagramSocket mCooee;
    private long mLastAck;

    GatewayDiscovery(GatewayServer gateway, int searchPort, int cooeePort) throws Exception {
        mGateway = gateway;
        mSearch = searchPort < 0 ? null : bind(searchPort);
        mCooee = cooeePort < 0 ? null : bind(cooeePort);
        for (final DatagramSocket socket : new DatagramSocket[] { mSearch, mCooee }) {
            if (socket == null)
                continue;
            Thread t = new Thread() {
                @Override
                public void run() {
                    byte[] buf = new byte[2048];
                    while (!socket.isClosed()) {
                        try {
                            DatagramPacket p = new DatagramPacket(buf, buf.length);
                            socket.receive(p);
                            String text = new String(p.getData(), 0, p.getLength(), "UTF-8");
                            if (socket == mSearch)
                                search(p, text);
                            else
                                cooee(text);
                        } catch (Exception e) {
                        }
                    }
                }
            };
            t.setDaemon(true);
            t.start();
        }
    }

    private static DatagramSocket bind(int port) throws Exception {
        DatagramSocket socket = new DatagramSocket(null);
        socket.setReuseAddress(true);
        socket.bind(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port));
        return socket;
    }

    int getSearchPort() {
        return mSearch == null ? -1 : mSearch.getLocalPort();
    }

    int getCooeePort() {
        return mCooee == null ? -1 : mCooee.getLocalPort();
    }

    void close() {
        if (mSearch != null)
            mSearch.close();
        if (mCooee != null)
            mCooee.close();
    }

    /** needpwd is 1 when the security switch is on and the searching user is not bound yet; a gateway on no Wi-Fi ("_ssid" empty) is not on the LAN. */
    private void search(DatagramPacket request, String text) throws Exception {
        int start = text.indexOf("<userid>"), end = text.indexOf("</userid>");
        if (!text.contains("<searchdevice>") || start < 0 || end < start)
            return;
        String user = text.substring(start + 8, end);
        String reply;
        synchronized (mGateway) {
            if (mGateway.settings.get("_ssid").isEmpty())
                return;
            boolean needPwd = mGateway.settings.get("needpwd").equals("1") && !mGateway.users.containsKey(user);
            reply = "<?xml version='1.0' encoding='UTF-8'?>\n<hg100packet><searchdeviceresult><boxdisplayname>" + mGateway.settings.get("boxdisplayname")
                    + "</boxdisplayname><hg100id>" + mGateway.settings.get("_hg100id") + "</hg100id><needpwd>" + (needPwd ? 1 : 0)
                    + "</needpwd><boxiplist><boxip>" + mGateway.getHostname() + "</boxip></boxiplist></searchdeviceresult></hg100packet>";
        }
        byte[] data = reply.getBytes("UTF-8");
        InetAddress to = InetAddress.getByName(System.getProperty("gateway.discovery.address", "239.255.255.230"));
        mSearch.send(new DatagramPacket(data, data.length, to, request.getPort()));
    }

    /** The gateway joins the Wi-Fi it is given and tells the phone at most once a second. */
    private void cooee(String text) throws Exception {
        Map<String, String> form = new HashMap<String, String>();
        for (String pair : text.split("&"))
            form.put(pair.substring(0, pair.indexOf('=')), URLDecoder.decode(pair.substring(pair.indexOf('=') + 1), "UTF-8"));
        String body;
        synchronized (mGateway) {
            mGateway.settings.put("_ssid", form.get("ssid"));
            mGateway.settings.put("_wifipassword", form.get("pwd"));
            if (System.currentTimeMillis() - mLastAck < 1000)
                return;
            mLastAck = System.currentTimeMillis();
            body = "<?xml version='1.0' encoding='UTF-8'?><cooeeackapp><resultcode>0</resultcode><displayname>" + mGateway.settings.get("boxdisplayname")
                    + "</displayname><boxiplist><boxip>" + mGateway.getHostname() + "</boxip></boxiplist><hg100id>" + mGateway.settings.get("_hg100id")
                    + "</hg100id></cooeeackapp>";
        }
        HttpURLConnection con = (HttpURLConnection) new URL("http://" + form.get("ip") + ":" + Integer.getInteger("cooee.ack.port", 8100)
                + "/smarthome/cooeeackapp").openConnection();
        con.setRequestMethod("POST");
        con.setDoOutput(true);
        con.setRequestProperty("Content-Type", "text/xml");
        OutputStream out = con.getOutputStream();
        out.write(body.getBytes("UTF-8"));
        out.close();
        con.getResponseCode();
        con.disconnect();
    }
}
