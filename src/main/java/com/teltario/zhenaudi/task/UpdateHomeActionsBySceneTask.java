/*
 * Pushes a list of SmartHomeAction entries to the remote datastore in a single call to
 * RemoteDatastore.updateHomeActionsBySceneTrigger, and hands its boolean back to
 * GatewayControlTask.
 */
package com.teltario.zhenaudi.task;

import android.app.Activity;

import com.teltario.zhenaudi.datastore.RemoteDatastore;
import com.teltario.zhenaudi.datastore.SmartHomeAction;

import java.util.ArrayList;

public class UpdateHomeActionsBySceneTask extends GatewayControlTask<ArrayList<SmartHomeAction>> {

    public UpdateHomeActionsBySceneTask(Activity activity, boolean needDismiss, AsyncGatewayControlResponder callback) {
        super(activity, needDismiss, callback);
    }

    public UpdateHomeActionsBySceneTask(Activity activity, AsyncGatewayControlResponder callback) {
        super(activity, callback);
    }

    /**
     * There is no per-action loop here; the whole list, empty or not, is passed to the datastore
     * as is.
     */
    @Override
    protected boolean access(Activity activity, ArrayList<SmartHomeAction> arg) {
        return RemoteDatastore.get().updateHomeActionsBySceneTrigger(activity, arg);
    }

}
