package com.teltario.zhenaudi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.Callable;
import java.util.regex.Pattern;

import org.achartengine.GraphicalView;
import org.achartengine.model.XYSeries;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import com.teltario.zhenaudi.datastore.SmartHomeDevice;
import com.teltario.zhenaudi.common.SmartHomePreference;
import com.teltario.zhenaudi.ui.SmartMeterInformationActivity;
import com.teltario.zhenaudi.ui.ConsumptionTrendActivity;
import com.teltario.zhenaudi.ui.ConsumptionCompareActivity;
import com.teltario.zhenaudi.ui.DeviceConsumptionActivity;
import com.teltario.zhenaudi.ui.FeeRangeActivity;

import standin.GatewayServer;

/** The history and the charts from the TSDB stand-in, which the gateway stand-in reports to. */
@RunWith(RobolectricTestRunner.class)
public class ChartsTest {

    @Rule
    public AppRun app = new AppRun();

    /** Drawer item 2: this week's history, a date header, then the sensor's trigger as the gateway recorded it. */
    @Test
    public void historyShowsTheGatewaysRecordsByDay() {
        final MainActivity main = app.home();
        shadowOf((ListView) main.findViewById(R.id.menu)).performItemClick(2);
        final ListView list = waitForList(main, R.id.lstHistory);

        String shown = AppRun.shown(list);
        assertTrue(app.hosts.tsdb.queries().get(0), app.hosts.tsdb.queries().get(0).contains("HG100SN5A3C01@teltario.com"));
        assertTrue(shown, shown.startsWith(new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date())));
        assertTrue(shown, shown.contains("Living room : "));
        assertTrue(shown, shown.contains("T/H sensor temperature reached 23℃ < 25℃"));
        assertEquals(View.GONE, main.findViewById(R.id.history_default_1).getVisibility());

