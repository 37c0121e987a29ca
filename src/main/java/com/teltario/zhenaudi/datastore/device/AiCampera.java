/*
 * Models an AI camera as an on/off control target that cannot act as a trigger source. Its state
 * is read once at construction from attribute 0x10000/0 and cached for the switch widget, and
 * attribute 0x10000/1 drives the certified/not-certified status row. Commands go out with cluster
 * "65536", the decimal form of 0x10000, and a command id of "0" or "1". The encoding is inverted:
 * selection or value 1 becomes command "0". getCheckedItemByAction undoes that inversion so stored
 * actions show the right choice again.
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

public class AiCampera extends SmartHomeDevice {
	/**
	 * Set only in the constructor, so getValue keeps returning the state seen when this object was
	 * built, even if the attribute changes later.
	 */
	private int m_value = 0;
	/**
	 * Cooldown in milliseconds passed to the ImageSwitch, which is 15 seconds.
	 */
	private static final int COOLDOWNTIME = 15000;

	public AiCampera(int rid, String name, int id, int group, int profile_id, long longitude,
			long latitude, long last_update_time, long last_renew_time, long last_view_time, int privacy) {
		super(rid, name, id, group, profile_id, longitude, latitude, last_update_time, last_renew_time, last_view_time, privacy , 0, 0);
		m_value = getValueFromAttr();
	}
	
	@Override
	public DeviceIcon getDeviceIcon() {
		return new DeviceIcon(R.drawable.aicam_alpha_normal,
				R.drawable.aicam_alpha_small,
				R.drawable.aicam_alpha_large,
				R.drawable.aicam_alpha_normal,
				R.drawable.aicam_alpha_small,
				R.drawable.aicam_alpha_large,
				R.color.aicam_off_thumb,
				R.color.aicam_on_thumb);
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
		// Reverses the inversion in generateCtrlParam and selectedToControlParam. Command "0" came
		// from selection 1 ("off" in getActionItem), and any other command maps back to 0 ("on").
		if (actionStr.command_id.equals("0")) {
			return 1;
		} else {
			return 0;
		}
	}

	@Override
	protected String triggerEvent(int value) {
		return null;
	}

	@Override
	public ArrayList<GeneralItem> getPropertyLayout(Context context) {
		ArrayList<GeneralItem> items = new ArrayList<GeneralItem>();
		
		items.add(makeNameItem(context));
		items.add(makeLocationItem(1000,context));
		items.add(makePrivacyItem(2, context));
		items.add(makeLoginItem(1004,context));
		
		Resources res = context.getResources();
		
		// Defaults to the not-certified text, so a missing login attribute shows as not certified.
		String notYet = res.getString(R.string.aicam_status_no_certified);
		if(isLogin()){
			notYet = res.getString(R.string.aicam_status_certified);
		}
		items.add(makeAiCamStatusItem(context,notYet));
		return items;
	}

	@Override
	public HomeActionDisplay displayAction(Context context, ControlParams param) {
		HomeActionDisplay display = new HomeActionDisplay();
		Resources resource = context.getResources();
		display.condition1_editable = true;
		// Chooses the label from device_status and not from command_id, then
		// timeConditionDisplayEvent adds any time condition found in the payload.
		if(param.device_status == 1){
			display.condition1 = resource.getString(R.string.aicam_on);
		}else{
			display.condition1 = resource.getString(R.string.aicam_off);
		}
		return timeConditionDisplayEvent(param.payload,display);
	}

	@Override
	public void initControllerParam(Activity activity,ImageSwitch iSwitch) {
		ImageSwitch.ImageSwitchContent c = new ImageSwitch.ImageSwitchContent();
		// The cooldown is set before the content is applied.
		iSwitch.setCoolDownTimer(COOLDOWNTIME);

		DeviceIcon icon = getDeviceIcon();
		c.Photo = getPhoto();
		c.inactiveIconResId = icon.normalIcon;
		c.activeIconResId = icon.warningIcon;
		c.inactiveColor = activity.getResources().getColor(R.color.aicam_off_bg);
		c.activeColor = activity.getResources().getColor(R.color.aicam_on_bg);
		c.disableColor = activity.getResources().getColor(R.color.device_disable_bg);
		c.inactiveText = activity.getResources().getString(R.string.aicam_off);
		c.activeText = activity.getResources().getString(R.string.aicam_on);
		c.thumbActiveColor = activity.getResources().getColor(icon.frontColor);
		c.thumbInactiveColor = activity.getResources().getColor(icon.backColor);
		c.thumbDisableColor = activity.getResources().getColor(R.color.disable_thumb);
		c.activeSmallIconResId = R.drawable.aicam_alpha_tiny;
		c.inactiveSmallIconResId = R.drawable.aicam_alpha_tiny;
		c.bEnabled = isOnline();
		// Offline takes priority over low battery, and -1 means no extra status icon.
		if (isOnline() == false) {
			c.extraStatusIconResId = R.drawable.offline_icon_normal;
		} else if (isBatteryLow()) {
			c.extraStatusIconResId = R.drawable.low_battery_icon_normal;
		} else {
			c.extraStatusIconResId = -1;
		}
		// Uses the cached value from construction, not a fresh attribute read.
		c.value = getValue();
		c.type = ImageSwitch.SwitchType.SWITCH;

		iSwitch.setConent(c);
		
	}

	@Override
	public String[] getActionItem(Context cxt) {
		Resources resource = cxt.getResources();
		return new String[]{
				resource.getString(R.string.aicam_on),
				resource.getString(R.string.aicam_off)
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

	public boolean isLogin(){
		// Reads the second attribute under 0x10000. It is absent by default, which counts as not
		// logged in.
		SmartHomeAttrbute attr= getAttrbuteWithAid(0X10000,1);
		int result = 0;
		if(attr!= null){
			// Integer.valueOf throws NumberFormatException if the attribute text is not a decimal
			// integer.
			result = Integer.valueOf(attr.getValue()).intValue();
		}
		// Only the value 1 counts as logged in, and 0, 2 or any other number gives false.
		return result == 1 ? true:false;	
	}

	@Override
	public int getValueFromAttr() {
		SmartHomeAttrbute attr= getAttrbuteWithAid(0X10000,0);
		int result = 0;
		if(attr!= null){
			result = Integer.valueOf(attr.getValue()).intValue();
		}
		return result;
	}

	@Override
	public ControlParams generateCtrlParam(int value) {
		// Inverts the value. Value 1 sends command "0" and any other value, such as 0, sends "1",
		// with an empty payload.
		int state = value == 1 ? 0 : 1;
		ControlParams param = new ControlParams();
		param.payload = "";
		param.cluster_id = "65536";
		param.command_id = Integer.toString(state);
		return param;
	}

	@Override
	public ControlParams selectedToControlParam(int selected) {
		// Same mapping as generateCtrlParam: selection 0 ("on") sends command "1" and selection 1
		// ("off") sends command "0".
		int state = selected == 1 ? 0 : 1;
		ControlParams param = new ControlParams();
		param.payload = "";
		param.cluster_id = "65536";
		param.command_id = Integer.toString(state);
		return param;
	}
}
