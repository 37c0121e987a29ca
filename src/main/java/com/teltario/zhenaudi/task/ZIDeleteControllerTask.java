/*
 * Calls irDeleteCtrler on the gateway held by AccountManager with the string argument. The
 * gateway's string reply becomes the task result, unchanged.
 */
package com.teltario.zhenaudi.task;

import android.app.Activity;

import com.teltario.zhenaudi.account.AccountManager;

public class ZIDeleteControllerTask extends GatewayAccessTask<String, String> {

    public ZIDeleteControllerTask(Activity activity, boolean needDismiss, AsyncGatewayAccessResponder callback) {
        super(activity, needDismiss, callback);
    }

    @Override
    protected String access(Activity activity, String arg) {
        return AccountManager.getInstance().getGateway().irDeleteCtrler(arg);
    }
}
