/*
 * Shows a TV remote-control screen whose buttons each send one IR key id through cmd_sendKey,
 * together with mHubDevId and mCtrlerId from IRRemoteControlActivity. onCreate inflates the layout
 * and then runs the init steps in order: views are looked up, click listeners attached, and every
 * button disabled. fineTuneBtn then takes a list of MultipleStrings and enables only the buttons
 * whose key id appears in it, so a key missing from the list stays unclickable. The input button
 * is the one button without a fixed key id: it sends whichever of the input or TV/AV ids the list
 * supplied last.
 */
package com.teltario.zhenaudi.zi;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.teltario.zhenaudi.R;

import java.util.ArrayList;

public class IRRemoteControlActivity_TV extends IRRemoteControlActivity {
	
	/**key ID(String)*/
	private static final String REMOTE_CONTROL_TV_KEY_ID_POWER = "IR_KEY_POWER_TOGGLE";
	private static final String REMOTE_CONTROL_TV_KEY_ID_MUTE = "IR_KEY_MUTING";
	private static final String REMOTE_CONTROL_TV_KEY_ID_CHA_UP = "IR_KEY_CHANNEL_UP";
	private static final String REMOTE_CONTROL_TV_KEY_ID_CHA_DOWN = "IR_KEY_CHANNEL_DOWN";
	private static final String REMOTE_CONTROL_TV_KEY_ID_VOL_UP = "IR_KEY_VOLUME_UP";
	private static final String REMOTE_CONTROL_TV_KEY_ID_VOL_DOWN = "IR_KEY_VOLUME_DOWN";
	private static final String REMOTE_CONTROL_TV_KEY_ID_NUM_0 = "IR_KEY_DIG_0";
	private static final String REMOTE_CONTROL_TV_KEY_ID_NUM_1 = "IR_KEY_DIG_1";
	private static final String REMOTE_CONTROL_TV_KEY_ID_NUM_2 = "IR_KEY_DIG_2";
	private static final String REMOTE_CONTROL_TV_KEY_ID_NUM_3 = "IR_KEY_DIG_3";
	private static final String REMOTE_CONTROL_TV_KEY_ID_NUM_4 = "IR_KEY_DIG_4";
	private static final String REMOTE_CONTROL_TV_KEY_ID_NUM_5 = "IR_KEY_DIG_5";
	private static final String REMOTE_CONTROL_TV_KEY_ID_NUM_6 = "IR_KEY_DIG_6";
	private static final String REMOTE_CONTROL_TV_KEY_ID_NUM_7 = "IR_KEY_DIG_7";
	private static final String REMOTE_CONTROL_TV_KEY_ID_NUM_8 = "IR_KEY_DIG_8";
	private static final String REMOTE_CONTROL_TV_KEY_ID_NUM_9 = "IR_KEY_DIG_9";
	/**
	 * Either of these two ids enables the input button; unlike the other constants they are never
	 * passed to cmd_sendKey directly, only copied into mInputKeyID by fineTuneBtn.
	 */
	private static final String REMOTE_CONTROL_TV_KEY_ID_INPUT = "IR_KEY_INPUT";
	private static final String REMOTE_CONTROL_TV_KEY_TV_AV = "IR_KEY_TV_AV";
	
	private ImageButton mPowerImageBtn = null;
	private ImageButton mInputImageBtn = null;
	private TextView mInputtext = null;
	private ImageButton mMuteImageBtn = null;
	private ImageButton mChaUpImageBtn = null;
	private ImageButton mChaDownImageBtn = null;
	private ImageButton mVolUpImageBtn = null;
	private ImageButton mVolDownImageBtn = null;
	private ImageButton mNum0ImageBtn = null;
	private ImageButton mNum1ImageBtn = null;
	private ImageButton mNum2ImageBtn = null;
	private ImageButton mNum3ImageBtn = null;
	private ImageButton mNum4ImageBtn = null;
	private ImageButton mNum5ImageBtn = null;
	private ImageButton mNum6ImageBtn = null;
	private ImageButton mNum7ImageBtn = null;
	private ImageButton mNum8ImageBtn = null;
	private ImageButton mNum9ImageBtn = null;
	/**
	 * Key id the input button sends; it starts empty and is set only by fineTuneBtn, which enables
	 * that button at the same moment, so while no input id has arrived the button stays disabled
	 * and a tap cannot send the empty id.
	 */
	private String mInputKeyID = "";
	
