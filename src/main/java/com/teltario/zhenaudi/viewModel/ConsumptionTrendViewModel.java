/*
 * Builds the time ranges behind a consumption-trend chart and its comparison series, and writes
 * changed meter aggregates back to the local store. Each getter reads the stored start date from
 * SmartHomePreference, falling back to today. It then builds a start and an end Calendar for one
 * day, month or year, formats both with the shared pattern, starts a repository query and returns
 * that repository's LiveData. The chart repository serves the selected period and the anchor
 * repository serves the period before it, so the two series land in separate LiveData. The Update
 * methods diff the chart's current rows against supplied data through BrireRiaHelp and pass any
 * difference to the insert methods, which rebuild entities and hand them, with a range for the
 * same period, to the chart repository.
 */
package com.teltario.zhenaudi.viewModel;

import android.app.Application;
import android.arch.lifecycle.AndroidViewModel;
import android.arch.lifecycle.MutableLiveData;
import android.util.Log;

import com.teltario.zhenaudi.common.SmartHomePreference;
import com.teltario.zhenaudi.roomDataBase.ElectroDayEntity;
import com.teltario.zhenaudi.roomDataBase.ElectroHourEntity;
import com.teltario.zhenaudi.roomDataBase.ElectroMonthEntity;
import com.teltario.zhenaudi.roomDataBase.SmartMeterRepository;
import com.teltario.zhenaudi.utils.CalendarUtils;
import com.brireria.BrireRiaHelp;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

public class ConsumptionTrendViewModel extends AndroidViewModel {

    private static final String TAG = "ConsumptionTrendViewModel";
    /**
     * One formatter shared by every instance; SimpleDateFormat is not thread-safe, so all uses in
     * this class go through format(), which locks on it. Locale.US keeps the digits ASCII whatever
     * the device locale is.
     */
    private static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
    SmartHomePreference mPreference;
    /**
     * Hour of day used as the end of a single-day hour range, so a day is queried from 00:00 to
     * 23:00.
     */
    private int hours = 23;
    /**
     * Holds the length of the month last computed by one of the two month getters.
     */
    private int days;
    /**
     * Zero-based Calendar month, so 11 is December; used as the end of a year range.
     */
    private int months = 11;
    /**
     * Serves the selected period's queries; the insert methods also write through this repository.
     */
    private SmartMeterRepository mChartSmartMeterRepository;
    /**
     * Serves the previous-period comparison queries, so their results do not replace the chart's
     * LiveData.
     */
    private SmartMeterRepository mAnchorSmartMeterRepository;

    public ConsumptionTrendViewModel(Application application) {
        super(application);
        mPreference = new SmartHomePreference(getApplication());
        mChartSmartMeterRepository = new SmartMeterRepository(application);
        mAnchorSmartMeterRepository = new SmartMeterRepository(application);
    }

    /**
     * Formats while holding the formatter's lock, so concurrent callers never share its internal
     * calendar in the middle of a call.
     */
    private static String format(Calendar calendar) {
        synchronized (DATE_FORMAT) {
            return DATE_FORMAT.format(calendar.getTime());
        }
    }

