/*
 * Represents a TaiSEIA dongle shown to the user as a repeater, a read-only sensor tile whose value
 * is fixed at 0. initControllerParam gives the switch the same look for both states and no
 * cooldown. getPropertyLayout lists name, fixed brand and model, location, identify, privacy and
 * version rows. The action hook does nothing, and the device reports itself as neither an action
 * source nor an action target.
 */
package com.teltario.zhenaudi.datastore.device.taiseia;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;

import com.teltario.zhenaudi.R;
import com.teltario.zhenaudi.adapter.GeneralItem;
import com.teltario.zhenaudi.component.ImageSwitch;
import com.teltario.zhenaudi.component.ImageSwitch.ImageSwitchContent;
import com.teltario.zhenaudi.component.ImageSwitch.SwitchType;
import com.teltario.zhenaudi.datastore.DeviceIcon;
import com.teltario.zhenaudi.datastore.SmartHomeDevice;

import java.util.ArrayList;

public class TaiSEIADevDongle extends ITaiSEIA_Device {
	public TaiSEIADevDongle(int id, String name, int type,
            int state, int photoId, long photoSizeLast,
            long photoSizeOriginal, long photoMd5Low, long photoMd5High,
            long now, int physicalId, long metadataId, int groupID) {
		super(id, name, type, state, photoId, photoSizeLast,
                photoSizeOriginal, photoMd5Low, photoMd5High,
                now, physicalId, metadataId, groupID);
		// Nothing in this class changes the value afterwards, so getValue and the switch always
		// show 0.
		m_value = 0;
	}
	
	private int m_value = 0;
	
	@Override
	public int getValue() {
		return m_value;
	}
	
	@Override
	public void initControllerParam(Activity act, ImageSwitch switcher) {
		ImageSwitchContent conent = new ImageSwitchContent();
		
		DeviceIcon icons = getDeviceIcon();
		conent.Photo = getPhoto();
		conent.inactiveIconResId = icons.normalIcon;
		// Both states use the same icon, color and text, so the tile looks the same whatever its
		// value.
		conent.activeIconResId = icons.normalIcon;
		conent.inactiveColor = act.getResources().getColor(R.color.plug_on_bg);
		conent.activeColor = act.getResources().getColor(R.color.plug_on_bg);
		conent.disableColor = act.getResources().getColor(R.color.device_disable_bg);
		conent.inactiveText = act.getResources().getString(R.string.Repeater);
		conent.activeText = act.getResources().getString(R.string.Repeater);
		conent.thumbActiveColor = act.getResources().getColor(icons.frontColor);
		conent.thumbInactiveColor = act.getResources().getColor(icons.backColor);
		conent.thumbDisableColor = act.getResources().getColor(R.color.disable_thumb);
		// Offline takes priority over low battery, and -1 clears the extra status icon.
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
		
		conent.value = getValue();
		// Unlike the switch devices, no cooldown timer is set on the switcher, and loadingTime
		// stays 0 so no pending command is ever shown.
		conent.type = SwitchType.SENSOR;
		//No Cool down
		conent.loadingTime = 0;
		
		switcher.setConent(conent);
	}
	
	@Override
	public DeviceIcon getDeviceIcon() {
		return new DeviceIcon(R.drawable.taiseia_repeater_normal, R.drawable.taiseia_repeater_small, R.drawable.taiseia_repeater_large, 
				R.drawable.taiseia_repeater_normal, R.drawable.taiseia_repeater_small, R.drawable.taiseia_repeater_large, 
				R.color.plug_on_bg, R.color.plug_on_bg);
	}
	
	/**
	 * Ignores every action ID and parameter, so no command is sent for this device.
	 */
	@Override public void doTaiseiaAction(int actionID, Activity activity, int param) {
		
	}
	
	protected int getCheckedItemFromEvent(String event) {
		return 0;
	}
	public SmartHomeDevice.ValueParams selectedToValueParam(int event) {
		return null;
	}
	
	protected String triggerEvent(int selected) {
		return null;
	}
	
	/**
	 * Brand and model are constant strings written here, not values read from the device's service
	 * data.
	 */
	@Override public ArrayList<GeneralItem> getPropertyLayout(Context context) {
		Resources res = context.getResources();
		ArrayList<GeneralItem> itemList = new ArrayList<GeneralItem>();
		itemList.add(makeNameItem(context));
		itemList.add(createNoneItem(0, res.getString(R.string.taiseia_brand_name_title), "ASUS", -1));
		itemList.add(createNoneItem(0, res.getString(R.string.taiseia_model_title), "ZD100", -1));
		itemList.add(makeLocationItem(1000, context));
		itemList.add(makeIdentifyItem(context));
		itemList.add(makePrivacyItem(2, context));
		itemList.add(makeVersionItem(3, context));
		return itemList;
	}
	
	/**
	 * Both return false, so the dongle reports itself as neither an action source nor an action
	 * target.
	 */
	@Override public boolean forActionSource() {
		return false;
	}
	@Override public boolean forActionTarget() {
		return false;
	}
	/**
	 * Always 0, because the dongle reads no state from service data.
	 */
	@Override
	public int getValueFromAttr() {
		return 0;
	}
}
