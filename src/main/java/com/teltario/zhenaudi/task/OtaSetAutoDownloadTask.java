/*
 * Turns the gateway's OTA auto-download setting on or off from the Boolean input; the task
 * succeeds only when the gateway call returns 0, and any other code gives false.
 */
package com.teltario.zhenaudi.task;

import android.app.Activity;

import com.teltario.zhenaudi.account.AccountManager;

public class OtaSetAutoDownloadTask extends GatewayControlTask<Boolean> {
    private final static String LOG = "OtaSetAutoDownloadTask";
    public OtaSetAutoDownloadTask(Activity activity, AsyncGatewayControlResponder responder) {
        super(activity, responder);
    }

    @Override
    protected boolean access(Activity activity, Boolean bool) {
        return AccountManager.getInstance().getGateway().OtaSetAutoDownloadWait(activity,bool)==0;
    }
}
