/*
 * Builds a projector remote screen with six buttons, each sending one fixed IR key ID through
 * cmd_sendKey along with the inherited hub and controller IDs. onCreate sets the layout and runs
 * initData, initView, initListner and initProcess in order. initListner attaches the listeners and
 * then disables every button. fineTuneBtn re-enables only those buttons whose key ID appears in
 * the learned code list.
 */
package com.teltario.zhenaudi.zi;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;

import com.teltario.zhenaudi.R;

import java.util.ArrayList;

public class IRRemoteControlActivity_Projector extends IRRemoteControlActivity {

	/**
	 * Each ID is both sent to the hub and compared in fineTuneBtn, so one string has to serve both
	 * uses.
	 */
	private final static String REMOTE_CONTROL_PROJECTOR_KEY_ID_POWER		= "IR_KEY_POWER_TOGGLE";
	private final static String REMOTE_CONTROL_PROJECTOR_KEY_ID_INPUT		= "IR_KEY_INPUT_AV";
	private final static String REMOTE_CONTROL_PROJECTOR_KEY_ID_ZOOM_IN		= "IR_KEY_ZOOM_IN";
	private final static String REMOTE_CONTROL_PROJECTOR_KEY_ID_ZOOM_OUT	= "IR_KEY_ZOOM_OUT";
	private final static String REMOTE_CONTROL_PROJECTOR_KEY_ID_VOL_UP		= "IR_KEY_VOLUME_UP";
	private final static String REMOTE_CONTROL_PROJECTOR_KEY_ID_VOL_DOWN	= "IR_KEY_VOLUME_DOWN";

	private ImageButton mPowerImageBtn = null;
	private ImageButton mInputImageBtn = null;
	private ImageButton mZoomInImageBtn = null;
	private ImageButton mZoomOutImageBtn = null;
	private ImageButton mVolUpImageBtn = null;
	private ImageButton mVolDownImageBtn = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.remote_layout_projector);

		this.initData();
		// initView has to run before initListner, because the listeners are attached to the
		// buttons it finds; the reverse order would dereference null fields.
		this.initView();
		this.initListner();
		this.initProcess();
	}	

	@Override
	public void initView(){
		super.initView();
		mPowerImageBtn = (ImageButton) findViewById(R.id.ir_projector_btn_power);
		mInputImageBtn = (ImageButton) findViewById(R.id.ir_projector_btn_input);
		mZoomInImageBtn = (ImageButton) findViewById(R.id.ir_prjector_zoom_in);
		mZoomOutImageBtn = (ImageButton) findViewById(R.id.ir_prjector_zoom_out);
		mVolUpImageBtn = (ImageButton) findViewById(R.id.ir_prjector_btn_vol_up);
		mVolDownImageBtn = (ImageButton) findViewById(R.id.ir_prjector_btn_vol_down);
	}
	
	@Override
	public void initData(){
		super.initData();
	}	

	@Override
	public void initListner(){	
		super.initListner();
		// Each listener sends its own constant, so what a button sends never depends on the
		// learned list. The list only controls whether the button is enabled.
		mPowerImageBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				cmd_sendKey(mHubDevId, REMOTE_CONTROL_PROJECTOR_KEY_ID_POWER, mCtrlerId);
			}
		});
		mInputImageBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				cmd_sendKey(mHubDevId, REMOTE_CONTROL_PROJECTOR_KEY_ID_INPUT, mCtrlerId);
			}
		});
		mZoomInImageBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				cmd_sendKey(mHubDevId, REMOTE_CONTROL_PROJECTOR_KEY_ID_ZOOM_IN, mCtrlerId);
			}
		});
		mZoomOutImageBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				cmd_sendKey(mHubDevId, REMOTE_CONTROL_PROJECTOR_KEY_ID_ZOOM_OUT, mCtrlerId);
			}
		});
		mVolUpImageBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				cmd_sendKey(mHubDevId, REMOTE_CONTROL_PROJECTOR_KEY_ID_VOL_UP, mCtrlerId);
			}
		});
		mVolDownImageBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				cmd_sendKey(mHubDevId, REMOTE_CONTROL_PROJECTOR_KEY_ID_VOL_DOWN, mCtrlerId);
			}
		});
		
		// Disabling happens after the listeners are attached, so a button becomes usable only once
		// fineTuneBtn confirms its key.
		mPowerImageBtn.setEnabled(false);
		mInputImageBtn.setEnabled(false);
		mZoomInImageBtn.setEnabled(false);
		mZoomOutImageBtn.setEnabled(false);
		mVolUpImageBtn.setEnabled(false);
		mVolDownImageBtn.setEnabled(false);
	}

	@Override
	protected void fineTuneBtn(ArrayList<MultipleStrings> ir_code_list) {
		// Each entry enables at most one button, and IDs that match none are ignored. For example,
		// a list of IR_KEY_VOLUME_UP and IR_KEY_POWER_TOGGLE enables volume-up and power while the
		// other four stay disabled. Duplicate entries just enable the same button again, and an
		// empty list leaves all six disabled.
		for(MultipleStrings ir_code : ir_code_list){
			if(ir_code.getId().equals(REMOTE_CONTROL_PROJECTOR_KEY_ID_POWER)){
				mPowerImageBtn.setEnabled(true);
			}else if(ir_code.getId().equals(REMOTE_CONTROL_PROJECTOR_KEY_ID_INPUT)){
				mInputImageBtn.setEnabled(true);
			}else if(ir_code.getId().equals(REMOTE_CONTROL_PROJECTOR_KEY_ID_ZOOM_IN)){
				mZoomInImageBtn.setEnabled(true);
			}else if(ir_code.getId().equals(REMOTE_CONTROL_PROJECTOR_KEY_ID_ZOOM_OUT)){
				mZoomOutImageBtn.setEnabled(true);
			}else if(ir_code.getId().equals(REMOTE_CONTROL_PROJECTOR_KEY_ID_VOL_UP)){
				mVolUpImageBtn.setEnabled(true);
			}else if(ir_code.getId().equals(REMOTE_CONTROL_PROJECTOR_KEY_ID_VOL_DOWN)){
				mVolDownImageBtn.setEnabled(true);
			}
		}
	}
	
}
