/*
 * Deletes the home action whose id is the Integer input from the remote datastore, reporting the
 * datastore's boolean as success or failure.
 */
package com.teltario.zhenaudi.task;

import android.app.Activity;

import com.teltario.zhenaudi.datastore.RemoteDatastore;

public class RemoveHomeActionTask extends GatewayControlTask<Integer>{
    private final static String LOG = "RemoveDeviceTask";


    public RemoveHomeActionTask(Activity activity, AsyncGatewayControlResponder responder) {
        super(activity, responder);

    }

    @Override
    protected boolean access(Activity activity, Integer data) {
        return RemoteDatastore.get().removeHomeActionToRemoteWait(activity, data);
    }
}
