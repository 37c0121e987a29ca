/*
 * Renames the gateway held by AccountManager to the String input; success means the gateway call
 * returned 0, and any other code is failure.
 */
package com.teltario.zhenaudi.task;

import android.app.Activity;

import com.teltario.zhenaudi.account.AccountManager;

public class SetGatewayNameTask extends GatewayControlTask<String>{
    private final static String LOG = "RemoveDeviceTask";

    public SetGatewayNameTask(Activity activity, AsyncGatewayControlResponder responder) {
        super(activity, responder);
    }

    @Override
    protected boolean access(Activity activity, String data) {
        return AccountManager.getInstance().getGateway().setGatewayNameWait(activity,data)==0;
    }
}
