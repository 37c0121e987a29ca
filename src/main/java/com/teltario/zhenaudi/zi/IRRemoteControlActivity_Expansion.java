/*
 * Shows a four-button expansion remote for power, mute and volume up and down, using the same
 * set-up order as the other remote screens. onCreate sets the layout before binding views, and
 * initListner attaches a send-key handler to each button and then disables it. fineTuneBtn
 * re-enables only the buttons whose key id appears in the list it receives.
 */
package com.teltario.zhenaudi.zi;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;

import com.teltario.zhenaudi.R;

import java.util.ArrayList;

public class IRRemoteControlActivity_Expansion extends
		IRRemoteControlActivity {

	/**
	 * These are the ids that cmd_sendKey sends and that fineTuneBtn compares against entry ids.
	 */
	private static final String REMOTE_CONTROL_EXPANSION_KEY_ID_POWER = "IR_KEY_POWER_TOGGLE";
	private static final String REMOTE_CONTROL_EXPANSION_KEY_ID_MUTE = "IR_KEY_MUTING";
	private static final String REMOTE_CONTROL_EXPANSION_KEY_ID_VOL_UP = "IR_KEY_VOLUME_UP";
	private static final String REMOTE_CONTROL_EXPANSION_KEY_ID_VOL_DOWN = "IR_KEY_VOLUME_DOWN";
	
	private ImageButton mPowerImageBtn = null;
	private ImageButton mMuteImageBtn = null;
	private ImageButton mVolUpImageBtn = null;
	private ImageButton mVolDownImageBtn = null;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// findViewById in initView needs this layout in place first.
		setContentView(R.layout.remote_layout_expansion);

		initData();
		initView();
		initListner();
		initProcess();
	}

	public void initView() {
		super.initView();

		mPowerImageBtn = (ImageButton) findViewById(R.id.ir_expansion_btn_power);
		mMuteImageBtn = (ImageButton) findViewById(R.id.ir_expansion_btn_mute);
		mVolUpImageBtn = (ImageButton) findViewById(R.id.ir_expansion_btn_vol_up);
		mVolDownImageBtn = (ImageButton) findViewById(R.id.ir_expansion_btn_vol_down);
		
	}

	public void initData() {
		super.initData();
		
	}

	/**
	 * Each handler sends its key id with the hub and controller ids as read at click time, and the
	 * buttons are then disabled until fineTuneBtn enables them.
	 */
	public void initListner() {
		super.initListner();

		mPowerImageBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				cmd_sendKey(mHubDevId, REMOTE_CONTROL_EXPANSION_KEY_ID_POWER, mCtrlerId);
			}
		});

		mMuteImageBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				cmd_sendKey(mHubDevId, REMOTE_CONTROL_EXPANSION_KEY_ID_MUTE, mCtrlerId);
			}
		});

		mVolUpImageBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				cmd_sendKey(mHubDevId, REMOTE_CONTROL_EXPANSION_KEY_ID_VOL_UP, mCtrlerId);
			}
		});
		
		mVolDownImageBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				cmd_sendKey(mHubDevId, REMOTE_CONTROL_EXPANSION_KEY_ID_VOL_DOWN, mCtrlerId);
			}
		});
		
		
		mPowerImageBtn.setEnabled(false);
		mMuteImageBtn.setEnabled(false);
		mVolUpImageBtn.setEnabled(false);
		mVolDownImageBtn.setEnabled(false);
	}

	/**
	 * Only enables buttons and never disables them. For example, the ids IR_KEY_VOLUME_UP and
	 * IR_KEY_PLAY enable just volume up, since IR_KEY_PLAY matches no constant here. Entry ids
	 * must be non-null.
	 */
	protected void fineTuneBtn(ArrayList<MultipleStrings> listGot) {
		for (MultipleStrings s : listGot) {
			if (s.getId().equals(REMOTE_CONTROL_EXPANSION_KEY_ID_POWER)) {
				mPowerImageBtn.setEnabled(true);
			} else if (s.getId().equals(REMOTE_CONTROL_EXPANSION_KEY_ID_MUTE)){
				mMuteImageBtn.setEnabled(true);
			} else if (s.getId().equals(REMOTE_CONTROL_EXPANSION_KEY_ID_VOL_UP)){
				mVolUpImageBtn.setEnabled(true);
			} else if (s.getId().equals(REMOTE_CONTROL_EXPANSION_KEY_ID_VOL_DOWN)){
				mVolDownImageBtn.setEnabled(true);
			}
		}
	}
}
