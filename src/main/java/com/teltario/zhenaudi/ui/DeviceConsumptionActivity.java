/*
 * Shows the smart meter's current hour, day and month energy totals together with a list of
 * per-device hour, day and month figures for gateway devices whose zbDeviceId matches
 * DEVICEID_PLUG. onCreate binds the views and then initData counts the matching devices, sizes
 * parallel arrays to that count, builds one row map per device for the list adapter, subscribes to
 * three view-model lists for the meter totals and starts a refresh. RefreshAsyncTask queries each
 * device's consumption in doInBackground, then onPostExecute copies the arrays back into the same
 * row maps and redraws the list. All per-device arrays and the rows in data share one index, and
 * mRefreshTask is non-null only while a refresh is running.
 */
package com.teltario.zhenaudi.ui;

import android.app.ProgressDialog;
import android.arch.lifecycle.Observer;
import android.arch.lifecycle.ViewModelProviders;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.widget.ListView;
import android.widget.TextView;

import com.teltario.zhenaudi.BaseActivity;
import com.teltario.zhenaudi.R;
import com.teltario.zhenaudi.account.AccountManager;
import com.teltario.zhenaudi.adapter.IndividualDeviceInformationAdapter;
import com.teltario.zhenaudi.common.DeviceInfo;
import com.teltario.zhenaudi.common.SmartHomePreference;
import com.teltario.zhenaudi.datastore.RemoteDatastore;
import com.teltario.zhenaudi.datastore.SmartHomeDevice;
import com.teltario.zhenaudi.dialog.ZenDialogHelp;
import com.teltario.zhenaudi.gateway.GatewayProxy;
import com.teltario.zhenaudi.roomDataBase.ElectroDayEntity;
import com.teltario.zhenaudi.roomDataBase.ElectroEntity;
import com.teltario.zhenaudi.roomDataBase.ElectroHourEntity;
import com.teltario.zhenaudi.utils.CalendarUtils;
import com.teltario.zhenaudi.viewModel.DeviceConsumptionViewModel;
import com.brireria.BrireRiaHelp;

import java.lang.ref.WeakReference;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Activity whose refresh runs from both initData and onResume, and which cancels the running
 * refresh in onPause.
 */
public class DeviceConsumptionActivity extends BaseActivity {

    private static final String TAG = "DeviceConsumptionActivity";

    /**
     * Views for the meter summary block above the device list.
     */
    private TextView text_view_date, text_view_sign, text_view_meter_degree,
            textview_degree1, textview_degree2, textview_degree3,
            meterHourText, meterDayText, meterMonthText,
            meterHourTextConsumption, meterDayTextConsumption, meterMonthTextConsumption;

    /**
     * Captured when the activity is built and read only in initData, for the date label when no
     * start date is stored.
     */
    private Calendar mCalendar = Calendar.getInstance();

    private ListView list_view_device_information;

    /**
     * Scratch reference to a row map; after initData or onPostExecute it points at the last row
     * touched.
     */
    Map<String, Object> map;
    /**
     * Backing rows of the list, one map per device, in the same order as the per-device arrays.
     */
    List<Map<String,Object>> data = new ArrayList<>();
    /**
     * Per-device arrays, each of length deviceLength and indexed by row.
     */
    String[] hourText, dayText, monthText, textDegree1, textDegree2, textDegree3, imageText;
    int[] imageView;
    /**
     * meterConsumption holds three running sums for the meter: [0] current hour, [1] day, [2]
     * month; the other three arrays hold per-device values filled by the refresh task.
     */
    Double[] hourTextConsumption, dayTextConsumption, monthTextConsumption, meterConsumption;
    IndividualDeviceInformationAdapter adapter;

    /**
     * Set by getPlugDeivceLength, and it sizes every per-device array and the number of rows, so
     * it must be computed before initData allocates them.
     */
    int deviceLength;

    /**
     * Day-of-month text taken from the stored start date, or "1"; it is parsed to an int for
     * getCurrentMonthList.
     */
    private String mStartDay;

    private SmartHomePreference mPreference;

    /**
     * Compared as a string against zbDeviceId from the gateway and against
     * String.valueOf(getZbDeviceId()) from the datastore.
     */
    public static final String DEVICEID_PLUG = "81";

