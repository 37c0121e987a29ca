/*
 * Uploads the Bitmap input as the account photo via the remote datastore, whose boolean answer
 * becomes the task's success or failure.
 */
package com.teltario.zhenaudi.task;

import android.app.Activity;
import android.graphics.Bitmap;

import com.teltario.zhenaudi.datastore.RemoteDatastore;

public class UpdateAccountPhotoTask extends GatewayControlTask<Bitmap>{
    private final static String LOG = "UpdateDevicePhotoTask";

    public UpdateAccountPhotoTask(Activity activity, AsyncGatewayControlResponder responder) {
        super(activity, responder);
    }


    @Override
    protected boolean access(Activity activity, Bitmap bitmap) {

        return RemoteDatastore.get().updateAccountPhotoToRemoteWait(activity,bitmap);
    }
}
