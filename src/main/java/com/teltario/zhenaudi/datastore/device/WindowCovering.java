/*
 * Drives a window covering through open, close and stop rows and an on/off switch.
 * selectedToControlParam records the chosen index per device id in a static map, and getValue()
 * reads that map. Each new instance of the same device therefore shows the last selection made
 * through any instance. initControllerParam sets a 5-second cooldown and replays a command fired
 * within that window. Control params use cluster "258", with the command id carrying the value or
 * index.
 */
package com.teltario.zhenaudi.datastore.device;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.util.SparseIntArray;

import com.teltario.zhenaudi.R;
import com.teltario.zhenaudi.adapter.GeneralItem;
import com.teltario.zhenaudi.component.ImageSwitch;
import com.teltario.zhenaudi.datastore.DeviceIcon;
import com.teltario.zhenaudi.datastore.SmartHomeAttrbute;
import com.teltario.zhenaudi.datastore.SmartHomeDevice;

import java.util.ArrayList;

public class WindowCovering extends OnOffDevice {
    
    /**
     * Kept by device id, because each read of a device builds a new WindowCovering. A
     * selection on one changes getValue() for that device only.
     */
    private static final SparseIntArray m_value = new SparseIntArray();
    /**
     * Cluster id sent in every control param. getValueFromAttr reads the same number as a literal.
     */
    private final static String CLUSTER_ID = "258";
    private final static int CLUSTER_ID_INT = 258;
    /**
     * Milliseconds. Used both as the ImageSwitch cooldown and as the window in which a recently
     * fired value is still shown.
     */
    private final static int COOLDOWNTIME = 5000; // 5 sec

    public WindowCovering( int id, 
            String name, 
            int typeId, 
            int clsId, 
            int manId, 
            long modifyTime, 
            long renameTime, 
            long relocateTime, 
            long replaceTime,
            long delTime, 
            int placeId,
            long firedTime,
            int firedValue )
    {
        // The fired time and value are kept so that initControllerParam can show a command fired
        // within the cooldown window.
        super(id,name,typeId,clsId,manId,modifyTime,renameTime,relocateTime,replaceTime,delTime,placeId,firedTime,firedValue);
    }
    
    @Override
    public boolean doRefreshSelfInSwitchOnOff() {
        return false;
    }
    
    @Override
    public DeviceIcon getDeviceIcon() {
        
        // Both drawable triples are the same plug drawables, so the switch's active and inactive
        // icons match and only the colors differ.
        return new DeviceIcon(R.drawable.plug_alpha_normal,R.drawable.plug_alpha_small,R.drawable.plug_alpha_large,
                              R.drawable.plug_alpha_normal,R.drawable.plug_alpha_small,R.drawable.plug_alpha_large,
                              R.color.device_off_bg,R.color.device_on_bg);
    }
    
    @Override
    public ArrayList<GeneralItem> getPropertyLayout(Context context)
    {
        ArrayList<GeneralItem> list = new ArrayList<GeneralItem>();
        list.add(makeNameItem(context));
        list.add(makeLocationItem(1000,context));
        GeneralItem identify = makeIdentifyItem(context);
        list.add(identify);
        GeneralItem privacyItem = makePrivacyItem(2,context);
        list.add(privacyItem);
        Resources res = context.getResources();
        
        // After the common rows (location id 1000, privacy id 2), adds three arrow rows with ids
        // 1100, 1101 and 1102 for open, close and stop.
        list.add(makeWindowCoveringCtrlItem(1100,res.getString(R.string.WindowCoveringAction),res.getString(R.string.Open)));
        list.add(makeWindowCoveringCtrlItem(1101,res.getString(R.string.WindowCoveringAction),res.getString(R.string.Close)));
        list.add(makeWindowCoveringCtrlItem(1102,res.getString(R.string.WindowCoveringAction),res.getString(R.string.btn_stop)));
        return list;
    }
    
    @Override
    public void initControllerParam(Activity activity,ImageSwitch imageSwitch) 
    {
        ImageSwitch.ImageSwitchContent content = new ImageSwitch.ImageSwitchContent();
        
        imageSwitch.setCoolDownTimer(COOLDOWNTIME);
        
        // Read before the fired-state check, and shown only when that check leaves no fired value
        // in place.
        int value = this.getValue();
        if (FiredTime > 0) {
            // Example: fired 2000 ms ago gives beforeTime 2000, inside the 5000 ms window, so the
            // switch shows FiredValue with loadingTime 2000. At 6000 ms, or at a zero or negative
            // gap, the else branch runs instead.
            long beforeTime = System.currentTimeMillis() - FiredTime;
            if (0 < beforeTime && beforeTime < COOLDOWNTIME) {
                content.value = FiredValue;
                content.loadingTime = beforeTime;
            }
            else {
                content.loadingTime = 0;
                // Outside the window, the fired state is dropped and no loading time is shown.
                setFiredTime(false);
            }
        }else{
            content.loadingTime = 0;
        }
        

        DeviceIcon icon = getDeviceIcon();
        
        content.Photo = getPhoto();
        
        // Both ids come from identical triples, so the on and off states differ by the plug colors
        // set next.
        content.inactiveIconResId = icon.normalIcon;
        content.activeIconResId = icon.warningIcon;
        content.inactiveColor = activity.getResources().getColor(R.color.plug_off_bg);
        content.activeColor = activity.getResources().getColor(R.color.plug_on_bg);
        content.disableColor = activity.getResources().getColor(R.color.device_disable_bg);
        
        content.inactiveText = activity.getResources().getString(R.string.ON);
        content.activeText = activity.getResources().getString(R.string.OFF);
        
        content.thumbActiveColor = activity.getResources().getColor(R.color.device_on_bg);
        content.thumbInactiveColor = activity.getResources().getColor(R.color.device_off_bg);
        content.thumbDisableColor = activity.getResources().getColor(R.color.disable_thumb);
        content.activeSmallIconResId = R.drawable.plug_alpha_tiny;
        content.inactiveSmallIconResId = R.drawable.plug_alpha_tiny;
        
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
        
        // When content.value is -1 here, the current value is shown.
        if (content.value == -1) {
            content.value = value;
        }
        content.type = ImageSwitch.SwitchType.SWITCH;
        imageSwitch.setConent(content);
    }
    
