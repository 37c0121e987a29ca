/*
 * Sends one key through the gateway held by AccountManager. A ZISendKeyInfo carries the device,
 * remote and key ids, and access passes them to irSendKey in that order, returning the string
 * reply.
 */
package com.teltario.zhenaudi.task;

import android.app.Activity;

import com.teltario.zhenaudi.account.AccountManager;

public class ZISendKeyTask extends GatewayAccessTask<ZISendKeyTask.ZISendKeyInfo, String> {

    public ZISendKeyTask(Activity activity, boolean needDismiss, AsyncGatewayAccessResponder callback) {
        super(activity, needDismiss, callback);
    }

    @Override
    protected String access(Activity activity, ZISendKeyInfo arg) {
        return AccountManager.getInstance().getGateway().irSendKey(arg.devId, arg.remoteId, arg.keyId);
    }

    /**
     * The only constructor always overwrites the "" defaults, so passing null for an id stores
     * null.
     */
    public static class ZISendKeyInfo {
        String devId = "";
        String remoteId = "";
        String keyId = "";

        public ZISendKeyInfo(String did, String rid, String kid) {
            this.devId = did;
            this.remoteId = rid;
            this.keyId = kid;
        }
    }
}
