/*
 * Lets the user rename, re-learn, test-send or delete one custom infrared key of a remote
 * controller, with the key, controller and device ids taken from the intent extras. On creation it
 * fetches the controller's key list so that a rename can be checked against names already in use.
 * Gateway commands travel two ways: task classes with their own success responders, and
 * GatewayProxy actions whose XML replies come back through onActionDone, sorted by action tag. A
 * result code of "0" means success, and the learning flag links the start button, the learning
 * reply and both back handlers.
 */
package com.teltario.zhenaudi.zi;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.teltario.zhenaudi.BaseActivity;
import com.teltario.zhenaudi.R;
import com.teltario.zhenaudi.account.AccountManager;
import com.teltario.zhenaudi.common.XmlParser;
import com.teltario.zhenaudi.component.ImageButtonEx;
import com.teltario.zhenaudi.dialog.JsCustomDialog;
import com.teltario.zhenaudi.dialog.ZenDialogHelp;
import com.teltario.zhenaudi.gateway.GatewayActionDefs;
import com.teltario.zhenaudi.gateway.GatewayActionInfo;
import com.teltario.zhenaudi.gateway.GatewayProxy;
import com.teltario.zhenaudi.gateway.IGatewayConnectorCallback;
import com.teltario.zhenaudi.task.AsyncGatewayAccessResponder;
import com.teltario.zhenaudi.task.AsyncGatewayControlResponder;
import com.teltario.zhenaudi.task.ZIDeleteKeyTask;
import com.teltario.zhenaudi.task.ZIGetKeysTask;
import com.teltario.zhenaudi.task.ZISendKeyTask;
import com.teltario.zhenaudi.task.ZIStopKBKTask;
import com.teltario.zhenaudi.task.ZIUpdateKeyDesTask;

