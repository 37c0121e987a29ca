/*
 * Shows the home actions attached to one scene, identified by the SCENE_ID intent extra, as a list
 * of switch cards, or an empty hint when there are none. updateUI fetches the scene's records with
 * GetHisListFromRemoteTask, resolves each one to a SmartHomeAction from SmartHomeSQL and hands the
 * result to changeLayout. It runs on create, on resume, on each matching broadcast and after each
 * switch task. Flipping a switch sends a single status change through ModifyHisTask. The refresh
 * button starts DatastoreService with the syncRemote action, and a receiver registered between
 * onResume and onPause listens for that same action string to reload the list.
 */
package com.teltario.zhenaudi;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.teltario.zhenaudi.adapter.ListActionAdapter;
import com.teltario.zhenaudi.adapter.OnDeviceSwitchListener;
import com.teltario.zhenaudi.common.HomeActionInSceneInfo;
import com.teltario.zhenaudi.datastore.DatastoreService;
import com.teltario.zhenaudi.datastore.SmartHomeAction;
import com.teltario.zhenaudi.datastore.SmartHomeHis;
import com.teltario.zhenaudi.datastore.SmartHomeSQL;
import com.teltario.zhenaudi.dialog.ZenDialogHelp;
import com.teltario.zhenaudi.task.AsyncGatewayAccessResponder;
import com.teltario.zhenaudi.task.AsyncGatewayControlResponder;
import com.teltario.zhenaudi.task.GetHisListFromRemoteTask;
import com.teltario.zhenaudi.task.ModifyHisTask;

import java.util.ArrayList;

public class HomeActionsInSceneActivity extends BaseActivity {

