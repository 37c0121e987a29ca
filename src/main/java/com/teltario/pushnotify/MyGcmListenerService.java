package com.teltario.pushnotify;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.teltario.zhenaudi.MainActivity;
import com.teltario.zhenaudi.R;
import com.teltario.zhenaudi.common.GlobalProperty;
import com.teltario.zhenaudi.common.SmartHomePreference;
import com.google.android.gms.gcm.GcmListenerService;
import com.google.android.gms.gcm.GoogleCloudMessaging;

/**
 * This service is a subclass of GcmListenerService.
 * It receives all downstream messaging from the third party server.
 */
public class MyGcmListenerService extends GcmListenerService {

    private static final String TAG = "MyGcmListenerService";

    /**
     * Shared by all messages and incremented before each notify, so the first ID is 2. Each
     * message gets its own notification instead of replacing the last one. The counter restarts at
     * 1 when the process restarts.
     */
    private static int iNotifyID = 1;

    /**
     * Called when message is received.
     *
     * @param from SenderID of the sender.
     * @param data Data bundle containing message data as key/value pairs.
     *             For Set of keys use data.keySet().
     */
    @Override
    public void onMessageReceived(String from, Bundle data) {

        // When SKIP_GCM is set, incoming messages are dropped without a notification.
        if(!GlobalProperty.SKIP_GCM) {
            Log.d(TAG, "[GcmListenerService] [onMessageReceived]");
            Log.d("yoie_ota", "[GcmListenerService] [onMessageReceived]");

            Bundle extras = data;
            GoogleCloudMessaging.getInstance(this);

            // Only messages that carry a "content" key are shown; all others are ignored.
            if (extras.get("content") != null) {
                String strContent = extras.get("content").toString();
                Log.d(TAG, "[GcmListenerService] [onMessageReceived] Title:, Content:" + strContent);

                PushNoticeData pushData = new PushNoticeData(this, strContent);
                generateNotification(this, pushData.getTitle(), pushData.getDetail(),pushData.getMsgGroupID());
                Log.d("yoie_ota", "[GcmListenerService] [onMessageReceived] " + "Title:" + pushData.getTitle() + ", Detail:" + pushData.getDetail());
            }
        }
    }

    /**
     * Create and show a notification for the received GCM message,
     * depending on the user's notification preferences.
     *
     * @param context    context used to post the notification
     * @param strTitle   notification title
     * @param strContent notification text
     * @param intGroupID message group of the notice
     */
    private static void generateNotification(Context context, String strTitle, String strContent, PushNoticeData.TYPE_MSG_GROUP intGroupID) {
        SmartHomePreference preference = new SmartHomePreference(context);
        boolean bPopupMessage = preference.getNotification_PopupMessage(context);
        boolean bVibration = preference.getNotification_Vibration(context);
        boolean bSound = preference.getNotification_Sound(context);
        // If popup, vibration and sound are all disabled, nothing is posted.
        if (!bPopupMessage && !bVibration && !bSound)
            return;
        final NotificationManager NotifyMgr = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        final Intent intentActivity = new Intent(context, MainActivity.class);
        intentActivity.putExtra(AsusGCMHelp.BORADCAST_EXTRAID_GCM_MESSAGE, strContent);
        // If MainActivity is already on top, it receives the intent through onNewIntent instead of
        // starting a new instance.
        intentActivity.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // Every notification uses request code 0 with FLAG_UPDATE_CURRENT, so they share one
        // PendingIntent. Its extra always holds the newest message text, even when an older
        // notification is tapped.
        final PendingIntent intentPending = PendingIntent.getActivity(context, 0, intentActivity, PendingIntent.FLAG_UPDATE_CURRENT);

        final NotificationCompat.Builder builderNotify = new NotificationCompat.Builder(context);
        builderNotify.setSmallIcon(R.drawable.ic_notification);
        if (bPopupMessage) {
            builderNotify.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_launcher));

            builderNotify.setTicker("ASUS Notification");
            builderNotify.setWhen(System.currentTimeMillis());
            builderNotify.setAutoCancel(true);

            builderNotify.setContentTitle(strTitle);
            builderNotify.setContentText(strContent);
        }
        builderNotify.setContentIntent(intentPending);

        final Notification m_Notify = builderNotify.build();

        // Set whether or not popup is enabled, so tapping always dismisses the notification.
        m_Notify.flags |= Notification.FLAG_AUTO_CANCEL;
        if (bVibration) {
            m_Notify.defaults |= Notification.DEFAULT_VIBRATE;
        }
        if (bSound) {
            m_Notify.defaults |= Notification.DEFAULT_SOUND;
        }
        iNotifyID++;
        NotifyMgr.notify(iNotifyID, m_Notify);
    }
}
