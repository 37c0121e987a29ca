/*
 * Represents a notification device that can act only as the source of home actions, not their
 * target. The constructor passes 0 for the fired time and value, so this device never carries a
 * pending fired command. The switch is checked only when getValue() equals 1. Every status yields
 * the same constant ControlParams, and displayAction always shows a fixed, non-editable "send
 * notification" label. Event and value hooks return 0 or null, and getValueFromAttr reports 0.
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

public class VirtualMainSwitch extends SmartHomeDevice {

    public VirtualMainSwitch(int var_virtualDeviceID, String var_virtualDeviceName, int icon,
            int virtualDeviceType, int virtualDeviceStatus, long createdTime, long updatedTime,
            long lastSeenTime, long RegisterId, long placeId, int attrbuteVersion) {
        // The trailing zeros are the fired time and fired value taken by the superclass
        // constructor.
        super(var_virtualDeviceID, var_virtualDeviceName, icon, virtualDeviceType, virtualDeviceStatus,
                createdTime, updatedTime, lastSeenTime, RegisterId, placeId, attrbuteVersion,0,0);

    }

    @Override
    public DeviceIcon getDeviceIcon() {
        return new DeviceIcon(
                R.drawable.notification_alpha_normal, R.drawable.notification_alpha_small, R.drawable.notification_alpha_large,
                R.drawable.notification_alpha_normal, R.drawable.notification_alpha_small, R.drawable.notification_alpha_large,
                R.color.device_off_bg, R.color.device_on_bg);
    }

    @Override
    public ArrayList<GeneralItem> getPropertyLayout(Context context) {
        ArrayList<GeneralItem> layout = new ArrayList<GeneralItem>();

        layout.add(this.makeNameItem(context));
        layout.add(this.makeLocationItem(1000, context));
        // Unlike the bulb, this layout includes an identify item and no seek bars.
        layout.add(this.makeIdentifyItem(context));
        layout.add(this.makePrivacyItem(2, context));
        return layout;
    }

    @Override
    public void initControllerParam(Activity activity, ImageSwitch imageSwitch) {

        imageSwitch.setVisibility(View.VISIBLE);
        // Only a value of exactly 1 checks the switch; 0 and any other value leave it unchecked.
        boolean checked = getValue()==1?true:false;
        imageSwitch.initParam(checked);
    }

    @Override
    public ControlParams selectedToControlParam(int status) {
        // status is passed on but ignored, so every selection stores an empty payload, cluster "0"
        // and command "0".
        return generateCtrlParam(status);
    }
    
    public ControlParams generateCtrlParam(int status) {
        ControlParams params = new ControlParams();
        params.payload = "";
        params.cluster_id = "0";
        params.command_id = "0";
        return params;
    }

    public HomeActionDisplay displayAction(Context context, ControlParams controlParams) {
        HomeActionDisplay action = new HomeActionDisplay();

        Resources res = context.getResources();
        // Non-editable, so the action row offers no choice to change; the text does not depend on
        // controlParams.
        action.condition1_editable = false;
        action.condition1 = res.getString(R.string.send_notification);
        return action;
    }

    @Override
    public boolean forActionSource() {
        return true;
    }

    @Override
    public boolean forActionTarget() {
        return false;
    }

    /**
     * Always row 0, consistent with the single constant ControlParams it produces.
     */
    @Override
    public int getCheckedItemByAction(ControlParams params) {
        return 0;
    }

    @Override
    protected int getCheckedItemFromEvent(String variable) {
        return 0;
    }

    @Override
    public int getValueFromAttr() {
        return 0;
    }

    @Override
    public ValueParams selectedToValueParam(int status) {
        return null;
    }

    @Override
    protected String triggerEvent(int status) {
        return null;
    }

}
