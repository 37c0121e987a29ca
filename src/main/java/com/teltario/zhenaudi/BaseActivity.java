/*
 * Gives the app's screens a shared title bar and shared lifecycle handling. onCreate installs the
 * title_bar layout, tints the status bar on API 19 and later, caches the bar views and routes each
 * click to an empty on* hook that subclasses override. Later setContentView calls place the
 * subclass layout inside the activity_content container. onStart and onStop start and stop the
 * sync refresh timer, guarded by three static flags that every instance shares. onResume and
 * onPause register and unregister three receivers, which react to sync completion, background
 * disconnection and failed user verification.
 */
package com.teltario.zhenaudi;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.teltario.zhenaudi.account.AccountManager;
import com.teltario.zhenaudi.common.EditInputFilter;
import com.teltario.zhenaudi.common.GlobalProperty;
import com.teltario.zhenaudi.datastore.BGDelayDisconnectionSrv;
import com.teltario.zhenaudi.datastore.DatastoreService;
import com.teltario.zhenaudi.datastore.RemoteDatastore;
import com.teltario.zhenaudi.dialog.ZenDialogHelp;
import com.teltario.zhenaudi.gateway.GatewayProxy;
import com.teltario.zhenaudi.service.SyncRemoteTimerManager;
import com.teltario.zhenaudi.websocket.RemoteDatastoreForWS;
import com.readystatesoftware.systembartint.SystemBarTintManager;

public abstract class BaseActivity extends FragmentActivity {
	
	/**
	 * BACK_BUTTON makes the back arrow visible; NONE hides both the back arrow and the drawer icon
	 * (see setBarMenu).
	 */
	public static enum BarMenu {
		NONE, BACK_BUTTON
	}

	/**
	 * Each value maps to one bar control in setBarButton; MENU_BUTTON shows the popup built from
	 * mMenuResourceId.
	 */
	public static enum BarButton {
		ADD_BUTTON, REMOVE_BUTTON, EDIT_BUTTON, MENU_BUTTON, LOGOUT_BUTTON, LEFT_BUTTON, RIGHT_BUTTON,REFRESH_BUTTON,INFORMATION_BUTTON
	}

	protected Context mContext;
	private Button mLogout;
	private Button mLeft;
	private Button mRight;
	protected ImageView mBack;
	protected ImageView mInformation;
	private ImageView mDrawer;
	private ImageView mAdd;
	protected ImageView mRemove;
	private ImageView mEdit;
	private Button mCancel;
	private Button mDone;
	protected ImageView mMenu;
	protected ImageView mRefresh;
	protected TextView mTitle;
	protected RelativeLayout mNormalLayout;
	private LinearLayout mEditLayout;
	protected EditInputFilter mFilter = new EditInputFilter();
	/**
	 * Static, so it is shared by every screen: onStart sets it true and setStartActyInsdEtrBg
	 * clears it. onStop stops the timer, and the disconnect receiver reconnects, only while it is
	 * true.
	 */
	protected static boolean m_bIsEnterBackground = false;
	private ViewGroup mContentView;
	/**
	 * finish sets this true so the finishing screen's onStop keeps the timer running;
	 * delayResetForceTUTKConnection, posted from onStart, clears it 1000 ms later.
	 */
	private static boolean m_bIsForceKeepTUTKConnection = false;
	/**
	 * Set by subclasses to skip stopping the timer on the next onStop; onStop resets it to false,
	 * so each setting covers exactly one stop.
	 */
	private static boolean mbIsSameBaseActivityTransport = false;
	/**
	 * Menu resource inflated each time the menu button is tapped; set it through setMenuResource
	 * before that button can be used.
	 */
	private int mMenuResourceId;
	private static final String TAG = "BaseActivity";
	
	/**
	 * Called before launching an activity for result, before finish and before returning to
	 * sign-in.
	 */
	public static void setStartActyInsdEtrBg() {
		m_bIsEnterBackground = false;
	}

	protected static void setSameBaseActivityTransport(boolean bIsSameBaseActyTrans) {
		mbIsSameBaseActivityTransport = bIsSameBaseActyTrans;
	}

