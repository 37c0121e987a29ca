/*
 * Lets the user find a working infrared remote for a gateway device by testing it. It loads the
 * brands for the device type, starts a smart-pick session for the chosen brand, sends test keys
 * and reports whether the device reacted, then lists matching remotes or offers key-by-key
 * learning. Gateway commands go out from the cmd_ methods through GatewayProxy and come back in
 * onActionDone, which switches on the action tag and updates the views on the UI thread; brand
 * lists also arrive through a ZIGetBrandListTask responder. The gateway expects the order start,
 * send key, report yes or no, repeated until a report carries a match result, with m_strKey
 * carrying the current test key from each reply to the next send. Every cmd_ method does nothing
 * unless AccountManager holds this activity as the current one.
 */
package com.teltario.zhenaudi.zi;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;
import android.widget.Toast;

import com.teltario.zhenaudi.BaseActivity;
import com.teltario.zhenaudi.R;
import com.teltario.zhenaudi.account.AccountManager;
import com.teltario.zhenaudi.adapter.BtnListAdapter;
import com.teltario.zhenaudi.common.XmlParser;
import com.teltario.zhenaudi.dialog.ZenDialogHelp;
import com.teltario.zhenaudi.gateway.GatewayActionDefs;
import com.teltario.zhenaudi.gateway.GatewayActionInfo;
import com.teltario.zhenaudi.gateway.GatewayProxy;
import com.teltario.zhenaudi.gateway.IGatewayConnectorCallback;
import com.teltario.zhenaudi.task.AsyncGatewayAccessResponder;
import com.teltario.zhenaudi.task.ZIGetBrandListTask;

import java.util.ArrayList;
import java.util.Locale;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Acts as the gateway proxy's connector callback and as the search view's query listener, so both
 * gateway replies and typed filter text land in this class.
 */
