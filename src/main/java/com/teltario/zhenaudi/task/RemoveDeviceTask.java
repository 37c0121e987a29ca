/*
 * Removes the device whose id is the Integer input from the remote datastore and returns the
 * datastore's boolean answer as the task result.
 */
package com.teltario.zhenaudi.task;

import android.app.Activity;

import com.teltario.zhenaudi.datastore.RemoteDatastore;

public class RemoveDeviceTask extends GatewayControlTask<Integer>{
    private final static String LOG = "RemoveDeviceTask";


    public RemoveDeviceTask(Activity activity, AsyncGatewayControlResponder responder) {
        super(activity, responder);

    }

    @Override
    protected boolean access(Activity activity, Integer data) {
        return RemoteDatastore.get().removeDeviceToRemoteWait(activity,data);
    }
}
