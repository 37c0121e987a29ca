/*
 * Shows a DVD remote screen whose sixteen image buttons each send one fixed key id through the
 * inherited cmd_sendKey, along with the inherited mHubDevId and mCtrlerId. onCreate inflates the
 * layout and then runs initData, initView, initListner and initProcess in that order. initView
 * binds the button fields, and initListner attaches the click handlers and then disables every
 * button. fineTuneBtn later turns back on only the buttons whose key id appears in the list it
 * receives, so the screen offers only the keys that list names.
 */
package com.teltario.zhenaudi.zi;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;

import com.teltario.zhenaudi.R;

import java.util.ArrayList;

public class IRRemoteControlActivity_DVD extends IRRemoteControlActivity {

	/**
	 * Each constant is sent by exactly one button and is also matched against entry ids in
	 * fineTuneBtn; the eject button uses the IR_KEY_BACK id below.
	 */
	private static final String REMOTE_CONTROL_TV_KEY_ID_POWER = "IR_KEY_POWER_TOGGLE";
	private static final String REMOTE_CONTROL_TV_KEY_ID_EJECT = "IR_KEY_BACK";
	private static final String REMOTE_CONTROL_TV_KEY_ID_PAUSE = "IR_KEY_PAUSE";
	private static final String REMOTE_CONTROL_TV_KEY_ID_PLAY = "IR_KEY_PLAY";
	private static final String REMOTE_CONTROL_TV_KEY_ID_STOP = "IR_KEY_STOP";
	private static final String REMOTE_CONTROL_TV_KEY_ID_VOL_UP = "IR_KEY_VOLUME_UP";
	private static final String REMOTE_CONTROL_TV_KEY_ID_VOL_DOWN = "IR_KEY_VOLUME_DOWN";
	private static final String REMOTE_CONTROL_TV_KEY_ID_FAST_FORWARD = "IR_KEY_SKIP_FORWARD";
	private static final String REMOTE_CONTROL_TV_KEY_ID_FAST_BACKWARD = "IR_KEY_SKIP_REVERSE";
	private static final String REMOTE_CONTROL_TV_KEY_ID_NEXTSECTION = "IR_KEY_NEXT";
	private static final String REMOTE_CONTROL_TV_KEY_ID_LASTSECTION = "IR_KEY_PREVIOUS";
	private static final String REMOTE_CONTROL_TV_KEY_ID_DIR_UP = "IR_KEY_CURSOR_UP";
	private static final String REMOTE_CONTROL_TV_KEY_ID_DIR_DOWN = "IR_KEY_CURSOR_DOWN";
	private static final String REMOTE_CONTROL_TV_KEY_ID_DIR_RIGHT = "IR_KEY_CURSOR_RIGHT";
	private static final String REMOTE_CONTROL_TV_KEY_ID_DIR_LEFT = "IR_KEY_CURSOR_LEFT";
	private static final String REMOTE_CONTROL_TV_KEY_ID_OK = "IR_KEY_OK";

	/**
	 * These stay null until initView assigns them; initListner and fineTuneBtn dereference them,
	 * so both must run after initView.
	 */
	private ImageButton mPowerImageBtn = null;
	private ImageButton mEjectImageBtn = null;
	private ImageButton mPauseImageBtn = null;
	private ImageButton mPlayImageBtn = null;
	private ImageButton mStopImageBtn = null;
	private ImageButton mVolUpImageBtn = null;
	private ImageButton mVolDownImageBtn = null;
	private ImageButton mFastForwardImageBtn = null;
	private ImageButton mFastBackwardImageBtn = null;
	private ImageButton mNextSectionImageBtn = null;
	private ImageButton mLastSectionImageBtn = null;
	private ImageButton mDirUpImageBtn = null;
	private ImageButton mDirDownImageBtn = null;
	private ImageButton mDirRightImageBtn = null;
	private ImageButton mDirLeftImageBtn = null;
	private ImageButton mOKImageBtn = null;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set before initView, because findViewById only finds views in the
		// content view inflated here.
		setContentView(R.layout.remote_layout_dvd);

