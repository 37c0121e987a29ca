/*
 * Models a camera device whose state comes from attributes on cluster 65530 of its endpoint.
 * Attribute 0 gives the switch value, attribute 1 a login and status code, and attribute 2 an id
 * shown in the property list. The constructor reads attribute 0 into m_value and looks up
 * attribute 1 into m_attr once, so getValue, isLogin and isDeviceAlive work from those lookups.
 * Every control and action builder produces the same command, 3 on cluster 65530, which
 * displayAction labels as taking a picture. The device can be an action target but not an action
 * source.
 */
package com.teltario.zhenaudi.datastore.device.device;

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

public class AmarylloCampera extends SmartHomeDevice {
    private static final int COOLDOWNTIME = 15000;
    private int m_value = 0;
    /**
     * Attribute 1 of cluster 65530, looked up once in the constructor; null when the endpoint
     * lacks it, which isLogin and isDeviceAlive both treat as code 0.
     */
    private SmartHomeAttrbute m_attr = null;

    public AmarylloCampera(int id, String name, int type, int property, int ep_id,
                           long battery_level, long fw_version, long Vendor_id,long productId,
                           long manufacturer_id, int provision_status) {
        super(id, name, type, property, ep_id,
                battery_level,
                fw_version,
                Vendor_id,
                productId,
                manufacturer_id,
                provision_status,
                0L, 0);
        // Nothing else assigns m_value, so getValue returns this construction-time snapshot for
        // the object's whole lifetime.
        m_value = getValueFromAttr();
        m_attr = getAttrbuteBy_epID_cID_aID(m_endpointID, 65530, 1);
    }

    @Override
    public DeviceIcon getDeviceIcon() {
        return new DeviceIcon(R.drawable.aicam_alpha_normal, R.drawable.aicam_alpha_small, R.drawable.aicam_alpha_large,
                              R.drawable.aicam_alpha_normal, R.drawable.aicam_alpha_small, R.drawable.aicam_alpha_large,
                              R.color.light_green, R.color.light_green);
    }

    @Override
    public ArrayList<GeneralItem> getPropertyLayout(Context context) {
        ArrayList<GeneralItem> items = new ArrayList<>();
        items.add(makeNameItem(context));
        items.add(makeLocationItem(1000, context));
        items.add(makeSkypeIdItem(context, getSkypeID()));
        items.add(makePrivacyItem(2, context));
        // The status text defaults to not certified and only a login code of 1 changes it;
        // uncertified devices also get a pair row (id 1006), placed just before the status row.
        String statusStr = context.getResources().getString(R.string.aicam_status_no_certified);
        if (isLogin()) {
            statusStr = context.getResources().getString(R.string.aicam_status_certified);
        }
        else {
            items.add(makePairItem(1006, context));
        }
        items.add(makeAiCamStatusItem(context, statusStr));
        return items;
    }

    @Override
    public int getCheckedItemByAction(ControlParams actionParam) {
        // Command "0" selects item 1; any other command id, including the "3" this class
        // generates, selects item 0.
        if (actionParam.command_id.equals("0")) {
            return 1;
        }
        return 0;
    }

    @Override
    public HomeActionDisplay displayAction(Context context, ControlParams param) {
        HomeActionDisplay display = new HomeActionDisplay();
        Resources res = context.getResources();
        display.condition1_editable = true;
        // Only command "3" gets a label; for other commands condition1 keeps whatever
        // HomeActionDisplay set, and the payload's time condition is still applied.
        if (param.command_id.equals("3")) {
            display.condition1 = res.getString(R.string.aicam_take_picture);
        }
        return timeConditionDisplayEvent(param.payload, display);
    }

    @Override
    public boolean forActionTarget() {
        return true;
    }

    @Override
    public boolean forActionSource() {
        return false;
    }

    @Override
    protected int getCheckedItemFromEvent(String payload) {
        return 0;
    }

