/*
 * Lists kinds of remote-control devices and, when one is tapped, opens the matching setup screen
 * with the caller's device id and the chosen type code, waiting for a result. onCreate builds the
 * list and schedules a step one second later that registers the receivers again if the screen is
 * still resumed, then starts the remote sync timer when the gateway is connected. While resumed,
 * three broadcast receivers listen for gateway connectivity, remote sync and background-disconnect
 * notices. A connectivity notice toggles a disconnected banner and ends the progress dialog. A
 * disconnect notice received while in the background asks the background service to reconnect.
 */
package com.teltario.zhenaudi.zi;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.teltario.zhenaudi.BaseActivity;
import com.teltario.zhenaudi.R;
import com.teltario.zhenaudi.account.AccountManager;
import com.teltario.zhenaudi.adapter.BtnListAdapter;
import com.teltario.zhenaudi.common.GlobalProperty;
import com.teltario.zhenaudi.datastore.BGDelayDisconnectionSrv;
import com.teltario.zhenaudi.dialog.ZenDialogHelp;
import com.teltario.zhenaudi.gateway.GatewayProxy;
import com.teltario.zhenaudi.service.SyncRemoteTimerManager;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class CreatControllerActivity extends BaseActivity {

	/**
	 * Type codes sent as the TYPE_ID extra; onItemClick sends "2" to the smart picker, "0" to
	 * key-by-key setup and every other code to learning mode, while initView lists only TV, AC,
	 * set-top box, expansion machine, DVD, fan, projector and others.
	 */
	public static final String TYPE_OTHERS = "0";//others
	public static final String TYPE_TV = "1";//TV 
	public static final String TYPE_AC = "2";//Air conditioner
	public static final String TYPE_SET_TOP_BOX = "3";//set top box
	public static final String TYPE_EXPANSION_MACHIINE = "4";//expasion machine 
	public static final String TYPE_DVD= "5";//DVD
	public static final String TYPE_MP3= "6";//MP3
	public static final String TYPE_GAME_CONSOLE= "7";//Game console
	public static final String TYPE_FAN= "8";//Fan
	public static final String TYPE_PROJECTOR= "9";//Projector
	public static final String TYPE_ROBOT= "10";//Robot
	/**
	 * Created in initData, shown while a reconnect is pending, and dismissed by updateConnectivity
	 * and onDestroy.
	 */
	ProgressDialog mDlgProgress;
	/**
	 * True from onResume until onPause; the delayed runnable checks it so it registers receivers
	 * only while the screen is in front.
	 */
	private boolean mIsResumed = false;
	private RelativeLayout mConnectivityLayout;
	private ListView mTypesListView = null;
	private AdapterView.OnItemClickListener mTypesListViewButtonClickListener = null;
	private BtnListAdapter mTypesListAdapter = null;

	/**
	 * Static, so it is shared by every instance; initData points it at the newest instance, and
	 * the launch methods return early once it has been cleared.
	 */
	private static WeakReference<Activity> mActivity;

	@Override
	protected void onResume() {
		super.onResume();
		mIsResumed = true;
		AccountManager.getInstance().setActivity(this);//gateway
		// Each receiver registered here is unregistered in onPause, and unregisterReceiver throws
		// IllegalArgumentException for a receiver that is not registered, so the two lists must
		// stay in step.
		IntentFilter intentFilter = new IntentFilter("com.teltario.zhenaudi.datastore.DatastoreService.GatewayConnectivity"); //connect checking
		intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
		registerReceiver(connectivityBroadcastReceiver,intentFilter);
		new IntentFilter("com.teltario.zhenaudi.datastore.DatastoreService.UserVerify")
				.addCategory(Intent.CATEGORY_DEFAULT);
		intentFilter = new IntentFilter("com.teltario.zhenaudi.datastore.DatastoreService.syncRemote");
		intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
		registerReceiver(myBroadcastReceiver, intentFilter);
		intentFilter = new IntentFilter("com.teltario.zhenaudi.datastore.DatastoreService.BGDelayDisconnectionSrv");
 		intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
 		registerReceiver(delayDisconnectBroadcastReceiver, intentFilter);
	}
	
	@Override
	public void onPause() {
		super.onPause();
		mIsResumed = false;
		
		unregisterReceiver(myBroadcastReceiver);
		unregisterReceiver(connectivityBroadcastReceiver);
		unregisterReceiver(delayDisconnectBroadcastReceiver);
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	protected void onDestroy() {
		// Dismissing here keeps the dialog window from outliving the activity.
		if ( mDlgProgress != null )
        	mDlgProgress.dismiss();
		super.onDestroy();	
	}
		
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.setBarMenu(BarMenu.BACK_BUTTON);
		super.setTitle(getString(R.string.ir_add_remote_control));
		setContentView(R.layout.activity_create_controller);	
		AccountManager.getInstance().setActivity(this); // gateway
		
    	// initData must come first because initView reads mActivity, and initListener needs the
    	// list view that initView looks up.
    	initData();
		initView();
		initListener();		
		delayResetBackgroundService();
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request code 106 is used for every launch; a child screen returning result code 107
		// closes this screen as well, ending the whole setup flow.
		if ( resultCode == 107 )
			finish();
	}
	
	private void initView() {
		mNormalLayout.setBackgroundColor(getResources().getColor(R.color.login_background));
		mTitle.setTextColor(getResources().getColor(R.color.white));
		mBack.setImageResource(R.drawable.back_icon_white);
		mInformation.setImageResource(R.drawable.information_icon_white);
		mConnectivityLayout = (RelativeLayout) findViewById(R.id.connectivityLayout);		
			
		mTypesListView = (ListView) findViewById(R.id.type_list);
		// The adapter starts on an empty list and is filled below with clear, addAll and a change
		// notice.
		ArrayList<MultipleStrings> listTypes = new ArrayList<MultipleStrings>();
		mTypesListAdapter = new BtnListAdapter(this, R.layout.activity_learning_mode, listTypes);
		mTypesListView.setAdapter(mTypesListAdapter);

		//List of devices
		ArrayList<MultipleStrings> btnListItem = new ArrayList<MultipleStrings>();
		// initData set the reference to this instance just before, so get returns a live activity
		// here.
		Activity activity = mActivity.get();
		
		btnListItem.add(new MultipleStrings(activity.getString(R.string.tv), TYPE_TV));
		btnListItem.add(new MultipleStrings(activity.getString(R.string.ac), TYPE_AC));
		btnListItem.add(new MultipleStrings(activity.getString(R.string.set_top_box), TYPE_SET_TOP_BOX));
		btnListItem.add(new MultipleStrings(activity.getString(R.string.expansion_machine), TYPE_EXPANSION_MACHIINE));
		btnListItem.add(new MultipleStrings(activity.getString(R.string.dvd), TYPE_DVD));
		btnListItem.add(new MultipleStrings(activity.getString(R.string.fan), TYPE_FAN));
		btnListItem.add(new MultipleStrings(activity.getString(R.string.projector), TYPE_PROJECTOR));
		btnListItem.add(new MultipleStrings(activity.getString(R.string.others), TYPE_OTHERS));
		mTypesListAdapter.clear();
		mTypesListAdapter.addAll(btnListItem);
		mTypesListAdapter.notifyDataSetChanged();
	}
	
	private void initData() {
		mActivity = new WeakReference<Activity>(this);
		mDlgProgress = new ProgressDialog(this);
	}

	private void initListener() {
		mTypesListViewButtonClickListener = new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {

				// The row's id picks the route, e.g. the AC row yields "2" and goes to
				// smartpicker, the Others row yields "0" and goes to keybykey, and TV yields "1"
				// and goes to smartlearing.
				MultipleStrings type = mTypesListAdapter.getItem(position);
				String typeId = type.getId();
				if (typeId.equals(TYPE_AC)) {
					smartpicker(typeId); //AC 
				} else if (typeId.equals(TYPE_OTHERS)) {
					keybykey(typeId);// others
				} else {
					smartlearing(typeId);//other equipment direct into the study interface
				}
			}
		};
		mTypesListView.setOnItemClickListener(mTypesListViewButtonClickListener);
		
	}
	
	private void smartpicker( final String TypeId ) {
		if ( mActivity.get() == null )
			return;
		setSameBaseActivityTransport(true);
		Bundle bundle = new Bundle();
		// The intent that started this screen must carry extras; a missing DEVICE_ID key reads as
		// 0.
		bundle.putInt("DEVICE_ID", mActivity.get().getIntent().getExtras().getInt("DEVICE_ID"));
		bundle.putString("TYPE_ID", TypeId);
		Intent intent = new Intent(this, SmartPickerActivity.class);
		intent.putExtras(bundle);
		startActivityForResult(intent, 106);
	}
	
	private void smartlearing( final String TypeId ) {
	     //IR active learning
		if ( mActivity.get() == null )
			return;
		setSameBaseActivityTransport(true);
		Bundle bundle = new Bundle();
		bundle.putInt("DEVICE_ID", mActivity.get().getIntent().getExtras().getInt("DEVICE_ID"));
		bundle.putString("TYPE_ID", TypeId);

		Intent intent = new Intent(this, LearningModeActivity.class);
		intent.putExtras(bundle);
		startActivityForResult(intent, 106);
	}
	   private void keybykey( final String TypeId ) {
			//customize an infrared remote control
			if ( mActivity.get() == null )
				return;
			setSameBaseActivityTransport(true);
			setSameBaseActivityTransport(true);
			Bundle bundle = new Bundle();
			// Unlike the other launches, DEVICE_ID travels as a String here, e.g. int 12 becomes
			// "12", and SELECTED_WAY is set to 3.
			bundle.putString("DEVICE_ID", String.valueOf(mActivity.get().getIntent().getExtras().getInt("DEVICE_ID")));;
			bundle.putString("TYPE_ID", TypeId);			
			bundle.putInt("SELECTED_WAY", 3);
			Intent intent = new Intent(mActivity.get(), IRRemoteControlActivity_Others.class);
			intent.putExtras(bundle);
			startActivityForResult(intent, 106);
		    // The toast appears right after the launch request, while the new screen is opening.
		    Toast.makeText(mActivity.get(),R.string.remote_onCreate, Toast.LENGTH_SHORT ).show();			
		}
	
	/**
	 * Registered for syncRemote broadcasts, but onReceive does nothing, so these notices leave the
	 * screen unchanged.
	 */
	public class MyBroadcastReceiver extends BroadcastReceiver { 
		@Override 
		public void onReceive(Context context, Intent intent) { 
 		}
	}
	
	public class ConnectivityBroadcastReceiver extends BroadcastReceiver { 
		@Override 
		public void onReceive(Context context, Intent intent) { 
			   			
			updateConnectivity(intent); // Check whether the gateway connection 
 		}
	}
	
	public class DelayDisconnectBroadcastReceiver extends BroadcastReceiver { 
		@Override 
		public void onReceive(Context context, Intent intent) { 
 			// A reconnect is asked for only when all three hold: the broadcast reports the link
 			// already dropped, background message reception is switched off, and
 			// m_bIsEnterBackground is true.
 			if ( intent.getBooleanExtra("IsAlreadyDisconnect", false) ) {
 				if ( GlobalProperty.KEEP_RECEIVE_WS_MSG_IN_BACKGROUND == false && m_bIsEnterBackground == true ) {
 					ZenDialogHelp.showProgressDialog(mActivity.get(), mDlgProgress, R.string.Please_wait);
 					doConnectByService();
 				}
  			}
 		}
	}

	public void updateConnectivity(Intent intent) {
		// hide the disconnected banner when the gateway is connected, otherwise show it
 		boolean isConnect = intent.getBooleanExtra("IsGatewayConnect", false);
		if (isConnect) {			
			mConnectivityLayout.setVisibility(View.GONE);				
 		} else {
			mConnectivityLayout.setVisibility(View.VISIBLE);
 		}
		// Runs on every connectivity notice, connected or not, which ends the wait shown by
		// DelayDisconnectBroadcastReceiver.
		ZenDialogHelp.DestroyProgressDialog(mDlgProgress);
	}
	
	private void doConnectByService() {
		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		// The do_reconnect flag travels in the bundle sent to BGDelayDisconnectionSrv through
		// startService.
		bundle.putBoolean("do_reconnect", true);
		intent.putExtras(bundle);
		intent.setClass(this, BGDelayDisconnectionSrv.class); 
		startService(intent);
	}
	
	/**
	 * Each receiver is made once per instance, so onResume and onPause register and unregister the
	 * same objects.
	 */
	private ConnectivityBroadcastReceiver connectivityBroadcastReceiver = new ConnectivityBroadcastReceiver();
	private MyBroadcastReceiver myBroadcastReceiver = new MyBroadcastReceiver();
	private DelayDisconnectBroadcastReceiver delayDisconnectBroadcastReceiver = new DelayDisconnectBroadcastReceiver();

	
	private void delayResetBackgroundService() {
	 	// The Handler is created in onCreate, so it posts to the main thread, and the runnable
	 	// runs about 1000 ms later.
	 	Handler  handler  =  new  Handler(); 
 	  	handler.postDelayed(new Runnable() { 
 	  		public void run() { 
 	  			// If the screen was paused within that second, no receivers are registered, but
 	  			// the sync timer step below still runs.
 	  			if ( mIsResumed ) {
 	  			IntentFilter intentFilter = new IntentFilter("com.teltario.zhenaudi.datastore.DatastoreService.GatewayConnectivity");
 	  			intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
 	  			CreatControllerActivity.this.registerReceiver(connectivityBroadcastReceiver, intentFilter);
 	  			new IntentFilter("com.teltario.zhenaudi.datastore.DatastoreService.UserVerify")
 	  					.addCategory(Intent.CATEGORY_DEFAULT);
 	  			intentFilter = new IntentFilter("com.teltario.zhenaudi.datastore.DatastoreService.syncRemote");
 	  			intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
 	  			CreatControllerActivity.this.registerReceiver(myBroadcastReceiver, intentFilter);
 	  			intentFilter = new IntentFilter("com.teltario.zhenaudi.datastore.DatastoreService.BGDelayDisconnectionSrv");
 	 	  		intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
 	 	  		CreatControllerActivity.this.registerReceiver(delayDisconnectBroadcastReceiver, intentFilter);
 	 	  		}
 	 	  		startRefreshSyncRemoteTimer(); // start the remote sync timer after a delay
 	    	}   
        }, 1000);		
	}
	
	private void startRefreshSyncRemoteTimer() {
		// The refresh timer starts only when the gateway is connected at this moment; otherwise
		// nothing is started here.
		if ( GatewayProxy.getInstance().isGatewayConnected() ) // connected to gateway, then start refresh
			SyncRemoteTimerManager.getInstance().startRefreshTimer();
	}
}
