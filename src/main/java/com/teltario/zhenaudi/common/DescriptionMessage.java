/*
 * Turns a stored history record or a control action into display text for a device list entry: a
 * title, a place text, an optional device icon and a trigger description. Each constructor asks
 * SmartHomeDevice.createForHistory for the device, then derives the strings from the cluster id
 * and the trigger event text, where events are written as parenthesised pairs such as "(21,1)".
 * The values are fixed once a constructor returns and are read back through the getters. Fields
 * that a constructor path does not reach stay null.
 */
package com.teltario.zhenaudi.common;

import android.content.Context;
import android.graphics.Bitmap;

import com.teltario.zhenaudi.R;
import com.teltario.zhenaudi.datastore.SmartHomeDevice;

import java.util.StringTokenizer;

public class DescriptionMessage {
	/**
	 * Set to the localized warning text by the history-list constructor, and to device name plus
	 * action by the control-action constructor; the plain-text constructor leaves it null.
	 */
	private String mTitle;
	/**
	 * Holds place text or the not-found warning, not an Android Context; the history constructor
	 * appends " : " after the place name, and the control constructor keeps only the part of the
	 * place id before '@'.
	 */
	private String mContext;
	/**
	 * Stays null when the device lookup fails and in the plain-text constructor.
	 */
	private Bitmap mIcon = null;
	/**
	 * Null when the cluster id or event text matches none of the handled cases.
	 */
	private String mTriggerEvenString;

