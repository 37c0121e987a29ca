/*
 * Shows two lists of home actions: a main-switch list at the top and a general action list below
 * it. Each list is loaded by its own background database task and sorted by one sort type stored
 * in preferences, using SortManager. A broadcast receiver listens for the same action string that
 * syncRemote puts on its DatastoreService intent, and on each broadcast it reloads both lists.
 * Toggling a row's switch sends an UpdateHomeActionTask, and a successful update starts syncRemote
 * on a new thread. The receiver is registered in onResume, removed in onPause, removed when a
 * switch gesture starts, and registered again when the gesture ends.
 */
package com.teltario.zhenaudi;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.teltario.zhenaudi.adapter.ListActionAdapter;
import com.teltario.zhenaudi.adapter.ListActionAdapterInMainSwitch;
import com.teltario.zhenaudi.adapter.OnDeviceSwitchListener;
import com.teltario.zhenaudi.adapter.OnSensorClickListener;
import com.teltario.zhenaudi.common.HG100Define;
import com.teltario.zhenaudi.common.SmartHomePreference;
import com.teltario.zhenaudi.datastore.DatastoreService;
import com.teltario.zhenaudi.datastore.RemoteDatastore;
import com.teltario.zhenaudi.datastore.SmartHomeAction;
import com.teltario.zhenaudi.datastore.SmartHomeDevice;
import com.teltario.zhenaudi.datastore.SmartHomeScene;
import com.teltario.zhenaudi.dialog.JsCustomDialog;
import com.teltario.zhenaudi.dialog.ZenDialogHelp;
import com.teltario.zhenaudi.task.AsyncGatewayAccessResponder;
import com.teltario.zhenaudi.task.AsyncGatewayControlResponder;
import com.teltario.zhenaudi.task.DBCtrlGetHATask;
import com.teltario.zhenaudi.task.DBCtrlGetHATask_MainSwitch;
import com.teltario.zhenaudi.task.UpdateHomeActionTask;

import java.util.ArrayList;
import java.util.Comparator;

public class HomeActionFragment extends BaseFragment {
    int mActionId;
    private ListView mLstAction = null;
    private ListView mLstAction_mainSwitch = null;
    /**
     * Starts as an adapter over an empty list in initData. Each load callback clears it, refills
     * it and sorts it, so its contents always mirror the latest completed query.
     */
    private ListActionAdapter m_actionAdapter = null;
    private ListActionAdapterInMainSwitch m_mainSwitchAdapter = null;
    private Activity mActivity = null;
    /**
     * Created once in initView and reused. onRefresh shows it, and the broadcast receiver
     * dismisses it after every sync broadcast.
     */
    ProgressDialog mDlgProgress = null;
    private SmartHomePreference mPreference;
    /**
     * Holds the last task started by updateUI, so a new query is started only when none is pending
     * or running. The tasks started in initData are not kept here.
     */
    private DBCtrlGetHATask mRefreshTask = null;
    private DBCtrlGetHATask_MainSwitch mRefreshTask_MS = null;
    private MyBroadcastReceiver myBroadcastReceiver;
    private TextView mTextWhen;
    private TextView mTextThen;
    private TextView mTextWhen_mainSwitch;
    private LinearLayout mMainSwitchLayout;
    private JsCustomDialog mDialog = null;

    /**
     * Records whether myBroadcastReceiver is currently registered with the activity. onPause
     * unregisters only when this is true, which prevents a second unregister after a switch
     * gesture has already removed the receiver.
     */
    private boolean mReceiverRegistered = false;

    actionHolder m_source = new actionHolder(); // our action (source is device,
                                                // value is action)
    public class MyBroadcastReceiver extends BroadcastReceiver {
        public void onReceive(Context context, Intent intent) {
            updateUI_MS();
            updateUI();
            ZenDialogHelp.DestroyProgressDialog(mDlgProgress);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The receiver is created once here, so every register and unregister call in this class
        // acts on the same instance.
        super.onCreate(savedInstanceState);
        myBroadcastReceiver = new MyBroadcastReceiver();
    }

