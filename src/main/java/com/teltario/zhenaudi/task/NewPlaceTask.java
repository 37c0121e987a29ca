/*
 * Creates a named place, public or not, on the remote datastore and hands its new id to the
 * responder.
 */
package com.teltario.zhenaudi.task;

import android.app.Activity;

import com.teltario.zhenaudi.datastore.RemoteDatastore;

public class NewPlaceTask extends GatewayAccessTask<NewPlaceTask.PlaceInfo, Integer> {
    private static final String LOG = "NewPlaceTask";

    public NewPlaceTask(Activity activity, AsyncGatewayAccessResponder<Integer> responder) {
        super(activity, responder);
    }

    @Override
    protected Integer access(Activity activity, PlaceInfo placeInfo) {
        int fid = RemoteDatastore.get().addNewPlaceToRemoteWait(activity, placeInfo.name, placeInfo.bPublic);
        // A negative id becomes null, which the base class reports through onFailure; zero and
        // above count as success.
        if (fid < 0) {
            return null;
        }

        return fid;
    }

    /**
     * bPublic defaults to true but is always overwritten by the constructor.
     */
    public static class PlaceInfo {
        boolean bPublic = true;
        String name;

        public PlaceInfo(String name, boolean bPublic) {
            this.bPublic = bPublic;
            this.name = name;
        }
    }
}
