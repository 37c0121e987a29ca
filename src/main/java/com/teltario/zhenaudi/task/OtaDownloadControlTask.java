/*
 * Sends an OTA download control flag to the account's gateway and reports success only when the
 * gateway call returns 0; any other code, such as -1, gives false.
 */
package com.teltario.zhenaudi.task;

import android.app.Activity;

import com.teltario.zhenaudi.account.AccountManager;

public class OtaDownloadControlTask extends GatewayControlTask<Boolean> {
    private final static String LOG = "OtaDownloadControlTask";
    public OtaDownloadControlTask(Activity activity, AsyncGatewayControlResponder responder) {
        super(activity, responder);
    }

    @Override
    protected boolean access(Activity activity, Boolean bool) {
        return AccountManager.getInstance().getGateway().OtaDownloadControlWait(activity,bool)==0;
    }
}
