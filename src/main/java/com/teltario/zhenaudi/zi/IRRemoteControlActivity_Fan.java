/*
 * Builds a fan remote screen whose buttons send IR key IDs through cmd_sendKey, together with the
 * hub device and controller IDs inherited from IRRemoteControlActivity. onCreate sets the layout
 * and then runs initData, initView, initListner and initProcess in that order. initView must come
 * before initListner, because the listeners and the disable calls use the buttons it looks up.
 * fineTuneBtn then re-enables each button whose key ID appears in the learned code list, and it
 * records which speed or air-volume variant the device uses.
 */
package com.teltario.zhenaudi.zi;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;

import com.teltario.zhenaudi.R;

import java.util.ArrayList;

public class IRRemoteControlActivity_Fan extends IRRemoteControlActivity {

	private final static String REMOTE_CONTROL_FAN_KEY_ID_POWER		= "IR_KEY_FAN_POWER";
	private final static String REMOTE_CONTROL_FAN_KEY_ID_FANMODE	= "IR_KEY_FAN_MODE";
	private final static String REMOTE_CONTROL_FAN_KEY_ID_FANSPEED_UP	= "IR_KEY_FAN_SPEED_UP";
	private final static String REMOTE_CONTROL_FAN_KEY_ID_FANSPEED_DOWN	= "IR_KEY_FAN_SPEED_DOWN";
	private final static String REMOTE_CONTROL_FAN_KEY_ID_FANSPEED	= "IR_KEY_FAN_WINDSPEED";
	private final static String REMOTE_CONTROL_FAN_KEY_ID_AIRVOLUME_UP	= "IR_KEY_FAN_AIRVOLUME_UP";
	private final static String REMOTE_CONTROL_FAN_KEY_ID_AIRVOLUME_DOWN	= "IR_KEY_FAN_AIRVOLUME_DOWN";
	private final static String REMOTE_CONTROL_FAN_KEY_ID_AIRVOLUME	= "IR_KEY_FAN_AIRVOLUME";
		
	private ImageButton mPowerImageBtn = null;
	private ImageButton mFanModeImageBtn = null;
	private ImageButton mFanSpeedUpImageBtn = null;
	private ImageButton mFanSpeedDownImageBtn = null;
	private ImageButton mFanSpeedImageBtn = null;
	
	/**
	 * These start empty and are filled by fineTuneBtn. The speed listeners read them at click
	 * time, so whatever fineTuneBtn last stored is what gets sent.
	 */
	private String mFanSpeedUpKeyId = "";
	private String mFanSpeedDownKeyId = "";
	private String mFanSpeedKeyId = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.remote_layout_fan);
		
		this.initData();
		this.initView();
		this.initListner();
		this.initProcess();
	}
	
	@Override
	public void initView(){
		super.initView();
		mPowerImageBtn = (ImageButton) findViewById(R.id.ir_fan_btn_power);
		mFanModeImageBtn = (ImageButton) findViewById(R.id.ir_fan_btn_fanmode);
		mFanSpeedUpImageBtn = (ImageButton) findViewById(R.id.ir_fan_btn_fanspeed_up);
		mFanSpeedDownImageBtn = (ImageButton) findViewById(R.id.ir_fan_btn_fanspeed_down);
		mFanSpeedImageBtn = (ImageButton) findViewById(R.id.ir_fan_btn_fanspeed);
	}	
	
	@Override
	public void initData(){
		super.initData();
	}	
	
	@Override
	public void initListner(){	
		super.initListner();
		// Power and mode send fixed constants. The speed buttons instead send the stored key IDs,
		// because the device may have learned either the fan-speed or the air-volume variant.
		mPowerImageBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				cmd_sendKey(mHubDevId, REMOTE_CONTROL_FAN_KEY_ID_POWER, mCtrlerId);
			}
		});
		mFanSpeedUpImageBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				cmd_sendKey(mHubDevId, mFanSpeedUpKeyId, mCtrlerId);
			}
		});
		mFanSpeedDownImageBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				cmd_sendKey(mHubDevId, mFanSpeedDownKeyId, mCtrlerId);
			}
		});
		mFanSpeedImageBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				cmd_sendKey(mHubDevId, mFanSpeedKeyId, mCtrlerId);
			}
		});
		mFanModeImageBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				cmd_sendKey(mHubDevId, REMOTE_CONTROL_FAN_KEY_ID_FANMODE, mCtrlerId);
			}
		});
		// Buttons start disabled so that only keys the device has learned can be pressed;
		// fineTuneBtn enables them again.
		mPowerImageBtn.setEnabled(false);
		mFanSpeedUpImageBtn.setEnabled(false);
		mFanSpeedDownImageBtn.setEnabled(false);
		mFanModeImageBtn.setEnabled(false);		
	}
	
	@Override
	protected void fineTuneBtn(ArrayList<MultipleStrings> ir_code_list){
		// Each entry's ID is matched against the constants, and IDs that match none are ignored.
		// An empty list leaves these buttons disabled. For example, a list holding
		// IR_KEY_FAN_AIRVOLUME_UP enables speed-up and makes it send that ID. If both the speed-up
		// and air-volume-up IDs are present, the later one in the list decides what is sent.
		for(MultipleStrings ir_code : ir_code_list){
			if(ir_code.getId().equals(REMOTE_CONTROL_FAN_KEY_ID_POWER)){
				mPowerImageBtn.setEnabled(true);
			}else if(ir_code.getId().equals(REMOTE_CONTROL_FAN_KEY_ID_FANSPEED_UP) || ir_code.getId().equals(REMOTE_CONTROL_FAN_KEY_ID_AIRVOLUME_UP)){
				mFanSpeedUpImageBtn.setEnabled(true);
				mFanSpeedUpKeyId = ir_code.getId();
			}else if(ir_code.getId().equals(REMOTE_CONTROL_FAN_KEY_ID_FANSPEED_DOWN) || ir_code.getId().equals(REMOTE_CONTROL_FAN_KEY_ID_AIRVOLUME_DOWN)){
				mFanSpeedDownImageBtn.setEnabled(true);
				mFanSpeedDownKeyId = ir_code.getId();
			}else if(ir_code.getId().equals(REMOTE_CONTROL_FAN_KEY_ID_FANMODE)){
				mFanModeImageBtn.setEnabled(true);
			}else if(ir_code.getId().equals(REMOTE_CONTROL_FAN_KEY_ID_FANSPEED) || ir_code.getId().equals(REMOTE_CONTROL_FAN_KEY_ID_AIRVOLUME)){
				// A single speed or air-volume key replaces the up/down pair, so the pair is
				// hidden and the single button is shown in its place.
				mFanSpeedUpImageBtn.setVisibility(ImageButton.GONE);
				mFanSpeedDownImageBtn.setVisibility(ImageButton.GONE);
				mFanSpeedImageBtn.setVisibility(ImageButton.VISIBLE);
				mFanSpeedKeyId = ir_code.getId();
			}
		}
	}
	
}
