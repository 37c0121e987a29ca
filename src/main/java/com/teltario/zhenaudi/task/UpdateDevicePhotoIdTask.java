/*
 * Sets a device's photo id in the remote datastore, taking both ids from PhotoInfo and returning
 * the datastore's boolean.
 */
package com.teltario.zhenaudi.task;

import android.app.Activity;

import com.teltario.zhenaudi.datastore.RemoteDatastore;

public class UpdateDevicePhotoIdTask extends GatewayControlTask<UpdateDevicePhotoIdTask.PhotoInfo>{
    private final static String LOG = "UpdateDevicePhotoIdTask";

    public UpdateDevicePhotoIdTask(Activity activity, AsyncGatewayControlResponder responder) {
        super(activity, responder);
    }

    /**
     * id names the device and photoId the photo; both go to the datastore in constructor order.
     */
    public static class PhotoInfo {
        int id;
        int photoId;

        public PhotoInfo(int id, int photoId) {
            this.id = id;
            this.photoId = photoId;
        }
    }


    @Override
    protected boolean access(Activity activity, UpdateDevicePhotoIdTask.PhotoInfo photoInfo) {

        return RemoteDatastore.get().updateDevicePhotoIdToRemoteWait(activity,photoInfo.id,photoInfo.photoId);
    }
}