    public boolean isLogin() {
        // A missing attribute counts as 0, so not logged in; a present but non-numeric value makes
        // Integer.valueOf throw NumberFormatException.
        return (m_attr != null ? Integer.valueOf(m_attr.getValue()) : 0) == 1;

    }
    public boolean isDeviceAlive(){
        // Only status code 3 marks the device as not alive; a missing attribute, read as 0, counts
        // as alive.
        return (m_attr != null ? Integer.valueOf(m_attr.getValue()) : 0) != 3;
    }

    public String getSkypeID() {
        SmartHomeAttrbute attr = getAttrbuteBy_epID_cID_aID(m_endpointID, 65530, 2);
        if (attr != null) {
            return attr.getValue();
        }
        else {
            // Returned when attribute 2 is absent and shown as-is in the property row.
            return "Unknown";
        }
    }

    @Override
    public int getValue() {
        return m_value;
    }

    @Override
    public int getValueFromAttr() {
        int value = 0;
        SmartHomeAttrbute attr = getAttrbuteBy_epID_cID_aID(m_endpointID, 65530, 0);
        if (attr != null) {
            // Non-numeric attribute text throws NumberFormatException here, and the constructor
            // does not catch it.
            value = Integer.valueOf(attr.getValue());
        }
        return value;
    }

    @Override
    public void initControllerParam(Activity device, ImageSwitch image_switch) {
        ImageSwitch.ImageSwitchContent content = new ImageSwitch.ImageSwitchContent();
        // Keep the switch state from changing during the cooldown after a control command
        image_switch.setCoolDownTimer(COOLDOWNTIME);

        DeviceIcon icon = getDeviceIcon();
        content.Photo = getPhoto();
        content.inactiveIconResId = icon.normalIcon;
        content.activeIconResId = icon.warningIcon;
        content.inactiveColor = device.getResources().getColor(R.color.light_green);
        content.activeColor = device.getResources().getColor(R.color.light_green);
        content.disableColor = device.getResources().getColor(R.color.gray);
        content.inactiveText = device.getResources().getString(R.string.aicam_off);
        content.activeText = device.getResources().getString(R.string.aicam_on);
        content.thumbActiveColor = device.getResources().getColor(icon.frontColor);
        content.thumbInactiveColor = device.getResources().getColor(icon.backColor);
        content.thumbDisableColor = device.getResources().getColor(R.color.gray);

        content.activeSmallIconResId = R.drawable.aicam_alpha_tiny;
        content.inactiveSmallIconResId = R.drawable.aicam_alpha_tiny;
        // Disabled when the device is offline or when its status code is 3.
        content.bEnabled = isOnline() && isDeviceAlive();
        content.extraStatusIconResId = isBatteryLow() ? R.drawable.low_battery_icon_normal:-1;
        // Whenever the switch is disabled, the offline icon replaces the low-battery icon; -1
        // means no extra icon. Example: online, status code 3 and battery low give the offline
        // icon.
        content.extraStatusIconResId = !content.bEnabled ? R.drawable.offline_icon_normal:content.extraStatusIconResId;

        content.value = getValue();

        content.type = ImageSwitch.SwitchType.ALARM;
        image_switch.setConent(content);
    }

    @Override
    public ControlParams generateCtrlParam(int cmdId) {
        // cmdId is ignored: every control request is command 3 on cluster 65530 with an empty
        // payload.
        ControlParams result = new ControlParams();
        result.payload = "";
        result.cluster_id = "65530";
        result.command_id = Integer.toString(3);
        return result;
    }

    @Override
    public String[] getActionItem(Context context) {
        // A single entry at index 0; selectedToControlParam ignores the index and always sends
        // command 3 anyway.
        return new String[]{context.getResources().getString(R.string.aicam_take_picture)};
    }

    @Override
    protected String triggerEvent(int checkedItem) {
        // No trigger payload is built, since forActionSource reports that the device is never an
        // action source.
        return null;
    }

    @Override
    public ControlParams selectedToControlParam(int checkedItem) {
        ControlParams result = new ControlParams();
        result.payload = "";
        result.cluster_id = "65530";
        result.command_id = Integer.toString(3);
        return result;
    }

    @Override
    public ValueParams selectedToValueParam(int checkedItem) {
        return null;
    }
}
