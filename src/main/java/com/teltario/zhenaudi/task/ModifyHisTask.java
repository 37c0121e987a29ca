/*
 * Applies one scene's home-action changes to the remote datastore in three blocking steps, add,
 * update and remove. The task reports success only if every step that ran succeeded.
 */
package com.teltario.zhenaudi.task;

import android.app.Activity;

import com.teltario.zhenaudi.common.HomeActionInSceneInfo;
import com.teltario.zhenaudi.datastore.RemoteDatastore;

import java.util.ArrayList;

public class ModifyHisTask extends GatewayControlTask<ModifyHisTask.HisInfo> {

    public ModifyHisTask(Activity activity, AsyncGatewayControlResponder responder) {
        super(activity, responder);
    }

    public ModifyHisTask(Activity activity, boolean bIsShowProgressBar, AsyncGatewayControlResponder responder) {
		super(activity, bIsShowProgressBar, responder);
	}

	@Override
    protected boolean access(Activity activity, HisInfo hisInfo) {
        // A flag left true by a skipped step does not block overall success.
        boolean bAdded = true;
    	boolean bUpdated = true;
    	boolean bRemoved = true;

        // None of the three lists may be null, since size() is called on each.
        if(hisInfo.addHis.size() > 0) //Scene
        	bAdded = RemoteDatastore.get().addNewHisToRemoteWait(activity, hisInfo.sceneId, hisInfo.addHis);

        if(hisInfo.updateHis.size() > 0) //Scene
        	bUpdated = RemoteDatastore.get().updateHisToRemoteWait(activity, hisInfo.sceneId, hisInfo.updateHis);

        // Removal runs even after an earlier step failed; nothing already done is undone.
        if(hisInfo.removeHis.size() > 0) //Scene
        	bRemoved = RemoteDatastore.get().removeHisToRemoteWait(activity, hisInfo.sceneId, hisInfo.removeHis);

        // For example, with only removals listed, the result equals the remove call's result.
        return (bAdded && bUpdated && bRemoved);
    }

    /**
     * Holds the scene id, the home actions to add or update, and the string ids to remove.
     */
    public static class HisInfo {
        int sceneId;
        ArrayList<HomeActionInSceneInfo> addHis;
        ArrayList<HomeActionInSceneInfo> updateHis;
        ArrayList<String> removeHis;

        public HisInfo(int sceneId, ArrayList<HomeActionInSceneInfo> addHis, ArrayList<HomeActionInSceneInfo> updateHis, ArrayList<String> removeHis) {
        	this.sceneId = sceneId;
            this.addHis = addHis;
            this.updateHis = updateHis;
            this.removeHis = removeHis;
        }
    }
}
