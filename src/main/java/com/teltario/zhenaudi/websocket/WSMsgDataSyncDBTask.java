/*
 * Applies one websocket event message to the local SmartHomeSQL store on a background thread and
 * reports the outcome to a WSMsgDataHandleResponser on the UI thread. doInBackground passes the
 * first message to handleMsg, which picks a sqlCmd helper by the message's command string and
 * casts the message to the matching WSMsg subclass. Each helper holds the write lock of the
 * caller's ReadWriteLock while it touches the database, so anything sharing that lock waits. Only
 * five commands change the database; every other command leaves the result false and ends in
 * onFailure.
 */
package com.teltario.zhenaudi.websocket;

import android.os.AsyncTask;
import android.util.Log;

import com.teltario.zhenaudi.datastore.SmartHomeSQL;
import com.teltario.zhenaudi.websocket.wsMsg.WSMsg;
import com.teltario.zhenaudi.websocket.wsMsg.WSMsg_DevAdd;
import com.teltario.zhenaudi.websocket.wsMsg.WSMsg_DevAttrAdd;
import com.teltario.zhenaudi.websocket.wsMsg.WSMsg_DevAttrChanged;
import com.teltario.zhenaudi.websocket.wsMsg.WSMsg_DevChanged;
import com.teltario.zhenaudi.websocket.wsMsg.WSMsg_DevRemove;

import java.util.ArrayList;
import java.util.concurrent.locks.ReadWriteLock;

public class WSMsgDataSyncDBTask extends AsyncTask<WSMsg, Integer, Boolean> {
    private static final String LOG = "WSMsgDataSyncDBTask";

    interface WSMsgDataHandleResponser {
        /**
         * @description If AsynTask.onPostExecute() return true, then carried out this callback to inform caller
         */
        void onSuccess();
        /**
         * @description If AsynTask.onPostExecute() return false, then carried out this callback to inform caller
         */
        void onFailure();
    }

    private WSMsgDataHandleResponser mResponser = null;
    private SmartHomeSQL mSQL = null;
    /**
     * Supplied by the caller and shared with other users of the same database; only its write lock
     * is taken here.
     */
    private ReadWriteLock mLock = null;

    /**
     * @description : Caller should implement the WSMsgDataHandleResponser interface to know whether the AsyncTask works or not.
     */
    public WSMsgDataSyncDBTask(WSMsgDataHandleResponser responser, SmartHomeSQL sql, ReadWriteLock lock){
        mResponser = responser;
        mSQL = sql;
        mLock = lock;
    }

    @Override
    protected void onPreExecute() {}

    @Override
    protected Boolean doInBackground(WSMsg... params) {
        // Only the first message is handled; extra arguments are ignored, and a call with no
        // message counts as a failure.
        if (params.length <= 0) {
            return false;
        }

        return (handleMsg(params[0]));
    }

    @Override
    protected void onPostExecute(Boolean result) {
        super.onPostExecute(result);

        // Runs on the UI thread after doInBackground; mResponser must not be null, since one of
        // its two callbacks is called for every result.
        if (result) {
            mResponser.onSuccess();
        } else {
            mResponser.onFailure();
        }
    }

    /**
     * msg and its command must be non-null, and msg must be the WSMsg subclass that matches its
     * command, or the cast throws ClassCastException on the background thread.
     */
    private Boolean handleMsg(WSMsg msg) {
        Boolean bRet = false;
        String strCommand = msg.getCommand();

        if (strCommand.equals("evdevadd")) {
            Log.d (LOG, "Imcoming WSMsg : IDENTIFY_CMD_DEV_ADD");

            bRet = sqlCmd_AddDevice((WSMsg_DevAdd) msg);
        } else if (strCommand.equals("evdevremove")) {
            Log.d (LOG, "Imcoming WSMsg : IDENTIFY_CMD_DEV_REMOVE");

            bRet = sqlCmd_RemoveDevice((WSMsg_DevRemove) msg);
        } else if (strCommand.equals("evdevchanged")) {
            Log.d (LOG, "Imcoming WSMsg : IDENTIFY_CMD_DEV_CHANGED");

            bRet = sqlCmd_DevChanged((WSMsg_DevChanged) msg);
        } else if (strCommand.equals("evattradd")) {
            Log.d (LOG, "Imcoming WSMsg : IDENTIFY_CMD_DEV_ATTR_ADD");

            bRet = sqlCmd_AddDeviceAttribute((WSMsg_DevAttrAdd) msg);
        } else if (strCommand.equals("evattrchanged")) {
            Log.d (LOG, "Imcoming WSMsg : IDENTIFY_CMD_DEV_ATTR_CHANGED");

            bRet = sqlCmd_UpdateDeviceAttribute((WSMsg_DevAttrChanged) msg);
        } else if (strCommand.equals("evhaadd")) {

        } else if (strCommand.equals("evharemove")) {

        } else if (strCommand.equals("evhachanged")) {

        } else if (strCommand.equals("evsettingchanged")) {

        } else if (strCommand.equals("evplaceremove")) {

        } else if (strCommand.equals("evplacechanged")) {

        } else if (strCommand.equals("evsceneadd")) {

        } else if (strCommand.equals("evsceneremove")) {

        } else if (strCommand.equals("evscenechanged")) {

        } else if (strCommand.equals("evdisadd")) {

        } else if (strCommand.equals("evdisremove")) {

        } else if (strCommand.equals("evdischanged")) {

        } else if (strCommand.equals("evotastatechanged")) {

        } else if (strCommand.equals("evotadnprogress")) {

        } else if (strCommand.equals("evalive")) {

        } else if (strCommand.equals("evuseradd")) {

        } else if (strCommand.equals("evuserremove")) {

        } else if (strCommand.equals("evuserchanged")) {

        }

        return bRet;
    }

