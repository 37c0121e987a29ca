package com.teltario.pushnotify;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.preference.PreferenceManager;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

import java.lang.ref.WeakReference;
import java.sql.Timestamp;

/**
 * Process-wide singleton. Initialize must run first, because registration, preferences and the
 * receiver all go through the context it stores.
 */
public class AsusGCMHelp {
    /**
     * Sender ID (project number) of the GCM project.
     */
    public static final String GCM_SENDER_ID = "YOUR_GCM_SENDER_ID";
    public static final String BORADCAST_EXTRAID_GCM_MESSAGE = "BORADCAST_EXTRAID_GCM_MESSAGE";

    private static final String TAG = "AsusGCMHelp";

    private static final String PROPERTY_REG_ID = "registration_id";
    private static final String PROPERTY_APP_VERSION = "appVersion";
    private static final String PROPERTY_ON_SERVER_EXPIRATION_TIME = "onServerExpirationTimeMs";
    /**
     * Default lifespan (7 days) of a registration until it is considered expired.
     */
    private static final long REGISTRATION_EXPIRY_TIME_MS = 1000 * 3600 * 24 * 7;
    /**
     * Name of the private preference file that holds the registration ID, version code and expiry
     * time.
     */
    private static final String PreferenceName  = "GCM Help Preference Name";

    private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;
    private WeakReference<Activity> mActivityRef = new WeakReference<Activity>(null);
    private Context mContext = null;
    private static AsusGCMHelp mInstance = null;
    private AsusGCMHelpListener onListener = null;


    //Use broadcast
    private BroadcastReceiver mRegistrationBroadcastReceiver;
    /**
     * Keeps registerReceiver idempotent; onResume may call it after Initialize already has.
     */
    private boolean isReceiverRegistered;

    /**
     * Protected so that instances come from getInstance.
     */
    protected AsusGCMHelp() {
    }

    /**
     * Synchronized so concurrent first calls still create only one instance.
     */
    public static synchronized AsusGCMHelp getInstance() {
        if (null == mInstance) {
            mInstance = new AsusGCMHelp();
        }
        return mInstance;
    }

