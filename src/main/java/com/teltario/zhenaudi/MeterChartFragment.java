/*
 * Shows a metering device's power usage as two text totals (today and the current month) and a
 * chart for a period picked with radio buttons (day, week, half-year) and a spinner of period
 * labels. Lifecycle callbacks resolve the device and gateway ids, bind views and build the chart
 * renderer, then every refresh starts a RefreshTask. Its background step calls getUsagePower for
 * the totals and getHistoryW for the chart series, and its UI-thread step hands the result to
 * updateUI, which rebuilds the chart. getUsagePower first tries a local statistic cache held by
 * RemoteDatastore, then asks BrireRiaHelp.getPowerWait and writes the outcome back to the cache.
 * ChartUtil holds the current mode and derives spinner labels and x-axis positions from it; all
 * interval bounds are strings from the shared GMT_FORMATTER.
 */
package com.teltario.zhenaudi;

import android.app.ProgressDialog;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import com.teltario.zhenaudi.account.AccountManager;
import com.teltario.zhenaudi.datastore.RemoteDatastore;
import com.teltario.zhenaudi.dialog.ZenDialogHelp;
import com.brireria.BrireRiaHelp;

import java.lang.ref.WeakReference;
import java.text.DateFormat;
import java.text.DateFormatSymbols;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;
import java.util.Random;
import java.util.TimeZone;

