/*
 * Renames a scene remotely. SceneNameInfo pairs a scene id with the new name, and access forwards
 * both to RemoteDatastore.updateSceneNameToRemoteWait, returning its boolean.
 */
package com.teltario.zhenaudi.task;

import android.app.Activity;

import com.teltario.zhenaudi.datastore.RemoteDatastore;

public class UpdateSceneNameTask extends GatewayControlTask<UpdateSceneNameTask.SceneNameInfo> {

    private final static String LOG = "UpdateSceneNameTask";

    public static class SceneNameInfo {
        int id;
        String name;

        public SceneNameInfo(int id, String name) {
            this.id = id;
            this.name = name;
        }
    }

    public UpdateSceneNameTask(Activity activity, AsyncGatewayControlResponder callback) {
        super(activity, callback);
    }

    /**
     * The name goes through unchanged; no trimming or empty check happens here.
     */
    @Override
    protected boolean access(Activity activity, SceneNameInfo arg) {
        return RemoteDatastore.get().updateSceneNameToRemoteWait(activity, arg.id, arg.name);
    }

}
