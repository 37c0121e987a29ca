/*
 * A variant of OnOffDevice that inherits the cluster 6 state reading and all of the trigger and
 * action conversions. It shows lightswitch artwork instead of the plug icons and leaves out the
 * power-meter property. It keeps its own m_value, filled by the inherited getValueFromAttr, and
 * its getValue override returns that field.
 */
package com.teltario.zhenaudi.datastore.device;

import android.app.Activity;
import android.content.Context;

import com.teltario.zhenaudi.R;
import com.teltario.zhenaudi.adapter.GeneralItem;
import com.teltario.zhenaudi.component.ImageSwitch;
import com.teltario.zhenaudi.datastore.DeviceIcon;

import java.util.ArrayList;

public class OnOffPostDevice extends OnOffDevice {
    /*
     * Raw Value for icon
     */
    private int m_value = 0;

    /**
     * Same 5000 ms window as the parent, declared again here because the parent's constant is
     * private.
     */
    private final static int COOLDOWNTIME = 5 * 1000;

    public OnOffPostDevice(int id, String name, int type, int endpointID,
            int nodeID, long confirmedTime, long updatedTime,
            long lastTimeOnline, long lastTimeActive, long lastTimeSeen,
            int isEnabled, long photoID, int group) {
        super(id, name, type, endpointID, nodeID, confirmedTime, updatedTime,
                lastTimeOnline, lastTimeActive, lastTimeSeen, isEnabled,
                photoID, group);
        // This class's own m_value is set to 0 only after the superclass constructor returns, so
        // it has to be assigned again here; the parent's field was already filled inside super().
        this.m_value = getValueFromAttr();
    }

    @Override
    public DeviceIcon getDeviceIcon() {
        return new DeviceIcon(R.drawable.lightswitch_normal,
                R.drawable.lightswitch_small, R.drawable.lightswitch_large,
                R.drawable.lightswitch_normal, R.drawable.lightswitch_small,
                R.drawable.lightswitch_large, R.color.device_off_bg,
                R.color.device_on_bg);
    }

    /**
     * Same items as OnOffDevice, except that the power-meter entry is left out.
     */
    public ArrayList<GeneralItem> getPropertyLayout(
            Context context) {
        ArrayList<GeneralItem> items = new ArrayList();

        items.add(makeNameItem(context));
        items.add(makeLocationItem(1000, context));
        items.add(makeIdentifyItem(context));
        items.add(makePrivacyItem(2, context));
        return items;
    }

    /**
     * Uses the same cooldown rule as the parent. A value fired within 5000 ms that the stored
     * value has not reached is shown with its elapsed loading time; otherwise the fired state is
     * cleared. Only the icon resources differ.
     */
    public void initControllerParam(Activity context, ImageSwitch controller) {

        ImageSwitch.ImageSwitchContent contentInfo = new ImageSwitch.ImageSwitchContent();

        controller.setCoolDownTimer(COOLDOWNTIME);
        int valueInDB = getValue();
        if (FiredTime > 0) {
            long coolDowmTime = System.currentTimeMillis() - FiredTime;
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

        contentInfo.activeSmallIconResId = R.drawable.lightswitch_tiny;
        contentInfo.inactiveSmallIconResId = R.drawable.lightswitch_tiny;

        contentInfo.bEnabled = isOnline();

        if (!isOnline())
            contentInfo.extraStatusIconResId = R.drawable.offline_icon_normal;
        else if (isBatteryLow()) {
            contentInfo.extraStatusIconResId = R.drawable.low_battery_icon_normal;
        } else
            contentInfo.extraStatusIconResId = -1;

        if (contentInfo.value == -1) {
            contentInfo.value = valueInDB;
        }
        contentInfo.type = ImageSwitch.SwitchType.SWITCH;

        controller.setConent(contentInfo);
    }

    /**
     * This overrides the parent, so every getValue call on this object reads this class's copy of
     * the state set in the constructor.
     */
    public int getValue() {
        return m_value;
    }

    /**
     * As in the parent, both flags are true, so this device can act as a rule source and as a rule
     * target.
     */
    public boolean forActionSource() {
        return true;
    }

    public boolean forActionTarget() {
        return true;
    }
}
