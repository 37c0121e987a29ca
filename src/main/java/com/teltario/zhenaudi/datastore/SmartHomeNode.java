package com.teltario.zhenaudi.datastore;

/**
 * Pairs an EUI64 with a node id, both kept exactly as the strings given.
 */
public class SmartHomeNode {

    private String EUI64;
    private String Node_Id;

    public SmartHomeNode(String strEUI64, String strNodeId) {
        this.EUI64 = strEUI64;
        this.Node_Id = strNodeId;

    }

    public String getEUI64() {
        return EUI64;
    }

    public String getNodeId() {
        return Node_Id;
    }
}
