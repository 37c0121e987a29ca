/*
 * Holds a device-add event as plain strings plus a list of cluster id/direction pairs, on top of
 * the command string kept by WSMsg. One constructor takes only the command and fills defaults; the
 * other takes every value at once. After construction, getters and setters read or replace single
 * fields with no checks or conversion. Nothing here parses ids or timestamps, so any format rules
 * lie with whoever builds or reads the message.
 */
package com.teltario.zhenaudi.websocket.wsMsg;

import java.util.ArrayList;

public class WSMsg_DevAdd extends WSMsg {

    /**
     * Pair of two strings for one cluster entry. Both are fixed at construction and there are no
     * setters, so changing an entry means building a new pair.
     */
    public static class ClusterPair {
        private String mClusterID;
        private String mClusterDir;

        public ClusterPair(String id, String dir) {
            mClusterID = id;
            mClusterDir = dir;
        }

        public String getClusterID() {
            return mClusterID;
        }

        public String getClusterDir() {
            return mClusterDir;
        }
    }

    /**
     * Sets the string fields to empty strings and the cluster list to a new empty list, so those
     * getters return "" or an empty list instead of null. The device type is not set here and
     * stays null until setDevType runs.
     */
    public WSMsg_DevAdd(String cmd) {
        super(cmd);

        mDeviceID = "";
        mDeviceName = "";
        mPlaceID = "";
        mPhotoID = "";
        mTimeAdded = "";
        mDevStatus = "";
        mDeviceOwner = "";
        mNodeID = "";
        mEUI64 = "";
        mZBDevID = "";
        mZBProfileID = "";
        mZBEndpointID = "";
        mClustersData = new ArrayList<>();
    }

    /**
     * Stores each argument exactly as given, nulls included. The permission argument becomes the
     * device owner read by getDeviceOwner. The cluster list is kept by reference and not copied,
     * so later changes to the caller's list show up in this message.
     */
    public WSMsg_DevAdd(String cmd, String devID, String devName, String permission, String placeID, String photoID, String timeAdded
            , String devStatus, String devType, String nodeID, String eui64, String zbDevID, String zbProfileID, String zbEndpointID, ArrayList<ClusterPair> clustersData){
        super(cmd);

        mDeviceID = devID;
        mDeviceName = devName;
        mPlaceID = placeID;
        mPhotoID = photoID;
        mTimeAdded = timeAdded;
        mDevStatus = devStatus;
        mDevType = devType;
        mNodeID = nodeID;
        mDeviceOwner = permission;
        mEUI64 = eui64;
        mZBDevID = zbDevID;
        mZBProfileID = zbProfileID;
        mZBEndpointID = zbEndpointID;
        mClustersData = clustersData;
    }

    /**
     * Returns the stored list itself, so adding or removing pairs through the result changes this
     * message.
     */
    public ArrayList<ClusterPair> getClustersData() {
        return mClustersData;
    }

    /**
     * Replaces the list reference; a null argument makes getClustersData return null.
     */
    public void setClustersData(ArrayList<ClusterPair> clustersData) {
        mClustersData = clustersData;
    }

    public String getDeviceID() {
        return mDeviceID;
    }

    public void setDeviceID(String deviceID) {
        mDeviceID = deviceID;
    }

    public String getEUI64() {
        return mEUI64;
    }

    public void setEUI64(String EUI64) {
        mEUI64 = EUI64;
    }

    public String getNodeID() {
        return mNodeID;
    }

    public void setNodeID(String nodeID) {
        mNodeID = nodeID;
    }

    public String getDeviceName() {
        return mDeviceName;
    }

    public void setDeviceName(String deviceName) {
        mDeviceName = deviceName;
    }

    public String getDeviceOwner() {
        return mDeviceOwner;
    }

    public void setDeviceOwner(String permission) {
        mDeviceOwner = permission;
    }

    public String getPlaceID() {
        return mPlaceID;
    }

    public void setPlaceID(String placeID) {
        mPlaceID = placeID;
    }

    public String getPhotoID() {
        return mPhotoID;
    }

    public void setPhotoID(String photoID) {
        mPhotoID = photoID;
    }

    public String getTimeAdded() {
        return mTimeAdded;
    }

    public void setTimeAdded(String timeAdded) {
        mTimeAdded = timeAdded;
    }

    public String getDevStatus() {
        return mDevStatus;
    }

    public void setDevStatus(String devStatus) {
        mDevStatus = devStatus;
    }

    public String getDevType() {
        return mDevType;
    }

    public void setDevType(String devType) {
        mDevType = devType;
    }

    public String getZBDevID() {
        return mZBDevID;
    }

    public void setZBDevID(String zbDevID) {
        mZBDevID = zbDevID;
    }

    public String getZBProfileID() {
        return mZBProfileID;
    }

    public void setZBProfileID(String zbProfileID) {
        mZBProfileID = zbProfileID;
    }

    public String getZBEndpointID() {
        return mZBEndpointID;
    }

    public void setZBEndpointID(String zbEndpointID) {
        mZBEndpointID = zbEndpointID;
    }

    /**
     * Starts as a new empty list in the short constructor, but holds the caller's own list when
     * the full constructor is used.
     */
    private ArrayList<ClusterPair> mClustersData;

    private String mDeviceID;
    private String mDeviceName;
    private String mPlaceID;
    private String mPhotoID;
    private String mTimeAdded;
    private String mDevStatus;
    private String mDevType;
    private String mDeviceOwner;
    private String mNodeID;
    private String mEUI64;
    private String mZBDevID;
    private String mZBProfileID;
    private String mZBEndpointID;

}
