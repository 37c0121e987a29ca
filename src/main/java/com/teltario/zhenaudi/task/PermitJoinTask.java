/*
 * Asks the account's gateway to permit Zigbee joining, with the Integer input sent as decimal
 * text; success means a gateway return code of 0.
 */
package com.teltario.zhenaudi.task;

import android.app.Activity;

import com.teltario.zhenaudi.account.AccountManager;

public class PermitJoinTask extends GatewayControlTask<Integer>{
    private final static String LOG = "PermitJoinTask";

    public PermitJoinTask(Activity activity, AsyncGatewayControlResponder responder) {
        super(activity, responder);
    }

    public PermitJoinTask(Activity activity, boolean isCancelable, AsyncGatewayControlResponder responder) {
        super(activity, isCancelable, responder);
    }

    @Override
    protected boolean access(Activity activity, Integer data) {
        // The Integer is unboxed here, so a null input throws NullPointerException; an input of 60
        // is sent as "60".
        return  AccountManager.getInstance().getGateway().devicePermitJoinZigbeeWait(activity,Integer.toString(data))==0;
    }
}
