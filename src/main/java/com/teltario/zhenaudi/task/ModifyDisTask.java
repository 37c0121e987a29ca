/*
 * Applies one scene's device changes to the remote datastore in three blocking steps, add, update
 * and remove, and reports overall success to the responder.
 */
package com.teltario.zhenaudi.task;

import android.app.Activity;

import com.teltario.zhenaudi.common.DeviceInSceneInfo;
import com.teltario.zhenaudi.datastore.RemoteDatastore;

import java.util.ArrayList;

public class ModifyDisTask extends GatewayControlTask<ModifyDisTask.DisInfo> {

    public ModifyDisTask(Activity activity, AsyncGatewayControlResponder responder) {
        super(activity, responder);
    }

    @Override
    protected boolean access(Activity activity, DisInfo disInfo) {
    	// Each flag starts true, so a step skipped for an empty list counts as success.
    	boolean bAdded = true;
    	boolean bUpdated = true;
    	boolean bRemoved = true;

        // All three lists must be non-null; an empty list skips its remote call.
        if(disInfo.addDis.size() > 0)
        	bAdded = RemoteDatastore.get().addNewDisToRemoteWait(activity, disInfo.sceneId, disInfo.addDis);

        if(disInfo.updateDis.size() > 0)
        	bUpdated = RemoteDatastore.get().updateDisToRemoteWait(activity, disInfo.sceneId, disInfo.updateDis);

        // Removal runs last and still runs if adding or updating failed.
        if(disInfo.removeDis.size() > 0)
        	bRemoved = RemoteDatastore.get().removeDisToRemoteWait(activity, disInfo.sceneId, disInfo.removeDis);
    	
        // For example, adds succeed, there are no updates and removals fail, so the result is
        // false.
        return (bAdded && bUpdated && bRemoved);
    }

    /**
     * Holds the scene id, the devices to add or update, and the string ids to remove.
     */
    public static class DisInfo {
        int sceneId;
        ArrayList<DeviceInSceneInfo> addDis;
        ArrayList<DeviceInSceneInfo> updateDis;
        ArrayList<String> removeDis;

        public DisInfo(int sceneId, ArrayList<DeviceInSceneInfo> addDis, ArrayList<DeviceInSceneInfo> updateDis, ArrayList<String> removeDis) {
        	this.sceneId = sceneId;
            this.addDis = addDis;
            this.updateDis = updateDis;
            this.removeDis = removeDis;
        }
    }
}
