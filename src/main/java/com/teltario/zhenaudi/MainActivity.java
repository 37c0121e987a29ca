/*
 * Hosts the main smart-home screen: a title bar, a left drawer of sections, and one fragment at a
 * time in the container R.id.main_layout. onCreate builds the views, loads a server certificate
 * and sets up push registration. It then sends the user to gateway discovery (request 100) or
 * sign-in (request 101), and onActivityResult uses those results to pick the fragment and start
 * syncing. Title-bar taps go to the current fragment in mCurFragment. Four receivers, registered
 * in onResume and removed in onPause, react to datastore service broadcasts. A shared static flag
 * and the sync timer decide whether the connection is dropped or rebuilt when the app goes to the
 * background.
 */
package com.teltario.zhenaudi;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.sqlite.SQLiteException;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.DrawerLayout;
import android.text.TextUtils;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.BounceInterpolator;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.teltario.pushnotify.AsusFCMHelp;
import com.teltario.pushnotify.AsusFCMHelpListener;
import com.teltario.pushnotify.AsusServiceHelp;
import com.teltario.pushnotify.CommonFunc;
import com.teltario.pushnotify.PrivateProfile;
import com.teltario.zhenaudi.BSPInfo.BSPInfoManager;
import com.teltario.zhenaudi.account.AccountManager;
import com.teltario.zhenaudi.adapter.MenuAdapter;
import com.teltario.zhenaudi.adapter.SmartHomeMenu;
import com.teltario.zhenaudi.common.GlobalProperty;
import com.teltario.zhenaudi.common.PhotoUtils;
import com.teltario.zhenaudi.common.ResourcesManager;
import com.teltario.zhenaudi.common.SmartHomePreference;
import com.teltario.zhenaudi.common.SupportListManager;
import com.teltario.zhenaudi.common.XmlParser;
import com.teltario.zhenaudi.datastore.BGDelayDisconnectionSrv;
import com.teltario.zhenaudi.datastore.DatastoreService;
import com.teltario.zhenaudi.datastore.RemoteDatastore;
import com.teltario.zhenaudi.datastore.SmartHomeAction;
import com.teltario.zhenaudi.datastore.SmartHomeDevice;
import com.teltario.zhenaudi.datastore.SmartHomeGatewayInfo;
import com.teltario.zhenaudi.datastore.device.TimerDevice;
import com.teltario.zhenaudi.datastore.device.taiseia.TaiSEIA_MonitorTool;
import com.teltario.zhenaudi.dialog.ZenDialogHelp;
import com.teltario.zhenaudi.gateway.GatewayProxy;
import com.teltario.zhenaudi.service.SyncRemoteTimerManager;
import com.teltario.zhenaudi.task.AsyncGatewayAccessResponder;
import com.teltario.zhenaudi.task.AsyncGatewayControlResponder;
import com.teltario.zhenaudi.task.DBCtrlGetHATask;
import com.teltario.zhenaudi.task.GatewayAccessTask;
import com.teltario.zhenaudi.task.RemoveAccountPhotoTask;
import com.teltario.zhenaudi.task.UpdateAccountPhotoTask;
import com.teltario.zhenaudi.task.UpdateHomeActionTask;
import com.teltario.zhenaudi.websocket.RemoteDatastoreForWS;
import com.readystatesoftware.systembartint.SystemBarTintManager;

import org.w3c.dom.Document;
import org.w3c.dom.Node;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.util.ArrayList;

/**
 * Also receives attribute-change callbacks from the monitor tool; it is registered for them only
 * when GlobalProperty.ENABLE_TAISEIA_MONITOR_TOOL is set.
 */
