/*
 * Models a time-of-day trigger for home actions. It keeps the trigger as a string of
 * "(code,value)" pairs in GMT: code 10 holds seconds, 11 minutes, 12 hours, and each code 13 pair
 * holds one weekday. The picker and repeat dialogs collect a local time and weekdays; localToGMT
 * converts the time and makeTriggerEvent encodes it, shifting weekday codes when the zone offset
 * carries the time across midnight. triggerToTime parses a stored string, undoes that shift and
 * returns local time through GMTToLocal. displayEvent, displayRepeat and displayTime turn the
 * result into clock and weekday text with getClock and getRepeat.
 */
package com.teltario.zhenaudi.datastore.device;

import android.app.Activity;
import android.app.TimePickerDialog;
import android.content.Context;
import android.text.format.Time;
import android.view.View;
import android.widget.TimePicker;

import com.teltario.zhenaudi.R;
import com.teltario.zhenaudi.adapter.GeneralItem;
import com.teltario.zhenaudi.component.ImageSwitch;
import com.teltario.zhenaudi.datastore.DeviceIcon;
import com.teltario.zhenaudi.datastore.SmartHomeDevice;
import com.teltario.zhenaudi.dialog.CustomTimePickerDialog;
import com.teltario.zhenaudi.dialog.OnRepeatClickListener;
import com.teltario.zhenaudi.dialog.ZenDialogHelp;

import java.text.DateFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.StringTokenizer;

import org.apache.http.util.TextUtils;

public class TimerDevice extends SmartHomeDevice{

	public TimerDevice(int id, String name, int hid, int did, int online,
			long registerDate, long updateTime, long lastreportTime,long lastEventtime, long lastactiveTime,int privacy) {
		super(id, name, hid, did, online, registerDate, updateTime, lastreportTime,lastEventtime,lastactiveTime,privacy,0,0);
	}

    @Override
    public DeviceIcon getDeviceIcon() {
        return new DeviceIcon(R.drawable.time_alpha_normal, R.drawable.time_alpha_small,
                R.drawable.time_alpha_large, R.drawable.time_alpha_normal, R.drawable.time_alpha_small,
                R.drawable.time_alpha_large, R.color.device_off_bg, R.color.device_on_bg);
    }

	@Override
	public ArrayList<GeneralItem> getPropertyLayout(Context context) {
		ArrayList<GeneralItem> detailList = new ArrayList<GeneralItem>();
        detailList.add(makeNameItem(context));
        detailList.add(makeLocationItem(1000, context));
        detailList.add(makeIdentifyItem(context));
        detailList.add(makePrivacyItem(2, context));
		return detailList;
	}

	@Override
	public int getValueFromAttr() {
		return 0;
	}

	@Override
	public void initControllerParam(Activity context, ImageSwitch controller) {
		controller.setVisibility(View.VISIBLE);
        controller.initParam(getValue() == 1);
	}

	@Override
	public boolean forActionSource() {
		return true;
	}

	@Override
	public boolean forActionTarget() {
		return false;
	}

	@Override
	public ControlParams generateCtrlParam(int value) {
		// Carries an empty payload with cluster and command "0".
		ControlParams param = new ControlParams();
		param.payload = "";
		param.cluster_id = "0";
		param.command_id = "0";
		return param;
	}

  @Override
    protected String triggerEvent(int value) {
        // The argument is ignored. The default is 08:00 local converted to GMT, with seconds 30
        // from the TimeInterval default. Null weekdays make makeTriggerEvent add all seven days.
        TimeInterval t = new TimeInterval();
        t.hours = 8;
        TimeInterval gmt = localToGMT(t);

       return makeTriggerEvent(null,gmt.hours,gmt.minutes,gmt.seconds);
    }

    @Override
    public HomeActionDisplay displayEvent(Context context, String value) {
        HomeActionDisplay display = new HomeActionDisplay();
        TimeInterval t;
        if(value != null){
            t = triggerToTime(value);
        }else{
            t = new TimeInterval();
            t.hours = 8;
            // The default shown here is 08:00 local, passed through GMT and back to local time.
            t = GMTToLocal(localToGMT(t));
        }

        display.condition1_editable = true;
        display.time = getClock(t);
        display.repeat = getRepeat(t,context);
        display.week = t.weekDay;
        // everyday is 0 when getRepeat returned the localized "Everyday" text and 1 when specific
        // days were listed.
        if(display.repeat.equals(context.getResources().getString(R.string.Everyday))){
            display.everyday = 0;
        }else{
            display.everyday = 1;
        }
        return display;
    }

