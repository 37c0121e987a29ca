/*
 * Builds time-series queries against a remote store through TsdbaseManager, and turns the returned
 * JSON or local Room entities into lists of string rows. Queries go out through one of three
 * paths: queryTSD reports to a BrireRiaHelpListener, while queryTSDWait and queryCloudData return
 * the body text directly. The getCloud*Data methods chain queryCloudData with a parser that
 * flattens the "entries" array, and the getDBAll*Data methods flatten Room entities into the same
 * column order. compare keeps the cloud rows whose first column is absent from the local rows, and
 * getMinuteUpdateData or getUpdateData turn rows into keyed maps. All members are static and share
 * no mutable state.
 */
package com.brireria;

import android.util.Log;

import com.teltario.zhenaudi.common.SmartMeterDefine;
import com.teltario.zhenaudi.common.TsdServerEnv;
import com.teltario.zhenaudi.roomDataBase.ElectroDayEntity;
import com.teltario.zhenaudi.roomDataBase.ElectroEntity;
import com.teltario.zhenaudi.roomDataBase.ElectroHourEntity;
import com.teltario.zhenaudi.roomDataBase.ElectroMonthEntity;
import com.brireria.entity.Func;
import com.brireria.entity.KeyCondition;
import com.brireria.entity.QueryAttribute;
import com.brireria.entity.QueryRequest;
import com.brireria.entity.ServiceBean;
import com.brireria.tsdbase.ACSException;
import com.brireria.tsdbase.TsdbaseManager;
import com.brireria.tsdbase.TsdbaseResponse;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BrireRiaHelp {

    //region ParameterDefined
    private static final String TAG = "AsusHelper";
    /**
     * Values accepted for queryTable in getPowerWait, each selecting one schema: "NONE" selects
     * the raw Electro schema, and the others select ElectroHour, ElectroDay and ElectroMonth.
     */
    private static final String Readt_Table_Electro = "NONE";
    private static final String Readt_Table_ElectroHour = "Hour";
    private static final String Readt_Table_ElectroDay = "Day";
    private static final String Readt_Table_ElectroMonth = "Month";
    /**
     * Divisor applied to cloud attribute values during parsing, so a value of 25000 becomes 2.5;
     * the Room-side methods copy their values without dividing.
     */
    public static final int CLOUD_VALUE_UNIT = 10000;
    //endregion

    private static void queryTSD(QueryRequest request1, BrireRiaHelpListener response) {
        // Sends the request and notifies a non-null listener exactly once. On status "0" it passes
        // the response body re-serialized as JSON text; on failure it passes an empty string with
        // the exception. The listener runs on the calling thread before this method returns, and a
        // null listener simply receives nothing.
        String rsp = null;
        try {
            TsdbaseResponse tsdbaseResponse = TsdbaseManager.QueryTsdBase(request1);
            // compareTo("0") == 0 is plain string equality; a null response skips parsing, so rsp
            // stays null.
            if (tsdbaseResponse != null && tsdbaseResponse.getStatus().compareTo("0") == 0) {
                JSONObject responseBody = null;
                try {
                    // Round-tripping through JSONObject rejects a body that isn't a JSON object,
                    // which ends in the catch below.
                    responseBody = new JSONObject(tsdbaseResponse.getBody());
                    rsp = responseBody.toString();
                } catch (JSONException e) {
                    e.printStackTrace();
                    if (response != null) {
                        response.onEvent("", e);
                    }
                    // Returning here keeps the listener from being called a second time by the
                    // final notification below.
                    return;
                }
            }
        } catch (ACSException | JSONException e) {
            e.printStackTrace();
            if (response != null) {
                response.onEvent("", e);
            }
            return;
        }

        // the listener is notified with a null result when the status was not "0"
        if (response != null) {
            response.onEvent(rsp, null);
        }
    }

    /**
     * Asks the store for the sum of AttributeValue over the raw Electro rows of one device with
     * StartTime between startTime and endTime, and hands the outcome to the listener via queryTSD.
     * The ACSException catch covers failures while building the request; query errors are handled
     * inside queryTSD.
     */
    public static void getPower(final String gatewayID, final String deviceType, final String deviceMAC, String startTime, String endTime, BrireRiaHelpListener response) {
        try {

            // getPower, getPowerWait and queryCloudData each build an identical ServiceBean from
            // TsdServerEnv, so a change to connection settings has to be made in all three.
            ServiceBean sb = new ServiceBean(TsdServerEnv.SID,TsdServerEnv.PROG_KEY);

            sb.setServiceName(TsdServerEnv.SERVICE_NAME);
            sb.setTsdbaseURL(TsdServerEnv.TSD_BASE_URL);
            sb.setSSL(true);
            sb.setClientType("Android");
            sb.setClientVersion("1.5");

            QueryRequest requestNoGroup = new QueryRequest();
            requestNoGroup.setServiceBean(sb);

            //Use Electro table to query out the data that were uploaded by gateway.
            requestNoGroup.setSchemaName("Electro");

            KeyCondition keyCondition = new KeyCondition();
            keyCondition.addEqualCondition("GatewayID", gatewayID);
            // The time bounds are passed through as given, with no parsing or validation here.
            keyCondition.addBetweenCondition("StartTime", startTime, endTime);
            keyCondition.addEqualCondition("EndDeviceType", deviceType);
            keyCondition.addEqualCondition("EndDeviceMAC", deviceMAC);
            // Cluster and attribute IDs are fixed literals here, whereas queryCloudData takes them
            // as parameters.
            keyCondition.addEqualCondition("ClusterID", "1794");
            keyCondition.addEqualCondition("AttributeID", "0");
            requestNoGroup.setKeyCondition(keyCondition);

            Func func = new Func();
            // Setting a Func asks for the SUM of AttributeValue over the matching rows rather than
            // the rows themselves.
            func.SUM("AttributeValue");
            requestNoGroup.setFunc(func);

            queryTSD(requestNoGroup, response);

        } catch (ACSException e) {

            if (response != null) {
                response.onEvent("", e);
            }
        }
    }

    /**
     * Blocking counterpart of queryTSD that returns the outcome instead of notifying a listener.
     * It returns the body as JSON text on status "0", and null when the status differs or the
     * response is null. It returns "" when the body fails to parse, and null on an ACSException or
     * JSONException from the query.
     */
    private static String queryTSDWait(QueryRequest request1) {

        String rsp = null;

        try {
            TsdbaseResponse tsdbaseResponse = TsdbaseManager.QueryTsdBase(request1);
            if (tsdbaseResponse != null && tsdbaseResponse.getStatus().compareTo("0") == 0){
                JSONObject responseBody = null;
                try {
                    responseBody = new JSONObject(tsdbaseResponse.getBody());
                    rsp = responseBody.toString();
                } catch (JSONException e) {
                    e.printStackTrace();
                    return "";
                }
            }
        } catch (ACSException | JSONException e) {
            e.printStackTrace();
            return null;
        }

        return rsp;
    }

    /**
     * Builds one of four queries chosen by queryTable and returns queryTSDWait's result, or null
     * if building throws ACSException. The "NONE" choice sums AttributeValue over raw Electro rows
     * in the time range. The Hour, Day and Month choices match rows whose Time equals startTime,
     * ignore endTime and deviceType, and request only the COUNT and AVG attributes.
     */
    public static String getPowerWait(final String gatewayID, final String deviceType, final String deviceMAC, String startTime, String endTime, String queryTable) {
        try
        {
            ServiceBean sb = new ServiceBean(TsdServerEnv.SID,TsdServerEnv.PROG_KEY);

            sb.setServiceName(TsdServerEnv.SERVICE_NAME);
            sb.setTsdbaseURL(TsdServerEnv.TSD_BASE_URL);
            sb.setSSL(true);
            sb.setClientType("Android");
            sb.setClientVersion("1.5");

            QueryRequest requestNoGroup = new QueryRequest();
            requestNoGroup.setServiceBean(sb);

            KeyCondition keyCondition = new KeyCondition();

            //query out the data that were uploaded by gateway
            Func func = null;
            QueryAttribute queryAttribute = new QueryAttribute();
            // queryTable must be non-null, since equals on null throws an exception that the
            // ACSException catch does not handle. The four constants differ, so at most one of
            // these branches runs.
            if (queryTable.equals(Readt_Table_Electro)) {
                requestNoGroup.setSchemaName("Electro");
                keyCondition.addEqualCondition("GatewayID", gatewayID);
                keyCondition.addBetweenCondition("StartTime", startTime, endTime);
                keyCondition.addEqualCondition("EndDeviceType", deviceType);
                keyCondition.addEqualCondition("EndDeviceMAC", deviceMAC);
                keyCondition.addEqualCondition("ClusterID", "1794");
                keyCondition.addEqualCondition("AttributeID", "0");
                requestNoGroup.setKeyCondition(keyCondition);

                func = new Func();
                func.SUM("AttributeValue");
                requestNoGroup.setFunc(func);
            }
            // Here the match is on Time equal to startTime rather than a range, and only COUNT and
            // AVG are requested; getCloudAllData derives a period sum from those two as AVG ×
            // COUNT / CLOUD_VALUE_UNIT.
            if (queryTable.equals(Readt_Table_ElectroHour)) {
                requestNoGroup.setSchemaName("ElectroHour");
                keyCondition.addEqualCondition("EndDeviceMAC", deviceMAC);
                keyCondition.addEqualCondition("ClusterID", "1794");
                keyCondition.addEqualCondition("GatewayID", gatewayID);
                keyCondition.addEqualCondition("Time", startTime);
                keyCondition.addEqualCondition("AttributeID", "0");
                requestNoGroup.setKeyCondition(keyCondition);

                queryAttribute.addQueryAttribute("AttributeValue_COUNT");
                queryAttribute.addQueryAttribute("AttributeValue_AVG");
                requestNoGroup.setQueryAttribute(queryAttribute);
            }
            // Same conditions and attributes as the Hour branch, against the ElectroDay schema.
            if (queryTable.equals(Readt_Table_ElectroDay)) {
                requestNoGroup.setSchemaName("ElectroDay");
                keyCondition.addEqualCondition("EndDeviceMAC", deviceMAC);
                keyCondition.addEqualCondition("ClusterID", "1794");
                keyCondition.addEqualCondition("GatewayID", gatewayID);
                keyCondition.addEqualCondition("Time", startTime);
                keyCondition.addEqualCondition("AttributeID", "0");
                requestNoGroup.setKeyCondition(keyCondition);

                queryAttribute.addQueryAttribute("AttributeValue_COUNT");
                queryAttribute.addQueryAttribute("AttributeValue_AVG");
                requestNoGroup.setQueryAttribute(queryAttribute);
            }
            // Same conditions and attributes as the Hour branch, against the ElectroMonth schema.
            if (queryTable.equals(Readt_Table_ElectroMonth)) {
                requestNoGroup.setSchemaName("ElectroMonth");
                keyCondition.addEqualCondition("EndDeviceMAC", deviceMAC);
                keyCondition.addEqualCondition("ClusterID", "1794");
                keyCondition.addEqualCondition("GatewayID", gatewayID);
                keyCondition.addEqualCondition("Time", startTime);
                keyCondition.addEqualCondition("AttributeID", "0");
                requestNoGroup.setKeyCondition(keyCondition);

                queryAttribute.addQueryAttribute("AttributeValue_COUNT");
                queryAttribute.addQueryAttribute("AttributeValue_AVG");
                requestNoGroup.setQueryAttribute(queryAttribute);
            }


            return queryTSDWait(requestNoGroup);
        } catch (ACSException e) {
            return null;
        }
    }



    /**
     * Fetches raw rows, with no Func or attribute list, from tableName whose time column lies
     * between startTime and endTime and whose device, gateway, cluster and attribute IDs match. It
     * returns the body text on status "0", and "" otherwise or on any caught exception. Passing ""
     * to new JSONObject throws, which the getCloud*Data callers turn into null.
     */
    public static String queryCloudData(String tableName, String startTime, String endTime, String endDeviceMAC, String gatewayID, String clusterID, String attributeID) {
        Log.d(TAG,"queryCloudData");
        String rsp = "";
        try
        {
            ServiceBean sb = new ServiceBean(TsdServerEnv.SID,TsdServerEnv.PROG_KEY);
            sb.setServiceName(TsdServerEnv.SERVICE_NAME);
            sb.setTsdbaseURL(TsdServerEnv.TSD_BASE_URL);
            sb.setSSL(true);
            sb.setClientType("Android");
            sb.setClientVersion("1.5");
            QueryRequest requestNoGroup = new QueryRequest();
            requestNoGroup.setServiceBean(sb);
            requestNoGroup.setSchemaName(tableName);
            KeyCondition keyCondition = new KeyCondition();

            //query out the data that were uploaded by gateway
            String timeStr = "Time";
            // The Electro schema filters on StartTime; every other table name filters on Time. A
            // null tableName throws at this equals call.
            if(tableName.equals("Electro"))
                timeStr = "StartTime";

            keyCondition.addBetweenCondition(timeStr, startTime, endTime);
            keyCondition.addEqualCondition("EndDeviceMAC", endDeviceMAC);
            keyCondition.addEqualCondition("GatewayID", gatewayID);
            keyCondition.addEqualCondition("ClusterID", clusterID);
            keyCondition.addEqualCondition("AttributeID", attributeID);
            requestNoGroup.setKeyCondition(keyCondition);
            Log.d(TAG,"["+tableName+"] Start Time:"+startTime+", End Time:"+endTime);

            try {
                TsdbaseResponse tsdbaseResponse = TsdbaseManager.QueryTsdBase(requestNoGroup);
                if (tsdbaseResponse != null && (tsdbaseResponse.getStatus().compareTo("0") == 0)) {

                    // Unlike queryTSD, this does not parse the body, so malformed JSON only
                    // surfaces later in the caller's JSONObject constructor.
                    rsp = tsdbaseResponse.getBody().toString();
                    Log.d(TAG,"rsp mag = "+rsp);

                }
                else
                {
                    Log.d(TAG,"response is null");
                }
            } catch (ACSException e) {
                e.printStackTrace();
            } catch (JSONException e) {
                e.printStackTrace();
            }

        } catch (ACSException e) {
            e.printStackTrace();
        }

        return rsp;
    }

    /**
     * Flattens the first count entries of raw Electro JSON into nine-column rows: StartTime,
     * EndDeviceMAC, GatewayID, UserID, ClusterID, AttributeID, EndTime, EndDeviceType and the
     * scaled AttributeValue. getDBAllMinuteData writes the same order and getMinuteUpdateData
     * reads it by index, so the three must change together. A missing key, or a count beyond the
     * array length, ends the loop and returns the rows built so far.
     */
    public static List<List<String>> getCloudAllMinuteData(JSONArray array, int count) {
        Log.d(TAG,"getCloudAllMinuteData");
        List<List<String>> cloudDataList = new ArrayList<>();
        try {
            for (int i = 0; i < count; i++) {
                JSONObject object = array.getJSONObject(i);
                List<String> arrayList = new ArrayList<>();
                arrayList.add(object.getString("StartTime"));
                arrayList.add(object.getString("EndDeviceMAC"));
                arrayList.add(object.getString("GatewayID"));
                arrayList.add(object.getString("UserID"));
                arrayList.add(object.getString("ClusterID"));
                arrayList.add(object.getString("AttributeID"));
                arrayList.add(object.getString("EndTime"));
                arrayList.add(object.getString("EndDeviceType"));
                // AttributeValue is divided by CLOUD_VALUE_UNIT, so 15000 becomes "1.5"; getDouble
                // also accepts a numeric string here.
                arrayList.add(Double.toString(object.getDouble("AttributeValue")/CLOUD_VALUE_UNIT));
                cloudDataList.add(arrayList);
            }
        } catch (Exception e) {
            Log.e(TAG,"Get Cloud data fail: " + e);
        }
        return cloudDataList;
    }

    /**
     * Flattens aggregated Hour, Day or Month entries into eleven-column rows: Time, EndDeviceMAC,
     * GatewayID, ClusterID, AttributeID, MAX, MIN, AVG, the derived sum, COUNT and STDDEV_POP.
     * This layout matches getDBAllHour/Day/MonthData and the indices getUpdateData reads. Each
     * numeric field is read as text and parsed, so a missing or non-numeric field ends the loop
     * and keeps the earlier rows.
     */
    public static List<List<String>> getCloudAllData(JSONArray array, int count) {
        Log.d(TAG,"getCloudAllData");
        List<List<String>> cloudDataList = new ArrayList<>();
        float AttributeSum;
        float AttributeAVG;
        float AttributeMax;
        float AttributeMin;
        try {
            for (int i = 0; i< count; i++) {

                // The sum is the AVG rounded half-up to two decimals, times COUNT, divided by
                // CLOUD_VALUE_UNIT. For example, AVG "123.456" rounds to 123.46, and with COUNT
                // "60" this gives 123.46 × 60 / 10000 ≈ 0.74076. BigDecimal is built from the
                // float, so rounding applies to its binary value.
                AttributeAVG = new BigDecimal(Float.parseFloat(array.getJSONObject(i).getString("AttributeValue_AVG"))).setScale(2, BigDecimal.ROUND_HALF_UP).floatValue();
                AttributeSum = AttributeAVG * Integer.parseInt(array.getJSONObject(i).getString("AttributeValue_COUNT"))/CLOUD_VALUE_UNIT;

                AttributeMax = Float.parseFloat(array.getJSONObject(i).getString("AttributeValue_MAX"))/CLOUD_VALUE_UNIT;
                AttributeMin = Float.parseFloat(array.getJSONObject(i).getString("AttributeValue_MIN"))/CLOUD_VALUE_UNIT;
                // AVG is then reassigned from the unrounded text divided by CLOUD_VALUE_UNIT, so
                // the AVG column (0.0123456 in the example above) is not the rounded value that
                // fed the sum.
                AttributeAVG = Float.parseFloat(array.getJSONObject(i).getString("AttributeValue_AVG"))/CLOUD_VALUE_UNIT;

                JSONObject object = array.getJSONObject(i);
                List<String> arrayList = new ArrayList<>();
                arrayList.add(object.getString("Time"));
                arrayList.add(object.getString("EndDeviceMAC"));
                arrayList.add(object.getString("GatewayID"));
                arrayList.add(object.getString("ClusterID"));
                arrayList.add(object.getString("AttributeID"));
                arrayList.add(Float.toString(AttributeMax));
                arrayList.add(Float.toString(AttributeMin));
                arrayList.add(Float.toString(AttributeAVG));
                arrayList.add(Float.toString(AttributeSum));
                // COUNT and STDDEV_POP are copied as text without scaling.
                arrayList.add(object.getString("AttributeValue_COUNT"));
                arrayList.add(object.getString("AttributeValue_STDDEV_POP"));
                cloudDataList.add(arrayList);
            }
        } catch (Exception e) {
            Log.e(TAG,"Get Cloud data fail: " + e);
        }
        return cloudDataList;
    }


    /**
     * Copies the first count Room minute entities into the nine-column layout of
     * getCloudAllMinuteData. attributeValue is taken as stored, not divided by CLOUD_VALUE_UNIT. A
     * count past the list size is caught, and the partial list is returned.
     */
    public static List<List<String>> getDBAllMinuteData(List<ElectroEntity> array, int count) {
        Log.d(TAG,"getDBAllMinuteData");
        List<List<String>> cloudDataList = new ArrayList<>();
        try {
            for (int i = 0; i < count; i++) {
                List<String> arrayList = new ArrayList<>();
                arrayList.add(array.get(i).startTime);
                arrayList.add(array.get(i).endDeviceMAC);
                arrayList.add(array.get(i).gatewayID);
                arrayList.add(array.get(i).userID);
                arrayList.add(array.get(i).clusterID);
                arrayList.add(array.get(i).attributeID);
                arrayList.add(array.get(i).endTime);
                arrayList.add(array.get(i).endDeviceType);
                arrayList.add(array.get(i).attributeValue);
                cloudDataList.add(arrayList);
            }
        } catch (Exception e) {
            Log.e(TAG,"Get Cloud Minute data fail: " + e);
        }
        return cloudDataList;
    }

    /**
     * Copies the first count hour entities into the eleven-column layout of getCloudAllData, with
     * the hour-sum field at index 8; values are used as stored, without scaling.
     */
    public static List<List<String>> getDBAllHourData(List<ElectroHourEntity> array, int count) {
        Log.d(TAG,"getDBAllHourData");
        List<List<String>> cloudDataList = new ArrayList<>();
        try {
            for (int i = 0; i< count; i++) {
                List<String> arrayList = new ArrayList<>();
                arrayList.add(array.get(i).time);
                arrayList.add(array.get(i).endDeviceMAC);
                arrayList.add(array.get(i).gatewayID);
                arrayList.add(array.get(i).clusterID);
                arrayList.add(array.get(i).attributeID);
                arrayList.add(array.get(i).attributeValue_MAX);
                arrayList.add(array.get(i).attributeValue_MIN);
                arrayList.add(array.get(i).attributeValue_AVG);
                arrayList.add(array.get(i).attributeValue_HOUR_SUM);
                arrayList.add(array.get(i).attributeValue_COUNT);
                arrayList.add(array.get(i).attributeValue_STDDEV_POP);
                cloudDataList.add(arrayList);
            }
        } catch (Exception e) {
            Log.e(TAG,"Get Cloud Hour data fail: " + e);
        }
        return cloudDataList;
    }


    /**
     * Same layout as getDBAllHourData, with the day-sum field at index 8.
     */
    public static List<List<String>> getDBAllDayData(List<ElectroDayEntity> array, int count) {
        Log.d(TAG,"getDBAllDayData");
        List<List<String>> cloudDataList = new ArrayList<>();
        try {
            for (int i = 0; i< count; i++) {
                List<String> arrayList = new ArrayList<>();
                arrayList.add(array.get(i).time);
                arrayList.add(array.get(i).endDeviceMAC);
                arrayList.add(array.get(i).gatewayID);
                arrayList.add(array.get(i).clusterID);
                arrayList.add(array.get(i).attributeID);

                arrayList.add(array.get(i).attributeValue_MAX);
                arrayList.add(array.get(i).attributeValue_MIN);
                arrayList.add(array.get(i).attributeValue_AVG);
                arrayList.add(array.get(i).attributeValue_DAY_SUM);
                arrayList.add(array.get(i).attributeValue_COUNT);
                arrayList.add(array.get(i).attributeValue_STDDEV_POP);
                cloudDataList.add(arrayList);
            }
        } catch (Exception e) {
            Log.e(TAG,"Get Cloud Day data fail: " + e);
        }
        return cloudDataList;
    }

    /**
     * Same layout as getDBAllHourData, with the month-sum field at index 8.
     */
    public static List<List<String>> getDBAllMonthData(List<ElectroMonthEntity> array, int count) {
        Log.d(TAG,"getDBAllMonthData");
        List<List<String>> cloudDataList = new ArrayList<>();
        try {
            for (int i = 0; i< count; i++) {
                List<String> arrayList = new ArrayList<>();
                arrayList.add(array.get(i).time);
                arrayList.add(array.get(i).endDeviceMAC);
                arrayList.add(array.get(i).gatewayID);
                arrayList.add(array.get(i).clusterID);
                arrayList.add(array.get(i).attributeID);
                arrayList.add(array.get(i).attributeValue_MAX);
                arrayList.add(array.get(i).attributeValue_MIN);
                arrayList.add(array.get(i).attributeValue_AVG);
                arrayList.add(array.get(i).attributeValue_MONTH_SUM);
                arrayList.add(array.get(i).attributeValue_COUNT);
                arrayList.add(array.get(i).attributeValue_STDDEV_POP);
                cloudDataList.add(arrayList);
            }
        } catch (Exception e) {
            Log.e(TAG,"Get Cloud Month data fail: " + e);
        }
        return cloudDataList;
    }

    /**
     * Turns nine-column minute rows into maps keyed by the cloud column names, reading indices 0
     * to 8 in the order getCloudAllMinuteData and getDBAllMinuteData write them. A shorter row
     * throws IndexOutOfBoundsException, which is not caught here, and a null list throws on
     * size().
     */
    public static List<HashMap> getMinuteUpdateData(List<List<String>> minuteDataList) {
        Log.d(TAG,"getMinuteUpdateData");
        HashMap minuteMap;
        List<HashMap> minuteMapList = new ArrayList<HashMap>();
        for (int i = 0; i < minuteDataList.size(); ++i) {
            minuteMap = new HashMap();
            minuteMap.put("StartTime", minuteDataList.get(i).get(0));
            minuteMap.put("EndDeviceMAC", minuteDataList.get(i).get(1));
            minuteMap.put("GatewayID", minuteDataList.get(i).get(2));
            minuteMap.put("UserID", minuteDataList.get(i).get(3));
            minuteMap.put("ClusterID", minuteDataList.get(i).get(4));
            minuteMap.put("AttributeID", minuteDataList.get(i).get(5));
            minuteMap.put("EndTime", minuteDataList.get(i).get(6));
            minuteMap.put("EndDeviceType", minuteDataList.get(i).get(7));
            minuteMap.put("AttributeValue", minuteDataList.get(i).get(8));
            minuteMapList.add(minuteMap);
        }
        return minuteMapList;
    }

    /**
     * Works like getMinuteUpdateData for eleven-column aggregate rows. dataKey is the map key for
     * the sum at index 8, since the hour, day and month entities each name that column
     * differently. A row with fewer than eleven columns throws.
     */
    public static List<HashMap> getUpdateData(String dataKey, List<List<String>> dataList) {
        Log.d(TAG,"getUpdateData");
        HashMap dataMap;
        List<HashMap> dataMapList = new ArrayList<HashMap>();
        for (int i = 0; i < dataList.size(); ++i) {
            dataMap = new HashMap();
            dataMap.put("Time", dataList.get(i).get(0));
            dataMap.put("EndDeviceMAC", dataList.get(i).get(1));
            dataMap.put("GatewayID", dataList.get(i).get(2));
            dataMap.put("ClusterID", dataList.get(i).get(3));
            dataMap.put("AttributeID", dataList.get(i).get(4));
            dataMap.put("AttributeValue_MAX", dataList.get(i).get(5));
            dataMap.put("AttributeValue_MIN", dataList.get(i).get(6));
            dataMap.put("AttributeValue_AVG", dataList.get(i).get(7));
            dataMap.put(dataKey, dataList.get(i).get(8));
            dataMap.put("AttributeValue_COUNT", dataList.get(i).get(9));
            dataMap.put("AttributeValue_STDDEV_POP", dataList.get(i).get(10));
            dataMapList.add(dataMap);
        }
        return dataMapList;
    }

    /**
     * Pulls raw Electro rows for the fixed device, gateway, cluster and attribute from
     * SmartMeterDefine and flattens them. It returns null when the reply isn't a JSON object with
     * an "entries" array, which includes the "" that queryCloudData returns on failure.
     */
    public static List<List<String>> getCloudMinuteData(String startTimeStr, String currentTimeStr) {
        Log.d(TAG,"getCloudMinuteData.startTime = " + startTimeStr + ", endTime = " + currentTimeStr);
        List<List<String>> minuteDataList = null;
        String couldData = queryCloudData("Electro", startTimeStr, currentTimeStr, SmartMeterDefine.END_DEVICE_MAC, SmartMeterDefine.GATEWAY_ID, SmartMeterDefine.CloudDataInfo.CLUSTER_ID, SmartMeterDefine.CloudDataInfo.ATTRIBUTE_ID);
        Log.d(TAG,"getCloudMinuteData.couldData = " + couldData);

        try{
            JSONObject json = new JSONObject(couldData);
            JSONArray array = json.getJSONArray("entries");
            // Errors inside individual entries are caught by getCloudAllMinuteData, not here, and
            // yield a shorter list instead of null.
            minuteDataList = getCloudAllMinuteData(array, array.length());
        }catch (Exception e) {
            Log.e(TAG,"Get Cloud Minute Data Fail:" + e);
            return null;
        }
        return minuteDataList;
    }


    /**
     * Same flow as getCloudMinuteData against ElectroHour, parsed by getCloudAllData.
     */
    public static List<List<String>> getCloudHourData(String startTimeStr, String currentTimeStr) {
        Log.d(TAG,"getCloudHourData.startTimeStr = " + startTimeStr + " currentTimeStr = " + currentTimeStr);
        List<List<String>> hourDataList = null;
        String couldData = queryCloudData("ElectroHour", startTimeStr, currentTimeStr, SmartMeterDefine.END_DEVICE_MAC, SmartMeterDefine.GATEWAY_ID, SmartMeterDefine.CloudDataInfo.CLUSTER_ID, SmartMeterDefine.CloudDataInfo.ATTRIBUTE_ID);
        Log.d(TAG,"getCloudHourData.couldData = " + couldData);

        try{
            JSONObject json = new JSONObject(couldData);
            JSONArray array = json.getJSONArray("entries");
            hourDataList = getCloudAllData(array, array.length());
        }catch (Exception e) {
            Log.e(TAG,"Get Cloud Hour Data Fail:" + e);
            return null;
        }
        return hourDataList;
    }

    /**
     * Same flow as getCloudHourData against ElectroDay.
     */
    public static List<List<String>> getCloudDayData(String startTimeStr, String currentTimeStr) {
        Log.d(TAG,"getCloudDayData.startTimeStr = " + startTimeStr + " currentTimeStr = " + currentTimeStr);
        List<List<String>> dayDataList = null;
        String couldData = queryCloudData("ElectroDay", startTimeStr, currentTimeStr, SmartMeterDefine.END_DEVICE_MAC, SmartMeterDefine.GATEWAY_ID, SmartMeterDefine.CloudDataInfo.CLUSTER_ID, SmartMeterDefine.CloudDataInfo.ATTRIBUTE_ID);
        Log.d(TAG,"getCloudDayData.couldData = " + couldData);

        try{
            JSONObject json = new JSONObject(couldData);
            JSONArray array = json.getJSONArray("entries");
            dayDataList = getCloudAllData(array, array.length());
        }catch (Exception e) {
            Log.e(TAG,"Get Cloud Day Data Fail:" + e);
            return null;
        }

        return dayDataList;
    }

    /**
     * Same flow as getCloudHourData against ElectroMonth.
     */
    public static List<List<String>> getCloudMonthData(String startTimeStr, String currentTimeStr) {
        Log.d(TAG,"getCloudMonthData.startTimeStr = " + startTimeStr + " currentTimeStr = " + currentTimeStr);
        List<List<String>> monthDataList = null;
        String couldData = queryCloudData("ElectroMonth", startTimeStr, currentTimeStr, SmartMeterDefine.END_DEVICE_MAC, SmartMeterDefine.GATEWAY_ID, SmartMeterDefine.CloudDataInfo.CLUSTER_ID, SmartMeterDefine.CloudDataInfo.ATTRIBUTE_ID);
        Log.d(TAG,"getCloudMonthData.couldData = " + couldData);

        try{
            JSONObject json = new JSONObject(couldData);
            JSONArray array = json.getJSONArray("entries");
            monthDataList = getCloudAllData(array, array.length());
        }catch (Exception e) {
            Log.e(TAG,"Get Cloud Month Data Fail:" + e);
            return null;
        }

        return monthDataList;
    }

    /**
     * Returns, in cloud order, the cloud rows whose first column (the time) equals no first column
     * in roomDB. A null cloud yields an empty list, and roomDB must be non-null whenever cloud has
     * rows. Each cloud row scans all of roomDB, so cost grows with the product of both sizes, and
     * duplicate cloud rows with a new time are all returned.
     */
    public static List compare(List<List<String>> roomDB, List<List<String>> cloud) {
        List result = new ArrayList();
        // Same flags a match for the current cloud row; it is reset to 0 after a matched row, so
        // the next row starts unmatched.
        int Same = 0;
        if(cloud !=null) {
            for (int i = 0; i < cloud.size(); i++) {
                for (int j = 0; j < roomDB.size(); j++) {
                    if (cloud.get(i).get(0).equals(roomDB.get(j).get(0))) {
                        Same = 1;
                        break;
                    }
                }
                if (Same == 0) {
                    Log.d(TAG,"compare.new " + i + " = " + cloud.get(i));
                    result.add(cloud.get(i));
                }
                else
                    Same = 0;
            }
        }
        return result;
    }
}
