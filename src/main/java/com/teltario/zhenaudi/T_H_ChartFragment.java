/*
 * Shows one device's temperature and humidity for a chosen day: 24 hourly averages for each, drawn
 * as a scatter chart, plus the current readings as text. Each refresh runs a RefreshTask. Its
 * background step turns the selected local day into a GMT start and end, and asks the inner
 * QueryStatistic for the hourly averages of each measure. QueryStatistic uses the local store
 * first for finished days and the remote time-series service otherwise, and the results fill the
 * shared mDisplayData. onPostExecute then passes that data to updateUI, which rebuilds the chart.
 * onCreate must run before any refresh, since it sets mDate, the device key and GMT_FORMATTER's
 * zone; initData must build mServiceBean and mRenderer before updateUI draws.
 */
package com.teltario.zhenaudi;

import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.teltario.zhenaudi.account.AccountManager;
import com.teltario.zhenaudi.common.TsdServerEnv;
import com.teltario.zhenaudi.datastore.RemoteDatastore;
import com.teltario.zhenaudi.datastore.SmartHomeAttrbute;
import com.teltario.zhenaudi.dialog.ZenDialogHelp;
import com.brireria.entity.KeyCondition;
import com.brireria.entity.QueryRequest;
import com.brireria.entity.ServiceBean;
import com.brireria.tsdbase.ACSException;
import com.brireria.tsdbase.TsdbaseManager;
import com.brireria.tsdbase.TsdbaseResponse;

import java.lang.ref.WeakReference;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import org.achartengine.ChartFactory;
import org.achartengine.GraphicalView;
import org.achartengine.chart.PointStyle;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.model.XYSeries;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fragment for the device named by the "device_id" argument; onResume, onRefresh and a picked date
 * all start the same refresh.
 */
public class T_H_ChartFragment extends BaseFragment {

    private static final String LOG_TAG = T_H_ChartFragment.class.getSimpleName();

