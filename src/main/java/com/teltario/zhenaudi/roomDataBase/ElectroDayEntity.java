package com.teltario.zhenaudi.roomDataBase;

import android.arch.persistence.room.ColumnInfo;
import android.arch.persistence.room.Entity;
import android.arch.persistence.room.PrimaryKey;
import android.support.annotation.NonNull;

@Entity(tableName = "ElectroDay")
public class ElectroDayEntity {

    /**
     * Leaves id at 0, which the DAO's insert turns into NULL so that SQLite picks a new key; rows
     * read back get their id set after construction. Arguments map one to one onto the fields in
     * this order, and the DAO's read loop passes them in the same order.
     */
    public ElectroDayEntity(String Time, String EndDeviceMAC, String GatewayID, String ClusterID,
                            String AttributeID, String AttributeValue_MAX, String AttributeValue_MIN,
                            String AttributeValue_AVG, String AttributeValue_DAY_SUM, String AttributeValue_COUNT,
                            String AttributeValue_STDDEV_POP) {
        this.time = Time;
        this.endDeviceMAC = EndDeviceMAC;
        this.gatewayID = GatewayID;
        this.clusterID = ClusterID;
        this.attributeID = AttributeID;
        this.attributeValue_MAX = AttributeValue_MAX;
        this.attributeValue_MIN = AttributeValue_MIN;
        this.attributeValue_AVG = AttributeValue_AVG;
        this.attributeValue_DAY_SUM = AttributeValue_DAY_SUM;
        this.attributeValue_COUNT = AttributeValue_COUNT;
        this.attributeValue_STDDEV_POP = AttributeValue_STDDEV_POP;
    }

    /**
     * A primitive int can never hold null, so 0 is the value the insert statement treats as not
     * yet stored.
     */
    @PrimaryKey(autoGenerate = true)
    @ColumnInfo(name = "id")
    @NonNull
    public int id;

    /**
     * Kept as text, so range queries on this column compare strings, not numbers.
     */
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

    @ColumnInfo(name = "AttributeValue_DAY_SUM")
    public String attributeValue_DAY_SUM;

    @ColumnInfo(name = "AttributeValue_COUNT")
    public String attributeValue_COUNT;

    @ColumnInfo(name = "AttributeValue_STDDEV_POP")
    public String attributeValue_STDDEV_POP;

}
