/*
 * Shows electricity consumption as a line chart in one of three modes, chosen by the "id" argument
 * read in onCreate: one day by hour, one month by day, or one year by month. After the views are
 * bound, initData fills the slot list mVal with zeros, draws it, and then observes the ViewModel's
 * LiveData for the chosen period. Each list update is spread into fixed slots in mVal, and the
 * chart is rebuilt by initGraph and then setGraphColor. initGraph also observes a second LiveData
 * whose average becomes a limit line and a unit label. onResume and each date pick start
 * background threads that fetch cloud data and pass it to the ViewModel's update methods; only one
 * list source and one average source stay observed at a time.
 */
package com.teltario.zhenaudi.ui;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.Observer;
import android.arch.lifecycle.ViewModelProviders;
import android.graphics.Matrix;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.teltario.zhenaudi.BaseFragment;
import com.teltario.zhenaudi.R;
import com.teltario.zhenaudi.roomDataBase.ElectroDayEntity;
import com.teltario.zhenaudi.roomDataBase.ElectroHourEntity;
import com.teltario.zhenaudi.roomDataBase.ElectroMonthEntity;
import com.teltario.zhenaudi.utils.CalendarUtils;
import com.teltario.zhenaudi.viewModel.ConsumptionTrendViewModel;
import com.brireria.BrireRiaHelp;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.LimitLine;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.formatter.IAxisValueFormatter;
import com.github.mikephil.charting.formatter.IValueFormatter;
import com.github.mikephil.charting.utils.ViewPortHandler;

import java.lang.ref.WeakReference;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

public class ConsumptionTrendFragment extends BaseFragment {
    private static final String TAG = "ConsumptionTrendFragment";
    /**
     * Bounds for the date picker, set each time showDatePicker runs: a fixed earliest date and
     * mCalendar's time.
     */
    private Date mStartDate = new Date();
    private Date mEndDate = new Date();
    private TextView mTextViewConsumptionTrendDate;
    private ImageView mImageButtonCalendar;
    /**
     * Captured when the fragment object is built. Its date supplies the first year, month and day
     * shown, and the latest date the picker allows; this class never moves its time afterwards.
     */
    private Calendar mCalendar = Calendar.getInstance();
    /**
     * The selected date. mMonth is one-based (1..12), unlike Calendar.MONTH; the sync threads, the
     * ViewModel queries and the labels all read these three fields.
     */
    private int mYear;
    private int mMonth;
    private int mDay;
    /**
     * Refers to the most recently started sync thread; each of the three sync methods overwrites
     * it.
     */
    private Thread mSyncThread;
    /**
     * Shared by the three sync threads. SimpleDateFormat keeps internal state while formatting, so
     * every use below is wrapped in a synchronized block on this object.
     */
    private static final SimpleDateFormat DATE_TO_SECOND_FORMAT = new java.text.SimpleDateFormat(
            "yyyy-MM-dd HH:mm:ss", Locale.US);
    /**
     * Slot counts per mode: 24 hourly slots for the day view and 12 monthly slots for the year
     * view, while mDaysOfMonthLength is recomputed from a calendar whenever a month is shown.
     */
    private int mHoursOfDayLength = 24;
    private int mDaysOfMonthLength;
    private int mMonthsOfYearLength = 12;
    /**
     * Chart values, one per slot; index 0 is hour 0, day 1 or month 1 depending on the mode. The
     * observers clear and refill it. setGraphColor reads its first xValueListSize entries, so it
     * must hold at least that many.
     */
    ArrayList<Float> mVal = new ArrayList<Float>();
    /**
     * Arithmetic mean of the comparison-period entries computed in getLimitLineAvg; zero means no
     * entries or all-zero sums, and then no limit line is drawn.
     */
    float mLastValueAvg = 0;
    /**
     * Largest value in mVal, recomputed by initGraph.
     */
    float max = 0;
    /**
     * Fallback for max when every value is zero, so the y-axis range never collapses to 0..0.
     */
    float yAixsMin = (float) 0.1;
    /**
     * Which of the two message views shows depends on the language check in initData.
     */
    private RelativeLayout mLayoutVerticalTextView;
    private TextView mTextViewMessage;
    private TextView mTextViewMessageOtherLanguage;
    DatePickerDialog dialog;
    private LineChart mLineChart;
    /**
     * Left axis of mLineChart, taken once in initView; its range and limit line are reset on every
     * redraw.
     */
    YAxis leftAxis;
    private ConsumptionTrendViewModel mConsumptionTrendViewModel;
    /**
     * The LiveData currently observed for chart slots and for the average; replaceListSource and
     * replaceAvgSource swap these out.
     */
    private LiveData<?> mListLiveData;
    private LiveData<?> mAvgLiveData;
    /**
     * Parser for entity time strings, together with scratch fields reused by every observer.
     * LiveData observers are called on the main thread, so these fields are not used concurrently.
     */
    SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
    Date date = null ;
    GregorianCalendar mGregorianCalendar = new GregorianCalendar();
    /**
     * Number of x slots for the active mode: 24, the days of the shown month, or 12.
     */
    int xValueListSize;
    private Activity mActivity;
    /**
     * Mode taken from the "id" argument; it stays -1 when the key is absent, and then none of the
     * mode branches run.
     */
    private int mCurFragmentId = -1;
    /**
     * Values accepted in the "id" argument, picking the hour-of-day, day-of-month or month-of-year
     * chart.
     */
    public static final int DAY_CONSUMPTION_TREND_FRAGMENT = 0;
    public static final int MONTH_CONSUMPTION_TREND_FRAGMENT = 1;
    public static final int YEAR_CONSUMPTION_TREND_FRAGMENT = 2;
    /**
     * Shows the average text built by setTextViewUnit, or the empty text built by
     * resetTextViewUnit.
     */
    private TextView mTextViewUnit;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Kept because views are looked up on the hosting activity rather than on the fragment's
        // own view.
        mActivity = activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // getArguments must return a bundle here, since it is dereferenced without a check.
        Bundle bundle = getArguments();
        mCurFragmentId = bundle.getInt("id",-1);
        Log.d(TAG, "onCreate: mCurFragmentId: " + mCurFragmentId);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment

        return inflater.inflate(R.layout.fragment_consumption_trend, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Order matters: initData needs the views and ViewModel set up by initView, and
        // initListener needs the calendar button.
        initView();
        initData();
        initListener();
    }

    private void initView(){
        Log.d(TAG, "initView: ");
        // Views are found through the activity, so these ids must be unique in the activity's view
        // hierarchy; by onActivityCreated the inflated layout is already attached.
        mTextViewConsumptionTrendDate = mActivity.findViewById(R.id.text_view_consumprion_trend_date);
        mImageButtonCalendar = mActivity.findViewById(R.id.image_button_calendar);
        mLineChart = mActivity.findViewById(R.id.chart);
        mLayoutVerticalTextView = mActivity.findViewById(R.id.layout_vertical_text_view);
        mTextViewMessage = mActivity.findViewById(R.id.text_view_message);
        mTextViewMessage.setTextColor(getResources().getColor(R.color.item_text_normal_gray));
        mTextViewMessageOtherLanguage = mActivity.findViewById(R.id.text_view_message_other_language);
        mTextViewMessageOtherLanguage.setTextColor(getResources().getColor(R.color.item_text_normal_gray));
        leftAxis = mLineChart.getAxisLeft();
        // Scoped to this fragment, so the same ViewModel instance is returned for this fragment
        // across configuration changes.
        mConsumptionTrendViewModel = ViewModelProviders.of(this).get(ConsumptionTrendViewModel.class);
        mTextViewUnit = mActivity.findViewById(R.id.text_view_unit);
        mTextViewUnit.setTextColor(getResources().getColor(R.color.item_text_normal_gray));
    }

