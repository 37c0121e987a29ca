/*
 * Models an alarm sensor whose alarm state and low-battery flag both come from one bit field, read
 * at endpoint m_endpointID, cluster 1280, attribute 2. Both values are cached in the constructor.
 * Actions are encoded as a four-parameter payload on cluster 1282, and the "Warn" and "Safe"
 * choices are recognised again by comparing payloads with the Warn payload. The switch widget
 * shows a recently fired value during a 10-second cooldown so the change does not flicker back
 * before the device reports it. The sensor is an action target only and opts out of timers.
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
import java.util.Iterator;
import java.util.List;

public class Alarm extends SmartHomeDevice {
	/**
	 * Cached at construction from getValueFromAttr, 1 for alarm and 0 for safe. The class never
	 * refreshes it.
	 */
	private int m_value = 0;
	/**
	 * Cached at construction from checkBatteryLow, and isBatteryLow returns this copy.
	 */
	private boolean m_batteryLow = false;

	/**
	 * Cooldown in milliseconds. It is given to the switch and is also the window for showing a
	 * pending fired value.
	 */
	private static final int COOLDOWNTIME = 10000;

	public Alarm(int rid, String name, int id, int group, int profile_id, long longitude,
			long latitude, long last_update_time, long last_renew_time, long last_view_time, int privacy,
			long timer,int facet) {
		super(rid, name, id, group, profile_id, longitude, latitude, last_update_time, last_renew_time, last_view_time, privacy,timer,facet);
		m_batteryLow = checkBatteryLow();
		m_value = getValueFromAttr();
	}
	
	@Override
	public DeviceIcon getDeviceIcon() {
		return new DeviceIcon(R.drawable.alarm_sensor_alpha_normal,
				R.drawable.alarm_sensor_alpha_small,
				R.drawable.alarm_sensor_alpha_large,
				R.drawable.alarm_sensor_alpha_normal,
				R.drawable.alarm_sensor_alpha_small,
				R.drawable.alarm_sensor_alpha_large,
				R.color.sensor_normal_bg,
				R.color.sensor_warning_thumb);
	}

	@Override
	protected int getCheckedItemFromEvent(String event) {
		return 0;
	}

	@Override
	public SmartHomeDevice.ValueParams selectedToValueParam(int action) {
		return null;
	}

	@Override
	public int getCheckedItemByAction(ControlParams actionStr) {
		// Rebuilds the Warn payload and compares it with the stored payload after removing
		// newlines. A match means choice 0 ("Warn"), and anything else, including the all-zero
		// payload, means 1 ("Safe").
		ControlParams normal = generateCtrlParam(1);
		if(actionStr.payload.replace("\n", "").equals(normal.payload)){
			return 0;
		}else{
			return 1;
		}
	}

	@Override
	protected String triggerEvent(int value) {
		// Returns the same event string for every value.
		return "(21,0x100)";
	}

	@Override
	public ArrayList<GeneralItem> getPropertyLayout(Context context) {
		ArrayList<GeneralItem> items = new ArrayList<GeneralItem>();
		items.add(makeNameItem(context));			
		items.add(makeLocationItem(1000,context));
		items.add(makeIdentifyItem(context));
		items.add(makePrivacyItem(2, context));
		items.add(makeBatteryItem(3, context));
		return items;
	}

	@Override
	public HomeActionDisplay displayAction(Context context, ControlParams param) {
		HomeActionDisplay display = new HomeActionDisplay();
		Resources resource = context.getResources();
		display.condition1_editable = true;
		ControlParams normal = generateCtrlParam(1);
		// Uses the same Warn-payload test as getCheckedItemByAction, so the label here and the
		// checked item always agree.
		if(param.payload.replace("\n", "").equals(normal.payload)){
			display.condition1 = resource.getString(R.string.Warn);
		}else{
			display.condition1 = resource.getString(R.string.Safe);
		}
		return timeConditionDisplayEvent(param.payload,display);
	}

	@Override
	public void initControllerParam(Activity cxt , ImageSwitch iSwitch ) {
		ImageSwitch.ImageSwitchContent c = new ImageSwitch.ImageSwitchContent();
		iSwitch.setCoolDownTimer(COOLDOWNTIME);
		int value = getValue();
		// FiredTime and FiredValue record a command sent from the switch. For example, fired 4000
		// ms ago with FiredValue 1 while the stored value is still 0 gives c.value 1 and
		// loadingTime 4000, so the switch keeps showing the pending state.
		if(FiredTime > 0){
			long last = System.currentTimeMillis()-FiredTime;
			if( 0 < last && last < COOLDOWNTIME && value != FiredValue){
				c.value = FiredValue;
				c.loadingTime = last;
			}else{
				c.loadingTime = 0;
				// The window has passed, the device already reports FiredValue, or the clock went
				// backwards, so the pending record is cleared.
				setFiredTime(false);
			}
		}else{
			c.loadingTime = 0;
		}

		DeviceIcon icon = getDeviceIcon();
		c.Photo = getPhoto();
		c.inactiveIconResId = icon.normalIcon;
		c.activeIconResId = icon.warningIcon;
		c.inactiveColor = cxt.getResources().getColor(R.color.sensor_normal_bg);
		c.activeColor = cxt.getResources().getColor(R.color.sensor_warning_bg);
		c.disableColor = cxt.getResources().getColor(R.color.device_disable_bg);
		c.inactiveText = cxt.getResources().getString(R.string.Safe);
		c.activeText = cxt.getResources().getString(R.string.Warn);
		c.thumbActiveColor = cxt.getResources().getColor(R.color.sensor_warning_thumb);
		c.thumbInactiveColor = cxt.getResources().getColor(R.color.sensor_warning_thumb);
		c.thumbDisableColor = cxt.getResources().getColor(R.color.disable_thumb);
		c.activeSmallIconResId = R.drawable.alarm_sensor_alpha_tiny;
		c.inactiveSmallIconResId = R.drawable.alarm_sensor_alpha_tiny;
		c.bEnabled = isOnline();
		if (isOnline() == false) {
			c.extraStatusIconResId = R.drawable.offline_icon_normal;
		} else if (isBatteryLow()) {
			c.extraStatusIconResId = R.drawable.low_battery_icon_normal;
		} else {
			c.extraStatusIconResId = -1;
		}
		// c.value is assigned above only in the pending case. Any other value left at -1 falls
		// back to the stored value.
		if(c.value == -1){
			c.value = value;
		}
		c.type = ImageSwitch.SwitchType.ALARM;

		iSwitch.setConent(c);
	}

	@Override
	public String[] getActionItem(Context cxt) {
		Resources resource = cxt.getResources();
		return new String[]{
				resource.getString(R.string.Warn),
				resource.getString(R.string.Safe) 
		};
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
	public int getValue() {
		return m_value;
	}

	@Override
	public int getValueFromAttr() {
		SmartHomeAttrbute attr = null;
		int Drawalarm1= -1;
		int result = 0;
		
		// Both this method and checkBatteryLow read the same attribute and test different bits of
		// it.
		attr = getAttrbuteBy_epID_cID_aID(m_endpointID, 1280, 2);
		if (attr != null) {
			Drawalarm1 = Integer.valueOf(attr.getValue()).intValue();
			// Alarm if bit 0x100 or either of the two lowest bits is set. For example, 5 (0b101)
			// gives 1, 8 gives 0, and 0x108 gives 1.
			if (( Drawalarm1 & 0x100) == 0x100 || (Drawalarm1 & 0x3) != 0) {
					result = 1;
			} else {
				result = 0;
			}
		}		
		return result;
	}
	
	@Override
	public boolean checkBatteryLow() {
		SmartHomeAttrbute attr = null;
		attr = getAttrbuteBy_epID_cID_aID(m_endpointID, 1280, 2);
		int result = 0;
		if (attr != null) {
			result = Integer.valueOf(attr.getValue()).intValue();
			// Bit 0x8 marks low battery. For example, 8 or 0x108 gives true and 5 gives false, and
			// an absent attribute gives false.
			if ((result & 0x8) == 0x8) {
				result = 1;
			} else {
				result = 0;
			}
		}
		return (result == 1? true:false);
	}
	
	@Override
	public boolean isBatteryLow() {
		return m_batteryLow;
	}

	@Override
	public ControlParams generateCtrlParam(int value) {

		ControlParams CtrlParam = new ControlParams();
		List<String> parms = new ArrayList<String>();
		CtrlParam.cluster_id = Integer.toString(1282);
		CtrlParam.command_id = Integer.toString(0);
		// Value 1 builds the Warn payload
		// "<param>17</param><param>0</param><param>50</param><param>2</param>", and any other
		// value builds four zero params, which mean Safe.
		if(value == 1){
			parms.add(Integer.toString(17));
			parms.add(Integer.toString(0));
			parms.add(Integer.toString(50));
			parms.add(Integer.toString(2));
		}else{
			parms.add(Integer.toString(0));
			parms.add(Integer.toString(0));
			parms.add(Integer.toString(0));
			parms.add(Integer.toString(0));
		}
		String payload = "";
		Iterator<String> it = parms.iterator();
		while(it.hasNext()){
			payload += "<param>"+it.next()+"</param>";
		}
		CtrlParam.payload = payload;
		return CtrlParam;
	}

	@Override
	public ControlParams selectedToControlParam(int selected) {
		// Selection index 0 ("Warn" in getActionItem) maps to value 1, and any other index maps to
		// value 0.
		int value = selected == 0 ? 1 : 0 ;
		return generateCtrlParam(value);
	}

	@Override
	public boolean isWorkWithTimer() {
		return false;
	}

}
