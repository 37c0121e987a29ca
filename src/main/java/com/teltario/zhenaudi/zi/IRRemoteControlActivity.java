/*
 * Screen for one infrared remote controller on a hub. It reads the hub, controller and type ids
 * from the starting intent, adds a controller on the gateway when needed, then loads its keys and
 * lets the user send, learn, rename and delete them. Replies to callback-style gateway actions
 * come back through onActionDone, chosen by action tag, while task-based commands handle their
 * replies in their own responders. Each key list is split into fixed keys, passed to the
 * fineTuneBtn hook, and custom keys, shown in a grid on a second layout. mIsRemoteLayout tracks
 * which layout is visible and mKBKAddIng marks a key-learning run, and both steer the back button.
 */
package com.teltario.zhenaudi.zi;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.teltario.zhenaudi.BaseActivity;
import com.teltario.zhenaudi.R;
import com.teltario.zhenaudi.account.AccountManager;
import com.teltario.zhenaudi.adapter.RemoteControlCustomKeyAdapter;
import com.teltario.zhenaudi.common.GlobalProperty;
import com.teltario.zhenaudi.common.XmlParser;
import com.teltario.zhenaudi.datastore.BGDelayDisconnectionSrv;
import com.teltario.zhenaudi.datastore.RemoteDatastore;
import com.teltario.zhenaudi.datastore.SmartHomeDevice;
import com.teltario.zhenaudi.datastore.SmartHomeSQL;
import com.teltario.zhenaudi.dialog.JsCustomDialog;
import com.teltario.zhenaudi.dialog.ZenDialogHelp;
import com.teltario.zhenaudi.gateway.GatewayActionDefs;
import com.teltario.zhenaudi.gateway.GatewayActionInfo;
import com.teltario.zhenaudi.gateway.GatewayProxy;
import com.teltario.zhenaudi.gateway.IGatewayConnectorCallback;
import com.teltario.zhenaudi.task.AsyncGatewayAccessResponder;
import com.teltario.zhenaudi.task.AsyncGatewayControlResponder;
import com.teltario.zhenaudi.task.UpdateDeviceNameTask;
import com.teltario.zhenaudi.task.ZIDeleteControllerTask;
import com.teltario.zhenaudi.task.ZIGetKeysTask;
import com.teltario.zhenaudi.task.ZIGetRemoteStatusTask;
import com.teltario.zhenaudi.task.ZISendKeyTask;
import com.teltario.zhenaudi.task.ZIStopKBKTask;

import java.util.ArrayList;
import java.util.Iterator;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Registers itself as the gateway connector callback, so replies to callback-style actions reach
 * onActionDone.
 */
