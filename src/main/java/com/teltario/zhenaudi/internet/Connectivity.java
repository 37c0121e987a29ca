/*
 * Static helpers over the system ConnectivityManager: one reports whether an active network is
 * connected or connecting, the other whether Wi-Fi is fully connected.
 */
package com.teltario.zhenaudi.internet;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class Connectivity {
	
	public static boolean isInternetConnected(Context context) {
		// A null context is reported as connected, so callers without a context carry on as
		// online.
		if (context == null) return true;
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = cm.getActiveNetworkInfo();
		if (networkInfo == null) return false;
        return networkInfo.isConnectedOrConnecting();
	}
	
	public static boolean isConnectedViaWifi(Context context) {
		ConnectivityManager connManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo mWifi = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        // A Wi-Fi network that is still connecting counts as false here, unlike in
        // isInternetConnected.
        if (mWifi != null && mWifi.isConnected()) {
            return true;
        } else {
        	return false;
        }
	}
}