        // An older week holds no records: the list shows the empty page
        main.findViewById(R.id.history_default_left).performClick();
        final ListView older = waitForList(main, R.id.lstHistory_1);
        assertEquals(View.VISIBLE, main.findViewById(R.id.history_default_1).getVisibility());
        assertEquals(1, older.getCount());
    }

    /** The T/H sensor's chart: today's hours from the readings, the current one live; a past day once from the TSDB, then from Statistic. */
    @Test
    public void temperatureChartFromTheReadingsAndTheStatisticCache() {
        MainActivity main = app.home();
        int th = deviceId("T/H sensor");
        app.hosts.gateway.setAttribute(th, 1026, 0, "2600");
        MyDeviceDetailActivity detail = openDevice(main, "T/H sensor", MyDeviceDetailActivity.class);
        AppRun.click(detail, R.id.btn_chart);
        int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
        assertEquals(26, chart(detail, 2, 0).getY(hour), 0);

        Calendar yesterday = Calendar.getInstance();
        yesterday.add(Calendar.DATE, -1);
        pickDate(detail, R.id.date_btn, yesterday);
        XYSeries temperature = chart(detail, 2, 0), humidity = chart(detail, 2, 1);
        for (int i = 0; i < 24; i++) {
            assertEquals(24, temperature.getY(i), 0);
            assertEquals(46, humidity.getY(i), 0);
        }
        int queries = app.hosts.tsdb.queries().size();
        pickDate(detail, R.id.date_btn, yesterday);
        assertEquals(24, chart(detail, 2, 0).getY(23), 0);
        assertEquals(queries, app.hosts.tsdb.queries().size());
    }

    /** The plug's meter: today's hours (past ones rolled up per hour, the current one summed) and today's usage. */
    @Test
    public void plugMeterChartFromTheReadings() {
        MainActivity main = app.home();
        app.hosts.gateway.setAttribute(deviceId("Plug"), 1794, 0, "1000");
        MyDeviceDetailActivity detail = openDevice(main, "Plug", MyDeviceDetailActivity.class);
        AppRun.click(detail, R.id.btn_meter);
        int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
        XYSeries power = chart(detail, 1, 0);
        assertEquals(1.0, power.getY(hour), 1e-6);
        for (int i = 0; i < hour; i++)
            assertEquals(0.025, power.getY(i), 1e-6);
        assertEquals(new DecimalFormat("#.###").format((1000 + 25 * hour) / 1000f), text(detail, R.id.txt_usage_today));
        String body = app.hosts.tsdb.queries().get(app.hosts.tsdb.queries().size() - 1);
        assertTrue(body, body.contains(app.hosts.gateway.tsdbId()));
    }

    /**
     * The smart meter from the device list: the user sets the billing start (yesterday), the
     * consumption tab fills Room from the readings and adds up this hour, today and the billing month;
     * the device consumption screen shows the same totals before and after the trend and compare screens.
     */
    @Test
    public void smartMeterConsumptionFromTheBillingStart() {
        TimeZone zone = TimeZone.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Taipei")); // the meter screens count in UTC+8
        try {
            MainActivity main = app.home();
            final SmartMeterInformationActivity meter = openDevice(main, "Smart meter", SmartMeterInformationActivity.class);
            ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
            Calendar yesterday = Calendar.getInstance();
            yesterday.add(Calendar.DATE, -1);
            pickDate(yesterday);
            assertEquals(yesterday.get(Calendar.YEAR) + "-" + (yesterday.get(Calendar.MONTH) + 1) + "-" + yesterday.get(Calendar.DAY_OF_MONTH),
                    new SmartHomePreference(meter).getStartDate(meter));

            AppRun.click(meter, R.id.button_consumption_information);
            int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
            // a reading of 5000 an hour is 0.5 degrees: today's hours before this one, and all of yesterday
            final String today = String.format(Locale.US, "%.2f", 0.5 * hour), month = String.format(Locale.US, "%.2f", 0.5 * hour + 12);
            final ListView[] rows = new ListView[1];
            app.waitFor("the month's consumption", new Callable<Boolean>() {
                public Boolean call() {
                    rows[0] = (ListView) meter.findViewById(R.id.list_view_accumulation_category);
                    String shown = rows[0] == null ? "" : AppRun.shown(rows[0]);
                    return shown.contains(today) && shown.contains(month);
                }
            });
            // the category rows open the device consumption, trend, compare, again device consumption and fee screens, each filled from the readings
            String plugToday = String.format(Locale.US, "%.3f", 0.025 * hour);
            String totals = "This hour 0.00 kWh Today " + today + " kWh This month " + month + " kWh .*Plug This hour 0.000 kWh Today " + plugToday;
            String[] screens = { totals, "Last 24 hours average: 0.50 kWh", "This week [0-9.]+ ", totals, "Accumulated usage \\(.*\\) [0-9]+ " };
            Class<?>[] classes = { DeviceConsumptionActivity.class, ConsumptionTrendActivity.class, ConsumptionCompareActivity.class, DeviceConsumptionActivity.class, FeeRangeActivity.class };
            int[] items = { 6, 4, 5, 6, 7 };
            for (int i = 0; i < classes.length; i++) {
                shadowOf(rows[0]).performItemClick(items[i]);
                final Activity screen = app.started(meter, classes[i].asSubclass(Activity.class));
                final Pattern shows = Pattern.compile(screens[i]);
                app.waitFor(screens[i], new Callable<Boolean>() {
                    public Boolean call() {
                        return shows.matcher(AppRun.texts(screen.getWindow().getDecorView())).find();
                    }
                });
            }
        } finally {
            TimeZone.setDefault(zone);
        }
    }

    private int deviceId(String name) {
        for (Map.Entry<Integer, GatewayServer.Device> device : app.hosts.gateway.devices.entrySet())
            if (device.getValue().info.get("devicename").equals(name))
                return device.getKey();
        throw new AssertionError(name);
    }

    private <T extends Activity> T openDevice(MainActivity main, String name, Class<T> cls) {
        AdapterView<?> grid = (AdapterView<?>) main.findViewById(R.id.device_gridview);
        for (int i = 0; i < grid.getCount(); i++)
            if (((SmartHomeDevice) grid.getItemAtPosition(i)).getName().equals(name))
                shadowOf(grid).performItemClick(i);
        return app.started(main, cls);
    }

    /** Series {@code index} of the chart shown in R.id.chart once it has {@code count} series. */
    private XYSeries chart(final Activity activity, final int count, int index) {
        final GraphicalView[] view = new GraphicalView[1];
        app.waitFor("the chart drawn", new Callable<Boolean>() {
            public Boolean call() {
                ViewGroup chart = (ViewGroup) activity.findViewById(R.id.chart);
                view[0] = chart != null && chart.getChildCount() > 0 ? (GraphicalView) chart.getChildAt(0) : null;
                return view[0] != null && view[0].getDataset().getSeriesCount() == count;
            }
        });
        return view[0].getDataset().getSeriesAt(index);
    }

    /** Sets the date in the picker that the button opens and presses OK; waits until the chart is redrawn. */
    private void pickDate(final Activity activity, int button, Calendar date) {
        ViewGroup chart = (ViewGroup) activity.findViewById(R.id.chart);
        final View before = chart == null ? null : chart.getChildAt(0);
        AppRun.click(activity, button);
        pickDate(date);
        app.waitFor("the chart redrawn", new Callable<Boolean>() {
            public Boolean call() {
                ViewGroup chart = (ViewGroup) activity.findViewById(R.id.chart);
                return before == null || chart.getChildAt(0) != before;
            }
        });
    }

    private static void pickDate(Calendar date) {
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(date.get(Calendar.YEAR), date.get(Calendar.MONTH), date.get(Calendar.DAY_OF_MONTH));
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private ListView waitForList(final MainActivity main, final int id) {
        app.waitFor("the list filled", new Callable<Boolean>() {
            public Boolean call() {
                ListView list = (ListView) main.findViewById(id);
                return list != null && list.getAdapter() != null && list.getAdapter().getCount() > 0;
            }
        });
        return (ListView) main.findViewById(id);
    }
}
