/*
 * Builds the ranges for live consumption views of the current hour, the current day and the
 * current billing period. Each method starts from the current instant, trims it with CalendarUtils
 * helpers, formats both bounds with a shared pattern, starts a query on the single repository and
 * returns the matching LiveData. The hour view reads raw ElectroEntity rows, the day view reads
 * hourly rows, and the period view reads daily rows.
 */
package com.teltario.zhenaudi.viewModel;

import android.app.Application;
import android.arch.lifecycle.AndroidViewModel;
import android.arch.lifecycle.MutableLiveData;
import android.util.Log;

import com.teltario.zhenaudi.roomDataBase.ElectroDayEntity;
import com.teltario.zhenaudi.roomDataBase.ElectroEntity;
import com.teltario.zhenaudi.roomDataBase.ElectroHourEntity;
import com.teltario.zhenaudi.roomDataBase.SmartMeterRepository;
import com.teltario.zhenaudi.utils.CalendarUtils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

public class DeviceConsumptionViewModel extends AndroidViewModel {

    private static final String TAG = "DeviceConsumptionViewModel";
    /**
     * Same pattern as the trend view model, so both build bound strings in one form.
     */
    private static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
    private SmartMeterRepository mSmartMeterRepository;

    public DeviceConsumptionViewModel(Application application) {
        super(application);
        mSmartMeterRepository = new SmartMeterRepository(application);
    }

    public MutableLiveData<List<ElectroEntity>> getCurrentHourList() {
        // The lower bound is the first minute of the current hour, and the upper bound is now
        // trimmed by setFirstSecondOfMinute, so the range covers the hour so far.
        Calendar startTime = Calendar.getInstance();
        CalendarUtils.setFirstMinuteOfHour(startTime);
        CalendarUtils.setStandardTime(startTime);

        Calendar currentTime = Calendar.getInstance();
        CalendarUtils.setFirstSecondOfMinute(currentTime);
        CalendarUtils.setStandardTime(currentTime);

        String startTimeStr = DATE_FORMAT.format(startTime.getTime());
        String currentTimeStr = DATE_FORMAT.format(currentTime.getTime());
        Log.d(TAG, "getCurrentHourList startTimeStr = " + startTimeStr + " currentTimeStr = " + currentTimeStr);
        mSmartMeterRepository.queryElectroBetweenEntity(startTimeStr, currentTimeStr);
        return mSmartMeterRepository.getElectroBetweenEntity();
    }

    public MutableLiveData<List<ElectroHourEntity>> getCurrentDayList() {
        Calendar startTime = Calendar.getInstance();
        // The lower bound is the first hour of today.
        CalendarUtils.setFirstHourOfDay(startTime);
        CalendarUtils.setStandardTime(startTime);

        Calendar currentTime = Calendar.getInstance();
        // The upper bound starts at the current hour's first minute and is then moved by
        // setPreHour before formatting. Raw rows for the hour in progress are served by
        // getCurrentHourList instead.
        CalendarUtils.setFirstMinuteOfHour(currentTime);
        CalendarUtils.setPreHour(currentTime);
        CalendarUtils.setStandardTime(currentTime);

        String startTimeStr = DATE_FORMAT.format(startTime.getTime());
        String currentTimeStr = DATE_FORMAT.format(currentTime.getTime());
        Log.d(TAG, "getCurrentDayList startTimeStr = " + startTimeStr + " currentTimeStr = " + currentTimeStr);
        mSmartMeterRepository.queryElectroHourBetweenEntity(startTimeStr, currentTimeStr);
        return mSmartMeterRepository.getElectroHourBetweenEntity();
    }

    public MutableLiveData<List<ElectroDayEntity>> getCurrentMonthList(int startDay) {
        // Today's first hour moved by setPreDate; it ends up as the upper bound below.
        Calendar startTime = Calendar.getInstance();
        CalendarUtils.setFirstHourOfDay(startTime);
        CalendarUtils.setPreDate(startTime);
        CalendarUtils.setStandardTime(startTime);

        Calendar currentTime = Calendar.getInstance();
        int currentDay = currentTime.get(Calendar.DAY_OF_MONTH);
        if (startDay > currentDay) {
            // billing period began in the previous month
            int month = currentTime.get(Calendar.MONTH) - 1;
            // For January MONTH is 0, so this sets -1, which the lenient calendar turns into
            // December of the previous year.
            currentTime.set(Calendar.MONTH, month);
            // Calling get forces the calendar to recompute its fields, so the month change is
            // normalised before the day is set.
            currentTime.get(Calendar.MONTH);
        }
        // The bound is placed on startDay. For example, today 5 March with startDay 20 gives 20
        // February, while startDay 3 gives 3 March.
        CalendarUtils.setStartDayOfMonth(currentTime, startDay);
        CalendarUtils.setStandardTime(currentTime);

        // Here currentTime, the period start, is the lower bound, and startTime, the first hour of
        // yesterday, is the upper bound.
        String startTimeStr = DATE_FORMAT.format(currentTime.getTime());
        String currentTimeStr = DATE_FORMAT.format(startTime.getTime());
        Log.d(TAG, "getCurrentMonthList startTimeStr = " + startTimeStr + " currentTimeStr = " + currentTimeStr);
        // Daily rows from the period start up to yesterday's bound, served through the
        // repository's day LiveData.
        mSmartMeterRepository.queryElectroDayBetweenEntity(startTimeStr, currentTimeStr);
        return mSmartMeterRepository.getElectroDayBetweenEntity();
    }
}
