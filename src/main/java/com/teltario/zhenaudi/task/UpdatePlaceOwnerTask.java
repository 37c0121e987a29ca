/*
 * Changes the owner of a place remotely by passing the SmartHomePlace object and the owner string
 * to RemoteDatastore.UpdatePlaceOwnerToRemoteWait and returning its boolean.
 */
package com.teltario.zhenaudi.task;

import android.app.Activity;

import com.teltario.zhenaudi.datastore.RemoteDatastore;
import com.teltario.zhenaudi.datastore.SmartHomePlace;

public class UpdatePlaceOwnerTask extends GatewayControlTask<UpdatePlaceOwnerTask.PlaceOwnerInfo> {
    private final static String LOG = "RemoveDeviceTask";

    /**
     * It has no constructor, so callers use the default one and set place and owner directly,
     * which only code in this package can do; unset fields stay null.
     */
    public static class PlaceOwnerInfo{
        SmartHomePlace place;
        String  owner;
    }

    public UpdatePlaceOwnerTask(Activity activity, AsyncGatewayControlResponder callback) {
        super(activity, callback);
    }

    @Override
    protected boolean access(Activity activity, PlaceOwnerInfo arg) {
        return RemoteDatastore.get().UpdatePlaceOwnerToRemoteWait(activity, arg.place, arg.owner);
    }

}
