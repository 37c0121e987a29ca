/*
 * Receives Firebase Cloud Messaging pushes and turns them into status-bar notifications.
 * onMessageReceived handles the data payload and the notification payload separately, so one
 * message carrying both can raise two notifications. For a data payload, PushNoticeData parses the
 * "content" JSON into a title, detail and group. A notification payload's title and body are used
 * as they arrive. generateNotification applies the user's popup, vibration and sound preferences
 * and numbers each notification from a static counter shared by every call in the process.
 * onNewToken calls the registration helper again whenever Firebase issues a new token.
 */
package com.teltario.pushnotify;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.teltario.zhenaudi.MainActivity;
import com.teltario.zhenaudi.R;
import com.teltario.zhenaudi.common.SmartHomePreference;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Map;

public class MyFcmMessagingService extends FirebaseMessagingService {
    private static final String TAG = "FirebaseMessagingService";
    /**
     * Shared counter for notification IDs and PendingIntent request codes. It lives only as long
     * as the process, so after a restart it begins at 1 again and the first ID posted is again 2.
     */
    private static int iNotifyID = 1;

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Log.d(TAG, "onMessageReceived from: " + remoteMessage.getFrom());

        // Check if message contains a data payload.
        if (remoteMessage.getData().size() > 0) {

            // The Bundle is only used to look up the "content" key; no other data key is read
            // below.
            Bundle  rBundle = new Bundle();

            for (Map.Entry<String, String> entry : remoteMessage.getData().entrySet())
                rBundle.putString(entry.getKey(), entry.getValue());

            // Without "content" the data payload is skipped; a notification payload in the same
            // message is still shown.
            if (rBundle.get("content") != null) {

            String ms = rBundle.get("content").toString();

            Log.d(TAG, "[FcmListenerService] [onMessageReceived] Title:" + ", Content:" + ms);

            // PushNoticeData parses in its constructor. On bad JSON its title and detail stay
            // empty strings and its group may be null, yet a notification is still generated.
            PushNoticeData Notice = new PushNoticeData(this, ms);
            generateNotification(this, Notice.getTitle(),
                    Notice.getDetail(),
                    Notice.getMsgGroupID());
            }
        }

        // Check if message contains a notification payload.
        if (remoteMessage.getNotification() != null) {
            Log.d(TAG, "getNotification: " + remoteMessage.getNotification().getTitle());

            // Fields from the notification payload go straight to the notification, tagged with
            // the unknown group. Title or body may be null when the sender omits them.
            generateNotification(this,
                    remoteMessage.getNotification().getTitle(),
                    remoteMessage.getNotification().getBody(),
                    PushNoticeData.TYPE_MSG_GROUP.MSG_GROUP_ID_UNKNOWN);
        }
    }

    /**
     * The preferences decide the notification's form. Popup controls whether the title, text,
     * large icon and ticker are set, while vibration and sound add the matching system defaults.
     */
    private static void generateNotification(Context context, String title, String body, PushNoticeData.TYPE_MSG_GROUP MsgGroupID) {

        SmartHomePreference Pref = new SmartHomePreference(context);
        boolean bPopupMessage = Pref.getNotification_PopupMessage(context);
        boolean bVibration = Pref.getNotification_Vibration(context);
        boolean bSound = Pref.getNotification_Sound(context);

        // With all three preferences off, nothing is posted and the counter does not advance.
        if ( (bPopupMessage == false) && (bVibration == false) && (bSound == false) ) return;

        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        String channelId = "AsusSmartHomeChannel";
        Intent intent = new Intent(context, MainActivity.class);
        // MainActivity receives the message body under this extra key when the notification is
        // tapped.
        intent.putExtra("BORADCAST_EXTRAID_FCM_MESSAGE", body);
        // CLEAR_TOP with SINGLE_TOP reuses a MainActivity already at the top of the task, which
        // then gets this intent through onNewIntent instead of a new instance being created.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // The request code matches the notification ID, so each notification has its own
        // PendingIntent and tapping it delivers the body of its own message.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, iNotifyID + 1 /* Request code */, intent,
                PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
        // Android 8.0 and later need a channel before posting. Creating a channel that already
        // exists does not reset the user's settings for it, so doing it for every notification is
        // allowed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            final NotificationChannel asusChannel = new NotificationChannel(
                    channelId,
                    "Asus Smart Home Channel",
                    NotificationManager.IMPORTANCE_HIGH);
            asusChannel.enableLights(true);
            asusChannel.enableVibration(true);
            notificationManager.createNotificationChannel(asusChannel);
        }

        builder.setSmallIcon(R.drawable.ic_notification);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
            builder.setChannelId(channelId);
        // With popup off, the notification still carries the small icon and the tap intent, but no
        // title or text.
        if (bPopupMessage == true) {
            builder.setLargeIcon(BitmapFactory.decodeResource(context.getResources(),R.drawable.ic_launcher));
            builder.setTicker("ASUS Notification");
            builder.setWhen(System.currentTimeMillis());
            builder.setAutoCancel(true);
            builder.setContentTitle(title);
            builder.setContentText(body);
        }
        builder.setContentIntent(pendingIntent);

        Notification notification = builder.build();

        // Auto-cancel is forced here whatever the popup setting, so tapping dismisses the
        // notification.
        notification.flags |= Notification.FLAG_AUTO_CANCEL;


        if (bVibration == true)
            notification.defaults |= Notification.DEFAULT_VIBRATE;

        if (bSound == true)
            notification.defaults |= Notification.DEFAULT_SOUND;

        // The counter is incremented before notify so the ID equals the request code used above.
        // For example, counter 1 gives request code 2, then ID 2.
        iNotifyID++;
        notificationManager.notify(iNotifyID /* ID of notification */,
                notification);
    }

    @Override
    public void onNewToken(String token) {
        super.onNewToken(token);
        Log.e(TAG, "new token = " + token);
        // The helper's Register is called on every new token; the token itself is only logged
        // here.
        AsusFCMHelp  mFCMHelp = AsusFCMHelp.getInstance();
        mFCMHelp.Register();
    }
}
