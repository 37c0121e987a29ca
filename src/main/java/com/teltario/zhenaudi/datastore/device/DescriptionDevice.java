package com.teltario.zhenaudi.datastore.device;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;

import com.teltario.zhenaudi.R;
import com.teltario.zhenaudi.common.TimeRangeInfo;
import com.teltario.zhenaudi.component.ImageSwitch;
import com.teltario.zhenaudi.datastore.DeviceIcon;
import com.teltario.zhenaudi.datastore.SmartHomeDevice;

//Display Only.
public class DescriptionDevice extends SmartHomeDevice {
	/**
	 * Resolved once in the constructor, and it selects the icon set and event wording.
	 */
	private DeviceGroup mGroup;
	
	public DescriptionDevice(int rid, long nodeID , int group) {
		super(rid,nodeID,group);
		// Passes 0 as the third argument. Whatever getDeviceGroup returns then fixes this object's
		// behaviour for its lifetime.
		mGroup = getDeviceGroup(rid,nodeID,0,group);
	}

	@Override
	public boolean forActionSource() {
		return false;
	}

	@Override
	public boolean forActionTarget() {
		return false;
	}
	
	@Override
	public int getValueFromAttr() {
		return 0;
	}

	@Override
	public ControlParams generateCtrlParam(int value) {
		return null;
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
	protected String triggerEvent(int value) {
		return null;
	}

	@Override
	public void initControllerParam(Activity cxt ,ImageSwitch iSwitch) {
		
	}

	@Override
	public DeviceIcon getDeviceIcon() {
		// Stays null for any group without a case here, and callers receive null in that case.
		DeviceIcon deviceIcon = null;
		switch(mGroup){
		case WindowSensor:
			deviceIcon = new DeviceIcon(R.drawable.contact_sensor_close_alpha_normal,
					R.drawable.contact_sensor_close_alpha_small,
					R.drawable.contact_sensor_close_alpha_large,
					R.drawable.contact_sensor_open_alpha_normal,
					R.drawable.contact_sensor_open_alpha_small,
					R.drawable.contact_sensor_open_alpha_large,
					R.color.sensor_door_close_bg,
					R.color.sensor_door_open_bg);
			break;
		case Alarm:
			deviceIcon = new DeviceIcon(R.drawable.alarm_sensor_alpha_normal,
					R.drawable.alarm_sensor_alpha_small,
					R.drawable.alarm_sensor_alpha_large,
					R.drawable.alarm_sensor_alpha_normal,
					R.drawable.alarm_sensor_alpha_small,
					R.drawable.alarm_sensor_alpha_large,
					R.color.sensor_normal_bg,
					R.color.sensor_warning_thumb);
			break;
		case OnOffDevice:
				deviceIcon = new DeviceIcon(R.drawable.plug_alpha_normal , 
						R.drawable.plug_alpha_small , 
						R.drawable.plug_alpha_large , 
						R.drawable.plug_alpha_normal , 
						R.drawable.plug_alpha_small , 
						R.drawable.plug_alpha_large ,
						R.color.device_off_bg , 
						R.color.device_on_bg );
			break; 
		case OnOffPostDevice:
			deviceIcon = new DeviceIcon(R.drawable.lightswitch_normal , 
					R.drawable.lightswitch_small , 
					R.drawable.lightswitch_large ,
					R.drawable.lightswitch_normal ,
					R.drawable.lightswitch_small ,
					R.drawable.lightswitch_large ,
					R.color.device_off_bg , 
					R.color.device_on_bg);
		break;
		case T_H_Sensor:
			deviceIcon = new DeviceIcon(R.drawable.t_h_sensor_alpha_normal,
					R.drawable.t_h_sensor_alpha_small,
					R.drawable.t_h_sensor_alpha_large,
					R.drawable.t_h_sensor_alpha_normal,
					R.drawable.t_h_sensor_alpha_small,
					R.drawable.t_h_sensor_alpha_large,
					R.color.th_sensor_bg,
					R.color.th_sensor_bg);
			break;
		case Timer:
				deviceIcon = new DeviceIcon(R.drawable.time_alpha_normal,
						R.drawable.time_alpha_small,
						R.drawable.time_alpha_large,
						R.drawable.time_alpha_normal,
						R.drawable.time_alpha_small,
						R.drawable.time_alpha_large,
						R.color.device_off_bg,
						R.color.device_on_bg);
			break;
		case DoorLock:
			deviceIcon = new DeviceIcon(R.drawable.door_lock_unlocked_alpha_normal,
					R.drawable.door_lock_unlocked_alpha_small,
					R.drawable.door_lock_unlocked_alpha_large,
					R.drawable.door_lock_locked_alpha_normal,
					R.drawable.door_lock_locked_alpha_small,
					R.drawable.door_lock_locked_alpha_large,
					R.color.door_lock_off_bg,
					R.color.door_lock_on_bg);
			break;
		case MotionSensor:
			deviceIcon = new DeviceIcon(R.drawable.motion_sensor_alpha_normal,
					R.drawable.motion_sensor_alpha_small,
					R.drawable.motion_sensor_alpha_large,
					R.drawable.motion_sensor_alpha_normal,
					R.drawable.motion_sensor_alpha_small,
					R.drawable.motion_sensor_alpha_large,
					R.color.sensor_normal_bg,
					R.color.sensor_warning_bg);
			break;
		case SmokeSensor:
			deviceIcon = new DeviceIcon(R.drawable.smoke_sensor_alpha_normal,
					R.drawable.smoke_sensor_alpha_small,
					R.drawable.smoke_sensor_alpha_large,
					R.drawable.smoke_sensor_alpha_normal,
					R.drawable.smoke_sensor_alpha_small,
					R.drawable.smoke_sensor_alpha_large,
					R.color.sensor_normal_bg,
					R.color.sensor_warning_bg);
			break;
		// The Alarm and AiCampera cases build the same icon sets as those classes' own
		// getDeviceIcon, so an icon change there must also be made here.
		case AiCampera:
			deviceIcon = new DeviceIcon(R.drawable.aicam_alpha_normal,
					R.drawable.aicam_alpha_small,
					R.drawable.aicam_alpha_large,
					R.drawable.aicam_alpha_normal,
					R.drawable.aicam_alpha_small,
					R.drawable.aicam_alpha_large,
					R.color.aicam_off_thumb,
					R.color.aicam_on_thumb);
			break;
		default:
			break;
		}
		return deviceIcon;
	}

	@Override
	public HomeActionDisplay displayEvent(Context context, String param) {
		HomeActionDisplay display = new HomeActionDisplay();
		Resources resource = context.getResources();
		String temp = null;
		if(mGroup == DeviceGroup.Timer){
			// A throwaway TimerDevice with all-zero, empty arguments does the Timer wording, so
			// the payload is never matched against the labels below.
			return new TimerDevice(0,"",0,0,0,0,0,0,0,0,0).displayEvent(context, param);
		}else{
			// Pulls from the payload the part that getMatchPayload matches for "0" and "21", and
			// the result is compared with the fixed pairs below.
			temp = TimeRangeInfo.getMatchPayload(param, "0", "21");
		}
		display.condition1_editable = true;
		// Pairs starting with 21 with 1, 2, 4 or 8 give the four door-lock alert labels, and (0,2)
		// or (0,1) give unlock or lock. Any other text leaves condition1 unchanged.
		if(temp.equals("(21,1)")){
			display.condition1 = resource.getString(R.string.door_lock_try_alarm);
		}else if(temp.equals("(21,2)")){
			display.condition1 = resource.getString(R.string.door_lock_tamper);
		}else if(temp.equals("(21,4)")){
			display.condition1 = resource.getString(R.string.door_lock_emergency);
		}else if(temp.equals("(21,8)")){
			display.condition1 = resource.getString(R.string.door_lock_electronic);
		}else if(temp.equals("(0,2)")){
			display.condition1 = resource.getString(R.string.unlock);
		}else if(temp.equals("(0,1)")){
			display.condition1 = resource.getString(R.string.lock);
		}
		// Returns the display without calling timeConditionDisplayEvent, unlike the displayAction
		// methods of AiCampera and Alarm.
		return display;
	}
	
}
