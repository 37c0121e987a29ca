/*
 * Sets the photo id of a place remotely. PhotoInfo pairs a place id with a photo id, and access
 * forwards both to updatePlacePhotoIdToRemoteWait, returning its boolean.
 */
package com.teltario.zhenaudi.task;

import android.app.Activity;

import com.teltario.zhenaudi.datastore.RemoteDatastore;

public class UpdatePlacePhotoIdTask extends GatewayControlTask<UpdatePlacePhotoIdTask.PhotoInfo> {

    private final static String LOG = "UpdatePlacePhotoIdTask";

    /**
     * Both values are ints, and the constructor's second parameter is stored as photoId. Unlike
     * UpdatePlacePhotoTask, no image data goes with this request.
     */
    public static class PhotoInfo {
        int id;
        int photoId;

        public PhotoInfo(int id, int photo) {
            this.id = id;
            this.photoId = photo;
        }
    }

    public UpdatePlacePhotoIdTask(Activity activity, AsyncGatewayControlResponder callback) {
        super(activity, callback);
    }

    @Override
    protected boolean access(Activity activity, PhotoInfo arg) {
        return RemoteDatastore.get().updatePlacePhotoIdToRemoteWait(activity, arg.id, arg.photoId);
    }
}
