/*
 * Adds a new user on the remote side for a given GatewayProxy and yields the resulting user string
 * through GatewayAccessTask. The password comes from the inherited mPwd field, not from the task
 * argument.
 */
package com.teltario.zhenaudi.task;

import android.app.Activity;

import com.teltario.zhenaudi.datastore.RemoteDatastore;
import com.teltario.zhenaudi.gateway.GatewayProxy;

import org.apache.http.util.TextUtils;

public class UserAddTask extends GatewayAccessTask<GatewayProxy, String> {
    private final static String LOG = "UserAddTask";

    public UserAddTask(Activity activity, boolean needDialog, AsyncGatewayAccessResponder<String> callback) {
        super(activity, needDialog, callback);
    }

    /**
     * The owner goes only to GatewayAccessTask; this class never reads it.
     */
    public UserAddTask(Activity activity, boolean needDialog, String owner, AsyncGatewayAccessResponder<String> callback) {
        super(activity, needDialog, owner, callback);
    }

    public UserAddTask(Activity activity, AsyncGatewayAccessResponder<String> callback) {
        super(activity, callback);
    }

    /**
     * An empty result is turned into null, so the responder never receives an empty string; for
     * example, "" becomes null and "u1" stays "u1".
     */
    @Override
    protected String access(Activity activity, GatewayProxy arg) {
        String user = RemoteDatastore.get().addNewUserToRemoteWait(activity, arg, mPwd);
        if (!TextUtils.isEmpty(user)) {
            return user;
        }
        return null;
    }

}
