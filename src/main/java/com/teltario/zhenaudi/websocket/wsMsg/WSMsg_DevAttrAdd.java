/*
 * Carries one device attribute report for an add event. It holds device, EUI64, endpoint,
 * attribute, cluster and node identifiers plus a data type and a value, all as strings next to
 * WSMsg's command. The value is never converted according to the data type here; both stay as text
 * for the reader to interpret.
 */
package com.teltario.zhenaudi.websocket.wsMsg;

public class WSMsg_DevAttrAdd extends WSMsg {
    /**
     * Sets all eight fields to empty strings, so getters return null only after a setter or the
     * full constructor has passed null.
     */
    public WSMsg_DevAttrAdd(String cmd) {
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
     * Every parameter is a String, so two arguments passed in the wrong order still compile. The
     * expected order is device, EUI64, endpoint, attribute, cluster, node, data type, value.
     */
    public WSMsg_DevAttrAdd(String cmd, String devID, String eui64, String endpointID, String attrID, String clusterID, String nodeID, String dataType, String value){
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

    public String getEndpointID() {
        return mEndpointID;
    }

    public void setEndpointID(String endpointID) {
        mEndpointID = endpointID;
    }

    public String getEUI64() {
        return mEUI64;
    }

    public void setEUI64(String EUI64) {
        mEUI64 = EUI64;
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
