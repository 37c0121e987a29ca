// Launcher of the server stand-ins: starts each on 127.0.0.1 and prints the settings that point the app at them.
package standin;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.KeyStore;
import java.security.cert.CertificateFactory;
import java.util.LinkedHashMap;
import java.util.Map;

import fi.iki.elonen.NanoHTTPD;

/**
 * The gateway takes the ports GatewayServer.launch reads (HTTPS on "gateway.http.port", 8080, which
 * the app reads too; discovery on 18050, since the app binds 8050 itself; its WebSocket on a free
 * port, reached through the TUTK stand-in's "tutk.port.8081");
 * the TSDB and the push registry the ports of "tsdb.port" and "push.port", the account service a free one. Run
 * from the project root (the keystore is stubs/certs/gateway.p12).
 */
public class Hosts {

    public GatewayServer gateway;
    public AccountServer account;
    public TsdbServer tsdb;
    public PushRegistryServer push;
    /** The system properties that point the app at these hosts. */
    public final Map<String, String> settings = new LinkedHashMap<String, String>();

    public Hosts start() throws Exception {
        setDefault("gateway.discovery.port", "18050");
        setDefault("gateway.discovery.address", "127.0.0.1");
        setDefault("gateway.ws.port", "0");
        setDefault("cooee.port", "0");
        gateway = GatewayServer.launch();
        account = new AccountServer();
        account.start(NanoHTTPD.SOCKET_READ_TIMEOUT, false);
        tsdb = new TsdbServer("<PROG_KEY>", Integer.getInteger("tsdb.port", 0));
        tsdb.useKeyStore(new File(System.getProperty("gateway.keystore", "stubs/certs/gateway.p12")), "changeit");
        tsdb.start(NanoHTTPD.SOCKET_READ_TIMEOUT, false);
        gateway.reportTo(tsdb);
        push = new PushRegistryServer(Integer.getInteger("push.port", 0));
        push.start(NanoHTTPD.SOCKET_READ_TIMEOUT, false);
        settings.put("gateway.discovery.address", "127.0.0.1");
        settings.put("gateway.discovery.broadcast", "127.0.0.1");
        settings.put("gateway.discovery.port", String.valueOf(gateway.getDiscoveryPort()));
        settings.put("gateway.softap.address", "127.0.0.1");
        settings.put("cooee.port", String.valueOf(gateway.getCooeePort()));
        settings.put("gateway.http.port", String.valueOf(gateway.getListeningPort()));
        settings.put("tutk.port.8081", String.valueOf(gateway.getEventsPort()));
        settings.put("account.service.url", "http://127.0.0.1:" + account.getListeningPort());
        settings.put("tsd.base.url", "127.0.0.1:" + tsdb.getListeningPort());
        settings.put("push.registry.url", "http://127.0.0.1:" + push.getListeningPort() + "/Android/HG100");
        settings.put("javax.net.ssl.trustStore", trustStore().getPath());
        settings.put("javax.net.ssl.trustStorePassword", "changeit");
        return this;
    }

    public void stop() {
        for (NanoHTTPD host : new NanoHTTPD[] { push, tsdb, account, gateway })
            if (host != null)
                host.stop();
    }

    /** A trust store with the test CA (res/raw/server_crt), which signed the TSDB's certificate: the app reaches it with the default trust. */
    private static File trustStore() throws Exception {
        KeyStore ks = KeyStore.getInstance("PKCS12");
        ks.load(null, null);
        InputStream ca = new FileInputStream("src/main/res/raw/server_crt.crt");
        ks.setCertificateEntry("ca", CertificateFactory.getInstance("X.509").generateCertificate(ca));
        ca.close();
        File file = File.createTempFile("standin-ca", ".p12");
        file.deleteOnExit();
        OutputStream out = new FileOutputStream(file);
        ks.store(out, "changeit".toCharArray());
        out.close();
        return file;
    }

    private static void setDefault(String key, String value) {
        if (System.getProperty(key) == null)
            System.setProperty(key, value);
    }

    public static void main(String[] args) throws Exception {
        Hosts hosts = new Hosts().start();
        for (String key : hosts.settings.keySet())
            System.out.println("-D" + key + "=" + hosts.settings.get(key));
    }
}