    /*================================ Constant =========================================*/
    private static final DateFormat FORMATTER = DateFormat.getDateInstance();
    /**
     * Formats and parses local-time day strings such as mDate in the default time zone.
     */
    private final DateFormat LOCAL_FORMATTER =
            new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
    /**
     * Same pattern as LOCAL_FORMATTER but switched to GMT in onCreate; the date helpers and
     * QueryStatistic share it, so every query time string is GMT.
     */
    private final DateFormat GMT_FORMATTER =
            new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);

    private int mDeviceId;

    /**
     * Static, so one progress dialog is shared by all instances; initView replaces it, and
     * RefreshTask shows and dismisses whichever one is current.
     */
    static ProgressDialog mDlgProgress;

    /**
     * Connection settings for the time-series service, built once in initData and handed to each
     * QueryStatistic; null until then.
     */
    private ServiceBean mServiceBean = null;
    // TsdbaseManager SID
    private final String SID = TsdServerEnv.SID;
    // TsdbaseManager progkey
    private final String progkey = TsdServerEnv.PROG_KEY;

    private ImageButton mDateBtn;
    private TextView mHumidityNow, mTemperatureNow;

    TextView m_DateTextView;

    // calendar to show Date&Time
    private Calendar mCalendar = Calendar.getInstance();
    /**
     * Gateway key built in onCreate; each QueryStatistic copies it when created and uses it as the
     * GatewayID condition.
     */
    private static String gatewayid;

    private XYMultipleSeriesDataset mDataset;
    private XYMultipleSeriesRenderer mRenderer;
    private GraphicalView mChartView;

    /**
     * Earliest and latest dates the date picker allows; setDisplayDate replaces these defaults.
     */
    private Date startDate = new Date();
    private Date endDate = new Date();

    /**
     * One X array per chart series, each holding hours 0 to 23; buildDataset pairs X array i with
     * Values array i.
     */
    List<double[]> mX_Axis = new ArrayList<>();
    private String mEui64;
    /**
     * Selected day as a local midnight string in the LOCAL_FORMATTER pattern; set to today in
     * onCreate and by the date listener, read by each refresh.
     */
    private String mDate;
    private String[] mChartTitle;

    /**
     * Non-null while a refresh runs; doRefresh checks it so only one task runs at a time, and the
     * task's completion callbacks clear it.
     */
    private RefreshTask mRefreshTask = null;
    /**
     * One result object reused across refreshes; the background step overwrites its fields and
     * returns it.
     */
    private DisplayData mDisplayData = new DisplayData();
    /**
     * Square root of the display density, used to scale chart text, margins and point size; for
     * density 4 it is 2, so text size 24 becomes 48.
     */
    private float mDensity = 1.0f;

    /**
     * Loads chart data off the main thread. It holds the fragment through a WeakReference, so
     * every callback first checks that the fragment still exists and does nothing if it is gone.
     */
    private static class RefreshTask extends AsyncTask<String, Integer, DisplayData> {
        private final WeakReference<T_H_ChartFragment> mWeakFragment;
        boolean mbShowProgressbar = false;

        RefreshTask(T_H_ChartFragment fragment, boolean bShowProgress) {
            mWeakFragment = new WeakReference<>(fragment);
            mbShowProgressbar = bShowProgress;
        }

        @Override
        protected void onPreExecute() {
            T_H_ChartFragment fragment = mWeakFragment.get();
            if(fragment==null){
                return;
            }
            if(mbShowProgressbar) {
                ZenDialogHelp.showProgressDialog(fragment.getActivity(), mDlgProgress, R.string.Please_wait);
            }
        }

        @Override
        protected DisplayData doInBackground(String... params) {

            T_H_ChartFragment fragment = mWeakFragment.get();
            if(fragment==null){
                return null;
            }
            Log.e(LOG_TAG, "Start AsyncTask");
            // A cancelled task clears the fragment's handle so that doRefresh can start a new one.
            if (isCancelled()) {
                fragment.mRefreshTask = null;
                return null;
            }

            // QueryStatistic is an inner class, so it is created through the fragment instance and
            // copies its gatewayid and mEui64.
            QueryStatistic query = fragment.new QueryStatistic(fragment.mServiceBean);
            fragment.mDisplayData.temperatureNow = fragment.getCurrentT();
            fragment.mDisplayData.humidityNow = fragment.getCurrentH();
            // A fresh list for each run: index 0 holds temperature and index 1 humidity, the same
            // order as mChartTitle and mX_Axis.
            fragment.mDisplayData.Values = new ArrayList<>();

            double[] one_day_average_T;
            double[] one_day_average_H;
            String start_gmt;
            String end_gmt;
            // Range seeds: max starts at 0 and min at 50, so a day whose values all exceed 50
            // still gets min 50, and a day with no data gives an axis from 40 to 0.
            double max = 0;
            double min = 50;

            int i;
            // Local midnight is converted to GMT, then the last GMT second of that local day is
            // derived; both strings bound the Time condition of each query.
            start_gmt = fragment.localToGmtDate(fragment.mDate);
            end_gmt = fragment.getEndOfDay(start_gmt);
            one_day_average_T = query.getHourAverageT(start_gmt, end_gmt);


            for (i = 0; i < one_day_average_T.length; i++) {
                // Double.MAX_VALUE marks an hour with no data and is left out of the range.
                if (one_day_average_T[i] != Double.MAX_VALUE) {
                    if (one_day_average_T[i] > max)
                        max = one_day_average_T[i];
                    if (one_day_average_T[i] < min)
                        min = one_day_average_T[i];
                }
            }

            fragment.mDisplayData.Values.add(one_day_average_T);

            one_day_average_H = query.getHourAverageH(start_gmt, end_gmt);

            for (i = 0; i < one_day_average_H.length; i++) {
                if (one_day_average_H[i] != Double.MAX_VALUE) {
                    if (one_day_average_H[i] > max)
                        max = one_day_average_H[i];
                    if (one_day_average_H[i] < min)
                        min = one_day_average_H[i];
                }
            }

            fragment.mDisplayData.Values.add(one_day_average_H);

            // Adds room around the data: for values from 20 to 30, the Y axis runs from 10 to 45.
            fragment.mDisplayData.YAxisMax = max * 1.5;
            fragment.mDisplayData.YAxisMin = min - 10;

            return fragment.mDisplayData;
        }

        @Override
        protected void onCancelled(DisplayData mDisplayData) {
            super.onCancelled();
            T_H_ChartFragment fragment = mWeakFragment.get();
            if(fragment==null){
                return;
            }
            // Dismisses the dialog only if this task showed it, then clears the handle so the next
            // refresh can run.
            if(mbShowProgressbar) {
                ZenDialogHelp.DestroyProgressDialog(mDlgProgress);
            }
            fragment.mRefreshTask = null;
        }

        @Override
        protected void onPostExecute(DisplayData mDisplayData) {
            T_H_ChartFragment fragment = mWeakFragment.get();
            if(fragment==null){
                return;
            }
            // A null result comes from a task that found the fragment gone or was cancelled, and
            // the chart is then left as it is.
            if(mDisplayData!=null) {
                fragment.updateUI(mDisplayData);
            }
            // The dialog is dismissed whether or not data came back.
            if(mbShowProgressbar) {
                ZenDialogHelp.DestroyProgressDialog(mDlgProgress);
            }
            fragment.mRefreshTask = null;
        }
    }

    /**
     * Carries data from the background step to updateUI: current readings as text, the two 24-slot
     * hourly arrays and the Y-axis bounds.
     */
    private class DisplayData {
        public String temperatureNow, humidityNow;
        public String temperatureAvg, humidityAvg;
        public List<double[]> Values;
        public double YAxisMax;
        public double YAxisMin;
    }

    /* Event when date set */
    DatePickerDialog.OnDateSetListener datepicker = new DatePickerDialog.OnDateSetListener() {
        /* Event when Date set */
        public void onDateSet(DatePicker view, int year, int month, int day) {
            // Stores the picked date in mCalendar so that the picker reopens on it.
            mCalendar.set(Calendar.YEAR, year);
            mCalendar.set(Calendar.MONTH, month);
            mCalendar.set(Calendar.DAY_OF_MONTH, day);

            // Shown without zero padding as year-month-day; DatePicker months start at 0, hence
            // the +1.
            String displayDate = String.valueOf(mCalendar.get(Calendar.YEAR)) + "-"
                    + String.valueOf(mCalendar.get(Calendar.MONTH) + 1) + "-"
                    + String.valueOf(mCalendar.get(Calendar.DAY_OF_MONTH));

            // Midnight of the picked day in the LOCAL_FORMATTER pattern; single-digit months and
            // days still parse, because SimpleDateFormat accepts fewer digits for numeric fields.
            mDate = String.format(Locale.US, "%d-%d-%d 00:00:00", year, month + 1, day);
            m_DateTextView.setText(displayDate);

            // doRefresh does nothing while a task is running, so in that case the new mDate is
            // used only by the next refresh that starts.
            doRefresh();
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        // The device's getEui64 value becomes the EndDeviceMAC key for queries and the key for
        // reading current values.
        mDeviceId = args.getInt("device_id", -1);
        mEui64 = RemoteDatastore.get().getDeviceById(mDeviceId).getEui64();

        // Gateway key: the serial number from local gateway info plus a fixed suffix.
        gatewayid = RemoteDatastore.get()
                .getGatewayInfoLocal(getActivity(), AccountManager.getInstance().getGateway().getGatewayId())
                .getSerialNumber() + "@vendor.example";

        mDate = getLocalDate();
        // GMT_FORMATTER's zone must be set before any refresh formats or parses with it.
        // LOCAL_FORMATTER keeps the default zone.
        GMT_FORMATTER.setTimeZone(TimeZone.getTimeZone("GMT"));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_device_chart, container, false);
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mDensity = getActivity().getResources().getDisplayMetrics().density;
        mDensity = (float) Math.sqrt(mDensity);
        // Views must be found before initData, which writes the date text through setDisplayDate;
        // initListener then attaches to mDateBtn.
        initView();
        initData();
        initListener();
    }

    @Override
    public void onRefresh(View fragmentView) {
        doRefresh();
    }

    private void doRefresh() {
        // Starts a task only if none is running, showing the progress dialog.
        if (mRefreshTask == null) {
            mRefreshTask = new RefreshTask(this,true);
            mRefreshTask.execute(AccountManager.getInstance().getId());
        }
    }

    private void initView() {
        // Replaces the shared static dialog with one tied to the current activity.
        mDlgProgress = new ProgressDialog(getActivity());
        // Views are looked up in the activity, so the fragment layout must already be attached.
        mDateBtn = (ImageButton) getActivity().findViewById(R.id.date_btn);

        mTemperatureNow = (TextView) getActivity().findViewById(R.id.txt_temperature_now);
        mHumidityNow = (TextView) getActivity().findViewById(R.id.txt_humidity_now);
        m_DateTextView = (TextView) getActivity().findViewById(R.id.textViewDate);
    }

    private void initData() {
        // If building the service settings throws, setup returns early, and mChartTitle, mX_Axis
        // and mRenderer stay unset.
        if (mServiceBean == null) {
            try {
                mServiceBean = new ServiceBean(SID, progkey);
                mServiceBean.setServiceName(TsdServerEnv.SERVICE_NAME);
                mServiceBean.setTsdbaseURL(TsdServerEnv.TSD_BASE_URL);
                mServiceBean.setSSL(true);
                mServiceBean.setClientType("Android");
                mServiceBean.setClientVersion("1.5");
            } catch (ACSException e) {
                return;
            }
        }
        // The padded titles double as legend labels; there are two, so two X arrays, colors and
        // styles follow.
        mChartTitle = new String[]{"  " + getActivity().getString(R.string.Temperature) + "  ", "  "
                + getActivity().getString(R.string.Humidity) + "  "};

        for (int i = 0; i < mChartTitle.length; i++) {
            // Hours 0 to 23, one for each slot of the hourly arrays.
            mX_Axis.add(new double[]{0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16, 17, 18, 19, 20, 21, 22, 23});
        }

        int[] color_set = new int[]{Color.parseColor("#FFA800"), Color.parseColor("#2BCEFF")};
        PointStyle[] styles = new PointStyle[]{PointStyle.CIRCLE, PointStyle.CIRCLE};

        setDisplayDate();

        // One series renderer per color, so series 0 is drawn in the first color and series 1 in
        // the second.
        mRenderer = buildRenderer(color_set, styles);
        int length = mRenderer.getSeriesRendererCount();
        for (int i = 0; i < length; i++) {
            ((XYSeriesRenderer) mRenderer.getSeriesRendererAt(i)).setFillPoints(false);
            ((XYSeriesRenderer) mRenderer.getSeriesRendererAt(i)).setDisplayChartValues(true);
            ((XYSeriesRenderer) mRenderer.getSeriesRendererAt(i)).setChartValuesTextSize(24*mDensity);
            ((XYSeriesRenderer) mRenderer.getSeriesRendererAt(i)).setDisplayChartValuesDistance(30);
            ((XYSeriesRenderer) mRenderer.getSeriesRendererAt(i)).setChartValuesSpacing(20f);
        }
        mRenderer.setApplyBackgroundColor(true);
        mRenderer.setBackgroundColor(Color.WHITE);
        mRenderer.setMarginsColor(Color.WHITE);
        mRenderer.setAxisTitleTextSize(24*mDensity);
        mRenderer.setLabelsTextSize(15*mDensity);
        mRenderer.setLegendTextSize(15*mDensity);
        mRenderer.setFitLegend(true);
        mRenderer.setMargins(new int[]{(int)(20*mDensity), (int)(20*mDensity),
                (int)(20*mDensity), (int)(20*mDensity)});
        mRenderer.setPointSize(5*mDensity);
        // The X view shows hours -0.5 to 7.5, eight hours at a time; the Y range of 50 to 50 is
        // only a placeholder that updateUI replaces.
        setChartSettings(mRenderer, "", "", "",
                -0.5, 7.5, 50, 50, Color.LTGRAY, Color.LTGRAY);

        // No automatic labels; the custom text labels added below are used instead.
        mRenderer.setXLabels(0);
        mRenderer.setYLabels(0);
        mRenderer.setShowGrid(true);
        mRenderer.setXLabelsAlign(Paint.Align.RIGHT);
        mRenderer.setYLabelsAlign(Paint.Align.RIGHT);
        // Horizontal panning is limited to the 24 hours, with half a slot on each side; vertical
        // panning and all zoom are off.
        mRenderer.setPanLimits(new double[]{-0.5, 23.5, 0, 0});

        mRenderer.setPanEnabled(true, false);
        mRenderer.setZoomEnabled(false, false);
        mRenderer.setShowLabels(true);
        mRenderer.setShowCustomTextGridX(true);
        mRenderer.setShowCustomTextGridY(true);

        // Even hours get a number, odd hours an empty label, so odd hours still get grid lines.
        for (int i = 0; i < 24; i++) {
            if ((i % 2) == 0)
                mRenderer.addXTextLabel(i, Integer.toString(i));
            else
                mRenderer.addXTextLabel(i, "");
        }

        // Empty Y labels from 10 to 90, in steps of 10, add only grid lines.
        for (int i = 10; i < 100; i += 10) {
            mRenderer.addYTextLabel(i, "");
        }
    }

    private void initListener() {
        mDateBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DatePickerDialog datePicker = new DatePickerDialog(
                        getActivity(),
                        datepicker,
                        mCalendar.get(Calendar.YEAR),
                        mCalendar.get(Calendar.MONTH),
                        mCalendar.get(Calendar.DAY_OF_MONTH));

                // Limits come from setDisplayDate: no earlier than its fixed minimum date, no
                // later than mCalendar's time when setup ran.
                datePicker.getDatePicker().setMinDate(startDate.getTime());
                datePicker.getDatePicker().setMaxDate(endDate.getTime());
                datePicker.show();
            }
        });
    }

    private void setDisplayDate() {
        /* set min Date for DatePicker */
        Calendar calendar_min = Calendar.getInstance();
        calendar_min.setTimeZone(TimeZone.getDefault());
        // Calendar months start at 0, hence minMonth - 1; the time of day is kept from the current
        // moment.
        int minYear = 2015, minMonth = 1, minDay = 1;
        calendar_min.set(minYear, minMonth - 1, minDay);
        startDate = calendar_min.getTime();

        /* set max Date for DatePicker */
        mCalendar.setTimeZone(TimeZone.getDefault());
        // The latest allowed date is mCalendar's value at this point, and mCalendar holds the
        // current time unless a date was already picked.
        endDate = mCalendar.getTime();

        String displayDate = String.valueOf(mCalendar.get(Calendar.YEAR)) + "-"
                + String.valueOf(mCalendar.get(Calendar.MONTH) + 1) + "-"
                + String.valueOf(mCalendar.get(Calendar.DAY_OF_MONTH));

        m_DateTextView.setText(displayDate);//show date TextView
    }

    /**
     * Today's local midnight as LOCAL_FORMATTER text, the default for mDate.
     */
    public String getLocalDate() {
        Calendar cal = Calendar.getInstance();
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);

        return LOCAL_FORMATTER.format(new Date(cal.getTimeInMillis()));
    }

    /**
     * Reads a local time string and writes the same instant in GMT; for a zone eight hours ahead
     * of GMT, local midnight becomes 16:00:00 on the previous day. Returns null if the text does
     * not parse.
     */
    public String localToGmtDate(String localDate) {
        Date date = null;
        try {
            date = LOCAL_FORMATTER.parse(localDate);
            Calendar cal = Calendar.getInstance();
            cal.setTime(date);
            return GMT_FORMATTER.format(new Date(cal.getTimeInMillis()));
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Adds one day and then removes one second, which gives the last second before the next start:
     * a start of 16:00:00 gives 15:59:59 on the following day. Returns null on a parse failure.
     */
    private String getEndOfDay(String gmtStart) {
        Date date = null;
        try {
            date = GMT_FORMATTER.parse(gmtStart);
            Calendar cal = new GregorianCalendar();
            cal.setTime(date);
            cal.add(Calendar.DAY_OF_YEAR, 1);
            cal.add(Calendar.SECOND, -1);
            return GMT_FORMATTER.format(new Date(cal.getTimeInMillis()));
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Parses a GMT string but reads the hour in the default zone, so a start at local midnight
     * gives 0; parseResult reads entry hours the same way, so the offsets match. Returns 0 on a
     * parse failure.
     */
    private int getHour(String time) {
        Date date = null;

        try {
            date = GMT_FORMATTER.parse(time);
            Calendar cal = new GregorianCalendar();
            cal.setTime(date);
            return cal.get(Calendar.HOUR_OF_DAY);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return 0;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Every return to this screen reloads the data.
        doRefresh();
    }

    /**
     * Builds and runs the hourly queries for one device and gateway. The calls share one
     * QueryRequest and one KeyCondition. Each getHourAverage call rewrites the cluster and time
     * conditions before querying, and parseResult later reads the time range back from that
     * request.
     */
    private class QueryStatistic {

        /**
         * AggregateAVG has one slot per hour of the day; AVG is set only when the response holds
         * exactly one entry.
         */
        private class TsdResult {
            public String AVG;
            public double[] AggregateAVG;

            public TsdResult() {
                AVG = null;
                AggregateAVG = new double[24];
            }
        }

        ServiceBean mServiceBean = null;
        QueryRequest mQueryRequest = new QueryRequest();
        KeyCondition mKeyCondition = new KeyCondition();
        String mGatewayId = gatewayid;
        String mEndDeviceMAC = mEui64;

        /**
         * The gateway and device keys are added once here; the getHourAverage methods set the keys
         * that change per query.
         */
        public QueryStatistic(ServiceBean service) {
            mServiceBean = service;
            mQueryRequest.setServiceBean(mServiceBean);
            mKeyCondition.addEqualCondition("GatewayID", mGatewayId);
            mKeyCondition.addEqualCondition("EndDeviceMAC", mEndDeviceMAC);
        }

        public double[] getHourAverageT(String one_day_start, String one_day_end) {
            mQueryRequest.setSchemaName("ElectroHour");
            // 1026 equals 0x0402, the cluster that getCurrentT reads for the current temperature.
            mKeyCondition.setEqualCondition("ClusterID", "1026");
            mKeyCondition.setEqualCondition("AttributeID", "0");
            mKeyCondition.setBetweenCondition("Time", one_day_start, one_day_end);
            mQueryRequest.setKeyCondition(mKeyCondition);

            // The request must carry these conditions before queryWithDB, because queryTSD sends
            // mQueryRequest as it is.
            TsdResult result = queryWithDB(mQueryRequest.getSchemaName(),
                    "1026", "0", one_day_start, one_day_end);
            return result.AggregateAVG;
        }

        public double[] getHourAverageH(String one_day_start, String one_day_end) {
            mQueryRequest.setSchemaName("ElectroHour");
            // 1029 equals 0x0405, the cluster that getCurrentH reads for the current humidity.
            mKeyCondition.setEqualCondition("ClusterID", "1029");
            mKeyCondition.setEqualCondition("AttributeID", "0");
            mKeyCondition.setBetweenCondition("Time", one_day_start, one_day_end);
            mQueryRequest.setKeyCondition(mKeyCondition);

            TsdResult result = queryWithDB(mQueryRequest.getSchemaName(),
                    "1029", "0", one_day_start, one_day_end);
            return result.AggregateAVG;
        }

        /**
         * Caches finished days. If the day's end time has already passed, the local store is tried
         * first. A store miss, or the current day, goes to the remote service, and a non-empty
         * answer for a past day is stored for next time. An end time that fails to parse becomes
         * 0, so it counts as past.
         */
        private TsdResult queryWithDB(String hourly, String clusterID, String attributeID,
                String startTime, String endTime) {
            DateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
            formatter.setTimeZone(TimeZone.getTimeZone("GMT"));

            long todayTimeInMillis = new Date().getTime();
            long checkTime;
            try {
                checkTime = formatter.parse(endTime).getTime();
            } catch (ParseException e) {
                e.printStackTrace();
                checkTime = 0;
            }
            String output = "";

            if (checkTime < todayTimeInMillis)
                output = queryDB(hourly, clusterID, attributeID, startTime, endTime);
            if (output.isEmpty()) {
                output = queryTSD();
                if (checkTime < todayTimeInMillis && !output.isEmpty()) {
                    insertDB(hourly, clusterID, attributeID, startTime, endTime, output);
                }
            }
            return parseResult(output);
        }

        private String queryDB(String hourly, String clusterID, String attributeID,
                String startTime, String endTime) {
            return RemoteDatastore.get().getStatistic(hourly, mEndDeviceMAC,
                    clusterID, attributeID, startTime, endTime);
        }

        private boolean insertDB(String hourly, String clusterID, String attributeID,
                String startTime, String endTime, String output) {
            if (output != null) {
                return RemoteDatastore.get().insertStatistic(hourly, mEndDeviceMAC,
                        clusterID, attributeID, startTime, endTime, output);
            }
            return false;
        }

        /**
         * Turns a response into 24 hourly slots that start at Double.MAX_VALUE, meaning no data.
         * Output that is empty, unparsable or has no entries leaves every slot at that value.
         */
        private TsdResult parseResult(String output) {
            TsdResult tempResult = new TsdResult();
            int i;

            for (i = 0; i < 24; i++)
                tempResult.AggregateAVG[i] = Double.MAX_VALUE;

            JSONObject rootObj;
            try {
                rootObj = new JSONObject(output);
                JSONArray jsonEntries = rootObj.getJSONArray("entries");
                int length = jsonEntries.length();
                if (length == 0)
                    return tempResult;
                else if (length == 1) {
                    JSONObject jsonAttributeValue_AVG =
                            jsonEntries.getJSONObject(0);
                    if (!jsonAttributeValue_AVG.isNull("AVG_AttributeValue"))
                        tempResult.AVG = jsonAttributeValue_AVG.getString("AVG_AttributeValue");
                }

                String start_time = "";
                int index = 0;
                int statTime;
                // Finds the Time BETWEEN condition in the request and takes its start hour as the
                // offset of slot 0.
                for (i = 0; i < mQueryRequest.getKeyCondition().length(); i++) {
                    JSONArray equal_array = mQueryRequest.getKeyCondition().getJSONArray(i);
                    if (equal_array.length() == 3 &&
                            equal_array.get(0).toString().compareToIgnoreCase("Time") == 0
                            && equal_array.get(1).toString().compareToIgnoreCase("BETWEEN") == 0) {
                        JSONArray timeArray = equal_array.getJSONArray(2);
                        if (timeArray.length() == 2) {
                            start_time = timeArray.get(0).toString();
                            statTime = getHour(start_time);
                            index = statTime;
                        }
                    }
                }
                for (i = 0; i < length; i++) {
                    JSONObject jsonAttributeValue_AVG = jsonEntries.getJSONObject(i);
                    String temp = jsonAttributeValue_AVG.getString("Time");
                    statTime = getHour(temp);
                    // Slot is the entry hour minus the start hour, wrapped into 0 to 23: with
                    // start hour 0, an entry at hour 5 lands in slot 5; with start hour 8, an
                    // entry at hour 3 lands in slot 19.
                    statTime -= index;
                    if (statTime < 0)
                        statTime += 24;
                    if (!jsonAttributeValue_AVG.isNull("AttributeValue_AVG")) {
                        // Values arrive in hundredths; dividing by 100, adding 0.5 and truncating
                        // rounds to a whole number, so 2345 becomes 23 and 2360 becomes 24.
                        tempResult.AggregateAVG[statTime]
                                = (int)((((float)jsonAttributeValue_AVG.getInt("AttributeValue_AVG") / 100) + 0.5));
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
                return tempResult;
            }

            return tempResult;
        }

        /**
         * Sends the shared request to the remote service; returns the body as JSON text only for
         * status "0", and an empty string for any other status or error.
         */
        private String queryTSD() {
            String output = "";
            try {
                TsdbaseResponse response = TsdbaseManager.QueryTsdBase(mQueryRequest);
                if (response != null && response.getStatus().compareTo("0") == 0) {
                    output = new JSONObject(response.getBody()).toString();
                }
            } catch (ACSException e) {
                e.printStackTrace();
            } catch (JSONException e) {
                e.printStackTrace();
            }

            return output;
        }

        private String getAverageStart() {

            // The epoch instant, formatted in GMT.
            return GMT_FORMATTER.format(0);
        }

        /**
         * The next local midnight, written in GMT.
         */
        private String getNextGmtDate() {
            Calendar cal = Calendar.getInstance();
            cal.set(Calendar.HOUR_OF_DAY, 0);
            cal.set(Calendar.MINUTE, 0);
            cal.set(Calendar.SECOND, 0);
            cal.set(Calendar.MILLISECOND, 0);

            cal.add(Calendar.DAY_OF_YEAR, 1);

            return GMT_FORMATTER.format(new Date(cal.getTimeInMillis()));
        }
    }

    /**
     * Builds both series on scale 0 from the parallel title, X and Y lists.
     */
    protected XYMultipleSeriesDataset buildDataset(String[] titles, List<double[]> xValues, List<double[]> yValues) {
        XYMultipleSeriesDataset dataset = new XYMultipleSeriesDataset();
        addXYSeries(dataset, titles, xValues, yValues, 0);
        return dataset;
    }

    /**
     * One series per title. xValues and yValues need at least titles.length arrays, and each Y
     * array needs at least as many values as its X array, or an index exception is thrown.
     */
    public void addXYSeries(XYMultipleSeriesDataset dataset, String[] titles, List<double[]> xValues,
                                   List<double[]> yValues, int scale) {
        int length = titles.length;
        for (int i = 0; i < length; i++) {
            XYSeries series = new XYSeries(titles[i], scale);
            double[] xV = xValues.get(i);
            double[] yV = yValues.get(i);
            int seriesLength = xV.length;
            for (int k = 0; k < seriesLength; k++) {
                series.add(xV[k], yV[k]);
            }
            dataset.addSeries(series);
        }
    }

    protected XYMultipleSeriesRenderer buildRenderer(int[] colors, PointStyle[] styles) {
        XYMultipleSeriesRenderer renderer = new XYMultipleSeriesRenderer();
        setRenderer(renderer, colors, styles);
        return renderer;
    }

    /**
     * Adds one series renderer per color with a point stroke width of 5; styles must be at least
     * as long as colors.
     */
    protected void setRenderer(XYMultipleSeriesRenderer renderer, int[] colors, PointStyle[] styles) {
        int length = colors.length;
        for (int i = 0; i < length; i++) {
            XYSeriesRenderer r = new XYSeriesRenderer();
            r.setColor(colors[i]);
            r.setPointStyle(styles[i]);
            r.setPointStrokeWidth(5);
            renderer.addSeriesRenderer(r);
        }

    }

    protected void setChartSettings(XYMultipleSeriesRenderer renderer, String title,
                                    String xTitle, String yTitle, double xMin, double xMax,
                                    double yMin, double yMax, int axesColor, int labelsColor) {
        renderer.setChartTitle(title);
        renderer.setXTitle(xTitle);
        renderer.setYTitle(yTitle);
        renderer.setXAxisMin(xMin);
        renderer.setXAxisMax(xMax);
        renderer.setYAxisMin(yMin);
        renderer.setYAxisMax(yMax);
        renderer.setAxesColor(axesColor);
        renderer.setLabelsColor(labelsColor);
    }

    /**
     * Latest stored reading for cluster 0x0402, attribute 0, of this device, in hundredths and
     * rounded as in parseResult, so 2249 becomes 22. Returns N/A when nothing is stored.
     */
    private String getCurrentT() {
        ArrayList<SmartHomeAttrbute> elecAttrs_temperature =
                RemoteDatastore.get().getAttrbuteByClusterIdAndEUI64AndAttrId(
                        String.valueOf(0x0402),
                        mEui64,
                        String.valueOf(0x00));
        if (elecAttrs_temperature.size() > 0) {
            int temp =(int) (((float)Float.parseFloat(elecAttrs_temperature.get(0).getValue()) / 100) + 0.5);
            return Integer.toString(temp);
        }
        return "N/A";
    }

    /**
     * Same as getCurrentT, but for cluster 0x0405, the humidity cluster used in getHourAverageH.
     */
    private String getCurrentH() {

        ArrayList<SmartHomeAttrbute> elecAttrs_humidity =
                RemoteDatastore.get().getAttrbuteByClusterIdAndEUI64AndAttrId(
                        String.valueOf(0x0405),
                        mEui64,
                        String.valueOf(0x00));
        if (elecAttrs_humidity.size() > 0) {
            int hum =(int) (((float)Float.parseFloat(elecAttrs_humidity.get(0).getValue()) / 100) + 0.5);
            return Integer.toString(hum);
        }
        return "N/A";
    }

    /**
     * Called from onPostExecute on the main thread. Applies the Y range, rebuilds the dataset from
     * the fixed X arrays and the new Values, and swaps in a new chart view built from them.
     */
    private void updateUI(DisplayData data) {
        if(data==null || getActivity()==null){
            return;
        }
        mTemperatureNow.setText(data.temperatureNow);
        mHumidityNow.setText(data.humidityNow);

        // Double.MAX_VALUE slots lie far above YAxisMax, so hours without data show no point.
        mRenderer.setYAxisMin(data.YAxisMin);
        mRenderer.setYAxisMax(data.YAxisMax);

        mDataset = buildDataset(mChartTitle, mX_Axis, data.Values);

        // Show the chart
        if (mChartView == null) {
            if(getActivity() == null){
                Log.e("Devon", "(getActivity() can't be NULL will crash.");
            }
            LinearLayout chartLL = (LinearLayout) getActivity().findViewById(R.id.chart);
            mChartView = ChartFactory.getScatterChartView(getActivity(), mDataset, mRenderer);
            chartLL.addView(mChartView, new ViewGroup.LayoutParams
                    (ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        } else {
            LinearLayout chartLL = (LinearLayout) getActivity().findViewById(R.id.chart);
            chartLL.removeView(mChartView);
            mChartView = ChartFactory.getScatterChartView(getActivity(), mDataset, mRenderer);
            chartLL.addView(mChartView, new ViewGroup.LayoutParams
                    (ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            mChartView.repaint();
        }
    }
}
