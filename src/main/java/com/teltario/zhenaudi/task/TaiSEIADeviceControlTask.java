/*
 * Writes a device attribute through the account's gateway, sending device, cluster and attribute
 * ids plus parameters, and succeeds only when the gateway returns 0.
 */
package com.teltario.zhenaudi.task;

import android.app.Activity;

import com.teltario.zhenaudi.account.AccountManager;

public class TaiSEIADeviceControlTask extends GatewayControlTask<TaiSEIADeviceControlTask.TaiSEIADeviceControlInfo>{
    private final static String LOG = "DeviceControlTask";

    public TaiSEIADeviceControlTask(Activity activity, AsyncGatewayControlResponder responder) {
        super(activity, responder);
    }

    public static class TaiSEIADeviceControlInfo {
        /**
         * All four values are strings and go to the gateway as given, in device, cluster,
         * attribute, params order.
         */
        String strDeviceId,strClusterId,strAttributeId,strParams;

        public TaiSEIADeviceControlInfo(String strDeviceId, String strClusterId, String strAttributeId, String strParams) {
            this.strDeviceId = strDeviceId;
            this.strClusterId = strClusterId;
            this.strAttributeId = strAttributeId;
            this.strParams = strParams;
        }
    }

    @Override
    protected boolean access(Activity activity,TaiSEIADeviceControlInfo taiSEIADeviceControlInfo) {
        // The first argument is the fixed string "2" for every call from this task.
        return AccountManager.getInstance().getGateway().deviceRWAttriButeWait(activity,"2",taiSEIADeviceControlInfo.strDeviceId,
                taiSEIADeviceControlInfo.strClusterId,taiSEIADeviceControlInfo.strAttributeId,taiSEIADeviceControlInfo.strParams)==0;
    }
}
