/*
 * Turns the JSON "content" string of a push message into a notification title, detail text and
 * message group. The constructor keeps the Context, which supplies the localized string resources,
 * and runs parser. Parser reads the integer "command" and dispatches it: 1 to 3 go to UpdateInfo,
 * 17 to Device and 34 to SystemRest, while any other value leaves title and detail empty. Device
 * decodes the source device's cluster and trigger event into a localized sentence. The group is
 * derived from the command only after dispatch, so a JSONException during parsing leaves the group
 * null and the text fields as they were when it failed.
 */
package com.teltario.pushnotify;

import android.content.Context;
import android.util.Log;

import com.teltario.zhenaudi.R;
import com.teltario.zhenaudi.common.TimeRangeInfo;

import java.util.ArrayList;
import java.util.StringTokenizer;

import org.json.JSONException;
import org.json.JSONObject;

public class PushNoticeData{
    /**
     * Only commands 1 to 3 map to OTA; every other command, 17 and 34 included, maps to UNKNOWN.
     */
    public enum TYPE_MSG_GROUP{
        MSG_GROUP_ID_UNKNOWN, MSG_GROUP_ID_OTA;
    }
    private Context mContext = null;

    private String mTitle = "";
    private String mDetail = "";
    /**
     * Stays null until parser finishes without an exception.
     */
    private TYPE_MSG_GROUP  mMsgGroupID = null;

    public ArrayList <PushNoticeTargetData> Targets = new ArrayList<>();
    //=======================================
    // public Methods
    //=======================================
    public PushNoticeData(Context context, String content){
        mContext = context;
        parser(content);
    }

    public String getTitle() { return mTitle; }
    public String getDetail() { return mDetail; }
    public TYPE_MSG_GROUP getMsgGroupID() { return mMsgGroupID; }

    //=======================================
    // private Methods
    //=======================================
    private  TYPE_MSG_GROUP parseGroupID(int command, int msgType) {
        TYPE_MSG_GROUP rval = TYPE_MSG_GROUP.MSG_GROUP_ID_UNKNOWN;

        switch(command) {
            case 1: case 2: case 3:
                rval = TYPE_MSG_GROUP.MSG_GROUP_ID_OTA;
                break;
        }

        return rval;
    }

    private void parser(String message){
        try {
            JSONObject all = new JSONObject(message);
            // get throws JSONException when "command" is missing. The cast needs the JSON value to
            // be an integer, so a quoted number or a decimal throws ClassCastException, which the
            // catch below does not cover.
            Integer command = (Integer) all.get("command");

            if(command != null){
                Log.d("Log", "[FCMIntentService.java] [onMessage] command:" + command);
                switch (command) {
                    // OTA: new update, download completed, start update
                    case 1:
                    case 2:
                    case 3: UpdateInfo(all, command); break;
                    // device trigger
                    case 17: Device(all); break;
                    // factory reset
                    case 34: SystemRest(all); break;
                    default: break;
                }
            }
            // This runs after the handler, so an exception in the handler skips it and mMsgGroupID
            // stays null.
            mMsgGroupID =  parseGroupID(command, 0);
        } catch (JSONException e) {
            Log.e("Tag", e.toString());
            e.printStackTrace();
        }
    }

