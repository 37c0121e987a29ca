/*
 * Manages push registration through a single shared instance. Initialize records the activity,
 * registers a local receiver for "registrationComplete" and, when Google Play services is
 * available, starts RegistrationIntentService with Function 0; Unregister starts it with Function
 * 1 and clears the stored id. The registration id is kept in a private preferences file with the
 * app version code and an expiry seven days ahead, and getRegistrationId returns it only while
 * both still match. onResume and onPause attach and detach the receiver.
 */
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

public class AsusFCMHelp 
{
	private static final String PreferenceName = "FCM Help Preference Name";
	private static final String TAG = "AsusFCMHelp";
	private static final String PROPERTY_REG_ID = "registration_id";
	private static final String PROPERTY_APP_VERSION = "appVersion";
	private static final String PROPERTY_ON_SERVER_EXPIRATION_TIME = "onServerExpirationTimeMs";
	/**
	 * Seven days in milliseconds: 1000 * 3600 * 24 * 7 = 604,800,000, which still fits in int
	 * arithmetic before widening to long.
	 */
	private static final long REGISTRATION_EXPIRY_TIME_MS = 1000 * 3600 * 24 * 7;
	
	private static AsusFCMHelp mInstance = null;
	/**
	 * Held weakly, so get() can return null once the activity is collected; isFCMSupported,
	 * Register and Unregister check for that.
	 */
	private WeakReference<Activity> mMainActivity = new WeakReference<Activity>(null);
	private BroadcastReceiver mRegistrationBroadcastReceiver;
	private WeakReference<Context> mContext = new WeakReference<Context>(null);
	private AsusFCMHelpListener onListener = null;
	/**
	 * Tracks the local receiver so registerReceiver does not add it twice when Initialize and
	 * onResume both run.
	 */
	private boolean isReceiverRegistered;
	private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;

	public static final String BORADCAST_EXTRAID_FCM_MESSAGE = "BORADCAST_EXTRAID_FCM_MESSAGE";
	public static final String FCM_SENDER_ID = "YOUR_FCM_SENDER_ID";
	public static final String NOTIFICATION_CHANNEL_ID = "AsusSmartHomeChannel";
	public static final String NOTIFICATION_CHANNEL_NAME = "Asus Smart Home Channel";
	
	protected AsusFCMHelp()
	{
		
	}
	
	public static synchronized AsusFCMHelp getInstance()
	{
		if (mInstance == null)
		{
			mInstance = new AsusFCMHelp();
		}
		
		return mInstance;
	}
	
	public void Initialize(Activity activity)
	{
		mMainActivity = new WeakReference<Activity>(activity);
		mContext = new WeakReference<Context>(activity.getApplicationContext());
		
        mRegistrationBroadcastReceiver = new BroadcastReceiver() 
        {
            @Override
            public void onReceive(Context context, Intent intent) 
            {
                SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
                // The flag is read from the default shared preferences, not from the FCM
                // preferences file used below.
                boolean sentToken = sharedPreferences.getBoolean("sentTokenToServer", false);
                
                if (sentToken)
                	Log.i(TAG, "fcm_send_message");
                else
                	Log.e(TAG, "token_error_message");
            }
        };

        // Initialize must run before onResume, because the receiver and the activity reference
        // used by registerReceiver are set here.
        registerReceiver();        
        
		Register();
	}

	public void setListener(AsusFCMHelpListener listener)
	{
		onListener = listener;
	}
	
	public void onResume()
	{
		registerReceiver();
	}
	
	public void onPause()
	{
		unRegisterReceiver();
	}

	public boolean isFCMSupported()
	{
		Activity mainAct = mMainActivity.get();
		if (mainAct == null)
			return false;
		
        GoogleApiAvailability apiAvailability = GoogleApiAvailability.getInstance();
        int resultCode = apiAvailability.isGooglePlayServicesAvailable(mainAct);
        
        if (resultCode != ConnectionResult.SUCCESS) 
        {
            if (apiAvailability.isUserResolvableError(resultCode)) 
            {
                // Shows the Play services dialog that lets the user resolve the problem; the
                // method still returns false.
                apiAvailability.getErrorDialog(mainAct, resultCode, PLAY_SERVICES_RESOLUTION_REQUEST).show();
            } 
            else 
            {
                Log.i(TAG, "This device is not supported.");
            }
            return false;
        }
        
        return true;
	}

    public void Register()
    {
		Activity mainAct = mMainActivity.get();
        if (isFCMSupported() && mainAct != null)
        {
            Intent intent = new Intent(mainAct, RegistrationIntentService.class);
            // Function 0 asks RegistrationIntentService to register; Unregister sends 1.
            intent.putExtra("Function", 0);
            mainAct.startService(intent);
        }
    }
    