    public MutableLiveData<List<ElectroHourEntity>> getDayListOfAssignationHour(int year, int month, int day) {
        Calendar startDate;
        int startyear;
        int startmonth;
        int startday;
        // The preference date is split on "-" into year, 1-based month and day, e.g. "2023-7-15"
        // gives 2023, 7, 15. Fewer than three parts, or a part that is not a number, throws. A
        // null preference falls back to today, with the month converted to the same 1-based form.
        String date = mPreference.getStartDate(getApplication());
        if (date != null) {
            String[] dateArray = date.split("-");
            startyear = Integer.parseInt(dateArray[0]);
            startmonth = Integer.parseInt(dateArray[1]);
            startday = Integer.parseInt(dateArray[2]);
        } else {
            startDate = Calendar.getInstance();
            startyear = startDate.get(Calendar.YEAR);
            startmonth = startDate.get(Calendar.MONTH) + 1;
            startday = startDate.get(Calendar.DAY_OF_MONTH);
        }
        Calendar startTime;
        // Calendar months are zero-based, hence month - 1; the candidate start is 00:00:00 of the
        // requested day.
        startTime = new GregorianCalendar(year, month - 1, day, 0, 0, 0);
        // The stored start date and the candidate start go to CalendarUtils.getRealStartDay, and
        // its returned Calendar, not the one built above, becomes the range start.
        startTime = CalendarUtils.getRealStartDay(startyear, startmonth, startday, startTime);
        CalendarUtils.setStandardTime(startTime);
        // The end is the same day at hour 23 (the hours field), so hourly rows from midnight to
        // the last hour fall inside the range. Unlike the start, the end is not passed through
        // getRealStartDay.
        Calendar currentTime = new GregorianCalendar(year, month - 1, day, hours, 0, 0);
        CalendarUtils.setStandardTime(currentTime);

        String startTimeStr = format(startTime);
        String currentTimeStr = format(currentTime);
        Log.d(TAG, "getDayListOfAssignationHour startTimeStr = " + startTimeStr + " currentTimeStr = " + currentTimeStr);
        // The query is started on the chart repository, and the method returns that repository's
        // hour LiveData for the caller to observe.
        mChartSmartMeterRepository.queryElectroHourBetweenEntity(startTimeStr, currentTimeStr);
        return mChartSmartMeterRepository.getElectroHourBetweenEntity();
    }

    public MutableLiveData<List<ElectroHourEntity>> getPreTwentyFourHourListOfAssignationHour(int year, int month, int day) {
        Calendar startDate;
        int startyear;
        int startmonth;
        int startday;
        String date = mPreference.getStartDate(getApplication());
        if (date != null) {
            String[] dateArray = date.split("-");
            startyear = Integer.parseInt(dateArray[0]);
            startmonth = Integer.parseInt(dateArray[1]);
            startday = Integer.parseInt(dateArray[2]);
        } else {
            startDate = Calendar.getInstance();
            startyear = startDate.get(Calendar.YEAR);
            startmonth = startDate.get(Calendar.MONTH) + 1;
            startday = startDate.get(Calendar.DAY_OF_MONTH);
        }
        Calendar startTime;
        // day - 1 relies on GregorianCalendar being lenient by default. For 1 March 2024 it
        // becomes day 0 of March, which normalises to 29 February 2024, so the previous day can
        // cross month and year boundaries.
        startTime = new GregorianCalendar(year, month - 1, day - 1, 0, 0, 0);
        startTime = CalendarUtils.getRealStartDay(startyear, startmonth, startday, startTime);
        CalendarUtils.setStandardTime(startTime);
        Calendar currentTime = new GregorianCalendar(year, month - 1, day - 1, hours, 0, 0);
        CalendarUtils.setStandardTime(currentTime);

        String startTimeStr = format(startTime);
        String currentTimeStr = format(currentTime);
        Log.d(TAG, "getPreTwentyFourHourListOfAssignationHour startTimeStr = " + startTimeStr + " currentTimeStr = " + currentTimeStr);
        // Uses the anchor repository, so the previous day's rows do not overwrite the current
        // day's chart LiveData.
        mAnchorSmartMeterRepository.queryElectroHourBetweenEntity(startTimeStr, currentTimeStr);
        return mAnchorSmartMeterRepository.getElectroHourBetweenEntity();
    }