public class SmartPickerActivity extends BaseActivity 
		implements  IGatewayConnectorCallback, SearchView.OnQueryTextListener{
	private BtnListAdapter mBrandAdapter = null;
	private ListView mBrandListView = null;
	/**
	 * Full brand list from the latest usable reply; the search filter always rebuilds the adapter
	 * from this, so the adapter may show only a subset of it.
	 */
	private ArrayList<MultipleStrings> mBrandList = new ArrayList<MultipleStrings>();		
	private TextView mSelectBrandBtn = null;
	private TextView mChooseBrand = null;
	private BtnListAdapter mCtrlAdapter = null;
	private ListView mCtrlListView = null;	
	private ImageButton mSendKeyBtn = null;
	private Button mResponseYesBtn = null;
	private Button mResponseNoBtn = null;
	private LinearLayout mResponseLayot = null;
	private LinearLayout mResultLayout = null;
	private View.OnClickListener mSendKeyBtnClickListener = null;
	private View.OnClickListener mResponseYesBtnClickListener = null;
	private View.OnClickListener mResponseNoBtnClickListener = null;
	private SearchView mSearchBrandView = null;
	private LinearLayout mSignalTestTitle = null;
	private LinearLayout mSelectBrandLayout = null;
	private ImageView mSmartPickerImg =null;
	private Activity mActivity = null;
	/**
	 * Name of the key the gateway wants tested, taken from the start reply or from a report reply
	 * that has no match result; the send button only issues a command while it is non-null.
	 */
	private String m_strKey = null;
	/**
	 * Read from the launching intent's DEVICE_ID int extra and passed as a string to each key send
	 * and to the remote screen.
	 */
	private int mDevId = 0;
	private SharedPreferences setting;
	/**
	 * From the TYPE_ID extra; it picks the header image and goes into the brand and start
	 * requests.
	 */
	private String mTypeId = "";
	/**
	 * Remembered on brand click so the start reply can show which brand is under test.
	 */
	private String mBrandName;
	/**
	 * Hint view shown by the information button; replaced by the in-session hint once a brand is
	 * chosen.
	 */
	private View mInfoDialogView;
	/**
	 * One progress dialog shared by all requests: shown before a gateway action, destroyed when
	 * any reply reaches onActionDone.
	 */
	private ProgressDialog mDlgProgress;
	
	/**
	 * Type id handed to the key-by-key screen when no remote matched.
	 */
	public static final String TYPE_OTHERS = "0";
	
    @Override
    public void onStart() {
        super.onStart();

        // GatewayProxy holds a single callback field, so this reclaims it each time the screen
        // becomes visible; otherwise replies would reach whichever screen set it last.
        GatewayProxy.getInstance().m_cbGatewayConnector = this;
    }
	@Override
	public void onBackPressed(){
		// The hardware back key stops the smart-pick session directly, without the confirmation
		// the title-bar back button asks for.
		cmd_stopSmartPick();
		super.onBackPressed();
	}
	@Override
	protected void onBack(View view){
		cmd_stopSmartPick();
		// super here runs the base class version, not this class's override, so the stop command
		// is sent only once.
		super.onBackPressed();
	}	

	@Override
	public void onResume() {
		
		AccountManager.getInstance().setActivity(this);
		// The activity must be registered as current first, because cmd_getBrand drops the request
		// when another activity is current; the brand list is reloaded on every resume.
		cmd_getBrand(mTypeId);
		super.onResume();
	}
	@Override
	protected void onDestroy(){
		// Dismissing here keeps a still-showing progress dialog from outliving its window.
		if(mDlgProgress != null)
			mDlgProgress.dismiss();
		
		super.onDestroy();
	}
	@Override
	public void onStop() {
		super.onStop();
		
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		super.setBarButton(new BarButton[] { BarButton.REFRESH_BUTTON,BarButton.INFORMATION_BUTTON });
		super.setBarMenu(BarMenu.BACK_BUTTON);
		super.setTitle(getString(R.string.ir_add_remote_control_brand));		
		AccountManager.getInstance().setActivity(this);
		setContentView(R.layout.activity_gateway_smartpicker);
		// initData must run before initView, whose setTypeImage reads mTypeId, and initView before
		// initListner, which attaches listeners to the views initView looks up.
		initData();
		initView();
		initListner();
		
	}
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data){
		super.onActivityResult(requestCode, resultCode, data);
		
		// Any return from a remote screen started here, whatever its result code, closes this
		// picker with result 107 for its caller.
		setResult(107);
		finish();
	}
	@Override
	protected void initBackClick() {
		// Replaces the base back handler with a confirmation dialog; only OK leads to onBack,
		// which stops the session and leaves.
		mBack.setOnClickListener(new View.OnClickListener() {
			// The clicked view is kept in a field so the dialog's inner listener can hand it to
			// onBack.
			View clickedView;
			@Override
			public void onClick(View v) {
				clickedView = v;
				AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
				builder.setTitle(R.string.ir_smart_picker_back_hint_title);
				builder.setMessage(R.string.ir_smart_picker_back_hint);
				builder.setNegativeButton(R.string.ir_ctrl_cancel, null);
				builder.setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						onBack(clickedView);
					}
				});
				builder.show();
			}
		});
	}
	@Override
	public boolean onQueryTextChange(String newText) {
		
		// An empty query restores the full brand list.
		if (TextUtils.isEmpty(newText)) {
			mBrandAdapter.clear();
			mBrandAdapter.addAll(mBrandList);
			mBrandAdapter.notifyDataSetChanged();
		} else {
			// Case-insensitive substring match using US locale rules; for example, typing "AL"
			// keeps "Alpha" and "Royal" and drops "Beta".
			ArrayList<MultipleStrings> appList = new ArrayList<MultipleStrings>();
			for (MultipleStrings list : mBrandList) {
				if (list.getName().toLowerCase(Locale.US).contains(newText.toLowerCase(Locale.US))) {
					appList.add(list);
				}
			}
			mBrandAdapter.clear();
			mBrandAdapter.addAll(appList);
			mBrandAdapter.notifyDataSetChanged();

		}
		// Returning false leaves the search view's default handling in place.
		return false;
	}
	@Override
	public boolean onQueryTextSubmit(String query) {
		return false;
	}
	
	@Override
	public void onInformation(View view) {
		popupInfoDlg();
	}
	@Override
	public void onRefresh(View view) {
		cmd_getBrand(mTypeId);
	}
	
	@Override
	public void onActionDone(final String actionTag, final String retString) {
		// Gateway callbacks may arrive off the main thread, so all view changes are posted to the
		// UI thread.
		runOnUiThread(new Runnable() {
			public void run() {
				ArrayList<MultipleStrings> iotList = new ArrayList<MultipleStrings>();
				
				if (actionTag.equals("irservicegetbrand")) {
					// parseBrandList gives null for a missing node or a non-zero result code, and
					// an empty list when the reply node has no children.
					ArrayList<MultipleStrings> parsed = parseBrandList(retString);
					if (parsed != null)
						iotList.addAll(parsed);
										
					// mBrandList is the source the search filter reads. The adapter itself is
					// refilled only when the new list has entries. A reply that doesn't parse leaves both.
					if (parsed != null)
						mBrandList = iotList;

					if ((iotList != null) && (0 != iotList.size())) {
						mBrandAdapter.clear();
						mBrandAdapter.addAll(iotList);
						mBrandAdapter.notifyDataSetChanged();
					}
					
					
				}else if (actionTag.equals("irservicesmartpickerstart")) {
					
					// A non-empty key name means the gateway accepted the start; the brand list
					// and search box then give way to the test controls and the chosen brand name.
					m_strKey = getStrKey("irservicesmartpickerstart",retString);
					if((m_strKey != null) && !(m_strKey.equals("")) ){
						mBrandListView.setVisibility(View.GONE);
						mSearchBrandView.setVisibility(View.GONE);
						mResponseLayot.setVisibility(View.VISIBLE);
						mSendKeyBtn.setVisibility(View.VISIBLE);
						mSignalTestTitle.setVisibility(View.VISIBLE);
						mChooseBrand.setVisibility(View.VISIBLE);
						mChooseBrand.setText(mBrandName);

						mSendKeyBtn.setEnabled(true);

						mSmartPickerImg.setImageDrawable(getResources().getDrawable(R.drawable.indication_signalpairing));
						Toast.makeText(mActivity, mActivity.getString(R.string.ir_smart_picker_hint_a),Toast.LENGTH_SHORT).show();
					}
					
				}else if (actionTag.equals("irservicesmartpickerkeysend")) {
					boolean status = false;
					String mResult = getResultcode("irservicesmartpickerkeysend",retString);
					// Both values come from the keysend node; the count is shown as "now/total".
					String mRemoteNum = getNowRemoteNum("irservicesmartpickerkeysend",retString);					

					if((mResult != null) && mResult.equals("0"))
						status = true;
					else 
						status =false;
					if(status == true){
						Toast.makeText(mActivity, mActivity.getString(R.string.ir_smart_picker_hint_b),Toast.LENGTH_SHORT).show();
						Toast.makeText(mActivity, mRemoteNum,Toast.LENGTH_SHORT).show();
						// Only the enabled state changes; ResponseBtnsetEnabled(true) already
						// restored full opacity when the send button was clicked.
						mResponseYesBtn.setEnabled(true);
						mResponseNoBtn.setEnabled(true);
					}
				}else if (actionTag.equals("irservicesmartpickerreport")) {
					boolean flag = false;
					String pick_result = null;					
					String mResult = getResultcode("irservicesmartpickerreport",retString);
					
					if((mResult != null) && mResult.equals("0"))
						flag = true;
					else 
						flag =false;
					if(flag == true){
						// With result code "0", a match result ends the session: "match" fills the
						// control list, "nomatch" offers key-by-key learning, and any other value
						// changes nothing here.
						pick_result = getMatchResult("irservicesmartpickerreport",retString);
						if(pick_result != null){
							if(pick_result.equals("match")){
								mResultLayout.setVisibility(View.VISIBLE);
								iotList.addAll(parseMatchList("irservicesmartpickerreport",retString));
							}else if(pick_result.equals("nomatch")){
								popupKBKDlg();								
							}
							
							
							// iotList stays empty on the nomatch path, so the results replace the
							// test controls only when at least one remote matched.
							if ((iotList != null) && (0 != iotList.size())) {
								mResultLayout.setVisibility(View.VISIBLE);
								mResponseLayot.setVisibility(View.GONE);
								mSignalTestTitle.setVisibility(View.GONE);
								mSendKeyBtn.setVisibility(View.GONE);
								mCtrlAdapter.clear();
								mCtrlAdapter.addAll(iotList);
								mCtrlAdapter.notifyDataSetChanged();
								
							}						
						}else{
							// No match result means the gateway wants another key tested; its name
							// replaces m_strKey for the next send.
							m_strKey = getStrKey("irservicesmartpickerreport",retString);
							Toast.makeText(mActivity, mActivity.getString(R.string.ir_smart_picker_hint_c),Toast.LENGTH_SHORT).show();
						}
					}
					// After every report reply, successful or not, the answer buttons stay
					// disabled until the next key send succeeds.
					mResponseYesBtn.setEnabled(false);
					mResponseNoBtn.setEnabled(false);
				}
				// Runs after every tag, including unknown ones, so a pending progress dialog
				// closes whenever a reply arrives.
				ZenDialogHelp.DestroyProgressDialog(mDlgProgress);				
			}
		});	
		
	}	
	private void initData() {
		mActivity = this;
		
		GatewayProxy.getInstance().m_cbGatewayConnector = this;		
		
		mDlgProgress = new ProgressDialog(this);
		Bundle bundle = mActivity.getIntent().getExtras();
		// The launching intent must carry DEVICE_ID and TYPE_ID extras; getExtras returns null
		// when it has none.
		mDevId = bundle.getInt("DEVICE_ID");
		mTypeId = bundle.getString("TYPE_ID");
		// getPreferences(0) opens a private preferences file belonging to this activity alone.
		setting = getPreferences(0);
		mInfoDialogView = LayoutInflater.from(mActivity).inflate(R.layout.dialog_smartpicker_hint, null);
		SharedPreferences.Editor editor = setting.edit();
		// The general hint pops up by itself only on first launch; isfirst is then stored as
		// false.
		if(setting.getBoolean("isfirst", true)){
			popupInfoDlg();
			editor.putBoolean("isfirst",false);
			editor.apply();
		}

	}
	private void initView() {
		mNormalLayout.setBackgroundColor(getResources().getColor(R.color.login_background));
		mTitle.setTextColor(getResources().getColor(R.color.white));
		mBack.setImageResource(R.drawable.back_icon_white);
		mRefresh.setImageResource(R.drawable.refresh_icon_white);
		mInformation.setImageResource(R.drawable.information_icon_white);
		
		mBrandListView = (ListView) findViewById(R.id.smartpicker_brand_listview);
		mCtrlListView = (ListView) findViewById(R.id.smartpicker_ctrl_listview);
		
		mSignalTestTitle = (LinearLayout) findViewById(R.id.textview_smartpicker_signal_test_title);
		mChooseBrand = (TextView) findViewById(R.id.textview_smartpicker_choose_brand);
		mSendKeyBtn = (ImageButton) findViewById(R.id.btn_sendkey);
		mResponseYesBtn = (Button) findViewById(R.id.yes_btn);
		mResponseNoBtn = (Button) findViewById(R.id.no_btn);
		mSmartPickerImg = (ImageView) findViewById(R.id.ir_smartpicker_img);
		
		mResponseLayot = (LinearLayout) findViewById(R.id.layout_response);
		mResultLayout = (LinearLayout) findViewById(R.id.layout_result); 
		mSearchBrandView = (SearchView) findViewById(R.id.search_view);//搜索框
		mSearchBrandView.setOnQueryTextListener(this);
		
		mSearchBrandView.setSubmitButtonEnabled(false);
    	// Keeps the search box from taking focus when the screen opens.
    	mSearchBrandView.setFocusable(false);

		// Both lists start empty: brands fill in from cmd_getBrand, controls from a report reply
		// with a match.
		ArrayList<MultipleStrings> iotList = new ArrayList<MultipleStrings>();
		mBrandAdapter = new BtnListAdapter(this, R.layout.activity_learning_mode, iotList);
		mBrandListView.setAdapter(mBrandAdapter);
		mCtrlAdapter = new BtnListAdapter(this, R.layout.activity_learning_mode, new ArrayList<MultipleStrings>());
		mCtrlListView.setAdapter(mCtrlAdapter);
		setTypeImage();

	}
	private void setTypeImage(){
		// Maps known type ids to a large device image; any other id keeps the image set in the
		// layout.
		if(mTypeId.equals("2")){
			mSmartPickerImg.setImageDrawable(getResources().getDrawable(R.drawable.airconditioner_large));
		}else if(mTypeId.equals("1")){
			mSmartPickerImg.setImageDrawable(getResources().getDrawable(R.drawable.tv_large));
		}else if(mTypeId.equals("3")){
			mSmartPickerImg.setImageDrawable(getResources().getDrawable(R.drawable.setupbox_large));
		}else if(mTypeId.equals("4")){
			mSmartPickerImg.setImageDrawable(getResources().getDrawable(R.drawable.amplifier_large));
		}else if(mTypeId.equals("5")){
			mSmartPickerImg.setImageDrawable(getResources().getDrawable(R.drawable.dvdplayer_large));
		}else if(mTypeId.equals("8")){
			mSmartPickerImg.setImageDrawable(getResources().getDrawable(R.drawable.fan_large));
		}else if(mTypeId.equals("9")){
			mSmartPickerImg.setImageDrawable(getResources().getDrawable(R.drawable.projector_large));
		}
	}
	
	private void initListner() {
		mCtrlListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> listview, View v, int position, long rowid) {

				final Bundle bundle;
				final Intent intent;
				
				setSameBaseActivityTransport(true);
				// The matched remote's name and its m_data1 and m_data2 fields become REMOTE_ID,
				// TYPE_ID and BRAND_ID; request code 106 leads back to onActivityResult, which
				// closes this picker.
				MultipleStrings item = mCtrlAdapter.getItem(position);						
				intent = new Intent(mActivity, IRRemoteControlActivity_AC.class);
				bundle = new Bundle();
				bundle.putString("REMOTE_ID", item.getName());
				bundle.putString("TYPE_ID", item.m_data1);
				bundle.putString("BRAND_ID", item.m_data2);
				bundle.putString("DEVICE_ID", String.valueOf(mDevId));
				bundle.putInt("SELECTED_WAY", 1);
				intent.putExtras(bundle);
				startActivityForResult(intent, 106);
				Toast.makeText(mActivity, R.string.remote_onCreate, Toast.LENGTH_SHORT).show();
			
			}
		});		
		mBrandListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> listview, View v, int position, long rowid) {

				// The start reply arrives in onActionDone under irservicesmartpickerstart;
				// swapping mInfoDialogView makes the information button show the in-session hint
				// from now on.
				SmartPickerActivity.super.setTitle(mActivity.getString(R.string.ir_smart_picker));
				cmd_startSmartPick(mTypeId, mBrandAdapter.getItem(position).getId());
				mBrandName = mBrandAdapter.getItem(position).getName();
				LayoutInflater inflater = LayoutInflater.from(mActivity);
				mInfoDialogView =inflater.inflate(R.layout.dialog_in_smartpicker_hint, null);
			}
		});	
		mSendKeyBtnClickListener = new View.OnClickListener() {
			public void onClick(View v) {
				
				// Sending stays disabled until the user answers yes or no; the answer buttons are
				// enabled even when m_strKey is null and no key was sent.
				SendBtnsetEnabled(false);
				if(m_strKey != null){
					String type = "";
					// The label depends on which word the key name contains, checked in the order
					// POWER, MODE, TEMP; a name with none of them gives an empty toast.
					if(m_strKey.contains("POWER"))				
						type = mActivity.getString(R.string.ir_smart_picker_power_test);
					else if(m_strKey.contains("MODE"))
						type = mActivity.getString(R.string.ir_smart_picker_mode_test);
					else if(m_strKey.contains("TEMP"))
						type = mActivity.getString(R.string.ir_smart_picker_temp_test);
					Toast.makeText(mActivity,type,Toast.LENGTH_SHORT).show();
					
					cmd_sendTestKey(m_strKey,String.valueOf(mDevId));
				}
				ResponseBtnsetEnabled(true);
				
				
			}
		};
		mSendKeyBtn.setOnClickListener(mSendKeyBtnClickListener);

		mResponseYesBtnClickListener = new View.OnClickListener() {
			public void onClick(View v) {
				// Either answer re-enables sending, reports the answer and disables both answers;
				// the report reply then names the next key or ends the session.
				SendBtnsetEnabled(true);
				cmd_sendCheckResult(true);
				ResponseBtnsetEnabled(false);
			}
		};
		mResponseYesBtn.setOnClickListener(mResponseYesBtnClickListener);

		mResponseNoBtnClickListener = new View.OnClickListener() {
			public void onClick(View v) {
				SendBtnsetEnabled(true);
				cmd_sendCheckResult(false);
				ResponseBtnsetEnabled(false);
			}
		};
		mResponseNoBtn.setOnClickListener(mResponseNoBtnClickListener);
		
		// The answer buttons start dimmed and disabled, so a report can only follow a key send.
		ResponseBtnsetEnabled(false);
	}
	private void SendBtnsetEnabled(boolean flag){	
		// The net effect is setEnabled(flag).
		mSendKeyBtn.setEnabled(true);
		if(!flag)
			mSendKeyBtn.setEnabled(false);
	}
	private void ResponseBtnsetEnabled(boolean flag){	
		// true gives full opacity and enabled buttons; false dims both to 0.3 alpha and disables
		// them.
		mResponseYesBtn.setAlpha(1.0f);
		mResponseNoBtn.setAlpha(1.0f);
		mResponseYesBtn.setEnabled(true);
		mResponseNoBtn.setEnabled(true);
		if(!flag){
			mResponseYesBtn.setAlpha(0.3f);
			mResponseNoBtn.setAlpha(0.3f);
			mResponseYesBtn.setEnabled(false);
			mResponseNoBtn.setEnabled(false);
		}
	}
	private String getResultcode(String AActionName,String response){
		Node no;
		// A null response gives "" and a reply without the action node gives null; callers compare
		// with "0", so both count as failure.
		if(response == null)
			return "";
		no = XmlParser.getNode(AActionName, XmlParser.init(response));		
		if(no == null)
			return null;
		return XmlParser.getNodeValue("resultcode", no);
	}
	private String getNowRemoteNum(String AActionName,String response){
		Node no;
		if(response == null)
			return "";
		no = XmlParser.getNode(AActionName, XmlParser.init(response));		
		if(no == null)
			return null;
		// For example, irremotesnownum 3 and irremotestotalnum 12 give "3/12".
		String nums = XmlParser.getNodeValue("irremotestotalnum", no);		
		// shown as "current/total"
		return XmlParser.getNodeValue("irremotesnownum", no) + "/" + nums;
	}
	private String getStrKey(String AActionName,String response){
		Node no;
		if(response == null)
			return "";
		no = XmlParser.getNode(AActionName, XmlParser.init(response));		
		if(no == null)
			return null;
		String key = XmlParser.getNodeValue("irsmartpickertestkeyname", no);
		return key;
	}
	private String getMatchResult(String AActionName,String response){
		Node no;
		// Unlike the other getters, the response goes to the parser without a null check.
		no = XmlParser.getNode(AActionName, XmlParser.init(response));		
		if(no == null)
			return null;
		String key = XmlParser.getNodeValue("irremotectrlmatchresult", no);
		return key;
	}
	private ArrayList<MultipleStrings> parseBrandList(String response) {
		ArrayList<MultipleStrings> ret = new ArrayList<MultipleStrings>();
		Node no;
		NodeList l;
		String brandName = null;
		String brandId = null;
				
		if (response == null) {
			return null;
		}

		no = XmlParser.getNode("irservicegetbrand", XmlParser.init(response));		
		if (no == null) {
			return null;
		}
		
		l = no.getChildNodes();
		if (l == null || 0 == l.getLength()) {
			return ret;
		}
		
		for (int i = 0; i < l.getLength(); i++) {
			no = l.item(i);
			String nodeName = no.getNodeName();
			// A non-zero result code discards the whole list, including items already collected.
			if (nodeName.equals("resultcode")) {
				String code = no.getChildNodes().item(0).getNodeValue();
				if (!code.equals("0")) {
					return null;
				}
				continue;
			}

			//resp brandId
			if (nodeName.equals("irbrandid")) {
				// Each name is paired with the most recent id, so ids must come before their
				// names: irbrandid 7 then irbrandname Alpha gives the item ("Alpha", "7"), and a
				// name before any id gets a null id.
				brandId = no.getChildNodes().item(0).getNodeValue();
				continue;
			}

			//resp brandName
			if (nodeName.equals("irbrandname")) {
				brandName = no.getChildNodes().item(0).getNodeValue();
				MultipleStrings item = new MultipleStrings(brandName, brandId);
				ret.add(item);				
			}
		}
		return ret;
	}		
	
	private ArrayList<MultipleStrings> parseMatchList(String AActionName, 
			String response) {
		ArrayList<MultipleStrings> ret = new ArrayList<MultipleStrings>();
		Node no;
		NodeList l;
		String typeId = null;
		String brandId = null;
		String irremoteId = null;
		String controlId = null;
		
		// A null response gives an empty list here, while a missing node, a childless node or a
		// non-zero result code gives null.
		if (response == null) {
			return ret;
		}

		no = XmlParser.getNode(AActionName, XmlParser.init(response));		
		if (no == null) {
			return null;
		}
		
		l = no.getChildNodes();
		if (l == null || 0 == l.getLength()) {
			return null;
		}
		
		for (int i = 0; i < l.getLength(); i++) {
			no = l.item(i);
			String nodeName = no.getNodeName();
			// The value is read for every child before its name is checked, so each child element
			// needs at least one child node.
			String value = no.getChildNodes().item(0).getNodeValue();
			if (nodeName.equals("resultcode")) {
				
				if (!value.equals("0")) {
					return null;
				}
				continue;
			}
			
			//resp controlId			
			if (nodeName.equals("irremotectrlnumber")) {
				controlId = value;
				continue;
			}
			
			//resp irtypeid
			if (nodeName.equals("irtypeid")) {
				typeId = value;
				continue;
			}

			//resp brandId
			if (nodeName.equals("irbrandid")) {
				brandId = value;
				continue;
			}			
			
			//resp irremoteId
			if (nodeName.equals("irremoteid")) {
				// irremoteid closes a record with the latest control number, type id and brand id;
				// these carry over, so a later record lacking one reuses the previous record's
				// value.
				irremoteId = value;
				MultipleStrings item = new MultipleStrings(irremoteId, controlId, typeId, brandId);
				ret.add(item);
				continue;
			}
			

		}



		return ret;
	}	

	private void cmd_getBrand(final String typeId) {
		
		// Same guard as the other commands: requests are dropped while another activity is
		// current.
		if (AccountManager.getInstance().getActivity() != this) 
			return;		
		final String payload = GatewayActionDefs.genPayload_ZIDEV_GETBRAND(
				AccountManager.getInstance().getId(), "tw", typeId);
		
		// Replies come back through this responder, not onActionDone; brands and adapter change
		// only when the parsed list is non-empty, so a failed or empty reply keeps the old brands.
		ZIGetBrandListTask const_type = new ZIGetBrandListTask(
				AccountManager.getInstance().getActivity(), true,
				new AsyncGatewayAccessResponder<String>() {
					
					@Override
					public void onSuccess(String response) {
						getResultcode("irservicegetbrand",response);
							
							ArrayList<MultipleStrings> iotList = parseBrandList(response);
							
							if ((iotList != null) && (iotList.size() > 0)) {
								mBrandList = iotList;		
								if (0 != iotList.size()) {
									mBrandAdapter.clear();
									mBrandAdapter.addAll(iotList);
									mBrandAdapter.notifyDataSetChanged();
								}
							}							
						}
					});
		const_type.execute(payload);
			
	}

	private void cmd_startSmartPick( String TypeId, String BrandId) {
		String payload, actionTag;

		if (AccountManager.getInstance().getActivity() != this) 
			return;			
		// The progress dialog stays up until a reply reaches onActionDone.
		ZenDialogHelp.showProgressDialog(AccountManager.getInstance().getActivity(), mDlgProgress, R.string.Please_wait);
		payload = GatewayActionDefs.genPayload_ZIDEV_SMARTPICKER_START(
				AccountManager.getInstance().getId(), TypeId, BrandId);
		// The tag must equal the branch name in onActionDone that handles the reply.
		actionTag = "irservicesmartpickerstart";

		// declare an action info
		GatewayActionInfo ai = new GatewayActionInfo("ZI_SmartPicker_Start",
				actionTag, payload);

		GatewayProxy.getInstance().doGatewayActionWithCallback(AccountManager.getInstance().getActivity(),
						GatewayProxy.getInstance().getGatewayInfo(), ai);
	}
	private void cmd_stopSmartPick() {	
		String payload, actionTag;
		
		if (AccountManager.getInstance().getActivity() != this) 
			return;			
		
		// No progress dialog here, since the stop is sent while leaving the screen; onActionDone
		// has no branch for its tag.
		payload = GatewayActionDefs.genPayload_ZIDEV_SMARTPICKER_STOP(AccountManager.getInstance().getId());
		actionTag = "irservicesmartpickerstop";

		// declare an action info
		GatewayActionInfo ai = new GatewayActionInfo("ZI_SmartPicker_Stop",
				actionTag, payload);

		GatewayProxy.getInstance().doGatewayActionWithCallback(AccountManager.getInstance().getActivity(),
						GatewayProxy.getInstance().getGatewayInfo(), ai);
	}	
	private void cmd_sendTestKey(String key,String id) {	
		String payload, actionTag;
		
		if (AccountManager.getInstance().getActivity() != this) 
			return;			
		ZenDialogHelp.showProgressDialog(AccountManager.getInstance().getActivity(), mDlgProgress, R.string.Please_wait);
		
		payload = GatewayActionDefs.genPayload_ZIDEV_SMARTPICKER_SENDKEY(id, key);
		actionTag = "irservicesmartpickerkeysend";

		// declare an action info
		GatewayActionInfo ai = new GatewayActionInfo("ZI_SmartPicker_SendKey",
				actionTag, payload);

		GatewayProxy.getInstance().doGatewayActionWithCallback(AccountManager.getInstance().getActivity(),
						GatewayProxy.getInstance().getGatewayInfo(), ai);
	}
	private void cmd_sendCheckResult(boolean  result) {	
		String payload, actionTag;
		
		if (AccountManager.getInstance().getActivity() != this) 
			return;			
		ZenDialogHelp.showProgressDialog(AccountManager.getInstance().getActivity(), mDlgProgress, R.string.Please_wait);
		
		// A yes answer is sent as "1", a no as "0".
		String  id = result==true ? "1" : "0";
		payload = GatewayActionDefs.genPayload_ZIDEV_SMARTPICKER_REPORTRESULT(id);
		actionTag = "irservicesmartpickerreport";

		// declare an action info
		GatewayActionInfo ai = new GatewayActionInfo("ZI_SmartPicker_ReportRes",
				actionTag, payload);

		GatewayProxy.getInstance().doGatewayActionWithCallback(AccountManager.getInstance().getActivity(),
						GatewayProxy.getInstance().getGatewayInfo(), ai);
		
		
	}
	private void popupInfoDlg() {
		// the hint view may still be attached to a previously shown dialog
		if (mInfoDialogView.getParent() != null)
			((ViewGroup) mInfoDialogView.getParent()).removeView(mInfoDialogView);
		
		// Android refuses to add a view that already has a parent, which is why the detach above
		// must come first.
		AlertDialog.Builder sp_hint_alertDlg = new AlertDialog.Builder(mActivity);
		sp_hint_alertDlg
		.setView(mInfoDialogView)
		.setNegativeButton("OK",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog,int id){}
				}
		)
		.show();
	}
	/**
	 * Offered when no remote matched: OK opens key-by-key learning, Cancel closes this picker.
	 */
	private void popupKBKDlg() {
		AlertDialog.Builder alertDlg = new AlertDialog.Builder(mActivity);
		alertDlg
		.setTitle(mActivity.getString(R.string.Hint))
		.setMessage(mActivity.getString(R.string.ir_KBK_hint))
		.setPositiveButton(mActivity.getString(R.string.OK),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog,int id) {
						keybykey(mTypeId);
					}
				}
		)
		.setNegativeButton(mActivity.getString(R.string.Cancel),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog,int id) {
						finish();
					}
				}
		)
		.show();
	}
	private void keybykey(String typeId) {
		
		setSameBaseActivityTransport(true);
		setSameBaseActivityTransport(true);
			Bundle bundle;
			Intent intent;
			bundle = new Bundle();
			int key;
			// DEVICE_ID is read again from the launching intent, the same value held in mDevId,
			// and passed on as a string.
			key = mActivity.getIntent().getExtras().getInt("DEVICE_ID");
			bundle.putString("DEVICE_ID", String.valueOf(key));
			bundle.putString("TYPE_ID", TYPE_OTHERS);
			bundle.putInt("SELECTED_WAY", 3);
			intent = new Intent(mActivity, IRRemoteControlActivity_Others.class);
			intent.putExtras(bundle);
		
			// Request code 106 makes the return from this screen also close the picker through
			// onActivityResult.
			startActivityForResult(intent, 106);
			Toast.makeText(mActivity, R.string.remote_onCreate, Toast.LENGTH_SHORT).show();
		
	}

}
