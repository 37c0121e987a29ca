/*
 * Calls irGetBrandList on the gateway held by AccountManager with the string argument. The raw
 * string reply becomes the task result and is not parsed here.
 */
package com.teltario.zhenaudi.task;

import android.app.Activity;

import com.teltario.zhenaudi.account.AccountManager;

public class ZIGetBrandListTask extends GatewayAccessTask<String, String> {

    public ZIGetBrandListTask(Activity activity, boolean needDismiss, AsyncGatewayAccessResponder callback) {
        super(activity, needDismiss, callback);
    }

    @Override
    protected String access(Activity activity, String arg) {
        return AccountManager.getInstance().getGateway().irGetBrandList(arg);
    }
}
