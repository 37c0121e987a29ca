/*
 * A single lazily created shared instance holds the current and update BSP version strings, the
 * update description, and three flags: first release, upgrade needed and data present. Until a
 * caller sets them, the strings are empty and the flags are false. The accessors only read or
 * write their own field, so nothing checks the values or keeps them consistent with each other.
 */
package com.teltario.zhenaudi.BSPInfo;

public class BSPInfoManager {

	private String mCurBSPVersion;
	private String mUpdateBSPVersion;
	private String mUpdateBSPDescription;
	private boolean mbIsBSPFirstRelease;
	private boolean mbIsBSPNeedUpgrade;
	private boolean mbIsDataExist;
	private static BSPInfoManager mInstance;

	private BSPInfoManager() {
		mCurBSPVersion = "";
		mUpdateBSPVersion = "";
		mUpdateBSPDescription = "";
		mbIsBSPFirstRelease = false;
		mbIsBSPNeedUpgrade = false;
		mbIsDataExist = false;
	}

	/**
	 * The instance is created on the first call, and every later call returns that same object.
	 */
	public static BSPInfoManager getInstance() {
		if (mInstance == null)
			mInstance = new BSPInfoManager();
		return mInstance;
	}

	public boolean isDataExist() {
		return mbIsDataExist;
	}

	public void setDataExist(boolean bIsExist) {
		mbIsDataExist = bIsExist;
	}

	public String getCurBSPVersion() {
		return mCurBSPVersion;
	}

	public void setCurBSPVersion(String version) {
		mCurBSPVersion = version;
	}

	public void setUpdateBSPDescription(String description) {
		mUpdateBSPDescription = description;
	}

	public String getUpdateBSPDescription() {
		return mUpdateBSPDescription;
	}

	public void setUpdateBSPVersion(String version) {
		mUpdateBSPVersion = version;
	}

	public String getUpdateBSPVersion() {
		return mUpdateBSPVersion;
	}

	public boolean isBSPFirstRelease() {
		return mbIsBSPFirstRelease;
	}

	public void setIsBSPFirstRelease(boolean bIsFirst) {
		mbIsBSPFirstRelease = bIsFirst;
	}

	public boolean isBSPNeedUpgrade() {
		return mbIsBSPNeedUpgrade;
	}

	public void setIsBSPNeedUpgrade(boolean bUpgrade) {
		mbIsBSPNeedUpgrade = bUpgrade;
	}
}
