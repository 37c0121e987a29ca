/*
 * Models an IR hub whose value is attribute 2 of cluster 65451: it is read once into m_value at
 * construction and read again for the property list's signal-mode row. initControllerParam builds
 * the switch content and uses the inherited FiredTime and FiredValue to show a just-sent value
 * until the reported value catches up or the 5000 ms window ends. Actions use cluster 6 with
 * command ids equal to list positions, 0 for off and 1 for on. getCheckedItemByAction,
 * displayAction, getActionItem and both param builders keep that mapping. The hub is neither an
 * action target nor a source.
 */
package com.teltario.zhenaudi.datastore.device.irdevice;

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

public class IRDevice extends SmartHomeDevice {

    /**
     * 5000 ms: both the switch's cooldown and the window in which a fired value is shown in place
     * of the reported one.
     */
    private static final int COOLDOWNTIME = 5000;
    private int m_value = 0;

    public IRDevice(int id,
                    String name,
                    int type,
                    int property,
                    int ep_id,
                    long batteryLevel,
                    long fw_version,
                    long Vendor_id,
                    long productId,
                    long manufacturer_id,
                    int provision_status,
                    long hardware_version,
                    int ai_status) {
        super(id,
                name,
                type,
                property,
                ep_id,
                batteryLevel,
                fw_version,
                Vendor_id,
                productId,
                manufacturer_id,
                provision_status,
                hardware_version,
                ai_status);
        // Nothing else assigns m_value, so getValue and the switch show this construction-time
        // snapshot.
        m_value = getValueFromAttr();
    }

    @Override
    public DeviceIcon getDeviceIcon() {
        return new DeviceIcon(R.drawable.irhub_normal, R.drawable.irhub_small, R.drawable.irhub_large,
                              R.drawable.irhub_normal, R.drawable.irhub_small, R.drawable.irhub_large,
                              R.color.device_off_bg, R.color.device_on_bg);
    }

    @Override
    public ArrayList<GeneralItem> getPropertyLayout(Context context) {
        ArrayList<GeneralItem> items = new ArrayList<>();
        items.add(makeTitleItem(1477, context.getResources().getString(R.string.btn_information)));
        items.add(makeNameItem(context));
        items.add(makeLocationItem(1000, context));
        items.add(makeIdentifyItem(context));
        // Reads the attribute again instead of using m_value, so this row can show a newer value
        // than the switch does.
        items.add(makeIRSignalModeItem(context, getValueFromAttr()));
        items.add(makePrivacyItem(2, context));
        return items;
    }

    @Override
    public void initControllerParam(Activity device, ImageSwitch image_switch) {
        ImageSwitch.ImageSwitchContent content = new ImageSwitch.ImageSwitchContent();
        // Keep the switch state from changing during the cooldown after a control command
        image_switch.setCoolDownTimer(COOLDOWNTIME);

        int normalValue = getValue();
        long timeElapse = 0;

        // A FiredTime above 0 marks a command as sent but not yet confirmed. Example: fired 2000
        // ms ago with FiredValue 1 while m_value is 0, the switch shows 1 with loadingTime 2000.
        if (FiredTime > 0) {
            timeElapse = System.currentTimeMillis() - FiredTime;
            if (0 < timeElapse && timeElapse < COOLDOWNTIME) {
                if (normalValue != FiredValue) {
                    content.value = FiredValue;
                    content.loadingTime = timeElapse;
                }
                else {
                    // The reported value already equals the fired one, so the pending state is
                    // cleared before the window ends.
                    content.loadingTime = 0;
                    setFiredTime(false);
                }
            }
            else {
                // The window is over, or the elapsed time is 0 or negative, for example after a
                // clock change; the pending state is dropped and the reported value is used.
                content.loadingTime = 0;
                setFiredTime(false);
            }
        }else {
            content.loadingTime = 0;
        }

        DeviceIcon icon = getDeviceIcon();
        content.Photo = getPhoto();
        content.inactiveIconResId = icon.normalIcon;
        content.activeIconResId = icon.warningIcon;
        content.inactiveColor = device.getResources().getColor(R.color.login_background);
        content.activeColor = device.getResources().getColor(R.color.login_background);
        content.disableColor = device.getResources().getColor(R.color.device_disable_bg);
        content.inactiveText = "IR Hub";
        content.activeText = "IR Hub";
        content.firstUnit = " ";
        content.secondUnit = " ";

        content.thumbActiveColor = device.getResources().getColor(R.color.login_background);
        content.thumbInactiveColor = device.getResources().getColor(R.color.login_background);
        content.thumbDisableColor = device.getResources().getColor(R.color.disable_thumb);

        content.activeSmallIconResId = R.drawable.irhub_tiny;
        content.bEnabled = isOnline();
        // Offline takes precedence over low battery; -1 means no extra icon.
        if (isOnline() == false) {
            content.extraStatusIconResId = R.drawable.offline_icon_normal;
        } else {
            if (isBatteryLow()) {
                content.extraStatusIconResId = R.drawable.low_battery_icon_normal;
            } else {
                content.extraStatusIconResId = -1;
            }
        }

        // Falls back to the reported value when content.value is -1; only the pending branch above
        // assigns value before this point.
        if (content.value == -1) {
            content.value = normalValue;
        }

        content.type = ImageSwitch.SwitchType.IRDEVICE;
        image_switch.setConent(content);
    }

