/*
 * Deletes the place whose id is the Integer input from the remote datastore; the datastore's
 * boolean is passed back unchanged as the task result.
 */
package com.teltario.zhenaudi.task;

import android.app.Activity;

import com.teltario.zhenaudi.datastore.RemoteDatastore;

public class RemovePlaceTask extends GatewayControlTask<Integer>{
    private final static String LOG = "RemoveDeviceTask";


    public RemovePlaceTask(Activity activity, AsyncGatewayControlResponder responder) {
        super(activity, responder);

    }

    @Override
    protected boolean access(Activity activity, Integer data) {
        return RemoteDatastore.get().removePlaceToRemoteWait(activity,data);
    }
}
