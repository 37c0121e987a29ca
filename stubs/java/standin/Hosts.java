// Launcher of the server stand-ins: starts each on 127.0.0.1 and prints the setting that points the app at it.
package standin;

import fi.iki.elonen.NanoHTTPD;

public class Hosts {

    public static void main(String[] args) throws Exception {
        AccountServer account = new AccountServer();
        account.start(NanoHTTPD.SOCKET_READ_TIMEOUT, false);
        System.out.println("-Daccount.service.url=http://127.0.0.1:" + account.getListeningPort());
    }
}
