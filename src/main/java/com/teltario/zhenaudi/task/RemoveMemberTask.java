/*
 * Removes a member from the remote datastore, combining the root key given at construction with
 * the member id passed in as input.
 */
package com.teltario.zhenaudi.task;

import android.app.Activity;

import com.teltario.zhenaudi.datastore.RemoteDatastore;

public class RemoveMemberTask extends GatewayControlTask<String>{
    private final static String LOG = "RemoveMemberTask";
    /**
     * Held for the task's life and sent with each removal.
     */
    private String mRootKey;

    public RemoveMemberTask(Activity activity, String rootKey, AsyncGatewayControlResponder responder) {
        super(activity, responder);
        this.mRootKey = rootKey;
    }

    @Override
    protected boolean access(Activity activity, String memberId) {
        return RemoteDatastore.get().removeMemberToRemoteWait(activity,mRootKey,memberId);
    }
}