	/**
	 * The order matters: setContentView must come first so findViewById in initView finds the
	 * buttons, and initView must run before initListner, which calls methods on every button field
	 * and would throw on fields still null.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.remote_layout_tv);
		initData();
		initView();
		initListner();
		initProcess();
	}
	
	/**
	 * Calls the base initView first, then binds each field to its view in remote_layout_tv;
	 * mTypeId is read here, so it must already be set when initView runs.
	 */
	public void initView() {
		super.initView();
		mPowerImageBtn = (ImageButton)findViewById(R.id.ir_tv_btn_power);
		mInputImageBtn = (ImageButton)findViewById(R.id.ir_tv_btn_input);
		mInputtext = (TextView)findViewById(R.id.ir_tv_text_input);
		mMuteImageBtn = (ImageButton)findViewById(R.id.ir_tv_btn_mute);
		mChaUpImageBtn = (ImageButton)findViewById(R.id.ir_tv_cha_up);
		mChaDownImageBtn = (ImageButton)findViewById(R.id.ir_tv_cha_down);
		mVolUpImageBtn = (ImageButton)findViewById(R.id.ir_tv_btn_vol_up);
		mVolDownImageBtn = (ImageButton)findViewById(R.id.ir_tv_btn_vol_down);
		mNum0ImageBtn = (ImageButton)findViewById(R.id.ir_tv_btn_num_0);
		mNum1ImageBtn = (ImageButton)findViewById(R.id.ir_tv_btn_num_1);
		mNum2ImageBtn = (ImageButton)findViewById(R.id.ir_tv_btn_num_2);
		mNum3ImageBtn = (ImageButton)findViewById(R.id.ir_tv_btn_num_3);
		mNum4ImageBtn = (ImageButton)findViewById(R.id.ir_tv_btn_num_4);
		mNum5ImageBtn = (ImageButton)findViewById(R.id.ir_tv_btn_num_5);
		mNum6ImageBtn = (ImageButton)findViewById(R.id.ir_tv_btn_num_6);
		mNum7ImageBtn = (ImageButton)findViewById(R.id.ir_tv_btn_num_7);
		mNum8ImageBtn = (ImageButton)findViewById(R.id.ir_tv_btn_num_8);
		mNum9ImageBtn = (ImageButton)findViewById(R.id.ir_tv_btn_num_9);
		
		// With mTypeId equal to "3" the input button is removed from the layout, but initListner
		// still attaches its listener and fineTuneBtn can still enable it; it simply cannot be
		// seen or tapped.
		if (mTypeId.equals("3")) {
			mInputImageBtn.setVisibility(View.GONE);
		}
		
		// The input label is hidden in every case, whatever mTypeId holds.
		mInputtext.setVisibility(View.GONE);
	}
	
	public void initData() {
		super.initData();
	}
	
