/*
 * Drives the app through AppRun against the GatewayServer it hosts, and checks that the app
 * connects to the gateway, syncs with it and reacts to changes there. The first test checks the
 * state that app.home() leaves behind: the account is registered on the gateway, the stored key
 * carries the gateway's _p2pid and parses as the Tutk method, and the devices and places appear in
 * their lists. The other tests count each command in gateway.commands() before and after an
 * action, so only a rise in the count proves a new request. A device added on the gateway must
 * appear without a new devicegetinfo. A removed user must be signed out. A restarted app must
 * check the gateway again by itself.
 */
package com.teltario.zhenaudi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.AdapterView;

import java.util.Arrays;
import java.util.Collections;
import java.util.concurrent.Callable;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import com.teltario.zhenaudi.account.AccountManager;
import com.teltario.zhenaudi.gateway.GatewayConnector;

import standin.GatewayServer;

/** Discover, bind, connect through the tunnel, sync, list; live changes; refusal. */
@RunWith(RobolectricTestRunner.class)
public class GatewayConnectTest {

    /**
     * Each test gets its own AppRun, and app.hosts.gateway is the server the app talks to during
     * that test.
     */
    @Rule
    public AppRun app = new AppRun();

    @Test
    public void bindsThroughTheTunnelAndListsDevicesAndPlaces() {
        final MainActivity main = app.home();
        GatewayServer gateway = app.hosts.gateway;

        assertTrue(gateway.users.containsKey(AppRun.ACCOUNT));
        String key = AccountManager.getInstance().getHG100KeyInfo();
        // The key is also the failure message, so a failing run prints the whole key.
        assertTrue(key, key.contains(gateway.settings.get("_p2pid")));
        assertEquals(GatewayConnector.ConnectMethod.Tutk, GatewayConnector.parseConnectMethod(key));
        // containsAll ignores order and repeats, so this only proves that each of the three sync
        // commands was sent at least once.
        assertTrue(gateway.commands().containsAll(Arrays.asList("settinggetinfo", "devicegetinfo", "placegetinfo")));
        // shown() gives the adapter's rows as text, and every device name the gateway holds must
        // be in it.
        String devices = AppRun.shown((AdapterView<?>) main.findViewById(R.id.device_gridview));
        for (GatewayServer.Device device : gateway.devices.values())
            assertTrue(devices, devices.contains(device.info.get("devicename")));

        AppRun.click(main, R.id.btn_smart_trigger);
        // A one-element array lets the anonymous Callable hand out the view, because it can only
        // capture final locals.
        final AdapterView<?>[] places = new AdapterView<?>[1];
        app.waitFor("the places listed", new Callable<Boolean>() {
            public Boolean call() {
                // The view is looked up on every poll because it can be null until the places tab
                // has been built.
                places[0] = (AdapterView<?>) main.findViewById(R.id.place_list_view);
                return places[0] != null && AppRun.shown(places[0]).contains("Bedroom");
            }
        });
        // Checked only after the wait, once Bedroom has proved that the list is filled.
        assertTrue(AppRun.shown(places[0]).contains("Living room"));
    }

    @Test
    public void deviceChangeReachesTheListOverTheWebSocket() {
        MainActivity main = app.home();
        final GatewayServer gateway = app.hosts.gateway;
        // The new device reaches the app as an event, so the test first waits until the app holds
        // a connection on the gateway's event socket.
        app.waitFor("the app on the gateway's WebSocket", new Callable<Boolean>() {
            public Boolean call() {
                return gateway.eventClients() > 0;
            }
        });
        // the sync timer's first round follows the connect; once it is over the next is 30 s away
        app.waitFor("the first timed sync over", new Callable<Boolean>() {
            // size and quiet persist between polls, and quiet counts the polls in a row in which
            // the command list did not grow. For example, sizes 10, 12, 12 give quiet values 0, 0,
            // 1. Fifteen unchanged polls after the second globalgetlastmodifieddate end the wait.
            int size, quiet;
            public Boolean call() {
                int now = gateway.commands().size();
                quiet = now == size ? quiet + 1 : 0;
                size = now;
                return Collections.frequency(gateway.commands(), "globalgetlastmodifieddate") >= 2 && quiet >= 15;
            }
        });
        // Taken as a baseline, so that any devicegetinfo caused by the new device would show as a
        // rise.
        int fetches = Collections.frequency(gateway.commands(), "devicegetinfo");
        gateway.addDevice("Door sensor", 1026, 0, 0, 0, new int[] { 6, 0, 0x10 });
        // Looked up once, because the grid is already on the home screen.
        final AdapterView<?> devices = (AdapterView<?>) main.findViewById(R.id.device_gridview);
        app.waitFor("the new device listed", new Callable<Boolean>() {
            public Boolean call() {
                return AppRun.shown(devices).contains("Door sensor");
            }
        });
        // An unchanged count shows that the list got the device from the pushed event and not from
        // fetching the devices again.
        assertEquals(fetches, Collections.frequency(gateway.commands(), "devicegetinfo"));
    }

    @Test
    public void refusedUserIsSignedOut() {
        final MainActivity main = app.home();
        // Baseline, so the assertion below can prove that the refresh verified the user again.
        int verified = Collections.frequency(app.hosts.gateway.commands(), "userverify");
        app.hosts.gateway.removeUser(AppRun.ACCOUNT);
        AppRun.click(main, R.id.btn_refresh);
        final String denied = main.getString(R.string.permission_deny);
        app.waitFor("the permission-denied dialog", new Callable<Boolean>() {
            public Boolean call() {
                return AppRun.dialogText().contains(denied);
            }
        });
        assertTrue(Collections.frequency(app.hosts.gateway.commands(), "userverify") > verified);
        // OK on the denial dialog must open SignInActivity and clear the stored key.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
        app.started(main, SignInActivity.class);
        assertEquals("", AccountManager.getInstance().getHG100KeyInfo());
    }

    @Test
    public void restartedAppReconnectsByItself() {
        // Finishing the home screen and starting MainActivity again must pass through
        // GatewayDiscoveryActivity and end connected without any click.
        app.home().finish();
        int checks = Collections.frequency(app.hosts.gateway.commands(), "settinggetinfo");
        MainActivity again = app.start();
        app.connected(again, app.started(again, GatewayDiscoveryActivity.class));
        // A higher settinggetinfo count shows that the relaunch checked the gateway anew.
        assertTrue(Collections.frequency(app.hosts.gateway.commands(), "settinggetinfo") > checks);
    }
}
