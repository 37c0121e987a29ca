/*
 * Shows one device's details as a list of rows and handles the actions on them: rename, change
 * place, remove, identify, IR signal mode, camera pairing and login, and switch, colour,
 * window-covering and test commands. The device id and IR flag come from the fragment arguments.
 * onActivityCreated looks up views, installs the adapter and wires listeners, and onResume calls
 * refreshUI and registers for the datastore sync broadcast. Device and place reads go through
 * DBCtrlGetDeviceTask and DBCtrlGetMyPlacesTask, which query RemoteDatastore and hand the result
 * to a responder. Gateway commands run on new threads through GatewayProxy, and several successful
 * edits end in refreshUI, which rebuilds the rows and enables or greys out controls.
 */
package com.teltario.zhenaudi;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.teltario.zhenaudi.account.AccountManager;
import com.teltario.zhenaudi.adapter.GeneralAdapter;
import com.teltario.zhenaudi.adapter.GeneralItem;
import com.teltario.zhenaudi.adapter.OnGeneralListener;
import com.teltario.zhenaudi.adapter.TaiseiaItem;
import com.teltario.zhenaudi.common.AiCamHelp;
import com.teltario.zhenaudi.common.AiCamHelpListener;
import com.teltario.zhenaudi.common.HueHelp;
import com.teltario.zhenaudi.common.PhotoUtils;
import com.teltario.zhenaudi.datastore.DatastoreService;
import com.teltario.zhenaudi.datastore.RemoteDatastore;
import com.teltario.zhenaudi.datastore.SmartHomeAttrbute;
import com.teltario.zhenaudi.datastore.SmartHomeDevice;
import com.teltario.zhenaudi.datastore.SmartHomePlace;
import com.teltario.zhenaudi.datastore.SmartHomeSQL;
import com.teltario.zhenaudi.dialog.JsCustomDialog;
import com.teltario.zhenaudi.dialog.OnAccountPasswordListener;
import com.teltario.zhenaudi.dialog.ZenDialogHelp;
import com.teltario.zhenaudi.gateway.GatewayActionDefs;
import com.teltario.zhenaudi.gateway.GatewayProxy;
import com.teltario.zhenaudi.task.AsyncGatewayAccessResponder;
import com.teltario.zhenaudi.task.AsyncGatewayControlResponder;
import com.teltario.zhenaudi.task.GatewayAccessTask;
import com.teltario.zhenaudi.task.RemoveDeviceTask;
import com.teltario.zhenaudi.task.UpdateDeviceNameTask;
import com.teltario.zhenaudi.task.UpdateDevicePlaceTask;
import com.teltario.zhenaudi.task.ZISignalModeTAsk;
import com.teltario.zhenaudi.zi.CreatControllerActivity;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class DeviceDetailFragment extends BaseFragment {
    private static final String LOG_TAG = "DeviceDetailFragment";

    /**
     * Read from the "device_id" argument, with -1 when the key is absent; every task, datastore
     * lookup and gateway call in this fragment is keyed by it.
     */
    private int mDeviceId;
    /**
     * Read from "is_ir_device"; it makes the add-controller row visible and switches the remove
     * prompt to the IR-specific message.
     */
    private boolean mIsIRDevice;
    private ListView mLvInformation;
    private ImageView imageDevice;
    private ImageView mIrAddCtrlImage;
    private TextView mIrAddCtrlTxt;

    /**
     * Backs mLvInformation. refreshUI replaces all of its items with the device's property layout,
     * and the row-click handler reads items back by position.
     */
    GeneralAdapter m_adpater;

    /** current activity */
    private BaseActivity m_activity = null;
    private MyBroadcastReceiver myBroadcastReceiver;

    /**
     * Static, so one dialog reference is shared by all instances of this fragment; mOwnDlgProgress
     * records which dialog this instance created so onDestroy tears down only its own.
     */
    static ProgressDialog mDlgProgress;
    private ProgressDialog mOwnDlgProgress;

    /**
     * Holds the last refresh task; refreshUI starts a new one only when this is null or finished,
     * so a refresh requested while one is running is dropped, not queued.
     */
    private DBCtrlGetDeviceTask mRefreshTask;

    /**
     * Request code for the external pairing activity; onActivityResult acts only on this code.
     */
    public static final int AMARYLLO_PAIR_DEVICE = 13579;
    /**
     * Starts true and is cleared the first time refreshUI launches pairing, so an uncertified
     * camera prompts for pairing at most once per fragment instance.
     */
    private boolean mAmaryoRequest = true;

    private LinearLayout mIRAddLayout = null;
    /**
     * Recreated on every successful refresh to read the device's status and battery flag from the
     * SQL store.
     */
    private SmartHomeSQL mSQL = null;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        // The caller must supply the arguments bundle; missing keys fall back to -1 and false.
        mDeviceId = bundle.getInt("device_id", -1);
        mIsIRDevice = bundle.getBoolean("is_ir_device", false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_device_information, container, false);

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Views are looked up through the activity, which works here because the fragment's
        // inflated view is attached by the time onActivityCreated runs.
        m_activity = (BaseActivity) getActivity();
        myBroadcastReceiver = new MyBroadcastReceiver();
        // The order matters: initView fills the view fields, initData then sets the adapter on
        // mLvInformation, and initListener needs both the list and the adapter.
        initView();
        initData();
        initListener();
    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The pairing reply is JSON carrying either apiAuthKey, which is used to log the camera
        // in, or err, which shows the authenticate message.
        if (requestCode == AMARYLLO_PAIR_DEVICE) {
            // no result data, e.g. the pairing app was cancelled
            if (data == null)
                return;

            String responseStr = data.getStringExtra(Intent.EXTRA_TEXT);
            Log.d("Good", responseStr);
            // The attribute with id 0xfffa and second argument 2 supplies the camera account
            // string; when it is absent the account part stays empty.
            SmartHomeAttrbute ta =  RemoteDatastore.get().getDeviceById(mDeviceId).getAttrbuteWithAid(0xfffa, 2);
            String aicamAccount = "";
            if (ta != null) aicamAccount = ta.getValue();
            try {
                JSONObject jsonResp = new JSONObject(responseStr);
                if( !jsonResp.isNull("apiAuthKey")){

                    String authKey = jsonResp.getString("apiAuthKey");
                    // The credential is "account:authKey" in Base64. For example, account "cam"
                    // with key "k1" encodes "cam:k1" as "Y2FtOmsx", followed by the newline that
                    // Base64.DEFAULT adds.
                    String strbase64 = base64Enc((aicamAccount + ":"+ authKey).getBytes());
                    AiCamHelp.loginAMaryllo(getActivity(), mDeviceId,strbase64, 10000, onAiCamHelpListener);
                } else if( !jsonResp.isNull("err")){
                    Object vobj = jsonResp.getString("err");
                    ZenDialogHelp.CreateOneDialog(m_activity, "", getActivity().getString(R.string.aicam_authenticate), null);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
    }
    /**
     * init data in onActivityCreated
     */
    private void initData() {
        // The list starts empty; rows arrive when refreshUI runs from onResume.
        ArrayList<GeneralItem> listItem = new ArrayList<GeneralItem>();
        m_adpater = new GeneralAdapter(getActivity(), listItem);
        mLvInformation.setAdapter(m_adpater);
        // Only IR devices show the add-controller row; refreshUI later toggles its clickability
        // and colours.
        if (mIsIRDevice) {
            mIRAddLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * init view in onActivityCreated
     */
    private void initView() {
        // The dialog is created and recorded as this instance's own before any handler can show
        // it.
        mDlgProgress = new ProgressDialog(getActivity());
        mOwnDlgProgress = mDlgProgress;
        mLvInformation = (ListView) getActivity().findViewById(R.id.lv_information);
        imageDevice = (ImageView) getActivity().findViewById(R.id.img_device_type);
        mIRAddLayout = (LinearLayout) getActivity().findViewById(R.id.ir_add_ctrl_layout);
        mIrAddCtrlImage = (ImageView) getActivity().findViewById(R.id.ir_add_ctrl_Image);
        mIrAddCtrlTxt = (TextView) getActivity().findViewById(R.id.ir_add_ctrl_txt);
        // A placeholder shows until a refresh sets the device's large icon.
        setDevicePhoto(PhotoUtils.getWhiteBGForBeforeLoading());
    }


    private void initListener() {

        initDeviceInformationList();

        mIRAddLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();

                // The id goes under "DEVICE_ID", and request code 106 is used for the launch.
                bundle.putInt("DEVICE_ID", mDeviceId);
                Intent intent = new Intent(getActivity(), CreatControllerActivity.class);
                intent.putExtras(bundle);
                startActivityForResult(intent, 106);
            }
        });

    }

    @Override
    public void onResume() {
        super.onResume();
        // Refresh first, then listen for the action string that syncRemote also uses, so each sync
        // finished while resumed triggers another refresh.
        refreshUI();
        // register the broadcast receiver
        IntentFilter intentFilter = new IntentFilter("com.teltario.zhenaudi.datastore.DatastoreService.syncRemote");
        intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
        getActivity().registerReceiver(myBroadcastReceiver, intentFilter);
    }

    @Override
    public void onPause() {
        super.onPause();
        // unregister the broadcast receiver
        getActivity().unregisterReceiver(myBroadcastReceiver);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The static dialog is destroyed only while it is still the one this instance created; if
        // another instance has replaced it, that dialog is left alone.
        if (mDlgProgress != null && mDlgProgress == mOwnDlgProgress) {
            ZenDialogHelp.DestroyProgressDialog(mDlgProgress);
            mDlgProgress = null;
        }
        mOwnDlgProgress = null;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // For request code 1, a grant of the first permission starts the default-icon photo
        // request; a denial or an empty result does nothing.
        if (requestCode == 1) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                PhotoUtils.requestPhotoWithDefaultIcon(this);
            }
        }
    }

    private void initDeviceInformationList() {

        mLvInformation.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {

                // Rows are routed by the adapter's item id, not by position, so a row keeps its
                // action whatever order getPropertyLayout produces; unknown ids are ignored.
                switch((int)id) {
                    case 1001:   // Device Name
                        changeName();
                        break;
                    case 1002:
                        deviceIdentifyDialog();
                        break;
                    case 1000:   // Device place
                        changePlace();
                        break;
                    case 2000:   // Taiseia action
                        // Rows with id 2000 are TaiseiaItems whose mServiceId selects the action.
                        // The device is read fresh, and doTaiseiaAction then runs on a new thread.
                        final TaiseiaItem item = (TaiseiaItem) m_adpater.getItem(position);

                        DBCtrlGetDeviceTask task = new DBCtrlGetDeviceTask(m_activity, true,
                                new AsyncGatewayAccessResponder<SmartHomeDevice>() {
                                    @Override
                                    public void onSuccess(final SmartHomeDevice devs) {
                                        new Thread(new Runnable() {
                                            @Override
                                            public void run() {

                                                devs.doTaiseiaAction(item.mServiceId, m_activity, mDeviceId);;
                                            }
                                        }).start();

                                    }
                                    @Override
                                    public void onFailure() {
                                        Toast.makeText(m_activity, R.string.update_fail, Toast.LENGTH_SHORT).show();
                                        Log.d("DBCtrlGetDeviceTask", "DBCtrlGetDeviceTask fail");
                                    }
                                });
                        task.execute(mDeviceId);
                        break;
                    case 1006:
                        pairDevice();
                        break;
                    case 1477:   //smartmeter test
                        doSmartMeterTestAction();
                        break;
                    case 1100:   //CoveringOpenAction
                        // All three covering rows share doWindowCoveringAction, which maps the id
                        // to a command.
                        doWindowCoveringAction(1100);
                        break;
                    case 1101:   //CoveringCloseAction
                        doWindowCoveringAction(1101);
                        break;
                    case 1102:   //CoveringStopAction
                        doWindowCoveringAction(1102);
                        break;
                    case 1004:
                        ZenDialogHelp.showAccountPasswordDialog(getActivity(), new OnAccountPasswordListener() {

                            @Override
                            public void OnConnect(String account, String password) {

                                // The shared progress dialog stays up until onAiCamHelpListener
                                // reports a status that closes it, or a sync broadcast arrives.
                                ZenDialogHelp.showProgressDialog(getActivity(), mDlgProgress, R.string.Please_wait);
                                AiCamHelp.login(getActivity(), mDeviceId,account,password, 10000, onAiCamHelpListener);
                            }
                        });
                        break;
                    case 1200:
                        IRSignalModeDialog();
                        break;
                }
            }
        });

        // A single listener object handles the switch, arrow and seek-bar callbacks from adapter
        // rows.
        m_adpater.setOnGeneralSwitch(mGeneralListener);
        m_adpater.setOnGeneralArrow(mGeneralListener);
        m_adpater.setOnGeneralSeekBarChanged(mGeneralListener);
    }

    @Override
    public void onRemove(View view) {

        // IR devices get their own remove warning instead of the generic question.
        String msgMessage = getString(R.string.Do_you_want_to_remove);
        if(mIsIRDevice)
            msgMessage = getString(R.string.delete_irHub_device_hint);

        JsCustomDialog.Builder m_Builder = new JsCustomDialog.Builder(getActivity());
        m_Builder.setTitle(getString(R.string.Remove));
        m_Builder.setMessage(msgMessage);
        m_Builder.setNegativeButton(getString(R.string.Cancel), null);
        m_Builder.setPositiveButton(getString(R.string.OK), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                new RemoveDeviceTask(getActivity(), new AsyncGatewayControlResponder() {
                    @Override
                    public void onSuccess() {
                        // Finishing the host activity closes this screen, because the device it
                        // shows no longer exists.
                        getActivity().finish();
                    }
                }).execute(mDeviceId);
            }
        });
        m_Builder.show();
    }

    /**
     * Two lookups are chained: the device gives its current place, then all places fill a
     * single-choice list with that place pre-checked. OK sends UpdateDevicePlaceTask for the
     * checked place and refreshes on success.
     */
    private void changePlace() {
        DBCtrlGetDeviceTask t = new DBCtrlGetDeviceTask(m_activity, true,
                new AsyncGatewayAccessResponder<SmartHomeDevice>() {
                    @Override
                    public void onSuccess(SmartHomeDevice result) {

                        final int place_id = result.getPlace().getId();

                        final JsCustomDialog.Builder m_Builder = new JsCustomDialog.Builder(m_activity);
                        m_Builder.setTitle(m_activity.getString(R.string.Change_Place));
                        DBCtrlGetMyPlacesTask t = new DBCtrlGetMyPlacesTask(m_activity, true,
                                new AsyncGatewayAccessResponder<ArrayList<SmartHomePlace>>() {
                                    @Override
                                    public void onSuccess(final ArrayList<SmartHomePlace> result) {
                                        String[] items = new String[result.size()];
                                        Bitmap[] itemBitmap = new Bitmap[result.size()];

                                        // If the current place is not in the list, the first place
                                        // is pre-checked. For example, place ids [3, 7, 9] with
                                        // place_id 7 give checkedIndex 1.
                                        int checkedIndex = 0;
                                        for(int i = 0; i < result.size(); i++) {
                                            items[i] = result.get(i).getName(m_activity);
                                            itemBitmap[i] = result.get(i).getSmallIcon(m_activity);
                                            if(place_id == result.get(i).getId())
                                                checkedIndex = i;
                                        }
                                        m_Builder.setSingleChoiceItems(items, itemBitmap, checkedIndex, null);
                                        m_Builder.setNegativeButton(m_activity.getString(R.string.Cancel), null);
                                        m_Builder.setPositiveButton(m_activity.getString(R.string.OK),
                                                new DialogInterface.OnClickListener() {
                                                    @Override
                                                    public void onClick(DialogInterface dialog, int which) {
                                                        JsCustomDialog dlg = (JsCustomDialog) dialog;
                                                        // The checked row index maps straight back into
                                                        // result, so the dialog rows must stay in the same
                                                        // order as the list.
                                                        int checkedIndex = dlg.getListView().getCheckedItemPosition();
                                                        SmartHomePlace place = result.get(checkedIndex);
                                                        UpdateDevicePlaceTask t = new UpdateDevicePlaceTask(m_activity, new AsyncGatewayControlResponder() {
                                                            @Override
                                                            public void onSuccess() {
                                                                refreshUI();
                                                            }
                                                            @Override
                                                            public void onFailure() {
                                                                Toast.makeText(m_activity, R.string.update_fail, Toast.LENGTH_SHORT).show();
                                                                Log.d("UpdateDevicePlaceTask", "UpdateDevicePlaceTask fail");
                                                            }
                                                        });
                                                        UpdateDevicePlaceTask.DevicePlaceInfo devicePlaceInfo =
                                                                new UpdateDevicePlaceTask.DevicePlaceInfo(mDeviceId, place.getId());
                                                        t.execute(devicePlaceInfo);
                                                    }
                                                }
                                        );

                                        m_Builder.create().show();
                                    }
                                    @Override
                                    public void onFailure() {
                                        Toast.makeText(m_activity, R.string.update_fail, Toast.LENGTH_SHORT).show();
                                        Log.d("DBCtrlGetMyPlacesTask", "DBCtrlGetMyPlacesTask fail");
                                    }
                                });
                        // The place query is started only after the device lookup succeeds, from
                        // inside its responder.
                        t.execute(1);
                    }
                    @Override
                    public void onFailure() {
                        Toast.makeText(m_activity, R.string.update_fail, Toast.LENGTH_SHORT).show();
                        Log.d("DBCtrlGetDeviceTask", "DBCtrlGetDeviceTask fail");
                    }
                });
        t.execute(mDeviceId);
    }

    /**
     * Sends a fixed multi-param payload as a long-payload attribute write on a new thread; nothing
     * is sent when AccountManager has no gateway.
     */
    protected void doSmartMeterTestAction(){
        new Thread(new Runnable() {
            @Override
            public void run() {

                GatewayProxy gw = AccountManager.getInstance().getGateway();
                if (gw != null){
                    String payload = "<param>126</param>\n" +
                            "<param>160</param>\n" +
                            "<param>8</param>\n" +
                            "<param>1</param>\n" +
                            "<param>19</param>\n" +
                            "<param>122</param>\n" +
                            "<param>160</param>\n" +
                            "<param>164</param>\n" +
                            "<param>126</param>\n";
                    gw.deviceRWAttriButeLongPayloadWait(
                            m_activity, "2", String.valueOf(mDeviceId), "65452", "0", payload);
                }
            }
        }).start();
    }

    /**
     * Maps the row id to a command: 1100 to "0", 1101 to "1" and 1102 to "2", with any other id
     * keeping "0". The command goes to cluster "258" with an empty payload on a new thread.
     */
    protected void doWindowCoveringAction(final int actionID) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                String cluster = "258";
                String command ="0";
                switch (actionID) {
                    case 1100 :
                        command ="0" ;
                        break;
                    case 1101 :
                        command ="1" ;
                        break;
                    case 1102 :
                        command ="2" ;
                        break;
                }
                String payload="";

                GatewayProxy gw = AccountManager.getInstance().getGateway();
                if (gw != null){
                    gw.deviceControlWait(
                            m_activity, String.valueOf(mDeviceId), cluster, command, payload);
                }
            }
        }).start();
    }

    /**
     * The device builds the control parameters for the change, and the cluster picks the gateway
     * call: "65450" is sent as an attribute write and any other cluster as a control command.
     */
    protected void switchOnOFF(final int oldId, final SmartHomeDevice device, final boolean newId) {

        new Thread(new Runnable() {
            @Override
            public void run() {
                SmartHomeDevice.ControlParams param =
                        device.switchOnOff(oldId, newId);
                GatewayProxy gw = AccountManager.getInstance().getGateway();
                // No gateway means the parameters are built but nothing is sent.
                if (gw == null) return;

                if (param.cluster_id.equals("65450")) {
                    gw.deviceRWAttriButeWait(
                            m_activity, "2", String.valueOf(device.getId()), param.cluster_id, param.attribute_id, param.payload);
                } else {
                    gw.deviceControlWait(
                            m_activity, String.valueOf(device.getId()), param.cluster_id, param.command_id, param.payload);
                }
            }
        }).start();
    }

    /**
     * The current name is prefilled with the cursor at its end, and mFilter's input filters limit
     * what can be typed. An empty entry is ignored; otherwise UpdateDeviceNameTask saves the name,
     * and success refreshes the list and retitles the activity.
     */
    private void changeName() {
        final EditText editText = new EditText(m_activity);
        editText.setText(RemoteDatastore.get().getDeviceById(mDeviceId).getName());
        editText.setSelection(editText.length());
        editText.setFilters(mFilter.getFilter());
        ZenDialogHelp.showEditDialog(m_activity, getString(R.string.Change_device_name), editText,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (editText.getText().toString().isEmpty())
                            return;
                        final String newName = editText.getText().toString();
                        new UpdateDeviceNameTask(m_activity, new AsyncGatewayControlResponder() {
                            @Override
                            public void onSuccess() {
                                refreshUI();
                                // The title is set directly because the refresh task sets it only
                                // once its own read finishes.
                                m_activity.setTitle(newName);
                            }
                            @Override
                            public void onFailure() {
                                Toast.makeText(m_activity, R.string.update_fail, Toast.LENGTH_SHORT).show();
                                Log.d("updateNameToRemote", "updateNameToRemote fail");
                            }
                        }).execute(new UpdateDeviceNameTask.DeviceNameInfo(mDeviceId, editText.getText().toString()));
                    }
                });
    }

    private void setDevicePhoto(Bitmap bitmap) {
        // Passing the fragment's resources gives the drawable the screen density for scaling.
        imageDevice.setImageDrawable(new BitmapDrawable(getResources(), bitmap));
    }

    /**
     * Reacts to the camera login status. Status 0 asks for credentials and logs in again, 1 starts
     * a datastore sync and shows the login message, and 2 and 3 close the progress dialog and show
     * the matching message; other values do nothing.
     */
    AiCamHelpListener onAiCamHelpListener = new AiCamHelpListener(){
        @Override
        public void onOnOffStatus(boolean isOn) {
        }
        @Override
        public void onLoginStatus(int stuatus) {
            switch(stuatus){
                case 0:{//disconnected
                ZenDialogHelp.showAccountPasswordDialog(m_activity, new OnAccountPasswordListener() {
                    @Override
                    public void OnConnect(String account, String password) {
                        ZenDialogHelp.showProgressDialog(m_activity, mDlgProgress, R.string.Please_wait);
                        Activity a = m_activity;
                        // The same listener is passed again, so another status 0 prompts again.
                        AiCamHelp.login(a, mDeviceId, account, password, 10000, onAiCamHelpListener);
                    }
                });
            }
                break;
                case 1:{//connected
                    // The progress dialog is not closed here; MyBroadcastReceiver closes it when
                    // the sync broadcast arrives.
                    syncRemote();
                    ZenDialogHelp.CreateOneDialog(m_activity, "", getActivity().getString(R.string.aicam_login), null);
                }
                break;
                case 2:{//authenticated
                    ZenDialogHelp.DestroyProgressDialog(mDlgProgress);
                    ZenDialogHelp.CreateOneDialog(m_activity, "", getActivity().getString(R.string.aicam_authenticate), null);
                }
                break;
                case 3:{
                    ZenDialogHelp.DestroyProgressDialog(mDlgProgress);

                    ZenDialogHelp.CreateOneDialog(m_activity, "", getActivity().getString(R.string.aicam_disconnected), null);
                }
                break;
            }
        }
    };

    /**
     * onGeneralSwitch,Arrow item click implements
     */
    OnGeneralListener mGeneralListener = new OnGeneralListener() {
        @Override
        public void onGeneralSwitch(final int oldId, final boolean newId) {

            // The device is read fresh through a task created on a new thread, then switchOnOFF
            // sends the change with the adapter's two values unchanged.
            new Thread(new Runnable() {
                @Override
                public void run() {

                    DBCtrlGetDeviceTask task =
                            new DBCtrlGetDeviceTask(m_activity, false,
                                    new AsyncGatewayAccessResponder<SmartHomeDevice>() {
                                        @Override
                                        public void onSuccess(SmartHomeDevice dev) {
                                            switchOnOFF(oldId, dev, newId);
                                        }

                                        @Override
                                        public void onFailure() {
                                            Toast.makeText(m_activity, R.string.update_fail, Toast.LENGTH_SHORT).show();
                                            Log.d("DBCtrlGetDeviceTask", "DBCtrlGetDeviceTask fail");
                                        }
                                    });
                    task.execute(mDeviceId);
                }
            }).start();


        }

        @Override
        public void onGeneralToogleSwitch(int id, boolean checked) {
        }

        @Override
        public void onGeneralArrow(int id) {
            // Only id 1002 reacts, opening the same identify dialog as a click on that row.
            if(id == 1002){
                deviceIdentifyDialog();
            }
        }

        @Override
        public void onGeneralSeekBarChanged(int id, int progress) {
            // Each seek bar sets one of hue, saturation or brightness and passes -1 for the other
            // two, which changeColor treats as unset.
            switch (id) {
                case 1007:   // hue
                    changeColor(progress, -1, -1);
                    break;

                case 1008:   // saturation
                    changeColor(-1, progress, -1);
                    break;

                case 1009:   // brightness
                    changeColor(-1, -1, progress);
                    break;
            }
        }
    };

    /**
     * Reads one device by id from RemoteDatastore for GatewayAccessTask to hand to the responder;
     * the boolean is passed through as the show-progress flag.
     */
    public static class DBCtrlGetDeviceTask extends GatewayAccessTask<Integer, SmartHomeDevice> {

        public DBCtrlGetDeviceTask(Activity activity, boolean showProgress,
                                         AsyncGatewayAccessResponder<SmartHomeDevice> responder) {
            super(activity, showProgress, responder);
        }

        @Override
        protected SmartHomeDevice access(Activity activity, Integer param) {
            return RemoteDatastore.get().getDeviceById(param);
        }
    }

    /**
     * Returns RemoteDatastore's place list whatever Integer it is given.
     */
    public static class DBCtrlGetMyPlacesTask extends GatewayAccessTask<Integer, ArrayList<SmartHomePlace>> {

        public DBCtrlGetMyPlacesTask(Activity activity, boolean showProgress,
                                   AsyncGatewayAccessResponder<ArrayList<SmartHomePlace>> responder) {
            super(activity, showProgress, responder);
        }

        @Override
        protected ArrayList<SmartHomePlace> access(Activity activity, Integer Id) {
            return RemoteDatastore.get().getMyPlaces();
        }
    }

    /**
     * Shows the progress dialog and requests a sync; MyBroadcastReceiver closes the dialog and
     * refreshes when the broadcast arrives.
     */
    @Override
    public void onRefresh(View view) {
        ZenDialogHelp.showProgressDialog(m_activity, mDlgProgress, R.string.Please_wait);
        syncRemote();
    }

    /**
     * Confirming calls deviceIdentify on the datastore's current copy of the device; Cancel only
     * closes the dialog.
     */
    private void deviceIdentifyDialog() {
        JsCustomDialog.Builder m_Builder = new JsCustomDialog.Builder(m_activity);
        m_Builder.setTitle(getString(R.string.identify_device));
        m_Builder.setMessage(getString(R.string.identify_device_message));
        m_Builder.setView(LayoutInflater.from(m_activity).inflate(R.layout.identify_image, null));

        m_Builder.setNegativeButton(getString(R.string.Cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });

        m_Builder.setPositiveButton(getString(R.string.identify), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                SmartHomeDevice dev = RemoteDatastore.get().getDeviceById(mDeviceId);
                dev.deviceIdentify(m_activity);
            }
        });

        m_Builder.show();
    }

    /**
     * Offers the power-saving and normal signal modes. OK builds a signal-mode payload from the
     * account id, the device id and the checked index, sends it through ZISignalModeTAsk, and
     * refreshes on success.
     */
    private void IRSignalModeDialog() {
        View signalmodeView = LayoutInflater.from(m_activity).inflate(R.layout.signalmode, null);
        final SmartHomeDevice dev = RemoteDatastore.get().getDeviceById(mDeviceId);
        AlertDialog.Builder m_Builder =  new AlertDialog.Builder(m_activity);

        String [] items = {m_activity.getString(R.string.ir_hub_signal_mode_power_saving), m_activity.getString(R.string.ir_hub_signal_mode_normal)};
        // The stored value is used directly as the pre-checked index, so 0 checks power saving and
        // 1 checks normal.
        final int value = dev.getValueFromAttr();
        String signal_mode = m_activity.getString(R.string.ir_signal_mode);

        m_Builder.setTitle(signal_mode);

        m_Builder.setSingleChoiceItems(items, value, null);
        m_Builder.setItems(items, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        m_Builder.setView(signalmodeView);
        m_Builder.setNegativeButton(m_activity.getString(R.string.Cancel), null);
        m_Builder.setPositiveButton(m_activity.getString(R.string.OK), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The checked position becomes the new mode; for example, choosing normal sends
                // "1".
                int checkedIndex = ((AlertDialog) dialog).getListView().getCheckedItemPosition();
                String payload = GatewayActionDefs.genPayload_ZIDEV_SIGNALMODE(
                                                                AccountManager.getInstance().getId(),
                                                                String.valueOf(dev.getId()), String.valueOf(checkedIndex) );
                ZISignalModeTAsk t = new ZISignalModeTAsk(AccountManager.getInstance().getActivity(),
                                                                false,
                        new AsyncGatewayAccessResponder<String>() {
                            @Override
                            public void onSuccess(String s) {
                                refreshUI();
                            }
                        });
                t.execute(payload);

            }
        });

        m_Builder.show();
    }

    /**
     * Launches the external pairing action with a JSON description of the gateway. If the package
     * is missing, or no activity resolves the action, the user is offered a way to install the
     * app.
     */
    private void pairDevice() {
        if (!isAmarylloPackageInstalled()) {
            amarylloDialog(getActivity().getString(R.string.amaryllo_ask_install));
            return;
        }

        JSONObject params = new JSONObject();
        try {
            params.put("vendor", "ASUS");
            params.put("device", "HG100");
            params.put("friendlyName", "SmartHome Gateway 1");
            params.put("macAddr", "402cf4ea526b");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        Intent intent= new Intent();
        intent.setAction("eu.amaryllo.cerebro.actions.PAIR_DEVICE");
        // The JSON travels in EXTRA_TEXT with type application/json, and the reply comes back to
        // onActivityResult under AMARYLLO_PAIR_DEVICE.
        intent.putExtra(Intent.EXTRA_TEXT, params.toString());
        intent.setType("application/json");
        // Resolving the intent first keeps startActivityForResult from throwing
        // ActivityNotFoundException when no activity handles the action.
        if (m_activity.getPackageManager().resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY) != null) {
            startActivityForResult(intent, AMARYLLO_PAIR_DEVICE);
        } else {
            amarylloDialog(getActivity().getString(R.string.amaryllo_not_install));
        }
    }

    private void amarylloDialog(String info) {
        JsCustomDialog.Builder m_Builder = new JsCustomDialog.Builder(getActivity());
        m_Builder.setTitle("Amaryllo App");
        m_Builder.setMessage(info);
        m_Builder.setNegativeButton(getString(R.string.No), null);
        m_Builder.setPositiveButton(getString(R.string.Yes), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                try {
                    // The store app's market scheme is tried first; if no activity handles it, the
                    // same details page opens as a web address.
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + "eu.amaryllo.cerebro")));
                } catch (ActivityNotFoundException anfe) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + "eu.amaryllo.cerebro")));
                }
            }
        });
        m_Builder.show();
    }
    /**
     * Rebuilds the screen from a fresh device read: icon, title and rows come from the returned
     * device, while the SQL copy decides enabled state. Status 0 disables every row, the list and
     * the add-controller row. Otherwise rows and list are enabled, and the add-controller row is
     * clickable only when the battery is not low.
     */
    public void refreshUI() {

        // A call made while the previous refresh is still pending or running is skipped and not
        // repeated later.
        if(mRefreshTask== null || mRefreshTask.getStatus() == AsyncTask.Status.FINISHED) {
        mRefreshTask = new DBCtrlGetDeviceTask(m_activity, false,
                new AsyncGatewayAccessResponder<SmartHomeDevice>() {
                    @Override
                    public void onSuccess(SmartHomeDevice device) {
                        // The fragment may have been detached while the task ran; if so, no view
                        // is touched.
                        if (null == getActivity())return;
                        setDevicePhoto(device.getLargeIcon(m_activity));
                        ArrayList<GeneralItem> listItem;
                        listItem = device.getPropertyLayout(m_activity);

                        mSQL = new SmartHomeSQL();
                        // Status and battery come from a separate SQL read, not from the device
                        // the task returned.
                        SmartHomeDevice deviceInfo = mSQL.getDeviceById(mDeviceId);
                        if (deviceInfo.getStatus() == 0) {
                            for (GeneralItem itemdis : listItem) {
                                itemdis.bEnabled = false;
                            }

                            mIrAddCtrlImage.setImageDrawable(getResources().getDrawable(R.drawable.add_remotecontrol_disable));
                            mIrAddCtrlTxt.setTextColor(getResources().getColor(R.color.gray));
                            mIRAddLayout.setClickable(false);

                            mLvInformation.setEnabled(false);

                        } else if (deviceInfo.isBatteryLow() != true) {
                            for (GeneralItem item : listItem) {
                                item.bEnabled = true;
                            }

                            mIrAddCtrlImage.setImageDrawable(getResources().getDrawable(R.drawable.add_remotecontrol));
                            mIrAddCtrlTxt.setTextColor(getResources().getColor(R.color.login_background));
                            mIRAddLayout.setClickable(true);

                            mLvInformation.setEnabled(true);
                        } else {
                            for (GeneralItem itemdis : listItem) {

                                itemdis.bEnabled = true;
                            }

                            mIrAddCtrlImage.setImageDrawable(getResources().getDrawable(R.drawable.add_remotecontrol_disable));
                            mIrAddCtrlTxt.setTextColor(getResources().getColor(R.color.gray));
                            mIRAddLayout.setClickable(false);
                            mLvInformation.setEnabled(true);
                        }


                        final SmartHomeDevice.DeviceGroup group = SmartHomeDevice.getDeviceGroup(
                                device.getId(),  device.getZbDeviceId(), (int) device.getZbDeviceType());

                        m_activity.setTitle(device.getName());
                        m_adpater.clear();
                        // The adapter's items are replaced wholesale, so stale rows from an
                        // earlier layout never remain.
                        m_adpater.addAll(listItem);
                        m_adpater.notifyDataSetChanged();

                        if (group == SmartHomeDevice.DeviceGroup.AmarylloCampera) {
                            for (int i = 0; i < listItem.size(); i++) {
                                GeneralItem item = listItem.get(i);
                                // A camera whose rows include the not-certified status message
                                // starts pairing once; clearing mAmaryoRequest stops later
                                // refreshes from repeating it.
                                if(item.message.equals(m_activity.getResources().getString(R.string.aicam_status_no_certified)) && mAmaryoRequest == true) {
                                    pairDevice();
                                    mAmaryoRequest = false;
                                }

                            }
                        }
                    }
                    @Override
                    public void onFailure() {
                        Toast.makeText(m_activity, R.string.update_fail, Toast.LENGTH_SHORT).show();
                    }
                });
        mRefreshTask.execute(mDeviceId);
        }
    }

    /**
     * Starts DatastoreService with the syncRemote action; the receiver registered in onResume
     * listens on that same action string.
     */
    private void syncRemote() {
        Intent service = new Intent();
        service.setAction("com.teltario.zhenaudi.datastore.DatastoreService.syncRemote");
        service.setClass(m_activity, DatastoreService.class);
        getActivity().startService(service);
    }

    // receive broadcast
    public class MyBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Each matching broadcast refreshes the list and closes the shared progress dialog
            // opened by onRefresh or a camera login.
            refreshUI();
            ZenDialogHelp.DestroyProgressDialog(mDlgProgress);
        }
    }

    public boolean isAmarylloPackageInstalled() {
        boolean installed;
        try {
            // A NameNotFoundException from the lookup means the package is not installed.
            m_activity.getPackageManager().getPackageInfo("eu.amaryllo.cerebro", PackageManager.GET_ACTIVITIES);
            installed = true;
        } catch (PackageManager.NameNotFoundException e) {
            installed = false;
        }
        return installed;
    }
    private static String base64Enc(byte[] data){

            // With DEFAULT flags the output is wrapped into lines and ends with a newline, and
            // that text is what loginAMaryllo receives.
            return  Base64.encodeToString(data, Base64.DEFAULT);
    }

    /**
     * Picks the first of hue, saturation and brightness that is not -1, builds its payload through
     * HueHelp, and sends it as command "0" on cluster "770". A return code of 0 then stores the
     * value in attribute 768, 769 or 8 respectively.
     */
    private void changeColor(int hue, int saturation, int brightness) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // If all three are -1, this default payload is still sent and attrId stays -1.
                String color_payload = "<param>-1</param><param>-1</param><param>-1</param><param>-1</param>";
                int attrValue=-1, attrId=-1;

                if(hue != -1) {
                    color_payload = HueHelp.getHuePayload(hue);
                    attrValue = hue;
                    attrId = 768;
                } else if(saturation != -1) {
                    color_payload = HueHelp.getSaturationPayload(saturation);
                    attrValue = saturation;
                    attrId = 769;
                } else if(brightness != -1) {
                    color_payload = HueHelp.getBrightnessPayload(brightness);
                    attrValue = brightness;
                    attrId = 8;
                }

                GatewayProxy gw = AccountManager.getInstance().getGateway();
                Log.v("sawyer", "login Params=" + color_payload);
                // With no gateway, neither the command nor the datastore update happens.
                if (gw == null) return;

                int rc = gw.deviceControlWait(getActivity(), String.valueOf(mDeviceId), "770", "0", color_payload );
                // Only rc 0 updates the local attribute, so the next refresh shows the new value
                // without waiting for a sync.
                if (rc == 0) {
                    SmartHomeAttrbute attrUpdate = RemoteDatastore.get().getDeviceById(mDeviceId).getAttrbuteWithAid (attrId, 0);
                    RemoteDatastore.get().UpdateAttrbute(attrUpdate, String.valueOf (attrValue));
                }
            }
        }).start();
    }
}
