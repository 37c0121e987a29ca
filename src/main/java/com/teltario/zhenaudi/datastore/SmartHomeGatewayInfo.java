/*
 * Describes one gateway: id, name, uuid, LED state, builder number, smart home key, serial number,
 * a security flag and a miracast mode. Every field except the uuid has a setter, so instances are
 * updated in place.
 */
package com.teltario.zhenaudi.datastore;

public class SmartHomeGatewayInfo {

	/**
	 * Intended values for mMiracastEnable; the constructor and setter store any int without
	 * checking it against these.
	 */
	public static final int MIRACAST_STATUS_DISABLE = 0x0;
	public static final int MIRACAST_STATUS_ENABLE = 0x1;
	public static final int MIRACAST_STATUS_NOT_SUPPORT = 0x2;

	private String mId;
	private String mName;
	private String mUuid;
	private boolean mLedStatus = false;
	private String mBuilderNumber;
	private String mSmartkey;
	private String mSerialNumber;
    private boolean mSecurityStatus =false;
	private int mMiracastEnable;
	/**
	 * Public and not set by the constructor, so it stays 0 until a caller assigns it.
	 */
	public int numberOfDevices;

	public SmartHomeGatewayInfo(
			String id,
			String name,
			String uuid,
			boolean ledStatus,
			String bulderNumber,
			String smartKey,
			String serialNumber,
			int securityEnable,
			int miracastEnable
			) {

		mId = id;
		mName = name;
		mUuid = uuid;
		mLedStatus = ledStatus;
		mBuilderNumber = bulderNumber;
		mSmartkey = smartKey;
		mSerialNumber = serialNumber;
		// Only 1 counts as enabled; 0, 2 or any other value gives false.
		mSecurityStatus = (securityEnable==1)?true:false;
		mMiracastEnable = miracastEnable;
	}

	public String getGatewayId() {
		return mId;
	}

	public String getGatewayName() {
		return mName;
	}

	/**
	 * Returns the same name as getGatewayName, with nothing added.
	 */
	public String getGatewayFullName() {
		return mName;
	}

	public String getUuid() {
		return mUuid;
	}
	
	public boolean getLedStatus() {
		return mLedStatus;
	}

	public String getBuilderNumber() {
		return mBuilderNumber;
	}
	
	public int getMiracastEnable() {
		return mMiracastEnable;
	}

	public String getSmartHomeKey() {
		return mSmartkey;
	}

    public boolean getSecurityStatus() {
        return mSecurityStatus;
    }

    public void setSmartHomeKey(String key) { mSmartkey = key;}

	public void setId(String id) {
		mId = id;
	}

	public void setName(String name) {
		mName = name;
	}

	/**
	 * Sets the same flag that getLedStatus returns.
	 */
	public void setLedBlueStatus(boolean ledBlueStatus) {
		mLedStatus = ledBlueStatus;
	}

	public void setBuilderNumber(String builderNumber) {
		mBuilderNumber = builderNumber;
	}

	public String getSerialNumber() {
		return mSerialNumber;
	}

	public void setSerialNumber(String serialNumber) {
		mSerialNumber = serialNumber;
	}

	public void setSecurityStatus(boolean status) {
		mSecurityStatus = status;
	}

	public void setMiracastEnable(int miracastEnable) {
		mMiracastEnable = miracastEnable;
	}
}
