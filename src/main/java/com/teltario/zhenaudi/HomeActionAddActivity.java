/*
 * Builds or edits one home action: a source device whose event is the trigger, and a target
 * device, scene or notification that acts on it. The action is then sent to the gateway. onCreate
 * reads the action id from the intent and binds views. For an existing action it loads the pair
 * from RemoteDatastore, then attaches click listeners. Picker dialogs write the chosen ids and
 * params into two actionHolder objects, and DoneOnThread reads them to run a create or update
 * task. When GlobalProperty.SHOW_TIME_CONDITION is set, an option list edits shared start/end Time
 * fields and weekday flags. These are shifted by the raw time-zone offset when loaded and when the
 * trigger payload is built.
 */
package com.teltario.zhenaudi;

import android.app.Activity;
import android.app.ProgressDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils.TruncateAt;
import android.text.format.Time;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.teltario.zhenaudi.account.AccountManager;
import com.teltario.zhenaudi.adapter.HomeActionOptionAdapter;
import com.teltario.zhenaudi.adapter.HomeActionOptionItem;
import com.teltario.zhenaudi.common.GlobalProperty;
import com.teltario.zhenaudi.common.HG100Define;
import com.teltario.zhenaudi.common.HG100Define.ICON_TYPE;
import com.teltario.zhenaudi.common.TimeRangeInfo;
import com.teltario.zhenaudi.datastore.RemoteDatastore;
import com.teltario.zhenaudi.datastore.SmartHomeAction;
import com.teltario.zhenaudi.datastore.SmartHomeDevice;
import com.teltario.zhenaudi.datastore.SmartHomeDevice.ControlParams;
import com.teltario.zhenaudi.datastore.SmartHomeDevice.HomeActionDisplay;
import com.teltario.zhenaudi.datastore.SmartHomeDevice.OnActionChoosedListener;
import com.teltario.zhenaudi.datastore.SmartHomeDevice.OnEventChoosedListener;
import com.teltario.zhenaudi.datastore.SmartHomeDevice.ValueParams;
import com.teltario.zhenaudi.datastore.SmartHomePlace;
import com.teltario.zhenaudi.datastore.SmartHomeScene;
import com.teltario.zhenaudi.datastore.device.Notifier;
import com.teltario.zhenaudi.datastore.device.TimerDevice;
import com.teltario.zhenaudi.dialog.CustomTimePickerDialog;
import com.teltario.zhenaudi.dialog.JsCustomDialog;
import com.teltario.zhenaudi.dialog.OnRepeatClickListener;
import com.teltario.zhenaudi.dialog.ZenDialogHelp;
import com.teltario.zhenaudi.task.AsyncGatewayAccessResponder;
import com.teltario.zhenaudi.task.AsyncGatewayControlResponder;
import com.teltario.zhenaudi.task.GatewayAccessTask;
import com.teltario.zhenaudi.task.NewHomeActionTask;
import com.teltario.zhenaudi.task.RemoveHomeActionTask;
import com.teltario.zhenaudi.task.UpdateHomeActionTask;

import java.text.DateFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.StringTokenizer;
import java.util.Vector;

import org.apache.http.util.TextUtils;

/**
 * Overrides onRemove, onCancel and onDone from BaseActivity and keeps all editing state in
 * instance fields, plus one static progress dialog.
 */
public class HomeActionAddActivity extends BaseActivity {
	/**
	 * Default for the ACTION_ID extra; any other id is treated as an existing action to load and
	 * update.
	 */
	private static int NEW_ACTION = -1;
	/**
	 * Day numbers run from SUNDAY = 1 to SATURDAY = 7, as java.util.Calendar numbers them. The
	 * day-shift code wraps between these two ends.
	 */
	public static int SUNDAY = 1;
	public static int SATURDAY = 7;
	public static int A_WEEK_7_DAYS = 7;
	/**
	 * Bounds for an hour after the time-zone offset is removed: at or above 24 the time belongs to
	 * the next day, and below 0 to the previous day.
	 */
	public static int MINUS_OFFSET_OVER_24_HOURS = 24;
	public static int MINUS_OFFSET_LESS_0_HOURS = 0;
	
	/**
	 * Holds the views and chosen parameters for one side of the action. devId -1 means nothing is
	 * chosen yet. The source uses valueParams and the target uses controlParams. Only the source
	 * fills repeat and time.
	 */
	class actionHolder {
		ImageButton image;
		TextView name;
		TextView place;
		TextView condition1;
		Button edit1;
		Button repeat;
		Button time;
		int devId = -1;
		public ControlParams controlParams;
		public ValueParams valueParams;
	};

	/**
	 * Both holders are read and written by every dialog callback; showConfirmStatus checks both
	 * devIds.
	 */
	actionHolder m_source = new actionHolder();
	actionHolder m_target = new actionHolder();
	int mActionId;
	int mParentDeviceId;
	int m_currentTarget;
	/**
	 * Kept so popSourceDialog and popTargetDialog can return early while their dialog is still
	 * showing, instead of stacking a second one.
	 */
	private JsCustomDialog mSrcDialog = null;
	private JsCustomDialog mTarDialog = null;
	/**
	 * The current target and source devices decide which choices the opposite picker offers: a
	 * Notifier target drops the time source, and a TimerDevice source drops the notification
	 * target.
	 */
	SmartHomeDevice mTargetDev;
	SmartHomeDevice mSourceDev;
	private Context mContext;
	/**
	 * Five option rows in fixed order: 0 every time, 1 between, 2 start, 3 end, 4 days. The
	 * adapter shows either the first two or all five.
	 */
	private ArrayList<HomeActionOptionItem> m_optionItems;
	private HomeActionOptionAdapter m_triggerConditionAdapter;
	private LinearLayout mHomeactionTriggerTimeLayout;
	private ListView mTriggerConditionListView;
	
	/**
	 * Adds an end hour and minute to the timer fields. It is an inner class, so it needs an
	 * enclosing activity instance.
	 */
	public class Device_Schedule_Time_Info extends Timer_Time_Info {
		public int End_local_hour, End_local_minute;
		
		public Device_Schedule_Time_Info(int start_local_hour, int start_local_minute, 
							 int end_local_hour, int end_local_minute, 
							 boolean always, boolean[] weekDay, String payload) {
			super(start_local_hour, start_local_minute, always, weekDay, payload);
			this.Start_local_hour = start_local_hour;
			this.Start_local_minute = start_local_minute;
			this.End_local_hour = end_local_hour;
			this.End_local_minute = end_local_minute;
			this.Always = always;
			this.WeekDay = weekDay;
			this.Payload = payload;
		}
		
		@Override
		String getPayload() {
			return "";
		}
	}
	
	/**
	 * A parsed timer trigger: start hour and minute, one flag per weekday with index 0 as Monday
	 * and 6 as Sunday, and Always when every day is set.
	 */
	public static class Timer_Time_Info {
		public int Start_local_hour, Start_local_minute;
		public boolean[] WeekDay = new boolean[7];
		public boolean Always;
		public String Payload;
		
		public Timer_Time_Info(int start_local_hour, int start_local_minute, boolean always, boolean[] weekDay, String payload) {
			this.Start_local_hour = start_local_hour;
			this.Start_local_minute = start_local_minute;
			this.Always = always;
			this.WeekDay = weekDay;
			this.Payload = payload;
		}
		
		String getPayload() {
			return "";
		}
	}
	
	/**
	 * Filled by initData only when the loaded action's source is a TimerDevice.
	 */
	private Timer_Time_Info mTimerInfo;
	private Device_Schedule_Time_Info mDevSchedulInfo;