import org.achartengine.ChartFactory;
import org.achartengine.GraphicalView;
import org.achartengine.chart.BarChart;
import org.achartengine.chart.PointStyle;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.model.XYSeries;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MeterChartFragment extends BaseFragment {
	SUMMARY_TYPE mSummaryType = SUMMARY_TYPE.MONTH;
	List<double[]> mX_Axis = new ArrayList<double[]>();
	/**
	 * Table names passed to getPowerWait; the NONE table reads a summed value, while the Hour, Day
	 * and Month tables read an average that is multiplied by its count.
	 */
	private static final String Readt_Table_Electro = "NONE";
	private static final String Readt_Table_ElectroHour = "Hour";
	private static final String Readt_Table_ElectroDay = "Day";
	private static final String Readt_Table_ElectroMonth = "Month";

	/**
	 * Static and shared by every instance and by the background task; onCreate switches it to GMT,
	 * so local midnights and hour starts are sent as GMT timestamps.
	 */
	private static final DateFormat GMT_FORMATTER = new SimpleDateFormat(
			"yyyy-MM-dd HH:mm:ss", Locale.US);

	/**
	 * Static, so the value from the most recent onCreate is what every instance passes to
	 * getPowerWait.
	 */
	private static String gatewayid;
	/**
	 * Cache marker written for intervals that have not ended yet, so a later lookup refetches
	 * instead of trusting a partial total.
	 */
	private static final String ThisTimeUnfinish = "UNFINISH";

	/**
	 * The task in flight, or null; the task's own callbacks reset it to null.
	 */
	private RefreshTask mRefreshTask = null;

	/**
	 * One title means exactly one series in the dataset, and getHistoryW returns one value array
	 * to match it.
	 */
	private String[] mChartTitle;
	/**
	 * Falls back to -1 when the "device_id" argument is absent.
	 */
	private int mDeviceId;
	private String mEui64;
	private String mZbDeviceId;

	private TextView mTextViewToday;
	private Spinner mSpinnerHistoryType;
	private GraphicalView mChartView;

	private TextView mUsageToday;
	private TextView mUsageMonth;

	private RadioButton mRadioDay;
	private RadioButton mRadioWeek;
	private RadioButton mRadioMonth;

	/**
	 * Holds the chart mode, which starts as DAY to match the first adapter built in initData.
	 */
	private ChartUtil m_chartUtil = new ChartUtil();
	private XYMultipleSeriesRenderer mRenderer;

	private XYMultipleSeriesDataset mDataset;

	/**
	 * Created in initView and passed to the progress helpers by RefreshTask.
	 */
	ProgressDialog mDlgProgress = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The arguments bundle must be set before this fragment is created, or getArguments()
		// returns null here.
		mDeviceId = getArguments().getInt("device_id", -1);
		// The device lookup is expected to succeed, because its result is dereferenced directly
		// here and again for the device id below.
		mEui64 = RemoteDatastore.get().getDeviceById(mDeviceId).getEui64();

		mZbDeviceId = String.valueOf(RemoteDatastore.get()
				.getDeviceById(mDeviceId).getZbDeviceId());

		// The gateway serial number from local gateway info, plus a fixed suffix, becomes the
		// gateway id for every cloud request.
		gatewayid = RemoteDatastore.get().getGatewayInfoLocal(
				getActivity(), AccountManager.getInstance().getGateway().getGatewayId())
				.getSerialNumber() + "@vendor.example";
		// This changes the zone of the static formatter for all later format and parse calls,
		// including those made on the background thread.
		GMT_FORMATTER.setTimeZone(TimeZone.getTimeZone("GMT"));

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The view is inflated without attaching it; child views are looked up through the
		// activity in onActivityCreated.
		View view = inflater.inflate(R.layout.fragment_device_meter, container,
				false);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		float density = getActivity().getResources().getDisplayMetrics().density;
		// Text sizes and margins scale by the square root of the screen density, so they grow more
		// slowly than the density itself: density 4.0 gives a factor of 2.0.
		mDensity = (float) Math.sqrt(density);

		// initView must run first, because initData fills the views it finds and initListener
		// attaches to them; listeners come last, after the spinner already has an adapter.
		initView();
		initData();
		initListener();

	}

	/**
	 * Assigned in onActivityCreated before initData reads it; 1.0 applies only until then.
	 */
	private float mDensity = 1.0f;
	private CompoundButton.OnCheckedChangeListener mOnCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {

		@Override
		public void onCheckedChanged(CompoundButton buttonView,
				boolean isChecked) {
			// Checking one radio button unchecks another, which fires this callback twice; only
			// the newly checked button triggers a mode change and refresh.
			if (!isChecked)
				return;

			switch (buttonView.getId()) {
			case R.id.radioButtonDay:
				m_chartUtil.setMode(CHART_MODE.DAY);
				break;
			case R.id.radioButtonWeek:
				m_chartUtil.setMode(CHART_MODE.WEEK);
				break;
			case R.id.radioButtonMonth:
				m_chartUtil.setMode(CHART_MODE.MONTH);
				break;
			}

			// The spinner gets a fresh label list for the new mode, so the refresh below reads a
			// label in the matching format.
			mSpinnerHistoryType.setAdapter(m_chartUtil.getAdapter());
			doRefresh();
		}
	};

	@Override
	public void onRefresh(View view) {
		// The view argument is not used; a manual refresh behaves like every other refresh.
		doRefresh();
	}

	private void doRefresh() {
		// A new call cancels the running task, so only the latest refresh updates the chart.
		// onPostExecute or onCancelled clears the field.
		if (mRefreshTask != null)
			mRefreshTask.cancel(false);
		{
			// true makes the task show the progress dialog before it starts and dismiss it when it
			// finishes normally.
			mRefreshTask = new RefreshTask(this, true);
			// doInBackground does not read this argument.
			mRefreshTask.execute(AccountManager.getInstance().getId());
		}
	}

	/**
	 * Static nested class that holds the fragment only through a WeakReference, so a pending task
	 * does not keep a destroyed fragment alive; each callback returns early once the fragment is
	 * gone.
	 */
	private static class RefreshTask extends
			AsyncTask<String, Integer, DisplayData> {
		private final WeakReference<MeterChartFragment> mWeakFragment;
		boolean mbShowProgressbar = false;

		RefreshTask(MeterChartFragment activity, boolean bShowProgressbar) {
			mWeakFragment = new WeakReference<MeterChartFragment>(activity);
			mbShowProgressbar = bShowProgressbar;
		}

		@Override
		protected void onPreExecute() {
			final MeterChartFragment fragment = mWeakFragment.get();
			if (fragment == null)
				return;

			// Runs on the UI thread before doInBackground starts.
			if (mbShowProgressbar)
				ZenDialogHelp.showProgressDialog(fragment.getActivity(),
						fragment.mDlgProgress, R.string.Please_wait);

		}

		@Override
		protected DisplayData doInBackground(String... args) {
			final MeterChartFragment fragment = mWeakFragment.get();
			if (fragment == null)
				return null;

			// Cancellation is checked only here, before any network work; a task cancelled later
			// still does every fetch, but AsyncTask then delivers its result to onCancelled
			// instead of onPostExecute.
			if (isCancelled()) {
				if (fragment.mRefreshTask == this)
					fragment.mRefreshTask = null;
				return null;
			}

			// DisplayData is an inner class, so it must be created through the fragment instance.
			DisplayData displayData = fragment.new DisplayData();

			// today
			Calendar daycalendar = Calendar.getInstance();
			// Today's range runs from local 00:00:00 to 23:59:59, written in GMT; in a UTC+8 zone,
			// local midnight becomes 16:00:00 GMT on the previous date.
			daycalendar.set(Calendar.HOUR_OF_DAY, 0);
			daycalendar.set(Calendar.MINUTE, 0);
			daycalendar.set(Calendar.SECOND, 0);
			daycalendar.set(Calendar.MILLISECOND, 0);
			String startdaytime = GMT_FORMATTER.format(new Date(daycalendar
					.getTimeInMillis()));

			daycalendar.set(Calendar.HOUR_OF_DAY, 23);
			daycalendar.set(Calendar.MINUTE, 59);
			daycalendar.set(Calendar.SECOND, 59);
			daycalendar.set(Calendar.MILLISECOND, 00);
			String enddaytime = GMT_FORMATTER.format(new Date(daycalendar
					.getTimeInMillis()));

			// NONE mode never returns a cached value, so today's total is always fetched; "0" is
			// returned when no usable entry comes back.
			displayData.usageToday = fragment.getUsagePower(CHART_MODE.NONE,
					startdaytime, enddaytime, "0");

			// this month
			Calendar monthcalendar = Calendar.getInstance();
			// The month range starts at local midnight on the first day of the month.
			monthcalendar.set(Calendar.DATE, 1);
			monthcalendar.set(Calendar.HOUR_OF_DAY, 0);
			monthcalendar.set(Calendar.MINUTE, 0);
			monthcalendar.set(Calendar.SECOND, 0);
			monthcalendar.set(Calendar.MILLISECOND, 0);
			String startmonthtime = GMT_FORMATTER.format(new Date(monthcalendar
					.getTimeInMillis()));

			monthcalendar.set(Calendar.DAY_OF_WEEK_IN_MONTH, 1);
			monthcalendar.set(Calendar.HOUR_OF_DAY, 0);
			monthcalendar.set(Calendar.MINUTE, 0);
			monthcalendar.set(Calendar.SECOND, 0);
			monthcalendar.set(Calendar.MILLISECOND, 0);
			// One month ahead minus one second gives the month's last second; a start on the 1st
			// of March ends on March 31 at 23:59:59.
			monthcalendar.add(Calendar.MONTH, 1);
			monthcalendar.add(Calendar.SECOND, -1);
			String endmonthtime = GMT_FORMATTER.format(new Date(monthcalendar
					.getTimeInMillis()));

			displayData.usageMonth = fragment.getUsagePower(CHART_MODE.NONE,
					startmonthtime, endmonthtime, "0");

			// getHistoryW always returns one array, possibly empty, so get(0) below is the single
			// chart series.
			displayData.values = fragment.getHistoryW();
			// Starting at 0.01 keeps the y axis above zero when every value is 0, and values equal
			// to Double.MAX_VALUE are skipped.
			double ymax = 0.01;
			for (int i = 0; i < displayData.values.get(0).length; i++) {
				if (displayData.values.get(0)[i] != Double.MAX_VALUE) {
					if (displayData.values.get(0)[i] > ymax)
						ymax = displayData.values.get(0)[i];
				}
			}
			// Adds 50% headroom above the tallest value: a peak of 4.2 gives an axis maximum of
			// 6.3.
			displayData.YAxisMax = ymax * 1.5;

			return displayData;
		}

		@Override
		protected void onCancelled(DisplayData result) {
			// Called instead of onPostExecute for a cancelled task; it does not touch the views.
			super.onCancelled();

			final MeterChartFragment fragment = mWeakFragment.get();
			if (fragment == null)
				return;

			// A newer task may already be stored in the field; only this task's own reference is
			// cleared.
			if (fragment.mRefreshTask == this)
				fragment.mRefreshTask = null;

		}

		@Override
		protected void onPostExecute(DisplayData result) {
			final MeterChartFragment fragment = mWeakFragment.get();
			if (fragment == null)
				return;

			// A null result means the fragment was gone or the task was cancelled at the start;
			// the views are then left unchanged.
			if (result != null)
				fragment.updateUI(result);

			if (mbShowProgressbar)
				ZenDialogHelp.DestroyProgressDialog(fragment.mDlgProgress);

			// Clears the field whether or not a result arrived, so the next doRefresh has nothing
			// to cancel.
			fragment.mRefreshTask = null;
		}

		@SuppressWarnings("unused")
		private void test(int count) {
			final MeterChartFragment fragment = mWeakFragment.get();
			if (fragment == null)
				return;

			String line = "";

			Random r = new Random();
			final int endofyear = 2017;

			ArrayList<double[]> result = new ArrayList<double[]>();
			String selectedDateString = fragment.mSpinnerHistoryType
					.getSelectedItem().toString();
			List<Double> list = new ArrayList<Double>();

			Log.d("debug", "測試第 " + String.valueOf(count) + " 回");

			long time1 = System.currentTimeMillis();
			DateFormat dateformat = new SimpleDateFormat("yyyy/MM/dd",
					Locale.US);
			String randomsday = "";
			try {

				int tenormin = r.nextInt(1);
				randomsday = String.format(Locale.US, "%d/%d/%d", endofyear,
						10 + tenormin, r.nextInt(31 - tenormin) + 1);
				Date selectedDate = dateformat.parse(randomsday);
				for (int i = 0; i < 24; i++) {
					String starttime = fragment
							.getFullHour(selectedDate, i);
					String endttime = fragment.getFullHour(
							selectedDate, i + 1);

					list.add(Double.parseDouble(fragment.getUsagePower(
							CHART_MODE.DAY, starttime, endttime, "0")));
				}
			} catch (ParseException e) {
				e.printStackTrace();
			}
			long time2 = System.currentTimeMillis() - time1;

			if (time2 > 10000)
				line = "*";
			if (time2 > 100000)
				line = "**";
			if (time2 > 1000000)
				line = "***";
			if (time2 < 10000)
				line = "";

			Log.d("debug", "下方時間(日)讀取 " + randomsday + " 花費:"
					+ String.valueOf(time2) + line);

			long time3 = System.currentTimeMillis();
			dateformat = new SimpleDateFormat("yyyy/MM/dd", Locale.US);
			try {

				int tenormin = r.nextInt(1);
				randomsday = String.format(Locale.US, "%d/%d/%d", endofyear,
						10 + tenormin, r.nextInt(31 - tenormin) + 1);
				Date selectedDate = dateformat.parse(randomsday);
				for (int i = 0; i < 7; i++) {
					String starttime = fragment
							.getFullDay(selectedDate, i, false);
					String endttime = fragment.getFullDay(selectedDate, i + 1,
							true);

					list.add(Double.parseDouble(fragment.getUsagePower(
							CHART_MODE.WEEK, starttime, endttime, "0")));
				}
			} catch (ParseException e) {
				e.printStackTrace();
			}
			long time4 = System.currentTimeMillis() - time3;

			if (time4 > 10000)
				line = "*";
			if (time4 > 100000)
				line = "**";
			if (time4 > 1000000)
				line = "***";
			if (time4 < 10000)
				line = "";

			Log.d("debug", "下方時間(週)讀取 " + randomsday + "後七天 花費:"
					+ String.valueOf(time4) + line);

			long time5 = System.currentTimeMillis();
			dateformat = new SimpleDateFormat("yyyy/M", Locale.US);

			try {

				randomsday = String.format(Locale.US, "%d/%d/%d", endofyear,
						r.nextInt(12) + 1, 1);
				Date selectedDate = dateformat.parse(randomsday);
				for (int i = 0; i < 6; i++) {
					String starttime = fragment.getFullMonth(
							selectedDate, i, false);
					String endttime = fragment.getFullMonth(selectedDate, i + 1,
							true);

					list.add(Double.parseDouble(fragment.getUsagePower(
							CHART_MODE.MONTH, starttime, endttime, "0")));
				}
			} catch (ParseException e) {
				e.printStackTrace();
			}

			long time6 = System.currentTimeMillis() - time5;

			if (time6 > 10000)
				line = "*";
			if (time6 > 100000)
				line = "**";
			if (time6 > 1000000)
				line = "***";
			if (time6 < 10000)
				line = "";

			Log.d("debug", "下方時間(月)讀取 " + randomsday + "後六個月 花費:"
					+ String.valueOf(time6) + line);

			long time7 = System.currentTimeMillis();
			result.add(fragment.List2DooubleArray(list));

			// today
			Calendar calendar = Calendar.getInstance();
			calendar.set(Calendar.HOUR_OF_DAY, 0);
			calendar.set(Calendar.MINUTE, 0);
			calendar.set(Calendar.SECOND, 0);
			calendar.set(Calendar.MILLISECOND, 0);
			String time_interval_begin = GMT_FORMATTER.format(new Date(calendar
					.getTimeInMillis()));
			calendar.set(Calendar.HOUR_OF_DAY, 23);
			calendar.set(Calendar.MINUTE, 59);
			calendar.set(Calendar.SECOND, 59);
			calendar.set(Calendar.MILLISECOND, 00);
			String time_interval_end = GMT_FORMATTER.format(new Date(calendar
					.getTimeInMillis()));

			fragment.getUsagePower(CHART_MODE.NONE,
					time_interval_begin, time_interval_end, "0");
			long time8 = System.currentTimeMillis() - time7;

			if (time8 > 10000)
				line = "*";
			if (time8 > 100000)
				line = "**";
			if (time8 > 1000000)
				line = "***";
			if (time8 < 10000)
				line = "";

			Log.d("debug", "上方時間(日)讀取 今日 花費:" + String.valueOf(time8)
					+ line);

			// this month

			long time9 = System.currentTimeMillis();

			Calendar functioncal = Calendar.getInstance();

			functioncal.set(Calendar.DATE, 1);
			functioncal.set(Calendar.HOUR_OF_DAY, 0);
			functioncal.set(Calendar.MINUTE, 0);
			functioncal.set(Calendar.SECOND, 0);
			functioncal.set(Calendar.MILLISECOND, 0);

			time_interval_begin = GMT_FORMATTER.format(new Date(functioncal
					.getTimeInMillis()));
			functioncal.set(Calendar.DAY_OF_WEEK_IN_MONTH, 1);
			functioncal.set(Calendar.HOUR_OF_DAY, 0);
			functioncal.set(Calendar.MINUTE, 0);
			functioncal.set(Calendar.SECOND, 0);
			functioncal.set(Calendar.MILLISECOND, 0);
			functioncal.add(Calendar.MONTH, 1);
			functioncal.add(Calendar.SECOND, -1);
			time_interval_end = GMT_FORMATTER.format(new Date(functioncal
					.getTimeInMillis()));

			fragment.getUsagePower(CHART_MODE.NONE,
					time_interval_begin, time_interval_end, "0");
			long time10 = System.currentTimeMillis() - time9;

			if (time10 >= 10000)
				line = "*";
			if (time10 > 100000)
				line = "**";
			if (time10 > 1000000)
				line = "***";
			if (time10 < 10000)
				line = "";

			Log.d("debug", "上方時間(月)讀取 本月 花費:" + String.valueOf(time10)
					+ line);

		}

	}

	private void initView() {
		// Views are found through the activity, so the fragment's layout must already be attached,
		// which holds by the time onActivityCreated runs.
		mDlgProgress = new ProgressDialog(getActivity());
		mTextViewToday = (TextView) getActivity().findViewById(
				R.id.textViewToday);

		mSpinnerHistoryType = (Spinner) getActivity().findViewById(
				R.id.spinnerHistoryType);

		mUsageToday = (TextView) getActivity().findViewById(
				R.id.txt_usage_today);
		mUsageMonth = (TextView) getActivity()
				.findViewById(R.id.txt_usage_month);
		mRadioDay = (RadioButton) getActivity().findViewById(
				R.id.radioButtonDay);
		mRadioWeek = (RadioButton) getActivity().findViewById(
				R.id.radioButtonWeek);
		mRadioMonth = (RadioButton) getActivity().findViewById(
				R.id.radioButtonMonth);
	}

	private void initData() {

		// The header shows today's date in the device's zone and locale, independent of the
		// spinner selection.
		mTextViewToday.setText(getTodayText());
		mSpinnerHistoryType.setAdapter(m_chartUtil.getAdapter());

		mChartTitle = new String[] { "Power" };

		for (int i = 0; i < mChartTitle.length; i++) {
			mX_Axis.add(new double[] { 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12 });
		}

		// One colour gives one series renderer, matching the single chart title.
		mRenderer = buildRenderer(new int[] { Color.parseColor("#2BCEFF") },
				new PointStyle[] { PointStyle.CIRCLE });

		// Each series draws filled points with its value printed above it; the value text scales
		// with mDensity, while line width and label spacing stay fixed.
		int length = mRenderer.getSeriesRendererCount();
		for (int i = 0; i < length; i++) {
			((XYSeriesRenderer) mRenderer.getSeriesRendererAt(i))
					.setFillPoints(true);
			((XYSeriesRenderer) mRenderer.getSeriesRendererAt(i))
					.setDisplayChartValues(true);
			((XYSeriesRenderer) mRenderer.getSeriesRendererAt(i))
					.setChartValuesTextSize(20 * mDensity);
			((XYSeriesRenderer) mRenderer.getSeriesRendererAt(i))
					.setDisplayChartValuesDistance((int) 30);
			((XYSeriesRenderer) mRenderer.getSeriesRendererAt(i))
					.setLineWidth(5);

		}

		mRenderer.setApplyBackgroundColor(true);
		mRenderer.setBackgroundColor(Color.WHITE);
		mRenderer.setMarginsColor(Color.WHITE);
		mRenderer.setAxisTitleTextSize((float) (24 * mDensity));
		mRenderer.setLabelsTextSize((float) (15 * mDensity));
		mRenderer.setLegendTextSize((float) (15 * mDensity));
		// 圖上下左右邊留白
		mRenderer.setMargins(new int[] { (int) (20 * mDensity),
				(int) (50 * mDensity), (int) (20 * mDensity),
				(int) (20 * mDensity) }); // { top, left, bottom, right }
		mRenderer.setPointSize((float) (5 * mDensity));
		mRenderer.setBarWidth(10);

		// The y range starts at 0..0; updateUI replaces the maximum with the computed YAxisMax
		// before the first chart is drawn.
		setChartSettings(mRenderer, "", "", getActivity().getString(R.string.unit_usage),
				0, 13, 0, 0, Color.LTGRAY, Color.LTGRAY);

		// Automatic numeric labels are off here; getX_Axis turns x labels back on per mode.
		mRenderer.setXLabels(0);
		mRenderer.setYLabels(0);

		mRenderer.setShowGrid(true);
		mRenderer.setXLabelsAlign(Paint.Align.LEFT);
		mRenderer.setYLabelsAlign(Paint.Align.LEFT);
		mRenderer.setZoomButtonsVisible(false);
		// Only horizontal panning and no zoom, so the user scrolls along the x axis within the pan
		// limits that getX_Axis sets.
		mRenderer.setPanEnabled(true, false);
		mRenderer.setZoomEnabled(false, false);
		mRenderer.setShowLegend(false);

	}

	private String getTodayText() {
		Calendar c = Calendar.getInstance();
		c.setTimeZone(TimeZone.getDefault()); // 設為自己時區
		// Calendar.MONTH is zero-based and so indexes getMonths() directly; MONTH 2 and day 5 give
		// the locale's name for March followed by " 5" and the day suffix string.
		int month = c.get(Calendar.MONTH);// 0~11
		int day = c.get(Calendar.DAY_OF_MONTH);// 1~31
		DateFormatSymbols dfs = DateFormatSymbols.getInstance();
		String[] months = dfs.getMonths();
		return months[month] + " " + day + getActivity().getString(R.string.day);
	}

	private void initListener() {

		// All three radio buttons share one listener, which switches on the button id.
		mRadioDay.setOnCheckedChangeListener(mOnCheckedChangeListener);
		mRadioWeek.setOnCheckedChangeListener(mOnCheckedChangeListener);
		mRadioMonth.setOnCheckedChangeListener(mOnCheckedChangeListener);
		mSpinnerHistoryType
				.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
					// Any new spinner selection reloads the chart for that period.
					public void onItemSelected(AdapterView<?> parent,
							View view, int position, long id) {
						doRefresh();
					}

					public void onNothingSelected(AdapterView<?> parent) {

					}
				});

	}

	@Override
	public void onResume() {
		super.onResume();

		// Data reloads every time the fragment returns to the foreground, not only on first
		// display.
		doRefresh();
	}

	/** 取用電資料 */
	private String getUsagePower(CHART_MODE mode, String starttime,
			String endtime, String default_value) {
		// true when the interval has already ended, so a cached value may be used
		boolean bForceDownUpdate = false;
		// Returns usage for [starttime, endtime] as formatted text: first the cache, then the
		// cloud, and finally default_value when the cloud gives no single usable entry.
		String table_name = "";
		// For DAY, WEEK and MONTH the flag is true only when the interval has ended before the
		// current hour, day or month start; NONE leaves it false, so such values are always
		// fetched and cached with the unfinished marker.
		switch (mode) {
		case NONE:
			table_name = Readt_Table_Electro;
			break;
		case DAY:
			bForceDownUpdate = !IsForceDownHourCloud(endtime);
			table_name = Readt_Table_ElectroHour;
			break;
		case WEEK:
			bForceDownUpdate = !IsForceDownDayCloud(endtime);
			table_name = Readt_Table_ElectroDay;
			break;
		case MONTH:
			bForceDownUpdate = !IsForceMonthDayCloud(endtime);
			table_name = Readt_Table_ElectroMonth;
			break;
		}

		// The cache table name follows the enum constant's name, such as "MeterDAY", so each mode
		// has its own cache table.
		String datatable_name = "Meter" + mode;

		String power = "";

		try {
			power = RemoteDatastore.get().getStatistic(datatable_name, mEui64,
					"1794", "0", starttime, endtime);
		} catch (NullPointerException e) {
			// After a failed cache lookup, power stays empty and the flag is cleared, so the code
			// falls through to the cloud request.
			bForceDownUpdate = false;
		}

		// A cached value is used only for a finished interval that is neither the marker nor empty
		// and that parses to a positive number; a cached "0" is fetched again, and a non-numeric
		// cached value returns "N/A".
		if (bForceDownUpdate
				&& !power.equals(ThisTimeUnfinish)
				&& power.length() > 0) {
			try {
				if (Float.parseFloat(power) > 0)
					return power;
			} catch (NumberFormatException e) {
				return "N/A";
			}
		}

		String cloud_data = BrireRiaHelp.getPowerWait(gatewayid, mZbDeviceId, mEui64,
				starttime, endtime, table_name);
		// No cloud response yields default_value, and nothing is written to the cache.
		if (cloud_data == null)
			return default_value;

		JSONObject obj;
		try {
			JSONObject jobject = new JSONObject(cloud_data);
			JSONArray json_data = jobject.getJSONArray("entries");

			// Exactly one aggregated entry is expected; zero or several yield default_value.
			if (json_data.length() != 1)
				return default_value;

			obj = json_data.getJSONObject(0);

			power = default_value;
			// When both fields are null, power stays default_value and goes through the scaling
			// below.
			if (!obj.isNull("SUM_AttributeValue")
					|| !obj.isNull("AttributeValue_AVG")) {
				if (table_name.equals(Readt_Table_Electro))
					power = obj.getString("SUM_AttributeValue");
				else
					power = obj.getString("AttributeValue_AVG");
			}
		} catch (JSONException e) {
			return default_value;
		}

		try {
			try {// 整數數值
				// Integer values are divided by 1000: SUM "2500" gives 2.5; for the other tables
				// AVG "1500" with COUNT "4" gives 1.5 * 4 = "6"; "#.###" keeps at most three
				// decimals and drops trailing zeros.
				float value = (float) Long.parseLong(power) / 1000;
				if (!table_name.equals(Readt_Table_Electro)) {
					value *= (float) Long.parseLong(obj
							.getString("AttributeValue_COUNT"));
				}
				power = new DecimalFormat("#.###").format(value);
			} catch (NumberFormatException e) {
				try {// 數值字串
					// Decimal strings are also scaled down by 1000: SUM "2500.5" gives 2.501. For
					// the other tables the value is multiplied by the count: AVG "1500.5" with
					// COUNT "4" gives 1500.5 / 1000 * 4 = "6.002".
					float value = Float.parseFloat(power) / 1000;
					if (!table_name.equals(Readt_Table_Electro)) {
						value *= (float) Long.parseLong(obj
								.getString("AttributeValue_COUNT"));
					}
					power = new DecimalFormat("#.###").format(value);
				} catch (NumberFormatException e2) {
					power = "N/A";
				}
			}
			// Finished intervals cache the formatted value; unfinished ones cache the marker so a
			// later call fetches them again.
			if (bForceDownUpdate)
				RemoteDatastore.get().insertStatistic(datatable_name, mEui64,
						"1794", "0", starttime, endtime, power);
			else
				RemoteDatastore.get().insertStatistic(datatable_name, mEui64,
						"1794", "0", starttime, endtime, ThisTimeUnfinish);
		} catch (JSONException e) {
			// no count available: return the raw value without caching it
		}

		return power;
	}

	boolean IsForceDownHourCloud(String date) {// Hour
		// Returns true while the interval is unfinished, meaning its end lies after the start of
		// the current hour; an unparsable end also returns true.
		Calendar functioncal = Calendar.getInstance();
		functioncal.set(Calendar.MINUTE, 0);
		functioncal.set(Calendar.SECOND, 0);
		functioncal.set(Calendar.MILLISECOND, 0);
		// Both strings are parsed back with a default-zone formatter, which shifts them by the
		// same amount, so comparing them gives the same order as comparing the GMT times.
		String nowtime = GMT_FORMATTER.format(new Date(functioncal
				.getTimeInMillis()));

		final DateFormat GMT_FORMATTER_HOUR = new SimpleDateFormat(
				"yyyy-MM-dd HH:mm:ss", Locale.US);
		try {
			Date end_day = GMT_FORMATTER_HOUR.parse(date);
			Date now_day = GMT_FORMATTER_HOUR.parse(nowtime);

			// With the time at 14:35 the hour start is 14:00: an interval ending at 15:00 gives
			// true, and one ending exactly at 14:00 gives false, because the comparison is strict.
			return now_day.getTime() < end_day.getTime();
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return true;
	}

	boolean IsForceDownDayCloud(String date) {// Day
		// Same test as the hourly one, but measured against today's local midnight.
		Calendar functioncal = Calendar.getInstance();
		functioncal.set(Calendar.HOUR_OF_DAY, 0);
		functioncal.set(Calendar.MINUTE, 0);
		functioncal.set(Calendar.SECOND, 0);
		functioncal.set(Calendar.MILLISECOND, 0);
		String nowtime = GMT_FORMATTER.format(new Date(functioncal
				.getTimeInMillis()));

		final DateFormat GMT_FORMATTER_HOUR = new SimpleDateFormat(
				"yyyy-MM-dd HH:mm:ss", Locale.US);
		try {
			Date end_day = GMT_FORMATTER_HOUR.parse(date);
			Date now_day = GMT_FORMATTER_HOUR.parse(nowtime);

			return now_day.getTime() < end_day.getTime();
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return true;
	}

	boolean IsForceMonthDayCloud(String date) {// Month
		// Same test measured against local midnight on the first day of the current month.
		Calendar functioncal = Calendar.getInstance();
		functioncal.set(Calendar.DATE, 1);
		functioncal.set(Calendar.HOUR_OF_DAY, 0);
		functioncal.set(Calendar.MINUTE, 0);
		functioncal.set(Calendar.SECOND, 0);
		functioncal.set(Calendar.MILLISECOND, 0);
		String nowtime = GMT_FORMATTER.format(new Date(functioncal
				.getTimeInMillis()));

		final DateFormat GMT_FORMATTER_HOUR = new SimpleDateFormat(
				"yyyy-MM-dd HH:mm:ss", Locale.US);
		try {
			Date end_day = GMT_FORMATTER_HOUR.parse(date);
			Date now_day = GMT_FORMATTER_HOUR.parse(nowtime);

			return now_day.getTime() < end_day.getTime();
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return true;
	}


	// 取Hour傳給Day
	String getFullHour(Date date, int hour) {
		// Start of the given hour on the date's day, as a GMT string; hour 24 rolls over to the
		// next midnight, so (d, 23) and (d, 24) bound the last hour of the day.
		Calendar functioncal = Calendar.getInstance();
		functioncal.setTime(date);
		functioncal.set(Calendar.HOUR_OF_DAY, hour);
		functioncal.set(Calendar.MINUTE, 0);
		functioncal.set(Calendar.SECOND, 0);
		functioncal.set(Calendar.MILLISECOND, 0);
		return GMT_FORMATTER.format(new Date(functioncal.getTimeInMillis()));
	}

	// 取Day傳給Week
	String getFullDay(Date date, int offsetday, boolean bend) {
		// Local midnight offsetday days after the date; with bend it moves back one second, so
		// getFullDay(d, i + 1, true) is the last second of day i.
		Calendar functioncal = Calendar.getInstance();
		functioncal.setTime(date);
		functioncal.add(Calendar.DAY_OF_MONTH, offsetday);
		functioncal.set(Calendar.HOUR_OF_DAY, 0);
		functioncal.set(Calendar.MINUTE, 0);
		functioncal.set(Calendar.SECOND, 0);
		functioncal.set(Calendar.MILLISECOND, 0);
		if (bend)
			functioncal.add(Calendar.SECOND, -1);

		return GMT_FORMATTER.format(new Date(functioncal.getTimeInMillis()));
	}

	// 取Day傳給Month
	String getFullMonth(Date date, int offsetmonth, boolean bend) {
		// First local midnight of the month offsetmonth months after the date; for a January
		// start, offset 0 gives January 1 00:00:00, and offset 1 with bend gives January 31
		// 23:59:59.
		Calendar functioncal = Calendar.getInstance();
		functioncal.setTime(date);
		functioncal.add(Calendar.MONTH, offsetmonth);
		functioncal.set(Calendar.DATE, 1);
		functioncal.set(Calendar.HOUR_OF_DAY, 0);
		functioncal.set(Calendar.MINUTE, 0);
		functioncal.set(Calendar.SECOND, 0);
		functioncal.set(Calendar.MILLISECOND, 0);
		if (bend)
			functioncal.add(Calendar.SECOND, -1);

		return GMT_FORMATTER.format(new Date(functioncal.getTimeInMillis()));
	}

	private double[] List2DooubleArray(List<Double> list) {
		// Unboxes each value into a primitive array of the same length, as XYSeries needs.
		double[] r = new double[list.size()];
		for (int x = 0; x < r.length; x++)
			r[x] = list.get(x);
		return r;
	}

	private ArrayList<double[]> getHistoryW() {
		// history 數值
		ArrayList<double[]> result = new ArrayList<double[]>();

		// Spinner labels come from ChartUtil in the format of the checked mode: "yyyy/MM/dd" for
		// day, "yyyy/MM/dd - MM/dd" for week and "yyyy/M - N" for half-year.
		String selectedDateString = mSpinnerHistoryType.getSelectedItem()
				.toString();
		List<Double> list = new ArrayList<Double>();

		if (mRadioDay.isChecked()) {
			DateFormat dateformat = new SimpleDateFormat("yyyy/MM/dd",
					Locale.US);
			try {
				Date selectedDate = dateformat.parse(selectedDateString);
				// 24 hourly slots; unfinished slots use NONE mode so the cache is bypassed and the
				// current hour is always fetched fresh.
				for (int i = 0; i < 24; i++) {
					String starttime = getFullHour(selectedDate, i);
					String endttime = getFullHour(selectedDate, i + 1);

					if(IsForceDownHourCloud(endttime))
						list.add(Double.parseDouble(getUsagePower(CHART_MODE.NONE, starttime,
							endttime, "0")));	// 火線型圖 最後一個數字要重新下資料
					else
						list.add(Double.parseDouble(getUsagePower(CHART_MODE.DAY, starttime,
							endttime, "0")));
				}
			} catch (ParseException e) {
				// A parse or number failure stops the loop, leaving a shorter list that still
				// becomes the single series.
				e.printStackTrace();
			} catch (NumberFormatException e) {
				e.printStackTrace();
			}
		} else if(mRadioWeek.isChecked()) {
			// Only the start date before " - " is parsed, and seven consecutive days follow from
			// it.
			int offsetStart = selectedDateString.indexOf(" - ");
			selectedDateString = selectedDateString.substring(0, offsetStart);
			DateFormat dateformat = new SimpleDateFormat("yyyy/MM/dd",
					Locale.US);
			try {
				Date selectedDate = dateformat.parse(selectedDateString);
				for (int i = 0; i < 7; i++) {
					String starttime = getFullDay(selectedDate, i, false);
					String endttime = getFullDay(selectedDate, i + 1, true);

					if(IsForceDownDayCloud(endttime))
						list.add(Double.parseDouble(getUsagePower(CHART_MODE.NONE, starttime,
								endttime, "0")));
					else
						list.add(Double.parseDouble(getUsagePower(CHART_MODE.WEEK, starttime,
								endttime, "0")));
				}
			} catch (ParseException e) {
				e.printStackTrace();
			} catch (NumberFormatException e) {
				e.printStackTrace();
			}
		} else if (mRadioMonth.isChecked()) {
			int offsetStart = selectedDateString.indexOf(" - ");
			// The text before " - " is "yyyy/M", the first month of a six-month block.
			selectedDateString = selectedDateString.substring(0, offsetStart);
			DateFormat dateformat = new SimpleDateFormat("yyyy/M", Locale.US);

			try {
				Date selectedDate = dateformat.parse(selectedDateString);
				for (int i = 0; i < 6; i++) {
					String starttime = getFullMonth(selectedDate, i, false);
					String endttime = getFullMonth(selectedDate, i + 1, true);

					if(IsForceDownDayCloud(endttime))
						list.add(Double.parseDouble(getUsagePower(CHART_MODE.NONE, starttime,
								endttime, "0")));
					else
						list.add(Double.parseDouble(getUsagePower(CHART_MODE.MONTH, starttime,
								endttime, "0")));
				}
			} catch (ParseException e) {
				e.printStackTrace();
			} catch (NumberFormatException e) {
				e.printStackTrace();
			}
		}

		// Always exactly one array is added, even when it is empty, because doInBackground reads
		// index 0.
		result.add(List2DooubleArray(list));

		return result;
	}

	protected XYMultipleSeriesDataset buildDataset(String[] titles,
			List<double[]> xValues, List<double[]> yValues) {
		XYMultipleSeriesDataset dataset = new XYMultipleSeriesDataset();
		addXYSeries(dataset, titles, xValues, yValues, 0);
		return dataset;
	}

	/**
	 * Series i pairs xValues[i][k] with yValues[i][k] for each k within the y array, so every x
	 * array must be at least as long as its y array.
	 */
	public void addXYSeries(XYMultipleSeriesDataset dataset, String[] titles,
			List<double[]> xValues, List<double[]> yValues, int scale) {
		int length = titles.length;
		for (int i = 0; i < length; i++) {
			XYSeries series = new XYSeries(titles[i], scale);
			double[] xV = xValues.get(i);
			double[] yV = yValues.get(i);
			int seriesLength = yV.length;
			for (int k = 0; k < seriesLength; k++) {
				series.add(xV[k], yV[k]);
			}
			dataset.addSeries(series);
		}
	}

	protected XYMultipleSeriesRenderer buildRenderer(int[] colors,
			PointStyle[] styles) {
		XYMultipleSeriesRenderer renderer = new XYMultipleSeriesRenderer();
		setRenderer(renderer, colors, styles);
		return renderer;
	}

	protected void setRenderer(XYMultipleSeriesRenderer renderer, int[] colors,
			PointStyle[] styles) {
		// One series renderer per colour; styles must have at least as many entries as colors.
		int length = colors.length;
		for (int i = 0; i < length; i++) {
			XYSeriesRenderer r = new XYSeriesRenderer();
			r.setColor(colors[i]);
			r.setPointStyle(styles[i]);

			renderer.addSeriesRenderer(r);
		}
	}

	protected void setChartSettings(XYMultipleSeriesRenderer renderer,
			String title, String xTitle, String yTitle, double xMin,
			double xMax, double yMin, double yMax, int axesColor,
			int labelsColor) {
		// Applies titles, axis ranges and colours in one call; initData passes empty chart and x
		// titles.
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
	 * NONE is used for the text totals and to bypass the cache; DAY, WEEK and MONTH follow the
	 * radio buttons.
	 */
	protected enum CHART_MODE {
		NONE, DAY, WEEK, MONTH
	}

	/**
	 * Inner class that reads the fragment's renderer and spinner, so getX_Axis works only after
	 * initView and initData have run.
	 */
	private class ChartUtil {
		private CHART_MODE m_chartMode = CHART_MODE.DAY;

		public ChartUtil() {

		}

		public CHART_MODE getMode() {
			return m_chartMode;
		}

		public void setMode(CHART_MODE mode) {
			m_chartMode = mode;
		}

		private ArrayList<String> getDayData() {
			ArrayList<String> result = new ArrayList<String>();

			Calendar calendar = Calendar.getInstance();
			calendar.setTimeZone(TimeZone.getDefault());

			int min = calendar.getActualMinimum(Calendar.DATE);
			int date = calendar.get(Calendar.DATE);

			DateFormat dateformat = new SimpleDateFormat("yyyy/MM/dd", Locale.US);
			dateformat.setTimeZone(TimeZone.getDefault());

			// Adds one label per day for 365 days, starting today and stepping back, so the newest
			// date comes first and is selected by default.
			for (int i = 0; i < 365; i++) { // 產年資料
				result.add(dateformat.format(new Date(calendar
						.getTimeInMillis())));
				calendar.add(Calendar.DAY_OF_YEAR, -1);
			}

			while (date >= min) {
				calendar.set(Calendar.DATE, date);
				result.add(dateformat.format(new Date(calendar
						.getTimeInMillis())));
				date--;
			}

			return result;
		}

		private ArrayList<String> getWeekData() {
			ArrayList<String> result = new ArrayList<String>();

			Calendar calendar = Calendar.getInstance();
			calendar.setTimeZone(TimeZone.getDefault());
			DateFormat dateformat = new SimpleDateFormat("yyyy/MM/dd", Locale.US);
			dateformat.setTimeZone(TimeZone.getDefault());

			// Each label is a seven-day range ending on the current cursor day: an end on 03/14
			// gives "yyyy/03/08 - 03/14", and the cursor then moves to 03/07 for the next label;
			// this produces 52 labels.
			for (int i = 0; i < 52; i++) {
				int currentMonth = calendar.get(Calendar.MONTH) + 1;
				int currentDay = calendar.get(Calendar.DATE);

				calendar.add(Calendar.DAY_OF_YEAR, -6);
				result.add(dateformat.format(new Date(calendar
						.getTimeInMillis()))
						+ " - "
						+ String.format(Locale.US, "%02d/%02d", currentMonth, currentDay));
				calendar.add(Calendar.DAY_OF_YEAR, -1);
			}

			return result;
		}

		private ArrayList<String> getMonthData() {
			ArrayList<String> result = new ArrayList<String>();

			Calendar calendar = Calendar.getInstance();
			calendar.setTimeZone(TimeZone.getDefault());

			// Starts at a fixed January and steps six months at a time while the block start is
			// before now.
			calendar.set(Calendar.YEAR, 2015);
			calendar.set(Calendar.MONTH, 0);
			calendar.set(Calendar.DATE, 1);
			Date today = new Date();

			DateFormat dateformat = new SimpleDateFormat("yyyy/M", Locale.US);
			while (today.after(calendar.getTime())) {

				// N is the zero-based month plus 6, so a January block reads "…/1 - 6" and a July
				// block reads "…/7 - 12"; getX_Axis relies on the trailing "6".
				result.add(dateformat.format(new Date(calendar
						.getTimeInMillis()))
						+ " - "
						+ String.format(Locale.US, "%d", (calendar.get(Calendar.MONTH) + 6)));
				calendar.add(Calendar.MONTH, 6);
			}

			// Newest block first, so the default selection is the current half-year.
			Collections.reverse(result); // 反轉排序 新->舊

			return result;
		}

		public ArrayAdapter<?> getAdapter() {
			ArrayList<String> list = new ArrayList<String>();
			// NONE mode is never set by the radio buttons; for it the list stays empty.
			switch (m_chartMode) {
			case DAY:
				list = getDayData();
				break;
			case WEEK:
				list = getWeekData();
				break;
			case MONTH:
				list = getMonthData();
				break;
			}

			return new ArrayAdapter<Object>(getActivity(),
					android.R.layout.simple_spinner_item, list.toArray());
		}

		public List<double[]> getX_Axis() {
			List<double[]> list = new ArrayList<double[]>();

			// Besides returning x positions, this changes the renderer's visible window, pan
			// limits and labels, so it must run before the chart view is built.
			switch (m_chartMode) {
			case DAY:
				// Day mode plots hours 0-23 but shows only about eight at a time; panning reaches
				// hour 23 and stops at 23.5.
				mRenderer.setPanLimits(new double[] { -0.5, 23.5, 0, 0 });
				mRenderer.setXAxisMin(-0.50);
				mRenderer.setXAxisMax(7.5);
				mRenderer.setXLabels(8);
				list.add(new double[] { 0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11,
						12, 13, 14, 15, 16, 17, 18, 19, 20, 21, 22, 23 });

				break;
			case WEEK:
				mRenderer.setPanLimits(new double[] { 0.5, 7.5, 0, 0 });
				mRenderer.setXAxisMin(0.50);
				mRenderer.setXAxisMax(7.5);
				// Week mode turns numeric labels off; setWeekCalendarDay supplies day-of-month
				// text labels at positions 1-7.
				mRenderer.setXLabels(0);

				list.add(new double[] { 1, 2, 3, 4, 5, 6, 7 });
				break;
			case MONTH:
				// A label ending in "6" is a January-June block and is plotted at positions 1-6;
				// any other block uses 7-12.
				if (mSpinnerHistoryType.getSelectedItem().toString()
						.endsWith("6")) {
					mRenderer.setPanLimits(new double[] { 0.5, 6.5, 0, 0 });
					mRenderer.setXAxisMin(0.50);
					mRenderer.setXAxisMax(6.5);
					mRenderer.setXLabels(6);
					list.add(new double[] { 1, 2, 3, 4, 5, 6 });
				} else {
					mRenderer.setPanLimits(new double[] { 6.5, 12.5, 0, 0 });
					mRenderer.setXAxisMin(6.5);
					mRenderer.setXAxisMax(12.5);
					mRenderer.setXLabels(6);
					list.add(new double[] { 7, 8, 9, 10, 11, 12 });
				}

				break;
			}
			// Week mode installs date labels, and every other mode clears them so they do not stay
			// on the next chart.
			setWeekCalendarDay(m_chartMode == CHART_MODE.WEEK);

			return list;
		}
	}

	private void setWeekCalendarDay(boolean bview) {
		if (bview) {
			try {
				String selectedDateString = mSpinnerHistoryType
						.getSelectedItem().toString();
				int offsetStart = selectedDateString.indexOf(" - ");
				selectedDateString = selectedDateString.substring(0,
						offsetStart);
				DateFormat dateformat = new SimpleDateFormat("yyyy/MM/dd",
						Locale.US);
				dateformat.setTimeZone(TimeZone.getDefault());
				Date selectedDate = dateformat.parse(selectedDateString);

				Calendar calendar = Calendar.getInstance();
				calendar.setTimeZone(TimeZone.getDefault());
				calendar.setTime(selectedDate);

				// Positions 1-7 get the day-of-month of consecutive days from the range start; a
				// start on the 29th of a 31-day month gives 29, 30, 31, 1, 2, 3, 4.
				for (int i = 1; i < 8; i++) {
					mRenderer.addXTextLabel(i,
							Integer.toString(calendar.get(Calendar.DAY_OF_MONTH)));
					calendar.add(Calendar.DAY_OF_YEAR, 1);

				}

			} catch (ParseException e) {
				e.printStackTrace();
			}
		} else
			mRenderer.clearXTextLabels();
	}

	/**
	 * Carries the background results to the UI thread; values holds one series.
	 */
	private class DisplayData {
		public List<double[]> values;
		public double YAxisMax;
		public String usageToday;
		public String usageMonth;
	}

	private int getTimeIndex(String date) {
		try {
			Date d = GMT_FORMATTER.parse(date);

			Calendar calendar = new GregorianCalendar();
			calendar.setTime(d);

			if (mRadioDay.isChecked()) {
				return calendar.get(Calendar.HOUR_OF_DAY);
			} else if (mRadioWeek.isChecked()) {
				return calendar.get(Calendar.DAY_OF_WEEK);
			} else if (mRadioMonth.isChecked()) {
				return calendar.get(Calendar.MONTH);// 0~11
			}

		} catch (ParseException e) {
			e.printStackTrace();
		}

		return 0;
	}

	enum SUMMARY_TYPE {
		MONTH, WEEK, DAY
	}

	private void updateUI(DisplayData displayData) {
		mUsageToday.setText(displayData.usageToday);
		mUsageMonth.setText(displayData.usageMonth);
		// Sets the y maximum before the dataset is built, so the new chart uses the headroom
		// computed in the background.
		mRenderer.setYAxisMax(displayData.YAxisMax);

		// getX_Axis is called here for its renderer side effects as well as for the x positions.
		mDataset = buildDataset(mChartTitle, m_chartUtil.getX_Axis(),
				displayData.values);
		// If the fragment has been detached, the chart views are left untouched.
		if (getActivity() == null)
			return;

		if (mChartView == null) {
			LinearLayout layout = (LinearLayout) getActivity().findViewById(
					R.id.chart);
			// DAY is drawn as a line chart and the other modes as bar charts, which is why the
			// view is rebuilt rather than reused.
			if (m_chartUtil.getMode() == CHART_MODE.DAY)
				mChartView = ChartFactory.getLineChartView(getActivity(),
						mDataset, mRenderer);
			else
				mChartView = ChartFactory.getBarChartView(getActivity(),
						mDataset, mRenderer, BarChart.Type.DEFAULT);
			layout.addView(mChartView, new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		} else {
			LinearLayout layout = (LinearLayout) getActivity().findViewById(R.id.chart);
			// The old chart view is removed before the new one is added, so the container holds
			// one chart at a time.
			layout.removeView(mChartView);
			if (m_chartUtil.getMode() == CHART_MODE.DAY)
				mChartView = ChartFactory.getLineChartView(getActivity(), mDataset, mRenderer);
			else
				mChartView = ChartFactory.getBarChartView(getActivity(), mDataset, mRenderer, BarChart.Type.DEFAULT);
			layout.addView(mChartView, new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
			mChartView.repaint();
		}
	}
}
