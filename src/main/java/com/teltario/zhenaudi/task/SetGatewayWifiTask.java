/*
 * Has a gateway join a Wi-Fi network and returns the string the gateway call produces. The target
 * gateway travels inside the WifiInfo input, not from AccountManager, so any gateway proxy the
 * caller holds can be set.
 */
package com.teltario.zhenaudi.task;

import android.app.Activity;

import com.teltario.zhenaudi.gateway.GatewayProxy;

public class SetGatewayWifiTask extends GatewayAccessTask<SetGatewayWifiTask.WifiInfo,String>{
    private final static String LOG = "SetGatewayWifiTask";

    public SetGatewayWifiTask(Activity activity, AsyncGatewayAccessResponder<String> responder) {
        super(activity, responder);
    }

    public SetGatewayWifiTask(Activity activity, boolean isCancelable, AsyncGatewayAccessResponder<String> responder) {
        super(activity, isCancelable, responder);
    }

    /**
     * Bundles the gateway, account, SSID, password and capabilities for one call; unlike the
     * hidden-network variant it has no hidden flag.
     */
    public static class WifiInfo {
        public WifiInfo(GatewayProxy gateway, String strAsusAccount, String strSSID, String strPW, String strCapabilities) {
            this.gateway = gateway;
            this.strAsusAccount = strAsusAccount;
            this.strSSID = strSSID;
            this.strPW = strPW;
            this.strCapabilities = strCapabilities;
        }
        GatewayProxy gateway;
        String strAsusAccount;
        String strSSID;
        String strPW;
        String strCapabilities;
    }

    @Override
    protected String access(Activity activity, WifiInfo wifiInfo) {

        return wifiInfo.gateway.setConnectToWifiWait(activity,wifiInfo.strAsusAccount,wifiInfo.strSSID,wifiInfo.strPW,wifiInfo.strCapabilities);

    }
}
