/*
 * Drives a camera device through the account's gateway on background threads and reports its state
 * on the activity's UI thread through AiCamHelpListener. The login methods send a control command
 * with the credentials wrapped in <param> elements and then start pollAiCamLoginStatus. That poll
 * reads attribute 1 of the given cluster until a non-"0" value arrives or the deadline passes.
 * AiCamOnOff sends a bare on/off command, and pollAiCamOnOffStatus reads attribute 0 of cluster
 * 65536 until its deadline. Each public method starts a new thread and returns at once.
 */
package com.teltario.zhenaudi.common;

import android.app.Activity;
import android.util.Log;

import com.teltario.zhenaudi.account.AccountManager;
import com.teltario.zhenaudi.gateway.GatewayProxy;

import java.util.ArrayList;

public class AiCamHelp {
	/**
	 * Login status codes for onLoginStatus. Nonzero device values are forwarded as parsed
	 * integers, so the device's codes must match these.
	 */
	public static final int AICAM_LOGOUT = 0;
	public static final int AICAM_LOGIN = 1;
	public static final int AICAM_AUTHORIZATION = 2;
	public static final int AICAM_DISCONNECTED = 3;
	
	public static void login(final Activity activity, final int deviceId, final String userId, final String pwd, final int timeout_millis, final AiCamHelpListener onlistener)
	{
		new Thread(
				new Runnable()
				{
					@Override
					public void run()
					{
						GatewayProxy gateway = AccountManager.getInstance().getGateway();
						// Each credential gets its own element, so user "a" and password "b" give
						// "<param>a</param><param>b</param>". Values are inserted as they are.
						String Params = "<param>"+userId+"</param>"+"<param>"+pwd+"</param>";
						Log.v("AiCamHelp","login userId="+userId);
						gateway.deviceControlWait(activity, String.valueOf(deviceId), "65536", "2", Params);
						// The deadline is absolute: the current time plus the timeout in
						// milliseconds. Polling starts only after the control call above returns
						// on this same thread.
						pollAiCamLoginStatus(activity, deviceId, 65536, System.currentTimeMillis()+timeout_millis, onlistener);
					}
				}).start();
	}

	public static void loginAMaryllo(final Activity activity, final int deviceId, final String skypeId, final int timeout_millis, final AiCamHelpListener onlistener)
	{
		new Thread(
				new Runnable()
				{
					@Override
					public void run()
					{
						GatewayProxy gateway = AccountManager.getInstance().getGateway();
						String Params = "<param>"+skypeId+"</param>";
						Log.v("AiCamHelp","login Params="+Params);
						// Same flow as login, but on cluster 65530 with a single parameter.
						gateway.deviceControlWait(activity, String.valueOf(deviceId), "65530", "2", Params);
						pollAiCamLoginStatus(activity, deviceId, 65530, System.currentTimeMillis()+timeout_millis, onlistener);
					}
				}).start();
	}

	public static void AiCamOnOff(final Activity activity, final int deviceId, final boolean bOn)
	{
		new Thread(
			new Runnable()
			{
				@Override
				public void run()
				{
					GatewayProxy gateway = AccountManager.getInstance().getGateway();
					// The command value "1" switches the device on and "0" switches it off, with
					// no parameters.
					gateway.deviceControlWait(activity, String.valueOf(deviceId), "65536", bOn?"1":"0", null);
					
					activity.runOnUiThread(new Runnable(){
						
						@Override
						public void run()
						{
						}						

					});
				}
			}).start();
	}
	
	public static void pollAiCamLoginStatus(final Activity activity, final int deviceId, final int clusterId, final long timestamp, final AiCamHelpListener onlistener)
	{
		new Thread(
            new Runnable()
            {
                @Override
                public void run()
                {
                	GatewayProxy gateway = AccountManager.getInstance().getGateway();
                	
                	ArrayList<String> deviceIdList = new ArrayList<String>();
                	deviceIdList.add(String.valueOf(deviceId));
                	
					boolean found = false;
					do {

						// The deadline is checked before the read, so one more read still happens
						// after it passes. A timestamp of 0 is always past, which gives exactly
						// one pass.
						if (timestamp < System.currentTimeMillis())
							found = true;

						Log.v("AiCamHelp","timestamp="+timestamp+"  System.currentTimeMillis()="+System.currentTimeMillis());
						for (DeviceInfo device : gateway.deviceGetInfoWait(activity, deviceIdList)) {
							
							final String value = device.getValueWithClusterIdAndAttributeId(clusterId, 1);
							Log.v("AiCamHelp","value="+value);
							if(value!=null)
							{
								if (onlistener!=null) {
									activity.runOnUiThread(new Runnable() {
		
										@Override
										public void run() {
											// "0" is reported as logout only on the single-pass
											// call with timestamp 0. During a timed poll, "0"
											// readings are ignored while the loop keeps waiting.
											if (value.equals("0") && timestamp==0) {
												onlistener.onLoginStatus(AICAM_LOGOUT);
											}
											else if (!value.equals("0")) {
										
												// The value must be numeric text, or parseInt throws
												// on the UI thread.
												onlistener.onLoginStatus( Integer.parseInt(value) );
											}
										}							
		
									});

								}
								// Any nonzero value ends the poll even before the deadline.
								if (!value.equals("0")) {
									found = true;
								}
							}

						}
					} while (!found);
                }
            }).start();					
	}
	
	public static void pollAiCamOnOffStatus(final Activity activity, final int deviceId, final long timestamp, final AiCamHelpListener onlistener)
	{
		new Thread(
            new Runnable()
            {
                @Override
                public void run()
                {
                	GatewayProxy gateway = AccountManager.getInstance().getGateway();
                	
                	ArrayList<String> deviceIdList = new ArrayList<String>();
                	deviceIdList.add(String.valueOf(deviceId));
                	
					boolean found = false;
					do {

						// Only the deadline ends this loop. Every non-null reading is posted to
						// the listener, one post per read.
						if (timestamp < System.currentTimeMillis())
							found = true;

						Log.v("AiCamHelp","timestamp="+timestamp+"  System.currentTimeMillis()="+System.currentTimeMillis());
						for (DeviceInfo device : gateway.deviceGetInfoWait(activity, deviceIdList)) {
							
							final String value = device.getValueWithClusterIdAndAttributeId(65536, 0);
							Log.v("AiCamHelp","value="+value);
							if(value!=null)
							{
								if (onlistener!=null) {
									activity.runOnUiThread(new Runnable() {
		
										@Override
										public void run() {
												// On/off is true only for "1", and the same value is
												// also passed on as a login status.
												onlistener.onOnOffStatus(value.equals("1"));
												onlistener.onLoginStatus( Integer.parseInt(value) );
										}							
		
									});

								}
							}

						}
					} while (!found);
                }
            }).start();					
	}
	
}
