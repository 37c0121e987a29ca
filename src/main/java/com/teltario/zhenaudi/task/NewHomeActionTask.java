/*
 * Creates one home action on the remote datastore in the background, from place and source ids
 * plus value and control parameters. The responder learns only whether it was created.
 */
package com.teltario.zhenaudi.task;

import android.app.Activity;

import com.teltario.zhenaudi.datastore.RemoteDatastore;
import com.teltario.zhenaudi.datastore.SmartHomeDevice;

public class NewHomeActionTask extends GatewayControlTask<NewHomeActionTask.HomeActionInfo> {
    private static final String LOG = "NewPlaceTask";

    public NewHomeActionTask(Activity activity, AsyncGatewayControlResponder responder) {
        super(activity, responder);
    }

    @Override
    protected boolean access(Activity activity, HomeActionInfo actionInfo) {
        // Blocks until the remote store answers; its boolean maps straight to onSuccess or
        // onFailure.
        return RemoteDatastore.get().addNewHomeActionToRemoteWait(activity, actionInfo.fid, actionInfo.sid, actionInfo.valueParams, actionInfo.controlParams);
    }

    /**
     * The constructor sets the ids and both parameter objects; triggerEvent is left null.
     */
    public static class HomeActionInfo {
        String triggerEvent = null;
        SmartHomeDevice.ValueParams valueParams = null;
        SmartHomeDevice.ControlParams controlParams = null;
        int fid, sid;
        public HomeActionInfo(int fid, int sid, SmartHomeDevice.ValueParams valueParams, SmartHomeDevice.ControlParams controlParams) {
            this.fid = fid;
            this.sid = sid;
            this.valueParams = valueParams;
            this.controlParams = controlParams;
        }
    }
}