    @Override
    public int getCheckedItemByAction(ControlParams actionParam) {
        // Command "1" selects item 1 (ON); "0" and any other number select item 0 (OFF); a
        // non-numeric id throws NumberFormatException.
        return Integer.parseInt(actionParam.command_id) == 0 ? 0 : Integer.parseInt(actionParam.command_id) == 1 ? 1 : 0;
    }

    @Override
    public HomeActionDisplay displayAction(Context context, ControlParams param) {
        HomeActionDisplay display = new HomeActionDisplay();
        Resources res = context.getResources();
        display.condition1_editable = true;
        int status = Integer.parseInt(param.command_id);
        // Any status other than 1 is labelled OFF, which matches getCheckedItemByAction.
        if (status == 1) {
            display.condition1 =res.getString(R.string.ON);
        }else {
            display.condition1 =res.getString(R.string.OFF);
        }
        return timeConditionDisplayEvent(param.payload, display);
    }

    @Override
    public boolean forActionTarget() {
        return false;
    }

    @Override
    public boolean forActionSource() {
        return false;
    }

    @Override
    protected int getCheckedItemFromEvent(String payload) {
        return 0;
    }

    @Override
    public int getValue() {
        return m_value;
    }

    @Override
    public int getValueFromAttr() {
        int value = 0;
        SmartHomeAttrbute attr = getAttrbuteBy_epID_cID_aID(m_endpointID, 65451, 2);
        if (attr != null) {
            value = Integer.valueOf(attr.getValue());
        }
        return value;
    }

    @Override
    public ControlParams generateCtrlParam(int cmdId) {
        ControlParams result = new ControlParams();
        result.payload = "";
        result.cluster_id = "6";
        result.command_id = Integer.toString(cmdId);
        // device_status mirrors the command: 0 for command 0, and 1 for any other id, including
        // negatives.
        result.device_status =  (cmdId == 0 ? 0 : 1);
        return result;
    }

    @Override
    public String[] getActionItem(Context context) {
        Resources res = context.getResources();
        // The index is the command id: 0 is OFF and 1 is ON, the same order the other action
        // methods use.
        return new String[]{res.getString(R.string.OFF), res.getString(R.string.ON)};
    }

    @Override
    protected String triggerEvent(int checkedItem) {
        return null;
    }

    @Override
    public ControlParams selectedToControlParam(int checkedItem) {
        ControlParams result = new ControlParams();
        result.payload = "";
        result.cluster_id = "6";
        result.command_id = Integer.toString(checkedItem);
        // Index -1 still produces command "-1", but with device_status 2, distinct from the 0 and
        // 1 set for list indexes.
        if (checkedItem == -1) {
            result.device_status = 2;
        }
        else {
            result.device_status = (checkedItem == 0 ? 0 : 1);
        }
        return result;
    }

    @Override
    public ValueParams selectedToValueParam(int checkedItem) {
        return null;
    }
}