    public MutableLiveData<List<ElectroDayEntity>> getMonthListOfAssignationDay(int year, int month) {
        Calendar startDate;
        int startyear;
        int startmonth;
        int startday;
        String date = mPreference.getStartDate(getApplication());
        if (date != null) {
            String[] dateArray = date.split("-");
            startyear = Integer.parseInt(dateArray[0]);
            startmonth = Integer.parseInt(dateArray[1]);
            startday = Integer.parseInt(dateArray[2]);
        } else {
            startDate = Calendar.getInstance();
            startyear = startDate.get(Calendar.YEAR);
            startmonth = startDate.get(Calendar.MONTH) + 1;
            startday = startDate.get(Calendar.DAY_OF_MONTH);
        }
        Calendar startTime;
        // The range starts on the first of the requested month at midnight, then passes through
        // getRealStartDay like the other starts.
        startTime = new GregorianCalendar(year, month - 1, 1, 0, 0, 0);
        startTime = CalendarUtils.getRealStartDay(startyear, startmonth, startday, startTime);
        CalendarUtils.setStandardTime(startTime);
        Calendar currentTime = new GregorianCalendar(year, month - 1, 1, 0, 0, 0);
        // getActualMaximum gives the month's real length, e.g. 29 for February 2024 or 31 for
        // March. The end therefore lands on the last day of the month at 00:00.
        days = currentTime.getActualMaximum(Calendar.DATE);
        currentTime.set(Calendar.DATE, days);
        CalendarUtils.setStandardTime(currentTime);

        String startTimeStr = format(startTime);
        String currentTimeStr = format(currentTime);
        Log.d(TAG, "getMonthListOfAssignationDay startTimeStr = " + startTimeStr + " currentTimeStr = " + currentTimeStr);
        // Daily rows for the selected month go to the chart repository's day LiveData.
        mChartSmartMeterRepository.queryElectroDayBetweenEntity(startTimeStr, currentTimeStr);
        return mChartSmartMeterRepository.getElectroDayBetweenEntity();
    }

    public MutableLiveData<List<ElectroDayEntity>> getPreThirtyDayListOfAssignationDay(int year, int month) {
        Calendar startDate;
        int startyear;
        int startmonth;
        int startday;
        String date = mPreference.getStartDate(getApplication());
        if (date != null) {
            String[] dateArray = date.split("-");
            startyear = Integer.parseInt(dateArray[0]);
            startmonth = Integer.parseInt(dateArray[1]);
            startday = Integer.parseInt(dateArray[2]);
        } else {
            startDate = Calendar.getInstance();
            startyear = startDate.get(Calendar.YEAR);
            startmonth = startDate.get(Calendar.MONTH) + 1;
            startday = startDate.get(Calendar.DAY_OF_MONTH);
        }
        Calendar startTime;
        // month - 2 converts to zero-based form and also steps back one month. For month 1 the
        // value is -1, which the lenient calendar turns into December of year - 1.
        startTime = new GregorianCalendar(year, month - 2, 1, 0, 0, 0);
        startTime = CalendarUtils.getRealStartDay(startyear, startmonth, startday, startTime);
        CalendarUtils.setStandardTime(startTime);
        Calendar currentTime = new GregorianCalendar(year, month - 2, 1, 0, 0, 0);
        // The length of that previous month is used, so the end is its last day even when that
        // month is shorter or longer than the selected one.
        days = currentTime.getActualMaximum(Calendar.DATE);
        currentTime.set(Calendar.DATE, days);
        CalendarUtils.setStandardTime(currentTime);

        String startTimeStr = format(startTime);
        String currentTimeStr = format(currentTime);
        Log.d(TAG, "getPreThirtyDayListOfAssignationDay startTimeStr = " + startTimeStr + " currentTimeStr = " + currentTimeStr);
        // Anchor repository again, keeping the previous month's series apart from the chart's
        // month.
        mAnchorSmartMeterRepository.queryElectroDayBetweenEntity(startTimeStr, currentTimeStr);
        return mAnchorSmartMeterRepository.getElectroDayBetweenEntity();
    }

