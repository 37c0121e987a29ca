/*
 * Models a notification target with no readable state. Its attribute value is always 0, it shows a
 * plain on/off switch, and it can only appear as an automation action. Every control request,
 * whatever index or value is given, becomes cluster "0" command "0" with an empty payload, and is
 * shown as a fixed send-notification line. Methods tied to triggers return null or 0.
 */
package com.teltario.zhenaudi.datastore.device;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.view.View;

import com.teltario.zhenaudi.R;
import com.teltario.zhenaudi.adapter.GeneralItem;
import com.teltario.zhenaudi.component.ImageSwitch;
import com.teltario.zhenaudi.datastore.DeviceIcon;
import com.teltario.zhenaudi.datastore.SmartHomeDevice;

import java.util.ArrayList;

public class Notifier extends SmartHomeDevice {

    public Notifier(int id,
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
        // Passes 0 for the last two base parameters, as MotionSensor does.
        super(id, name, location_id, group_id, iconIndex, created_at, updated_at, last_seen_at, last_changed_at, lastReportedTime, if_subscribe, 0, 0);
    }

    @Override
    public DeviceIcon getDeviceIcon(){
        return new DeviceIcon(
                R.drawable.notification_alpha_normal,
                R.drawable.notification_alpha_small,
                R.drawable.notification_alpha_large,
                R.drawable.notification_alpha_normal,
                R.drawable.notification_alpha_small,
                R.drawable.notification_alpha_large,
                R.color.device_off_bg,
                R.color.device_on_bg);
    }

    @Override
    public int getValueFromAttr(){
        // No attribute is read, so the derived value is always 0.
        return 0;
    }

    @Override
    public ArrayList<GeneralItem> getPropertyLayout(Context context){
        ArrayList<GeneralItem> itemList = new ArrayList<GeneralItem>();
        itemList.add(makeNameItem(context));
        itemList.add(makeLocationItem(1000, context));
        itemList.add(makeIdentifyItem(context));
        itemList.add(makePrivacyItem(2, context));
        return itemList;
    }

    @Override
    public void initControllerParam(Activity act, ImageSwitch sw){
        // The switch is made visible and set from getValue, which this class does not override. It
        // is on only when that returns 1.
        sw.setVisibility(View.VISIBLE);
        boolean isOn = (getValue() == 1)? true: false ;
        sw.initParam(isOn);
    }
    @Override
    public ControlParams selectedToControlParam(int selectedIndex){
        // Delegates, so every menu index yields the same params.
        return generateCtrlParam(selectedIndex);
    }

    @Override
    public ControlParams generateCtrlParam(int value){
        // The value argument is ignored and device_status is left unset.
        ControlParams param = new ControlParams();
        param.payload = "";
        param.cluster_id = "0";
        param.command_id =  "0";
        return param;
    }

    @Override
    public HomeActionDisplay displayAction(Context context, ControlParams param){
        HomeActionDisplay homeAction = new HomeActionDisplay();
        Resources resources =context.getResources();
        // The text is fixed and not editable. No payload goes through timeConditionDisplayEvent,
        // unlike DoorLock.displayAction.
        homeAction.condition1_editable = false;
        homeAction.condition1 = resources.getString(R.string.send_notification);
        return homeAction;
    }

    @Override
    public boolean forActionSource(){
        return false;
    }

    @Override
    public boolean forActionTarget(){
        // Offered only as an action target, never as a trigger; the trigger methods below return
        // null or 0 to match.
        return true;
    }

    @Override
    protected String triggerEvent(int index){
        return null;
    }

    @Override
    public ValueParams selectedToValueParam(int selectedIndex){
        return null;
    }

    @Override
    public int getCheckedItemByAction(ControlParams params){
        return 0;
    }

    @Override
    protected  int getCheckedItemFromEvent(String event){
        return 0;
    }
}
