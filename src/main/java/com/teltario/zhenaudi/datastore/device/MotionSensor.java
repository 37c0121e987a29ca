/*
 * Models a motion sensor that reads attribute 2 of cluster 1280 as a bit mask. Bits 1 and 2 give
 * the active or idle state, and bit 8 gives the low-battery flag. Both are read once in the
 * constructor and cached. initControllerParam draws them on an ImageSwitch of SENSOR type with no
 * cooldown. The sensor serves only as an automation trigger: its two trigger entries map to
 * "(21,1)" and "(22,1)", while the control methods return null or 0.
 */
package com.teltario.zhenaudi.datastore.device;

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

public class MotionSensor extends SmartHomeDevice {
    /**
     * Cached in the constructor from checkBatteryLow; being private, it is set only there.
     */
    private boolean m_batteryLow = false;
    /**
     * Cached state: 1 active, 0 idle; set only in the constructor.
     */
    private int m_value = 0;

    public MotionSensor(int id,
                        String name,
                        int location_id,
                        int group_id,
                        int iconIndex,
                        long created_at,
                        long updated_at,
                        long last_seen_at,
                        long last_changed_at,
                        long lastReportedTime,
                        int if_subscribe){
        // Passes 0 for the last two base parameters, which DoorLock takes from its caller.
        super(id, name, location_id, group_id, iconIndex, created_at, updated_at, last_seen_at, last_changed_at, lastReportedTime, if_subscribe, 0, 0);
        // Both reads run after super(...), which supplies the attribute lookups and endpoint they
        // rely on.
        m_batteryLow = checkBatteryLow();
        m_value = getValueFromAttr();
    }

    @Override
    public  boolean checkBatteryLow() {
        boolean batteryLow = false;
        // Looks up attribute 2 of cluster 1280 without an endpoint, unlike getValueFromAttr. A
        // missing attribute means the battery is not low.
        SmartHomeAttrbute attr = getAttrbuteWithAid(
                1280,
                2);
        if(attr != null){
            int mask = Integer.valueOf(attr.getValue());
            // Example: mask 9 (8 + 1) is low battery and, in getValueFromAttr, active. Mask 4
            // gives neither.
            batteryLow = ((mask & 8) == 0x00)?false:true;
        }
        return batteryLow;
    }

    @Override
    public boolean isBatteryLow(){
        return m_batteryLow;
    }
    @Override
    public int getValue(){
        return m_value;
    }

    @Override
    public DeviceIcon getDeviceIcon(){
        return new DeviceIcon(
                R.drawable.motion_sensor_alpha_normal,
                R.drawable.motion_sensor_alpha_small,
                R.drawable.motion_sensor_alpha_large,
                R.drawable.motion_sensor_alpha_normal,
                R.drawable.motion_sensor_alpha_small,
                R.drawable.motion_sensor_alpha_large,
                R.color.sensor_normal_bg,
                R.color.sensor_warning_bg);
    }

    @Override
    public ArrayList<GeneralItem> getPropertyLayout(Context context){
        ArrayList<GeneralItem> itemList = new ArrayList<GeneralItem>();
        itemList.add(makeNameItem(context));
        itemList.add(makeLocationItem(1000, context));
        itemList.add(makeIdentifyItem(context));
        itemList.add(makePrivacyItem(2, context));
        itemList.add(makeBatteryItem(3, context));
        return itemList;
    }