    //=======================================
    // Parser
    //=======================================
    private void Device(JSONObject message) throws JSONException {
        // All five sourceinfo keys must be present, or get throws before any text is set. The
        // casts expect strings for the name, event and place, and integers for the two IDs.
        JSONObject Sourceinfo = message.getJSONObject("sourceinfo");
        String sourceDeviceName = (String) Sourceinfo.get("sourcedevicename");
        String sourceAttrValue = (String) Sourceinfo.get("triggerevent");
        int sourceAttrID = (Integer) Sourceinfo.get("sourceattrid");
        int ClusterId = (Integer) Sourceinfo.get("sourceclusterid");
        String sourcePlaceName = (String) Sourceinfo.get("sourceplacename");

        // The server's placeholder place name is replaced with the localized label.
        if(sourcePlaceName.equals("@Uncategorized"))
            sourcePlaceName = mContext.getString(R.string.Uncategory);

        // The result is not kept, but a missing or non-array "targetinfo" makes this call throw
        // and abort the parse.
        message.getJSONArray("targetinfo");

        // The title is set before the cluster switch. An unknown cluster or an unmatched event
        // therefore gives the warning title with an empty detail.
        mTitle = mContext.getString(R.string.Warn);

        switch (ClusterId) {
            // on/off
            case 6: {
                // The matched payload is searched for "(attribute,value)" pairs. When both the off
                // and the on pair appear, the later check wins and the text says on.
                sourceAttrValue = TimeRangeInfo.getMatchPayload(sourceAttrValue, "0", "0");
                if (sourceAttrValue.contains("(0,0)")) {
                    mDetail = String.format(mContext.getString(R.string.NOTIFY_PLUG_OFF), new Object[]{sourceDeviceName, sourcePlaceName});
                }
                if (sourceAttrValue.contains("(0,1)")) {
                    mDetail = String.format(mContext.getString(R.string.NOTIFY_PLUG_ON), new Object[]{sourceDeviceName, sourcePlaceName});
                }
                break;
            }
            // temperature / humidity
            case 1026:
            case 1029: {
                String Condition = "";
                // The payload is split on parentheses into pairs of a condition code and a value
                // in hundredths. Pairs without exactly two parts are skipped, and so is condition
                // 66.
                sourceAttrValue = TimeRangeInfo.getMatchPayload(sourceAttrValue, "0", "1", "2", "3", "4");
                StringTokenizer st = new StringTokenizer(sourceAttrValue, "()");
                while (st.hasMoreTokens()) {
                    StringTokenizer ConditionItem = new StringTokenizer(st.nextToken(), ",");
                    if (ConditionItem.countTokens() == 2) {
                        int Number = 0;
                        int mCondition = Integer.valueOf(ConditionItem.nextToken()).intValue();
                        int Value ;

                        if (mCondition != 66) {
                            Value = Integer.valueOf(ConditionItem.nextToken()).intValue();
                            // An unknown condition code adds no operator, but its value is still
                            // appended.
                            switch (mCondition) {
                                case 0: {//=
                                    Condition += " = ";
                                    break;
                                }
                                case 1: {//<
                                    Condition += " < ";
                                    break;
                                }
                                case 2: {//>
                                    Condition += " > ";
                                    break;
                                }
                                case 3: {//<=
                                    Condition += " <= ";
                                    break;
                                }
                                case 4: {//>=
                                    Condition += " >= ";
                                    break;
                                }
                            }
                            // Integer division truncates toward zero, so 2550 becomes 25 and -550
                            // becomes -5.
                            Number = Value / 100;

                            // Condition keeps growing across pairs and mDetail is rewritten each
                            // time. On cluster 1026, "(2,2000)(1,3000)" ends as " > 20℃ < 30℃".
                            if (ClusterId == 1026) {
                                Condition += new StringBuilder(String.valueOf(Number)).append("℃").toString();
                                mDetail = String.format(mContext.getString(R.string.NOTIFY_TEMP), new Object[]{sourceDeviceName, Condition, sourcePlaceName});
                            }

                            if (ClusterId == 1029) {
                                Condition += new StringBuilder(String.valueOf(Number)).append("%").toString();
                                mDetail = String.format(mContext.getString(R.string.NOTIFY_HUMIDITY), new Object[]{sourceDeviceName, Condition, sourcePlaceName});
                            }
                        }
                    }
                }
                break;
            }
            // door lock
            case 257: {
                // Checks run in order and each match overwrites mDetail. When several events are
                // present, the last matching one is reported, for example "(21,8)" over "(0,1)".
                sourceAttrValue = TimeRangeInfo.getMatchPayload(sourceAttrValue, "0", "21");
                if (sourceAttrValue.contains("(0,1)")) {
                    mDetail = String.format(mContext.getString(R.string.NOTIFY_LOCK), new Object[]{sourceDeviceName, sourcePlaceName});
                }

                if (sourceAttrValue.contains("(0,2)")) {
                    mDetail = String.format(mContext.getString(R.string.NOTIFY_UNLOCK), new Object[]{sourceDeviceName, sourcePlaceName});
                }

                if (sourceAttrValue.contains("(21,1)")) {
                    mDetail = String.format(mContext.getString(R.string.NOTIFY_TRY_ALARM), new Object[]{sourceDeviceName, sourcePlaceName});
                }
                if (sourceAttrValue.contains("(21,2)")) {
                    mDetail = String.format(mContext.getString(R.string.NOTIFY_TAMPER), new Object[]{sourceDeviceName, sourcePlaceName});
                }
                if (sourceAttrValue.contains("(21,4)")) {
                    mDetail = String.format(mContext.getString(R.string.NOTIFY_EMERGENCY), new Object[]{sourceDeviceName, sourcePlaceName});
                }
                if (sourceAttrValue.contains("(21,8)")) {
                    mDetail = String.format(mContext.getString(R.string.NOTIFY_ELECTRONIC), new Object[]{sourceDeviceName, sourcePlaceName});
                }
                break;
            }
            // zone sensors
            case 1280: {
                // The generic open and close texts are set first; the zone-type text below may
                // replace them.
                sourceAttrValue = TimeRangeInfo.getMatchPayload(sourceAttrValue, "21", "22");
                if (sourceAttrValue.contains("(21,1)")) {
                    mDetail = String.format(mContext.getString(R.string.NOTIFY_MS100_SENSOR_OPEN), new Object[]{sourceDeviceName, sourcePlaceName});
                }
                if (sourceAttrValue.contains("(22,1)")) {
                    mDetail = String.format(mContext.getString(R.string.NOTIFY_MS100_SENSOR_CLOSE), new Object[]{sourceDeviceName, sourcePlaceName});
                }
                // "iaszonetype" is read only for this cluster and must be an integer, or the parse
                // aborts.
                int ZoneType = (Integer) Sourceinfo.get("iaszonetype");
                switch (ZoneType) {
                    // motion sensor
                    case 13: {
                        if (sourceAttrValue.contains("(21,1)")) {
                            mDetail = String.format(mContext.getString(R.string.NOTIFY_MS100_MOTION_SENSOR_ON), new Object[]{sourceDeviceName, sourcePlaceName});
                        }
                        else if (sourceAttrValue.contains("(22,1)")) {
                            mDetail = String.format(mContext.getString(R.string.NOTIFY_MS100_MOTION_SENSOR_OFF), new Object[]{sourceDeviceName, sourcePlaceName});
                        }
                        break;
                    }
                    // window contact
                    case 21: {
                        if (sourceAttrValue.contains("(21,1)")) {
                            mDetail = String.format(mContext.getString(R.string.NOTIFY_MS100_WINDOWS_SENSOR_ON), new Object[]{sourceDeviceName, sourcePlaceName});//md100 window switch - ON
                        } else if (sourceAttrValue.contains("(22,1)")) {
                            mDetail = String.format(mContext.getString(R.string.NOTIFY_MS100_WINDOWS_SENSOR_OFF), new Object[]{sourceDeviceName, sourcePlaceName});//md100 window switch - OFF
                        }
                        break;
                    }
                    // smoke sensor
                    case 32777: {
                        if (sourceAttrValue.contains("(21,1)")) {
                            mDetail = String.format(mContext.getString(R.string.NOTIFY_MS100_SMOKE_SENSOR_ON), new Object[]{sourceDeviceName, sourcePlaceName});
                        } else if (sourceAttrValue.contains("(22,1)")) {
                            mDetail = String.format(mContext.getString(R.string.NOTIFY_MS100_SMOKE_SENSOR_OFF), new Object[]{sourceDeviceName, sourcePlaceName});
                        }
                        break;
                    }
                    // Other zone types keep the generic open or close text.
                    default: break;
                }
                break;
            }
            // plug overload
            case 2820: {
                // Only attribute 1792 produces text; any other attribute leaves the detail empty.
                if (sourceAttrID == 1792) {
                    mDetail = String.format(mContext.getString(R.string.NOTIFY_PLUG_OVERLOAD), new Object[]{sourceDeviceName, sourcePlaceName});
                }
                break;
            }
        }
    }


