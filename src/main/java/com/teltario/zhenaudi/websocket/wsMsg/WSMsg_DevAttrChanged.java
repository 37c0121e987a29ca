/*
 * Carries one device attribute change with the same eight string fields as the attribute-add
 * message: device, EUI64, endpoint, attribute, cluster and node identifiers, a data type and a
 * value. Only the command string given to WSMsg tells the two kinds apart. Fields are read and
 * replaced through plain getters and setters, and the value is never parsed against the data type.
 */
package com.teltario.zhenaudi.websocket.wsMsg;

public class WSMsg_DevAttrChanged extends WSMsg {
    /**
     * Gives all eight fields an empty string, so each getter returns "" instead of null until
     * something sets it.
     */
    public WSMsg_DevAttrChanged(String cmd) {
        super(cmd);

        mDeviceID = "";
        mEUI64 = "";
        mEndpointID = "";
        mAttributeID = "";
        mClusterID = "";
        mNodeID = "";
        mDataType = "";
        mValue = "";
    }

    /**
     * Copies the arguments straight into the fields, keeping nulls. Since every parameter is a
     * String, the compiler cannot catch swapped positions, for example attribute and cluster ids.
     */
    public WSMsg_DevAttrChanged(String cmd, String devID, String eui64, String endpointID, String attrID, String clusterID, String nodeID, String dataType, String value){
        super(cmd);

        mDeviceID = devID;
        mEUI64 = eui64;
        mEndpointID = endpointID;
        mAttributeID = attrID;
        mClusterID = clusterID;
        mNodeID = nodeID;
        mDataType = dataType;
        mValue = value;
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

    public String getEndpointID() {
        return mEndpointID;
    }

    public void setEndpointID(String endpointID) {
        mEndpointID = endpointID;
    }

    public String getAttributeID() {
        return mAttributeID;
    }

    public void setAttributeID(String attributeID) {
        mAttributeID = attributeID;
    }

    public String getClusterID() {
        return mClusterID;
    }

    public void setClusterID(String clusterID) {
        mClusterID = clusterID;
    }

    public String getNodeID() {
        return mNodeID;
    }

    public void setNodeID(String nodeID) {
        mNodeID = nodeID;
    }

    public String getDataType() {
        return mDataType;
    }

    public void setDataType(String dataType) {
        mDataType = dataType;
    }

    public String getValue() {
        return mValue;
    }

    public void setValue(String value) {
        mValue = value;
    }

    private String mDeviceID;
    private String mEUI64;
    private String mEndpointID;
    private String mAttributeID;
    private String mClusterID;
    private String mNodeID;
    private String mDataType;
    private String mValue;
}
