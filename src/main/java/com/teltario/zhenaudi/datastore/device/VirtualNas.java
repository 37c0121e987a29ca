/*
 * Represents a NAS as an action target with three modes, Portal, KODI and Surveillance, held as
 * rows 0 to 2. selectedToControlParam stores the row as command_id under cluster "65537", and both
 * getCheckedItemByAction and displayAction parse that command back into a row or label. The switch
 * is configured directly through ImageSwitch setters rather than an ImageSwitchContent. It has no
 * property layout, and event and value hooks return null or 0.
 */
package com.teltario.zhenaudi.datastore.device;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.teltario.zhenaudi.R;
import com.teltario.zhenaudi.adapter.GeneralItem;
import com.teltario.zhenaudi.common.HG100Define;
import com.teltario.zhenaudi.common.PhotoUtils;
import com.teltario.zhenaudi.component.ImageSwitch;
import com.teltario.zhenaudi.datastore.DeviceIcon;
import com.teltario.zhenaudi.datastore.SmartHomeDevice;

import java.util.ArrayList;

public class VirtualNas extends SmartHomeDevice {
    public VirtualNas(int var_virtualDeviceID, String var_virtualDeviceName, int icon,
            int virtualDeviceType, int virtualDeviceStatus, long createdTime, long updatedTime,
            long lastSeenTime, long RegisterId, long placeId, int attrbuteVersion) {
        // The last two arguments set the fired time and fired value to 0.
        super(var_virtualDeviceID, var_virtualDeviceName, icon, virtualDeviceType, virtualDeviceStatus,
                createdTime, updatedTime, lastSeenTime, RegisterId, placeId, attrbuteVersion,0,0);
    }

    @Override
    public DeviceIcon getDeviceIcon() {
        return new DeviceIcon(
                R.drawable.nas_alpha_normal, R.drawable.nas_alpha_small, R.drawable.nas_alpha_large,
                R.drawable.nas_alpha_normal, R.drawable.nas_alpha_small, R.drawable.nas_alpha_large,
                R.color.device_off_bg, R.color.device_on_bg);
    }

    @Override
    public ArrayList<GeneralItem> getPropertyLayout(Context context) {
        // Returns null rather than an empty list.
        return null;
    }

    public void initControllerParam(Activity activity, ImageSwitch imageSwitch) {
        imageSwitch.setVisibility(View.VISIBLE);
        // Checked only when the value is exactly 1.
        imageSwitch.initParam(getValue()==1?true:false);

        Resources res = activity.getResources();
        imageSwitch.setTextOn(res.getString(R.string.ON));
        imageSwitch.setTextOff(res.getString(R.string.OFF));
        Drawable thumb = getThumbBackgrund(activity);
        if (thumb != null) {
            imageSwitch.setThumbDrawable(thumb);
        }

        // When the device has a photo, both side icons use the bundled nas_alpha_normal drawable
        // decoded here, not Photo itself. Without a photo both are cleared.
        if (Photo != null) {
            Bitmap photo = BitmapFactory.decodeResource(
                activity.getResources(), R.drawable.nas_alpha_normal);
            imageSwitch.setLeftIconDrawable(PhotoUtils.makePhotoDrawable( photo,HG100Define.getTagIconSize(activity),activity ));
            imageSwitch.setRightIconDrawable(PhotoUtils.makePhotoDrawable( photo,HG100Define.getTagIconSize(activity),activity ));
        } else {
            imageSwitch.setLeftIconDrawable(null);
            imageSwitch.setRightIconDrawable(null);
        }

        // Disabled while offline. The offline badge wins over low battery, and neither badge is
        // set when the device is online with enough battery.
        imageSwitch.setEnabled(isOnline());
        if (!isOnline()) {
            imageSwitch.setExtraStatusIconResource(R.drawable.offline_icon_normal);
        } else if (isBatteryLow()) {
            imageSwitch.setExtraStatusIconResource(R.drawable.low_battery_icon_normal);
        }
    }

    /**
     * Ignores status and sends getSceneValue() as the command on cluster "0".
     */
    public ControlParams generateCtrlParam(int status) {
        ControlParams params = new ControlParams();
        params.payload = "";
        params.cluster_id = "0";
        params.command_id = Integer.toString(getSceneValue());
        return params;
    }

    public HomeActionDisplay displayAction(Context context, ControlParams controlParams) {
        HomeActionDisplay action = new HomeActionDisplay();

        action.condition1_editable = true;
        // Portal is the default, so a command outside 0 to 2 still displays Portal. A non-numeric
        // command_id makes parseInt throw.
        action.condition1 = "Portal";

        switch (Integer.parseInt(controlParams.command_id)) {
            case 0:
                action.condition1 = "Portal";
                break;
            case 1:
                action.condition1 = "KODI";
                break;
            case 2:
                action.condition1 = "Surveillance";
                break;
        }
        return action;
    }

    /**
     * Round trip example: status 2 gives command "2", which displayAction shows as Surveillance
     * and getCheckedItemByAction returns as row 2.
     */
    public ControlParams selectedToControlParam(int status) {
        ControlParams params = new ControlParams();
        params.payload = "";
        params.cluster_id = "65537";
        params.command_id = String.valueOf(status);

        return params;
    }

    @Override
    public String triggerEvent(int event) {
        return null;
    }

    @Override
    public String[] getActionItem(Context context) {
        // Row order must match the command numbers 0 to 2 used in displayAction.
        String[] actions = { "Portal", "KODI", "Surveillance", };
        return actions;
    }

    @Override
    public int getCheckedItemByAction(ControlParams params) {
        // Returns the command number directly as the row, so it relies on the command having been
        // written by selectedToControlParam. A non-numeric value throws NumberFormatException.
        return Integer.parseInt(params.command_id);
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
    public ValueParams selectedToValueParam(int status) {
        return null;
    }

    @Override
    public int getValueFromAttr() {
        return 0;
    }
}
