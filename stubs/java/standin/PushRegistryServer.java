// Stand-in for the push registry (register.php / unregister.php) on 127.0.0.1; keeps DevID -> GoTokID in memory.
package standin;

import java.util.HashMap;
import java.util.Map;

import fi.iki.elonen.NanoHTTPD;

/**
 * Answers POST .../register.php and .../unregister.php (form DevID, GoTokID) with a text that
 * contains "success" when the registration was added or removed, which is what
 * com.teltario.pushnotify.AsusServiceHelp.RegisterFcmInfo checks.
 */
public class PushRegistryServer extends NanoHTTPD {

    private final Map<String, String> mRegistrations = new HashMap<String, String>();

    // port 0 takes a free port
    public PushRegistryServer(int port) {
        super("127.0.0.1", port);
    }

    // DevID -> GoTokID of every device registered now
    public synchronized Map<String, String> registrations() {
        return new HashMap<String, String>(mRegistrations);
    }

    @Override
    public synchronized Response serve(IHTTPSession session) {
        Map<String, String> form;
        try {
            session.parseBody(new HashMap<String, String>());
            form = session.getParms();
        } catch (Exception e) {
            return newFixedLengthResponse(Response.Status.BAD_REQUEST, MIME_PLAINTEXT, e.toString());
        }
        String devId = form.get("DevID");
        String token = form.get("GoTokID");
        String uri = session.getUri();
        boolean done;
        if (uri.endsWith("/register.php")) {
            done = !isEmpty(devId) && !isEmpty(token);
            if (done) {
                mRegistrations.put(devId, token);
            }
        } else if (uri.endsWith("/unregister.php")) {
            done = mRegistrations.remove(devId, token);
        } else {
            return newFixedLengthResponse(Response.Status.NOT_FOUND, MIME_PLAINTEXT, uri);
        }
        return newFixedLengthResponse(Response.Status.OK, MIME_PLAINTEXT, done ? "success" : "failed: DevID " + devId);
    }

    private static boolean isEmpty(String text) {
        return text == null || text.isEmpty();
    }
}