		initData();
		// initView must come before initListner, which calls setOnClickListener on the fields this
		// step fills.
		initView();
		initListner();
		initProcess();
	}

	/**
	 * Runs the parent's view setup first, then binds each field by id. The cast assumes each id is
	 * an ImageButton in remote_layout_dvd; an id missing from the layout leaves its field null,
	 * and initListner then throws a NullPointerException.
	 */
	public void initView() {
		super.initView();
		mPowerImageBtn = (ImageButton) findViewById(R.id.ir_dvd_btn_power);
		mEjectImageBtn = (ImageButton) findViewById(R.id.ir_dvd_btn_eject);
		mPauseImageBtn = (ImageButton) findViewById(R.id.ir_dvd_btn_pause);
		mPlayImageBtn = (ImageButton) findViewById(R.id.ir_dvd_btn_play);
		mStopImageBtn = (ImageButton) findViewById(R.id.ir_dvd_btn_stop);
		mVolUpImageBtn = (ImageButton) findViewById(R.id.ir_dvd_btn_vol_up);
		mVolDownImageBtn = (ImageButton) findViewById(R.id.ir_dvd_btn_vol_down);
		mFastForwardImageBtn = (ImageButton) findViewById(R.id.ir_dvd_btn_fastforward);
		mFastBackwardImageBtn = (ImageButton) findViewById(R.id.ir_dvd_btn_fastbackward);
		mNextSectionImageBtn = (ImageButton) findViewById(R.id.ir_dvd_btn_nextsection);
		mLastSectionImageBtn = (ImageButton) findViewById(R.id.ir_dvd_btn_lastsection);
		mDirUpImageBtn = (ImageButton) findViewById(R.id.ir_dvd_btn_dir_up);
		mDirDownImageBtn = (ImageButton) findViewById(R.id.ir_dvd_btn_dir_down);
		mDirRightImageBtn = (ImageButton) findViewById(R.id.ir_dvd_btn_dir_right);
		mDirLeftImageBtn = (ImageButton) findViewById(R.id.ir_dvd_btn_dir_left);
		mOKImageBtn = (ImageButton) findViewById(R.id.ir_dvd_btn_dir_ok);
	}

	public void initData() {
		super.initData();

	}

	/**
	 * Runs the parent's listener setup, then gives each button a handler for its own key id, then
	 * disables every button.
	 */
	public void initListner() {
		super.initListner();

		// The handler reads mHubDevId and mCtrlerId when the click happens, not when it is
		// registered, so it uses whatever values the inherited fields hold at that moment.
		mPowerImageBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				cmd_sendKey(mHubDevId, REMOTE_CONTROL_TV_KEY_ID_POWER, mCtrlerId);
			}
		});

		mEjectImageBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				cmd_sendKey(mHubDevId, REMOTE_CONTROL_TV_KEY_ID_EJECT, mCtrlerId);
			}
		});

		mPauseImageBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				cmd_sendKey(mHubDevId, REMOTE_CONTROL_TV_KEY_ID_PAUSE, mCtrlerId);
			}
		});

		mPlayImageBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				cmd_sendKey(mHubDevId, REMOTE_CONTROL_TV_KEY_ID_PLAY, mCtrlerId);
			}
		});

		mStopImageBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				cmd_sendKey(mHubDevId, REMOTE_CONTROL_TV_KEY_ID_STOP, mCtrlerId);
			}
		});

		mVolUpImageBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				cmd_sendKey(mHubDevId, REMOTE_CONTROL_TV_KEY_ID_VOL_UP, mCtrlerId);
			}
		});

		mVolDownImageBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				cmd_sendKey(mHubDevId, REMOTE_CONTROL_TV_KEY_ID_VOL_DOWN, mCtrlerId);
			}
		});

		mFastForwardImageBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				cmd_sendKey(mHubDevId, REMOTE_CONTROL_TV_KEY_ID_FAST_FORWARD, mCtrlerId);
			}
		});

		mFastBackwardImageBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				cmd_sendKey(mHubDevId, REMOTE_CONTROL_TV_KEY_ID_FAST_BACKWARD, mCtrlerId);
			}
		});

		mNextSectionImageBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				cmd_sendKey(mHubDevId, REMOTE_CONTROL_TV_KEY_ID_NEXTSECTION, mCtrlerId);
			}
		});

		mLastSectionImageBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				cmd_sendKey(mHubDevId, REMOTE_CONTROL_TV_KEY_ID_LASTSECTION, mCtrlerId);
			}
		});

		mDirUpImageBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				cmd_sendKey(mHubDevId, REMOTE_CONTROL_TV_KEY_ID_DIR_UP, mCtrlerId);
			}
		});

		mDirDownImageBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				cmd_sendKey(mHubDevId, REMOTE_CONTROL_TV_KEY_ID_DIR_DOWN, mCtrlerId);
			}
		});

		mDirRightImageBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				cmd_sendKey(mHubDevId, REMOTE_CONTROL_TV_KEY_ID_DIR_RIGHT, mCtrlerId);
			}
		});

		mDirLeftImageBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				cmd_sendKey(mHubDevId, REMOTE_CONTROL_TV_KEY_ID_DIR_LEFT, mCtrlerId);
			}
		});

		mOKImageBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				cmd_sendKey(mHubDevId, REMOTE_CONTROL_TV_KEY_ID_OK, mCtrlerId);
			}
		});
		        
		// Disabling comes after the handlers are attached, so a button is inert until fineTuneBtn
		// enables it, even though it already has a listener.
		mPowerImageBtn.setEnabled(false);
		mEjectImageBtn.setEnabled(false);
		mPauseImageBtn.setEnabled(false);
		mPlayImageBtn.setEnabled(false);
		mStopImageBtn.setEnabled(false);
		mVolUpImageBtn.setEnabled(false);
		mVolDownImageBtn.setEnabled(false);
		mFastForwardImageBtn.setEnabled(false);
		mFastBackwardImageBtn.setEnabled(false);
		mNextSectionImageBtn.setEnabled(false);
		mLastSectionImageBtn.setEnabled(false);
		mDirUpImageBtn.setEnabled(false);
		mDirDownImageBtn.setEnabled(false);
		mDirRightImageBtn.setEnabled(false);
		mDirLeftImageBtn.setEnabled(false);
		mOKImageBtn.setEnabled(false);
	}

	/**
	 * Enables the button for each entry whose getId equals one of the key constants; it never
	 * disables anything, so buttons enabled by an earlier call stay enabled. For example, a list
	 * with ids IR_KEY_PLAY, IR_KEY_MUTING and IR_KEY_PLAY enables only the play button: the second
	 * id matches no constant, and the repeat sets the same state again. Each entry's getId must be
	 * non-null, since equals is called on it.
	 */
	protected void fineTuneBtn(ArrayList<MultipleStrings> listGot) {
		// The chain is tested in order for each entry, and at most one branch fires because the
		// sixteen constants are distinct strings.
		for (MultipleStrings s : listGot) {
			if (s.getId().equals(REMOTE_CONTROL_TV_KEY_ID_POWER)) {
				mPowerImageBtn.setEnabled(true);
			} else if (s.getId().equals(REMOTE_CONTROL_TV_KEY_ID_EJECT)){
				mEjectImageBtn.setEnabled(true);
			} else if (s.getId().equals(REMOTE_CONTROL_TV_KEY_ID_PAUSE)){
				mPauseImageBtn.setEnabled(true);
			} else if (s.getId().equals(REMOTE_CONTROL_TV_KEY_ID_PLAY)){
				mPlayImageBtn.setEnabled(true);
			} else if (s.getId().equals(REMOTE_CONTROL_TV_KEY_ID_STOP)){
				mStopImageBtn.setEnabled(true);
			} else if (s.getId().equals(REMOTE_CONTROL_TV_KEY_ID_VOL_UP)){
				mVolUpImageBtn.setEnabled(true);
			} else if (s.getId().equals(REMOTE_CONTROL_TV_KEY_ID_VOL_DOWN)){
				mVolDownImageBtn.setEnabled(true);
			} else if (s.getId().equals(REMOTE_CONTROL_TV_KEY_ID_FAST_FORWARD)){
				mFastForwardImageBtn.setEnabled(true);
			} else if (s.getId().equals(REMOTE_CONTROL_TV_KEY_ID_FAST_BACKWARD)){
				mFastBackwardImageBtn.setEnabled(true);
			} else if (s.getId().equals(REMOTE_CONTROL_TV_KEY_ID_NEXTSECTION)){
				mNextSectionImageBtn.setEnabled(true);
			} else if (s.getId().equals(REMOTE_CONTROL_TV_KEY_ID_LASTSECTION)){
				mLastSectionImageBtn.setEnabled(true);
			} else if (s.getId().equals(REMOTE_CONTROL_TV_KEY_ID_DIR_UP)){
				mDirUpImageBtn.setEnabled(true);
			} else if (s.getId().equals(REMOTE_CONTROL_TV_KEY_ID_DIR_DOWN)){
				mDirDownImageBtn.setEnabled(true);
			} else if (s.getId().equals(REMOTE_CONTROL_TV_KEY_ID_DIR_RIGHT)){
				mDirRightImageBtn.setEnabled(true);
			} else if (s.getId().equals(REMOTE_CONTROL_TV_KEY_ID_DIR_LEFT)){
				mDirLeftImageBtn.setEnabled(true);
			} else if (s.getId().equals(REMOTE_CONTROL_TV_KEY_ID_OK)){
				mOKImageBtn.setEnabled(true);
			} 

		}
	}
}
