/*
 * Drives a screen that links a door-lock source device to the main-switch home actions and picks
 * which home actions those main switches turn on and off. On create and resume, updateUI loads
 * every home action in a background task, sorts them into the list adapter and marks each one
 * checked when a main switch already owns it. updateUI_checkbox then reads the main-switch actions
 * to find their source device for the header, and updateUI_MS loads those actions separately to
 * fill the header name, place and icon. The refresh button starts DatastoreService with a sync
 * action, and a receiver registered between onResume and onPause reloads both views when that
 * action is broadcast after a refresh request. Tapping the header opens a door-lock picker that
 * changes m_source_devid, and OK writes the checked action ids into the payload of every
 * main-switch action and main-switch disable action through UpdateHomeActionTask.
 */
package com.teltario.zhenaudi;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.teltario.zhenaudi.adapter.ListActionAdapterInMainSwitchDetail;
import com.teltario.zhenaudi.common.SmartHomePreference;
import com.teltario.zhenaudi.datastore.DatastoreService;
import com.teltario.zhenaudi.datastore.RemoteDatastore;
import com.teltario.zhenaudi.datastore.SmartHomeAction;
import com.teltario.zhenaudi.datastore.SmartHomeDevice;
import com.teltario.zhenaudi.datastore.SmartHomePlace;
import com.teltario.zhenaudi.datastore.device.DoorLock;
import com.teltario.zhenaudi.dialog.JsCustomDialog;
import com.teltario.zhenaudi.dialog.ZenDialogHelp;
import com.teltario.zhenaudi.task.AsyncGatewayAccessResponder;
import com.teltario.zhenaudi.task.AsyncGatewayControlResponder;
import com.teltario.zhenaudi.task.GatewayAccessTask;
import com.teltario.zhenaudi.task.RemoveHomeActionTask;
import com.teltario.zhenaudi.task.UpdateHomeActionTask;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Comparator;

import org.apache.http.util.TextUtils;

public class HomeActionMainSwitchDetailActivity extends BaseActivity {
    /**
     * Shown by onRefresh and dismissed by the receiver whenever a matching broadcast arrives,
     * whether or not a refresh was pending.
     */
    ProgressDialog mDlgProgress = null;
    private ListView mLstAction;
    private SmartHomePreference mPreference;
    private DBCtrlGetHATask mRefreshTask = null;
    private MyBroadcastReceiver myBroadcastReceiver;
    private DBCtrlGetHATask_MainSwitch mRefreshTask_MS = null;

    private Context mContext;
    int m_currentTarget;
    /**
     * Id of the door lock used as source for the main-switch actions; -1 means none is chosen yet.
     * It is set either from the stored main-switch actions or from the picker.
     */
    int m_source_devid = -1;
    /**
     * Backing list handed to the adapter in initData; its checked flags are what the OK button
     * reads when it builds payloads.
     */
    ArrayList<SmartHomeAction> actionList = new ArrayList<SmartHomeAction>();
    private ListActionAdapterInMainSwitchDetail m_actionAdapter = null;
    /**
     * Set only by onRefresh, so the sync broadcast reloads the lists only when this screen asked
     * for it.
     */
    private boolean bCheckRefresh = false;
    /**
     * -1 means the screen edits main switches; any other value hides the source header and makes
     * OK send nothing.
     */
    private int mSceneId = -1;
    private Button btnCancel;
    private Button btnOK;
    private ImageView mDLimage;

    private TextView mDLname;
    private TextView mDLplace;
    private LinearLayout mLinearLayout;
    private LinearLayout mLinearLayout_title;

