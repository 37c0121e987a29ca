/*
 * Holds one snapshot of an over-the-air update status, set in a single constructor call, and turns
 * its numbers into display text. The state code maps to localized strings. The last-check time is
 * formatted with the device's date and 12/24-hour settings. The downloaded and total sizes give a
 * whole-number percentage.
 */
package com.teltario.zhenaudi.common;

import android.content.ContentResolver;
import android.content.Context;

import com.teltario.zhenaudi.R;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class OtaStatusInfo {
	private int mState;
	private int mAutodownload;
	private int mAutodownloadbyuser;
	private long mLastcheckupdatetime;
	private String mBuildnumber;
	private int mTotalDownloadSize;
	private int mDownloadedSize;
	
	public OtaStatusInfo(int state, int autodownload, int autodownloadbyuser,
			long lastcheckupdatetime, String buildnumber, int downloadedSize, int totalDownloadSize) {
		mState = state;
		mAutodownload = autodownload;
		mAutodownloadbyuser = autodownloadbyuser;
		mLastcheckupdatetime = lastcheckupdatetime;
		mBuildnumber = buildnumber;
		mDownloadedSize = downloadedSize;
		mTotalDownloadSize = totalDownloadSize;
	}
	
	/**
	 * Codes 0, 1 and 2 map to their own strings; any other value, negatives included, gives the
	 * Unknown string.
	 */
	public String getState(Context context) {
		switch (mState) {
		case 0:
			return context.getResources().getString(R.string.confirm_update);
		case 1:
			return context.getResources().getString(R.string.your_system_is_up_to_date);
		case 2:
			return context.getResources().getString(R.string.confirm_download);
		default:
			return context.getResources().getString(R.string.Unknown);
		}
	}
	
	public String getState(){
		return String.valueOf(mState);
	}
	
	private DateFormat getSystemDateFormat(Context context) {
        ContentResolver cv = context.getContentResolver();
        String dateFormat = android.provider.Settings.System.getString(cv,
                android.provider.Settings.System.DATE_FORMAT);

        // Falls back to a month-day-year pattern when the system setting is missing or empty.
        if (null == dateFormat || "".equals(dateFormat)) {
            dateFormat = "MM-dd-yyyy";
        }

        // Dashes become slashes, so a setting of yyyy-MM-dd formats as yyyy/MM/dd; Locale.US keeps
        // the digits and AM/PM in English.
        dateFormat = dateFormat.replaceAll("-", "/");
        return new SimpleDateFormat(dateFormat, Locale.US);
    }

    public String getLastcheckupdatetime(Context context) {
	Date date = new Date(mLastcheckupdatetime);
        DateFormat df = getSystemDateFormat(context);
        String dateString = df.format(date);

        ContentResolver cv = context.getContentResolver();
        String strTimeFormat = android.provider.Settings.System.getString(cv,
                android.provider.Settings.System.TIME_12_24);
        // Only the exact setting "24" selects 24-hour time; null or any other value gives 12-hour
        // time with AM/PM.
        if ("24".equals(strTimeFormat)) {
            df = new SimpleDateFormat("HH:mm", Locale.US);
        } else {
            df = new SimpleDateFormat("h:mm a", Locale.US);
        }

        String timeString = df.format(date);
        return dateString+" "+timeString;
    }
	
	public String getBuildnumber(){
		return mBuildnumber;
	}
	
	public boolean getAutoDownload(){
		// True only for 1; 0 or any other value is false.
		return (mAutodownload == 1)?true:false;
	}
	
	public int getStateValue(){
		return mState;
	}
	
	public int getTotalDownloadSizeValue(){
		return mTotalDownloadSize;
	}
	
	public int getDownloadedSizeValue(){
		return mDownloadedSize;
	}
	
	public int getPercentValue(){
		// Float division, then truncation toward zero: 512 of 2048 gives 25, and 2047 of 2048
		// gives 99 rather than 100. A total of 0 gives 0 when nothing is downloaded, because NaN
		// casts to 0, and Integer.MAX_VALUE otherwise.
		return (int) (((float)mDownloadedSize / (float)mTotalDownloadSize) * 100);
	}
}
