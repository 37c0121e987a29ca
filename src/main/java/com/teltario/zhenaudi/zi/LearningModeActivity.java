/*
 * Drives adding an infrared remote by learning. It fetches the brand list for the device type from
 * the Intent and lets the user filter it. After a brand is picked, it runs a timed learning
 * session on the gateway: start, repeated continue polls while matches keep arriving, and a stop
 * after 20 seconds. Gateway replies arrive in onActionDone, which dispatches on the action tag and
 * fills the shared match list. Picking a match, or falling back to key-by-key setup, opens a
 * remote-control activity, and any result from that child finishes this screen with result 107.
 */
package com.teltario.zhenaudi.zi;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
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
import com.teltario.zhenaudi.task.AsyncGatewayControlResponder;
import com.teltario.zhenaudi.task.ZIGetBrandListTask;
import com.teltario.zhenaudi.task.ZIStopLearningModeTask;

import java.util.ArrayList;
import java.util.Locale;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Registers itself as the gateway connector callback and as the SearchView listener, so gateway
 * replies and search text both come back into this instance.
 */
public class LearningModeActivity extends BaseActivity implements
		IGatewayConnectorCallback, SearchView.OnQueryTextListener  {
	private ImageButton mStartBtn = null;
	/**
	 * Matches from the latest start or continue reply. The start click empties it, so the stop
	 * handler can tell whether this round found anything.
	 */
	private ArrayList<MultipleStrings> mCtrlsList = new ArrayList<MultipleStrings>();
	private ListView mCtrlsListView = null;
	private View.OnClickListener mStartLearningBtnClickListener = null;
	private AdapterView.OnItemClickListener mCtrlsListViewButtonClickListener = null;
	/**
	 * Value of resultcode that marks a successful gateway reply; every parser and branch here
	 * compares against it.
	 */
	private static final String RESPONSE_RESULT_SUCCESS = "0";
	private BtnListAdapter mCtrlsListAdapter = null;

	private ProgressDialog mDlgProgress;
	/**
	 * Delay in milliseconds before learning is stopped: 20 * 1000 = 20000, so 20 seconds after the
	 * start click.
	 */
	protected final long lCheckInterval = 20 * 1000;
	private Activity mActivity = null;
	private String mDevId = null;
	private String mTypeId = null;

	private String mBrandId = null;
	private ImageView mLeaningModeImg = null;
	public static final String TYPE_OTHERS = "0";
	/**
	 * True until the first stop reply arrives. That reply comes from the stop sent on brand
	 * selection, not from a finished learning round.
	 */
	private boolean mFirstStop = true;

	private BtnListAdapter mBrandAdapter = null;
	private ListView mBrandListView = null;
	private SharedPreferences setting;
	private View mInfoDialogView;
	/**
	 * Full unfiltered brand list. The search filter always works from this list, not from the
	 * adapter's current contents.
	 */
	private ArrayList<MultipleStrings> mBrandList = new ArrayList<MultipleStrings>();
	private LinearLayout mCtrlerLayout = null;
	private LinearLayout mSelectBrandLayout = null;
	private TextView mSelectBrandBtn = null;
	private SearchView mSearchBrandView = null;

	@Override
	public void onBackPressed() {
		// Learning is stopped before leaving, so the gateway is not left in learning mode.
		cmd_learningModeStop();
		super.onBackPressed();
	}

	@Override
	protected void onBack(View view){
		cmd_learningModeStop();
		super.onBackPressed();	}

	@Override
	public void onStart() {
		super.onStart();
		// Re-registers for gateway callbacks on every start, so onActionDone reaches this instance
		// after another screen has taken the callback.
		GatewayProxy.getInstance().m_cbGatewayConnector = this;
	}

	@Override
	public void onResume() {
		ZenDialogHelp.DestroyProgressDialog(mDlgProgress);
		// Must run before cmd_getBrand, whose guard returns early unless AccountManager's current
		// activity is this one.
		AccountManager.getInstance().setActivity(this);
		// The brand list is fetched again on each resume, not only on creation.
		cmd_getBrand(mTypeId);
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		if (mDlgProgress != null)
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

        super.setBarButton(new BarButton[]{BarButton.REFRESH_BUTTON,BarButton.INFORMATION_BUTTON});
		super.setBarMenu(BaseActivity.BarMenu.BACK_BUTTON);
		super.setTitle(getString(R.string.ir_add_remote_control_brand));
		// Set before initData so the first-run hint in popupInfoDlg passes its AccountManager
		// guard.
		AccountManager.getInstance().setActivity(this);
		setContentView(R.layout.activity_learning_mode);
		// Order matters: initView needs the type id from initData, and both initListner and
		// setTypeImage need the views that initView looks up.
		initData();
		initView();
		initListner();
		setTypeImage();

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any result from a launched remote-control activity (request code 106) ends this screen
		// and reports 107 to the caller.
		setResult(107);
		finish();
	}

	private void initData() {
		this.mActivity = this;
		GatewayProxy.getInstance().m_cbGatewayConnector = this;
		mDlgProgress = new ProgressDialog(this);
		Intent intentFromDev = mActivity.getIntent();
		Bundle bDevInfo = intentFromDev.getExtras();
		// DEVICE_ID arrives as an int and is kept as a String for the payloads and the stop task.
		mDevId = String.valueOf(bDevInfo.getInt("DEVICE_ID"));
		mTypeId = bDevInfo.getString("TYPE_ID");
		// Mode 0 is MODE_PRIVATE, so the isfirst flag lives in this activity's own preferences
		// file.
		setting = getPreferences(0);
		mInfoDialogView = LayoutInflater.from(mActivity).inflate(
				R.layout.dialog_learingmode_hint, null);
		SharedPreferences.Editor editor = setting.edit();
		// The hint dialog opens automatically only on the first launch; afterwards it appears only
		// through the information button.
		if (setting.getBoolean("isfirst", true)) {
			popupInfoDlg();
			editor.putBoolean("isfirst", false);
			editor.apply();
		}

	}

	@Override
	public void onRefresh(View view) {
		cmd_getBrand(mTypeId);
	}


	@Override
	public void onInformation(View view){
		popupInfoDlg();
	}

	private void initView() {
		mNormalLayout.setBackgroundColor(getResources().getColor(R.color.login_background));
		mTitle.setTextColor(getResources().getColor(R.color.white));
		mBack.setImageResource(R.drawable.back_icon_white);
		mRefresh.setImageResource(R.drawable.refresh_icon_white);
		mInformation.setImageResource(R.drawable.information_icon_white);

		mCtrlerLayout = (LinearLayout) findViewById(R.id.learningmode_layout_ctrlers);
		mStartBtn = (ImageButton) findViewById(R.id.btn_learning_mode);
		mCtrlsListView = (ListView) findViewById(R.id.learningmode_listview_ctrlers);
		mLeaningModeImg = (ImageView) findViewById(R.id.ir_learing_after_start_img);
		mBrandListView = (ListView) findViewById(R.id.learningmode_brand_listview);
		mSearchBrandView = (SearchView) findViewById(R.id.search_view);
		mSearchBrandView.setOnQueryTextListener(this);
		mSearchBrandView.setSubmitButtonEnabled(false);
		mSearchBrandView.setFocusable(false);
		ArrayList<MultipleStrings> listArr = new ArrayList<MultipleStrings>();
		mCtrlsListAdapter = new BtnListAdapter(this,
				R.layout.activity_learning_mode, listArr);
		mCtrlsListView.setAdapter(mCtrlsListAdapter);

		ArrayList<MultipleStrings> brandListArr = new ArrayList<MultipleStrings>();
		mBrandAdapter = new BtnListAdapter(this,
				R.layout.activity_learning_mode, brandListArr);
		mBrandListView.setAdapter(mBrandAdapter);
		mBrandListView.setTextFilterEnabled(true);
		// Initial state shows the type image and hides the match list and start button; the start
		// button stays disabled until a stop reply re-enables it.
		mLeaningModeImg.setVisibility(View.VISIBLE);
		mCtrlerLayout.setVisibility(View.GONE);
		mStartBtn.setVisibility(View.GONE);
		mStartBtn.setEnabled(false);

	}

	private void initListner() {
		mBrandListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> unused, View view,
					int position, long id) {
				
				// Selecting a brand switches the screen from brand search to the learning view and
				// records the brand id used by the start and continue payloads.
				setTitle(mActivity.getString(R.string.ir_add_remote_control_learn));
				LayoutInflater factory = LayoutInflater.from(mActivity);
				// The info view is swapped for the in-learning hint, so the information button now
				// shows that layout.
				mInfoDialogView = factory.inflate(
						R.layout.dialog_in_learning_mode_hint, null);
				MultipleStrings item = mBrandAdapter.getItem(position);
				mBrandId = item.getId();
				mBrandListView.setVisibility(View.GONE);
				mSearchBrandView.setVisibility(View.GONE);
				mCtrlerLayout.setVisibility(View.VISIBLE);
				mStartBtn.setVisibility(View.VISIBLE);
				mLeaningModeImg.setImageDrawable(getResources().getDrawable(
						R.drawable.indication_closeirhub));
				// Sends a stop first. Its reply is swallowed by mFirstStop and only enables the
				// start button.
				cmd_learningModeStopWithCallBack();
			}
		});

		mStartLearningBtnClickListener = new View.OnClickListener() {
			public void onClick(View view) {
				// Disabled until the delayed stop reply arrives, which keeps a second session from
				// starting while one runs.
				mStartBtn.setEnabled(false);
				ArrayList<MultipleStrings> test = new ArrayList<MultipleStrings>();
				// Clears both the field and the adapter, so results from a previous round cannot
				// make this round look successful.
				mCtrlsList = test;
				mCtrlsListAdapter.clear();
				mCtrlsListAdapter.addAll(test);
				mCtrlsListAdapter.notifyDataSetChanged();
				cmd_learningModeStart(mDevId);
				// Schedules the stop that ends this learning round after lCheckInterval.
				delayStopLearning();
			}

		};

		mCtrlsListViewButtonClickListener = new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// Stops learning on the gateway before opening the chosen remote.
				cmd_learningModeStop();
				MultipleStrings item = mCtrlsListAdapter.getItem(position);
				startIntent(item);
			}
		};

		mCtrlsListView
				.setOnItemClickListener(mCtrlsListViewButtonClickListener);

		mStartBtn.setOnClickListener(mStartLearningBtnClickListener);
	}

	@Override
	protected void initBackClick() {
		// Replaces the base back handling with a confirmation dialog; only the positive button
		// actually leaves.
		this.mBack.setOnClickListener(new View.OnClickListener() {
			View backView ;
			@Override
			public void onClick(View clickedView) {
				// The clicked view is kept in the listener's field so the dialog's positive
				// callback can pass it to onBack.
				backView = clickedView;
				AlertDialog.Builder builder = new AlertDialog.Builder(LearningModeActivity.this.mActivity);
				builder.setTitle(R.string.ir_smart_picker_back_hint_title);
				builder.setMessage(R.string.ir_smart_picker_back_hint);
				builder.setNegativeButton(R.string.ir_ctrl_cancel,null);
				builder.setPositiveButton(R.string.OK,new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						onBack(backView);
					}
				});
				builder.show();
			}
		});
	}

	@Override
	public boolean onQueryTextSubmit(String query) {
		return false;
	}

	/**
	 * Filters brands by case-insensitive substring using Locale.US lowercasing. For example, the
	 * query "LP" matches a brand named "Alpha". An empty query restores the whole of mBrandList.
	 * Returning false leaves default handling to the SearchView.
	 */
	@Override
	public boolean onQueryTextChange(String newText) {
		if (TextUtils.isEmpty(newText)) {
			mBrandAdapter.clear();
			mBrandAdapter.addAll(mBrandList);
			mBrandAdapter.notifyDataSetChanged();

		} else {
			ArrayList<MultipleStrings> arrTmp = new ArrayList<MultipleStrings>();
			for (MultipleStrings str : mBrandList) {
				if (str
						.getName()
						.toLowerCase(Locale.US)
						.contains(newText.toLowerCase(Locale.US))) {
					arrTmp.add(str);
				}
			}

			mBrandAdapter.clear();
			mBrandAdapter.addAll(arrTmp);
			mBrandAdapter.notifyDataSetChanged();
		}
		return false;
	}

	@Override
	public void onActionDone(final String actionTag, final String strResponse) {
		// Gateway replies may come from another thread, so all list and view changes are posted to
		// the UI thread.
		runOnUiThread(new Runnable() {
			public void run() {
				@SuppressWarnings("unused")
				String sres = "gateway response : " + strResponse;

				if (actionTag.equals("irservicegetbrand")) {
					ArrayList<MultipleStrings> brandList = parseBrandList(strResponse);
					if (brandList != null) {
						// mBrandList takes any non-null parse result, but the adapter is refilled
						// only when that result is non-empty.
						mBrandList = brandList;
						if (brandList.size() != 0) {
							mBrandAdapter.clear();
							mBrandAdapter.addAll(brandList);
							mBrandAdapter.notifyDataSetChanged();
						}
					}

				} else if (actionTag
						.equals("irservicelearningmodestart")) {
					String resultCode = getResultcode(
							"irservicelearningmodestart",
							strResponse);
					// A null or empty match list is still valid when resultcode is "0". Polling
					// continues in both cases, and only a non-empty list updates the screen.
					mCtrlsList = parseMatchList(
							"irservicelearningmodestart",
							strResponse);
					if (mCtrlsList != null && mCtrlsList.size() != 0) {
						mCtrlerLayout.setVisibility(View.VISIBLE);
						mCtrlsListAdapter.clear();
						mCtrlsListAdapter.addAll(mCtrlsList);
						mCtrlsListAdapter.notifyDataSetChanged();
						cmd_learningModeContinue();
					} else if (resultCode != null
							&& resultCode.equals(RESPONSE_RESULT_SUCCESS)) {
						cmd_learningModeContinue();
					}

				} else if (actionTag
						.equals("irservicelearningmodestop")) {
					// The first stop reply (sent on brand selection) is ignored for the dialog.
					// Later ones, sent by the delayed stop, offer key-by-key setup when the round
					// ended with an empty, non-null match list.
					if (mFirstStop) {
						mFirstStop = false;
					} else if (!mFirstStop && mCtrlsList != null
							&& mCtrlsList.size() == 0) {
						popupKBKDlg();
					}
					// Every stop reply re-enables the start button so another round can begin.
					mStartBtn.setEnabled(true);

				} else if (actionTag
						.equals("irservicelearningmodecontinue")) {
					ArrayList<MultipleStrings> continueList = new ArrayList<MultipleStrings>();

					String resultCode = getResultcode(
							"irservicelearningmodecontinue",
							strResponse);
					boolean s = resultCode != null
							&& resultCode.equals(RESPONSE_RESULT_SUCCESS);
					// Replies carrying those connection error texts, or a non-"0" resultcode, end
					// polling without touching the list.
					if (!strResponse.equals("Connection refused")
							&& !strResponse.equals("Connection reset") && s) {

						continueList = parseMatchList(
								"irservicelearningmodecontinue",
								strResponse);
						// Polling continues only while each continue reply brings a non-empty
						// match list; an empty reply ends the chain.
						if (continueList != null && continueList.size() != 0) {
							mCtrlsList = continueList;
							mCtrlerLayout.setVisibility(View.VISIBLE);
							mCtrlsListAdapter.clear();
							mCtrlsListAdapter.addAll(mCtrlsList);
							mCtrlsListAdapter.notifyDataSetChanged();
							cmd_learningModeContinue();
						}
					}
				}

				// Runs after every tag branch, so any gateway reply clears the progress dialog.
				ZenDialogHelp.DestroyProgressDialog(mDlgProgress);
			}
		});
	}

	/**
	 * Returns "" for a null response and null when the action node is missing. Neither equals "0",
	 * so callers treat both as failure.
	 */
	private String getResultcode(String actionTag, String strResponse) {
		if (strResponse == null)
			return "";

		Document doc = XmlParser.init(strResponse);
		Node node = XmlParser.getNode(actionTag, doc);
		if (node == null)
			return null;

		String resultCode = XmlParser.getNodeValue("resultcode", node);
		return resultCode;
	}

	private void setTypeImage() {
		// The device type id picks the large image. Ids not listed here keep the image from the
		// layout.
		if (mTypeId.equals("2")) {
			mLeaningModeImg.setImageDrawable(getResources().getDrawable(
					R.drawable.airconditioner_large));
		} else if (mTypeId.equals("1")) {
			mLeaningModeImg.setImageDrawable(getResources().getDrawable(
					R.drawable.tv_large));
		} else if (mTypeId.equals("3")) {
			mLeaningModeImg.setImageDrawable(getResources().getDrawable(
					R.drawable.setupbox_large));
		} else if (mTypeId.equals("4")) {
			mLeaningModeImg.setImageDrawable(getResources().getDrawable(
					R.drawable.amplifier_large));
		} else if (mTypeId.equals("5")) {
			mLeaningModeImg.setImageDrawable(getResources().getDrawable(
					R.drawable.dvdplayer_large));
		} else if (mTypeId.equals("8")) {
			mLeaningModeImg.setImageDrawable(getResources().getDrawable(
					R.drawable.fan_large));
		} else if (mTypeId.equals("9")) {
			mLeaningModeImg.setImageDrawable(getResources().getDrawable(
					R.drawable.projector_large));
		}

	}

	/**
	 * Walks the action node's children in order. Type, brand and number values accumulate until an
	 * irremoteid child closes a record with the latest values seen. For example, children
	 * resultcode=0, irtypeid=1, irbrandid=7, irremotectrlnumber=N and irremoteid=12, with mTypeId
	 * "1", give one entry. A null response gives an empty list; a missing node, no children or a
	 * non-"0" resultcode give null.
	 */
	private ArrayList<MultipleStrings> parseMatchList(String actionTag,
			String strResponse) {
		String Modelname = null;
		String TypeId = null;
		String BrandId = null;
		String devId = null;
		Log.d("zzz", "payload = " + strResponse);
		int index = 0;
		ArrayList<MultipleStrings> remoteWithDev = new ArrayList<MultipleStrings>();
		if (strResponse == null)
			return remoteWithDev;

		Document doc = XmlParser.init(strResponse);
		Node node = XmlParser.getNode(actionTag, doc);
		if (node == null)
			return null;

		NodeList nodeList = node.getChildNodes();
		if (nodeList == null || nodeList.getLength() == 0)
			return null;

		while (index < nodeList.getLength()) {
			Node curNode = nodeList.item(index);
			String nodeName = curNode.getNodeName();
			Node subNode = curNode.getChildNodes().item(0);
			String nodeValue = subNode.getNodeValue();
			if (nodeName.equals("resultcode")) {
				if (!nodeValue.equals(RESPONSE_RESULT_SUCCESS)) {
					return null;
				}
			} else if (nodeName.equals("irtypeid")) {
				TypeId = nodeValue;
			}else if(nodeName.equals("irbrandid")){
				BrandId= nodeValue;
				
			}else if (nodeName.equals("irremotectrlnumber")) {
				Modelname = nodeValue;

			} else if (nodeName.equals("irremoteid")) {
				devId = nodeValue;
				MultipleStrings remoteinfor = new MultipleStrings(devId,
						Modelname,TypeId,BrandId);
				// Only remotes whose type id equals this screen's device type are kept.
				if (TypeId.equals(mTypeId)) {
					remoteWithDev.add(remoteinfor);
				}
			}
			index = index + 1;
		}
		return remoteWithDev;
	}

	/**
	 * Same ordered walk as parseMatchList: each irbrandname child closes a record with the most
	 * recent irbrandid. A null response, a missing node or a non-"0" resultcode give null; a node
	 * with no children gives an empty list.
	 */
	private ArrayList<MultipleStrings> parseBrandList(String strResponse) {
		String brandId = null;
		String brandName = null;
		int index = 0;
		ArrayList<MultipleStrings> brandList = new ArrayList<MultipleStrings>();
		if (strResponse == null) {
			return null;
		}

		Document doc = XmlParser.init(strResponse);

		Node node = XmlParser.getNode(
				"irservicegetbrand", doc);
		if (node == null) {
			return null;
		}

		NodeList nodeList = node.getChildNodes();
		if (nodeList == null || nodeList.getLength() == 0) {
			return brandList;
		}

		while (index < nodeList.getLength()) {
			Node curNode = nodeList.item(index);
			String nodeName = curNode.getNodeName();

			if (nodeName.equals("resultcode")) {
				Node subNode = curNode.getChildNodes().item(0);
				String nodeValue = subNode.getNodeValue();

				if (!nodeValue.equals(RESPONSE_RESULT_SUCCESS)) {
					return null;
				}
				
			} else if (nodeName.equals("irbrandid")) {
				Node subNode = curNode.getChildNodes().item(0);
				String nodeValue = subNode.getNodeValue();
				brandId = nodeValue;
				
			} else if (nodeName.equals("irbrandname")) {
				Node subNode = curNode.getChildNodes().item(0);
				String nodeValue = subNode.getNodeValue();
				brandName = nodeValue;
				MultipleStrings brandinfo = new MultipleStrings(brandName,
						brandId);
				brandList.add(brandinfo);
			}
			index = index + 1;
		}
		return brandList;
	}

	/**
	 * Runs the brand request as a ZIGetBrandListTask and handles the result in its responder. A
	 * reply with a null or empty list leaves the current brands on screen.
	 */
	private void cmd_getBrand(String deviceTypeId) {


		if(AccountManager.getInstance().getActivity() != this )
			return;

		String strPayload = GatewayActionDefs.genPayload_ZIDEV_GETBRAND(
				AccountManager.getInstance().getId(), "tw", deviceTypeId);

		ZIGetBrandListTask dlgTask = new ZIGetBrandListTask(AccountManager.getInstance().getActivity(), true, new AsyncGatewayAccessResponder<String>() {
			@Override
			public void onSuccess(String val) {
				String resultCode = getResultcode(
						"irservicegetbrand", val);
				ArrayList<MultipleStrings> brandList = parseBrandList(val);
				if (brandList != null && brandList.size() > 0) {
					mBrandList = brandList;
					if (brandList.size() != 0) {
						mBrandAdapter.clear();
						mBrandAdapter.addAll(brandList);
						mBrandAdapter.notifyDataSetChanged();
					}
				}
			}
		});


		dlgTask.execute(strPayload);
	}

	/**
	 * The payload carries mBrandId from the brand click. The reply comes back through onActionDone
	 * under the tag irservicelearningmodestart.
	 */
	private void cmd_learningModeStart(String deviceId) {

		if(AccountManager.getInstance().getActivity() != this )
			return;

		String strPayload = GatewayActionDefs
				.genPayload_ZIDEV_LEARNING_MODE_START(
						AccountManager.getInstance().getId(), deviceId,
						mTypeId,mBrandId);
		GatewayActionInfo actionInfo = new GatewayActionInfo(
				"ZI_RemoteCtrl_LearningStart",
				"irservicelearningmodestart", strPayload);
		GatewayProxy.getInstance().doGatewayActionWithCallback(
				AccountManager.getInstance().getActivity(),
				GatewayProxy.getInstance().getGatewayInfo(), actionInfo);
	}

	/**
	 * Unlike the other commands, this one has no AccountManager guard and uses a task with an
	 * empty success handler, so its reply never reaches onActionDone and never touches mFirstStop.
	 */
	private void cmd_learningModeStop() {

		ZIStopLearningModeTask task = new ZIStopLearningModeTask(mActivity, false, new AsyncGatewayControlResponder() {
			@Override
			public void onSuccess() {

			}
		});
		String InfoPass[] = { mDevId};
		task.execute(InfoPass);
	}

	/**
	 * Sent through the gateway proxy, so the reply reaches onActionDone under
	 * irservicelearningmodestop and drives mFirstStop, the start button and the key-by-key dialog.
	 */
	private void cmd_learningModeStopWithCallBack() {

		if(AccountManager.getInstance().getActivity() != this )
			return;

		String strPayload = GatewayActionDefs
				.genPayload_ZIDEV_LEARNING_MODE_STOP(
						AccountManager.getInstance().getId(), this.mDevId);
		GatewayActionInfo actionInfo = new GatewayActionInfo(
				"ZI_RemoteCtrl_LearningStop",
				"irservicelearningmodestop", strPayload);
		GatewayProxy.getInstance().doGatewayActionWithCallback(AccountManager.getInstance().getActivity(),
				GatewayProxy.getInstance().getGatewayInfo(), actionInfo);
	}

	/**
	 * The match's type id in m_data1 picks the remote screen: 1 and 3 both open the TV layout, 4
	 * the expansion layout, 5 DVD, 8 fan and 9 projector. SELECTED_WAY 2 marks the learned path,
	 * and request code 106 leads back to onActionDone's sibling onActivityResult.
	 */
	private void startIntent(MultipleStrings item) {
		setSameBaseActivityTransport(true);
		Bundle bundle = new Bundle();
		bundle.putString("REMOTE_ID",item.getName());
		bundle.putString("TYPE_ID",item.m_data1);
		bundle.putString("BRAND_ID", item.m_data2);
		bundle.putString("DEVICE_ID", String.valueOf(mDevId));
		bundle.putInt("SELECTED_WAY", 2);
		Intent intent = null;
		if (Integer.parseInt(item.m_data1) == 1
				) {
			intent = new Intent(mActivity, IRRemoteControlActivity_TV.class);
		} else if (Integer.parseInt(item.m_data1) == 3
				) {
			intent = new Intent(mActivity, IRRemoteControlActivity_TV.class);
		} else if (Integer.parseInt(item.m_data1) == 4
				) {
			intent = new Intent(mActivity,
					IRRemoteControlActivity_Expansion.class);
		} else if (Integer.parseInt(item.m_data1) == 5
				) {
			intent = new Intent(mActivity, IRRemoteControlActivity_DVD.class);
		} else if (Integer.parseInt(item.m_data1) == 8){
			intent = new Intent(mActivity,
					IRRemoteControlActivity_Fan.class);
		}else if (Integer.parseInt(item.m_data1) == 9){
			intent = new Intent(mActivity,
					IRRemoteControlActivity_Projector.class);
		}
		intent.putExtras(bundle);
		startActivityForResult(intent, 106);
		Toast.makeText(mActivity, R.string.remote_onCreate, Toast.LENGTH_SHORT)
				.show();
	}

	/**
	 * Each continue reply that brings matches calls this again, so it forms a polling loop that
	 * the reply handler ends.
	 */
	private void cmd_learningModeContinue() {

		if(AccountManager.getInstance().getActivity() != this )
			return;

		String strPayload = GatewayActionDefs
				.genPayload_ZIDEV_LEARNING_MODE_CONTINUE(
						AccountManager.getInstance().getId(), mTypeId,mBrandId);
		GatewayActionInfo actionInfo = new GatewayActionInfo(
				"ZI_RemoteCtrl_LearningContinue",
				"irservicelearningmodecontinue",
				strPayload);
		GatewayProxy.getInstance().doGatewayActionWithCallback(AccountManager.getInstance().getActivity(),
				GatewayProxy.getInstance().getGatewayInfo(), actionInfo);
	}

	private void popupInfoDlg() {
		
		if(AccountManager.getInstance().getActivity() != this )
			return;

		// The same inflated view is reused across dialogs, and Android will not add a view that
		// already has a parent, so it is detached first.
		if (mInfoDialogView.getParent() != null) {
			((ViewGroup) mInfoDialogView.getParent())
					.removeView(mInfoDialogView);
		}

		new AlertDialog.Builder(mActivity)
				.setView(mInfoDialogView)
				.setNegativeButton("OK", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
					}
				}).show();
	}

	private void delayStopLearning() {

		if(AccountManager.getInstance().getActivity() != this )
			return;

		// The Handler is bound to the calling (UI) thread's looper, so the stop is sent from that
		// thread after the delay.
		Handler mHandler = new Handler();
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				cmd_learningModeStopWithCallBack();
			}
		}, lCheckInterval);
	}

	/**
	 * Shown when a learning round found no match. OK opens key-by-key setup; Cancel closes this
	 * screen.
	 */
	private void popupKBKDlg() {

		if(AccountManager.getInstance().getActivity() != this )
			return;

		new AlertDialog.Builder(mActivity)
				.setTitle(mActivity.getString(R.string.Hint))
				.setMessage(mActivity.getString(R.string.ir_KBK_hint))
				.setPositiveButton(mActivity.getString(R.string.OK),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
								keybykey(mTypeId);
							}
						})
				.setNegativeButton(mActivity.getString(R.string.Cancel),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
								finish();
							}
						}).show();
	}

	/**
	 * Opens the generic remote screen with TYPE_ID set to TYPE_OTHERS and SELECTED_WAY 3. The
	 * device id is read again from the launching Intent.
	 */
	private void keybykey(String TypeId) {
		setSameBaseActivityTransport(true);
		setSameBaseActivityTransport(true);
		Bundle bundle = new Bundle();
		Intent intentFromDev = mActivity.getIntent();
		Bundle bDevInfo = intentFromDev.getExtras();
		bundle.putString("DEVICE_ID",
				String.valueOf(bDevInfo.getInt("DEVICE_ID")));
		bundle.putString("TYPE_ID", TYPE_OTHERS);
		bundle.putInt("SELECTED_WAY", 3);
		Intent intent = null;
		intent = new Intent(mActivity, IRRemoteControlActivity_Others.class);
		intent.putExtras(bundle);
		startActivityForResult(intent, 106);
		Toast.makeText(mActivity, R.string.remote_onCreate, Toast.LENGTH_SHORT)
				.show();

	}
}
