/*
 * Shows the smart-home actions that involve one device, taken from the "device_id" argument, as a
 * list with an empty-state panel. A background task reads every action from the remote datastore,
 * keeps those whose source or target id matches the device, and hands them to a responder that
 * refills the adapter and switches which views are visible. A refresh starts the datastore sync
 * service behind a progress dialog. The receiver registered while resumed then reloads the list
 * and closes the dialog.
 */
package com.teltario.zhenaudi;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.teltario.zhenaudi.adapter.ListActionAdapterInDevice;
import com.teltario.zhenaudi.datastore.DatastoreService;
import com.teltario.zhenaudi.datastore.RemoteDatastore;
import com.teltario.zhenaudi.datastore.SmartHomeAction;
import com.teltario.zhenaudi.datastore.SmartHomeDevice;
import com.teltario.zhenaudi.dialog.ZenDialogHelp;
import com.teltario.zhenaudi.task.AsyncGatewayAccessResponder;
import com.teltario.zhenaudi.task.GatewayAccessTask;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class HomeActionInDeviceFragment extends BaseFragment {
    private static final String LOG_TAG = HomeActionInDeviceFragment.class.getSimpleName();

    private LinearLayout mLnlAction;
    private ListView mLstAction;
    private ListActionAdapterInDevice m_actionAdapter = null;
    /**
     * Defaults to -1 when the argument is absent, which then also matches actions with a null
     * source or target, because access maps a missing device to -1.
     */
    private int mDeviceId;

    private MyBroadcastReceiver myBroadcastReceiver;
    /**
     * Kept so updateUI can tell whether a load is still running; a new task replaces it only once
     * this one has finished.
     */
    private DBCtrlGetHATask mRefreshTask = null;
    ProgressDialog mDlgProgress = null;
    private LinearLayout mlnActionNull;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mDeviceId = getArguments().getInt("device_id", -1);
        myBroadcastReceiver = new MyBroadcastReceiver();
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater,
            ViewGroup container,
            Bundle savedInstanceState
    ) {
        View rootView = inflater.inflate(
                R.layout.fragment_device_home_action,
                container,
                false
        );
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initView();
        initData();
        initListener();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pairs with the registration in onResume, so sync broadcasts arriving while paused are
        // not delivered here.
        getActivity().unregisterReceiver(myBroadcastReceiver);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Same action string that syncRemote puts on the service intent; the receiver reacts only
        // to broadcasts carrying it.
        IntentFilter zenFilter = new IntentFilter("com.teltario.zhenaudi.datastore.DatastoreService.syncRemote");
        zenFilter.addCategory(Intent.CATEGORY_DEFAULT);
        getActivity().registerReceiver(myBroadcastReceiver, zenFilter);
        // On first start, initData has already started a load, so this call is skipped if that
        // task has not finished.
        updateUI();
    }

    /**
     * Looks views up through the activity's hierarchy, which is why it runs from onActivityCreated
     * rather than onCreateView.
     */
    private void initView() {
        mDlgProgress = new ProgressDialog(getActivity());
        mLnlAction = (LinearLayout)getActivity().findViewById(R.id.linear_layout_home_action1);
        mLstAction = (ListView) getActivity().findViewById(R.id.lst_action_device);
        mlnActionNull = (LinearLayout)getActivity().findViewById(R.id.list_action_null);
        mlnActionNull.setVisibility(View.GONE);
        // The empty panel is stretched to fill its parent, so when shown it takes the space the
        // hidden list leaves.
        ViewGroup.LayoutParams params = mlnActionNull.getLayoutParams();
        params.height = ViewGroup.LayoutParams.MATCH_PARENT;
        mlnActionNull.setLayoutParams(params);
    }

    private void initListener() {

    }

    /**
     * The adapter starts empty and is filled only by the task's onSuccess, which also decides
     * between the list and the empty panel.
     */
    private void initData() {
        ArrayList<SmartHomeAction> autoList = new ArrayList<>();
        m_actionAdapter = new ListActionAdapterInDevice(
                getActivity(),
                R.layout.row_action_card_in_device,
                autoList
        );
        mLstAction.setAdapter(m_actionAdapter);
        updateUI();
    }

    /**
     * Shows exactly one of the list and the empty panel, based on the adapter's current count.
     */
    private void checkNullActionUi() {
        if (m_actionAdapter.getCount() == 0) {
            mlnActionNull.setVisibility(View.VISIBLE);
            mLstAction.setVisibility(View.GONE);
        } else {
            mLstAction.setVisibility(View.VISIBLE);
            mlnActionNull.setVisibility(View.GONE);
        }
    }

    private void updateUI() {
        // Starts a load only if none exists or the last one has finished, so overlapping calls
        // from onResume, initData and the receiver create at most one running task.
        if (mRefreshTask == null || mRefreshTask.getStatus() == AsyncTask.Status.FINISHED) {
            final Activity activity = getActivity();
            // A detached fragment has no activity, so no load is started.
            if (activity == null) {
                return;
            }
            mRefreshTask = new DBCtrlGetHATask(
                    HomeActionInDeviceFragment.this,
                    activity,
                    false,
                    new AsyncGatewayAccessResponder<ArrayList<SmartHomeAction>>() {
                        @Override
                        public void onSuccess(ArrayList<SmartHomeAction> actions) {
                            m_actionAdapter.clear();
                            m_actionAdapter.addAll(actions);
                            m_actionAdapter.notifyDataSetChanged();
                            boolean hasAction = (actions.size() > 0);
                            // These ids are looked up on the whole activity and may not exist in
                            // its layout; each null check skips the view that is absent.
                            View actionLayout = activity.findViewById(R.id.action_layout);
                            View lstHomeAction = activity.findViewById(R.id.lst_home_action);
                            View actionEmpty = activity.findViewById(R.id.action_empty);
                            if (actionLayout != null) {
                                actionLayout.setVisibility(hasAction ? View.VISIBLE : View.GONE);
                            }
                            if (lstHomeAction != null) {
                                lstHomeAction.setVisibility(hasAction ? View.VISIBLE : View.GONE);
                            }
                            if (actionEmpty != null) {
                                actionEmpty.setVisibility(hasAction ? View.GONE : View.VISIBLE);
                            }
                            checkNullActionUi();
                        }
                    }
            );
            // The argument reaches access as uid, which the filtering does not use.
            mRefreshTask.execute(1);
        }
    }

    public static class DBCtrlGetHATask
            extends GatewayAccessTask<Integer, ArrayList<SmartHomeAction> > {

        /**
         * Held weakly so a pending task does not keep a destroyed fragment alive.
         */
        private final WeakReference<HomeActionInDeviceFragment> mWeakFragment;

        public DBCtrlGetHATask(
                HomeActionInDeviceFragment fragment,
                Activity activity,
                boolean isInRetry,
                AsyncGatewayAccessResponder<ArrayList<SmartHomeAction> > responder
        ) {
            super(activity, isInRetry, responder);
            mWeakFragment = new WeakReference<>(fragment);
        }

        @Override
        protected ArrayList<SmartHomeAction> access(Activity context, Integer uid) {
            HomeActionInDeviceFragment fragment = mWeakFragment.get();
            if (fragment == null) {
                // With the fragment gone there is no device id to filter by, so no list is
                // produced.
                return null;
            }
            ArrayList<SmartHomeAction> temp = new ArrayList<>();

            ArrayList<SmartHomeAction> allhomeaction = RemoteDatastore.get().getAllHomeActions();

            for (int i = 0; i < allhomeaction.size(); i++) {
                SmartHomeAction action = allhomeaction.get(i);
                SmartHomeDevice source = action.getSource();
                SmartHomeDevice target = action.getTarget();
                int sourceId = source != null ? source.getId() : -1;
                int targetId = (target != null) ? target.getId() : -1;
                // For device 5, an action from 5 to 9 is kept, as is one with no source and target
                // 5; an action from 3 to 9 is dropped.
                if (sourceId == fragment.mDeviceId || targetId == fragment.mDeviceId) {
                    temp.add(action);
                }
            }

            // Second pass over the kept actions only; an action missing either end is left
            // unchanged.
            for(SmartHomeAction action : temp) {
                SmartHomeDevice source = action.getSource();
                SmartHomeDevice target = action.getTarget();
                if(source != null && target != null) {
                    boolean isVirtualDevice = SmartHomeDevice.isVirtualDevice(target.getId());

                    // Only virtual targets are moved, and a target with id 17 is excluded.
                    if (isVirtualDevice && target.getId() != 17) {
                        // place a virtual target in its source device's place
                        target.setPlace(source.getPlace().getId());
                    }
                }
            }

            return temp;
        }
    }

    /**
     * Uses the activity field from the base class; the service is started with the action the
     * receiver listens for.
     */
    private void syncRemote(){
        Intent intent = new Intent();
        intent.setAction("com.teltario.zhenaudi.datastore.DatastoreService.syncRemote");
        intent.setClass(m_activity, DatastoreService.class);
        m_activity.startService(intent);
    }

    public class MyBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Reloads the list after a sync, then closes the dialog that onRefresh opened.
            updateUI();
            ZenDialogHelp.DestroyProgressDialog(mDlgProgress);
        }
    };

    @Override
    public void onRefresh(View view) {
        // The dialog stays open until the sync broadcast reaches the receiver, which is the only
        // place it is closed.
        ZenDialogHelp.showProgressDialog(getActivity(), mDlgProgress, R.string.Please_wait);
        syncRemote();
    }
}
