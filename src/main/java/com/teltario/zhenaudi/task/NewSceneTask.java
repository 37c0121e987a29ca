/*
 * Creates a scene in the remote datastore from a name and a place id and yields the id the
 * datastore assigns.
 */
package com.teltario.zhenaudi.task;

import android.app.Activity;

import com.teltario.zhenaudi.datastore.RemoteDatastore;

public class NewSceneTask extends GatewayAccessTask<NewSceneTask.SceneInfo,Integer>{
    private final static String LOG = "NewSceneTask";

    public static class SceneInfo{
        public SceneInfo(String name,int placeId) {
            this.placeId = placeId;
            this.name = name;
        }
        int placeId;
        String name;
    }


    public NewSceneTask(Activity activity, AsyncGatewayAccessResponder<Integer> responder) {
        super(activity, responder);

    }

    @Override
    protected Integer access(Activity activity, SceneInfo sceneInfo) {
        int id;
        id=RemoteDatastore.get().addNewSceneToRemoteWait(activity,sceneInfo.name,sceneInfo.placeId);
        // A negative id means the add failed, so the result becomes null; for example -1 gives
        // null and 7 gives 7.
        if(id<0){
            return null;
        }else
            return id;
    }


}
