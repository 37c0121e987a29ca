// Stand-in for the home gateway device: its WebSocket (port 8081) that pushes the device events RemoteDatastoreForWS reads.
package standin;

import java.net.InetSocketAddress;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;

/**
 * Sends each event JSON ({"command":"evdevchanged","deviceinfo":[...]} and the like) to every
 * connected client, and {"command":"evalive"} every 5 s, which the app's ConnectivityChecker waits for.
 */
class GatewayEvents extends WebSocketServer {

    private final CountDownLatch mStarted = new CountDownLatch(1);
    private final Timer mAlive = new Timer(true);

    GatewayEvents(int port) {
        super(new InetSocketAddress("127.0.0.1", port));
        setReuseAddr(true);
    }

    void awaitStart() throws InterruptedException {
        mStarted.await(5, TimeUnit.SECONDS);
    }

    void close() {
        mAlive.cancel();
        try {
            stop(1000);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    @Override
    public void onStart() {
        mAlive.schedule(new TimerTask() {
            @Override
            public void run() {
                broadcast("{\"command\":\"evalive\"}");
            }
        }, 0, 5000);
        mStarted.countDown();
    }

    @Override
    public void onOpen(WebSocket conn, ClientHandshake handshake) {
        conn.send("{\"command\":\"evalive\"}");
    }

    @Override
    public void onClose(WebSocket conn, int code, String reason, boolean remote) {
    }

    @Override
    public void onMessage(WebSocket conn, String message) {
    }

    @Override
    public void onError(WebSocket conn, Exception ex) {
    }
}
