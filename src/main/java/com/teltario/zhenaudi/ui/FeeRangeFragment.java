/*
 * Shows how much electricity has built up in the current two-month billing period and which tier
 * of the fee table that total has reached. After the activity is created, initRequireTime fixes
 * three time windows as formatted strings. setFeeRangeViewModel then observes one ViewModel list
 * per window; each observer sums its list into mHourConsumption, mDayConsumption or
 * mMonthConsumption and calls refreshUI, which adds the three, picks a level with getLevelValue
 * and redraws the image and texts. On resume, startDataSync launches three AsyncTasks, at most
 * once per wall-clock minute; each starts a thread that fetches cloud data for one window and
 * passes it to the ViewModel's local-database update. The windows must be set before onResume
 * because the sync threads read those same strings.
 */
package com.teltario.zhenaudi.ui;

import android.app.Activity;
import android.arch.lifecycle.Observer;
import android.arch.lifecycle.ViewModelProviders;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.teltario.zhenaudi.BaseFragment;
import com.teltario.zhenaudi.R;
import com.teltario.zhenaudi.common.HG100Define;
import com.teltario.zhenaudi.common.SmartHomePreference;
import com.teltario.zhenaudi.roomDataBase.ElectroDayEntity;
import com.teltario.zhenaudi.roomDataBase.ElectroEntity;
import com.teltario.zhenaudi.roomDataBase.ElectroHourEntity;
import com.teltario.zhenaudi.utils.CalendarUtils;
import com.teltario.zhenaudi.viewModel.FeeRangeViewModel;
import com.brireria.BrireRiaHelp;

