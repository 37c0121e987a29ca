/*
 * Turns one stored history record (a timestamp string, an event type and an XML payload) into a
 * HistoryItem, or returns null when the record yields no item. The date string is parsed and
 * shifted by the default zone's offset, and its day is kept in m_dateStr for getDateStr. After
 * that the XML is parsed, and only the "warningsensortrigger" type is built into a row. The
 * Context overload builds a DescriptionMessage and stores its icon and text, while the
 * context-free overload keeps the raw type and XML in the row. The Date overloads format their
 * argument to the same string pattern and forward to these.
 */
package com.teltario.zhenaudi;

import android.content.Context;
import android.graphics.Bitmap;

import com.teltario.zhenaudi.common.DescriptionMessage;
import com.teltario.zhenaudi.common.XmlInfo;
import com.teltario.zhenaudi.common.XmlParserDict;
import com.teltario.zhenaudi.datastore.SmartHomeHistoryRow;
import com.teltario.zhenaudi.setting.HistoryItem;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.TimeZone;

public class HistoryParser {

    /**
     * Day (yyyy-MM-dd) of the last record passed to a string parse overload, after the zone shift.
     * It is set before the XML is checked, so it changes even when parse returns null.
     */
    private String m_dateStr = "";

    /**
     * Uses a fixed US locale so the output does not change with the device locale.
     */
    private static String getCalculatedDate(Date dt, String format) {
        SimpleDateFormat dateFormatter = new SimpleDateFormat(format, Locale.US);
        String reStr = dateFormatter.format(dt);
        return reStr;
    }

    /**
     * A string that cannot be parsed falls back to the current time after the stack trace is
     * printed, so callers always get a Date.
     */
    private static Date getCalculatedStrDate(String dtStr, String format) {
        SimpleDateFormat dateFormatter = new SimpleDateFormat(format, Locale.US);
        Date dt;
        try {
            dt = dateFormatter.parse(dtStr);
        } catch (ParseException e) {
            e.printStackTrace();
            dt = new Date();
        }
        return dt;
    }

    public String getDateStr() {
        return m_dateStr;
    }

    /**
     * Sends the Date through the yyyy-MM-dd HH:mm:ss string, which drops milliseconds, before
     * parsing.
     */
    public HistoryItem parse(Context context, Date day, String val, String xml) {
        String dateStr = getCalculatedDate(day, "yyyy-MM-dd HH:mm:ss");
        HistoryItem history = parse(context, dateStr, val, xml);
        return history;
    }

    public HistoryItem parseNoContext(Date day, String val, String xml) {
        String dateStr = getCalculatedDate(day, "yyyy-MM-dd HH:mm:ss");
        HistoryItem history = parse(dateStr, val, xml);
        return history;
    }