    public void Unregister()
    {
		Activity mainAct = mMainActivity.get();
        if (mainAct != null) 
        {
        	Intent intent = new Intent(mainAct, RegistrationIntentService.class);
        	intent.putExtra("Function", 1);
        	mainAct.startService(intent);        	
        	
            SharedPreferences sharedPreferences = getFCMPreferences(mainAct);
        	// Checks the raw stored id rather than getRegistrationId, so an expired or outdated id
        	// is still cleared.
        	if (sharedPreferences.getString(PROPERTY_REG_ID, "").length() != 0)
        	{
                unRegisterReceiver();
                ClearRegistrationId();
        	}        	
        }
    }
    
    private void registerReceiver()
    {
        if(!isReceiverRegistered) 
        {
            LocalBroadcastManager.getInstance(mMainActivity.get()).registerReceiver(mRegistrationBroadcastReceiver,
                    new IntentFilter("registrationComplete"));
            isReceiverRegistered = true;
        }    	
    }
    
    private void unRegisterReceiver()
    {
        LocalBroadcastManager.getInstance(mMainActivity.get()).unregisterReceiver(mRegistrationBroadcastReceiver);
        isReceiverRegistered = false;    	
    }
    
	/**
	 * The listener is told first; then the id, the current versionCode and an expiry of now plus
	 * seven days are stored, and apply writes them asynchronously.
	 */
	public void setRegistrationId(String strAsusId)
	{
		if (onListener != null)
			onListener.onDidRegister(strAsusId);
		
		final SharedPreferences prefs = getFCMPreferences(mContext.get());
		int appVersion = getAppVersion(mContext.get());
		Log.d(TAG, "Saving regId on app version " + appVersion);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString(PROPERTY_REG_ID, strAsusId);
		editor.putInt(PROPERTY_APP_VERSION, appVersion);
		long expirationTime =
        System.currentTimeMillis() + REGISTRATION_EXPIRY_TIME_MS;

		Log.d(TAG, "Setting registration expiry time to " +
			new Timestamp(expirationTime));
		editor.putLong(PROPERTY_ON_SERVER_EXPIRATION_TIME, expirationTime);
		editor.apply();
	}
	
	public void ClearRegistrationId()
	{
		final SharedPreferences prefs = getFCMPreferences(mContext.get());
		Log.d(TAG, "Clear regId");
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString(PROPERTY_REG_ID, "");
		// The empty id alone makes getRegistrationId return ""; the sentinel version and the -1
		// expiry also fail its later checks.
		editor.putInt(PROPERTY_APP_VERSION, Integer.MIN_VALUE);
		editor.putLong(PROPERTY_ON_SERVER_EXPIRATION_TIME, -1);
		editor.apply();		
	}
	
	/**
	 * Returns "" in three cases: no stored id, a stored versionCode that differs from the running
	 * app (for example stored 5, installed 6), or a passed expiry time; otherwise it returns the
	 * stored id.
	 */
	public String getRegistrationId()
	{
		final SharedPreferences prefs = getFCMPreferences(mContext.get());
		String strAsusId = prefs.getString(PROPERTY_REG_ID, "");
		if (strAsusId.length() == 0)
		{
			Log.d(TAG, "Registration not found.");
			return "";
		}
		
		int registeredVersion = prefs.getInt(PROPERTY_APP_VERSION, Integer.MIN_VALUE);
		int currentVersion = getAppVersion(mContext.get());
		if (registeredVersion != currentVersion || isRegistrationExpired())
		{
			Log.d(TAG, "App version changed or registration expired.");
			return "";
		}
		
		return strAsusId;
	}
	
	private SharedPreferences getFCMPreferences(Context context) 
	{
    	if (context == null)
    		return null;
    	
        return context.getSharedPreferences(PreferenceName, Context.MODE_PRIVATE);
    }
	
    /**
     * Reads versionCode of the installed package; a missing package is turned into an unchecked
     * RuntimeException.
     */
    private static int getAppVersion(Context context) 
    {
        try 
        {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return packageInfo.versionCode;
        } 
        catch (PackageManager.NameNotFoundException e) 
        {
            // should never happen
            throw new RuntimeException("Could not get package name: " + e);
        }
    }	
    
    private boolean isRegistrationExpired()
    {
        final SharedPreferences prefs = getFCMPreferences(mContext.get());
        // A missing expiry reads as -1, which is always in the past, so it counts as expired.
        long expirationTime = prefs.getLong(PROPERTY_ON_SERVER_EXPIRATION_TIME, -1);
        return System.currentTimeMillis() > expirationTime;
    }
}
