/*
 * Updates the root key and password through the gateway held by AccountManager rather than through
 * RemoteDatastore. access calls rootUpdateInfoWait and turns its int status into the boolean that
 * GatewayControlTask expects.
 */
package com.teltario.zhenaudi.task;

import android.app.Activity;

import com.teltario.zhenaudi.account.AccountManager;

public class UpdateRootInfoTask extends GatewayControlTask<UpdateRootInfoTask.RootInfo> {
    private final static String LOG = "UpdateRootInfoTask";

    public static class RootInfo {
        String rootKey;
        String rootPwd;

        public RootInfo(String rootKey, String rootPwd) {
            this.rootKey = rootKey;
            this.rootPwd = rootPwd;
        }
    }

    public UpdateRootInfoTask(Activity activity, AsyncGatewayControlResponder callback) {
        super(activity, callback);
    }

    /**
     * Only a status of 0 counts as success; any other value, positive or negative, gives false.
     */
    @Override
    protected boolean access(Activity activity, RootInfo arg) {
        int result = AccountManager.getInstance().getGateway().rootUpdateInfoWait(activity, arg.rootKey, arg.rootPwd);
        return result == 0;
    }
}
