package com.teltario.zhenaudi.roomDataBase;

import android.arch.persistence.room.ColumnInfo;
import android.arch.persistence.room.Entity;
import android.arch.persistence.room.PrimaryKey;
import android.support.annotation.NonNull;

@Entity(tableName = "ElectroMonth")
public class ElectroMonthEntity {
  /**
   * Because id is a primitive int, an entity that was never saved has id 0, which the insert
   * statement turns into NULL so SQLite picks a new key; a nonzero id makes the insert replace the
   * row with that key.
   */
  @PrimaryKey(autoGenerate = true)
  @ColumnInfo(name = "id")
  @NonNull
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

  @ColumnInfo(name = "AttributeValue_MONTH_SUM")
  public String attributeValue_MONTH_SUM;

  @ColumnInfo(name = "AttributeValue_COUNT")
  public String attributeValue_COUNT;

  @ColumnInfo(name = "AttributeValue_STDDEV_POP")
  public String attributeValue_STDDEV_POP;

  /**
   * Takes every column except id, so new entities start with id 0, and rows read back from the
   * table get their id set separately.
   */
  public ElectroMonthEntity(String time, String endDeviceMAC, String gatewayID, String clusterID,
                            String attributeID, String attributeValue_MAX, String attributeValue_MIN,
                            String attributeValue_AVG, String attributeValue_MONTH_SUM, String attributeValue_COUNT,
                            String attributeValue_STDDEV_POP) {
    this.time = time;
    this.endDeviceMAC = endDeviceMAC;
    this.gatewayID = gatewayID;
    this.clusterID = clusterID;
    this.attributeID = attributeID;
    this.attributeValue_MAX = attributeValue_MAX;
    this.attributeValue_MIN = attributeValue_MIN;
    this.attributeValue_AVG = attributeValue_AVG;
    this.attributeValue_MONTH_SUM = attributeValue_MONTH_SUM;
    this.attributeValue_COUNT = attributeValue_COUNT;
    this.attributeValue_STDDEV_POP = attributeValue_STDDEV_POP;
  }
}
