/*
 * Uploads a Bitmap as a device's photo through the remote datastore, with the device id and image
 * carried together in PhotoInfo.
 */
package com.teltario.zhenaudi.task;

import android.app.Activity;
import android.graphics.Bitmap;

import com.teltario.zhenaudi.datastore.RemoteDatastore;

public class UpdateDevicePhotoTask extends GatewayControlTask<UpdateDevicePhotoTask.PhotoInfo>{
    private final static String LOG = "UpdateDevicePhotoTask";

    public UpdateDevicePhotoTask(Activity activity, AsyncGatewayControlResponder responder) {
        super(activity, responder);
    }

    /**
     * Pairs the device id with the Bitmap; both go to the datastore in this order.
     */
    public static class PhotoInfo {
        int id;
        Bitmap  photo;

        public PhotoInfo(int id, Bitmap photo) {
            this.id = id;
            this.photo = photo;
        }
    }

    @Override
    protected boolean access(Activity activity, UpdateDevicePhotoTask.PhotoInfo deviceInfo) {

        return RemoteDatastore.get().updateDevicePhotoToRemoteWait(activity,deviceInfo.id,deviceInfo.photo);
    }
}
