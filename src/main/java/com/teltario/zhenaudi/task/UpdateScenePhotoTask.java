/*
 * Uploads a scene photo. PhotoInfo pairs the scene id with a Bitmap, and access forwards both to
 * RemoteDatastore.updateScenePhotoToRemoteWait, returning its boolean to GatewayControlTask.
 */
package com.teltario.zhenaudi.task;

import android.app.Activity;
import android.graphics.Bitmap;

import com.teltario.zhenaudi.datastore.RemoteDatastore;

public class UpdateScenePhotoTask extends GatewayControlTask<UpdateScenePhotoTask.PhotoInfo> {

    private final static String LOG = "UpdateDevicePhotoTask";

    /**
     * This is a separate type from UpdatePlacePhotoTask.PhotoInfo even though the fields match;
     * the Bitmap reference is stored as given.
     */
    public static class PhotoInfo {
        int id;
        Bitmap photo;

        public PhotoInfo(int id, Bitmap photo) {
            this.id = id;
            this.photo = photo;
        }
    }

    public UpdateScenePhotoTask(Activity activity, AsyncGatewayControlResponder callback) {
        super(activity, callback);
    }

    @Override
    protected boolean access(Activity activity, PhotoInfo arg) {
        return RemoteDatastore.get().updateScenePhotoToRemoteWait(activity, arg.id, arg.photo);
    }

}
