/*
 * Models a TaiSEIA fan: it turns dialog choices for power, fan speed and timer into command
 * payloads, and it fills the on/off switch and the property list shown for the device.
 * doTaiseiaAction builds one single-choice dialog per action. Pressing OK reads the checked row
 * and passes the action and the row index to the device's selectedToControlParamForTaiSEIA. The
 * resulting ids and payload are then sent by an asynchronous TaiSEIADeviceControlTask.
 * getControlPayload maps the same action ids and row indexes to command sets, and its index chains
 * match the dialogs one to one: 2 power rows, 8 speed rows and 10 timer rows.
 */
package com.teltario.zhenaudi.datastore.device.taiseia;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;

import com.teltario.taiseia.TaiSEIACommandHelper;
import com.teltario.taiseia.TaiSEIA_Cmds;
import com.teltario.zhenaudi.R;
import com.teltario.zhenaudi.adapter.GeneralItem;
import com.teltario.zhenaudi.component.ImageSwitch;
import com.teltario.zhenaudi.datastore.DeviceIcon;
import com.teltario.zhenaudi.datastore.RemoteDatastore;
import com.teltario.zhenaudi.datastore.SmartHomeDevice;
import com.teltario.zhenaudi.dialog.JsCustomDialog;
import com.teltario.zhenaudi.task.AsyncGatewayControlResponder;
import com.teltario.zhenaudi.task.TaiSEIADeviceControlTask;

import java.util.ArrayList;

public class TaiSEIADevOldFan extends ITaiSEIA_Device{
	private static final int COOLDOWNTIME = 5000;
	/**
	 * Value the switch shows. It is set only once, in the constructor, from getValueFromAttr,
	 * which here returns 0.
	 */
	private int m_value = 0;
	
	/**
	 * These action ids are shared by getControlPayload, the switch in doTaiseiaAction and the
	 * radio items in getPropertyLayout, so all three must use the same numbers.
	 */
	private static final int TAISEIA_ACTION_POWER = 0;
	private static final int TAISEIA_ACTION_OLD_FAN_FAN_SPEED_SETTING = 2301;
	private static final int TAISEIA_ACTION_OLD_FAN_TIMER_SETTING = 2302;
	

    public TaiSEIADevOldFan(int device_id, String token, int device_type, 
			int mainClass, int major, long minor, long activateDate, 
			long manufacturer, long model, long manufacturerInfo, 
			int currentState, long batterLevel, int isEnable) {
    	super(device_id, token, device_type, mainClass, major, minor,
    			activateDate, manufacturer, model, manufacturerInfo, 
    			currentState, batterLevel, isEnable);
	
	m_value = getValueFromAttr();
    }


	
	@Override
	protected String triggerEvent(int what) {
		return null;
	}
	@Override
	protected int getCheckedItemFromEvent(String event) {
		return 0;
	}
	
	@Override
	public int getValueFromAttr(){
		return 0;
	}
	
	@Override
	public int getValue() {
		return m_value;
	}
    	@Override
    	public SmartHomeDevice.ValueParams selectedToValueParam(int selected) {
		        return null;
	    }
	
