/*
 * Null-tolerant wrappers over org.json. Parsing and typed reads return null instead of throwing,
 * and writes return false on failure, logging the JSONException each time. Getters return null
 * both when the object is null or lacks the key and when the value cannot be read as the requested
 * type, so callers cannot tell these cases apart. AddJLong chains CreateJObj and PutJLong to add
 * one long to a JSON text and serialise it again.
 */
package com.teltario.zhenaudi.websocket;

import android.util.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonHelp {
    public static final int DATATYPE_UNKNOWN = 0x0000;
    public static final int DATATYPE_STRING = 0x0001;
    public static final int DATATYPE_INTEGER = 0x0011;
    public static final int DATATYPE_LONG = 0x0021;

    private static String   LOG_TAG = "HG100HttpServer - JsonHelp";



    public static JSONObject CreateJObj(String strJData) {
        JSONObject jObj = null;

        try {
            jObj = new JSONObject(strJData);
        } catch (JSONException jsone) {
            jsone.printStackTrace();
            Log.e(LOG_TAG, "[CreateJObj] " + jsone.getMessage());
            return null;
        }

        return jObj;
    }

    /**
     * getString coerces numbers and booleans to their text form, so a stored 5 comes back as "5".
     */
    public static String GetJString(JSONObject jObj, String strKey) {
        String strValue = null;

        try {
            if (jObj != null && jObj.has(strKey)) {
                strValue = jObj.getString(strKey);
            }
        } catch (JSONException jsone) {
            jsone.printStackTrace();
            Log.e(LOG_TAG, "[GetJString]" + jsone.getMessage());
            return null;
        }

        return  strValue;
    }

    /**
     * getInt accepts numbers and numeric strings, so "12" yields 12; a non-numeric value ends in
     * the catch and returns null.
     */
    public static Integer GetJInt(JSONObject jObj, String strKey) {
        Integer iValue = null;

        try {
            if (jObj != null && jObj.has(strKey)) {
                iValue = jObj.getInt(strKey);
            }
        } catch (JSONException jsone) {
            jsone.printStackTrace();
            Log.e(LOG_TAG, "[GetJInt]" + jsone.getMessage());
            return null;
        }

        return iValue;
    }

    public static JSONArray GetJArray(JSONObject jObj, String strKey) {
        JSONArray jArray = null;

        try {
            if (jObj != null && jObj.has(strKey)) {
                jArray = jObj.getJSONArray(strKey);
            }
        } catch (JSONException jsone) {
            jsone.printStackTrace();
            Log.e(LOG_TAG, "[GetJArray]" + jsone.getMessage());
            return null;
        }

        return jArray;
    }

    public static JSONObject GetJObj(JSONObject jObj, String strKey) {
        JSONObject jValue = null;

        try {
            if (jObj != null && jObj.has(strKey)) {
                jValue = jObj.getJSONObject(strKey);
            }
        } catch (JSONException jsone) {
            jsone.printStackTrace();
            Log.e(LOG_TAG, "[GetJObj]" + jsone.getMessage());
            return null;
        }

        return jValue;
    }

    public static JSONObject GetJObj(JSONArray arrData, int iPos) {
        JSONObject  jObj = null;

        try {
            // A position at or past the array length returns null without logging; for example,
            // iPos 3 on a three-element array gives null.
            if (arrData != null && arrData.length() > iPos) {
                jObj = arrData.getJSONObject(iPos);
            }
        } catch (JSONException jsone) {
            jsone.printStackTrace();
            Log.e(LOG_TAG, "[GetJObj]" + jsone.getMessage());
            return null;
        }

        return jObj;
    }


    /**
     * The Integer argument selects put(String, Object). Under Android's org.json a null value
     * removes the key instead of storing JSON null, yet the method still returns true.
     */
    public static boolean PutJInt(JSONObject jObj, String strKey, Integer iValue) {

        if (jObj == null) {
            return false;
        }

        try {
            jObj.put(strKey, iValue);
        } catch (JSONException jsone) {
            jsone.printStackTrace();
            Log.e(LOG_TAG, "[PutJInt]" + jsone.getMessage());
            return  false;
        }

        return true;
    }


    public static boolean PutJLong(JSONObject jObj, String strKey, Long iValue) {

        if (jObj == null) {
            return false;
        }

        try {
            jObj.put(strKey, iValue);
        } catch (JSONException jsone) {
            jsone.printStackTrace();
            Log.e(LOG_TAG, "[PutJLong]" + jsone.getMessage());
            return  false;
        }

        return true;
    }


    public static boolean PutJString(JSONObject jObj, String strKey, String strValue) {

        if (jObj == null) {
            return false;
        }

        try {
            jObj.put(strKey, strValue);
        } catch (JSONException jsone) {
            jsone.printStackTrace();
            Log.e(LOG_TAG, "[PutJString]" + jsone.getMessage());
            return  false;
        }

        return true;
    }



    /**
     * Unlike the other Put helpers, this one only replaces an existing key: when strKey is absent
     * it writes nothing and returns false.
     */
    public static boolean PutJArray(JSONObject jObj, String strKey, JSONArray jArray) {
        try {
            if (jObj != null && jObj.has(strKey)) {
                jObj.put(strKey, jArray);
                return true;
            }
        } catch (JSONException jsone) {
            jsone.printStackTrace();
            Log.e(LOG_TAG, "[PutJArray]" + jsone.getMessage());
            return false;
        }

        return false;
    }


    public static String AddJLong(String strJData, String strKey, long lValue)
    {
        JSONObject jObj = CreateJObj(strJData);
        if (jObj == null) {
            return null;
        }

        // The boolean result is ignored, so if the put fails the unchanged object is still
        // serialised and returned. An existing key is overwritten; for example, adding t=5 to
        // {"t":1} yields {"t":5}.
        PutJLong(jObj, strKey, lValue);

        return jObj.toString();
    }



}
