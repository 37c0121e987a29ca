/*
 * Drives an air-conditioner remote screen on top of IRRemoteControlActivity, from which it takes
 * cmd_sendKey, mHubDevId and mCtrlerId. onCreate inflates the layout and then runs initData,
 * initView, initListner and initProcess in that order, so every view is looked up before a
 * listener is attached. Each button sends one fixed key id, and all five buttons start disabled
 * until fineTuneBtn enables those named in a list. parseStatus reads an XML status reply into four
 * string fields, and updateStatus redraws the mode icons, fan icon and temperature from them.
 * updateStatus also enables or disables every button except power, depending on the power state.
 */
package com.teltario.zhenaudi.zi;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.teltario.zhenaudi.R;
import com.teltario.zhenaudi.common.XmlParser;

import java.util.ArrayList;

import org.w3c.dom.Node;

public class IRRemoteControlActivity_AC extends IRRemoteControlActivity {
	// Button action string
	private static final String REMOTE_CONTROL_AC_KEY_ID_POWER 		= "IR_ACKEY_POWER";
	/**
	 * Each key id is sent by cmd_sendKey and is also compared with the ids given to fineTuneBtn,
	 * so any change must match both the sender and the list that enables the buttons.
	 */
	private static final String REMOTE_CONTROL_AC_KEY_ID_FANSPEED 	= "IR_ACKEY_FANSPEED";
	private static final String REMOTE_CONTROL_AC_KEY_ID_MODE 		= "IR_ACKEY_MODE";
	private static final String REMOTE_CONTROL_AC_KEY_ID_TEMP_UP 	= "IR_ACKEY_TEMP_UP";
	private static final String REMOTE_CONTROL_AC_KEY_ID_TEMP_DOWN 	= "IR_ACKEY_TEMP_DOWN";

	
	// Window View
	private TextView mTemperatureTextView	= null;
	/**
	 * The fan icon and the five mode icons are shown only while the power status is "ON".
	 * Otherwise they are made invisible, not removed.
	 */
	private ImageView mFanSpeedStatusImageView = null;
	private ImageView mAutoModeImageView	= null;
	private ImageView mColdModeImageView	= null;
	private ImageView mDehuModeImageView	= null;
	private ImageView mWindModeImageView	= null;
	private ImageView mHeatModeImageView	= null;

	// Button Views
	private ImageButton mPowerImageBtn		= null;
	private ImageButton mModeImageBtn		= null;
	private ImageButton mTempUpImageBtn		= null;
	private ImageButton mTempDownImageBtn	= null;
	private ImageButton mFanSpeedImageBtn	= null;

	// AC status
	private String		mPowerStatus = "";
	/**
	 * All four fields start as "" and getStatusString never returns null, so the equals calls in
	 * updateStatus never meet a null. Before the first status arrives, the screen counts as
	 * powered off.
	 */
	private String		mTempStatus = "";
	private String		mModeStatus = "";
	private String		mFanSpeedStatus = "";
	
	// AC status string
	private static final String REMOTE_CONTROL_AC_PAYLOAD_POWER 		= "power";
	/**
	 * These are the child element names read from under the irservicegetremotestatus node in
	 * parseStatus.
	 */
	private static final String REMOTE_CONTROL_AC_PAYLOAD_MODE 		= "mode";
	private static final String REMOTE_CONTROL_AC_PAYLOAD_TEMPERATURE 	= "temperature";
	private static final String REMOTE_CONTROL_AC_PAYLOAD_FANSPEED 	= "fanspeed";

	// power
	private static final String REMOTE_CONTROL_AC_STATUS_POWER_ON = "ON";
	/**
	 * Only an exact "ON" takes the powered branch of updateStatus. Any other value, "" included,
	 * is handled as off.
	 */
	private static final String REMOTE_CONTROL_AC_STATUS_POWER_OFF = "OFF";

