/*
 * Sends a list of home actions for one scene to the remote datastore, taking the scene id from the
 * list's first entry.
 */
package com.teltario.zhenaudi.task;

import android.app.Activity;

import com.teltario.zhenaudi.common.HomeActionInSceneInfo;
import com.teltario.zhenaudi.datastore.RemoteDatastore;

import java.util.ArrayList;

public class UpdateHisTask extends GatewayControlTask<ArrayList<HomeActionInSceneInfo>>{
    private final static String LOG = "UpdateHomeActionTask";


    public UpdateHisTask(Activity activity, AsyncGatewayControlResponder responder) {
        super(activity, responder);

    }

    public UpdateHisTask(Activity activity, boolean isCancelable, AsyncGatewayControlResponder responder) {
        super(activity, isCancelable, responder);
    }


    @Override
    protected boolean access(Activity activity, ArrayList<HomeActionInSceneInfo> homeActionInSceneInfoList) {


        // An empty list throws IndexOutOfBoundsException, and a scene id that is not decimal text,
        // such as "x" or null, throws NumberFormatException; "12" becomes 12.
        return RemoteDatastore.get().updateHisToRemoteWait(activity,Integer.parseInt(homeActionInSceneInfoList.get(0).getSceneId()),homeActionInSceneInfoList);
    }
}
