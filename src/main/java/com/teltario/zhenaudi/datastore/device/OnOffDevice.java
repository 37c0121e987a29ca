/*
 * Models a switchable device whose on/off state comes from attribute 0 of cluster 6 on its
 * endpoint, and builds what the UI and the automation rules need from that state. The state is
 * read once at construction into m_value. initControllerParam hands an ImageSwitch either that
 * state or a recently fired value that is still inside the 5000 ms cooldown. The property list
 * adds a power reading computed from two attributes of cluster 2820. For rules, triggerEvent with
 * getCheckedItemFromEvent, and generateCtrlParam with getCheckedItemByAction, form matching pairs
 * that turn a selected index, 0 for OFF and 1 for ON, into stored strings and back.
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

public class OnOffDevice extends SmartHomeDevice {
    /*
     * Raw Value for icon
     */
    private int m_value = 0;

    /**
     * Window of 5000 ms during which a fired command's value is shown instead of the stored one;
     * it is also handed to the switch as its cooldown timer.
     */
    private final static int COOLDOWNTIME = 5 * 1000;

    public OnOffDevice(int id, String name, int type, int endpointID, int nodeID,
            long confirmedTime, long updatedTime, long lastTimeOnline,
            long lastTimeActive, long lastTimeSeen, int isEnabled, long photoID,
            int group) {
        super(id, name, type, endpointID, nodeID, confirmedTime, updatedTime,
                lastTimeOnline, lastTimeActive, lastTimeSeen, isEnabled,
                photoID, group);
        // Cached once here: getValue returns this copy and does not read the attribute again.
        this.m_value = getValueFromAttr();
    }

    @Override
    public DeviceIcon getDeviceIcon() {
        return new DeviceIcon(R.drawable.plug_alpha_normal,
                R.drawable.plug_alpha_small, R.drawable.plug_alpha_large,
                R.drawable.plug_alpha_normal, R.drawable.plug_alpha_small,
                R.drawable.plug_alpha_large, R.color.device_off_bg,
                R.color.device_on_bg);
    }

    /**
     * The numeric arguments are request codes passed to each item builder; the power-meter item
     * uses 3.
     */
    public ArrayList<GeneralItem> getPropertyLayout(
            Context context) {
        ArrayList<GeneralItem> items = new ArrayList();

        items.add(makeNameItem(context));
        items.add(makeLocationItem(1000, context));
        items.add(makeIdentifyItem(context));
        items.add(makePrivacyItem(2, context));
        items.add(makePowerMeterItem(3, context));
        return items;
    }

    /**
     * Divides the raw consumption (attribute 1291 of cluster 2820 on this endpoint) by the divisor
     * in attribute 1541, which is looked up by cluster and attribute only. Example: 1500 and 10
     * give the message "150.0W". If either attribute is missing, or either value is zero or
     * negative, the message is "0.0W". A non-numeric value makes parseFloat throw
     * NumberFormatException, and it is not caught here.
     */
    protected GeneralItem makePowerMeterItem(int requestCode, Context context) {
        Resources resource = context.getResources();
        String title = resource.getString(R.string.power_meter);

        GeneralItem resetItem = new GeneralItem(requestCode, title,
                GeneralItem.OperatorType.None);

        float powerlevel = 0;
        float unitLevel = 0;

        SmartHomeAttrbute powercomsumpsion = getAttrbuteBy_epID_cID_aID(
                m_endpointID, 2820, 1291);
        if (powercomsumpsion != null) {
            powerlevel = Float.parseFloat(powercomsumpsion.getValue());
        }

        SmartHomeAttrbute unit = getAttrbuteWithAid(2820, 1541);
        if (unit != null) {
            unitLevel = Float.parseFloat(unit.getValue());
        }

        if (powerlevel > 0 && unitLevel > 0) {
            float consumption = powerlevel / unitLevel;
            resetItem.message = consumption + "W";
        } else {
            resetItem.message = "0.0W";
        }

        return resetItem;
    }

    /**
     * Fills an ImageSwitch with the plug icons, colors, ON/OFF labels and online status. If a
     * command fired less than 5000 ms ago and the stored value has not yet reached FiredValue, the
     * switch shows FiredValue and a loadingTime equal to the elapsed time. Example: fired 2000 ms
     * ago, with 0 stored and 1 fired, the switch shows 1 with loadingTime 2000. In every other
     * case setFiredTime(false) clears the fired state and the stored value is shown.
     */
    public void initControllerParam(Activity context, ImageSwitch controller) {

        ImageSwitch.ImageSwitchContent contentInfo = new ImageSwitch.ImageSwitchContent();

        controller.setCoolDownTimer(COOLDOWNTIME);
        int valueInDB = getValue();
        if (FiredTime > 0) {
            long coolDowmTime = System.currentTimeMillis() - FiredTime;
            // The lower bound rejects zero or negative elapsed time, so a FiredTime at or after
            // now falls to the clearing branch.
            if ((0 < coolDowmTime && coolDowmTime < COOLDOWNTIME)
                    && valueInDB != FiredValue) {
                contentInfo.value = FiredValue;
                contentInfo.loadingTime = coolDowmTime;
            } else {
                contentInfo.loadingTime = 0;
                setFiredTime(false);
            }
        } else {
            contentInfo.loadingTime = 0;
        }

        DeviceIcon deviceIcon = getDeviceIcon();

        contentInfo.Photo = getPhoto();

        contentInfo.inactiveIconResId = deviceIcon.normalIcon;
        contentInfo.activeIconResId = deviceIcon.warningIcon;

        contentInfo.inactiveColor = context.getResources().getColor(
                R.color.plug_off_bg);
        contentInfo.activeColor = context.getResources().getColor(
                R.color.plug_on_bg);
        contentInfo.disableColor = context.getResources().getColor(
                R.color.device_disable_bg);

        contentInfo.inactiveText = context.getResources()
                .getString(R.string.OFF);
        contentInfo.activeText = context.getResources().getString(R.string.ON);
        contentInfo.thumbActiveColor = context.getResources().getColor(
                R.color.device_on_bg);
        contentInfo.thumbInactiveColor = context.getResources().getColor(
                R.color.device_off_bg);
        contentInfo.thumbDisableColor = context.getResources().getColor(
                R.color.disable_thumb);

        contentInfo.activeSmallIconResId = R.drawable.plug_alpha_tiny;
        contentInfo.inactiveSmallIconResId = R.drawable.plug_alpha_tiny;

        contentInfo.bEnabled = isOnline();

        // Offline takes precedence over low battery; -1 means no extra icon.
        if (!isOnline())
            contentInfo.extraStatusIconResId = R.drawable.offline_icon_normal;
        else if (isBatteryLow()) {
            contentInfo.extraStatusIconResId = R.drawable.low_battery_icon_normal;
        } else
            contentInfo.extraStatusIconResId = -1;

        // -1 is treated as unset here, so the stored value fills it in only when the cooldown
        // branch placed no FiredValue.
        if (contentInfo.value == -1) {
            contentInfo.value = valueInDB;
        }
        contentInfo.type = ImageSwitch.SwitchType.SWITCH;

        controller.setConent(contentInfo);
    }

    public int getValue() {
        return m_value;
    }

    /**
     * Parses attribute 0 of cluster 6 on this endpoint as an integer, or gives 0 when the
     * attribute is absent; a non-numeric value throws NumberFormatException.
     */
    public int getValueFromAttr() {
        int value = 0;

        SmartHomeAttrbute attribute = getAttrbuteBy_epID_cID_aID(m_endpointID,
                6, 0);
        if (attribute != null) {
            value = Integer.valueOf(attribute.getValue()).intValue();
        }
        return value;
    }

    /**
     * Index 1 encodes "(0,1)"; any other index, including 0 or -1, encodes "(0,0)".
     */
    protected String triggerEvent(int selected) {
        return (selected == 1) ? "(0,1)" : "(0,0)";
    }

    protected String[] getTriggerItem(Context context) {
        Resources resource = context.getResources();
        return new String[] { resource.getString(R.string.OFF),
                resource.getString(R.string.ON) };
    }

    /**
     * Only the exact string "(0,0)" maps back to 0 (OFF); every other string, even a malformed
     * one, maps to 1.
     */
    protected int getCheckedItemFromEvent(String event) {
        return (event.equals("(0,0)")) ? 0
                : 1;
    }

    public boolean forActionSource() {
        return true;
    }

    public String[] getActionItem(Context context) {
        Resources resource = context.getResources();
        return new String[] { resource.getString(R.string.OFF),
                resource.getString(R.string.ON) };
    }

    /**
     * Unlike generateCtrlParam, this accepts -1 and marks it with device_status 2. command_id is
     * always the index as text, so 1 gives "1" and -1 gives "-1".
     */
    public ControlParams selectedToControlParam(int selected) {
        ControlParams params = new ControlParams();
        params.payload = "";
        params.cluster_id = "6";
        if (selected == -1)
            params.device_status = 2;
        else
            params.device_status = (selected == 0) ? 0 : 1;

        params.command_id = Integer.toString(selected);
        return params;
    }

    /**
     * Any index other than 0 gives device_status 1, so -1 reads as ON here while command_id still
     * carries "-1".
     */
    public ControlParams generateCtrlParam(int selected) {
        ControlParams params = new ControlParams();
        params.payload = "";
        params.cluster_id = "6";
        params.device_status = (selected == 0) ? 0 : 1;
        params.command_id = Integer.toString(selected);
        return params;
    }

    /**
     * A command_id of "1" gives 1, while "0" or any other number gives 0; a non-numeric command_id
     * throws NumberFormatException.
     */
    public int getCheckedItemByAction(ControlParams params) {
        return (Integer.parseInt(params.command_id) == 0) ? 0 : (Integer
                .parseInt(params.command_id) == 1) ? 1 : 0;
    }

    /**
     * The payload matched for "0" in the atom is compared with "(0,1)", the ON string that
     * triggerEvent writes, and anything else shows OFF. The object returned by
     * timeConditionDisplayEvent replaces this one.
     */
    public HomeActionDisplay displayEvent(Context context, String atom) {
        HomeActionDisplay homeActionDisplay = new HomeActionDisplay();
        String triggerEvent = TimeRangeInfo.getMatchPayload(atom, "0");
        Resources resource = context.getResources();
        homeActionDisplay.condition1_editable = true;
        homeActionDisplay.condition1 = (triggerEvent.equals("(0,1)")) ? resource
                .getString(R.string.ON) : resource.getString(R.string.OFF);
        homeActionDisplay = timeConditionDisplayEvent(atom, homeActionDisplay);
        return homeActionDisplay;
    }

    public HomeActionDisplay displayAction(Context context,
            ControlParams params) {
        HomeActionDisplay homeActionDisplay = new HomeActionDisplay();

        Resources resource = context.getResources();

        homeActionDisplay.condition1_editable = true;
        // Only a command_id of 1 shows ON; the time condition is then read from the payload, which
        // the control builders in this class set to empty.
        homeActionDisplay.condition1 = (Integer.parseInt(params.command_id) == 1) ? resource
                .getString(R.string.ON) : resource.getString(R.string.OFF);
        homeActionDisplay = timeConditionDisplayEvent(params.payload,
                homeActionDisplay);
        return homeActionDisplay;
    }

    public boolean forActionTarget() {
        return true;
    }

    /**
     * Builds the rule condition that watches cluster 6, attribute 0, using the event string from
     * triggerEvent.
     */
    public ValueParams selectedToValueParam(int selected) {

        ValueParams params = new ValueParams();
        params.cluster_id = "6";
        params.attribute_id = "0";
        params.trigerEvent = triggerEvent(selected);
        return params;
    }
}
