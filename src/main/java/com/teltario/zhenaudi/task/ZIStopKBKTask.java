/*
 * Calls irKBKStop on the gateway held by AccountManager, passing the stored account id together
 * with the string argument. Its boolean reply goes back to GatewayControlTask as the outcome.
 */
package com.teltario.zhenaudi.task;

import android.app.Activity;

import com.teltario.zhenaudi.account.AccountManager;

public class ZIStopKBKTask extends GatewayControlTask<String> {
    public ZIStopKBKTask(Activity activity, boolean needDialog, AsyncGatewayControlResponder callback) {
        super(activity, needDialog, callback);
    }

    @Override
    protected boolean access(Activity activity, String s) {
        return AccountManager.getInstance().getGateway().irKBKStop(AccountManager.getInstance().getId(), s);
    }
}
