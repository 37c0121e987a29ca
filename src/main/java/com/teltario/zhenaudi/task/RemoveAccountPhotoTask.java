/*
 * Removes the account photo from the remote datastore; the String input is not read, and the
 * datastore's boolean is the task result.
 */
package com.teltario.zhenaudi.task;

import android.app.Activity;

import com.teltario.zhenaudi.datastore.RemoteDatastore;

public class RemoveAccountPhotoTask extends GatewayControlTask<String>{
    public RemoveAccountPhotoTask(Activity activity, AsyncGatewayControlResponder responder) {
        super(activity, responder);
    }

    @Override
    protected boolean access(Activity activity, String s) {
        return RemoteDatastore.get().removeAccountPhotoToRemote(activity);
    }
}
