/*
 * Holds one attribute record of a device, keyed by attribute, EUI64, endpoint and cluster ids,
 * with its data type and value as strings; fields are set only in the constructor, so an instance
 * does not change after creation.
 */
package com.teltario.zhenaudi.datastore;

public class SmartHomeAttrbute {

    private String Attribute_Id;
    private String EUI64;
    private String EndPoint_Id;
    private String Cluster_Id;
    private String Data_Type;
    private String Value;

    public SmartHomeAttrbute(String Attribute_Id,
                             String EUI64,
                             String EndPoint_Id,
                             String Cluster_Id,
                             String Data_Type,
                             String Value) {
        this.Attribute_Id = Attribute_Id;
        this.EUI64 = EUI64;
        this.EndPoint_Id = EndPoint_Id;
        this.Cluster_Id = Cluster_Id;
        this.Data_Type = Data_Type;
        // An empty value is stored as "0", so "" becomes "0" while "12" stays "12"; the value must
        // not be null, because length() is called on it.
        if(Value.length()>0)
            this.Value = Value;
        else
            this.Value = "0";
    }

    public String getAttribute_Id() { return Attribute_Id;}
    public String getEUI64() { return EUI64;}
    public String getEndPointId() { return EndPoint_Id;}
    public String getClusterId() { return Cluster_Id;}
    public String getDataType() { return Data_Type;}
    public String getValue() { return Value;}
}
