/*
 * Keeps the app in sync with the gateway over a WebSocket to 127.0.0.1. A repeating timer polls
 * the gateway's OTA status until its build number parses to at least the minimum. It then records
 * whether WebSockets are enabled and creates a WSClientMgr, which reports back through the
 * listener callbacks here. Each incoming JSON event becomes a WSMsg subtype and goes to
 * WSMsgDataSyncDBTask together with the shared SmartHomeSQL and read-write lock. Sync results and
 * connectivity changes are broadcast as intents through the remembered activity, and the static
 * support flag gates Start and Stop, so a version check must succeed before they act.
 */
package com.teltario.zhenaudi.websocket;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.teltario.zhenaudi.account.AccountManager;
import com.teltario.zhenaudi.common.GlobalProperty;
import com.teltario.zhenaudi.common.OtaStatusInfo;
import com.teltario.zhenaudi.datastore.SmartHomeSQL;
import com.teltario.zhenaudi.task.AsyncGatewayAccessResponder;
import com.teltario.zhenaudi.task.OtaGetStatusTask;
import com.teltario.zhenaudi.websocket.wsMsg.WSMsg;
import com.teltario.zhenaudi.websocket.wsMsg.WSMsg_DevAdd;
import com.teltario.zhenaudi.websocket.wsMsg.WSMsg_DevAttrAdd;
import com.teltario.zhenaudi.websocket.wsMsg.WSMsg_DevAttrChanged;
import com.teltario.zhenaudi.websocket.wsMsg.WSMsg_DevChanged;
import com.teltario.zhenaudi.websocket.wsMsg.WSMsg_DevRemove;
import org.java_websocket.handshake.ServerHandshake;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RemoteDatastoreForWS implements WSClientMgr.WSClientMgrListener {
    private static final String LOG_TAG = RemoteDatastoreForWS.class.getSimpleName();

    /**
     * Compared as a long with the value built by parseBuildNumber, so both must be digit strings
     * that fit a long.
     */
    private static final String MINIMUM_SUPPORT_WS_GW_VERSION = "201601199667";
    /**
     * With the 10000 ms timer period, 30 tries span about 300 seconds, matching the five minutes
     * noted here.
     */
    private static final int MAXIMUM_TRY_COUNT_FOR_CHK_GW = 30; // 5 (mins)

    private Timer mCheckGWVersionTimer = null;
    /**
     * Counts polls of the gateway version; reset to 0 when a supported gateway leads to a new
     * manager.
     */
    private int mNowTryCount = 0;

    // ------------ Singleton
    private static RemoteDatastoreForWS mInstance;
    private RemoteDatastoreForWS() {}

    /**
     * Creates the instance lazily and runs initialize once, so the SQL helper and lock exist
     * before any sync task is built.
     */
    public static RemoteDatastoreForWS getInstance() {
        if(mInstance == null) {
            mInstance = new RemoteDatastoreForWS();
            mInstance.initialize();
        }
        return mInstance;
    }

    /**
     * Held weakly so a finished activity can be collected; broadcasts are skipped when it is gone,
     * while manager creation passes whatever get() returns.
     */
    public void setActivity(Activity activity) {
        mActivity = new WeakReference<>(activity);
    }

    // ------------ Members
    private static WSClientMgr mWSMgrInstance;
    /**
     * Static and handed to every WSMsgDataSyncDBTask, so database writes from separate events
     * share one lock.
     */
    private static ReadWriteLock mLock;
    private static SmartHomeSQL mSQL;
    private WeakReference<Activity> mActivity = new WeakReference<>(null);
    private String mNowGWVersion;
    /**
     * Written only by the version check; while it is false, Start and Stop do nothing.
     */
    private static boolean mbIsSupportWS;

    private void initialize() {
        mSQL = new SmartHomeSQL();
        mLock = new ReentrantReadWriteLock();
    }

    /**
     * Polls at once and then every 10 seconds on the timer's own thread. The timer is cancelled on
     * the first successful status reply or after the try limit; a failed reply leaves it running,
     * so the next tick retries.
     */
    public void checkGatewaySupportedAndConnect() {
        mCheckGWVersionTimer = new Timer();
        mCheckGWVersionTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                checkGWVersionSupportWS();
            }
        }, 0, 10000);
    }

    /**
     * Recreates the manager after Stop, but only once a version check has set the support flag; an
     * existing manager is kept.
     */
    public void Start() {
        if (mWSMgrInstance == null && mbIsSupportWS) {
            mWSMgrInstance = new WSClientMgr("127.0.0.1", mActivity.get());
            mWSMgrInstance.SetListener(this);
        }
    }

    public void Stop() {
        if(mWSMgrInstance != null && mbIsSupportWS) {
            mWSMgrInstance.Destroy();
            mWSMgrInstance = null;
        }
    }

    public static boolean isWSSupported() {
        return mbIsSupportWS;
    }

    /**
     * Runs on each timer tick; the 31st call cancels the timer without asking the gateway.
     */
    private void checkGWVersionSupportWS() {
        mNowTryCount ++;
        if (mNowTryCount > MAXIMUM_TRY_COUNT_FOR_CHK_GW) {
            Timer timer = mCheckGWVersionTimer;
            mCheckGWVersionTimer = null;
            if (timer != null) {
                timer.cancel();
            }
            return;
        }
        OtaGetStatusTask task = new OtaGetStatusTask(null, new AsyncGatewayAccessResponder<OtaStatusInfo>() {
            @Override
            public void onSuccess(OtaStatusInfo result) {
                // Clearing the field before cancel means any later path that reads it finds null
                // and skips its own cancel.
                Timer timer = mCheckGWVersionTimer;
                mCheckGWVersionTimer = null;
                if (timer != null) {
                    timer.cancel();
                }
                mNowGWVersion = parseBuildNumber(result.getBuildnumber());

                // An empty parse result means the build number had too few parts, which counts as
                // unsupported and clears the flag.
                if (!mNowGWVersion.isEmpty() && Long.parseLong(mNowGWVersion) >= Long.parseLong(MINIMUM_SUPPORT_WS_GW_VERSION)) {
                    // A manager is created only when none exists and the account has a gateway;
                    // otherwise the support flag keeps its earlier value.
                    if (mWSMgrInstance == null && AccountManager.getInstance().getGateway() != null) {
                        // Support also requires the global enable switch, so a new enough gateway
                        // can still leave WebSockets off.
                        mbIsSupportWS = GlobalProperty.ENABLE_WS;
                        mNowTryCount = 0;
                        if (mbIsSupportWS) {
                            mWSMgrInstance = new WSClientMgr("127.0.0.1", mActivity.get());
                            mWSMgrInstance.SetListener(RemoteDatastoreForWS.this);
                        }
                    }
                } else {
                    mbIsSupportWS = false;
                }
            }
            @Override
            public void onFailure() {
            }
        });
        task.execute(Integer.valueOf(1));
    }

    /**
     * Joins the fifth underscore-separated field with the first four characters of the sixth:
     * "p_q_r_s_1234_5678x" gives "12345678". Fewer than six fields, or a sixth field shorter than
     * four characters, gives an empty string.
     */
    private String parseBuildNumber(String buildNumber) {
        String[] arraySequence;
        String finalSequence = "";
        arraySequence = buildNumber.split("_");
        if (arraySequence.length >= 6 && arraySequence[5].length() >= 4) {
            finalSequence += arraySequence[4];
            finalSequence += arraySequence[5].substring(0, 4);
        }

        return finalSequence;
    }

    @Override
    public void onOpen(ServerHandshake handshakedata) {
        // A completed handshake is reported as gateway connected.
        notifyConnection();
    }

    @Override
    public void onMessage(String message) {
        // Unparseable text yields no object, and the message is dropped.
        JSONObject data = JsonHelp.CreateJObj(message);
        if (data != null) {
            String strCmd = JsonHelp.GetJString(data, "command");
            Log.d("yoie_ota", "WS strCmd = " + strCmd);
            // The keep-alive event refreshes connectivity; it still reaches handleMsg, which has
            // no branch for it and so syncs nothing.
            if (strCmd.equals("evalive")) {
                notifyConnection();
            }
            handleMsg(data);
        }
    }

    @Override
    public void onClose(int code, String reason, boolean remote) {
        notifyDisconnection();
    }

    /**
     * Errors do not change the reported state; disconnection is reported only from onClose and
     * onTimeout.
     */
    @Override
    public void onError(Exception ex) {

    }

    @Override
    public void onTimeout(Exception ex) {
        notifyDisconnection();
    }

    private void notifyDisconnection() {
        // Disconnection broadcasts can be suppressed by a global switch, whereas connection
        // broadcasts are sent whenever the activity exists.
        if (!GlobalProperty.IGNORE_NETWORK_DISCONNECT_NOTIFY && mActivity.get() != null) {
            Intent intent = new Intent();
            intent.setAction("com.teltario.zhenaudi.datastore.DatastoreService.GatewayConnectivity");
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            intent.putExtra("IsGatewayConnect", false);
            mActivity.get().sendBroadcast(intent);
        }
    }

    public void notifyConnection() {
        if (mActivity.get() == null) {
            return;
        }
        Intent intent = new Intent();
        intent.setAction("com.teltario.zhenaudi.datastore.DatastoreService.GatewayConnectivity");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("IsGatewayConnect", true);
        mActivity.get().sendBroadcast(intent);
    }

    /**
     * Reads the endpoint ID from the first array element and falls back to "0" when the element or
     * key is missing.
     */
    private String getEndpointIDForCompatible(JSONArray attInfo) {
        String strEndpointID = "0";
        try {
            JSONObject attrinfo = attInfo.getJSONObject(0);
            strEndpointID = attrinfo.getString("zbendpointid");
        } catch (JSONException e) {}

        return strEndpointID;
    }

    /**
     * Object form of the same "0" fallback, used for the zbinfo block of an added device.
     */
    private String getEndpointIDForCompatible(JSONObject attInfo) {
        String strEndpointID = "0";
        try {
            strEndpointID = String.valueOf(attInfo.getInt("zbendpointid"));
        } catch (JSONException e) {}

        return strEndpointID;
    }

    /**
     * Maps the command to a WSMsg built from the first element of its info array; further elements
     * are ignored. A missing required key throws JSONException, which is caught at the end and
     * drops the whole event. Unknown commands and empty arrays leave data null, so nothing is
     * synced.
     */
    private void handleMsg(JSONObject jData) {
        if (jData == null) return;

        try {
            JSONArray attInfo, devInfo;
            WSMsg data = null;
            String strCmd = jData.getString("command");
            if (strCmd != null) {
                if (strCmd.equals("evattrchanged")) {
                    String dataType="", nodeID="", value="", clusterID="", attriID="", deviceID="", eui="";
                    attInfo = jData.getJSONArray("attrinfo");

                    if (attInfo != null && attInfo.length() > 0) {
                        dataType = String.valueOf(attInfo.getJSONObject(0).getInt("zbattrdatatype"));
                        nodeID = String.valueOf(attInfo.getJSONObject(0).getInt("zbnodeid"));
                        value = attInfo.getJSONObject(0).getString("zbattrvalue");
                        clusterID = String.valueOf(attInfo.getJSONObject(0).getInt("zbclusterid"));
                        attriID = String.valueOf(attInfo.getJSONObject(0).getInt("zbattrid"));
                        deviceID = String.valueOf(attInfo.getJSONObject(0).getInt("deviceid"));
                        eui = attInfo.getJSONObject(0).getString("zbeui64");

                        // Unlike the fields above, the endpoint ID may be absent without
                        // discarding the event.
                        String strEndpointID = getEndpointIDForCompatible(attInfo); // Note: Compatible for old version

                        data = new WSMsg_DevAttrChanged(strCmd, deviceID, eui, strEndpointID, attriID, clusterID, nodeID, dataType, value);
                    }
                } else if (strCmd.equals("evattradd")) {
                    String dataType="", nodeID="", value="", clusterID="", attriID="", deviceID="", eui="";
                    attInfo = jData.getJSONArray("attrinfo");

                    if ((attInfo != null) && (attInfo.length() > 0)) {
                        dataType = String.valueOf(attInfo.getJSONObject(0).getInt("zbattrdatatype"));
                        nodeID = String.valueOf(attInfo.getJSONObject(0).getInt("zbnodeid"));
                        value = attInfo.getJSONObject(0).getString("zbattrvalue");
                        clusterID = String.valueOf(attInfo.getJSONObject(0).getInt("zbclusterid"));
                        attriID = String.valueOf(attInfo.getJSONObject(0).getInt("zbattrid"));
                        deviceID = String.valueOf(attInfo.getJSONObject(0).getInt("deviceid"));
                        eui = attInfo.getJSONObject(0).getString("zbeui64");

                        String strEndpointID = getEndpointIDForCompatible(attInfo); // Note: Compatible for old version

                        data = new WSMsg_DevAttrAdd(strCmd, deviceID, eui, strEndpointID, attriID, clusterID, nodeID, dataType, value);
                    }
                } else if (strCmd.equals("evdevadd")) {
                    String typeID="", classID="", photoID="", devName="", placeID="", deviceID="", timeAdded="", devStatus="";
                    devInfo = jData.getJSONArray("deviceinfo");

                    if ((devInfo != null) && (devInfo.length() > 0)) {
                        deviceID = String.valueOf(devInfo.getJSONObject(0).getInt("deviceid"));
                        devName = devInfo.getJSONObject(0).getString("devicename");
                        placeID = String.valueOf(devInfo.getJSONObject(0).getInt("placeid"));
                        photoID = String.valueOf(devInfo.getJSONObject(0).getInt("photoid"));
                        // The added time is read as a long, while the other numeric fields are
                        // ints.
                        timeAdded = String.valueOf(devInfo.getJSONObject(0).getLong("timeadded"));
                        devStatus = String.valueOf(devInfo.getJSONObject(0).getInt("devicestatus"));
                        typeID = String.valueOf(devInfo.getJSONObject(0).getInt("deviceowner"));
                        // Device type is optional; when absent, the class is "0".
                        try {
                            classID = String.valueOf(devInfo.getJSONObject(0).getInt("devicetype"));
                            if (classID == null || classID.isEmpty())
                                classID = "0";
                        } catch (JSONException e) {
                            classID = "0";
                        }

                        JSONObject zbInfo = devInfo.getJSONObject(0).getJSONObject("zbinfo");
                        String nodeID="", eui="", zbDeviceID="", profileID="", endpointID="";
                        ArrayList<WSMsg_DevAdd.ClusterPair> clusterPairs = new ArrayList<>();
                        if (zbInfo != null) {
                            nodeID = String.valueOf(zbInfo.getInt("zbnodeid"));
                            eui = zbInfo.getString("zbeui64");
                            zbDeviceID = String.valueOf(zbInfo.getInt("zbdeviceid"));
                            profileID = String.valueOf(zbInfo.getInt("zbprofileid"));

                            String strEndpointID = getEndpointIDForCompatible(zbInfo); // Note: Compatible for old version

                            JSONArray clusterInfo = zbInfo.getJSONArray("zbclusterinfo");
                            // Each entry becomes one ClusterPair of cluster ID and direction, kept
                            // in array order.
                            for (int j = 0; j < clusterInfo.length(); j ++) {
                                String nowClusterID = String.valueOf(clusterInfo.getJSONObject(j).getInt("zbclusterid"));
                                String nowClusterDir = String.valueOf(clusterInfo.getJSONObject(j).getInt("zbclusterdir"));
                                clusterPairs.add(new WSMsg_DevAdd.ClusterPair(nowClusterID, nowClusterDir));
                            }

                            data = new WSMsg_DevAdd(strCmd, deviceID, devName, typeID, placeID, photoID, timeAdded, devStatus, classID, nodeID, eui, zbDeviceID, profileID, strEndpointID, clusterPairs);
                        }			
                        else 
                        {
                            // Taken only when zbinfo is null: the Zigbee fields stay empty, the
                            // endpoint ID is an empty string rather than "0", and the cluster list
                            // is empty.
                            data = new WSMsg_DevAdd(strCmd, deviceID, devName, typeID, placeID, photoID, timeAdded, devStatus, classID, nodeID, eui, zbDeviceID, profileID, endpointID, clusterPairs);
                        }
                    }
                } else if (strCmd.equals("evdevremove")) {
                    String deviceID="";
                    devInfo = jData.getJSONArray("deviceinfo");

                    if ((devInfo != null) && (devInfo.length() > 0)) {
                        deviceID = String.valueOf(devInfo.getJSONObject(0).getInt("deviceid"));
                        data = new WSMsg_DevRemove(strCmd, deviceID);
                    }
                } else if (strCmd.equals("evdevchanged")) {
                    String deviceID="", devName="", placeID="", photoID="", status="";
                    devInfo = jData.getJSONArray("deviceinfo");

                    // Only deviceid is required here; every other field stays an empty string when
                    // its key is absent.
                    if ((devInfo != null) && (devInfo.length() > 0)) {
                        deviceID = String.valueOf(devInfo.getJSONObject(0).getInt("deviceid"));
                        try {
                            devName = devInfo.getJSONObject(0).getString("devicename");
                        } catch (JSONException e) {
                        }
                        try {
                            placeID = String.valueOf(devInfo.getJSONObject(0).getInt("placeid"));
                        } catch (JSONException e) {
                        }
                        try {
                            photoID = String.valueOf(devInfo.getJSONObject(0).getInt("photoid"));
                        } catch (JSONException e) {
                        }
                        try {
                            status = String.valueOf(devInfo.getJSONObject(0).getInt("status"));
                        } catch (JSONException e) {
                        }

                        data = new WSMsg_DevChanged(strCmd, deviceID, devName, placeID, photoID, status);
                    }
                }
            }

            doMsgSyncDBTask(data);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Hands the message to WSMsgDataSyncDBTask with the shared SQL helper and lock, so it writes
     * under the same lock as every other event. On success it broadcasts the syncRemote action if
     * the activity still exists; failures send nothing.
     */
    private void doMsgSyncDBTask(WSMsg data) {
        if (data == null) return;

        WSMsgDataSyncDBTask task = new WSMsgDataSyncDBTask(new WSMsgDataSyncDBTask.WSMsgDataHandleResponser() {
            @Override
            public void onSuccess() {
                Activity act = mActivity.get();
                if (act != null) {
                    Intent intent = new Intent();
                    intent.setAction("com.teltario.zhenaudi.datastore.DatastoreService.syncRemote");
                    intent.addCategory(Intent.CATEGORY_DEFAULT);
                    act.sendBroadcast(intent);
                }
            }

            @Override
            public void onFailure() {

            }
        }, mSQL, mLock);
        task.execute(data);
    }
}