import java.util.ArrayList;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class EditKeyActivity extends BaseActivity implements
		IGatewayConnectorCallback {
	
	/**
	 * Value of the resultcode node that marks a successful gateway reply; any other value,
	 * including null or an empty string, counts as failure.
	 */
	private static final String RESPONSE_RESULT_SUCCESS = "0";
	private ProgressDialog mDlgProgress;
	/**
	 * Ids and the current key name, all filled from intent extras in initData; mDesCription is
	 * also the baseline the Done button compares against to see whether the name changed.
	 */
	private String mDevId = null, mKeyId = null, mCtrlerId = null, mDesCription = "";
	/**
	 * Counts failed key-list queries in the task responder; it goes back to zero after a
	 * successful parse.
	 */
	private int mQueryKeysRetries = 0;
	private View mInfoDialogView;
	/**
	 * True from the moment an IR-data update request is sent until its reply arrives; while true,
	 * a second start press sends nothing, and leaving the screen sends a stop command.
	 */
	private boolean mKBKLearning = false;
	private Activity mActivity = null;
	private TextView	mDoneBtn = null;
	private ImageButtonEx mStartKBKBtn = null, mSendKeyBtn = null;
	private EditText mNameEditText = null;
	/**
	 * Stays null until a key-list query parses, so the duplicate-name check in the Done handler is
	 * skipped before then.
	 */
	private ArrayList<MultipleStrings> mKeysList = null;
	
	@Override
	public void onStart() {
		super.onStart();

		// The proxy keeps one callback field, so assigning it on every start points proxy replies
		// back at this activity whenever it becomes visible again.
		GatewayProxy.getInstance().m_cbGatewayConnector = this;
	}

	@Override
	public void onResume() {
		// Re-registering here keeps the cmd_ guards, which compare AccountManager's activity with
		// this, passing after a return from another screen.
		AccountManager.getInstance().setActivity(this);
		super.onResume();
	}

	@Override
	public void onBackPressed() {	
		// A pending learning session is stopped on the device before the screen closes; without
		// this the device could stay in learning mode.
		if(mKBKLearning)
			cmd_stopKBKLearning();
		super.onBackPressed();
	}
	
	
	@Override
	protected void onBack(View v) {  
		if(mKBKLearning)
			cmd_stopKBKLearning();
		super.onBackPressed();
	}
	
	@Override
	public void onInformation(View view) {
		popupInfoDlg();
	}


	@Override
	protected void onDestroy() {
		
		// Dismissed so the dialog window is not left attached to a destroyed activity.
		if ( mDlgProgress != null )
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

		super.setBarButton(new BarButton[] {BarButton.REMOVE_BUTTON, BarButton.INFORMATION_BUTTON });
		super.setBarMenu(BarMenu.BACK_BUTTON);
		
		super.setTitle(getString(R.string.ir_edit_btn));
		AccountManager.getInstance().setActivity(this);
		setContentView(R.layout.activity_edit_key);

		// Order matters: initData reads the extras that initView shows in the name field, and
		// initListner needs the buttons that initView looks up.
		initData();
		initView();
		initListner();

		// Runs last because it needs mCtrlerId from initData and the progress dialog created
		// there.
		cmd_queryKeysList(mCtrlerId);
	}
	
	@Override
	public void onRemove(View view) {
		
		// Deletion runs only after the user confirms; the task's success reply then closes the
		// screen.
		ZenDialogHelp.showConfirmDialog(mActivity,
				"刪除", "確定刪除此按鍵嗎",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						cmd_deleteKey(mKeyId, mCtrlerId);
					}
				});
	}
	
	/*************************************************************
	 * Private Methods
	 *************************************************************/
	private void initData() {
		mActivity = this;
		GatewayProxy.getInstance().m_cbGatewayConnector = this;

		mDlgProgress = new ProgressDialog(this);

		Bundle bundle = mActivity.getIntent().getExtras();
		mKeyId = bundle.getString("KEY_ID");
		mCtrlerId = bundle.getString("CTRLER_ID");
		mDevId = bundle.getString("DEVICE_ID");
		mDesCription = bundle.getString("DES");

		LayoutInflater inflater = LayoutInflater.from(mActivity);
		// Inflated once here and reused by popupInfoDlg each time the information button is
		// pressed.
		mInfoDialogView = inflater.inflate(R.layout.dialog_kbk_hint, null);
	}

	private void initView() {
		mNormalLayout.setBackgroundColor(getResources().getColor(R.color.login_background));
		mTitle.setTextColor(getResources().getColor(R.color.white));
		mBack.setImageResource(R.drawable.back_icon_white);
		mRemove.setImageResource(R.drawable.delete_icon_white);
		mInformation.setImageResource(R.drawable.information_icon_white);
		mStartKBKBtn = (ImageButtonEx) findViewById(R.id.btn_start_kbk);
		mDoneBtn = (TextView) findViewById(R.id.btn_end_kbk);
		mSendKeyBtn = (ImageButtonEx) findViewById(R.id.btn_send_key);
		
		mNameEditText = (EditText) findViewById(R.id.edit_kbk_name);
		mNameEditText.setText(mDesCription);
		// The send button stays hidden until a learning reply reports success, because there is
		// nothing to send before then.
		mSendKeyBtn.setVisibility(View.INVISIBLE);
	}

	private void initListner() {

		mStartKBKBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {			
				Toast.makeText(
						mContext, 
						getString(R.string.ir_start_kbk_hint1),
						Toast.LENGTH_LONG).show();
				// Starts learning on the gateway; the result comes back asynchronously as the
				// irservicecustomkeyupdateirdata tag in onActionDone.
				cmd_updateIRdata(mKeyId);
			}
		});
		
		mDoneBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String newName = mNameEditText.getText().toString();
				// An unchanged name closes the screen without any gateway call.
				if(newName.equals(mDesCription)) {
					finish();
					return;
				}
				boolean isSameName = false;
				// A clash counts only against keys whose id contains "ck"; for example, renaming
				// to "Power" is refused if ("Power", "ck3") is in the list.
				if (mKeysList != null)
				for (MultipleStrings keyInfo : mKeysList) {
					if (!newName.equals(mDesCription) && keyInfo.getName().equals(newName)
							&& keyInfo.getId().contains("ck"))
						isSameName = true;
				}
				if (isSameName) {
					JsCustomDialog.Builder builder = new JsCustomDialog.Builder(mActivity);
					builder.setTitle(getString(R.string.Hint));
					builder.setMessage(getString(R.string.ir_KBK_hint1));
					builder.setNegativeButton(getString(R.string.Cancel) , null);
					builder.show();
				}
				else {
					// Update description
					if ( newName==null || newName.equals("") ){
	                }else
	                	cmd_updateDes(mKeyId, newName);
					
					// The screen closes right after the update is sent, without waiting for the
					// gateway reply.
					finish();
				}
			}
		});
		
		mSendKeyBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				cmd_sendKey(mDevId, mKeyId, mCtrlerId);
			}
			
		});
	}


	/*********************************************************************
	 * Command to send to gateway server
	 *********************************************************************/

	@Override
	public void onActionDone(final String actionTag, final String strResponse) {
		// The reply is handled on the UI thread because each branch touches views, toasts or the
		// progress dialog.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (actionTag.equals("irserviceremotectrlsendkey")) {
					String resultcode = getResultcode("irserviceremotectrlsendkey", strResponse);
					if (resultcode != null && resultcode.equals(RESPONSE_RESULT_SUCCESS))
					{
						Toast.makeText(
								mActivity, 
								mActivity.getString(R.string.ir_send_key_success),
								Toast.LENGTH_SHORT).show();
						
					}
					
					ZenDialogHelp.DestroyProgressDialog(mDlgProgress);
				}
				else if (actionTag.equals("irservicecustomkeydelete") ) {
					String resultcode = getResultcode("irservicecustomkeydelete", strResponse);
					ZenDialogHelp.DestroyProgressDialog(mDlgProgress);
					if (resultcode != null && resultcode.equals(RESPONSE_RESULT_SUCCESS))
					{
						ZenDialogHelp.DestroyProgressDialog(mDlgProgress);
						finish();

					}
				}
				else if (actionTag.equals("irservicecustomkeyupdatedes")) {
					getResultcode("irservicecustomkeyupdatedes", strResponse);
					ZenDialogHelp.DestroyProgressDialog(mDlgProgress);
				}
				else if (actionTag.equals("irservicecustomkeyupdateirdata")) {
					String resultcode = getResultcode("irservicecustomkeyupdateirdata", strResponse);
					// The flag is cleared whatever the result, so a failed learning attempt can be
					// retried with the start button.
					mKBKLearning = false;
					if (resultcode != null && resultcode.equals(RESPONSE_RESULT_SUCCESS))
					{
						// After the key is learned, the device is told to leave learning mode and
						// the send button appears so the user can test the new signal.
						cmd_stopKBKLearning();
						ZenDialogHelp.DestroyProgressDialog(mDlgProgress);
						mSendKeyBtn.setVisibility(View.VISIBLE);
						Toast.makeText(
								mActivity, 
								mActivity.getString(R.string.ir_start_kbk_hint2),
								Toast.LENGTH_LONG).show();
						
					}
				}
				else if (actionTag.equals("irserviceremotectrldelete")) {
					String resultcode = getResultcode("irserviceremotectrldelete", strResponse);
					if (resultcode != null && resultcode.equals(RESPONSE_RESULT_SUCCESS))
					{
						ZenDialogHelp.DestroyProgressDialog(mDlgProgress);
						finish();
					}
					
				}
				else if (actionTag.equals("irserviceremotectrlquerykeys")) {
					
					// This path asks again whenever parsing yields null, and it does not use
					// mQueryKeysRetries.
					ArrayList<MultipleStrings> listTmp = parseKeyList(strResponse);
					if(listTmp != null){
						mKeysList = listTmp;
						ZenDialogHelp.DestroyProgressDialog(mDlgProgress);
					}
					else
						cmd_queryKeysList(mCtrlerId);
				}
	
			}
		});
	}

	private void cmd_sendKey(String devId, String keyId, String ctrlerId) {
		// Every command except cmd_stopKBKLearning stops here unless this activity is the one
		// AccountManager currently holds, which onCreate and onResume set.
		if (AccountManager.getInstance().getActivity() != this)
			return;

		new ZISendKeyTask(
				AccountManager.getInstance().getActivity(), 
				true,
				new AsyncGatewayAccessResponder<String>() {
					@Override
					public void onSuccess(String strResult) {
						String resultcode = getResultcode("irserviceremotectrlsendkey", strResult);
						if (resultcode != null && resultcode.equals(RESPONSE_RESULT_SUCCESS))
						{
							Toast.makeText(
									mActivity, 
									mActivity.getString(R.string.ir_send_key_success),
									Toast.LENGTH_SHORT).show();
							
						}
					}
				})
				.execute(new ZISendKeyTask.ZISendKeyInfo(devId, ctrlerId, keyId));
	}


	private void cmd_deleteKey(String keyId, String ctrlerId) {
		if (AccountManager.getInstance().getActivity() != this)
			return;
		ZenDialogHelp.showProgressDialog(mActivity, mDlgProgress, R.string.Please_wait);
		// The payload includes the account id from AccountManager along with the controller and
		// key ids.
		String sPayload = GatewayActionDefs.genPayload_ZIDEV_CUSTOM_KEY_DELETE(
				AccountManager.getInstance().getId(),
				ctrlerId, keyId);

		new ZIDeleteKeyTask(
				AccountManager.getInstance().getActivity(), 
				false,
				new AsyncGatewayAccessResponder<String>() {
					@Override
					public void onSuccess(String strResult) {
						String resultcode = getResultcode("irservicecustomkeydelete", strResult);
						if (resultcode != null && resultcode.equals(RESPONSE_RESULT_SUCCESS))
						{
							ZenDialogHelp.DestroyProgressDialog(mDlgProgress);
							finish();

						}
					}
				})
				.execute(sPayload);
	}
	
	private void cmd_updateDes(String keyId, String des) {
		if (AccountManager.getInstance().getActivity() != this)
			return;
		ZenDialogHelp.showProgressDialog(mActivity, mDlgProgress, R.string.Please_wait);
		// The same payload is sent twice: once by ZIUpdateKeyDesTask, whose success closes the
		// screen, and once through the gateway proxy, whose reply reaches the
		// irservicecustomkeyupdatedes branch of onActionDone.
		String sPayload = GatewayActionDefs.genPayload_ZIDEV_CUSTOM_KEY_UPDATE_DES(
				AccountManager.getInstance().getId(),
				keyId, des);

		new ZIUpdateKeyDesTask(
				AccountManager.getInstance().getActivity(), 
				false,
				new AsyncGatewayAccessResponder<String>() {
					@Override
					public void onSuccess(String strResult) {
						String resultcode = getResultcode("irservicecustomkeyupdatedes", strResult);
						if (resultcode != null && resultcode.equals(RESPONSE_RESULT_SUCCESS))
						{
							ZenDialogHelp.DestroyProgressDialog(mDlgProgress);
							finish();

						}
					}
				})
				.execute(sPayload);
		
		GatewayActionInfo actionInfo = new GatewayActionInfo(
				"ZI_KBK_UPDATE_DES",
				"irservicecustomkeyupdatedes",
				sPayload);
		GatewayProxy.getInstance().doGatewayActionWithCallback(
				mActivity, 
				GatewayProxy.getInstance().getGatewayInfo(),
				actionInfo);

	}
	
	private void cmd_updateIRdata(String keyId) {
		if (AccountManager.getInstance().getActivity() != this)
			return;
		
		// Only one learning request can be pending at a time; the flag is cleared when the reply
		// reaches onActionDone.
		if(!mKBKLearning){
			mKBKLearning = true;
			
			String sPayload = null;
			sPayload = GatewayActionDefs.genPayload_ZIDEV_CUSTOM_KEY_UPDATE_IRDATA(
					AccountManager.getInstance().getId(), mDevId, keyId);
			GatewayActionInfo actionInfo = new GatewayActionInfo(
					"ZI_KBK_UPDATE_IRDATA",
					"irservicecustomkeyupdateirdata",
					sPayload);
			GatewayProxy.getInstance().doGatewayActionWithCallback(
					mActivity, 
					GatewayProxy.getInstance().getGatewayInfo(),
					actionInfo);
		}
	}

	private void cmd_stopKBKLearning() {
		
		// The responder does nothing, so a failed stop command shows the user nothing.
		new ZIStopKBKTask(
				AccountManager.getInstance().getActivity(),
				false,
				new AsyncGatewayControlResponder() {
					@Override
					public void onSuccess() {
					}
				}).execute(mDevId);
	}
	
	private void cmd_queryKeysList(final String ctrlerId) {

		// The progress dialog opens before the activity check, so a query from an inactive
		// activity returns with the dialog still open.
		ZenDialogHelp.showProgressDialog(AccountManager.getInstance().getActivity(), mDlgProgress,
				R.string.Please_wait);

		String lang = getResources().getConfiguration().locale.getLanguage();
		if (AccountManager.getInstance().getActivity() != this)
			return;
		// Chinese locales are queried with the "tw" language id
		String id = "";
		// For example, "en" is sent unchanged, while "zh" becomes "tw".
		if ( lang.equals("zh")) id="tw";
		else id=lang;
		
		String sPayload1 = GatewayActionDefs.genPayload_ZIDEV_REMOTE_CTRL_QUERY_KEYS(
				id,
				ctrlerId);
		new ZIGetKeysTask(
				AccountManager.getInstance().getActivity(),
				true,
				new AsyncGatewayAccessResponder<String>() {
					@Override
					public void onSuccess(String strResult) {

						getResultcode("irserviceremotectrlquerykeys", strResult);
						
						ArrayList<MultipleStrings> listTmp = parseKeyList(strResult);
						if(listTmp != null){
							mQueryKeysRetries = 0;
							mKeysList = listTmp;
							ZenDialogHelp.DestroyProgressDialog(mDlgProgress);
						}
						else if (mQueryKeysRetries++ < 3)
						{
							cmd_queryKeysList(mCtrlerId);
						}
						// Runs after every reply, including one that started a retry; the retry's
						// showProgressDialog call comes first.
						ZenDialogHelp.DestroyProgressDialog(mDlgProgress);
					}
				  }
				)
				.execute(sPayload1);
	}
	
	private String getResultcode(String tag, String strResult) {
		// A null response gives an empty string rather than null; callers still treat it as
		// failure, since it is not "0".
		if ( strResult==null ) return "";
		Node rootNode = XmlParser.init(strResult);
		Node tmpNode = XmlParser.getNode(tag, rootNode);
		// Null means the reply has no node named after the tag, for example a reply to a different
		// action.
		if (tmpNode == null) return null;
		return XmlParser.getNodeValue("resultcode", tmpNode);
	}
	
	private ArrayList<MultipleStrings> parseKeyList(String strResult) {
		ArrayList<MultipleStrings> list = new ArrayList<MultipleStrings>();
		// A null response gives an empty list, so the caller keeps it and skips the duplicate
		// check.
		if ( strResult==null ) return list;
		Node rootNode = XmlParser.init(strResult);
		Node tmpNode = XmlParser.getNode("irserviceremotectrlquerykeys", rootNode);
		if (tmpNode == null) return null;
		MultipleStrings model ;
		String id = null;
		NodeList nodeList = tmpNode.getChildNodes();
		// Null means a malformed reply or an error code, and callers react by querying again.
		if (( nodeList == null ) || ( nodeList.getLength() == 0 )) return null;
		for ( int i = 0; i < nodeList.getLength(); ++i )
		{
			Node node = nodeList.item(i);
			String name = node.getNodeName();
			// A non-zero resultcode discards the whole reply, including any keys already
			// collected.
			if ( name.equals("resultcode") ) {
				String errcode = node.getChildNodes().item(0).getNodeValue();
				if ( !errcode.equals("0")) {
					return null; 
				}
			} else if (name.equals("irkeyid")) {
				// The id is held until the next irkeyname node, so each name pairs with the
				// irkeyid just before it; for example, irkeyid ck1 followed by irkeyname Power
				// yields one entry ("Power", "ck1").
				id = node.getChildNodes().item(0).getNodeValue();
			} else if (name.equals("irkeyname")) {
				String text = node.getChildNodes().item(0).getNodeValue();
				model = new MultipleStrings(text, id);
				list.add(model);
			}
		}

		return list;
	}
	
	private void popupInfoDlg()
	{
		// A view can have only one parent, so the reused hint view is detached from its last
		// dialog before it is set on a new one.
		if ( mInfoDialogView.getParent() != null )
			((ViewGroup)mInfoDialogView.getParent()).removeView(mInfoDialogView);
		AlertDialog.Builder builder = new AlertDialog.Builder(mActivity)
				.setView(mInfoDialogView)
				.setNegativeButton("OK",
					new DialogInterface.OnClickListener() {         
						@Override
						public void onClick(DialogInterface dialog, int whichButton) {
						}
					});
		builder.show();
	}
	
	

}
