package com.teltario.zhenaudi.roomDataBase;

import android.arch.persistence.room.ColumnInfo;
import android.arch.persistence.room.Entity;
import android.arch.persistence.room.PrimaryKey;
import android.support.annotation.NonNull;

@Entity(tableName = "Electro")
public class ElectroEntity {
    public ElectroEntity(String StartTime, String EndDeviceMAC, String GatewayID, String UserID, String ClusterID, String AttributeID, String EndTime, String EndDeviceType, String AttributeValue) {
        this.startTime = StartTime;
        this.endDeviceMAC = EndDeviceMAC;
        this.gatewayID = GatewayID;
        this.userID = UserID;
        this.clusterID = ClusterID;
        this.attributeID = AttributeID;
        this.endTime = EndTime;
        this.endDeviceType = EndDeviceType;
        this.attributeValue = AttributeValue;
    }


    /**
     * The constructor never sets id, so a new instance holds 0; Room treats 0 in an autoGenerate
     * int key as unset and lets SQLite choose the key on insert.
     */
    @PrimaryKey(autoGenerate = true)
    @ColumnInfo(name = "id")
    @NonNull
    public int id;

    @ColumnInfo(name = "StartTime")
    public String startTime;

    @ColumnInfo(name = "EndDeviceMAC")
    public String endDeviceMAC;

    @ColumnInfo(name = "GatewayID")
    public String gatewayID;

    @ColumnInfo(name = "UserID")
    public String userID;

    @ColumnInfo(name = "ClusterID")
    public String clusterID;

    @ColumnInfo(name = "AttributeID")
    public String attributeID;

    @ColumnInfo(name = "EndTime")
    public String endTime;

    @ColumnInfo(name = "EndDeviceType")
    public String endDeviceType;

    @ColumnInfo(name = "AttributeValue")
    public String attributeValue;

}