	/**
	 * Each listener passes the hub id, a key id and the controller id to cmd_sendKey; the hub and
	 * controller ids are fields read at click time, not copied here, so changes made to them later
	 * apply to later clicks.
	 */
	public void initListner() {
		super.initListner();
		mPowerImageBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				cmd_sendKey(mHubDevId, REMOTE_CONTROL_TV_KEY_ID_POWER, mCtrlerId);
			}});
		// Unlike the other listeners, this one reads mInputKeyID when clicked, so it sends
		// whichever id fineTuneBtn stored last.
		mInputImageBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				cmd_sendKey(mHubDevId, mInputKeyID, mCtrlerId);
			}});
		mMuteImageBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				cmd_sendKey(mHubDevId, REMOTE_CONTROL_TV_KEY_ID_MUTE, mCtrlerId);
			}});
		mChaUpImageBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				cmd_sendKey(mHubDevId, REMOTE_CONTROL_TV_KEY_ID_CHA_UP, mCtrlerId);
			}});
		mChaDownImageBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				cmd_sendKey(mHubDevId, REMOTE_CONTROL_TV_KEY_ID_CHA_DOWN, mCtrlerId);
			}});
		mVolUpImageBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				cmd_sendKey(mHubDevId, REMOTE_CONTROL_TV_KEY_ID_VOL_UP, mCtrlerId);
			}});
		mVolDownImageBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				cmd_sendKey(mHubDevId, REMOTE_CONTROL_TV_KEY_ID_VOL_DOWN, mCtrlerId);
			}});
		mNum0ImageBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				cmd_sendKey(mHubDevId, REMOTE_CONTROL_TV_KEY_ID_NUM_0, mCtrlerId);
			}});
		mNum1ImageBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				cmd_sendKey(mHubDevId, REMOTE_CONTROL_TV_KEY_ID_NUM_1, mCtrlerId);
			}});
		mNum2ImageBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				cmd_sendKey(mHubDevId, REMOTE_CONTROL_TV_KEY_ID_NUM_2, mCtrlerId);
			}});
		mNum3ImageBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				cmd_sendKey(mHubDevId, REMOTE_CONTROL_TV_KEY_ID_NUM_3, mCtrlerId);
			}});
		mNum4ImageBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				cmd_sendKey(mHubDevId, REMOTE_CONTROL_TV_KEY_ID_NUM_4, mCtrlerId);
			}});
		mNum5ImageBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				cmd_sendKey(mHubDevId, REMOTE_CONTROL_TV_KEY_ID_NUM_5, mCtrlerId);
			}});
		mNum6ImageBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				cmd_sendKey(mHubDevId, REMOTE_CONTROL_TV_KEY_ID_NUM_6, mCtrlerId);
			}});
		mNum7ImageBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				cmd_sendKey(mHubDevId, REMOTE_CONTROL_TV_KEY_ID_NUM_7, mCtrlerId);
			}});
		mNum8ImageBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				cmd_sendKey(mHubDevId, REMOTE_CONTROL_TV_KEY_ID_NUM_8, mCtrlerId);
			}});
		mNum9ImageBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				cmd_sendKey(mHubDevId, REMOTE_CONTROL_TV_KEY_ID_NUM_9, mCtrlerId);
			}});
		// All buttons start disabled; only fineTuneBtn turns them on, one per matching key id, so
		// any key the list lacks remains unusable.
		mPowerImageBtn.setEnabled(false);
		mInputImageBtn.setEnabled(false);
		mMuteImageBtn.setEnabled(false);
		mChaUpImageBtn.setEnabled(false);
		mChaDownImageBtn.setEnabled(false);
		mVolUpImageBtn.setEnabled(false);
		mVolDownImageBtn.setEnabled(false);
		mNum0ImageBtn.setEnabled(false);
		mNum1ImageBtn.setEnabled(false);
		mNum2ImageBtn.setEnabled(false);
		mNum3ImageBtn.setEnabled(false);
		mNum4ImageBtn.setEnabled(false);
		mNum5ImageBtn.setEnabled(false);
		mNum6ImageBtn.setEnabled(false);
		mNum7ImageBtn.setEnabled(false);
		mNum8ImageBtn.setEnabled(false);
		mNum9ImageBtn.setEnabled(false);
	}
	
	/**
	 * Enables the button for each list entry whose id equals one of the constants, compared
	 * exactly and case-sensitively; unknown ids are skipped and an empty list enables nothing. It
	 * never disables a button, so calling it again with a shorter list leaves buttons enabled by
	 * the earlier call.
	 */
	protected void fineTuneBtn(ArrayList<MultipleStrings> keyList) {
		for (MultipleStrings keyListItem : keyList) {
			if (keyListItem.getId().equals(REMOTE_CONTROL_TV_KEY_ID_POWER)) {
				mPowerImageBtn.setEnabled(true);
			} else if (keyListItem.getId().equals(REMOTE_CONTROL_TV_KEY_ID_INPUT)) {
				// The input and TV/AV ids drive the same button, and the later entry wins: a list
				// holding IR_KEY_INPUT and then IR_KEY_TV_AV leaves mInputKeyID as IR_KEY_TV_AV.
				mInputKeyID = keyListItem.getId();
				mInputImageBtn.setEnabled(true);
			} else if (keyListItem.getId().equals(REMOTE_CONTROL_TV_KEY_TV_AV)) {
				mInputKeyID = keyListItem.getId();
				mInputImageBtn.setEnabled(true);
			} else if (keyListItem.getId().equals(REMOTE_CONTROL_TV_KEY_ID_MUTE)) {
				mMuteImageBtn.setEnabled(true);
			} else if (keyListItem.getId().equals(REMOTE_CONTROL_TV_KEY_ID_CHA_UP)) {
				mChaUpImageBtn.setEnabled(true);
			} else if (keyListItem.getId().equals(REMOTE_CONTROL_TV_KEY_ID_CHA_DOWN)) {
				mChaDownImageBtn.setEnabled(true);
			} else if (keyListItem.getId().equals(REMOTE_CONTROL_TV_KEY_ID_VOL_UP)) {
				mVolUpImageBtn.setEnabled(true);
			} else if (keyListItem.getId().equals(REMOTE_CONTROL_TV_KEY_ID_VOL_DOWN)) {
				mVolDownImageBtn.setEnabled(true);
			} else if (keyListItem.getId().equals(REMOTE_CONTROL_TV_KEY_ID_NUM_0)) {
				mNum0ImageBtn.setEnabled(true);
			} else if (keyListItem.getId().equals(REMOTE_CONTROL_TV_KEY_ID_NUM_1)) {
				mNum1ImageBtn.setEnabled(true);
			} else if (keyListItem.getId().equals(REMOTE_CONTROL_TV_KEY_ID_NUM_2)) {
				mNum2ImageBtn.setEnabled(true);
			} else if (keyListItem.getId().equals(REMOTE_CONTROL_TV_KEY_ID_NUM_3)) {
				mNum3ImageBtn.setEnabled(true);
			} else if (keyListItem.getId().equals(REMOTE_CONTROL_TV_KEY_ID_NUM_4)) {
				mNum4ImageBtn.setEnabled(true);
			} else if (keyListItem.getId().equals(REMOTE_CONTROL_TV_KEY_ID_NUM_5)) {
				mNum5ImageBtn.setEnabled(true);
			} else if (keyListItem.getId().equals(REMOTE_CONTROL_TV_KEY_ID_NUM_6)) {
				mNum6ImageBtn.setEnabled(true);
			} else if (keyListItem.getId().equals(REMOTE_CONTROL_TV_KEY_ID_NUM_7)) {
				mNum7ImageBtn.setEnabled(true);
			} else if (keyListItem.getId().equals(REMOTE_CONTROL_TV_KEY_ID_NUM_8)) {
				mNum8ImageBtn.setEnabled(true);
			} else if (keyListItem.getId().equals(REMOTE_CONTROL_TV_KEY_ID_NUM_9)) {
				mNum9ImageBtn.setEnabled(true);
			}
		}
	}
}
