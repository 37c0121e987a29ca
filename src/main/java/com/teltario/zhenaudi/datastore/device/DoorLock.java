/*
 * Models a door lock. Its state comes from attributes 0 and 64 of cluster 257: 0 is lock, 1 is
 * unlock and 8 is security. That state is cached at construction and drawn on an ImageSwitch. A
 * cooldown keeps a value that was just sent on screen until the device reports it or the time runs
 * out. Control requests are cluster 257 commands whose id is the chosen value, and the lock can
 * start automations but is not an action target. The six trigger entries, their "(x,y)" event
 * strings and the attribute ids are tied together by index across getTriggerItem, triggerEvent,
 * selectedToValueParam and getCheckedItemFromEvent, so all four must keep the same order.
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

public class DoorLock extends SmartHomeDevice {
    /**
     * Both limits are in milliseconds. The switch cools down for 60 s after a command, and for the
     * first 10 s the sent value is shown even if the device already reports it.
     */
    private static final int COOLDOWNTIME = 60 * 1000;
    private static final int MIN_COOLDOWNTIME = 10 * 1000;
    /**
     * Cached state (0 lock, 1 unlock, 8 security). Being private, it is set only in the
     * constructor, so getValue reflects the attributes as they were when this object was built.
     */
    private int m_value = 0;

    public DoorLock(int id,
                    String name,
                    int location_id,
                    int group_id,
                    int iconIndex,
                    long created_at,
                    long updated_at,
                    long last_seen_at,
                    long last_changed_at,
                    long lastReportedTime,
                    int if_subscribe,
                    long priamry_key,
                    int disable){
        super(id, name, location_id, group_id, iconIndex, created_at, updated_at, last_seen_at, last_changed_at, lastReportedTime, if_subscribe, priamry_key, disable);
        // Must come after super(...), because getValueFromAttr reads m_endpointID and attribute
        // lookups inherited from the base class.
        m_value = getValueFromAttr();

    }

    @Override
    public DeviceIcon getDeviceIcon(){
        return new DeviceIcon(
                R.drawable.door_lock_locked_alpha_normal,
                R.drawable.door_lock_locked_alpha_small,
                R.drawable.door_lock_locked_alpha_large,
                R.drawable.door_lock_unlocked_alpha_normal,
                R.drawable.door_lock_unlocked_alpha_small,
                R.drawable.door_lock_unlocked_alpha_large,
                R.color.door_lock_on_bg,
                R.color.door_lock_off_bg);

    }

    @Override
    public ArrayList<GeneralItem> getPropertyLayout(Context context){
        ArrayList<GeneralItem> itemList = new ArrayList<GeneralItem>();
        itemList.add(makeNameItem(context));
        itemList.add(makeLocationItem(1000, context));
        itemList.add(makeIdentifyItem(context));
        itemList.add(makePrivacyItem(2, context));
        itemList.add(makeBatteryItem(3, context));
        itemList.add(makeVersionItem(4, context));
        return itemList;
    }

    @Override
    public void initControllerParam(Activity act, ImageSwitch sw){
        //set on/off bg draw
        ImageSwitch.ImageSwitchContent content = new ImageSwitch.ImageSwitchContent();
        sw.setCoolDownTimer(COOLDOWNTIME);
        int currentValue = getValue();
        long loadingTime = 0;
        // A FiredTime above 0 marks a pending command. The time elapsed since then decides whether
        // FiredValue or the device state is shown.
        if(FiredTime > 0){
            loadingTime = System.currentTimeMillis() - FiredTime;
            // keep showing the fired value while still cooling down and not yet confirmed by the device
            if(loadingTime < MIN_COOLDOWNTIME || (0 < loadingTime && loadingTime < 60 * 1000 && currentValue != FiredValue)){
                content.value = FiredValue;
                content.loadingTime = loadingTime;
            }else{
                content.loadingTime = 0;
                // Ending the wait clears the fired state through setFiredTime(false), so the
                // device value is shown from then on.
                setFiredTime(false);
            }
        }else{
            content.loadingTime = 0;
        }
        DeviceIcon deviceIcon = getDeviceIcon();
        content.Photo = getPhoto();
        content.inactiveIconResId = deviceIcon.normalIcon;
        content.activeIconResId = deviceIcon.warningIcon;
        content.inactiveColor = act.getResources().getColor(R.color.door_lock_lock_bg);
        content.activeColor = act.getResources().getColor(R.color.door_lock_unlock_bg);
        content.disableColor = act.getResources().getColor(R.color.device_disable_bg);
        content.inactiveText = act.getResources().getString(R.string.lock);
        content.activeText = act.getResources().getString(R.string.unlock);
        content.thumbActiveColor = act.getResources().getColor(deviceIcon.frontColor);
        content.thumbInactiveColor = act.getResources().getColor(deviceIcon.backColor);
        content.thumbDisableColor = act.getResources().getColor(R.color.disable_thumb);
        content.activeSmallIconResId = R.drawable.door_lock_unlocked_alpha_tiny;
        content.inactiveSmallIconResId = R.drawable.door_lock_locked_alpha_tiny;
        // An offline lock is drawn disabled. The status badge prefers offline over low battery,
        // and -1 removes any badge.
        content.bEnabled = isOnline();
        if(!isOnline()){
            content.extraStatusIconResId = R.drawable.offline_icon_normal;
        }else if(isBatteryLow()){
            content.extraStatusIconResId = R.drawable.low_battery_icon_normal;
        }else{
            content.extraStatusIconResId = -1; //clear icon
        }
        // When the cooldown branch did not assign FiredValue, content.value keeps the value
        // ImageSwitchContent starts with, and a -1 there is replaced by the cached state. A
        // FiredValue of -1 would also end up showing the cached state.
        if(content.value == -1){
            content.value = currentValue;
        }
        // State 8 relabels the locked side with the security text and turns the widget into SENSOR
        // type. States 0 and 1 keep the lock/unlock SWITCH.
        if (content.value == 8) { //security
            content.inactiveText = act.getResources().getString(R.string.door_lock_security_lock);
            content.inactiveColor = act.getResources().getColor(R.color.door_lock_lock_bg);
            content.inactiveIconResId = deviceIcon.normalIcon;
            content.type = ImageSwitch.SwitchType.SENSOR;
        }else {
            content.type = ImageSwitch.SwitchType.SWITCH;
        }
        // The confirmation flag is set whatever the state, including security.
        content.bConfirmDialge = true;
        sw.setConent(content);
    }


    @Override
    public int getValue() {
        return m_value; //0 lock 1 unlock 8 security
    }

    @Override
    public int getValueFromAttr(){
        //lock_status
        int value = 0;
        // Attribute 0 of cluster 257 on this device's endpoint holds the lock status. If it is
        // missing, the method returns 0, the locked state.
        SmartHomeAttrbute attr = getAttrbuteBy_epID_cID_aID(
                this.m_endpointID,
                257,
                0
        );
        if(attr != null){
            int lock_status = Integer.valueOf(attr.getValue());
            // Only status 1 counts as locked. Any other number, such as 0 or 2, maps to unlock
            // (1).
            boolean bLocked = lock_status == 1 ? true : false;
            // a locked door with the alarm bit set in attribute 64 reports the security state
            if (bLocked == true) {
                attr = getAttrbuteBy_epID_cID_aID(
                        this.m_endpointID,
                        257,
                        64);
                if (attr != null) {
                    lock_status = Integer.valueOf(attr.getValue());
                    // Example: attribute 0 is 1 and attribute 64 is 12; 12 & 8 is 8, so 8 is
                    // returned. With 4 the bit is clear and the result is 0. A missing attribute
                    // 64 also gives a plain 0.
                    if ((lock_status & 8) > 0) {
                        return 8;
                    }
                }
            }
            value = bLocked ? 0 : 1;
        }
        return value;
    }

    @Override
    public ControlParams generateCtrlParam(int value){
        // The command id is the requested state itself, so 0 sends "0" and 1 sends "1".
        // device_status is 0 only for value 0 and 1 for anything else, including 8.
        ControlParams param = new ControlParams();
        param.payload = "";
        param.cluster_id = "257";
        param.command_id =  Integer.toString(value);
        param.device_status = (value == 0) ? 0 : 1;
        return param;
    }

    @Override
    public ControlParams selectedToControlParam(int selectedIndex){
        ControlParams param = new ControlParams();
        param.payload = "";
        param.cluster_id = "257";
        param.command_id =  Integer.toString(selectedIndex);
        // Index follows getActionItem (0 lock, 1 unlock). -1 maps to device_status 2 and still
        // yields command id "-1".
        if(selectedIndex == -1){
            param.device_status = 2;
        }else if(selectedIndex == 0){
            param.device_status = 0;
        }else{
            param.device_status = 1;
        }
        return param;
    }

    @Override
    public HomeActionDisplay displayAction(Context context, ControlParams param){
        HomeActionDisplay homeAction = new HomeActionDisplay();
        Resources resources =context.getResources();
        homeAction.condition1_editable = true;
        // Only device_status 1 reads as unlock; 0 and 2 both show the lock text.
        if(param.device_status == 1){
            homeAction.condition1 = resources.getString(R.string.unlock);
        }else{
            homeAction.condition1 = resources.getString(R.string.lock);
        }

        // The payload is handed on for time conditions; both control builders in this class set it
        // to an empty string.
        return timeConditionDisplayEvent(param.payload, homeAction);
    }

    @Override
    public boolean forActionSource(){
        // The lock can start an automation but is not offered as an action target.
        return true;
    }

    @Override
    public boolean forActionTarget(){
        return false;
    }

    @Override
    public String[] getActionItem(Context context){
        Resources resources =context.getResources();
        // Order must match selectedToControlParam: index 0 yields device_status 0 (lock) and index
        // 1 yields 1 (unlock).
        return new String[]{
                resources.getString(R.string.lock),
                resources.getString(R.string.unlock)
        };
    }

    @Override
    protected String[] getTriggerItem(Context context){
        Resources resources =context.getResources();
        // Indexes 0 to 5 of these six entries are the cases of triggerEvent(int),
        // selectedToValueParam and getCheckedItemFromEvent, so reordering here breaks that
        // mapping.
        return new String[]{
                resources.getString(R.string.lock),
                resources.getString(R.string.unlock),
                resources.getString(R.string.door_lock_try_alarm),
                resources.getString(R.string.door_lock_tamper),
                resources.getString(R.string.door_lock_emergency),
                resources.getString(R.string.door_lock_electronic)
        };
    }

    /**
     * Gives the same event as index 2 of triggerEvent(int).
     */
    protected String triggerEvent(){
        // default event if from selected index
        return "(21,1)";
    }

    @Override
    protected String triggerEvent(int index){
        // Indexes 0 and 1 give "(0,1)" and "(0,2)". Indexes 2 to 5 give "(21,y)", with y doubling
        // through 1, 2, 4 and 8. Any other index returns an empty string.
        String events = "";
        switch(index){
            case 0:
                events = "(0,1)";
                break;
            case 1:
                events = "(0,2)";
                break;
            case 2:
                events = "(21,1)";
                break;
            case 3:
                events = "(21,2)";
                break;
            case 4:
                events = "(21,4)";
                break;
            case 5:
                events = "(21,8)";
                break;
            default:
                break;
        }
        return events;
    }
    @Override
    public ValueParams selectedToValueParam(int selectedIndex){
        ValueParams param = new ValueParams();
        param.cluster_id = "257";
        // Lock and unlock (indexes 0 and 1) watch attribute 0, and the four alarm entries (2 to 5)
        // watch attribute 64. An index outside 0 to 5 leaves attribute_id unset and gets an empty
        // event.
        switch(selectedIndex){
            case 0:
            case 1:
                param.attribute_id = "0";
                break;
            case 2:
            case 3:
            case 4:
            case 5:
                param.attribute_id = "64";
                break;
        }
        param.trigerEvent = triggerEvent(selectedIndex);
        return param;
    }

    @Override
    protected  int getCheckedItemFromEvent(String event){
        // Inverse of triggerEvent(int). An unknown string falls back to 0, the lock entry, and a
        // null event throws NullPointerException.
        int index = 0;
        if(event.equals("(0,1)")){
            index = 0;
        }else if(event.equals("(0,2)")){
            index = 1;
        }else if(event.equals("(21,1)")){
            index = 2;
        }else if(event.equals("(21,2)")){
            index = 3;
        }else if(event.equals("(21,4)")){
            index = 4;
        }else if(event.equals("(21,8)")){
            index = 5;
        }
        return index;
    }

    @Override
    public HomeActionDisplay displayEvent(Context context, String events){
        HomeActionDisplay homeCondition = new HomeActionDisplay();
        Resources resources =context.getResources();
        String event = "";
        // The result is the part of events that getMatchPayload picks for ids "0" or "21". It is
        // compared with the six strings of triggerEvent(int), and anything else leaves condition1
        // unset. Unlike displayAction, the result is returned without timeConditionDisplayEvent.
        event = TimeRangeInfo.getMatchPayload(events, "0", "21");
        homeCondition.condition1_editable = true;
        if(event.equals("(21,1)")){
            homeCondition.condition1 = resources.getString(R.string.door_lock_try_alarm);
        }else if(event.equals("(21,2)")){
            homeCondition.condition1 = resources.getString(R.string.door_lock_tamper);
        }else if(event.equals("(21,4)")){
            homeCondition.condition1 = resources.getString(R.string.door_lock_emergency);
        }else if(event.equals("(21,8)")){
            homeCondition.condition1 = resources.getString(R.string.door_lock_electronic);
        }else if(event.equals("(0,2)")){
            homeCondition.condition1 = resources.getString(R.string.unlock);
        }else if(event.equals("(0,1)")){
            homeCondition.condition1 = resources.getString(R.string.lock);
        }
        return homeCondition;
    }
}
