/*
 * Holds the names used to query smart meter data from a cloud store, plus mutable static fields
 * for the device, gateway and end-device MAC in use. The static fields have no initializer, so
 * DEVICE_ID starts at 0 and the strings at null until a caller assigns them. Every reader shares
 * the same values.
 */
package com.teltario.zhenaudi.common;

public class SmartMeterDefine {
	public static int DEVICE_ID;
	
    public static String GATEWAY_ID;
    
    public static String END_DEVICE_MAC;
    
    /**
     * Four schema names for minute, hour, day and month data, followed by column names for the
     * keys, the time range, and the raw, aggregated and summed attribute values.
     */
    public static class CloudDataInfo{
	public static final String SMART_METER_CLOUD_DAY_SCHEMA = "ElectroDay";
	public static final String SMART_METER_CLOUD_HOUR_SCHEMA = "ElectroHour";
	public static final String SMART_METER_CLOUD_MINUTE_SCHEMA = "Electro";
	public static final String SMART_METER_CLOUD_MONTH_SCHEMA = "ElectroMonth";
	public static final String STRING_USER_ID = "UserID";
	public static final String STRING_END_TIME = "EndTime";
	public static final String STRING_START_TIME = "StartTime";
	public static final String STRING_END_DEVICE_MAC = "EndDeviceMAC";
	public static final String STRING_END_DEVICE_TYPE = "EndDeviceType";
	public static final String STRING_GATEWAY_ID = "GatewayID";
	public static final String STRING_CLUSTER_ID = "ClusterID";
	public static final String STRING_TIME = "Time";
	public static final String STRING_ATTRIBUTE_ID = "AttributeID";
	public static final String STRING_ATTRIBUTE_VALUE = "AttributeValue";
	public static final String STRING_ATTRIBUTE_VALUE_COUNT = "AttributeValue_COUNT";
	public static final String STRING_ATTRIBUTE_VALUE_AVG = "AttributeValue_AVG";
	public static final String STRING_ATTRIBUTE_VALUE_MIN = "AttributeValue_MIN";
	public static final String STRING_ATTRIBUTE_VALUE_MAX = "AttributeValue_MAX";
	public static final String STRING_ATTRIBUTE_VALUE_DAY_SUM = "AttributeValue_DAY_SUM";
	public static final String STRING_ATTRIBUTE_VALUE_HOUR_SUM = "AttributeValue_HOUR_SUM";
	public static final String STRING_ATTRIBUTE_VALUE_MONTH_SUM = "AttributeValue_MONTH_SUM";
	public static final String STRING_ATTRIBUTE_VALUE_STDDEV_POP = "AttributeValue_STDDEV_POP";

	/**
	 * Unlike the names above, these two are not final and can be reassigned at run time, which
	 * changes them for every reader.
	 */
	public static String CLUSTER_ID = "65452";
    public static String ATTRIBUTE_ID = "3";
    }
	 
}
