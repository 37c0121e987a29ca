/*
 * Describes one cluster of a device endpoint by cluster id, EUI64, endpoint id and a direction
 * flag; its attributes are not held in the object but fetched from the shared RemoteDatastore.
 */
package com.teltario.zhenaudi.datastore;

import java.util.ArrayList;

public class SmartHomeCluster {

    private RemoteDatastore Datastore = RemoteDatastore.get();
    private String Cluster_Id;
    private String EUI64;
    private String EndPoint_Id;
    private int Direction;

    public SmartHomeCluster(String Cluster_Id,
                            String EUI64,
                            String EndPoint_Id,
                            int Direction) {
        this.Cluster_Id = Cluster_Id;
        this.EUI64 = EUI64;
        this.EndPoint_Id = EndPoint_Id;
        this.Direction = Direction;
    }

    public String getClusterId() { return Cluster_Id;}
    public String getEUI64() { return EUI64;}
    public String getEndPointId() { return EndPoint_Id;}
    public int getDirection() {return Direction;}
    /**
     * The lookup passes only the cluster id and EUI64, not the endpoint id, and runs again on
     * every call.
     */
    public ArrayList<SmartHomeAttrbute> getAttrbute()  { return Datastore.getAttrbuteByClusterIdAndEUI64(this.Cluster_Id, this.EUI64);}
}
