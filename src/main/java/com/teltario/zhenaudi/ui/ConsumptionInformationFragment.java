/*
 * Shows one device's electricity use as running totals for the current hour, day and billing
 * month, plus rows that open trend, comparison, per-device and fee screens. On activity creation
 * it builds the query windows from the clock and the stored billing start date, then observes
 * three view-model lists whose summed values feed the totals, and each change redraws the list
 * through refreshUI. On resume, at most once per clock minute, it rebuilds the windows and starts
 * three background fetches that write cloud data into the local database through the view model. A
 * manual refresh first runs the remote datastore service and waits for its broadcast before doing
 * the same local sync.
 */
package com.teltario.zhenaudi.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.Observer;
import android.arch.lifecycle.ViewModelProviders;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.DatePicker;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.teltario.zhenaudi.BaseFragment;
import com.teltario.zhenaudi.R;
import com.teltario.zhenaudi.adapter.GeneralAdapter;
import com.teltario.zhenaudi.adapter.GeneralItem;
import com.teltario.zhenaudi.common.PhotoUtils;
import com.teltario.zhenaudi.common.SmartHomePreference;
import com.teltario.zhenaudi.datastore.DatastoreService;
import com.teltario.zhenaudi.datastore.RemoteDatastore;
import com.teltario.zhenaudi.datastore.SmartHomeDevice;
import com.teltario.zhenaudi.dialog.ZenDialogHelp;
import com.teltario.zhenaudi.roomDataBase.ElectroDayEntity;
import com.teltario.zhenaudi.roomDataBase.ElectroEntity;
import com.teltario.zhenaudi.roomDataBase.ElectroHourEntity;
import com.teltario.zhenaudi.task.AsyncGatewayAccessResponder;
import com.teltario.zhenaudi.task.GatewayAccessTask;
import com.teltario.zhenaudi.utils.CalendarUtils;
import com.teltario.zhenaudi.viewModel.ConsumptionInformationViewModel;
import com.brireria.BrireRiaHelp;

import java.lang.ref.WeakReference;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

public class ConsumptionInformationFragment extends BaseFragment {

    private static final String TAG = "ConsumptionInformationFragment";

    /**
     * Stays -1 when the fragment has no "device_id" argument; refreshUI passes it to the device
     * lookup as is.
     */
    private int mDeviceId = -1;
    /**
     * Minute-precision stamp of the last local sync; the empty start value never equals a
     * formatted time, so the first onResume always syncs.
     */
    private String mQueryUntilTime = "";