    @Override
    public int getValue()
    {
        // Returns 0 until selectedToControlParam has run for this device id on some instance in
        // this process. The attribute read by getValueFromAttr is not consulted.
        return m_value.get(getId(), 0);
    }
    
    @Override
    public int getValueFromAttr()
    {
        // Reads attribute 0 of cluster 258 and parses it as an integer, giving 0 when the
        // attribute is absent. A non-numeric string throws NumberFormatException.
        SmartHomeAttrbute attr = getAttrbuteWithAid(258,0);
        int value = 0;
        if(attr != null)
        {
            value = Integer.valueOf(attr.getValue());
        }
        return value; 
    }
    
    @Override
    public ControlParams generateCtrlParam(int value) 
    {
        ControlParams ctrlParam = new ControlParams();
        ctrlParam.payload = "";
        ctrlParam.cluster_id = CLUSTER_ID;
        // Example: value 2 gives command "2" and status 1, while value 0 gives command "0" and
        // status 0. Unlike selectedToControlParam, this does not update the stored value.
        ctrlParam.command_id = Integer.toString(value);
        
        ctrlParam.device_status = (0 == value)?0:1;
        
        return ctrlParam;
    }
    
    @Override
    public HomeActionDisplay displayAction(Context context,ControlParams mCtrlParam) {
        HomeActionDisplay homeActionDisplay = new HomeActionDisplay();
        Resources res = context.getResources();   
        
        homeActionDisplay.condition1_editable = true;
        String cmd_id = mCtrlParam.command_id;
        // Command id "1" shows the OFF text and any other number shows ON. A non-numeric command
        // id throws NumberFormatException. The payload then goes to the time-condition display.
        if(Integer.parseInt(cmd_id)==1)
            homeActionDisplay.condition1 = res.getString(R.string.OFF);
        else
            homeActionDisplay.condition1 = res.getString(R.string.ON);
        
        return timeConditionDisplayEvent(mCtrlParam.payload,homeActionDisplay);
    }
    
    @Override
    public ControlParams selectedToControlParam(int index)
    {
        // The value is stored before the params are built, so getValue() reflects the last
        // selection.
        m_value.put(getId(), index);
        ControlParams ctrlParam = new ControlParams();
        ctrlParam.payload = "";
        ctrlParam.cluster_id = CLUSTER_ID;
        ctrlParam.command_id = Integer.toString(index);
        
        // Index -1 maps to status 2, index 0 to status 0 and any other index to status 1. Example:
        // index 1 gives command "1" and status 1.
        if (index == -1)
            ctrlParam.device_status = 2;
        else
            ctrlParam.device_status = (0 == index)?0:1;
        
        return ctrlParam;
    }
    
    public GeneralItem makeWindowCoveringCtrlItem(int id, String string, String string2) {
        // Builds an arrow row whose title and value text are the two strings.
        return new GeneralItem(id,string, string2, GeneralItem.OperatorType.Arrow);
    }
    
    //get Action item for switch on / off
    @Override
    public String[] getActionItem(Context context) {
        Resources res = context.getResources();        
        // Index 0 is ON and index 1 is OFF, the indexes getCheckedItemByAction returns.
        String[] items = new String[]{res.getString(R.string.ON),res.getString(R.string.OFF)};
        return items;
    }

    @Override
    public int getCheckedItemByAction(ControlParams ctrlParam) {
        int index = 0;   
        // Command "0" maps to 0 and "1" maps to 1. Any other number, such as "2", keeps the
        // default 0. The command id is parsed again in the second test, and a non-numeric id
        // throws.
        if(Integer.parseInt(ctrlParam.command_id) == 0)
            index = 0;
        else if(Integer.parseInt(ctrlParam.command_id) == 1)
            index = 1;
        return index;
    }

    @Override
    public boolean forActionSource() {
        return false;
    }
    
    @Override
    public boolean forActionTarget() {
        return true;
    }

    @Override
    protected int getCheckedItemFromEvent(String event) {
        return 0;
    }

    @Override
    public ValueParams selectedToValueParam(int index) {
        return null;
    }

    @Override
    protected String triggerEvent(int item) {
        return null;
    }
}
