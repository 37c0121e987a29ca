/*
 * Shows a TaiSEIA air conditioner as an on/off image switch, with its power state taken from
 * service 0 of the parsed service data. The state is read into m_value once in the constructor.
 * initControllerParam combines that value with the last fired command, held in FiredTime and
 * FiredValue, to decide whether the switch still shows a pending change. It also fills in the
 * colors, texts and status icons.
 */
package com.teltario.zhenaudi.datastore.device.taiseia;

import android.app.Activity;

import com.teltario.zhenaudi.R;
import com.teltario.zhenaudi.component.ImageSwitch;
import com.teltario.zhenaudi.datastore.DeviceIcon;

public class TaiSEIADevAC extends ITaiSEIA_Device 	{

    private  final static int COOLDOWNTIME=10000;
    private  final static int MIN_COOLDOWNTIME=7000;

    private int m_value=0;

    public TaiSEIADevAC(int deviceId, String deviceName, int cloupId,
                       int zigbeeNodeId, int zigbeeDeviceId, long zigbeeFirmwareVer,
                       long zigbeeHwVer, long lastCmdTime, long lastNotifyTime,
                       long lastUpdateDevTime, int state, long uiVersion, int is_hidden) {

        super(deviceId, deviceName, cloupId,
                zigbeeNodeId, zigbeeDeviceId, zigbeeFirmwareVer,
                zigbeeHwVer, lastCmdTime, lastNotifyTime,
                lastUpdateDevTime, state, uiVersion, is_hidden);

        // Cached once here, after the superclass constructor has parsed m_vecServiceData; getValue
        // returns this copy without rereading.
        m_value=getValueFromAttr();

    }




    @Override
    protected int getCheckedItemFromEvent(String aId) {
        //do nothing
        return 0;
    }

    @Override
    protected String triggerEvent(int ActionId) {
        //do nothing
        return null;
    }

    @Override
    public int getValueFromAttr() {
        int power=0;
        if(m_vecServiceData!=null){
            for(int i=0 ;i<m_vecServiceData.size();i++) {

                // service 0 is the power switch; the first match decides
                if (m_vecServiceData.get(i).getServiceID() == 0) {
                    // Any non-zero low byte counts as on, so 0 gives 0 and 5 gives 1. Without
                    // service 0 or without data, the result is 0.
                    return m_vecServiceData.get(i).getDataLow()==0? 0:1;
                }
            }
        }
        return power;
    }

    @Override
    public int getValue() {
        return m_value;
    }

    @Override
    public ValueParams selectedToValueParam(int checkedItem) {
        //do nothing
        return null;

    }

    @Override
    public DeviceIcon getDeviceIcon() {
        DeviceIcon icon = new DeviceIcon(R.drawable.airconditioner_normal,
                R.drawable.airconditioner_small,
                R.drawable.airconditioner_large,
                R.drawable.airconditioner_normal, //normal
                R.drawable.airconditioner_small, //small
                R.drawable.airconditioner_large, //large
                R.color.login_background,
                R.color.login_background);
        return icon;
    }

    @Override
    public void initControllerParam(Activity ctxt, ImageSwitch imageSwitch) {

        // The switch cooldown is 10000 ms.
        imageSwitch.setCoolDownTimer(COOLDOWNTIME);

        // status
        ImageSwitch.ImageSwitchContent param = new ImageSwitch.ImageSwitchContent();


        int value = getValue();
        param.value = m_value;
        if (FiredTime > 0) {
            long dTime = System.currentTimeMillis() - FiredTime;
            // Within 7000 ms of firing, the fired value is always shown as loading. Between 7000
            // and 10000 ms it is shown only while the reported value still differs: fired 8 s ago
            // with the value still 0 and fired 1 keeps loading. Otherwise the pending state is
            // cleared.
            if (dTime < MIN_COOLDOWNTIME || (dTime > 0 && dTime < COOLDOWNTIME && value != FiredValue)) {
                param.loadingTime = dTime;
                param.value = FiredValue;
            } else {
                param.loadingTime = 0;
                setFiredTime(false);
            }

        } else {
            param.loadingTime = 0;
        }

        DeviceIcon icon = getDeviceIcon();
        param.Photo = getPhoto();
        param.inactiveIconResId = icon.normalIcon;
        // Both the active and the inactive icon come from getDeviceIcon; the on/off look differs
        // by colors and texts.
        param.activeIconResId = icon.warningIcon;

        param.inactiveColor = ctxt.getResources().getColor(R.color.plug_off_bg);
        param.activeColor = ctxt.getResources().getColor(R.color.plug_on_bg);
        param.disableColor = ctxt.getResources().getColor(R.color.device_disable_bg);
        param.inactiveText = ctxt.getResources().getString(R.string.OFF);
        param.activeText = ctxt.getResources().getString(R.string.ON);
        param.thumbActiveColor = ctxt.getResources().getColor(R.color.device_on_bg);
        param.thumbInactiveColor = ctxt.getResources().getColor(R.color.device_off_bg);
        param.thumbDisableColor = ctxt.getResources().getColor(R.color.disable_thumb);

        param.activeSmallIconResId = R.drawable.airconditioner_tiny;
        param.inactiveSmallIconResId = R.drawable.airconditioner_tiny;
        param.bEnabled = isOnline();
        // Offline takes precedence over low battery; -1 means no extra status icon.
        if (!isOnline()) {
            param.extraStatusIconResId = R.drawable.offline_icon_normal;
        } else if (isBatteryLow()) {
            param.extraStatusIconResId = R.drawable.low_battery_icon_normal;
        } else {
            param.extraStatusIconResId = -1;
        }
        param.type = ImageSwitch.SwitchType.SWITCH;
        imageSwitch.setConent(param);
    }

}