    private void initData(){

        Log.d(TAG, "initData: ");

        // Locale.CHINESE.toString() is "zh", so this compares language codes. Chinese shows the
        // single message view, and other languages show the vertical layout.
        if (Locale.getDefault().getLanguage().equals(Locale.CHINESE.toString())) {
            mTextViewMessage.setVisibility(View.VISIBLE);
            mLayoutVerticalTextView.setVisibility(View.GONE);
        } else {
            mTextViewMessage.setVisibility(View.GONE);
            mLayoutVerticalTextView.setVisibility(View.VISIBLE);
        }

        // mMonth is made one-based here; for example, Calendar.MONTH 2 becomes 3.
        mYear = mCalendar.get(Calendar.YEAR);
        mMonth = mCalendar.get(Calendar.MONTH) + 1;
        mDay = mCalendar.get(Calendar.DAY_OF_MONTH);

        if (mCurFragmentId == DAY_CONSUMPTION_TREND_FRAGMENT) {

            // Builds "yyyy-MM-dd" with a zero-padded month and day; for example, month 3 and day 7
            // give "-03-07" after the year.
            String strDate = String.valueOf(mCalendar.get(Calendar.YEAR)) + "-" + String.format(Locale.US, "%02d", mCalendar.get(Calendar.MONTH) + 1) + "-"
                    + String.format(Locale.US, "%02d", mCalendar.get(Calendar.DAY_OF_MONTH));

            mTextViewConsumptionTrendDate.setText(strDate);
            mTextViewMessage.setText(getString(R.string.last_twenty_four_hour_avg));
            mTextViewMessageOtherLanguage.setText(getString(R.string.last_twenty_four_hour_avg));
            // Sets the slot count before initGraphData, which uses it to size the initial zero
            // list.
            xValueListSize = mHoursOfDayLength;

        } else if (mCurFragmentId == MONTH_CONSUMPTION_TREND_FRAGMENT) {

            String strDate = String.valueOf(mCalendar.get(Calendar.YEAR)) + "-"
                    + String.format(Locale.US, "%02d", mCalendar.get(Calendar.MONTH) + 1);

            mTextViewConsumptionTrendDate.setText(strDate);
            mTextViewMessage.setText(getString(R.string.last_thirty_day_avg));
            mTextViewMessageOtherLanguage.setText(getString(R.string.last_thirty_day_avg));
            // Days in mCalendar's month, for example 30 for a 30-day month, used as the slot
            // count.
            mDaysOfMonthLength = mCalendar.getActualMaximum(Calendar.DAY_OF_MONTH);
            Log.d(TAG, "initData: mDaysOfMonthLength: " + mDaysOfMonthLength);
            xValueListSize = mDaysOfMonthLength;

        } else if (mCurFragmentId == YEAR_CONSUMPTION_TREND_FRAGMENT) {

            String strDate = String.valueOf(mCalendar.get(Calendar.YEAR));

            mTextViewConsumptionTrendDate.setText(strDate);
            mTextViewMessage.setText(getString(R.string.last_twelvemonth_avg));
            mTextViewMessageOtherLanguage.setText(getString(R.string.last_twelvemonth_avg));
            xValueListSize = mMonthsOfYearLength;
        }

        // initGraphData must run first: it fills mVal with xValueListSize zeros, which
        // setGraphColor indexes before any data arrives.
        initGraphData();
        initGraph();
        setGraphColor();

        if (mCurFragmentId == DAY_CONSUMPTION_TREND_FRAGMENT) {

            // replaceListSource drops the previous list observer before this one is registered, so
            // only the current period drives the chart.
            replaceListSource(mConsumptionTrendViewModel.getDayListOfAssignationHour(mYear, mMonth, mDay)).
                    observe(ConsumptionTrendFragment.this, new Observer<List<ElectroHourEntity>>() {
                        // Spreads the day's hourly entries into 24 slots. Each slot i is compared
                        // with the hour of entry j after adding eight hours through the lenient
                        // calendar. A match copies that entry's sum and moves j on; otherwise the
                        // slot gets zero. For example, entries at 01:00 and 03:00 become hours 9
                        // and 11, so slots 9 and 11 get their sums and the other 22 get zero.
                        // Entries must be in ascending order with one per hour: an entry whose
                        // hour has already passed stops j, and every later slot gets zero.
                        @Override
                        public void onChanged(@Nullable List<ElectroHourEntity> hourConsumptionEntities) {

                            Log.d(TAG, "initData onChanged: hourConsumptionEntities size : " + hourConsumptionEntities.size());
                            // Clearing the chart and resetting the scale minima and the viewport
                            // matrix undoes the previous zoom. Without this, initGraph's zoom call
                            // would multiply the scale left by the last redraw.
                            mLineChart.clear();
                            leftAxis.removeAllLimitLines();
                            mLineChart.setScaleMinima(1, 1);
                            mLineChart.getViewPortHandler().refresh(new Matrix(), mLineChart, true);
                            xValueListSize = mHoursOfDayLength;
                            mVal.clear();
                            int iHourConsumptionEntitiesSize = hourConsumptionEntities.size();
                            int count;
                            int j;
                            if (iHourConsumptionEntitiesSize != 0) {
                                count = 0;
                                j = 0;
                                for (int i = count; i < xValueListSize; i++) {
                                    try {
                                        date = formatter.parse(hourConsumptionEntities.get(j).time);
                                        mGregorianCalendar.setTime(date);
                                        // The lenient calendar accepts an hour past 23 and rolls
                                        // it into the next day; for example, 20 + 8 = 28 reads
                                        // back as hour 4.
                                        mGregorianCalendar.set(Calendar.HOUR_OF_DAY, mGregorianCalendar.get(Calendar.HOUR_OF_DAY) + 8);
                                        int getHour = mGregorianCalendar.get(Calendar.HOUR_OF_DAY);
                                        Log.d(TAG, "initData onChanged: getHour : " + getHour);
                                        if (i == getHour) {
                                            Log.d(TAG, "initData onChanged: hourConsumptionEntities : " + hourConsumptionEntities.get(j).time + " " + hourConsumptionEntities.get(j).attributeValue_HOUR_SUM);
                                            mVal.add(Float.parseFloat(hourConsumptionEntities.get(j).attributeValue_HOUR_SUM));
                                            // j stops at the last entry. Later slots keep
                                            // comparing against it and get zero, since its hour
                                            // has already been used.
                                            if(j < hourConsumptionEntities.size() - 1)
                                            {
                                                j++;
                                            }
                                        } else {
                                            mVal.add((float) 0);
                                        }
                                    } catch (ParseException e) {
                                        Log.e(TAG, "initData onChanged: error : " + e.toString());
                                        mVal.add((float) 0);
                                        e.printStackTrace();
                                    }
                                }
                            } else {
                                for (j = 0; j < xValueListSize; j++) {
                                    mVal.add((float) 0);
                                }
                            }
                            // initGraph recomputes the axis range and zoom from the new mVal and
                            // re-registers the average observer; setGraphColor then builds the
                            // line data.
                            initGraph();
                            setGraphColor();
                        }
                    });
        } else if (mCurFragmentId == MONTH_CONSUMPTION_TREND_FRAGMENT) {

            replaceListSource(mConsumptionTrendViewModel.getMonthListOfAssignationDay(mYear, mMonth)).
                    observe(ConsumptionTrendFragment.this, new Observer<List<ElectroDayEntity>>() {
                        // Same walk as the hour observer, but the slots are days
                        // 1..mDaysOfMonthLength, matched against the day of month after the
                        // eight-hour shift. For example, an entry at 20:00 on day 5 shifts to day
                        // 6, so its sum goes to the slot for day 6, mVal index 5.
                        @Override
                        public void onChanged(@Nullable List<ElectroDayEntity> dayConsumptionEntities) {

                            Log.d(TAG, "initData onChanged: dayConsumptionEntities size : " + dayConsumptionEntities.size());
                            mLineChart.clear();
                            leftAxis.removeAllLimitLines();
                            mLineChart.setScaleMinima(1, 1);
                            mLineChart.getViewPortHandler().refresh(new Matrix(), mLineChart, true);
                            // The slot count comes from mCalendar, whose month is the one copied
                            // into mYear and mMonth when initData ran.
                            mDaysOfMonthLength = mCalendar.getActualMaximum(Calendar.DAY_OF_MONTH);
                            Log.d(TAG, "initData: mDaysOfMonthLength: " + mDaysOfMonthLength);
                            xValueListSize = mDaysOfMonthLength;
                            mVal.clear();
                            int iDayConsumptionEntitiesSize = dayConsumptionEntities.size();
                            int count;
                            int j;
                            if (iDayConsumptionEntitiesSize != 0) {
                                count = 0;
                                j = 0;
                                // i starts at 1 because day numbers start at 1; the value for day
                                // i is stored at mVal index i - 1.
                                for (int i = count + 1; i <= xValueListSize; i++) {
                                    try {
                                        date = formatter.parse(dayConsumptionEntities.get(j).time);
                                        mGregorianCalendar.setTime(date);
                                        mGregorianCalendar.set(Calendar.HOUR_OF_DAY, mGregorianCalendar.get(Calendar.HOUR_OF_DAY) + 8);
                                        int getDay = mGregorianCalendar.get(Calendar.DATE);
                                        Log.d(TAG, "initData onChanged: getDay : " + getDay);
                                        if (i == getDay) {
                                            Log.d(TAG, "initData onChanged: dayConsumptionEntities : " + dayConsumptionEntities.get(j).time + " " + dayConsumptionEntities.get(j).attributeValue_DAY_SUM);
                                            mVal.add(Float.parseFloat(dayConsumptionEntities.get(j).attributeValue_DAY_SUM));
                                            if(j < dayConsumptionEntities.size() - 1)
                                            {
                                                j++;
                                            }
                                        } else {
                                            mVal.add((float) 0);
                                        }
                                    } catch (ParseException e) {
                                        Log.e(TAG, "initData onChanged: error : " + e.toString());
                                        mVal.add((float) 0);
                                        e.printStackTrace();
                                    }
                                }
                            } else {
                                for (j = 0; j < xValueListSize; j++) {
                                    mVal.add((float) 0);
                                }
                            }
                            initGraph();
                            setGraphColor();
                        }
                    });
        } else if (mCurFragmentId == YEAR_CONSUMPTION_TREND_FRAGMENT) {

            replaceListSource(mConsumptionTrendViewModel.getYearListOfAssignationMonth(mYear)).
                    observe(ConsumptionTrendFragment.this, new Observer<List<ElectroMonthEntity>>() {
                        // Same walk over months 1..12, using the month read after the eight-hour
                        // shift. An entry at 20:00 on a month's last day therefore counts toward
                        // the following month.
                        @Override
                        public void onChanged(@Nullable List<ElectroMonthEntity> monthConsumptionEntities) {

                            Log.d(TAG, "initData onChanged: monthConsumptionEntities size : " + monthConsumptionEntities.size());
                            mLineChart.clear();
                            leftAxis.removeAllLimitLines();
                            mLineChart.setScaleMinima(1, 1);
                            mLineChart.getViewPortHandler().refresh(new Matrix(), mLineChart, true);
                            xValueListSize = mMonthsOfYearLength;
                            mVal.clear();
                            int iMonthConsumptionEntitiesSize = monthConsumptionEntities.size();
                            int count;
                            int j;
                            if (iMonthConsumptionEntitiesSize != 0) {
                                count = 0;
                                j = 0;
                                // Slot i is month i and its value goes to mVal index i - 1; the
                                // x-axis formatter adds 1 back when labelling.
                                for (int i = count + 1; i <= xValueListSize; i++) {
                                    try {
                                        date = formatter.parse(monthConsumptionEntities.get(j).time);
                                        mGregorianCalendar.setTime(date);
                                        mGregorianCalendar.set(Calendar.HOUR_OF_DAY, mGregorianCalendar.get(Calendar.HOUR_OF_DAY) + 8);
                                        int getMonth = mGregorianCalendar.get(Calendar.MONTH) + 1 ;
                                        Log.d(TAG, "initData onChanged: getMonth : " + getMonth);
                                        if (i == getMonth) {
                                            Log.d(TAG, "initData onChanged: monthConsumptionEntities : " + monthConsumptionEntities.get(j).time + " " + monthConsumptionEntities.get(j).attributeValue_MONTH_SUM);
                                            mVal.add(Float.parseFloat(monthConsumptionEntities.get(j).attributeValue_MONTH_SUM));
                                            if(j < monthConsumptionEntities.size() - 1)
                                            {
                                                j++;
                                            }
                                        } else {
                                            mVal.add((float) 0);
                                        }
                                    } catch (ParseException e) {
                                        Log.e(TAG, "initData onChanged: error : " + e.toString());
                                        mVal.add((float) 0);
                                        e.printStackTrace();
                                    }
                                }
                            } else {
                                for (j = 0; j < xValueListSize; j++) {
                                    mVal.add((float) 0);
                                }
                            }
                            initGraph();
                            setGraphColor();
                        }
                    });
        }
    }