    public HistoryItem parse(String dateFileStr, String val, String xml) {
        Date historyDate = getCalculatedStrDate(dateFileStr, "yyyy-MM-dd HH:mm:ss");
        m_dateStr = getCalculatedDate(historyDate, "yyyy-MM-dd");

        Date now = new Date();
        long nowMilliseconds = now.getTime();
        long milliDiff = TimeZone.getDefault().getOffset(historyDate.getTime());
        // Adds the default zone's offset at the entry's instant, the inverse of
        // HistoryFragment.TransferToGMT. E.g. at UTC+8 a stored 23:30 becomes 07:30 the next day,
        // and m_dateStr moves with it.
        historyDate.setTime(historyDate.getTime() + milliDiff);
        m_dateStr = getCalculatedDate(historyDate, "yyyy-MM-dd");

        // A null result from the XML parser means no item is produced.
        XmlInfo lstXmlInfo = XmlParserDict.Parser(xml);
        if (lstXmlInfo == null)
            return null;

        // Only the sensor-trigger event type yields an item; every other type falls to the default
        // branch and returns null.
        switch (val) {
            case "warningsensortrigger":
                HashMap<String, String> sensorMap = getWarnSersorTriggerWithXML(lstXmlInfo);
                // An empty map means the payload had no homeactioninfo node.
                if (sensorMap.size() == 0)
                    return null;
                int test = getSafeInt(sensorMap.get("sourcedeviceid"));

                // Records whose source device id is 1 are skipped; a missing id reads as 0 and the
                // record is kept.
                if (test == 1) {
                    return null;
                }

                DescriptionMessage desInfo = new DescriptionMessage(
                        getSafeInt(sensorMap.get("sourcedeviceid")),
                        getSafeInt(sensorMap.get("sourcezbdeviceid")),
                        getSafeInt(sensorMap.get("iaszonetype")),
                        sensorMap.get("sourcedevicename"),
                        getSafeInt(sensorMap.get("sourceclusterid")),
                        getSafeInt(sensorMap.get("sourceattrid")),
                        sensorMap.get("triggerevent"),
                        sensorMap.get("sourceplacename"),
                        sensorMap.get("triggervalue"));

                // The row keeps the raw event type and XML rather than text from the description,
                // and it has no icon.
                SmartHomeHistoryRow row = new SmartHomeHistoryRow(
                        null, historyDate,
                        val,
                        xml);
                HistoryItem m_history = new HistoryItem(null, row);
                return m_history;

            default:
                break;
        }

        return null;
    }

    public HistoryItem parse(Context context, String dateFileStr, String val, String xml) {
        Date historyDate = getCalculatedStrDate(dateFileStr, "yyyy-MM-dd HH:mm:ss");
        m_dateStr = getCalculatedDate(historyDate, "yyyy-MM-dd");

        Date now = new Date();
        long nowMilliseconds = now.getTime();
        // Same local-time shift as in the context-free overload.
        long milliDiff = TimeZone.getDefault().getOffset(historyDate.getTime());
        historyDate.setTime(historyDate.getTime() + milliDiff);
        m_dateStr = getCalculatedDate(historyDate, "yyyy-MM-dd");

        XmlInfo lstXmlInfo = XmlParserDict.Parser(xml);
        if (lstXmlInfo == null)
            return null;

        switch (val) {
            case "warningsensortrigger":
                HashMap<String, String> sensorMap = getWarnSersorTriggerWithXML(lstXmlInfo);
                if (sensorMap.size() == 0)
                    return null;
                int test = getSafeInt(sensorMap.get("sourcedeviceid"));

                if (test == 1) {
                    return null;
                }

                // This description takes the context; its icon and its two text values fill the
                // row.
                DescriptionMessage msgObj = new DescriptionMessage(
                        context,
                        getSafeInt(sensorMap.get("sourcedeviceid")),
                        getSafeInt(sensorMap.get("sourcezbdeviceid")),
                        getSafeInt(sensorMap.get("iaszonetype")),
                        sensorMap.get("sourcedevicename"),
                        getSafeInt(sensorMap.get("sourceclusterid")),
                        getSafeInt(sensorMap.get("sourceattrid")),
                        sensorMap.get("triggerevent"),
                        sensorMap.get("sourceplacename"),
                        sensorMap.get("triggervalue"));

                Bitmap icon = msgObj.getIcon();
                SmartHomeHistoryRow row = new SmartHomeHistoryRow(
                        icon, historyDate,
                        msgObj.getContext(),
                        msgObj.getTriggerEvnString());
                HistoryItem m_history = new HistoryItem(null, row);
                return m_history;

            default:
                break;
        }

        return null;
    }

    private int getSafeInt(String val) {
        // A missing value reads as 0; a non-numeric string throws NumberFormatException from
        // Integer.parseInt.
        int re = (val != null) ? Integer.parseInt(val) : 0;
        return re;
    }

    private long getSafeLong(String val) {
        // Same rule as getSafeInt: null reads as 0, and a non-numeric string throws from
        // Long.parseLong.
        long re = (val != null) ? Long.parseLong(val) : 0;
        return re;
    }

