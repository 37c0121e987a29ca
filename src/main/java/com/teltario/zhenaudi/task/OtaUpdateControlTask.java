/*
 * Passes a Boolean OTA update control flag to the account's gateway; a return code of 0 is
 * reported as success and every other code as failure.
 */
package com.teltario.zhenaudi.task;

import android.app.Activity;

import com.teltario.zhenaudi.account.AccountManager;

public class OtaUpdateControlTask extends GatewayControlTask<Boolean> {
    private final static String LOG = "OtaUpdateControlTask";
    public OtaUpdateControlTask(Activity activity, AsyncGatewayControlResponder responder) {
        super(activity, responder);
    }

    @Override
    protected boolean access(Activity activity, Boolean bool) {
        return AccountManager.getInstance().getGateway().OtaUpdateControlWait(activity,bool)==0;
    }
}
