/*
 * Reads the OTA status from the gateway held by AccountManager and returns it as the task result.
 */
package com.teltario.zhenaudi.task;

import android.app.Activity;

import com.teltario.zhenaudi.account.AccountManager;
import com.teltario.zhenaudi.common.OtaStatusInfo;
import com.teltario.zhenaudi.gateway.GatewayProxy;

public class OtaGetStatusTask extends GatewayAccessTask<Integer,OtaStatusInfo>{
    private final static String LOG = "OtaCheckUpdateTask";

    public OtaGetStatusTask(Activity activity, AsyncGatewayAccessResponder<OtaStatusInfo> responder) {
        // Passes false in the slot that other tasks fill from an isCancelable parameter.
        super(activity, false,responder);
    }

    @Override
    protected OtaStatusInfo access(Activity activity, Integer integer) {
        OtaStatusInfo otaStatusInfo;
        GatewayProxy gatewayProxy=AccountManager.getInstance().getGateway();

        // With no gateway there is nothing to query, so the result is null instead of a call on a
        // null proxy.
        if (gatewayProxy!=null){
            otaStatusInfo=gatewayProxy.otaGetStatusWait(activity);
        }else {
            return null;
        }

        return otaStatusInfo;
    }
}
