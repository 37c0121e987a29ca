package com.teltario.zhenaudi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.wifi.ScanResult;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Parcelable;
import android.provider.Settings;
import android.widget.EditText;
import android.widget.ListView;

import java.io.IOException;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.Socket;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWifiInfo;

import com.elberen.cooeeasus.ASUSHttpServerService;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.RemoteMessage;
import com.teltario.pushnotify.AsusFCMHelp;
import com.teltario.pushnotify.MyFcmMessagingService;
import com.teltario.zhenaudi.adapter.GatewayDescrptItem;

import standin.GatewayServer;

/** Push registration and notifications; smart-link Wi-Fi setup, and an answer with another key. */
@RunWith(RobolectricTestRunner.class)
public class PushAndSmartLinkTest {

    /**
     * A new AppRun is made for each test, since JUnit builds a fresh test instance per test
     * method.
     */
    @Rule
    public AppRun app = new AppRun();

    /** The phone is on the Wi-Fi "HomeWiFi" at 127.0.0.1. */
    @Before
    public void wifi() throws Exception {
        // ShadowWifiInfo.newInstance yields a WifiInfo whose SSID and address the shadow can set.
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID("HomeWiFi");
        shadowOf(info).setInetAddress(InetAddress.getByName("127.0.0.1"));
        // Once set on the shadow WifiManager, getConnectionInfo hands this info to the app, so the
        // app sees HomeWiFi.
        shadowOf((WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(info);
    }

    @Test
    public void pushIdIsRegisteredAndAMessageNotifiesAsTheSwitchesSay() throws Exception {
        final MainActivity main = app.home();
        // Registration runs in the background after home, so the test polls until the push host
        // holds at least one device id before comparing.
        app.waitFor("the push registration", new Callable<Boolean>() {
            public Boolean call() {
                return !app.hosts.push.registrations().isEmpty();
            }
        });
        assertEquals("", AppRun.dialogText());
        // DevID: md5 of the Wi-Fi MAC and ANDROID_ID; GoTokID: the token FirebaseInstanceId issued
        WifiManager wifi = (WifiManager) main.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        // MAC string and ANDROID_ID are joined with no separator, and the expected id must be
        // built in that same order.
        String phone = wifi.getConnectionInfo().getMacAddress() + Settings.Secure.getString(main.getContentResolver(), Settings.Secure.ANDROID_ID);
        // The 16-byte MD5 digest becomes a non-negative BigInteger (signum 1), and %032X prints it
        // as 32 upper-case hex digits, zero-padded so that a digest starting 0x0A gives "0A..."
        // rather than "A...".
        String devId = String.format("%032X", new BigInteger(1, MessageDigest.getInstance("MD5").digest(phone.getBytes())));
        // singletonMap equality fails on any extra or missing registration, so the push host must
        // hold exactly this id mapped to the token for the FCM sender id.
        assertEquals(Collections.singletonMap(devId, FirebaseInstanceId.getInstance().getToken(AsusFCMHelp.FCM_SENDER_ID, "FCM")), app.hosts.push.registrations());
        // The gateway keeps the same id under the signed-in account's _pushid.
        assertEquals(devId, app.hosts.gateway.users.get(AppRun.ACCOUNT).get("_pushid"));

        // Settings > Notification: vibration off
        shadowOf((ListView) main.findViewById(R.id.menu)).performItemClick(4);
        // A one-element array lets the anonymous Callable, which can only capture final locals,
        // hand the found ListView back.
        final ListView[] settings = new ListView[1];
        app.waitFor("the settings listed", new Callable<Boolean>() {
            public Boolean call() {
                settings[0] = (ListView) main.findViewById(R.id.lstSetting_Gateway);
                // The settings list may not exist until its page is inflated, hence the null check
                // before its rows are read.
                return settings[0] != null && AppRun.shown(settings[0]).contains(main.getString(R.string.notification));
            }
        });
        // The notification row is found by its text rather than by a fixed position; the wait
        // above guarantees that a row matches, so the loop stays inside the array.
        String[] rows = AppRun.shown(settings[0]).split("\n");
        int row = 0;
        while (!rows[row].contains(main.getString(R.string.notification)))
            row++;
        shadowOf(settings[0]).performItemClick(row);
        NotificationActivity notification = app.started(main, NotificationActivity.class);
        ListView switches = (ListView) notification.findViewById(R.id.notificationListView);
        // getView with no convert view builds the row for position 0, and clicking its switch goes
        // through the adapter's own listener.
        switches.getAdapter().getView(0, null, switches).findViewById(R.id.row_general_switch).performClick();

        Bundle message = new Bundle();
        message.putString("from", "push-sender");
        // The content JSON names the source device Plug in place Bedroom, with cluster 6,
        // attribute 0 and trigger (0,1); the text expected below is NOTIFY_PLUG_ON formatted with
        // those two names.
        message.putString("content", "{\"command\":17,\"sourceinfo\":{\"sourcedevicename\":\"Plug\",\"triggerevent\":\"(0,1)\",\"sourceattrid\":0,"
                + "\"sourceclusterid\":6,\"sourceplacename\":\"Bedroom\"},\"targetinfo\":[]}");
        // The service is created by Robolectric and onMessageReceived is called on it directly, so
        // no Firebase delivery takes part.
        Robolectric.setupService(MyFcmMessagingService.class).onMessageReceived(new RemoteMessage(message));

        List<Notification> shown = shadowOf((NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
        assertEquals(1, shown.size());
        Notification n = shown.get(0);
        assertEquals(String.format(main.getString(R.string.NOTIFY_PLUG_ON), "Plug", "Bedroom"), n.extras.getString(Notification.EXTRA_TEXT));
        // With vibration switched off above, only DEFAULT_SOUND is expected in defaults, with no
        // vibrate bit.
        assertEquals(Notification.DEFAULT_SOUND, n.defaults);
        // The shadow PendingIntent exposes the wrapped intent, which must open MainActivity when
        // the notification is tapped.
        Intent open = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), open.getComponent().getClassName());
    }

    @Test
    public void smartLinkGivesANewGatewayTheWifiAndBindsIt() {
        GatewayServer gateway = app.hosts.gateway;
        MainActivity main = app.start();
        // The key typed is the gateway's own _hg100id, so its answer should be taken and the
        // gateway bound.
        GatewayDiscoveryActivity discovery = smartLink(main, "wifi-secret", gateway.settings.get("_hg100id"));
        app.connected(main, discovery);
        // The gateway's reply must have come back to the app as a broadcast that carries its
        // _hg100id.
        assertTrue(answered(gateway));
        // The gateway stored the SSID the phone was on from the @Before setup, and the password
        // typed in the dialog.
        assertEquals("HomeWiFi", gateway.settings.get("_ssid"));
        assertEquals("wifi-secret", gateway.settings.get("_wifipassword"));
        assertTrue(gateway.users.containsKey(AppRun.ACCOUNT));
    }

    @Test
    public void smartLinkAnswerWithAnotherKeyIsNotBound() {
        final GatewayServer gateway = app.hosts.gateway;
        MainActivity main = app.start();
        // A key that differs from the gateway's _hg100id.
        GatewayDiscoveryActivity discovery = smartLink(main, "wifi-secret", "999999");
        // The test waits until the reply has arrived, so the checks below see how the app reacts
        // to it and not a state from before it came.
        app.waitFor("the gateway's answer", new Callable<Boolean>() {
            public Boolean call() {
                return answered(gateway);
            }
        });
        // The progress dialog is still open, no account is bound and the discovery screen stays
        // open after the answer with the other key.
        ProgressDialog waiting = (ProgressDialog) ShadowDialog.getLatestDialog();
        assertTrue(waiting.isShowing());
        assertFalse(gateway.users.containsKey(AppRun.ACCOUNT));
        assertFalse(discovery.isFinishing());
        waiting.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
    }

    @Test
    public void smartLinkTriedAgainAfterNothingSentAndACancelBindsTheGateway() {
        final GatewayServer gateway = app.hosts.gateway;
        MainActivity main = app.start();
        // The first try submits an empty password and key; the later tries reuse the same
        // discovery screen, so that try and the cancel must leave the set-up action usable.
        GatewayDiscoveryActivity discovery = smartLink(newAccount(main), "", "");
        smartLink(discovery, "wifi-secret", "999999");
        ProgressDialog waiting = (ProgressDialog) ShadowDialog.getLatestDialog();
        waiting.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        smartLink(discovery, "wifi-secret", gateway.settings.get("_hg100id"));
        app.connected(main, discovery);
        assertEquals("HomeWiFi", gateway.settings.get("_ssid"));
        assertTrue(gateway.users.containsKey(AppRun.ACCOUNT));
    }

    @Test
    public void softApGivesANewGatewayTheWifiAndBindsIt() throws Exception {
        GatewayServer gateway = app.hosts.gateway;
        // The gateway's boxdisplayname serves as the SSID of its access point in the faked scan.
        final String ap = gateway.settings.get("boxdisplayname");
        final WifiManager wifi = (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
        // Two scan results: the gateway's access point with only [ESS], and the home network with
        // WPA2.
        shadowOf(wifi).setScanResults(Arrays.asList(scanned(ap, "[ESS]"), scanned("HomeWiFi", "[WPA2-PSK-CCMP][ESS]")));
        MainActivity main = app.start();
        GatewayDiscoveryActivity discovery = newAccount(main);
        final ListView list = (ListView) discovery.findViewById(R.id.gateway_list);
        final int[] row = new int[1];
        app.waitFor("the gateway's access point listed", new Callable<Boolean>() {
            public Boolean call() {
                // an access point has no IP (a gateway seen on the LAN by an earlier test stays listed for 15 s)
                for (row[0] = 0; row[0] < list.getCount(); row[0]++) {
                    GatewayDescrptItem item = (GatewayDescrptItem) list.getItemAtPosition(row[0]);
                    if (item.gatewayName.equals(ap) && item.gatewayIP.isEmpty())
                        return true;
                }
                return false;
            }
        });
        shadowOf(list).performItemClick(row[0]);
        // OK on the dialog for the chosen access point goes on to joining it, which joined then
        // reports.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
        joined(ap);
        app.waitFor("the home Wi-Fi listed", new Callable<Boolean>() {
            public Boolean call() {
                return AppRun.shown(list).contains("HomeWiFi");
            }
        });
        // row finds HomeWiFi among the networks now listed; clicking it opens the password dialog.
        shadowOf(list).performItemClick(row(list, "HomeWiFi"));
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.edtPass)).setText("wifi-secret");
        dialog.findViewById(R.id.btn_ok).performClick();
        app.waitFor("the phone back to the home Wi-Fi", new Callable<Boolean>() {
            public Boolean call() {
                // WifiConfiguration holds text SSIDs and keys in double quotes, hence the quoted
                // literals; a match shows that the app configured the home network with the typed
                // password.
                for (WifiConfiguration network : wifi.getConfiguredNetworks())
                    if (network.SSID.equals("\"HomeWiFi\"") && "\"wifi-secret\"".equals(network.preSharedKey))
                        return true;
                return false;
            }
        });
        joined("HomeWiFi");
        app.connected(main, discovery);
        // The soft-AP path sends a settingconnecttowifi request whose body holds the SSID in an
        // ssid element.
        assertTrue(gateway.lastRequest("settingconnecttowifi").contains("<ssid>HomeWiFi</ssid>"));
        assertEquals("HomeWiFi", gateway.settings.get("_ssid"));
        assertEquals("wifi-secret", gateway.settings.get("_wifipassword"));
        assertTrue(gateway.users.containsKey(AppRun.ACCOUNT));
    }

    /**
     * Returns the first shown row that contains text; shown is rendered again on each step, and an
     * ArrayIndexOutOfBoundsException results if no row matches.
     */
    private static int row(ListView list, String text) {
        int row = 0;
        while (!AppRun.shown(list).split("\n")[row].contains(text))
            row++;
        return row;
    }

    /**
     * Builds a scan result on 2412 MHz with level -50 and the given capabilities string.
     */
    private static ScanResult scanned(String ssid, String capabilities) {
        ScanResult result = new ScanResult();
        result.SSID = ssid;
        // The last BSSID digit is the SSID length mod 10, so a given SSID always gets the same
        // BSSID, and joined can rebuild it: HomeWiFi has 8 characters, giving 02:00:00:00:00:08.
        result.BSSID = "02:00:00:00:00:0" + ssid.length() % 10;
        result.capabilities = capabilities;
        result.frequency = 2412;
        result.level = -50;
        return result;
    }

    /** The phone is on the Wi-Fi {@code ssid}, and the supplicant says so. */
    private static void joined(String ssid) {
        Context context = RuntimeEnvironment.getApplication();
        WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = wifi.getConnectionInfo();
        shadowOf(info).setSSID(ssid);
        // Reuses the BSSID that scanned gives this SSID, so the connection matches the faked scan
        // result.
        shadowOf(info).setBSSID(scanned(ssid, "").BSSID);
        // The Parcelable cast selects the putExtra overload that takes a SupplicantState;
        // COMPLETED reports the association as finished.
        context.sendBroadcast(new Intent(WifiManager.SUPPLICANT_STATE_CHANGED_ACTION).putExtra(WifiManager.EXTRA_NEW_STATE, (Parcelable) SupplicantState.COMPLETED));
    }

    /** The gateway's smart-link answer reached the app's web server, which handed it on to the app. */
    private static boolean answered(GatewayServer gateway) {
        // Every broadcast the application has sent so far is checked, so a match can come from any
        // earlier step of the same test.
        for (Intent sent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents())
            if ("BROADCOM_COOEE".equals(sent.getAction()) && sent.getStringExtra("xml").contains(gateway.settings.get("_hg100id")))
                return true;
        return false;
    }

    /** A new account with no gateway bound, on the discovery screen; the gateway is on no Wi-Fi yet. */
    private GatewayDiscoveryActivity newAccount(MainActivity main) {
        // Clearing _ssid makes the gateway show no Wi-Fi before the app reaches it.
        app.hosts.gateway.settings.put("_ssid", "");
        SignInActivity signIn = app.started(main, SignInActivity.class);
        // Signs up and then signs in with AppRun's account, and waits until the sign-in screen has
        // returned to main.
        app.signUp(signIn, AppRun.ACCOUNT, AppRun.PASSWORD);
        app.signIn(signIn, AppRun.ACCOUNT, AppRun.PASSWORD);
        app.finished(signIn, main);
        return app.started(main, GatewayDiscoveryActivity.class);
    }

    /** On the discovery screen the user sets up the new gateway by smart link. */
    private GatewayDiscoveryActivity smartLink(MainActivity main, String password, String key) {
        // Starts from a new account; the other overload reuses a discovery screen that is already
        // open, as the retry test needs.
        return smartLink(newAccount(main), password, key);
    }

    private GatewayDiscoveryActivity smartLink(GatewayDiscoveryActivity discovery, String password, String key) {
        AppRun.click(discovery, R.id.txt_set_up_gateway);
        app.waitFor("the app's web server up", new Callable<Boolean>() {
            public Boolean call() {
                try {
                    // The socket is only a probe, closed at once; an IOException means that
                    // nothing listens yet.
                    new Socket("127.0.0.1", ASUSHttpServerService.HTTP_SERVER_PORT).close();
                    return true;
                } catch (IOException e) {
                    return false;
                }
            }
        });
        // The latest dialog is taken as the smart-link dialog holding the password and key fields.
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.smartlink_wifi_dialog_edit_password)).setText(password);
        ((EditText) dialog.findViewById(R.id.smartlink_wifi_dialog_edit_key)).setText(key);
        dialog.findViewById(R.id.btn_ok).performClick();
        return discovery;
    }
}
