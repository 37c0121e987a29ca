/*
 * Sends one command to a device through the current account's gateway in the background, with the
 * progress dialog shown. The responder gets onSuccess only when the gateway call returns 0.
 */
package com.teltario.zhenaudi.task;

import android.app.Activity;

import com.teltario.zhenaudi.account.AccountManager;

public class DeviceControlTask extends GatewayControlTask<DeviceControlTask.DeviceControlInfo> {
    private static final String LOG = "DeviceControlTask";
    public DeviceControlTask(Activity activity, AsyncGatewayControlResponder responder) {
        super(activity, responder);
    }

    @Override
    protected boolean access(Activity activity, DeviceControlInfo deviceInfo) {
		// Blocks until the gateway answers; any return other than 0, positive or negative, is
		// reported as failure.
		return AccountManager.getInstance().getGateway().deviceControlWait(activity, deviceInfo.strDeviceId, deviceInfo.strClusterId, deviceInfo.strDeviceCmdId, deviceInfo.params) == 0;
    }

    /**
     * Holds the device, cluster and command ids plus a parameter string, all passed to the gateway
     * as given.
     */
    public static class DeviceControlInfo {
    	String strDeviceId = null;
    	String strClusterId = null;
    	String strDeviceCmdId = null;
    	String params = null;

        public DeviceControlInfo(String strDeviceId, String strClusterId, String strDeviceCmdId, String params) {
        	this.strDeviceId = strDeviceId;
        	this.strClusterId = strClusterId;
        	this.strDeviceCmdId = strDeviceCmdId;
        	this.params = params;
        }
    }
}
