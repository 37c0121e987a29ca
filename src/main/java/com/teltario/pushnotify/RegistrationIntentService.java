package com.teltario.pushnotify;

import android.app.IntentService;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.FirebaseMessaging;

/**
 * Started by AsusFCMHelp and AsusGCMHelp with "Function" 0 (register) or 1 (unregister).
 * It asks FirebaseInstanceId for the token of the FCM sender and hands it to
 * AsusFCMHelp.setRegistrationId, whose listener posts it to the push registry.
 */
public class RegistrationIntentService extends IntentService {
    private static final String TAG = "RegIntentService";

    public RegistrationIntentService() {
        super(TAG);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);

        // AsusFCMHelp.Unregister clears its stored token right after starting this, so the ids
        // registered last are read from config.ini, where MainActivity saved them.
        if (intent.getIntExtra("Function", 0) == 1) {
            SharedPreferences config = getSharedPreferences("config.ini", MODE_PRIVATE);
            AsusServiceHelp.getInstance().RegisterFcmInfo(AsusServiceHelp.REGTYPE_UNREGISTER,
                    config.getString("PushRegisterId", ""), config.getString("PushDeviceId", ""));
            sharedPreferences.edit().putBoolean(QuickstartPreferences.SENT_TOKEN_TO_SERVER, false).apply();
            return;
        }

        try {
            String token = FirebaseInstanceId.getInstance().getToken(AsusFCMHelp.FCM_SENDER_ID, FirebaseMessaging.INSTANCE_ID_SCOPE);
            Log.d(TAG, "token = " + token);
            AsusFCMHelp.getInstance().setRegistrationId(token);
            sharedPreferences.edit().putBoolean(QuickstartPreferences.SENT_TOKEN_TO_SERVER, true).apply();
        } catch (Exception e) {
            // no token, or AsusFCMHelp was never initialised (the GCM path starts this service too)
            Log.d(TAG, "Failed to complete token refresh", e);
            sharedPreferences.edit().putBoolean(QuickstartPreferences.SENT_TOKEN_TO_SERVER, false).apply();
        }
        LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent(QuickstartPreferences.REGISTRATION_COMPLETE));
    }
}