	// mode
	private static final String REMOTE_CONTROL_AC_STATUS_MODE_AUTO	= "AUTO";
	/**
	 * Each mode constant is compared with the text after the last '_' of the reported value. A
	 * mode that matches none of the five leaves whatever icons were set before.
	 */
	private static final String REMOTE_CONTROL_AC_STATUS_MODE_COOL	= "COOL";
	private static final String REMOTE_CONTROL_AC_STATUS_MODE_DRY	= "DRY";
	private static final String REMOTE_CONTROL_AC_STATUS_MODE_FAN	= "FAN";
	private static final String REMOTE_CONTROL_AC_STATUS_MODE_WARM	= "WARM";
	// fan speed
	private static final String REMOTE_CONTROL_AC_STATUS_FAN_AUTO		= "A";
	/**
	 * Fan codes map in order to icons: A to auto, L to section1, M to section2, H to section3, and
	 * H1, H2, H3 to section4, section5, section6. An unknown code keeps the previous icon.
	 */
	private static final String REMOTE_CONTROL_AC_STATUS_FAN_LOW		= "L";
	private static final String REMOTE_CONTROL_AC_STATUS_FAN_MIDDLE		= "M";
	private static final String REMOTE_CONTROL_AC_STATUS_FAN_HIGH		= "H";
	private static final String REMOTE_CONTROL_AC_STATUS_FAN_HIGH1		= "H1";
	private static final String REMOTE_CONTROL_AC_STATUS_FAN_HIGH2		= "H2";
	private static final String REMOTE_CONTROL_AC_STATUS_FAN_HIGH3		= "H3";
	
	/**
	 * setContentView must come before initView, because findViewById searches the inflated layout
	 * and would return null without it.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.remote_layout_ac);
    	
		initData();
		initView();
		// initListner calls setOnClickListener on the buttons found by initView. If the two calls
		// were swapped, it would throw on a null field.
		initListner();
		initProcess();
	}
	
	/**
	 * Calls the parent first so that shared views are set up, then caches the AC views and buttons
	 * that updateStatus and initListner use later.
	 */
	public void initView()
	{
		super.initView();
		
		mFanSpeedStatusImageView 	= (ImageView)findViewById(R.id.ir_remote_ac_view_fanspeed);
		mAutoModeImageView 			= (ImageView)findViewById(R.id.ir_remote_ac_view_mode_auto);
		mColdModeImageView 			= (ImageView)findViewById(R.id.ir_remote_ac_view_mode_cold);
		mDehuModeImageView 			= (ImageView)findViewById(R.id.ir_remote_ac_view_mode_dehumidity);
		mWindModeImageView 			= (ImageView)findViewById(R.id.ir_remote_ac_view_mode_wind);
		mHeatModeImageView 			= (ImageView)findViewById(R.id.ir_remote_ac_view_mode_heat);
		mTemperatureTextView		= (TextView)findViewById(R.id.ir_remote_ac_textview_temperature);
		
		mPowerImageBtn		= (ImageButton)findViewById(R.id.ir_ac_btn_power);
		mModeImageBtn		= (ImageButton)findViewById(R.id.ir_ac_btn_mode);
		mTempUpImageBtn		= (ImageButton)findViewById(R.id.ir_ac_btn_temp_up);
		mTempDownImageBtn	= (ImageButton)findViewById(R.id.ir_ac_btn_temp_down);
		mFanSpeedImageBtn	= (ImageButton)findViewById(R.id.ir_ac_btn_fanspeed);
	}
	
	public void initData()
	{
		super.initData();
	}
	
