/*
 * Shows one device's details: a photo, a list of property rows and a start date chosen with a date
 * picker. onActivityCreated sets up views, adapter and listeners in a fixed order. onResume loads
 * the device through DBCtrlGetDeviceTask, fills the adapter and registers a receiver that onPause
 * unregisters. A pull refresh shows the progress dialog and starts DatastoreService; a broadcast
 * with the same action string reloads the list and dismisses that dialog. Row clicks with ids
 * 1000, 1001 and 1002 open dialogs that move the device to another place, rename it or make it
 * identify itself, and each successful update calls refreshUI again.
 */
package com.teltario.zhenaudi.ui;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.teltario.zhenaudi.BaseActivity;
import com.teltario.zhenaudi.BaseFragment;
import com.teltario.zhenaudi.R;
import com.teltario.zhenaudi.adapter.GeneralAdapter;
import com.teltario.zhenaudi.adapter.GeneralItem;
import com.teltario.zhenaudi.adapter.OnGeneralListener;
import com.teltario.zhenaudi.common.PhotoUtils;
import com.teltario.zhenaudi.common.SmartHomePreference;
import com.teltario.zhenaudi.datastore.DatastoreService;
import com.teltario.zhenaudi.datastore.RemoteDatastore;
import com.teltario.zhenaudi.datastore.SmartHomeDevice;
import com.teltario.zhenaudi.datastore.SmartHomePlace;
import com.teltario.zhenaudi.datastore.SmartHomeSQL;
import com.teltario.zhenaudi.dialog.JsCustomDialog;
import com.teltario.zhenaudi.dialog.ZenDialogHelp;
import com.teltario.zhenaudi.task.AsyncGatewayAccessResponder;
import com.teltario.zhenaudi.task.AsyncGatewayControlResponder;
import com.teltario.zhenaudi.task.GatewayAccessTask;
import com.teltario.zhenaudi.task.UpdateDeviceNameTask;
import com.teltario.zhenaudi.task.UpdateDevicePlaceTask;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class DeviceInformationFragment extends BaseFragment{
    private final static String TAG = "DeviceInformationFragment";
    private BaseActivity mActivity;
    private ListView mListViewInformation;
    private ImageView mImageButtonIcon;
    private TextView mTextViewStartDate;
    private ImageButton mImageButtonCalendar;
    /**
     * Belongs to this instance. initData replaces it each time a view is built,
     * and the receiver dismisses whichever one is current.
     */
    private ProgressDialog mDlgProgress;
    private GeneralAdapter mAdapter;
    private SmartHomePreference mPreference;
    /**
     * Holds the date last picked; onDateSet writes into it, and both the picker and setDisplayDate
     * fall back to its fields when no start date is saved in the preferences.
     */
    private Calendar mCalendar = Calendar.getInstance();
    /**
     * Read from the "device_id" argument in onCreate: -1 when that key is missing, and left at 0
     * when the fragment has no arguments at all.
     */
    private int mDeviceId;
    /**
     * Lower and upper bounds for the date picker; setDisplayDate replaces both during
     * onActivityCreated, before any calendar click can read them.
     */
    private Date mStartDate = new Date();
    private Date mEndDate = new Date();
    private MyBroadcastReceiver myBroadcastReceiver;
    /**
     * The last load started by refreshUI, kept so that a new load is not started while this one is
     * still pending or running.
     */
    private DBCtrlGetDeviceTask mRefreshTask = null;


    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The cast throws ClassCastException if the host is not a BaseActivity; the rest of the
        // class uses mActivity for view lookups, preferences, dialogs and task contexts.
        mActivity = (BaseActivity)activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if(null != getArguments()) {
            mDeviceId = getArguments().getInt("device_id", -1);
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_smart_meter_device_information, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The order matters: initView finds the views, initData needs the list view for its
        // adapter and the date view for setDisplayDate, and initListener attaches the arrow
        // listener to the adapter that initData created. The receiver is created here so that
        // onResume has one to register.
        myBroadcastReceiver = new MyBroadcastReceiver();
        initView();
        initData();
        initListener();
    }

    private void initView(){
        // Views are looked up through the activity rather than the fragment's own view, so the
        // inflated layout must already be in the activity's hierarchy, as it is by
        // onActivityCreated.
        mListViewInformation = (ListView) mActivity.findViewById(R.id.list_view_information);
        mImageButtonIcon = (ImageView)mActivity.findViewById(R.id.image_button_icon);
        mTextViewStartDate = (TextView) mActivity.findViewById(R.id.text_view_start_date);
        mImageButtonCalendar = (ImageButton)mActivity.findViewById(R.id.image_button_calendar);
        // A blank placeholder is shown until refreshUI replaces it with the device's large icon.
        setDevicePhoto(PhotoUtils.getWhiteBGForBeforeLoading());
    }

    private void initData(){
        mDlgProgress = new ProgressDialog(getActivity());
        ArrayList<GeneralItem> generaList = new ArrayList<>();
        // The list starts empty; each successful refreshUI load replaces its contents.
        mAdapter = new GeneralAdapter(getActivity(), generaList);
        mListViewInformation.setAdapter(mAdapter);
        mPreference = new SmartHomePreference(mActivity);
        setDisplayDate();
    }

    private void initListener(){
        initDeviceInformationList();

        mImageButtonCalendar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int mYear, mMonth, mDay;
                String startDate = mPreference.getStartDate(mActivity);

                // The saved date is year-month-day with a 1-based month, as onDateSet stores it,
                // e.g. "Y-3-7". The fallback adds 1 to Calendar's 0-based month, so both branches
                // use the same convention.
                if (startDate != null) {
                    String[] dataDemo = startDate.split("-");
                    mYear = Integer.parseInt(dataDemo[0]);
                    mMonth = Integer.parseInt(dataDemo[1]);
                    mDay = Integer.parseInt(dataDemo[2]);
                } else {
                    mYear = mCalendar.get(Calendar.YEAR);
                    mMonth = mCalendar.get(Calendar.MONTH) + 1;
                    mDay = mCalendar.get(Calendar.DAY_OF_MONTH);
                }

                // DatePickerDialog takes a 0-based month, hence mMonth - 1: the saved "Y-3-7"
                // opens the picker on month index 2, day 7.
                DatePickerDialog dateDlg = new DatePickerDialog(mActivity,
                        android.app.AlertDialog.THEME_DEVICE_DEFAULT_LIGHT,
                        mDatePicker, mYear, mMonth - 1, mDay);

                // Picks are limited to the range set by setDisplayDate, from 1 January 2015 up to
                // the moment that method ran.
                dateDlg.getDatePicker().setMinDate(mStartDate.getTime());
                dateDlg.getDatePicker().setMaxDate(mEndDate.getTime());

                dateDlg.show();
            }
        });
    }

    DatePickerDialog.OnDateSetListener mDatePicker = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
            // The month arrives 0-based from the picker.
            mCalendar.set(Calendar.YEAR, year);
            mCalendar.set(Calendar.MONTH, month);
            mCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);

            // The shown text is zero-padded while the saved preference is not. Picking month index
            // 2, day 7 shows "Y-03-07" and stores "Y-3-7", the unpadded form that the calendar
            // click and setDisplayDate parse back.
            String strDate = String.valueOf(mCalendar.get(Calendar.YEAR))
                    + "-" + String.format(Locale.US, "%02d", (mCalendar.get(Calendar.MONTH) + 1))
                    + "-" + String.format(Locale.US, "%02d", (mCalendar.get(Calendar.DAY_OF_MONTH)));
            mPreference.setStartDate(mActivity, String.format(Locale.US,"%d-%d-%d",year,(month + 1), dayOfMonth));
            mTextViewStartDate.setText(strDate);
        }
    };

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 1:
                // Only request code 1 is handled. The photo request runs only when the first
                // result was granted, and an empty result array does nothing.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    PhotoUtils.requestPhotoWithDefaultIcon(this);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The list reloads on every resume. The receiver is registered here and unregistered in
        // onPause, so it only runs while the fragment is resumed; its action matches the one that
        // syncRemote puts on the service intent.
        refreshUI();
        IntentFilter filter = new IntentFilter("com.teltario.zhenaudi.datastore.DatastoreService.syncRemote");
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        getActivity().registerReceiver(myBroadcastReceiver, filter);
    }

    @Override
    public void onRefresh(View view) {
        Log.d(TAG, "onRefresh");
        // MyBroadcastReceiver dismisses the dialog shown here when a matching broadcast arrives
        // while the fragment is resumed; no other code in this class dismisses it.
        ZenDialogHelp.showProgressDialog(mActivity, mDlgProgress, R.string.Please_wait);
        syncRemote();
    }

    @Override
    public void onPause() {
        super.onPause();
        getActivity().unregisterReceiver(myBroadcastReceiver);
    }

    public void refreshUI() {
        Log.d(TAG, "refreshUI");
        // A call made while the previous load is pending or running is dropped, not queued, so the
        // list shows that earlier load's result.
        if (mRefreshTask == null || mRefreshTask.getStatus() == AsyncTask.Status.FINISHED) {
            // This load runs with bShowProgress false, unlike the two loads in changePlace.
            mRefreshTask = new DBCtrlGetDeviceTask(mActivity, false, new
                    AsyncGatewayAccessResponder<SmartHomeDevice>() {
                        @Override
                        public void onSuccess(SmartHomeDevice result) {
                            // The fragment may have been detached while the task ran; this check
                            // returns before the code below uses the activity, its resources or
                            // the adapter.
                            if(getActivity() == null){
                                return;
                            }
                            setDevicePhoto(result.getLargeIcon(mActivity));
                            ArrayList<GeneralItem> list = result.getPropertyLayout(mActivity);
                            // Status and battery come from the SmartHomeSQL copy of the device,
                            // while the icon, the property rows and the title come from the
                            // RemoteDatastore result passed in.
                            SmartHomeSQL smartHomeSQL = new SmartHomeSQL();
                            SmartHomeDevice smartHomeDevice =
                                    smartHomeSQL.getDeviceById(mDeviceId);
                            // Every row is disabled when the status is 0 or the battery is low,
                            // and enabled otherwise.
                            if (smartHomeDevice.getStatus() == 0) {
                                for (GeneralItem item : list) {
                                    item.bEnabled = false;
                                }
                            } else {
                                if (!smartHomeDevice.isBatteryLow()) {
                                    for (GeneralItem item : list) {
                                        item.bEnabled = true;
                                    }
                                } else {
                                    for (GeneralItem item : list) {
                                        item.bEnabled = false;
                                    }
                                }
                            }
                            mActivity.setTitle(result.getName());
                            // The adapter's contents are replaced as a whole, not merged with the
                            // previous rows.
                            mAdapter.clear();
                            mAdapter.addAll(list);
                            mAdapter.notifyDataSetChanged();
                        }

                        @Override
                        public void onFailure() {
                            Toast.makeText(mActivity, R.string.update_fail, Toast.LENGTH_SHORT)
                                    .show();
                        }
                    });
            mRefreshTask.execute(mDeviceId);
        }
    }

    private void syncRemote(){
        Log.d(TAG, "syncRemote");
        // This is an explicit intent to DatastoreService that carries the action string
        // MyBroadcastReceiver's filter also uses.
        Intent intent = new Intent();
        intent.setAction("com.teltario.zhenaudi.datastore.DatastoreService.syncRemote");
        intent.setClass(mActivity, DatastoreService.class);
        getActivity().startService(intent);
    }

    private void setDisplayDate(){
        // Only year, month and date are set, so the minimum keeps the current time of day: 1
        // January 2015 at the present hour and minute.
        Calendar dateStart = Calendar.getInstance();
        dateStart.setTimeZone(TimeZone.getDefault());
        dateStart.set(Calendar.YEAR, 2015);
        dateStart.set(Calendar.MONTH, Calendar.JANUARY);
        dateStart.set(Calendar.DATE, 1);
        mStartDate = dateStart.getTime();
        mCalendar.setTimeZone(TimeZone.getDefault());
        // A snapshot of the current time; later picks do not change this Date.
        mEndDate = new Date();

        String strDate = null;
        // A saved "Y-3-7" is shown as "Y-03-07", with the year part used as it is. With nothing
        // saved, the first day of the current month is shown, for example "Y-06-01" in June, while
        // the picker's fallback opens on today's day of the month.
        String startDate = mPreference.getStartDate(mActivity);
        if(startDate != null){
            String[] dateDemo = startDate.split("-");
            strDate = dateDemo[0]+ "-" +
                    String.format(Locale.US, "%02d", Integer.parseInt(dateDemo[1]))
                    + "-" + String.format(Locale.US, "%02d", Integer.parseInt(dateDemo[2]));
        }else{
            strDate = String.valueOf(mCalendar.get(Calendar.YEAR))
                    + "-" + String.format(Locale.US, "%02d", (mCalendar.get(Calendar.MONTH) + 1))
                    + "-" + String.format(Locale.US, "%02d", (1));
        }
        mTextViewStartDate.setText(strDate);
    }



    private void initDeviceInformationList(){
        mListViewInformation.setOnItemClickListener(new
                                                            AdapterView.OnItemClickListener() {
                                                                @Override
                                                                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                                                    // The adapter's item id, not the row position,
                                                                    // chooses the action, and ids other than 1000, 1001
                                                                    // and 1002 are ignored. Id 1002 is also reachable
                                                                    // through the arrow callback in mGeneralListener.
                                                                    switch ((int) id) {
                                                                        case 1000:
                                                                            changePlace();
                                                                            break;
                                                                        case 1001:
                                                                            changeName();
                                                                            break;
                                                                        case 1002:
                                                                            deviceIdentifyDialog();
                                                                            break;
                                                                    }
                                                                }
                                                            });
        // Arrow taps on rows go to mGeneralListener, set on the adapter created in initData.
        mAdapter.setOnGeneralArrow(mGeneralListener);
    }

    OnGeneralListener mGeneralListener = new OnGeneralListener() {
        @Override
        public void onGeneralSwitch(int id, boolean checked) {

        }

        @Override
        public void onGeneralToogleSwitch(int id, boolean checked) {
        }

        @Override
        public void onGeneralArrow(int id) {
            // Only the arrow of row 1002 does anything; switch, toggle and seek bar events are
            // ignored.
            if(id == 1002){
                deviceIdentifyDialog();
            }
        }

        @Override
        public void onGeneralSeekBarChanged(int id, int percentage) {

        }
    };

    private void setDevicePhoto(Bitmap bitmap){
        // Passing the fragment's resources gives the drawable the screen density to scale by.
        Drawable image = new BitmapDrawable(getResources(), bitmap);
        mImageButtonIcon.setImageDrawable(image);
    }

    private void deviceIdentifyDialog(){
        Log.d(TAG, "deviceIdentifyDialog");
        JsCustomDialog.Builder builder = new JsCustomDialog.Builder(mActivity);
        builder.setTitle(getString(R.string.identify_device));
        builder.setMessage(getString(R.string.identify_device_message));
        LayoutInflater inflater = LayoutInflater.from(mActivity);
        final View view = inflater.inflate(R.layout.identify_image,null);
        builder.setView(view);
        builder.setNegativeButton(getString(R.string.Cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        // The device is looked up again by mDeviceId when the button is tapped, and then asked to
        // identify itself. The negative button's listener does nothing.
        builder.setPositiveButton(getString(R.string.identify), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                RemoteDatastore.get().getDeviceById(mDeviceId).deviceIdentify(mActivity);
            }
        });
        builder.show();
    }

    private void changeName(){
        Log.d(TAG, "changeName");
        // The field starts with the device's current name, with the cursor placed after it.
        final EditText edit = new EditText(mActivity);
        edit.setText(RemoteDatastore.get().getDeviceById(mDeviceId).getName());
        edit.setSelection(edit.length());
        edit.setFilters(mFilter.getFilter());

        ZenDialogHelp.showEditDialog(mActivity,
                getString(R.string.Change_device_name), edit, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Empty input returns before any task is created, so the name on the device stays
                // unchanged.
                if (edit.getText().toString().isEmpty()){
                    return;
                }

                // name is kept for the success callback, which sets the activity title itself
                // instead of waiting for refreshUI to do it.
                final String name = edit.getText().toString();

                new UpdateDeviceNameTask(mActivity, new AsyncGatewayControlResponder() {
                    @Override
                    public void onSuccess() {
                        Log.d(TAG,"change name on success");
                        refreshUI();
                        mActivity.setTitle(name);
                    }

                    @Override
                    public void onFailure() {
                        Toast.makeText(mActivity, R.string.update_fail, Toast.LENGTH_SHORT)
                                .show();
                        Log.d("updateNameToRemote", "updateNameToRemote fail");
                    }
                }).execute(new UpdateDeviceNameTask.DeviceNameInfo(mDeviceId, edit
                        .getText().toString()));
            }
        });


    }

    private void changePlace() {
        // Two loads run one after the other, both with progress shown: first the device, to learn
        // its current place id, then the list of places. The dialog is built only when both
        // succeed, and a failure at either step shows a toast instead.
        new DBCtrlGetDeviceTask(mActivity, true, new AsyncGatewayAccessResponder<SmartHomeDevice>() {
            @Override
            public void onSuccess(SmartHomeDevice device) {
                final int currentPlaceId = device.getPlace().getId();
                final JsCustomDialog.Builder builder = new JsCustomDialog.Builder(mActivity);
                builder.setTitle(mActivity.getString(R.string.Change_Place));
                // DBCtrlGetMyPlacesTask.access ignores the integer this task is executed with.
                new DBCtrlGetMyPlacesTask(mActivity, true, new
                        AsyncGatewayAccessResponder<ArrayList<SmartHomePlace>>() {
                            @Override
                            public void onSuccess(final ArrayList<SmartHomePlace> result) {
                                String itemNames[] = new String[result.size()];
                                Bitmap itemBitmaps[] = new Bitmap[result.size()];
                                // This stays at the first place when no place in the list has the
                                // device's current place id.
                                int checkedItem = 0;
                                for (int i = 0; i < result.size(); ++i) {
                                    itemNames[i] = result.get(i).getName(mActivity);
                                    itemBitmaps[i] = result.get(i).getSmallIcon(mActivity);
                                    if (currentPlaceId == result.get(i).getId()) {
                                        checkedItem = i;
                                    }
                                }

                                // No selection listener is needed, because the checked row is read
                                // from the dialog's list view when OK is tapped.
                                builder.setSingleChoiceItems(itemNames, itemBitmaps, checkedItem, null);
                                builder.setNegativeButton(mActivity.getString(R.string.Cancel),
                                        null);
                                builder.setPositiveButton(mActivity.getString(R.string.OK),
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                // The place checked at the moment OK is tapped is
                                                // sent by its id, and on success the list is
                                                // reloaded so the new place shows.
                                                int index = ((JsCustomDialog) dialog).getListView
                                                        ().getCheckedItemPosition();
                                                final SmartHomePlace selectedPlace =
                                                        result.get(index);
                                                new UpdateDevicePlaceTask(mActivity, new
                                                        AsyncGatewayControlResponder() {
                                                            @Override
                                                            public void onSuccess() {
                                                                refreshUI();
                                                            }

                                                            @Override
                                                            public void onFailure() {
                                                                Toast.makeText(mActivity, R
                                                                        .string.update_fail, Toast
                                                                        .LENGTH_SHORT).show();
                                                                Log.d(TAG,
                                                                        "UpdateDevicePlaceTask fail");
                                                            }
                                                        }).execute(new UpdateDevicePlaceTask
                                                        .DevicePlaceInfo(mDeviceId, selectedPlace
                                                        .getId()));
                                            }
                                        });
                                builder.create().show();
                            }

                            @Override
                            public void onFailure() {
                                Toast.makeText(mActivity, R.string.update_fail, Toast.LENGTH_SHORT)
                                        .show();
                            }
                        }).execute(1);
            }

            @Override
            public void onFailure() {
                Toast.makeText(mActivity, R.string.update_fail, Toast.LENGTH_SHORT)
                        .show();
                Log.d(TAG, "DBCtrlGetDeviceTask fail");
            }
        }).execute(mDeviceId);
    }

    /**
     * Reacts to the DatastoreService sync action registered in onResume by reloading the list and
     * closing the progress dialog shown by onRefresh.
     */
    public class MyBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            refreshUI();
            ZenDialogHelp.DestroyProgressDialog(mDlgProgress);
        }
    }

    /**
     * Loads one device by id from RemoteDatastore for refreshUI and changePlace, and hands it to
     * the responder passed in. The constructor is private, so only this fragment creates it.
     */
    public static class DBCtrlGetDeviceTask extends GatewayAccessTask<Integer,
            SmartHomeDevice> {
        private DBCtrlGetDeviceTask(Activity activity, boolean bShowProgress,
                                    AsyncGatewayAccessResponder<SmartHomeDevice> listener) {
            super(activity, bShowProgress, listener);
        }
        @Override
        protected SmartHomeDevice access(Activity activity, Integer deviceId) {
            return RemoteDatastore.get().getDeviceById(deviceId);
        }
    }

    /**
     * Loads the user's places from RemoteDatastore for changePlace; the Integer parameter is
     * ignored.
     */
    public static class DBCtrlGetMyPlacesTask extends GatewayAccessTask<Integer,
            ArrayList<SmartHomePlace>> {
        private DBCtrlGetMyPlacesTask(Activity activity, boolean bShowProgress,
                                      AsyncGatewayAccessResponder<ArrayList<SmartHomePlace>>
                                              listener) {
            super(activity, bShowProgress, listener);
        }

        @Override
        protected ArrayList<SmartHomePlace> access(Activity activity, Integer nUnused) {
            return RemoteDatastore.get().getMyPlaces();
        }
    }
}