    public MutableLiveData<List<ElectroMonthEntity>> getYearListOfAssignationMonth(int year) {
        Calendar startDate;
        int startyear;
        int startmonth;
        int startday;
        String date = mPreference.getStartDate(getApplication());
        if (date != null) {
            String[] dateArray = date.split("-");
            startyear = Integer.parseInt(dateArray[0]);
            startmonth = Integer.parseInt(dateArray[1]);
            startday = Integer.parseInt(dateArray[2]);
        } else {
            startDate = Calendar.getInstance();
            startyear = startDate.get(Calendar.YEAR);
            startmonth = startDate.get(Calendar.MONTH) + 1;
            startday = startDate.get(Calendar.DAY_OF_MONTH);
        }
        Calendar startTime;
        // The year range starts on 1 January at midnight and is then adjusted by getRealStartDay.
        startTime = new GregorianCalendar(year, 0, 1, 0, 0, 0);
        startTime = CalendarUtils.getRealStartDay(startyear, startmonth, startday, startTime);
        CalendarUtils.setStandardTime(startTime);
        // Ends on 1 December (months = 11) at 00:00, the first instant of the year's last month.
        Calendar currentTime = new GregorianCalendar(year, months, 1, 0, 0, 0);
        CalendarUtils.setStandardTime(currentTime);

        String startTimeStr = format(startTime);
        String currentTimeStr = format(currentTime);
        Log.d(TAG, "getYearListOfAssignationMonth startTimeStr = " + startTimeStr + " currentTimeStr = " + currentTimeStr);
        mChartSmartMeterRepository.queryElectroMonthBetweenEntity(startTimeStr, currentTimeStr);
        return mChartSmartMeterRepository.getElectroMonthBetweenEntity();
    }

    public MutableLiveData<List<ElectroMonthEntity>> getPreTwelveMonthListOfAssignationMonth(int year) {
        Calendar startDate;
        int startyear;
        int startmonth;
        int startday;
        String date = mPreference.getStartDate(getApplication());
        if (date != null) {
            String[] dateArray = date.split("-");
            startyear = Integer.parseInt(dateArray[0]);
            startmonth = Integer.parseInt(dateArray[1]);
            startday = Integer.parseInt(dateArray[2]);
        } else {
            startDate = Calendar.getInstance();
            startyear = startDate.get(Calendar.YEAR);
            startmonth = startDate.get(Calendar.MONTH) + 1;
            startday = startDate.get(Calendar.DAY_OF_MONTH);
        }
        Calendar startTime;
        // Same shape as the year range shifted to year - 1, with the end at 1 December of that
        // year; it is queried on the anchor repository.
        startTime = new GregorianCalendar(year - 1, 0, 1, 0, 0, 0);
        startTime = CalendarUtils.getRealStartDay(startyear, startmonth, startday, startTime);
        CalendarUtils.setStandardTime(startTime);
        Calendar currentTime = new GregorianCalendar(year - 1, months, 1, 0, 0, 0);
        CalendarUtils.setStandardTime(currentTime);

        String startTimeStr = format(startTime);
        String currentTimeStr = format(currentTime);
        Log.d(TAG, "getPreTwelveMonthListOfAssignationMonth startTimeStr = " + startTimeStr + " currentTimeStr = " + currentTimeStr);
        mAnchorSmartMeterRepository.queryElectroMonthBetweenEntity(startTimeStr, currentTimeStr);
        return mAnchorSmartMeterRepository.getElectroMonthBetweenEntity();
    }

    /**
     * Compares the hour rows the chart LiveData holds for the day with allLocalData. Only what
     * BrireRiaHelp.compare returns is inserted, and a null result writes nothing.
     */
    public void UpdateHourLocalDB(List<List<String>> allLocalData, int year, int month, int day) {
        Log.d(TAG, "UpdateHourLocalDB: ");
        // Re-issues the chart query for the day and reads the LiveData's value straight away, so
        // the comparison uses whatever that LiveData holds at this moment. A null value is passed
        // on with a size of 0.
        MutableLiveData<List<ElectroHourEntity>> mCurrentDays = getDayListOfAssignationHour(year, month, day);
        List<ElectroHourEntity> rowHourData = mCurrentDays.getValue();
        // Turns the entity rows into string rows in the layout BrireRiaHelp.compare works on.
        List<List<String>> DBData = BrireRiaHelp.getDBAllHourData(rowHourData, (rowHourData == null ? 0 : rowHourData.size()));

        List<List<String>> differentData = BrireRiaHelp.compare(DBData, allLocalData);
        if (differentData != null) {
            // The key names the sum column; insertHourData reads AttributeValue_HOUR_SUM, so the
            // two must change together.
            List<HashMap> updateData = BrireRiaHelp.getUpdateData("AttributeValue_HOUR_SUM", differentData);
            // The same year, month and day are passed on, so the insert uses a range for the same
            // day that was compared.
            insertHourData(updateData, year, month, day);
        }
    }

