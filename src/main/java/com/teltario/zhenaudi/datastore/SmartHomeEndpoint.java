/*
 * Holds one endpoint of a node in the shape of the Endpoint table: endpoint and EUI64 ids, a
 * numeric device id, and profile and ZBDevice ids as text, fixed at construction.
 */
package com.teltario.zhenaudi.datastore;

public class SmartHomeEndpoint {

    private String EndPoint_Id;
    private String EUI64;
    /**
     * Unlike the other ids this is an int, matching the table's INTEGER device_id column.
     */
    private int Device_Id;
    private String Profile_Id;
    private String ZBDevice_Id;

    public SmartHomeEndpoint(
                        String EndPoint_Id,
                        String EUI64,
                        int Device_Id,
                        String Profile_Id,
                        String ZBDevice_Id) {
        this.EndPoint_Id = EndPoint_Id;
        this.EUI64 = EUI64;
        this.Device_Id = Device_Id;
        this.Profile_Id = Profile_Id;
        this.ZBDevice_Id = ZBDevice_Id;
    }

    public String getEndPoint_Id() { return EndPoint_Id;}
    public String getEUI64() { return EUI64;}
    public int getDevice_Id() { return Device_Id;}
    public String getProfile_Id() { return Profile_Id;}
    public String getZBDevice_Id() { return ZBDevice_Id;}
}