public class MainActivity extends FragmentActivity implements
        TaiSEIA_MonitorTool.ITaiSEIAChangedNotifier {
    private static final String TAG = "MainActivity";

    /**
     * Container that setContentView(View, params) adds views to once initView has assigned it;
     * until then views go to the window through super.setContentView.
     */
    protected ViewGroup mContentView;
    private ImageView mDrawer;
    private ImageView mBack;
    private ImageView mAdd;
    private ImageView mRemove;
    private ImageView mEdit;
    private ImageView mMenu;
    private ImageView mRefresh;
    private Button mCancel;
    private Button mDone;
    private Button mLogout;
    private ImageView mInformation;
    private TextView mTitle;
    private DrawerLayout mDrawerLayout;
    protected LinearLayout mDrawerList;
    /**
     * Drawer position of the section on screen; a tap on the same position only toggles the drawer
     * and does not rebuild the fragment.
     */
    protected int mMenuItem;
    /**
     * Menu resource that the overflow button inflates into its popup; the popup shows whatever
     * resource id this holds when it is tapped.
     */
    private int mMenuRes;
    private ActionBarDrawerToggle mDrawerToggle;
    private ListView mlistView;
    private Activity mActivity;
    /**
     * Fragment that receives the title-bar actions (add, edit, done, cancel, remove, refresh,
     * logout, information, menu) and otherwise unhandled activity results; null until a section or
     * sign-in result installs one.
     */
    protected BaseFragment mCurFragment;
    private PopupMenu mPopMenu;
    /**
     * Share of the drawer height used as the vertical shift of the content during a drawer slide,
     * e.g. a 1000 px drawer fully open moves the content down 120 px.
     */
    private final float ACTION_BAR_ANIME_FACTOR = 0.12f;
    private RelativeLayout mNormalLayout;
    private LinearLayout mEditLayout;
    private ImageView mPersonPhoto;
    private LinearLayout mLinearView;
    protected Context mContext;

    /**
     * Push registration id; loaded from config.ini at start and replaced when the push helper
     * reports a new registration.
     */
    private String m_RegistrationId = "";
    /**
     * Device id sent with the registration id; generated anew only when no registration id is
     * stored yet.
     */
    private String m_DeviceId = "";
    private static String TAG_LOGIN = "[Login]";
    /**
     * Extra key that tells OtaActivity the update is required when it is started from the
     * what's-new dialog.
     */
    private final String MUSTUPDATE = "mustupdate";

    /**
     * Banner shown while the gateway is reported disconnected; hidden on a connected broadcast or
     * after the user photo task succeeds.
     */
    private RelativeLayout mConnectivityLayout;

    /**
     * The four receivers are created once per activity and registered in onResume and removed in
     * onPause, so they only fire while the activity is in the foreground.
     */
    private ConnectivityBroadcastReceiver connectivityBroadcastReceiver = new ConnectivityBroadcastReceiver();
    private UserVerifyBroadcastReceiver userVerifyBroadcastReceiver = new UserVerifyBroadcastReceiver();
    private MyBroadcastReceiver myBroadcastReceiver = new MyBroadcastReceiver();
    private DelayDisconnectBroadcastReceiver delayDisconnectBroadcastReceiver = new DelayDisconnectBroadcastReceiver();

    /**
     * Left-hand title-bar control: drawer button, back button, or neither; any choice other than
     * DRAWER_BUTTON also locks the drawer closed.
     */
    protected enum BarMenu {
        NONE, DRAWER_BUTTON, BACK_BUTTON
    }

    /**
     * Right-hand title-bar buttons that setBarLayout may show; any not passed to it are hidden.
     */
    protected enum BarButton {
        ADD_BUTTON, REMOVE_BUTTON, EDIT_BUTTON, MENU_BUTTON, LOGOUT_BUTTON, REFRESH_BUTTON, INFORMATION_BUTTON
    }

    /**
     * Photo menu choice remembered across the storage permission request, so
     * onRequestPermissionsResult can go on with the same choice.
     */
    private int mItemId = -1;

    // Cleared when this activity starts another activity of its own
    private static boolean m_bIsEnterBackground = false;
    /**
     * Static, so one value is shared by every instance; while true, onStop leaves the sync refresh
     * timer running.
     */
    private static boolean m_bIsForceKeepTUTKConnection = false;

    /**
     * Called right before this activity starts one of its own activities, so the onStop that
     * follows does not count as leaving the app.
     */
    public static void setStartActyInsdEtrBg(){
        m_bIsEnterBackground = false;
    }

    /**
     * Sets the shared force-keep flag that onStop checks before stopping the sync timer.
     */
    public static void setForceKeepTUTKConnection(boolean bIsForceKeepTUTKConnection){
        m_bIsForceKeepTUTKConnection = bIsForceKeepTUTKConnection;
    }

    /**
     * Posts a reset of the force-keep flag held by BaseActivity one second later on a Handler
     * bound to the calling thread's looper, which is the main thread when called from onStart.
     */
    protected void delayResetForceTUTKConnection(){
        final Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                BaseActivity.setForceKeepTUTKConnection(false);
            }
        }, 1000);
    }

    /*
      ======================================================================
       [CallBack] ITaiSEIAChangedNotifier
              -> notifyTaiSEIAAttributeChanged()
      ======================================================================
   */
    @Override
    public void notifyTaiSEIAAttributeChanged(int serviceID, int value){
        // Only logs and toasts the changed service id and value; nothing else in the activity
        // reacts to it.
        Log.d("TaiSEIA_Monitor", "serviceID = " + serviceID + ", value = " + value);
        Toast.makeText(this, "serviceID = " + serviceID + ", value = " + value, Toast.LENGTH_SHORT).show();
    }

    /**
     * Frees the connector of the account's gateway proxy when the activity is destroyed; nothing
     * happens if no gateway is set.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();

        GatewayProxy gatewayProxy = AccountManager.getInstance().getGateway();
        if( gatewayProxy != null ) {
            Log.d("onDestroy", "connector has been destroy");
            gatewayProxy.freeConnector();
        }
    }

    /**
     * Makes this the current activity for the account manager, then registers one receiver per
     * datastore service action, each with the default category.
     */
    @Override
    protected void onResume() {
        super.onResume();
        // Passes onResume to the push helper, paired with its onPause call in onPause.
        AsusFCMHelp.getInstance().onResume();
        AccountManager.getInstance().setActivity(this);
        IntentFilter filter = new IntentFilter(
                "com.teltario.zhenaudi.datastore.DatastoreService.GatewayConnectivity");
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        registerReceiver(connectivityBroadcastReceiver, filter);

        filter = new IntentFilter(
                "com.teltario.zhenaudi.datastore.DatastoreService.UserVerify");
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        registerReceiver(userVerifyBroadcastReceiver, filter);

        filter = new IntentFilter(
                "com.teltario.zhenaudi.datastore.DatastoreService.syncRemote");
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        registerReceiver(myBroadcastReceiver, filter);

        filter = new IntentFilter(
                "com.teltario.zhenaudi.datastore.DatastoreService.BGDelayDisconnectionSrv");
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        registerReceiver(delayDisconnectBroadcastReceiver, filter);

        // mCurFragment is null until a section is chosen or a sign-in result sets it, so the photo
        // refresh waits for a signed-in session.
        if( mCurFragment != null )
            UpdateUI();
    }

    /**
     * Result code from gateway discovery under request 100; onActivityResult treats it like a
     * failed connection and returns to sign-in.
     */
    public static int RES_CODE_GATEWAY_BACK_PRESS = 4710;

    /**
     * Every in-app start goes through here, so the background flag is cleared before the next
     * onStop, which then keeps the sync timer running.
     */
    public void startActivityForResult(Intent intent, int requestCode) {
        setStartActyInsdEtrBg();

        super.startActivityForResult(intent, requestCode);
    }

    /**
     * Removes exactly the four receivers registered in onResume; unregistering a receiver that is
     * not registered throws IllegalArgumentException, so the two methods must stay paired.
     */
    @Override
    protected void onPause() {
        super.onPause();
        AsusFCMHelp.getInstance().onPause();
        unregisterReceiver(connectivityBroadcastReceiver);
        unregisterReceiver(userVerifyBroadcastReceiver);
        unregisterReceiver(myBroadcastReceiver);
        unregisterReceiver(delayDisconnectBroadcastReceiver);
    }

    /**
     * Binds the timer manager and websocket datastore to this instance, marks the activity as
     * possibly going to the background, and starts the sync timer if the gateway is connected.
     */
    @Override
    protected void onStart() {
        super.onStart();

        SyncRemoteTimerManager.getInstance().changeOwnActivity(this);
        RemoteDatastoreForWS.getInstance().setActivity(this);

        // The reset runs one second later, so a force-keep set just before this onStart still
        // applies for that second.
        delayResetForceTUTKConnection();
        // Set after every onStart; only startActivityForResult clears it, so onStop can tell
        // leaving the app apart from opening an in-app screen.
        m_bIsEnterBackground = true;
        startRefreshSyncRemoteTimer();

        // When the background keep-connect property is off, the delayed-disconnection service gets
        // an ask_disconnect request on each start.
        if (!GlobalProperty.KEEP_TUTK_CONNECT_IN_BACKGROUND){
            askDisconnectByService();
        }
    }

    /**
     * Stops the sync timer only if no in-app activity was started since onStart and no caller
     * forced the connection to stay.
     */
    @Override
    protected void onStop() {
        super.onStop();

        if( m_bIsEnterBackground == true ) {
            if( m_bIsForceKeepTUTKConnection == false ) {
                stopRefreshSyncRemoteTimer();
            }
        }
    }

    /**
     * Order matters: the window feature must be requested before setContentView, and views must
     * exist before initData and the listeners use them.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log.d(TAG, "SmartHome --> onCreate(" + getLocalClassName() + ")");
        super.onCreate(savedInstanceState);

        // Set up activity requires do before setContentView
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // mContentView is still null here, so the overridden setContentView passes the inflated
        // base layout to super.setContentView.
        setContentView(R.layout.base_activity);
        // One progress dialog, reused by the receivers for the reconnect wait and dismissed by the
        // connectivity, sync and delay-disconnect broadcasts.
        mDlgProgress = new ProgressDialog(this);

        // A colored status bar through the tint manager only works on KitKat and above, so older
        // devices skip it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT ) {
            SystemBarTintManager tintManager = new SystemBarTintManager(this);
            tintManager.setStatusBarTintEnabled(true);
            tintManager.setStatusBarTintResource(R.color.login_background);
        }

        // The title bar is added into the base container, which is also the view the drawer-slide
        // animation moves and scales.
        ViewGroup frmLayout = (ViewGroup) findViewById(R.id.frm_base_container);
        LayoutInflater factory = LayoutInflater.from(this);
        final View textEntryView = factory.inflate(R.layout.title_bar, null);
        frmLayout.addView(textEntryView);

        // These singletons keep this activity as their context for later resource and network
        // work.
        SupportListManager.getInstance().setActivity(this);
        ResourcesManager.getInstance().setActivity(this);
        RemoteDatastoreForWS.getInstance().setActivity(this);

        // Reads the X.509 certificate from the raw resource server_crt and stores it on the
        // account manager; on an I/O or certificate error the trace is printed and the field is
        // left as it was.
        CertificateFactory cf =null;
        try {
            cf = CertificateFactory.getInstance("X.509");
            // The finally block closes the stream whether or not parsing succeeds.
            InputStream caInput = new BufferedInputStream(getResources().openRawResource(R.raw.server_crt));
            try {
                Certificate ca = cf.generateCertificate(caInput);
                AccountManager.getInstance().ca = ca;
            } finally {
                caInput.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        } catch (CertificateException e) {
            e.printStackTrace();
        }

        if (GlobalProperty.ENABLE_TAISEIA_MONITOR_TOOL){
            TaiSEIA_MonitorTool.getInstance().setNotifier(this);
        }

        // The push setup comes before the views, and initNavigationBar comes after initListener
        // because it installs the drawer toggle that replaces the listener initListener set.
        initPushNotify();
        initView();
        initData();
        initListener();
        initNavigationBar(frmLayout);

        // The first screen shows the home control title with add and refresh buttons; the fragment
        // itself is set later by onActivityResult.
        String title = getResources().getString(R.string.home_control_drawer);
        setBarLayout(BarMenu.DRAWER_BUTTON, title, new BarButton[] { BarButton.ADD_BUTTON, BarButton.REFRESH_BUTTON});

        // Country and language of the current configuration locale are handed to the account
        // manager.
        Configuration cfg = this.getResources().getConfiguration();
        String country = cfg.locale.getCountry();
        String language = cfg.locale.getLanguage();
        AccountManager.getInstance().setCountry(country);
        AccountManager.getInstance().setLanguage(language);

        // Goes to gateway discovery only when the account is not logged out, auto sign-in is
        // allowed and an id is stored; otherwise it opens sign-in with request 101.
        boolean isAllowAutoSignIn = AccountManager.getInstance().getAllowAutoSignIn();
        boolean isAccountLogout = AccountManager.getInstance().getIsAccountLogout();
        final String gatewayID = AccountManager.getInstance().getId();
        if ((isAccountLogout == false) && isAllowAutoSignIn && gatewayID != null) {
            try {
                connectGateway(gatewayID);
            } catch (SQLiteException e) {
                // A SQLite error with "no such table" in its message resets the remote datastore
                // and retries the connection once; other SQLite errors are swallowed without a
                // retry.
                if (e.getMessage().indexOf("no such table") != -1) {
                    RemoteDatastore.get().reset();
                    connectGateway(gatewayID);
                }
            }
        } else {

            // The background thread only posts to the UI thread, so sign-in starts after the
            // current main-thread work, such as the rest of onCreate, has finished.
            new Thread() {
                @Override
                public void run() {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            setStartActyInsdEtrBg();
                            Intent intent = new Intent(mContext, SignInActivity.class);
                            startActivityForResult(intent, 101);
                        }
                    });
                }
            }.start();
        }
    }

    /**
     * Builds the drawer toggle that, while the drawer slides, moves and shrinks the container
     * holding the title bar and content.
     */
    private void initNavigationBar(final ViewGroup frmLayout) {
        mDrawerLayout.setDrawerShadow(R.color.transparent, Gravity.START);
        mDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout,
                R.drawable.ic_drawer, R.string.a_box,
                R.string.a_box) {

            // Values from the previous slide event, so each zero-length animation starts where the
            // last one ended.
            private float lastTranslate = 0.0f;
            private float lastTranslateHeight = 0.0f;
            private float lastSlideOffset = 1.0f;

            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) {
                // Shift is proportional to how far the drawer is open: a 300 px drawer at offset
                // 0.5 moves the content 150 px to the right.
                float moveFactor = (mDrawerList.getWidth() * slideOffset);
                float moveFactorHeight = (mDrawerList.getHeight() * slideOffset);
                // Example: a 1000 px drawer at offset 0.5 gives 500 * 0.12 = 60 px downward.
                moveFactorHeight = moveFactorHeight * ACTION_BAR_ANIME_FACTOR;
                AnimationSet animationSet = new AnimationSet(true);
                animationSet.setFillAfter(true);
                // Duration 0 with fill-after makes each event jump straight to its end state, so
                // the content follows the finger without lag.
                animationSet.setDuration(0);
                animationSet.setInterpolator(new BounceInterpolator());
                Animation animation = new TranslateAnimation(lastTranslate, moveFactor, lastTranslateHeight, moveFactorHeight);
                animationSet.addAnimation(animation);
                animationSet.setFillBefore(true);
                // Scales from the last factor to 1 - 0.2 * offset, e.g. 0.9 at offset 0.5 and 0.8
                // fully open, pivoting on the right edge at the top.
                animation = new ScaleAnimation(lastSlideOffset, 1.0f - (slideOffset * 0.2f),
                        lastSlideOffset, 1.0f - (slideOffset * 0.2f),
                        Animation.RELATIVE_TO_PARENT, 1.0f, Animation.RELATIVE_TO_PARENT, 0.0f);
                animationSet.addAnimation(animation);
                
                frmLayout.startAnimation(animationSet);
                // Kept for the next event; 1 - 0.2 * offset is the same scale just applied.
                lastTranslate = moveFactor;
                lastSlideOffset = 1 - (slideOffset * 0.2f);
                lastTranslateHeight = moveFactorHeight;
            }

            /*** Called when a drawer has settled in a completely closed state. */
            public void onDrawerClosed(View view) {

            }

            /*** Called when a drawer has settled in a completely open state. */
            public void onDrawerOpened(View drawerView) {

            }
        };

        // Installs the toggle as the drawer listener; this replaces the empty listener set in
        // initListener, so it must run after it.
        mDrawerLayout.setBackgroundColor(getResources().getColor(R.color.color_bar));
        // Set the drawer toggle as the DrawerListener
        mDrawerLayout.setDrawerListener(mDrawerToggle);
    }

    /**
     * Starts GatewayDiscoveryActivity with request 100; its result is handled in onActivityResult.
     */
    private void connectGateway(final String gatewayID){

        final Intent intent = new Intent(MainActivity.this.mContext, GatewayDiscoveryActivity.class);
        Bundle bundle = new Bundle();
        bundle.putInt("startState", 1);
        // Local gateway name for the given id, read from the remote datastore's local store.
        final String gatewayName = RemoteDatastore.get().getGatewayNameLocal(this, gatewayID);
        final String keyInfo = AccountManager.getInstance().getHG100KeyInfo();
        // The bundle is attached only when key info is stored, so with empty key info the intent
        // carries no extras, startState included.
        if (!TextUtils.isEmpty(keyInfo)) {
            bundle.putString("gatewayName", gatewayName);
            bundle.putString("smartKey", keyInfo);
            intent.putExtras(bundle);
        }

        // As in onCreate, the thread only posts the start to the UI thread, which clears the
        // background flag and then starts discovery.
        new Thread() {
            @Override
            public void run() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        setStartActyInsdEtrBg();
                        MainActivity.this.startActivityForResult(intent, 100);
                    }
                });
            }
        }.start();
    }

    /**
     * Defaults to MATCH_PARENT in both directions when no params are given; a null view is
     * ignored.
     */
    public void setContentView(android.view.View view,
                               ViewGroup.LayoutParams params) {
        if (null == params) {
            params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
        }

        if (null != view) {
            view.setLayoutParams(params);

            // After initView, every layout set through setContentView is added inside the content
            // container under the title bar instead of replacing the window content.
            if (null != getContentView()) {
                getContentView().addView(view);
            } else {
                super.setContentView(view);
            }
        }
    }

    public ViewGroup getContentView() {
        return mContentView;
    }

    /**
     * Sends the delayed-disconnection service an ask_disconnect extra of 0; the service's answer
     * comes back as the BGDelayDisconnectionSrv broadcast.
     */
    private void askDisconnectByService()
    {
        Intent askDisconnectIntent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putInt("ask_disconnect", 0);
        askDisconnectIntent.putExtras(bundle);

        askDisconnectIntent.setClass(this, BGDelayDisconnectionSrv.class);
        startService(askDisconnectIntent);
    }

    /**
     * Sends the same service a do_reconnect extra of true; used by the delay-disconnect receiver
     * after it learns the connection was dropped.
     */
    private void doConnectByService()
    {
        Intent doConnectIntent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putBoolean("do_reconnect", true);
        doConnectIntent.putExtras(bundle);

        doConnectIntent.setClass(this, BGDelayDisconnectionSrv.class);
        startService(doConnectIntent);
    }

    /**
     * Starts DatastoreService with the syncRemote action; MyBroadcastReceiver handles the
     * broadcast of that name, refreshing the photo and dismissing the progress dialog.
     */
    private void syncRemoteImmediately(){
        Intent intent = new Intent();
        intent.setAction("com.teltario.zhenaudi.datastore.DatastoreService.syncRemote");
        intent.setClass(this, DatastoreService.class);
        startService(intent);
    }



    /**
     * Inflates with no parent, then goes through setContentView(View), which gives MATCH_PARENT
     * params.
     */
    @Override
    public void setContentView(int layoutResID) {
        setContentView(getLayoutInflater().inflate(layoutResID, null));
    }

    public void setContentView(View view) {
        setContentView(view, null);
    }

    /**
     * Sets the left control, title and right buttons in that order; any buttons not named here are
     * hidden.
     */
    public void setBarLayout(BarMenu barmenu, String title, BarButton[] buttons) {
        setBarMenu(barmenu);
        setTitle(title);
        setBarButton(buttons);

    }

    public void setTitle(String title) {
        mTitle.setText(title);
    }

    protected void onEdit(View v) {
        mCurFragment.onEdit(v);
    }

    protected void onDone(View v) {
        mCurFragment.onDone(v);
    }

    protected void onCancel(View v) {
        mCurFragment.onCancel(v);
    }

    protected void onAdd(View v) {
        mCurFragment.onAdd(v);
    }

    protected void onInformation(View v) {
        mCurFragment.onInformation(v);
    }

    protected void onRemove(View v) {
        mCurFragment.onRemove(v);
    }

    protected void onBack(View v) {
        onBackPressed();
    }

    protected void onRefresh(View v) {
        mCurFragment.onRefresh(v);
    }

    protected void onLogout(View v) {
        mCurFragment.onLogout(v);
    }

    /**
     * DRAWER_BUTTON only shows the drawer icon and does not unlock a drawer that an earlier call
     * locked closed.
     */
    private void setBarMenu(BarMenu barmenu) {
        if (barmenu == BarMenu.DRAWER_BUTTON) {
            mDrawer.setVisibility(View.VISIBLE);
            mBack.setVisibility(View.INVISIBLE);
        } else if (barmenu == BarMenu.BACK_BUTTON) {
            mDrawer.setVisibility(View.INVISIBLE);
            // Locks the drawer closed, so it cannot be swiped open while the back button is shown.
            disableDrawer();
            mBack.setVisibility(View.VISIBLE);
        } else {
            mDrawer.setVisibility(View.GONE);
            disableDrawer();
            mBack.setVisibility(View.GONE);
        }

    }

    /**
     * Looks up the add, remove, edit and menu buttons by id each time and uses the fields for the
     * others; every button is hidden first.
     */
    private void setBarButton(final BarButton[] buttons) {
        final ImageView mAdd = (ImageView) findViewById(R.id.btn_add);
        final ImageView mRemove = (ImageView) findViewById(R.id.btn_remove);
        final ImageView mEdit = (ImageView) findViewById(R.id.btn_edit);
        final ImageView mMenu = (ImageView) findViewById(R.id.btn_menu);
        // Everything is hidden first, so an empty array, as for the FAQ section, leaves no
        // right-hand buttons.
        mRefresh.setVisibility(View.GONE);
        mLogout.setVisibility(View.GONE);
        mInformation.setVisibility(View.GONE);
        mAdd.setVisibility(View.GONE);
        mRemove.setVisibility(View.GONE);
        mEdit.setVisibility(View.GONE);
        mMenu.setVisibility(View.GONE);

        // Order in the array does not change the layout; duplicate entries just show the same
        // button again.
        for (int i = 0; i < buttons.length; i++) {
            switch (buttons[i]) {
                case ADD_BUTTON:
                    final ImageView mAdd2 = (ImageView) findViewById(R.id.btn_add);
                    mAdd2.setVisibility(View.VISIBLE);
                    break;

                case REMOVE_BUTTON:
                    final ImageView mRemove2 = (ImageView) findViewById(R.id.btn_remove);
                    mRemove2.setVisibility(View.VISIBLE);
                    break;

                case EDIT_BUTTON:
                    final ImageView mEdit2 = (ImageView) findViewById(R.id.btn_edit);
                    mEdit2.setVisibility(View.VISIBLE);
                    break;

                case MENU_BUTTON:
                    final ImageView mMenu2 = (ImageView) findViewById(R.id.btn_menu);
                    mMenu2.setVisibility(View.VISIBLE);
                    break;

                case LOGOUT_BUTTON:
                    mLogout.setVisibility(View.VISIBLE);
                    break;

                case REFRESH_BUTTON:
                    final ImageView mRefresh2 = (ImageView) findViewById(R.id.btn_refresh);
                    mRefresh2.setVisibility(View.VISIBLE);
                    break;

                case INFORMATION_BUTTON:
                    final ImageView mInformation2 = (ImageView) findViewById(R.id.btn_help);
                    mInformation2.setVisibility(View.VISIBLE);
                    break;

                default:
                    break;
            }
        }
    }

    /**
     * Fields are filled before anything else uses them; mContext and mActivity both point to this
     * instance.
     */
    private void initView() {
        mContext = this;
        mActivity = this;
        mTitle = (TextView) findViewById(R.id.txt_menu_home_control);
        mContentView = (ViewGroup) findViewById(R.id.activity_content);
        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        mDrawerList = (LinearLayout) findViewById(R.id.dl_left_drawer);
        mDrawerLayout.setScrimColor(Color.TRANSPARENT);
        // Pads the drawer by the status bar height so its content starts below the system bar.
        mDrawerList.setPadding(0, getStatusBarHeight(), 0, 0);

        mDrawer = (ImageView) findViewById(R.id.btn_drawer);
        mBack = (ImageView) findViewById(R.id.btn_back);
        mAdd = (ImageView) findViewById(R.id.btn_add);
        mRemove = (ImageView) findViewById(R.id.btn_remove);
        mEdit = (ImageView) findViewById(R.id.btn_edit);
        mMenu = (ImageView) findViewById(R.id.btn_menu);
        mRefresh = (ImageView) findViewById(R.id.btn_refresh);
        mInformation = (ImageView) findViewById(R.id.btn_help);

        mCancel = (Button) findViewById(R.id.btn_cancel);
        mDone = (Button) findViewById(R.id.btn_done);
        mLogout = (Button) findViewById(R.id.btn_logout);
        mNormalLayout = (RelativeLayout) findViewById(R.id.title_normal_mode);
        mEditLayout = (LinearLayout) findViewById(R.id.title_edit_mode);
        mPersonPhoto = (ImageView) findViewById(R.id.imv_personal_page);
    }

    /**
     * Returns 0 for a window on a non-default display, otherwise the system status_bar_height
     * dimension in pixels, or 0 if the platform does not define it.
     */
    private int getStatusBarHeight() {
        Display defaultDisplay = getWindowManager().getDefaultDisplay();
        if (defaultDisplay != null && defaultDisplay.getDisplayId() != Display.DEFAULT_DISPLAY){
            return 0;
        }

        Resources res = getResources();

        int statusBarHeight = 0;
        // getIdentifier returns 0 when the resource is missing, which leaves the height at 0.
        int resourceId = res.getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            statusBarHeight = res.getDimensionPixelSize(resourceId);
        }

        return statusBarHeight;
    }

    /**
     * Builds the drawer menu and inflates the main layout, which holds the fragment container,
     * into the content area.
     */
    private void initData() {
        String drawerTitle = mActivity.getResources().getString(R.string.home_control_drawer);
        final Resources resources = getResources();

        final ArrayList arrayList = new ArrayList();
        arrayList.add(resources.getString(R.string.home_control_drawer));
        arrayList.add(resources.getString(R.string.home_action_drawer));

        if (!GlobalProperty.HIDE_HISTORY) {
            arrayList.add(resources.getString(R.string.home_history_drawer));
        }

        arrayList.add(resources.getString(R.string.home_member_drawer));
        arrayList.add(resources.getString(R.string.home_box_settings_drawer));
        arrayList.add(resources.getString(R.string.faq));

        mlistView = (ListView) findViewById(R.id.menu);

        // Drawer positions come from count: with history shown they are control 0, action 1,
        // history 2, member 3, settings 4, FAQ 5; with HIDE_HISTORY set, member is 2, settings 3,
        // FAQ 4, matching the two switches in initMenuItemClick.
        final ArrayList<SmartHomeMenu> typeList = new ArrayList();
        int count = 0;
        typeList.add(new SmartHomeMenu(count++, resources.getString(R.string.home_control_drawer),
                R.drawable.home_control));
        typeList.add(new SmartHomeMenu(count++, resources.getString(R.string.home_action_drawer),
                R.drawable.home_action));

        if (!GlobalProperty.HIDE_HISTORY) {
            typeList.add(new SmartHomeMenu(count++, resources.getString(R.string.home_history_drawer), R.drawable.history));
        }

        typeList.add(new SmartHomeMenu(count++, resources.getString(R.string.home_member_drawer),
                R.drawable.family));
        typeList.add(new SmartHomeMenu(count++, resources.getString(R.string.home_box_settings_drawer),
                R.drawable.settings));

        // The last entry uses count without increment, giving it the highest index.
        typeList.add(new SmartHomeMenu(count, resources.getString(R.string.faq),
                R.drawable.faq_icon));

        final MenuAdapter typeAdapter = new MenuAdapter(MainActivity.this,
                R.layout.row_menu_item, typeList);

        mlistView.setAdapter(typeAdapter);

        mLinearView = (LinearLayout) findViewById(R.id.user_layout);
        LayoutInflater factory = LayoutInflater.from(this);
        // activity_main goes into the content container; main_layout inside it is the target of
        // every fragment replace.
        final View textEntryView = factory.inflate(R.layout.activity_main, null);
        mContentView.addView(textEntryView);
        // Forces the fragment container to fill its parent in both directions.
        final LinearLayout mLinear = (LinearLayout) findViewById(R.id.main_layout);
        LinearLayout.LayoutParams newparam = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        mLinear.setLayoutParams(newparam);
        mConnectivityLayout = (RelativeLayout) findViewById(R.id.connectivityLayout);
    }

    /**
     * Loads the stored SmartHomeAction list without a progress dialog and updates any whose source
     * is a TimerDevice and whose trigger event lacks "(13,".
     */
    private void patchforHA(){
        new DBCtrlGetHATask(this, false, new AsyncGatewayAccessResponder<ArrayList<SmartHomeAction>>() {
            @Override
            public void onSuccess(ArrayList<SmartHomeAction> actions) {
                for(SmartHomeAction ha : actions){
                    String trigerEvent = ha.getTriggerEvent();
                    // The check makes the patch run once per action: after the update the trigger
                    // contains "(13,", so the next pass skips it.
                    if ((ha.getSource() instanceof TimerDevice) && !trigerEvent.contains("(13,"))
                    {
                        // Appends the seven pairs "(13,1)" to "(13,7)"; for example a trigger "X"
                        // becomes "X(13,1)(13,2)(13,3)(13,4)(13,5)(13,6)(13,7)".
                        trigerEvent = trigerEvent + "(13,1)(13,2)(13,3)(13,4)(13,5)(13,6)(13,7)";
                        doUpdateHAforPatch(ha, trigerEvent);
                    }
                }
            }
        }).execute(1);
    }

    /**
     * Sends one action update that keeps the source, target, id, control params and enabled state
     * and changes only the trigger event.
     */
    private void doUpdateHAforPatch(SmartHomeAction action, String trigerEvent) {
        UpdateHomeActionTask updateHomeActionTask = new UpdateHomeActionTask(this, false, new AsyncGatewayControlResponder() {
            @Override
            public void onSuccess() {
            }
            @Override
            public void onFailure() {
            }
        });
        // Attribute and cluster ids are copied from the action's current value params; only
        // trigerEvent gets the new value.
        SmartHomeDevice.ValueParams valueParams = new SmartHomeDevice.ValueParams();
        valueParams.attribute_id = action.getValueParams().attribute_id;
        valueParams.cluster_id = action.getValueParams().cluster_id;
        valueParams.trigerEvent = trigerEvent;

        // Arguments in the order the info constructor takes them: source id, target id, action id,
        // value params, control params, enabled flag.
        UpdateHomeActionTask.HomeActionInfo info = new UpdateHomeActionTask.HomeActionInfo
                (action.getSource().getId(),
                        action.getTarget().getId(),
                        action.getId(),
                        valueParams,
                        action.getControlParams(),
                        action.getEnabled());

        updateHomeActionTask.execute(info);
    }

    /**
     * Loads the signed-in member's icon in a gateway access task without a progress dialog; on
     * success it sets the photo and hides the disconnected banner.
     */
    private void UpdateUI(){
        new DoUpdateUserPhotoTask(this, false, new AsyncGatewayAccessResponder<Bitmap>() {
            @Override
            public void onSuccess(Bitmap bitmap) {
                if (bitmap != null) {
                    setUserPhoto(bitmap);
                }

                // Runs on success even when no bitmap came back, so the banner is hidden whenever
                // the lookup completes.
                mConnectivityLayout.setVisibility(View.GONE);
            }
        }).execute(1);
    }

    /**
     * Wires every title-bar control to its handler and sets an empty drawer listener;
     * initNavigationBar replaces it afterwards.
     */
    private void initListener() {
        initEditClick();
        initDoneClick();
        initCancelClick();
        initDrawerClick();
        initAddClick();
        initBackClick();
        initRemvoeClick();
        initMenuItemClick();
        initUserProfileClick();
        initTitleClick();
        initLogoutClick();
        initBarMenuClick();
        initRefreshClick();
        initPersonPhotoClick();
        initInformationClick();

        mDrawerLayout.setDrawerListener(new DrawerLayout.DrawerListener() {

            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) {

            }

            @Override
            public void onDrawerOpened(View drawerView) {

            }

            @Override
            public void onDrawerClosed(View drawerView) {

            }

            @Override
            public void onDrawerStateChanged(int newState) {

            }
        });
    }

    private void initInformationClick() {
        mInformation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onInformation(v);
            }
        });
    }

    private void initAddClick() {
        mAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onAdd(v);
            }
        });
    }

    /***
     * Trigger to change layout as EDIT mode when click edit button on Title bar
     */
    public void switchToEditButton() {
        mNormalLayout.setVisibility(View.INVISIBLE);
        mEditLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Switches the title bar to edit mode before passing the tap to the current fragment.
     */
    private void initEditClick() {
        mEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mNormalLayout.setVisibility(View.INVISIBLE);
                mEditLayout.setVisibility(View.VISIBLE);
                onEdit(v);
            }
        });
    }

    /**
     * Done and cancel both restore the normal title bar, then call their own fragment handler.
     */
    private void initDoneClick() {
        mDone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mNormalLayout.setVisibility(View.VISIBLE);
                mEditLayout.setVisibility(View.INVISIBLE);
                onDone(v);
            }
        });
    }

    private void initCancelClick() {
        mCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mNormalLayout.setVisibility(View.VISIBLE);
                mEditLayout.setVisibility(View.INVISIBLE);
                onCancel(v);
            }
        });
    }

    private void initRemvoeClick() {
        mRemove.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onRemove(v);
            }
        });
    }

    private void initDrawerClick() {
        mDrawer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleDrawer();
            }
        });
    }

    private void initTitleClick() {
        mTitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleDrawer();
            }
        });
    }

    private void initBackClick() {
        mBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBack(v);
            }
        });
    }

    private void initRefreshClick() {
        mRefresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onRefresh(v);
            }
        });
    }

    /**
     * Locks the drawer closed; nothing in this class unlocks it again.
     */
    public void disableDrawer() {
        mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
    }

    /**
     * Swaps in the fragment for the tapped drawer row, updates the title bar and mMenuItem, then
     * toggles the drawer, which closes it since it is open while a row is tapped.
     */
    private void initMenuItemClick() {
        mlistView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                // Tapping the current section only toggles the drawer and leaves the fragment and
                // its state as they are.
                if (mMenuItem == position) {
                    toggleDrawer();
                    return;
                }
                String title;
                final Resources resources = getResources();
                // With HIDE_HISTORY set there is no history row, so positions 2 to 4 map to
                // member, settings and FAQ; otherwise history takes 2 and the rest move down by
                // one.
                if(GlobalProperty.HIDE_HISTORY)
                {
                    switch (position) {
                        case 0:
                            title = getResources().getString(R.string.home_control_drawer);
                            setBarLayout(BarMenu.DRAWER_BUTTON, title, new BarButton[] {BarButton.ADD_BUTTON, BarButton.REFRESH_BUTTON});
                            mCurFragment = new HomeControlFragment();
                            getSupportFragmentManager().beginTransaction().replace(R.id.main_layout, mCurFragment).commit();
                            mMenuItem = 0;
                            break;
                        case 1:
                            title = getResources().getString(R.string.home_action_drawer);
                            setBarLayout(BarMenu.DRAWER_BUTTON, title, new BarButton[] { BarButton.REFRESH_BUTTON, BarButton.ADD_BUTTON, BarButton.INFORMATION_BUTTON});
                            mCurFragment = new HomeActionFragment();
                            getSupportFragmentManager().beginTransaction().replace(R.id.main_layout, mCurFragment).commit();
                            mMenuItem = 1;
                            break;
                        case 2:
                            title = getResources().getString(R.string.home_member_title);
                            setBarLayout(BarMenu.DRAWER_BUTTON, title, new BarButton[] { BarButton.REFRESH_BUTTON });
                            mCurFragment = new FamilyFragment();
                            getSupportFragmentManager().beginTransaction().replace(R.id.main_layout, mCurFragment).commit();
                            mMenuItem = 2;
                            break;
                        case 3:
                            title = mActivity.getResources().getString(R.string.home_box_settings_drawer);
                            setBarLayout(BarMenu.DRAWER_BUTTON, title, new BarButton[] { BarButton.REFRESH_BUTTON });
                            mCurFragment = new SettingsFragment();
                            getSupportFragmentManager().beginTransaction().replace(R.id.main_layout, mCurFragment).commit();
                            mMenuItem = 3;
                            break;
                        case 4:
                            title = resources.getString(R.string.faq);
                            setBarLayout(BarMenu.DRAWER_BUTTON, title, new BarButton[] {});
                            mCurFragment = new FAQFragment();
                            getSupportFragmentManager().beginTransaction().replace(R.id.main_layout, mCurFragment).commit();
                            mMenuItem = 4;
                            break;
                    }
                }
                else{
                    switch (position) {
                        case 0:
                            title = getResources().getString(R.string.home_control_drawer);
                            setBarLayout(BarMenu.DRAWER_BUTTON, title, new BarButton[] {BarButton.ADD_BUTTON, BarButton.REFRESH_BUTTON});
                            mCurFragment = new HomeControlFragment();
                            getSupportFragmentManager().beginTransaction().replace(R.id.main_layout, mCurFragment).commit();
                            mMenuItem = 0;
                            break;
                        case 1:
                            title = getResources().getString(R.string.home_action_drawer);
                            setBarLayout(BarMenu.DRAWER_BUTTON, title, new BarButton[] { BarButton.INFORMATION_BUTTON, BarButton.REFRESH_BUTTON, BarButton.ADD_BUTTON});
                            mCurFragment = new HomeActionFragment();
                            getSupportFragmentManager().beginTransaction().replace(R.id.main_layout, mCurFragment).commit();
                            mMenuItem = 1;
                            break;
                        case 2:
                            title = getResources().getString(R.string.notifier_record);
                            setBarLayout(BarMenu.DRAWER_BUTTON, title, new BarButton[] { BarButton.REFRESH_BUTTON, BarButton.INFORMATION_BUTTON});
                            mCurFragment = new HistoryFragment();
                            getSupportFragmentManager().beginTransaction().replace(R.id.main_layout, mCurFragment).commit();
                            mMenuItem = 2;
                            break;
                        case 3:
                            title = getResources().getString(R.string.home_member_title);
                            setBarLayout(BarMenu.DRAWER_BUTTON, title, new BarButton[] { BarButton.REFRESH_BUTTON });
                            mCurFragment = new FamilyFragment();
                            getSupportFragmentManager().beginTransaction().replace(R.id.main_layout, mCurFragment).commit();
                            mMenuItem = 3;
                            break;
                        case 4:
                            title = mActivity.getResources().getString(R.string.home_box_settings_drawer);
                            setBarLayout(BarMenu.DRAWER_BUTTON, title, new BarButton[] { BarButton.REFRESH_BUTTON });
                            mCurFragment = new SettingsFragment();
                            getSupportFragmentManager().beginTransaction().replace(R.id.main_layout, mCurFragment).commit();
                            mMenuItem = 4;
                            break;
                        case 5:
                            title = resources.getString(R.string.faq);
                            setBarLayout(BarMenu.DRAWER_BUTTON, title, new BarButton[] {});
                            mCurFragment = new FAQFragment();
                            getSupportFragmentManager().beginTransaction().replace(R.id.main_layout, mCurFragment).commit();
                            mMenuItem = 5;
                            break;
                    }
                }

                // A position not in the switch leaves the fragment unchanged but still toggles the
                // drawer.
                toggleDrawer();
            }
        });
    }

    /**
     * Builds a new popup from mMenuRes on each tap and routes item clicks through
     * onBarMenuItemClick.
     */
    private void initBarMenuClick() {
        mMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPopMenu = new PopupMenu(mContext, v);
                mPopMenu.getMenuInflater().inflate(mMenuRes, mPopMenu.getMenu());
                mPopMenu.show();
                mPopMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        return onBarMenuItemClick(item);
                    }
                });
            }
        });
    }

    /**
     * Passes the item to the current fragment if there is one and always returns true, so the
     * popup treats every item as handled.
     */
    public boolean onBarMenuItemClick(MenuItem item) {
        if (mCurFragment != null) {
            mCurFragment.onMenu(item);
        }

        return true;
    }

    private void initLogoutClick() {
        mLogout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onLogout(v);
            }
        });
    }

    /**
     * Request codes: 1000 and above are photo results, 100 gateway discovery, 101 sign-in, 103 and
     * 106 reset to home control, 102 OTA; any other code goes to the current fragment.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Checked first, so photo codes are never passed on to the fragment; a null bitmap from
        // PhotoUtils leaves the photo unchanged.
        if( requestCode >= 1000 ) {
            Bitmap bmp = PhotoUtils.handleReturnedUserPhoto(this, requestCode, resultCode, data);
            if( bmp != null ) {
                changePhoto(bmp);
            }
        }
        else if (requestCode == 100) {
            // Success needs both a result other than RES_CODE_GATEWAY_BACK_PRESS and a gateway set
            // on the account manager; otherwise the user goes back to sign-in.
            if( resultCode != RES_CODE_GATEWAY_BACK_PRESS && AccountManager.getInstance().getGateway() != null ) {
                // The gateway name comes from the stored key info XML and is used to find the
                // local gateway info whose serial is saved to preferences.
                String gatewayName = parseGatewayName(AccountManager.getInstance().getHG100KeyInfo());
                SmartHomeGatewayInfo gatewayInfo = RemoteDatastore.get().getGatewayInfoLocal(this, gatewayName);
                new SmartHomePreference(mActivity).setGatewaySerial(mActivity, gatewayInfo.getSerialNumber());

                // If the BSP info manager reports a first release or a needed upgrade, a
                // one-button dialog offers to open OtaActivity as a required update under request
                // 102.
                if (BSPInfoManager.getInstance().isBSPFirstRelease()
                        || BSPInfoManager.getInstance().isBSPNeedUpgrade()) {
                    ZenDialogHelp.CreateOneDialog(MainActivity.this, this.getString(R.string.ota_what_new),
                            this.getString(R.string.ota_new_function2),
                            MainActivity.this.getResources().getString(R.string.install), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    Intent intent = new Intent(MainActivity.this.mContext, OtaActivity.class);
                                    Bundle bundle = new Bundle();
                                    bundle.putBoolean(MUSTUPDATE, true);
                                    intent.putExtras(bundle);
                                    startActivityForResult(intent, 102);
                                }
                            });
                }

                // Set again because starting discovery through startActivityForResult cleared it;
                // without this, leaving the app would not stop the sync timer.
                m_bIsEnterBackground = true;
                RemoteDatastoreForWS.getInstance().checkGatewaySupportedAndConnect();
                userVerify();
                initPushNotify();
                UpdateUI();
                patchforHA();
                // After a good connection the home control section is installed as drawer position
                // 0, after verification, push setup, the photo refresh and the trigger patch have
                // started.
                mCurFragment = new HomeControlFragment();
                setBarLayout(BarMenu.DRAWER_BUTTON, MainActivity.this.getResources().getString(R.string.home_control), new BarButton[] { BarButton.ADD_BUTTON, BarButton.REFRESH_BUTTON});
                getSupportFragmentManager().beginTransaction().replace(R.id.main_layout, mCurFragment).commit();
                mMenuItem = 0;
                mlistView.setSelection(mMenuItem);
            }
            else {
                returnSignIn();
            }

        } else if (requestCode == 101) {
            // After sign-in, discovery is started again if an account id is now stored; an empty
            // id leaves the user on this screen.
            final String gatewayID = AccountManager.getInstance().getId();
            if(!TextUtils.isEmpty(gatewayID))
                connectGateway(gatewayID);
            mMenuItem = 0;
            mlistView.setSelection(mMenuItem);
        } else if (requestCode == 103) {
            // Starts user verification and the photo refresh, returns to home control and clears
            // the account's logged-out state.
            userVerify();
            UpdateUI();
            mCurFragment = new HomeControlFragment();
            setBarLayout(BarMenu.DRAWER_BUTTON, MainActivity.this.getResources().getString(R.string.home_control), new BarButton[]{BarButton.ADD_BUTTON, BarButton.REFRESH_BUTTON});
            getSupportFragmentManager().beginTransaction().replace(R.id.main_layout, mCurFragment).commit();
            mMenuItem = 0;
            mlistView.setSelection(mMenuItem);
            AccountManager.getInstance().setIsAccountLogou(false);
        } else if (requestCode == 102) {
            // The OTA screen can ask for a logout through a LOGOUT extra of true; a missing
            // intent, bundle or extra leaves the user here.
            if (data != null) {
                Bundle bundle = data.getExtras();
                if (bundle != null) {
                    boolean isLogout = bundle.getBoolean("LOGOUT");
                    if (isLogout) {
                        returnSignIn();
                    }
                }
            }
        } else if (requestCode == 106) {
                {
                    // Resets to the home control section without reconnecting or verifying.
                    mCurFragment = new HomeControlFragment();
                    setBarLayout(BarMenu.DRAWER_BUTTON, MainActivity.this.getResources().getString(R.string.home_control), new BarButton[]{BarButton.ADD_BUTTON, BarButton.REFRESH_BUTTON});
                    getSupportFragmentManager().beginTransaction().replace(R.id.main_layout, mCurFragment).commit();
                    mMenuItem = 0;
                    mlistView.setSelection(mMenuItem);
                }
            }
            else {
                // Any other request code goes to the current fragment, if one is set.
                if (mCurFragment != null) {
                    mCurFragment.onActivityResult(requestCode, resultCode, data);
                }
            }
    }

    /**
     * Reads the text of root/parameters/gatewayname from the XML string; a null string gives null
     * without parsing.
     */
    public String parseGatewayName(String xml)
    {
        Node rootNode;
        Node parametersNode;

        String gatewayname = null;
        if (xml!=null) {
            Document doc = XmlParser.init(xml);
            rootNode = XmlParser.getNode("root", doc);
            parametersNode = XmlParser.getNode("parameters", rootNode);
            gatewayname = XmlParser.getNodeValue("gatewayname", parametersNode);
        }

        return gatewayname;
    }

    /**
     * Starts DatastoreService with the UserVerify action; UserVerifyBroadcastReceiver handles the
     * broadcast of that name and shows the permission warning.
     */
    private void userVerify() {
        Intent intent = new Intent();
        intent.setAction("com.teltario.zhenaudi.datastore.DatastoreService.UserVerify");
        intent.setClass(this, DatastoreService.class);
        startService(intent);
    }

    /**
     * Shows the new bitmap at once, then uploads it; success refreshes from the datastore, failure
     * shows a toast but leaves the new bitmap shown.
     */
    private void changePhoto(Bitmap bmp) {
        setUserPhoto(bmp);
        UpdateAccountPhotoTask updateAccountPhotoTask = new UpdateAccountPhotoTask(this, new AsyncGatewayControlResponder() {
            @Override
            public void onSuccess() {
                UpdateUI();
            }

            @Override
            public void onFailure() {
                Toast.makeText(MainActivity.this.mContext, R.string.update_fail, Toast.LENGTH_SHORT).show();
                Log.d("updateAccountPhotoTask", "updateAccountPhotoTask fail");
            }
        });
        updateAccountPhotoTask.execute(bmp);
    }

    /**
     * Asks for the account photo to be removed; the view is refreshed only if the task reports
     * success.
     */
    private void removePhoto(){
        RemoveAccountPhotoTask removeAccountPhotoTask = new RemoveAccountPhotoTask(this, new AsyncGatewayControlResponder() {
            @Override
            public void onSuccess() {
                UpdateUI();
            }
        });

        // The task is run with an empty string as its only argument.
        removeAccountPhotoTask.execute("");
    }

    /**
     * Opens a photo menu; take-new and choose-from-gallery need external storage write access,
     * remove does not.
     */
    private void initPersonPhotoClick() {
        mPersonPhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                mPopMenu = new PopupMenu(mContext, v);
                mPopMenu.getMenuInflater().inflate(R.menu.menu_personal_photo, mPopMenu.getMenu());
                mPopMenu.show();
                mPopMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        switch (item.getItemId())
                        {
                            case R.id.personalPhoto_take_new:
                                // Recorded before the permission check so the choice survives the
                                // asynchronous permission dialog.
                                mItemId = R.id.personalPhoto_take_new;
                                // Without the permission, a request with code 1 is made and the
                                // photo flow goes on in onRequestPermissionsResult; with it, the
                                // photo request starts at once.
                                if (ContextCompat.checkSelfPermission(mActivity, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                                        != PackageManager.PERMISSION_GRANTED) {
                                    ActivityCompat.requestPermissions(mActivity, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                            1);
                                } else {
                                    PhotoUtils.requestPersonalPhoto(MainActivity.this, item.getItemId());
                                }
                                break;
                            case R.id.personalPhoto_choose_gallery:
                                mItemId = R.id.personalPhoto_choose_gallery;
                                if (ContextCompat.checkSelfPermission(mActivity, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                                        != PackageManager.PERMISSION_GRANTED) {
                                    ActivityCompat.requestPermissions(mActivity, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                            1);
                                } else {
                                    PhotoUtils.requestPersonalPhoto(MainActivity.this, item.getItemId());
                                }
                                break;
                            case R.id.personalPhoto_remove:
                                mItemId = R.id.personalPhoto_remove;
                                removePhoto();
                                break;
                            default:
                                return false;
                        }
                        return true;
                    }
                });
            }
        });
    }

    /**
     * For request code 1, the photo request resumes with the remembered menu choice only if the
     * first result is granted; a denial or an empty result array does nothing.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        switch (requestCode) {
            case 1:
            {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    PhotoUtils.requestPersonalPhoto(MainActivity.this, mItemId);
                }
            }
        }
    }

    private void initUserProfileClick() {
        mLinearView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
    }

    /**
     * Opens the drawer if closed and closes it if open; used by the drawer icon, the title text
     * and drawer row taps.
     */
    private void toggleDrawer() {
        if (!mDrawerLayout.isDrawerOpen(mDrawerList)) {
            mDrawerLayout.openDrawer(mDrawerList);
        } else {
            mDrawerLayout.closeDrawer(mDrawerList);
        }
    }

    private void setUserPhoto(Bitmap bmp) {
        mPersonPhoto.setImageBitmap(bmp);
    }

    /**
     * Handles the syncRemote broadcast: refreshes the photo and dismisses the progress dialog
     * shown while reconnecting.
     */
    public class MyBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            UpdateUI();
            ZenDialogHelp.DestroyProgressDialog(mDlgProgress);
        }
    }

    /**
     * Any UserVerify broadcast shows the permission warning; the intent's contents are not read.
     */
    public class UserVerifyBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            notifyUserIllegal();
        }
    }

    /**
     * Passes the gateway connectivity intent to updateConnectivity.
     */
    public class ConnectivityBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            updateConnectivity(intent);
        }
    }

    /**
     * Handles the delayed-disconnection service's answer; the IsAlreadyDisconnect extra defaults
     * to false when missing.
     */
    public class DelayDisconnectBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // True means the connection was dropped while the app was away.
            boolean bIsAlreadyDisconnect = intent.getBooleanExtra("IsAlreadyDisconnect", false);
            if (bIsAlreadyDisconnect){
                // Reconnect and resync when the connection was dropped in the background
                if( GlobalProperty.KEEP_RECEIVE_WS_MSG_IN_BACKGROUND == false && m_bIsEnterBackground == true ){
                    // Reconnects only when background websocket messages are not kept and the
                    // activity is still marked as entering the background; the dialog stays up
                    // until a connectivity or sync broadcast dismisses it.
                    ZenDialogHelp.showProgressDialog(MainActivity.this, mDlgProgress, R.string.Please_wait);
                    doConnectByService();
                    syncRemoteImmediately();
                }
            }
            else{
                // When the connection was kept, there is nothing to wait for, so any progress
                // dialog is dismissed.
                ZenDialogHelp.DestroyProgressDialog(mDlgProgress);
            }
        }
    }

    /**
     * Starts the push helper, sets its registration listener, hands this activity to CommonFunc
     * and loads or creates the device id; it runs in onCreate and again after a good gateway
     * connection.
     */
    private void initPushNotify()
    {
        AsusFCMHelp.getInstance().Initialize(this);
        // On each registration, both ids are written to config.ini and sent to the service helper,
        // so stored and server copies match.
        AsusFCMHelp.getInstance().setListener( new AsusFCMHelpListener() {
            @Override
            public void onDidRegister(String registrationId) {
                m_RegistrationId = registrationId;
                PrivateProfile.WritePrivateProfileWithString(MainActivity.this,"PushDeviceId", m_DeviceId , "config.ini");
                PrivateProfile.WritePrivateProfileWithString(MainActivity.this, "PushRegisterId",m_RegistrationId, "config.ini");
                AsusServiceHelp.getInstance().RegisterFcmInfo(1, m_RegistrationId, m_DeviceId);
                Log.v(TAG_LOGIN, "m_RegistrationId received");
                Log.v(TAG_LOGIN, "m_DeviceId="+m_DeviceId);

            }
        });
        // CommonFunc holds this activity as the main activity for the push package.
        CommonFunc.setMainActivity(this);
        initUniqueIDForPushNotice();
    }

    /**
     * Reads both ids from config.ini; a new device id is generated and stored only while no
     * registration id is saved, so an existing registration keeps its device id.
     */
    private void initUniqueIDForPushNotice()
    {
        String UID = "";
        UID = PrivateProfile.GetPrivateProfileWithString(this, "PushDeviceId", "", "config.ini");
        m_RegistrationId = PrivateProfile.GetPrivateProfileWithString(this, "PushRegisterId", "", "config.ini");
        // An empty stored registration id is taken to mean no earlier registration.
        if(m_RegistrationId.isEmpty())
        {
            UID = AsusServiceHelp.getInstance().GenerateUniqueID(this);
            PrivateProfile.WritePrivateProfileWithString(this, "PushDeviceId", UID, "config.ini");
        }
        else
        {
            Log.v(TAG_LOGIN, "PushNoity is already..." + m_DeviceId);
            Log.v(TAG_LOGIN, "PushNoity is already registered");
        }
        // With a saved registration id this is the stored device id, which is an empty string if
        // none was stored.
        m_DeviceId = UID;

        // Passes this activity to the account manager's SetPushId.
        AccountManager.getInstance().SetPushId(this);
    }

    /**
     * Clears the saved gateway serial and opens sign-in under the given request code, after
     * clearing the background flag.
     */
    public void returnSignIn(int requestCode) {
        setStartActyInsdEtrBg();
        new SmartHomePreference(this).removeGatewaySerial(this);
        Intent intent = new Intent(mContext, SignInActivity.class);
        startActivityForResult(intent, requestCode);
    }

    /**
     * Turns off auto sign-in so the next launch shows sign-in, then uses request 101, whose result
     * reconnects to the gateway.
     */
    public void returnSignIn(){
        AccountManager.getInstance().setAllowAutoSignIn(false);
        returnSignIn(101);
    }

    /**
     * A missing IsGatewayConnect extra counts as disconnected and shows the banner; connected
     * hides it and asks for an immediate sync.
     */
    public void updateConnectivity(Intent intent) {
        boolean bConnect = intent.getBooleanExtra("IsGatewayConnect", false);
        if (bConnect) {
            mConnectivityLayout.setVisibility(View.GONE);
            syncRemoteImmediately();
        } else {
            mConnectivityLayout.setVisibility(View.VISIBLE);
        }
        // Dismissed in both cases, which ends any reconnect wait.
        ZenDialogHelp.DestroyProgressDialog(mDlgProgress);
    }

    /**
     * Created in onCreate; shared by the reconnect flow and the broadcast receivers.
     */
    ProgressDialog mDlgProgress = null;

    /**
     * Shows a warning; confirming tears down the session and returns to sign-in.
     */
    public void notifyUserIllegal() {
        ZenDialogHelp.showWarningDialog(mContext, getString(R.string.permission_deny),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        // Order matters: the gateway is disconnected through getGateway before
                        // SetGateway(null) clears it, then the key info and local datastore are
                        // cleared.
                        AccountManager.getInstance().getGateway().disconnectGateway();
                        stopRefreshSyncRemoteTimer();
                        AccountManager.getInstance().SetGateway(null);
                        AccountManager.getInstance().setHG100KeyInfo("");
                        RemoteDatastore.get().reset();
                        MainActivity.this.returnSignIn();
                    }
                });
    }

    /**
     * Loads the signed-in member's icon off the UI thread for UpdateUI; the activity is held
     * weakly, so the task does not keep it alive.
     */
    public static class DoUpdateUserPhotoTask extends GatewayAccessTask<Integer, Bitmap> {

        /**
         * The constructor casts the given activity to MainActivity, so the task only works when
         * started from this class.
         */
        private final WeakReference<MainActivity> mWeakActivity;

        public DoUpdateUserPhotoTask(Activity activity, boolean progress,
                                     AsyncGatewayAccessResponder<Bitmap> responsder) {
            super(activity, progress, responsder);
            mWeakActivity = new WeakReference<MainActivity>((MainActivity) activity);
        }

        @Override
        protected Bitmap access(Activity activity, Integer photoId) {
            // If the activity has been collected, no bitmap is returned and the responder gets
            // null.
            final MainActivity _this = mWeakActivity.get();
            if (_this == null)
                return null;

            Bitmap bitmap = null;
            // Looks up the member info for the account id; with no member info the result is null
            // and UpdateUI keeps the current photo.
            if (RemoteDatastore.get().getMemberInfo(AccountManager.getInstance().getId()) != null)
                bitmap = RemoteDatastore.get().getMemberInfo(AccountManager.getInstance().getId())
                    .getNormalIcon(_this.mContext);
            return bitmap;
        }
    }

    /**
     * Stops the sync refresh timer through the manager's background stop.
     */
    private void stopRefreshSyncRemoteTimer(){
        SyncRemoteTimerManager.getInstance().stopRefreshTimerWithBackground();
    }

    /**
     * The timer starts only while the gateway proxy reports a connection; otherwise nothing starts
     * until a later onStart.
     */
    private void startRefreshSyncRemoteTimer(){
        if (GatewayProxy.getInstance().isGatewayConnected()){
            SyncRemoteTimerManager.getInstance().startRefreshTimer();
        }
    }

    /**
     * The back key does nothing here, and onBack calls this method, so the title-bar back button
     * has no effect in this activity.
     */
    @Override
    public void onBackPressed() {
        // Disable back key on activity
    }
}