	public static void setForceKeepTUTKConnection(boolean bIsForce) {
		m_bIsForceKeepTUTKConnection = bIsForce;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Log.d(TAG, "SmartHome --> onCreate(" + getLocalClassName() + ")");
		super.onCreate(savedInstanceState);
		// Window features must be requested before any content is added, so this precedes
		// setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Routed through this class's setContentView; mContentView is still null here, so the
		// title bar becomes the window root via super.setContentView.
		setContentView(R.layout.title_bar);
		// Created before any receiver is registered in onResume, because the receivers show and
		// dismiss this dialog.
		mDlgProgress = new ProgressDialog(this);
		if (Build.VERSION.SDK_INT >= 19) {
			SystemBarTintManager tintManager = new SystemBarTintManager(this);
			tintManager.setStatusBarTintEnabled(true);
			tintManager.setStatusBarTintResource(R.color.login_background);
		}
		// initView must run before initListener, since the listeners attach to the views it
		// caches. Both run before a subclass sets its own layout, so that layout lands in
		// activity_content.
		initView();
		initListener();

	}

	/**
	 * Uses a Handler on the calling thread, the main thread when called from onStart. The
	 * one-second delay lets the finishing screen's onStop, which runs after this onStart, still
	 * see the flag as true.
	 */
	protected void delayResetForceTUTKConnection() {
		Handler handler = new Handler();
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				setForceKeepTUTKConnection(false);
			}
		}, 1000);
	}

	@Override
	public void startActivityForResult(Intent intent, int requestCode) {
		BaseActivity.setStartActyInsdEtrBg();
		super.startActivityForResult(intent, requestCode);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Each registration here is undone in onPause, so receivers are active only while the
		// screen is resumed.
		IntentFilter filterSyncRemote = new IntentFilter("com.teltario.zhenaudi.datastore.DatastoreService.syncRemote");
		filterSyncRemote.addCategory(Intent.CATEGORY_DEFAULT);
		registerReceiver(myBroadcastReceiver, filterSyncRemote);
		IntentFilter filterDelayDisRecon = new IntentFilter(
				"com.teltario.zhenaudi.datastore.DatastoreService.BGDelayDisconnectionSrv");
		filterDelayDisRecon.addCategory(Intent.CATEGORY_DEFAULT);
		registerReceiver(delayDisconnectBroadcastReceiver, filterDelayDisRecon);
		IntentFilter filterUserVerify = new IntentFilter("com.teltario.zhenaudi.datastore.DatastoreService.UserVerify");
		filterUserVerify.addCategory(Intent.CATEGORY_DEFAULT);
		registerReceiver(userVerifyBroadcastReceiver, filterUserVerify);
		AccountManager.getInstance().setActivity(this);
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Hands ownership of the refresh timer and the websocket datastore to whichever screen
		// started most recently.
		SyncRemoteTimerManager.getInstance().changeOwnActivity(this);
		RemoteDatastoreForWS.getInstance().setActivity(this);
		delayResetForceTUTKConnection();
		// Marks this screen as started; onStop and the disconnect receiver check this flag.
		m_bIsEnterBackground = true;
		startRefreshSyncRemoteTimer();
		// Unless websocket messages are kept in the background, sends BGDelayDisconnectionSrv an
		// ask_disconnect request every time a screen starts.
		if (!GlobalProperty.KEEP_RECEIVE_WS_MSG_IN_BACKGROUND) {
			askDisconnectByService();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Paired with the three registerReceiver calls in onResume.
		unregisterReceiver(myBroadcastReceiver);
		unregisterReceiver(delayDisconnectBroadcastReceiver);
		unregisterReceiver(userVerifyBroadcastReceiver);
	}

	@Override
	protected void onStop() {
		super.onStop();
		// The timer is stopped only when all three hold. For example, after finish() the
		// force-keep flag is true, so the closing screen leaves the timer running.
		if (m_bIsEnterBackground && !m_bIsForceKeepTUTKConnection && !mbIsSameBaseActivityTransport) {
			stopRefreshSyncRemoteTimer();
		}
		// Reset unconditionally, so a same-screen transition flag never carries over to a later
		// stop.
		mbIsSameBaseActivityTransport = false;
	}

	@Override
	public void finish() {
		BaseActivity.setStartActyInsdEtrBg();
		// Keeps the timer alive through this screen's onStop until the next screen's delayed reset
		// clears the flag.
		setForceKeepTUTKConnection(true);
		super.finish();
	}

	// broadcast receiver for the datastore sync; dismisses the progress dialog
	public class MyBroadcastReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			ZenDialogHelp.DestroyProgressDialog(mDlgProgress);
		}
	}

	// reconnects and resyncs when the background service reports the connection was dropped
	public class DelayDisconnectBroadcastReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// A true IsAlreadyDisconnect triggers a reconnect and an immediate sync, but only when
			// background websocket messages are off and the screen is marked started. The progress
			// dialog stays until a syncRemote broadcast or a false IsAlreadyDisconnect broadcast
			// dismisses it.
			if (intent.getBooleanExtra("IsAlreadyDisconnect", false)) {
				if (!GlobalProperty.KEEP_RECEIVE_WS_MSG_IN_BACKGROUND && m_bIsEnterBackground) {
					ZenDialogHelp.showProgressDialog(BaseActivity.this, mDlgProgress, R.string.Please_wait);
					doConnectByService();
					syncRemoteImmediately();
				}
			} else {
				ZenDialogHelp.DestroyProgressDialog(mDlgProgress);
			}
		}
	}

	/**
	 * Any UserVerify broadcast, whatever its extras, leads to the sign-out warning.
	 */
	public class UserVerifyBroadcastReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			notifyUserIllegal();
		}
	}

	ProgressDialog mDlgProgress = null;
	/**
	 * Created once per instance, so the same receiver objects are registered in onResume and
	 * unregistered in onPause.
	 */
	private UserVerifyBroadcastReceiver userVerifyBroadcastReceiver = new UserVerifyBroadcastReceiver();
	private DelayDisconnectBroadcastReceiver delayDisconnectBroadcastReceiver = new DelayDisconnectBroadcastReceiver();
	private MyBroadcastReceiver myBroadcastReceiver = new MyBroadcastReceiver();

	private void askDisconnectByService() {
		Intent intent = new Intent();
		Bundle myBundle = new Bundle();
		// Only the presence of the ask_disconnect key and its int value 0 are sent; the service
		// decides what they mean.
		myBundle.putInt("ask_disconnect", 0);
		intent.putExtras(myBundle);
		intent.setClass(this, BGDelayDisconnectionSrv.class);
		startService(intent);
	}

	private void doConnectByService() {
		Intent i = new Intent();
		Bundle myBundle = new Bundle();
		myBundle.putBoolean("do_reconnect", true);
		i.putExtras(myBundle);
		i.setClass(this, BGDelayDisconnectionSrv.class);
		startService(i);
	}

	/**
	 * Targets DatastoreService with the same action string that onResume registers
	 * myBroadcastReceiver for.
	 */
	private void syncRemoteImmediately() {
		Intent i = new Intent();
		i.setAction("com.teltario.zhenaudi.datastore.DatastoreService.syncRemote");
		i.setClass(this, DatastoreService.class);
		startService(i);
	}

	/**
	 * mContext is this activity (set in initView), so sign-in is launched for a result with the
	 * given request code.
	 */
	public void returnSignIn(int requestCode) {
		BaseActivity.setStartActyInsdEtrBg();
		Intent signIn = new Intent(mContext, SignInActivity.class);
		startActivityForResult(signIn, requestCode);
	}

	public void returnSignIn() {
		// Turns off automatic sign-in first, then uses request code 101.
		AccountManager.getInstance().setAllowAutoSignIn(false);
		returnSignIn(101);
	}

	/**
	 * On confirmation, the gateway is disconnected before it is cleared, because SetGateway(null)
	 * would remove the object that disconnectGateway is called on. Then the timer, key info and
	 * remote datastore are reset before returning to sign-in.
	 */
	public void notifyUserIllegal() {
		DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				AccountManager.getInstance().getGateway().disconnectGateway();
				stopRefreshSyncRemoteTimer();
				AccountManager.getInstance().SetGateway(null);
				AccountManager.getInstance().setHG100KeyInfo("");
				RemoteDatastore.get().reset();
				returnSignIn();
			}
		};
		ZenDialogHelp.showWarningDialog(mContext, getString(R.string.permission_deny), listener);
	}

	private void stopRefreshSyncRemoteTimer() {
		SyncRemoteTimerManager.getInstance().stopRefreshTimerWithBackground();
	}

	/**
	 * The refresh timer is started only when the gateway reports a connection, so onStart does
	 * nothing to it otherwise.
	 */
	private void startRefreshSyncRemoteTimer() {
		if (GatewayProxy.getInstance().isGatewayConnected()) {
			SyncRemoteTimerManager.getInstance().startRefreshTimer();
		}
	}

	/**
	 * A null contentView is ignored and null params become fill-parent. Once activity_content
	 * exists, the view is appended to it; before that, it becomes the window root.
	 */
	public void setContentView(View contentView, ViewGroup.LayoutParams params) {
		if (params == null)
			params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
					ViewGroup.LayoutParams.FILL_PARENT);
		if (contentView != null) {
			contentView.setLayoutParams(params);
			if (getContentView() != null) {
				getContentView().addView(contentView);
			} else {
				super.setContentView(contentView);
			}
		}
	}

	public ViewGroup getContentView() {
		return mContentView;
	}

	@Override
	public void setContentView(int layoutResID) {
		// Inflating with a null parent drops the XML root's layout attributes, so the view always
		// receives the fill-parent params from the two-argument overload.
		this.setContentView(getLayoutInflater().inflate(layoutResID, null));
	}

	@Override
	public void setContentView(View contentView) {
		this.setContentView(contentView, null);
	}

	/**
	 * Unlike the two-argument form below, this also resets button visibility through setBarButton.
	 */
	public void setBarLayout(BarMenu barMenu, String title, BarButton... barButton) {
		setBarMenu(barMenu);
		setTitle(title);
		setBarButton(barButton);
	}

	public void setBarLayout(BarMenu barMenu, String title) {
		setBarMenu(barMenu);
		setTitle(title);
	}

	public void setMenuResource(int menuId) {
		this.mMenuResourceId = menuId;
	}
	
	/**
	 * The listener setters below replace the listeners from initLeftClick and initRightClick, so
	 * onLeft and onRight stop being called.
	 */
	public void setRightButtonCaption(String caption) {
		mRight.setText(caption);
	}
	public void setLeftButtonCaption(String caption) {
		mLeft.setText(caption);
	}
	public void setRightButtonClickListener(OnClickListener onClickListener) {
		mRight.setOnClickListener(onClickListener);
	}

	public void setLeftButtonClickListener(OnClickListener onClickListener) {
		mLeft.setOnClickListener(onClickListener);
	}
	
	public void setTitle(String title) {
		mTitle.setText(title);
	}

	/**
	 * Calls FragmentActivity.onBackPressed directly, so a subclass override of onBackPressed is
	 * not run from the bar's back arrow or title.
	 */
	protected void onBack(View v) {
		super.onBackPressed();
	}

	/**
	 * BACK_BUTTON only shows the back arrow and leaves the drawer icon unchanged.
	 */
	public void setBarMenu(BarMenu menu) {
		if (menu == BarMenu.BACK_BUTTON) {
			mBack.setVisibility(View.VISIBLE);
		} else {
			mDrawer.setVisibility(View.GONE);
			mBack.setVisibility(View.GONE);
		}
	}
	public void setEidtButton(String  caption,OnClickListener onClickListener){
		
	}

	/**
	 * Hides every bar control first, then shows only the ones passed in. Calling it with no
	 * arguments hides all of them, and duplicate values change nothing.
	 */
	public void setBarButton(BarButton... barButton) {
		((ImageView) findViewById(R.id.btn_add)).setVisibility(View.GONE);
		((ImageView) findViewById(R.id.btn_remove)).setVisibility(View.GONE);
		((ImageView) findViewById(R.id.btn_edit)).setVisibility(View.GONE);
		((ImageView) findViewById(R.id.btn_menu)).setVisibility(View.GONE);
		mLogout.setVisibility(View.GONE);
		mLeft.setVisibility(View.GONE);
		mRight.setVisibility(View.GONE);
		mRefresh.setVisibility(View.GONE);
		mInformation.setVisibility(View.GONE);
		for (int i = 0; i < barButton.length; i++) {

			switch (barButton[i]) {
			case ADD_BUTTON:
				((ImageView) findViewById(R.id.btn_add)).setVisibility(View.VISIBLE);
				break;
			case REMOVE_BUTTON:
				((ImageView) findViewById(R.id.btn_remove)).setVisibility(View.VISIBLE);
				break;
			case EDIT_BUTTON:
				((ImageView) findViewById(R.id.btn_edit)).setVisibility(View.VISIBLE);
				break;
			case LOGOUT_BUTTON:
				mLogout.setVisibility(View.VISIBLE);
				break;
			case LEFT_BUTTON:
				mLeft.setVisibility(View.VISIBLE);
				break;
			case RIGHT_BUTTON:
				mRight.setVisibility(View.VISIBLE);
				break;
			case MENU_BUTTON:
				((ImageView) findViewById(R.id.btn_menu)).setVisibility(View.VISIBLE);
				break;
			case REFRESH_BUTTON:
				((ImageView) findViewById(R.id.btn_refresh)).setVisibility(View.VISIBLE);
				break;
			case INFORMATION_BUTTON:
				((ImageView) findViewById(R.id.btn_help)).setVisibility(View.VISIBLE);
				break;

			}
		}
	}

	/**
	 * Caches the title_bar views; every later method assumes these lookups succeeded.
	 */
	private void initView() {

		mContext = this;
		mContentView = (ViewGroup) findViewById(R.id.activity_content);
		mBack = (ImageView) findViewById(R.id.btn_back);
		mDrawer = (ImageView) findViewById(R.id.btn_drawer);
		mAdd = (ImageView) findViewById(R.id.btn_add);
		mRemove = (ImageView) findViewById(R.id.btn_remove);
		mEdit = (ImageView) findViewById(R.id.btn_edit);
		mMenu = (ImageView) findViewById(R.id.btn_menu);
		mRefresh = (ImageView) findViewById(R.id.btn_refresh);
		mInformation = (ImageView) findViewById(R.id.btn_help);
		mCancel = (Button) findViewById(R.id.btn_cancel);
		mDone = (Button) findViewById(R.id.btn_done);
		mLogout = (Button) findViewById(R.id.btn_logout);
		mLeft = (Button) findViewById(R.id.title_bar_btn_Left);
		mRight = (Button) findViewById(R.id.title_bar_btn_right);
		mNormalLayout = (RelativeLayout) findViewById(R.id.title_normal_mode);
		mEditLayout = (LinearLayout) findViewById(R.id.title_edit_mode);
		mTitle = (TextView) findViewById(R.id.txt_menu_home_control);
	}

	private void initListener() {

		initEditClick();
		initDoneClick();
		initCancelClick();
		initAddClick();
		initBackClick();
		initRemvoeClick();
		initMenuClick();
		initTitleClick();
		initLogoutClick();
		initLeftClick();
		initRightClick();
		initRefreshClick();
		initInformationClick();
	}

	private void initRefreshClick() {
		mRefresh.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				onRefresh(v);
			}
		});
	}

	private void initInformationClick() {
		mInformation.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				onInformation(v);
			}
		});
	}

	private void initAddClick() {
		mAdd.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				onAdd(v);
			}
		});
	}

	private void initEditClick() {
		mEdit.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Switches the bar to edit mode before calling onEdit. The Done and Cancel
				// listeners do not switch back, so subclasses call LevelEditeMode themselves.
				mNormalLayout.setVisibility(View.INVISIBLE);
				mEditLayout.setVisibility(View.VISIBLE);
				onEdit(v);
			}
		});
	}

	private void initDoneClick() {
		mDone.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				onDone(v);
			}
		});
	}

	private void initCancelClick() {
		mCancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				onCancel(v);
			}
		});
	}

	private void initRemvoeClick() {
		mRemove.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				onRemove(v);
			}
		});
	}

	private void initMenuClick() {
		mMenu.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// A new popup is built from mMenuResourceId on every tap; each item click returns
				// true, marking it handled.
				PopupMenu popup = new PopupMenu(mContext, v);
				popup.getMenuInflater().inflate(mMenuResourceId, popup.getMenu());
				popup.show();
				popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
					@Override
					public boolean onMenuItemClick(MenuItem item) {
						onMenu(item);
						return true;
					}
				});
			}
		});

	}

	/**
	 * Protected so subclasses can replace how the back arrow is wired.
	 */
	protected void initBackClick() {
		mBack.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				onBack(v);
			}
		});
	}

	private void initTitleClick() {
		mTitle.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The title acts as a back control only while the back arrow is visible.
				if (mBack.getVisibility() == View.VISIBLE) {
					onBack(v);
				}
			}
		});
	}

	private void initLogoutClick() {
		mLogout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				onLogout(v);
			}
		});
	}

	private void initLeftClick() {
		mLeft.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				onLeft(v);
			}
		});
	}

	private void initRightClick() {
		mRight.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				onRight(v);
			}
		});
	}

	/**
	 * Same switch that the edit button performs, for subclasses entering edit mode from code.
	 */
	protected void enterEditeMode() {
		mNormalLayout.setVisibility(View.INVISIBLE);
		mEditLayout.setVisibility(View.VISIBLE);
	}

	protected void LevelEditeMode() {
		mNormalLayout.setVisibility(View.VISIBLE);
		mEditLayout.setVisibility(View.INVISIBLE);
	}

	// ======================ACTIONS======================

	protected void onMenu(MenuItem v) {

	}

	/**
	 * These empty hooks are the targets of the bar listeners; subclasses override those for the
	 * controls they make visible.
	 */
	protected void onRight(View v) {

	}

	protected void onLeft(View v) {

	}

	protected void onAdd(View v) {

	}

	protected void onEdit(View v) {

	}

	protected void onDone(View v) {

	}

	protected void onCancel(View v) {

	}

	protected void onRemove(View v) {

	}

	protected void onRefresh(View v) {

	}

	protected void onInformation(View v) {

	}

	protected void onLogout(View v) {

	}
}