    @Override
    public String getControlPayload(int action, int selected) {
    		    // Stays null when the action or the index matches no branch below, for example
    		    // action 2301 with selected 8. That null is passed to the helper unchanged.
    		    String[] cmds = null;
		    TaiSEIACommandHelper helper = new TaiSEIACommandHelper();
			
		    // Index 0 means on and index 1 means off, matching the ON, OFF row order of the power
		    // dialog.
		    if (action == TAISEIA_ACTION_POWER ) {
			    if(selected == 0)
				    cmds = TaiSEIA_Cmds.TAISEIA_OLD_FAN_POWER_ON;
			    else if(selected == 1)
				    cmds = TaiSEIA_Cmds.TAISEIA_OLD_FAN_POWER_OFF;			  
		    } else if(action == TAISEIA_ACTION_OLD_FAN_FAN_SPEED_SETTING) {
			    // Indexes 0 to 7 select speed levels 1 to 8, one per row of the eight-row speed
			    // dialog. For example, row index 3 ("Level 4") selects LV4.
			    if(selected == 0)
				    cmds = TaiSEIA_Cmds.TAISEIA_OLD_FAN_SPEED_LV1;
			    else if(selected == 1)
				    cmds = TaiSEIA_Cmds.TAISEIA_OLD_FAN_SPEED_LV2;
			    else if(selected == 2)
				    cmds = TaiSEIA_Cmds.TAISEIA_OLD_FAN_SPEED_LV3;
			    else if(selected == 3)
				    cmds = TaiSEIA_Cmds.TAISEIA_OLD_FAN_SPEED_LV4;
			    else if(selected == 4)
				    cmds = TaiSEIA_Cmds.TAISEIA_OLD_FAN_SPEED_LV5;
			    else if(selected == 5)
				    cmds = TaiSEIA_Cmds.TAISEIA_OLD_FAN_SPEED_LV6;
			    else if(selected == 6)
				    cmds = TaiSEIA_Cmds.TAISEIA_OLD_FAN_SPEED_LV7;
			    else if(selected == 7)
				    cmds = TaiSEIA_Cmds.TAISEIA_OLD_FAN_SPEED_LV8;				    
		    } else if(action == TAISEIA_ACTION_OLD_FAN_TIMER_SETTING) {
			    // Indexes 0 to 9 follow the timer dialog rows: 0 turns the timer off and index n
			    // selects TIMER_n, so the row "3 HR" is index 3 and sends TIMER_3.
			    if(selected == 0)
				    cmds = TaiSEIA_Cmds.TAISEIA_OLD_FAN_TIMER_OFF;
			    else if(selected == 1)
				    cmds = TaiSEIA_Cmds.TAISEIA_OLD_FAN_TIMER_1;
			    else if(selected == 2)
				    cmds = TaiSEIA_Cmds.TAISEIA_OLD_FAN_TIMER_2;
			    else if(selected == 3)
				    cmds = TaiSEIA_Cmds.TAISEIA_OLD_FAN_TIMER_3;
			    else if(selected == 4)
				    cmds = TaiSEIA_Cmds.TAISEIA_OLD_FAN_TIMER_4;
			    else if(selected == 5)
				    cmds = TaiSEIA_Cmds.TAISEIA_OLD_FAN_TIMER_5;
			    else if(selected == 6)
			    	    cmds = TaiSEIA_Cmds.TAISEIA_OLD_FAN_TIMER_6;
			    else if(selected == 7)
				    cmds = TaiSEIA_Cmds.TAISEIA_OLD_FAN_TIMER_7;
			    else if(selected == 8)
				    cmds = TaiSEIA_Cmds.TAISEIA_OLD_FAN_TIMER_8;
			    else if(selected == 9)
				    cmds = TaiSEIA_Cmds.TAISEIA_OLD_FAN_TIMER_9;
		    } 
		    // The helper turns the chosen command set into the request parameter string, which is
		    // the method's whole result.
		    String payload=helper.makeTaiSEIAHttpRequestParam(cmds);	  
		    return payload;
    }
    
