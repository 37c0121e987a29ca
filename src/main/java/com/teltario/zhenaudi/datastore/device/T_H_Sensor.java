/*
 * Models a temperature and humidity sensor. It reads both values from attributes once, at
 * construction, and shows them on an ImageSwitch tile. In home actions it can only be a trigger
 * source. A trigger is a cluster id plus "(operator,value)" pairs with values in hundredths;
 * cluster 1026 is shown as temperature and 1029 as humidity. displayEvent renders a trigger as
 * text through triggerToT_H, and popTriggerDialog opens a settings dialog whose result
 * makeValueParams and makePair turn back into a trigger string.
 */
package com.teltario.zhenaudi.datastore.device;

import android.app.Activity;
import android.content.Context;

import com.teltario.zhenaudi.R;
import com.teltario.zhenaudi.adapter.GeneralItem;
import com.teltario.zhenaudi.common.TimeRangeInfo;
import com.teltario.zhenaudi.component.ImageSwitch;
import com.teltario.zhenaudi.datastore.DeviceIcon;
import com.teltario.zhenaudi.datastore.SmartHomeAttrbute;
import com.teltario.zhenaudi.datastore.SmartHomeDevice;
import com.teltario.zhenaudi.dialog.OnTHSettingClickListener;
import com.teltario.zhenaudi.dialog.ZenDialogHelp;

import java.util.ArrayList;
import java.util.Locale;
import java.util.StringTokenizer;

import org.apache.http.util.TextUtils;

public class T_H_Sensor extends SmartHomeDevice {

    /**
     * Temperature in degrees C. It is set only in the constructor, so it keeps the value read when
     * the object was built.
     */
    private float m_temp;
    private int   m_humidity;
    /**
     * Set from getValueFromAttr, which in this class returns 0; it is later passed to the tile as
     * its value.
     */
    private int   m_value;

    public T_H_Sensor(int id, String name, int hid, int did, int online,
            long registerDate, long updateTime, long lastreportTime,long lastEventtime, long lastactiveTime,int privacy) {
        super(id, name, hid, did, online, registerDate, updateTime, lastreportTime,lastEventtime,lastactiveTime,privacy,0,0);

        m_value = getValueFromAttr();
        SmartHomeAttrbute attr = null;

        attr = getAttrbuteBy_epID_cID_aID(m_endpointID, 1026, 0);
        if (attr != null) {
            // The attribute holds hundredths, so "2350" gives 23.5. A non-numeric value makes
            // parseFloat throw out of the constructor.
            m_temp = (Float.parseFloat(attr.getValue()) / 100);
        }

        attr = getAttrbuteBy_epID_cID_aID(m_endpointID, 1029, 0);
        if (attr != null) {
            // The cast truncates toward zero, so "4575" gives 45 percent.
            m_humidity = (int)(Float.parseFloat(attr.getValue()) / 100);
        }
    }

    @Override
    public DeviceIcon getDeviceIcon() {
        return new DeviceIcon(R.drawable.t_h_sensor_alpha_normal, R.drawable.t_h_sensor_alpha_small,
                R.drawable.t_h_sensor_alpha_large, R.drawable.t_h_sensor_alpha_normal, R.drawable.t_h_sensor_alpha_small,
                R.drawable.t_h_sensor_alpha_large, R.color.th_sensor_bg, R.color.th_sensor_bg);
    }

    @Override
    public ArrayList<GeneralItem> getPropertyLayout(Context context) {
        ArrayList<GeneralItem> detailList = new ArrayList<GeneralItem>();

        // The order of these adds is the order of the rows on the property screen.
        detailList.add(makeNameItem(context));
        detailList.add(makeLocationItem(1000, context));
        detailList.add(makeIdentifyItem(context));
        detailList.add(makePrivacyItem(2, context));
        detailList.add(makeBatteryItem(3, context));

        return detailList;
    }

    @Override
    public int getValueFromAttr() {
        return 0;
    }

    @Override
    public int getValue() {
        return m_value;
    }
	