    /**
     * Id taken from the intent; onRemove deletes this action.
     */
    int mActionId;
    int mParentDeviceId;
    /**
     * Header values; they keep their last value when a lookup finds no device or no place.
     */
    Bitmap mIcon;
    String mName;
    String mPlace;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_main_switch_detail);

        // get the intent
        Intent intent = this.getIntent();
        mActionId = intent.getIntExtra("ACTION_ID", -1);
        mSceneId = intent.getIntExtra("SCENE_ID", -1);
        mParentDeviceId = intent.getIntExtra("PARENT_DEVICE_ID", -1);

        myBroadcastReceiver = new MyBroadcastReceiver();
        mContext = this;
        m_currentTarget = -1;
        bCheckRefresh = false;
        // initView must run before initData, because initData hides mLinearLayout and
        // mLinearLayout_title, which initView looks up.
        initView();
        initData();
        // Both loads are started here and again in onResume; the status checks inside them skip a
        // second start while the first task is still running.
        updateUI();
        updateUI_MS();
    }

    @Override
    public void onResume() {
        super.onResume();

        updateUI();
        updateUI_MS();
        // Matches the action string that syncRemote sends to DatastoreService.
        IntentFilter filter = new IntentFilter("com.teltario.zhenaudi.datastore.DatastoreService.syncRemote");
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        registerReceiver(myBroadcastReceiver, filter);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pairs with the registration in onResume, so broadcasts that arrive while the screen is
        // paused are not received.
        unregisterReceiver(myBroadcastReceiver);
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override public void onRefresh(View view) {
        // The flag is set before the service starts, so the broadcast that follows triggers a
        // reload.
        ZenDialogHelp.showProgressDialog(this,mDlgProgress, R.string.Please_wait);
        bCheckRefresh = true;
        syncRemote();
    }


    private void syncRemote() {
        Intent intent = new Intent();

        intent.setAction("com.teltario.zhenaudi.datastore.DatastoreService.syncRemote");
        intent.setClass(HomeActionMainSwitchDetailActivity.this,
                DatastoreService.class);
        startService(intent);
    }

    /**
     * Background load of every home action, used to fill the checkbox list.
     */
    public static class DBCtrlGetHATask
            extends GatewayAccessTask<Integer, ArrayList<SmartHomeAction>> {

        public DBCtrlGetHATask(Activity activity, boolean display,
                               AsyncGatewayAccessResponder<ArrayList<SmartHomeAction>> l) {
            super(activity, display, l);
        }

        @Override
        protected ArrayList<SmartHomeAction> access(Activity activity, Integer mActionId) {
            ArrayList<SmartHomeAction> SmartHomeActionList = RemoteDatastore.get().getAllHomeActions();

            for (SmartHomeAction ha : SmartHomeActionList) {
                SmartHomeDevice source = ha.getSource();
                SmartHomeDevice target = ha.getTarget();

                // For a virtual target other than id 17 that has a source, the target takes the
                // source's place id. The source null test comes first, so actions without a source
                // keep the target's own place.
                if (source != null && SmartHomeDevice.isVirtualDevice(target.getId()) && target.getId() != 17) {
                    target.setPlace(source.getPlace().getId());
                }
            }

            return SmartHomeActionList;
        }
    }

    /**
     * Loads one action by the id passed to execute and applies the same place rule as
     * DBCtrlGetHATask.
     */
    public static class DBCtrlGetHAByIDTask
            extends GatewayAccessTask<Integer, SmartHomeAction> {

        public DBCtrlGetHAByIDTask(Activity activity, boolean display,
                AsyncGatewayAccessResponder<SmartHomeAction> l) {
            super(activity, display, l);
        }

        @Override
        protected SmartHomeAction access(Activity activity, Integer mActionId) {
            SmartHomeAction mSmartHomeAction = RemoteDatastore.get().getHomeActionById(mActionId);
            SmartHomeDevice source = mSmartHomeAction.getSource();
            SmartHomeDevice target = mSmartHomeAction.getTarget();

            if (source != null && SmartHomeDevice.isVirtualDevice(target.getId()) && target.getId() != 17) {
                target.setPlace(source.getPlace().getId());
            }

            return mSmartHomeAction;
        }
    }


    public void updateUI() {
        // A new task is created only when none exists or the last one finished, so calls made
        // while a load is running are dropped rather than queued.
        if (mRefreshTask == null || mRefreshTask.getStatus() == AsyncTask.Status.FINISHED) {
            mRefreshTask = new DBCtrlGetHATask(this, false,
                    new AsyncGatewayAccessResponder<ArrayList<SmartHomeAction>>() {

                        @Override
                        public void onSuccess(ArrayList<SmartHomeAction> ha) {

                            // clear, addAll and sort replace the rows before a single
                            // notifyDataSetChanged.
                            m_actionAdapter.clear();
                            m_actionAdapter.addAll(ha);
                            // The sort order is read from the stored preference on every load; see
                            // SortManager for the four values.
                            m_actionAdapter.sort(new SortManager(mPreference
                                    .getHomeActionSortType(mContext)));
                            m_actionAdapter.notifyDataSetChanged();

                            // An empty result hides the list and its title and shows the empty
                            // view instead. Each view is null-checked because findViewById returns
                            // null for an id that is not in the layout.
                            boolean hasAction = ha.size() > 0;
                            View actionLayout = findViewById(R.id.action_layout);
                            View actionListView = findViewById(R.id.lst_home_action);
                            View empty = findViewById(R.id.action_empty);

                            if (null != actionLayout) {
                                actionLayout.setVisibility(hasAction ? View.VISIBLE : View.GONE);
                            }

                            if (null != actionListView) {
                                actionListView.setVisibility(hasAction ? View.VISIBLE : View.GONE);
                            }

                            if (null != empty) {
                                empty.setVisibility(hasAction ? View.GONE : View.VISIBLE);
                            }

                            // mark actions that already belong to a main switch as checked
                            for (int i = 0; i < actionList.size(); i++)
                                {
                                    // Owner id -1 stands for no main switch, so such actions start
                                    // unchecked. The loop walks actionList, the list handed to the
                                    // adapter in initData, not ha.
                                    if(actionList.get(i).getOwnerMainSwitchID() == -1)
                                    {
                                        actionList.get(i).setChecked(0);
                                    }
                                    else
                                    {
                                        actionList.get(i).setChecked(1);
                                    }
                                }
                            // Runs after the checks are set, so the header reflects the
                            // main-switch source read straight from the datastore.
                            updateUI_checkbox();

                        }
                    });


            mRefreshTask.execute(1);
        }
    }

    private void updateUI_MS() {
        if (mRefreshTask_MS == null || mRefreshTask_MS.getStatus() == AsyncTask.Status.FINISHED) {
            mRefreshTask_MS = new DBCtrlGetHATask_MainSwitch(this, false,
                    new AsyncGatewayAccessResponder<ArrayList<SmartHomeAction>>() {

                        @Override
                        public void onSuccess(ArrayList<SmartHomeAction> ha) {

                            // mName, mPlace and mIcon are filled here on the main thread from the
                            // last main-switch action with a source. A source already held in
                            // m_source_devid takes precedence.
                            if (ha != null) {
                                for (SmartHomeAction a : ha) {
                                    SmartHomeDevice source = a.getSource();
                                    if (source == null) {
                                        continue;
                                    }
                                    mName = source.getName();
                                    mIcon = source.getSmallIcon(mContext);
                                    SmartHomePlace place = source.getPlace();
                                    if (place != null) {
                                        // With no place, mPlace keeps the value from an earlier
                                        // action or load.
                                        mPlace = place.getName(mContext);
                                    }
                                }
                            }
                            if (m_source_devid != -1) {
                                updateSourceDevice(m_source_devid);
                            }
                            // The header is written even when ha is null or has no action with a
                            // source, and then shows whatever mName, mPlace and mIcon already
                            // held.
                            mDLname.setText(mName);
                            mDLplace.setText(mPlace);
                            mDLimage.setImageBitmap(mIcon);

                        }
                    });


            // The argument 1 reaches access as mActionId but is not read there.
            mRefreshTask_MS.execute(1);
        }
    }

    private void updateUI_checkbox() {
        SmartHomeDevice source;
        // Read directly from the datastore, not through a task.
        ArrayList<SmartHomeAction> mSmartHomeAction_2 = RemoteDatastore.get().getAllMainSwitchHomeActions();

        for (SmartHomeAction ha :mSmartHomeAction_2) {
            source = ha.getSource();

            if(source  != null)
            {
                // Each main-switch action with a source overwrites m_source_devid, so the last one
                // in the list wins. With no such action, m_source_devid keeps its value.
                m_source_devid = source.getId();
                updateSourceDevice(m_source_devid);
            }

        }
                }



        /**
         * Orders actions by cluster id. Type 0 sorts ascending by source cluster, 1 descending by
         * source cluster, 2 ascending by target cluster and 3 descending by target cluster; any
         * other value makes every pair equal. For example, source cluster ids 6 and 8 sort 6
         * before 8 under type 0 and 8 before 6 under type 1.
         */
        class SortManager implements Comparator<SmartHomeAction>{

            private int sortType;

            public SortManager(int sortType){
                this.sortType = sortType;
            }

            @Override
            public int compare(SmartHomeAction smartHomeAction, SmartHomeAction t1) {
                int result = 0;
                switch (sortType){
                    case 0:
                        // Integer.compare is used instead of subtraction, which could overflow for
                        // ids of opposite sign that are far apart.
                        result = Integer.compare(smartHomeAction.getSourceClusterId(), t1.getSourceClusterId());
                        break;
                    case 1:
                        // The arguments are swapped to reverse the order.
                        result = Integer.compare(t1.getSourceClusterId(), smartHomeAction.getSourceClusterId());
                        break;
                    case 2:
                        result = Integer.compare(smartHomeAction.getTargetClusterId(), t1.getTargetClusterId());
                        break;
                    case 3:
                        result = Integer.compare(t1.getTargetClusterId(), smartHomeAction.getTargetClusterId());
                        break;
                }
                return result;
            }
        }



    private void initView() {
        mLstAction = (ListView) findViewById(R.id.lst_home_action);
        mPreference = new SmartHomePreference(HomeActionMainSwitchDetailActivity.this);
        mDlgProgress = new ProgressDialog(this);
        btnCancel = (Button) findViewById(R.id.button1);
        btnOK = (Button) findViewById(R.id.button2);
        mDLimage = (ImageView) findViewById(R.id.dl_img);
        mDLname = (TextView) findViewById(R.id.dl_name);
        mDLplace = (TextView) findViewById(R.id.dl_place);
        mLinearLayout = (LinearLayout) findViewById(R.id.main_switch_layout);
        mLinearLayout_title = (LinearLayout) findViewById(R.id.action_layout);

        // The header row opens the door-lock picker.
        mLinearLayout.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                popSourceDevice();
            }
        });

        btnOK.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // Main-switch actions are read when OK is pressed, so the update goes to the
                // current datastore contents.
                ArrayList<SmartHomeAction> mSmartHomeAction_2 = RemoteDatastore.get().getAllMainSwitchHomeActions();
                // In scene mode nothing is sent and the screen stays open.
                if(mSceneId == -1)
                {
                    String enabledParams = "";
                    String disabledParams = "";
                    ArrayList<SmartHomeAction> mSmartHomeAction_3 = RemoteDatastore.get().getAllMainSwitchDisableHomeActions();
                    SmartHomeDevice.ValueParams vp = new SmartHomeDevice.ValueParams();
                    SmartHomeDevice.ControlParams cp = new SmartHomeDevice.ControlParams();

                    // The checked list does not change between passes, so every main-switch action
                    // receives the same payload, even though both strings are rebuilt on each
                    // pass. For example, checked action ids 4 and 9 give
                    // <param>4,1</param><param>9,1</param> to enable and
                    // <param>4,0</param><param>9,0</param> to disable.
                    for (SmartHomeAction ha :mSmartHomeAction_2)
                    {
                        enabledParams = "";
                        disabledParams = "";
                        // 1. organize enabled action payload
                        for(int k = 0; k < actionList.size(); k++)
                        {
                            if(actionList.get(k).getChecked() == 1) // checked
                            {
                                enabledParams = enabledParams + "<param>" + actionList.get(k).getId() + "," + "1" + "</param>";
                                disabledParams = disabledParams + "<param>" + actionList.get(k).getId() + "," + "0" + "</param>";
                            }
                        }
                        // 2. update enabled
                        int source_device_id = m_source_devid;
                        // Every update uses m_source_devid as its source, so the chosen lock
                        // becomes the source of all main-switch actions; -1 is sent if no lock was
                        // ever found or chosen.
                        int dest_device_id = ha.getTarget().getId();
                        int action_id = ha.getId();
                        SmartHomeDevice.ValueParams valueParams = ha.getValueParams();
                        SmartHomeDevice.ControlParams controlParams = ha.getControlParams();
                        // The payload is set on the object returned by getControlParams before
                        // that object is handed to the task.
                        controlParams.payload = enabledParams;
                        // Each update runs as its own task; a failure only shows a toast and does
                        // not stop the other updates.
                        new UpdateHomeActionTask(HomeActionMainSwitchDetailActivity.this,
                                new AsyncGatewayControlResponder() {
                                    @Override public void onSuccess() {}

                                    @Override public void onFailure() {
                                        Toast.makeText(mContext, R.string.update_fail, Toast.LENGTH_SHORT).show();
                                        Log.d("UpdateHomeActionTask", "UpdateHomeActionTask fail");
                                    }
                                }).execute(new UpdateHomeActionTask.HomeActionInfo(source_device_id, dest_device_id, action_id, valueParams, controlParams, true));

                    }


                    // check what should disable
                    for (SmartHomeAction ha :mSmartHomeAction_3)
                    {
                        // 1. update disabled actions
                        int source_device_id = m_source_devid;
                        int dest_device_id = ha.getTarget().getId();
                        int action_id = ha.getId();
                        SmartHomeDevice.ValueParams valueParams = ha.getValueParams();
                        SmartHomeDevice.ControlParams controlParams = ha.getControlParams();
                        // disabledParams holds what the last pass of the loop above built, or an
                        // empty string when there were no main-switch actions.
                        controlParams.payload = disabledParams;
                        // Only these tasks close the activity, on success or on failure, so finish
                        // may run once per disable action. With no disable actions, the screen
                        // stays open after OK.
                        new UpdateHomeActionTask(HomeActionMainSwitchDetailActivity.this,
                                new AsyncGatewayControlResponder() {
                                    @Override
                                    public void onSuccess() {
                                        finish();
                                    }

                                    @Override
                                    public void onFailure() {
                                        Toast.makeText(mContext, R.string.update_fail, Toast.LENGTH_SHORT).show();
                                        Log.d("UpdateHomeActionTask", "UpdateHomeActionTask fail");
                                        finish();
                                    }
                                }).execute(new UpdateHomeActionTask.HomeActionInfo(source_device_id, dest_device_id, action_id, valueParams, controlParams, true));

                    }
                }


            }
        });

        btnCancel.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                finish();
            };
        });

    }

    private void initData() {
        // The bar shows a back button, the main switch title and a refresh button.
        super.setBarLayout(BarMenu.BACK_BUTTON, getString(R.string.main_switch), new BarButton[] {BarButton.REFRESH_BUTTON});
        // actionList is shared with the adapter, which the responder in updateUI fills later.
        m_actionAdapter = new ListActionAdapterInMainSwitchDetail(mContext, R.layout.row_action_card, actionList);
        mLstAction = (ListView) findViewById(R.id.lst_home_action);
        mLstAction.setAdapter(m_actionAdapter);

        // If this for scene, we need to remove source and title Layout
        if(mSceneId !=  -1)
        {
            mLinearLayout.setVisibility(View.GONE);
            mLinearLayout_title.setVisibility(View.GONE);
        }
    }

    /**
     * Shows either the text view or the button with the given text, never both. TextUtils.isEmpty
     * treats null and an empty string alike, and both views are then hidden.
     */
    private void showActionItem(TextView textView, Button button, String text, boolean isButton) {
        if(TextUtils.isEmpty(text)) {
            textView.setVisibility(View.GONE);
            button.setVisibility(View.GONE);
        } else {
            if(isButton) {
                textView.setVisibility(View.GONE);
                button.setVisibility(View.VISIBLE);
                button.setText(text);
            } else {
                button.setVisibility(View.GONE);
                textView.setVisibility(View.VISIBLE);
                textView.setText(text);
            }
        }
    }

    @Override protected void onRemove(View view) {
        // The delete runs only after the user confirms, and the dialog is dismissed before the
        // task starts.
        ZenDialogHelp.showConfirmDialog(HomeActionMainSwitchDetailActivity.this,
                R.string.Delete_Home_Action, new DialogInterface.OnClickListener() {
                    @Override public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // Removes the action whose id came from the intent; the screen closes only
                        // on success.
                        new RemoveHomeActionTask(HomeActionMainSwitchDetailActivity.this,
                                new AsyncGatewayControlResponder() {
                                    @Override public void onSuccess() {
                                        finish();
                                    }
                                }).execute(mActionId);
                    }
                });
    }

    @Override protected void onCancel(View view) {
        finish();
    }

    private void refreshUI(SmartHomeAction ha) {
        // Redraws the header from m_source_devid; the action passed in is not read.
        updateSourceDevice(m_source_devid);

    }

    private void updateSourceDevice(int source_device_id) {
        // If no device has this id, the fields keep their previous values and are shown again.
        SmartHomeDevice source = RemoteDatastore.get().getDeviceById(source_device_id);
        if(source != null) {
            mName = source.getName();
            mIcon = source.getSmallIcon(mContext);
            SmartHomePlace dp = source.getPlace();
            if(dp != null) {
                mPlace = dp.getName(mContext);
            }
        }
        mDLname.setText(mName);
        mDLplace.setText(mPlace);
        mDLimage.setImageBitmap(mIcon);
    }

    private void popSourceDevice() {
        JsCustomDialog.Builder builder = new JsCustomDialog.Builder(mContext);
        builder.setTitle(getString(R.string.select_door_lock));
        // Only DoorLock devices are offered as sources.
        ArrayList<SmartHomeDevice> smartHomeDeviceList = RemoteDatastore.get().getAllDevices();
        ArrayList<SmartHomeDevice> sources = new ArrayList<SmartHomeDevice>();
        for (SmartHomeDevice smartHomeDevice : smartHomeDeviceList) {
            if(smartHomeDevice instanceof DoorLock) {
                sources.add(smartHomeDevice);
            }
        }

        String[] items = new String[sources.size()];
        String[] places = new String[sources.size()];
        Bitmap[] icons = new Bitmap[sources.size()];
        // Stays -1 when the current source is not among the locks, so no row starts out selected.
        int checkedItem = -1;
        for( int i = 0; i < sources.size(); i++ ) {
            items[i] = sources.get(i).getName();
            // A listed lock without a place shows an empty place.
            places[i] = sources.get(i).getPlace() != null ? sources.get(i).getPlace().getName(mContext) : "";
            icons[i] = sources.get(i).getSmallIcon(mContext);
            if(sources.get(i).getId() == m_source_devid) {
                checkedItem = i;
            }
        }

        // Copied to a final local so the click listener can compare against the starting row.
        final int selectedDevice = checkedItem;
        builder.setSingleChoiceItemsMsg(items, places, icons, checkedItem, null);
        builder.setNegativeButton(R.string.Cancel, null);

        builder.setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {
            @Override public void onClick(DialogInterface dialog, int which) {
                // getCheckedItemPosition gives -1 when no row is selected; with no starting
                // selection that equals selectedDevice, and nothing changes. A different row
                // replaces m_source_devid and redraws the header at once, but nothing is sent
                // until OK.
                int selItem = ((JsCustomDialog)dialog).getListView().getCheckedItemPosition();
                if(selectedDevice != selItem) {
                    m_source_devid = sources.get(selItem).getId();
                    updateSourceDevice(m_source_devid);
                }
            }
        });
        builder.show();
    }

    private void popSourceDialog() {

    }

    public class MyBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Reloads only after a refresh started on this screen, while the progress dialog is
            // dismissed on every matching broadcast.
            if (bCheckRefresh) {
                updateUI();
                updateUI_MS();
                bCheckRefresh = false;
            }
            ZenDialogHelp.DestroyProgressDialog(mDlgProgress);
        }
    }


    public static class DBCtrlGetHATask_MainSwitch
            extends GatewayAccessTask<Integer, ArrayList<SmartHomeAction>> {
        /**
         * Holds the activity weakly, so a load that finishes after the screen is gone does not
         * keep it alive. The constructor casts, so it accepts only this activity.
         */
        private final WeakReference<HomeActionMainSwitchDetailActivity> mWeakActivity;


        public DBCtrlGetHATask_MainSwitch(Activity activity, boolean display,
                                          AsyncGatewayAccessResponder<ArrayList<SmartHomeAction>> l) {
            super(activity, display, l);
            this.mWeakActivity = new WeakReference<HomeActionMainSwitchDetailActivity>
                    ((HomeActionMainSwitchDetailActivity) activity);
        }

        @Override
        protected ArrayList<SmartHomeAction> access(Activity activity, Integer mActionId) {
            ArrayList<SmartHomeAction> SmartHomeActionList = RemoteDatastore.get().getAllMainSwitchHomeActions();

            // Returns null once the activity has been collected; the null check in updateUI_MS
            // then leaves the header fields as they were.
            HomeActionMainSwitchDetailActivity activity1 = mWeakActivity.get();
            if (activity1 == null) {
                return null;
            }

            // The header fields are written on the main thread in the responder's onSuccess.
            return SmartHomeActionList;
        }

    }


}
