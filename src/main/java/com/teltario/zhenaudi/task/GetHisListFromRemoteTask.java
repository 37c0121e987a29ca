/*
 * Fetches the list of home actions for one place from the gateway in the background, keyed by
 * place id.
 */
package com.teltario.zhenaudi.task;

import android.app.Activity;

import com.teltario.zhenaudi.account.AccountManager;
import com.teltario.zhenaudi.datastore.SmartHomeHis;

import java.util.ArrayList;

public class GetHisListFromRemoteTask extends GatewayAccessTask<Integer, ArrayList<SmartHomeHis>> {

    public GetHisListFromRemoteTask(Activity activity, AsyncGatewayAccessResponder<ArrayList<SmartHomeHis>> responder) {
        super(activity, responder);
    }

    public GetHisListFromRemoteTask(Activity activity, boolean bShowProgress, AsyncGatewayAccessResponder<ArrayList<SmartHomeHis>> responder) {
        super(activity, bShowProgress, responder);
    }

    @Override
    protected ArrayList<SmartHomeHis> access(Activity activity, Integer fid) {
        // The place id is sent as its decimal string, for example 5 becomes "5"; a null result
        // goes to onFailure.
        return AccountManager.getInstance().getGateway().placeSceneGetHomeActionsWait(activity, String.valueOf(fid));
    }
}