    // sqlCmd are private to WSMsgDataSynTask
    private boolean sqlCmd_UpdateDeviceAttribute(WSMsg_DevAttrChanged pData) {
        mLock.writeLock().lock();
        // An attribute change is written with the same SmartInsertAttrbute call and arguments as
        // an attribute add in sqlCmd_AddDeviceAttribute.
        boolean bRet = mSQL.SmartInsertAttrbute (pData.getAttributeID(), pData.getEUI64(), pData.getEndpointID(),
                pData.getClusterID(), pData.getDataType(), pData.getValue());
        mLock.writeLock().unlock();

        return bRet;
    }

    private boolean sqlCmd_DevChanged(WSMsg_DevChanged pData) {
        String DeviceName = pData.getDeviceName();
        String PlaceID = pData.getPlaceID();
        String PhotoID = pData.getPhotoID();
        String DeviceStatus = pData.getDeviceStatus();

        // Empty optional fields become -1, so a PlaceID of "" gives nPlaceID -1 while "7" gives 7;
        // non-empty text must parse as an int or NumberFormatException is thrown.
        int nPlaceID = (PlaceID.isEmpty() ? -1 : Integer.parseInt(pData.getPlaceID()));
        int nPhotoID = (PhotoID.isEmpty() ? -1 : Integer.parseInt(pData.getPhotoID()));
        int nStatus = (DeviceStatus.isEmpty() ? -1 : Integer.parseInt(pData.getDeviceStatus()));

        mLock.writeLock().lock();
        // The device ID has no empty-string fallback and must always parse as an int.
        boolean bRet = mSQL.UpdateDeviceById_WS(Integer.parseInt(pData.getDeviceID()), DeviceName, nPlaceID, nPhotoID, nStatus);
        mLock.writeLock().unlock();
        return bRet;
    }

    private boolean sqlCmd_AddDeviceAttribute(WSMsg_DevAttrAdd pData) {
        mLock.writeLock().lock();
        boolean bRet = mSQL.SmartInsertAttrbute (pData.getAttributeID(), pData.getEUI64(), pData.getEndpointID(),
                pData.getClusterID(), pData.getDataType(), pData.getValue());
        mLock.writeLock().unlock();

        return bRet;
    }

    /**
     * @Desciption
     *     To handle 'evdevadd' command received from websocket.
     *     The data is saved into Node/Endpoint/Device/Cluster tables.
     */
    private boolean sqlCmd_AddDevice(WSMsg_DevAdd pData){
        boolean nodeRes, endpointRes, deviceRes, clusterRes;
        // The flags start true, so a message with no clusters leaves clusterRes true and the
        // result rests on the node, endpoint and device inserts.
        nodeRes = endpointRes = deviceRes = clusterRes = true;

        mLock.writeLock().lock();
        // The finally block releases the write lock even when one of the numeric fields fails to
        // parse and throws.
        try {

        nodeRes = mSQL.InsertNode(pData.getEUI64(), pData.getNodeID());

        endpointRes = mSQL.InsertEndpoint(pData.getZBEndpointID(), pData.getEUI64(), Integer.parseInt(pData.getDeviceID()),
                pData.getZBProfileID(), pData.getZBDevID());

        deviceRes = mSQL.InsertDevice(Integer.parseInt(pData.getDeviceID()), pData.getDeviceName(),Integer.parseInt(pData.getDevType()),
                Integer.parseInt(pData.getPlaceID()), Integer.parseInt(pData.getPhotoID()), 0, Long.parseLong(pData.getTimeAdded()),
                Long.parseLong(pData.getZBDevID()), Long.parseLong(pData.getZBProfileID()), pData.getDeviceOwner(),
                Integer.parseInt(pData.getDevStatus()));

        // Every cluster is inserted; any failed insertion makes the whole result false.
        ArrayList<WSMsg_DevAdd.ClusterPair> clusters = pData.getClustersData();
        for (int i = 0; i < clusters.size(); i++) {
            WSMsg_DevAdd.ClusterPair cluster = clusters.get(i);
            // Because & does not short-circuit, SmartInsertCluster is still called after
            // clusterRes turns false; with three clusters where the second insert fails, all three
            // are attempted and clusterRes ends false.
            clusterRes = clusterRes & mSQL.SmartInsertCluster(cluster.getClusterID(), pData.getEUI64(), pData.getZBEndpointID(),
                    cluster.getClusterDir());
        }

        } finally {
            mLock.writeLock().unlock();
        }

        // For example, node true, endpoint true and device false give false, even when every
        // cluster went in.
        return ((nodeRes & endpointRes & deviceRes & clusterRes));
    }
    private boolean sqlCmd_RemoveDevice(WSMsg_DevRemove pData) {
        boolean bRet = false;

        mLock.writeLock().lock();

        // Both deletes run with the same parsed device ID, and |= makes the result true if either
        // succeeds; a deleted device row with a failed EUI64 delete still returns true.
        bRet = mSQL.DeleteDeviceById(Integer.parseInt(pData.getDeviceID()));
        bRet |= mSQL.DeleteEUI64ById(Integer.parseInt(pData.getDeviceID()));

        mLock.writeLock().unlock();

        return bRet;
    }
}
