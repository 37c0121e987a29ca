/*
 * Runs the gateway onboarding screen as a state machine. The activity holds one current
 * ConnectGatewayState, and a Timer posts that state's scan() to the UI thread every intervalScan
 * milliseconds; lifecycle callbacks forward to the state's onResume, onPause and deactivate. The
 * flow runs from listing gateways (on the LAN, or as Wi-Fi networks whose SSID contains "HG100"),
 * through joining a gateway's soft-AP and sending it home Wi-Fi credentials, waiting for it to
 * appear on the LAN, adding the user to get a smart key, logging in with that key, and syncing
 * remote data before finishing. Alongside this, smart-link provisioning through BroadComCooee runs
 * on a polling thread, and a matching gateway key jumps straight to RetrieveSmartKeyState. Moving
 * between states always goes through changeState, which deactivates the old state before
 * activating and resuming the new one.
 */
package com.teltario.zhenaudi;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.drawable.AnimationDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.teltario.zhenaudi.account.AccountManager;
import com.teltario.zhenaudi.adapter.GatewayDescrptItem;
import com.teltario.zhenaudi.adapter.ListWiFiAdapter;
import com.teltario.zhenaudi.adapter.WifiApStateItem;
import com.teltario.zhenaudi.adapter.WifiListItem;
import com.teltario.zhenaudi.common.GlobalProperty;
import com.teltario.zhenaudi.common.SmartHomePreference;
import com.teltario.zhenaudi.datastore.DatastoreService;
import com.teltario.zhenaudi.datastore.RemoteDatastore;
import com.teltario.zhenaudi.dialog.JsCustomDialog;
import com.teltario.zhenaudi.dialog.OnAccountPasswordListener;
import com.teltario.zhenaudi.dialog.OnConnectHiddenWiFiListener;
import com.teltario.zhenaudi.dialog.OnConnectSmartLinkWiFiListener;
import com.teltario.zhenaudi.dialog.ZenDialogHelp;
import com.teltario.zhenaudi.gateway.GatewayDiscover;
import com.teltario.zhenaudi.gateway.GatewayInfo;
import com.teltario.zhenaudi.gateway.GatewayProxy;
import com.teltario.zhenaudi.service.SyncRemoteTimerManager;
import com.teltario.zhenaudi.task.AsyncGatewayAccessResponder;
import com.teltario.zhenaudi.task.SetGatewayHiddenWifiTask;
import com.teltario.zhenaudi.task.SetGatewayWifiTask;
import com.teltario.zhenaudi.task.UserAddTask;
import com.elberen.cooeeasus.BroadComCooee;
import com.elberen.cooeeasus.OnBroadComCooeeListener;
import com.readystatesoftware.systembartint.SystemBarTintManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicBoolean;

import org.apache.http.util.TextUtils;

/**
 * All view updates and state changes happen on the main thread; worker threads, tasks and the
 * timer hand results back through runOnUiThread or task callbacks.
 */
public class GatewayDiscoveryActivity extends Activity {
    private final String LOG_TAG = "GatewayDiscoveryActivity";

    /**
     * Set to this in initView and used as the context for every dialog and toast the states show.
     */
    private Context mContext;
    private GatewayDiscover mGatewayDiscover = null;
    /**
     * Guards startDiscoveringGateway so repeated resumes start discovery only once;
     * stopDiscoveringGateway clears it whether or not discovery was running.
     */
    private boolean mGatewayDiscovering;
    /**
     * Read from preferences in initView; when true, onCreate shows the new-Wi-Fi hint, whose
     * "don't show again" button writes false back.
     */
    private boolean bWifiWizardShow;

    private ImageView mBackground;
    private TextView mTitle;
    private View mBottomLine;
    private ListView mGatewayListView;
    private ImageView mProgress;
    private ImageView mAddwifi;
    private TextView mMessage;
    private LinearLayout mGatewayList;
    private LinearLayout mButtonLayout;
    private RelativeLayout mConnectivityLayout;
    private ImageButton mRetryButton;
    private ImageButton mDisconnectButton;
    private ImageButton mConnectFailedButton;
    private TextView mSetUpGateway;
    private TextView mCannotFindGateway;
    private TextView mCannotFindWifi;
    private TextView mPlusContent;
    private TextView mGatewayListContent;
    private TextView mLostconnectMsg;

    /**
     * One adapter shared by every state; each state clears and refills it with its own row type
     * (gateway rows or Wi-Fi AP rows), so its content depends on the current state.
     */
    private ListWiFiAdapter adapter;


    /**
     * Reused by most states for their wait messages, and SyncRemoteReceiver writes sync progress
     * text into it; whichever state shows it later replaces the message and cancel action.
     */
    ProgressDialog mDlgProgress;
    /**
     * Used only for the smart-link wait; the polling thread treats isShowing() as its keep-waiting
     * flag, so dismissing this dialog ends that thread's loops.
     */
    ProgressDialog mDlgProgressFroSmartLinkWithCancel;

    /**
     * Wraps Wi-Fi scanning, connecting and reconnecting for all states; released in onDestroy.
     */
    MyWifiConfig wific;
    /**
     * Passed as the Wi-Fi password whenever the flow joins a gateway's soft-AP; it starts out
     * empty.
     */
    private String m_Text = "";
    /**
     * Static so other code can reach it through the public accessors; once set true, the
     * smart-link polling loops stop waiting early.
     */
    private static boolean mbIsFindHG100KeyForSmartLink = false;
    private static String mHG100KeyForSmartLink = "";
    /**
     * A non-null value marks a smart-link session in progress; isMatchSmartLinkKey ignores matches
     * while it is null and clears it on the first match, so only one match can change state.
     */
    private Thread mSmartLinkThread = null;
    /**
     * The key typed in the smart-link dialog; it is compared against keys reported by Cooee
     * callbacks and against every gateway found on each discovery tick.
     */
    private String mSmartLinkGatewayKey = "";
    /**
     * Set when the user cancels syncing, so a success broadcast that arrives afterwards is
     * ignored; SyncGatewayState.activate resets it.
     */
    private boolean m_bIsUserCancel = false;

    /**
     * Passed to GatewayDiscover.startGatewayDiscovery each time discovery starts.
     */
    private String mCurUserId;

    /**
     * Holds the gateway confirm password, read from preferences just before each UserAddTask is
     * built.
     */
    private String mPwd;

    private SmartHomePreference mPreference;
    /**
     * Null whenever scanning is stopped; startTimer and stopTimer test it, so calling either twice
     * has no extra effect.
     */
    private Timer mTimer = null;
    /**
     * Shared scan buffer filled by wific.doWifiScan2 in several states; GatewayConfigurationState
     * depends on its order matching the adapter rows it built from it.
     */
    List<ScanResult> results = new ArrayList<ScanResult>();
    private final int DefaultScanInterval = 500;
    /**
     * The period is fixed when the Timer is scheduled, so changing this only takes effect after
     * stopTimer and startTimer, as GatewayConfigurationState does when it switches to 5 s and
     * back.
     */
    private int intervalScan = DefaultScanInterval;
    /**
     * Timeouts in milliseconds: 60 s for a configured gateway to appear on the LAN, 30 s to get a
     * smart key, 60 s for a Wi-Fi join; at most 3 join attempts per WaitWifiConnectState.
     */
    private final int MAX_WAIT_GATEWAY_CONNECT_TIME = 60 * 1000;
    private final int MAX_WAIT_SMART_KEY_TIME = 30 * 1000;
    private final int MAX_WAIT_AP_CONNECTED_TIME = 60 * 1000;
    private final int MAX_CONNECT_AP_RETRY_COUNT = 3;
    /**
     * SSID the phone was on when the latest WaitWifiConnectState activated, used to reconnect
     * after a failed join or when backing out of configuration.
     */
    private String mPrevWifiAp = null;
    private BroadcastReceiver receiver = null;

    /**
     * Assigned by the bootstrap changeState in onCreate and by every later changeState; lifecycle
     * methods, the retry button and timer ticks dereference it without a null check.
     */
    private ConnectGatewayState mCurrentState = null;
    /**
     * Last RetrieveSmartKeyState created; a gateway-list click with an empty gateway name reuses
     * this stored instance instead of building a new one.
     */
    private RetrieveSmartKeyState mRetrieveSmartKeyState = null;

    private SyncRemoteReceiver m_syncRemoteReceiver = null;
    /**
     * Set by SyncRemoteReceiver when the final sync result succeeds and polled by
     * SyncGatewayState.scan on each timer tick.
     */
    private AtomicBoolean m_syncGatewayCompleted = new AtomicBoolean(false);