    @Override
    public void initControllerParam(Activity context, ImageSwitch controller) {
        ImageSwitch.ImageSwitchContent c = new ImageSwitch.ImageSwitchContent();
        DeviceIcon icon = getDeviceIcon();

        c.Photo = getPhoto();
        c.inactiveIconResId = icon.normalIcon;
        c.activeIconResId = icon.warningIcon;
        c.inactiveColor = context.getResources().getColor(R.color.th_sensor_bg);
        c.activeColor = context.getResources().getColor(R.color.th_sensor_bg);
        c.disableColor = context.getResources().getColor(R.color.device_disable_bg);;

        // Temperature goes in the inactive text with the degree unit, and humidity in the active
        // text with the percent unit. "%4.1f" pads to four characters, so 5.0 shows as " 5.0".
        c.inactiveText = String.format(Locale.US, "%4.1f", m_temp);
        c.activeText = String.format(Locale.US, "%4d", m_humidity);

        c.firstUnit = context.getResources().getString(R.string.unit_degreeC);
        c.secondUnit = context.getResources().getString(R.string.unit_percentage);;

        c.thumbActiveColor = context.getResources().getColor(icon.frontColor);
        c.thumbInactiveColor = context.getResources().getColor(icon.backColor);
        c.thumbDisableColor = context.getResources().getColor(R.color.disable_thumb);

        c.activeSmallIconResId = R.drawable.temperature_sicon;
        c.inactiveSmallIconResId = R.drawable.humidity_sicon;

        c.bEnabled = isOnline();
        // The offline icon wins over the low-battery icon; -1 is set only when the device is
        // online and the battery is not low.
        if (!isOnline()) {
            c.extraStatusIconResId = R.drawable.offline_icon_normal;
        } else if (isBatteryLow()) {
            c.extraStatusIconResId = R.drawable.low_battery_icon_normal;
        } else {
            c.extraStatusIconResId = -1;
        }

        c.value = getValue();

        c.type = ImageSwitch.SwitchType.THSENSOR;
        c.loadingTime = 0;

        controller.setConent(c);
    }

    @Override
    public boolean forActionSource() {
        return true;
    }

    @Override
    public boolean forActionTarget() {
        return false;
    }

    @Override
    public HomeActionDisplay displayEvent(Context context, ValueParams value) {
        HomeActionDisplay display = new HomeActionDisplay();
        display.condition1_editable = true;
        display.condition1 = triggerToT_H(context, value);

        return display;
    }

    @Override
    protected String triggerEvent(int value) {
        return null;
    }

    private String triggerToT_H(Context context, ValueParams value) {
        // Turns (operator,value*100) pairs into readable text, e.g. "Temperature >= 25" followed by the unit
        value.trigerEvent = TimeRangeInfo.getMatchPayload(value.trigerEvent, "0", "1", "2", "3", "4");

        // An empty trigger or an unknown cluster is replaced by temperature >= 25. This writes
        // into the caller's ValueParams, so the caller sees the defaults afterwards.
        if(TextUtils.isEmpty(value.trigerEvent) || (value.cluster_id.compareTo("1026") != 0 && value.cluster_id.compareTo("1029") != 0)){
            value.cluster_id = "1026";
            value.trigerEvent = "(4,2500)";
        }

        String text = " ";
        String degree = "";
        if(value.cluster_id.compareTo("1026") == 0){
            text += " "+context.getResources().getString(R.string.Temperature);
            degree = context.getResources().getString(R.string.unit_degreeC);
        }else if(value.cluster_id.compareTo("1029") == 0){
            text += " "+context.getResources().getString(R.string.Humidity);
            degree = context.getResources().getString(R.string.unit_percentage);
        }

        // Splitting on both parentheses turns "(4,2500)(1,3000)" into "4,2500" and "1,3000". A
        // token without exactly two comma parts is skipped, and a non-numeric part makes
        // Integer.valueOf throw.
        StringTokenizer token = new StringTokenizer(value.trigerEvent,"()");
        while(token.hasMoreTokens()){
            String str = token.nextToken();
            str.trim();
            StringTokenizer cmd = new StringTokenizer(str,",");
            if(cmd.countTokens() != 2){
                continue;
            }
            int operator = Integer.valueOf(cmd.nextToken());
            int val = Integer.valueOf(cmd.nextToken());
            switch (operator) {
            case 0:
                text += " = ";
                break;

            case 1:
                text += " < ";
                break;

            case 2:
                text += " > ";
                break;

            case 3:
                text += " <= ";
                break;

            case 4:
                text += " >= ";
                break;

            // An unknown operator code adds no symbol, but its value is still appended below.
            default:
                break;
            }
            // Integer division drops the fraction, so 2550 shows as "25".
            text += Integer.toString(val/100) + " " + degree + " ";
        }
        return text;
    }

