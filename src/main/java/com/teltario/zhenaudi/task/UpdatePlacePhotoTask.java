/*
 * Uploads a place photo as a Bitmap. PhotoInfo pairs the place id with the image, and access
 * forwards both to RemoteDatastore.updatePlacePhotoToRemoteWait, returning its boolean result.
 */
package com.teltario.zhenaudi.task;

import android.app.Activity;
import android.graphics.Bitmap;

import com.teltario.zhenaudi.datastore.RemoteDatastore;

public class UpdatePlacePhotoTask extends GatewayControlTask<UpdatePlacePhotoTask.PhotoInfo> {

    private final static String LOG = "UpdatePlacePhotoTask";

    /**
     * The constructor stores the caller's Bitmap reference as given; the image is not copied here.
     */
    public static class PhotoInfo {
        int id;
        Bitmap photo;

        public PhotoInfo(int id, Bitmap photo) {
            this.id = id;
            this.photo = photo;
        }
    }

    public UpdatePlacePhotoTask(Activity activity, AsyncGatewayControlResponder callback) {
        super(activity, callback);
    }

    @Override
    protected boolean access(Activity activity, PhotoInfo arg) {
        return RemoteDatastore.get().updatePlacePhotoToRemoteWait(activity, arg.id, arg.photo);
    }

}
