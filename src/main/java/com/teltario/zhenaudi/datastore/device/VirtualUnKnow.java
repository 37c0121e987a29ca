/*
 * Models a device whose only role is to be an action source. Its control params are the same on
 * every call, and its action row is fixed "send notification" text. The property page shows the
 * common name, location, identify and privacy rows. The switch is shown and set on only when
 * getValue() is 1. It reports no trigger events or checked items.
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

public class VirtualUnKnow extends SmartHomeDevice {

    public VirtualUnKnow( int id, 
            String name, 
            int typeId, 
            int clsId, 
            int manId, 
            long modifyTime, 
            long renameTime, 
            long relocateTime, 
            long replaceTime,
            long delTime, 
            int placeId ){

        // Passes 0 for the fired time and fired value, so no fired state is carried.
        super(id,name,typeId,clsId,manId,modifyTime,renameTime,relocateTime,replaceTime,delTime,placeId,0,0);
    }

    @Override
    public DeviceIcon getDeviceIcon() {
        // Both drawable triples are the same notification drawables, so on and off differ only by
        // the two colors.
        return new DeviceIcon(R.drawable.notification_alpha_normal,R.drawable.notification_alpha_small,R.drawable.notification_alpha_large,
                R.drawable.notification_alpha_normal,R.drawable.notification_alpha_small,R.drawable.notification_alpha_large,
                R.color.device_off_bg,R.color.device_on_bg);
    }

    @Override
    public ArrayList<GeneralItem> getPropertyLayout(Context context) {
        // The rows are name, location with id 1000, identify and privacy with id 2, the same ids
        // the other device types here use for these rows. There are no control rows.
        ArrayList<GeneralItem> list = new ArrayList<GeneralItem>();
        list.add(makeNameItem(context));
        list.add(makeLocationItem(1000,context));
        list.add(makeIdentifyItem(context));
        list.add(makePrivacyItem(2,context));
        return list;
    }

    @Override
    public void initControllerParam(Activity activity, ImageSwitch imageSwitch) {

        // The switch is made visible and checked only when getValue() is exactly 1; any other
        // value shows it unchecked.
        imageSwitch.setVisibility(View.VISIBLE);
        imageSwitch.initParam(getValue() == 1);
    }


    @Override
    public int getValueFromAttr() {
        return 0;
    }

    @Override
    public ControlParams selectedToControlParam(int index) {
        // The index reaches generateCtrlParam but does not change its result.
        return generateCtrlParam(index);
    }

    @Override
    public ValueParams selectedToValueParam(int index) {
        return null;
    }

    @Override
    public ControlParams generateCtrlParam(int value) {

        // Every call returns identical params, whatever value is passed: cluster "0", command "0"
        // and an empty payload.
        SmartHomeDevice.ControlParams controlParam = new SmartHomeDevice.ControlParams();
        controlParam.payload = "";      
        controlParam.cluster_id = "0";
        controlParam.command_id = "0";  
        return controlParam;
    }

    @Override
    public HomeActionDisplay displayAction(Context context,ControlParams mCtrlParam) {

        HomeActionDisplay homeActionDisplay = new HomeActionDisplay();
        // The action row is non-editable text, and the passed params are not read.
        Resources res = context.getResources();   
        homeActionDisplay.condition1_editable = false;
        homeActionDisplay.condition1 = res.getString(R.string.send_notification);

        return homeActionDisplay;
    }

    @Override
    protected String triggerEvent(int item) {
        return null;
    }

    @Override
    protected int getCheckedItemFromEvent(String event) {
        return 0;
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
