/*
 * Compares electricity consumption across three bars (the current period, the previous period and
 * the same period a year earlier) and shows an average, in weekly mode (type 0) or monthly mode
 * (type 1), chosen by the "id" fragment argument. On creation it builds date-range strings for
 * each bar and for the averaging range. It then observes view-model LiveData queries over those
 * ranges. Every observer writes its total or scale into shared fields and redraws all three bars,
 * so results can arrive in any order. On each resume, background threads fetch cloud rows for the
 * same ranges and pass them to the view model's update methods. Today's usage comes from an intent
 * extra, so totals add it once and skip any stored row dated today.
 */
package com.teltario.zhenaudi.ui;

import android.app.Activity;
import android.arch.lifecycle.Observer;
import android.arch.lifecycle.ViewModelProviders;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.teltario.zhenaudi.BaseFragment;
import com.teltario.zhenaudi.R;
import com.teltario.zhenaudi.common.SmartHomePreference;
import com.teltario.zhenaudi.roomDataBase.ElectroDayEntity;
import com.teltario.zhenaudi.roomDataBase.ElectroMonthEntity;
import com.teltario.zhenaudi.utils.CalendarUtils;
import com.teltario.zhenaudi.viewModel.ConsumptionCompareViewModel;
import com.brireria.BrireRiaHelp;

import java.lang.ref.WeakReference;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;

/**
 * Lifecycle order carries the state: onAttach fixes the compare type, onActivityCreated binds
 * views, computes ranges and registers observers, and onResume launches cloud syncs that read the
 * range fields written earlier on the main thread.
 */
public class ConsumptionCompareFragment extends BaseFragment {

    /**
     * Host activity captured in onAttach; every view lookup goes through it, and today's
     * consumption is read from its intent.
     */
    private Activity mActivity;
    private ConsumptionCompareViewModel mConsumptionCompareViewModel;

    /**
     * Bars scaled by refreshSeekBarView; each is paired with a title text view and a value text
     * view that checkSeekBarView recolours together with the bar.
     */
    private ProgressBar mProgressBarCurrentCompare;
    private ProgressBar mProgressBarLastCompare;
    private ProgressBar mProgressBarLastYearCompare;
    private TextView mTextViewCurrentCompare;
    private TextView mTextViewLastCompare;
    private TextView mTextViewLastYearCompare;
    private TextView mTextViewCurrentCompareValue;
    private TextView mTextViewLastCompareValue;
    private TextView mTextViewLastYearCompareValue;
    /**
     * Shows the weekly or monthly average, labelled through the space_combine format string with
     * either week_average or month_average.
     */
    private TextView mTextViewAverage;

    /**
     * Formatted text of the latest current-month total, written by the current-month observer
     * alongside the value text view.
     */
    private String mCurrentMonthConsumption;

    /**
     * Range bounds in yyyy-MM-dd HH:mm:ss form, filled once by initWeekRequireTime or
     * initMonthRequireTime and then shared by the LiveData queries and the sync threads, so both
     * cover the same ranges.
     */
    private String mStartTimeOfCurrentView;
    private String mEndTimeOfCurrentView;
    private String mStartTimeOfLastView;
    private String mEndTimeOfLastView;
    private String mStartTimeOfLastYearView;
    private String mEndTimeOfLastYearView;
    /**
     * Averaging range: the observer reads day rows over it in weekly mode and month rows in
     * monthly mode, and the matching sync fetches the same granularity.
     */
    private String mStartTimeOfAllData;
    private String mEndTimeOfAllData;

    /**
     * 0 selects weekly comparison and 1 monthly; any other value leaves the range strings unset
     * and every switch takes its default branch, skipping observers and syncs.
     */
    private int mCompareType;
    /**
     * Configured start date with a 1-based month, parsed from the preference or defaulted to the
     * first of the current month; every range start passes through getRealStartDay with these
     * values, and in monthly mode the day sets when each period begins.
     */
    private int mStartDay;
    private int mStartMonth;
    private int mStartYear;

    /**
     * Minute stamp of the last sync launch; starting empty means the first resume always syncs,
     * and a second resume within the same minute skips it.
     */
    private String mQueryUntilTime = "";

    /**
     * Today's consumption from the intent extra; current-period totals and averages start from it
     * because rows dated today are left out of the sums.
     */
    private double mDayConsumption = 0.0;
    private double mCurrentConsumption = 0.0;
    private double mLastConsumption = 0.0;
    private double mLastYearConsumption = 0.0;
    /**
     * Weekly bar scale, replaced by twice the weekly average once that is known, so a bar at half
     * length marks the average. Until then a weekly total of 25 already fills half the bar.
     */
    private double mWeekMaxConsumption = 50.0;
    /**
     * Monthly bar scale, 250 at start (five times the weekly default) and replaced by twice the
     * monthly average when the month-rows observer runs.
     */
    private double mMonthMaxConsumption = mWeekMaxConsumption * 5;

    private SmartHomePreference mPreference;
    /**
     * Reference to the most recently started sync thread; each sync method overwrites it with its
     * own new thread.
     */
    private Thread mSyncThread;