    /**
     * The order matters: views must exist before initData fills them, mContext must be set before
     * initData because setDeviceInfo reads it, and listeners are attached last.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.fragment_home_action_add);

        Intent intent = getIntent();
        // Without an ACTION_ID extra the screen starts in new-action mode.
        mActionId = intent.getIntExtra("ACTION_ID", NEW_ACTION);
        mParentDeviceId = intent.getIntExtra("PARENT_DEVICE_ID", -1);
        

        mContext = this;
        m_currentTarget = -1;
        initView();
        initData();
        
        addEventForWidget();
    }
    
    /**
     * The progress dialog is owned by this activity so that onDestroy can tell whether the static
     * reference belongs to it.
     */
    private void initView() {
    	mDlgProgress = new ProgressDialog(HomeActionAddActivity.this);
    	mDlgProgress.setOwnerActivity(this);
    	m_source.image = (ImageButton) findViewById(R.id.btn_first);
    	// The image buttons' view ids are reused to hold the chosen device id. -1 means none,
    	// setDeviceInfo stores the real id, and DoneOnThread reads it back.
    	m_source.image.setId(-1);
    	m_source.name = (TextView) findViewById(R.id.first_name);
    	m_source.place = (TextView) findViewById(R.id.first_place);
    	m_source.condition1 = (TextView) findViewById(R.id.soruce_conditiotn_1_content);
    	m_source.edit1 = (Button) findViewById(R.id.soruce_conditiotn_1_button);
    	m_source.repeat = (Button) findViewById(R.id.target_repeat_button);
    	m_source.time = (Button) findViewById(R.id.target_time_button);
    	m_target.image = (ImageButton) findViewById(R.id.btn_second);
    	m_target.image.setId(-1);
    	m_target.name = (TextView) findViewById(R.id.second_name);
    	m_target.place = (TextView) findViewById(R.id.second_place);
    	m_target.condition1 = (TextView) findViewById(R.id.target_conditiotn_1_content);
    	m_target.edit1 = (Button) findViewById(R.id.target_conditiotn_1_button);
    	
    	// Container that showTimeCondition fills lazily with the trigger-condition list.
    	mHomeactionTriggerTimeLayout = (LinearLayout) findViewById (R.id.home_action_trigger_time);
    }
    
    /**
     * Shared time-condition state, edited by the option list and pickers and read by
     * getTriggerOnTimeRangPayload. With mEveryDay 0 no weekday limit applies; with 1, mWeekDay
     * (index 0 Monday) selects the days.
     */
    private Time mTimeConditionStart = new Time();
    private Time mTimeConditionEnd = new Time();
    private boolean[] mWeekDay = new boolean[7];
    private int mEveryDay = 0;
    private int m_always = 0;
    
    /**
     * For a new action, neither source nor target is loaded and only the bar is set up. For an
     * existing one, both sides come from the stored action, and then the stored trigger is parsed
     * back into the time-condition fields.
     */
    private void initData() {   	
    	SmartHomeAction act = RemoteDatastore.get().getHomeActionById(mActionId);
    	SmartHomeDevice src = null;
    	SmartHomeDevice target = null;
    	if (mActionId == NEW_ACTION) {
    		// add a new action
            super.setBarLayout(BarMenu.BACK_BUTTON, getString(R.string.home_action_drawer), new BarButton[] {});
        } else {
            // edit an existing action
            src = act.getSource();
        	// valueParams is set before updateSourceDevice, which sets it again from the same
        	// action and then renders it.
        	if (src != null) {
        		m_source.valueParams = act.getValueParams();
        		m_source.devId = src.getId();
                 updateSourceDevice(act);
        	}
        	target = act.getTarget();
        	if (target != null){
        		m_target.controlParams = act.getControlParams();
        		m_target.devId = target.getId();
        		updateTargetDevice(act);
        	}
        	// Editing an existing action adds remove and refresh buttons, so onRemove has an
        	// action id to delete.
        	super.setBarLayout(BarMenu.BACK_BUTTON, getString(R.string.home_action_drawer), new BarButton[] {
	        	BarButton.REMOVE_BUTTON, BarButton.REFRESH_BUTTON});
        }
    	
        
	    // Default start and end times used when the stored trigger carries no time range.
	    Calendar calendar = Calendar.getInstance ();
	    mTimeConditionStart.switchTimezone(calendar.getTimeZone().toString());
	    mTimeConditionStart.year = 1980;
	    mTimeConditionStart.monthDay = 2;
	    mTimeConditionEnd.hour = 8;
	    mTimeConditionEnd.year = 1980;
	    mTimeConditionEnd.hour = 17;
	    mEveryDay = 0;
	    m_always = 0;
	    
        // src is non-null only when an existing action with a source was loaded. initTriggerEvent
        // runs first because its showTimeCondition(true) creates the list and adapter that
        // showTimeConditonInterval needs.
        if (src != null) {
	    	initTriggerEvent(m_source, src);
	    	
	    	if(GlobalProperty.SHOW_TIME_CONDITION) {
		    	if (src instanceof TimerDevice)
		    	{
		    		// A timer source keeps its schedule in the trigger payload itself, so the list
		    		// collapses or expands from the parsed Always flag.
		    		mTimerInfo = getTimerInfoFromPayload(act.getTriggerEvent());
		   		 	if(mTimerInfo.Always)
		   		 		showTimeConditonInterval(true);
		   		 	else
		   		 		showTimeConditonInterval(false);
		    	}
		    	else
		    	{
		    		/*
		    		 * Confirm if the setting has time info
		    		 */
		    		TimeRangeInfo[] timeRange = TimeRangeInfo.splitRange(act.getTriggerEvent());
		    		
		    		// A null result means the trigger has no time range, so only the two radio
		    		// options are shown.
		    		if (timeRange != null)
		    		{
		    			// Whole hours only, by integer division: a +8:00 zone gives 28800000 /
		    			// 3600000 = 8, and +5:30 gives 5.
		    			int offsetHour = calendar.getTimeZone().getRawOffset() / 3600000;
		    	    	boolean diffDate;	
		    			
		    	        // The flags are cleared first because each range below only sets the day
		    	        // it covers.
		    	        for (int i = 0; i < A_WEEK_7_DAYS; i++)
		    	        	mWeekDay[i] = false;
		    	        
		    		    // Start and end times are overwritten for each range, so the last range's
		    		    // times remain. Weekday flags accumulate across ranges.
		    		    for(int i = 0; i < timeRange.length; i++){
		    		    	TimeRangeInfo tr = timeRange[i];
		    				mTimeConditionStart.hour = tr.stCal.get(Calendar.HOUR_OF_DAY);
		    				mTimeConditionStart.monthDay = tr.stDay;
		    				// A stored day of 0 marks a range with no weekday, which maps back to
		    				// mEveryDay 0.
		    				diffDate = mTimeConditionStart.monthDay == 0;

		    				if(diffDate)
		    				{
		    		    		mEveryDay = 0;
		    				}
		    				else
		    				{
		    					/*
		    					 * Convert monthDay to local day of week
		    					 */
		    					if ((mTimeConditionStart.hour + offsetHour) >= 24)
		    					{
		    						// Example with offset 8: a stored hour of 20 gives 28, which
		    						// is the next local day, so Saturday (7) becomes Sunday (1)
		    						// and Monday (2) becomes Tuesday (3).
		    						if (tr.stDay == SATURDAY)
		    							mTimeConditionStart.monthDay = SUNDAY;
		    						else 
		    							mTimeConditionStart.monthDay = tr.stDay + 1;
		    					}
		    					else if ((mTimeConditionStart.hour + offsetHour) < 0)
		    					{
		    						// If the offset brings the hour below 0, the local day
		    						// is one earlier, and Sunday wraps to Saturday.
		    						if (tr.stDay == SUNDAY)
		    							mTimeConditionStart.monthDay = SATURDAY;
		    						else 
		    							mTimeConditionStart.monthDay = tr.stDay - 1;
		    					}
		    					
		    		    		// Any range with a weekday switches to per-day mode.
		    		    		mEveryDay = 1;
		    		        	// Converts a Calendar-style day to the flag index: Monday 2 maps
		    		        	// to 0, and Sunday 1 gives -1, which is wrapped to 6.
		    		        	int pos = mTimeConditionStart.monthDay - 2;
		    		        	if (pos == -1)
		    		        		pos = 6;
		    		    		mWeekDay[pos] = true;
		    				}
		    				// Local hour with wrap, from the stored hour plus the offset: 20 + 8 =
		    				// 28, and 28 % 24 = 4.
		    				mTimeConditionStart.hour = (tr.stCal.get(Calendar.HOUR_OF_DAY) +  calendar.getTimeZone().getRawOffset() / 3600000) % 24;    
		    				mTimeConditionStart.minute = tr.stCal.get(Calendar.MINUTE);
		    				
		    				mTimeConditionEnd.hour = (tr.edCal.get(Calendar.HOUR_OF_DAY) +  calendar.getTimeZone().getRawOffset() / 3600000) % 24; 
		    				mTimeConditionEnd.minute = tr.edCal.get(Calendar.MINUTE);
		    			}
		    		    showTimeConditonInterval(true);
		    		}	
		    		else
		    		{
		    			showTimeConditonInterval(false);
		    		}			 		
		    	}
	    	}
        }
        
        // The target side is filled from the action's control params when the action has a target.
        if (target != null) {
            initTriggerAction(m_target, target);
        }
    }
    