    public void UpdateDayLocalDB(List<List<String>> allLocalData, int year, int month) {
        Log.d(TAG, "UpdateDayLocalDB: ");
        // Same flow as the hour update, at month scale; the current value of the chart's day
        // LiveData is read at once, and null becomes a size of 0.
        MutableLiveData<List<ElectroDayEntity>> mCurrentDays = getMonthListOfAssignationDay(year, month);
        List<ElectroDayEntity> rowDayData = mCurrentDays.getValue();
        List<List<String>> DBData = BrireRiaHelp.getDBAllDayData(rowDayData, (rowDayData == null ? 0 : rowDayData.size()));
        List<List<String>> differentData = BrireRiaHelp.compare(DBData, allLocalData);
        if (differentData != null) {
            // insertDayData reads its sum from AttributeValue_DAY_SUM, which matches this key.
            List<HashMap> updateData = BrireRiaHelp.getUpdateData("AttributeValue_DAY_SUM", differentData);
            insertDayData(updateData, year, month);
        }
    }

    public void UpdateMonthLocalDB(List<List<String>> allLocalData, int year) {
        Log.d(TAG, "UpdateMonthLocalDB: ");
        // Re-issues the year query and reads the chart's month LiveData value at once for the
        // comparison.
        MutableLiveData<List<ElectroMonthEntity>> mCurrentMonth = getYearListOfAssignationMonth(year);
        List<ElectroMonthEntity> rowMonthData = mCurrentMonth.getValue();
        List<List<String>> DBData = BrireRiaHelp.getDBAllMonthData(rowMonthData, (rowMonthData != null ? rowMonthData.size() : 0));
        List<List<String>> differentData = BrireRiaHelp.compare(DBData, allLocalData);
        if (differentData != null) {
            // Month data also uses AttributeValue_DAY_SUM, the key insertMonthData reads for the
            // sum column.
            List<HashMap> updateData = BrireRiaHelp.getUpdateData("AttributeValue_DAY_SUM", differentData);
            insertMonthData(updateData, year);
        }
    }

