/*
 * Models a TaiSEIA washing machine as a read-only status tile. Service 0 of the device's service
 * data gives an on/off value, which a sensor-style switch displays. For up to 10 seconds after a
 * command is fired, initControllerParam may show the inherited FiredValue in place of the current
 * value. It also reports the elapsed time as the switch's loading time.
 */
package com.teltario.zhenaudi.datastore.device.taiseia;

import android.app.Activity;

import com.teltario.zhenaudi.R;
import com.teltario.zhenaudi.component.ImageSwitch;
import com.teltario.zhenaudi.datastore.DeviceIcon;
import com.teltario.zhenaudi.datastore.SmartHomeDevice;

public class TaiSEIADevWM extends ITaiSEIA_Device{
    	/**
    	 * Both values are in milliseconds. MIN_COOLDOWNTIME is the span in which the fired value
    	 * is always shown. COOLDOWNTIME is both the switch's cool-down and the outer limit while
    	 * the device still disagrees with the fired value.
    	 */
    	private static final int COOLDOWNTIME = 10000;
	private static final int MIN_COOLDOWNTIME = 7000;
	private int m_value = 0;
	
	
    public TaiSEIADevWM(int device_id, String token, int device_type, 
			int mainClass, int major, long minor, long activateDate, 
			long manufacturer, long model, long manufacturerInfo, 
			int currentState, long batterLevel, int isEnable) {
    	super(device_id, token, device_type, mainClass, major, minor,
    			activateDate, manufacturer, model, manufacturerInfo, 
    			currentState, batterLevel, isEnable);
	
	// Set only here, so m_value reflects the service data present at construction.
	m_value = getValueFromAttr();
    }

	@Override
	public int getValueFromAttr(){
	    // A null list, or a list without service id 0, gives 0.
	    if(m_vecServiceData == null){
		return 0;
	    }
	    for (int i=0; i< m_vecServiceData.size(); i++){
			int service_id = m_vecServiceData.get(i).getServiceID();
			
			// service 0 carries the on/off state
			if (service_id == 0){
				int tempData = m_vecServiceData.get(i).getDataLow();
				// The state is read from the low byte alone: 0 is off, any other value is on.
				if (tempData == 0)
					return 0;
				else
					return 1;
			}
		}
		return 0;
	}
	
	@Override
	public int getValue() {
		return m_value;
	}
	
	@Override
	protected String triggerEvent(int what) {
		return null;
	}

	@Override
	protected int getCheckedItemFromEvent(String event) {
		return 0;
	}
	
	@Override
    public SmartHomeDevice.ValueParams selectedToValueParam(int selected) {
		        return null;
	}

	/**
	 * Both helpers return fixed values: an empty action name and a remaining time of 0.
	 */
	private String getCurAction() {
		return "";
	}
	private int getRemainTime() {
		return 0;
	}

	@Override
	public void initControllerParam(Activity activity,ImageSwitch sw){
	
		sw.setCoolDownTimer(COOLDOWNTIME);
		
	
    	ImageSwitch.ImageSwitchContent content = new ImageSwitch.ImageSwitchContent();
		
		int valueCur = getValue();
		long loadingTime = 0;
		content.value = m_value;

		// For example, if the command fired 9000 ms ago and the current value still differs from
		// FiredValue, the fired value is shown with loadingTime 9000. If they already match, the
		// fired state is cleared.
		if(FiredTime > 0) {
			loadingTime = System.currentTimeMillis() - FiredTime;
			if((loadingTime < MIN_COOLDOWNTIME) || ((0 < loadingTime) && (loadingTime < COOLDOWNTIME) && (valueCur != FiredValue))) {
				content.value = FiredValue;
			} else {
				loadingTime = 0;
				// Resets the fired state so the next call skips this block and shows m_value with
				// loading time 0.
				setFiredTime(false);
			}
		}
	    
    	content.loadingTime = loadingTime;

		DeviceIcon deviceicon = getDeviceIcon();
		content.Photo = getPhoto();
		
		content.inactiveIconResId = deviceicon.normalIcon;
		content.activeIconResId	 = deviceicon.warningIcon;
		content.inactiveColor = activity.getResources().getColor(R.color.plug_off_bg);
		content.activeColor = activity.getResources().getColor(R.color.plug_on_bg);
		content.disableColor = activity.getResources().getColor(R.color.device_disable_bg);
		content.inactiveText = " ";
		content.activeText = " ";

		
		content.firstUnit = " ";
		content.secondUnit = " ";		

		content.thumbActiveColor = activity.getResources().getColor(R.color.device_on_bg);
		content.thumbInactiveColor = activity.getResources().getColor(R.color.device_off_bg);
		content.thumbDisableColor = activity.getResources().getColor(R.color.disable_thumb);
		content.activeSmallIconResId = R.drawable.washer_tiny;
		content.inactiveSmallIconResId = R.drawable.washer_tiny;
		content.bEnabled = isOnline();
		if(!isOnline()) {
			content.extraStatusIconResId = R.drawable.offline_icon_normal;
		} else if(isBatteryLow()) {
			content.extraStatusIconResId = R.drawable.low_battery_icon_normal;
		} else {
			content.extraStatusIconResId = -1;

		}

		// Sensor switch type. The texts and units above are single spaces.
		content.type = ImageSwitch.SwitchType.THSENSOR;

		sw.setConent(content);

		return;
	    
	}
	

	@Override
	public DeviceIcon getDeviceIcon() {
		return new DeviceIcon(R.drawable.washer_normal, R.drawable.washer_small, R.drawable.washer_large,
				R.drawable.washer_normal, R.drawable.washer_small, R.drawable.washer_large,
				R.color.login_background, R.color.login_background);
		
	}
	
};