    /**
     * Shared by all window strings; the same text is passed both to the view-model queries and to
     * the cloud fetches.
     */
    private static final SimpleDateFormat DATE_TO_SECOND_FORMAT =
            new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
    private static final SimpleDateFormat DATE_TO_MINUTE_FORMAT =
            new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US);
    /**
     * Bounds of the three query windows, rebuilt by initRequireTime on every initData call and
     * read again by the sync threads.
     */
    private String mStartTimeOfHourView;
    private String mEndTimeOfHourView;
    private String mStartTimeOfDayView;
    private String mEndTimeOfDayView;
    private String mStartTimeOfMonthView;
    private String mEndTimeOfMonthView;

    private Activity mActivity;
    private ListView mListViewAccumulationCategory;
    private GeneralAdapter mAdapterAccumulationCategory;

    private ImageView mImageButtonIcon;
    private TextView mTextViewStartDate;
    private ImageButton mImageButtonCalendar;

    /**
     * Holds the date last chosen in the picker; its month is 0-based, as Calendar keeps it.
     */
    private Calendar mCalendar = Calendar.getInstance();
    /**
     * Lower and upper limits for the date picker, set by setDisplayDate.
     */
    private Date mCalendarStartDate = new Date();
    private Date mCalendarEndDate = new Date();
    /**
     * Day of month on which the billing month starts; setDisplayDate sets it, and initRequireTime
     * reads it, so that order must hold.
     */
    private int mStartDay;

    private MyBroadcastReceiver myBroadcastReceiver;
    private ProgressDialog mDlgProgress;
    private boolean mReceiverRegistered = false;
    private DBCtrlGetDeviceTask mRefreshTask = null;
    /**
     * Item ids of the rows that open other screens; initCategoryList switches on them.
     */
    private static final int CONSUMPTION_TREND = 1;
    private static final int CONSUMPTION_COMPARE = 2;
    private static final int DEVICE_CONSUMPTION = 3;
    private static final int FEE_RANGE = 4;
    /**
     * Item ids of the three total rows; makeAccumulationItem chooses each label and sum by them.
     */
    private static final int HOUR = 5;
    private static final int DAY = 6;
    private static final int MONTH = 7;

    /**
     * Latest sums from the three observers; a row shows its own window plus every finer one.
     */
    private double mHourConsumption = 0.0;
    private double mDayConsumption = 0.0;
    private double mMonthConsumption = 0.0;

    private SmartHomePreference mPreference;
    private ConsumptionInformationViewModel mConsumptionInformationViewModel;
    private LiveData<List<ElectroEntity>> mHourLiveData;
    private LiveData<List<ElectroHourEntity>> mDayLiveData;
    private LiveData<List<ElectroDayEntity>> mMonthLiveData;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mActivity = activity;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mDeviceId = getArguments().getInt("device_id", -1);
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             Bundle savedInstanceState) {
        Log.d(TAG, "onCreateView");
        return inflater.inflate(R.layout.fragment_consumption_information, container, false);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        myBroadcastReceiver = new ConsumptionInformationFragment.MyBroadcastReceiver();
        initView();
        initData();
        initListener();
    }

    private void initView() {
        mDlgProgress = new ProgressDialog(getActivity());
        // Views are looked up in the activity, not the inflated view, so this must run after the
        // activity's layout holds this fragment, as onActivityCreated ensures.
        mListViewAccumulationCategory = mActivity.findViewById(R.id.list_view_accumulation_category);
        mImageButtonIcon = mActivity.findViewById(R.id.image_button_icon);
        mTextViewStartDate = mActivity.findViewById(R.id.text_view_start_date);
        mImageButtonCalendar = mActivity.findViewById(R.id.image_button_calendar);

        // update UI
        setDevicePhoto(PhotoUtils.getWhiteBGForBeforeLoading());
    }

    private void initData() {
        ArrayList<GeneralItem> array = new ArrayList<>();
        mAdapterAccumulationCategory = new GeneralAdapter(mActivity, array);
        mListViewAccumulationCategory.setAdapter(mAdapterAccumulationCategory);
        mPreference = new SmartHomePreference(mActivity);

        // Must come before initRequireTime, because it sets mStartDay, which the month window
        // needs.
        setDisplayDate();

        initRequireTime();
        // initData runs again after a date pick and on each sync, so observers on the old LiveData
        // are removed first; checking only the hour field works because all three are assigned
        // together.
        if (mHourLiveData != null) {
            mHourLiveData.removeObservers(this);
            mDayLiveData.removeObservers(this);
            mMonthLiveData.removeObservers(this);
        }
        mConsumptionInformationViewModel =
                ViewModelProviders.of(this).get(ConsumptionInformationViewModel.class);
        mHourLiveData = mConsumptionInformationViewModel.getCurrentHourList(mStartTimeOfHourView, mEndTimeOfHourView);
        mHourLiveData.observe(this, new Observer<List<ElectroEntity>>() {
            @Override
            public void onChanged(@Nullable List<ElectroEntity> minuteConsumptionList) {
                Log.d(TAG, "getCurrentHourList observer onChange");
                // A null or empty list leaves the previous hour total in place. Each value is
                // parsed as a double, so a non-numeric string throws NumberFormatException.
                // Example: "0.12" and "0.30" sum to 0.42.
                if (minuteConsumptionList != null) {
                    if (!minuteConsumptionList.isEmpty()) {
                        Log.d(TAG, "getCurrentHourList minuteConsumptionList.size() = "
                                + minuteConsumptionList.size());
                        double hourConsumption = 0.0;
                        for (int i = 0; i < minuteConsumptionList.size(); ++i) {
                            Log.d(TAG, "getCurrentHourList" + i + " = " + minuteConsumptionList.get(i).startTime + " " + minuteConsumptionList.get(i).attributeValue);
                            hourConsumption += Double.parseDouble(minuteConsumptionList.get(i).attributeValue);
                        }
                        mHourConsumption = hourConsumption;
                    }
                }
                refreshUI();
            }
        });
        mDayLiveData = mConsumptionInformationViewModel.getCurrentDayList(mStartTimeOfDayView, mEndTimeOfDayView);
        mDayLiveData.observe(this, new Observer<List<ElectroHourEntity>>() {
            @Override
            public void onChanged(@Nullable List<ElectroHourEntity> hourConsumptionList) {
                Log.d(TAG, "getCurrentDayList observer onChange");
                // As with the hour list, a null or empty result keeps the old day total.
                if (hourConsumptionList != null) {
                    if (!hourConsumptionList.isEmpty()) {
                        double dayConsumption = 0.0;
                        for (int i = 0; i < hourConsumptionList.size(); ++i) {
                            Log.d(TAG, "getCurrentDayList" + i + " = " + hourConsumptionList.get(i).time + " " + hourConsumptionList.get(i).attributeValue_HOUR_SUM);
                            dayConsumption += Double.parseDouble(hourConsumptionList.get(i).attributeValue_HOUR_SUM);
                        }
                        mDayConsumption = dayConsumption;
                    }
                }
                refreshUI();
            }
        });
        mMonthLiveData = mConsumptionInformationViewModel.getCurrentMonthList(mStartTimeOfMonthView, mEndTimeOfMonthView);
        mMonthLiveData.observe(this, new Observer<List<ElectroDayEntity>>() {
            @Override
            public void onChanged(@Nullable List<ElectroDayEntity> monthConsumptionList) {
                Log.d(TAG, "getCurrentMonthList observer onChange");
                // Unlike the hour and day observers, an empty list here resets the month total to
                // 0.0; only null keeps the old value.
                if (monthConsumptionList != null) {
                    double monthConsumption = 0.0;
                    for (int i = 0; i < monthConsumptionList.size(); ++i) {
                        Log.d(TAG, "getCurrentMonthList" + i + " = " + monthConsumptionList.get(i).time + " " + monthConsumptionList.get(i).attributeValue_DAY_SUM);
                        monthConsumption += Double.parseDouble(monthConsumptionList.get(i).attributeValue_DAY_SUM);
                    }
                    mMonthConsumption = monthConsumption;
                }
                refreshUI();
            }
        });
    }

    /**
     * Builds three windows with the CalendarUtils helpers and formats each to the second. The
     * month window starts on mStartDay, in this month or the last.
     */
    private void initRequireTime() {
        Calendar calendarStartOfHour = Calendar.getInstance();
        CalendarUtils.setFirstMinuteOfHour(calendarStartOfHour);
        CalendarUtils.setStandardTime(calendarStartOfHour);
        Calendar calendarEndOfHour = Calendar.getInstance();
        CalendarUtils.setFirstSecondOfMinute(calendarEndOfHour);
        CalendarUtils.setPreMinute(calendarEndOfHour);
        CalendarUtils.setStandardTime(calendarEndOfHour);
        mStartTimeOfHourView = DATE_TO_SECOND_FORMAT.format(calendarStartOfHour.getTime());
        mEndTimeOfHourView = DATE_TO_SECOND_FORMAT.format(calendarEndOfHour.getTime());

        Calendar calendarStartOfDay = Calendar.getInstance();
        CalendarUtils.setFirstHourOfDay(calendarStartOfDay);
        CalendarUtils.setStandardTime(calendarStartOfDay);
        Calendar calendarEndOfDay = Calendar.getInstance();
        CalendarUtils.setFirstMinuteOfHour(calendarEndOfDay);
        CalendarUtils.setPreHour(calendarEndOfDay);
        CalendarUtils.setStandardTime(calendarEndOfDay);
        mStartTimeOfDayView = DATE_TO_SECOND_FORMAT.format(calendarStartOfDay.getTime());
        mEndTimeOfDayView = DATE_TO_SECOND_FORMAT.format(calendarEndOfDay.getTime());

        Calendar calendarStartOfMonth = Calendar.getInstance();
        Calendar calendarEndOfMonth = Calendar.getInstance();
        CalendarUtils.setFirstHourOfDay(calendarEndOfMonth);
        CalendarUtils.setPreDate(calendarEndOfMonth);
        CalendarUtils.setStandardTime(calendarEndOfMonth);

        int currentDay = calendarStartOfMonth.get(Calendar.DAY_OF_MONTH);
        // When the billing day has not come yet this month, the start moves back a month. Example:
        // mStartDay 25 on the 10th gives the 25th of the previous month. Calendar is lenient by
        // default, so month -1 in January becomes December of the year before.
        if (mStartDay  > currentDay) {
            int preMonth = calendarStartOfMonth.get(Calendar.MONTH) - 1;
            calendarStartOfMonth.set(Calendar.MONTH, preMonth);
        }
        CalendarUtils.setStartDayOfMonth(calendarStartOfMonth, mStartDay);
        CalendarUtils.setStandardTime(calendarStartOfMonth);
        mStartTimeOfMonthView = DATE_TO_SECOND_FORMAT.format(calendarStartOfMonth.getTime());
        mEndTimeOfMonthView = DATE_TO_SECOND_FORMAT.format(calendarEndOfMonth.getTime());
    }

    private void initListener() {
        mImageButtonCalendar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The stored date is "year-month-day" with a 1-based month; without it the picker
                // opens on mCalendar, whose month gets +1 here so both paths share the -1 below.
                String dateString = mPreference.getStartDate(mActivity);
                final int nYear;
                final int nMonth;
                final int nDayOfMonth;
                if (dateString != null) {
                    String[] date = dateString.split("-");
                    nYear = Integer.parseInt(date[0]);
                    nMonth = Integer.parseInt(date[1]);
                    nDayOfMonth = Integer.parseInt(date[2]);
                } else {
                    nYear = mCalendar.get(Calendar.YEAR);
                    nMonth = mCalendar.get(Calendar.MONTH) + 1;
                    nDayOfMonth = mCalendar.get(Calendar.DAY_OF_MONTH);
                }
                final DatePickerDialog pickDateDialog =
                        new DatePickerDialog(mActivity, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT,
                                mDatePicker, nYear, nMonth - 1, nDayOfMonth);
                // Limits selection to the range setDisplayDate computed, up to the present moment.
                pickDateDialog.getDatePicker().setMinDate(mCalendarStartDate.getTime());
                pickDateDialog.getDatePicker().setMaxDate(mCalendarEndDate.getTime());
                pickDateDialog.show();
            }
        });
        initCategoryList();
    }

    DatePickerDialog.OnDateSetListener mDatePicker = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
            mCalendar.set(Calendar.YEAR, year);
            mCalendar.set(Calendar.MONTH, month);
            mCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
            String selectDate = mCalendar.get(Calendar.YEAR) + "-"
                    + String.format(Locale.US, "%02d", mCalendar.get(Calendar.MONTH) + 1) + "-"
                    + String.format(Locale.US, "%02d", mCalendar.get(Calendar.DAY_OF_MONTH));
            mPreference.setStartDate(mActivity, String.format(Locale.US, "%d-%d-%d", year, month + 1, dayOfMonth));
            mTextViewStartDate.setText(selectDate);
            // Rebuilds the windows with the new start day and re-observes the lists before the
            // redraw.
            initData();
            refreshUI();
        }
    };

    @Override
    public void onRequestPermissionsResult(int requestCode,
            @NonNull String permissions[], @NonNull int[] grantResults) {
        // Only request code 1 is handled, and only the first result is checked before asking
        // PhotoUtils for a photo.
        if (requestCode == 1) {
            if (grantResults.length > 0
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                PhotoUtils.requestPhotoWithDefaultIcon(this);
            }
        }
    }

    private void initCategoryList() {
        mListViewAccumulationCategory.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent();
                // The clicked item's id is compared to the category constants; the total rows and
                // the title row match no case, so tapping them does nothing.
                switch ((int) id) {
                    case CONSUMPTION_TREND:
                        intent.setClass(mActivity, ConsumptionTrendActivity.class);
                        mActivity.startActivity(intent);
                        break;
                    case CONSUMPTION_COMPARE:
                        // Sends today's total so far: the earlier hours of the day plus the
                        // current hour.
                        intent.putExtra("dayConsumption", mDayConsumption + mHourConsumption);
                        intent.setClass(mActivity, ConsumptionCompareActivity.class);
                        mActivity.startActivity(intent);
                        break;
                    case DEVICE_CONSUMPTION:
                        intent.setClass(mActivity, DeviceConsumptionActivity.class);
                        mActivity.startActivity(intent);
                        break;
                    case FEE_RANGE:
                        intent.setClass(mActivity, FeeRangeActivity.class);
                        mActivity.startActivity(intent);
                        break;
                }
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        startDataSync();
    }

    @Override
    public void onDestroy() {
        // Unregisters the refresh receiver and closes the dialog if a refresh is still waiting
        // when the fragment goes away.
        finishRemoteSync();
        super.onDestroy();
    }

    private boolean isNeedUpdateLocalDB() {
        Log.d(TAG, "isNeedUpdateLocalDB.mQueryUntilTime = " + mQueryUntilTime);
        Log.d(TAG, "isNeedUpdateLocalDB.CurrentTime = " + DATE_TO_MINUTE_FORMAT.format(Calendar.getInstance().getTime()));
        // True whenever the clock minute differs from the last sync stamp, so repeated resumes
        // within one minute do not sync again.
        return !mQueryUntilTime.equals(DATE_TO_MINUTE_FORMAT.format(Calendar.getInstance().getTime()));
    }
    private Thread mSyncThread;
    /**
     * Re-observes with fresh windows, then starts the three fetches. The stamp is set right after
     * they start, not when they finish, so a fetch that fails is not retried within the same
     * minute.
     */
    private void startDataSync() {
        if (isNeedUpdateLocalDB()) {
            Log.d(TAG, "startDataSync.isNeedUpdateLocalDB");
            initData();
            new minuteDataSyncTask(this).execute();
            new hourDataSyncTask(this).execute();
            new dayDataSyncTask(this).execute();
            refreshUI();
            mQueryUntilTime = DATE_TO_MINUTE_FORMAT.format(Calendar.getInstance().getTime());
        }
    }
    /**
     * Holds the fragment weakly so a pending task does not keep it alive; it returns at once if
     * the fragment is gone. The fetch itself runs on the thread that syncMinuteDataFromCloud
     * starts, so the task ends as soon as that thread is started.
     */
    private static class minuteDataSyncTask extends AsyncTask<Integer, Void, Void> {
        private final WeakReference<ConsumptionInformationFragment> mWeakFragment;
        public minuteDataSyncTask(ConsumptionInformationFragment context) {
            mWeakFragment = new WeakReference<>(context);
        }
        @Override
        protected Void doInBackground(Integer... params) {
            Log.d(TAG, "minuteDataSyncTask doInBackground");
            ConsumptionInformationFragment fragment = mWeakFragment.get();
            if (fragment == null) {
                return null;
            }
            fragment.syncMinuteDataFromCloud();
            return null;
        }
        @Override
        protected void onPostExecute(Void v) {
            Log.d(TAG, "minuteDataSyncTask onPostExecute");
            super.onPostExecute(v);
            cancel(true);
        }

    }
    /**
     * Same pattern as minuteDataSyncTask, for the hour-level data behind the day window.
     */
    private static class hourDataSyncTask extends AsyncTask<Integer, Void, Void> {
        private final WeakReference<ConsumptionInformationFragment> mWeakFragment;
        public hourDataSyncTask(ConsumptionInformationFragment context) {
            mWeakFragment = new WeakReference<>(context);
        }
        @Override
        protected Void doInBackground(Integer... params) {
            Log.d(TAG, "hourDataSyncTask doInBackground");
            ConsumptionInformationFragment fragment = mWeakFragment.get();
            if (fragment == null) {
                return null;
            }
            fragment.syncHourDataFromCloud();
            return null;
        }
        @Override
        protected void onPostExecute(Void v) {
            Log.d(TAG, "hourDataSyncTask onPostExecute");
            super.onPostExecute(v);
            cancel(true);
        }
    }
    /**
     * Same pattern, for the day-level data behind the month window.
     */
    private static class dayDataSyncTask extends AsyncTask<Integer, Void, Void> {
        private final WeakReference<ConsumptionInformationFragment> mWeakFragment;
        public dayDataSyncTask(ConsumptionInformationFragment context) {
            mWeakFragment = new WeakReference<>(context);
        }
        @Override
        protected Void doInBackground(Integer... params) {
            Log.d(TAG, "dayDataSyncTask doInBackground");
            ConsumptionInformationFragment fragment = mWeakFragment.get();
            if (fragment == null) {
                return null;
            }
            fragment.syncDayDataFromCloud();
            return null;
        }
        @Override
        protected void onPostExecute(Void v) {
            Log.d(TAG, "dayDataSyncTask onPostExecute");
            super.onPostExecute(v);
            cancel(true);
        }
    }
    private void syncMinuteDataFromCloud() {
        // mSyncThread is replaced by each of the three sync methods, so it refers only to the most
        // recently started thread.
        mSyncThread = new Thread(new Runnable() {
            @Override
            public void run() {
                // Skips the fetch if the fragment has already left its activity. The window fields
                // are read from this thread when it runs, so a later initData can change them in
                // the meantime.
                if (getActivity()==null){
                    return;
                }
                Log.d(TAG, "syncMinuteDataFromCloud");
                List<List<String>> minuteConsumptionList =  BrireRiaHelp.getCloudMinuteData(mStartTimeOfHourView, mEndTimeOfHourView);
                // Nothing here updates the totals directly; they change only when the observers
                // registered in initData fire.
                mConsumptionInformationViewModel.UpdateMinuteLocalDB(minuteConsumptionList, mStartTimeOfHourView, mEndTimeOfHourView);
            }
        });
        mSyncThread.start();
    }

    private void syncHourDataFromCloud() {
        mSyncThread = new Thread(new Runnable() {
            @Override
            public void run() {
                if (getActivity()==null){
                    return;
                }
                Log.d(TAG, "syncHourDataFromCloud");
                // The hour rows cover the day window, from the start of the day up to the current
                // hour.
                List<List<String>> hourConsumptionList =  BrireRiaHelp.getCloudHourData(mStartTimeOfDayView, mEndTimeOfDayView);
                mConsumptionInformationViewModel.UpdateHourLocalDB(hourConsumptionList, mStartTimeOfDayView, mEndTimeOfDayView);
            }
        });
        mSyncThread.start();
    }

    private void syncDayDataFromCloud() {
        mSyncThread = new Thread(new Runnable() {
            @Override
            public void run() {
                if (getActivity()==null){
                    return;
                }
                Log.d(TAG, "syncDayDataFromCloud");
                // The day rows cover the billing-month window, which ends before the current day.
                List<List<String>> dayConsumptionList =  BrireRiaHelp.getCloudDayData(mStartTimeOfMonthView, mEndTimeOfMonthView);
                mConsumptionInformationViewModel.UpdateDayLocalDB(dayConsumptionList, mStartTimeOfMonthView, mEndTimeOfMonthView);
            }
        });
        mSyncThread.start();
    }

    @Override
    public void onRefresh(final View view) {
        Log.d(TAG, "onRefresh");
        ZenDialogHelp.showProgressDialog(mActivity, mDlgProgress, R.string.Please_wait);
        // Register BroadcastReceiver to be informed when the remote sync has finished.
        IntentFilter syncRemoteFilter = new IntentFilter("com.teltario.zhenaudi.datastore.DatastoreService.syncRemote");
        syncRemoteFilter.addCategory(Intent.CATEGORY_DEFAULT);
        // Any result dismisses the dialog and unregisters this receiver. Only a broadcast with
        // syncRemoteSuccess set to true starts the local sync.
        getActivity().registerReceiver(myBroadcastReceiver, syncRemoteFilter);
        // This flag lets finishRemoteSync unregister only once, whether the broadcast or onDestroy
        // comes first.
        mReceiverRegistered = true;
        syncRemote();
    }

    public class MyBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A missing extra counts as failure, because the default is false.
            boolean syncFlag = intent.getBooleanExtra("syncRemoteSuccess", false);
            finishRemoteSync();
            if (syncFlag) {
                startDataSync();
            }
        }
    }

    private void finishRemoteSync() {
        // Unregistering a receiver that is not registered throws IllegalArgumentException on
        // Android, so the flag guards the call; the progress dialog is closed only on this path
        // too.
        if (mReceiverRegistered) {
            mReceiverRegistered = false;
            mActivity.unregisterReceiver(myBroadcastReceiver);
            ZenDialogHelp.DestroyProgressDialog(mDlgProgress);
        }
    }

    public void refreshUI() {
        Log.d(TAG, "refreshUI");// refresh UI information
        // Calls made while a lookup is pending or running are dropped. The totals are read inside
        // onSuccess, so that run still shows the latest values.
        if (mRefreshTask==null || mRefreshTask.getStatus() == AsyncTask.Status.FINISHED) {
            mRefreshTask = new DBCtrlGetDeviceTask(m_activity, false,
                    new AsyncGatewayAccessResponder<SmartHomeDevice>() {
                        @Override
                        public void onSuccess(SmartHomeDevice device) {
                            // The lookup can finish after the fragment has left its activity, in
                            // which case nothing is touched.
                            if (getActivity()==null){
                                return;
                            }
                            setDevicePhoto(device.getLargeIcon(mActivity));
                            // The rows are rebuilt from scratch on every success, so the labels
                            // and totals reflect the state when the lookup returns.
                            ArrayList<GeneralItem> updateAccumulationCategory = getAccumulationCategoryLayout();
                            for (GeneralItem item : updateAccumulationCategory) {
                                item.bEnabled = true;
                            }
                            mActivity.setTitle(device.getName());

                            mAdapterAccumulationCategory.clear();
                            mAdapterAccumulationCategory.addAll(updateAccumulationCategory);
                            mAdapterAccumulationCategory.notifyDataSetChanged();
                        }

                        @Override
                        public void onFailure() {
                            Toast.makeText(m_activity, R.string.update_fail, Toast.LENGTH_SHORT).show();
                        }
                    });
            mRefreshTask.execute(mDeviceId);
        }
    }
    private void syncRemote() {
        // Explicit intent to DatastoreService using the same action string that onRefresh's
        // receiver filters on.
        Intent intent = new Intent();
        intent.setAction("com.teltario.zhenaudi.datastore.DatastoreService.syncRemote");
        intent.setClass(mActivity, DatastoreService.class);
        getActivity().startService(intent);
    }

    private void setDisplayDate() {
        Calendar startDate = Calendar.getInstance();
        startDate.setTimeZone(TimeZone.getDefault());
        // The time of day is kept from the current moment; only the year, month and day are fixed.
        startDate.set(Calendar.YEAR, 2015);
        startDate.set(Calendar.MONTH, Calendar.JANUARY);
        startDate.set(Calendar.DAY_OF_MONTH, 1);
        mCalendarStartDate = startDate.getTime();

        Calendar endDate = Calendar.getInstance();
        endDate.setTimeZone(TimeZone.getDefault());
        mCalendarEndDate = endDate.getTime();

        String dateString;
        mCalendar.setTimeZone(TimeZone.getDefault());
        dateString = mPreference.getStartDate(mActivity);
        // A stored date is re-padded for display and supplies the billing day. Without one, the
        // label shows the first of the current month and the billing day is 1.
        if (dateString != null) {
            String[] date = dateString.split("-");
            dateString = date[0]  + "-"
                    + String.format(Locale.US, "%02d", Integer.parseInt(date[1])) + "-"
                    + String.format(Locale.US, "%02d", Integer.parseInt(date[2]));
            mStartDay = Integer.parseInt(date[2]);
        } else {
            dateString = mCalendar.get(Calendar.YEAR) + "-"
                    + String.format(Locale.US, "%02d", mCalendar.get(Calendar.MONTH) + 1) + "-"
                    + String.format(Locale.US, "%02d", 1);
            mStartDay = 1;
        }
        mTextViewStartDate.setText(dateString);
    }
    private void setDevicePhoto(Bitmap lastPhoto) {
        mImageButtonIcon.setImageDrawable(new BitmapDrawable(getResources(), lastPhoto));
    }
    /**
     * Three total rows, then a title row, then four navigation rows; the title's id matches none
     * of the click cases.
     */
    public ArrayList<GeneralItem> getAccumulationCategoryLayout() {
        Log.d(TAG, "getAccumulationCategoryLayout");
        ArrayList<GeneralItem> consumptionCategory = new ArrayList<>();
        consumptionCategory.add(makeAccumulationItem(HOUR, getString(R.string.hour_accumulation)));
        consumptionCategory.add(makeAccumulationItem(DAY, getString(R.string.day_accumulation)));
        consumptionCategory.add(makeAccumulationItem(MONTH, getString(R.string.month_accumulation)));
        consumptionCategory.add(makeTitleItem(1477, getString(R.string.smart_meter_category)));

        consumptionCategory.add(makeCategoryItem(CONSUMPTION_TREND, getString(R.string.consumption_trend)));
        consumptionCategory.add(makeCategoryItem(CONSUMPTION_COMPARE, getString(R.string.consumption_compare)));
        consumptionCategory.add(makeCategoryItem(DEVICE_CONSUMPTION, getString(R.string.device_consumption)));
        consumptionCategory.add(makeCategoryItem(FEE_RANGE, getString(R.string.fee_range)));

        return consumptionCategory;
    }
    public GeneralItem makeAccumulationItem(int nID, String strText) {
        String strMessage = "N/A";

        // Month, day and hour come from separate Calendar reads, so they go only into the labels.
        int nMonth = Calendar.getInstance().get(Calendar.MONTH) + 1;
        int nDay = Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
        int nHour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
        switch (nID) {
            case HOUR:
                strText += " (" + nHour + " " + getString(R.string.text_hour) + ")";
                strMessage = String.format(Locale.US, "%.2f", mHourConsumption) + " "
                        + getString(R.string.degree_text);
                break;
            case DAY:
                strText += " (" + nMonth + "/" + nDay + ")";
                // The day row adds the current hour to the earlier hours, and the month row adds
                // all three. Example: hour 0.50, day 3.20, month 40.00 show 0.50, 3.70 and 43.70.
                strMessage = String.format(Locale.US, "%.2f", mHourConsumption + mDayConsumption)
                        + " " + getString(R.string.degree_text);
                break;
            case MONTH:
                // The month number is parsed with "MM" and then formatted as "MMM", giving a short
                // month name in the device locale.
                SimpleDateFormat sdf = new SimpleDateFormat("MM", Locale.getDefault());
                Date date = null;
                try {
                    date = sdf.parse(Integer.toString(nMonth));
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                sdf = new SimpleDateFormat("MMM", Locale.getDefault());
                strText += " (" + sdf.format(date) + ")";
                Log.d(TAG, "mHourConsumption = " + mHourConsumption
                        + ", mDayConsumption = " + mDayConsumption
                        + ", mMonthConsumption = " + mMonthConsumption);
                strMessage = String.format(Locale.US, "%.2f",
                        mHourConsumption + mDayConsumption + mMonthConsumption)
                        + " " + getString(R.string.degree_text);
                break;
            // Any other id keeps the "N/A" message.
            default:
                strText += " (" + getString(R.string.null_consumption) + ")";
                Log.d(TAG, "error accumulation id = " + nID);
                break;
        }
        GeneralItem Item = new GeneralItem(nID, strText, GeneralItem.OperatorType.None);
        Item.message = strMessage;
        return Item;
    }

    /**
     * Section header row with an empty message.
     */
    public GeneralItem makeTitleItem(int nID, String strText) {
        GeneralItem Item = new GeneralItem(nID, strText, GeneralItem.OperatorType.TitleSmall);
        Item.message = "";
        return Item;
    }

    /**
     * Row shown with an arrow; its id is what initCategoryList switches on.
     */
    public GeneralItem makeCategoryItem(int nID, String strText) {
        GeneralItem Item = new GeneralItem(nID, strText, GeneralItem.OperatorType.Arrow);
        Item.message = "";
        return Item;
    }

    /**
     * The constructor is private, so only refreshUI creates it; access looks the device up by id
     * through RemoteDatastore, using mDeviceId.
     */
    public static class DBCtrlGetDeviceTask
            extends GatewayAccessTask<Integer, SmartHomeDevice> {
        private DBCtrlGetDeviceTask(Activity activity, boolean bUseLoader,
                                    AsyncGatewayAccessResponder<SmartHomeDevice> responder) {
            super(activity, bUseLoader, responder);
        }
        @Override
        protected SmartHomeDevice access(Activity activity, Integer nDeviceId) {
            return RemoteDatastore.get().getDeviceById(nDeviceId);
        }
    }

}