    public void insertHourData(List<HashMap> HourData, int year, int month, int day) {
        Log.d(TAG, "insertHourData");
        List<ElectroHourEntity> HourList = new ArrayList<>();
        // Every map must hold all eleven keys read below; a missing key returns null and toString
        // then throws. The values are copied as strings into the entity in this argument order. An
        // empty list builds no entities but still reaches the repository call.
        for (int i = 0; i < HourData.size(); i++) {
            HourList.add(new ElectroHourEntity(HourData.get(i).get("Time").toString(),
                    HourData.get(i).get("EndDeviceMAC").toString(),
                    HourData.get(i).get("GatewayID").toString(),
                    HourData.get(i).get("ClusterID").toString(),
                    HourData.get(i).get("AttributeID").toString(),
                    HourData.get(i).get("AttributeValue_MAX").toString(),
                    HourData.get(i).get("AttributeValue_MIN").toString(),
                    HourData.get(i).get("AttributeValue_AVG").toString(),
                    HourData.get(i).get("AttributeValue_HOUR_SUM").toString(),
                    HourData.get(i).get("AttributeValue_COUNT").toString(),
                    HourData.get(i).get("AttributeValue_STDDEV_POP").toString()));
        }
        Calendar startDate;
        int startyear;
        int startmonth;
        int startday;
        // Same start-date parsing as the getters; a malformed preference throws here after the
        // entity list is already built.
        String date = mPreference.getStartDate(getApplication());
        if (date != null) {
            String[] dateArray = date.split("-");
            startyear = Integer.parseInt(dateArray[0]);
            startmonth = Integer.parseInt(dateArray[1]);
            startday = Integer.parseInt(dateArray[2]);
        } else {
            startDate = Calendar.getInstance();
            startyear = startDate.get(Calendar.YEAR);
            startmonth = startDate.get(Calendar.MONTH) + 1;
            startday = startDate.get(Calendar.DAY_OF_MONTH);
        }

        // Starts from the current instant, sets the year, month and day, and applies
        // setFirstHourOfDay. Only the Calendar that getRealStartDay returns is used from here on.
        Calendar startTime = Calendar.getInstance();
        startTime.set(Calendar.YEAR, year);
        startTime.set(Calendar.MONTH, month - 1);
        startTime.set(Calendar.DAY_OF_MONTH, day);
        CalendarUtils.setFirstHourOfDay(startTime);
        startTime = CalendarUtils.getRealStartDay(startyear, startmonth, startday, startTime);
        CalendarUtils.setStandardTime(startTime);

        Calendar currentTime = Calendar.getInstance();
        currentTime.set(Calendar.YEAR, year);
        currentTime.set(Calendar.MONTH, month - 1);
        currentTime.set(Calendar.DAY_OF_MONTH, day);
        // The end is the same date after setLastHourOfDay; unlike the start, it is not passed
        // through getRealStartDay.
        CalendarUtils.setLastHourOfDay(currentTime);
        CalendarUtils.setStandardTime(currentTime);

        String startTimeStr = format(startTime);
        String currentTimeStr = format(currentTime);
        Log.d(TAG, "insertHourData startTimeStr = " + startTimeStr + " currentTimeStr = " + currentTimeStr);
        // The entities and the range go together to the chart repository, the one
        // getDayListOfAssignationHour queries.
        mChartSmartMeterRepository.insertHourListAndUpdateBetweenHourEntity(HourList, startTimeStr, currentTimeStr);
    }

    public void insertDayData(List<HashMap> DayData, int year, int month) {
        Log.d(TAG, "insertDayData");
        List<ElectroDayEntity> DayList = new ArrayList<>();
        // Uses the same eleven keys as insertHourData, except that the sum is read from
        // AttributeValue_DAY_SUM.
        for (int i = 0; i < DayData.size(); i++) {
            DayList.add(new ElectroDayEntity(DayData.get(i).get("Time").toString(),
                    DayData.get(i).get("EndDeviceMAC").toString(),
                    DayData.get(i).get("GatewayID").toString(),
                    DayData.get(i).get("ClusterID").toString(),
                    DayData.get(i).get("AttributeID").toString(),
                    DayData.get(i).get("AttributeValue_MAX").toString(),
                    DayData.get(i).get("AttributeValue_MIN").toString(),
                    DayData.get(i).get("AttributeValue_AVG").toString(),
                    DayData.get(i).get("AttributeValue_DAY_SUM").toString(),
                    DayData.get(i).get("AttributeValue_COUNT").toString(),
                    DayData.get(i).get("AttributeValue_STDDEV_POP").toString()));
        }
        Calendar startDate;
        int startyear;
        int startmonth;
        int startday;
        String date = mPreference.getStartDate(getApplication());
        if (date != null) {
            String[] dateArray = date.split("-");
            startyear = Integer.parseInt(dateArray[0]);
            startmonth = Integer.parseInt(dateArray[1]);
            startday = Integer.parseInt(dateArray[2]);
        } else {
            startDate = Calendar.getInstance();
            startyear = startDate.get(Calendar.YEAR);
            startmonth = startDate.get(Calendar.MONTH) + 1;
            startday = startDate.get(Calendar.DAY_OF_MONTH);
        }

        // No day is set here; setFirstDayOfMonth and setLastDayOfMonth below supply the day for
        // the start and end bounds.
        Calendar startTime = Calendar.getInstance();
        startTime.set(Calendar.YEAR, year);
        startTime.set(Calendar.MONTH, month - 1);
        CalendarUtils.setFirstDayOfMonth(startTime);
        startTime = CalendarUtils.getRealStartDay(startyear, startmonth, startday, startTime);
        CalendarUtils.setStandardTime(startTime);

        Calendar currentTime = Calendar.getInstance();
        currentTime.set(Calendar.YEAR, year);
        currentTime.set(Calendar.MONTH, month - 1);
        CalendarUtils.setLastDayOfMonth(currentTime);
        CalendarUtils.setStandardTime(currentTime);

        String startTimeStr = format(startTime);
        String currentTimeStr = format(currentTime);
        Log.d(TAG, "insertDayData startTimeStr = " + startTimeStr + " currentTimeStr = " + currentTimeStr);
        // The day entities and the month range go to the chart repository, the one
        // getMonthListOfAssignationDay queries.
        mChartSmartMeterRepository.insertDayListAndUpdateBetweenDayEntity(DayList, startTimeStr, currentTimeStr);
    }

