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
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.ListView;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWifiInfo;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.elberen.cooeeasus.ASUSHttpServerService;
import com.google.firebase.messaging.RemoteMessage;
import com.teltario.pushnotify.MyFcmMessagingService;

import standin.GatewayServer;

/** J20 push registration and notifications; J04 smart-link Wi-Fi setup, and an answer with another key. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PushAndSmartLinkTest.PlayServices.class)
public class PushAndSmartLinkTest {

    /** Google Play services on the phone, which the app's availability check asks (Robolectric 4.18.1 has no shadows-playservices). */
    @Implements(GoogleApiAvailability.class)
    public static class PlayServices {
        @Implementation
        protected int isGooglePlayServicesAvailable(Context context) {
            return ConnectionResult.SUCCESS;
        }
    }

    @Rule
    public AppRun app = new AppRun();

    /** The phone is on the Wi-Fi "HomeWiFi" at 127.0.0.1. */
    @Before
    public void wifi() throws Exception {
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID("HomeWiFi");
        shadowOf(info).setInetAddress(InetAddress.getByName("127.0.0.1"));
        shadowOf((WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(info);
    }

    @Test
    public void pushIdIsRegisteredAndAMessageNotifiesAsTheSwitchesSay() throws Exception {
        final MainActivity main = app.home();
        app.waitFor("the push registration", new Callable<Boolean>() {
            public Boolean call() {
                return !app.hosts.push.registrations().isEmpty();
            }
        });
        String devId = app.hosts.push.registrations().keySet().iterator().next();
        assertEquals(devId, app.hosts.gateway.users.get(AppRun.ACCOUNT).get("_pushid"));

        // Settings > Notification: vibration off
        shadowOf((ListView) main.findViewById(R.id.menu)).performItemClick(4);
        final ListView[] settings = new ListView[1];
        app.waitFor("the settings listed", new Callable<Boolean>() {
            public Boolean call() {
                settings[0] = (ListView) main.findViewById(R.id.lstSetting_Gateway);
                return settings[0] != null && AppRun.shown(settings[0]).contains(main.getString(R.string.notification));
            }
        });
        String[] rows = AppRun.shown(settings[0]).split("\n");
        int row = 0;
        while (!rows[row].contains(main.getString(R.string.notification)))
            row++;
        shadowOf(settings[0]).performItemClick(row);
        NotificationActivity notification = app.started(main, NotificationActivity.class);
        ListView switches = (ListView) notification.findViewById(R.id.notificationListView);
        switches.getAdapter().getView(0, null, switches).findViewById(R.id.row_general_switch).performClick();

        Bundle message = new Bundle();
        message.putString("from", "push-sender");
        message.putString("content", "{\"command\":17,\"sourceinfo\":{\"sourcedevicename\":\"Plug\",\"triggerevent\":\"(0,1)\",\"sourceattrid\":0,"
                + "\"sourceclusterid\":6,\"sourceplacename\":\"Bedroom\"},\"targetinfo\":[]}");
        Robolectric.setupService(MyFcmMessagingService.class).onMessageReceived(new RemoteMessage(message));

        List<Notification> shown = shadowOf((NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
        assertEquals(1, shown.size());
        Notification n = shown.get(0);
        assertEquals(String.format(main.getString(R.string.NOTIFY_PLUG_ON), "Plug", "Bedroom"), n.extras.getString(Notification.EXTRA_TEXT));
        assertEquals(Notification.DEFAULT_SOUND, n.defaults);
        Intent open = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), open.getComponent().getClassName());
    }

    @Test
    public void smartLinkGivesANewGatewayTheWifiAndBindsIt() {
        GatewayServer gateway = app.hosts.gateway;
        MainActivity main = app.start();
        GatewayDiscoveryActivity discovery = smartLink(main, "wifi-secret", gateway.settings.get("_hg100id"));
        app.connected(main, discovery);
        assertTrue(answered(gateway));
        assertEquals("HomeWiFi", gateway.settings.get("_ssid"));
        assertEquals("wifi-secret", gateway.settings.get("_wifipassword"));
        assertTrue(gateway.users.containsKey(AppRun.ACCOUNT));
    }

    @Test
    public void smartLinkAnswerWithAnotherKeyIsNotBound() {
        final GatewayServer gateway = app.hosts.gateway;
        MainActivity main = app.start();
        GatewayDiscoveryActivity discovery = smartLink(main, "wifi-secret", "999999");
        app.waitFor("the gateway's answer", new Callable<Boolean>() {
            public Boolean call() {
                return answered(gateway);
            }
        });
        ProgressDialog waiting = (ProgressDialog) ShadowDialog.getLatestDialog();
        assertTrue(waiting.isShowing());
        assertFalse(gateway.users.containsKey(AppRun.ACCOUNT));
        assertFalse(discovery.isFinishing());
        waiting.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
    }

    /** The gateway's smart-link answer reached the app's web server, which handed it on to the app. */
    private static boolean answered(GatewayServer gateway) {
        for (Intent sent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents())
            if ("BROADCOM_COOEE".equals(sent.getAction()) && sent.getStringExtra("xml").contains(gateway.settings.get("_hg100id")))
                return true;
        return false;
    }

    /** A new account with no gateway bound; on the discovery screen the user sets up a gateway that is on no Wi-Fi yet. */
    private GatewayDiscoveryActivity smartLink(MainActivity main, String password, String key) {
        app.hosts.gateway.settings.put("_ssid", "");
        SignInActivity signIn = app.started(main, SignInActivity.class);
        app.signUp(signIn, AppRun.ACCOUNT, AppRun.PASSWORD);
        app.signIn(signIn, AppRun.ACCOUNT, AppRun.PASSWORD);
        app.finished(signIn, main);
        GatewayDiscoveryActivity discovery = app.started(main, GatewayDiscoveryActivity.class);
        AppRun.click(discovery, R.id.txt_set_up_gateway);
        app.waitFor("the app's web server up", new Callable<Boolean>() {
            public Boolean call() {
                try {
                    new Socket("127.0.0.1", ASUSHttpServerService.HTTP_SERVER_PORT).close();
                    return true;
                } catch (IOException e) {
                    return false;
                }
            }
        });
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.smartlink_wifi_dialog_edit_password)).setText(password);
        ((EditText) dialog.findViewById(R.id.smartlink_wifi_dialog_edit_key)).setText(key);
        dialog.findViewById(R.id.btn_ok).performClick();
        return discovery;
    }
}
