/*
 * Fetches OTA download information from the account's gateway and hands the gateway's object
 * straight back as the task result.
 */
package com.teltario.zhenaudi.task;

import android.app.Activity;

import com.teltario.zhenaudi.account.AccountManager;
import com.teltario.zhenaudi.common.OtaGetDownloadInfo;

public class OtaGetDownloadInfoTask extends GatewayAccessTask<Integer, OtaGetDownloadInfo>{
    private final static String LOG = "OtaGetDownloadInfoTask";

    public OtaGetDownloadInfoTask(Activity activity, AsyncGatewayAccessResponder<OtaGetDownloadInfo> responder) {
        // The false fills the constructor slot that other tasks in this package fill from an
        // isCancelable parameter.
        super(activity, false,responder);
    }



    @Override
    protected OtaGetDownloadInfo access(Activity activity, Integer integer) {

        return AccountManager.getInstance().getGateway().otaGetDownloadInfoWait(activity);
    }

    public static class SceneInfo {
        public SceneInfo(String name,int placeId) {
            this.placeId = placeId;
            this.name = name;
        }
        int placeId;
        String name;
    }
}
