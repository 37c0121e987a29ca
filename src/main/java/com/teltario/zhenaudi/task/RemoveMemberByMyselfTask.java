/*
 * Removes a member through the remote datastore using a root key fixed at construction, the member
 * id given on each run, and the push id AccountManager holds.
 */
package com.teltario.zhenaudi.task;

import android.app.Activity;

import com.teltario.zhenaudi.account.AccountManager;
import com.teltario.zhenaudi.datastore.RemoteDatastore;

public class RemoveMemberByMyselfTask extends GatewayControlTask<String>{
    private final static String LOG = "RemoveMemberByMyselfTask";
    /**
     * Set once in the constructor and sent with every removal this task makes.
     */
    private String mRootKey;

    public RemoveMemberByMyselfTask(Activity activity, String rootKey, AsyncGatewayControlResponder responder) {
        super(activity, responder);
        this.mRootKey = rootKey;
    }

    @Override
    protected boolean access(Activity activity, String memberId) {
        return RemoteDatastore.get().removeMemberToRemoteWaitByMyself(activity,mRootKey,memberId, AccountManager.getInstance().getPushId());
    }
}