    /**
     * Each of these starts an AsyncTask that holds the fragment weakly. The task's background step
     * only starts a sync thread and returns.
     */
    private void hourDataSync() {
        Log.d(TAG, "hourDataSync: ");
        new hourDataSyncTask(this).execute();
    }

    private void dayDataSync() {
        Log.d(TAG, "dayDataSync: ");
        new dayDataSyncTask(this).execute();
    }

    private void monthDataSync() {
        Log.d(TAG, "MonthDataSync: ");
        new monthDataSyncTask(this).execute();
    }

    private void syncHourDataFromCloud() {
        // The cloud request runs on its own thread, so the AsyncTask ends as soon as the thread
        // starts. The thread reads mYear, mMonth and mDay when it runs, not when the task was
        // created.
        mSyncThread = new Thread(new Runnable() {
            public void run() {
                // Skips the request once the fragment is no longer attached to an activity.
                if (getActivity() == null) {
                    return;
                }
                Log.d(TAG, "syncHourDataFromCloud");

                Calendar calendarStart = Calendar.getInstance();
                calendarStart.set(Calendar.YEAR, mYear);
                calendarStart.set(Calendar.MONTH, mMonth - 1);
                // Starts from the day before the selected day. The lenient calendar turns day 0
                // into the last day of the previous month; for example, mDay 1 in March gives the
                // last day of February.
                calendarStart.set(Calendar.DAY_OF_MONTH, mDay - 1);
                // CalendarUtils then adjusts each bound before it is formatted.
                CalendarUtils.setFirstHourOfDay(calendarStart);
                CalendarUtils.setStandardTime(calendarStart);

                Calendar calendarEnd = Calendar.getInstance();
                calendarEnd.set(Calendar.YEAR, mYear);
                calendarEnd.set(Calendar.MONTH, mMonth - 1);
                calendarEnd.set(Calendar.DAY_OF_MONTH, mDay);
                CalendarUtils.setLastHourOfDay(calendarEnd);
                CalendarUtils.setStandardTime(calendarEnd);

                String startTime;
                String endTime;
                // Both bounds are formatted under the lock shared with the other two sync threads.
                synchronized (DATE_TO_SECOND_FORMAT) {
                    startTime = DATE_TO_SECOND_FORMAT.format(calendarStart.getTime());
                    endTime = DATE_TO_SECOND_FORMAT.format(calendarEnd.getTime());
                }

                Log.d(TAG, "syncHourDataFromCloud: startTime = " + startTime + " endTime = " + endTime);

                // A blocking cloud call for the range. Its rows go to the ViewModel together with
                // the selected date that defines the range.
                List<List<String>> initHourData = BrireRiaHelp.getCloudHourData(startTime, endTime);
                mConsumptionTrendViewModel.UpdateHourLocalDB(initHourData, mYear, mMonth, mDay);
            }
        });
        mSyncThread.start();
    }