    @Override
    public void onResume() {
        super.onResume();
        updateUI_MS();
        updateUI();
        // Uses the same action string that syncRemote sets on its service intent, so this receiver
        // and that call are paired by this text.
        IntentFilter intentFilter = new IntentFilter(
                "com.teltario.zhenaudi.datastore.DatastoreService.syncRemote");
        intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
        // The receiver is registered against the host activity, so each unregister call must also
        // go through getActivity().
        getActivity().registerReceiver(myBroadcastReceiver, intentFilter);
        mReceiverRegistered = true;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Skips unregistering when a switch gesture has already removed the receiver. The flag is
        // then cleared in either case.
        if (mReceiverRegistered)
            getActivity().unregisterReceiver(myBroadcastReceiver);
        mReceiverRegistered = false;
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // Only inflates the layout here. All view lookups happen later, in onActivityCreated,
        // through the activity.
        return inflater.inflate(R.layout.fragment_home_action, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // initView must run first because the init methods use mActivity and mPreference. The
        // adapters must exist before the listener methods attach to them. The initData tasks are
        // not stored in mRefreshTask or mRefreshTask_MS, so updateUI and updateUI_MS here each
        // start their own query as well.
        super.onActivityCreated(savedInstanceState);
        initView();
        initData();
        intiListener();
        initData_mainSwitch();
        intiListener_MainSwitch();
        updateUI();
        updateUI_MS();
    }

    /**
     * Finds the views through the activity rather than through the fragment's own view, so the
     * inflated layout must already be attached. It is attached by the time onActivityCreated runs.
     */
    private void initView() {
        mActivity = getActivity();
        mDlgProgress = new ProgressDialog(getActivity());
        mLstAction = (ListView) mActivity.findViewById(R.id.lst_home_action);
        mLstAction_mainSwitch = (ListView) mActivity
                .findViewById(R.id.lst_main_switch);
        mPreference = new SmartHomePreference(mActivity);
        mMainSwitchLayout = (LinearLayout) mActivity
                .findViewById(R.id.main_switch_layout);
    }

    /**
     * Attaches an empty adapter first so the list exists before the query returns. The query's
     * callback then fills the adapter and sets which of the list and the empty view is shown.
     */
    private void initData() {
        ArrayList<SmartHomeAction> actions = new ArrayList<SmartHomeAction>();
        m_actionAdapter = new ListActionAdapter(mActivity,
                R.layout.row_action_card, actions);

        mLstAction = (ListView) mActivity.findViewById(R.id.lst_home_action);
        mLstAction.setAdapter(m_actionAdapter);
        mTextWhen = (TextView) mActivity.findViewById(R.id.textViewWhen);
        mTextThen = (TextView) mActivity.findViewById(R.id.textViewThen);
        
        new DBCtrlGetHATask(mActivity, false,
                new AsyncGatewayAccessResponder<ArrayList<SmartHomeAction>>() {

                    @Override
                    public void onSuccess(ArrayList<SmartHomeAction> response) {
                        // The adapter is cleared before refilling, so rows are replaced rather
                        // than appended. The stored sort type is then applied, which keeps the
                        // user's chosen order across reloads.
                        m_actionAdapter.clear();
                        m_actionAdapter.addAll(response);
                        m_actionAdapter
                                .sort(new SortManager(mPreference
                                        .getHomeActionSortType(mActivity)));
                        m_actionAdapter.notifyDataSetChanged();
                        
                        // This is true when any action was returned. Example: 0 actions hides
                        // lst_home_action and shows action_empty; 3 actions shows the list and
                        // hides action_empty.
                        boolean bHasMainSwitch = (response.size() > 0);
                        View actionTitle = (View) mActivity.findViewById(R.id.action_layout);
                        View actionList = (View) mActivity.findViewById(R.id.lst_home_action);     
                        View emptyView = (View)mActivity.findViewById(R.id.action_empty);
                        
                        // Each findViewById result may be null, and a null view is simply skipped.
                        if(actionTitle != null)
                            actionTitle.setVisibility(bHasMainSwitch ? View.VISIBLE : View.VISIBLE);
                        
                        if(actionList != null)
                            actionList.setVisibility(bHasMainSwitch ? View.VISIBLE : View.GONE);
                        
                        if(emptyView != null)
                        	emptyView.setVisibility(bHasMainSwitch ? View.GONE : View.VISIBLE);
                               
                    }

                }).execute(1);

    }

    /**
     * Follows the same load pattern as initData, but for the main-switch list. This list has no
     * empty view: when the query returns nothing, both the header and the list are hidden.
     */
    private void initData_mainSwitch() {
        ArrayList<SmartHomeAction> actions = new ArrayList<SmartHomeAction>();
        m_mainSwitchAdapter = new ListActionAdapterInMainSwitch(mActivity,
                R.layout.row_action_card_main_switch, actions);
        mLstAction_mainSwitch = (ListView) mActivity
                .findViewById(R.id.lst_main_switch);
        mLstAction_mainSwitch.setAdapter(m_mainSwitchAdapter);
        mTextWhen_mainSwitch = (TextView) mActivity.findViewById(R.id.text_main_switch);
        new DBCtrlGetHATask_MainSwitch(mActivity, false,
                new AsyncGatewayAccessResponder<ArrayList<SmartHomeAction>>() {

                    @Override
                    public void onSuccess(ArrayList<SmartHomeAction> response) {
                        m_mainSwitchAdapter.clear();
                        m_mainSwitchAdapter.addAll(response);
                        m_mainSwitchAdapter
                                .sort(new SortManager(mPreference
                                        .getHomeActionSortType(mActivity)));
                        m_mainSwitchAdapter.notifyDataSetChanged();
                        // Example: 0 main-switch actions sets main_switch_layout and
                        // lst_main_switch to GONE; 1 or more sets both to VISIBLE.
                        boolean bHasMainSwitch = (response.size() > 0);
                        View mainSwitchTitle = (View) mActivity.findViewById(R.id.main_switch_layout);
                        View mainSwitchList = (View) mActivity.findViewById(R.id.lst_main_switch);
                        if(mainSwitchTitle != null)                         
                              mainSwitchTitle.setVisibility(bHasMainSwitch ? View.VISIBLE : View.GONE);
                        
                        if(mainSwitchList != null)
                            mainSwitchList.setVisibility(bHasMainSwitch ? View.VISIBLE : View.GONE);                   
                    }

                }).execute(1);

    }

    /**
     * Wires the main-switch header, its rows and its sort label. Every click path here opens
     * HomeActionMainSwitchDetailActivity. Switch toggles update the row's action and then the
     * first main-switch disable action.
     */
    private void intiListener_MainSwitch() {
        mMainSwitchLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mActivity,
                        HomeActionMainSwitchDetailActivity.class);
                // A header click always passes 0 as ACTION_ID.
                intent.putExtra("ACTION_ID", 0);
                // Called before every startActivity in this fragment.
                MainActivity.setStartActyInsdEtrBg();
                startActivity(intent);

            }
        });

        // Any click on a main switch row opens the main switch detail page

        m_mainSwitchAdapter
                .setOnSensorClickListener(new OnSensorClickListener() {

                    @Override
                    public void onSensorClick(int position) {
                        Intent intent = new Intent(mActivity,
                                HomeActionMainSwitchDetailActivity.class);
                        // Passes the row's position in the sorted adapter as ACTION_ID, not
                        // action.getId().
                        intent.putExtra("ACTION_ID", position);
                        MainActivity.setStartActyInsdEtrBg();
                        startActivity(intent);
                    }

                    @Override
                    public void onDeviceDidClick(SmartHomeDevice device) {
                        Intent intent = new Intent(mActivity,
                                HomeActionMainSwitchDetailActivity.class);
                        intent.putExtra("ACTION_ID", 0);
                        MainActivity.setStartActyInsdEtrBg();
                        startActivity(intent);
                    }

                    @Override
                    public void onSceneDidClick(SmartHomeScene scene) {
                        Intent intent = new Intent(mActivity,
                                HomeActionMainSwitchDetailActivity.class);
                        intent.putExtra("ACTION_ID", 0);
                        MainActivity.setStartActyInsdEtrBg();
                        startActivity(intent);
                    }

                });

        m_mainSwitchAdapter
                .setOnSwichClickListener(new OnDeviceSwitchListener() {

                    @Override
                    public void onDeviceDidSwitch(int position, boolean isOn) {
                    }

                    @Override
                    public void onDeviceSwitch(int position, int value) {
                    }

                    // While the receiver is unregistered, a sync broadcast cannot run updateUI or
                    // updateUI_MS. Those calls would clear and refill the adapters underneath the
                    // row being switched.
                    @Override
                    public void onDeviceStartSwitch() {
                        getActivity().unregisterReceiver(myBroadcastReceiver);
                        mReceiverRegistered = false;
                    }

                    // Registers again with the same action and category as onResume, so that sync
                    // results resume refreshing both lists once the gesture ends. A gesture that
                    // ends while the fragment is paused leaves the registration to onResume.
                    @Override
                    public void onDeviceEndSwitch() {
                        if (!isResumed())
                            return;
                        IntentFilter intentFilter = new IntentFilter(
                                "com.teltario.zhenaudi.datastore.DatastoreService.syncRemote");
                        intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
                        getActivity().registerReceiver(myBroadcastReceiver,
                                intentFilter);
                        mReceiverRegistered = true;
                    }

                    // Sets trigerEvent on the value params before building the update; the first
                    // update passes action.getValueParams() again, and the second passes this same
                    // value object. Nothing is sent when the source or target is null or the
                    // source id is -1.
                    @Override
                    public void onDeviceSwitch(int position, boolean isOn) {
                        // The position indexes the adapter in its current sorted order, so it
                        // selects the same row the user touched.
                        SmartHomeAction action = m_mainSwitchAdapter
                                .getItem(position);
                        if (action.getSource() == null || action.getTarget() == null)
                            return;
                        int nSourceId = action.getSource().getId();
                        int nTargetId = action.getTarget().getId();
                        int nActionId = action.getId();
                        SmartHomeDevice.ValueParams value = action
                                .getValueParams();
                        value.trigerEvent = "(22,8)";
                        if (-1 != nSourceId) {
                            // Runs asynchronously. The disable-action update below is started
                            // right after it without waiting for its result.
                            UpdateHomeActionTask getAllActionsTask = new UpdateHomeActionTask(
                                    getActivity(),
                                    new AsyncGatewayControlResponder() {

                                        @Override
                                        public void onSuccess() {
                                            // Do sync with remote gateway to
                                            // apply changed settings
                                            new Thread(new Runnable() {
                                                public void run() {
                                                    syncRemote();
                                                }
                                            }).start();
                                        }

                                        @Override
                                        public void onFailure() {
                                            // A failure only shows a toast and writes a debug log.
                                            // There is no retry, and no sync is started.
                                            Toast.makeText(mActivity,
                                                    R.string.update_fail,
                                                    Toast.LENGTH_SHORT).show();
                                            Log.d("UpdateHomeActionTask",
                                                    "UpdateHomeActionTask fail");
                                        }

                                    });
                            // Update Device Action
                            getAllActionsTask
                                    .execute(new UpdateHomeActionTask.HomeActionInfo(
                                            nSourceId,
                                            nTargetId,
                                            nActionId, action.getValueParams(),
                                            action.getControlParams(), isOn));
                            // Only the first entry of this list is updated, using the same source
                            // id, on/off state and control params. Example: disable actions with
                            // ids 12 and 15 lead to an update of action 12 only. An empty list
                            // means only the first update is sent.
                            ArrayList<SmartHomeAction> allDisableMainSwitchActions = RemoteDatastore
                                    .get().getAllMainSwitchDisableHomeActions();
                            if (allDisableMainSwitchActions.size() != 0) {
                                int nDisableActionId = allDisableMainSwitchActions
                                        .get(0).getId();
                                // Update the first main switch disable action
                                UpdateHomeActionTask getAllActionsTaskDisable = new UpdateHomeActionTask(
                                        getActivity(),
                                        new AsyncGatewayControlResponder() {

                                            @Override
                                            public void onSuccess() {
                                                // Do sync with remote gateway
                                                // to apply changed settings
                                                new Thread(new Runnable() {
                                                    public void run() {
                                                        syncRemote();
                                                    }
                                                }).start();
                                            }

                                            @Override
                                            public void onFailure() {
                                                Toast.makeText(mActivity,
                                                        R.string.update_fail,
                                                        Toast.LENGTH_SHORT)
                                                        .show();
                                                Log.d("UpdateHomeActionTask",
                                                        "UpdateHomeActionTask fail");
                                            }

                                        });
                                // The target id here is the fixed value 67 rather than an id read
                                // from an action. The value object is the one whose trigerEvent
                                // was set above. If both updates succeed, each one starts its own
                                // sync.
                                getAllActionsTaskDisable
                                        .execute(new UpdateHomeActionTask.HomeActionInfo(
                                                nSourceId,
                                                67,
                                                nDisableActionId, value, action
                                                        .getControlParams(),
                                                isOn));
                            }
                        }
                    }

                });

        // Toggle sorting by source cluster id
        mTextWhen_mainSwitch.setOnClickListener(new View.OnClickListener() {
            // Flips between descending (1) and ascending (0) source-cluster order. Any stored
            // value other than 1 becomes 1. Example: a stored 2 becomes 1, and a stored 1 becomes
            // 0.
            public void onClick(View view) {
                int nSortType = mPreference.getHomeActionSortType(mActivity);
                int nNewSortType = 1;
                if (nSortType == 1) {
                    nNewSortType = 0;
                }
                // The preference is shared with the action list, so that list also uses the new
                // type the next time it loads. Only the main-switch adapter is re-sorted now.
                mPreference.setHomeActionSortType(mActivity, nNewSortType);
                m_mainSwitchAdapter.sort(new SortManager(nNewSortType));
                m_mainSwitchAdapter.notifyDataSetChanged();
            }
        });

    }

    /**
     * Wires the lower action list. A row click opens HomeActionAddActivity with the row's list
     * position, switch toggles send one update each, and the When and Then labels change the
     * stored sort type.
     */
    private void intiListener() {
        // Clicking an action opens it for editing

        m_actionAdapter.setOnSensorClickListener(new OnSensorClickListener() {

            @Override
            public void onSensorClick(int position) {
                Intent intent = new Intent(mActivity,
                        HomeActionAddActivity.class);
                intent.putExtra("ACTION_ID", position);
                MainActivity.setStartActyInsdEtrBg();
                startActivity(intent);
            }

            @Override
            public void onDeviceDidClick(SmartHomeDevice device) {

            }

            @Override
            public void onSceneDidClick(SmartHomeScene scene) {

            }

        });

        m_actionAdapter.setOnSwichClickListener(new OnDeviceSwitchListener() {

            @Override
            public void onDeviceDidSwitch(int position, boolean isOn) {
            }

            @Override
            public void onDeviceSwitch(int position, int value) {
            }

            // Same pairing as in the main-switch list. The receiver stays off until
            // onDeviceEndSwitch or onResume registers it again.
            @Override
            public void onDeviceStartSwitch() {
                getActivity().unregisterReceiver(myBroadcastReceiver);
                mReceiverRegistered = false;
            }

            @Override
            public void onDeviceEndSwitch() {
                // If the gesture ends while the fragment is paused, registration is left to
                // onResume.
                if (!isResumed())
                    return;
                IntentFilter intentFilter = new IntentFilter(
                        "com.teltario.zhenaudi.datastore.DatastoreService.syncRemote");
                intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
                getActivity().registerReceiver(myBroadcastReceiver,
                        intentFilter);
                mReceiverRegistered = true;
            }

            // Unlike the main-switch handler, this one requires both the source id and the target
            // id to differ from -1. It passes the action's value params unchanged and sends
            // exactly one update.
            @Override
            public void onDeviceSwitch(int position, boolean isOn) {
                SmartHomeAction action = m_actionAdapter.getItem(position);
                SmartHomeDevice sourceDevice = action.getSource();
                SmartHomeDevice targetDevice = action.getTarget();
                if (sourceDevice == null || targetDevice == null) {
                    return;
                }
                int nSourceId = action.getSource().getId();
                int nTargetId = action.getTarget().getId();
                int nActionId = action.getId();
                if (-1 != nSourceId && -1 != nTargetId) {
                    UpdateHomeActionTask getAllActionsTask = new UpdateHomeActionTask(
                            getActivity(), new AsyncGatewayControlResponder() {

                                @Override
                                public void onSuccess() {
                                    // Do sync with remote gateway to apply
                                    // changed settings
                                    new Thread(new Runnable() {
                                        public void run() {
                                            syncRemote();
                                        }
                                    }).start();
                                }

                                @Override
                                public void onFailure() {
                                    Toast.makeText(mActivity,
                                            R.string.update_fail,
                                            Toast.LENGTH_SHORT).show();
                                    Log.d("UpdateHomeActionTask",
                                            "UpdateHomeActionTask fail");
                                }

                            });

                    getAllActionsTask.execute(new UpdateHomeActionTask.HomeActionInfo(nSourceId,
                            nTargetId, nActionId, action.getValueParams(),
                            action.getControlParams(), isOn));

                }

            }

        });

        // Toggle sorting by source cluster id
        mTextWhen.setOnClickListener(new View.OnClickListener() {
            // Uses the same toggle as the main-switch label: 1 becomes 0, and anything else
            // becomes 1. It writes the shared preference and re-sorts only this adapter.
            public void onClick(View view) {
                int nSortType = mPreference.getHomeActionSortType(mActivity);
                int nNewSortType = 1;
                if (nSortType == 1) {
                    nNewSortType = 0;
                }
                mPreference.setHomeActionSortType(mActivity, nNewSortType);
                m_actionAdapter.sort(new SortManager(nNewSortType));
                m_actionAdapter.notifyDataSetChanged();
            }
        });

        // Toggle sorting by target cluster id
        mTextThen.setOnClickListener(new View.OnClickListener() {
            // Toggles between descending (3) and ascending (2) target-cluster order. Any other
            // stored value becomes 3. Example: 0 becomes 3, 3 becomes 2, and 2 becomes 3.
            public void onClick(View view) {
                int nSortType = mPreference.getHomeActionSortType(mActivity);
                int nNewSortType = 3;
                if (nSortType == 3) {
                    nNewSortType = 2;
                }
                mPreference.setHomeActionSortType(mActivity, nNewSortType);
                m_actionAdapter.sort(new SortManager(nNewSortType));
                m_actionAdapter.notifyDataSetChanged();
            }
        });
    }

    @Override
    public void onAdd(View view) {
        // Passes no ACTION_ID extra, unlike the row-click path that also opens this activity.
        Intent intent = new Intent(mActivity, HomeActionAddActivity.class);
        MainActivity.setStartActyInsdEtrBg();
        startActivity(intent);
    }

    @Override
    public void onRefresh(View view) {
        //For manual refresh, we still show progress dialog
        ZenDialogHelp.showProgressDialog(getActivity(), mDlgProgress,
                R.string.Please_wait);
        syncRemote();
    }

    @Override
    public void onInformation(View view) {
        ZenDialogHelp.showInformationDialog(getActivity());
    }

    /**
     * The intent names both the service class and the action, and it uses m_activity rather than
     * mActivity. It is called from the UI thread through onRefresh and from the worker threads
     * started by the update callbacks.
     */
    private void syncRemote() {
        Intent service = new Intent();
        service.setAction("com.teltario.zhenaudi.datastore.DatastoreService.syncRemote");
        service.setClass(m_activity, DatastoreService.class);
        m_activity.startService(service);
    }

    /**
     * A call that arrives while a query is pending or running is dropped, not queued. Example: two
     * broadcasts close together usually produce one query, and a change made after that query
     * started appears only on the next call.
     */
    public void updateUI() {
        if (mRefreshTask == null
                || mRefreshTask.getStatus() == AsyncTask.Status.FINISHED) {
            // only create new task when there is no one, or the old one's
            // status is FINISHED
            mRefreshTask = new DBCtrlGetHATask(mActivity, false,
                    new AsyncGatewayAccessResponder<ArrayList<SmartHomeAction>>() {

                        @Override
                        public void onSuccess(
                                ArrayList<SmartHomeAction> response) {
                            m_actionAdapter.clear();
                            m_actionAdapter.addAll(response);
                            m_actionAdapter
                                    .sort(new SortManager(mPreference
                                            .getHomeActionSortType(mActivity)));
                            m_actionAdapter.notifyDataSetChanged();
                            // Applies the same visibility rules as the load callback in initData.
                            boolean bHasMainSwitch = (response.size() > 0);
                            View actionTitle = (View)mActivity.findViewById(R.id.action_layout);
                            View actionList = (View)mActivity.findViewById(R.id.lst_home_action);
                            View emptyView = (View)mActivity.findViewById(R.id.action_empty);
          
                            if(actionTitle != null)                      
                               actionTitle.setVisibility(bHasMainSwitch ? View.VISIBLE : View.VISIBLE);                          
                            
                            if(actionList != null)
                                actionList.setVisibility(bHasMainSwitch ? View.VISIBLE : View.GONE);                
                            
                            if(emptyView != null)
                            	emptyView.setVisibility(bHasMainSwitch ? View.GONE : View.VISIBLE);          
                        }

                    });
            mRefreshTask.execute(1);
        }
    }

    /**
     * Follows the same guard as updateUI, but uses mRefreshTask_MS and the main-switch query, so
     * the two kinds of reload never block each other.
     */
    public void updateUI_MS() {
        if (mRefreshTask_MS == null
                || mRefreshTask_MS.getStatus() == AsyncTask.Status.FINISHED) {
            // only create new task when there is no one, or the old one's
            // status is FINISHED
            mRefreshTask_MS = new DBCtrlGetHATask_MainSwitch(mActivity, false,
                    new AsyncGatewayAccessResponder<ArrayList<SmartHomeAction>>() {

                        @Override
                        public void onSuccess(
                                ArrayList<SmartHomeAction> response) {
                            m_mainSwitchAdapter.clear();
                            m_mainSwitchAdapter.addAll(response);
                            m_mainSwitchAdapter
                                    .sort(new SortManager(mPreference
                                            .getHomeActionSortType(mActivity)));
                            m_mainSwitchAdapter.notifyDataSetChanged();
                            boolean bHasMainSwitch = (response.size() > 0);
                            View mainSwitchTitle = (View)mActivity.findViewById(R.id.main_switch_layout);
                            View mainSwitchList = (View)mActivity.findViewById(R.id.lst_main_switch);
                            if(mainSwitchTitle != null)
                            {                     
                               mainSwitchTitle.setVisibility(bHasMainSwitch ? View.VISIBLE : View.GONE);
                               
                               //Show the main switch help dialog only once
                               if(mPreference.getShowMainSwitchHelp(m_activity) == false)
                               {
                                   ZenDialogHelp.showInformationDialog(getActivity());
                                   mPreference.setShowMainSwitchHelp(m_activity, true);
                               }
                            }
                            
                            if(mainSwitchList != null)
                                mainSwitchList.setVisibility(bHasMainSwitch ? View.VISIBLE : View.GONE);                   
                        }

                    });
            mRefreshTask_MS.execute(1);
        }
    }

    /**
     * action.getSource() must not be null here. The holder's image, name and place views must
     * already be set, because setDeviceInfo writes to them directly.
     */
    private void updateSourceDevice(SmartHomeAction action) {
        SmartHomeDevice device = action.getSource();
        m_source.devId = device.getId();
        m_source.valueParams = action.getValueParams();
        setDeviceInfo(m_source, device);
    }

    /**
     * A single small-icon size from HG100Define sets the bitmap size and the widths of the name
     * and place labels. Text longer than one line at that width ends in an ellipsis.
     */
    private void setDeviceInfo(actionHolder holder, SmartHomeDevice device) {
        int smallIconSize = HG100Define
                .getSmallIconSize(getActivity().getBaseContext());

        Bitmap bm = device.makeIcon(getActivity().getBaseContext(),
                smallIconSize, HG100Define.ICON_TYPE.Small);
        holder.image.setImageBitmap(bm);
        holder.name.setText(device.getName());
        // The device id becomes the image view's id.
        holder.image.setId(device.getId());
        holder.name.setWidth(smallIconSize);
        holder.name.setSingleLine(true);
        holder.name.setEllipsize(TextUtils.TruncateAt.END);
        holder.name.setTextColor(getActivity().getBaseContext().getResources()
                .getColor(R.color.item_text_small));

        holder.place.setWidth(smallIconSize);
        holder.place.setSingleLine(true);
        holder.place.setEllipsize(TextUtils.TruncateAt.END);
    }

    /**
     * Shows at most one of the two views. Null or empty text hides both. Otherwise isButton picks
     * the Button and hides the TextView, or the other way round. Example: "On" with isButton true
     * shows the button labelled "On".
     */
    private void showActionItem(TextView tv, Button btn, String text,
            boolean isButton) {
        if (TextUtils.isEmpty(text)) {
            tv.setVisibility(View.GONE);
            btn.setVisibility(View.GONE);
            return;
        }

        if (isButton) {
            tv.setVisibility(View.GONE);
            btn.setVisibility(View.VISIBLE);
            btn.setText(text);
        } else {
            btn.setVisibility(View.GONE);
            tv.setVisibility(View.VISIBLE);
            tv.setText(text);
        }
    }

    /**
     * Sort type 0 orders by source cluster id ascending and 1 descending; 2 orders by target
     * cluster id ascending and 3 descending. Integer.compare is used, which cannot overflow the
     * way subtraction can. Example: with ids 6 and 8, type 0 puts 6 first and type 1 puts 8 first.
     */
    class SortManager implements Comparator<SmartHomeAction> {
        private int sortType;

        public SortManager(int sortType) {
            this.sortType = sortType;
        }

        public int compare(SmartHomeAction dev1, SmartHomeAction dev2) {
            int result;
            switch (sortType) {
            case 0:
                result = Integer.compare(dev1.getSourceClusterId(),
                        dev2.getSourceClusterId());
                break;
            case 1:
                result = Integer.compare(dev2.getSourceClusterId(),
                        dev1.getSourceClusterId());
                break;
            case 2:
                result = Integer.compare(dev1.getTargetClusterId(),
                        dev2.getTargetClusterId());
                break;
            case 3:
                result = Integer.compare(dev2.getTargetClusterId(),
                        dev1.getTargetClusterId());
                break;
            // Any other type treats all rows as equal. ArrayAdapter.sort uses a stable sort, so
            // rows keep their current order.
            default:
                result = 0;
            }
            return result;

        }
    }

    /**
     * Holds the views and parameters for one device entry. devId stays -1 until updateSourceDevice
     * copies in a source device id.
     */
    class actionHolder {
        public int devId = -1;
        ImageButton image;
        TextView name;
        TextView place;
        TextView condition1;
        Button edit1;
        Button repeat;
        Button time;
        public SmartHomeDevice.ValueParams valueParams;
        public SmartHomeDevice.ControlParams controlParams;
    }

}
