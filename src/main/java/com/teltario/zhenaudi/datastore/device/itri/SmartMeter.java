/*
 * Represents a meter device whose on/off number comes from cluster 6, attribute 0, and is cached
 * when the object is built. It is neither an action source nor an action target.
 * initControllerParam shows it as a sensor switch with a fixed "normal" label, using the live
 * online and battery state. Events are coded as "(0,0)" or "(0,1)": triggerEvent writes them, and
 * getCheckedItemFromEvent and displayEvent read them. Actions are coded as an index in command_id
 * on cluster 6.
 */
package com.teltario.zhenaudi.datastore.device.itri;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;

import com.teltario.zhenaudi.R;
import com.teltario.zhenaudi.adapter.GeneralItem;
import com.teltario.zhenaudi.common.TimeRangeInfo;
import com.teltario.zhenaudi.component.ImageSwitch;
import com.teltario.zhenaudi.datastore.DeviceIcon;
import com.teltario.zhenaudi.datastore.SmartHomeAttrbute;
import com.teltario.zhenaudi.datastore.SmartHomeDevice;

import java.util.ArrayList;

public class SmartMeter extends SmartHomeDevice{

    /**
     * Set once in the constructor from the attribute; getValue() returns it.
     */
    private int m_value = 0;
    /**
     * Milliseconds, used for the controller's cooldown timer and for the window in which a fired
     * value is shown.
     */
    private static final int COOLDOWNTIME = 5000;

    public SmartMeter(int id, String name, int m_endpointID,
                int m_profileID, int m_deviceID, long m_deviceVersion,
                long upgrade_time, long lastSeenTime, long last_operate_time,
                long uid, int m_status, long last_rpt_ep_info_timestamp,int sort_number) {
        super(id, name, m_endpointID, m_profileID, m_deviceID, m_deviceVersion,
                upgrade_time, lastSeenTime, last_operate_time, uid, m_status, last_rpt_ep_info_timestamp,sort_number);

        m_value = this.getValueFromAttr();
    }

    @Override
    public DeviceIcon getDeviceIcon() {
        // The same icons and the same background color are used for both states.
        return new DeviceIcon(R.drawable.meter_normal, R.drawable.meter_small, R.drawable.meter_large,
                R.drawable.meter_normal, R.drawable.meter_small, R.drawable.meter_large, R.color.smart_meter_bg, R.color.smart_meter_bg);
    }

    @Override
    public boolean forActionSource() {
        return false;
    }

    @Override
    public boolean forActionTarget() {
        return false;
    }


    @Override
    public ArrayList<GeneralItem> getPropertyLayout(Context context) {
        ArrayList<GeneralItem> items = new ArrayList<GeneralItem>();

        // title : Information
        items.add(makeTitleItem(1477, context.getString(R.string.btn_information)));

        items.add(makeNameItem(context));
        items.add(makeLocationItem(1000, context));
        items.add(makeIdentifyItem(context));

        items.add(makePrivacyItem(2, context));

        return items;
    }

    @Override
    public void initControllerParam(Activity activity,ImageSwitch controller) {
        ImageSwitch.ImageSwitchContent state=new ImageSwitch.ImageSwitchContent();
        controller.setCoolDownTimer(COOLDOWNTIME);
        int deviceValue=getValue();

        //if FiredTime is greater than 0, that means it is firing
        if(FiredTime>0){
            long tempTime=System.currentTimeMillis()-FiredTime;
            // Example: fired 2000 ms ago and the device value still differs, so FiredValue is
            // shown loading for 2000 ms. At 6000 ms the firing state is cleared.
            if(0<tempTime && tempTime<COOLDOWNTIME && deviceValue != FiredValue ){
                state.value=FiredValue;
                state.loadingTime=tempTime;
            }else{
                //Restore to default state
                state.loadingTime = 0 ;
                setFiredTime(false);
            }
        }else{
            state.loadingTime=0;
        }

        /*SetIcon----------------------------------*/
        DeviceIcon deviceIcon=getDeviceIcon();
        state.Photo=getPhoto();
        state.inactiveIconResId=deviceIcon.normalIcon;
        state.activeIconResId=deviceIcon.warningIcon;

        /*Set color--------------------------------*/
        state.inactiveColor=activity.getResources().getColor(R.color.login_background);
        state.activeColor=activity.getResources().getColor(R.color.login_background);
        state.disableColor=activity.getResources().getColor(R.color.device_disable_bg);

        /*Set text----------------------------------*/
        state.inactiveText=activity.getResources().getString(R.string.normal);
        state.activeText=activity.getResources().getString(R.string.normal);
        /*Set parameter----------------------------*/
        state.thumbActiveColor=activity.getResources().getColor(R.color.login_background);
        state.thumbInactiveColor=activity.getResources().getColor(R.color.login_background);
        state.thumbDisableColor=activity.getResources().getColor(R.color.disable_thumb);
        state.activeSmallIconResId=R.drawable.meter_tiny;
        state.inactiveSmallIconResId=R.drawable.meter_tiny;
        // Unlike the IR device, both enabling and the status icon use the live isOnline() and
        // isBatteryLow().
        state.bEnabled = isOnline();

        if (!isOnline()) {
            state.extraStatusIconResId = R.drawable.offline_icon_normal;
        } else {
            if (isBatteryLow()) { // Battery Low
                state.extraStatusIconResId = R.drawable.low_battery_icon_normal;
            } else { // Normal case
                state.extraStatusIconResId = -1;
            }
        }
        // A value of -1 means the firing branch set nothing, so the cached value is used.
        if(state.value == -1)
            state.value = deviceValue;
        state.type = ImageSwitch.SwitchType.SENSOR;
        controller.setConent(state);
    }