    private Activity mActivity = null;
    private ListView mSelectedHomeActionsListView = null;
    private ImageView mEmptyImage =null;
    private TextView mEmptyHint = null;
    private ArrayList<SmartHomeAction> mSelectedActionsList = new ArrayList<>();
    /**
     * Holds the records from the last successful fetch; onDeviceSwitch searches it for the record
     * id of the action whose switch was flipped, so it must stay in step with the adapter's rows.
     */
    private ArrayList<SmartHomeHis> mHomeActionsinSceneList = new ArrayList<SmartHomeHis>();
    /**
     * Stays -1 when the starting intent carries no SCENE_ID extra; it is passed unchanged to the
     * fetch task and to every modify request.
     */
    private int mSceneId = -1;
    ProgressDialog mDlgProgress = null;
    private ListActionAdapter mHomeActionAdapter = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(this.getString(R.string.home_action_control));
        super.setBarButton(new BarButton[]{BarButton.REFRESH_BUTTON, BarButton.ADD_BUTTON,BarButton.INFORMATION_BUTTON});
        setContentView(R.layout.activity_homeactions_in_scene);
        // initData must run first, because it creates the adapter and receiver that initView and
        // initListener use.
        initData();
        initView();
        initListener();
        // The progress dialog opened here is closed by updateUI's callbacks, on success or on
        // failure.
        ZenDialogHelp.showProgressDialog(mActivity, mDlgProgress, R.string.Please_wait);
        updateUI();
        ZenDialogHelp.showInformationDialog(mActivity, mActivity.getString(R.string.his_popup_hint));
    }

    @Override
    public void onResume() {
        super.onResume();
        updateUI();

        IntentFilter okFilter = new IntentFilter("com.teltario.zhenaudi.datastore.DatastoreService.syncRemote");
        okFilter.addCategory(Intent.CATEGORY_DEFAULT);
        // Registered here and unregistered in onPause, so broadcast-driven reloads happen only
        // while the screen is in the foreground.
        registerReceiver(myBroadcastReceiver,okFilter);
    }

    @Override
    public void onPause(){
        super.onPause();
        mActivity.unregisterReceiver(myBroadcastReceiver);
    }

    public class MyBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            updateUI();
        }
    };
    private MyBroadcastReceiver myBroadcastReceiver;

    @Override
    public void onAdd(View v){

        // The selection screen gets the same scene id so it edits this scene's actions; onResume
        // reloads the list on return.
        Intent i = new Intent(this, SeletctHomeActionsActivity.class);
        i.putExtra("SCENE_ID", mSceneId);
        MainActivity.setStartActyInsdEtrBg();
        startActivity(i);
    }

    @Override
    public void onRefresh(View v){
        ZenDialogHelp.showProgressDialog(mActivity, mDlgProgress, R.string.Please_wait);
        // The progress dialog opened here is closed by updateUI's callbacks, which run when a
        // matching broadcast arrives.
        syncRemote();
    }

    @Override
    public void onInformation(View v){
        ZenDialogHelp.showInformationDialog(mActivity, mActivity.getString(R.string.his_popup_hint));
    }

    private void initData(){
        mActivity = this;
        Intent intent = getIntent();
        mDlgProgress = new ProgressDialog(mActivity);
        myBroadcastReceiver = new MyBroadcastReceiver();
        mSceneId = intent.getIntExtra("SCENE_ID", -1);
        mHomeActionAdapter= new ListActionAdapter(mActivity, R.layout.row_action_card, mSelectedActionsList);
    }

    private void initView(){
        mEmptyImage = (ImageView)findViewById(R.id.his_empty_img);
        mEmptyHint = (TextView)findViewById(R.id.his_empty_text);
        mSelectedHomeActionsListView = (ListView)findViewById(R.id.his_selected_homeactions);
        mSelectedHomeActionsListView.setAdapter(mHomeActionAdapter);
    }

    private void initListener(){
        mHomeActionAdapter.setOnSwichClickListener(new OnDeviceSwitchListener() {
            @Override
            public void onDeviceStartSwitch() {
                // The receiver is dropped for the length of the switch gesture so that a
                // sync-triggered reload cannot rebuild the list mid-switch, and onDeviceEndSwitch
                // registers it again; the two calls must stay paired, since unregistering a
                // receiver that is not registered throws.
                mActivity.unregisterReceiver(myBroadcastReceiver);
            }

            @Override
            public void onDeviceEndSwitch() {
                IntentFilter okFilter = new IntentFilter("com.teltario.zhenaudi.datastore.DatastoreService.syncRemote");
                okFilter.addCategory(Intent.CATEGORY_DEFAULT);
                mActivity.registerReceiver(myBroadcastReceiver, okFilter);
            }

            @Override
            public void onDeviceSwitch(int pos, boolean isChecked) {
                SmartHomeAction selectedAction = (SmartHomeAction) mHomeActionAdapter.getItem(pos);
                ArrayList<HomeActionInSceneInfo> alAddHomeActionInSceneInfo = new ArrayList<HomeActionInSceneInfo>();
                ArrayList<String> alDelHisId = new ArrayList<String>();
                int hisId = -1;
                // Only the first record whose action id matches is used; if none matches, the add
                // list stays empty and the task is still executed with empty lists.
                for(SmartHomeHis his: mHomeActionsinSceneList){
                    if(his.getHomeActionId() == selectedAction.getId()){
                        hisId = his.getId();
                        // Status is sent as "1" for on and "0" for off, the same value updateUI
                        // compares against 1 when it sets each card's enabled state.
                        HomeActionInSceneInfo actionInfo = new HomeActionInSceneInfo(String.valueOf(hisId), String.valueOf(his.getHomeActionId()), String.valueOf(mSceneId), isChecked ? "1" : "0");
                        alAddHomeActionInSceneInfo.add(actionInfo);
                        break;
                    }
                }
                // The first list and alDelHisId are always empty here, so at most the one status
                // record is sent.
                ModifyHisTask.HisInfo hisType = (new ModifyHisTask.HisInfo(mSceneId, new ArrayList<>(), alAddHomeActionInSceneInfo, alDelHisId));
                AsyncGatewayControlResponder responder = new AsyncGatewayControlResponder() {
                    @Override
                    public void onSuccess() {
                        // Both outcomes reload from remote, so the switch ends up showing the
                        // fetched state either way.
                        updateUI();
                    }
                    @Override
                    public void onFailure() {
                        updateUI();
                    }
                };
                new ModifyHisTask(mActivity, true, responder).execute(hisType);
            }

            @Override
            public void onDeviceDidSwitch(int pos, boolean isChecked) {

            }

            @Override
            public void onDeviceSwitch(int pos, int action) {

            }
        });
    }

    private void syncRemote(){
        Intent service = new Intent();
        service.setAction("com.teltario.zhenaudi.datastore.DatastoreService.syncRemote");
        service.setClass(mActivity, DatastoreService.class);
        mActivity.startService(service);
    }

    private void changeLayout(ArrayList<SmartHomeAction> alActionInfo){

        // A null or empty list hides the ListView and shows the empty hint and image; the adapter
        // is still cleared and refilled below.
        if((alActionInfo == null) || (alActionInfo.size() == 0)){
            mSelectedHomeActionsListView.setVisibility(View.GONE);
            mEmptyHint.setVisibility(View.VISIBLE);
            mEmptyImage.setVisibility(View.VISIBLE);
        }
        else{
            mSelectedHomeActionsListView.setVisibility(View.VISIBLE);
            mEmptyHint.setVisibility(View.GONE);
            mEmptyImage.setVisibility(View.GONE);
        }
        mHomeActionAdapter.clear();
        mHomeActionAdapter.addAll(alActionInfo);
        mHomeActionAdapter.notifyDataSetChanged();
    }

    private void updateUI(){
        new GetHisListFromRemoteTask(mActivity, false, new AsyncGatewayAccessResponder<ArrayList<SmartHomeHis>>() {

            @Override
            public void onFailure() {
                ZenDialogHelp.DestroyProgressDialog(mDlgProgress);
            }


            @Override
            public void onSuccess(ArrayList<SmartHomeHis> his) {

                // Kept so that onDeviceSwitch can map a row's action back to its record id.
                mHomeActionsinSceneList = his;
                ArrayList<SmartHomeAction> alSelectedHomeActionInfo = new ArrayList<SmartHomeAction>();
                if(his != null && his.size() > 0){

                    for(SmartHomeHis h: his){
                        // Each record is resolved to an action in the local database, and its
                        // switch state is set from the record status, with 1 meaning enabled; for
                        // example, status 0 gives a disabled card.
                        SmartHomeAction action = (new SmartHomeSQL()).getHomeActionById(h.getHomeActionId());
                        action.setEnabled(h.getStatus()==1);
                        alSelectedHomeActionInfo.add(action);
                    }

                }
                // Called with an empty list when the result is null or empty, so the empty hint
                // shows.
                changeLayout(alSelectedHomeActionInfo);
                ZenDialogHelp.DestroyProgressDialog(mDlgProgress);
            }
        }).execute(mSceneId);
    }
}
