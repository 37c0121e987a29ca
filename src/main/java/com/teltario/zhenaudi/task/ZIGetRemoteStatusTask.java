/*
 * Calls irGetRemoteStatus on the gateway held by AccountManager with the string argument. The
 * string reply is returned unchanged, and reading it is left to the responder.
 */
package com.teltario.zhenaudi.task;

import android.app.Activity;

import com.teltario.zhenaudi.account.AccountManager;

public class ZIGetRemoteStatusTask extends GatewayAccessTask<String, String> {

    public ZIGetRemoteStatusTask(Activity activity, boolean needDismiss, AsyncGatewayAccessResponder callback) {
        super(activity, needDismiss, callback);
    }

    @Override
    protected String access(Activity activity, String arg) {
        return AccountManager.getInstance().getGateway().irGetRemoteStatus(arg);
    }
}