public class IRRemoteControlActivity extends BaseActivity implements
	IGatewayConnectorCallback {

	protected static final String LOG_TAG = IRRemoteControlActivity.class.getSimpleName();
	public static final String INPUT_PARAMETER_TYPE_ID = "TYPE_ID";
	public static final String INPUT_PARAMETER_BRAND_ID = "BRAND_ID";
	public static final String INPUT_PARAMETER_REMOTE_ID = "REMOTE_ID";
	public static final String INPUT_PARAMETER_CTRLER_ID = "CTRLER_ID";
	public static final String INPUT_PARAMETER_DEVICE_ID = "DEVICE_ID";
    public static final String INPUT_PARAMETER_REMOTE_DEVICE_ID = "REMOTE_DEVICE_ID";
    public static final String INPUT_PARAMETER_SELECTED_WAY = "SELECTED_WAY";
	/**
	 * Applies only to digit keys in cmd_sendKey; every other key is sent at once.
	 */
	public static final int IR_SENDKEY_INTERVAL = 2000;  // ms
	/**
	 * A key id whose second underscore-separated segment contains this tag is a custom key; for
	 * example "x_ck2" splits into "x" and "ck2", and "ck2" contains "ck".
	 */
	public static final String IR_CUSTOM_KEY_TAG = "ck";
	/**
	 * Remote id of a custom controller. Such a controller opens on the custom-key layout, back
	 * always leaves the screen, and deletion uses the "_cc_ctrlerid_" prefix.
	 */
	public static final String IR_CUSTOM_CONTROL_TAG = "cc";
	/**
	 * Values of SELECTED_WAY. By device opens an existing controller, smart picker and learning
	 * add one from type, brand and remote ids, and KBK adds a custom controller.
	 */
	public static final int IR_CONTROLLER_SELECTED_WAY_BY_DEVICE = 0;
    public static final int IR_CONTROLLER_SELECTED_WAY_BY_SMARTPICKER = 1;
    public static final int IR_CONTROLLER_SELECTED_WAY_BY_LEARNING = 2;
    public static final int IR_CONTROLLER_SELECTED_WAY_BY_KBK = 3;
	/**
	 * Any key id containing this text is treated as a digit key and is sent after
	 * IR_SENDKEY_INTERVAL.
	 */
	private static final String REMOTE_CONTROL_KEY_ID_NUMBER_TAG = "IR_KEY_DIG";
    private static final String REMOTE_CONTROL_KEY_ID_NUMBER_0 = "IR_KEY_DIG_0";
    private static final String REMOTE_CONTROL_KEY_ID_NUMBER_1 = "IR_KEY_DIG_1";
    private static final String REMOTE_CONTROL_KEY_ID_NUMBER_2 = "IR_KEY_DIG_2";
    private static final String REMOTE_CONTROL_KEY_ID_NUMBER_3 = "IR_KEY_DIG_3";
    private static final String REMOTE_CONTROL_KEY_ID_NUMBER_4 = "IR_KEY_DIG_4";
    private static final String REMOTE_CONTROL_KEY_ID_NUMBER_5 = "IR_KEY_DIG_5";
    private static final String REMOTE_CONTROL_KEY_ID_NUMBER_6 = "IR_KEY_DIG_6";
    private static final String REMOTE_CONTROL_KEY_ID_NUMBER_7 = "IR_KEY_DIG_7";
    private static final String REMOTE_CONTROL_KEY_ID_NUMBER_8 = "IR_KEY_DIG_8";
    private static final String REMOTE_CONTROL_KEY_ID_NUMBER_9 = "IR_KEY_DIG_9";
    /**
     * Result code compared with every gateway reply; any other value, an empty result or null
     * counts as failure.
     */
    private static final String RESPONSE_RESULT_SUCCESS = "0";

	private SmartHomeSQL mSQL = null;
	protected String mHubDevId = null;
	protected String mTypeId = null;
	protected String mBrandId = null;
	protected String mRemoteId = null;
	protected String mCtrlerId = null;
	/**
	 * Counts consecutive failed key queries in cmd_queryKeysList; only a successful result resets
	 * it.
	 */
	private int mQueryKeysRetries = 0;
    protected String mRemoteDeviceId = null;
	/**
	 * Custom keys from the last successful key query; the grid adapter is refilled from this list.
	 */
	protected ArrayList<MultipleStrings> mCustomKeysList = new ArrayList<MultipleStrings>();
	protected ArrayList<MultipleStrings> mLayoutKeysList = new ArrayList<MultipleStrings>();
	protected ImageView mCustomhint = null;
	protected TextView mCustomhint2 = null;
	protected ImageView mAddCustomBarBtn = null;
	protected LinearLayout mBarLayout = null;
	protected ScrollView mRemoteLayout = null;
	protected RelativeLayout mCustomLayout = null;
	private TextView mCustomhinttxt = null;
	/**
	 * True while the remote layout is shown. Only switchLayout flips it; switch2KBK and
	 * switch2Custom change the views but leave it as it is.
	 */
	private boolean mIsRemoteLayout = true;
	private RelativeLayout mConnectivityLayout;
	protected ImageButton mCustomListImageBtn = null;
	/**
	 * Stays -1 until initData reads SELECTED_WAY; Bundle.getInt gives 0 when the extra is missing,
	 * which equals the by-device way.
	 */
	protected int mSelectedWay = -1;
	/**
	 * Set when a key-learning request is sent and cleared when its irservicecustomkeyadd reply
	 * arrives. While it is set, cmd_addKey2Ctrl sends nothing and back stops learning instead of
	 * leaving.
	 */
	private boolean mKBKAddIng = false;
	private SharedPreferences setting;
	protected Activity mActivity = null;
	private GridView mCustomKeysKBKGridView = null;

	private AdapterView.OnItemClickListener mCustomKeysListViewButtonClickListener = null;
	private AdapterView.OnItemLongClickListener mCustomKeysListViewButtonLongClickListener = null;
    ProgressDialog mDlgProgress;
	private RemoteControlCustomKeyAdapter mCustomKeysListAdapter = null;


	@Override
	public void onStart() {
		super.onStart();
		// Takes the gateway callback back from a screen started over this one (the key editor).
		GatewayProxy.getInstance().m_cbGatewayConnector = this;
	}


    @Override
    protected void onDestroy() {
        // Closing the progress dialog here keeps it from outliving the activity window.
        if (mDlgProgress != null) {
            mDlgProgress.dismiss();

        }
        super.onDestroy();
    }

	@Override
	protected void onBack(View v){

		// Leaves, or stops learning first, when on the remote layout, in KBK mode (3 equals
		// IR_CONTROLLER_SELECTED_WAY_BY_KBK) or for a custom controller; those screens have no
		// remote layout behind them. Otherwise the custom-key layout was opened from the remote
		// layout and back switches to it.
		if (mIsRemoteLayout || mSelectedWay == 3 || mRemoteId.equals(IR_CUSTOM_CONTROL_TAG)) {
			if(mKBKAddIng){
				cmd_stopKBKLearning();
			}else {
				super.onBackPressed();
			}

		} else {
			switchLayout();
		}
	}

	@Override
	public void onBackPressed() {

		// Same rule as onBack, for the hardware back key.
		if (mIsRemoteLayout || mSelectedWay == 3 || mRemoteId.equals(IR_CUSTOM_CONTROL_TAG)) {

			if(mKBKAddIng){
				cmd_stopKBKLearning();
			}else {
				super.onBackPressed();
			}

		} else {
			switchLayout();
		}
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	protected void onResume() {
		super.onResume();
        AccountManager.getInstance().setActivity(this);
		// Reloads keys each time the screen returns, then checks the hub. Offline is tested first,
		// so a hub that is both offline and low on battery shows only the offline dialog.
		cmd_queryKeysList(mCtrlerId);

        //check if online and power statue
        mSQL = new SmartHomeSQL();
        SmartHomeDevice dev = mSQL.getDeviceById(Integer.parseInt(mHubDevId));
        AlertDialog.Builder builder;
        if(!dev.isOnline()){
            builder = new AlertDialog.Builder(this);
            builder.setTitle(getString(R.string.Offline));
            builder.setMessage(getString(R.string.OfflineHint));
            builder.setPositiveButton(getString(R.string.OK), null);
            builder.show();
        }else if(dev.isBatteryLow()){
            builder = new AlertDialog.Builder(this);
            builder.setTitle(getString(R.string.LowPower));
            builder.setMessage(getString(R.string.LowPowerHint));
            builder.setPositiveButton(getString(R.string.OK), null);
            builder.show();
        }
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.setTitle(getString(R.string.ir_remote_control));

		AccountManager.getInstance().setActivity(this);
		if (mKBKAddIng) {
			cmd_stopKBKLearning();
		}
		setBarMenu(BarMenu.BACK_BUTTON);
	}

	@Override
	public void onInformation(View v) {
        infoDlg();
	}

	@Override
	public void onRemove(View v) {

	}

	/**********************************************************
	 * START
	 * All init functions(for onCreate)
	 **********************************************************/

	protected void initData() {
		// Stores this activity and takes the gateway callback. initView and initProcess read the
		// ids set here, so this runs before them.
		mActivity = this;
		GatewayProxy.getInstance().m_cbGatewayConnector = this;
        mDlgProgress = new ProgressDialog(this);

		Intent intent = mActivity.getIntent();
		Bundle bundle = intent.getExtras();
		// Any missing string extra leaves its field null.
		mTypeId = bundle.getString(INPUT_PARAMETER_TYPE_ID);
		mBrandId = bundle.getString(INPUT_PARAMETER_BRAND_ID);
		mRemoteId = bundle.getString(INPUT_PARAMETER_REMOTE_ID);
		mCtrlerId = bundle.getString(INPUT_PARAMETER_CTRLER_ID);
		mHubDevId = bundle.getString(INPUT_PARAMETER_DEVICE_ID);
		mSelectedWay = bundle.getInt(INPUT_PARAMETER_SELECTED_WAY);
		mRemoteDeviceId = bundle.getString(INPUT_PARAMETER_REMOTE_DEVICE_ID);
	}

	protected void initView() {

		mNormalLayout.setBackgroundColor(mActivity.getResources().getColor(R.color.login_background));
		mTitle.setTextColor(mActivity.getResources().getColor(R.color.white));
		mBack.setImageResource(R.drawable.back_icon_white);
		mMenu.setImageResource(R.drawable.menu_icon_white);

		mCustomhint  = (ImageView)  mActivity.findViewById(R.id.custom_hint);
		mCustomhint2 = (TextView) mActivity.findViewById(R.id.kbk_hint_textview);
		mBarLayout = (LinearLayout) mActivity.findViewById(R.id.ir_bar);
		mAddCustomBarBtn = (ImageView) mActivity.findViewById(R.id.ir_bar_btn_add_custom);

		mCustomListImageBtn = (ImageButton) mActivity.findViewById(R.id.ir_btn_custom);
		mConnectivityLayout = (RelativeLayout) mActivity.findViewById(R.id.connectivityLayout);
		mRemoteLayout = (ScrollView)  mActivity.findViewById(R.id.remote_layout);
		mCustomLayout = (RelativeLayout) mActivity.findViewById(R.id.custom_layout);
		mCustomKeysKBKGridView = (GridView) mActivity.findViewById(R.id.custom_list);
		mCustomhinttxt = (TextView)mActivity.findViewById(R.id.custom_hint_textview);


		// KBK and custom controllers open straight onto the custom-key layout. mIsRemoteLayout
		// stays true, so back from here leaves through the KBK/custom test in onBack.
		if (mSelectedWay == IR_CONTROLLER_SELECTED_WAY_BY_KBK || (mRemoteId != null && mRemoteId.equals(IR_CUSTOM_CONTROL_TAG))) {
			switch2KBK();
		}

        String controllerName = "Remote Control";
        // Any runtime failure while parsing or looking up the remote device id, a null id
        // included, keeps the default title text.
        try {
            controllerName = RemoteDatastore.get().getDeviceById(Integer
                    .parseInt(mRemoteDeviceId)).getName();
        } catch (RuntimeException e) {
        }
        // Only controllers opened from an existing device take the stored device name as their
        // title.
        if (mRemoteDeviceId != null
                && mSelectedWay == IR_CONTROLLER_SELECTED_WAY_BY_DEVICE) {
            super.setTitle(controllerName);
        }

		// The bar with the add button stays hidden until the custom-key layout is shown.
		mBarLayout.setVisibility(View.GONE);

		//設定功能
		super.setBarButton(BarButton.MENU_BUTTON);
		super.setMenuResource(R.layout.popupmenu_bar_menu);  //for MENU_BUTTON menu
		
	}

	protected void initListner() {

		// The add button is disabled and dimmed while a key is learned; the
		// irservicecustomkeyaddstop reply re-enables it and restores full alpha.
		mAddCustomBarBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Toast.makeText(v.getContext(), R.string.Toast_information, Toast.LENGTH_SHORT).show();
				mAddCustomBarBtn.setEnabled(false);
				mAddCustomBarBtn.setAlpha(0.3f);
				cmd_addKey2Ctrl(mCtrlerId, "default");
			}
		});

		mCustomListImageBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The empty-grid hint is set here; the non-empty hint is set when a key query
				// reply arrives.
				switchLayout();
				if(mCustomKeysListAdapter ==null || mCustomKeysListAdapter.isEmpty()) {
					mCustomhint.setVisibility(View.VISIBLE);
					mCustomhinttxt.setVisibility(View.VISIBLE);
					mCustomhint2.setVisibility(View.GONE);
				}
			}
		});


		/* ***************************************************
		 *      custom key list button  click function
		 *******************************************************/
		mCustomKeysListViewButtonClickListener = new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				// A click sends the custom key through the hub; a long click opens the key editor
				// for the same item.
				MultipleStrings tmp = (MultipleStrings) parent.getItemAtPosition(position);
				cmd_sendKey(mHubDevId , tmp.getId(), mCtrlerId);
			}
		};
		mCustomKeysListViewButtonLongClickListener = new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View v, int position, long id) {
				MultipleStrings tmp = (MultipleStrings) parent.getItemAtPosition(position);
				editKeyBtn(tmp.getId(), tmp.getName());
				return true;
			}
		};
		// The adapter starts empty and is cleared and refilled from each successful key query.
		mCustomKeysListAdapter = new RemoteControlCustomKeyAdapter(this, R.layout.activity_device_controller, new ArrayList<MultipleStrings>());
		mCustomKeysKBKGridView.setAdapter(mCustomKeysListAdapter);
		mCustomKeysKBKGridView.setOnItemClickListener(mCustomKeysListViewButtonClickListener);
		mCustomKeysKBKGridView.setOnItemLongClickListener(mCustomKeysListViewButtonLongClickListener);

	} //end initListener


	@Override
	protected void onMenu(MenuItem item) {
		// Handles the bar menu, which only the remote layout shows; switchLayout swaps it for the
		// information button on the custom-key layout.
		int id = item.getItemId();
		switch (id) {
		case R.id.Edit_Name:
			changeName();
			break;
		case R.id.QA:
			QADlg();
			break;
		case R.id.Delete_Remote_Control:
			deleteDlg();
			break;
		}
	}

	protected void initProcess() {
		// KBK creates a custom controller with no brand or remote, while the learning and
		// smart-picker ways add one from type, brand and remote ids. A controller opened by device
		// already exists, so nothing is sent. In both add paths the controller id arrives later in
		// onActionDone.
		if(mSelectedWay == IR_CONTROLLER_SELECTED_WAY_BY_KBK){
			super.setTitle(getString(R.string.ir_remote_control));
			cmd_addCtrl();

		}else if((mSelectedWay == IR_CONTROLLER_SELECTED_WAY_BY_LEARNING)
				|| (mSelectedWay == IR_CONTROLLER_SELECTED_WAY_BY_SMARTPICKER)) {
			super.setTitle(getString(R.string.ir_remote_control));
			cmd_addCtrl(mTypeId, mBrandId, mRemoteId);
		}
	}

	/**********************************************************
	 * END
	 * All init functions(for onCreate)
	 **********************************************************/

	/**********************************************************
	 * START
	 * All gateway action response
	 **********************************************************/
	@Override
	public void onActionDone(final String actionTag, final String response) {

		// The reply is handled on the UI thread because every branch touches views, toasts or
		// dialogs. Each branch matches the action tag given to GatewayActionInfo, and a tag with
		// no branch is ignored.
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				// ==========================================================
				String msg = "gateway response : " + response;
				// ==========================================================

				if(actionTag.equals("irserviceremotectrladd")){
					// The device id is stored whatever the result. On success the controller id is
					// taken from the reply and its keys are queried, but only when an
					// irremotectrlid element was present.
					mRemoteDeviceId = getRemoteDeviceId(response, "irserviceremotectrladd");
					String resultcode = getResultcode("irserviceremotectrladd", response);
					if(resultcode != null && resultcode.equals(RESPONSE_RESULT_SUCCESS)){
						mCtrlerId = getRemoteCtrlId(response, actionTag);
						if (mCtrlerId != null) {
							cmd_queryKeysList(mCtrlerId);
						}
					}
                    ZenDialogHelp.DestroyProgressDialog(mDlgProgress);
					return;

				} else if (actionTag.equals("irserviceremotectrlqueryctrls")){
					// Takes the id of the controller whose name equals mRemoteId; if several
					// match, the last one wins, and if none match mCtrlerId is left unchanged.
					ArrayList<MultipleStrings> controllersList = parseCtrlsList(response);
					if (controllersList != null && controllersList.size() > 0) {
	                    Iterator<MultipleStrings> it = controllersList.iterator();
	                    while(it.hasNext()){
	                    	MultipleStrings tmp = it.next();
	                    	if(tmp.getName().equals(mRemoteId)){
	                    		mCtrlerId = tmp.getId();
	                    	}
	                    }

	                }
					return;
					} else if (actionTag.equals("irserviceremotectrlquerykeys")) {

						// A failed result re-queries at once, with no retry count.
						ArrayList<MultipleStrings> remoteKeysList = parseKeyList(response);
						String resultcode = getResultcode(actionTag, response);
						if(resultcode != null && resultcode.equals(RESPONSE_RESULT_SUCCESS)){
							if (remoteKeysList != null && remoteKeysList.size() != 0) {

	                        ArrayList<MultipleStrings> layoutKeysList = getFixedKeysList(remoteKeysList);
	                        mCustomKeysList = getCustomKeysList(remoteKeysList);
							fineTuneBtn(layoutKeysList);

							if(mCustomKeysList!= null){
								mCustomKeysListAdapter.clear();
								mCustomKeysListAdapter.addAll(mCustomKeysList);
								mCustomKeysListAdapter.notifyDataSetChanged();}
							}

							// Only for type id "2", on the remote layout of a controller that is
							// not custom or KBK, is the remote status fetched and passed to
							// parseStatus.
							if(mTypeId.equals("2")
									&& mIsRemoteLayout && !mRemoteId.equals(IR_CUSTOM_CONTROL_TAG)
									&& mSelectedWay != IR_CONTROLLER_SELECTED_WAY_BY_KBK
									){
								cmd_getRemoteStatus();
							}
						} else  {
							cmd_queryKeysList(mCtrlerId);
						}
                        ZenDialogHelp.DestroyProgressDialog(mDlgProgress);
						return;

					} else if (actionTag.equals("irserviceremotectrlsendkey")) {
						// A success toast is shown only for result code "0". The status refresh
						// below runs whatever the result.
						String resultcode = getResultcode("irserviceremotectrlsendkey", response);
						if(resultcode != null && resultcode.equals(RESPONSE_RESULT_SUCCESS)){
							Context context = mActivity;
							CharSequence text = mActivity.getString(R.string.ir_send_key_success);
							int duration = Toast.LENGTH_SHORT;
							Toast toast = Toast.makeText(context, text, duration);
			                toast.show();
						}

						if (mTypeId.equals("2")
								&& mIsRemoteLayout && !mRemoteId.equals(IR_CUSTOM_CONTROL_TAG)
								&& mSelectedWay != IR_CONTROLLER_SELECTED_WAY_BY_KBK ) {
							cmd_getRemoteStatus();
						}
                        ZenDialogHelp.DestroyProgressDialog(mDlgProgress);
						return;

					} else if (actionTag.equals("irservicecustomremotectrleradd")) {

						// The device id is stored whatever the result; the controller id only on
						// success.
						mRemoteDeviceId = getRemoteDeviceId(response, "irservicecustomremotectrleradd");
						String resultcode = getResultcode("irservicecustomremotectrleradd", response);
						if(resultcode != null && resultcode.equals(RESPONSE_RESULT_SUCCESS))
							mCtrlerId = getRemoteCtrlId(response, actionTag);
                        ZenDialogHelp.DestroyProgressDialog(mDlgProgress);
						return;

					} else if (actionTag.equals("irservicecustomkeyadd")) {
						// A learned key was added, so learning is marked over and the gateway is
						// told to stop learning. The stop reply re-enables the add button, and the
						// key list is reloaded now.
						mKBKAddIng = false;
						cmd_stopKBKLearningWithCallBack();
						cmd_queryKeysList(mCtrlerId);
                        ZenDialogHelp.DestroyProgressDialog(mDlgProgress);
						return;

					} else if (actionTag.equals("irservicecustomkeydelete")) {
						cmd_queryKeysList(mCtrlerId);
                        ZenDialogHelp.DestroyProgressDialog(mDlgProgress);
						return;

					} else if (actionTag.equals("irserviceremotectrldelete")) {
						((Activity) mActivity).finish();
						return;

					} else if (actionTag.equals("irservicecustomkeyaddstop")){
						// Reloads keys and restores the add button. The hint test below reads the
						// adapter before the new query has replied, so it reflects the previous
						// list.
						cmd_queryKeysList(mCtrlerId);
						mAddCustomBarBtn.setEnabled(true);
						mAddCustomBarBtn.setAlpha(1.0f);
                        ZenDialogHelp.DestroyProgressDialog(mDlgProgress);
						if ((mCustomKeysListAdapter != null) && !(mCustomKeysListAdapter.isEmpty())) {
							mCustomhint.setVisibility(View.GONE);
							mCustomhinttxt.setVisibility(View.GONE);
							mCustomhint2.setVisibility(View.VISIBLE);
						}
						return;

					} else if (actionTag.equals("irservicegetremotestatus")) {
						// Any status reply is handed to parseStatus, whatever its result code.
						parseStatus(response);
                        ZenDialogHelp.DestroyProgressDialog(mDlgProgress);
						return;
					}
			}

		});
	}

	/**********************************************************
	 * END
	 * All gateway action response functions
	 **********************************************************/

	/***********************************
	 * Private Custom functions
	 ***********************************/


	// open the key editor for a custom key
	private void editKeyBtn(String keyId, String description) {
		// Opens EditKeyActivity with request code 106. onStart takes the gateway callback back
		// when this screen is shown again.
		setSameBaseActivityTransport(true);
		Bundle bundle = new Bundle();
		bundle.putString("DEVICE_ID", mHubDevId);
		bundle.putString("CTRLER_ID", mCtrlerId);
		bundle.putString("KEY_ID", keyId);
		bundle.putString("DES", description);
		Intent intent = new Intent(mActivity, EditKeyActivity.class);
		intent.putExtras(bundle);
		startActivityForResult(intent, 106);
		//call back onAtivityResult
	}

    // KBK hint dialog
    private void infoDlg() {
        LayoutInflater inflater = LayoutInflater.from(mActivity);
        View viewMode = (View) inflater.inflate(R.layout.dialog_kbk_hint, null);
        // Shows the key-learning hint layout; OK only closes the dialog.
        AlertDialog.Builder adb = new AlertDialog.Builder(mActivity)
        .setView(viewMode)
        .setNegativeButton("OK",new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog,int which) {
            }
        })
        ;
        adb.show();
    }


	//delete IR controller
	private void deleteDlg() {

		// Deletion happens only on OK, and cmd_deleteCtrl closes the screen once the gateway
		// reports success.
		JsCustomDialog.Builder bd = new JsCustomDialog.Builder(mActivity);
		bd.setTitle(getString(R.string.ir_delete_controller_title));
		bd.setMessage(getString(R.string.ir_delete_controller_content));
		bd.setNegativeButton(getString(R.string.Cancel), null);
		bd.setPositiveButton(getString(R.string.OK),  new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				  cmd_deleteCtrl(mCtrlerId);
			}
		});
		bd.show();
	}


	//qa dialog
	private void QADlg() {
		// Full-screen help dialog that is closed only by its own back image.
		final Dialog QADLG  = new Dialog(mActivity, R.style.MyFullScreenDialog);
		QADLG.setContentView(R.layout.dialog_qa);

		ImageView imageView = (ImageView) QADLG.findViewById(R.id.btn_back);
		imageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				QADLG.dismiss();
			}
		});

		QADLG.show();
	}




	/**********************************************************
	 * START
	 * All gateway commands
	 **********************************************************/

	private void cmd_addCtrl(String typeid, String brandid, String remoteid) {
		// Commands run against the account manager's current activity, so a command from a screen
		// that is no longer current is dropped.
		if (AccountManager.getInstance().getActivity() != this) { return; }
        ZenDialogHelp.showProgressDialog(
                AccountManager.getInstance().getActivity(), mDlgProgress, R.string.Please_wait);
		// The reply returns through onActionDone under the tag irserviceremotectrladd.
		String payload = GatewayActionDefs.genPayload_ZIDEV_REMOTE_CTRL_ADD(
				this.mHubDevId,
				typeid,
				brandid,
				remoteid);
		GatewayActionInfo actionInfo = new GatewayActionInfo(
				"ZI_RemoteCtrl_Add",
				"irserviceremotectrladd",
				payload);

		GatewayProxy.getInstance().doGatewayActionWithCallback(mActivity,
				GatewayProxy.getInstance().getGatewayInfo(),
				actionInfo);
	}

	private void cmd_queryKeysList(String ctlid) {
        SmartHomeSQL SQL = new SmartHomeSQL();
        SmartHomeDevice dev = SQL.getDeviceById(Integer.parseInt(this.mHubDevId));
        // A hub status of 0 disables the custom-key button and sends no query.
        if (dev.getStatus() == 0) {
        	this.mCustomListImageBtn.setEnabled(false);
            return;
        }

		// The language code goes into the payload, with "zh" sent as "tw"; for example an English
		// locale sends "en" unchanged.
		String curLocale = getResources().getConfiguration().locale.getLanguage();
		if (curLocale.equals("zh"))
			curLocale = "tw";
		if (AccountManager.getInstance().getActivity() != this) { return; }
        ZenDialogHelp.showProgressDialog(
                AccountManager.getInstance().getActivity(),
                mDlgProgress,
                R.string.Please_wait);
		String payload = GatewayActionDefs.genPayload_ZIDEV_REMOTE_CTRL_QUERY_KEYS(curLocale, ctlid);
       	ZIGetKeysTask task = new ZIGetKeysTask(AccountManager.getInstance().getActivity(),
                true,
                new AsyncGatewayAccessResponder<String>(){

			@Override
			public void onSuccess(String response) {
				String resultcode = getResultcode("irserviceremotectrlquerykeys", response);
				ArrayList<MultipleStrings> tmp = parseKeyList(response);
				// On success, fixed keys go to fineTuneBtn and custom keys replace the grid
				// contents, then the hints follow whether the grid is empty.
				if(resultcode != null && resultcode.equals(RESPONSE_RESULT_SUCCESS)){
					// A failure retries only while the count before incrementing is below 3. The
					// counts 0, 1 and 2 retry, so three consecutive failures retry and the fourth
					// does not. After that, retries start again only once a success resets the
					// count.
					mQueryKeysRetries = 0;
					if (tmp != null) {
							ArrayList<MultipleStrings> layoutKeysList = getFixedKeysList(tmp);
							mCustomKeysList = getCustomKeysList(tmp);
							fineTuneBtn(layoutKeysList);

							if(mCustomKeysList!= null){
								mCustomKeysListAdapter.clear();
								mCustomKeysListAdapter.addAll(mCustomKeysList);
								mCustomKeysListAdapter.notifyDataSetChanged();}

							if((mCustomKeysListAdapter == null) || (mCustomKeysListAdapter.isEmpty())) {
								mCustomhint.setVisibility(View.VISIBLE);
								mCustomhinttxt.setVisibility(View.VISIBLE);
								mCustomhint2.setVisibility(View.GONE);
							} else  {
								mCustomhint.setVisibility(View.GONE);
								mCustomhinttxt.setVisibility(View.GONE);
								mCustomhint2.setVisibility(View.VISIBLE);
							}
						}

					if(mTypeId.equals("2")
							&& mIsRemoteLayout && !mRemoteId.equals(IR_CUSTOM_CONTROL_TAG)
							&& mSelectedWay != IR_CONTROLLER_SELECTED_WAY_BY_KBK ){
						cmd_getRemoteStatus();
					}

				} else if (mQueryKeysRetries++ < 3) {
					// A failed result re-issues the query at once with the current controller id,
					// up to three times in a row.
					cmd_queryKeysList(mCtrlerId);
				}
                // The progress dialog is closed after every reply, success or not.
                ZenDialogHelp.DestroyProgressDialog(mDlgProgress);
			}

		} );
		task.execute(payload);
	}

	protected void cmd_sendKey(String HubDevId, final String keyId, String ctlId) {

		if (AccountManager.getInstance().getActivity() != this) { return; }

		// digit keys are sent after a 2 second delay
		if(keyId.contains(REMOTE_CONTROL_KEY_ID_NUMBER_TAG)){
			// For a digit key such as "IR_KEY_DIG_5", the last underscore segment "5" is shown in
			// a toast. The key is then sent after IR_SENDKEY_INTERVAL with no progress dialog, and
			// its reply is ignored.
			String[] errarray = keyId.split("_");
			String digitalId = errarray[errarray.length-1];
			Context contextDigital = mActivity;
			CharSequence textDigital = digitalId;
			int durationDigital = Toast.LENGTH_SHORT;
			Toast toastDigital = Toast.makeText(contextDigital, textDigital, durationDigital);
            toastDigital.show();

			// Copied into finals so the delayed Runnable can read them.
			final String HubDevIdFinal = HubDevId;
			final String ctlIdFinal    = ctlId;

            // Handler() binds to the looper of the calling thread, so the delayed send is posted
            // back to the thread that handled the click.
            Handler ha = new Handler();
            ha.postDelayed(new Runnable() {
                @Override
                public void run() {
                    new ZISendKeyTask(AccountManager.getInstance()
                            .getActivity(), false,
            								  //do not show progress dlg
                            				  new AsyncGatewayAccessResponder<String>() {
                                                 @Override
                                                 public void onSuccess(String response) {
                                                 }
                                                }
           		    ).execute(new ZISendKeyTask.ZISendKeyInfo(HubDevIdFinal, ctlIdFinal, keyId));
                }
            }, IR_SENDKEY_INTERVAL);

		} else {
			// Any other key is sent at once with a progress dialog. A success shows a toast, and
			// the same type "2" rule as onActionDone decides whether the status is refreshed.
			new ZISendKeyTask(AccountManager.getInstance().getActivity(),
                    true,
                    new AsyncGatewayAccessResponder<String>() {
				@Override
				public void onSuccess(String response) {
					String resultcode = getResultcode("irserviceremotectrlsendkey", response);
					if(resultcode != null && resultcode.equals(RESPONSE_RESULT_SUCCESS)){
						Context context = mActivity;
						CharSequence text = mActivity.getString(R.string.ir_send_key_success);
						int duration = Toast.LENGTH_SHORT;
						Toast toast = Toast.makeText(context, text, duration);
		                toast.show();
					}

					if (mTypeId.equals("2")
							&& mIsRemoteLayout && !mRemoteId.equals(IR_CUSTOM_CONTROL_TAG)
							&& mSelectedWay != IR_CONTROLLER_SELECTED_WAY_BY_KBK ) {
						cmd_getRemoteStatus();
					}
					}
			}
	      ).execute(new ZISendKeyTask.ZISendKeyInfo(HubDevId, ctlId, keyId));
		}
	}

	/**
	 * Creates a custom controller for the hub and type with the account manager's id. The
	 * controller id comes back through onActionDone under irservicecustomremotectrleradd.
	 */
	private void cmd_addCtrl() {

			if (AccountManager.getInstance().getActivity() != this) { return; }

	        ZenDialogHelp.showProgressDialog(
	                AccountManager.getInstance().getActivity(), mDlgProgress, R.string.Please_wait);

			String payload = GatewayActionDefs.genPayload_ZIDEV_CUSTOM_CTRLER_ADD(
					this.mHubDevId,
					this.mTypeId,
					AccountManager.getInstance().getId());

			GatewayActionInfo actionInfo = new GatewayActionInfo(
					"ZI_KBK_ADD_CTRLER",
					"irservicecustomremotectrleradd",
					payload);

			GatewayProxy.getInstance().doGatewayActionWithCallback(AccountManager.getInstance().getActivity(),
					GatewayProxy.getInstance().getGatewayInfo(),
					actionInfo);
	}

    private void cmd_getRemoteStatus() {

    	if (AccountManager.getInstance().getActivity() != this) { return; }

        ZenDialogHelp.showProgressDialog(
                AccountManager.getInstance().getActivity(), mDlgProgress, R.string.Please_wait);

        // Payload is built from the account manager's id, the current controller id and the type
        // id, so mCtrlerId must already be set.
        String payload = "";
        String userid = AccountManager.getInstance().getId();
        String ctrlerid = mCtrlerId;
        String type = mTypeId;

        payload = GatewayActionDefs.genPayload_ZIDEV_GET_REMOTE_STATUS(
                userid,
                ctrlerid,
                type);
        new ZIGetRemoteStatusTask(
                AccountManager.getInstance().getActivity(),
                true,
                new AsyncGatewayAccessResponder<String>() {
                    @Override
                    public void onSuccess(String response) {
                        String result = getResultcode(
                                "irservicegetremotestatus",
                                response);
                        // Every reply is passed to parseStatus, whatever its result code.
                        parseStatus(response);
                        ZenDialogHelp.DestroyProgressDialog(mDlgProgress);
                    }
                }).execute(payload);
    }

	/* ***************************************************
	 *      KBK Related Commands
	 *******************************************************/
	private void cmd_addKey2Ctrl(String ctrlId, String keyName) {	//add Key

		// 1. check callback currect listener activity
		if (AccountManager.getInstance().getActivity() != this) { return; }

		// 2.check flag, if true do nothing.
		if (!mKBKAddIng) {
			// 3. mark key learning as running
			mKBKAddIng = true;

			// 4. make into payload
			String payload = GatewayActionDefs.genPayload_ZIDEV_CUSTOM_KEY_ADD(
					AccountManager.getInstance().getId(),
					mHubDevId,
					ctrlId,
					keyName);

			// The tag irservicecustomkeyadd routes the reply to the onActionDone branch that
			// clears mKBKAddIng and stops learning.
			GatewayActionInfo actionInfo = new GatewayActionInfo(
					"ZI_KBK_ADD",
					"irservicecustomkeyadd",
					payload);

			// 5. Do Gateway Action with call back for long time tasking
			GatewayProxy.getInstance().doGatewayActionWithCallback(AccountManager.getInstance().getActivity(),
					GatewayProxy.getInstance().getGatewayInfo(),
					actionInfo);
		}

	}

	private void cmd_deleteCtrl(String ctlid) {
		if (AccountManager.getInstance().getActivity() != this) { return; }
		String deviceId = "";
		// A KBK or custom controller is addressed with the custom prefix; for controller id "7"
		// the payload gets "_cc_ctrlerid_7", and otherwise "_ctrlerid_7".
		if((mSelectedWay == IR_CONTROLLER_SELECTED_WAY_BY_KBK) || this.mRemoteId.equals(IR_CUSTOM_CONTROL_TAG)){
			deviceId = "_" + IR_CUSTOM_CONTROL_TAG + "_ctrlerid_";
		} else{
			deviceId = "_ctrlerid_";
		}

        ZenDialogHelp.showProgressDialog(
                mActivity, mDlgProgress, R.string.Please_wait);

		String payload = GatewayActionDefs.genPayload_ZIDEV_REMOTE_CTRL_DELETE(deviceId + ctlid);
		new ZIDeleteControllerTask(AccountManager.getInstance().getActivity(), true,
				new AsyncGatewayAccessResponder<String>(){

               @Override
               public void onSuccess(String response) {
            	   String resultcode = getResultcode("irserviceremotectrldelete", response);
					// Only a success closes the screen; a failed result leaves it open with no
					// message.
					if(resultcode != null && resultcode.equals(RESPONSE_RESULT_SUCCESS)){
						finish();
					}
				}
		   } ).execute(payload);
	}

	//callback
	private void cmd_stopKBKLearningWithCallBack() {	//kill KBK learning

		// 1. check callback currect listener activity
		if (AccountManager.getInstance().getActivity() != this) { return; }

        // Used after a key is learned. Its reply comes through onActionDone, which reloads keys
        // and re-enables the add button.
        ZenDialogHelp.showProgressDialog(mActivity, mDlgProgress, R.string.Please_wait);

		// 2. make into payload
		String payload = GatewayActionDefs.genPayload_ZIDEV_CUSTOM_KEY_STOP(
				AccountManager.getInstance().getId(),
				mHubDevId);

		GatewayActionInfo actionInfo = new GatewayActionInfo(
				"ZI_KBK_STOP",
				"irservicecustomkeyaddstop",
				payload);

		// 3. Do Gateway Action with call back for long time tasking
		GatewayProxy.getInstance().doGatewayActionWithCallback(AccountManager.getInstance().getActivity(),
				GatewayProxy.getInstance().getGatewayInfo(),
				actionInfo);
	}


 	private void cmd_stopKBKLearning() {

		// 1. check callback currect listener activity
		if (AccountManager.getInstance().getActivity() != this) { return; }

 		// Used from the back button and onCreate. It shows no progress dialog and ignores the
 		// reply.
 		new ZIStopKBKTask(AccountManager.getInstance().getActivity(), false, new AsyncGatewayControlResponder() {
			@Override
		public void onSuccess() {

			}
		}).execute(mHubDevId);

 	}

	/**********************************************************
	* START
	* All Parse Process for response
	**********************************************************/
	private ArrayList<MultipleStrings> parseCtrlsList(String response) {
		// Walks the child elements in order: each irremotectrlid sets the pending id, and each
		// later irremoteid is added with that id. A null response gives an empty list, while a
		// missing node, no children or a nonzero resultcode gives null.
		ArrayList<MultipleStrings> ctrlerList = new ArrayList<MultipleStrings>();

		if (response == null) {
			return ctrlerList;
		}

        Node node = XmlParser.getNode("irserviceremotectrlqueryctrls", XmlParser.init(response));
        if (node == null) {
            return null;
        }
        NodeList items = node.getChildNodes();
        if (items == null || items.getLength() == 0) {
            return null;
        }
        int itemIndex;
        String name;
        String value;
        String irremotectrlId = null;
        for (itemIndex = 0; itemIndex < items.getLength(); itemIndex++) {
            Node iteminfo = items.item(itemIndex);
            name = iteminfo.getNodeName();
            // Reads the first child's text, so every child element is expected to hold a text
            // node.
            value = iteminfo.getChildNodes().item(0).getNodeValue();

            if (name.equals("resultcode")) {
                if (!(value.equals("0")))
                    return null;
            } else if (name.equals("irremotectrlid")) {
            	irremotectrlId = value;
            } else if (name.equals("irremoteid")) {
            	ctrlerList.add(new MultipleStrings(value, irremotectrlId));
            }
        }
		return ctrlerList;
	}

	//irserviceremotectrlquerykeys
    private ArrayList<MultipleStrings> parseKeyList(String response) {

        // Each irkeyname is added with the irkeyid read before it. A null response gives an empty
        // list, while a missing node, no children or a nonzero resultcode gives null.
        ArrayList<MultipleStrings> keysList = new ArrayList<MultipleStrings>();

		if (response == null) {
			return keysList;
		}

        Node node = XmlParser.getNode("irserviceremotectrlquerykeys", XmlParser.init(response));
        if (node == null) {
            return null;
        }
        NodeList items = node.getChildNodes();
        if (items == null || items.getLength() == 0) {
            return null;
        }
        int itemIndex;
        String name;
        String value;
        String keyId = null;
        for (itemIndex = 0; itemIndex < items.getLength(); itemIndex++) {
            Node iteminfo = items.item(itemIndex);
            name = iteminfo.getNodeName();
            if (name.equals("resultcode")) {
                value = iteminfo.getChildNodes().item(0).getNodeValue();
                if (!(value.equals("0")))
                    return null;
            } else if (name.equals("irkeyid")) {
            	keyId = iteminfo.getChildNodes().item(0).getNodeValue();
            } else if (name.equals("irkeyname")) {
            	value = iteminfo.getChildNodes().item(0).getNodeValue();
            	keysList.add(new MultipleStrings(value, keyId));
            }
        }

    	return keysList;
    }

    private ArrayList<MultipleStrings> getCustomKeysList(ArrayList<MultipleStrings> totalList) {

    	ArrayList<MultipleStrings> customList = new ArrayList<MultipleStrings>();

        Iterator<MultipleStrings> it = totalList.iterator();
        while(it.hasNext()) {
			MultipleStrings tmp = it.next();
			// Splits the key id on "_" and tests the second segment, so each id needs at least one
			// underscore; for example "ab_ck1" gives "ck1", which is custom.
			String[] sArray=tmp.getId().split("_");
			if(sArray != null && sArray.length >= 0){
				if(sArray[1].contains(IR_CUSTOM_KEY_TAG))
					customList.add(tmp);
			}
		}

    	return customList;
    }

    private ArrayList<MultipleStrings> getFixedKeysList(ArrayList<MultipleStrings> totalList) {

    	ArrayList<MultipleStrings> fixedList = new ArrayList<MultipleStrings>();

        Iterator<MultipleStrings> it = totalList.iterator();
        while(it.hasNext()) {
			MultipleStrings tmp = it.next();
			// The exact complement of getCustomKeysList over the same ids. For example
			// "IR_KEY_POWER" gives the segments "IR", "KEY" and "POWER", and "KEY" lacks "ck", so
			// the key is fixed.
			String[] sArray=tmp.getId().split("_");
			if(sArray != null && sArray.length >= 0){
				if(sArray[1].contains(IR_CUSTOM_KEY_TAG)) {
					// custom keys are not fixed keys
				} else {
					fixedList.add(tmp);
				}
			}
		}

    	return fixedList;
    }


    /**
     * A null response gives an empty string, while a missing action node or irremotectrlid element
     * gives null.
     */
    private String getRemoteCtrlId(String response, String lookfor) {

		String remoteCtrlId = "";

		if (response == null) {
			return remoteCtrlId;
		}

        Node node = XmlParser.getNode(lookfor, XmlParser.init(response));
        if (node == null) {
            return null;
        }
        String value = XmlParser.getNodeValue("irremotectrlid", node);
        if (value == null) {
            return null;
        }
		return value;
	}

    /**
     * Same lookup as getRemoteCtrlId, for the deviceid element.
     */
    private String getRemoteDeviceId(String response, String lookfor) {

		String remoteDeviceId = "";

		if (response == null) {
			return remoteDeviceId;
		}

        Node node = XmlParser.getNode(lookfor, XmlParser.init(response));
        if (node == null) {
            return null;
        }
        String value = XmlParser.getNodeValue("deviceid", node);
        if (value == null) {
            return null;
        }
		return value;
	}

	//checkresult
    private String getResultcode(String lookfor, String response) {

		String result = "";

		if (response == null) {
			return result;
		}

        Node node = XmlParser.getNode(lookfor, XmlParser.init(response));
        if (node == null) {
            return null;
        }
        String value = XmlParser.getNodeValue("resultcode", node);
        if (value == null) {
            return null;
        }
		return value;
	}

	/**********************************************************
	* END
	* All Parse Process for response
	**********************************************************/

	// rename the remote device
    private void changeName() {
        // Prefills the current name only for controllers opened by device. Empty input closes the
        // dialog without a request, and on success the title becomes the entered text.
        final EditText edit = new EditText(mActivity);

        if (this.mSelectedWay == IR_CONTROLLER_SELECTED_WAY_BY_DEVICE) {
            edit.setText(RemoteDatastore.get().getDeviceById(Integer
                    .parseInt(mRemoteDeviceId)).getName());
        }

        edit.setSelection(edit.length());
        edit.setFilters(mFilter.getFilter());
        String title = this.getString(R.string.Change_device_name);
        ZenDialogHelp.showEditDialog(mActivity, title, edit,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                       if (edit.getText().toString().isEmpty())
                           return;
                       //request change name
                       String nameStr = edit.getText().toString();
                       new UpdateDeviceNameTask(mActivity,new AsyncGatewayControlResponder()  {

                           @Override
                           public void onSuccess() {
                               IRRemoteControlActivity.super.setTitle(edit.getText().toString());
                           }

                           @Override
                           public void onFailure() {
                               Toast.makeText(mActivity, R.string.update_fail, Toast.LENGTH_SHORT).show();
                               Log.d("updateNameToRemote", "updateNameToRemote fail");
                           }

                       }).execute(new UpdateDeviceNameTask.DeviceNameInfo(Integer.parseInt(mRemoteDeviceId),edit.getText().toString()));

                    }
                });
    }



    /**
     * Hides the connectivity banner when IsGatewayConnect is true and shows it otherwise, a
     * missing extra included; any open progress dialog is closed either way.
     */
    public void updateConnectivity(Intent intent) {

        if (intent.getBooleanExtra("IsGatewayConnect", false)) {
            mConnectivityLayout.setVisibility(View.GONE);
        } else {
            mConnectivityLayout.setVisibility(View.VISIBLE);
        }
        ZenDialogHelp.DestroyProgressDialog(mDlgProgress);
    }

    /**
     * Receives each remote-status reply; empty in this class.
     */
    protected void parseStatus(String response){
    }

    /**
     * Receives the fixed keys after each successful key query; empty in this class.
     */
    protected void fineTuneBtn(
        ArrayList<MultipleStrings> layoutKeys) {
    }

    /**
     * Does nothing with any broadcast it receives.
     */
    public class MyBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {

        }
    }

    public class DelayDisconnectBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Reconnects only after a completed disconnect, when background message receiving is
            // switched off and the activity is in the background.
            if (intent.getBooleanExtra(
                    "IsAlreadyDisconnect", false)) {
                if (!GlobalProperty.KEEP_RECEIVE_WS_MSG_IN_BACKGROUND
                        && IRRemoteControlActivity.m_bIsEnterBackground) {
                     // reconnect through the background service
                     ZenDialogHelp.showProgressDialog(
                             mActivity, mDlgProgress, R.string.Please_wait);
                     doConnectByService();
                 }
            }
        }
    }

    //reconnect for some case
    private void doConnectByService() {

        // Starts BGDelayDisconnectionSrv with do_reconnect set to true.
        Intent serviceIntent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putBoolean("do_reconnect", true);
        serviceIntent.putExtras(bundle);
        serviceIntent.setClass(IRRemoteControlActivity.this, BGDelayDisconnectionSrv.class);
        IRRemoteControlActivity.this.startService(serviceIntent);
    }

    public class ConnectivityBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
			// Passes the intent to updateConnectivity, which reads IsGatewayConnect.
			updateConnectivity(intent);
        }
    }

    protected void switchLayout() {
        // From the remote layout it shows the custom-key layout with the information button and
        // reloads keys. Otherwise it restores the remote layout, the menu button and the
        // controller title.
        if (mIsRemoteLayout) {
        	super.setBarButton(BarButton.INFORMATION_BUTTON);
			mRemoteLayout.setVisibility(View.GONE);
			mCustomLayout.setVisibility(View.VISIBLE);
            mBarLayout.setVisibility(View.VISIBLE);
            mAddCustomBarBtn.setVisibility(View.VISIBLE);
            super.setTitle(getString(R.string.ir_custom_button));

            cmd_queryKeysList(mCtrlerId);

        } else {
			super.setBarButton(BarButton.MENU_BUTTON);
			mRemoteLayout.setVisibility(View.VISIBLE);
			mCustomLayout.setVisibility(View.GONE);
            mBarLayout.setVisibility(View.GONE);
            mAddCustomBarBtn.setVisibility(View.GONE);

            String controllerName = "Remote Control";
            try {
                controllerName = RemoteDatastore.get().getDeviceById(Integer
                        .parseInt(mRemoteDeviceId)).getName();
            } catch (RuntimeException e) {
            }
            if (mRemoteDeviceId != null
                    && mSelectedWay == IR_CONTROLLER_SELECTED_WAY_BY_DEVICE) {
                super.setTitle(controllerName);
            } else {
                super.setTitle(getString(R.string.ir_remote_control));
            }
        }
        // Flipped last, so the branch above acted on the state before the switch.
        mIsRemoteLayout = !mIsRemoteLayout;
    }

    protected void switch2KBK() {

    	// The hints follow the adapter, which is empty until the first key query replies.
    	if((mCustomKeysListAdapter == null) || (mCustomKeysListAdapter.isEmpty())) {
			mCustomhint.setVisibility(View.VISIBLE);
			mCustomhinttxt.setVisibility(View.VISIBLE);
			mCustomhint2.setVisibility(View.GONE);
		} else  {
			mCustomhint.setVisibility(View.GONE);
			mCustomhinttxt.setVisibility(View.GONE);
			mCustomhint2.setVisibility(View.VISIBLE);
		}
		mRemoteLayout.setVisibility(View.GONE);
		mCustomLayout.setVisibility(View.VISIBLE);
		mBarLayout.setVisibility(View.VISIBLE);
		mAddCustomBarBtn.setVisibility(View.VISIBLE);

	}

    protected void switch2Custom() {

		// Shows the remote layout and reloads keys when a controller id is known. mIsRemoteLayout
		// and the title are left unchanged.
		mRemoteLayout.setVisibility(View.VISIBLE);
		mCustomLayout.setVisibility(View.GONE);
		mBarLayout.setVisibility(View.GONE);
		mAddCustomBarBtn.setVisibility(View.GONE);

		if(mCtrlerId != null){
			cmd_queryKeysList(mCtrlerId);
		}
	}
}