	// for history list
	public  DescriptionMessage(Context context, int ID, int endPointId, int catalogId, String message, int clusterId,int attributeId,String trigerEvent,String placeId, String HumidityData ) {
				// Event parameters passed to displayEvent; the ids are kept as strings, and the
				// cluster id is parsed back to an int for the switch below.
				SmartHomeDevice.ValueParams mValueParams = new SmartHomeDevice.ValueParams();;
				mValueParams.trigerEvent = trigerEvent;
				mValueParams.attribute_id = String.valueOf(attributeId);
                mValueParams.cluster_id = String.valueOf(clusterId);
				SmartHomeDevice Device = SmartHomeDevice.createForHistory(ID, message, endPointId, catalogId);
                // An unknown device ends construction early with only title and place text set, so
                // getIcon and getTriggerEvnString return null.
                if( Device == null )
                {
                	mContext = "Device not found in this gateway";
        		     mTitle    = context.getString(R.string.Warn);
        		     return;
                }
                SmartHomeDevice.HomeActionDisplay display = Device.displayEvent(context, mValueParams);
        	mIcon = Device.makeDefaultCircelBackground(context);
		mTitle   = context.getString(R.string.Warn);
                // condition1 is rewritten only when present, because ForDoorLockPushMsg calls
                // equals on it.
                if( display!= null ){
        			if( display.condition1!=null)
        				display.condition1 = ForDoorLockPushMsg(context, display);
        	    }
               mContext = PlaceParser.makePlaceName(context, placeId) + " : ";
		
		int n_cluster = Integer.valueOf(mValueParams.cluster_id);
                switch (n_cluster) {
		    case 6:// on/off, event (0,0),(0,1)
                        // The checks are separate ifs, so an event text holding both pairs
                        // resolves to the later one: "(0,0)(0,1)" gives the plug-on text.
                        if (mValueParams.trigerEvent.contains("(0,0)")) {
					mTriggerEvenString = String
							.format(context.getString(R.string.HISTORY_PLUG_OFF),
									message);
				} 
                        if (mValueParams.trigerEvent.contains("(0,1)")) {
					mTriggerEvenString = String
							.format(context.getString(R.string.HISTORY_PLUG_ON),
									message);
				} 
				break;
		    case 257:// door lock, event (0,1),(0,2),(21,1),(21,2),(21,4),(21,8)
		    	     // The same last-match rule applies here: "(0,2)(21,4)" ends on the emergency
		    	     // text, and a lock event with none of the six pairs leaves the trigger text
		    	     // null.
		    	     if (mValueParams.trigerEvent.contains("(0,1)")) {
					mTriggerEvenString = String
							.format(context.getString(R.string.HISTORY_LOCK),
									message);
				}
				if (mValueParams.trigerEvent.contains("(0,2)")) {
					mTriggerEvenString = String
							.format(context.getString(R.string.HISTORY_UNLOCK),
									message);
				}
				if (mValueParams.trigerEvent.contains("(21,1)")) {
					mTriggerEvenString = String.format(
									context.getString(R.string.HISTORY_TRY_ALARM),
									message);
				}
				if (mValueParams.trigerEvent.contains("(21,2)")) {
					mTriggerEvenString = String
							.format(context.getString(R.string.HISTORY_TAMPER),
									message);
				}
				if (mValueParams.trigerEvent.contains("(21,4)")) {
					mTriggerEvenString = String.format(
									context.getString(R.string.HISTORY_EMERGENCY),
									message);
				}
				if (mValueParams.trigerEvent.contains("(21,8)")) {
					mTriggerEvenString = String.format(
									context.getString(R.string.HISTORY_ELECTRONIC),
									message);
				}
				
				
				break;
		    case 1280:// IAS zone, event (21,1),(22,1)
		    	     // The generic open/close text is set first; the catalog switch below
		    	     // overwrites it for the three sensor catalogs it knows and leaves it for any
		    	     // other catalog.
		    	     if (mValueParams.trigerEvent.contains("(21,1)")) {
                           mTriggerEvenString = String
							.format(context.getString(R.string.HISTORY_MS100_SENSOR_OPEN),
									message); 
				} 
		    	 if (mValueParams.trigerEvent.contains("(22,1)")) {
									mTriggerEvenString = String
								.format(context.getString(R.string.HISTORY_MS100_SENSOR_CLOSE),
									message); 
				}
				// known sensor types replace the generic text
				switch(catalogId){
              		       case 13:// motion sensor
              		            if (mValueParams.trigerEvent.contains("(21,1)")) {
                           mTriggerEvenString = String
							.format(context.getString(R.string.HISTORY_MS100_MOTION_SENSOR_ON),
									message);
              		            } else if (mValueParams.trigerEvent.contains("(22,1)")) {
							mTriggerEvenString = String
							.format(context.getString(R.string.HISTORY_MS100_MOTION_SENSOR_OFF),
								message);
              		            }
              		            break;
		    	       case 21:// door/window sensor
		    	            if (mValueParams.trigerEvent.contains("(21,1)")) {
                                mTriggerEvenString = String
								.format(context.getString(R.string.HISTORY_MS100_WINDOWS_SENSOR_ON),
										message);
		    	            } else if (mValueParams.trigerEvent.contains("(22,1)")) {
		    	            mTriggerEvenString = String
							.format(context.getString(R.string.HISTORY_MS100_WINDOWS_SENSOR_OFF),
								message);
		    	            }
		    	       		break;
		    	       case 32777:// smoke sensor
		    	            if (mValueParams.trigerEvent.contains("(21,1)")) {
                               mTriggerEvenString = String
                                       .format(context.getString(R.string.HISTORY_MS100_SMOKE_SENSOR_ON),
                                               message);
		    	            } else if (mValueParams.trigerEvent.contains("(22,1)")) {
							mTriggerEvenString = String
									.format(context.getString(R.string.HISTORY_MS100_SMOKE_SENSOR_OFF),
										message);
		    	            }
		    	       		break;
		    	     }
				break;
		    case 1026:// temperature
		    case 1029:// humidity
			  // Show trigger setting
			  StringTokenizer st = new StringTokenizer(mValueParams.trigerEvent,"()");
			  String temp = "";
			  // Only the first parenthesised group is read: for "(2,2500)" the token is "2,2500",
			  // giving operator 2 and raw threshold 2500. A missing group or part throws
			  // NoSuchElementException, and a non-numeric part throws NumberFormatException out of
			  // the constructor.
			  String  trigger = st.nextToken();
			  trigger.trim();
			  StringTokenizer st2 = new StringTokenizer(trigger,",");
			  int ope = Integer.valueOf(st2.nextToken());
			  int threshold = Integer.valueOf(st2.nextToken());
			  // Raw readings are in hundredths, and integer division truncates toward zero: "2350"
			  // becomes 23 and "-550" becomes -5.
			  int tempValue = Integer.valueOf(HumidityData)/100;
			  if ( n_cluster == 1026 ) {
				  temp = tempValue + "℃";
			  }
			  if ( n_cluster == 1029 ) {
				  temp = tempValue + "%";
			  }
			  // Operator codes 0 to 4 map to =, <, >, <=, >=; any other code adds nothing, giving
			  // text like "23℃25℃".
			  switch(ope){
			      case 0:
                                temp += " = ";
			  	break;
			      case 1:
					temp += " < ";
			  	break;
			  	case 2:
					temp += " > ";
			  	break;
			  	case 3:
					temp += " <= ";
			  	break;
			  	case 4:
					temp += " >= ";
			  	break;
			  	default:
			  	break;
			  }
				// Worked through for cluster 1026 with data "2350" and event "(2,2500)": the
				// second argument of HISTORY_TEMP becomes "23℃ > 25℃".
				int tempTri = threshold/100;
				if ( n_cluster == 1026 ) {
					temp += tempTri + "℃";
					mTriggerEvenString = String.format(
									context.getString(R.string.HISTORY_TEMP),
									message, temp);
				}
				if ( n_cluster == 1029 ) {
					temp += tempTri + "%";
					mTriggerEvenString = String
							.format(context.getString(R.string.HISTORY_HUMIDITY),
									message, temp);
				}
			  break;
                }
    }
	// plain-text version without localized strings
	public DescriptionMessage(int ID, int endPointId, int catalogId, String Model, int clusterId, int attributeId, String trigerEvent, String placeId, String HumidityData){ 
		 // Builds the trigger text from the model string alone, with no Context or resources;
		 // title, place text and icon are never set here.
		 SmartHomeDevice.ValueParams mValueParams = new SmartHomeDevice.ValueParams();;
		 mValueParams.trigerEvent = trigerEvent;
		 mValueParams.attribute_id = String.valueOf(attributeId);
		 mValueParams.cluster_id = String.valueOf(clusterId);
		 SmartHomeDevice.createForHistory(ID, Model, endPointId, catalogId);
	int n_cluster = Integer.valueOf(mValueParams.cluster_id );
	switch(n_cluster){
		case 1280:  // IAS zone, event (21,1),(22,1)
			if (mValueParams.trigerEvent.contains("(21,1)")) {
				// For zone and lock events, any listed pair yields the model string unchanged;
				// other event texts leave the trigger text null.
				mTriggerEvenString = String.format("%1$s", Model);
			}
			if (mValueParams.trigerEvent.contains("(22,1)")) {
				mTriggerEvenString = String.format("%1$s", Model);
			} 
			break;
		case 1026: // temperature
		case 1029: // humidity
			  // Show trigger setting
			  StringTokenizer st = new StringTokenizer(mValueParams.trigerEvent,"()");
			  String temp = "";
			  // Unlike the history constructor, every group is scanned, and groups without exactly
			  // two comma parts are skipped. For "(1,2000)(4,3000)" the last valid group wins, and
			  // humidity data "4500" gives the model followed by "45% >= 30%".
			  while (st.hasMoreTokens()) {
				  String  trigger = st.nextToken();
				  trigger.trim();
				  StringTokenizer st2 = new StringTokenizer(trigger,",");
				  if (st2.countTokens() != 2) {
					  continue;
				  }
				 int ope = Integer.valueOf(st2.nextToken());
				 int threshold = Integer.valueOf(st2.nextToken());
				 int value = Integer.valueOf(HumidityData)/100;
				 if (n_cluster == 1026) {
					 temp = value + "℃";
				 }
				 if (n_cluster == 1029) {
					 temp = value + "%";
				 }
				 switch(ope)
				 {
			       case 0:
					temp += " = ";
   				       break;
			        case 1:
					temp += " < ";
				   break;
				   case 2:
					temp += " > ";
				   break;
				   case 3:
					temp += " <= ";
				   break;
				   case 4:
					temp += " >= ";
				   break;
				   default:
				   break;	
				 }
				
				int tempTri = threshold/100;
				if (n_cluster == 1026) {
					temp += tempTri + "℃";
					mTriggerEvenString = String.format("%1$s %2$s", Model, temp);
				}
				if (n_cluster == 1029) {
					temp += tempTri + "%";
					mTriggerEvenString = String.format("%1$s %2$s", Model, temp);
				}
			  }
			  break;
		case 257:// door lock, event (0,1),(0,2),(21,1),(21,2),(21,4),(21,8)
		    	     if (mValueParams.trigerEvent.contains("(0,1)")) {
					mTriggerEvenString = String.format("%1$s", Model);
				}
				if (mValueParams.trigerEvent.contains("(0,2)")) {
					mTriggerEvenString = String.format("%1$s", Model);
				}
				if (mValueParams.trigerEvent.contains("(21,1)")) {
					mTriggerEvenString = String.format("%1$s", Model);
				}
				if (mValueParams.trigerEvent.contains("(21,2)")) {
					mTriggerEvenString = String.format("%1$s", Model);
				}
				if (mValueParams.trigerEvent.contains("(21,4)")) {
					mTriggerEvenString = String.format("%1$s", Model);
				}
				if (mValueParams.trigerEvent.contains("(21,8)")) {
					mTriggerEvenString = String.format("%1$s", Model);
				}
				
				
				break;
		
	
	}	
}
//controll action show
	public DescriptionMessage(Context context, int gw_id, int catalogId, String Model,int endPointId,	int clusterId, String command_id, String placeID) {

			// Control-action variant: looks the device up by gateway id, renders the command
			// through displayAction, and builds the title from the device name, the localized
			// trigger word and the action text.
			SmartHomeDevice mHomeDevice= SmartHomeDevice.createForHistory(gw_id, Model, endPointId, catalogId);
			if( mHomeDevice == null ) {
				mContext = "Device not found in this gateway";
				mTitle   = context.getString(R.string.Warn);
				return;
			}
			SmartHomeDevice.ControlParams mControlParams = new SmartHomeDevice.ControlParams();
			mControlParams.cluster_id = String.valueOf(clusterId);
			mControlParams.command_id = command_id;
			SmartHomeDevice.HomeActionDisplay Display = mHomeDevice.displayAction(context, mControlParams);
			mIcon = mHomeDevice.makeDefaultCircelBackground(context);
			if( Display!= null ){
				Display.condition1 = ForDoorLockPushMsg(context, Display);
		}
			mTitle   = "";
			// The title stays empty rather than null when displayAction returns null.
			if( Display != null ) {
				mTitle = mHomeDevice.getName() + " " + context.getString(R.string.trigger) + " " + Display.condition1;
			}
			// placeID must be non-null; a value like "kitchen@home" yields "kitchen".
			mContext = getMailName(placeID);
	}

