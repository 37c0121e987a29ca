/*
 * Asks the account's gateway to check for an OTA update and reports the outcome as a Boolean.
 */
package com.teltario.zhenaudi.task;

import android.app.Activity;

import com.teltario.zhenaudi.account.AccountManager;

public class OtaCheckUpdateTask extends GatewayAccessTask<Integer,Boolean>{
    private final static String LOG = "OtaCheckUpdateTask";

    public OtaCheckUpdateTask(Activity activity, AsyncGatewayAccessResponder<Boolean> responder) {
        super(activity, responder);
    }

    @Override
    protected Boolean access(Activity activity, Integer integer) {

        int version = AccountManager.getInstance().getGateway().OtaCheckUpdateWait(activity);

        // Zero or more counts as success: a version of 0 gives true, and -1 gives false.
        if (version >= 0) {
            return true;
        }

        return false;
    }
}
