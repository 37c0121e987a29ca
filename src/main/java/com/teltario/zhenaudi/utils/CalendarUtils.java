/*
 * Static helpers that move a Calendar to the start or end of a period, or step it by one unit.
 * Each "first" helper zeroes its own field by subtracting the field's current value and then calls
 * the helper for the next finer field, ending at the second. getRealStartDay compares dates packed
 * into yyyymmdd integers.
 */
package com.teltario.zhenaudi.utils;

import java.util.Calendar;
import java.util.GregorianCalendar;

public class CalendarUtils {
    
    /**
     * With these weights, year*10000 + month*100 + day is an integer that sorts like the date,
     * e.g. 5 March 2015 becomes 20150305.
     */
    public static final int YEAR_TRANSLATE_COEFFICIENT = 10000;
    public static final int MONTH_TRANSLATE_COEFFICIENT = 100;

    /**
     * Helpers that modify the given Calendar in place.
     */
    public static void setFirstSecondOfMinute(Calendar mCalendar) {
        int second = mCalendar.get(Calendar.SECOND);
        mCalendar.add(Calendar.SECOND, -second);
    }

    public static void setFirstMinuteOfHour(Calendar mCalendar) {
        int minute = mCalendar.get(Calendar.MINUTE);
        mCalendar.add(Calendar.MINUTE, -minute);
        setFirstSecondOfMinute(mCalendar);
    }

    public static void setFirstHourOfDay(Calendar mCalendar) {
        int hour = mCalendar.get(Calendar.HOUR_OF_DAY);
        mCalendar.add(Calendar.HOUR_OF_DAY, -hour);
        setFirstMinuteOfHour(mCalendar);
    }
    
    public static void setFirstDayOfMonth(Calendar mCalendar) {
        int date = mCalendar.get(Calendar.DATE);
        // Steps back date - 1 days, e.g. from the 17th back 16 days to the 1st, then moves the
        // time to 00:00:00.
        mCalendar.add(Calendar.DATE, -(date -1));
        setFirstHourOfDay(mCalendar);
    }
    
    public static void setFirstMonthOfYear(Calendar mCalendar) {
        int month = mCalendar.get(Calendar.MONTH);
        mCalendar.add(Calendar.MONTH, -month);
        setFirstDayOfMonth(mCalendar);
    }

    public static void setLastHourOfDay(Calendar mCalendar) {
        int hour = mCalendar.get(Calendar.HOUR_OF_DAY);
        // Adds the hours left until 23, e.g. 14:37:12 becomes 23:00:00 after the minutes and
        // seconds are zeroed.
        mCalendar.add(Calendar.HOUR_OF_DAY, 23 - hour);
        setFirstMinuteOfHour(mCalendar);
    }
    
    public static void setStartDayOfMonth(Calendar mCalendar,int start) {
        int date = mCalendar.get(Calendar.DATE);
        // The target day is clamped to the month's length, so start 31 in a 30-day month lands on
        // the 30th. The add moves forward or backward as needed.
        mCalendar.add(Calendar.DATE, Math.min(start, mCalendar.getActualMaximum(Calendar.DAY_OF_MONTH)) - date);
        setFirstHourOfDay(mCalendar);
    }
    
    public static void setPreDate(Calendar mCalendar) {
        mCalendar.add(Calendar.DATE, -1);
    }

    public static void setPreHour(Calendar mCalendar) {
        mCalendar.add(Calendar.HOUR, -1);

    }
    public static void setPreMinute(Calendar mCalendar) {
        mCalendar.add(Calendar.MINUTE, -1);
    }
    
    public static void setPreWeek(Calendar mCalendar) {
        mCalendar.add(Calendar.WEEK_OF_YEAR, -1);
    }
    
    public static void setNextWeek(Calendar mCalendar) {
        mCalendar.add(Calendar.WEEK_OF_YEAR, 1);

    }
    
    public static void setPreMonth(Calendar mCalendar) {
        mCalendar.add(Calendar.MONTH, -1);
    }
    
    public static void setNextMonth(Calendar mCalendar) {
        mCalendar.add(Calendar.MONTH, 1);

    }
    
    public static void setPreYear(Calendar mCalendar) {
        mCalendar.add(Calendar.YEAR, -1);
    }
    
    public static void setStandardTime(Calendar mCalendar) {
        mCalendar.add(Calendar.HOUR, -8);
    }
    
    public static void setLastDayOfMonth(Calendar mCalendar) {
        int areadyMax = mCalendar.getActualMaximum(Calendar.DAY_OF_MONTH);
        int date = mCalendar.get(Calendar.DATE);
        // E.g. 10 February in a 28-day month moves forward 18 days to the 28th, then the time is
        // set to 00:00:00.
        mCalendar.add(Calendar.DATE, areadyMax-date);
        setFirstHourOfDay(mCalendar);

    }
    
    public static void setLastMonthOfYear(Calendar mCalendar) {
        int month = mCalendar.get(Calendar.MONTH);
        // Moves forward to December, then to its last day at 00:00:00.
        mCalendar.add(Calendar.MONTH, 11-month);
        setLastDayOfMonth(mCalendar);

    }
    
    /**
     * startMonth is 1-based, unlike Calendar.MONTH, hence the +1 on the calendar side of the
     * comparison and the -1 when building the result.
     */
    public static Calendar getRealStartDay(final int startYear, final int startMonth, final int startDay, final Calendar calendar) {
        // get the accurate day of this month
        if (startYear*YEAR_TRANSLATE_COEFFICIENT+startMonth*MONTH_TRANSLATE_COEFFICIENT+startDay >
            calendar.get(Calendar.YEAR)*YEAR_TRANSLATE_COEFFICIENT+
            (calendar.get(Calendar.MONTH)+1)*MONTH_TRANSLATE_COEFFICIENT+
            calendar.get(Calendar.DAY_OF_MONTH)) {
            // The start date lies after the calendar's date, so a new calendar at midnight of that
            // start date is returned.
            return new GregorianCalendar(startYear, startMonth - 1, startDay, 0, 0, 0);
        } else {
            // Otherwise the caller's own instance is returned, so later in-place helpers applied
            // to the result also change the argument.
            return calendar;
        }
    }
}