    /**
     * The second-precision format builds range strings and the strings compared by isToday and
     * isInDuration; the minute-precision one only drives the once-per-minute sync check.
     */
    private static final SimpleDateFormat DATE_TO_SECOND_FORMAT = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
    private static final SimpleDateFormat DATE_TO_MINUTE_FORMAT = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US);
    /**
     * Up to two decimals with trailing zeros dropped: 12.50 shows as 12.5 and 3.456 as 3.46.
     */
    private static final DecimalFormat decimalFormat = new DecimalFormat("#.##");

    private static final String TAG = "ConsumptionCompareFragment";
    private static final int PERCENTAGE_MAX = 100;
    /**
     * Bars above this progress value are drawn in the over-average style; with a scale of twice
     * the average this means above the average.
     */
    private static final int PERCENTAGE_HALF = PERCENTAGE_MAX / 2;
    /**
     * Any nonzero progress below this is raised to it by getPercentage so a small total still
     * draws a visible bar.
     */
    private static final int KEEP_PROGRESS_BAR_SHAPE_MIN = 7;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mActivity = activity;
        // Without arguments mCompareType keeps its default 0 and the fragment runs in weekly mode;
        // arguments lacking the "id" key give -1, which every switch treats as invalid.
        if (getArguments() != null) {
            mCompareType = getArguments().getInt("id", -1);
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        Log.d(TAG, "onCreateView");
        // The layout is inflated without attaching; the views are later found through the activity
        // once this view is in its hierarchy.
        return inflater.inflate(R.layout.fragment_consumption_compare, container, false);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // initView must run before initData, because initData registers observers that write into
        // these views and call refreshSeekBarView on the bars.
        initView();
        initData();
    }

    private void initView() {
        mProgressBarCurrentCompare = mActivity.findViewById(R.id.progress_bar_current);
        mProgressBarLastCompare = mActivity.findViewById(R.id.progress_bar_last);
        mProgressBarLastYearCompare = mActivity.findViewById(R.id.progress_bar_last_year);

        mTextViewCurrentCompare = mActivity.findViewById(R.id.text_view_current);
        mTextViewLastCompare = mActivity.findViewById(R.id.text_view_last);
        mTextViewLastYearCompare = mActivity.findViewById(R.id.text_view_last_year);

        mTextViewCurrentCompareValue = mActivity.findViewById(R.id.text_view_current_value);
        mTextViewLastCompareValue = mActivity.findViewById(R.id.text_view_last_value);
        mTextViewLastYearCompareValue = mActivity.findViewById(R.id.text_view_last_year_value);

        mTextViewAverage = mActivity.findViewById(R.id.text_view_average);
        // Titles depend on mCompareType, which onAttach has already set by this point.
        setTextView();
    }

    private void initData() {
        // Defaults to 0.0 when the extra is missing, so current totals then hold only stored days
        // before today.
        mDayConsumption = mActivity.getIntent().getDoubleExtra("dayConsumption", 0.0);
        mPreference = new SmartHomePreference(mActivity);
        String startDate = mPreference.getStartDate(mActivity);
        // The stored date is split on '-' into year, 1-based month and day; parsing expects
        // exactly that shape with numeric parts.
        if (startDate != null) {
            String[] dateArray = startDate.split("-");
            mStartYear = Integer.parseInt(dateArray[0]);
            mStartMonth = Integer.parseInt(dateArray[1]);
            mStartDay = Integer.parseInt(dateArray[2]);
        } else {
            // No stored start date: use the first day of the current month. Calendar.MONTH is
            // 0-based, hence the +1 to match the parsed form.
            Calendar calendar = Calendar.getInstance();
            mStartYear = calendar.get(Calendar.YEAR);
            mStartMonth = calendar.get(Calendar.MONTH) + 1;
            mStartDay = 1;
        }

        // The ViewModel is scoped to this fragment; the ranges must be built first because the
        // query calls below receive the range strings by value.
        mConsumptionCompareViewModel = ViewModelProviders.of(this).get(ConsumptionCompareViewModel.class);
        switch (mCompareType) {
            case 0: {
                initWeekRequireTime();
                setWeekCompareViewModel();
                break;
            }
            case 1: {
                initMonthRequireTime();
                setMonthCompareViewModel();
                break;
            }
            default: {
                Log.d(TAG, "compare type is invalid");
                break;
            }
        }
    }

    private void setTextView() {
        Log.d(TAG, "setTextView");
        switch (mCompareType) {
            case 0: {
                mTextViewCurrentCompare.setText(getString(R.string.compare_current_week));
                mTextViewLastCompare.setText(getString(R.string.compare_last_week));
                mTextViewLastYearCompare.setText(getString(R.string.compare_week_of_last_year));
                break;
            }
            case 1: {
                mTextViewCurrentCompare.setText(getString(R.string.compare_current_month));
                mTextViewLastCompare.setText(getString(R.string.compare_last_month));
                mTextViewLastYearCompare.setText(getString(R.string.compare_month_of_last_year));
                break;
            }
            default: {
                Log.d(TAG, "Invalid compare type");
                break;
            }
        }
    }

    /**
     * Builds the weekly ranges. Calendar.SUNDAY is 1 and SATURDAY 7, so adding SUNDAY minus the
     * day of week moves back to that week's Sunday (a Thursday, 5, moves by -4) and SATURDAY minus
     * it moves forward to Saturday. The current bar runs from this week's Sunday to today, the
     * previous bar from Sunday to Saturday of the week stepped back by setPreWeek, the
     * year-earlier bar from Sunday to Saturday of the matching week number a year back, and the
     * averaging range from the configured start or January 1 to today.
     */
    private void initWeekRequireTime() {
        Calendar currentStartTime = Calendar.getInstance();
        currentStartTime.add(Calendar.DAY_OF_WEEK, Calendar.SUNDAY - currentStartTime.get(Calendar.DAY_OF_WEEK));
        CalendarUtils.setFirstHourOfDay(currentStartTime);
        // Each start calendar is passed through getRealStartDay with the configured start date
        // before formatting, while end calendars are not.
        currentStartTime = CalendarUtils.getRealStartDay(mStartYear, mStartMonth, mStartDay, currentStartTime);
        CalendarUtils.setStandardTime(currentStartTime);

        Calendar currentEndTime = Calendar.getInstance();
        CalendarUtils.setFirstHourOfDay(currentEndTime);
        CalendarUtils.setStandardTime(currentEndTime);

        mStartTimeOfCurrentView = DATE_TO_SECOND_FORMAT.format(currentStartTime.getTime());
        mEndTimeOfCurrentView = DATE_TO_SECOND_FORMAT.format(currentEndTime.getTime());

        Calendar lastStartTime = Calendar.getInstance();
        CalendarUtils.setPreWeek(lastStartTime);
        lastStartTime.add(Calendar.DAY_OF_WEEK, Calendar.SUNDAY - lastStartTime.get(Calendar.DAY_OF_WEEK));
        CalendarUtils.setFirstHourOfDay(lastStartTime);
        lastStartTime = CalendarUtils.getRealStartDay(mStartYear, mStartMonth, mStartDay, lastStartTime);
        CalendarUtils.setStandardTime(lastStartTime);

        Calendar lastEndTime = Calendar.getInstance();
        CalendarUtils.setPreWeek(lastEndTime);
        lastEndTime.add(Calendar.DAY_OF_WEEK, Calendar.SATURDAY - lastEndTime.get(Calendar.DAY_OF_WEEK));
        CalendarUtils.setFirstHourOfDay(lastEndTime);
        CalendarUtils.setStandardTime(lastEndTime);

        mStartTimeOfLastView = DATE_TO_SECOND_FORMAT.format(lastStartTime.getTime());
        mEndTimeOfLastView = DATE_TO_SECOND_FORMAT.format(lastEndTime.getTime());

        Calendar lastYearStartTime = Calendar.getInstance();
        // Week number is read before stepping back a year; adding the difference between it and
        // last year's week number as weeks puts last year's calendar on the same week index, then
        // it moves to that week's Sunday.
        int currentWeek = lastYearStartTime.get(Calendar.WEEK_OF_YEAR);
        CalendarUtils.setPreYear(lastYearStartTime);
        lastYearStartTime.add(Calendar.WEEK_OF_YEAR, currentWeek - lastYearStartTime.get(Calendar.WEEK_OF_YEAR));
        lastYearStartTime.add(Calendar.DAY_OF_WEEK, Calendar.SUNDAY - lastYearStartTime.get(Calendar.DAY_OF_WEEK));
        CalendarUtils.setFirstHourOfDay(lastYearStartTime);
        lastYearStartTime = CalendarUtils.getRealStartDay(mStartYear, mStartMonth, mStartDay, lastYearStartTime);
        CalendarUtils.setStandardTime(lastYearStartTime);

        Calendar lastYearEndTime = Calendar.getInstance();
        CalendarUtils.setPreYear(lastYearEndTime);
        // The end calendar repeats the same alignment independently and lands on Saturday, reusing
        // currentWeek so both bounds target one week index.
        lastYearEndTime.add(Calendar.WEEK_OF_YEAR, currentWeek - lastYearEndTime.get(Calendar.WEEK_OF_YEAR));
        lastYearEndTime.add(Calendar.DAY_OF_WEEK, Calendar.SATURDAY - lastYearEndTime.get(Calendar.DAY_OF_WEEK));
        CalendarUtils.setFirstHourOfDay(lastYearEndTime);
        CalendarUtils.setStandardTime(lastYearEndTime);

        mStartTimeOfLastYearView = DATE_TO_SECOND_FORMAT.format(lastYearStartTime.getTime());
        mEndTimeOfLastYearView = DATE_TO_SECOND_FORMAT.format(lastYearEndTime.getTime());

        Calendar calendarNow = Calendar.getInstance();
        // January 1 of this year, replaced by the configured start day when that start lies in the
        // current year; calculateWeekAverage rebuilds the same start so its trimming covers the
        // queried range.
        Calendar allStartTime = new GregorianCalendar(calendarNow.get(Calendar.YEAR), 0, 1, 0, 0, 0);
        Calendar allEndTime = Calendar.getInstance();
        if (mStartYear == calendarNow.get(Calendar.YEAR)) {
            allStartTime = new GregorianCalendar(mStartYear, mStartMonth - 1, mStartDay, 0, 0, 0);
        }
        CalendarUtils.setStandardTime(allStartTime);
        CalendarUtils.setFirstHourOfDay(allEndTime);
        CalendarUtils.setStandardTime(allEndTime);

        mStartTimeOfAllData = DATE_TO_SECOND_FORMAT.format(allStartTime.getTime());
        mEndTimeOfAllData = DATE_TO_SECOND_FORMAT.format(allEndTime.getTime());
    }

    /**
     * Builds monthly ranges whose periods begin on mStartDay rather than the 1st. When mStartDay
     * is later than today's day of month, the current period began in the previous month: with
     * start day 15 and today the 10th it starts on the 15th of last month, while on the 20th it
     * starts on the 15th of this month. The current period ends today.
     */
    private void initMonthRequireTime() {
        Calendar currentEndTime = Calendar.getInstance();
        CalendarUtils.setFirstHourOfDay(currentEndTime);
        CalendarUtils.setStandardTime(currentEndTime);

        Calendar currentStartTime = Calendar.getInstance();
        if (mStartDay > currentStartTime.get(Calendar.DAY_OF_MONTH)) {
            CalendarUtils.setPreMonth(currentStartTime);
        }
        CalendarUtils.setStartDayOfMonth(currentStartTime, mStartDay);
        currentStartTime = CalendarUtils.getRealStartDay(mStartYear, mStartMonth, mStartDay, currentStartTime);
        CalendarUtils.setStandardTime(currentStartTime);

        mStartTimeOfCurrentView = DATE_TO_SECOND_FORMAT.format(currentStartTime.getTime());
        mEndTimeOfCurrentView = DATE_TO_SECOND_FORMAT.format(currentEndTime.getTime());

        // In both branches lastEnd ends one month step ahead of lastStart and on the same month as
        // currentStartTime: with the extra step back, start is two months back and end one;
        // otherwise start is one back and the next and previous steps on the end cancel. The
        // previous period therefore ends at setPreDate applied to the current period's start day.
        Calendar lastStartTime = Calendar.getInstance();
        Calendar lastEndTime = Calendar.getInstance();
        if (mStartDay > lastStartTime.get(Calendar.DAY_OF_MONTH)) {
            CalendarUtils.setPreMonth(lastStartTime);
        } else {
            CalendarUtils.setNextMonth(lastEndTime);
        }
        CalendarUtils.setPreMonth(lastStartTime);
        CalendarUtils.setStartDayOfMonth(lastStartTime, mStartDay);
        lastStartTime = CalendarUtils.getRealStartDay(mStartYear, mStartMonth, mStartDay, lastStartTime);
        CalendarUtils.setStandardTime(lastStartTime);

        CalendarUtils.setPreMonth(lastEndTime);
        CalendarUtils.setStartDayOfMonth(lastEndTime, mStartDay);
        CalendarUtils.setPreDate(lastEndTime);
        CalendarUtils.setStandardTime(lastEndTime);

        mStartTimeOfLastView = DATE_TO_SECOND_FORMAT.format(lastStartTime.getTime());
        mEndTimeOfLastView = DATE_TO_SECOND_FORMAT.format(lastEndTime.getTime());

        // Same pattern one year back: the branch either moves the start one month earlier or the
        // end one month later, so the pair spans one period of the year-earlier calendar ending at
        // setPreDate of the later start day.
        Calendar lastYearStartTime = Calendar.getInstance();
        CalendarUtils.setPreYear(lastYearStartTime);
        Calendar lastYearEndTime = Calendar.getInstance();
        CalendarUtils.setPreYear(lastYearEndTime);

        // The test uses the year-earlier calendar's day of month, which matches today's except
        // where stepping a year shifts the day, as from February 29.
        if (mStartDay > lastYearStartTime.get(Calendar.DAY_OF_MONTH)) {
            CalendarUtils.setPreMonth(lastYearStartTime);
        } else {
            CalendarUtils.setNextMonth(lastYearEndTime);
        }
        CalendarUtils.setStartDayOfMonth(lastYearStartTime, mStartDay);
        lastYearStartTime = CalendarUtils.getRealStartDay(mStartYear, mStartMonth, mStartDay, lastYearStartTime);
        CalendarUtils.setStandardTime(lastYearStartTime);

        CalendarUtils.setStartDayOfMonth(lastYearEndTime, mStartDay);
        CalendarUtils.setPreDate(lastYearEndTime);
        CalendarUtils.setStandardTime(lastYearEndTime);

        mStartTimeOfLastYearView = DATE_TO_SECOND_FORMAT.format(lastYearStartTime.getTime());
        mEndTimeOfLastYearView = DATE_TO_SECOND_FORMAT.format(lastYearEndTime.getTime());

        // Month-row averaging range from the first day of the month given by January 1 through
        // getRealStartDay, to the first day of the current month moved back one month, so the
        // current month's row is not included.
        Calendar calendarNow = Calendar.getInstance();
        Calendar allStartTime = new GregorianCalendar(calendarNow.get(Calendar.YEAR), 0, 1, 0, 0, 0);
        allStartTime = CalendarUtils.getRealStartDay(mStartYear, mStartMonth, mStartDay, allStartTime);
        CalendarUtils.setFirstDayOfMonth(allStartTime);
        CalendarUtils.setStandardTime(allStartTime);
        Calendar allEndTime = Calendar.getInstance();
        CalendarUtils.setFirstDayOfMonth(allEndTime);
        CalendarUtils.setPreMonth(allEndTime);
        CalendarUtils.setStandardTime(allEndTime);
        mStartTimeOfAllData = DATE_TO_SECOND_FORMAT.format(allStartTime.getTime());
        mEndTimeOfAllData = DATE_TO_SECOND_FORMAT.format(allEndTime.getTime());
    }

    /**
     * Registers four LiveData observers bound to this fragment's lifecycle. Each stores its result
     * in a shared field and calls refreshSeekBarView, so the bars are redrawn with whatever totals
     * and scale have arrived so far, in any order of delivery.
     */
    private void setWeekCompareViewModel() {
        Log.d(TAG, "setWeekCompareViewModel");
        mConsumptionCompareViewModel.getCurrentWeekConsumptionList(mStartTimeOfCurrentView, mEndTimeOfCurrentView).observe(this, new Observer<List<ElectroDayEntity>>() {
            @Override
            public void onChanged(@Nullable List<ElectroDayEntity> electroDayEntities) {
                Log.d(TAG, "getCurrentWeekConsumptionList observer onChange");
                String currentWeekConsumption = getString(R.string.null_consumption);
                // The total starts at today's extra and adds every row not dated today, so today
                // is counted once; with no rows the bar shows today's value alone and the
                // placeholder string is always overwritten.
                double allDayTotalConsumption = mDayConsumption;
                if (electroDayEntities != null && !electroDayEntities.isEmpty()) {
                    for (int index = 0; index < electroDayEntities.size(); index++) {
                        if (!isToday(electroDayEntities.get(index).time)) {
                            // Row sums are stored as strings and parsed per row; a value
                            // Double.parseDouble cannot read throws NumberFormatException out of
                            // the observer.
                            allDayTotalConsumption += Double.parseDouble(electroDayEntities.get(index).attributeValue_DAY_SUM);
                        }
                    }
                }
                currentWeekConsumption = decimalFormat.format(allDayTotalConsumption);
                // Stored before refreshing so the current bar uses this total even if the other
                // observers have not yet run.
                mCurrentConsumption = allDayTotalConsumption;
                refreshSeekBarView();
                Log.d(TAG, "current week consumption = " + currentWeekConsumption);
                mTextViewCurrentCompareValue.setText(currentWeekConsumption);
            }
        });

        mConsumptionCompareViewModel.getLastWeekConsumptionList(mStartTimeOfLastView, mEndTimeOfLastView).observe(this, new Observer<List<ElectroDayEntity>>() {
            @Override
            public void onChanged(@Nullable List<ElectroDayEntity> electroDayEntities) {
                Log.d(TAG, "getLastWeekConsumptionList observer onChange");
                String lastWeekConsumption = getString(R.string.null_consumption);
                // With a null or empty list the placeholder text is shown and mLastConsumption
                // keeps its previous value, 0 until a nonempty list arrives, yet all bars still
                // refresh.
                if (electroDayEntities != null && !electroDayEntities.isEmpty()) {
                    double allDayTotalConsumption = 0;
                    for (int index = 0; index < electroDayEntities.size(); index++) {
                        allDayTotalConsumption += Double.parseDouble(electroDayEntities.get(index).attributeValue_DAY_SUM);
                    }
                    lastWeekConsumption = decimalFormat.format(allDayTotalConsumption);
                    mLastConsumption = allDayTotalConsumption;
                }
                refreshSeekBarView();
                Log.d(TAG, "last week consumption = " + lastWeekConsumption);
                mTextViewLastCompareValue.setText(lastWeekConsumption);
            }
        });

        mConsumptionCompareViewModel.getWeekOfLastYearConsumptionList(mStartTimeOfLastYearView, mEndTimeOfLastYearView).observe(this, new Observer<List<ElectroDayEntity>>() {
            @Override
            public void onChanged(@Nullable List<ElectroDayEntity> electroDayEntities) {
                Log.d(TAG, "getWeekOfLastYearConsumptionList observer onChange");
                String weekOfLastYearConsumption = getString(R.string.null_consumption);
                // The year-earlier week is summed over all returned rows without the today check,
                // since its range lies a year back.
                if (electroDayEntities != null && !electroDayEntities.isEmpty()) {
                    double allDayTotalConsumption = 0;
                    for (int index = 0; index < electroDayEntities.size(); index++) {
                        allDayTotalConsumption += Double.parseDouble(electroDayEntities.get(index).attributeValue_DAY_SUM);
                    }
                    Log.d(TAG, "week of last year consumption = " + allDayTotalConsumption);
                    weekOfLastYearConsumption = decimalFormat.format(allDayTotalConsumption);
                    mLastYearConsumption = allDayTotalConsumption;
                }
                refreshSeekBarView();
                mTextViewLastYearCompareValue.setText(weekOfLastYearConsumption);
            }
        });

        mConsumptionCompareViewModel.getAllDayThisYearConsumptionList(mStartTimeOfAllData, mEndTimeOfAllData).observe(this, new Observer<List<ElectroDayEntity>>() {
            @Override
            public void onChanged(@Nullable List<ElectroDayEntity> electroDayEntities) {
                Log.d(TAG, "getAllDayThisYearConsumptionList observer onChange");
                String averageWeekly = getString(R.string.null_consumption);
                // Falls back to today's value when the averaging range returns no rows; otherwise
                // calculateWeekAverage trims the range to whole weeks and divides by their count.
                double averageWeeklyConsumption = mDayConsumption;
                if (electroDayEntities != null && !electroDayEntities.isEmpty()) {
                    averageWeeklyConsumption = calculateWeekAverage(electroDayEntities);
                }
                averageWeekly = decimalFormat.format(averageWeeklyConsumption);
                // Twice the average becomes the weekly scale, so a bar passes 50 percent exactly
                // when its total exceeds the average: average 20 gives scale 40, and a total of 30
                // reads 75.
                mWeekMaxConsumption = averageWeeklyConsumption * 2;
                refreshSeekBarView();
                Log.d(TAG, "week average = " + averageWeekly);
                // space_combine joins the label and the formatted value into one string for the
                // average line.
                mTextViewAverage.setText(String.format(getString(R.string.space_combine), getString(R.string.week_average), averageWeekly));
            }
        });
    }

    /**
     * Monthly counterpart of setWeekCompareViewModel: three day-row observers for the bars and one
     * month-row observer that computes the monthly average and scale.
     */
    private void setMonthCompareViewModel() {
        Log.d(TAG, "setMonthCompareViewModel");
        mConsumptionCompareViewModel.getCurrentMonthConsumptionList(mStartTimeOfCurrentView, mEndTimeOfCurrentView).observe(this, new Observer<List<ElectroDayEntity>>() {
            @Override
            public void onChanged(@Nullable List<ElectroDayEntity> electroDayEntities) {
                Log.d(TAG, "getCurrentMonthConsumptionList observer onChange");
                String currentMonthConsumption = getString(R.string.null_consumption);
                // As in weekly mode, today's extra seeds the total and rows dated today are
                // skipped, so today is counted once.
                double allDayTotalConsumption = mDayConsumption;
                if (electroDayEntities != null && !electroDayEntities.isEmpty()) {
                    for (int index = 0; index < electroDayEntities.size(); index++) {
                        if (!isToday(electroDayEntities.get(index).time)) {
                            allDayTotalConsumption += Double.parseDouble(electroDayEntities.get(index).attributeValue_DAY_SUM);
                        }
                    }
                }
                currentMonthConsumption = decimalFormat.format(allDayTotalConsumption);
                mCurrentConsumption = allDayTotalConsumption;
                refreshSeekBarView();
                Log.d(TAG, "current month consumption = " + currentMonthConsumption);
                mTextViewCurrentCompareValue.setText(currentMonthConsumption);
                // Keeps the formatted current-month text in a field after the view has been
                // updated.
                mCurrentMonthConsumption = currentMonthConsumption;
            }
        });

        mConsumptionCompareViewModel.getLastMonthConsumptionList(mStartTimeOfLastView, mEndTimeOfLastView).observe(this, new Observer<List<ElectroDayEntity>>() {
            @Override
            public void onChanged(@Nullable List<ElectroDayEntity> electroDayEntities) {
                Log.d(TAG, "getLastMonthConsumptionList observer onChange");
                String lastMonthConsumption = getString(R.string.null_consumption);
                if (electroDayEntities != null && !electroDayEntities.isEmpty()) {
                    double allDayTotalConsumption = 0;
                    for (int index = 0; index < electroDayEntities.size(); index++) {
                        allDayTotalConsumption += Double.parseDouble(electroDayEntities.get(index).attributeValue_DAY_SUM);
                    }
                    lastMonthConsumption = decimalFormat.format(allDayTotalConsumption);
                    mLastConsumption = allDayTotalConsumption;
                }
                refreshSeekBarView();
                Log.d(TAG, "last month consumption = " + lastMonthConsumption);
                mTextViewLastCompareValue.setText(lastMonthConsumption);
            }
        });

        mConsumptionCompareViewModel.getMonthOfLastYearConsumptionList(mStartTimeOfLastYearView, mEndTimeOfLastYearView).observe(this, new Observer<List<ElectroDayEntity>>() {
            @Override
            public void onChanged(@Nullable List<ElectroDayEntity> electroDayEntities) {
                Log.d(TAG, "getMonthOfLastYearConsumptionList observer onChange");
                // This bar's empty text is a literal rather than the null_consumption string used
                // by the other bars.
                String monthOfLastYearConsumption = "N/A";
                if (electroDayEntities != null && !electroDayEntities.isEmpty()) {
                    double allDayTotalConsumption = 0;
                    for (int index = 0; index < electroDayEntities.size(); index++) {
                        allDayTotalConsumption += Double.parseDouble(electroDayEntities.get(index).attributeValue_DAY_SUM);
                    }
                    monthOfLastYearConsumption = decimalFormat.format(allDayTotalConsumption);
                    mLastYearConsumption = allDayTotalConsumption;
                }
                refreshSeekBarView();
                Log.d(TAG, "month of last year consumption = " + monthOfLastYearConsumption);
                mTextViewLastYearCompareValue.setText(monthOfLastYearConsumption);
            }
        });

        mConsumptionCompareViewModel.getAllMonthThisYearConsumptionList(mStartTimeOfAllData, mEndTimeOfAllData).observe(this, new Observer<List<ElectroMonthEntity>>() {
            @Override
            public void onChanged(@Nullable List<ElectroMonthEntity> electroMonthEntities) {
                Log.d(TAG, "getAllMonthThisYearConsumptionList observer onChange");
                String monthAverage = getString(R.string.null_consumption);
                // Month rows carry attributeValue_MONTH_SUM, summed here as whole months rather
                // than days.
                if (electroMonthEntities != null && !electroMonthEntities.isEmpty()) {
                    double allDayTotalConsumption = 0;
                    for (int index = 0; index < electroMonthEntities.size(); index++) {
                        allDayTotalConsumption += Double.parseDouble(electroMonthEntities.get(index).attributeValue_MONTH_SUM);
                    }
                    // The divisor counts month indexes from the averaging start month up to, not
                    // including, the current month: start index 0 and current index 3 divide the
                    // sum by 3. When the start month is the current month the difference is 0 and
                    // the sum is shown undivided.
                    Calendar startDate = Calendar.getInstance();
                    Calendar calendarStartDate = new GregorianCalendar(startDate.get(Calendar.YEAR), 0, 1, 0, 0, 0);
                    Calendar yearStartDate = CalendarUtils.getRealStartDay(mStartYear, mStartMonth, mStartDay, calendarStartDate);
                    CalendarUtils.setFirstDayOfMonth(yearStartDate);
                    int startMonth = yearStartDate.get(Calendar.MONTH);
                    Calendar currentMonth = Calendar.getInstance();
                    CalendarUtils.setFirstDayOfMonth(currentMonth);
                    int month = currentMonth.get(Calendar.MONTH) - startMonth;
                    if (month > 0) {
                        allDayTotalConsumption = allDayTotalConsumption / month;
                    }
                    Log.d(TAG, "month average = " + allDayTotalConsumption);
                    monthAverage = decimalFormat.format(allDayTotalConsumption);
                    mTextViewAverage.setText(String.format(getString(R.string.space_combine), getString(R.string.month_average), monthAverage));
                    // Twice the monthly average becomes the month scale, the same rule as weekly,
                    // so a bar past half marks a period above the average.
                    mMonthMaxConsumption = allDayTotalConsumption * 2;
                    refreshSeekBarView();
                } else if (electroMonthEntities.isEmpty()) {
                    // Fallback when no monthly rows exist. It reuses the current-month total,
                    // which stays 0 until the current-month observer has run.
                    mTextViewAverage.setText(String.format(getString(R.string.space_combine), getString(R.string.month_average), decimalFormat.format(mCurrentConsumption)));
                    // The fallback uses the same doubling, applied to the current-month total in
                    // place of an average.
                    mMonthMaxConsumption = mCurrentConsumption * 2;
                    refreshSeekBarView();
                }
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, including returns from other screens, and relies on
        // isNeedUpdateLocalDB to limit launches to once per minute.
        startDataSync();
    }

    private boolean isNeedUpdateLocalDB() {
        Log.d(TAG, "isNeedUpdateLocalDB."
                + "mQueryUntilTime = " + mQueryUntilTime
                + " CurrentTime = " + DATE_TO_MINUTE_FORMAT.format(Calendar.getInstance().getTime()));
        // Compares minute-precision stamps as text, so a new minute, or the empty initial stamp,
        // counts as needing an update.
        return !mQueryUntilTime.equals(DATE_TO_MINUTE_FORMAT.format(Calendar.getInstance().getTime()));
    }

    private void startDataSync() {
        if (isNeedUpdateLocalDB()) {
            Log.d(TAG, "startDataSync is need update local DB");
            switch (mCompareType) {
                case 0: {
                    // Four tasks start together; each only launches a thread, so the fetches then
                    // run concurrently and finish in no fixed order.
                    new allDayInThisYearDataSyncTask(this).execute();
                    new currentWeekDataSyncTask(this).execute();
                    new lastWeekDataSyncTask(this).execute();
                    new weekOfLastYearDataSyncTask(this).execute();
                    break;
                }
                case 1: {
                    new currentMonthDataSyncTask(this).execute();
                    new lastMonthDataSyncTask(this).execute();
                    new monthOfLastYearDataSyncTask(this).execute();
                    new allMonthInThisYearDataSyncTask(this).execute();
                    break;
                }
                default: {
                    Log.d(TAG, "compare type is invalid");
                    // Returning here skips the stamp below, so an invalid type is checked again on
                    // every resume.
                    return;
                }
            }
            // The stamp is taken once the tasks are launched, not when their fetches finish.
            mQueryUntilTime = DATE_TO_MINUTE_FORMAT.format(Calendar.getInstance().getTime());
        }
    }

    /**
     * Fetches on a new thread and passes the rows to the view model; the null activity check skips
     * the work when the fragment has already been detached by the time the thread runs.
     */
    private void syncAllDayInThisYearDataFromCloud() {
        mSyncThread = new Thread(new Runnable() {
            @Override
            public void run() {
                if (getActivity() == null) {
                    return;
                }
                Log.d(TAG, "syncAllDayInThisYearDataFromCloud");
                Log.d(TAG, "sync all day of this year start time = " + mStartTimeOfAllData + " end time = " + mEndTimeOfAllData);
                // Day rows for the whole averaging range, given to the view model with the same
                // bounds the observers query.
                List<List<String>> dataConsumptionList = BrireRiaHelp.getCloudDayData(mStartTimeOfAllData, mEndTimeOfAllData);
                mConsumptionCompareViewModel.UpdateAllDayInThisYearLocalDB(dataConsumptionList, mStartTimeOfAllData, mEndTimeOfAllData);
            }
        });
        mSyncThread.start();
    }

    private void syncCurrentWeekDataFromCloud() {
        mSyncThread = new Thread(new Runnable() {
            @Override
            public void run() {
                if (getActivity() == null) {
                    return;
                }
                Log.d(TAG, "syncCurrentWeekDataFromCloud");
                Log.d(TAG, "sync current week start time = " + mStartTimeOfCurrentView + " end time = " + mEndTimeOfCurrentView);
                // Fetches day rows for the current week using the range fields set by
                // initWeekRequireTime.
                List<List<String>> dataConsumptionList = BrireRiaHelp.getCloudDayData(mStartTimeOfCurrentView, mEndTimeOfCurrentView);
                mConsumptionCompareViewModel.UpdateCurrentWeekLocalDB(dataConsumptionList, mStartTimeOfCurrentView, mEndTimeOfCurrentView);
            }
        });
        mSyncThread.start();
    }

    private void syncLastWeekDataFromCloud() {
        mSyncThread = new Thread(new Runnable() {
            @Override
            public void run() {
                if (getActivity() == null) {
                    return;
                }
                Log.d(TAG, "syncLastWeekDataFromCloud");
                Log.d(TAG, "sync last week data start time = " + mStartTimeOfLastView + " end time = " + mEndTimeOfLastView);
                // Last-week bounds are the Sunday-to-Saturday pair computed in
                // initWeekRequireTime.
                List<List<String>> dataConsumptionList = BrireRiaHelp.getCloudDayData(mStartTimeOfLastView, mEndTimeOfLastView);
                mConsumptionCompareViewModel.UpdateLastWeekLocalDB(dataConsumptionList, mStartTimeOfLastView, mEndTimeOfLastView);
            }
        });
        mSyncThread.start();
    }

    private void syncWeekOfLastYearDataFromCloud() {
        mSyncThread = new Thread(new Runnable() {
            @Override
            public void run() {
                if (getActivity() == null) {
                    return;
                }
                Log.d(TAG, "syncWeekOfLastYearDataFromCloud");
                Log.d(TAG, "sync week of last year start time = " + mStartTimeOfLastYearView + " end time = " + mEndTimeOfLastYearView);
                // Fetches the aligned week of the previous year with the bounds from
                // initWeekRequireTime.
                List<List<String>> dataConsumptionList = BrireRiaHelp.getCloudDayData(mStartTimeOfLastYearView, mEndTimeOfLastYearView);
                mConsumptionCompareViewModel.UpdateWeekOfLastYearLocalDB(dataConsumptionList, mStartTimeOfLastYearView, mEndTimeOfLastYearView);
            }
        });
        mSyncThread.start();
    }

    private void syncCurrentMonthDataFromCloud() {
        mSyncThread = new Thread(new Runnable() {
            @Override
            public void run() {
                if (getActivity() == null) {
                    return;
                }
                Log.d(TAG, "syncCurrentMonthDataFromCloud");
                Log.d(TAG, "sync current month start time = " + mStartTimeOfCurrentView + " end time = " + mEndTimeOfCurrentView);
                // In monthly mode the current-period fields hold the start-day-based period from
                // initMonthRequireTime.
                List<List<String>> dataConsumptionList = BrireRiaHelp.getCloudDayData(mStartTimeOfCurrentView, mEndTimeOfCurrentView);
                mConsumptionCompareViewModel.UpdateCurrentMonthLocalDB(dataConsumptionList, mStartTimeOfCurrentView, mEndTimeOfCurrentView);
            }
        });
        mSyncThread.start();
    }

    private void syncLastMonthDataFromCloud() {
        mSyncThread = new Thread(new Runnable() {
            @Override
            public void run() {
                if (getActivity() == null) {
                    return;
                }
                Log.d(TAG, "syncLastMonthDataFromCloud");
                Log.d(TAG, "sync last month start time = " + mStartTimeOfLastView + " end time = " + mEndTimeOfLastView);
                // Previous monthly period, ending at setPreDate of the current period's start day.
                List<List<String>> dataConsumptionList = BrireRiaHelp.getCloudDayData(mStartTimeOfLastView, mEndTimeOfLastView);
                mConsumptionCompareViewModel.UpdateLastMonthLocalDB(dataConsumptionList, mStartTimeOfLastView, mEndTimeOfLastView);
            }
        });
        mSyncThread.start();
    }

    private void syncMonthOfLastYearDataFromCloud() {
        mSyncThread = new Thread(new Runnable() {
            @Override
            public void run() {
                if (getActivity() == null) {
                    return;
                }
                Log.d(TAG, "syncMonthOfLastYearDataFromCloud");
                Log.d(TAG, "sync month of last year start time = " + mStartTimeOfLastYearView + " end time = " + mEndTimeOfLastYearView);
                // Year-earlier monthly period with the bounds built in initMonthRequireTime.
                List<List<String>> dataConsumptionList = BrireRiaHelp.getCloudDayData(mStartTimeOfLastYearView, mEndTimeOfLastYearView);
                mConsumptionCompareViewModel.UpdateMonthOfLastYearLocalDB(dataConsumptionList, mStartTimeOfLastYearView, mEndTimeOfLastYearView);
            }
        });
        mSyncThread.start();
    }

    private void syncAllMonthInThisYearDataFromCloud() {
        mSyncThread = new Thread(new Runnable() {
            @Override
            public void run() {
                if (getActivity() == null) {
                    return;
                }
                Log.d(TAG, "syncAllMonthInThisYearDataFromCloud");
                Log.d(TAG, "sync all month of this year start time = " + mStartTimeOfAllData + " end time = " + mEndTimeOfAllData);
                // Monthly mode fetches month-level rows for the averaging range, matching the
                // ElectroMonthEntity observer, while the three bar ranges fetch day rows.
                List<List<String>> monthConsumptionList = BrireRiaHelp.getCloudMonthData(mStartTimeOfAllData, mEndTimeOfAllData);
                mConsumptionCompareViewModel.UpdateAllMonthInThisYearDataLocalDB(monthConsumptionList, mStartTimeOfAllData, mEndTimeOfAllData);
            }
        });
        mSyncThread.start();
    }

    /**
     * Holds the fragment weakly so a queued task does not keep a destroyed fragment reachable; if
     * the reference has been cleared the task does nothing.
     */
    private static class allDayInThisYearDataSyncTask extends AsyncTask<Integer, Void, Void> {
        private final WeakReference<ConsumptionCompareFragment> mWeakFragment;

        public allDayInThisYearDataSyncTask(ConsumptionCompareFragment frag) {
            mWeakFragment = new WeakReference<>(frag);
        }

        @Override
        protected Void doInBackground(Integer... integers) {
            Log.d(TAG, "allDayInThisYearDataSyncTask doInBackground");
            ConsumptionCompareFragment fragment = mWeakFragment.get();
            if (fragment == null) {
                return null;
            }
            // Only starts the sync thread and returns, so onPostExecute runs once the thread is
            // started, not when its fetch completes.
            fragment.syncAllDayInThisYearDataFromCloud();
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            Log.d(TAG, "allDayInThisYearDataSyncTask onPostExecute");
            super.onPostExecute(aVoid);
            cancel(true);
        }
    }

    /**
     * Same weak-reference pattern, starting the current-week sync thread.
     */
    private static class currentWeekDataSyncTask extends AsyncTask<Integer, Void, Void> {
        private final WeakReference<ConsumptionCompareFragment> mWeakFragment;

        public currentWeekDataSyncTask(ConsumptionCompareFragment frag) {
            mWeakFragment = new WeakReference<>(frag);
        }

        @Override
        protected Void doInBackground(Integer... integers) {
            Log.d(TAG, "currentWeekDataSyncTask doInBackground");
            ConsumptionCompareFragment fragment = mWeakFragment.get();
            if (fragment == null) {
                return null;
            }
            fragment.syncCurrentWeekDataFromCloud();
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            Log.d(TAG, "currentWeekDataSyncTask onPostExecute");
            super.onPostExecute(aVoid);
            cancel(true);
        }
    }

    /**
     * Same weak-reference pattern, starting the last-week sync thread.
     */
    private static class lastWeekDataSyncTask extends AsyncTask<Integer, Void, Void> {
        private final WeakReference<ConsumptionCompareFragment> mWeakFragment;

        public lastWeekDataSyncTask(ConsumptionCompareFragment frag) {
            mWeakFragment = new WeakReference<>(frag);
        }

        @Override
        protected Void doInBackground(Integer... integers) {
            Log.d(TAG, "lastWeekDataSyncTask doInBackground");
            ConsumptionCompareFragment fragment = mWeakFragment.get();
            if (fragment == null) {
                return null;
            }
            fragment.syncLastWeekDataFromCloud();
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            Log.d(TAG, "lastWeekDataSyncTask onPostExecute");
            super.onPostExecute(aVoid);
            cancel(true);
        }
    }

    /**
     * Same weak-reference pattern, starting the year-earlier week sync thread.
     */
    private static class weekOfLastYearDataSyncTask extends AsyncTask<Integer, Void, Void> {
        private final WeakReference<ConsumptionCompareFragment> mWeakFragment;

        public weekOfLastYearDataSyncTask(ConsumptionCompareFragment frag) {
            mWeakFragment = new WeakReference<>(frag);
        }

        @Override
        protected Void doInBackground(Integer... integers) {
            Log.d(TAG, "weekOfLastYearDataSyncTask doInBackground");
            ConsumptionCompareFragment fragment = mWeakFragment.get();
            if (fragment == null) {
                return null;
            }
            fragment.syncWeekOfLastYearDataFromCloud();
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            Log.d(TAG, "weekOfLastYearDataSyncTask onPostExecute");
            super.onPostExecute(aVoid);
            cancel(true);
        }
    }

    /**
     * Same weak-reference pattern, starting the current-month sync thread.
     */
    private static class currentMonthDataSyncTask extends AsyncTask<Integer, Void, Void> {
        private final WeakReference<ConsumptionCompareFragment> mWeakFragment;

        public currentMonthDataSyncTask(ConsumptionCompareFragment frag) {
            mWeakFragment = new WeakReference<>(frag);
        }

        @Override
        protected Void doInBackground(Integer... integers) {
            Log.d(TAG, "currentMonthDataSyncTask doInBackground");
            ConsumptionCompareFragment fragment = mWeakFragment.get();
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
     * Same weak-reference pattern, starting the previous-month sync thread.
     */
    private static class lastMonthDataSyncTask extends AsyncTask<Integer, Void, Void> {
        private final WeakReference<ConsumptionCompareFragment> mWeakFragment;

        public lastMonthDataSyncTask(ConsumptionCompareFragment frag) {
            mWeakFragment = new WeakReference<>(frag);
        }

        @Override
        protected Void doInBackground(Integer... integers) {
            Log.d(TAG, "lastMonthDataSyncTask doInBackground");
            ConsumptionCompareFragment fragment = mWeakFragment.get();
            if (fragment == null) {
                return null;
            }
            fragment.syncLastMonthDataFromCloud();
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            Log.d(TAG, "lastMonthDataSyncTask onPostExecute");
            super.onPostExecute(aVoid);
            cancel(true);
        }
    }

    /**
     * Same weak-reference pattern, starting the year-earlier month sync thread.
     */
    private static class monthOfLastYearDataSyncTask extends AsyncTask<Integer, Void, Void> {
        private final WeakReference<ConsumptionCompareFragment> mWeakFragment;

        public monthOfLastYearDataSyncTask(ConsumptionCompareFragment frag) {
            mWeakFragment = new WeakReference<>(frag);
        }

        @Override
        protected Void doInBackground(Integer... integers) {
            Log.d(TAG, "monthOfLastYearDataSyncTask doInBackground");
            ConsumptionCompareFragment fragment = mWeakFragment.get();
            if (fragment == null) {
                return null;
            }
            fragment.syncMonthOfLastYearDataFromCloud();
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            Log.d(TAG, "monthOfLastYearDataSyncTask onPostExecute");
            super.onPostExecute(aVoid);
            cancel(true);
        }
    }

    /**
     * Same weak-reference pattern, starting the month-row averaging sync thread.
     */
    private static class allMonthInThisYearDataSyncTask extends AsyncTask<Integer, Void, Void> {
        private final WeakReference<ConsumptionCompareFragment> mWeakFragment;

        public allMonthInThisYearDataSyncTask(ConsumptionCompareFragment frag) {
            mWeakFragment = new WeakReference<>(frag);
        }

        @Override
        protected Void doInBackground(Integer... integers) {
            Log.d(TAG, "allMonthInThisYearSyncTask doInBackground");
            ConsumptionCompareFragment fragment = mWeakFragment.get();
            if (fragment == null) {
                return null;
            }
            fragment.syncAllMonthInThisYearDataFromCloud();
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            Log.d(TAG, "allMonthInThisYearSyncTask onPostExecute");
            super.onPostExecute(aVoid);
            cancel(true);
        }
    }

    /**
     * Converts each stored total to a percentage of the active scale, rounds it, clamps it with
     * getPercentage and recolours the bar. Example: weekly scale 50 and current total 12.3 give
     * 24.6, rounded to 25; a total of 1 gives 2, raised to 7.
     */
    private void refreshSeekBarView() {
        Log.d(TAG, "refreshSeekBarView");
        switch (mCompareType) {
            case 0: {
                int progress = 0;
                progress = (int) Math.round(mCurrentConsumption / mWeekMaxConsumption * PERCENTAGE_MAX);
                mProgressBarCurrentCompare.setProgress(getPercentage(progress));
                checkSeekBarView(mProgressBarCurrentCompare, mTextViewCurrentCompareValue, mTextViewCurrentCompare);

                progress = (int) Math.round(mLastConsumption / mWeekMaxConsumption * PERCENTAGE_MAX);
                mProgressBarLastCompare.setProgress(getPercentage(progress));
                checkSeekBarView(mProgressBarLastCompare, mTextViewLastCompareValue, mTextViewLastCompare);

                progress = (int) Math.round(mLastYearConsumption / mWeekMaxConsumption * PERCENTAGE_MAX);
                mProgressBarLastYearCompare.setProgress(getPercentage(progress));
                checkSeekBarView(mProgressBarLastYearCompare, mTextViewLastYearCompareValue, mTextViewLastYearCompare);
                break;
            }
            case 1: {
                int progress = 0;
                // Monthly bars use mMonthMaxConsumption, 250 until the month-row observer sets
                // twice the average.
                progress = (int) Math.round(mCurrentConsumption / mMonthMaxConsumption * PERCENTAGE_MAX);
                mProgressBarCurrentCompare.setProgress(getPercentage(progress));
                checkSeekBarView(mProgressBarCurrentCompare, mTextViewCurrentCompareValue, mTextViewCurrentCompare);

                progress = (int) Math.round(mLastConsumption / mMonthMaxConsumption * PERCENTAGE_MAX);
                mProgressBarLastCompare.setProgress(getPercentage(progress));
                checkSeekBarView(mProgressBarLastCompare, mTextViewLastCompareValue, mTextViewLastCompare);

                progress = (int) Math.round(mLastYearConsumption / mMonthMaxConsumption * PERCENTAGE_MAX);
                mProgressBarLastYearCompare.setProgress(getPercentage(progress));
                checkSeekBarView(mProgressBarLastYearCompare, mTextViewLastYearCompareValue, mTextViewLastYearCompare);
                break;
            }
            default: {
                break;
            }
        }
    }

    /**
     * Chooses the look from the bar's stored progress, already clamped: above 50 the title, value
     * and bar take the over-average colours and drawable, at 50 or below the normal ones.
     * Drawables and colours are reloaded on each call.
     */
    private void checkSeekBarView(ProgressBar progressBar, TextView valueTextView, TextView titleTextView) {
        Log.d(TAG, "checkSeekBarView");
        Drawable overAverageDrawable = ContextCompat.getDrawable(getContext(), R.drawable.progress_bar_over_average_background);
        int overAverageColor = ContextCompat.getColor(getContext(), R.color.compare_over_average_text_view_color);
        Drawable normalDrawable = ContextCompat.getDrawable(getContext(), R.drawable.progress_bar_normal_background);
        int normalColor = ContextCompat.getColor(getContext(), R.color.compare_normal_text_view_color);
        int progress = progressBar.getProgress();
        if (progress > PERCENTAGE_HALF) {
            titleTextView.setTextColor(overAverageColor);
            valueTextView.setTextColor(overAverageColor);
            progressBar.setProgressDrawable(overAverageDrawable);
        } else {
            titleTextView.setTextColor(normalColor);
            valueTextView.setTextColor(normalColor);
            progressBar.setProgressDrawable(normalDrawable);
        }
    }

    /**
     * Averages weekly use over whole Sunday-to-Saturday weeks between the averaging start and
     * today, dividing the summed day rows by the week count left after trimming.
     */
    private double calculateWeekAverage(List<ElectroDayEntity> electroDayEntities) {
        Log.d(TAG, "calculateWeekAverage");
        Calendar calendarNow = Calendar.getInstance();
        Calendar startDate = new GregorianCalendar(calendarNow.get(Calendar.YEAR), 0, 1, 0, 0, 0);
        Calendar endDate = Calendar.getInstance();
        CalendarUtils.setFirstHourOfDay(endDate);
        if (mStartYear == calendarNow.get(Calendar.YEAR)) {
            startDate = new GregorianCalendar(mStartYear, mStartMonth - 1, mStartDay, 0, 0, 0);
        }
        // Counts Sunday-to-Saturday calendar weeks, inclusive at both ends. Example: start in week 1
        // on a Wednesday and today in week 10 on a Thursday give 10 weeks. After trimming, weeks 2
        // to 9 remain, so the divisor is 8.
        int startWeek = startDate.get(Calendar.WEEK_OF_YEAR);
        int endWeek = endDate.get(Calendar.WEEK_OF_YEAR);
        int subWeek = countCalendarWeeks(startDate, endDate);
        // Trim partial weeks at the edges so only whole weeks are averaged
        if (subWeek > 2) {
            // More than two weeks: a start not on Sunday moves to its week's Sunday and then a
            // week on, and an end not on Saturday moves to its week's Sunday and then to
            // setPreDate of it, dropping the partial weeks at both edges.
            if (startDate.get(Calendar.DAY_OF_WEEK) != Calendar.SUNDAY) {
                startDate.add(Calendar.DAY_OF_WEEK, Calendar.SUNDAY - startDate.get(Calendar.DAY_OF_WEEK));
                CalendarUtils.setNextWeek(startDate);
            }
            if (endDate.get(Calendar.DAY_OF_WEEK) != Calendar.SATURDAY) {
                endDate.add(Calendar.DAY_OF_WEEK, Calendar.SUNDAY - endDate.get(Calendar.DAY_OF_WEEK));
                CalendarUtils.setPreDate(endDate);
            }
        } else if (subWeek == 2) {
            // Exactly two weeks: only one side is trimmed, the start first, so at least one week
            // can remain for the average.
            if (startDate.get(Calendar.DAY_OF_WEEK) != Calendar.SUNDAY) {
                startDate.add(Calendar.DAY_OF_WEEK, Calendar.SUNDAY - startDate.get(Calendar.DAY_OF_WEEK));
                CalendarUtils.setNextWeek(startDate);
            } else if (endDate.get(Calendar.DAY_OF_WEEK) != Calendar.SATURDAY) {
                endDate.add(Calendar.DAY_OF_WEEK, Calendar.SUNDAY - endDate.get(Calendar.DAY_OF_WEEK));
                CalendarUtils.setPreDate(endDate);
            }
        }
        // Recounted after trimming; startWeek and endWeek are reread, but the divisor comes only
        // from countCalendarWeeks.
        startWeek = startDate.get(Calendar.WEEK_OF_YEAR);
        endWeek = endDate.get(Calendar.WEEK_OF_YEAR);
        subWeek = countCalendarWeeks(startDate, endDate);
        // The count can be zero or negative when the start lies after the end. It is floored at
        // 1 so the division below stays defined.
        if (subWeek <= 0) {
            subWeek = 1;
        }
        CalendarUtils.setStandardTime(startDate);
        CalendarUtils.setStandardTime(endDate);
        String startDateString = DATE_TO_SECOND_FORMAT.format(startDate.getTime());
        String endDateString = DATE_TO_SECOND_FORMAT.format(endDate.getTime());
        Log.d(TAG, "calculate week average startTime = " + startDateString + " endTime = " + endDateString);

        double allDayTotalConsumption = 0;
        // Today's extra is added only when the end is still today, that is when nothing was cut
        // from the end, such as when today is a Saturday.
        if (isToday(endDateString)) {
            allDayTotalConsumption = mDayConsumption;
        }
        for (int index = 0; index < electroDayEntities.size(); index++) {
            // Rows are matched by date only, both ends inclusive, and rows dated today are skipped
            // so today is not counted twice.
            if (isInDuration(startDateString, endDateString, electroDayEntities.get(index).time)
                    && !isToday(electroDayEntities.get(index).time)) {
                allDayTotalConsumption += Double.parseDouble(electroDayEntities.get(index).attributeValue_DAY_SUM);
            }
        }
        Log.d(TAG, "all day of week consumption = " + allDayTotalConsumption);
        // Example: 160 units over the trimmed range with a count of 8 weeks gives an average of
        // 20.
        allDayTotalConsumption = allDayTotalConsumption / subWeek;
        return allDayTotalConsumption;
    }

    /**
     * Moves copies of both dates to the Sunday of their week, divides the gap by a week of
     * milliseconds and adds 1 so both end weeks count. Rounding absorbs an hour gained or lost
     * across a daylight-saving change, where the gap is not an exact multiple of a week. Dates in
     * one week give 1; an end one week before the start gives 0.
     */
    private static int countCalendarWeeks(Calendar startDate, Calendar endDate) {
        // Clones leave the caller's calendars unchanged, which calculateWeekAverage relies on for
        // its later trimming.
        Calendar startSunday = (Calendar) startDate.clone();
        startSunday.add(Calendar.DAY_OF_WEEK, Calendar.SUNDAY - startSunday.get(Calendar.DAY_OF_WEEK));
        Calendar endSunday = (Calendar) endDate.clone();
        endSunday.add(Calendar.DAY_OF_WEEK, Calendar.SUNDAY - endSunday.get(Calendar.DAY_OF_WEEK));
        double weekMillis = 7.0 * 24 * 60 * 60 * 1000;
        return (int) Math.round((endSunday.getTimeInMillis() - startSunday.getTimeInMillis()) / weekMillis) + 1;
    }

    /**
     * Compares only the date part of each yyyy-MM-dd string, packed as year*10000 + month*100 +
     * day so integer order matches calendar order: day 5 of month 3 packs to a value ending 0305,
     * below day 12 ending 0312. Both ends are inclusive, and an inverted range matches nothing.
     */
    private boolean isInDuration(String startTime, String endTime, String queryTime) {
        String[] startArray = startTime.split(" ");
        String[] startDayArray = startArray[0].split("-");
        int startDay = Integer.parseInt(startDayArray[0]) * 10000
                + Integer.parseInt(startDayArray[1]) * 100
                + Integer.parseInt(startDayArray[2]);

        String[] endArray = endTime.split(" ");
        String[] endDayArray = endArray[0].split("-");
        int endDay = Integer.parseInt(endDayArray[0]) * 10000
                + Integer.parseInt(endDayArray[1]) * 100
                + Integer.parseInt(endDayArray[2]);

        String[] queryArray = queryTime.split(" ");
        String[] queryDayArray = queryArray[0].split("-");
        int queryDay = Integer.parseInt(queryDayArray[0]) * 10000
                + Integer.parseInt(queryDayArray[1]) * 100
                + Integer.parseInt(queryDayArray[2]);

        if (startDay > endDay) {
            return false;
        }
        return (queryDay >= startDay && queryDay <= endDay);
    }

    /**
     * Matches on year, month and day only; the time part of the query string is ignored.
     * Calendar.MONTH is 0-based, so the +1 aligns it with the string's 1-based month.
     */
    private boolean isToday(String queryTime) {
        Calendar currentTime = Calendar.getInstance();
        CalendarUtils.setFirstHourOfDay(currentTime);
        CalendarUtils.setStandardTime(currentTime);
        int year = currentTime.get(Calendar.YEAR);
        int month = currentTime.get(Calendar.MONTH) + 1;
        int day = currentTime.get(Calendar.DAY_OF_MONTH);
        String[] queryArray = queryTime.split(" ");
        String[] queryDayArray = queryArray[0].split("-");
        int queryYear = Integer.parseInt(queryDayArray[0]);
        int queryMonth = Integer.parseInt(queryDayArray[1]);
        int queryDay = Integer.parseInt(queryDayArray[2]);
        return (queryYear == year && queryMonth == month && queryDay == day);
    }

    /**
     * Clamps to 100 and lifts small nonzero values to 7: 130 becomes 100, 3 becomes 7, and 55
     * stays 55. Zero stays 0, while any other value below 7, negatives included, becomes 7.
     */
    private int getPercentage(int percentage) {
        if (percentage > PERCENTAGE_MAX) {
            percentage = PERCENTAGE_MAX;
        }
        if (percentage < KEEP_PROGRESS_BAR_SHAPE_MIN && percentage != 0) {
            percentage = KEEP_PROGRESS_BAR_SHAPE_MIN;
        }
        return percentage;
    }
}
