/*
 * Asks the gateway held by AccountManager to verify the stored account id, and reports the outcome
 * as a boolean. The Integer argument is ignored.
 */
package com.teltario.zhenaudi.task;

import android.app.Activity;

import com.teltario.zhenaudi.account.AccountManager;

public class UserVerifyTask extends GatewayControlTask<Integer> {

    private final static String LOG = "PermitJoinTask";

    public UserVerifyTask(Activity activity, AsyncGatewayControlResponder callback) {
        super(activity, callback);
    }

    /**
     * If either the account id or the gateway is null, no call is made and true is returned;
     * otherwise only a status of 0 gives true.
     */
    @Override
    protected boolean access(Activity activity, Integer arg) {
        boolean result = true;
        if (AccountManager.getInstance().getId() != null &&
                AccountManager.getInstance().getGateway() != null) {
            int rtn = AccountManager.getInstance().getGateway().userVerifyWait(activity, AccountManager.getInstance().getId());
            result = (rtn == 0);
        }
        return result;
    }
}
