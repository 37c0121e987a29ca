/*
 * Calls irUpdateKeyDes on the gateway held by AccountManager with the string argument. The
 * gateway's string reply is returned unchanged as the task result.
 */
package com.teltario.zhenaudi.task;

import android.app.Activity;

import com.teltario.zhenaudi.account.AccountManager;

public class ZIUpdateKeyDesTask extends GatewayAccessTask<String, String> {

    public ZIUpdateKeyDesTask(Activity activity, boolean needDismiss, AsyncGatewayAccessResponder callback) {
        super(activity, needDismiss, callback);
    }

    @Override
    protected String access(Activity activity, String arg) {
        return AccountManager.getInstance().getGateway().irUpdateKeyDes(arg);
    }
}