    /**
     * No time zone is set on this formatter, so it prints in the process's default zone, after
     * each calendar has been passed through CalendarUtils.setStandardTime.
     */
    private static final DateFormat GMT_FORMATTER = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);

    private DeviceConsumptionViewModel mDeviceConsumptionViewModel;
    /**
     * Guards against overlapping refreshes: refresh starts a task only when this is null, and the
     * task clears it in onPostExecute or onCancelled.
     */
    private RefreshAsyncTask mRefreshTask = null;

    /**
     * Created in initView and shown and destroyed by RefreshAsyncTask through ZenDialogHelp.
     */
    ProgressDialog mDlgProgress = null;

    /**
     * initView must run before initData, because initData writes into the bound views and uses
     * mPreference and the view model it creates.
     */
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Keep widget control variables
        initView();

        // Update UI content
        initData();
    }

    /**
     * Sets the layout, title and back button, binds every view and creates the preference helper,
     * view model and progress dialog.
     */
    private void initView() {
        Log.d(TAG, "initView: ");

        setContentView(R.layout.activity_individual_device_information);
        setTitle(getResources().getString(R.string.device_consumption));
        setBarMenu(BarMenu.BACK_BUTTON);

        list_view_device_information = (ListView)findViewById(R.id.list_view_device_information);
        text_view_date = (TextView) findViewById(R.id.text_view_date);
        text_view_sign = (TextView) findViewById(R.id.text_view_sign);
        text_view_meter_degree = (TextView) findViewById(R.id.text_view_meter_degree);
        meterHourText = (TextView) findViewById(R.id.textview_hour);
        meterDayText = (TextView) findViewById(R.id.textview_day);
        meterMonthText = (TextView) findViewById(R.id.textview_month);
        meterHourTextConsumption = (TextView) findViewById(R.id.textview_hour_consumption);
        meterDayTextConsumption = (TextView) findViewById(R.id.textview_day_consumption);
        meterMonthTextConsumption = (TextView) findViewById(R.id.textview_month_consumption);
        textview_degree1 = (TextView) findViewById(R.id.textview_degree1);
        textview_degree2 = (TextView) findViewById(R.id.textview_degree2);
        textview_degree3 = (TextView) findViewById(R.id.textview_degree3);
        mPreference = new SmartHomePreference(this);

        // ViewModelProviders.of(this) scopes the view model to this activity, so it is kept across
        // configuration changes.
        mDeviceConsumptionViewModel = ViewModelProviders.of(this).get(DeviceConsumptionViewModel.class);

        mDlgProgress = new ProgressDialog(this);
    }

    /**
     * Builds the initial rows with zero values and then starts both data sources, the meter
     * observers and the device refresh.
     */
    private void initData() {
        Log.d(TAG, "initData: ");

        // Runs first because every array below is sized from deviceLength.
        getPlugDeivceLength();

        // The stored start date is split on "-" and its third part is used as the day; a value
        // whose third part is "15" gives mStartDay "15".
        String startDate = mPreference.getStartDate(this);
        if (startDate != null) {
            String[] dates = startDate.split("-");
            mStartDay = dates[2];
        }else
            mStartDay = String.valueOf(1);

        imageView = new int[deviceLength];
        imageText = new String[deviceLength];
        hourTextConsumption = new Double[deviceLength];
        dayTextConsumption = new Double[deviceLength];
        monthTextConsumption = new Double[deviceLength];
        meterConsumption = new Double[3]; // Hour, day and month totals.

        String dateText;
        // The label joins the first three dash-separated parts of the stored date and drops any
        // extra parts.
        if (startDate != null) {
            String[] dates = startDate.split("-");
            dateText = dates[0] + "-" + dates[1] + "-" + dates[2];
        }
        else {
            // Without a stored date, today is shown unpadded because String.valueOf is used;
            // Calendar.MONTH is zero-based, hence the +1.
            dateText = String.valueOf(mCalendar.get(Calendar.YEAR))
                    + "-"
                    + String.valueOf(mCalendar.get(Calendar.MONTH) + 1)
                    + "-"
                    + String.valueOf(mCalendar.get(Calendar.DAY_OF_MONTH));
        }
        text_view_date.setText(dateText);
        text_view_date.setTextColor(getResources().getColor(R.color.item_text_normal_gray));
        text_view_sign.setTextColor(getResources().getColor(R.color.item_text_normal_gray));
        text_view_meter_degree.setTextColor(getResources().getColor(R.color.accent_dark));

        meterHourText.setText(getResources().getString(R.string.current_hour));
        meterHourText.setTextColor(getResources().getColor(R.color.item_text_normal_gray));

        meterDayText.setText(getResources().getString(R.string.current_day));
        meterDayText.setTextColor(getResources().getColor(R.color.item_text_normal_gray));

        meterMonthText.setText(getResources().getString(R.string.current_month));
        meterMonthText.setTextColor(getResources().getColor(R.color.item_text_normal_gray));

        // The slots start as null Doubles, so they are zeroed here or the += in the observers
        // would fail on unboxing.
        for (int i = 0; i < meterConsumption.length; i++)
            meterConsumption[i] = 0.0;

        // Every row starts with the same icon and zero consumption until the refresh task fills in
        // real values.
        for (int i = 0; i < deviceLength; i++)
        {
            imageView[i] = R.drawable.plug_alpha_tiny;
            hourTextConsumption[i] = 0.0;
            dayTextConsumption[i] = 0.0;
            monthTextConsumption[i] = 0.0;
        }

        // Must run after imageText is allocated and before the row maps are built, because each
        // map copies imageText[i].
        getDeviceName();

        // Shows 0.00 until the observers report; Locale.US keeps a dot as the decimal separator.
        meterHourTextConsumption.setText(String.format(Locale.US, "%.2f", meterConsumption[0]));
        meterHourTextConsumption.setTextColor(getResources().getColor(R.color.consumption_blue));
        meterDayTextConsumption.setText(String.format(Locale.US, "%.2f", meterConsumption[1]));
        meterDayTextConsumption.setTextColor(getResources().getColor(R.color.consumption_blue));
        meterMonthTextConsumption.setText(String.format(Locale.US, "%.2f", meterConsumption[2]));
        meterMonthTextConsumption.setTextColor(getResources().getColor(R.color.consumption_blue));

        textview_degree1.setText(R.string.degree_text);
        textview_degree1.setTextColor(getResources().getColor(R.color.item_text_normal_gray));

        textview_degree2.setText(R.string.degree_text);
        textview_degree2.setTextColor(getResources().getColor(R.color.item_text_normal_gray));

        textview_degree3.setText(R.string.degree_text);
        textview_degree3.setTextColor(getResources().getColor(R.color.item_text_normal_gray));

        // The label arrays hold the same text on every row so each row map has all the keys it
        // needs.
        hourText = new String[deviceLength];
        dayText = new String[deviceLength];
        monthText = new String[deviceLength];
        textDegree1 = new String[deviceLength];
        textDegree2 = new String[deviceLength];
        textDegree3 = new String[deviceLength];

        for (int i = 0; i < deviceLength; i ++)
        {
            hourText[i] = getResources().getString(R.string.current_hour);
            dayText[i] = getResources().getString(R.string.current_day);
            monthText[i] = getResources().getString(R.string.current_month);
            textDegree1[i] = getResources().getString(R.string.degree_text);
            textDegree2[i] = getResources().getString(R.string.degree_text);
            textDegree3[i] = getResources().getString(R.string.degree_text);
        }

        // These key names are written again in onPostExecute, so a key renamed here must be
        // renamed there as well.
        for (int i = 0; i < deviceLength; i++)
        {
            // A new map per row, so each row keeps its own values even though the field map is
            // reused.
            map = new HashMap<String, Object>();
            map.put("imageView", imageView[i]);
            map.put("imageText", imageText[i]);
            map.put("hourText", hourText[i]);
            map.put("dayText", dayText[i]);
            map.put("monthText", monthText[i]);
            map.put("hourTextConsumption", hourTextConsumption[i]);
            map.put("dayTextConsumption", dayTextConsumption[i]);
            map.put("monthTextConsumption", monthTextConsumption[i]);
            map.put("textDegree1", textDegree1[i]);
            map.put("textDegree2", textDegree2[i]);
            map.put("textDegree3", textDegree3[i]);

            data.add(map);
        }

        adapter = new IndividualDeviceInformationAdapter(data, getApplicationContext());

        list_view_device_information.setAdapter(adapter);
        // The list is disabled, so its rows are only shown and do not react to taps.
        list_view_device_information.setEnabled(false);

        // Called once from onCreate, so each observer is registered once for the activity's
        // lifecycle and not on every resume.
        getSmartMeterConsumption();

        // onResume also calls refresh right after this; mRefreshTask is already set by then, so
        // that second call does nothing.
        refresh();
    }

    /**
     * cancel(true) also interrupts the worker thread; clean-up then happens in the task's
     * onCancelled.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (mRefreshTask != null) {
            mRefreshTask.cancel(true);
        }
    }

    /**
     * Starts a new refresh when the activity returns to the foreground and no task is pending.
     */
    @Override
    protected void onResume() {
        super.onResume();
        refresh();
    }

    /**
     * Each observer sums its list into its own slot of meterConsumption and shows cumulative
     * figures. For example, minute values 0.5 and 0.25 give an hour of 0.75; hour sums of 3.0 then
     * give a day of 3.75; day sums of 10.0 then give a month of 13.75.
     */
    private void getSmartMeterConsumption() {
        Log.d(TAG, "getSmartMeterConsumption: ");

        mDeviceConsumptionViewModel.getCurrentHourList().observe(this, new Observer<List<ElectroEntity>>() {
            @Override
            public void onChanged(@Nullable List<ElectroEntity> minuteConsumptionEntities) {
                Log.d(TAG, "getSmartMeterConsumption onChanged: minuteConsumptionEntities size : " + minuteConsumptionEntities.size());

                for (int i = 0; i < minuteConsumptionEntities.size(); i++) {
                    Log.d(TAG, "getSmartMeterConsumption onChanged: minuteConsumptionEntities : " + minuteConsumptionEntities.get(i).attributeValue);
                    // attributeValue is text and is read with Double.parseDouble, so a non-numeric
                    // value throws NumberFormatException.
                    meterConsumption[0] += Double.parseDouble(minuteConsumptionEntities.get(i).attributeValue);
                }

                meterHourTextConsumption.setText(String.format(Locale.US, "%.2f", meterConsumption[0]));
            }
        });

        mDeviceConsumptionViewModel.getCurrentDayList().observe(this, new Observer<List<ElectroHourEntity>>() {
            @Override
            public void onChanged(@Nullable List<ElectroHourEntity> hourConsumptionEntities) {
                Log.d(TAG, "getSmartMeterConsumption onChanged: hourConsumptionEntities size : " + hourConsumptionEntities.size());

                for (int i = 0; i < hourConsumptionEntities.size(); i++) {
                    Log.d(TAG, "getSmartMeterConsumption onChanged: hourConsumptionEntities : " + hourConsumptionEntities.get(i).attributeValue_HOUR_SUM);
                    meterConsumption[1] += Double.parseDouble(hourConsumptionEntities.get(i).attributeValue_HOUR_SUM);
                }

                // Slot 0 is added so the day figure includes the current hour's minute-level sum.
                meterDayTextConsumption.setText(String.format(Locale.US, "%.2f", (meterConsumption[1] + meterConsumption[0])));
            }
        });


        // The stored start day selects the month period for the meter total.
        mDeviceConsumptionViewModel.getCurrentMonthList(Integer.parseInt(mStartDay)).observe(this, new Observer<List<ElectroDayEntity>>() {
            @Override
            public void onChanged(@Nullable List<ElectroDayEntity> dayConsumptionEntities) {
                Log.d(TAG, "getSmartMeterConsumption onChanged: dayConsumptionEntities size : " + dayConsumptionEntities.size());

                for (int i = 0; i < dayConsumptionEntities.size(); i++) {
                    Log.d(TAG, "getSmartMeterConsumption onChanged: dayConsumptionEntities : " + dayConsumptionEntities.get(i).attributeValue_DAY_SUM);
                    meterConsumption[2] += Double.parseDouble(dayConsumptionEntities.get(i).attributeValue_DAY_SUM);
                }

                // The month figure stacks all three slots: day sums, hour sums and minute sums.
                meterMonthTextConsumption.setText(String.format(Locale.US, "%.2f", (meterConsumption[2] + meterConsumption[1] + meterConsumption[0])));
            }
        });
    }

    /**
     * Starts at most one task at a time; a call while mRefreshTask is set is skipped.
     */
    private void refresh() {
        if (mRefreshTask == null) {
            mRefreshTask = new RefreshAsyncTask(this, true);
            mRefreshTask.execute();
        }
    }

    /**
     * Counts gateway devices whose first zbInfos entry has zbDeviceId equal to DEVICEID_PLUG. It
     * runs on the main thread from initData. For three devices whose first ids are DEVICEID_PLUG,
     * another value and DEVICEID_PLUG, deviceLength becomes 2.
     */
    private void getPlugDeivceLength() {
        Log.d(TAG, "getPlugDeivceLength: ");

        ArrayList<DeviceInfo> gwDevice = getGatewayProxy().deviceGetInfoWait(null, null, new GatewayProxy.StatusCode(-1));
        int PlugAndWallPlugNumbers = 0;
        for (int i = 0; i < gwDevice.size(); i++) {
            Log.d(TAG, "gwDevice.get(i).zbInfos.get(0).zbDeviceId: " + gwDevice.get(i).zbInfos.get(0).zbDeviceId);
            // Only zbInfos.get(0) is checked, so any later entries on a device do not affect the
            // count.
            if (gwDevice.get(i).zbInfos.get(0).zbDeviceId.equals(DEVICEID_PLUG))
                PlugAndWallPlugNumbers++;
        }
        deviceLength = PlugAndWallPlugNumbers;
        Log.d(TAG, "PlugAndWallPlugNumbers :" + PlugAndWallPlugNumbers);
    }

    /**
     * Fills imageText with the names of matching datastore devices in datastore order. Row i gets
     * the i-th matching name, while its consumption comes from the i-th matching gateway device,
     * so both sources must list these devices in the same order for names and values to line up.
     */
    private void getDeviceName() {
        Log.d(TAG, "getDeviceName: ");

        ArrayList<SmartHomeDevice> devices = RemoteDatastore.get().getAllDevices();
        int PlugAndWallPlugNameNumbers = 0;
        for (int i = 0; i < devices.size(); i++) {
            if (String.valueOf(devices.get(i).getZbDeviceId()).equals(DEVICEID_PLUG)) {
                Log.d(TAG, "getDeviceName: devices.get(i).getName() : " + devices.get(i).getName());
                imageText[PlugAndWallPlugNameNumbers++] = devices.get(i).getName();
            }
        }
    }

    /**
     * Runs in RefreshAsyncTask.doInBackground and fills the three per-device consumption arrays.
     * For each matching gateway device it looks up the datastore device by id, takes its Eui64 and
     * makes three getPowerWait queries.
     */
    private void getPlugDeivceInformation() {
        Log.d(TAG, "getPlugDeivceInformation: ");

        ArrayList<DeviceInfo> gwDevice = getGatewayProxy().deviceGetInfoWait(null, null, new GatewayProxy.StatusCode(-1));

        // Gateway id for the queries: the local gateway record's serial number plus a fixed
        // suffix.
        String gatewayId = RemoteDatastore.get()
                .getGatewayInfoLocal(this, AccountManager.getInstance().getGateway().getGatewayId())
                .getSerialNumber() + "@vendor.example";

        // Row index that advances only on matching devices, so rows stay packed from 0 in the same
        // order getPlugDeivceLength counted.
        int j = 0;

        for (int i = 0; i < gwDevice.size(); i++) {

            if (gwDevice.get(i).zbInfos.get(0).zbDeviceId.equals(DEVICEID_PLUG)) {
                Log.d(TAG, "getPlugDeivceInformation: gwDevice.get(i).deviceName: " + gwDevice.get(i).deviceName);

                String deviceId = gwDevice.get(i).deviceId;
                // deviceId is parsed as an int, so non-numeric text throws NumberFormatException.
                SmartHomeDevice smartHomeDevice = RemoteDatastore.get().getDeviceById(Integer.parseInt(deviceId));
                String mEui64 = smartHomeDevice.getEui64();

                hourTextConsumption[j] = getPlugDeivceCurrentHourConsumption(gatewayId, DEVICEID_PLUG, mEui64);
                dayTextConsumption[j] = getPlugDeivceCurrentDayConsumption(gatewayId, DEVICEID_PLUG, mEui64);
                monthTextConsumption[j] = getPlugDeivceCurrentMonthConsumption(gatewayId, DEVICEID_PLUG, mEui64);

                j++;

                Log.d(TAG, "getPlugDeivceInformation: gatewayId = " + gatewayId);
                Log.d(TAG, "getPlugDeivceInformation: mEui64 = " + mEui64);
            }
        }
    }

    /**
     * Queries one device's consumption for the current hour, from minute 0 second 0 to minute 59
     * second 59. It returns the parsed sum, or 0 when the response is missing or unusable.
     */
    private Double getPlugDeivceCurrentHourConsumption(String gatewayId, String zbDeviceId, String mEui64){
        Log.d(TAG, "getPlugDeivceCurrentHourConsumption: ");

        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        CalendarUtils.setStandardTime(calendar);

        String startTime = GMT_FORMATTER.format(new Date(calendar.getTimeInMillis()));
        calendar = Calendar.getInstance();
        calendar.set(Calendar.MINUTE, 59);
        calendar.set(Calendar.SECOND, 59);
        calendar.set(Calendar.MILLISECOND, 0);
        CalendarUtils.setStandardTime(calendar);

        String endTime = GMT_FORMATTER.format(new Date(calendar.getTimeInMillis()));

        Log.d(TAG, "getPlugDeivceCurrentHourConsumption: startTime : " + startTime + " endTime : " + endTime);

        // Stays "0" when the response is null, a JSONException is thrown, or entries does not hold
        // exactly one item.
        String strValue = "0";
        // With "NONE" the query asks for the sum, and the code below reads SUM_AttributeValue
        // without count scaling.
        String strUseEnergyAvg = "NONE";
        String resp = BrireRiaHelp.getPowerWait(gatewayId, zbDeviceId, mEui64, startTime, endTime, strUseEnergyAvg);
        Log.d(TAG, "getPlugDeivceCurrentHourConsumption: resp : " + resp);
        if (resp != null) {
            try {
                JSONObject object = new JSONObject(resp);
                JSONArray entries = object.getJSONArray("entries");

                // Exactly one entry is expected; an empty or longer array leaves the default 0.
                if (entries.length() == 1) {
                    JSONObject avgObj = entries.getJSONObject(0);
                    // Both fields null means no data in the window, reported as zero.
                    if (avgObj.isNull("SUM_AttributeValue") && avgObj.isNull("AttributeValue_AVG")) {
                        strValue = "0";
                    } else if (strUseEnergyAvg.equals("NONE")) {
                        strValue = avgObj.getString("SUM_AttributeValue");
                    } else {
                        strValue = avgObj.getString("AttributeValue_AVG");
                    }

                    // Dot-separated output so that Double.parseDouble below can read it back
                    DecimalFormat df = new DecimalFormat("#.###", DecimalFormatSymbols.getInstance(Locale.US));
                    float val;
                    try {
                        // Integer text is divided by 1000: "12345" becomes 12.345 and is formatted
                        // as "12.345".
                        val = Long.parseLong(strValue) / 1000.0f;
                        if (!strUseEnergyAvg.equals("NONE")) {
                            long AttributeValue_COUNT = Long.parseLong(avgObj.getString("AttributeValue_COUNT"));
                            val = val * AttributeValue_COUNT;
                        }
                        strValue = df.format(val);
                    } catch (NumberFormatException e) {
                        try {
                            // Text that is not an integer, such as "1.5", is taken as it is
                            // without dividing by 1000, giving 1.5.
                            val = Float.parseFloat(strValue);
                            if (!strUseEnergyAvg.equals("NONE")) {
                                long AttributeValue_COUNT = Long.parseLong(avgObj.getString("AttributeValue_COUNT"));
                                val = val * (AttributeValue_COUNT / 1000.0f);
                            }
                            strValue = df.format(val);
                        } catch (NumberFormatException e2) {
                            // Text that is neither an integer nor a float becomes 0.
                            strValue = "0";
                        }
                    }
                }
            } catch (JSONException ex) {
            }
        }

        Log.d(TAG, "getPlugDeivceCurrentHourConsumption: strValue = " + strValue);

        // strValue is either "0" or the output of the US-symbol DecimalFormat, so it always parses
        // here.
        return Double.parseDouble(strValue);
    }

    /**
     * Same query and parsing as the hour method, with a window from 00:00:00 to 23:59:59 of today.
     */
    private Double getPlugDeivceCurrentDayConsumption(String gatewayId, String zbDeviceId, String mEui64){
        Log.d(TAG, "getPlugDeivceCurrentDayConsumption: ");

        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        CalendarUtils.setStandardTime(calendar);

        String startTime = GMT_FORMATTER.format(new Date(calendar.getTimeInMillis()));
        calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, 23);
        calendar.set(Calendar.MINUTE, 59);
        calendar.set(Calendar.SECOND, 59);
        calendar.set(Calendar.MILLISECOND, 0);
        CalendarUtils.setStandardTime(calendar);

        String endTime = GMT_FORMATTER.format(new Date(calendar.getTimeInMillis()));

        Log.d(TAG, "getPlugDeivceCurrentDayConsumption: startTime : " + startTime + " endTime : " + endTime);

        String strValue = "0";
        String strUseEnergyAvg = "NONE";
        String resp = BrireRiaHelp.getPowerWait(gatewayId, zbDeviceId, mEui64, startTime, endTime, strUseEnergyAvg);
        Log.d(TAG, "getPlugDeivceCurrentDayConsumption: resp : " + resp);
        if (resp != null) {
            try {
                JSONObject object = new JSONObject(resp);
                JSONArray entries = object.getJSONArray("entries");

                if (entries.length() == 1) {
                    JSONObject avgObj = entries.getJSONObject(0);
                    if (avgObj.isNull("SUM_AttributeValue") && avgObj.isNull("AttributeValue_AVG")) {
                        strValue = "0";
                    } else if (strUseEnergyAvg.equals("NONE")) {
                        strValue = avgObj.getString("SUM_AttributeValue");
                    } else {
                        strValue = avgObj.getString("AttributeValue_AVG");
                    }

                    // Dot-separated output so that Double.parseDouble below can read it back
                    DecimalFormat df = new DecimalFormat("#.###", DecimalFormatSymbols.getInstance(Locale.US));
                    float val;
                    try {
                        val = Long.parseLong(strValue) / 1000.0f;
                        if (!strUseEnergyAvg.equals("NONE")) {
                            long AttributeValue_COUNT = Long.parseLong(avgObj.getString("AttributeValue_COUNT"));
                            val = val * AttributeValue_COUNT;
                        }
                        strValue = df.format(val);
                    } catch (NumberFormatException e) {
                        try {
                            val = Float.parseFloat(strValue);
                            if (!strUseEnergyAvg.equals("NONE")) {
                                long AttributeValue_COUNT = Long.parseLong(avgObj.getString("AttributeValue_COUNT"));
                                val = val * (AttributeValue_COUNT / 1000.0f);
                            }
                            strValue = df.format(val);
                        } catch (NumberFormatException e2) {
                            strValue = "0";
                        }
                    }
                }
            } catch (JSONException ex) {
            }
        }

        Log.d(TAG, "getPlugDeivceCurrentDayConsumption: strValue = " + strValue);

        return Double.parseDouble(strValue);
    }

    /**
     * Same query and parsing as the hour method, over the current calendar month; unlike the meter
     * total, this window does not use mStartDay.
     */
    private Double getPlugDeivceCurrentMonthConsumption(String gatewayId, String zbDeviceId, String mEui64) {
        Log.d(TAG, "getPlugDeivceCurrentMonthConsumption: ");

        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.DAY_OF_MONTH, 1);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        CalendarUtils.setStandardTime(calendar);

        String startTime = GMT_FORMATTER.format(new Date(calendar.getTimeInMillis()));
        calendar = Calendar.getInstance();
        calendar.set(Calendar.DAY_OF_MONTH, 1);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        // Going to the first of next month and stepping back one second handles any month length;
        // a 30-day month ends on day 30 at 23:59:59.
        calendar.add(Calendar.MONTH,1);
        calendar.add(Calendar.SECOND, -1);
        CalendarUtils.setStandardTime(calendar);

        String endTime = GMT_FORMATTER.format(new Date(calendar.getTimeInMillis()));

        Log.d(TAG, "getPlugDeivceCurrentMonthConsumption: startTime : " + startTime + " endTime : " + endTime);

        String strValue = "0";
        String strUseEnergyAvg = "NONE";
        String resp = BrireRiaHelp.getPowerWait(gatewayId, zbDeviceId, mEui64, startTime, endTime, strUseEnergyAvg);
        Log.d(TAG, "getPlugDeivceCurrentMonthConsumption: resp : " + resp);
        if (resp != null) {
            try {
                JSONObject object = new JSONObject(resp);
                JSONArray entries = object.getJSONArray("entries");

                if (entries.length() == 1) {
                    JSONObject avgObj = entries.getJSONObject(0);
                    if (avgObj.isNull("SUM_AttributeValue") && avgObj.isNull("AttributeValue_AVG")) {
                        strValue = "0";
                    } else if (strUseEnergyAvg.equals("NONE")) {
                        strValue = avgObj.getString("SUM_AttributeValue");
                    } else {
                        strValue = avgObj.getString("AttributeValue_AVG");
                    }

                    // Dot-separated output so that Double.parseDouble below can read it back
                    DecimalFormat df = new DecimalFormat("#.###", DecimalFormatSymbols.getInstance(Locale.US));
                    float val;
                    try {
                        val = Long.parseLong(strValue) / 1000.0f;
                        if (!strUseEnergyAvg.equals("NONE")) {
                            long AttributeValue_COUNT = Long.parseLong(avgObj.getString("AttributeValue_COUNT"));
                            val = val * AttributeValue_COUNT;
                        }
                        strValue = df.format(val);
                    } catch (NumberFormatException e) {
                        try {
                            val = Float.parseFloat(strValue);
                            if (!strUseEnergyAvg.equals("NONE")) {
                                long AttributeValue_COUNT = Long.parseLong(avgObj.getString("AttributeValue_COUNT"));
                                val = val * (AttributeValue_COUNT / 1000.0f);
                            }
                            strValue = df.format(val);
                        } catch (NumberFormatException e2) {
                            strValue = "0";
                        }
                    }
                }
            } catch (JSONException ex) {
            }
        }

        Log.d(TAG, "getPlugDeivceCurrentMonthConsumption: strValue = " + strValue);

        return Double.parseDouble(strValue);
    }

    /**
     * Every gateway call in this activity goes through the gateway returned by AccountManager.
     */
    private GatewayProxy getGatewayProxy() {
        Log.d(TAG, "getGatewayProxy: ");
        return AccountManager.getInstance().getGateway();
    }

    /**
     * Static, and holds the activity only through a WeakReference; each callback returns early
     * once the activity has been collected.
     */
    private static class RefreshAsyncTask extends AsyncTask<Void, Void, Void> {
        private final WeakReference<DeviceConsumptionActivity> mWeakActivity;
        boolean mbShowProgressbar = false;

        RefreshAsyncTask(DeviceConsumptionActivity activity, boolean bShowProgressbar) {
            mWeakActivity = new WeakReference<>(activity);
            mbShowProgressbar = bShowProgressbar;
        }

        /**
         * Runs on the main thread before doInBackground and shows the wait dialog when requested.
         */
        @Override
        protected void onPreExecute() {
            final DeviceConsumptionActivity activity = mWeakActivity.get();
            if (activity == null) {
                return;
            }
            if (mbShowProgressbar) {
                ZenDialogHelp.showProgressDialog(activity, activity.mDlgProgress, R.string.Please_wait);
            }
        }

        /**
         * Cancellation is checked only before the work starts; once getPlugDeivceInformation
         * begins, it runs through every device.
         */
        @Override
        protected Void doInBackground(Void... voids) {
            Log.d(TAG, "doInBackground: RefreshAsyncTask");

            if (isCancelled()) {
                return null;
            }
            DeviceConsumptionActivity activity = mWeakActivity.get();
            if (activity == null) {
                return null;
            }

            activity.getPlugDeivceInformation();
            return null;
        }

        /**
         * Runs on the main thread in place of onPostExecute after cancel; it closes the dialog and
         * clears mRefreshTask so a later refresh can start.
         */
        @Override
        protected void onCancelled() {
            super.onCancelled();
            DeviceConsumptionActivity activity = mWeakActivity.get();
            if (activity == null) {
                return;
            }
            if (mbShowProgressbar) {
                ZenDialogHelp.DestroyProgressDialog(activity.mDlgProgress);
            }
            activity.mRefreshTask = null;
        }

        /**
         * On the main thread, copies the arrays filled in the background into the rows and redraws
         * the list.
         */
        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            Log.d(TAG, "onPostExecute: RefreshAsyncTask");
            DeviceConsumptionActivity activity = mWeakActivity.get();
            if (activity == null) {
                return;
            }
            if (mbShowProgressbar) {
                ZenDialogHelp.DestroyProgressDialog(activity.mDlgProgress);
            }
            // If the task was cancelled, it clears the guard and leaves the rows unchanged.
            if (isCancelled()) {
                activity.mRefreshTask = null;
                return;
            }

            // The existing maps are updated in place, so the adapter keeps the same list; data
            // must already hold deviceLength rows from initData.
            for (int i = 0; i < activity.deviceLength; i++)
            {
                activity.map = activity.data.get(i);

                activity.map.put("imageView", activity.imageView[i]);
                activity.map.put("imageText", activity.imageText[i]);
                activity.map.put("hourText", activity.hourText[i]);
                activity.map.put("dayText", activity.dayText[i]);
                activity.map.put("monthText", activity.monthText[i]);
                activity.map.put("hourTextConsumption", activity.hourTextConsumption[i]);
                activity.map.put("dayTextConsumption", activity.dayTextConsumption[i]);
                activity.map.put("monthTextConsumption", activity.monthTextConsumption[i]);
                activity.map.put("textDegree1", activity.textDegree1[i]);
                activity.map.put("textDegree2", activity.textDegree2[i]);
                activity.map.put("textDegree3", activity.textDegree3[i]);
            }

            // Without this the list would keep showing the zeros from initData.
            activity.adapter.notifyDataSetChanged();
            // Cleared last so the next onResume can start a new refresh.
            activity.mRefreshTask = null;
        }
    }
}