	@Override
	public void initControllerParam(Activity activity,ImageSwitch sw){
	
		// Builds a plain on/off switch. Unlike the sensor-style devices, no cool-down timer or
		// pending fired value is applied here.
		ImageSwitch.ImageSwitchContent content = new ImageSwitch.ImageSwitchContent();
		
	    	DeviceIcon deviceicon = getDeviceIcon();
		content.inactiveIconResId = deviceicon.normalIcon;
		content.activeIconResId	 = deviceicon.warningIcon;
		content.inactiveColor = activity.getResources().getColor(R.color.plug_off_bg);
		content.activeColor = activity.getResources().getColor(R.color.plug_on_bg);
		content.disableColor = activity.getResources().getColor(R.color.device_disable_bg);
		content.inactiveText = activity.getResources().getString(R.string.OFF);
		content.activeText = activity.getResources().getString(R.string.ON);
		content.thumbActiveColor = activity.getResources().getColor(R.color.device_on_bg);
		content.thumbInactiveColor = activity.getResources().getColor(R.color.device_off_bg);
		content.thumbDisableColor = activity.getResources().getColor(R.color.disable_thumb);
		content.activeSmallIconResId = R.drawable.plug_alpha_tiny;
		content.inactiveSmallIconResId = R.drawable.plug_alpha_tiny;
		// The switch is disabled while offline. The offline badge takes priority over the
		// low-battery badge, and -1 means no badge.
		content.bEnabled = isOnline();
		if(!isOnline()) {
			content.extraStatusIconResId = R.drawable.offline_icon_normal;
		} else if(isBatteryLow()) {
			content.extraStatusIconResId = R.drawable.low_battery_icon_normal;
		} else {
			content.extraStatusIconResId = -1;
		}

		content.value = m_value;

		content.type = ImageSwitch.SwitchType.SWITCH;
		sw.setConent(content);

		return;
    	}
    	
    	
	@Override
	public void doTaiseiaAction(int action, final Activity m_activity, final int mDeviceId) {
	   Resources res = m_activity.getApplicationContext().getResources();
	   // The OK handlers below act on the device record looked up by mDeviceId in RemoteDatastore,
	   // not on this object directly.
	   final SmartHomeDevice device = RemoteDatastore.get().getDeviceById(mDeviceId);
	   
	   JsCustomDialog.Builder dlg_builder = new JsCustomDialog.Builder(m_activity);
	   
	   // Each case only configures the builder. The dialog itself is shown once, after the switch.
	   switch (action) {
	       case TAISEIA_ACTION_POWER:
	   	dlg_builder.setTitle(res.getString(R.string.taiseia_power_switch_title));
	   	// Row 0 is checked in advance, so pressing OK without touching the list sends the first
	   	// choice.
	   	dlg_builder.setSingleChoiceItems(new String[] {
				res.getString(R.string.ON),
				res.getString(R.string.OFF)
		}, 0, null);
	   	dlg_builder.setNegativeButton(res.getString(R.string.Cancel), null);
	   	
	   	dlg_builder.setPositiveButton(res.getString(R.string.OK), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// The checked row is read from the dialog's list view at click time. The dialog is
				// cast to JsCustomDialog to reach that list.
				int index = ( (JsCustomDialog) dialog ).getListView().getCheckedItemPosition();
				SmartHomeDevice.ControlParams p = device.selectedToControlParamForTaiSEIA(TAISEIA_ACTION_POWER, index);
				// The cluster id, attribute id and payload come from the ControlParams, and the
				// device id is passed as a string.
				TaiSEIADeviceControlTask.TaiSEIADeviceControlInfo mTaiSEIADeviceControlInfo = new TaiSEIADeviceControlTask.TaiSEIADeviceControlInfo(String.valueOf(mDeviceId), p.cluster_id, p.attribute_id, p.payload);
				// onSuccess is empty, so a successful send changes nothing in the UI from here.
				TaiSEIADeviceControlTask mTaiSEIADeviceControlTask = new TaiSEIADeviceControlTask(m_activity, new AsyncGatewayControlResponder() {
					@Override
					public void onSuccess() {
					}
				});
				mTaiSEIADeviceControlTask.execute(mTaiSEIADeviceControlInfo);
			}
		});
	       	break;
	   
	   	case TAISEIA_ACTION_OLD_FAN_FAN_SPEED_SETTING:
		dlg_builder.setTitle(res.getString(R.string.taiseia_fan_speed_setting_title));
		// These row labels are literal strings rather than resources. The last row, "ECO Mode", is
		// index 7 and maps to LV8 in getControlPayload.
		dlg_builder.setSingleChoiceItems(new String[] {
		"Level L",
		"Level 2",
		"Level 3",
		"Level 4",
		"Level 5",
		"Level 6",
		"Level 7",
		"ECO Mode"
		}, 0, null);
		dlg_builder.setNegativeButton(res.getString(R.string.Cancel), null);
		
