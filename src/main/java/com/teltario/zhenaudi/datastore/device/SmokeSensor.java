/*
 * Models an alarm-style sensor whose state comes from the zone status attribute, attribute 2 of
 * cluster 1280. Bit 0 is the active flag and bit 3 (mask 8) is the battery-low flag. The value is
 * read once at construction, and initControllerParam shows it on an ALARM-type ImageSwitch with
 * Idle/Active labels and no cooldown. In rules it works only as a source, with one fixed trigger
 * event; its action methods return null or 0.
 */
package com.teltario.zhenaudi.datastore.device;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;

import com.teltario.zhenaudi.R;
import com.teltario.zhenaudi.adapter.GeneralItem;
import com.teltario.zhenaudi.component.ImageSwitch;
import com.teltario.zhenaudi.datastore.DeviceIcon;
import com.teltario.zhenaudi.datastore.SmartHomeAttrbute;
import com.teltario.zhenaudi.datastore.SmartHomeDevice;

import java.util.ArrayList;

public class SmokeSensor extends SmartHomeDevice {
    private int m_value = 0;

    public SmokeSensor(int id, String name, int type, int endpointID,
            int nodeID, long confirmedTime, long updatedTime,
            long lastTimeOnline, long lastTimeActive, long lastTimeSeen,
            int isEnabled) {
        // No photo or group is taken, so 0L and 0 are passed up.
        super(id, name, type, endpointID, nodeID, confirmedTime, updatedTime,
                lastTimeOnline, lastTimeActive, lastTimeSeen, isEnabled, 0L,
                0);
        this.m_value = getValueFromAttr();
    }

    /**
     * Looks the attribute up by cluster and attribute only, not on this endpoint as
     * getValueFromAttr does. Example: a status of 9 gives 9 & 8 = 8, so the result is true; a
     * missing attribute gives false, and a non-numeric value throws NumberFormatException.
     */
    public boolean isBatteryLow() {
        SmartHomeAttrbute adAttrbute = getAttrbuteWithAid(1280, 2);
        if (adAttrbute == null)
            return false;
        else {
            // battery-low flag in the zone status bits
            return ((Integer.valueOf(adAttrbute.getValue()).intValue() & 8) != 0) ? true
                    : false;
        }
    }

    public DeviceIcon getDeviceIcon() {
        return new DeviceIcon(R.drawable.smoke_sensor_alpha_normal,
                R.drawable.smoke_sensor_alpha_small,
                R.drawable.smoke_sensor_alpha_large,
                R.drawable.smoke_sensor_alpha_normal,
                R.drawable.smoke_sensor_alpha_small,
                R.drawable.smoke_sensor_alpha_large, R.color.sensor_normal_bg,
                R.color.sensor_warning_bg);
    }

    /**
     * Same items as the other devices, plus a battery item with request code 3.
     */
    public ArrayList<GeneralItem> getPropertyLayout(
            Context context) {
        ArrayList<GeneralItem> items = new ArrayList();

        items.add(makeNameItem(context));
        items.add(makeLocationItem(1000, context));
        items.add(makeIdentifyItem(context));
        items.add(makePrivacyItem(2, context));
        items.add(makeBatteryItem(3, context));
        return items;
    }

    public int getValue() {
        return m_value;
    }

    public void initControllerParam(Activity context, ImageSwitch controller) {

        ImageSwitch.ImageSwitchContent contentInfo = new ImageSwitch.ImageSwitchContent();

        DeviceIcon deviceIcon = getDeviceIcon();
        contentInfo.Photo = getPhoto();

        contentInfo.inactiveIconResId = deviceIcon.normalIcon;
        contentInfo.activeIconResId = deviceIcon.warningIcon;

        contentInfo.inactiveColor = context.getResources().getColor(
                R.color.sensor_normal_bg);
        contentInfo.activeColor = context.getResources().getColor(
                R.color.sensor_warning_bg);
        contentInfo.disableColor = context.getResources().getColor(
                R.color.device_disable_bg);

        contentInfo.inactiveText = context.getResources().getString(
                R.string.Idle);
        contentInfo.activeText = context.getResources().getString(
                R.string.Active);
        contentInfo.thumbActiveColor = context.getResources().getColor(
                deviceIcon.frontColor);
        contentInfo.thumbInactiveColor = context.getResources().getColor(
                deviceIcon.backColor);
        contentInfo.thumbDisableColor = context.getResources().getColor(
                R.color.disable_thumb);

        contentInfo.activeSmallIconResId = R.drawable.smoke_sensor_alpha_tiny;
        contentInfo.inactiveSmallIconResId = R.drawable.smoke_sensor_alpha_tiny;

        contentInfo.bEnabled = isOnline();

        if (!isOnline())
            contentInfo.extraStatusIconResId = R.drawable.offline_icon_normal;
        else if (isBatteryLow()) {
            contentInfo.extraStatusIconResId = R.drawable.low_battery_icon_normal;
        } else
            contentInfo.extraStatusIconResId = -1;

        // Unlike the switch devices, no fired-value cooldown is checked: the stored value is shown
        // as it is and loadingTime is 0.
        contentInfo.value = getValue();
        contentInfo.type = ImageSwitch.SwitchType.ALARM;
        contentInfo.loadingTime = 0;

        controller.setConent(contentInfo);
    }

    /**
     * Keeps only bit 0: a status of 9 (binary 1001) gives 1, a status of 8 gives 0, and a missing
     * attribute gives 0.
     */
    public int getValueFromAttr() {
        int bValue = 0;

        SmartHomeAttrbute zoneStatusAttribute = getAttrbuteBy_epID_cID_aID(
                m_endpointID, 1280, 2);
        if (zoneStatusAttribute != null) {
            bValue = ((Integer.valueOf(zoneStatusAttribute.getValue())
                    .intValue() & 0x1) == 1) ? 1 : 0;
        }

        return bValue;
    }

    public boolean forActionSource() {
        return true;
    }

    /**
     * Returns false, which matches the action methods below carrying no data (null params, index
     * 0).
     */
    public boolean forActionTarget() {
        return false;
    }

    /**
     * Ignores selected because there is only one event, "(21,1)", and for the same reason
     * getCheckedItemFromEvent always reports index 0.
     */
    public String triggerEvent(int selected) {
        return "(21,1)";
    }

    protected int getCheckedItemFromEvent(String event) {
        return 0;
    }

    /**
     * Returns null, in line with forActionTarget returning false for this device.
     */
    public ControlParams generateCtrlParam(int selected) {
        return null;
    }

    public int getCheckedItemByAction(ControlParams params) {
        return 0;
    }

    /**
     * condition1 is the fixed trigger text and cannot be edited, since there is only one event to
     * pick.
     */
    public HomeActionDisplay displayEvent(Context context, String atom) {
        HomeActionDisplay homeActionDisplay = new HomeActionDisplay();

        Resources resource = context.getResources();
        homeActionDisplay.condition1_editable = false;
        homeActionDisplay.condition1 = resource.getString(R.string.trigger);

        homeActionDisplay = timeConditionDisplayEvent(atom, homeActionDisplay);
        return homeActionDisplay;
    }

    /**
     * Watches cluster 1280, attribute 2, the same attribute the value is read from, using the
     * fixed event string.
     */
    public ValueParams selectedToValueParam(int selected) {

        ValueParams params = new ValueParams();
        params.cluster_id = "1280";
        params.attribute_id = "2";
        params.trigerEvent = triggerEvent(selected);
        return params;
    }

}
