/*
 * Identifies a removed device by its id alone, next to WSMsg's command string. The short
 * constructor leaves the id as an empty string.
 */
package com.teltario.zhenaudi.websocket.wsMsg;

public class WSMsg_DevRemove extends WSMsg {
    public WSMsg_DevRemove(String cmd) {
        super(cmd);

        mDeviceID = "";
    }

    public WSMsg_DevRemove(String cmd, String devID){
        super(cmd);

        mDeviceID = devID;
    }

    public String getDeviceID() {
        return mDeviceID;
    }

    public void setDeviceID(String deviceID) {
        mDeviceID = deviceID;
    }

    private String mDeviceID;
}
