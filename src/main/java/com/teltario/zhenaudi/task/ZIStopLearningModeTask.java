/*
 * Calls irLearningModeStop on the gateway held by AccountManager, passing the stored account id
 * with the string argument. Its boolean reply goes back to GatewayControlTask as the task outcome.
 */
package com.teltario.zhenaudi.task;

import android.app.Activity;

import com.teltario.zhenaudi.account.AccountManager;

public class ZIStopLearningModeTask extends GatewayControlTask<String> {
    public ZIStopLearningModeTask(Activity activity, boolean needDialog, AsyncGatewayControlResponder callback) {
        super(activity, needDialog, callback);
    }

    @Override
    protected boolean access(Activity activity, String s) {
        return AccountManager.getInstance().getGateway().irLearningModeStop(AccountManager.getInstance().getId(), s);
    }
}
