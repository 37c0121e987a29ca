/*
 * Sends one home action update to the remote datastore as a gateway control task. Callers pack
 * fid, sid, the action id, value and control parameters and the on flag into a HomeActionInfo;
 * access unpacks it into RemoteDatastore.updateHomeActionToRemoteWait and returns that call's
 * boolean to GatewayControlTask.
 */
package com.teltario.zhenaudi.task;

import android.app.Activity;

import com.teltario.zhenaudi.datastore.RemoteDatastore;
import com.teltario.zhenaudi.datastore.SmartHomeDevice;

public class UpdateHomeActionTask extends GatewayControlTask<UpdateHomeActionTask.HomeActionInfo> {

    private final static String LOG = "UpdateHomeActionTask";

    /**
     * Plain holder whose fields are package-private, so only code in this package can read them;
     * the constructor takes fid, sid and actionId in that order.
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
     * needDismiss goes straight to GatewayControlTask; the two-argument form leaves that choice to
     * the base class.
     */
    public UpdateHomeActionTask(Activity activity, boolean needDismiss, AsyncGatewayControlResponder callback) {
        super(activity, needDismiss, callback);
    }

    public UpdateHomeActionTask(Activity activity, AsyncGatewayControlResponder callback) {
        super(activity, callback);
    }

    /**
     * The datastore call takes actionId first, then fid and sid, which is not the constructor's
     * order; swapping them here would send different ids.
     */
    @Override
    protected boolean access(Activity activity, HomeActionInfo arg) {
        return RemoteDatastore.get().updateHomeActionToRemoteWait(activity, arg.actionId, arg.fid, arg.sid, arg.valueParams, arg.controlParams, arg.actionOn);
    }

}
