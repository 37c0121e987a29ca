/*
 * Holds one row of device information: a title, a subtitle, an int control type, a switch state
 * and which of the three InformationItemType kinds the row is.
 */
package com.teltario.zhenaudi;

public class DeviceInformationItem {

	public enum InformationItemType {
		Location,
		Privacy,
		TimeAdd
	}
	
	private String mTitle;
	private int mControlType;
	private String mSubTitle;
	private boolean mSwitchEnabled = false;
	private InformationItemType mType;
	
	/**
	 * This form always starts with the switch off.
	 */
	public DeviceInformationItem (
			String title, 
			int controlType, 
			String subTitle,
			InformationItemType type
			) 
	{
		this.mTitle = title;
		this.mControlType = controlType;
		this.mSubTitle = subTitle;
		this.mSwitchEnabled = false;
		this.mType = type;
	}
	
	public DeviceInformationItem (
			String title, 
			int controlType, 
			String subTitle, 
			boolean switchEnabled,
			InformationItemType type
			) 
	{
		this.mTitle = title;
		this.mControlType = controlType;
		this.mSubTitle = subTitle;
		this.mSwitchEnabled = switchEnabled;
		this.mType = type; 
	}

	public String getTitle() {
		return mTitle;
	}

	public int getControlType() {
		return mControlType;
	}

	public String getSubTitle() {
		return mSubTitle;
	}

	public boolean getSwitchEnabled() {
		return mSwitchEnabled;
	}
	
	/**
	 * Only the switch state can change after construction; every other field is fixed.
	 */
	public void setSwitchEnabled(boolean enabled) {
		mSwitchEnabled = enabled;
	}
	
	public InformationItemType getType() {
		return mType;
	}
}