    private void UpdateInfo(JSONObject message, int command) throws JSONException {
        // The result is not kept, but the call requires an "updateinfo" object and throws
        // JSONException when it is missing.
        message.getJSONObject("updateinfo");

        mTitle = mContext.getString(R.string.ota_title);;
        // command is 1, 2 or 3 here, because parser dispatches only those values.
        switch (command){
            case 1: mDetail = mContext.getString(R.string.ota_new_update);break;
            case 2: mDetail = mContext.getString(R.string.ota_download_completed);break;
            case 3: mDetail = mContext.getString(R.string.ota_start_update);break;
        }
    }

    /**
     * Sets the fixed factory-reset texts; nothing in the message is read.
     */
    private void SystemRest(JSONObject message){
        mTitle = mContext.getString(R.string.factory_reset_title);
        mDetail = mContext.getString(R.string.factory_reset_desc);
    }

    //=======================================
    // private methods
    //=======================================
    private Integer getInteger(JSONObject jObj, String valName) {
        // Returns null for a missing key instead of throwing, but a value of another type still
        // throws ClassCastException.
        try {
            return (Integer) jObj.get(valName);
        } catch (JSONException e) {
            return null;
        }
    }

    /**
     * Appends a new target record to Targets; duplicates are kept.
     */
    private void AddTarger(int TargetId, String TargetName, String Description){
        PushNoticeTargetData Tmp = new PushNoticeTargetData(TargetId, TargetName, Description);
        Targets.add(Tmp);
    }
}
