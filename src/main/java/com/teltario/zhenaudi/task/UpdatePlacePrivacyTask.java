/*
 * Makes a place public or private remotely, optionally with a root key. PlacePrivacyInfo holds the
 * place id, the flag and a rootKey that defaults to an empty string. access picks the datastore
 * overload by whether that key is empty.
 */
package com.teltario.zhenaudi.task;

import android.app.Activity;

import com.teltario.zhenaudi.datastore.RemoteDatastore;

import org.apache.http.util.TextUtils;

public class UpdatePlacePrivacyTask extends GatewayControlTask<UpdatePlacePrivacyTask.PlacePrivacyInfo> {

    private final static String LOG = "UpdatePlacePrivacyTask";

    public static class PlacePrivacyInfo {
        int placeId;
        boolean bPublic;
        /**
         * The empty default means the two-argument constructor always leads to the keyless
         * datastore call.
         */
        String rootKey = "";

        public PlacePrivacyInfo(int id, boolean bPublic) {
            this.placeId = id;
            this.bPublic = bPublic;
        }

        public PlacePrivacyInfo(int id, boolean bPublic, String rootKey) {
            this.placeId = id;
            this.bPublic = bPublic;
            this.rootKey = rootKey;
        }
    }

    public UpdatePlacePrivacyTask(Activity activity, AsyncGatewayControlResponder callback) {
        super(activity, callback);
    }

    /**
     * For example, new PlacePrivacyInfo(7, true) keeps rootKey empty, so
     * updatePlacePrivacyToRemoteWait(activity, 7, true) runs; new PlacePrivacyInfo(7, true, "k")
     * sends "k" as a fourth argument.
     */
    @Override
    protected boolean access(Activity activity, PlacePrivacyInfo arg) {
        return TextUtils.isEmpty(arg.rootKey) ? RemoteDatastore.get().updatePlacePrivacyToRemoteWait(activity, arg.placeId, arg.bPublic) :
                RemoteDatastore.get().updatePlacePrivacyToRemoteWait(activity, arg.placeId, arg.bPublic, arg.rootKey);
    }

}