    @Override
    public void onBackPressed() {
        // Reports the back press to the caller with a dedicated result code; onKeyDown gives the
        // current state first claim on the back key, so this runs only when the state does not
        // consume it.
        setResult(MainActivity.RES_CODE_GATEWAY_BACK_PRESS);
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_gateway_discovery);
        // Status-bar tinting needs KitKat or later, so older versions keep the default bar.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            SystemBarTintManager tint = new SystemBarTintManager(this);
            tint.setStatusBarTintEnabled(true);
            tint.setStatusBarTintResource(R.color.login_background);
        }
        // On Android 6 and later, Wi-Fi scan results require location permission; the request is
        // made here and the flow continues without waiting for the answer.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && checkSelfPermission( Manifest.permission.ACCESS_FINE_LOCATION ) != PackageManager.PERMISSION_GRANTED) {
            requestPermissions( new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 1);
        }
        // Order matters: initView sets mContext, the dialogs and the preference (including
        // bWifiWizardShow) that initData and initListener use.
        initView();
        initData();
        initListener();

        // The "startState" extra chooses the entry state: 1 resumes login with a stored gateway
        // name and smart key; any other value, including 0 when there are no extras, starts
        // discovery.
        int nStartCmd = 0;
        Bundle bundle = getIntent().getExtras();
        if(bundle != null){
            nStartCmd = bundle.getInt("startState");
        }
        ConnectGatewayState startState;
        if (nStartCmd != 1) {
            startState = new GatewayDiscoveryState();
            if (bWifiWizardShow) {
                JsCustomDialog.Builder builder = new JsCustomDialog.Builder(mContext);
                builder.setTitle(mContext.getString(R.string.new_wifi_connection));
                builder.setMessage(R.string.new_wifi_connection_content);

                builder.setPositiveButton(mContext.getString(R.string.OK), null);
                builder.setNegativeButton(mContext.getString(R.string.dont_show_again),
                                          new OnClickListener() {
                                              @Override
                                              public void onClick(DialogInterface dialog, int which) {
                                                  mPreference.setWifiWizard(mContext, false);
                                              }
                                          }
                                         );
                builder.create().show();
            }
        } else {
            // Reaching this branch needs nStartCmd == 1, which only happens when bundle was
            // non-null.
            String strGatewayName = bundle.getString("gatewayName");
            String strSmartHomeKey = bundle.getString("smartKey");
            startState = new LoginGatewayState(strGatewayName, strSmartHomeKey);
        }

        // Bootstraps the state machine: mCurrentState is still null, so changeState skips
        // deactivate, activates startState with no previous state, makes it current and resumes
        // it. The later onResume call repeats the resume, which startTimer ignores because the
        // timer already exists.
        startState.changeState(startState);
    }

    private void initView() {
        mContext = this;
        mDlgProgress = new ProgressDialog(this);
        mDlgProgressFroSmartLinkWithCancel = new ProgressDialog(this);

        mBackground = (ImageView) findViewById(R.id.imageViewBackground);
        mTitle = (TextView) findViewById(R.id.textViewTitle);
        mBottomLine = findViewById(R.id.bottom_line);
        mGatewayListView = (ListView) findViewById(R.id.gateway_list);

        mSetUpGateway = (TextView) findViewById(R.id.txt_set_up_gateway);
        mCannotFindGateway = (TextView) findViewById(R.id.txt_cannot_find_gateway);
        mCannotFindWifi = (TextView) findViewById(R.id.txt_cannot_find_wifi);
        mAddwifi = (ImageView) findViewById(R.id.imageViewAddwifi);
        mProgress = (ImageView) findViewById(R.id.progress_anim);
        mMessage = (TextView) findViewById(R.id.gwd_txt_message);
        mGatewayList = (LinearLayout) findViewById(R.id.gwd_gateway_list);
        mButtonLayout = (LinearLayout) findViewById(R.id.gwd_btn_layout);
        mRetryButton = (ImageButton) findViewById(R.id.gwd_btn_retry);
        mDisconnectButton = (ImageButton) findViewById(R.id.gwd_btn_disconnect);
        mConnectFailedButton = (ImageButton) findViewById(R.id.btn_ok);


        mPreference = new SmartHomePreference(mContext);
        bWifiWizardShow = mPreference.getWifiWizard(mContext);

        mPlusContent = (TextView) findViewById(R.id.textViewPlus);
        mGatewayListContent = (TextView) findViewById(R.id.textView1);
        mConnectivityLayout = (RelativeLayout) this.findViewById(R.id.connectivityLayout_1);
        mLostconnectMsg =  (TextView) findViewById(R.id.lost_connect_txt);

        // init animation
        int nProgressPadding = getResources().getDimensionPixelSize(R.dimen.progress_search_gateway_padding);
        mProgress.setPadding(0, 0, nProgressPadding, 0);
        // The progress image's drawable must be an AnimationDrawable or this cast throws; the
        // frame animation keeps running for the life of the activity.
        AnimationDrawable  mAnimationDrawable = (AnimationDrawable) mProgress.getDrawable();
        mAnimationDrawable.setCallback(mProgress);
        mAnimationDrawable.setVisible(true, true);
        mAnimationDrawable.start();
    }

    private void initData() {
        // Builds the Wi-Fi helper, the LAN gateway discoverer and an empty adapter that the states
        // fill on each scan tick.
        wific = new MyWifiConfig(this);

        mGatewayDiscover = new GatewayDiscover();
        ArrayList<WifiListItem> items = new ArrayList<WifiListItem>();
        adapter = new ListWiFiAdapter(mContext, R.layout.row_wifi_ap, items);
        mGatewayListView.setAdapter(adapter);
    }

    private void initListener() {
        // The "set up gateway" text and the plus icon both start smart-link provisioning.
        mSetUpGateway.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                connectedSmartLink();
            }
        });
        mAddwifi.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                connectedSmartLink();
            }
        });

        mConnectFailedButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the help screen for when the gateway cannot be found.
                Intent intent = new Intent(GatewayDiscoveryActivity.this, GatewayNotFindActivity.class);
                startActivity(intent);
            }
        });

        mCannotFindWifi.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
            }
        });
        mRetryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Re-runs the current state's activate with no previous state, e.g.
                // LoginGatewayState tries the key login again and SyncGatewayState restarts
                // syncing.
                mCurrentState.activate(null);
            }
        });
        mDisconnectButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // After confirmation this drops the remote datastore, forgets the stored key,
                // frees the current gateway connector and returns to discovery.
                ZenDialogHelp.showConfirmDialog(mContext, mContext.getString(R.string.Warn), mContext.getString(R.string.popup_choose_gateway), mContext.getString(R.string.OK), mContext.getString(R.string.Cancel),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // reset datastore
                        RemoteDatastore.get().reset();
                        AccountManager.getInstance().setHG100KeyInfo("");
                        GatewayProxy currentConnector = AccountManager.getInstance().getGateway();
                        if (currentConnector != null) {
                            currentConnector.freeConnector();
                        }
                        // to Gateway discovery state
                        mCurrentState.changeState(new GatewayDiscoveryState());
                    }
                }, null
                                                   );
            }
        });
        // Only callbacks whose first argument equals "0" are used; the reported gateway's key, IP
        // and password flag go to isMatchSmartLinkKey, which acts only during an active smart-link
        // session.
        BroadComCooee.getInstance().setListener(new OnBroadComCooeeListener() {
            @Override
            public void onConnected(String key, GatewayInfo tempKey) {
                if (key.equals("0")) {
                    isMatchSmartLinkKey(tempKey.key, tempKey.ip, tempKey.IsNeedPwd);
                }
            }
        });

        initBroadcastReceiver();
    }

    /**
     * Listens for network-state and connectivity broadcasts; whenever the active network is Wi-Fi,
     * it tells GatewayDiscover to recreate its socket.
     */
    private void initBroadcastReceiver() {
        IntentFilter intentFilter = new IntentFilter();

        intentFilter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        intentFilter.addAction(Manifest.permission.ACCESS_NETWORK_STATE);

        receiver = new BroadcastReceiver() {
            public void onReceive(Context context, Intent intent) {
                ConnectivityManager conMan = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo netInfo = conMan.getActiveNetworkInfo();
                if (netInfo != null && netInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                    Log.d("WifiReceiver", "Have Wifi Connection");

                    if(mGatewayDiscover != null) {
                        mGatewayDiscover.setRecreateScoket();
                    }
                } else {
                    Log.d("WifiReceiver", "Don't have Wifi Connection");
                }
            }
        };

        // Registered for the activity's whole life and unregistered in onDestroy.
        registerReceiver(receiver, intentFilter);
    }

    @Override
    protected void onDestroy() {
        // Teardown order: drop the network receiver, let the current state release its tasks,
        // timers and receivers, close both progress dialogs, release the Wi-Fi helper, then drop
        // the sync receiver (a no-op if none is registered).
        super.onDestroy();

        if (receiver != null) {
            unregisterReceiver(receiver);
            receiver = null;
        }

        mCurrentState.deactivate();

        if (mDlgProgress != null) {
            ZenDialogHelp.DestroyProgressDialog(mDlgProgress);
        }
        if (mDlgProgressFroSmartLinkWithCancel != null) {
            ZenDialogHelp.DestroyProgressDialog(mDlgProgressFroSmartLinkWithCancel);
        }

        wific.release();

        unregisterSyncRemoteReceiver();

    }

    @Override
    public void onResume() {
        super.onResume();
        // Registers this activity with the sync timer manager, then resumes the current state;
        // most states start the timer themselves, so the extra startTimer call is usually ignored.
        SyncRemoteTimerManager.getInstance().changeOwnActivity(this);
        mCurrentState.onResume();
        startTimer();
    }

    @Override
    public void onPause() {
        super.onPause();
        // The timer is stopped here for every state, including GatewayConfigurationState whose own
        // onPause does nothing; the Cooee service is also stopped, and connectedSmartLink starts
        // it again.
        stopTimer();
        mCurrentState.onPause();
        BroadComCooee.getInstance().StopService();

    }
    /**
     * Static accessors for the smart-link key and found flag, so code outside this activity can
     * read the typed key and report that the gateway was found.
     */
    public  static  String getSmartLinkHG100Key() {
        return mHG100KeyForSmartLink;
    }

    public  static  void clearfindSmartLinkHG100Key() {
        mHG100KeyForSmartLink = "";
    }

    public static boolean isFindHG100KeyForSmartLink() {
        return mbIsFindHG100KeyForSmartLink;
    }
    public static void setIsFindHG100KeyForSmartLink(boolean bIsFind) {
        mbIsFindHG100KeyForSmartLink = bIsFind;
    }

    /**
     * Starts the Cooee service, then returns early with an offer to open Wi-Fi settings if Wi-Fi
     * is off. Otherwise it shows the smart-link dialog; on confirm it resets the found flag and
     * key and, only when USE_SMART_LINK is set, stores the key, shows the cancellable wait, starts
     * the Cooee broadcast and launches the polling thread.
     */
    private void connectedSmartLink() {
        BroadComCooee.getInstance().StartService(this);
        final WifiManager wifi = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        if (!wifi.isWifiEnabled()) {
            ZenDialogHelp.showConfirmDialog(this, getString(R.string.Warn),
                                            getString(R.string.wifi_disconnected_and_setup),
                                            getString(R.string.wifi_setting),
                                            getString(R.string.Cancel),
                                            new OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialogInterface, int i) {
                                                    // Open default wifi setting
                                                    startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
                                                }
                                            }, null
                                           );
            return;
        }

        // Start broadcast in smart link button click
        ZenDialogHelp.showSmartLinkWifApDialog(mContext, new OnConnectSmartLinkWiFiListener() {
            @Override
            public void OnConnect(String ssid, String password, String smartKey, String strWiFiCapa) {
                Log.v("strWiFiCapa", strWiFiCapa);
                setIsFindHG100KeyForSmartLink(false);
                clearfindSmartLinkHG100Key();
                if (GlobalProperty.USE_SMART_LINK) {
                    mSmartLinkGatewayKey = smartKey;
                    String strWaitMsg = GatewayDiscoveryActivity.this.getResources().getString(R.string.Please_wait);
                    ZenDialogHelp.showProgressDialogWithCancel(mContext, mDlgProgressFroSmartLinkWithCancel,
                            strWaitMsg, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Cancel clears the thread reference so isMatchSmartLinkKey ignores
                            // later matches; the running thread leaves its loops on its next check
                            // because the dialog is no longer showing.
                            dialog.dismiss();
                            mSmartLinkThread = null;
                            setIsFindHG100KeyForSmartLink(false);
                            clearfindSmartLinkHG100Key();
                            BroadComCooee.getInstance().Stop();
                        }
                    });

                    mHG100KeyForSmartLink = smartKey;
                    // An empty capability string means a normal visible AP; otherwise the
                    // capability and "@hidden" are appended to the SSID, e.g. SSID "Home" with
                    // capability "WPA" becomes "HomeWPA@hidden".
                    if(strWiFiCapa.equals("")) {    //normal wifi AP
                        BroadComCooee.getInstance().Start(GatewayDiscoveryActivity.this, ssid, password, smartKey);
                    } else {
                        BroadComCooee.getInstance().Start(GatewayDiscoveryActivity.this, ssid + strWiFiCapa + "@hidden", password, smartKey);
                    }

                    mSmartLinkThread = null;
                    // The first loop waits up to 5 × 4 s = 20 s while broadcasting, then the
                    // broadcast stops and the second loop waits up to 10 × 4 s = 40 s more, 60 s
                    // at most in total. Either loop ends early once the key is reported found or
                    // the dialog is dismissed.
                    mSmartLinkThread = new Thread(new Runnable() {
                        @Override
                        public void run() {
                            int nCount = 0;
                            int nCount2 = 0;
                            while (!isFindHG100KeyForSmartLink() && mDlgProgressFroSmartLinkWithCancel.isShowing() && nCount < 5) {
                                try {
                                    Thread.sleep(4000);
                                    nCount++;
                                } catch (InterruptedException ex) {

                                    ex.printStackTrace();
                                }
                            }
                            BroadComCooee.getInstance().Stop();
                            while (!isFindHG100KeyForSmartLink() && mDlgProgressFroSmartLinkWithCancel.isShowing() && nCount2 < 10) {
                                try {
                                    Thread.sleep(4000);
                                    nCount2++;
                                } catch (InterruptedException ex) {

                                    ex.printStackTrace();
                                }
                            }

                            // Back on the UI thread: if nothing else has closed the wait dialog,
                            // it is closed here, and when the key was not found a failure dialog
                            // offers a retry that runs connectedSmartLink again.
                            runOnUiThread(new Runnable() {
                                public void run() {

                                    if (mDlgProgressFroSmartLinkWithCancel.isShowing()) {

                                        ZenDialogHelp.DestroyProgressDialog(mDlgProgressFroSmartLinkWithCancel);
                                        if (!isFindHG100KeyForSmartLink()) {
                                            ZenDialogHelp.showConfirmDialog(mContext, getResources().getString(R.string.connection_failed), getResources().getString(R.string.net_or_pws_or_gateway_id_incorrect), getResources().getString(R.string.TryAgain), getResources().getString(R.string.Cancel),
                                            new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    connectedSmartLink();
                                                }
                                            }, null
                                                                           );
                                        }
                                    }
                                }
                            });
                        }
                    });
                    mSmartLinkThread.start();
                }
            } // End of OnConnect()
        });
    }
    /**
     * Runs on LoginGatewayState's worker thread; the caller reads the outcome from GatewayProxy
     * right after this returns.
     */
    private void doConnectByKey(String strHG100Key)
    {
        mGatewayDiscover.connectBySmartKey(this, strHG100Key);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (mCurrentState.onBack()) {
                return true;
            }
        }

        return super.onKeyDown(keyCode, event);
    }

    private void startDiscoveringGateway() {
        if (!mGatewayDiscovering) {
            mGatewayDiscover.startGatewayDiscovery(mCurUserId, this);
            mGatewayDiscovering = true;
        }
    }

    private void stopDiscoveringGateway() {
        mGatewayDiscover.stopGatewayDiscovery();
        mGatewayDiscovering = false;
    }

    /**
     * The first tick runs at once and later ones every intervalScan ms; each tick posts scan() to
     * the UI thread, so states never scan on the timer thread.
     */
    private void startTimer() {
        if (mTimer == null) {
            mTimer = new Timer();
            mTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    runOnUiThread(new Runnable() {
                        public void run() {
                            mCurrentState.scan();
                        }
                    });
                }
            }, 0, intervalScan);
        }
    }

    private void stopTimer() {
        if (mTimer == null)
            return;

        // cancel stops future ticks and purge clears cancelled tasks; nulling the field lets
        // startTimer build a new Timer with the current interval.
        mTimer.cancel();
        mTimer.purge();
        mTimer = null;
    }

    /**
     * True only when the system reports Wi-Fi network info and that network is connected.
     */
    private boolean isConnectedViaWifi() {
        ConnectivityManager connManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connManager != null) {
            NetworkInfo wifi = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            return wifi != null && wifi.isConnected();
        }
        return false;
    }

    /**
     * Base of every screen state. changeState works on the activity's mCurrentState rather than on
     * this instance, so calling it from any state replaces whatever state is current. The default
     * onResume and onPause start and stop the shared timer; subclasses override them to add or
     * remove discovery.
     */
    private abstract class ConnectGatewayState {
        public ConnectGatewayState mPrevState = null;
        public void activate(ConnectGatewayState prevState) {
            // Each state starts with an empty list and a hidden divider line; mPrevState is stored
            // but no state reads it.
            clearList();
            mPrevState = prevState;
        }
        public abstract void deactivate();
        public void onResume() {
            startTimer();
        }
        public void onPause() {
            stopTimer();
        }
        public abstract void scan();
        public void changeState(ConnectGatewayState nextState) {
            if (mCurrentState != null)
                mCurrentState.deactivate();

            nextState.activate(mCurrentState);
            mCurrentState = nextState;
            // Resuming right after activation starts the new state's timer or discovery at once,
            // without waiting for an activity resume.
            mCurrentState.onResume();
        }
        public boolean onBack() {
            return false;
        }
        public void clearList() {
            adapter.clear();
            mBottomLine.setVisibility(View.GONE);
        }
    }

    /**
     * One row of the discovery list: LAN gateways carry key and IP with bApMode false; soft-AP
     * networks carry scan capabilities, empty key and IP, bApMode true and bNeedKey true.
     */
    private class GatewayScanedResult {
        String name = "";
        String key = "";
        String capabilities = "";
        String ip = "";
        boolean bApMode = false;
        boolean bNeedKey = true;

        GatewayScanedResult(String strName, String strKey, String strIP, String strCapabilities,	boolean bAPMode, boolean bNeedKeyFlag) {
            name = strName;
            key = strKey;
            bApMode =bAPMode;
            ip = strIP;
            capabilities = strCapabilities;
            bNeedKey = bNeedKeyFlag;
        }
    }

    /**
     * Logs in to a gateway with a stored smart key on a worker thread; on success it saves the
     * connector and moves to SyncGatewayState, and on failure or cancel it shows the fail layout
     * whose retry button re-runs activate.
     */
    private class LoginGatewayState extends ConnectGatewayState {
        String mSmartKey;
        String mGatewayName;
        /**
         * Set when the user cancels the wait; checked both before and after posting to the UI
         * thread because the connection attempt can finish after the cancel.
         */
        private boolean g_bIsUserCancel = false;

        LoginGatewayState(String strGatewayName, String SmartHomeKey) {
            mSmartKey = SmartHomeKey;
            mGatewayName = strGatewayName;
        }

        @Override
        public void activate(ConnectGatewayState prevState) {
            super.activate(prevState);
            g_bIsUserCancel = false;
            mButtonLayout.setVisibility(View.INVISIBLE);
            mAddwifi.setVisibility(View.VISIBLE);
            mGatewayList.setVisibility(View.GONE);
            mMessage.setVisibility(View.INVISIBLE);

            if (GlobalProperty.USE_SMART_LINK) {
                mAddwifi.setVisibility(View.VISIBLE);
            } else {
                mAddwifi.setVisibility(View.INVISIBLE);
            }
            mPlusContent.setVisibility(View.GONE);
            mGatewayListContent.setVisibility(View.GONE);
            // Without a key there is nothing to log in with, so the user is told and sent back to
            // discovery.
            if (mSmartKey == null || mSmartKey.isEmpty()) {
                ZenDialogHelp.showConfirmDialog(mContext, R.string.tutk_key_lost, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        BackToGatewatDiscovery();
                    }
                });
            } else {
                ZenDialogHelp.showProgressDialogWithCancel(mContext, mDlgProgress, getString(R.string.build_relay), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        g_bIsUserCancel = true;
                        planConnectFailLayout(mGatewayName, null);
                    }
                });
                connectGatewayByKey(mSmartKey,mGatewayName);
            }
        }

        @Override
        public void onResume() {
            startTimer();
        }

        @Override
        public void onPause() {
            stopTimer();
        }

        @Override
        public void deactivate() {
        }

        @Override
        public void scan() {
        }

        /**
         * Stores the key in AccountManager, connects by key off the main thread, then on the UI
         * thread checks GatewayProxy: not connected shows the fail layout; connected (and not
         * cancelled) names and saves the connector, then moves to syncing.
         */
        private void connectGatewayByKey(final String strHG100Key, final String strGatewayName) {
            new Thread() {
                @Override
                public void run() {
                    AccountManager.getInstance().setHG100KeyInfo(strHG100Key);
                    doConnectByKey(strHG100Key);
                    if (g_bIsUserCancel) {
                        return;
                    }
                    runOnUiThread(new Runnable() {
                        public void run() {
                            GatewayProxy currentConnector = GatewayProxy.getInstance();
                            if (!currentConnector.isGatewayConnected()) {
                                String strStatusCode = String.valueOf(currentConnector.getStatusCode());
                                // With a null name the failure message falls back to the word
                                // "Gateway".
                                planConnectFailLayout(null, strStatusCode);
                            } else {
                                if (g_bIsUserCancel) {
                                    return;
                                }

                                if (!TextUtils.isEmpty(strGatewayName)) {
                                    currentConnector.setLocalGatewayName(strGatewayName);
                                }
                                AccountManager.getInstance().SetGateway(currentConnector);
                                currentConnector.saveHG100KeyInfoByCurConnector();


                                mPwd = mPreference.getGatewayConfirmPWD(mContext);


                                // When this global flag is on, the password is replaced by a fixed
                                // global value and a user is added again; both callbacks are
                                // empty, so the result does not affect the flow.
                                if (GlobalProperty.RELAY_ANYWHERE_USER_ADD_ENABLE) {
                                    mPwd = GlobalProperty.RELAY_ANYWHERE_COMFIRM_PW;
                                    new UserAddTask(GatewayDiscoveryActivity.this, false,
                                    mPwd, new AsyncGatewayAccessResponder<String>() {
                                        @Override
                                        public void onSuccess(String data) {
                                        }

                                        @Override
                                        public void onFailure() {
                                        }
                                           }).execute(new GatewayProxy[]{currentConnector});
                                }

                                // Syncing starts before the remote refresh timer is started.
                                changeState(new SyncGatewayState(mGatewayName));
                                SyncRemoteTimerManager.getInstance() .startRefreshTimer();
                            }
                        }
                    });
                }
            }.start();	// end of new Thread()
        }
    }

    /**
     * Common exit for cancels, timeouts and failures: closes the shared wait dialog, then returns
     * to gateway discovery.
     */
    private void BackToGatewatDiscovery() {
        ZenDialogHelp.DestroyProgressDialog(mDlgProgress);
        mCurrentState.changeState(new GatewayDiscoveryState());
    }


    /**
     * Does nothing when no previous SSID was recorded.
     */
    private void restorePrevWifi() {
        if (!TextUtils.isEmpty(mPrevWifiAp)) {
            wific.reconnectWifi(mPrevWifiAp);
        }
    }

    /**
     * Called from Cooee callbacks and, on every discovery tick, for each listed gateway; acts only
     * while a smart-link session is running, its key is non-empty and equals the reported key. The
     * first match clears the session, stops the broadcast, optionally asks for the gateway
     * password, then moves to RetrieveSmartKeyState with the reported key as its first argument.
     * The smart-link wait dialog stays up until SyncGatewayState.activate closes it.
     */
    public void isMatchSmartLinkKey(final String strGatewayKey, final String strIP, boolean bNeedPwd) {
        if (mSmartLinkThread == null) {
            return;
        }
        if (mSmartLinkGatewayKey.equals("")) {
            return;
        }
        if (mSmartLinkGatewayKey.equals(strGatewayKey)) {
            mSmartLinkThread = null;
            BroadComCooee.getInstance().Stop();
            ZenDialogHelp.DestroyProgressDialog(mDlgProgress);
            if (bNeedPwd) {
                ZenDialogHelp.showConfirmPasswordDialog(mContext, strGatewayKey, new OnAccountPasswordListener() {
                    @Override
                    public void OnConnect(String account, String pw) {
                        mPreference.setGatewayConfirmPWD(mContext, pw);
                        mRetrieveSmartKeyState = new RetrieveSmartKeyState(strGatewayKey, strIP);
                        mCurrentState.changeState(mRetrieveSmartKeyState);
                    }
                });
            } else {
                mRetrieveSmartKeyState = new RetrieveSmartKeyState(strGatewayKey, strIP);
                mCurrentState.changeState(mRetrieveSmartKeyState);
            }
        }
    }

    /**
     * Builds the failure text by replacing every "%" in the format string with the gateway name,
     * or with "Gateway" when none is given, and shows the retry and disconnect buttons.
     */
    private void planConnectFailLayout(String strGatewayName, String strTips) {
        if (mDlgProgress != null) {
            ZenDialogHelp.DestroyProgressDialog(mDlgProgress);
        }
        mMessage.setVisibility(View.VISIBLE);
        String strFormat = getResources().getString(R.string.CannotConnectTo);
        String strMessage = strGatewayName != null && !TextUtils.isEmpty(strGatewayName)
                            ? strFormat.replace("%", strGatewayName)
                            : strFormat.replace("%", "Gateway");
        mMessage.setText(strMessage);
        mButtonLayout.setVisibility(View.VISIBLE);
        if (GlobalProperty.USE_SMART_LINK) {
            mAddwifi.setVisibility(View.VISIBLE);
        } else {
            mAddwifi.setVisibility(View.INVISIBLE);
        }
        mAddwifi.setVisibility(View.INVISIBLE);
        mPlusContent.setVisibility(View.GONE);
        mGatewayListContent.setVisibility(View.GONE);
    }

    /**
     * Adds this user to the gateway at the given LAN IP to get a smart key. Each tick then moves
     * to LoginGatewayState once the key is set, gives up after 30 s from activation, or retries
     * after a failed attempt.
     */
    private class RetrieveSmartKeyState extends ConnectGatewayState {
        String mGatewayName;
        UserAddTask mTask;
        String mSmartKey;
        String mGatewayIp;
        AtomicBoolean mbRetry = new AtomicBoolean(false);
        /**
         * Set once on activation and not reset on retries, so all attempts share the single 30 s
         * budget.
         */
        long mTickcount;

        RetrieveSmartKeyState(String strGatewayName, String strGatewayIp) {
            this.mGatewayName = strGatewayName;
            this.mGatewayIp   = strGatewayIp;
        }

        @Override
        public void activate(ConnectGatewayState prevState) {
            super.activate(prevState);
            // USE_DIRECT_CONNECT picks the LAN variant, which shows no wait dialog and stores a
            // placeholder string on success, so scan moves on without a real key.
            if (!GlobalProperty.USE_DIRECT_CONNECT) {
                mTickcount = System.currentTimeMillis();
                AccountManager.getInstance().SetPushId(GatewayDiscoveryActivity.this);
                loginGateway();
            } else {
                mTickcount = System.currentTimeMillis();
                AccountManager.getInstance().SetPushId(GatewayDiscoveryActivity.this);
                loginGatewayByLAN();
            }
        }

        @Override
        public void deactivate() {
            if (mTask != null) {
                mTask.cancel(true);
            }
        }

        @Override
        public void onResume() {
            startTimer();
        }

        @Override
        public void onPause() {
            stopTimer();
        }

        @Override
        public void scan() {
            // Order matters: a key already received wins over the timeout, and a pending retry
            // runs only while time remains.
            if (!TextUtils.isEmpty(mSmartKey)) {
                changeState(new LoginGatewayState(mGatewayName, mSmartKey));
            } else if (System.currentTimeMillis() - mTickcount > MAX_WAIT_SMART_KEY_TIME) {
                Toast.makeText(mContext, R.string.cannot_connect, Toast.LENGTH_SHORT).show();
                BackToGatewatDiscovery();
            } else if (mbRetry.get()) {
                // A failed attempt is retried on the next tick through loginGateway, whichever
                // variant started the state.
                mbRetry.set(false);
                loginGateway();
            }
        }

        public void loginGatewayByLAN() {
            mPwd = mPreference.getGatewayConfirmPWD(mContext);
            mTask = new UserAddTask(GatewayDiscoveryActivity.this, false,
            mPwd, new AsyncGatewayAccessResponder<String>() {
                @Override
                public void onSuccess(String data) {
                    mTask = null;
                    mSmartKey = "DirectConnector ignore SMART_KEY";
                }
                @Override
                public void onFailure() {
                    mTask = null;
                    mbRetry.set(true);
                }
            });
            // Points GatewayProxy at the gateway's LAN address before the task runs against it.
            GatewayProxy.getInstance().enableDirectConnectInLan(GatewayDiscoveryActivity.this, mGatewayName, mGatewayIp);
            mTask.execute(new GatewayProxy[] { GatewayProxy.getInstance() });
        }

        public void loginGateway() {
            String strWaitMsg = getResources().getString(R.string.Please_wait);
            ZenDialogHelp.showProgressDialogWithCancel(mContext, mDlgProgress, strWaitMsg, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    BackToGatewatDiscovery();
                }
            });

            mPwd = mPreference.getGatewayConfirmPWD(mContext);
            // start add user task
            mTask = new UserAddTask(GatewayDiscoveryActivity.this, false,
            mPwd, new AsyncGatewayAccessResponder<String>() {
                @Override
                public void onSuccess(String mSmartKey) {
                    // Either of these two replies returns to discovery and shows the
                    // password-mismatch message; the key is nulled so the field stays empty.
                    if ("205".equals(mSmartKey) || "204".equals(mSmartKey)) {
                        BackToGatewatDiscovery();
                        String strMessage = getResources().getString(R.string.pwd_different_try_again);
                        ZenDialogHelp.showPasswordErrorDialog(mContext, strMessage);
                        mSmartKey = null;
                    }
                    RetrieveSmartKeyState.this.mSmartKey = mSmartKey;
                    mTask = null;
                }

                @Override
                public void onFailure() {
                    mTask = null;
                    mbRetry.set(true);
                }
            });
            GatewayProxy.getInstance().enableDirectConnectInLan(GatewayDiscoveryActivity.this, mGatewayName, mGatewayIp);
            mTask.execute(new GatewayProxy[] { GatewayProxy.getInstance() });
        }
    }

    /**
     * After the gateway has been given home Wi-Fi, waits up to 60 s for it to show up on the LAN.
     * It extends GatewayDiscoveryState to reuse discovery, list refresh and the smart-link check,
     * but lists only configured gateways and watches for one whose name matches.
     */
    private class WaitGatewayConnectingState extends GatewayDiscoveryState {
        long mTickcount;
        String mGatewayName;
        String mGatewayIp;

        WaitGatewayConnectingState(String strGatewayName) {
            mGatewayName = strGatewayName;
            mGatewayIp = null;
        }

        @Override
        public void activate(ConnectGatewayState prevState) {
            // super.activate first builds the discovery screen; the cancellable wait dialog then
            // covers it.
            super.activate(prevState);
            mTickcount = System.currentTimeMillis();
            String strWaitMsg = getResources().getString(R.string.waiting_for) + " " + mGatewayName;
            ZenDialogHelp.showProgressDialogWithCancel(mContext, mDlgProgress, strWaitMsg, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    BackToGatewatDiscovery();
                }
            });
        }

        @Override
        public void deactivate() {
            // super.deactivate stops the timer and discovery; the wait dialog is closed too.
            super.deactivate();
            ZenDialogHelp.DestroyProgressDialog(mDlgProgress);
        }

        @Override
        public void scan() {
            // super.scan refreshes the list through the overridden listConfiguredGateway, which
            // sets mGatewayIp when the awaited name appears; the timeout is checked before that
            // result is used.
            super.scan();
            if (System.currentTimeMillis() - mTickcount >= MAX_WAIT_GATEWAY_CONNECT_TIME) {
                Toast.makeText(mContext, R.string.wait_gateway_connected_timeout, Toast.LENGTH_SHORT).show();
                BackToGatewatDiscovery();
                return;
            }
            // the awaited gateway has shown up in the LAN
            if (!TextUtils.isEmpty(mGatewayIp)) {
                mRetrieveSmartKeyState = new RetrieveSmartKeyState(mGatewayName, mGatewayIp);
                changeState(mRetrieveSmartKeyState);
            }
        }

        @Override
        protected int listConfiguredGateway(HashMap<String, GatewayScanedResult> list) {
            HashMap<String, GatewayInfo> gwlist = new HashMap<String, GatewayInfo>();
            mGatewayDiscover.getScannedGatewayList(gwlist);
            int i = 0;
            for (String ip : gwlist.keySet()) {
                String GatewayName = gwlist.get(ip).name;
                String GatewayKey = gwlist.get(ip).key;
                Boolean bNeedKey = gwlist.get(ip).IsNeedPwd;
                list.put(GatewayName, new GatewayScanedResult(GatewayName, GatewayKey, ip, "", false, bNeedKey));
                i++;
                // Matching is by exact gateway name; e.g. waiting for "Living" and seeing it at
                // some IP stores that IP, and the next step in scan moves on.
                if (mGatewayName.equals(GatewayName)) {
                    mGatewayIp = ip;
                }
            }
            return i;
        }

        @Override
        protected int listUnconfiguredGateway(HashMap<String, GatewayScanedResult> list) {
            // Unconfigured soft-AP gateways are left out while waiting for a configured one.
            return 0;
        }
    }

    /**
     * The phone is on the gateway's soft-AP here. It lists nearby Wi-Fi networks except gateway
     * ones, plus a final "others" row for hidden networks. The chosen network's credentials go to
     * the gateway at mIp; when the gateway replies with its name, the phone joins that network and
     * waits for the gateway on the LAN.
     */
    private class GatewayConfigurationState extends ConnectGatewayState
        implements OnConnectHiddenWiFiListener {
        private String mBoxName = "";
        private String mIp;

        GatewayConfigurationState(String boxName,String ip) {
            mBoxName = boxName;
            mIp = ip;
        }

        @Override
        public void activate(ConnectGatewayState prevState) {
            super.activate(prevState);	//clear list
            mBackground
            .setImageDrawable(getResources()
                              .getDrawable(R.drawable.asus_digitalhome_oobe_wifi));
            int nProgressPadding = getResources()
                                   .getDimensionPixelSize(
                                       R.dimen.progress_search_wifi_padding_top);
            mProgress.setPadding(0, nProgressPadding, 0, 0);
            mTitle.setText(R.string.choose_internet);
            mCannotFindWifi.setVisibility(View.VISIBLE);

            initItemClick();

            // The scan period is fixed at schedule time, so the timer is restarted to apply the 5
            // s interval; deactivate puts the default back.
            stopTimer();		// scan ap slow down for useability.
            intervalScan = 5 * 1000; 	//5s
            startTimer();
        }

        @Override
        public void deactivate() {
            mCannotFindWifi.setVisibility(View.GONE);
            intervalScan = DefaultScanInterval;
            ZenDialogHelp.DestroyProgressDialog(mDlgProgress);
        }

        @Override
        public void onResume() {
            startTimer();
        }

        /**
         * Left empty; the activity's onPause already stops the timer.
         */
        @Override
        public void onPause() {
        }

        /**
         * Backing out rejoins the Wi-Fi used before the soft-AP, returns to discovery and consumes
         * the back key.
         */
        @Override
        public boolean onBack() {
            restorePrevWifi();
            BackToGatewatDiscovery();
            return true;
        }
        @Override
        public void scan() {
            scanWifiAp();
        }

        /**
         * Rebuilds the AP list each tick: scans into results, drops SSIDs containing "HG100"
         * through the iterator (removing during a for-each would throw), marks the AP the phone is
         * on by BSSID, and appends an "others" row with level -1.
         */
        public void scanWifiAp()
        {
            WifiInfo currentWifi = wific.getCurrentWifiStatus();

            results.clear();
            wific.doWifiScan2(results);
            adapter.clear();
            Iterator<ScanResult> iter = results.iterator();
            while(iter.hasNext()) {
                String ssid = iter.next().SSID;
                if (ssid.indexOf("HG100") >= 0) {
                    iter.remove();
                }
            }


            for (ScanResult result : results) {
                boolean currentWiFiApFlag = currentWifi.getBSSID().equals(result.BSSID);
                adapter.add(new WifiApStateItem(result.SSID, result.level, currentWiFiApFlag));
            }
            // With no networks left the list shows "searching" and the cannot-find text, yet the
            // "others" row is still added below.
            if (results.size() > 0) {
                mBottomLine.setVisibility(View.VISIBLE);
                mMessage.setVisibility(View.INVISIBLE);
                mCannotFindWifi.setVisibility(View.GONE);
            } else {
                mBottomLine.setVisibility(View.GONE);
                mMessage.setText(R.string.searching);
                mMessage.setVisibility(View.VISIBLE);
                mCannotFindWifi.setVisibility(View.VISIBLE);
            }
            adapter.add(new WifiApStateItem(getResources().getString(R.string.others), -1, false));
            adapter.notifyDataSetChanged();
        }

        private void initItemClick() {
            mGatewayListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                    // Rows below results.size() map one-to-one to results because they were added
                    // in that order after filtering; the extra last row opens the hidden-network
                    // dialog. The timer is stopped first so the list stays fixed while the dialog
                    // is open.
                    if  (position < results.size())  {
                        final ScanResult item = results.get(position);
                        if (item != null) {
                            stopTimer();
                            openConnectDialog(item);
                        }
                    } else {
                        stopTimer();
                        openConnectHiddenWifiDialog();
                    }
                }
            });
        }

        /**
         * Asks for the chosen network's password; the show-password box switches the edtPass field
         * between masked and plain text, and only that field's text is sent.
         */
        private void openConnectDialog(final ScanResult item) {
            JsCustomDialog.Builder builder = new JsCustomDialog.Builder(mContext);
            builder.setTitle(getResources().getString(R.string.ConnectTo) + item.SSID);

            LayoutInflater inflater = LayoutInflater.from(mContext);
            View view = inflater.inflate(R.layout.connect_wifi_dialog_layout, null);
            EditText edtSSID = (EditText)view.findViewById(R.id.hidden_wifi_dialog_edit_ssid);
            final EditText edtPW = (EditText)view.findViewById(R.id.hidden_wifi_dialog_edit_password);
            CheckBox cbShowPass = (CheckBox)view.findViewById(R.id.cbShowPass);
            Spinner spnCAP = (Spinner)view.findViewById(R.id.hidden_wifi_dialog_cap);
            final EditText mEdtPass = (EditText) view.findViewById(R.id.edtPass);
            cbShowPass.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (!isChecked) {
                        mEdtPass.setTransformationMethod(android.text.method.PasswordTransformationMethod
                                                         .getInstance());
                    } else {
                        mEdtPass.setTransformationMethod(android.text.method.HideReturnsTransformationMethod
                                                         .getInstance());
                    }
                }
            });
            builder.setView(view);

            builder.setPositiveButton(mContext.getString(R.string.Connect),
                                      new OnClickListener() {
                                          @Override
                                          public void onClick(DialogInterface dialog, int which) {
                                              // On Connect: shows a cancellable wait and sends the
                                              // user id, SSID, password and capabilities to the
                                              // gateway at mIp; a non-empty gateway name in the
                                              // reply starts the Wi-Fi join, and an empty one is
                                              // handled as a failure.
                                              final String password = mEdtPass.getText().toString();
                                              final String user = AccountManager.getInstance().getId();

                                              String strWaitMsg = getResources().getString(R.string.Please_wait);
                                              ZenDialogHelp.showProgressDialogWithCancel(mContext, mDlgProgress, strWaitMsg, new DialogInterface.OnClickListener() {
                                                  @Override
                                                  public void onClick(DialogInterface dialog, int which) {
                                                      BackToGatewatDiscovery();
                                                  }
                                              });

                                              SetGatewayWifiTask task =
                                                  new SetGatewayWifiTask(
                                                  GatewayDiscoveryActivity.this,
                                                  false,
                                                  new AsyncGatewayAccessResponder<String>() {
                                                      @Override
                                                      public void onFailure() {
                                                          Toast.makeText(
                                                              mContext,
                                                              R.string.wifi_connected_failed,
                                                              Toast.LENGTH_SHORT).show();
                                                          BackToGatewatDiscovery();
                                                      }

                                                      @Override
                                                      public void onSuccess(String gatewayName) {
                                                          if (!TextUtils.isEmpty(gatewayName)) {
                                                              connectWifiAp(item.SSID, false, password,item.capabilities, gatewayName);
                                                          } else {
                                                              onFailure();
                                                          }
                                                      }
                                                  });
                                              GatewayProxy.getInstance().enableDirectConnectInLan(GatewayDiscoveryActivity.this, "", mIp);
                                              task.execute(new SetGatewayWifiTask.WifiInfo(GatewayProxy.getInstance(),
                                                                        user,item.SSID, password, item.capabilities));

                                          } // End of onClick()
                                      });

            // Restarts the timer stopped when the row was tapped.
            builder.setNegativeButton(mContext.getString(R.string.Cancel),
                                      new OnClickListener() {
                                          @Override
                                          public void onClick(
                                              DialogInterface dialog, int which) {
                                              startTimer();
                                          }
                                      }
                                     );
            builder.create().show();
        }

        private void openConnectHiddenWifiDialog() {
            ZenDialogHelp.showWifApDialog(GatewayDiscoveryActivity.this, this);
        }

        /**
         * implement interface OnConnectHiddenWiFiListener
         * @note triger by open hidden wif dialog
         */
        @Override
        public void OnConnect(String strPW, String strSSID, String strWiFiCapa) {
            String strWaitMsg = getResources().getString(R.string.Please_wait);
            ZenDialogHelp.showProgressDialogWithCancel(mContext, mDlgProgress, strWaitMsg, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    BackToGatewatDiscovery();
                }
            });

            SetGatewayHiddenWifiTask task =
                new SetGatewayHiddenWifiTask(
                GatewayDiscoveryActivity.this,
                false,
                new AsyncGatewayAccessResponder<String>() {
                    @Override
                    public void onFailure() {
                        Toast.makeText(
                            mContext,
                            R.string.wifi_connected_failed,
                            Toast.LENGTH_SHORT).show();
                        BackToGatewatDiscovery();
                    }
                    @Override
                    public void onSuccess(String gatewayName) {
                        if (!TextUtils.isEmpty(gatewayName)) {
                            connectWifiAp(strSSID, true, strPW, strWiFiCapa,gatewayName);
                        } else {
                            onFailure();
                        }
                    }
                });
            GatewayProxy.getInstance().enableDirectConnectInLan(GatewayDiscoveryActivity.this, "", mIp);
            task.execute(new com.teltario.zhenaudi.task
                         .SetGatewayHiddenWifiTask.WifiInfo(GatewayProxy.getInstance(),
                                 AccountManager.getInstance().getId(),
                                 true, strSSID,
                                 strPW, strWiFiCapa));
        }

        /**
         *
         * @param ssid - ssid
         * @param bIsHiddenWiFi - is hidden wifi flag
         * @param password - wifi password
         * @param capabilities - capabilities
         * @param gatewayName - gateway Name need to search
         */
        void connectWifiAp(String ssid, boolean bIsHiddenWiFi, String password, String capabilities, String gatewayName) {
            // Chains the next states: join the home network (WaitWifiApConnectState), then wait
            // for the gateway on the LAN. mBoxName, the soft-AP SSID, goes along so a failed join
            // can find the soft-AP again.
            changeState(new WaitWifiApConnectState(ssid, password,bIsHiddenWiFi, capabilities, new WaitGatewayConnectingState(gatewayName), true, mBoxName));
        }
    }

    /**
     * Lists gateways from two sources into one name-keyed map: LAN gateways from GatewayDiscover,
     * then soft-AP networks from a Wi-Fi scan. Because soft-APs are listed second, one with the
     * same name replaces a LAN entry. A click optionally asks for the gateway password, then goes
     * to RetrieveSmartKeyState for LAN gateways or joins the soft-AP and opens
     * GatewayConfigurationState.
     */
    private class GatewayDiscoveryState extends ConnectGatewayState {
        protected HashMap<String, GatewayScanedResult> mGatewayScanedList = new HashMap<String, GatewayScanedResult>();
        GatewayDiscoveryState() {
        }
        @Override
        public void activate(ConnectGatewayState prevState) {
            super.activate(prevState);
            if (GlobalProperty.USE_SMART_LINK) {
                mAddwifi.setVisibility(View.VISIBLE);
            } else {
                mAddwifi.setVisibility(View.INVISIBLE);
            }
            mPlusContent.setVisibility(View.VISIBLE);
            mGatewayListContent.setVisibility(View.VISIBLE);

            mButtonLayout.setVisibility(View.GONE);
            mAddwifi.setVisibility(View.VISIBLE);
            mGatewayList.setVisibility(View.VISIBLE);
            mMessage.setVisibility(View.INVISIBLE);
            mBackground
            .setImageDrawable(getResources()
                              .getDrawable(R.drawable.asus_digitalhome_oobe_home_box));
            int nProgressPadding = getResources()
                                   .getDimensionPixelSize(
                                       R.dimen.progress_search_gateway_padding);
            mProgress.setPadding(0, 0, nProgressPadding, 0);
            mTitle.setText(R.string.choose_gateway);
            adapter.clear();
            initClickListener();
        }
        @Override
        public void deactivate() {
            mCannotFindGateway.setVisibility(View.GONE);	//hide cannot find gateway part...
            // Calls its own onPause so both the timer and discovery stop when leaving this state.
            onPause();
        }

        @Override
        public void onResume() {
            // Discovery and the timer run only while this state is resumed.
            startDiscoveringGateway();
            startTimer();
        }

        @Override
        public void onPause() {
            stopTimer();
            stopDiscoveringGateway();
        }

        @Override
        public void scan() {
            scanGateway();
        }

        /**
         * Rebuilds the list on every tick; rows follow HashMap order, so they can reorder between
         * ticks. Each gateway is also offered to isMatchSmartLinkKey so a running smart-link
         * session can detect its gateway on the LAN.
         */
        private void scanGateway() {
            adapter.clear();
            mGatewayScanedList.clear();
            listConfiguredGateway(mGatewayScanedList);
            listUnconfiguredGateway(mGatewayScanedList);
            for (GatewayScanedResult gateway : mGatewayScanedList.values()) {
                adapter.add(new GatewayDescrptItem(gateway.name,gateway.ip));
                isMatchSmartLinkKey(gateway.key, gateway.ip, gateway.bNeedKey);
            }

            if (mGatewayScanedList.size() > 0) {
                mBottomLine.setVisibility(View.VISIBLE);
                mMessage.setVisibility(View.INVISIBLE);
            } else {
                mBottomLine.setVisibility(View.GONE);
                mMessage.setText(R.string.searching);
                mMessage.setVisibility(View.VISIBLE);
            }
            adapter.notifyDataSetChanged();
        }

        protected int listConfiguredGateway(HashMap<String, GatewayScanedResult> list) {
            HashMap<String,com.teltario.zhenaudi.gateway.GatewayInfo> gwlist =new HashMap<String,com.teltario.zhenaudi.gateway.GatewayInfo>() ;
            mGatewayDiscover.getScannedGatewayList(gwlist);
            int i = 0;
            for (String ip  : gwlist.keySet()) {
                String GatewayName = gwlist.get(ip).name;
                String GatewayKey = gwlist.get(ip).key;
                boolean bNeedKey = gwlist.get(ip).IsNeedPwd;
                // Keyed by name, so two LAN gateways with the same name keep only the one iterated
                // last.
                list.put(GatewayName, new GatewayScanedResult(GatewayName, GatewayKey, ip, "", false, bNeedKey));
                i++;
            }
            return i;
        }

        protected int listUnconfiguredGateway(HashMap<String, GatewayScanedResult> list) {
            // Reuses the shared results buffer; soft-AP entries get an empty key and IP and always
            // need a password, so tapping one always opens the password dialog.
            wific.doWifiScan2(results);
            int toltal = 0;
            for (ScanResult result : results) {
                if (result.SSID.indexOf("HG100") < 0) {
                    continue;
                }
                String GatewayName = result.SSID;
                // Put WiFi information to SSIDList
                list.put(result.SSID, new GatewayScanedResult(GatewayName, "", "", result.capabilities, true, true));
                toltal++;
            }
            return toltal;
        }
        private void initClickListener() {
            initItemClick();
        }

        private void initItemClick() {

            mGatewayListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                    // In this state every row is a GatewayDescrptItem; its name is looked up in
                    // the map built on the latest tick.
                    WifiListItem e = (WifiListItem) mGatewayListView.getItemAtPosition(position);
                    if (e == null) {
                        return;
                    }
                    final GatewayDescrptItem ei = (GatewayDescrptItem) e;
                    final String gatewayName = ei.gatewayName;
                    final GatewayScanedResult r = mGatewayScanedList.get(gatewayName);
                    if (r.bNeedKey) {
                        ZenDialogHelp.showConfirmPasswordDialog(mContext, gatewayName, new OnAccountPasswordListener() {
                            @Override
                            public void OnConnect(String account, String pw) {
                                mPreference.setGatewayConfirmPWD(mContext, pw);

                                // A LAN gateway with a name gets a fresh RetrieveSmartKeyState for
                                // its IP; otherwise the stored instance is reused.
                                if (!r.bApMode) {
                                    if (!TextUtils.isEmpty(ei.gatewayName)) {
                                        mRetrieveSmartKeyState = new   RetrieveSmartKeyState(ei.gatewayName, ei.gatewayIP);

                                    }
                                    mCurrentState.changeState(mRetrieveSmartKeyState);
                                } else {

                                    // A soft-AP gateway is joined with m_Text as password and its
                                    // scan capabilities; once connected, configuration talks to
                                    // the address from the "gateway.softap.address" system
                                    // property or the given default.
                                    changeState(new WaitWifiConnectState(r.name, m_Text,
                                                                         r.capabilities,
                                                                         new GatewayConfigurationState(r.name, System.getProperty("gateway.softap.address", "192.168.43.1")), true));
                                }

                            }
                        });
                    } else {

                        if (!r.bApMode) {
                            if (!TextUtils.isEmpty(ei.gatewayName)) {
                                mRetrieveSmartKeyState = new   RetrieveSmartKeyState(ei.gatewayName, ei.gatewayIP);
                            }
                            mCurrentState.changeState(mRetrieveSmartKeyState);
                        } else {

                            changeState(new WaitWifiConnectState(r.name, m_Text,
                                                                 r.capabilities,
                                                                 new GatewayConfigurationState(r.name, System.getProperty("gateway.softap.address", "192.168.43.1")), true));
                        }
                    }
                }
            });
        }

    }

    /**
     * Joins one Wi-Fi network and hands over to mNextState. It remembers the current SSID,
     * registers a supplicant receiver that flags COMPLETED, and starts the connect. Each tick then
     * checks: connected to the target SSID moves on, connected elsewhere retries, and 60 s without
     * a completed join goes to the error hook. Subclasses override the error hooks to change where
     * failures lead.
     */
    private class WaitWifiConnectState extends ConnectGatewayState {
        protected ConnectGatewayState mNextState = null;
        protected String mCapabilitie = null;
        protected  boolean mIsRestorePrevWifiNeeded = false;
        protected String mSsid;
        protected String mPassword;
        protected boolean mbIsHidden;
        /**
         * Reset on each connect attempt, so a COMPLETED from before the attempt cannot count.
         */
        private boolean mIsSupplicantCompleted = false;
        private long mTickcount;
        private WifiReceiver mReceiverWifi = null;
        private int m_retryCount = 0;


        WaitWifiConnectState(String strSsid, String strPassword, String strCapabilitie, ConnectGatewayState nextState, boolean isRestorePrevWifiNeeded) {
            mSsid = strSsid;
            mPassword = strPassword;
            mbIsHidden = false;
            mNextState = nextState;
            mCapabilitie = strCapabilitie;
            mIsRestorePrevWifiNeeded = isRestorePrevWifiNeeded;
        }

        WaitWifiConnectState(String strSsid, String strPassword, boolean bIsHiddenWiFi, String strCapabilitie, ConnectGatewayState nextState, boolean isRestorePrevWifiNeeded) {
            mSsid = strSsid;
            mPassword = strPassword;
            mbIsHidden = bIsHiddenWiFi;
            mNextState = nextState;
            mCapabilitie = strCapabilitie;
            mIsRestorePrevWifiNeeded = isRestorePrevWifiNeeded;
        }

        @Override
        public void activate(ConnectGatewayState prevState) {
            super.activate(prevState);
            mTickcount = System.currentTimeMillis();
            mReceiverWifi = new WifiReceiver();
            registerWifiReceiver(mReceiverWifi);
            // Recorded on every activation, so in the full chain the second join records the
            // gateway's soft-AP SSID, not the phone's first network.
            mPrevWifiAp = wific.getCurrentWifiStatus().getSSID();
            m_retryCount = 0;  // clear the connection retry count
            connectWifiAP();
        }

        @Override
        public void deactivate() {
            unregisterWifiReceiver(mReceiverWifi);
            ZenDialogHelp.DestroyProgressDialog(mDlgProgress);
        }

        @Override
        public void onResume() {
            startTimer();
        }

        @Override
        public void onPause() {
            stopTimer();
        }

        @Override
        public void scan() {
            long timeDiffFromStart = System.currentTimeMillis() - mTickcount;
            if (mIsSupplicantCompleted && isConnectedViaWifi()) {
                String currentWifiSSID = wific.getCurrentWifiStatus().getSSID();
                // WifiInfo reports SSIDs in quotes, so the target is quoted before comparing, e.g.
                // "Home" is matched as "\"Home\"".
                if (("\"" + mSsid + "\"").equals(currentWifiSSID)) {
                    changeState(mNextState);
                } else {
                    onWifiConnectionFailed();
                }
            } else if (timeDiffFromStart >= MAX_WAIT_AP_CONNECTED_TIME) {
                nextStateAfterWifiConnectionError();
            }
        }

        private void onWifiConnected() {
            mIsSupplicantCompleted = true;
        }

        private void onAuthenticationError() {
            Toast.makeText(mContext, R.string.error_password, Toast.LENGTH_SHORT).show();
            nextStateAfterAuthenticationError();
        }

        private void onWifiConnectionFailed() {
            // m_retryCount counts attempts, including the first made in activate; with a limit of
            // 3, the third failure rejoins the previous network and calls the error hook.
            if (m_retryCount >= MAX_CONNECT_AP_RETRY_COUNT) {
                wific.reconnectWifi(mPrevWifiAp);
                nextStateAfterWifiConnectionError();
            } else {
                connectWifiAP();
            }
        }

        protected void nextStateAfterAuthenticationError() {
            BackToGatewatDiscovery();
        }

        protected void nextStateAfterWifiConnectionError() {
            BackToGatewatDiscovery();
        }

        private void registerWifiReceiver(WifiReceiver receiverWifi) {
            IntentFilter intentFilter = new IntentFilter();

            intentFilter.addAction(WifiManager.SUPPLICANT_STATE_CHANGED_ACTION);
            registerReceiver(receiverWifi, intentFilter);
        }

        private void unregisterWifiReceiver(WifiReceiver receiverWifi) {
            if (receiverWifi != null) {
                unregisterReceiver(receiverWifi);
            }
        }

        private void connectWifiAP() {
            mIsSupplicantCompleted = false;
            // The helper takes SSID and capabilities joined by " :: ", e.g. "Home ::
            // [WPA2-PSK-CCMP]"; each attempt shows its own connecting dialog, closed in
            // deactivate.
            wific.connectWifi(mSsid + " :: " + mCapabilitie, mPassword, true, mbIsHidden);
            ZenDialogHelp.showProgressDialog(mContext, mDlgProgress,
                                             getString(R.string.Connecting_to) + " " + mSsid);
            m_retryCount++;
        }

        /**
         * Supplicant broadcasts arrive on the main thread; an authentication error and the
         * COMPLETED state are both posted for later handling instead of being handled inside
         * onReceive, and all other states are only logged.
         */
        class WifiReceiver extends BroadcastReceiver {
            public void onReceive(Context c, Intent intent) {
                String action = intent.getAction();
                int nSupplicantError = intent.getIntExtra(WifiManager.EXTRA_SUPPLICANT_ERROR, -1);
                if (nSupplicantError == WifiManager.ERROR_AUTHENTICATING) {
                    Log.i("ERROR_AUTHENTICATING", "ERROR_AUTHENTICATING!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!");
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    onAuthenticationError();
                                }
                            });
                        }
                    });
                }

                if (action.equals(WifiManager.SUPPLICANT_STATE_CHANGED_ACTION)) {
                    Log.e("WifiReceiver", ">>>>SUPPLICANT_STATE_CHANGED_ACTION<<<<<<");
                    SupplicantState state =
                    (SupplicantState) intent
                    .getParcelableExtra(WifiManager.EXTRA_NEW_STATE);
                    switch (state) {
                    case ASSOCIATED:
                        Log.e("SupplicantState", "ASSOCIATED");
                        break;
                    case ASSOCIATING:
                        Log.e("SupplicantState", "ASSOCIATING");
                        break;
                    case AUTHENTICATING:
                        Log.e("SupplicantState", "Authenticating...");
                        break;
                    case COMPLETED:
                        Log.e("SupplicantState", "Connected");

                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        onWifiConnected();
                                    }
                                });
                            }
                        }).start();
                        break;
                    case DISCONNECTED:
                        Log.e("SupplicantState", "Disconnected");
                        break;
                    case DORMANT:
                        Log.e("SupplicantState", "DORMANT");
                        break;
                    case FOUR_WAY_HANDSHAKE:
                        Log.e("SupplicantState", "FOUR_WAY_HANDSHAKE");
                        break;
                    case GROUP_HANDSHAKE:
                        Log.e("SupplicantState", "GROUP_HANDSHAKE");
                        break;
                    case INACTIVE:
                        Log.e("SupplicantState", "INACTIVE");
                        break;
                    case INTERFACE_DISABLED:
                        Log.e("SupplicantState", "INTERFACE_DISABLED");
                        break;
                    case INVALID:
                        Log.e("SupplicantState", "INVALID");
                        break;
                    case SCANNING:
                        Log.e("SupplicantState", "SCANNING");
                        break;
                    case UNINITIALIZED:
                        Log.e("SupplicantState", "UNINITIALIZED");
                        break;
                    default:
                        Log.i("SupplicantState", "Unknown");
                        break;
                    }
                }
            }
        }
    }

    /**
     * Same join as WaitWifiConnectState, but both error hooks go to WifiApConnectFailedState,
     * which carries everything needed to retry the same join and to spot the gateway's soft-AP.
     */
    private class WaitWifiApConnectState extends WaitWifiConnectState {
        private String m_gatewayName;

        WaitWifiApConnectState(String strSsid, String strPassword, String strCapabilitie, ConnectGatewayState nextState, boolean isRestorePrevWifiNeeded, String gatewayName) {
            super(strSsid, strPassword, strCapabilitie, nextState, isRestorePrevWifiNeeded);
            m_gatewayName = gatewayName;
        }

        WaitWifiApConnectState(String strSsid, String strPassword, boolean bIsHiddenWiFi, String strCapabilitie, ConnectGatewayState nextState, boolean isRestorePrevWifiNeeded, String gatewayName) {
            super(strSsid, strPassword, bIsHiddenWiFi, strCapabilitie,  nextState, isRestorePrevWifiNeeded);
            m_gatewayName = gatewayName;
        }

        @Override
        public void activate(ConnectGatewayState prevState) {
            super.activate(prevState);
        }

        @Override
        public void deactivate() {
            super.deactivate();
        }

        @Override
        protected void nextStateAfterWifiConnectionError() {
            changeState(new WifiApConnectFailedState(mSsid, mPassword,
                                                     mCapabilitie, mNextState, mIsRestorePrevWifiNeeded, m_gatewayName));
        }

        @Override
        protected void nextStateAfterAuthenticationError() {
            changeState(new WifiApConnectFailedState(mSsid, mPassword,
                                                     mCapabilitie, mNextState, mIsRestorePrevWifiNeeded, m_gatewayName));
        }
    }

    /**
     * Shows the Wi-Fi retry buttons after a failed join to the home network. Retry rebuilds
     * WaitWifiApConnectState with the same settings. Meanwhile each tick scans for the gateway's
     * soft-AP by exact SSID and, once seen, rejoins it and returns to GatewayConfigurationState so
     * another network can be picked.
     */
    private class WifiApConnectFailedState extends ConnectGatewayState {
        private LinearLayout m_buttonLayout;
        private ImageButton m_retryButton;
        private final String mSsid;
        private final String mPassword;
        private final ConnectGatewayState mNextState;
        private final String mCapabilitie;
        private final boolean mIsRestorePrevWifiNeeded;
        private String mGatewayName;

        WifiApConnectFailedState(String strSsid, String strPassword, String strCapabilitie, ConnectGatewayState nextState, boolean isRestorePrevWifiNeeded, String strGatewayName) {
            mSsid = strSsid;
            mPassword = strPassword;
            mNextState = nextState;
            mCapabilitie = strCapabilitie;
            mIsRestorePrevWifiNeeded = isRestorePrevWifiNeeded;
            mGatewayName = strGatewayName;
        }

        @Override
        public void activate(ConnectGatewayState prevState) {
            super.activate(prevState);

            mBackground.setImageDrawable(getResources().getDrawable(R.drawable.asus_digitalhome_oobe_wifi));
            int nProgressPadding = getResources().getDimensionPixelSize(R.dimen.progress_search_wifi_padding_top);
            mProgress.setPadding(0, nProgressPadding, 0, 0);

            // The views are looked up on activation, so deactivate depends on activate having run
            // first.
            m_buttonLayout = (LinearLayout) findViewById(R.id.gwd_retry_wifi_layout);
            m_retryButton = (ImageButton) findViewById(R.id.gwd_btn_retry_wifi);
            m_buttonLayout.setVisibility(View.VISIBLE);

            initClick();
        }

        private void initClick() {
            m_retryButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    changeState(new WaitWifiApConnectState(mSsid, mPassword, mCapabilitie, mNextState, mIsRestorePrevWifiNeeded, mGatewayName));
                }
            });
        }

        @Override
        public void deactivate() {
            m_buttonLayout.setVisibility(View.GONE);
        }

        @Override
        public void scan() {
            wific.doWifiScan2(results);
            for (ScanResult result : results) {
                // mGatewayName here is the soft-AP SSID passed down from
                // GatewayConfigurationState, so this only matches the same gateway's soft-AP.
                if ((result.SSID.indexOf("HG100") >= 0) && (result.SSID.equals(mGatewayName))) {
                    changeState(new WaitWifiConnectState(result.SSID, m_Text,
                                                         result.capabilities, new GatewayConfigurationState(result.SSID, System.getProperty("gateway.softap.address", "192.168.43.1")), true));
                    return ;
                }
            }
        }
    }

    /**
     * Called from SyncGatewayState.deactivate, its scan and onDestroy; nulling the field turns
     * later calls into no-ops.
     */
    private void unregisterSyncRemoteReceiver() {
        if (m_syncRemoteReceiver != null) {
            unregisterReceiver(m_syncRemoteReceiver);
            m_syncRemoteReceiver = null;
        }
    }

    /**
     * Handles sync broadcasts from DatastoreService. An empty "Status" carries the final result:
     * success, unless the user cancelled, hides the connectivity layout and sets the completion
     * flag; failure shows a toast only for errCode 0 or 3, and the default of 1 shows nothing. A
     * non-empty status names one of nine steps and, while that step is not done, writes its number
     * to the wait dialog, e.g. "syncPlaces" shows " - 4/9". Unknown step names are ignored.
     */
    public class SyncRemoteReceiver extends BroadcastReceiver {
        public SyncRemoteReceiver() {
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            boolean isSuccess = intent.getBooleanExtra("syncRemoteSuccess",
                                false);
            String progress = intent.getStringExtra("Status");
            boolean isDone = intent.getBooleanExtra("IsDone", false);
            if (progress == null || progress.isEmpty()) {
                if (isSuccess) {
                    if (m_bIsUserCancel)
                        return ;

                    mConnectivityLayout.setVisibility(View.GONE);
                    m_syncGatewayCompleted.set(true);
                } else {
                    int errCode = intent.getIntExtra("errCode", 1);
                    switch (errCode) {
                    case 0:
                        Toast.makeText(mContext, R.string.connection_disable, Toast.LENGTH_LONG).show();
                        break;
                    case 3:
                        Toast.makeText(mContext, R.string.illegal_data, Toast.LENGTH_LONG).show();
                        break;
                    default:
                        break;
                    }
                }
            } else if (progress.equals("verifyGatewayAndUser")) {
                if (!isDone) {
                    mDlgProgress.setMessage(getString(R.string.SyncGateway) + " - 1/9");
                }
            } else if (progress.equals("syncModifyDates")) {
                if (!isDone) {
                    mDlgProgress.setMessage(getString(R.string.SyncGateway) + " - 2/9");
                }
            } else if (progress.equals("syncDevices")) {
                if (!isDone) {
                    mDlgProgress.setMessage(getString(R.string.SyncGateway) + " - 3/9");
                }
            } else if (progress.equals("syncPlaces")) {
                if (!isDone) {
                    mDlgProgress.setMessage(getString(R.string.SyncGateway) + " - 4/9");
                }
            } else if (progress.equals("syncMembers")) {
                if (!isDone) {
                    mDlgProgress.setMessage(getString(R.string.SyncGateway) + " - 5/9");
                }
            } else if (progress.equals("syncHAs")) {
                if (!isDone) {
                    mDlgProgress.setMessage(getString(R.string.SyncGateway) + " - 6/9");
                }
            } else if (progress.equals("syncScenes")) {
                if (!isDone) {
                    mDlgProgress.setMessage(getString(R.string.SyncGateway) + " - 7/9");
                }
            } else if (progress.equals("syncPhotos")) {
                if (!isDone) {
                    mDlgProgress.setMessage(getString(R.string.SyncGateway) + " - 8/9");
                }
            } else if (progress.equals("syncSettings")) {
                if (!isDone) {
                    mDlgProgress.setMessage(getString(R.string.SyncGateway) + " - 9/9");
                }
            }
        }
    }

    /**
     * Syncs gateway data into the local datastore: registers SyncRemoteReceiver, shows a
     * cancellable wait, and on a worker thread checks the database and sends three service intents
     * in order. Each tick checks the completion flag; the first time it is set, the state cleans
     * up and finishes the activity.
     */
    private class SyncGatewayState extends ConnectGatewayState {
        private String mGatewayName = "";
        private boolean m_startMainActivity = false;

        SyncGatewayState(String strGatewayName) {
            mGatewayName = strGatewayName;
        }
        @Override
        public void activate(ConnectGatewayState prevState) {
            super.activate(prevState);
            // Cleared so a cancel from an earlier sync does not block this run's success
            // broadcast.
            m_bIsUserCancel = false;
            if (GlobalProperty.USE_SMART_LINK) {
                mAddwifi.setVisibility(View.VISIBLE);
            } else {
                mAddwifi.setVisibility(View.INVISIBLE);
            }
            mPlusContent.setVisibility(View.GONE);
            mGatewayListContent.setVisibility(View.GONE);

            mAddwifi.setVisibility(View.VISIBLE);
            mButtonLayout.setVisibility(View.INVISIBLE);
            mGatewayList.setVisibility(View.GONE);
            mMessage.setVisibility(View.INVISIBLE);
            m_syncGatewayCompleted.set(false);
            m_syncRemoteReceiver = new SyncRemoteReceiver();
            // Matches the syncRemote broadcast action that SyncRemoteReceiver reads.
            IntentFilter filter = new IntentFilter("com.teltario.zhenaudi.datastore.DatastoreService.syncRemote");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            registerReceiver(m_syncRemoteReceiver, filter);
            // Closing the smart-link wait also ends the smart-link polling loops, which keep
            // running only while that dialog shows.
            ZenDialogHelp.DestroyProgressDialog(mDlgProgressFroSmartLinkWithCancel);
            ZenDialogHelp.showProgressDialogWithCancel(mContext, mDlgProgress,
                    getString(R.string.SyncGateway), new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface di, int arg1) {
                    // Cancelling marks the cancel so a late success is ignored, asks the service
                    // to stop syncing, and shows the fail layout whose retry re-activates this
                    // state.
                    m_bIsUserCancel = true;
                    syncRemoteCancel();
                    planConnectFailLayout(mGatewayName, null);
                }
            });

            // start sync remote service
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // An invalid database is reset before the service starts, so the service,
                    // support-list update and sync all work from the reset store, in that order.
                    if (!RemoteDatastore.get().CheckDatabaseValid(GatewayDiscoveryActivity.this)) {
                        RemoteDatastore.get().reset();
                    }
                    startDatastoreService();
                    updateSupportList();
                    syncRemote();
                }
            }).start();
        }
        private void startDatastoreService() {
            Intent intent = new Intent();
            intent.setAction("com.teltario.zhenaudi.datastore.DatastoreService.startDatastoreService");

            intent.setClass(GatewayDiscoveryActivity.this, DatastoreService.class);
            startService(intent);
        }

        private void updateSupportList() {
            Intent serviceIntent = new Intent();
            serviceIntent.setAction("com.teltario.zhenaudi.datastore.DatastoreService.UpdateSupportList");

            serviceIntent.setClass(
                GatewayDiscoveryActivity.this, DatastoreService.class);
            startService(serviceIntent);
        }

        @Override
        public void deactivate() {
            unregisterSyncRemoteReceiver();
        }

        @Override
        public void scan() {
            // The timer can tick again before finish() takes effect, so m_startMainActivity makes
            // the cleanup and finish run only once.
            if (m_syncGatewayCompleted.get() && !m_startMainActivity) {
                m_startMainActivity = true;
                unregisterSyncRemoteReceiver();
                ZenDialogHelp.DestroyProgressDialog(mDlgProgress);
                Intent intent = new Intent(mContext, MainActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                finish();
            }
        }

        /**
         * Asks DatastoreService to cancel the running sync by sending it the cancel action.
         */
        private void syncRemoteCancel() {
            Intent intent = new Intent();
            intent.setAction("com.teltario.zhenaudi.datastore.DatastoreService.syncRemoteCancel");

            intent.setClass(GatewayDiscoveryActivity.this, DatastoreService.class);
            startService(intent);
        }

        /**
         * Starts the remote sync whose progress and result come back as broadcasts to
         * SyncRemoteReceiver.
         */
        private void syncRemote() {
            Intent intent = new Intent();
            intent.setAction("com.teltario.zhenaudi.datastore.DatastoreService.syncRemote");

            intent.setClass(GatewayDiscoveryActivity.this, DatastoreService.class);
            startService(intent);
        }

    }
}
