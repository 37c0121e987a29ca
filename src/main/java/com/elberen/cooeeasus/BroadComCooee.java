/*
 * A process-wide singleton that drives the Cooee Wi-Fi provisioning broadcast and starts the local
 * web server that receives the device's reply. StartService keeps the activity through a weak
 * reference, reads the current Wi-Fi IP (or offers the Wi-Fi settings screen), and starts
 * ASUSHttpServerService. Start then repeats Cooee.send on a background thread until Stop or a
 * later Start. The listener stored here is read by BroadComCooeeReceiver when the server's
 * broadcast arrives. Start sends mLocalIp as it was last read, which stays 0 if StartService never
 * found Wi-Fi connected.
 */
package com.elberen.cooeeasus;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.IBinder;
import android.provider.Settings;
import android.util.Log;

import com.teltario.zhenaudi.R;
import com.teltario.zhenaudi.dialog.ZenDialogHelp;
import com.elberen.cooee.Cooee;

import java.lang.ref.WeakReference;

public class BroadComCooee {
	static final String TAG = "BroadComCooee";
	private static final String TAG_WPA = "@wpa";
	private static final String TAG_WEP = "@wep";
	private static final String TAG_NONE = "@none";
	private static final String TAG_HIDDEN_SSID = "@hidden";
	private static final String CAPBILITY_NONE = "0";
	private static final String CAPBILITY_WEP = "1";
	private static final String CAPBILITY_WPA = "2";
	protected static BroadComCooee m_instance;
	private ASUSHttpServerService m_HttpServerService = null;
	private WeakReference<Activity>mActivity = new WeakReference<Activity>(null);
	/**
	 * Volatile so that Stop, called from another thread, is seen by the sending loop, which checks
	 * both mDone and that mThread still refers to itself.
	 */
	private volatile Thread mThread = null;
    private volatile Boolean mDone;
    private int mLocalIp;
    private OnBroadComCooeeListener mListener= null;
    /**
     * Fills m_HttpServerService when a bind made with this connection succeeds, and clears it on
     * disconnect.
     */
    private ServiceConnection mConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            m_HttpServerService = ((ASUSHttpServerService.ASUSHttpServerBinder) binder).getService();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            m_HttpServerService = null;
        }
    };

    public OnBroadComCooeeListener getListener() {
		return mListener;
	}

	public void setListener(OnBroadComCooeeListener mListener) {
		this.mListener = mListener;
	}




	protected BroadComCooee()
	{
	}

	/**
	 * Synchronized so that concurrent first calls share one instance.
	 */
	public static synchronized BroadComCooee getInstance()
	{
		if(m_instance==null)
			m_instance = new BroadComCooee();
		return m_instance;	
	}

	public void StartService(Activity homeAct) {
		mActivity = new WeakReference<Activity>(homeAct) ;
		NetworkHelp.getInstance().setActivity(homeAct);
		updateWifiInfo(homeAct);
		doStartService(homeAct);
		
	}
	public void StopService()
	{
		Activity act = mActivity.get();
		if(act!=null)
		doStopService(act);
	}


	/**
	 * Stop runs first and clears mThread, so the null check passes and a new thread is always
	 * made. The old thread sees mThread != itself and exits after its current send. mDone is set
	 * after Stop, because Stop would otherwise reset it.
	 */
	public void Start(final Activity act, final String strSSID, final String strPwd, final String strKey ) {
		mActivity = new WeakReference<Activity>(act) ;
		Stop();
		mDone = true;
		if(mThread==null) {
			mThread	= new Thread( ) {
						@Override
						public void run() {
							Cooee.SetPacketInterval(20);

					    	while( mDone && mThread == this )
					    	{
								// The key gets ten '0' characters in front on every pass; e.g.
								// "1234" becomes "00000000001234".
								String strFullKey = "0000000000"+strKey;
						    	Cooee.send(strSSID, strPwd, mLocalIp, strFullKey);
					    	}
						}
			};
		}
		mThread.start();
	}
	
	/**
	 * Stop does not wait; the thread ends once its current send returns and the loop condition is
	 * checked again.
	 */
	public void Stop()
	{
		mDone = false;
		mThread = null;
	}
	
	private void updateWifiInfo(Activity act) {
		ConnectivityManager conMan = (ConnectivityManager) act.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo netInfo = conMan.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		boolean isConnected  = netInfo != null && netInfo.isConnected();
		Log.d(TAG, "connected: "+isConnected);
		// When Wi-Fi is not connected, the dialog's settings button opens the Wi-Fi settings
		// screen, and mLocalIp keeps its previous value.
		if(!isConnected && mActivity.get()!=null) {
			Log.d(TAG, act.getString(R.string.Connect));
			 ZenDialogHelp.showConfirmDialog(act, act.getString(R.string.enable_wifi), act.getString(R.string.enable_wifi_content1),act.getString(R.string.OK),act.getString(R.string.wifi_setting),null ,new DialogInterface.OnClickListener() {

				 @Override
				 public void onClick(DialogInterface dialog, int which) {
					 mActivity.get().startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));

				 }
			 });
			
			
		} else { // connected
           
		    WifiManager wifiMgr = (WifiManager) act.getApplicationContext()
					.getSystemService(Context.WIFI_SERVICE);
			WifiInfo wifiInfo = wifiMgr.getConnectionInfo();
			// WifiInfo packs the IPv4 address into an int, logged here in hex.
			mLocalIp = wifiInfo.getIpAddress();
			Log.d(TAG, String.format("ip: 0x%x", mLocalIp));
			String ssid = wifiInfo.getSSID();
			// Android wraps a UTF-8 SSID in double quotes; the first and last characters are
			// removed, e.g. "\"Home\"" becomes Home. The result is only logged.
			if(ssid.startsWith("\"") )
				ssid = ssid.substring(1, ssid.length()-1);
			Log.d(TAG, "ssid: "+ssid);
			
		}
	}

	void showErrorDialog(Activity act) {
		AlertDialog.Builder builder = new AlertDialog.Builder(act);
		builder.setTitle(R.string.connect_to_wifi)
				.setMessage(R.string.connect_wifi_home)
				.setNegativeButton(R.string.Cancel,
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
							}

						});
		// The settings button is added only if the activity is still alive when the dialog is
		// built; the click handler reads the reference again when pressed.
		if(mActivity.get()!=null) {
			builder.setPositiveButton(R.string.wifi_setting,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							mActivity.get()
									.startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
						}
					});
		}
		AlertDialog dialog = builder.create();

		dialog.show();
	}
	

	private void doStartService(Activity act) {
		act.startService(new Intent(act, ASUSHttpServerService.class));
	}

	private void doStopService(Activity act) {
		// The stop intent is sent only while the weak activity reference is still set.
		if(mActivity.get()!=null)
			act.stopService(new Intent(act, ASUSHttpServerService.class));
	}




}
