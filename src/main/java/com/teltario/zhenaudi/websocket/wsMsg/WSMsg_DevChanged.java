/*
 * Describes a device change using five strings: the device id, its name, place, photo id and
 * status. These sit next to the command string held by WSMsg. Unlike the device-add message, it
 * has no owner, type, network identifiers or cluster list.
 */
package com.teltario.zhenaudi.websocket.wsMsg;

public class WSMsg_DevChanged extends WSMsg {
    /**
     * Fills the five fields with empty strings so getters never start out null.
     */
    public WSMsg_DevChanged(String cmd) {
        super(cmd);

        mDeviceID = "";
        mDeviceName = "";
        mPlaceID = "";
        mPhotoID = "";
        mDeviceStatus = "";
    }

    /**
     * Stores each argument as given, with no checks, so null or empty values pass straight
     * through.
     */
    public WSMsg_DevChanged(String cmd, String devID, String devName, String placeID, String photoID, String devStatus){
        super(cmd);

        mDeviceID = devID;
        mDeviceName = devName;
        mPlaceID = placeID;
        mPhotoID = photoID;
        mDeviceStatus = devStatus;
    }

    public String getDeviceID() {
        return mDeviceID;
    }

    public void setDeviceID(String deviceID) {
        mDeviceID = deviceID;
    }

    public String getDeviceName() {
        return mDeviceName;
    }

    public void setDeviceName(String deviceName) {
        mDeviceName = deviceName;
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

    public String getDeviceStatus() {
        return mDeviceStatus;
    }

    public void setDeviceStatus(String deviceStatus) {
        mDeviceStatus = deviceStatus;
    }

    private String mDeviceID;
    private String mDeviceName;
    private String mPlaceID;
    private String mPhotoID;
    private String mDeviceStatus;

}