    public void insertMonthData(List<HashMap> MonthData, int year) {
        Log.d(TAG, "insertMonthData");
        List<ElectroMonthEntity> MonthList = new ArrayList<>();
        // Month entities also take their sum from AttributeValue_DAY_SUM.
        for (int i = 0; i < MonthData.size(); i++) {
            MonthList.add(new ElectroMonthEntity(MonthData.get(i).get("Time").toString(),
                    MonthData.get(i).get("EndDeviceMAC").toString(),
                    MonthData.get(i).get("GatewayID").toString(),
                    MonthData.get(i).get("ClusterID").toString(),
                    MonthData.get(i).get("AttributeID").toString(),
                    MonthData.get(i).get("AttributeValue_MAX").toString(),
                    MonthData.get(i).get("AttributeValue_MIN").toString(),
                    MonthData.get(i).get("AttributeValue_AVG").toString(),
                    MonthData.get(i).get("AttributeValue_DAY_SUM").toString(),
                    MonthData.get(i).get("AttributeValue_COUNT").toString(),
                    MonthData.get(i).get("AttributeValue_STDDEV_POP").toString()));
        }
        Calendar startDate;
        int startyear;
        int startmonth;
        int startday;
        String date = mPreference.getStartDate(getApplication());
        if (date != null) {
            String[] dateArray = date.split("-");
            startyear = Integer.parseInt(dateArray[0]);
            startmonth = Integer.parseInt(dateArray[1]);
            startday = Integer.parseInt(dateArray[2]);
        } else {
            startDate = Calendar.getInstance();
            startyear = startDate.get(Calendar.YEAR);
            startmonth = startDate.get(Calendar.MONTH) + 1;
            startday = startDate.get(Calendar.DAY_OF_MONTH);
        }

        // Only the year is set; setFirstMonthOfYear and setLastMonthOfYear supply the month for
        // each bound.
        Calendar startTime = Calendar.getInstance();
        startTime.set(Calendar.YEAR, year);
        CalendarUtils.setFirstMonthOfYear(startTime);
        startTime = CalendarUtils.getRealStartDay(startyear, startmonth, startday, startTime);
        CalendarUtils.setStandardTime(startTime);

        Calendar currentTime = Calendar.getInstance();
        currentTime.set(Calendar.YEAR, year);
        CalendarUtils.setLastMonthOfYear(currentTime);
        CalendarUtils.setStandardTime(currentTime);

        String startTimeStr = format(startTime);
        String currentTimeStr = format(currentTime);
        Log.d(TAG, "insertMonthData startTimeStr = " + startTimeStr + " currentTimeStr = " + currentTimeStr);
        // The month entities and the year range go to the chart repository, the one
        // getYearListOfAssignationMonth queries.
        mChartSmartMeterRepository.insertMonthListAndUpdateBetweenMonthEntity(MonthList, startTimeStr, currentTimeStr);
    }
}
