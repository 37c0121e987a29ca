/*
 * Runs the gateway's root recovery action with the given root key, then disconnects from the
 * gateway.
 */
package com.teltario.zhenaudi.task;

import android.app.Activity;

import com.teltario.zhenaudi.account.AccountManager;

public class RootRecoveryActionTask extends GatewayControlTask<String>{
    private final static String LOG = "RootRecoveryActionTask";


    public RootRecoveryActionTask(Activity activity, AsyncGatewayControlResponder responder) {
        super(activity, responder);

    }

    @Override
    protected boolean access(Activity activity, String rootKey) {
        boolean ret=AccountManager.getInstance().getGateway().rootRecoveryActionWait(activity,rootKey,"1")==0;
        // The disconnect runs whatever the recovery result was, after that result has been stored
        // in ret.
        AccountManager.getInstance().getGateway().disconnectGateway();
        return ret;
    }
}
