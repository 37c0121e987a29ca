/*
 * Tells a gateway to join a Wi-Fi network, including whether the network is hidden, and returns
 * the string the gateway call gives back. The gateway comes from the WifiInfo input rather than
 * from AccountManager, so the caller picks which gateway is set.
 */
package com.teltario.zhenaudi.task;

import android.app.Activity;

import com.teltario.zhenaudi.gateway.GatewayProxy;

public class SetGatewayHiddenWifiTask extends GatewayAccessTask<SetGatewayHiddenWifiTask.WifiInfo,String>{
    private final static String LOG = "SetGatewayHiddenWifiTask";

    public SetGatewayHiddenWifiTask(Activity activity, AsyncGatewayAccessResponder<String> responder) {
        super(activity, responder);
    }

    public SetGatewayHiddenWifiTask(Activity activity, boolean isCancelable, AsyncGatewayAccessResponder<String> responder) {
        super(activity, isCancelable, responder);
    }


    @Override
    protected String access(Activity activity, WifiInfo wifiInfo) {

        return wifiInfo.gateway.setConnectToWifiWait(activity,wifiInfo.strAsusAccount,wifiInfo.bHidden,wifiInfo.strSSID,wifiInfo.strPW,wifiInfo.strCapabilities);

    }

    /**
     * Holds every argument for one call: the target gateway, account, hidden flag, SSID, password
     * and capabilities string, all passed through unchanged.
     */
    public static class WifiInfo {
        public WifiInfo(GatewayProxy gateway, String strAsusAccount,boolean bHidden, String strSSID, String strPW, String strCapabilities) {
            this.gateway = gateway;
            this.strAsusAccount = strAsusAccount;
            this.bHidden = bHidden;
            this.strSSID = strSSID;
            this.strPW = strPW;
            this.strCapabilities = strCapabilities;
        }
        GatewayProxy gateway;
        String strAsusAccount;
        boolean bHidden;
        String strSSID;
        String strPW;
        String strCapabilities;
    }
}
