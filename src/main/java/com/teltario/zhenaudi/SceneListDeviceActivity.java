/*
 * Shows and edits one scene: its name, its photo and the device actions it runs. The scene and
 * place ids arrive as intent extras. Each resume starts a RefreshTask that asks the gateway for
 * the scene's current device entries and keeps a snapshot of them. It then appends an entry with
 * default control parameters for each place (or account) device that is not yet in the scene and
 * whose group qualifies, and fills the list adapter. The adapter's callback writes chosen control
 * parameters back into the working list. On Done the name and photo are sent if changed, and the
 * working list is diffed against the snapshot into add, edit and delete batches, after which the
 * activity finishes whether or not the batch succeeded.
 */
package com.teltario.zhenaudi;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.util.SparseArray;
import android.view.Display;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.teltario.zhenaudi.account.AccountManager;
import com.teltario.zhenaudi.adapter.ListSceneDeviceAdapter;
import com.teltario.zhenaudi.common.DeviceInSceneInfo;
import com.teltario.zhenaudi.common.DisInfo;
import com.teltario.zhenaudi.common.HomeActionInSceneInfo;
import com.teltario.zhenaudi.common.PhotoUtils;
import com.teltario.zhenaudi.datastore.RemoteDatastore;
import com.teltario.zhenaudi.datastore.SmartHomeDevice;
import com.teltario.zhenaudi.datastore.SmartHomeDis;
import com.teltario.zhenaudi.datastore.SmartHomeHis;
import com.teltario.zhenaudi.datastore.SmartHomeScene;
import com.teltario.zhenaudi.dialog.ZenDialogHelp;
import com.teltario.zhenaudi.task.AsyncGatewayControlResponder;
import com.teltario.zhenaudi.task.ModifyDisTask;
import com.teltario.zhenaudi.task.ModifyHisTask;
import com.teltario.zhenaudi.task.UpdateSceneNameTask;
import com.teltario.zhenaudi.task.UpdateScenePhotoTask;
import com.teltario.zhenaudi.zi.MultipleStrings;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class SceneListDeviceActivity extends BaseActivity {
    private static final String LOG_TAG = "SceneListDeviceFragment";

    private TextView mTextSceneName;
    private ImageView mImageScenePhoto;

    /**
     * Snapshot of the scene's entries exactly as loaded from the gateway; refreshDis compares
     * against it to tell new entries from existing ones and to look up their entry ids.
     */
    private ArrayList<SmartHomeDis> mIsExistDeviceList = new ArrayList<SmartHomeDis>();

    /**
     * Working list: the loaded entries plus candidate entries for devices not yet in the scene,
     * edited in place by the adapter callback.
     */
    private ArrayList<SmartHomeDis> mDeviceList = new ArrayList<SmartHomeDis>();
    private ListView mDeviceListView;
    private ListSceneDeviceAdapter mDeviceAdapter = null;

    private ArrayList<SmartHomeHis> mIsExistHomeActionList = new ArrayList<SmartHomeHis>();

    private ArrayList<SmartHomeHis> mHisList = new ArrayList<SmartHomeHis>();// the latest Home Action List

    private LinearLayout mAddHomeActionsBtn = null;
    /**
     * Handed to the adapter after each successful refresh.
     */
    private SparseArray<ArrayList<String>> mRemoteControlKeysList = new SparseArray<ArrayList<String>>();

    ProgressDialog mDlgProgress = null;
    SmartHomeScene mScene = null;
    Bitmap CurrentPhoto = null;
    /**
     * Stays -1 when the intent has no SCENE_ID, in which case mScene stays null and name changes
     * are not sent.
     */
    int mSceneId = -1;
    /**
     * A value above -1 limits candidate devices to that place; otherwise all of the account's
     * devices are candidates.
     */
    int mPlaceId = -1;

    public static final int TYPE_REMOTECONTROLL_OTHERS = 0;
    private RefreshTask mRefreshTask = null;
    private Activity mActivity = this;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.fragment_scene_list_device);
        mContext = SceneListDeviceActivity.this;
        super.setBarLayout(BaseActivity.BarMenu.BACK_BUTTON, getString(R.string.Scene),
               new BarButton[]{BarButton.LEFT_BUTTON, BarButton.RIGHT_BUTTON});

        Intent intent = getIntent();
        mSceneId = intent.getIntExtra("SCENE_ID", -1);
        mPlaceId = intent.getIntExtra("PLACE_ID", -1);
        if (mSceneId != -1) {
            mScene = RemoteDatastore.get().getSceneById(mSceneId);
        }

        // Order matters: initData needs the list view found in initView, and intiListener needs
        // the adapter and the name and photo views that initData sets up.
        initView();
        initData();

        intiListener();
    }

    private void initView () {
        mDlgProgress = new ProgressDialog(this);
        mDeviceListView = (ListView)findViewById(R.id.listSceneDevice);
        mAddHomeActionsBtn = (LinearLayout)findViewById(R.id.add_his_btn);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Reloads on every resume, so returning from a child screen shows fresh gateway data.
        refresh();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Cancelling here lets onCancelled clear mRefreshTask, so the next onResume can start a
        // new refresh.
        if (mRefreshTask != null)
        {
            mRefreshTask.cancel(true);
        }
    }

    /**
     * True when no snapshot entry has the same device id, meaning the entry must be created rather
     * than edited.
     */
    private boolean IsNeedAddDevice(SmartHomeDis dis) {
        for (SmartHomeDis d : mIsExistDeviceList) {
            if (d.getDeviceId() == dis.getDeviceId())
                return false;
        }

        return true;
    }

    /**
     * Same membership test as IsNeedAddDevice, keyed on the home action id against
     * mIsExistHomeActionList.
     */
    private boolean IsNeedAddHomeaACtion(SmartHomeHis his) {
        for (SmartHomeHis d : mIsExistHomeActionList) {
            if (d.getHomeActionId() == his.getHomeActionId())
                return false;
        }

        return true;
    }

    /**
     * Returns the entry id of the snapshot entry for the same device, or -1 when the device is not
     * in the snapshot.
     */
    private int getDisID(SmartHomeDis dis) {
        for (SmartHomeDis d : mIsExistDeviceList) {
            if (d.getDeviceId() == dis.getDeviceId())
                return d.getId();
        }

        return -1;
    }

    @Override
    public void onDone (View v) {
        // The name is sent only when it differs from the stored one; the dialog only changes the
        // text view.
        if (mScene != null && mScene.getName().compareTo(mTextSceneName.getText().toString()) != 0) { // check if the scene name is changed
            updateSceneNameToRemote(mScene.getId(), mTextSceneName.getText().toString());
        }

        // CurrentPhoto is set only after the user picks a new image, so an unchanged photo is not
        // uploaded.
        if (CurrentPhoto != null)
        {
            // upload the new scene photo
            UpdateScenePhotoTask task = new UpdateScenePhotoTask(this, new AsyncGatewayControlResponder() {
                @Override
                public void onSuccess() {

                }

                @Override
                public void onFailure() {
                    Toast.makeText(mContext, R.string.update_fail, Toast.LENGTH_SHORT).show();
                    Log.d("UpdateScenePhotoTask", "UpdateScenePhotoTask fail");
                    return;
                }
            });
            task.execute(new UpdateScenePhotoTask.PhotoInfo(mSceneId, CurrentPhoto));
        }
        // refresh
        refreshDis();
    }

    @Override
    public void onCancel (View v) {
        finish();
    }
    @Override
    public void onLeft (View v){
        onCancel(v);
    }
    @Override
    public void onRight (View v){
        onDone(v);
    }
    @Override
    public void onAdd(View view){
    }

    private void initData(){
        // At this point mDeviceList is still empty, so the adapter starts empty and is filled by
        // RefreshTask.onPostExecute.
        ArrayList<SmartHomeDevice> devices = new ArrayList<SmartHomeDevice>();
        for (SmartHomeDis d : mDeviceList) {
            SmartHomeDevice device = RemoteDatastore.get().getDeviceById(d.getDeviceId());
            devices.add(device);
        }
        mDeviceAdapter = new ListSceneDeviceAdapter(mContext, R.layout.row_scene_device_card,
                mDeviceList, devices);
        mDeviceListView.setAdapter(mDeviceAdapter);

        mTextSceneName = (TextView)findViewById(R.id.textSceneName);
        mImageScenePhoto = (ImageView)findViewById(R.id.imageScenePhoto);
        if (mScene != null) {
            mTextSceneName.setText(mScene.getName());

            Bitmap photo = mScene.getPhoto(mContext);
            if (photo != null) {
                setPhoto(photo);
            }
        }
    }

    private void intiListener(){
        initPlaceItemClick();

        mTextSceneName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                changeSceneName();
            }
        });

        mImageScenePhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openImage();
            }
        });

        mAddHomeActionsBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                addHomeActions();
            }
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        switch (requestCode) {
            // Request code 1 matches the storage permission request made in openImage; on grant
            // the photo picker is opened as if the permission had already been held.
            case 1: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    PhotoUtils.requestPhotoWithSceneIconNew(this);
                }
                return;
            }
        }
    }
    private void initPlaceItemClick(){
        // Writes the chosen control parameters into the first working-list entry whose device id
        // matches; no entry changes if none matches.
        mDeviceAdapter.setOnDeviceSwitch(new ListSceneDeviceAdapter.OnActionChooseListener() {
            @Override
            public void onClick(int id, SmartHomeDevice.ControlParams ctl_params) {
                for (int idx = 0; idx < mDeviceList.size(); idx++) {
                    SmartHomeDis d = mDeviceList.get(idx);
                    if (d.getDeviceId() == id) {
                        d.setControlParam(ctl_params);
                        break;
                    }
                }
            }
        });
    }

    /**
     * Loads the scene's device entries off the main thread and holds the activity only weakly, so
     * a finished activity can be collected; every callback returns early when it is gone.
     */
    private static class RefreshTask extends AsyncTask<Integer, Integer, Boolean>{
        private final WeakReference<SceneListDeviceActivity> mWeakActivity;
        /**
         * Decides whether the shared progress dialog is shown before the work and dismissed
         * afterwards.
         */
        boolean mbShowProgressbar = false;
        RefreshTask(SceneListDeviceActivity activity, boolean showProgressbar) {
            mWeakActivity = new WeakReference<SceneListDeviceActivity>(activity);
            mbShowProgressbar = showProgressbar;
        }

        protected void onPreExecute() {
            SceneListDeviceActivity activity = mWeakActivity.get();
            if (activity == null) {
                return;
            }
            if (mbShowProgressbar) {
                ZenDialogHelp.showProgressDialog(activity, activity.mDlgProgress, R.string.Please_wait);
            }
        }

        protected Boolean doInBackground(Integer... sceneIds) {
            if (isCancelled()) {
                return false;
            }

            SceneListDeviceActivity activity = mWeakActivity.get();
            if (activity == null) {
                return null;
            }

            RemoteDatastore d = RemoteDatastore.get();
            // Copies the id passed to execute back onto the activity; refresh passes mSceneId, so
            // the value is the same.
            activity.mSceneId = sceneIds[0];


            d.IsUpdateDis(activity, activity.mSceneId);

            // get the devices already in the scene
            ArrayList<DisInfo> diss = AccountManager.getInstance().getGateway().placeSceneGetDeviceWait(activity, Integer.toString(activity.mSceneId));
            ArrayList<SmartHomeDis> list = new ArrayList<SmartHomeDis>();
            SmartHomeDis b = null;
            for (DisInfo a : diss) {
                b = new SmartHomeDis(Integer.parseInt(a.disId),Integer.parseInt( a.sceneId),
                        Integer.parseInt(a.deviceId), Integer.parseInt(a.clusterId),
                        Integer.parseInt(a.deviceCmdId),a.payload, Long.parseLong(a.modifiedDate));
                list.add(b);
            }
            activity.mDeviceList = list;
            // Shallow clone: the snapshot holds the same entry objects as the working list, but
            // entries appended later are not in it.
            activity.mIsExistDeviceList = (ArrayList<SmartHomeDis>) activity.mDeviceList.clone();

            ArrayList<SmartHomeDevice> device_list;
            if (activity.mPlaceId > -1) {
                device_list = d.getDevicesAtPlace(activity.mPlaceId);
            } else {
                device_list = d.getMyDevices(AccountManager.getInstance().getId());
            }

            // add new added devices in the place that have not been in the scene yet
            boolean en = activity.getResources().getConfiguration().locale.getLanguage().equals("zh");
            // Removes from the candidate devices every device that already has an entry; for
            // example, if the scene holds devices 3 and 5 and the place has 3, 4 and 5, only
            // device 4 remains.
            for (int idx = 0; idx < activity.mDeviceList.size(); idx++) {
                int device_id = activity.mDeviceList.get(idx).getDeviceId();

                for (int idx2 = 0; idx2 < device_list.size(); idx2++) {
                    if (device_list.get(idx2).getId() == device_id) {
                        device_list.remove(idx2);
                        break;
                    }
                }
            }

            // Each remaining device whose group passes isNeedAddToDis gets a new entry built from
            // its default cluster and command ids, so it shows up as a fresh candidate.
            for (int i = 0; i < device_list.size(); i++) {
                SmartHomeDevice device = device_list.get(i);
                SmartHomeDevice.DeviceGroup group = device.getDeviceGroup();
                if (SmartHomeDevice.isNeedAddToDis(group)) {
                    SmartHomeDevice.ControlParams p = device.defaultControlParam();
                    SmartHomeDis dis = new SmartHomeDis(activity.mSceneId,
                            device.getId(), Integer.parseInt(p.cluster_id), Integer.parseInt(p.command_id));
                    activity.mDeviceList.add(dis);
                }
            }

            if (activity.mDeviceList != null) {
                return true;
            } else
                return false;
        }

        /**
         * Collects the name of each MultipleStrings in order into a plain string list.
         */
        private ArrayList<String> MultipleList2SinggleList(ArrayList<MultipleStrings> list){
            ArrayList<String> result = new ArrayList<String>();

            for(MultipleStrings ms: list){
                result.add(ms.getName());
            }

            return result;
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
            SceneListDeviceActivity activity = mWeakActivity.get();
            if (activity == null) {
                return;
            }
            // Only the task that is still current clears the field, so a stale task cannot drop a
            // newer one.
            if (activity.mRefreshTask == this) {
                if (mbShowProgressbar) {
                    ZenDialogHelp.DestroyProgressDialog(activity.mDlgProgress);
                }
                activity.mRefreshTask = null;
            }
        }

        protected void onPostExecute(Boolean success) {
            SceneListDeviceActivity activity = mWeakActivity.get();
            if (activity == null) {
                return;
            }
            // The dialog is dismissed before the cancel check so it does not stay on screen after
            // a cancelled run.
            if (mbShowProgressbar) {
                ZenDialogHelp.DestroyProgressDialog(activity.mDlgProgress);
            }

            if (isCancelled())
            {
                activity.mRefreshTask = null;
                return;
            }

            if (success) {
                ArrayList<SmartHomeDevice> devices = new ArrayList<SmartHomeDevice>();
                ArrayList<SmartHomeDis> disList = new ArrayList<SmartHomeDis>();
                // Only entries whose device has a nonzero Zigbee device type are shown; the rest
                // stay in mDeviceList and are still sent by refreshDis.
                for (SmartHomeDis dis : activity.mDeviceList) {
                    SmartHomeDevice device = RemoteDatastore.get().getDeviceById(dis.getDeviceId());
                    if (device.getZbDeviceType() != 0) {
                        disList.add(dis);
                        devices.add(device);
                    }
                }
                // The adapter is cleared and refilled, and the device list is replaced alongside,
                // so row entries and devices line up by position.
                activity.mDeviceAdapter.clear();
                activity.mDeviceAdapter.addAll(disList);
                activity.mDeviceAdapter.setDeviceList(devices);
                activity.mDeviceAdapter.notifyDataSetChanged();

                activity.mDeviceAdapter.setRemoteControlKeysList(activity.mRemoteControlKeysList);
            }

            activity.mRefreshTask = null;

        }
    }

    private void refresh() {
        // Starts a task only when none is running, so repeated resumes do not stack refreshes.
        if (mRefreshTask == null || mRefreshTask.isCancelled())
        {
            mRefreshTask = new RefreshTask(this, true);
            mRefreshTask.execute(mSceneId);
        }
    }

    private void showSceneEiditDialog(int actionTextRes, String title){
        final EditText edit = new EditText(SceneListDeviceActivity.this);
        edit.setText(title);
        edit.setSelection(edit.length());
        // Applies the inherited mFilter input filters to the edited name.
        edit.setFilters(mFilter.getFilter());

        ZenDialogHelp.showEditDialog(SceneListDeviceActivity.this, getString(actionTextRes), edit, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                String title = edit.getText().toString();
                // An empty name is ignored and the current name kept; a non-empty one only updates
                // the view, and onDone sends it.
                if (title.isEmpty()){
                    return;
                }

                mTextSceneName.setText(edit.getText());
            }
        });
    }

    private void changeSceneName(){
        String temp_scenename = mTextSceneName.getText().toString();
        showSceneEiditDialog(R.string.Change_scene_name, temp_scenename);
    }

    public void updateSceneNameToRemote(final int sceneId, final String sceneName) {
        UpdateSceneNameTask task = new UpdateSceneNameTask(this, new AsyncGatewayControlResponder() {
            @Override
            public void onSuccess() {

            }

            @Override
            public void onFailure() {
                Toast.makeText(mContext, R.string.update_fail, Toast.LENGTH_SHORT).show();
                Log.d("UpdateSceneNameTask", "UpdateSceneNameTask fail");
                return;
            }
        });
        // Failures show a toast; success does nothing further here.
        task.execute(new UpdateSceneNameTask.SceneNameInfo(sceneId, sceneName));
    }

    private void openImage() {
        // Asks for storage permission first; the picker is then opened from
        // onRequestPermissionsResult with request code 1.
        if (ContextCompat.checkSelfPermission(mActivity,
                Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(mActivity,
                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    1);
        }
        else {
            PhotoUtils.requestPhotoWithSceneIconNew(this);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Returns null when the result is not a usable photo, in which case nothing changes.
        Bitmap photo = PhotoUtils.handleReturnedPhoto_temp_solNew(this, requestCode, resultCode, data);
        if (photo != null) {
            int h = photo.getHeight();
            int w = photo.getWidth();

            changePhoto(photo);
        }
    }

    /**
     * Shows the bitmap and keeps it in CurrentPhoto so onDone uploads it.
     */
    public void changePhoto(Bitmap bitmap) {
        setPhoto(bitmap);
        CurrentPhoto = bitmap;
    }

    public void setPhoto(Bitmap bitmap) {
        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        int screenWidth = size.x;

        // Scales to the screen width and keeps the aspect ratio: on a 1080-pixel-wide screen a 540
        // by 300 bitmap gives scale 2.0 and becomes 1080 by 600.
        float scale = (float) screenWidth / (float) bitmap.getWidth();
        int newWidth = screenWidth;
        int newHeight = (int) (bitmap.getHeight() * scale);

        Bitmap newbitMap = Bitmap.createScaledBitmap(bitmap, newWidth, newHeight, false);
        mImageScenePhoto.setImageBitmap(newbitMap);
    }

    private void refreshDis() {
        // sort the devices into added, edited and deleted ones
        ArrayList<DeviceInSceneInfo> addList = new ArrayList<DeviceInSceneInfo>();
        ArrayList<DeviceInSceneInfo> editList = new ArrayList<DeviceInSceneInfo>();
        ArrayList<String> deleteList = new ArrayList<String>();
        // Example: if the snapshot has device 7 with entry id 31, a working entry for device 7
        // goes to editList with DisId "31", and an entry for device 9 that is not in the snapshot
        // goes to addList.
        for (int i = 0; i < mDeviceList.size(); i++) {
            SmartHomeDis d = mDeviceList.get(i);

            DeviceInSceneInfo diinfo = new DeviceInSceneInfo();
            diinfo.DeviceId = Integer.toString(d.getDeviceId());
            diinfo.ClusterId = Integer.toString(d.getZbClusterId());
            diinfo.DeviceCmdId = Integer.toString(d.getZbCommandId());
            diinfo.Params = d.getZbCommandPayload();

            // status 2 marks a device removed from the scene
            if (d.getDeviceStatus() == 2) {
                // An entry without an entry id was never stored on the gateway, so removing it
                // needs no delete request.
                if (d.getId() != -1) {
                    deleteList.add(String.valueOf(d.getId()));
                }
            } else {
                // To do according to the data is new or old
                if (IsNeedAddDevice(d)) {
                    addList.add(diinfo);
                } else {
                    diinfo.DisId = String.valueOf(getDisID(d));
                    editList.add(diinfo);
                }
            }
        }

        // The activity finishes on both success and failure, so the user returns to the previous
        // screen either way.
        ModifyDisTask task = new ModifyDisTask(this, new AsyncGatewayControlResponder() {
            @Override
            public void onSuccess() {
                finish();
            }

            @Override
            public void onFailure() {
                finish();
            }
        });

        task.execute(new ModifyDisTask.DisInfo(mSceneId, addList, editList, deleteList));
    }

    private void refreshHis() {
        ArrayList<HomeActionInSceneInfo> addList = new ArrayList<HomeActionInSceneInfo>();
        ArrayList<HomeActionInSceneInfo> editList = new ArrayList<HomeActionInSceneInfo>();
        ArrayList<String> deleteList = new ArrayList<String>();
        for (int i = 0; i < mHisList.size(); i++) {
            SmartHomeHis d = mHisList.get(i);

            // Builds the request from the action's entry id, home action id, this scene id and
            // status.
            HomeActionInSceneInfo diinfo = new HomeActionInSceneInfo(String.valueOf(d.getId()), String.valueOf(d.getHomeActionId()), String.valueOf(mSceneId), String.valueOf(d.getStatus()));

            // To do according to the data is new or old
            if (IsNeedAddHomeaACtion(d)) {
                addList.add(diinfo);
            } else {
                diinfo.setId(String.valueOf(d.getId()));
                editList.add(diinfo);
            }

            // A ModifyHisTask is created and run on each pass of the loop with the lists built so
            // far, and each one finishes the activity when it returns.
            ModifyHisTask task = new ModifyHisTask(this, new AsyncGatewayControlResponder() {
                @Override
                public void onSuccess() {
                    finish();
                }

                @Override
                public void onFailure() {
                    finish();
                }
            });

            task.execute(new ModifyHisTask.HisInfo(mSceneId, addList, editList, deleteList));
        }
    }

    private void addHomeActions() {
        Intent intent = new Intent(this, HomeActionsInSceneActivity.class);
        // Passes the scene id under the same SCENE_ID key this activity reads, so the next screen
        // can find the scene.
        intent.putExtra("SCENE_ID", mSceneId);
        MainActivity.setStartActyInsdEtrBg();
        startActivity(intent);
    }

}
