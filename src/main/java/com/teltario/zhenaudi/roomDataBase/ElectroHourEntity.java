/*
 * Maps one row of the ElectroHour table to a plain object whose public fields the DAO binds and
 * reads directly. Every column except id is held as a String, including the numeric-looking
 * aggregate values, so callers must parse them themselves.
 */
package com.teltario.zhenaudi.roomDataBase;

import android.arch.persistence.room.ColumnInfo;
import android.arch.persistence.room.Entity;
import android.arch.persistence.room.PrimaryKey;
import android.support.annotation.NonNull;

@Entity (tableName = "ElectroHour")
public class ElectroHourEntity {


    // New objects keep the default 0 because the constructor never sets this field. The insert's
    // nullif turns that 0 into NULL, so SQLite assigns the next id; a nonzero value instead
    // targets an existing row for replacement.
    @NonNull
    @PrimaryKey(autoGenerate = true)
    @ColumnInfo(name = "id")
    public int id;

    @ColumnInfo(name = "Time")
    public String time;
    @ColumnInfo(name = "EndDeviceMAC")
    public String endDeviceMAC;
    @ColumnInfo(name = "GatewayID")
    public String gatewayID;
    @ColumnInfo(name = "ClusterID")
    public String clusterID;
    @ColumnInfo(name = "AttributeID")
    public String attributeID;
    @ColumnInfo(name = "AttributeValue_MAX")
    public String attributeValue_MAX;
    @ColumnInfo(name = "AttributeValue_MIN")
    public String attributeValue_MIN;
    @ColumnInfo(name = "AttributeValue_AVG")
    public String attributeValue_AVG;
    @ColumnInfo(name = "AttributeValue_HOUR_SUM")
    public String attributeValue_HOUR_SUM;
    @ColumnInfo(name = "AttributeValue_COUNT")
    public String attributeValue_COUNT;
    @ColumnInfo(name = "AttributeValue_STDDEV_POP")
    public String attributeValue_STDDEV_POP;

    // Sets every column except id; the DAO readers assign id from the cursor after calling this
    // constructor.
    public ElectroHourEntity(String time, String endDeviceMAC, String gatewayID, String clusterID, String attributeID, String attributeValue_MAX, String attributeValue_MIN, String attributeValue_AVG, String attributeValue_HOUR_SUM, String attributeValue_COUNT, String attributeValue_STDDEV_POP) {
        this.time = time;
        this.endDeviceMAC = endDeviceMAC;
        this.gatewayID = gatewayID;
        this.clusterID = clusterID;
        this.attributeID = attributeID;
        this.attributeValue_MAX = attributeValue_MAX;
        this.attributeValue_MIN = attributeValue_MIN;
        this.attributeValue_AVG = attributeValue_AVG;
        this.attributeValue_HOUR_SUM = attributeValue_HOUR_SUM;
        this.attributeValue_COUNT = attributeValue_COUNT;
        this.attributeValue_STDDEV_POP = attributeValue_STDDEV_POP;
    }
}
