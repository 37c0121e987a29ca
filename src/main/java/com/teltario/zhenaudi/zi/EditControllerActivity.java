/*
 * Sends infrared remote-control key commands to a gateway and reports the results on screen.
 * onCreate reads the device, key and controller ids from the launching intent. Each cmd_ method
 * shows a shared progress dialog, builds a payload and hands a GatewayActionInfo to the
 * GatewayProxy singleton, with this activity as the callback. Replies arrive in onActionDone,
 * which branches on the action tag, reads the result code and dismisses the same dialog.
 */
package com.teltario.zhenaudi.zi;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.widget.Toast;

import com.teltario.zhenaudi.BaseActivity;
import com.teltario.zhenaudi.R;
import com.teltario.zhenaudi.account.AccountManager;
import com.teltario.zhenaudi.common.XmlParser;
import com.teltario.zhenaudi.dialog.ZenDialogHelp;
import com.teltario.zhenaudi.gateway.GatewayActionDefs;
import com.teltario.zhenaudi.gateway.GatewayActionInfo;
import com.teltario.zhenaudi.gateway.GatewayProxy;
import com.teltario.zhenaudi.gateway.IGatewayConnectorCallback;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class EditControllerActivity extends BaseActivity implements IGatewayConnectorCallback {
	
	private Activity mActivity = null;
	/**
	 * One dialog is reused by every command. It is shown before each request and destroyed in
	 * onActionDone, so overlapping requests share it.
	 */
	private ProgressDialog mDlgProgress = null;
	
	/**
	 * These ids are copied from intent extras in initData. Of them, only mDevId is read by the
	 * command methods, which take key and controller ids as arguments.
	 */
	private String mDevId = null;
	private String mKeyId = null;
	private String mCtrlerId = null;
	
	@Override
	public void onStart() {
		super.onStart();
	}
	
	@Override
	public void onStop() {
		super.onStop();
	}	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		super.setBarButton(new BarButton[]{BarButton.ADD_BUTTON, BarButton.EDIT_BUTTON});
		
		setContentView(R.layout.activity_device_controller);
			
		// initData must run first because it sets mActivity and mDlgProgress, which the rest of
		// the class relies on.
		initData();
		initView();
		initListner();
	}	
	
	private void initData()
	{
		mActivity = this;
		mDlgProgress = new ProgressDialog(this);
		
		// The launching intent must carry extras. If a KEY_ID, CTRL_ID or DEVICE_ID entry is
		// absent, getString leaves the matching field null.
		Bundle _bundle = mActivity.getIntent().getExtras();			
		
		mKeyId = _bundle.getString("KEY_ID");
		mCtrlerId = _bundle.getString("CTRL_ID");
		mDevId = _bundle.getString("DEVICE_ID");
	}
	
	private void initView(){}
	
	private void initListner(){}	
	
	@Override
	public void onActionDone(String actionTag, final String strResponse) {
		
		// Work is posted with runOnUiThread so the Toast and dialog calls run on the main thread,
		// whatever thread delivers the callback.
		runOnUiThread(new Runnable() {
			public void run() {
				String strMsg = "gateway response : "+strResponse;
				
				// Only the send-key reply is reported to the user. A resultcode of "0" shows the
				// success toast; any other value, or null when the reply lacks the node, shows the
				// failure toast.
				if(actionTag.equals("irserviceremotectrlsendkey")){
					String resultcode = getResultcode("irserviceremotectrlsendkey",strResponse);
					if("0".equals(resultcode)){
						Toast.makeText(mActivity, "操作成功!", Toast.LENGTH_SHORT).show();
					}
					else {
						Toast.makeText(mActivity, "操作失敗!", Toast.LENGTH_SHORT).show();
					}
				} else if(actionTag.equals("irservicecustomkeydelete")){
					// For these tags the result code is read but not acted on, so the user sees
					// only the dialog closing.
					getResultcode("irservicecustomkeydelete",strResponse);
				} else if(actionTag.equals("irservicecustomkeyupdatedes")){
					getResultcode("irservicecustomkeyupdatedes",strResponse);
				}else if(actionTag.equals("irservicecustomkeyupdateirdata")){
					getResultcode("irservicecustomkeyupdateirdata",strResponse);
				}
				
				// This runs for every tag, including unmatched ones, so the progress dialog closes
				// after any reply.
				ZenDialogHelp.DestroyProgressDialog(mDlgProgress);
								
			}});
	}
	
	
	private void cmd_sendKey(String hubId, String keyId, String ctrlId){
    	ZenDialogHelp.showProgressDialog(mActivity, mDlgProgress, R.string.Please_wait);
    	
    	String actionbody = 
    			GatewayActionDefs.genPayload_ZIDEV_REMOTE_CTRL_SENDKEY(
    					hubId,
    					ctrlId,
    					keyId);
    	// The second argument is the tag matched in onActionDone and in getResultcode, so the two
    	// strings must stay identical.
    	GatewayActionInfo gActionInfo = 
    			new GatewayActionInfo(
    					"ZI_RemoteCtrl_SendKey", 
    					"irserviceremotectrlsendkey", 
    					actionbody);
    	
    	// The request goes to the gateway info held by the proxy, and the reply returns through
    	// this activity's onActionDone.
    	GatewayProxy.getInstance().doGatewayActionWithCallback(mActivity, GatewayProxy.getInstance().getGatewayInfo(), gActionInfo);       	
    }
	
	private void cmd_deleteKey(String keyId, String ctrlId){
		ZenDialogHelp.showProgressDialog(mActivity, mDlgProgress, R.string.Please_wait);
		
    	// Delete and description updates identify the user by the AccountManager id, where sendKey
    	// passes a hub id instead.
    	String actionbody = 
    			GatewayActionDefs.genPayload_ZIDEV_CUSTOM_KEY_DELETE(
    					AccountManager.getInstance().getId(),
    					ctrlId,
    					keyId);
    	GatewayActionInfo gActionInfo = 
    			new GatewayActionInfo(
    					"ZI_KBK_DELETE", 
    					"irservicecustomkeydelete", 
    					actionbody);
    	
    	GatewayProxy.getInstance().doGatewayActionWithCallback(mActivity, GatewayProxy.getInstance().getGatewayInfo(), gActionInfo);
    	
	}
	
	private void cmd_updateDes(String keyId, String Des){
    	ZenDialogHelp.showProgressDialog(mActivity, mDlgProgress, R.string.Please_wait);
    	
    	String actionbody = 
    			GatewayActionDefs.genPayload_ZIDEV_CUSTOM_KEY_UPDATE_DES(
    					AccountManager.getInstance().getId(),
    					keyId,
    					Des);
    	GatewayActionInfo gActionInfo = 
    			new GatewayActionInfo(
    					"ZI_KBK_UPDATE_DES", 
    					"irservicecustomkeyupdatedes", 
    					actionbody);
    	
    	GatewayProxy.getInstance().doGatewayActionWithCallback(mActivity, GatewayProxy.getInstance().getGatewayInfo(), gActionInfo);   	
	}
	
	private void cmd_updateIRdata(String keyId){
    	ZenDialogHelp.showProgressDialog(mActivity, mDlgProgress, R.string.Please_wait);
    	
    	// The IR data update sends the stored mDevId together with the key.
    	String actionbody = 
    			GatewayActionDefs.genPayload_ZIDEV_CUSTOM_KEY_UPDATE_IRDATA(
    					AccountManager.getInstance().getId(),
    					mDevId,
    					keyId);
    	GatewayActionInfo gActionInfo = 
    			new GatewayActionInfo(
    					"ZI_KBK_UPDATE_IRDATA", 
    					"irservicecustomkeyupdateirdata", 
    					actionbody);
    	
    	GatewayProxy.getInstance().doGatewayActionWithCallback(mActivity, GatewayProxy.getInstance().getGatewayInfo(), gActionInfo);   	
	}
	
	/**
	 * Returns the text of the resultcode child inside the node named by tag, where key holds the
	 * raw response text. Returns null if the parsed response has no such node.
	 */
	private String getResultcode(String tag, String key) {
        NodeList dataNodeList = XmlParser.init(key);
        Node node = XmlParser.getNode(tag, dataNodeList);
        if (node == null) {
            return null;
        }

        return XmlParser.getNodeValue("resultcode", node);
    }
}
