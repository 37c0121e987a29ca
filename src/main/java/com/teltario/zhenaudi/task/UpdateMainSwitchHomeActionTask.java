/*
 * Sends a main-switch home action update through
 * RemoteDatastore.updateMainSwitchHomeActionToRemoteWait. A HomeActionInfo carries the ids,
 * parameters and on flag; access unpacks it and returns the datastore's boolean to
 * GatewayControlTask.
 */
package com.teltario.zhenaudi.task;

import android.app.Activity;

import com.teltario.zhenaudi.datastore.RemoteDatastore;
import com.teltario.zhenaudi.datastore.SmartHomeDevice;

public class UpdateMainSwitchHomeActionTask extends GatewayControlTask<UpdateMainSwitchHomeActionTask.HomeActionInfo> {

    private final static String LOG = "UpdateMainSwitchHomeActionTask";

    /**
     * This is a separate type from UpdateHomeActionTask.HomeActionInfo even though the fields
     * match, so an object of one cannot be given to the other task.
     */
    public static class HomeActionInfo {
        int                             fid;
        int                             sid;
        int                             actionId;
        SmartHomeDevice.ValueParams     valueParams;
        SmartHomeDevice.ControlParams   controlParams;
        boolean                         actionOn;

        public HomeActionInfo(int fid, int sid, int actionId, SmartHomeDevice.ValueParams valueParams, SmartHomeDevice.ControlParams controlParams, boolean actionOn) {
            this.fid = fid;
            this.sid = sid;
            this.valueParams = valueParams;
            this.controlParams = controlParams;
            this.actionId = actionId;
            this.actionOn = actionOn;
        }
    }

    /**
     * This is the only constructor, so callers cannot pass needDismiss to this task.
     */
    public UpdateMainSwitchHomeActionTask(Activity activity, AsyncGatewayControlResponder callback) {
        super(activity, callback);
    }

    /**
     * Arguments go out in fid, sid, actionId order, which differs from the call in
     * UpdateHomeActionTask.
     */
    @Override
    protected boolean access(Activity activity, HomeActionInfo arg) {
        return RemoteDatastore.get().updateMainSwitchHomeActionToRemoteWait(activity, arg.fid, arg.sid, arg.actionId, arg.valueParams, arg.controlParams, arg.actionOn);
    }

}
