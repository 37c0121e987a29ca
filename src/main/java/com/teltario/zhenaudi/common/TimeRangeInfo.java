package com.teltario.zhenaudi.common;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.StringTokenizer;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * One time range of a trigger payload. A payload is a run of "(event,value...)" elements; a range
 * is the element "(66,stDay,stHour,stMinute,edDay,edHour,edMinute)". Days use Calendar numbering
 * (Sunday 1 to Saturday 7) and 0 means every day. Hours and minutes are offset-free (GMT).
 */
public class TimeRangeInfo {
    private static final String TIME_RANGE_EVENT = "66";

    // an element: its first field (the event id) and the rest up to the closing bracket
    private static final Pattern ELEMENT = Pattern.compile("\\(\\s*([^,()]*?)\\s*(,[^()]*)?\\)");

    public Calendar stCal = newCalendar();
    public Calendar edCal = newCalendar();
    public int stDay;
    private int edDay;

    private static Calendar newCalendar() {
        Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
        cal.clear();
        return cal;
    }

    /**
     * Out-of-range hours or minutes roll over, so -6 o'clock reads back as 18.
     */
    public void setStartTime(int day, int hour, int minute) {
        stDay = day;
        stCal.set(Calendar.HOUR_OF_DAY, hour);
        stCal.set(Calendar.MINUTE, minute);
    }

    public void setEndTime(int day, int hour, int minute) {
        edDay = day;
        edCal.set(Calendar.HOUR_OF_DAY, hour);
        edCal.set(Calendar.MINUTE, minute);
    }

    public String getPayload() {
        return "(" + TIME_RANGE_EVENT + "," + stDay + "," + stCal.get(Calendar.HOUR_OF_DAY) + ","
                + stCal.get(Calendar.MINUTE) + "," + edDay + "," + edCal.get(Calendar.HOUR_OF_DAY)
                + "," + edCal.get(Calendar.MINUTE) + ")";
    }

    /**
     * Returns the elements of the payload whose event id is one of the ids, in payload order, or
     * "" when none matches.
     */
    public static String getMatchPayload(String payload, String... ids) {
        StringBuilder match = new StringBuilder();
        if (payload == null)
            return "";
        List<String> idList = Arrays.asList(ids);
        Matcher m = ELEMENT.matcher(payload);
        while (m.find()) {
            if (idList.contains(m.group(1)))
                match.append(m.group());
        }
        return match.toString();
    }

    /**
     * Returns the payload without the elements of the event id; all other text stays.
     */
    public static String removeMatchPayload(String payload, String id) {
        if (payload == null)
            return "";
        return payload.replaceAll("\\(\\s*" + Pattern.quote(id) + "\\s*(,[^()]*)?\\)", "");
    }

    /**
     * Reads every time range element of the payload. Returns null when there is none; an element
     * with a missing or non-numeric field is skipped.
     */
    public static TimeRangeInfo[] splitRange(String payload) {
        ArrayList<TimeRangeInfo> ranges = new ArrayList<TimeRangeInfo>();
        StringTokenizer st = new StringTokenizer(getMatchPayload(payload, TIME_RANGE_EVENT), "()");
        while (st.hasMoreTokens()) {
            String[] fields = st.nextToken().split(",");
            if (fields.length != 7)
                continue;
            try {
                TimeRangeInfo info = new TimeRangeInfo();
                info.setStartTime(Integer.parseInt(fields[1].trim()), Integer.parseInt(fields[2].trim()), Integer.parseInt(fields[3].trim()));
                info.setEndTime(Integer.parseInt(fields[4].trim()), Integer.parseInt(fields[5].trim()), Integer.parseInt(fields[6].trim()));
                ranges.add(info);
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }
        return ranges.isEmpty() ? null : ranges.toArray(new TimeRangeInfo[ranges.size()]);
    }
}
