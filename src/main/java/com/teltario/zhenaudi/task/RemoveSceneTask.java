/*
 * Removes a scene from the remote datastore and, once that succeeds, deletes the local SQL rows
 * tied to the scene id.
 */
package com.teltario.zhenaudi.task;

import android.app.Activity;

import com.teltario.zhenaudi.datastore.RemoteDatastore;
import com.teltario.zhenaudi.datastore.SmartHomeSQL;

public class RemoveSceneTask extends GatewayControlTask<RemoveSceneTask.SceneInfo>{
    private final static String LOG = "RemoveSceneTask";


    public RemoveSceneTask(Activity activity, AsyncGatewayControlResponder responder) {
        super(activity, responder);

    }

    /**
     * The constructor takes the scene id first, while the remote call below takes the place id
     * first.
     */
    public static class SceneInfo {
        int sceneId,placeId;

        public SceneInfo(int sceneId,int placeId) {
            this.sceneId = sceneId;
            this.placeId = placeId;
        }
    }

    @Override
    protected boolean access(Activity activity, RemoveSceneTask.SceneInfo sceneInfo) {
        SmartHomeSQL smartHomeSQL=new SmartHomeSQL();

        boolean removed = RemoteDatastore.get().removeSceneToRemoteWait(activity,sceneInfo.placeId,sceneInfo.sceneId);
        // Local rows are deleted only after the remote removal succeeds, so a failure leaves them
        // in place.
        if (removed) {
            smartHomeSQL.DeleteDisBySceneId(sceneInfo.sceneId);
        }
        return removed;
    }
}
