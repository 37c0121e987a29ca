/*
 * Models a fan as a power on/off switch. The constructor caches the power state from the service
 * ID 0 entry, and getValue returns that cached state. initControllerParam builds an
 * ImageSwitchContent that, within a 5 s cooldown after a fired command, shows the commanded value
 * with its elapsed loading time instead of the actual state. The event and value-parameter hooks
 * return empty results.
 */
package com.teltario.zhenaudi.datastore.device.taiseia;

import android.app.Activity;

import com.teltario.zhenaudi.R;
import com.teltario.zhenaudi.component.ImageSwitch;
import com.teltario.zhenaudi.component.ImageSwitch.ImageSwitchContent;
import com.teltario.zhenaudi.component.ImageSwitch.SwitchType;
import com.teltario.zhenaudi.datastore.DeviceIcon;
import com.teltario.zhenaudi.datastore.SmartHomeDevice;

public class TaiSEIADevFan extends ITaiSEIA_Device {
	/**
	 * Cooldown window in milliseconds, used both for the switch timer and for the pending-command
	 * check.
	 */
	private static final int COOLDOWNTIME = 5000;

	public TaiSEIADevFan(int devID, String name, int type,
            int state, int photoId, long photoSizeLast,
            long photoSizeOriginal, long photoMd5Low, long photoMd5High,
            long now, int physicalId, long metadataId, int groupID) {
		super(devID, name, type, state, photoId, photoSizeLast,
                photoSizeOriginal, photoMd5Low, photoMd5High,
                now, physicalId, metadataId, groupID);
		// This runs after field initializers, so the scanned value is kept; nothing else in this
		// class refreshes it.
		m_value = getValueFromAttr();
	}
	
	private int m_value = 0;	//Power ON or OFF
	
	/**
	 * Only the first entry with service ID 0 counts. A nonzero low data value gives 1 (for
	 * example, 2 gives 1) and zero gives 0. A null list or a missing entry also gives 0.
	 */
	@Override public int getValueFromAttr() {
		int retval = 0;
		if (this.m_vecServiceData != null) {
			for (int i = 0; i < this.m_vecServiceData.size(); i++) {
				// Service ID 0 carries the power state
				if (this.m_vecServiceData.get(i).getServiceID() == 0) {
					if (this.m_vecServiceData.get(i).getDataLow() == 0) {
						//Power is OFF
						retval = 0;
					} else {
						retval = 1;
					}
					break;
				}
			}
		}
		return retval;
	}
	
	
	@Override
	public int getValue() {
		return m_value;
	}
	
	@Override
	public void initControllerParam(Activity act, ImageSwitch switcher) {
		switcher.setCoolDownTimer(COOLDOWNTIME);

		ImageSwitchContent conent = new ImageSwitchContent();
		
		int value = getValue();
		// While a command fired within 5000 ms is still unconfirmed (the cached value differs from
		// FiredValue), the switch shows FiredValue with loadingTime equal to the elapsed time. For
		// example, a command fired 4000 ms ago shows the pending value. One fired 6000 ms ago
		// clears the marker through setFiredTime(false) and shows the real state, and a delta of
		// zero or less clears it too.
		if (this.FiredTime > 0) {
			long currentTime = System.currentTimeMillis();
			long delta = currentTime - this.FiredTime;
			if ((delta > 0) && (delta < COOLDOWNTIME) && (value != this.FiredValue)) {
				conent.value = this.FiredValue;
				conent.loadingTime = delta;
			} else {
				conent.loadingTime = 0;
				setFiredTime(false);
			}
		} else {
			conent.loadingTime = 0;
		}
		
		DeviceIcon icons = getDeviceIcon();
		conent.Photo = getPhoto();
		conent.inactiveIconResId = icons.normalIcon;
		conent.activeIconResId = icons.warningIcon;
		conent.inactiveColor = act.getResources().getColor(R.color.plug_off_bg);
		conent.activeColor = act.getResources().getColor(R.color.plug_on_bg);
		conent.disableColor = act.getResources().getColor(R.color.device_disable_bg);
		conent.inactiveText = act.getResources().getString(R.string.OFF);
		conent.activeText = act.getResources().getString(R.string.ON);
		conent.thumbActiveColor = act.getResources().getColor(R.color.device_on_bg);
		conent.thumbInactiveColor = act.getResources().getColor(R.color.device_off_bg);
		conent.thumbDisableColor = act.getResources().getColor(R.color.disable_thumb);
		conent.activeSmallIconResId = R.drawable.fan_tiny;
		conent.inactiveSmallIconResId = R.drawable.fan_tiny;
		conent.bEnabled = isOnline();
		if (!isOnline()) {
			conent.extraStatusIconResId = R.drawable.offline_icon_normal;
		} else {
			if (isBatteryLow()) {
				conent.extraStatusIconResId = R.drawable.low_battery_icon_normal;
			} else {
				conent.extraStatusIconResId = -1;
			}
		}
		
		// The actual state is shown only when nothing is pending, so the commanded value set above
		// is kept during the cooldown.
		if (conent.loadingTime == 0) {
			conent.value = m_value;
		}
		conent.type = SwitchType.SWITCH;
		
		switcher.setConent(conent);
	}
	
	@Override
	public DeviceIcon getDeviceIcon() {
		return new DeviceIcon(R.drawable.fan_normal, R.drawable.fan_small , R.drawable.fan_large, 
				R.drawable.fan_normal, R.drawable.fan_small , R.drawable.fan_large, 
				R.color.login_background, R.color.login_background);
	}
	
	/**
	 * These three hooks always return null or 0, so the fan offers no selectable events.
	 */
	protected String triggerEvent(int selected) {
		return null;
	}
	
	protected int getCheckedItemFromEvent(String event) {
		return 0;
	}
	
	public SmartHomeDevice.ValueParams selectedToValueParam(int event) {
		return null;
	}
	
	//TaiSEIA Sub Action ID
	private static final int TAISEIA_ACTION_FAN_MODE_SETTING = 2203;
	private static final int TAISEIA_ACTION_FAN_FAN_SPEED_SETTING = 2201;
	private static final int TAISEIA_ACTION_FAN_SWING_SETTING = 2202;
	private static final int TAISEIA_ACTION_FAN_TIMER_SETTING = 2204;
}