    public HomeActionDisplay displayRepeat(Context context, String value) {
        HomeActionDisplay display = new HomeActionDisplay();
        TimeInterval t;
        if(value != null){
            t = triggerToTime(value);
        }else{
            t = new TimeInterval();
            t.hours = 8;
            // Only the repeat text and weekdays are read below. A fresh interval has bDays 0, so
            // the default shows as "Everyday".
            t = localToGMT(t);
        }

        display.condition1_editable = true;
        display.repeat = getRepeat(t,context);
        display.week = t.weekDay;
        if(display.repeat.equals(context.getResources().getString(R.string.Everyday))){
            display.everyday = 0;
        }else{
            display.everyday = 1;
        }
        return display;
    }

    public HomeActionDisplay displayTime(Context context, String value) {
        HomeActionDisplay display = new HomeActionDisplay();
        TimeInterval t;
        if(value != null){
            t = triggerToTime(value);
        }else{
            t = new TimeInterval();
            t.hours = 8;
            // The default is 08:00 local, taken through GMT and back so the shown clock matches a
            // stored default.
            t = GMTToLocal(localToGMT(t));
        }

        display.condition1_editable = true;
        display.time = getClock(t);
        return display;
    }

    @Override
    public void popTriggerDialog(final Context context, ValueParams value,
            final OnEventChoosedListener onEvent) {

        TimePickerDialog.OnTimeSetListener mTimeSetListener =
             new TimePickerDialog.OnTimeSetListener() {
                public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                    final TimeInterval t = new TimeInterval();
                    t.hours = hourOfDay;
                    t.minutes = minute;

                    // The weekdays chosen here are stored with the GMT time. Seconds are fixed at
                    // 30, so a trigger written here always contains a (10,30) pair.
                    ZenDialogHelp.showRepeatDialog(context, 0, null, new OnRepeatClickListener() {

                        @Override
                        public void onClick(boolean[] weekdays) {
                            TimeInterval gmt = localToGMT(t);
                            String b = makeTriggerEvent(weekdays, gmt.hours, gmt.minutes, 30);
                            ValueParams value = defaultValueParam();
                            value.trigerEvent = b;
                            onEvent.onClick(value);
                            return;
                        }
                    });

                }
        };

