/*
 * Represents an open/closed window contact sensor that can trigger actions but cannot be
 * controlled. Its open state and low-battery flag are computed once, in field initializers, from
 * attribute 2 of cluster 1280, and getters return those cached values. initControllerParam maps
 * them onto a sensor-style ImageSwitch. The trigger methods convert between list index 0 (Open) or
 * 1 (Close) and the event strings "(21,1)" and "(22,1)", and selectedToValueParam packages the
 * event for that attribute.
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

public class WindowSensor extends SmartHomeDevice {
    /**
     * Both fields are initialised after the superclass constructor returns and are never
     * recomputed. Later attribute changes show only in a newly built instance.
     */
    private boolean m_batteryLow = doBatteryLow();
    private int m_value = getValueFromAttr();
    
    public WindowSensor( int id, 
            String name, 
            int typeId, 
            int clsId, 
            int manId, 
            long modifyTime, 
            long renameTime, 
            long relocateTime, 
            long replaceTime,
            long delTime, 
            int placeId )
    {
        super(id,name,typeId,clsId,manId,modifyTime,renameTime,relocateTime,replaceTime,delTime,placeId,0,0);
    }
    
    public boolean doBatteryLow()
    {
        //get current batterylevel
        boolean batteryLow = false;
        
        // Reads the attribute without an endpoint, while getValueFromAttr reads the same cluster
        // and attribute on m_endpointID.
        SmartHomeAttrbute attr = getAttrbuteWithAid(1280, 2);
        if(attr != null)
        {
            int Alarm = Integer.valueOf(attr.getValue());
            // Example: value "9" gives 9 & 8 = 8, so the battery is low; value "1" gives 0, so it
            // is not. A non-numeric value throws NumberFormatException.
            batteryLow = ((Alarm & 0x8) != 0);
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
    public DeviceIcon getDeviceIcon() {
        
        // The first triple holds the closed drawables and the second the open ones, paired with
        // the closed and open colors.
        return new DeviceIcon(R.drawable.contact_sensor_close_alpha_normal,R.drawable.contact_sensor_close_alpha_small,R.drawable.contact_sensor_close_alpha_large,
                R.drawable.contact_sensor_open_alpha_normal,R.drawable.contact_sensor_open_alpha_small,R.drawable.contact_sensor_open_alpha_large,
                R.color.sensor_door_close_bg,R.color.sensor_door_open_bg);
    }
    
    @Override
    public ArrayList<GeneralItem> getPropertyLayout(Context context)
    {
        ArrayList<GeneralItem> list = new ArrayList<GeneralItem>();
        list.add(makeNameItem(context));
        list.add(makeLocationItem(1000,context));
        list.add(makeIdentifyItem(context));
        list.add(makePrivacyItem(2,context));
        // Unlike the other device types here, this adds a battery row with id 3.
        list.add(makeBatteryItem(3,context));
        return list;
    }
    
    @Override
    public void initControllerParam(Activity activity,ImageSwitch imageSwitch) 
    {
        ImageSwitch.ImageSwitchContent content = new ImageSwitch.ImageSwitchContent();
        DeviceIcon icon = getDeviceIcon();
        
        content.Photo = getPhoto();
        
        // The inactive side uses the closed icon, color and text, and the active side uses the
        // open ones.
        content.inactiveIconResId = icon.normalIcon;
        content.activeIconResId = icon.warningIcon;
        content.inactiveColor = activity.getResources().getColor(R.color.sensor_door_close_bg);
        content.activeColor = activity.getResources().getColor(R.color.sensor_door_open_bg);
        content.disableColor = activity.getResources().getColor(R.color.device_disable_bg);
        
        content.inactiveText = activity.getResources().getString(R.string.Close);
        content.activeText = activity.getResources().getString(R.string.Open);
        
        content.thumbActiveColor = activity.getResources().getColor(icon.frontColor);
        content.thumbInactiveColor = activity.getResources().getColor(icon.backColor);
        content.thumbDisableColor = activity.getResources().getColor(R.color.disable_thumb);
        content.activeSmallIconResId = R.drawable.contact_sensor_open_alpha_tiny;
        content.inactiveSmallIconResId = R.drawable.contact_sensor_close_alpha_tiny;
        
        content.bEnabled = isOnline();
        // Offline takes precedence over low battery; -1 is used when neither applies.
        if(! isOnline())
        {
            content.extraStatusIconResId = R.drawable.offline_icon_normal;
        }
        else if(isBatteryLow())
        {
            content.extraStatusIconResId = R.drawable.low_battery_icon_normal;
        }
        else{
            content.extraStatusIconResId = -1;
        }
        
        // Shows the cached value. There is no cooldown, so the loading time is always 0.
        content.value = getValue();
        
        content.type = ImageSwitch.SwitchType.SENSOR;
        
        content.loadingTime = 0;
        imageSwitch.setConent(content);
    }
    
    @Override
    public int getValueFromAttr()
    {
        int value = 0;
        // Only bit 0 of the attribute counts. Example: "5" gives 5 & 1 = 1, so the value is 1; "4"
        // gives 0.
        SmartHomeAttrbute attr = getAttrbuteBy_epID_cID_aID(m_endpointID,1280, 2);
        if(attr != null)
        {
            //get current status
            value = ((Integer.valueOf(attr.getValue()) & 0x1) == 1)?1:0;
        }
        return value;
    }
    
    
    @Override
    public ControlParams generateCtrlParam(int value) {
        // A sensor is never an action target, so it has no control params.
        return null;
    }

    @Override
    public HomeActionDisplay displayEvent(Context context,String event) {

        HomeActionDisplay homeActionDisplay = new HomeActionDisplay();
        Resources res = context.getResources();
        String mPayload=TimeRangeInfo.getMatchPayload(event,"21");
        
        homeActionDisplay.condition1_editable = true;
        // Only a matched payload equal to "(21,1)" shows Open; any other result shows Close. The
        // whole event then goes to the time-condition display.
        if(mPayload.equals("(21,1)"))
            homeActionDisplay.condition1 = res.getString(R.string.Open);
        else
            homeActionDisplay.condition1 = res.getString(R.string.Close);
        
        return timeConditionDisplayEvent(event,homeActionDisplay);
    }
    @Override
    protected String[] getTriggerItem(Context context) {
        Resources res = context.getResources();
        // Index 0 is Open and index 1 is Close, matching triggerEvent and getCheckedItemFromEvent.
        String[] items = new String[]{res.getString(R.string.Open),res.getString(R.string.Close)};
        return items;
    }
    
    @Override
    protected String triggerEvent(int item) {
      String event=null;
      // Item 1 (Close) gives "(22,1)". Every other item, including 0 (Open), gives "(21,1)".
      if(item==1) 
          event="(22,1)";
      else
          event=triggerEvent();
      return event;
    }

    @Override
    protected int getCheckedItemFromEvent(String event) {
        int checkedItem=1;
        // This is the inverse of triggerEvent: "(21,1)" selects 0 (Open) and any other string,
        // such as "(22,1)", selects 1 (Close). The event must be non-null.
        if(event.equals("(21,1)"))
            checkedItem=0;
        else 
            checkedItem=1;
    	return checkedItem;
    }
    
    @Override
    public ValueParams selectedToValueParam(int index)
    {
        ValueParams valParam = new ValueParams();
        // The attribute and cluster ids match the ones the value and battery reads use.
        valParam.cluster_id = "1280";
        valParam.attribute_id = "2";     
        valParam.trigerEvent = triggerEvent(index);
        return valParam;
    }
    
    protected String triggerEvent()
    {
        return "(21,1)";
    }

    @Override
    public int getCheckedItemByAction(ControlParams ctrlParam) {
        return 0;
    }

    /**
     * Offered as an action source only, never as an action target.
     */
    @Override
    public boolean forActionSource() {
        return true;
    }
    
    @Override
    public boolean forActionTarget() {
        return false;
    }
}