    private void syncDayDataFromCloud() {
        mSyncThread = new Thread(new Runnable() {
            public void run() {
                if (getActivity() == null) {
                    return;
                }
                Log.d(TAG, "syncDayDataFromCloud");

                Calendar calendarStart = Calendar.getInstance();
                calendarStart.set(Calendar.YEAR, mYear);
                // mMonth - 2 is the zero-based previous month, so the range covers the previous
                // and the selected month. For January it is -1, which the lenient calendar reads
                // as December of the previous year.
                calendarStart.set(Calendar.MONTH, mMonth - 2);
                CalendarUtils.setFirstDayOfMonth(calendarStart);
                CalendarUtils.setStandardTime(calendarStart);

                Calendar calendarEnd = Calendar.getInstance();
                calendarEnd.set(Calendar.YEAR, mYear);
                calendarEnd.set(Calendar.MONTH, mMonth - 1);
                CalendarUtils.setLastDayOfMonth(calendarEnd);
                CalendarUtils.setStandardTime(calendarEnd);

                String startTime;
                String endTime;
                synchronized (DATE_TO_SECOND_FORMAT) {
                    startTime = DATE_TO_SECOND_FORMAT.format(calendarStart.getTime());
                    endTime = DATE_TO_SECOND_FORMAT.format(calendarEnd.getTime());
                }

                Log.d(TAG, "syncDayDataFromCloud: startTime = " + startTime + " endTime = " + endTime);

                // Rows for the two-month range go to the ViewModel with the selected year and
                // month.
                List<List<String>> initDayData = BrireRiaHelp.getCloudDayData(startTime, endTime);
                mConsumptionTrendViewModel.UpdateDayLocalDB(initDayData, mYear, mMonth);
            }
        });
        mSyncThread.start();
    }

    private void syncMonthDataFromCloud() {
        mSyncThread = new Thread(new Runnable() {
            public void run() {
                if (getActivity() == null) {
                    return;
                }
                Log.d(TAG, "syncMonthDataFromCloud");

                Calendar calendarStart = Calendar.getInstance();
                // The range runs from the year before mYear to mYear, and the ViewModel receives
                // only mYear.
                calendarStart.set(Calendar.YEAR, mYear - 1);
                CalendarUtils.setFirstMonthOfYear(calendarStart);
                CalendarUtils.setStandardTime(calendarStart);

                Calendar calendarEnd = Calendar.getInstance();
                calendarEnd.set(Calendar.YEAR, mYear);
                CalendarUtils.setLastMonthOfYear(calendarEnd);
                CalendarUtils.setStandardTime(calendarEnd);

                String startTime;
                String endTime;
                synchronized (DATE_TO_SECOND_FORMAT) {
                    startTime = DATE_TO_SECOND_FORMAT.format(calendarStart.getTime());
                    endTime = DATE_TO_SECOND_FORMAT.format(calendarEnd.getTime());
                }

                Log.d(TAG, "syncMonthDataFromCloud: startTime = " + startTime + " endTime = " + endTime);

                List<List<String>> initMonthData = BrireRiaHelp.getCloudMonthData(startTime, endTime);

                mConsumptionTrendViewModel.UpdateMonthLocalDB(initMonthData, mYear);
            }
        });
        mSyncThread.start();
    }

    /**
     * Appends without clearing. initData calls it once, while mVal is still empty, which gives
     * exactly xValueListSize zeros.
     */
    private void initGraphData(){
        Log.d(TAG, "initGraphData");

        if(mCurFragmentId == DAY_CONSUMPTION_TREND_FRAGMENT){
            xValueListSize = mHoursOfDayLength;
        }else if(mCurFragmentId == MONTH_CONSUMPTION_TREND_FRAGMENT){
            xValueListSize = mDaysOfMonthLength;
        }else if(mCurFragmentId == YEAR_CONSUMPTION_TREND_FRAGMENT){
            xValueListSize = mMonthsOfYearLength;
        }

        for (int i = 0; i < xValueListSize; i++){
            mVal.add((float) 0);
        }
    }

    /**
     * Configures the chart for the current mVal and xValueListSize, sets the y-axis range from the
     * largest value, and registers the average observer through getLimitLineAvg. It sets no data;
     * every caller follows it with setGraphColor.
     */
    private void initGraph(){

        Log.d(TAG, "initGraph");

        mLineChart.getDescription().setEnabled(false);
        mLineChart.setDoubleTapToZoomEnabled(false);
        mLineChart.setTouchEnabled(true);
        mLineChart.setScaleEnabled(false);
        mLineChart.getLegend().setEnabled(false);

        XAxis xAxis = mLineChart.getXAxis();
        xAxis.setDrawGridLines(true);
        xAxis.setDrawLabels(true);
        // Zooms so about seven slots fit across the view: 24 hours gives 24 / 7 ≈ 3.43, and 12
        // months about 1.71. The factor multiplies the current scale, which is why the observers
        // reset the viewport before calling this again.
        float zoomScaleXLen = xValueListSize / (float) (7);
        mLineChart.zoom(zoomScaleXLen, 1, 0, 0);
        xAxis.enableGridDashedLine(10f, 10f, 0f);
        xAxis.setTextColor(getResources().getColor(R.color.item_text_normal_gray));
        xAxis.setTextSize(9f);
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setAvoidFirstLastClipping(true);
        // Maps an x position to a label. Position 0 gets a unit suffix: "0" plus the hour suffix
        // in the day view, and "1" plus the day or month suffix otherwise. Position
        // xValueListSize, where setGraphColor adds its trailing NaN entry, gets no label. Other
        // positions show the hour as is, or the one-based day or month; for example, 4 becomes "5"
        // in the month view.
        xAxis.setValueFormatter(new IAxisValueFormatter() {
            @Override
            public String getFormattedValue(float value, AxisBase axis) {

                // The cast truncates toward zero, so a fractional position such as 2.5 is labelled
                // as 2.
                int getValue = (int) value;

                if(getValue == 0){

                    if(mCurFragmentId == MONTH_CONSUMPTION_TREND_FRAGMENT){
                        return Integer.toString(getValue + 1) + getString(R.string.text_day_parentheses);
                    } else if (mCurFragmentId == YEAR_CONSUMPTION_TREND_FRAGMENT) {
                        return Integer.toString(getValue + 1) + getString(R.string.text_month_parentheses);
                    } else {
                        return Integer.toString(getValue) + getString(R.string.text_hour_parentheses);
                    }
                }

                if(getValue == xValueListSize ){
                    return "";
                }

                if(mCurFragmentId == DAY_CONSUMPTION_TREND_FRAGMENT){
                    return Integer.toString(getValue);
                } else {
                    return Integer.toString(getValue + 1);
                }
            }
        });

        // For example, values 1.2, 3 and 0.5 give max 3 and an axis top of 3.99. All zeros fall
        // back to 0.1, giving a top of 0.133.
        max = 0;
        for (int i = 0; i < mVal.size(); i++) {
            if (mVal.get(i) > max)
                max = mVal.get(i);
        }

        if (max == 0) {
            max = yAixsMin;
        }

        mLineChart.getAxisRight().setEnabled(false);
        // The left axis is hidden but still defines the value range and carries the average limit
        // line.
        leftAxis.setEnabled(false);
        leftAxis.setAxisMinimum(0);
        leftAxis.setAxisMaximum((float) (max * 1.33));
        leftAxis.setDrawGridLines(false);

        // Replaces the average observer each time initGraph runs. Its callback can later override
        // the axis range set above through addLimitLineAndResetYAxis.
        getLimitLineAvg();
    }

