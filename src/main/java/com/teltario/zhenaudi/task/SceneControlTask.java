/*
 * Sends a scene control string through the account gateway's device control call; the task
 * succeeds only when that call returns 0.
 */
package com.teltario.zhenaudi.task;

import android.app.Activity;

import com.teltario.zhenaudi.account.AccountManager;

public class SceneControlTask extends GatewayControlTask<String>{
    private final static String LOG = "SceneControlTask";

    public SceneControlTask(Activity activity, AsyncGatewayControlResponder responder) {
        super(activity, responder);
    }

    @Override
    protected boolean access(Activity activity, String scenceInfo) {
        return AccountManager.getInstance().getGateway().deviceControlWait(activity,scenceInfo)==0;
    }
}
