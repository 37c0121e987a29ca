/*
 * Renames a device in the remote datastore from a device id and new name packed in DeviceNameInfo.
 */
package com.teltario.zhenaudi.task;

import android.app.Activity;

import com.teltario.zhenaudi.datastore.RemoteDatastore;

public class UpdateDeviceNameTask extends GatewayControlTask<UpdateDeviceNameTask.DeviceNameInfo>{
    private final static String LOG = "UpdateDevicNameTask";

    public UpdateDeviceNameTask(Activity activity, AsyncGatewayControlResponder responder) {
        super(activity, responder);
    }

    public static class DeviceNameInfo {
        int deviceId;
        String  name;

        public DeviceNameInfo(int deviceId, String name) {
            this.deviceId = deviceId;
            this.name = name;
        }
    }

    @Override
    protected boolean access(Activity activity, UpdateDeviceNameTask.DeviceNameInfo deviceInfo) {

        // The datastore call takes the name before the id, the reverse of the DeviceNameInfo
        // constructor.
        return RemoteDatastore.get().updateDeviceNameToRemoteWait(activity,deviceInfo.name,deviceInfo.deviceId);
    }
}