    /**
     * setting some primary values and call register
     */
    public void Initialize(Activity m_ActivityMain) {
        this.mActivityRef = new WeakReference<Activity>(m_ActivityMain);
        this.mContext = m_ActivityMain.getApplicationContext();

        //register broadcast
        mRegistrationBroadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Reads "sentTokenToServer" from the default preferences, not from the GCM
                // preference file, and only logs the outcome.
                SharedPreferences sharedPreferences =
                        PreferenceManager.getDefaultSharedPreferences(context);
                boolean sentToken = sharedPreferences
                        .getBoolean("sentTokenToServer", false);
                if (sentToken) {
                    Log.i(TAG, "gcm_send_message");
                } else {
                    Log.e(TAG, "token_error_message");
                }
            }
        };

        // The receiver is registered before the service starts, so a "registrationComplete"
        // broadcast sent during registration is not missed.
        registerReceiver();

        Register();
    }

    /**
     * set listener
     */
    public void setListener(AsusGCMHelpListener listener) {
        this.onListener = listener;
    }

    /**
     * call this function in onResume()
     */
    public void onResume() {
        registerReceiver();
    }

    /**
     * call this function in onPause()
     */
    public void onPause() {
        // Clears the flag so the next onResume registers the receiver again.
        unRegisterReceiver();
    }

    /**
     * check gcm service is supported or not
     *
     * @return true if supported, if not, return false
     */
    public boolean isGCMSupported() {
        GoogleApiAvailability apiAvailability = GoogleApiAvailability.getInstance();
        int resultCode = apiAvailability.isGooglePlayServicesAvailable(mContext);
        if (resultCode != ConnectionResult.SUCCESS) {
            if (apiAvailability.isUserResolvableError(resultCode)) {
                // A result for request code PLAY_SERVICES_RESOLUTION_REQUEST comes back through
                // the activity's onActivityResult. This method still returns false, so Register
                // must be called again once the error is resolved.
                Activity activity = mActivityRef.get();
                if (activity != null) {
                    apiAvailability.getErrorDialog(activity, resultCode,
                            PLAY_SERVICES_RESOLUTION_REQUEST).show();
                }
            } else {
                Log.i(TAG, "This device is not supported.");
            }
            return false;
        }
        return true;
    }

    /**
     * Registers the application with GCM servers asynchronously
     * through RegistrationIntentService.
     */
    public void Register() {
        if (isGCMSupported()) {
            // Function 0: register
            Intent intent = new Intent(mContext, RegistrationIntentService.class);
            intent.putExtra("Function", 0);
            mContext.startService(intent);
        }
    }

    /**
     * unregister and clear information
     */
    public void Unregister() {
        // Function 1: unregister
        Intent intent = new Intent(mContext, RegistrationIntentService.class);
        intent.putExtra("Function", 1);
        // The unregister service always starts, but local state is cleared only when an ID is
        // stored.
        mContext.startService(intent);

        // Reads the raw stored value rather than getRegistrationId, so an expired ID or one from
        // an older version still triggers cleanup.
        String regId = getGCMPreferences(this.mContext).getString(PROPERTY_REG_ID, "");
        if (regId.length() != 0) {
            //remove broadcast
            unRegisterReceiver();

            //remove preference
            ClearRegistrationId();
        }
    }

    /**
     * register broadcast receiver
     */
    private void registerReceiver() {
        if (!isReceiverRegistered) {
            LocalBroadcastManager.getInstance(this.mContext).registerReceiver(mRegistrationBroadcastReceiver,
                    new IntentFilter("registrationComplete"));
            isReceiverRegistered = true;
        }
    }

    /**
     * unregister broadcast receiver
     */
    private void unRegisterReceiver() {
        LocalBroadcastManager.getInstance(this.mContext).unregisterReceiver(mRegistrationBroadcastReceiver);
        isReceiverRegistered = false;
    }

    /**
     * Stores the registration ID and the app versionCode in the application's
     * {@code SharedPreferences}.
     *
     * @param regId registration ID
     */
    public void setRegistrationId(String regId) {
        // The listener runs before the ID is saved, so getRegistrationId called inside it still
        // returns the previous value.
        if (null != this.onListener) {
            this.onListener.onDidRegister(regId);
        }
        final SharedPreferences prefs = getGCMPreferences(this.mContext);
        int appVersion = getAppVersion(this.mContext);
        Log.d(TAG, "Saving regId on app version " + appVersion);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(PROPERTY_REG_ID, regId);
        editor.putInt(PROPERTY_APP_VERSION, appVersion);
        // REGISTRATION_EXPIRY_TIME_MS is multiplied in int. 7 days is 604,800,000 ms and fits, but
        // more than 24 days would overflow before widening to long. For example, saving at t ms
        // gives an expiry of t + 604,800,000.
        long expirationTime =
                System.currentTimeMillis() + REGISTRATION_EXPIRY_TIME_MS;

        Log.d(TAG, "Setting registration expiry time to " +
                new Timestamp(expirationTime));
        editor.putLong(PROPERTY_ON_SERVER_EXPIRATION_TIME, expirationTime);
        // commit writes synchronously, so an immediate getRegistrationId sees the new values.
        editor.commit();
    }

    public void ClearRegistrationId() {
        final SharedPreferences prefs = getGCMPreferences(this.mContext);
        Log.d(TAG, "Clear regId");
        SharedPreferences.Editor editor = prefs.edit();

        // These values equal the defaults used when the keys are absent. An empty ID makes
        // getRegistrationId return "".
        editor.putString(PROPERTY_REG_ID, "");
        editor.putInt(PROPERTY_APP_VERSION, Integer.MIN_VALUE);
        editor.putLong(PROPERTY_ON_SERVER_EXPIRATION_TIME, -1);
        editor.commit();
    }

    /**
     * Gets the current registration ID for application on GCM service, if there is one.
     * <p>
     * If result is empty, the app needs to register.
     *
     * @return registration ID, or empty string if there is no existing
     * registration ID.
     */
    public String getRegistrationId() {
        final SharedPreferences prefs = getGCMPreferences(this.mContext);
        String registrationId =
                prefs.getString(PROPERTY_REG_ID, "");
        if (registrationId.length() == 0) {
            Log.d(TAG, "Registration not found.");
            return "";
        }

        // A stored registration ID is not valid after an app update
        // or once it has expired.
        int registeredVersion = prefs.getInt(PROPERTY_APP_VERSION, Integer.MIN_VALUE);
        int currentVersion = getAppVersion(this.mContext);
        // versionCode changes with each app update, so an ID stored under another version is
        // treated as absent.
        if (registeredVersion != currentVersion || isRegistrationExpired()) {
            Log.d(TAG, "App version changed or registration expired.");
            return "";
        }
        return registrationId;
    }

    /**
     * @return Application's {@code SharedPreferences}.
     */
    private SharedPreferences getGCMPreferences(Context context) {
        // The context argument is ignored. The file is opened through the stored application
        // context, so Initialize must have run.
        return this.mContext.getSharedPreferences(PreferenceName,
                Context.MODE_PRIVATE);
    }

    /**
     * @return Application's version code from the {@code PackageManager}.
     */
    private static int getAppVersion(Context context) {
        try {
            PackageInfo packageInfo = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0);
            return packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            // Should never happen
            throw new RuntimeException("Could not get package name: " + e);
        }
    }

    /**
     * Checks if the registration has expired.
     *
     * @return true if the registration has expired.
     */
    private boolean isRegistrationExpired() {
        final SharedPreferences prefs = getGCMPreferences(this.mContext);
        long expirationTime =
                prefs.getLong(PROPERTY_ON_SERVER_EXPIRATION_TIME, -1);
        // A missing expiry defaults to -1, so it always counts as expired. The comparison is
        // strict, so an ID is still valid at exactly its expiry time.
        return System.currentTimeMillis() > expirationTime;
    }
}
