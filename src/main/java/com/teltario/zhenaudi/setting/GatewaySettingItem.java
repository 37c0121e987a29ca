/*
 * Holds the data for one gateway setting row: a title, a subtitle, an integer control type and a
 * switch flag that callers may change later.
 */
package com.teltario.zhenaudi.setting;

public class GatewaySettingItem {
	private String mTitle, mSubTitle;
	private int mControlType;
	private boolean mSwitchEnabled;
	/**
	 * Used when the row's switch state is not known; the flag starts false.
	 */
	public GatewaySettingItem(String title, int controlType, String subTitle){
		this.mTitle = title;
		this.mControlType = controlType;
		this.mSubTitle = subTitle;
		mSwitchEnabled = false; //default value
	}
	public GatewaySettingItem(String title, int controlType, String subTitle, boolean switchEnabled){
		this.mTitle = title;
		this.mControlType = controlType;
		this.mSubTitle = subTitle;
		this.mSwitchEnabled =switchEnabled;
	}
	public String getTitle() {
		return this.mTitle;
	}
	public int getControlType() {
		return this.mControlType;
	}
	public String getSubTitle() {
		return this.mSubTitle;
	}
	public boolean getSwitchEnabled() {
		return this.mSwitchEnabled;
	}
	/**
	 * The switch flag is the only field that can change after construction.
	 */
	public void setSwitchEnabled(boolean switchEnabled) {
		this.mSwitchEnabled = switchEnabled;
	}
}