	public void initListner()
	{
		super.initListner();
		// mHubDevId and mCtrlerId are read when the click happens, not when the listener is made,
		// so later changes to them apply to each press.
		mPowerImageBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				cmd_sendKey(mHubDevId, REMOTE_CONTROL_AC_KEY_ID_POWER, mCtrlerId);
			}
		});
		
		mFanSpeedImageBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				cmd_sendKey(mHubDevId, REMOTE_CONTROL_AC_KEY_ID_FANSPEED, mCtrlerId);
			}
		});
		
		mModeImageBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				cmd_sendKey(mHubDevId, REMOTE_CONTROL_AC_KEY_ID_MODE, mCtrlerId);
			}
		});
		
		mTempUpImageBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				cmd_sendKey(mHubDevId, REMOTE_CONTROL_AC_KEY_ID_TEMP_UP, mCtrlerId);
			}
		});

		mTempDownImageBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				cmd_sendKey(mHubDevId, REMOTE_CONTROL_AC_KEY_ID_TEMP_DOWN, mCtrlerId);
			}
		});

		// set disable first
		mPowerImageBtn.setEnabled(false);
		// Power is enabled only by fineTuneBtn. The other four can also be enabled by updateStatus
		// when the power status is "ON", even if fineTuneBtn never listed them.
		mFanSpeedImageBtn.setEnabled(false);
		mModeImageBtn.setEnabled(false);
		mTempUpImageBtn.setEnabled(false);
		mTempDownImageBtn.setEnabled(false);
	}
	
	/**
	 * Only enables buttons and never disables them, so a button enabled by an earlier call stays
	 * enabled. Ids matching no key are ignored, and repeats are harmless. For example, a list
	 * holding IR_ACKEY_POWER and IR_ACKEY_MODE enables just those two buttons.
	 */
	protected void fineTuneBtn(ArrayList<MultipleStrings> buttons)
	{
		for(MultipleStrings button : buttons)
		{
			if(button.getId().equals(REMOTE_CONTROL_AC_KEY_ID_POWER))
				mPowerImageBtn.setEnabled(true);
			else if(button.getId().equals(REMOTE_CONTROL_AC_KEY_ID_MODE))
				mModeImageBtn.setEnabled(true);
			else if(button.getId().equals(REMOTE_CONTROL_AC_KEY_ID_FANSPEED))
				mFanSpeedImageBtn.setEnabled(true);
			else if(button.getId().equals(REMOTE_CONTROL_AC_KEY_ID_TEMP_UP))
				mTempUpImageBtn.setEnabled(true);
			else if(button.getId().equals(REMOTE_CONTROL_AC_KEY_ID_TEMP_DOWN))
				mTempDownImageBtn.setEnabled(true);
		}
	}

	/**
	 * Returns without any change if the XML is null, lacks the irservicegetremotestatus node, or
	 * lacks a power value. In these cases the previous fields and screen stay as they were.
	 */
	protected void parseStatus(String xml)
	{
		if(xml == null)
		{
			return;
		}
		
		Node irserviceGetRemoteStatusNode = XmlParser.getNode("irservicegetremotestatus", XmlParser.init(xml));
		if(irserviceGetRemoteStatusNode == null)
		{
			return;
		}
		
		// Power is the only value that must be present. Temperature, mode or fan speed may be
		// missing; getStatusString turns them into "", which then matches no constant in
		// updateStatus.
		String value = XmlParser.getNodeValue(REMOTE_CONTROL_AC_PAYLOAD_POWER, irserviceGetRemoteStatusNode);
		if(value == null)
		{
			return;
		}
		
		// For example, a power value of "X_ON" is stored as "ON" and shows the full status
		// display.
		mPowerStatus	= getStatusString(value);
		mTempStatus 	= getStatusString(XmlParser.getNodeValue(REMOTE_CONTROL_AC_PAYLOAD_TEMPERATURE, irserviceGetRemoteStatusNode));
		mModeStatus		= getStatusString(XmlParser.getNodeValue(REMOTE_CONTROL_AC_PAYLOAD_MODE, irserviceGetRemoteStatusNode));
		mFanSpeedStatus	= getStatusString(XmlParser.getNodeValue(REMOTE_CONTROL_AC_PAYLOAD_FANSPEED, irserviceGetRemoteStatusNode));

		Log.d("IRRemoteControlActivity", "mPowerStatus = " + mPowerStatus);
		Log.d("IRRemoteControlActivity", "mTempStatus = " + mTempStatus);
		Log.d("IRRemoteControlActivity", "mModeStatus = " + mModeStatus);
		Log.d("IRRemoteControlActivity", "mFanSpeedStatus = " + mFanSpeedStatus);
		
		// Redraws the screen every time a usable status is parsed, even if nothing changed.
		updateStatus();
	}
	
	// returns the part after the last '_'
	private String getStatusString(String value)
	{
		// A null value gives "". Only the text after the last '_' is kept, so "A_B_COOL"
		// gives "COOL" and a value with no '_' comes back whole. Trailing empty pieces are dropped
		// by split, so "A_B_" gives "B", and an empty string gives "".
		if(value == null)
			return "";
		String splitName[] = value.split("_");
		return splitName[splitName.length-1];
	}

	/**
	 * Reads only the four status fields, so it relies on parseStatus having set them and on
	 * initView having found every view. The power button is never changed here, so it stays usable
	 * while the unit is off.
	 */
	private void updateStatus()
	{
		if(mPowerStatus.equals(REMOTE_CONTROL_AC_STATUS_POWER_ON))
		{ 
			mAutoModeImageView.setVisibility(View.VISIBLE);
			mColdModeImageView.setVisibility(View.VISIBLE);
			mDehuModeImageView.setVisibility(View.VISIBLE);
			mWindModeImageView.setVisibility(View.VISIBLE);
			mHeatModeImageView.setVisibility(View.VISIBLE);
			mFanSpeedStatusImageView.setVisibility(View.VISIBLE);
			
			// Exactly one mode icon gets its enable drawable and the other four get their disable
			// drawables. For example, "DRY" lights only the dehumidity icon.
			if(mModeStatus.equals(REMOTE_CONTROL_AC_STATUS_MODE_AUTO))
			{
				mAutoModeImageView.setImageDrawable( getResources().getDrawable(R.drawable.zi_automode_enable));
				mColdModeImageView.setImageDrawable( getResources().getDrawable(R.drawable.zi_coldmode_disable));
				mDehuModeImageView.setImageDrawable( getResources().getDrawable(R.drawable.zi_dehumiditymode_disable));
				mWindModeImageView.setImageDrawable( getResources().getDrawable(R.drawable.zi_windmode_disable));
				mHeatModeImageView.setImageDrawable( getResources().getDrawable(R.drawable.zi_heatmode_disable));
			}
			else if(mModeStatus.equals(REMOTE_CONTROL_AC_STATUS_MODE_COOL))
			{
				mAutoModeImageView.setImageDrawable( getResources().getDrawable(R.drawable.zi_automode_disable));
				mColdModeImageView.setImageDrawable( getResources().getDrawable(R.drawable.zi_coldmode_enable));
				mDehuModeImageView.setImageDrawable( getResources().getDrawable(R.drawable.zi_dehumiditymode_disable));
				mWindModeImageView.setImageDrawable( getResources().getDrawable(R.drawable.zi_windmode_disable));
				mHeatModeImageView.setImageDrawable( getResources().getDrawable(R.drawable.zi_heatmode_disable));
			}
			else if(mModeStatus.equals(REMOTE_CONTROL_AC_STATUS_MODE_DRY))
			{
				mAutoModeImageView.setImageDrawable( getResources().getDrawable(R.drawable.zi_automode_disable));
				mColdModeImageView.setImageDrawable( getResources().getDrawable(R.drawable.zi_coldmode_disable));
				mDehuModeImageView.setImageDrawable( getResources().getDrawable(R.drawable.zi_dehumiditymode_enable));
				mWindModeImageView.setImageDrawable( getResources().getDrawable(R.drawable.zi_windmode_disable));
				mHeatModeImageView.setImageDrawable( getResources().getDrawable(R.drawable.zi_heatmode_disable));
			}
			else if(mModeStatus.equals(REMOTE_CONTROL_AC_STATUS_MODE_FAN))
			{
				mAutoModeImageView.setImageDrawable( getResources().getDrawable(R.drawable.zi_automode_disable));
				mColdModeImageView.setImageDrawable( getResources().getDrawable(R.drawable.zi_coldmode_disable));
				mDehuModeImageView.setImageDrawable( getResources().getDrawable(R.drawable.zi_dehumiditymode_disable));
				mWindModeImageView.setImageDrawable( getResources().getDrawable(R.drawable.zi_windmode_enable));
				mHeatModeImageView.setImageDrawable( getResources().getDrawable(R.drawable.zi_heatmode_disable));
			}
			else if(mModeStatus.equals(REMOTE_CONTROL_AC_STATUS_MODE_WARM))
			{
				mAutoModeImageView.setImageDrawable( getResources().getDrawable(R.drawable.zi_automode_disable));
				mColdModeImageView.setImageDrawable( getResources().getDrawable(R.drawable.zi_coldmode_disable));
				mDehuModeImageView.setImageDrawable( getResources().getDrawable(R.drawable.zi_dehumiditymode_disable));
				mWindModeImageView.setImageDrawable( getResources().getDrawable(R.drawable.zi_windmode_disable));
				mHeatModeImageView.setImageDrawable( getResources().getDrawable(R.drawable.zi_heatmode_enable));
			}

			// Compares whole codes, so "H1" matches only HIGH1 and never HIGH. The match is exact
			// because equals is used, not a prefix test.
			if(mFanSpeedStatus.equals(REMOTE_CONTROL_AC_STATUS_FAN_AUTO))
				mFanSpeedStatusImageView.setImageDrawable( getResources().getDrawable(R.drawable.zi_fan_auto));
			else if(mFanSpeedStatus.equals(REMOTE_CONTROL_AC_STATUS_FAN_LOW))
				mFanSpeedStatusImageView.setImageDrawable( getResources().getDrawable(R.drawable.zi_fan_section1));
			else if(mFanSpeedStatus.equals(REMOTE_CONTROL_AC_STATUS_FAN_MIDDLE))
				mFanSpeedStatusImageView.setImageDrawable( getResources().getDrawable(R.drawable.zi_fan_section2));
			else if(mFanSpeedStatus.equals(REMOTE_CONTROL_AC_STATUS_FAN_HIGH))
				mFanSpeedStatusImageView.setImageDrawable( getResources().getDrawable(R.drawable.zi_fan_section3));
			else if(mFanSpeedStatus.equals(REMOTE_CONTROL_AC_STATUS_FAN_HIGH1))
				mFanSpeedStatusImageView.setImageDrawable( getResources().getDrawable(R.drawable.zi_fan_section4));
			else if(mFanSpeedStatus.equals(REMOTE_CONTROL_AC_STATUS_FAN_HIGH2))
				mFanSpeedStatusImageView.setImageDrawable( getResources().getDrawable(R.drawable.zi_fan_section5));
			else if(mFanSpeedStatus.equals(REMOTE_CONTROL_AC_STATUS_FAN_HIGH3))
				mFanSpeedStatusImageView.setImageDrawable( getResources().getDrawable(R.drawable.zi_fan_section6));

			// The temperature is shown exactly as received after the '_' split, with no number
			// parsing or unit added. If the value is missing, the text becomes "".
			mTemperatureTextView.setText(mTempStatus);

			// The purple-gray text color for the powered state replaces the gray set by the off
			// branch.
			mTemperatureTextView.setTextColor(getResources().getColor(R.color.purple_gray));
			mFanSpeedImageBtn.setEnabled(true);
			mModeImageBtn.setEnabled(true);
			mTempUpImageBtn.setEnabled(true);
			mTempDownImageBtn.setEnabled(true);
		}
		else
		{
			// When off, the four buttons other than power are disabled and the icons are hidden.
			// The temperature text is kept but turned gray rather than cleared.
			mFanSpeedImageBtn.setEnabled(false);
			mModeImageBtn.setEnabled(false);
			mTempUpImageBtn.setEnabled(false);
			mTempDownImageBtn.setEnabled(false);
			
			mAutoModeImageView.setVisibility(View.INVISIBLE);
			mColdModeImageView.setVisibility(View.INVISIBLE);
			mDehuModeImageView.setVisibility(View.INVISIBLE);
			mWindModeImageView.setVisibility(View.INVISIBLE);
			mHeatModeImageView.setVisibility(View.INVISIBLE);
			mFanSpeedStatusImageView.setVisibility(View.INVISIBLE);
			mTemperatureTextView.setTextColor(getResources().getColor(R.color.gray));
		}
	}
}