	/**
	 * Maps the four door-lock event texts to their push-notification wording by comparing against
	 * strings from the same Context, so both must come from the same locale; any other text is
	 * returned unchanged.
	 */
	private String ForDoorLockPushMsg(Context context, SmartHomeDevice.HomeActionDisplay Display) {
		String temp =Display.condition1;
		if (Display.condition1.equals(context
				.getString(R.string.door_lock_try_alarm))) {
			temp = context.getString(R.string.door_lock_push_try_alarm);
		} else if (Display.condition1.equals(context
				.getString(R.string.door_lock_tamper))) {
			temp = context.getString(R.string.door_lock_push_tamper);
		} else if (Display.condition1.equals(context
				.getString(R.string.door_lock_emergency))) {
			temp = context.getString(R.string.door_lock_push_emergency);
		} else if (Display.condition1.equals(context
				.getString(R.string.door_lock_electronic))) {
			temp = context.getString(R.string.door_lock_push_electronic);
		}
		return temp;
	}

	/**
	 * Keeps the text before the first '@', or the whole value when there is none.
	 */
	private String getMailName(String value) {
		String temp = value;
		int pos = value.indexOf("@");
		if (pos != -1)
			temp = temp.substring(0, pos);

		return temp;
	}
	public String getTitle() {
		return mTitle;
	}
		

	/**
	 * Returns the place or warning text, not an Android Context.
	 */
	public String getContext() {
		return mContext;
	}
	
	public String getTriggerEvnString()
	{
		return mTriggerEvenString;
	}

	public Bitmap getIcon() {
		return mIcon;
	}


}
