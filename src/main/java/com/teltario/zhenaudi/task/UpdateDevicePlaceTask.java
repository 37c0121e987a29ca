/*
 * Moves a device to another place in the remote datastore, taking the device id and place id from
 * DevicePlaceInfo and returning the datastore's boolean as the result.
 */
package com.teltario.zhenaudi.task;

import android.app.Activity;

import com.teltario.zhenaudi.datastore.RemoteDatastore;

public class UpdateDevicePlaceTask extends GatewayControlTask<UpdateDevicePlaceTask.DevicePlaceInfo>{
    private final static String LOG = "UpdateDevicNameTask";

    public UpdateDevicePlaceTask(Activity activity, AsyncGatewayControlResponder responder) {
        super(activity, responder);
    }

    public static class DevicePlaceInfo {
        int deviceId;
        int  placeId;

        public DevicePlaceInfo(int deviceId, int placeId) {
            this.deviceId = deviceId;
            this.placeId = placeId;
        }
    }

    @Override
    protected boolean access(Activity activity, UpdateDevicePlaceTask.DevicePlaceInfo deviceInfo) {

        // Argument order matches the holder: device id first, place id second.
        return RemoteDatastore.get().updateDevicePlaceToRemoteWait(activity,deviceInfo.deviceId,deviceInfo.placeId);
    }
}