    /**
     * Collects the account value and the device-control fields into a map keyed by their tag
     * names.
     */
    private HashMap<String, String> getDeviceCtrlWithXML(XmlInfo child) {
        HashMap<String, String> deviceCtrl = new HashMap<>();

        String asusAccount = child
                .getNodeWithKey("asusaccount").Value;

        XmlInfo deviceCtrlInfo = child
                .getNodeWithKey("devicectrlinfo");
        String deviceId = deviceCtrlInfo.getNodeValueWithKey("deviceid");
        String deviceName = deviceCtrlInfo.getNodeValueWithKey("devicename");
        String deviceType = deviceCtrlInfo.getNodeValueWithKey("devicetype");
        String izoneType = deviceCtrlInfo.getNodeValueWithKey("iaszonetype");
        String zbClusterId = deviceCtrlInfo
                .getNodeValueWithKey("zbclusterid");
        String zbDeviceType = deviceCtrlInfo
                .getNodeValueWithKey("zbdevicetype");
        String deviceCmdId = deviceCtrlInfo.getNodeValueWithKey("devicecmdid");

        deviceCtrl.put("asusaccount", asusAccount);
        deviceCtrl.put("deviceid", deviceId);
        deviceCtrl.put("devicename", deviceName);
        deviceCtrl.put("devicetype", deviceType);
        deviceCtrl.put("iaszonetype", izoneType);
        deviceCtrl.put("zbclusterid", zbClusterId);
        deviceCtrl.put("zbdevicetype", zbDeviceType);
        deviceCtrl.put("devicecmdid", deviceCmdId);

        return deviceCtrl;
    }

    /**
     * Reads the trigger fields under homeactioninfo into a map keyed by the same tag names.
     * Without that node the map is empty, which parse treats as no item.
     */
    private HashMap<String, String> getWarnSersorTriggerWithXML(XmlInfo child) {
        HashMap<String, String> sersorTrigger = new HashMap<>();
        XmlInfo deviceCtrlInfo = child
                .getNodeWithKey("homeactioninfo");
        if (deviceCtrlInfo != null) {
            String deviceId = deviceCtrlInfo
                    .getNodeValueWithKey("sourcedeviceid");
            String deviceName = deviceCtrlInfo
                    .getNodeValueWithKey("sourcedevicename");
            String zbSourceId = deviceCtrlInfo
                    .getNodeValueWithKey("sourcezbdeviceid");
            String sourcePlaceName = deviceCtrlInfo
                    .getNodeValueWithKey("sourceplacename");
            String iazToneType = deviceCtrlInfo
                    .getNodeValueWithKey("iaszonetype");
            String sourceClusterId = deviceCtrlInfo
                    .getNodeValueWithKey("sourceclusterid");
            String sourceAttrId = deviceCtrlInfo
                    .getNodeValueWithKey("sourceattrid");
            String eventName = deviceCtrlInfo
                    .getNodeValueWithKey("triggerevent");
            String eventValue = deviceCtrlInfo
                    .getNodeValueWithKey("triggervalue");

            sersorTrigger.put("sourcedeviceid", deviceId);
            sersorTrigger.put("sourcedevicename", deviceName);
            sersorTrigger.put("sourcezbdeviceid", zbSourceId);
            sersorTrigger.put("sourceplacename", sourcePlaceName);
            sersorTrigger.put("iaszonetype", iazToneType);
            sersorTrigger.put("sourceclusterid", sourceClusterId);
            sersorTrigger.put("sourceattrid", sourceAttrId);
            sersorTrigger.put("triggerevent", eventName);
            sersorTrigger.put("triggervalue", eventValue);
        }

        return sersorTrigger;
    }

    private String getSafeString(String val) {
        // Null becomes an empty string; any other value is returned as given.
        String re = (val != null) ? val : "";
        return re;
    }

    public HistoryItem defaultParse(String event, String id, int imgId, String xml) {
        // Returns null for any input.
        return null;
    }

}
