/*
 * Lets the user pick which home actions belong to one scene, then saves the changes. onCreate
 * reads the scene id and loads the scene's current links as SmartHomeHis records. It then runs
 * DBCtrlGetHisAndAllHaTask to fill mActionsList from RemoteDatastore; the task's callback ticks
 * each action that is already linked and fills the adapter. OK sends checked actions as additions
 * and unchecked-but-linked ones as removals in a ModifyHisTask. The activity closes whether that
 * task succeeds or fails.
 */
package com.teltario.zhenaudi;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import com.teltario.zhenaudi.account.AccountManager;
import com.teltario.zhenaudi.adapter.ListActionAdapterInMainSwitchDetail;
import com.teltario.zhenaudi.common.HomeActionInSceneInfo;
import com.teltario.zhenaudi.datastore.RemoteDatastore;
import com.teltario.zhenaudi.datastore.SmartHomeAction;
import com.teltario.zhenaudi.datastore.SmartHomeDevice;
import com.teltario.zhenaudi.datastore.SmartHomeHis;
import com.teltario.zhenaudi.task.AsyncGatewayAccessResponder;
import com.teltario.zhenaudi.task.AsyncGatewayControlResponder;
import com.teltario.zhenaudi.task.GatewayAccessTask;
import com.teltario.zhenaudi.task.ModifyHisTask;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class SeletctHomeActionsActivity extends BaseActivity {
    private Activity mActivity = null;

    private int mSceneId = -1;

    private ArrayList<SmartHomeAction> mActionsList = new ArrayList<SmartHomeAction>();
    private ArrayList<SmartHomeHis> mHomeActionsinSceneList = new ArrayList<SmartHomeHis>();
    private ListView mHomeactionsListView = null;
    private Button mOkayBtn = null;
    private Button mCancelBtn = null;

    private ListActionAdapterInMainSwitchDetail mActionsAdapter = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_homeactions);
        setTitle(getString(R.string.home_action_choose));
        initData();
        initView();
        initListner();
        updateUI();
    }

    private void initData(){
        mActivity = this;
        mSceneId = getIntent().getIntExtra("SCENE_ID", -1);
        // Loaded in initData, before updateUI starts the list task, so the links are already
        // present when its callback marks checks.
        mHomeActionsinSceneList = AccountManager.getInstance().getGateway().placeSceneGetHomeActionsWait(mActivity, String.valueOf(mSceneId));
    }

    private void initView(){
        mHomeactionsListView = (ListView)findViewById(R.id.select_homeactions_homeactions);
        mOkayBtn = (Button)findViewById(R.id.select_homeactions_ok);
        mCancelBtn = (Button)findViewById(R.id.select_homeactions_cancel);

        // The adapter is built on the first, empty list. The task later replaces the field, so
        // changeLayout copies the new list into the adapter.
        mActionsAdapter = new ListActionAdapterInMainSwitchDetail(mActivity, R.layout.row_action_card, mActionsList);
        mHomeactionsListView.setAdapter(mActionsAdapter);
    }

    private void updateUI(){
        new DBCtrlGetHisAndAllHaTask(mActivity, true, new AsyncGatewayAccessResponder<Boolean>() {
            public void onSuccess(Boolean success) {

                // With no actions the adapter is never filled and the list stays empty.
                if (mActionsList == null || mActionsList.size() == 0) return;
                // When the scene has no links, the checked flags are left as the store returned
                // them.
                if (mHomeActionsinSceneList != null && mHomeActionsinSceneList.size() != 0) {
                    for (int n = 0; n < mActionsList.size(); n++) {
                        // Reset, then set on any match. For example, actions 3, 5 and 8 with links
                        // to 5 and 8 end up as 0, 1, 1.
                        mActionsList.get(n).setChecked(0);//default uncheck
                        for (SmartHomeHis sh : mHomeActionsinSceneList) {
                            if (mActionsList.get(n).getId() == sh.getHomeActionId()) {
                                mActionsList.get(n).setChecked(1);//check
                            }
                        }
                    }
                }

                changeLayout();
            }
        }).execute(1);
    }

    public static class DBCtrlGetHisAndAllHaTask extends GatewayAccessTask<Integer, Boolean> {
        /**
         * Weak, so the task does not keep a finished activity alive.
         */
        private final WeakReference<SeletctHomeActionsActivity> mWeakActivity;

        public DBCtrlGetHisAndAllHaTask(Activity aty, boolean showDlg, AsyncGatewayAccessResponder<Boolean> responder) {
            super(aty, showDlg, responder);
            mWeakActivity = new WeakReference<SeletctHomeActionsActivity>((SeletctHomeActionsActivity) aty);
        }

        @Override
        protected Boolean access(Activity aty, Integer gwId) {
            // Returns false without touching the store once the activity is gone.
            if (mWeakActivity.get() == null) return false;

            ArrayList<SmartHomeAction> actions = RemoteDatastore.get().getAllHomeActions();

            ArrayList<SmartHomeAction> arrActions = new ArrayList<SmartHomeAction>();
            for (SmartHomeAction action : actions) {
                SmartHomeDevice source = action.getSource();
                SmartHomeDevice target = action.getTarget();

                // Runs only when a source exists, and changes the place on the target object that
                // the store returned.
                if (source != null && SmartHomeDevice.isVirtualDevice(target.getId()) && target.getId() != 17) {
                    // Virtual targets take the place of their source device
                    target.setPlace(source.getPlace().getId());
                }

                // Actions whose target id is 17 are left out of the list entirely; the place copy
                // above also skips them.
                if (target.getId() != 17) {
                    arrActions.add(action);
                }
            }
            // Replaces the list instead of filling it, which is why changeLayout must refill the
            // adapter afterwards.
            mWeakActivity.get().mActionsList = arrActions;

            return true;
        }
    }

    private void initListner(){
        mOkayBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                updateHisTable();
            }
        });
        mCancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void changeLayout() {
        mActionsAdapter.clear();
        mActionsAdapter.addAll(mActionsList);
        mActionsAdapter.notifyDataSetChanged();
    }

    private void updateHisTable(){
        ArrayList<HomeActionInSceneInfo> addActionInfoList = new ArrayList<HomeActionInSceneInfo>();
        ArrayList<HomeActionInSceneInfo> updateActionInfoList = new ArrayList<HomeActionInSceneInfo>();
        ArrayList<String> removeIdList = new ArrayList<String>();
        // Adapter rows and mActionsList share one order, because changeLayout copies the list as
        // is. Every checked action is sent as an addition with "1", linked or not. Unchecked
        // actions send every matching link id for removal, and updateActionInfoList stays empty.
        for (int i = 0; i < mActionsList.size(); i++) {
            if (mActionsAdapter.getItem(i).getChecked() == 1) {
                HomeActionInSceneInfo addHomeActionInfo = new HomeActionInSceneInfo(String.valueOf(mActionsList.get(i).getId()), String.valueOf(mSceneId), "1");
                addActionInfoList.add(addHomeActionInfo);
            } else if (mHomeActionsinSceneList != null) {
                for (SmartHomeHis sh : mHomeActionsinSceneList) {
                    if (mActionsList.get(i).getId() == sh.getHomeActionId()) {
                        removeIdList.add(String.valueOf(sh.getId()));
                    }
                }
            }
        }

        ModifyHisTask.HisInfo homeActionInScenes = new ModifyHisTask.HisInfo(mSceneId, addActionInfoList, updateActionInfoList, removeIdList);
        // finish runs on both success and failure, so a failed save closes the screen too.
        new ModifyHisTask(mActivity, true, new AsyncGatewayControlResponder() {
            @Override
            public void onSuccess() {
                finish();
            }

            @Override
            public void onFailure() {
                finish();
            }
        }).execute(homeActionInScenes);
    }
}
