/*
 * Shows a generic remote screen built from the common init sequence. Its add-custom bar is
 * disabled and greyed when the hub device's stored status is 0. onStart points the GatewayProxy
 * singleton's connector callback at this activity, and it shows a hint dialog only on the first
 * start.
 */
package com.teltario.zhenaudi.zi;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.teltario.zhenaudi.R;
import com.teltario.zhenaudi.datastore.SmartHomeSQL;
import com.teltario.zhenaudi.gateway.GatewayProxy;

public class IRRemoteControlActivity_Others extends IRRemoteControlActivity {
	
	public static final int ZI_FLOW_ISFINISH = 107;
	
	private SharedPreferences setting;
	
	private ImageView mAddButtom = null;
	private LinearLayout mBarLayout = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	
		setContentView(R.layout.remote_layout_others);
		
		this.initData();
		this.initView();
		this.initListner();
		this.initProcess();
	}	
	
	@Override
	public void onStart() {	
		super.onStart();

		// This is reassigned on every start, so gateway callbacks go to whichever remote screen
		// started most recently.
		GatewayProxy.getInstance().m_cbGatewayConnector = this;
		
		setting = getPreferences(Activity.MODE_PRIVATE);
		SharedPreferences.Editor editor = setting.edit();
		
		// A missing "isfirst" flag defaults to true, so the hint appears once. The flag is then
		// saved as false with apply, which writes in the background. getPreferences is private to
		// this activity.
		if(setting.getBoolean("isfirst", true)){
			infoDlg();
			editor.putBoolean("isfirst", false);
			editor.apply();
		}
	}	
	
	@Override
	public void initView(){
		super.initView();
		
		this.switch2KBK();
		
		mAddButtom = (ImageView)findViewById(R.id.ir_bar_btn_add_custom);
		mBarLayout = (LinearLayout)findViewById(R.id.ir_bar);
		
		// mHubDevId must parse as an integer, otherwise parseInt throws NumberFormatException.
		if(new SmartHomeSQL().getDeviceById(Integer.parseInt(mHubDevId)).getStatus()==0){
			mAddButtom.setEnabled(false);
			mBarLayout.setBackgroundColor(this.getResources().getColor(R.color.gray));
		}
		
		// Tells the launching activity that the flow finished with code 107.
		setResult(ZI_FLOW_ISFINISH);
	}	
	
	@Override
	public void initData(){
		super.initData();
	}	
	
	@Override
	public void initListner(){		
		super.initListner();
	}
	
	private void infoDlg(){
		LayoutInflater lf=LayoutInflater.from(mActivity);
		View dialogView = lf.inflate(R.layout.dialog_kbk_hint,null);
		AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(mActivity);
		// The OK button only closes the dialog; its listener does nothing else.
		dialogBuilder.setView(dialogView).setNegativeButton("OK", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {	

			}
		}).show();
	}	
	
}