    @Override
    public void popTriggerDialog(Context context, ValueParams value, final OnEventChoosedListener onEvent) {
        // sensorType is 1 for the humidity cluster and 0 for anything else. The flag passed as
        // units is 1 only when the trigger string begins with "(1".
        int sensorType = value.cluster_id.compareTo("1029") == 0 ? 1:0;
        int units = value.trigerEvent.startsWith("(1")? 1:0;
        // Cuts "(op," and ")" and divides by 100 to get whole units, e.g. "(4,2500)" gives
        // "25". This expects one pair with a one-digit operator, or
        // parsing throws.
        String tmp = Integer.toString(Integer.parseInt(value.trigerEvent.substring(3, value.trigerEvent.length() - 1)) / 100);

        ZenDialogHelp.showTHSettingDialog(context, sensorType, units, tmp, new OnTHSettingClickListener(){

            @Override
            public void onClick(int sensorType, int operatorType, int value, int units) {
                // The dialog result is rebuilt as a fresh ValueParams and handed to the caller's
                // listener.
                ValueParams val = makeValueParams(sensorType, operatorType, value, units);
                onEvent.onClick(val);
            }

        });
    }

    @Override
    protected int getCheckedItemFromEvent(String text) {
        return 0;
    }

    @Override
    public int getCheckedItemByAction(ControlParams param) {
        return 0;
    }

    private ValueParams makeValueParams(int sensorType, int operatorType, int value, int units){
        ValueParams param = defaultValueParam();

        // Any sensorType other than 0 or 1 leaves the cluster id from defaultValueParam.
        if(sensorType == 0){
            param.cluster_id = "1026";
        }else if(sensorType == 1){
            param.cluster_id = "1029";
        }

        if(units == 1){
            //fahrenheit °F = 32 + degree * 9 / 5
            //degree = (value - 32) * 5 / 9
            value -= 32;
            // Converted straight to hundredths. Integer math truncates toward zero, e.g. 77 gives 45*500/9 = 2500 and 33 gives 55.
            value = value * 500 / 9;
        }else{
            // Celsius or percent is scaled to hundredths, so 25 becomes 2500.
            value = value * 100;
        }
        String event = "";
        // Dialog operator 0 is stored as code 4 (>=) and 1 as code 1 (<). Any other operatorType
        // leaves the trigger empty, which triggerToT_H later replaces with its default.
        if(operatorType == 0){
            event = makePair(4, value);
        }else if(operatorType == 1){
            event = makePair(1, value);
        }
        param.trigerEvent = event;
        return param;
    }

    /**
     * The selection index is ignored; the result is always temperature >= 25.
     */
    @Override
    public ValueParams selectedToValueParam(int selected){
        ValueParams param = new ValueParams();
        param.cluster_id = "1026";
        param.attribute_id = "0";
        param.trigerEvent = "(4,2500)";
        return param;
    }

    /**
     * Builds one "(a,b)" pair; makePair(4, 2500) gives "(4,2500)".
     */
    private String makePair(int a, int b){
        String str = "(";
        str += String.valueOf(a);
        str += ",";
        str += String.valueOf(b);
        str += ")";
        return str;
    }

    @Override
    public ControlParams generateCtrlParam(int value) {
        return null;
    }

}
