/*
 * Loads every home action from RemoteDatastore in the background. Before the list goes to the
 * responder, each virtual target takes its source's place id, except target 17.
 */
package com.teltario.zhenaudi.task;

import android.app.Activity;

import com.teltario.zhenaudi.datastore.RemoteDatastore;
import com.teltario.zhenaudi.datastore.SmartHomeAction;
import com.teltario.zhenaudi.datastore.SmartHomeDevice;

import java.util.ArrayList;

public class DBCtrlGetHATask extends GatewayAccessTask<Integer, ArrayList<SmartHomeAction>> {

	public DBCtrlGetHATask(Activity activity, boolean bShowProgressBar, AsyncGatewayAccessResponder<ArrayList<SmartHomeAction>> responder) {
		super(activity, bShowProgressBar, responder);
	}

	@Override
	protected ArrayList<SmartHomeAction> access(Activity activity, Integer params) {
        // The Integer parameter is ignored, and the loaded list is adjusted in place.
        ArrayList<SmartHomeAction> listHomeAction = RemoteDatastore.get().getAllHomeActions();
        for(SmartHomeAction ha : listHomeAction){
            SmartHomeDevice spSource = ha.getSource();
            SmartHomeDevice spTarget = ha.getTarget();
            // Requires both ends to be present and the target to report itself virtual; a null
            // place on the source would throw here.
            if(spSource != null && spTarget != null && spTarget.isVirtualDevice(spTarget.getId())){
                // device 17 keeps its own place
                if (spTarget.getId() != 17)
                    spTarget.setPlace(spSource.getPlace().getId());
            }
        }
        return listHomeAction;
	}
}
