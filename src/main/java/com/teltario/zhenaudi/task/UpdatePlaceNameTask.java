/*
 * Renames a place remotely. PlaceNameInfo pairs a place id with the new name, and access forwards
 * both to RemoteDatastore.updatePlaceNameToRemoteWait, returning its boolean to
 * GatewayControlTask.
 */
package com.teltario.zhenaudi.task;

import android.app.Activity;

import com.teltario.zhenaudi.datastore.RemoteDatastore;

public class UpdatePlaceNameTask extends GatewayControlTask<UpdatePlaceNameTask.PlaceNameInfo> {
    private final static String LOG = "UpdatePlaceNameTask";

    public static class PlaceNameInfo {
        int id;
        String name;

        public PlaceNameInfo(int id, String name) {
            this.id = id;
            this.name = name;
        }
    }

    public UpdatePlaceNameTask(Activity activity, AsyncGatewayControlResponder callback) {
        super(activity, callback);
    }

    /**
     * The name is forwarded unchanged; no trimming or empty check happens here.
     */
    @Override
    protected boolean access(Activity activity, PlaceNameInfo arg) {
        return RemoteDatastore.get().updatePlaceNameToRemoteWait(activity, arg.id, arg.name);
    }
}