    /**
     * Asks the device to describe its current event, then chooses the layout. A timer shows repeat
     * and time buttons and hides the time-condition list. Any other device shows condition1 and
     * copies the display's start, end, weekday and always values into the shared time fields.
     */
    private void initTriggerEvent(actionHolder actholder, SmartHomeDevice d) {
    	HomeActionDisplay act = null;
    	if (d != null) {
            act = d.displayEvent(this, actholder.valueParams != null ? actholder.valueParams : null);
    	}
    	// Runs before any showTimeConditonInterval call in this method so that the list and
    	// adapter exist.
    	if(GlobalProperty.SHOW_TIME_CONDITION) {
    		showTimeCondition(true);
    	}
    	if (act != null) {
    		if(d instanceof TimerDevice)
    		{
    			// Both calls use condition1 as the read-only view, so a non-editable timer shows
    			// only the last text written.
    			showActionItem(m_source.condition1, m_source.repeat, act.repeat, act.condition1_editable);
    			showActionItem(m_source.condition1, m_source.time, act.time, act.condition1_editable);
    			if(GlobalProperty.SHOW_TIME_CONDITION) {
    				showTimeCondition(false);
    			}
    		}
    		else
    		{
	    		showActionItem(actholder.condition1, actholder.edit1, act.condition1, act.condition1_editable);
	    		if(GlobalProperty.SHOW_TIME_CONDITION) {
			    	Calendar calendar = Calendar.getInstance ();
			    	mTimeConditionStart.switchTimezone(calendar.getTimeZone().toString());
			    	// Adds the raw offset in milliseconds to the device's start time, for example
			    	// 28800000 for +8:00, before the Time is rendered.
			    	mTimeConditionStart.set(act.startTime.toMillis(false) + (calendar.getTimeZone().getRawOffset()));
			    	mTimeConditionEnd.switchTimezone(calendar.getTimeZone().toString());
			    	mTimeConditionEnd.set(act.endTime.toMillis(false) + (calendar.getTimeZone().getRawOffset()));
			    	mEveryDay = act.everyday;
			        mWeekDay = act.week;
			        showTimeCondition(true);
			        // Always set collapses the list to the two radio options; otherwise the range
			        // rows are shown.
			        showTimeConditonInterval(act.always == false);
	    		}
    		}
    	} else {
            // Without a display, both the label and the button are hidden.
            showActionItem(actholder.condition1, actholder.edit1, "", false);
    	}
    }
    
    
    /**
     * Renders the target's current control params through the device. A device with no display
     * hides both the label and the button.
     */
    private void initTriggerAction(actionHolder actholder, SmartHomeDevice d) {
    	HomeActionDisplay act = null;
    	if (d != null) {
            act = d.displayAction(this, actholder.controlParams);
    	}
    	if (act != null) {
    		showActionItem(actholder.condition1, actholder.edit1, act.condition1, act.condition1_editable);
    	} else {
            showActionItem(actholder.condition1, actholder.edit1, "", false);
    	}
    }
    
    
    /**
     * Each listener looks up the device by m_source.devId at click time, so it follows later
     * source changes. Each callback stores the new valueParams, re-renders the matching button and
     * calls showConfirmStatus.
     */
    private void initTrigerListener() {
    	m_source.edit1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View content) {
				SmartHomeDevice d = RemoteDatastore.get().getDeviceById(m_source.devId);
            	d.popTriggerDialog(HomeActionAddActivity.this, m_source.valueParams, new OnEventChoosedListener() {
            		@Override
            		public void onClick(ValueParams valueParams) {
            			m_source.valueParams = valueParams;
            			HomeActionDisplay act = d.displayEvent(HomeActionAddActivity.this, valueParams);
            			if (act != null) {
            				showActionItem(m_source.condition1, m_source.edit1, act.condition1, act.condition1_editable);
            			}
            			showConfirmStatus();
            		}
            	});
			}
		});
    	m_source.repeat.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				SmartHomeDevice d = RemoteDatastore.get().getDeviceById(m_source.devId);
				// Repeat and time edits only apply to a TimerDevice; for other devices the click
				// does nothing.
				if(d instanceof TimerDevice) {
					((TimerDevice) d).popRepeatDialog(HomeActionAddActivity.this, m_source.valueParams, new OnEventChoosedListener(){
						@Override
						public void onClick(ValueParams valueParams) {
							m_source.valueParams = valueParams;
							// Only the trigger event string is needed to render the repeat text.
							HomeActionDisplay act = ((TimerDevice) d).displayRepeat(
									HomeActionAddActivity.this, valueParams.trigerEvent);
							
							if (act != null)
								showActionItem(m_source.condition1, m_source.repeat, act.repeat, act.condition1_editable);
		                    
							showConfirmStatus();
						}			
					});
				}				
			}
		});
    	m_source.time.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				SmartHomeDevice d = RemoteDatastore.get().getDeviceById(m_source.devId);
				if(d instanceof TimerDevice) {
					((TimerDevice) d).popTimerDialog(HomeActionAddActivity.this, m_source.valueParams, new OnEventChoosedListener(){
						@Override
						public void onClick(ValueParams valueParams) {
							m_source.valueParams = valueParams;
							HomeActionDisplay act = ((TimerDevice) d).displayTime(HomeActionAddActivity.this, valueParams.trigerEvent);
							
							if (act != null)
								showActionItem(m_source.condition1, m_source.time, act.time, act.condition1_editable);
		                    
							showConfirmStatus();
						}			
					});
				}				
			}
		});
    }

    
    /**
     * Same pattern as the source: open the device's action dialog with the current params, store
     * the result, re-render and check whether both sides are set.
     */
    private void initActionListener() {
    	m_target.edit1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View content) {
				SmartHomeDevice d = RemoteDatastore.get().getDeviceById(m_target.devId);
            	d.popActionDialog(HomeActionAddActivity.this, m_target.controlParams, new OnActionChoosedListener() {
            		@Override
            		public void onClick(ControlParams p) {
            			m_target.controlParams = p;
            			HomeActionDisplay act = d.displayAction(HomeActionAddActivity.this, p);
            			if (act != null) {
            				showActionItem(m_target.condition1, m_target.edit1, act.condition1, act.condition1_editable);
            			}
            			showConfirmStatus();
            		}
            	});
			}
		});
    }
    
    
    /**
     * An empty message hides both views. Editable text is shown on the button, which opens a
     * dialog, and read-only text on the label. Only one of the two is ever visible.
     */
    private void showActionItem(TextView tv, Button btn, String message, boolean canEdit) {
    	if (TextUtils.isEmpty(message)) {
    		tv.setVisibility(View.GONE);
    		btn.setVisibility(View.GONE);
    	} else {
    		if (canEdit) {
    			tv.setVisibility(View.GONE);
    			btn.setVisibility(View.VISIBLE);
    			btn.setText(message);
    		} else {
    			btn.setVisibility(View.GONE);
    			tv.setVisibility(View.VISIBLE);
    			tv.setText(message);
    		}
    	}
    }

    /**
     * Asks for confirmation first. The activity closes only when RemoveHomeActionTask reports
     * success for mActionId.
     */
    @Override
    protected void onRemove(View content) {
    	ZenDialogHelp.showConfirmDialog(HomeActionAddActivity.this, R.string.Delete_Home_Action,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						
						new RemoveHomeActionTask(HomeActionAddActivity.this, new AsyncGatewayControlResponder() {

							@Override
							public void onSuccess() {
								finish();
							}		
						}).execute(mActionId);
					}
				});
    }
    
    @Override
    protected void onCancel(View content) {
        // Leaves without saving anything.
        finish();
    }

    @Override
    protected void onDone(View content) {
    	
    	DoneOnThread();
    }
    
    /**
     * Reads both device ids from the image-button ids. With the time condition enabled, it
     * rebuilds the trigger event: the string returned by TimeRangeInfo.removeMatchPayload for "66"
     * gets the new range payload appended. That payload is empty when only the two radio options
     * are shown. The edit is written into m_source.valueParams before the ids are checked.
     */
    private void DoneOnThread() {
    	int s = m_source.image.getId();
        int t = m_target.image.getId();
        String trigEvent = m_source.valueParams.trigerEvent;
        String timerRangPayload;

    	if(GlobalProperty.SHOW_TIME_CONDITION) {
        	timerRangPayload = getTriggerOnTimeRangPayload();
	        trigEvent = TimeRangeInfo.removeMatchPayload(trigEvent, "66");
	        m_source.valueParams.trigerEvent = trigEvent + timerRangPayload;
    	}
    	
        // Nothing is sent while either side is still -1, and no message is shown.
        if (-1 != s && -1 != t) {
        	// The literal -1 is the NEW_ACTION value, so a new action is created and an existing
        	// one updated.
        	if (mActionId == -1) {
        		// new one
        		new NewHomeActionTask(HomeActionAddActivity.this, new AsyncGatewayControlResponder() {			
        							@Override
        							public void onSuccess() {
        							    	finish();
        							}
        									
        							// On a failed create the screen stays open with a toast, so
        							// the user can retry.
        							@Override
        							public void onFailure() {
        							    	Toast.makeText(mContext, R.string.update_fail, Toast.LENGTH_SHORT).show();
        							}
        						}).execute(new NewHomeActionTask.HomeActionInfo(s, t, m_source.valueParams, m_target.controlParams));
        	} else {
        		// update a old one
        		new UpdateHomeActionTask(HomeActionAddActivity.this, new AsyncGatewayControlResponder() {			
        							@Override
        							public void onSuccess() {
        							    	finish();
        							}		
        
        							// On a failed update the toast is shown and the activity is
        							// closed anyway.
        							@Override
        							public void onFailure() {
                                        Toast.makeText(mContext, R.string.update_fail, Toast.LENGTH_SHORT).show();
                                        Log.d("UpdateHomeActionTask", "UpdateHomeActionTask fail");
                                        finish();
        							}		
        						}).execute(new UpdateHomeActionTask.HomeActionInfo(s, t, mActionId, m_source.valueParams, m_target.controlParams, true));
        	}
        }
    }
    
    
    /**
     * Fills one side's icon, name and place. Storing d.getId() as the image-button id here is what
     * makes the side count as chosen in DoneOnThread. Name and place are clipped to the small icon
     * width and end in an ellipsis.
     */
    private void setDeviceInfo(actionHolder h, SmartHomeDevice d) {
    	int width = HG100Define.getSmallIconSize(mContext);
		Bitmap bitmap = d.makeIcon(mContext, width, ICON_TYPE.Small);
		h.image.setImageBitmap(bitmap);
		h.name.setText(d.getName());
		h.image.setId(d.getId());
		h.place.setText(d.getPlace().getName(HomeActionAddActivity.this));
        h.name.setWidth(width);
        h.name.setSingleLine(true);
        h.name.setEllipsize(TruncateAt.END);
        h.name.setTextColor(mContext.getResources().getColor(R.color.item_text_small));
        h.place.setWidth(width);
        h.place.setSingleLine(true);
        h.place.setEllipsize(TruncateAt.END);
    }
    
    /**
     * Existing valueParams are kept. popSourceDevice clears them first so a newly picked device
     * starts from its defaults, while the timer path has already stored its dialog result.
     */
    private void initNewSourceDevice(SmartHomeDevice d) {
    	mSourceDev = d;	
    	if (m_source.valueParams == null)
    		m_source.valueParams = d.defaultValueParam();
    	m_source.devId = d.getId();
    	setDeviceInfo(m_source, d);
    	initTriggerEvent(m_source, d);
    	
    	// Virtual sources use the repeat and time buttons instead of the single edit button.
    	if (SmartHomeDevice.isVirtualDevice(m_source.devId)) {
    		switchTimer(true);
    	} else {
    		switchTimer(false);
    	}
    }
    
    /**
     * The target always starts from the device's default control params. A virtual target other
     * than the scene device is moved to the source's place, so it needs the source to be chosen
     * first to get a place.
     */
    private void initNewTargetDevice(SmartHomeDevice d) {
    	mTargetDev = d;
    	m_target.controlParams = d.defaultControlParam();
    	m_target.devId = d.getId();
    	// 17 is the scene device, which keeps its own place
    	if (SmartHomeDevice.isVirtualDevice(d.getId()) && d.getId() != 17) {
    		SmartHomeDevice src = RemoteDatastore.get().getDeviceById(m_source.devId);
    		if (src != null)
    			d.setPlace(src.getPlace().getId());
    	}
    	setDeviceInfo(m_target, d);
    	initTriggerAction(m_target, d);
    }
    
    /**
     * Re-applies both sides from a stored action, touching each side only when the action has it.
     */
    private void refreshUI(SmartHomeAction act) {
    	
        SmartHomeDevice src = act.getSource();
    	SmartHomeDevice target = act.getTarget();
    	if (src != null) {
            updateSourceDevice(act);
    	}
    	if (target != null) {
            updateTargetDevice(act);
    	}
    }
    
    /**
     * Unlike initNewSourceDevice, this always replaces valueParams with the stored ones before
     * rendering.
     */
    private void updateSourceDevice(SmartHomeAction act) {
    	SmartHomeDevice d = act.getSource();
    	mSourceDev = d;
    	m_source.devId = d.getId();
    	m_source.valueParams = act.getValueParams();
		setDeviceInfo(m_source, d);
		initTriggerEvent(m_source, d);
    	if (SmartHomeDevice.isVirtualDevice(m_source.devId)) {
    		switchTimer(true);
    	} else {
    		switchTimer(false);
    	}
    }
    
    /**
     * Mirrors initNewTargetDevice but uses the stored control params. The virtual-place rule uses
     * the action's own source.
     */
    private void updateTargetDevice(SmartHomeAction act) {
    	SmartHomeDevice d = act.getTarget();
    	mTargetDev = d;
		m_target.devId = d.getId();
		m_target.controlParams = act.getControlParams();
		
		if (SmartHomeDevice.isVirtualDevice(d.getId())) {
			SmartHomeDevice src = act.getSource();
			if (src != null && d.getId() != 17)
				d.setPlace(src.getPlace().getId());
		}
		setDeviceInfo(m_target, d);
		initTriggerAction(m_target, d);
    }
	
	
	/**
	 * Image clicks open the choice menus, and the per-side edit buttons get their listeners here.
	 */
	private void addEventForWidget() {
		
		m_source.image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	popSourceDialog();
            }
        });

        m_target.image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	popTargetDialog();
            }
        });
        
        initTrigerListener();
        initActionListener();
	}
	
	
	/**
	 * Offers a device source and, unless the target is a Notifier, a time source. Index 0 leads to
	 * the device list. Index 1 uses the timer device: it resets valueParams to the timer defaults
	 * and opens its trigger dialog. Only once a choice is confirmed does it become the source.
	 */
	private void popSourceDialog() {
		if (mSrcDialog != null && mSrcDialog.isShowing())
			return;
		
    	JsCustomDialog.Builder builder = new JsCustomDialog.Builder(HomeActionAddActivity.this);
        builder.setTitle(getString(R.string.ChooseItem));
        
        String[] items;
        if(mTargetDev instanceof Notifier) 
        	items = new String[]{getString(R.string.device)};
        else
        	items = new String[]{getString(R.string.device), getString(R.string.time)};
    	
    	// No item listener is set; the checked row is read back when OK is pressed.
    	builder.setSingleChoiceItems(items, 0, null);
        builder.setNegativeButton(R.string.Cancel, null);
        builder.setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				ListView list = ((JsCustomDialog) dialog).getListView();
				final int index = list.getCheckedItemPosition();
				switch (index) {
				case 0: {
					popSourceDevice();
					break;
				}
				case 1: {
					if(GlobalProperty.SHOW_TIME_CONDITION)
						showTimeCondition(false);
					// 1 is the timer device
					SmartHomeDevice d = RemoteDatastore.get().getDeviceById(1);
					
					// The reset comes before the dialog so the dialog starts from defaults, not
					// from a previous device's params.
					m_source.valueParams = d.defaultValueParam();
					d.popTriggerDialog(HomeActionAddActivity.this, m_source.valueParams, 
							new OnEventChoosedListener() {
				    		@Override
				    		public void onClick(ValueParams valueParams) {
				    			m_source.valueParams = valueParams;
				    			HomeActionDisplay act = d.displayEvent(HomeActionAddActivity.this, valueParams);
				    			if (act != null) {
				    				showActionItem(m_source.condition1, m_source.repeat, act.repeat, act.condition1_editable);
				    				showActionItem(m_source.condition1, m_source.time, act.time, act.condition1_editable);
				    				// valueParams is already set here, so initNewSourceDevice
				    				// keeps the chosen timer settings instead of replacing them
				    				// with defaults.
				    				initNewSourceDevice(d);
				    				showConfirmStatus();
				    			}
				    		}
                    	});
					break;
				}
				}
			}
		});
        
        mSrcDialog = builder.show();
	}
	
	/**
	 * true shows the repeat and time buttons and hides edit1; false does the reverse.
	 */
	private void switchTimer(boolean timer) {
		m_source.edit1.setVisibility(timer ? View.GONE : View.VISIBLE);
		m_source.repeat.setVisibility(timer ? View.VISIBLE : View.GONE);
		m_source.time.setVisibility(timer ? View.VISIBLE : View.GONE);
	}
	
	
	/**
	 * Lists the user's devices that can act as a source, leaving out the current target so one
	 * device cannot be both sides. The current source is preselected.
	 */
	private void popSourceDevice() {
		JsCustomDialog.Builder builder = new JsCustomDialog.Builder(HomeActionAddActivity.this);
        builder.setTitle(getString(R.string.ChooseDevice));        
    	int select = -1;
    	ArrayList<SmartHomeDevice> devices;
    	if (m_target.devId != -1) {
    		devices = RemoteDatastore.get().getMyDevicesWithout(AccountManager.getInstance().getId(), 
					String.valueOf(m_target.devId));
    	} else {
    		devices = RemoteDatastore.get().getMyDevices(AccountManager.getInstance().getId());
    	}
    	
    	final ArrayList<SmartHomeDevice> datas = new ArrayList<SmartHomeDevice>();
    	for (int i = 0; i < devices.size(); i++) {
    		if (devices.get(i).forActionSource())
    			datas.add(devices.get(i));
    	}
    	
        final String[] items = new String[datas.size()];
        Bitmap[] icons = new Bitmap[datas.size()];
        for (int i = 0; i < datas.size(); i++) {
        	items[i] = datas.get(i).getName();
        	icons[i] = datas.get(i).getSmallIcon(this);
        	
        	if (datas.get(i).getId() == m_source.devId) {
        		select = i;
        	}
        }
    	final int selectedDevice = select;
    	
    	builder.setSingleChoiceItems(items, icons, select, null);
        builder.setNegativeButton(R.string.Cancel, null);
        builder.setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				ListView list = ((JsCustomDialog) dialog).getListView();
				final int index = list.getCheckedItemPosition();
				// Confirming the preselected row changes nothing. A different row clears
				// valueParams so the new device starts from its defaults and shows the
				// time-condition list.
				if (selectedDevice != index) {
					m_source.valueParams = null;
					initNewSourceDevice(datas.get(index));
					showTimeCondition(true);
					showConfirmStatus();
				}
			}
		});

        builder.show();
	}
	
	
	/**
	 * A TimerDevice source offers only device and scene targets; otherwise a notification target
	 * is offered as a third choice at index 2.
	 */
	private void popTargetDialog() {
		if (mTarDialog != null && mTarDialog.isShowing())
			return;
		
    	JsCustomDialog.Builder builder = new JsCustomDialog.Builder(HomeActionAddActivity.this);
        builder.setTitle(getString(R.string.ChooseItem));      
    	String[] items;
    	if(mSourceDev instanceof TimerDevice) 
    		items = new String[]{getString(R.string.device), getString(R.string.scene)};
    	else
    		items = new String[]{getString(R.string.device), getString(R.string.scene), getString(R.string.notification)};
    	builder.setSingleChoiceItems(items, 0, null);
        builder.setNegativeButton(R.string.Cancel, null);
        builder.setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				ListView list = ((JsCustomDialog) dialog).getListView();
				final int index = list.getCheckedItemPosition();
				switch (index){
					case 0:
						popTargetDevice();
						break;
					case 1:
						popAvailableScene();
						break;
					case 2:
					{
						// 33 is the notification device
						SmartHomeDevice d = RemoteDatastore.get().getDeviceById(33);
						initNewTargetDevice(d);
						
						showConfirmStatus();
						break;
					}
				}
			}
		});
        mTarDialog = builder.show();
	}
	
	
	/**
	 * Lists target-capable devices except the current source. With a TimerDevice source, only
	 * devices that also report isWorkWithTimer are listed.
	 */
	private void popTargetDevice() {
		JsCustomDialog.Builder builder = new JsCustomDialog.Builder(HomeActionAddActivity.this);
        builder.setTitle(getString(R.string.ChooseDevice));        
        final ArrayList<SmartHomeDevice> devices;
    	int select = -1;
    	if (m_source.devId != -1) {
    		devices = RemoteDatastore.get().getMyDevicesWithout(AccountManager.getInstance().getId(), 
					String.valueOf(m_source.devId));
    	} else {
    		devices = RemoteDatastore.get().getMyDevices(AccountManager.getInstance().getId());
    	}
    	
    	final ArrayList<SmartHomeDevice> datas = new ArrayList<SmartHomeDevice>();
    	for(SmartHomeDevice device : devices){
    		if(mSourceDev instanceof TimerDevice){
    			if(device.forActionTarget() && device.isWorkWithTimer())
    				datas.add(device);
        	}
        	else{
        		if(device.forActionTarget())
        			datas.add(device);
        	}
    	}
    	
    	// Preselection follows the target currently chosen on this screen. With none chosen,
    	// targetId stays -1.
    	SmartHomeAction act = RemoteDatastore.get().getHomeActionById(mActionId);
    	// The fallback to the stored action's target applies only when this screen has no target
    	// yet.
    	int targetId = m_target.devId;
    	if (act != null && targetId == -1) {
    		SmartHomeDevice targetDev = act.getTarget();
    		if (targetDev != null) {
    			targetId = targetDev.getId();
    		}
    	}
    	
        final String[] items = new String[datas.size()];
        Bitmap[] icons = new Bitmap[datas.size()];
        for (int i = 0; i < datas.size(); i++) {
        	items[i] = datas.get(i).getName();
        	icons[i] = datas.get(i).getSmallIcon(this);
        	
        	if (datas.get(i).getId() == targetId) {
        		select = i;
        	}
        }
        
    	final int selectedDevice = select;
        builder.setSingleChoiceItems(items, icons, select, null);
        builder.setNegativeButton(R.string.Cancel, null);
        builder.setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				ListView list = ((JsCustomDialog) dialog).getListView();
				final int index = list.getCheckedItemPosition();
				// As with the source picker, re-confirming the preselected row does nothing.
				if (selectedDevice != index) {
					initNewTargetDevice(datas.get(index));
					showConfirmStatus();
				}
			}
		});       
        builder.show();
	}
	
	/**
	 * Collects the scenes of every place into one list, labelled as place name, " -  " and scene
	 * name. The scene whose id equals the current scene target's command_id is preselected.
	 */
	private void popAvailableScene() {
		JsCustomDialog.Builder builder = new JsCustomDialog.Builder(HomeActionAddActivity.this);
        builder.setTitle(getString(R.string.ChooseScene));
        int select = -1;       
    	final ArrayList<SmartHomePlace> places = RemoteDatastore.get().getMyPlaces();
    	final ArrayList<SmartHomeScene> datas = new ArrayList<SmartHomeScene>();
    	
    	for (int i = 0; i < places.size(); i++) {
    		List<SmartHomeScene> scenes = RemoteDatastore.get().getAllScenesByPlaceId(places.get(i).getId());
    		for (int j = 0; j < scenes.size(); j++) {
    			datas.add(scenes.get(j));
    		}
    	}
    	
    	
    	/* Preselect the scene the current target (scene device 17) runs */
    	int cmdId;
    	if (m_target.devId == 17)
    	{
    		// Integer.valueOf throws NumberFormatException if command_id is not a number.
    		cmdId = Integer.valueOf(m_target.controlParams.command_id);
    	}
    	else
    	{
    		cmdId = -1;
    	}
    	
        final String[] items = new String[datas.size()];
        Bitmap[] icons = new Bitmap[datas.size()];
        for (int i = 0; i < datas.size(); i++) {
        	items[i] = RemoteDatastore.get().getPlacesById(datas.get(i).getPlaceId()).getName(mContext) + " -  " + datas.get(i).getName();
        	icons[i] = datas.get(i).getSmallIcon(this);
        	
        	if (cmdId == datas.get(i).getId()) {
        		select = i;
        	}
        }
        
        final int selected = select;
        
        builder.setSingleChoiceItems(items, icons, select, null);
        builder.setNegativeButton(R.string.Cancel, null);
        builder.setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				ListView list = ((JsCustomDialog) dialog).getListView();
				final int index = list.getCheckedItemPosition();
				// The chosen scene id is put on the scene device, both as its scene value and as
				// the command_id of new control params, before it becomes the target.
				if (index != selected) {
					SmartHomeDevice d = RemoteDatastore.get().getDeviceById(17);
	            	d.setSceneValue(datas.get(index).getId());
	            	
	            	ControlParams param = new ControlParams();
	            	param.command_id= String.valueOf(datas.get(index).getId());
	            	d.setControlParams(param);
	            	
	            	initNewTargetDevice(d);
	            	showConfirmStatus();
				}
			}
		});
        
        builder.show();
	}
	
	
	/**
	 * Runs after every change; enterEditeMode is reached only once both sides have a device id.
	 */
	private void showConfirmStatus() {
		if (m_source.devId != -1 && m_target.devId != -1) {
			enterEditeMode();
		}
	}
	
	
	/**
	 * Static, so it is shared by every instance of this activity; onDestroy clears it only when
	 * this instance owns it, leaving a newer instance's dialog in place.
	 */
	static ProgressDialog mDlgProgress;
	
	@Override
	protected void onDestroy() {
		if (mDlgProgress != null && mDlgProgress.getOwnerActivity() == this)
			mDlgProgress = null;
		super.onDestroy();
	}
	
	/**
	 * Loads an action by id and, like updateTargetDevice, moves a virtual target other than the
	 * scene device into the source's place before returning it.
	 */
	public static class DBCtrlGetHAByIDTask
    extends GatewayAccessTask<Integer, SmartHomeAction> {

	public DBCtrlGetHAByIDTask(Activity activity, boolean enaDialog,
	                           AsyncGatewayAccessResponder<SmartHomeAction> responder)
	{
	    super(activity, enaDialog, responder);
	}

    @Override
    protected SmartHomeAction access(Activity activity, Integer actionId) {
        SmartHomeAction act = RemoteDatastore.get().getHomeActionById(actionId);
        SmartHomeDevice src = act.getSource();
        SmartHomeDevice target = act.getTarget();
        if (src != null) {
        	if (SmartHomeDevice.isVirtualDevice(target.getId()) && target.getId() != 17) {
        		target.setPlace(src.getPlace().getId());
        	}
        }
        return act;
    }
	}
	
   /**
    * Builds the trigger-condition list. With five rows shown, only tapping row 0 counts as a
    * change. With two rows, only row 1 counts. A change checks the row and calls
    * showConfirmStatus. Row 1 then expands the list, row 0 collapses it, and rows 2, 3 and 4 open
    * the start, end and days pickers.
    */
   private ListView createListView() {
        LayoutInflater inflater = (LayoutInflater)getSystemService( Context.LAYOUT_INFLATER_SERVICE );
        final ListView listView = (ListView) inflater.inflate(R.layout.dialog_list_view, null);

        m_triggerConditionAdapter = createSingleChoiceAdapter(listView);
        listView.setAdapter(m_triggerConditionAdapter);
        listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
        	@Override
            public void onItemClick(AdapterView<?> parent, final View view, int pos, long id) {
        		boolean result;
        		HomeActionOptionItem item = (HomeActionOptionItem)listView.getItemAtPosition(pos);
        		if (item.operator == HomeActionOptionItem.OperatorType.Radio) {
        			// Example: collapsed list (2 rows) and a tap on "between" at row 1 gives
        			// result true. Expanded list (5 rows) and the same tap gives false, but the
        			// row is still checked by showTimeConditonInterval(true).
        			if (listView.getCount() > 2) {
        				result = pos == 0;
        			} else {
        				result = listView.getCount() == 2 && pos == 1;
        			}
        			if (result){
        				listView.setItemChecked(pos, true);
        				showConfirmStatus();
        			}
        			
        			if (pos == 1){
        				showTimeConditonInterval(true);        				
        			}
        			else
        				showTimeConditonInterval(false);
        		} else {
        			if (pos == 2){
        				popTimerDialog(mTimeConditionStart, 2);
        			} else if (pos == 3){
        				popTimerDialog(mTimeConditionEnd, 3);
        			} else if (pos == 4){
        				popRepeatDialog(4); 
        			}
        		}
            }				
		});
        
        return listView;
    }
   
   /**
    * Creates all five rows but starts the adapter with only the two radio rows. The placeholder
    * times are replaced by showTimeConditonInterval(true) before the rows are shown.
    */
   private HomeActionOptionAdapter createSingleChoiceAdapter(ListView lv) {
    	m_optionItems = new ArrayList<HomeActionOptionItem>();
    	// add 1st radio item: every time
    	final String everyTime = getResources().getString(R.string.trigger_every_time);
    	m_optionItems.add(new HomeActionOptionItem(0, HomeActionOptionItem.OperatorType.Radio, everyTime, ""));
    	// add 2nd radio item: between
      	final String between = getResources().getString(R.string.trigger_between);
    	m_optionItems.add(new HomeActionOptionItem(0, HomeActionOptionItem.OperatorType.Radio, between, ""));
    	// add 1st arrow item: start time
    	final String from = getResources().getString(R.string.From);
    	m_optionItems.add(new HomeActionOptionItem(0, HomeActionOptionItem.OperatorType.Arrow, from, "8:00"));
    	// add 2nd arrow item: end time
    	final String to = getResources().getString(R.string.To);
    	m_optionItems.add(new HomeActionOptionItem(0, HomeActionOptionItem.OperatorType.Arrow, to, "18:00"));
    	// add 3rd arrow item: what days
    	final String what_days = getResources().getString(R.string.what_days);
    	m_optionItems.add(new HomeActionOptionItem(0, HomeActionOptionItem.OperatorType.Arrow, what_days, "18:00"));    				
	        
        ArrayList<HomeActionOptionItem> optionItems = new ArrayList<HomeActionOptionItem>();
        optionItems.add(m_optionItems.get(0));
        optionItems.add(m_optionItems.get(1));
	        
        return new HomeActionOptionAdapter(this, 0, optionItems);
    }
   
    /**
     * Edits the given Time in place, zeroing its seconds, and writes the HH:mm text into the given
     * label.
     */
    public void popTimerDialog(final Time time, final TextView text) {
		TimePickerDialog.OnTimeSetListener mTimeSetListener =
    		    new TimePickerDialog.OnTimeSetListener() {
    		        public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
    		        	time.hour = hourOfDay;
    		        	time.minute = minute;
    		        	time.second = 0;
    		        	text.setText(getClock(time));
    		        }
    		    };
    	TimePickerDialog picker = new CustomTimePickerDialog(this, mTimeSetListener, time.hour, time.minute, false);
    	picker.show();
	}
	
	/**
	 * Edits the Time in place, stores its HH:mm text in the option row at position, then rebuilds
	 * the expanded list so the new text is shown.
	 */
	public void popTimerDialog(final Time time, final int position) {
		TimePickerDialog.OnTimeSetListener mTimeSetListener =
    		    new TimePickerDialog.OnTimeSetListener() {
    		        public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
    		        	time.hour = hourOfDay;
    		        	time.minute = minute;
    		        	time.second = 0;
    		        	m_optionItems.get(position).message = getClock(time);
    		        	showTimeConditonInterval(true);
    		        	showConfirmStatus();
    		        }
    		    };
    	TimePickerDialog picker = new CustomTimePickerDialog(this, mTimeSetListener, time.hour, time.minute, false);
    	picker.show();
	}
	
	/**
	 * Stores the selection and sets mEveryDay to 0 when all seven days are on; otherwise mEveryDay
	 * is left as it was.
	 */
	public void popRepeatDialog(final TextView text) {
		ZenDialogHelp.showRepeatDialog(HomeActionAddActivity.this, mEveryDay, mWeekDay,
				new OnRepeatClickListener() {
        			@Override
                    public void onClick(boolean[] weekDay) {
						boolean allSelected = true;
						mWeekDay = weekDay;
						
						for(boolean a : mWeekDay) {
							if(a == false)
								allSelected = false;
						}
						
						if(allSelected){
							mEveryDay = 0;
						}
                		text.setText(getRepeat());
                    }
                });
	}
	
	/**
	 * Stores the selection, sets mEveryDay to 0 for all seven days or 1 otherwise, and refreshes
	 * the days row in the expanded list.
	 */
	public void popRepeatDialog(final int position) {
		ZenDialogHelp.showRepeatDialog(HomeActionAddActivity.this, mEveryDay, mWeekDay,
			new OnRepeatClickListener() {
			    @Override
		        public void onClick(boolean[] weekDay) {
		    	    boolean allSelected = true;
		  			mWeekDay = weekDay;
		  			
		  			for(boolean a : mWeekDay) {
		  				if(a == false)
		  					allSelected = false;
		  			}
		  			
		  			if(allSelected){
		  				mEveryDay = 0;
		  			}
		  			else{
		  				mEveryDay = 1;
		  			}
		
		  			m_optionItems.get(position).message = getRepeat();
		  			showTimeConditonInterval(true);
		  			showConfirmStatus();
			    }
			});
	}
	
	/**
	 * Builds the days label. With mEveryDay 1 it joins the short names of the set days, for
	 * example Monday and Wednesday give "Mon, Wed". With mEveryDay 0, or when all seven are set,
	 * it returns the Everyday string.
	 */
	private String getRepeat(){
		DateFormatSymbols dfs = new DateFormatSymbols ();
		String repeat = "";
		
		List<String> weekName = new ArrayList<String>();
		// getShortWeekdays has an empty entry at 0 and Sunday to Saturday at 1 to 7. Appending
		// Sunday and removing the first two entries leaves Monday to Sunday, matching mWeekDay's
		// indexes 0 to 6.
		weekName.addAll(Arrays.asList (dfs.getShortWeekdays()));
		weekName.add(weekName.get(1));
		weekName.remove(0);
		weekName.remove(0);

		boolean isEveryday = true;
		
		if (mEveryDay == 1)
		{
         for (int i = 0; i < A_WEEK_7_DAYS; i++)
         {
            if (mWeekDay[i])
            {
               repeat += weekName.get(i) + ", ";
            }
            else
            {
            	isEveryday = false;
            }
         }
		
         // Drops the trailing ", " left by the last joined name.
         if (repeat.endsWith(", "))
         {
            repeat = repeat.substring(0, repeat.length()-2);
         }
		}
		
		if(isEveryday)
			repeat = getResources().getString(R.string.Everyday);
			
		return repeat;
	}
	
    /**
     * Only hour and minute reach the output, in 24-hour form with US digits: 7:05 becomes "07:05"
     * and 18:00 stays "18:00".
     */
    private String getClock(Time time) {
    	Date date = new Date(0, 0, 0, time.hour, time.minute, time.second);
    	SimpleDateFormat formatter = new SimpleDateFormat("HH:mm", Locale.US);
    	return formatter.format(date);
    }
    
    /**
     * Returns "" when only the two radio rows are shown, meaning every time. Otherwise it emits
     * one range per selected weekday with the offset removed from hours, or one range with day 0
     * when no weekdays apply. SmartHomeAction.getTimeRangePayload joins the ranges.
     */
    private String getTriggerOnTimeRangPayload(){
		if (m_triggerConditionAdapter.getCount() == 2)
			return "";

 		Vector<TimeRangeInfo> timeRangeData = new Vector<TimeRangeInfo>();
 		Calendar calendar = Calendar.getInstance ();
 		Time time_st = new Time(), time_ed = new Time();
 		int offsetHour = calendar.getTimeZone().getRawOffset() / 3600000;
 		
 		time_st.switchTimezone("GMT");
 		time_ed.switchTimezone("GMT");
 		time_st.set(mTimeConditionStart.toMillis(false));
 		time_ed.set(mTimeConditionEnd.toMillis(false));


	 		if(mEveryDay ==1)
	 		{
            	for(int i=0; i<A_WEEK_7_DAYS; i++)
	     	    {
	     	    	if(mWeekDay[i]) 
	     	    	{
	     	    		
	     	    		TimeRangeInfo timeRange = new TimeRangeInfo();
	     	    		// Flag index to Calendar-style day: index 0 (Monday) gives 2, and index 6
	     	    		// gives 8, which wraps to 1 (Sunday).
	     	    		int j = (i+2) == (A_WEEK_7_DAYS + 1) ? 1 : (i+2);
	     	    		
	     	    		/*
	     	    		 * Move to the neighbouring day when the shifted hour falls outside one day
	     	    		 */
	     	    		if (time_st.hour - offsetHour >= MINUS_OFFSET_OVER_24_HOURS)
	     	    		{
	     	    			// At 24 hours or more after removing the offset, the start falls on the next
	     	    			// day, and Saturday wraps to Sunday.
	     	    			if (j == SATURDAY)
	     	    				timeRange.setStartTime(SUNDAY, time_st.hour - offsetHour - 24, time_st.minute);
	     	    			else
	     	    				timeRange.setStartTime((j+1), time_st.hour - offsetHour - 24, time_st.minute);
	     	    		}
	     	    		else if (time_st.hour - offsetHour < MINUS_OFFSET_LESS_0_HOURS)
	     	    		{
	     	    			// Example with offset 8, Monday (j = 2) and start hour 3: 3 - 8 = -5
	     	    			// is below 0, so the start goes on day 1 (Sunday) at -5 + 24 = 19.
	     	    			if (j == SUNDAY)
	     	    				timeRange.setStartTime(SATURDAY, time_st.hour - offsetHour + 24, time_st.minute);
	     	    			else
	     	    				timeRange.setStartTime((j-1), time_st.hour - offsetHour + 24, time_st.minute);
	     	    		}
	     	    		else
	     	    			timeRange.setStartTime(j, time_st.hour - offsetHour, time_st.minute);
	     	    		
	     	    		// A start hour later than the end hour means the range crosses midnight,
	     	    		// so the end day moves one day on. Example: 22:00 to 06:00 on Saturday
	     	    		// ends on Sunday.
	     	    		if (time_st.hour > time_ed.hour)
	     	    			j = (j == SATURDAY) ? SUNDAY : (j + 1);

	     	    		// The end time gets the same offset and day wrap as the start, based on
	     	    		// the possibly advanced j.
	     	    		if (time_ed.hour - offsetHour >= MINUS_OFFSET_OVER_24_HOURS)
	     	    		{
	     	    			if (j == SATURDAY)
	     	    				timeRange.setEndTime(SUNDAY, time_ed.hour - offsetHour - 24, time_ed.minute);
	     	    			else
	     	    				timeRange.setEndTime((j+1), time_ed.hour - offsetHour - 24, time_ed.minute);
	     	    		}
	     	    		else if (time_ed.hour - offsetHour < MINUS_OFFSET_LESS_0_HOURS)
	     	    		{
	     	    			if (j == SUNDAY)
	     	    				timeRange.setEndTime(SATURDAY, time_ed.hour - offsetHour + 24, time_ed.minute);
	     	    			else
	     	    				timeRange.setEndTime((j-1), time_ed.hour - offsetHour + 24, time_ed.minute);
	     	    		}
	     	    		else
	     	    			timeRange.setEndTime(j, time_ed.hour - offsetHour, time_ed.minute);
	     	    		
	     	    		timeRangeData.add(timeRange);
	     	    	}
	     	    }
	     	}
	     	else
	     	{
	     		// Day 0 carries no weekday; initData reads a stored day of 0 back as mEveryDay 0.
	     		TimeRangeInfo timeRange = new TimeRangeInfo();
	     		timeRange.setStartTime(0,mTimeConditionStart.hour - (calendar.getTimeZone().getRawOffset() / 3600000), mTimeConditionStart.minute);
	     		timeRange.setEndTime(0,mTimeConditionEnd.hour  - (calendar.getTimeZone().getRawOffset() / 3600000), mTimeConditionEnd.minute);
				timeRangeData.add(timeRange);
	     	}
 		
 		return SmartHomeAction.getTimeRangePayload(timeRangeData);
 	}
    
    /**
     * false hides the container. true shows it and creates the list once, so later calls reuse the
     * same list and adapter that showTimeConditonInterval depends on.
     */
    private void showTimeCondition(boolean inShow)
    {
    	if(inShow == false)
    	{
    		mHomeactionTriggerTimeLayout.setVisibility(View.GONE);
    		return;
    	}
    	
    	mHomeactionTriggerTimeLayout.setVisibility(View.VISIBLE);
		
		if (mTriggerConditionListView == null) {
			mTriggerConditionListView = (ListView) createListView();
			LinearLayout.LayoutParams mlp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);			
			mHomeactionTriggerTimeLayout.addView(mTriggerConditionListView, LinearLayout.LayoutParams.MATCH_PARENT, mlp);			
		}
    }
    
    /**
     * false shows only the two radio rows with row 0 checked. true refreshes the start, end and
     * days texts from the shared fields, then shows all five rows with row 1 checked.
     */
    private void showTimeConditonInterval(boolean inShow){
    	if(inShow == false){
            ArrayList<HomeActionOptionItem> optionItems = new ArrayList<HomeActionOptionItem>();
            int size = m_optionItems.size();
            optionItems.add(m_optionItems.get(0));
            optionItems.add(m_optionItems.get(1));
            m_triggerConditionAdapter.clear();
            m_triggerConditionAdapter.addAll(optionItems);
            m_triggerConditionAdapter.notifyDataSetChanged();
    		mTriggerConditionListView.setItemChecked(0, true);
    	}
    	else{
    		mTriggerConditionListView.setItemChecked(1, true);
            Calendar calendar = Calendar.getInstance ();
    		mTimeConditionStart.switchTimezone(calendar.getTimeZone().toString());
    		m_optionItems.get(2).message = getClock(mTimeConditionStart);
    		mTimeConditionEnd.switchTimezone(calendar.getTimeZone().toString());
    		m_optionItems.get(3).message = getClock(mTimeConditionEnd);
    		m_optionItems.get(4).message = getRepeat();
            
            ArrayList<HomeActionOptionItem> optionItems = new ArrayList<HomeActionOptionItem>();
            optionItems.add(m_optionItems.get(0));
            optionItems.add(m_optionItems.get(1));
            optionItems.add(m_optionItems.get(2));
            optionItems.add(m_optionItems.get(3));
            optionItems.add(m_optionItems.get(4));
            m_triggerConditionAdapter.clear();
            m_triggerConditionAdapter.addAll(optionItems);
            m_triggerConditionAdapter.notifyDataSetChanged();
    	}
    }
    
    /**
     * Parses a timer payload of parenthesised "code,value" pairs, skipping any element that does
     * not split into exactly two parts at commas. Example: "(12,7)(11,30)(13,2)" with offset 8
     * gives hour 7, minute 30 and Monday (index 0). Always is set when seven day elements are
     * counted.
     */
    private Timer_Time_Info getTimerInfoFromPayload(String payload) {
        boolean[] week = new boolean[7];
        int start_time_hour = 0;
        int start_time_minute = 0;
        boolean always_flag = false;
        int count_tmp = 0;
        
        for (int i = 0; i < A_WEEK_7_DAYS; i++)
        	week[i] = false;
        
        StringTokenizer st = new StringTokenizer(payload, "()");
       
        while (st.hasMoreTokens())
        {
           String element = st.nextToken();
           element.trim();
           
           StringTokenizer elementParam = new StringTokenizer(element, ",");        
           
           // Elements without exactly two comma-separated parts are ignored rather than rejected.
           if (elementParam.countTokens() != 2) continue;
           
           // Integer.valueOf throws NumberFormatException on a non-numeric code or value, so one
           // such element fails the whole parse.
           int event = Integer.valueOf(elementParam.nextToken());
           Calendar calendar = Calendar.getInstance ();
           int offsetHour = calendar.getTimeZone().getRawOffset() / 3600000;
           
           switch (event)
           {
              case 11: // minute
              {
                 start_time_minute = Integer.valueOf(elementParam.nextToken());
                 break;
              }
              case 12: // hour
              {
            	 start_time_hour = Integer.valueOf(elementParam.nextToken());
                 break;
              }
              case 13: // day of week
              {                  
            	 count_tmp ++;
                 // Maps a Calendar-style day to the flag index: 2 (Monday) gives (5 + 2) % 7 = 0,
                 // and 1 (Sunday) gives 6. The local-day shift uses only the hour read so far, so
                 // it depends on the hour element coming before the day elements.
                 int tmp = (5 + Integer.valueOf(elementParam.nextToken())) % 7;
                 /*
                 * Convert to local time
                 */
                 if ((start_time_hour + offsetHour) >= 24)
                 {
                	 // The next local day: index 6 (Sunday) plus 1 gives 7 % 7 = 0, which is
                	 // Monday.
                	 tmp++;
                	 week[tmp%7] = true;
                 }
                 else if ((start_time_hour + offsetHour) < 0)
                 {
                	// Adding 6 mod 7 steps back one day: index 0 (Monday) gives 6, which is
                	// Sunday.
                	tmp+=6;
                	week[tmp%7] = true;
                 }
                 else
                 {
                	 week[tmp] = true;
                 }
               
                 break;
              }
           }
        }
        
        // Duplicate day elements also count, so seven elements mark Always even if they repeat a
        // day.
        if (count_tmp == A_WEEK_7_DAYS)
        	always_flag = true;
        
        Timer_Time_Info timer_time_info = new Timer_Time_Info(start_time_hour, start_time_minute, always_flag, week, payload);
        
        return timer_time_info;
     }
}