    /**
     * Builds the single line data set from the first xValueListSize values of mVal and hands it to
     * the chart, replacing any earlier data. The final NaN entry at x = xValueListSize extends the
     * x range by one slot, and the axis formatter leaves that position unlabelled. If mVal holds
     * fewer values, the get call throws IndexOutOfBoundsException.
     */
    private void setGraphColor(){

        Log.d(TAG, "setGraphColor");

        ArrayList<Entry> yVal = new ArrayList<Entry>();
        Log.d(TAG, "setGraphColor: mVal.size = " + mVal.size());
        for (int i = 0; i < xValueListSize; i++) {
            yVal.add(new Entry(i, mVal.get(i)));
            Log.d(TAG, "setGraphColor: mVal = " + String.valueOf(mVal.get(i)));
        }
        yVal.add(new Entry(xValueListSize,Float.NaN));

        LineDataSet set1;
        set1 = new LineDataSet(yVal, "");
        set1.setAxisDependency(YAxis.AxisDependency.LEFT);
        set1.setLineWidth(2f);
        set1.setCircleRadius(3f);
        set1.setValueTextSize(12f);
        set1.setDrawValues(true);
        set1.setHighlightEnabled(false);
        set1.setValueTextColor(getResources().getColor(R.color.blue_text));
        set1.setCircleColors(new int[]{getResources().getColor(R.color.blue_text)});
        LineData data = new LineData(set1);
        // Point labels show two decimals, so 1.5 becomes "1.50", and Locale.US keeps the dot as
        // decimal separator. The outer String.format returns that text unchanged, since it holds
        // no format specifiers.
        data.setValueFormatter(new IValueFormatter() {
            @Override
            public String getFormattedValue(float value, Entry entry,
                                            int dataSetIndex, ViewPortHandler viewPortHandler) {
                return "" + String.format(String.format(Locale.US,"%.2f", value));
            }
        });
        mLineChart.setData(data);
    }

    private void initListener(){

        // A click opens the date picker; the chosen date arrives in Datelistener.
        mImageButtonCalendar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDatePicker();
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();

        // All three syncs start on every resume, whatever the mode, and each uses the current
        // mYear, mMonth and mDay.
        hourDataSync();
        dayDataSync();
        monthDataSync();
    }

