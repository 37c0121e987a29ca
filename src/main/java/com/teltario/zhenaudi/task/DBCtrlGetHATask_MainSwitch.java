/*
 * Loads the main-switch home actions from RemoteDatastore. As with the general home-action loader,
 * each virtual target except 17 is moved to its source's place before the list goes to the
 * responder.
 */
package com.teltario.zhenaudi.task;

import android.app.Activity;

import com.teltario.zhenaudi.datastore.RemoteDatastore;
import com.teltario.zhenaudi.datastore.SmartHomeAction;
import com.teltario.zhenaudi.datastore.SmartHomeDevice;

import java.util.ArrayList;

public class DBCtrlGetHATask_MainSwitch extends GatewayAccessTask<Integer, ArrayList<SmartHomeAction>> {

    public DBCtrlGetHATask_MainSwitch(Activity activity, boolean bShowProgressBar, AsyncGatewayAccessResponder<ArrayList<SmartHomeAction>> responder) {
        super(activity, bShowProgressBar, responder);
    }

    @Override
    protected ArrayList<SmartHomeAction> access(Activity activity, Integer params) {
        // The Integer parameter is ignored, and only the main-switch actions are loaded.
        ArrayList<SmartHomeAction> listHomeAction = RemoteDatastore.get().getAllMainSwitchHomeActions();
        for(SmartHomeAction ha : listHomeAction){
            SmartHomeDevice spSource = ha.getSource();
            SmartHomeDevice spTarget = ha.getTarget();
            // The source and target must both be set and the target must report itself virtual
            // before its place is copied over.
            if(spSource != null && spTarget != null && spTarget.isVirtualDevice(spTarget.getId())){
                // device 17 keeps its own place
                if (spTarget.getId() != 17)
                    spTarget.setPlace(spSource.getPlace().getId());
            }
        }
        return listHomeAction;
    }
}
