package com.elberen.cooeeasus;

import android.app.Activity;
import android.content.Context;
import android.net.wifi.WifiManager;
import android.text.format.Formatter;

import java.lang.ref.WeakReference;

/**
 * Reads the phone's Wi-Fi address through the activity that BroadComCooee hands in.
 */
public class NetworkHelp {
	protected static NetworkHelp m_instance;
	private WeakReference<Activity> mActivity = new WeakReference<Activity>(null);

	protected NetworkHelp() {
	}

	public static synchronized NetworkHelp getInstance() {
		if (m_instance == null)
			m_instance = new NetworkHelp();
		return m_instance;
	}

	public void setActivity(Activity act) {
		mActivity = new WeakReference<Activity>(act);
	}

	/**
	 * Puts the dotted IPv4 address in strIP[0] and returns 0; returns -1 without an activity or Wi-Fi address.
	 */
	public int GetLocalIPAddr(String[] strIP) {
		Activity act = mActivity.get();
		if (act == null)
			return -1;
		WifiManager wifiMgr = (WifiManager) act.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		int ip = wifiMgr.getConnectionInfo().getIpAddress();
		if (ip == 0)
			return -1;
		strIP[0] = Formatter.formatIpAddress(ip);
		return 0;
	}
}
