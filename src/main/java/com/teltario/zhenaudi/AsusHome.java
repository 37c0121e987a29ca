/*
 * Application object that prepares shared singletons at process start. It creates the database
 * manager before RemoteDatastore is first used and hands the app context to AccountManager. It
 * also keeps the gateway proxy and the Analytics tracker for the whole process. The Wi-Fi state
 * receiver, once registered, passes the new BSSID and the stored direct-connect SSID to the saved
 * gateway.
 */
package com.teltario.zhenaudi;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.sqlite.SQLiteException;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;

import com.teltario.zhenaudi.account.AccountManager;
import com.teltario.zhenaudi.common.SmartHomePreference;
import com.teltario.zhenaudi.datastore.RemoteDatastore;
import com.teltario.zhenaudi.datastore.SmartHomeDatabase;
import com.teltario.zhenaudi.datastore.SmartHomeDatabaseManager;
import com.teltario.zhenaudi.gateway.GatewayProxy;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

public class AsusHome extends Application {
	private BroadcastReceiver receiver = null;
	
	private Tracker mTracker;
	private static final String PROPERTY_ID = "UA-XXXXXXXX-X";
	
	@Override
	public void onCreate() {
		super.onCreate();
		
		// Must run before RemoteDatastore.get(), which can touch the database this manager wraps.
		SmartHomeDatabaseManager.initializeInstance(new SmartHomeDatabase(this));
		
		try {
		   Datastore = RemoteDatastore.get();
		} catch (SQLiteException e){
			// Only a missing-table error resets the datastore and retries; any other
			// SQLiteException leaves Datastore null.
			if (e.getMessage().indexOf("no such table")!=-1) {
				RemoteDatastore.get().reset();
				Datastore = RemoteDatastore.get();
			}
		}
		
		AccountManager.getInstance().setContext(this);
	}

	public void saveGateway( GatewayProxy gw )
	{
		// Stored in a static field, so every caller in the process shares one gateway, and
		// mbGatewayInit records that one was saved.
		AsusHome.m_gateway = gw;
		mbGatewayInit = true;
	}
	
	public GatewayProxy getGateway()
	{
		return m_gateway;
	}

	/**
	 * True when either the Wi-Fi or the mobile network reports connected, checked in that order.
	 */
	private boolean isOnline() {
	    ConnectivityManager cm =
	        (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
	    NetworkInfo wifi = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
	    boolean isWifi = wifi != null && wifi.isConnected();
	    boolean isMobile = false;
	    NetworkInfo info = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
	    if ( info != null ) {
	         isMobile = info.isConnected();
	    }
	    if (isWifi) {
	        return true;
 		}
	    if (isMobile) {
	        return true;
	    }
		return false;    
	}

	private void initBroadcastReceiver() {
		IntentFilter filter = new IntentFilter();
	    filter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
		
	    receiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
			    final String action = intent.getAction();
			    	
				if (action.equals(WifiManager.NETWORK_STATE_CHANGED_ACTION)) {
					NetworkInfo info = (NetworkInfo) intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
					ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
					NetworkInfo activeNetInfo = cm.getActiveNetworkInfo();
	
					// Acts only when the device is online and the active network is Wi-Fi, so a
					// Wi-Fi event while mobile data is active is ignored.
					if ( isOnline() && (activeNetInfo.getType() == (ConnectivityManager.TYPE_WIFI)) ) {
						String bssid = intent.getStringExtra(WifiManager.EXTRA_BSSID);
						// Needs both a saved gateway and a BSSID in the broadcast; the SSID comes
						// from preferences rather than from the intent.
						if ( m_gateway != null && bssid != null )
						{
							// notify WifiOn
							SmartHomePreference pf = new SmartHomePreference( context );
							String ssid = pf.getDirectConnectSSID(context);
		 					m_gateway.notifyWifiConnective(bssid, ssid);
						}
					}				
				}    		    	
			}
		};
		
		registerReceiver(receiver, filter);

	}
	
	/**
	 * Gets the default {@link Tracker} for this {@link Application}.
	 * 
	 * @return tracker
	 */
	synchronized public Tracker getDefaultTracker() {
		// Created on first use; synchronized so concurrent callers cannot build two trackers.
		if (mTracker == null) {
			mTracker = GoogleAnalytics.getInstance(this).newTracker(PROPERTY_ID);
		}
		return mTracker;
	}	
	
	static GatewayProxy m_gateway;
	static boolean mbGatewayInit = false;
	private static String mDbName;
	private static RemoteDatastore Datastore;
}
