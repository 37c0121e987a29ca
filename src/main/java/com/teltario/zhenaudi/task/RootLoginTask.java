/*
 * Logs in to the account's gateway with the root password given as input and returns the string
 * the gateway call produces as the task result.
 */
package com.teltario.zhenaudi.task;

import android.app.Activity;

import com.teltario.zhenaudi.account.AccountManager;

public class RootLoginTask extends GatewayAccessTask<String,String>{
    private final static String LOG = "RootLoginTask";

    public RootLoginTask(Activity activity, AsyncGatewayAccessResponder<String> responder) {
        super(activity, responder);
    }

    @Override
    protected String access(Activity activity, String rootPsw) {
        return AccountManager.getInstance().getGateway().rootLoginWait(activity,rootPsw);
    }
}
