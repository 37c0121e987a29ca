/*
 * Holds one history entry: a logo bitmap, a timestamp, a title and a detail string. The timestamp
 * is formatted once, in the constructor, into a time string and a date string that the getters
 * then return as stored.
 */
package com.teltario.zhenaudi.datastore;

import android.graphics.Bitmap;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class SmartHomeHistoryRow {
    private Bitmap m_logo;
    private Date m_date;
    private String m_timeStr;
    private String m_dateStr;

    private String m_title;
    private String m_detail;


    /**
     * Builds a new SimpleDateFormat on every call, so no formatter is shared between callers.
     * Locale.US keeps the digits and separators independent of the device locale.
     */
    public static String getCalculatedDate(Date date, String mask) {
        SimpleDateFormat df = new SimpleDateFormat(mask, Locale.US);
        return df.format(date);
    }

    public SmartHomeHistoryRow(Bitmap bitmap, Date date, String title, String detail){
        this.m_logo = bitmap;
        this.m_date = date;
        this.m_title = title;
        this.m_detail = detail;

        // HH is the 24-hour field, so a timestamp at five past two in the afternoon gives "14:05".
        // The strings are fixed here and are not recomputed later.
        this.m_timeStr = getCalculatedDate(this.m_date, "HH:mm");
        this.m_dateStr = getCalculatedDate(this.m_date, "yyyy-MM-dd");
    }

    public Bitmap getLogo(){
        return m_logo;
    }

    public Date getDate(){
        return m_date;
    }

    public String getDateStr(){
        return this.m_dateStr;
    }

    public String getTimeStr(){
        return this.m_timeStr;
    }

    public String getHeadline(){
        return m_title;
    }

    public String getDetail(){
        return m_detail;
    }
}