		dlg_builder.setPositiveButton(res.getString(R.string.OK), new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			int index = ( (JsCustomDialog) dialog ).getListView().getCheckedItemPosition();
			SmartHomeDevice.ControlParams p = device.selectedToControlParamForTaiSEIA(TAISEIA_ACTION_OLD_FAN_FAN_SPEED_SETTING, index);
			TaiSEIADeviceControlTask.TaiSEIADeviceControlInfo mTaiSEIADeviceControlInfo = new TaiSEIADeviceControlTask.TaiSEIADeviceControlInfo(String.valueOf(mDeviceId), p.cluster_id, p.attribute_id, p.payload);
			TaiSEIADeviceControlTask mTaiSEIADeviceControlTask = new TaiSEIADeviceControlTask(m_activity, new AsyncGatewayControlResponder() {
			@Override
			public void onSuccess() {					
			}
			});
			mTaiSEIADeviceControlTask.execute(mTaiSEIADeviceControlInfo);	
		}
		});

		break;
	   case TAISEIA_ACTION_OLD_FAN_TIMER_SETTING:
		dlg_builder.setTitle(res.getString(R.string.taiseia_timer_setting_title));
		// There are ten rows, indexes 0 to 9. "Disable" is index 0 and maps to TIMER_OFF.
		dlg_builder.setSingleChoiceItems(new String[] {
		"Disable",
		"1 HR",
		"2 HR",
		"3 HR",
		"4 HR",
		"5 HR",
		"6 HR",
		"7 HR",
		"8 HR",
		"9 HR"
		}, 0, null);
		dlg_builder.setNegativeButton(res.getString(R.string.Cancel), null);
		
		dlg_builder.setPositiveButton(res.getString(R.string.OK), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				int index = ( (JsCustomDialog) dialog ).getListView().getCheckedItemPosition();
				SmartHomeDevice.ControlParams p = device.selectedToControlParamForTaiSEIA(TAISEIA_ACTION_OLD_FAN_TIMER_SETTING, index);
				TaiSEIADeviceControlTask.TaiSEIADeviceControlInfo mTaiSEIADeviceControlInfo = new TaiSEIADeviceControlTask.TaiSEIADeviceControlInfo(String.valueOf(mDeviceId), p.cluster_id, p.attribute_id, p.payload);
				TaiSEIADeviceControlTask mTaiSEIADeviceControlTask = new TaiSEIADeviceControlTask(m_activity, new AsyncGatewayControlResponder() {

					@Override
					public void onSuccess() {
					}
				});
				mTaiSEIADeviceControlTask.execute(mTaiSEIADeviceControlInfo);		
			}
		});
		
		break;
	   
	   default:
	       break;
		  
	    }
	
	   // Showing is posted to the UI thread, so this method may be called from another thread. The
	   // builder is read only when the runnable runs.
	   m_activity.runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				dlg_builder.create().show();
			}
	    });
	}

	@Override
	public ArrayList<GeneralItem> getPropertyLayout(Context context) {
		Resources res = context.getResources();
		
		ArrayList<GeneralItem> mList = new ArrayList<GeneralItem>();
		// The list is built in this order: an information header, location and name, a
		// function-and-state header, three radio items keyed by the same action ids that
		// doTaiseiaAction handles, then identify and privacy items.
		mList.add(createLineItem(0, context.getResources().getString(R.string.history_information), "", -1));
		mList.add(makeLocationItem(0x3E8, context));
		mList.add(makeNameItem(context));
		mList.add(createLineItem(0, context.getResources().getString(R.string.history_function_and_state), "", -1));
		mList.add(makeTaiSEIADeviceRadioItem(TAISEIA_ACTION_POWER, context, res.getString(R.string.taiseia_power_switch_title)));
		mList.add(makeTaiSEIADeviceRadioItem(TAISEIA_ACTION_OLD_FAN_FAN_SPEED_SETTING, context, res.getString(R.string.taiseia_fan_speed_setting_title)));
		mList.add(makeTaiSEIADeviceRadioItem(TAISEIA_ACTION_OLD_FAN_TIMER_SETTING, context, res.getString(R.string.taiseia_timer_setting_title)));
		mList.add(makeIdentifyItem(context));
		mList.add(makePrivacyItem(2, context));
		return mList;
	}
	
	@Override
	public DeviceIcon getDeviceIcon() {
		// The same fan drawables fill both icon sets, paired with the device off and on colours.
		return new DeviceIcon(R.drawable.fan_normal, R.drawable.fan_small, R.drawable.fan_large,
				R.drawable.fan_normal, R.drawable.fan_small, R.drawable.fan_large,
				R.color.device_off_bg, R.color.device_on_bg);
	}

};