    /**
     * DatePicker months are zero-based, so month 0 becomes mMonth 1 before updateDateAndGraph
     * reloads the chart.
     */
    private DatePickerDialog.OnDateSetListener Datelistener = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
            Log.d(TAG, "onDateSet: ");
            mYear = year;
            mMonth = (month + 1);
            mDay = dayOfMonth;
            Log.d(TAG, "onDateSet: " + "date = " + mYear + "-" + mMonth + "-" + mDay);
            updateDateAndGraph();
        }
    };

    /**
     * For the active mode, starts that mode's cloud sync, updates the date and message labels, and
     * swaps in a list observer for the new period. replaceListSource removes the old observer
     * first, so results for the previous date no longer redraw the chart.
     */
    private void updateDateAndGraph(){
        Log.d(TAG, "updateDateAndGraph: ");
        if(mCurFragmentId == DAY_CONSUMPTION_TREND_FRAGMENT){

            hourDataSync();

            // date_format_3parameter receives the year as a number and the month and day as
            // zero-padded strings such as "03" and "07".
            mTextViewConsumptionTrendDate.setText(String.format(getResources().getString(R.string.date_format_3parameter), mYear,
                    String.format(Locale.US, "%02d", mMonth) ,String.format(Locale.US, "%02d", mDay)));
            mTextViewMessage.setText(getString(R.string.last_twenty_four_hour_avg));
            mTextViewMessageOtherLanguage.setText(getString(R.string.last_twenty_four_hour_avg));
            replaceListSource(mConsumptionTrendViewModel.getDayListOfAssignationHour(mYear, mMonth, mDay)).
                    observe(ConsumptionTrendFragment.this, new Observer<List<ElectroHourEntity>>() {
                        // Same slot walk as the hour observer in initData, now for the picked day.
                        @Override
                        public void onChanged(@Nullable List<ElectroHourEntity> hourConsumptionEntities) {

                            Log.d(TAG, "updateDateAndGraph onChanged: hourConsumptionEntities size : " + hourConsumptionEntities.size());
                            mLineChart.clear();
                            leftAxis.removeAllLimitLines();
                            mLineChart.setScaleMinima(1, 1);
                            mLineChart.getViewPortHandler().refresh(new Matrix(), mLineChart, true);
                            xValueListSize = mHoursOfDayLength;
                            mVal.clear();
                            int iHourConsumptionEntitiesSize = hourConsumptionEntities.size();
                            int count;
                            int j;
                            if (iHourConsumptionEntitiesSize != 0) {
                                count = 0;
                                j = 0;
                                for (int i = count; i < xValueListSize; i++) {
                                    try {
                                        date = formatter.parse(hourConsumptionEntities.get(j).time);
                                        mGregorianCalendar.setTime(date);
                                        mGregorianCalendar.set(Calendar.HOUR_OF_DAY, mGregorianCalendar.get(Calendar.HOUR_OF_DAY) + 8);
                                        int getHour = mGregorianCalendar.get(Calendar.HOUR_OF_DAY);
                                        Log.d(TAG, "updateDateAndGraph onChanged: getHour : " + getHour);
                                        if (i == getHour) {
                                            Log.d(TAG, "updateDateAndGraph onChanged: hourConsumptionEntities : " + hourConsumptionEntities.get(j).time + " " + hourConsumptionEntities.get(j).attributeValue_HOUR_SUM);
                                            mVal.add(Float.parseFloat(hourConsumptionEntities.get(j).attributeValue_HOUR_SUM));
                                            if(j < hourConsumptionEntities.size() - 1)
                                            {
                                                j++;
                                            }
                                        } else {
                                            mVal.add((float) 0);
                                        }
                                    } catch (ParseException e) {
                                        Log.e(TAG, "updateDateAndGraph onChanged: error : " + e.toString());
                                        mVal.add((float) 0);
                                        e.printStackTrace();
                                    }
                                }
                            } else {
                                for (j = 0; j < xValueListSize; j++) {
                                    mVal.add((float) 0);
                                }
                            }
                            initGraph();
                            setGraphColor();
                        }
                    });
        }else if(mCurFragmentId == MONTH_CONSUMPTION_TREND_FRAGMENT){

            dayDataSync();

            mTextViewConsumptionTrendDate.setText(String.format(getResources().getString(R.string.date_format_2parameter), mYear,String.format(Locale.US, "%02d", mMonth)));
            mTextViewMessage.setText(getString(R.string.last_thirty_day_avg));
            mTextViewMessageOtherLanguage.setText(getString(R.string.last_thirty_day_avg));
            replaceListSource(mConsumptionTrendViewModel.getMonthListOfAssignationDay(mYear, mMonth)).
                    observe(ConsumptionTrendFragment.this, new Observer<List<ElectroDayEntity>>() {
                        // Same walk as initData's day observer, but the slot count comes from the
                        // picked month rather than from mCalendar.
                        @Override
                        public void onChanged(@Nullable List<ElectroDayEntity> dayConsumptionEntities) {
                            Log.d(TAG, "updateDateAndGraph onChanged: dayConsumptionEntities size : " + dayConsumptionEntities.size());
                            mLineChart.clear();
                            leftAxis.removeAllLimitLines();
                            mLineChart.setScaleMinima(1, 1);
                            mLineChart.getViewPortHandler().refresh(new Matrix(), mLineChart, true);

                            // Days in the picked month, taken from a fresh calendar; for example,
                            // 29 for February of a leap year. mCalendar still holds the fragment's
                            // creation date and would give that month's length.
                            Calendar cal = Calendar.getInstance();
                            cal.set(Calendar.YEAR, mYear);
                            cal.set(Calendar.MONTH, mMonth - 1);
                            cal.set(Calendar.DATE, mDay);
                            mDaysOfMonthLength = cal.getActualMaximum(Calendar.DAY_OF_MONTH);

                            Log.d(TAG, "updateDateAndGraph: mDaysOfMonthLength: " + mDaysOfMonthLength);
                            xValueListSize = mDaysOfMonthLength;
                            mVal.clear();
                            int iDayConsumptionEntitiesSize = dayConsumptionEntities.size();
                            int count;
                            int j;
                            if (iDayConsumptionEntitiesSize != 0) {
                                count = 0;
                                j = 0;
                                for (int i = count + 1; i <= xValueListSize; i++) {
                                    try {
                                        date = formatter.parse(dayConsumptionEntities.get(j).time);
                                        mGregorianCalendar.setTime(date);
                                        mGregorianCalendar.set(Calendar.HOUR_OF_DAY, mGregorianCalendar.get(Calendar.HOUR_OF_DAY) + 8);
                                        int getDay = mGregorianCalendar.get(Calendar.DATE);
                                        Log.d(TAG, "updateDateAndGraph onChanged: getDay : " + getDay);
                                        if (i == getDay) {
                                            Log.d(TAG, "updateDateAndGraph onChanged: dayConsumptionEntities : " + dayConsumptionEntities.get(j).time + " " + dayConsumptionEntities.get(j).attributeValue_DAY_SUM);
                                            mVal.add(Float.parseFloat(dayConsumptionEntities.get(j).attributeValue_DAY_SUM));
                                            if(j < dayConsumptionEntities.size() - 1)
                                            {
                                                j++;
                                            }
                                        } else {
                                            mVal.add((float) 0);
                                        }
                                    } catch (ParseException e) {
                                        Log.e(TAG, "updateDateAndGraph onChanged: error : " + e.toString());
                                        mVal.add((float) 0);
                                        e.printStackTrace();
                                    }
                                }
                            } else {
                                for (j = 0; j < xValueListSize; j++) {
                                    mVal.add((float) 0);
                                }
                            }
                            initGraph();
                            setGraphColor();
                        }
                    });
        }else if(mCurFragmentId == YEAR_CONSUMPTION_TREND_FRAGMENT){

            monthDataSync();

            mTextViewConsumptionTrendDate.setText(String.valueOf(mYear));
            mTextViewMessage.setText(getString(R.string.last_twelvemonth_avg));
            mTextViewMessageOtherLanguage.setText(getString(R.string.last_twelvemonth_avg));
            replaceListSource(mConsumptionTrendViewModel.getYearListOfAssignationMonth(mYear)).
                    observe(ConsumptionTrendFragment.this, new Observer<List<ElectroMonthEntity>>() {
                        // Same walk as initData's month observer, for the picked year.
                        @Override
                        public void onChanged(@Nullable List<ElectroMonthEntity> monthConsumptionEntities) {

                            Log.d(TAG, "updateDateAndGraph onChanged: monthConsumptionEntities size : " + monthConsumptionEntities.size());
                            mLineChart.clear();
                            leftAxis.removeAllLimitLines();
                            mLineChart.setScaleMinima(1, 1);
                            mLineChart.getViewPortHandler().refresh(new Matrix(), mLineChart, true);
                            xValueListSize = mMonthsOfYearLength;
                            mVal.clear();
                            int iMonthConsumptionEntitiesSize = monthConsumptionEntities.size();
                            int count;
                            int j;
                            if (iMonthConsumptionEntitiesSize != 0) {
                                count = 0;
                                j = 0;
                                for (int i = count + 1; i <= xValueListSize; i++) {
                                    try {
                                        date = formatter.parse(monthConsumptionEntities.get(j).time);
                                        mGregorianCalendar.setTime(date);
                                        mGregorianCalendar.set(Calendar.HOUR_OF_DAY, mGregorianCalendar.get(Calendar.HOUR_OF_DAY) + 8);
                                        int getMonth = mGregorianCalendar.get(Calendar.MONTH) + 1 ;
                                        Log.d(TAG, "updateDateAndGraph onChanged: getMonth : " + getMonth);
                                        if (i == getMonth) {
                                            Log.d(TAG, "updateDateAndGraph onChanged: monthConsumptionEntities : " + monthConsumptionEntities.get(j).time + " " + monthConsumptionEntities.get(j).attributeValue_MONTH_SUM);
                                            mVal.add(Float.parseFloat(monthConsumptionEntities.get(j).attributeValue_MONTH_SUM));
                                            if(j < monthConsumptionEntities.size() - 1)
                                            {
                                                j++;
                                            }
                                        } else {
                                            mVal.add((float) 0);
                                        }
                                    } catch (ParseException e) {
                                        Log.e(TAG, "updateDateAndGraph onChanged: error : " + e.toString());
                                        mVal.add((float) 0);
                                        e.printStackTrace();
                                    }
                                }
                            } else {
                                for (j = 0; j < xValueListSize; j++) {
                                    mVal.add((float) 0);
                                }
                            }
                            initGraph();
                            setGraphColor();
                        }
                    });
        }
    }

    /**
     * Opens a picker preset to the selected date and bounded by a fixed earliest date and
     * mCalendar's time. The calendar view is turned off, and afterwards the columns the mode does
     * not use are hidden.
     */
    private void showDatePicker(){

        Log.d(TAG, "showDatePicker: ");

        Calendar cal = Calendar.getInstance();
        cal.setTimeZone(TimeZone.getDefault());
        cal.set(Calendar.YEAR, 2015);
        cal.set(Calendar.MONTH, 0);
        cal.set(Calendar.DAY_OF_MONTH, 1);
        mStartDate = cal.getTime();
        mCalendar.setTimeZone(TimeZone.getDefault());
        mEndDate = mCalendar.getTime();

        // mMonth - 1 converts back to the zero-based month the dialog expects.
        dialog = new DatePickerDialog(mActivity, 3, Datelistener, mYear, (mMonth -1), mDay);
        dialog.getDatePicker().setMinDate(mStartDate.getTime());
        dialog.getDatePicker().setMaxDate(mEndDate.getTime());
        dialog.getDatePicker().setCalendarViewShown(false);
        dialog.setTitle("");
        dialog.show();

        // Hide the spinners that are not needed for the current view (day/month columns)
        if (Locale.getDefault().getLanguage().equals(Locale.CHINESE.toString())) {
            // Expects the DatePicker's first child's first child to hold the column views. The
            // index positions hidden differ between the Chinese branch and the other branch; the
            // month view hides one column and the year view hides two. A different nesting fails
            // on these casts or child lookups.
            if (mCurFragmentId == MONTH_CONSUMPTION_TREND_FRAGMENT) {
                DatePicker mDatePicker = findDatePicker((ViewGroup) dialog.getWindow().getDecorView());
                if (mDatePicker != null) {
                    ViewGroup parentLayout = (ViewGroup) mDatePicker.getChildAt(0);
                    ViewGroup contentLayout = (ViewGroup) parentLayout.getChildAt(0);
                    contentLayout.getChildAt(2).setVisibility(View.GONE);
                }
            } else if (mCurFragmentId == YEAR_CONSUMPTION_TREND_FRAGMENT) {
                DatePicker mDatePicker = findDatePicker((ViewGroup) dialog.getWindow().getDecorView());
                if (mDatePicker != null) {
                    ViewGroup parentLayout = (ViewGroup) mDatePicker.getChildAt(0);
                    ViewGroup contentLayout = (ViewGroup) parentLayout.getChildAt(0);
                    contentLayout.getChildAt(1).setVisibility(View.GONE);
                    contentLayout.getChildAt(2).setVisibility(View.GONE);
                }
            }
        } else {
            if (mCurFragmentId == MONTH_CONSUMPTION_TREND_FRAGMENT) {
                DatePicker mDatePicker = findDatePicker((ViewGroup) dialog.getWindow().getDecorView());
                if (mDatePicker != null) {
                    ViewGroup parentLayout = (ViewGroup) mDatePicker.getChildAt(0);
                    ViewGroup contentLayout = (ViewGroup) parentLayout.getChildAt(0);
                    contentLayout.getChildAt(1).setVisibility(View.GONE);
                }
            } else if (mCurFragmentId == YEAR_CONSUMPTION_TREND_FRAGMENT) {
                DatePicker mDatePicker = findDatePicker((ViewGroup) dialog.getWindow().getDecorView());
                if (mDatePicker != null) {
                    ViewGroup parentLayout = (ViewGroup) mDatePicker.getChildAt(0);
                    ViewGroup contentLayout = (ViewGroup) parentLayout.getChildAt(0);
                    contentLayout.getChildAt(0).setVisibility(View.GONE);
                    contentLayout.getChildAt(1).setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Depth-first search for the first DatePicker under group. Returns null for a null group or
     * when no DatePicker is found.
     */
    private DatePicker findDatePicker(ViewGroup group) {
        Log.d(TAG, "findDatePicker: ");
        if (group != null) {
            for (int i = 0, j = group.getChildCount(); i < j; i++) {
                View child = group.getChildAt(i);
                if (child instanceof DatePicker) {
                    return (DatePicker) child;
                } else if (child instanceof ViewGroup) {
                    DatePicker result = findDatePicker((ViewGroup) child);
                    if (result != null)
                        return result;
                }
            }
        }
        return null;
    }

    /**
     * Removes every observer this fragment registered on the previous list source, then remembers
     * the new one for the caller to observe. Without this, the observer for an earlier date could
     * still overwrite mVal and redraw the chart.
     */
    private <T> LiveData<T> replaceListSource(LiveData<T> liveData) {
        if (mListLiveData != null) {
            mListLiveData.removeObservers(this);
        }
        mListLiveData = liveData;
        return liveData;
    }

    /**
     * The same replacement for the average source, so only the latest period's average sets the
     * limit line and the unit text.
     */
    private <T> LiveData<T> replaceAvgSource(LiveData<T> liveData) {
        if (mAvgLiveData != null) {
            mAvgLiveData.removeObservers(this);
        }
        mAvgLiveData = liveData;
        return liveData;
    }

    /**
     * Observes the comparison-period entries for the mode; their arithmetic mean becomes
     * mLastValueAvg. A nonzero mean adds the limit line, rescales the y-axis and fills the unit
     * label, while zero shows the empty-consumption text. setGraphColor then sets the chart data
     * again, so the changes are redrawn.
     */
    private  void getLimitLineAvg(){

        Log.d(TAG, "getLimitLineAvg: ");

        if(mCurFragmentId == DAY_CONSUMPTION_TREND_FRAGMENT){

            replaceAvgSource(mConsumptionTrendViewModel.getPreTwentyFourHourListOfAssignationHour(mYear, mMonth, mDay)).
                    observe(ConsumptionTrendFragment.this, new Observer<List<ElectroHourEntity>>() {
                        // For example, sums 1, 2 and 6 give 9 / 3 = 3. Each sum string must parse
                        // as a float. An empty list leaves the average at zero rather than
                        // dividing by zero.
                        @Override
                        public void onChanged(@Nullable List<ElectroHourEntity> hourConsumptionEntities) {

                            Log.d(TAG, "getLimitLineAvg onChanged: hourConsumptionEntities size : " + hourConsumptionEntities.size());
                            float lastValueSum = 0;
                            for(int i = 0; i < hourConsumptionEntities.size(); i++){
                                Log.d(TAG, "getLimitLineAvg onChanged: hourConsumptionEntities : " + hourConsumptionEntities.get(i).time + " " + hourConsumptionEntities.get(i).attributeValue_HOUR_SUM);
                                lastValueSum += Float.parseFloat(hourConsumptionEntities.get(i).attributeValue_HOUR_SUM);
                            }

                            mLastValueAvg = 0;
                            if (hourConsumptionEntities.size() != 0) {
                                mLastValueAvg = (lastValueSum / hourConsumptionEntities.size());
                            }

                            Log.d(TAG, " getLimitLineAvg onChanged: mLastValueAvg " + mLastValueAvg);
                            // Removed before any line is added, so repeated callbacks never stack
                            // limit lines.
                            leftAxis.removeAllLimitLines();
                            if (mLastValueAvg != 0) {
                                addLimitLineAndResetYAxis();
                                setTextViewUnit();
                            }else{
                                resetTextViewUnit();
                            }
                            // Sets the data again so the chart redraws with the new axis range and
                            // limit line.
                            setGraphColor();
                        }
                    });
        }else if(mCurFragmentId == MONTH_CONSUMPTION_TREND_FRAGMENT){

            replaceAvgSource(mConsumptionTrendViewModel.getPreThirtyDayListOfAssignationDay(mYear, mMonth)).
                    observe(ConsumptionTrendFragment.this, new Observer<List<ElectroDayEntity>>() {
                        // Same averaging over the day entries of the comparison period.
                        @Override
                        public void onChanged(@Nullable List<ElectroDayEntity> dayConsumptionEntities) {

                            Log.d(TAG, "getLimitLineAvg onChanged: dayConsumptionEntities size : " + dayConsumptionEntities.size());
                            float lastValueSum = 0;
                            for(int i = 0; i < dayConsumptionEntities.size(); i++){
                                Log.d(TAG, "getLimitLineAvg onChanged: dayConsumptionEntities : " + dayConsumptionEntities.get(i).time + " " + dayConsumptionEntities.get(i).attributeValue_DAY_SUM);
                                lastValueSum += Float.parseFloat(dayConsumptionEntities.get(i).attributeValue_DAY_SUM);
                            }
                            mLastValueAvg = 0;
                            if (dayConsumptionEntities.size() != 0) {
                                mLastValueAvg = (lastValueSum / dayConsumptionEntities.size());
                            }
                            Log.d(TAG, "getLimitLineAvg onChanged: mLastValueAvg " + mLastValueAvg);
                            leftAxis.removeAllLimitLines();
                            if (mLastValueAvg != 0) {
                                addLimitLineAndResetYAxis();
                                setTextViewUnit();
                            }else{
                                resetTextViewUnit();
                            }
                            setGraphColor();
                        }
                    });
        }else if(mCurFragmentId == YEAR_CONSUMPTION_TREND_FRAGMENT){

            replaceAvgSource(mConsumptionTrendViewModel.getPreTwelveMonthListOfAssignationMonth(mYear)).
                    observe(ConsumptionTrendFragment.this, new Observer<List<ElectroMonthEntity>>() {
                        // Same averaging over the month entries of the comparison period.
                        @Override
                        public void onChanged(@Nullable List<ElectroMonthEntity> monthConsumptionEntities) {

                            Log.d(TAG, "getLimitLineAvg onChanged: monthConsumptionEntities size : " + monthConsumptionEntities.size());
                            float lastValueSum = 0;
                            for(int i = 0; i < monthConsumptionEntities.size(); i++){
                                Log.d(TAG, "getLimitLineAvg onChanged: monthConsumptionEntities : " + monthConsumptionEntities.get(i).time + " " + monthConsumptionEntities.get(i).attributeValue_MONTH_SUM);
                                lastValueSum += Float.parseFloat(monthConsumptionEntities.get(i).attributeValue_MONTH_SUM);
                            }
                            mLastValueAvg = 0;
                            if (monthConsumptionEntities.size() != 0) {
                                mLastValueAvg = (lastValueSum / monthConsumptionEntities.size());
                            }
                            Log.d(TAG, "getLimitLineAvg onChanged: mLastValueAvg " + mLastValueAvg);

                            leftAxis.removeAllLimitLines();
                            if (mLastValueAvg != 0) {
                                addLimitLineAndResetYAxis();
                                setTextViewUnit();
                            }else{
                                resetTextViewUnit();
                            }
                            setGraphColor();
                        }
                    });
        }
    }

    /**
     * Draws the average as a horizontal limit line and sets the y range from 0 to twice the
     * average, doubling that top again until it covers every value in mVal. For example, an
     * average of 2 gives 4, and a value of 9 doubles it to 8 and then 16. This replaces the max *
     * 1.33 top set by initGraph.
     */
    private void addLimitLineAndResetYAxis(){

        Log.d(TAG, "addLimitLineAndResetYAxis: ");

        LimitLine ll1 = new LimitLine(mLastValueAvg, "");
        ll1.setLineColor(getResources().getColor(R.color.light_orange));
        ll1.setTextColor(getResources().getColor(R.color.light_orange));
        ll1.setTextSize(12f);

        // max stays as the top only when the average is zero, and getLimitLineAvg calls this only
        // for a nonzero average.
        float yAxisResetMax = max;
        float yAxisResetMin = 0;

        if (mLastValueAvg != 0) {
            yAxisResetMax = (float) mLastValueAvg * 2;

            for (int i = 0; i < mVal.size(); i++) {
                // The while loop doubles as often as needed for one value; for example, a top of 4
                // against a value of 40 doubles to 8, 16, 32 and then 64.
                while (mVal.get(i) > yAxisResetMax) {
                    yAxisResetMax *= 2;
                }
            }
        }

        Log.d(TAG, "addLimitLineAndResetYAxis: yAxisResetMin = " + yAxisResetMin);
        Log.d(TAG, "addLimitLineAndResetYAxis: yAxisResetMax = " + yAxisResetMax);

        leftAxis.setAxisMinimum(yAxisResetMin);
        leftAxis.setAxisMaximum(yAxisResetMax);
        leftAxis.addLimitLine(ll1);
    }

    /**
     * Fills average_hint_format with the period text, the average with two decimals (3.456 becomes
     * "3.46"), and the short unit.
     */
    private void setTextViewUnit(){
        Log.d(TAG, "setTextViewUnit: ");
        if (mCurFragmentId == DAY_CONSUMPTION_TREND_FRAGMENT) {
            mTextViewUnit.setText(String.format(getString(R.string.average_hint_format), getString(R.string.last_twenty_four_hour_avg), String.format(Locale.US,"%.2f", mLastValueAvg), getString(R.string.consumption_short_unit)));
        } else if (mCurFragmentId == MONTH_CONSUMPTION_TREND_FRAGMENT) {
            mTextViewUnit.setText(String.format(getString(R.string.average_hint_format), getString(R.string.last_thirty_day_avg), String.format(Locale.US,"%.2f", mLastValueAvg), getString(R.string.consumption_short_unit)));
        } else if (mCurFragmentId == YEAR_CONSUMPTION_TREND_FRAGMENT) {
            mTextViewUnit.setText(String.format(getString(R.string.average_hint_format), getString(R.string.last_twelvemonth_avg), String.format(Locale.US,"%.2f", mLastValueAvg), getString(R.string.consumption_short_unit)));
        }
    }

    /**
     * The same label, with the null_consumption text in place of a number.
     */
    private void resetTextViewUnit(){
        Log.d(TAG, "resetTextViewUnit: ");
        if (mCurFragmentId == DAY_CONSUMPTION_TREND_FRAGMENT) {
            mTextViewUnit.setText(String.format(getString(R.string.average_hint_format), getString(R.string.last_twenty_four_hour_avg), getString(R.string.null_consumption), getString(R.string.consumption_short_unit)));
        } else if (mCurFragmentId == MONTH_CONSUMPTION_TREND_FRAGMENT) {
            mTextViewUnit.setText(String.format(getString(R.string.average_hint_format), getString(R.string.last_thirty_day_avg), getString(R.string.null_consumption), getString(R.string.consumption_short_unit)));
        } else if (mCurFragmentId == YEAR_CONSUMPTION_TREND_FRAGMENT) {
            mTextViewUnit.setText(String.format(getString(R.string.average_hint_format), getString(R.string.last_twelvemonth_avg), getString(R.string.null_consumption), getString(R.string.consumption_short_unit)));
        }
    }

    /**
     * Static and holding only a weak reference, so a queued task does not keep the fragment
     * reachable; if the fragment has been collected, nothing runs.
     */
    private static class hourDataSyncTask extends AsyncTask<Integer,Void,Void> {

        private final WeakReference<ConsumptionTrendFragment> mWeakFragment;

        public hourDataSyncTask(ConsumptionTrendFragment fragment) {
            mWeakFragment = new WeakReference<ConsumptionTrendFragment>(fragment);
        }

        @Override
        protected Void doInBackground(Integer... integers) {
            Log.d(TAG, "hourDataSyncTask doInBackground");
            ConsumptionTrendFragment fragment = mWeakFragment.get();
            if (fragment == null)
            {
                return null;
            }
            // syncHourDataFromCloud only starts a thread, so this returns at once and
            // onPostExecute does not wait for the cloud data.
            fragment.syncHourDataFromCloud();
            return null;
        }

        @Override
        protected void onPostExecute(final Void caches)
        {
            Log.d(TAG, "hourDataSyncTask onPostExecute");
            super.onPostExecute(caches);
            this.cancel(true);
        }
    }

    /**
     * Same as hourDataSyncTask, for the day-level sync.
     */
    private static class dayDataSyncTask extends AsyncTask<Integer,Void,Void> {

        private final WeakReference<ConsumptionTrendFragment> mWeakFragment;

        public dayDataSyncTask(ConsumptionTrendFragment fragment) {
            mWeakFragment = new WeakReference<ConsumptionTrendFragment>(fragment);
        }

        @Override
        protected Void doInBackground(Integer... integers) {
            Log.d(TAG, "dayDataSyncTask doInBackground");
            ConsumptionTrendFragment fragment = mWeakFragment.get();
            if (fragment == null)
            {
                return null;
            }
            fragment.syncDayDataFromCloud();
            return null;
        }

        @Override
        protected void onPostExecute(final Void caches)
        {
            Log.d(TAG, "dayDataSyncTask onPostExecute");
            super.onPostExecute(caches);
            this.cancel(true);
        }
    }

    /**
     * Same as hourDataSyncTask, for the month-level sync.
     */
    private static class monthDataSyncTask extends AsyncTask<Integer,Void,Void> {

        private final WeakReference<ConsumptionTrendFragment> mWeakFragment;

        public monthDataSyncTask(ConsumptionTrendFragment fragment) {
            mWeakFragment = new WeakReference<ConsumptionTrendFragment>(fragment);
        }

        @Override
        protected Void doInBackground(Integer... integers) {
            Log.d(TAG, "monthDataSyncTask doInBackground");
            ConsumptionTrendFragment fragment = mWeakFragment.get();
            if (fragment == null)
            {
                return null;
            }
            fragment.syncMonthDataFromCloud();
            return null;
        }

        @Override
        protected void onPostExecute(final Void caches)
        {
            Log.d(TAG, "monthDataSyncTask onPostExecute");
            super.onPostExecute(caches);
            this.cancel(true);
        }
    }
}
