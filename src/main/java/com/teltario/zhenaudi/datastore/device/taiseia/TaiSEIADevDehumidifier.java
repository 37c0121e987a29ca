/*
 * Models a dehumidifier as a two-state power switch on the device list. The constructor reads the
 * power state and a full-water flag once from the service data list held by the base class, and
 * getValue reports the cached power state. initControllerParam turns these into an
 * ImageSwitchContent. Within a 10 s cooldown after a fired command it shows the commanded value
 * with a loading time, and when the tank is full it restyles the switch as a yellow alarm. The
 * event and value-parameter hooks return empty results.
 */
package com.teltario.zhenaudi.datastore.device.taiseia;

import android.app.Activity;

import com.teltario.zhenaudi.R;
import com.teltario.zhenaudi.component.ImageSwitch;
import com.teltario.zhenaudi.component.ImageSwitch.ImageSwitchContent;
import com.teltario.zhenaudi.component.ImageSwitch.SwitchType;
import com.teltario.zhenaudi.datastore.DeviceIcon;
import com.teltario.zhenaudi.datastore.SmartHomeDevice;

public class TaiSEIADevDehumidifier extends ITaiSEIA_Device {
	/**
	 * Cooldown window in milliseconds. It is given to the switch and also decides whether a recent
	 * command still counts as pending.
	 */
	private static final int COOLDOWNTIME = 10000;
	
	public TaiSEIADevDehumidifier(int devID, String name, int type,
            int state, int photoId, long photoSizeLast,
            long photoSizeOriginal, long photoMd5Low, long photoMd5High,
            long now, int physicalId, long metadataId, int groupID) {
		super(devID, name, type, state, photoId, photoSizeLast,
                photoSizeOriginal, photoMd5Low, photoMd5High,
                now, physicalId, metadataId, groupID);
		// Field initializers run after super() returns but before these lines, so the values read
		// here are not reset to their defaults. Both are read only once, and nothing else in this
		// class updates them.
		this.mPowerState = getValueFromAttr();
		// Full water is flagged only when the raw value is exactly 1; for example, a value of 2
		// leaves mFullWater false.
		this.mFullWater = getFullWater() == 1;
	}
	
	private int mPowerState = 0;		//Power ON or OFF
	private boolean mFullWater = false;
	
	
	/**
	 * Returns 1 if the first entry with service ID 0 has a nonzero low data value, otherwise 0. A
	 * null list or a missing entry also gives 0; for example, a low value of 5 yields 1.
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
	
	private static final int SERVICE_ID_FULLWATER = 10;
	/**
	 * Returns the raw low data value of the service ID 10 entry, or 0 if the list is null or has
	 * no such entry. The loop has no break, so when several entries share that ID the last one
	 * wins.
	 */
	public int getFullWater() {
		int retval = 0;
		if (this.m_vecServiceData != null) {
			for (int i = 0; i < this.m_vecServiceData.size(); i++) {
				if (this.m_vecServiceData.get(i).getServiceID() == SERVICE_ID_FULLWATER) {
					retval = this.m_vecServiceData.get(i).getDataLow();
				}
			}
		}
		return retval;
	}
	
	
	/**
	 * Returns the power state cached at construction rather than scanning the service data again.
	 */
	@Override public int getValue() {
		return this.mPowerState;
	}
	
	@Override
	public void initControllerParam(Activity act, ImageSwitch switcher) {
		switcher.setCoolDownTimer(COOLDOWNTIME);

		ImageSwitchContent conent = new ImageSwitchContent();
		
		int value = getValue();
		// A positive FiredTime marks a recent command. If that command was sent within the
		// cooldown and the cached state still differs from FiredValue, the switch shows the
		// commanded value and how long it has waited. For example, a command fired 3000 ms ago
		// with FiredValue 1, while power is 0, gives value 1 and loadingTime 3000. Past 10000 ms,
		// or once the state matches, setFiredTime(false) clears the pending marker.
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
		conent.activeSmallIconResId = R.drawable.dehumidifier_tiny;
		conent.inactiveSmallIconResId = R.drawable.dehumidifier_tiny;
		conent.bEnabled = isOnline();
		// Offline takes priority over low battery, and -1 means no extra status icon.
		if (!isOnline()) {
			conent.extraStatusIconResId = R.drawable.offline_icon_normal;
		} else {
			if (isBatteryLow()) {
				conent.extraStatusIconResId = R.drawable.low_battery_icon_normal;
			} else {
				conent.extraStatusIconResId = -1;
			}
		}
		
		// The actual power state is shown only when nothing is pending, so the commanded value set
		// above is kept during the cooldown.
		if (conent.loadingTime == 0) {
			conent.value = this.mPowerState;
		}
		conent.type = SwitchType.SWITCH;
		
		//Change to alarm type to show full water
		if (mFullWater) {
			conent.inactiveText = act.getResources().getString(R.string.hue_status_normal);
			conent.activeText = act.getResources().getString(R.string.hue_status_warning);
			conent.activeColor = act.getResources().getColor(R.color.yellow);
			conent.inactiveColor = act.getResources().getColor(R.color.yellow);
			conent.disableColor = act.getResources().getColor(R.color.yellow);
			conent.thumbActiveColor = act.getResources().getColor(R.color.light_yellow);
			conent.thumbInactiveColor = act.getResources().getColor(R.color.light_yellow);
			conent.thumbDisableColor = act.getResources().getColor(R.color.light_yellow);
			conent.type = SwitchType.ALARM;
			conent.inactiveText = act.getResources().getString(R.string.Dehumidifier_full_water);
			conent.activeText = act.getResources().getString(R.string.Dehumidifier_full_water);
			conent.bEnabled = true;
		}
		
		switcher.setConent(conent);
	}
	
	@Override
	public DeviceIcon getDeviceIcon() {
		return new DeviceIcon(R.drawable.dehumidifier_normal, R.drawable.dehumidifier_small , R.drawable.dehumidifier_large, 
				R.drawable.dehumidifier_normal, R.drawable.dehumidifier_small , R.drawable.dehumidifier_large, 
				R.color.login_background, R.color.login_background);
	}
	
	
	/**
	 * This method and selectedToValueParam always return null, and getCheckedItemFromEvent always
	 * returns 0, so the dehumidifier provides no selectable events.
	 */
	protected String triggerEvent(int selected) {
		return null;
	}
	
	@Override protected int getCheckedItemFromEvent(String event) {
		return 0;
	}
	
	public SmartHomeDevice.ValueParams selectedToValueParam(int event) {
		return null;
	}
	
	//TaiSEIA Sub Action ID
	private static final int TAISEIA_ACTION_DEHUMIDIFIER_MODE_SETTING = 2001;
	private static final int TAISEIA_ACTION_DEHUMIDIFIER_FAN_SPEED_SETTING = 2002;
	private static final int TAISEIA_ACTION_DEHUMIDIFIER_HUMIDITY_SETTING = 2003;
	private static final int TAISEIA_ACTION_DEHUMIDIFIER_TIMER_SETTING = 2004;
	private static final int TAISEIA_ACTION_DEHUMIDIFIER_LEVEL_SETTING = 2005;
	private static final int TAISEIA_ACTION_DEHUMIDIFIER_NANOE_SETTING = 2006;
}