    @Override
    public void initControllerParam(Activity act, ImageSwitch sw){
        //set on/off bg draw
        ImageSwitch.ImageSwitchContent content = new ImageSwitch.ImageSwitchContent();
        DeviceIcon deviceIcon= getDeviceIcon();
        content.Photo = getPhoto();
        content.inactiveIconResId = deviceIcon.normalIcon;
        content.activeIconResId = deviceIcon.warningIcon;
        content.inactiveColor = act.getResources().getColor(R.color.sensor_normal_bg);
        content.activeColor = act.getResources().getColor(R.color.sensor_warning_bg);
        content.disableColor = act.getResources().getColor(R.color.device_disable_bg);
        content.inactiveText = act.getResources().getString(R.string.Idle); //"Idle"
        content.activeText = act.getResources().getString(R.string.Active); //"Active"
        content.thumbActiveColor = act.getResources().getColor(deviceIcon.frontColor);
        content.thumbInactiveColor = act.getResources().getColor(deviceIcon.backColor);
        content.thumbDisableColor = act.getResources().getColor(R.color.disable_thumb);
        content.activeSmallIconResId = R.drawable.motion_sensor_alpha_tiny;
        content.inactiveSmallIconResId = R.drawable.motion_sensor_alpha_tiny;
        content.bEnabled = isOnline();
        if(!isOnline()){
            content.extraStatusIconResId = R.drawable.offline_icon_normal;
        }else if(isBatteryLow()){
            content.extraStatusIconResId = R.drawable.low_battery_icon_normal;
        }else{
            content.extraStatusIconResId = -1; //clear icon
        }
        // Uses the cached value directly. With no pending command to track, loadingTime is 0 and
        // no cooldown timer is set.
        content.value = getValue();
        content.type = ImageSwitch.SwitchType.SENSOR;
        content.loadingTime = 0;
        sw.setConent(content);
    }


    @Override
    public int getValueFromAttr(){
        int value = 0;
        SmartHomeAttrbute attr = getAttrbuteBy_epID_cID_aID(
                m_endpointID,
                1280,
                2);
        if(attr != null){
            int status = Integer.valueOf(attr.getValue());
            // Active when bit 1 or bit 2 is set: status 2 gives 1, and status 8 gives 0.
            value =
                    ((status & 1) == 0x00 &&
                            (status & 2) == 0x00)?0:1;
        }
        return value;
    }

    @Override
    public HomeActionDisplay displayEvent(Context context, String events){
        HomeActionDisplay homeCondition = new HomeActionDisplay();
        Resources resources =context.getResources();
        String event = "";
        // Only the "21" part of events is matched. "(21,1)" reads Active, and anything else,
        // including no match or "(22,1)", reads Idle. The full events string, not the match, then
        // goes to timeConditionDisplayEvent.
        event = TimeRangeInfo.getMatchPayload(events, "21");
        homeCondition.condition1_editable = true;
        if(event.equals("(21,1)")){
            homeCondition.condition1 = resources.getString(R.string.Active); //"Active"
        }else {
            homeCondition.condition1 = resources.getString(R.string.Idle); //"Idle"
        }

        return timeConditionDisplayEvent(events, homeCondition);
    }

    @Override
    public boolean forActionTarget(){
        return false;
    }

    @Override
    public boolean forActionSource(){
        return true;
    }

    @Override
    public ControlParams generateCtrlParam(int value){
        // motion sensor does not support actions
        return null;
    }

    @Override
    public int getCheckedItemByAction(ControlParams params){
        // motion sensor does not support actions
        return 0;
    }

    @Override
    protected String[] getTriggerItem(Context context){
        Resources resources =context.getResources();
        // Index 0 is Active and 1 is Idle, matching triggerEvent and getCheckedItemFromEvent.
        return new String[]{
                resources.getString(R.string.Active), //"Active"
                resources.getString(R.string.Idle)}; //"Idle"
    }

    @Override
    protected String triggerEvent(int index){
        // Only index 1 yields the idle event "(22,1)". Every other index, out-of-range ones
        // included, falls to the active event.
        String events = "";
        if(index == 1){ //Idle
            events = "(22,1)";
        }else{ //Active
            events = "(21,1)";
        }
        return events;
    }
    @Override
    public ValueParams selectedToValueParam(int selectedIndex){
        ValueParams param = new ValueParams();
        // Both trigger entries watch the same attribute; only the event string differs.
        param.cluster_id = "1280";
        param.attribute_id = "2";
        param.trigerEvent = triggerEvent(selectedIndex);
        return param;
    }

    @Override
    protected  int getCheckedItemFromEvent(String event){
        int index = 0;

        // Anything but "(21,1)" selects Idle, so "(22,1)" and unknown strings both map to index 1.
        // A null event throws NullPointerException.
        if(event.equals("(21,1)")){
            index = 0;
        }else{
            index = 1;
        }

        return index;
    }

}