import java.lang.ref.WeakReference;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class FeeRangeFragment extends BaseFragment {

    private static final String TAG = "FeeRangeFragment";
    /**
     * Both formats use Locale.US so digits stay ASCII whatever the device language; the seconds
     * format builds the window strings shared by queries and cloud fetches, and the minutes format
     * only builds the throttle stamp in isNeedUpdateLocalDB.
     */
    private static final SimpleDateFormat DATE_TO_SECOND_FORMAT
            = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
    private static final SimpleDateFormat DATE_TO_MINUTE_FORMAT
            = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US);

    /**
     * Read from the "id" argument, -1 when absent; 0 selects the business thresholds and image
     * names, and every other value selects the normal ones.
     */
    private int mFeeType;
    /**
     * Billing start day and 1-based start month, from the stored start date; the period
     * calculations use only the month's parity and the day.
     */
    private int mStartDay;
    private int mStartMonth;
    /**
     * Partial sums written by the three observers; refreshUI adds them, so each counts as zero
     * until its first delivery.
     */
    private double mHourConsumption = 0;
    private double mDayConsumption = 0;
    private double mMonthConsumption = 0;
    /**
     * Captured when the fragment is constructed and read only by setFeeRangeTitle, so the summer
     * check uses the month at creation.
     */
    private Calendar mCalendar = Calendar.getInstance();
    private Activity mActivity;
    /**
     * Window bounds formatted once in initRequireTime; the same strings key the ViewModel queries
     * and the cloud fetches, so both cover the same range.
     */
    private String mStartTimeOfHourView;
    private String mEndTimeOfHourView;
    private String mStartTimeOfDayView;
    private String mEndTimeOfDayView;
    private String mStartTimeOfMonthView;
    private String mEndTimeOfMonthView;
    private SmartHomePreference mPreference;
    private FeeRangeViewModel mFeeRangeViewModel;

    private ImageView mImageViewDegreeFee;
    private TextView mTextViewFeeRangeTitle;
    private TextView mTextViewRemainingToNext;
    private TextView mTextViewAccumulationText;
    private TextView mTextViewTwoMonthAccumulationDegree;

    /**
     * Overwritten by setFeeRangeTitle with a summer or non-summer prefix during initView, before
     * any image is chosen.
     */
    private String IMAGE_NAME_PREFIX = "rate_graphic_";
    /**
     * Minute stamp of the last sync launch; empty at first, so the first resume always syncs.
     */
    private String mQueryUntilTime = "";
    /**
     * Holds only the most recently started sync thread; each of the three sync methods overwrites
     * it.
     */
    private Thread mSyncThread;
    /**
     * The pattern "#" prints whole numbers with DecimalFormat's default HALF_EVEN rounding, so
     * 123.6 prints "124" and 122.5 prints "122".
     */
    private static final DecimalFormat decimalFormat = new DecimalFormat("#");

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.mActivity = activity;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mFeeType = getArguments().getInt("id", -1);
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_fee_range, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // initView must come first: setFeeRangeTitle writes the title view and IMAGE_NAME_PREFIX,
        // and the observers registered in initData call refreshUI, which needs those views.
        initView();
        initData();
        initListener();
    }

    private void initView() {

        // Looked up through the activity rather than through the fragment's own inflated view.
        mTextViewFeeRangeTitle = mActivity.findViewById(R.id.text_view_fee_range_title);
        setFeeRangeTitle();

        mTextViewTwoMonthAccumulationDegree = mActivity.findViewById(R.id.text_view_accumulation_degree);
        mTextViewRemainingToNext = mActivity.findViewById(R.id.text_view_remaining_to_next);
        mTextViewAccumulationText = mActivity.findViewById(R.id.text_view_accumulation_text);

        mImageViewDegreeFee = mActivity.findViewById(R.id.image_view_degree_fee);
    }

    private void initData() {
        mPreference = new SmartHomePreference(mActivity);
        String startDate = mPreference.getStartDate(mActivity);

        // The stored date is split on '-', with part 1 as month and part 2 as day, so parts "03"
        // and "15" give month 3, day 15; fewer than three parts or non-numeric parts throw.
        if (startDate != null) {
            String srcStart[] = startDate.split("-");
            mStartDay = Integer.parseInt(srcStart[2]);
            mStartMonth = Integer.parseInt(srcStart[1]);
        } else {
            // Without a stored date the period starts on day 1 of the current month, making the
            // current month the period's first month.
            mStartDay = 1;
            mStartMonth = Calendar.getInstance().get(Calendar.MONTH) + 1;
        }

        // Must run before the ViewModel is wired, because setFeeRangeViewModel passes these
        // strings to the queries.
        initRequireTime();

        // ViewModelProviders.of(this) scopes the ViewModel to the fragment, so it outlives
        // configuration changes while the observers are registered again for each new view
        // lifecycle.
        mFeeRangeViewModel = ViewModelProviders.of(this)
                .get(FeeRangeViewModel.class);
        setFeeRangeViewModel();
    }

    private void initRequireTime() {
        // Hour window: the start comes from setFirstMinuteOfHour, and the end is the current time
        // passed through setFirstSecondOfMinute and setPreMinute; every bound goes through
        // setStandardTime before formatting.
        Calendar calendarMinuteStart = Calendar.getInstance();
        CalendarUtils.setFirstMinuteOfHour(calendarMinuteStart);

        CalendarUtils.setStandardTime(calendarMinuteStart);

        Calendar calendarMinuteEnd = Calendar.getInstance();
        CalendarUtils.setFirstSecondOfMinute(calendarMinuteEnd);
        CalendarUtils.setPreMinute(calendarMinuteEnd);

        CalendarUtils.setStandardTime(calendarMinuteEnd);

        mStartTimeOfHourView = DATE_TO_SECOND_FORMAT.format(calendarMinuteStart.getTime());
        mEndTimeOfHourView = DATE_TO_SECOND_FORMAT.format(calendarMinuteEnd.getTime());

        // Day window, built the same way: setFirstHourOfDay for the start, setFirstMinuteOfHour
        // plus setPreHour for the end.
        Calendar calendarHourStart = Calendar.getInstance();
        CalendarUtils.setFirstHourOfDay(calendarHourStart);

        CalendarUtils.setStandardTime(calendarHourStart);

        Calendar calendarHourEnd = Calendar.getInstance();
        CalendarUtils.setFirstMinuteOfHour(calendarHourEnd);
        CalendarUtils.setPreHour(calendarHourEnd);

        CalendarUtils.setStandardTime(calendarHourEnd);

        mStartTimeOfDayView = DATE_TO_SECOND_FORMAT.format(calendarHourStart.getTime());
        mEndTimeOfDayView = DATE_TO_SECOND_FORMAT.format(calendarHourEnd.getTime());

        // The month window starts at the billing-period start; its end is the current time passed
        // through setPreDate and setFirstHourOfDay. All three windows are computed only here and
        // are not refreshed on later resumes.
        Calendar calendarMonthStart = getCurrentFeeStartDate(mStartMonth, mStartDay);
        CalendarUtils.setStandardTime(calendarMonthStart);

        Calendar calendarMonthEnd = Calendar.getInstance();
        CalendarUtils.setPreDate(calendarMonthEnd);
        CalendarUtils.setFirstHourOfDay(calendarMonthEnd);

        CalendarUtils.setStandardTime(calendarMonthEnd);

        mStartTimeOfMonthView = DATE_TO_SECOND_FORMAT.format(calendarMonthStart.getTime());
        mEndTimeOfMonthView = DATE_TO_SECOND_FORMAT.format(calendarMonthEnd.getTime());
    }

    private void initListener() {
    }

    @Override
    public void onResume() {
        super.onResume();
        // Sync is launched first so fresh cloud data can reach the database; refreshUI here
        // redraws from whatever sums the observers have already stored.
        startDataSync();
        refreshUI();
    }

    /**
     * Runs once per observer delivery as well as on resume, and each run recomputes from the three
     * fields, so the order of deliveries does not change the result.
     */
    public void refreshUI() {
        Log.d(TAG, "refreshUI");

        int[] FeeConsumption;

        if (mFeeType == 0) {
            FeeConsumption = HG100Define.BUSINESS_FEE_CONSUMPTION;
        } else {
            FeeConsumption = HG100Define.NORMAL_FEE_CONSUMPTION;
        }

        // For example, 250 for the period so far plus 12 today plus 0.4 this hour gives 262.4.
        double totalConsumption = mMonthConsumption + mDayConsumption + mHourConsumption;

        // The level is 1-based: a total below the first threshold gives 1, and a total above all
        // thresholds gives the table length plus one.
        int indexOfFeeLevel = getLevelValue(totalConsumption, FeeConsumption);
        changeDegreeFeeImage(indexOfFeeLevel);
        setDegreeTextView(totalConsumption, FeeConsumption, indexOfFeeLevel);
    }

    private void setFeeRangeTitle() {
        Log.d(TAG, "setFeeRangeTitle");
        // Calendar.MONTH is zero-based, so after subtracting one, the values 5, 6 and 7 come from
        // Calendar.MONTH 6, 7 and 8 (July to September); January yields -1 and takes the
        // non-summer branch.
        int month = mCalendar.get(Calendar.MONTH) - 1;

        if ((month == 5) || (month == 6) || (month == 7)) {
            Log.d(TAG, "summer month = " + month);
            IMAGE_NAME_PREFIX = "rate_graphic_summer_";
            mTextViewFeeRangeTitle.setText(R.string.current_fee_range_summer);
        } else {
            Log.d(TAG, "non summer month = " + month);
            IMAGE_NAME_PREFIX = "rate_graphic_notsummer_";
            mTextViewFeeRangeTitle.setText(R.string.current_fee_range);
        }
    }

    private void setFeeRangeViewModel() {
        // Each observer is bound to getViewLifecycleOwner, so it stops when the view is destroyed
        // and is registered again on the next onActivityCreated.
        mFeeRangeViewModel.getCurrentHourList(mStartTimeOfHourView, mEndTimeOfHourView).observe(
                getViewLifecycleOwner(),
                new Observer<List<ElectroEntity>>() {
                    @Override
                    public void onChanged(@Nullable final List<ElectroEntity> minuteConsumptionList) {
                        Log.d(TAG, "getCurrentHourList observer onChange");

                        // A null or empty list leaves the sum at zero and still triggers a redraw;
                        // an attributeValue that is not a valid double makes parseDouble throw out
                        // of onChanged.
                        double hourConsumption = 0;
                        if ((minuteConsumptionList != null)
                                && !minuteConsumptionList.isEmpty()) {
                            Log.d(TAG, "getCurrentHourList minuteConsumptionList.size() = " + minuteConsumptionList.size());
                            for (int i = 0; i < minuteConsumptionList.size(); i++) {
                                Log.d(TAG, "getCurrentHourList" + i + " = " + minuteConsumptionList.get(i).startTime + " " + minuteConsumptionList.get(i).attributeValue);
                                hourConsumption += Double.parseDouble(minuteConsumptionList.get(i).attributeValue);
                            }
                        }
                        // Replaces rather than adds to the previous sum, because each delivery
                        // carries the whole list for the window.
                        mHourConsumption = hourConsumption;
                        refreshUI();
                    }
                });

        mFeeRangeViewModel.getCurrentDayList(mStartTimeOfDayView, mEndTimeOfDayView).observe(
                getViewLifecycleOwner(),
                new Observer<List<ElectroHourEntity>>() {
                    @Override
                    public void onChanged(@Nullable final List<ElectroHourEntity> hourConsumptionList) {
                        Log.d(TAG, "getCurrentDayList observer onChange");
                        double dayConsumption = 0;
                        if ((hourConsumptionList != null)
                                && !hourConsumptionList.isEmpty()) {
                            for (int i = 0; i < hourConsumptionList.size(); i++) {
                                Log.d(TAG, "getCurrentDayList" + i + " = " + hourConsumptionList.get(i).time + " " + hourConsumptionList.get(i).attributeValue_HOUR_SUM);
                                dayConsumption += Double.parseDouble(hourConsumptionList.get(i).attributeValue_HOUR_SUM);
                            }
                        }
                        mDayConsumption = dayConsumption;
                        refreshUI();
                    }
                });

        mFeeRangeViewModel.getCurrentMonthList(mStartTimeOfMonthView, mEndTimeOfMonthView).observe(
                getViewLifecycleOwner(),
                new Observer<List<ElectroDayEntity>>() {
                    @Override
                    public void onChanged(@Nullable final List<ElectroDayEntity> dayConsumptionList) {
                        Log.d(TAG, "getCurrentMonthList observer onChange");
                        double monthConsumption = 0;

                        // There is no isEmpty check here, but an empty list yields the same zero
                        // through the empty loop.
                        if (dayConsumptionList != null) {
                            for (int i = 0; i < dayConsumptionList.size(); i++) {
                                monthConsumption += Double.parseDouble(dayConsumptionList.get(i).attributeValue_DAY_SUM);
                                Log.d(TAG, dayConsumptionList.get(i).time);
                            }
                        }
                        mMonthConsumption = monthConsumption;
                        refreshUI();
                    }
                });
    }

    /**
     * Holds the fragment weakly so a queued task does not keep a discarded fragment alive; if the
     * fragment has been collected, the task does nothing.
     */
    private static class hourDataSyncTask extends AsyncTask<Integer, Void, Void> {

        private final WeakReference<FeeRangeFragment> mWeakFragment;

        public hourDataSyncTask(FeeRangeFragment fragment) {
            mWeakFragment = new WeakReference<>(fragment);
        }

        @Override
        protected Void doInBackground(Integer... params) {
            Log.d(TAG, "hourDataSyncTask doInBackground");
            FeeRangeFragment fragment = mWeakFragment.get();
            if (fragment == null) {
                return null;
            }

            // Only starts a thread and returns, so the task finishes, and onPostExecute runs,
            // before the cloud fetch completes.
            fragment.syncHourDataFromCloud();
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            Log.d(TAG, "hourDataSyncTask onPostExecute");
            super.onPostExecute(aVoid);
            cancel(true);
        }
    }

    /**
     * Same shape as hourDataSyncTask, but starts the month-window fetch.
     */
    private static class currentMonthDataSyncTask extends AsyncTask<Integer, Void, Void> {

        private final WeakReference<FeeRangeFragment> mWeakFragment;

        public currentMonthDataSyncTask(FeeRangeFragment fragment) {
            mWeakFragment = new WeakReference<>(fragment);
        }

        @Override
        protected Void doInBackground(Integer... params) {
            Log.d(TAG, "currentMonthDataSyncTask doInBackground");
            FeeRangeFragment fragment = mWeakFragment.get();
            if (fragment == null) {
                return null;
            }

            fragment.syncCurrentMonthDataFromCloud();
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            Log.d(TAG, "currentMonthDataSyncTask onPostExecute");
            super.onPostExecute(aVoid);
            cancel(true);
        }
    }

    /**
     * Same shape as hourDataSyncTask, but starts the hour-window fetch of minute rows.
     */
    private static class minuteDataSyncTask extends AsyncTask<Integer, Void, Void> {

        private final WeakReference<FeeRangeFragment> mWeakFragment;

        public minuteDataSyncTask(FeeRangeFragment fragment) {
            mWeakFragment = new WeakReference<>(fragment);
        }

        @Override
        protected Void doInBackground(Integer... params) {
            Log.d(TAG, "minuteDataSyncTask doInBackground");
            FeeRangeFragment fragment = mWeakFragment.get();
            if (fragment == null) {
                return null;
            }

            fragment.syncMinuteDataFromCloud();
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            Log.d(TAG, "minuteDataSyncTask onPostExecute");
            super.onPostExecute(aVoid);
            cancel(true);
        }
    }

    private boolean isNeedUpdateLocalDB() {
        Log.d(TAG, "isNeedUpdateLocalDB.mQueryUntilTime = " + mQueryUntilTime);
        Log.d(TAG, "isNeedUpdateLocalDB.CurrentTime = " + DATE_TO_MINUTE_FORMAT.format(Calendar.getInstance().getTime()));
        // Compares at minute precision: a launch stamped at some minute followed by a resume in
        // that same minute returns false, while a resume in the next minute returns true.
        return !mQueryUntilTime.equals(DATE_TO_MINUTE_FORMAT.format(Calendar.getInstance().getTime()));
    }

    private void startDataSync() {
        if (isNeedUpdateLocalDB()) {
            Log.d(TAG, "startDataSync.isNeedUpdateLocalDB");
            // execute() runs these on AsyncTask's default serial executor, one after another, but
            // each only starts its own thread, so the three cloud fetches run concurrently.
            new minuteDataSyncTask(this).execute();
            new hourDataSyncTask(this).execute();
            new currentMonthDataSyncTask(this).execute();

            // Stamped when the tasks are launched, not when the fetches finish, so any resume
            // within the same minute skips launching them again, whatever the fetches' outcome.
            mQueryUntilTime = DATE_TO_MINUTE_FORMAT.format(Calendar.getInstance().getTime());
        }
    }

    private void syncMinuteDataFromCloud() {
        mSyncThread = new Thread(new Runnable() {
            @Override
            public void run() {
                // Skips the fetch if the fragment is no longer attached to an activity when the
                // thread starts.
                if (getActivity() == null){
                    return;
                }
                Log.d(TAG, "syncMinuteDataFromCloud");
                // Fetches the window's rows and passes them, with the same bounds, to
                // UpdateMinuteLocalDB; both steps run on this worker thread.
                List<List<String>> minuteDataList = BrireRiaHelp.getCloudMinuteData(mStartTimeOfHourView, mEndTimeOfHourView);
                mFeeRangeViewModel.UpdateMinuteLocalDB(minuteDataList, mStartTimeOfHourView, mEndTimeOfHourView);
            }
        });
        mSyncThread.start();
    }

    private void syncHourDataFromCloud() {
        mSyncThread = new Thread(new Runnable() {
            @Override
            public void run() {
                if (getActivity() == null){
                    return;
                }
                Log.d(TAG, "syncHourDataFromCloud");
                // Same pattern for the day window, written through UpdateHourLocalDB.
                List<List<String>> hourDataList = BrireRiaHelp.getCloudHourData(mStartTimeOfDayView, mEndTimeOfDayView);
                mFeeRangeViewModel.UpdateHourLocalDB(hourDataList, mStartTimeOfDayView, mEndTimeOfDayView);
            }
        });
        mSyncThread.start();
    }

    private void syncCurrentMonthDataFromCloud() {
        mSyncThread = new Thread(new Runnable() {
            @Override
            public void run() {
                if (getActivity() == null){
                    return;
                }
                Log.d(TAG, "syncCurrentMonthDataFromCloud");
                // Same pattern for the billing-period window, written through
                // UpdateCurrentMonthLocalDB.
                List<List<String>> dayDataList = BrireRiaHelp.getCloudDayData(mStartTimeOfMonthView, mEndTimeOfMonthView);
                mFeeRangeViewModel.UpdateCurrentMonthLocalDB(dayDataList, mStartTimeOfMonthView, mEndTimeOfMonthView);
            }
        });
        mSyncThread.start();
    }

    private void changeDegreeFeeImage(int feeLevel) {
        String image_file_name;

        if (mFeeType == 0) {
            // %02d pads the level to two digits, so business level 3 in summer gives
            // "rate_graphic_summer_b03" and normal level 12 gives "rate_graphic_summer_un12".
            image_file_name = IMAGE_NAME_PREFIX + "b" + String.format(Locale.US,"%02d", feeLevel);
            Log.d(TAG, "changeDegreeFeeImage.image_file_name = " + image_file_name);
        } else {
            image_file_name = IMAGE_NAME_PREFIX + "un" + String.format(Locale.US,"%02d", feeLevel);
            Log.d(TAG, "changeDegreeFeeImage.image_file_name = " + image_file_name);
        }

        Context context = mImageViewDegreeFee.getContext();
        // getIdentifier looks the drawable up by name at run time and returns 0 when no drawable
        // has that name.
        int id = context.getResources().getIdentifier(image_file_name, "drawable", context.getPackageName());
        mImageViewDegreeFee.setImageResource(id);
    }

    // Binary search over the sorted consumption thresholds to find the fee level
    private int getLevelValue(double degree, int[] degree_array) {
        // With thresholds {120, 330, 500, 700}: a total of 200 ends the loop with ans 1 and
        // returns 2, a total of 800 returns 5, and a total of 120 hits index 0 and returns 1, so a
        // total exactly on a threshold stays at that threshold's level. The thresholds must be
        // ascending; an empty array returns 1.
        int array_size = degree_array.length;
        int l = 0, r = array_size - 1, m;
        int ans = array_size;
        while (l <= r) {
            m = (l + r) / 2;
            if (degree == degree_array[m]) {
                ans = m + 1;
                return ans;
            }
            if (degree < degree_array[m]) {
                ans = m;
                r = m - 1;
            } else if (degree > degree_array[m]) {
                ans = m + 1;
                l = m + 1;
            }
        }
        ans = ans + 1;
        return ans;
    }

    private void setDegreeTextView(double degree, int[] degree_array, int feeLevel) {
        Calendar StartDate = getCurrentFeeStartDate(mStartMonth, mStartDay);
        Calendar EndDate = getCurrentFeeEndDate(mStartMonth, mStartDay);
        String AccumulationText;
        String StartMonthString;
        String EndMonthString;

        // Turns the level into an odd value: 1 and 2 become 3, and 3 and 4 become 5; that value
        // minus one is the threshold index read for the remaining amount below.
        if ((feeLevel % 2) == 0) {
            feeLevel += 1;
        } else {
            feeLevel += 2;
        }
        // The month number is parsed with "MM" and formatted again with "MMM" to get the locale's
        // short month name; for example, 3 becomes "Mar" in English.
        SimpleDateFormat sdf = new SimpleDateFormat("MM", Locale.getDefault());

        Date StartMonthNumberPart = null;
        Date EndMonthNumberPart = null;
        try {
            StartMonthNumberPart = sdf.parse(Integer.toString(StartDate.get(Calendar.MONTH) + 1));
            EndMonthNumberPart = sdf.parse(Integer.toString(EndDate.get(Calendar.MONTH) + 1));
        } catch (ParseException e) {
            e.printStackTrace();
        }

        SimpleDateFormat fmt = new SimpleDateFormat("MMM", Locale.getDefault());
        StartMonthString = fmt.format(StartMonthNumberPart);
        EndMonthString = fmt.format(EndMonthNumberPart);

        String language = Locale.getDefault().getLanguage();
        // Chinese puts the month range before the label; other languages append it in parentheses.
        if (language.equals(Locale.CHINESE.getLanguage())) {
            AccumulationText = StartMonthString + "～" + EndMonthString + " " + getString(R.string.accumulation_text);
        } else {
            AccumulationText = getString(R.string.accumulation_text) + " ("  + StartMonthString + "～" + EndMonthString + ")";
        }
        mTextViewAccumulationText.setText(AccumulationText);
        String degreeString = decimalFormat.format(degree) + " ";
        mTextViewTwoMonthAccumulationDegree.setText(degreeString);

        // With these caps, the index read below is at most 6 for business and 10 for normal;
        // mFeeType values other than 0 and 1 pass neither cap check.
        int normalFeeMaxLevel = 11;
        int businessFeeMaxLevel = 7;
        Log.d(TAG, "mFeeType = " + mFeeType + " feeLevel = " + feeLevel + " normalFeeMaxLevel = " + normalFeeMaxLevel + " businessFeeMaxLevel = " + businessFeeMaxLevel);
        String RemainingText;
        if ((mFeeType == 0) && (feeLevel > businessFeeMaxLevel)) {
            RemainingText = "  " + getString(R.string.null_consumption) + " ";
        } else if ((mFeeType == 1) && (feeLevel > normalFeeMaxLevel)) {
            RemainingText = "  " + getString(R.string.null_consumption) + " ";
        } else {
            // For example, adjusted level 3 with threshold[2] = 500 and a total of 262.4 gives
            // 237.6, printed as "238".
            RemainingText = "  " + decimalFormat.format(degree_array[feeLevel - 1] - degree) + " ";
        }
        mTextViewRemainingToNext.setText(RemainingText);
    }

    // Start of the current two-month billing period
    private Calendar getCurrentFeeStartDate(int StartMonth, int StartDay) {
        // Periods are aligned to the parity of StartMonth. With start month 3, day 15: on month 4
        // day 10 the parity differs, so one month back gives month 3 day 15; on month 5 day 10 the
        // parity matches and 15 > 10, so two months back gives month 3 day 15; on month 5 day 20
        // it stays at month 5 day 15. The time of day is left as now; initRequireTime normalises
        // it afterwards.
        Calendar calendar = Calendar.getInstance();
        int CurrentMonth = calendar.get(Calendar.MONTH);
        int CurrentDay = calendar.get(Calendar.DATE);
        boolean IsCurrentOddMonth;
        boolean IsStartOddMonth;
        boolean IsCurrentNumberOfDay;

        // Calendar.MONTH is zero-based, hence the +1 before testing parity; StartMonth is already
        // 1-based.
        if (((CurrentMonth + 1) % 2) != 0) {
            IsCurrentOddMonth = true;
        } else {
            IsCurrentOddMonth = false;
        }

        if (StartMonth % 2 != 0) {
            IsStartOddMonth = true;
        } else {
            IsStartOddMonth = false;
        }

        IsCurrentNumberOfDay = StartDay > CurrentDay;

        if (IsCurrentOddMonth != IsStartOddMonth) {
            calendar.add(Calendar.MONTH, -1);
            CalendarUtils.setStartDayOfMonth(calendar, StartDay);
        } else {
            if (IsCurrentNumberOfDay) {
                calendar.add(Calendar.MONTH, -2);
                CalendarUtils.setStartDayOfMonth(calendar, StartDay);
            } else {
                CalendarUtils.setStartDayOfMonth(calendar, StartDay);
            }
        }

        Log.d(TAG, "getCurrentFeeStartDate.startDate = " + calendar.get(calendar.MONTH) + "-" + calendar.get(calendar.DATE));

        return calendar;
    }

    private Calendar getCurrentFeeEndDate(int StartMonth, int StartDay) {
        // In every branch this lands one month after getCurrentFeeStartDate's result: other parity
        // uses this month, matching parity with StartDay after today uses last month, and
        // otherwise next month, so start month 3 gives end month 4. Only its month is read, for
        // the accumulation label.
        Calendar calendar = Calendar.getInstance();
        int CurrentMonth = calendar.get(Calendar.MONTH) + 1;
        int CurrentDay = calendar.get(Calendar.DATE);
        boolean IsCurrentOddMonth;
        boolean IsStartOddMonth;
        boolean IsCurrentNumberOfDay;

        if ((CurrentMonth % 2) != 0) {
            IsCurrentOddMonth = true;
        } else {
            IsCurrentOddMonth = false;
        }

        if (StartMonth % 2 != 0) {
            IsStartOddMonth = true;
        } else {
            IsStartOddMonth = false;
        }

        IsCurrentNumberOfDay = StartDay > CurrentDay;

        if (IsCurrentOddMonth != IsStartOddMonth) {
            CalendarUtils.setStartDayOfMonth(calendar, StartDay);
        } else {
            if (IsCurrentNumberOfDay) {
                calendar.add(Calendar.MONTH, -1);
                CalendarUtils.setStartDayOfMonth(calendar, StartDay);
            } else {
                calendar.add(Calendar.MONTH, 1);
                CalendarUtils.setStartDayOfMonth(calendar, StartDay);
            }
        }

        Log.d(TAG, "getCurrentFeeEndDate.endDate = " + calendar.get(calendar.MONTH) + "-" + calendar.get(calendar.DATE));

        return calendar;
    }
}