        new CustomTimePickerDialog(context, mTimeSetListener, 8, 0, false).show();
    }

	public void popRepeatDialog(final Context context, ValueParams param, final OnEventChoosedListener onEvent) {
		// The local time of the stored trigger is kept, and only the weekdays are replaced by the
		// dialog's choice.
		final TimeInterval t = triggerToTime(param.trigerEvent);
		ZenDialogHelp.showRepeatDialog(context, t.bDays, t.weekDay, new OnRepeatClickListener() {
            @Override
            public void onClick(boolean[] weekdays) {
                TimeInterval gmt = localToGMT(t);
                String b = makeTriggerEvent(weekdays, gmt.hours, gmt.minutes, 30);
                ValueParams v = defaultValueParam();
                v.trigerEvent = b;
                onEvent.onClick(v);
                return;
            }
        });
	}

	public void popTimerDialog(final Context context, ValueParams param, final OnEventChoosedListener onEvent) {
		final TimeInterval t = triggerToTime(param.trigerEvent);
		TimePickerDialog.OnTimeSetListener mTimeSetListener =
	             new TimePickerDialog.OnTimeSetListener() {
	                public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
	                	// This changes the parsed interval in place. Its weekdays are passed on
	                	// only when bDays is 1; otherwise null is passed, which encodes all seven
	                	// days.
	                	t.hours = hourOfDay;
	                	t.minutes = minute;
	                	TimeInterval gmt = localToGMT(t);
	                	String b = makeTriggerEvent((t.bDays == 1) ? t.weekDay : null, gmt.hours, gmt.minutes, 30);
	    	            ValueParams param = defaultValueParam();
	    	            param.trigerEvent = b;
	    	            onEvent.onClick(param);
	                }
	            };

    	new CustomTimePickerDialog(context, mTimeSetListener,
    			t.hours, t.minutes, false).show();
	}

	/**
	 * Each pair is written only when its value is in range. Hours 23, minutes 0 and seconds 30
	 * give "(10,30)(11,0)(12,23)" before the day pairs. Index i of weekDay maps to the Calendar
	 * day i+2, with index 6 wrapping to Sunday (1).
	 */
	private String makeTriggerEvent(boolean[] weekDay, int hours, int minutes, int seconds) {
	    String event = "";
	    Calendar calendar = Calendar.getInstance();
	    // Current offset in minutes, including daylight saving and half-hour zones.
	    int offset = calendar.getTimeZone().getOffset(calendar.getTimeInMillis()) / (1000 * 60);

	    if (seconds >= 0 && seconds < 60)
            event += makePair(10, seconds);
        if (minutes >= 0 && minutes < 60)
            event += makePair(11, minutes);
        if (hours >= 0 && hours < 24)
            event += makePair(12, hours);

        int day = 0;

        // When the local time falls on another day than GMT, the weekdays are shifted by one
        if (weekDay != null){
            // hours is the GMT hour. Here the local day is one after the GMT day, so each code
            // moves back one and Sunday wraps to 7. Example: at offset +8, Monday 07:00 local is
            // 23:00 GMT, and 23:00 plus 8 hours passes midnight, so Monday (2) is stored as 1.
            if(hours * 60 + minutes + offset >= 24 * 60){
                for (int i = 0; i < 7; i++) {
                    day = (i + 2 == 8) ? 1 : i + 2;
                    if (weekDay[i]) {
                        if (day == Calendar.SUNDAY) {
                            event += makePair(13, 7);
                        } else {
                            event += makePair(13, day - 1);
                        }
                    }
                }
            }else if(hours * 60 + minutes + offset < 0){
                for (int i = 0; i < 7; i++) {
                    day = (i + 2 == 8) ? 1 : i + 2;
                    if (weekDay[i]) {
                        if (day == Calendar.SATURDAY) {
                            event += makePair(13, 1);
                        } else {
                            event += makePair(13, day + 1);
                        }
                    }
                }
            }else{
                for (int i = 0; i < 7; i++) {
                    day = (i + 2 == 8) ? 1 : i + 2;
                    if (weekDay[i]) {
                        event += makePair(13, day);
                    }
                }
            }
        }else{
            // With no weekday array, every day code 2 through 7 and then 1 is written unshifted.
            for (int i = 0; i < 7; i++) {
                day = (i + 2 == 8) ? 1 : i + 2;
                event += makePair(13, day);
            }
        }

	    return event;
	}

	private String makePair(int a, int b){
		String str = "(";
		str += String.valueOf(a);
		str += ",";
		str += String.valueOf(b);
		str += ")";
		return str;
	}

	/**
	 * weekDay index 0 is Monday through index 6 Sunday. bDays is 1 when specific days were parsed
	 * and 0 for every day. seconds defaults to 30.
	 */
	private class TimeInterval{
		public int hours;
		public int minutes;
		public int seconds = 30;
		public boolean[] weekDay = new boolean[7];
		public int bDays = 0;
	}

	/**
	 * The clock time is applied to today's local date, so the offset in force today, including
	 * daylight saving, is used. The result is a new interval whose weekDay and bDays keep their
	 * defaults.
	 */
	TimeInterval localToGMT(TimeInterval interval){
		Time time = new Time(Time.getCurrentTimezone());
		time.setToNow();
		time.hour = interval.hours;
		time.minute = interval.minutes;
		time.second = interval.seconds;

		Time gmt = new Time("UTC");
		gmt.set(time.toMillis(true));

		TimeInterval value = new TimeInterval();
		value.hours = gmt.hour;
		value.minutes = gmt.minute;
		value.seconds = gmt.second;

		return value;
	}

	/**
	 * Unlike localToGMT, this overwrites the clock fields of the given interval and returns that
	 * same object, so its weekdays and bDays are kept.
	 */
	TimeInterval GMTToLocal(TimeInterval interval){
		Time gmt = new Time("UTC");
		gmt.setToNow();
		gmt.hour = interval.hours;
		gmt.minute = interval.minutes;
		gmt.second = interval.seconds;

		Time time = new Time(Time.getCurrentTimezone());
		time.set(gmt.toMillis(true));

		interval.hours = time.hour;
		interval.minutes = time.minute;
		interval.seconds = time.second;

		return interval;
	}
	private TimeInterval triggerToTime(String trigerEvent){

		// An empty trigger gives 00:00:30 with no days and bDays 0, which getRepeat shows as
		// "Everyday".
		if (TextUtils.isEmpty(trigerEvent)) {
			return new TimeInterval();
		} else {
		    StringTokenizer token = new StringTokenizer(trigerEvent, "()");
	        TimeInterval t = new TimeInterval();
	        int days = 0;
	        while (token.hasMoreTokens()) {
	            String str = token.nextToken();
	            str.trim();
	            StringTokenizer cmd = new StringTokenizer(str,",");
				if (cmd.countTokens() != 2) {
					continue;
				}
	            int k = Integer.valueOf(cmd.nextToken());
                Calendar calendar = Calendar.getInstance();
                int offset = calendar.getTimeZone().getOffset(calendar.getTimeInMillis()) / (1000 * 60);
	            // The weekday case reads t.hours and t.minutes as parsed so far. The (11) and (12)
	            // pairs must therefore come before the (13) pairs, which is the order
	            // makeTriggerEvent writes.
	            switch (k) {
			        case 10:
			            t.seconds = Integer.valueOf(cmd.nextToken());
			            break;
			        case 11:
			            t.minutes = Integer.valueOf(cmd.nextToken());
			            break;
			        case 12:
			            t.hours = Integer.valueOf(cmd.nextToken());
			            break;
			        case 13:
                        // Maps a Calendar day code to a weekDay index: (2+5)%7 puts Monday at 0,
                        // and (1+5)%7 puts Sunday at 6.
                        int day = (Integer.valueOf(cmd.nextToken()) + 5)%7;
                        // This reverses the shift in makeTriggerEvent. At offset +8, a stored 1
                        // with 23:00 GMT gives index 6, then (6+1)%7 = 0, which is Monday again.
                        if(t.hours * 60 + t.minutes + offset >= 24 * 60){
                            t.weekDay[(day + 1) % 7] = true;
                        }else if(t.hours * 60 + t.minutes + offset < 0){
                            t.weekDay[(day + 6) % 7] = true;
                        }else{
                            t.weekDay[day] = true;
                        }

                        days++;
                        t.bDays = 1;
			            break;
			        default:
			            break;
	            }
	        }
	        // Seven day pairs mean every day, so bDays is reset for getRepeat to show "Everyday";
	        // repeated codes would also count toward the seven.
	        if(days == 7){
	            t.bDays = 0;
	        }
	        // The weekdays are already in local terms here; only the clock is converted.
	        return GMTToLocal(t);
		}
	}

	String getClock(TimeInterval param){
		// The Date only carries the clock fields. "HH:mm" gives a 24-hour time, so 8:05 shows as
		// "08:05".
		Date date = new Date(0,0,0,param.hours,param.minutes,param.seconds);
		SimpleDateFormat format = new SimpleDateFormat("HH:mm",Locale.US);
		return format.format(date);
	}

	@SuppressWarnings("deprecation")
	String getRepeat(TimeInterval param,Context context){
		String str = "";
		DateFormatSymbols dfs = new DateFormatSymbols();
		List<String> weeks = new ArrayList<String>();
		// getShortWeekdays is indexed by Calendar day with index 0 unused. Copying Sunday to the
		// end and removing the first two entries leaves Monday through Sunday, matching the
		// weekDay indexes.
		weeks.addAll(Arrays.asList(dfs.getShortWeekdays()));
		weeks.add(weeks.get(1));
		weeks.remove(0);
		weeks.remove(0);
		if(param.bDays == 1){
			for(int i = 0; i < 7; i++){
				if(param.weekDay[i]){
					str += weeks.get(i)+", ";
				}
			}

			// The trailing separator is dropped, so Monday and Wednesday give "Mon, Wed" in an
			// English locale. bDays 1 with no day set yields an empty string.
			if(str.endsWith(", ")){
				str = str.substring(0, str.length() - 2);
			}
		}else{
            str = context.getResources().getString(R.string.Everyday);
		}
		return str;
	}

    @Override
    protected int getCheckedItemFromEvent(String text) {
        return 0;
    }

    @Override
    public int getCheckedItemByAction(ControlParams param) {
        return 0;
    }

    @Override
    public ValueParams selectedToValueParam(int position){
        ValueParams param = new ValueParams();
        param.cluster_id = "0";
        param.attribute_id = "0";
        return param;
    }
}