    @Override
    public int getValue(){
        return m_value;
    }

    @Override
    public int getValueFromAttr(){
        int value = 0;
        SmartHomeAttrbute av = getAttrbuteBy_epID_cID_aID(this.m_endpointID, 6, 0x0000);
        if(av != null){
            // A non-numeric attribute value throws NumberFormatException. With no attribute, the
            // value stays 0.
            value = Integer.valueOf(av.getValue());

        }
        return value;

    }

    @Override
    public ControlParams generateCtrlParam(int value) {
        ControlParams cp= new ControlParams();
        cp.payload = "";
        cp.cluster_id = Integer.toString(6);
        cp.command_id = Integer.toString(value);
        cp.device_status = (value == 0)? 0: 1;

        return cp;
    }

    @Override
    public HomeActionDisplay displayEvent(Context context, String payload) {
        HomeActionDisplay item = new HomeActionDisplay();
        Resources res = context.getResources();
        // Only an exact match "(0,1)" under key "0" shows ON; any other text, including none,
        // shows OFF.
        String valueToCheck = TimeRangeInfo.getMatchPayload(payload, "0");
        item.condition1_editable= true;
        if (valueToCheck.equals("(0,1)")) {
            item.condition1 = res.getString(R.string.ON);
        } else {
            item.condition1 = res.getString(R.string.OFF);
        }

        //
        // Need to display timecondition string
        // if time condition exists
        //
        item = timeConditionDisplayEvent(payload, item);

        return item;
    }

    @Override
    protected String[] getTriggerItem(Context context) {
        Resources res = context.getResources();
        // The order matches triggerEvent: index 0 is OFF and index 1 is ON.
        return new String[] {res.getString(R.string.OFF), res.getString(R.string.ON)};
    }

    @Override
    public HomeActionDisplay displayAction(Context context, ControlParams cp) {
        HomeActionDisplay item = new HomeActionDisplay();
        Resources res = context.getResources();
        item.condition1_editable= true;
        // Only command 1 shows ON; 0, -1 and every other number show OFF.
        if (Integer.parseInt(cp.command_id) == 1)
            item.condition1 = res.getString(R.string.ON);
        else
            item.condition1 = res.getString(R.string.OFF);

        //
        // Need to display timecondition string
        // if time condition exists
        //
        item = timeConditionDisplayEvent(cp.payload, item);

        return item;
    }

    @Override
    public ControlParams selectedToControlParam(int index) {

        // Index -1 means nothing is selected and gives device_status 2. Index 0 gives 0, and any
        // other index gives 1.
        ControlParams cp = new ControlParams();
        cp.payload = "";
        cp.cluster_id = Integer.toString(6);
        cp.command_id = Integer.toString(index);
        if (index == -1) {
            cp.device_status = 2;
        } else {
            cp.device_status = (index == 0)? 0: 1;
        }

        return cp;
    }

    @Override
    public String[] getActionItem(Context context) {
        Resources res = context.getResources();
        return new String[] {res.getString(R.string.OFF), res.getString(R.string.ON)};
    }

    @Override
    public int getCheckedItemByAction(ControlParams cp) {
        // Only command 1 maps to item 1; every other number, such as 2 or -1, maps to 0.
        if (Integer.parseInt(cp.command_id) != 0) {
            if (Integer.parseInt(cp.command_id) == 1) {
                return 1;
            }
        }
        return 0;
    }

    @Override
    protected int getCheckedItemFromEvent(String payload) {
        // Only the exact text "(0,0)" gives item 0; any other string, not just "(0,1)", gives item
        // 1.
        if(payload.equals("(0,0)")==true) {
            return 0;
        }else{
            return 1;
        }
    }

    @Override
    public ValueParams selectedToValueParam(int value) {
        // Builds a trigger on cluster 6, attribute "0". Example: value 1 gives "(0,1)", and 0, -1
        // or any other number gives "(0,0)".
        ValueParams vp = new ValueParams();
        vp.cluster_id = String.valueOf(6);
        vp.attribute_id = "0";
        vp.trigerEvent = triggerEvent(value);

        return vp;
    }

    @Override
    protected String triggerEvent(int value) {
        return (value == 1)? "(0,1)": "(0,0)";
    }
}
