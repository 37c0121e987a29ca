/*
 * Static helpers that build and show the app's dialogs. They cover plain AlertDialogs,
 * JsCustomDialog confirmations and warnings, reusable ProgressDialogs, and form dialogs for
 * passwords, weekly repeat days, temperature/humidity thresholds and Wi-Fi setup. Most methods
 * fill a builder and show the result in one step; getConfirmDialog returns the dialog instead.
 * Callers get results only through the listeners they pass in. Form dialogs keep their widgets in
 * final locals, and the button listeners read those widgets when pressed, turning their state into
 * plain values for the caller's callback. Every edit dialog uses the same static EditInputFilter
 * instance.
 */
package com.teltario.zhenaudi.dialog;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.net.wifi.WifiManager;
import android.text.InputType;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

import com.teltario.zhenaudi.R;
import com.teltario.zhenaudi.common.EditInputFilter;
import com.elberen.cooeeasus.BroadComCooee;

import java.util.ArrayList;

import org.apache.http.util.TextUtils;

public class ZenDialogHelp {
	static ProgressDialog    mDlgProgress;

	/**
	 * One filter source shared by every edit dialog; each call applies getFilter() from this same
	 * instance to the caller's EditText.
	 */
	private static EditInputFilter mFilter = new EditInputFilter();
	
    /**
     * Both buttons only close the dialog, so the caller cannot tell which one was pressed; it
     * works as a notice with two captions.
     */
    public static void CreateTwoButtonDialog(Context context, String title,
            String body, String OKString, String CancelString) {
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setMessage(body);
            builder.setTitle(title);
            builder.setPositiveButton(OKString,
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                    }
            });
            builder.setNegativeButton(CancelString,
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                    }
            });
          builder.create().show();
            
    }
    
    /**
     * The OK listener is empty, but an AlertDialog button still dismisses the dialog after its
     * listener runs, so this is a one-button notice with no callback.
     */
    public static void CreateOneDialog(Context context, String title,
            String body, String OKString) {
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setTitle(title);
            builder.setMessage(body);
            builder.setPositiveButton(OKString,
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                    }
            });
          builder.create().show();
            
    }

    /**
     * Unlike the overload above, OK runs the caller's listener, and the dialog is not cancelable,
     * so back or an outside touch cannot close it and the OK button is the only way out.
     */
    public static void CreateOneDialog(Context context, String title,
            String body, String OKString, DialogInterface.OnClickListener listener) {
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setTitle(title);
            builder.setMessage(body);
            builder.setPositiveButton(OKString, listener);
            builder.setCancelable(false);
            builder.create().show();
    }
    
    /**
     * No buttons are set, so the user closes it with back or an outside touch, and the dismiss
     * listener is the caller's only signal that it went away.
     */
    public static void CreateOneNotifyDialog(Context context, String title,
    		CharSequence body, String OKString, DialogInterface.OnDismissListener dialogListener) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(title);
		builder.setMessage(body);
		builder.setOnDismissListener(dialogListener);
		builder.create().show();
	}
    
    /**
     * The message comes from a string resource; OK runs the listener, while Cancel gets a null
     * listener, so no caller code runs on Cancel.
     */
    public static void showConfirmDialog(Context context, int id, DialogInterface.OnClickListener listener) {
    	JsCustomDialog.Builder builder = new JsCustomDialog.Builder(context);
        builder.setMessage(id);
        builder.setPositiveButton(R.string.OK,listener);
        builder.setNegativeButton(R.string.Cancel, null);
        builder.create().show();
    }
    
    public static void showConfirmDialog(Context context, String title, String body,
    		DialogInterface.OnClickListener listener) {
    	JsCustomDialog.Builder builder = new JsCustomDialog.Builder(context);
        builder.setMessage(body);
        builder.setTitle(title);
        builder.setPositiveButton(R.string.OK,listener);
        builder.setNegativeButton(R.string.Cancel, null);
        builder.create().show();
    }
    
    
    /**
     * Same shape as the resource-id overload above, but with a title resource as well.
     */
    public static void showConfirmDialog(Context context, int title, int message,
    		DialogInterface.OnClickListener listener) {
    	JsCustomDialog.Builder builder = new JsCustomDialog.Builder(context);
        builder.setMessage(message);
        builder.setTitle(title);
        builder.setPositiveButton(R.string.OK,listener);
        builder.setNegativeButton(R.string.Cancel, null);
        builder.create().show();
    }
    
    /**
     * Same setup as the seven-argument showConfirmDialog below, but returns the dialog before it
     * is shown, so the caller can keep the reference, show it later or dismiss it.
     */
    public static JsCustomDialog getConfirmDialog(Context context, String title, String body,
    		String OKString, String CancelString, DialogInterface.OnClickListener listener,
            DialogInterface.OnClickListener cancellistener) {
    	JsCustomDialog.Builder builder = new JsCustomDialog.Builder(context);
        builder.setMessage(body);
        builder.setTitle(title);
        builder.setPositiveButton(OKString,listener);
        builder.setNegativeButton(CancelString,cancellistener);
        return builder.create();
    }

    public static void showConfirmDialog(Context context, String title, String body,
    		String OKString, String CancelString, DialogInterface.OnClickListener listener,
            DialogInterface.OnClickListener cancellistener) {
    	JsCustomDialog.Builder builder = new JsCustomDialog.Builder(context);
        builder.setMessage(body);
        builder.setTitle(title);
        builder.setPositiveButton(OKString,listener);
        builder.setNegativeButton(CancelString,cancellistener);
        builder.create().show();
    }

    /**
     * Confirmation with only a positive button and no negative one.
     */
    public static void showConfirmDialog(Context context, String title, String body,
    		String OKString, DialogInterface.OnClickListener listener) {
    	JsCustomDialog.Builder builder = new JsCustomDialog.Builder(context);
        builder.setMessage(body);
        builder.setTitle(title);
        builder.setPositiveButton(OKString,listener);
        builder.create().show();
    }

    /**
     * Warning with a single OK button; the listener may be null if nothing should happen on OK.
     */
    public static void showWarningDialog(Context context, int message,
    		DialogInterface.OnClickListener listener) {
    	JsCustomDialog.Builder builder = new JsCustomDialog.Builder(context);
        builder.setMessage(message);
        builder.setPositiveButton(R.string.OK,listener);
        builder.create().show();
    }
    
    public static void showWarningDialog(Context context, String message,
    		DialogInterface.OnClickListener listener) {
    	JsCustomDialog.Builder builder = new JsCustomDialog.Builder(context);
        builder.setMessage(message);
        builder.setPositiveButton(R.string.OK,listener);
        builder.create().show();
    }

    /**
     * The caller owns the ProgressDialog and may pass the same one again. A showing dialog is
     * dismissed first, then reconfigured and shown, so repeated calls just replace the message. A
     * null dialog is not handled here, unlike DestroyProgressDialog.
     */
    public static void showProgressDialog(Context context,
            ProgressDialog progressDialog, String message) {
        if (progressDialog.isShowing())
            progressDialog.dismiss();

        progressDialog.setTitle(null);
        progressDialog.setMessage(message);
        progressDialog.setIndeterminate(true);
        // Not cancelable, so the back key cannot close it; the caller must close it, for example
        // with DestroyProgressDialog.
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    /**
     * Like showProgressDialog, but adds a Cancel button so the user can abort while the back key
     * still cannot close the dialog.
     */
    public static void showProgressDialogWithCancel(Context context,
	    ProgressDialog progressDialog, String message, DialogInterface.OnClickListener listener) {
	if (progressDialog.isShowing())
		progressDialog.dismiss();

	progressDialog.setTitle(null);
	progressDialog.setMessage(message);
	progressDialog.setIndeterminate(true);
	progressDialog.setCancelable(false);
	// Sets the negative slot of this dialog; calling again on the same dialog sets that slot again
	// rather than adding a second button.
	progressDialog.setButton(DialogInterface.BUTTON_NEGATIVE, context.getResources().getString(R.string.Cancel), listener);
	progressDialog.show();
    }

    /**
     * Cancelable variant: the back key can close it, and the key listener sees key events first,
     * so the caller can react to back presses.
     */
    public static void showProgressDialogWithBack(Context context,
            ProgressDialog progressDialog, String message, DialogInterface.OnKeyListener listener) {
        if (progressDialog.isShowing())
            progressDialog.dismiss();

        progressDialog.setTitle(null);
        progressDialog.setMessage(message);
        progressDialog.setIndeterminate(true);
        progressDialog.setCancelable(true);
        progressDialog.setOnKeyListener(listener);
        progressDialog.show();
    }
    
    /**
     * Resource-id twin of showProgressDialog, resolving the message through context.getString.
     */
    public static void showProgressDialog(Context context,
            ProgressDialog progressDialog, int stringID) {
        if (progressDialog.isShowing())
            progressDialog.dismiss();
        progressDialog.setTitle(null);
        progressDialog.setMessage(context.getString(stringID));
        progressDialog.setIndeterminate(true);
        progressDialog.setCancelable(false);
        progressDialog.show();
    }
    /**
     * Closes a progress dialog only if it exists and is showing, so cleanup code can call it
     * unconditionally, even with null.
     */
    public static void DestroyProgressDialog(ProgressDialog progressDialog) {
        if (progressDialog != null && progressDialog.isShowing())
            progressDialog.dismiss();
    }

    /**
     * The caller creates the EditText and reads its text inside the listener. This method only
     * styles it as a masked password field, adds the shared filters and places it in a titled
     * dialog.
     */
    public static void showEditDialog(Context context , EditText editTextView, DialogInterface.OnClickListener listener) {
    	JsCustomDialog.Builder builder = new JsCustomDialog.Builder(context);
		   builder.setTitle(context.getString(R.string.Enter_Password));
		   editTextView.setBackgroundResource(R.drawable.border_edittext_dialog);
	   	   // The password variation masks the typed characters on screen.
	   	   editTextView.setInputType(InputType.TYPE_CLASS_TEXT
		   	   	| InputType.TYPE_TEXT_VARIATION_PASSWORD);
		   // Replaces any filters already on the EditText with the shared ones.
		   editTextView.setFilters(mFilter.getFilter());
		   builder.setView(editTextView, 30, 50, 30, 0);
		   builder.setPositiveButton(context.getString(R.string.OK), listener);
		   builder.setNegativeButton(context.getString(R.string.Cancel), null);
		   builder.create().show();
    }
    
    /**
     * Shows the reset-system prompt from string resources with OK and Cancel; OK runs the
     * listener.
     */
    public static void showEditNumberInputDialog(Context context , EditText editTextView, DialogInterface.OnClickListener listener) {
    	JsCustomDialog.Builder builder = new JsCustomDialog.Builder(context);
		   builder.setTitle(context.getString(R.string.reset_system));
		   builder.setMessage(R.string.reset_system_message);
		   builder.setPositiveButton(context.getString(R.string.OK), listener);
		   builder.setNegativeButton(context.getString(R.string.Cancel), null);
		   builder.create().show();
   }
    
    /**
     * Titled variant that keeps the caller's input type, so the text is masked only if the caller
     * set that up.
     */
    public static void showEditDialog(Context context , String title, EditText editTextView, DialogInterface.OnClickListener listener) {
    	JsCustomDialog.Builder builder = new JsCustomDialog.Builder(context);
		   builder.setTitle(title);
		   editTextView.setBackgroundResource(R.drawable.border_edittext_dialog);
		   editTextView.setFilters(mFilter.getFilter());
		   builder.setView(editTextView, 30, 50, 30, 0);
		   builder.setPositiveButton(context.getString(R.string.OK), listener);
		   builder.setNegativeButton(context.getString(R.string.Cancel), null);
		   builder.create().show();
   }
    
    /**
     * Untitled variant in which both OK and Cancel run caller listeners, so the caller can react
     * to cancellation too.
     */
    public static void showEditDialog(Context context , EditText editTextView, DialogInterface.OnClickListener okListener, DialogInterface.OnClickListener cancelListener) {
    	JsCustomDialog.Builder builder = new JsCustomDialog.Builder(context);
		   editTextView.setBackgroundResource(R.drawable.border_edittext_dialog);
		   editTextView.setFilters(mFilter.getFilter());
		   builder.setView(editTextView, 30, 50, 30, 0);
		   builder.setPositiveButton(context.getString(R.string.OK), okListener);
		   builder.setNegativeButton(context.getString(R.string.Cancel), cancelListener);
		   builder.create().show();
  }
    
    /**
     * Weekly repeat picker. It seeds seven day checkboxes from select, and on OK it reports the
     * boxes' current states as a new boolean array to onRepeatClick.
     */
    public static void showRepeatDialog(Context context, int selectedIndex, final boolean select[], final OnRepeatClickListener onRepeatClick) {
    	JsCustomDialog.Builder builder = new JsCustomDialog.Builder(context);
    	builder.setTitle(R.string.Repeat);
    	final View view = LayoutInflater.from(context).inflate(R.layout.layout_weekly, null);
    	builder.setView(view);
    	// Order is Monday through Sunday, so index i in select and in the reported array refers to
    	// the same day.
    	final CheckBox chks[] = {
    			(CheckBox)view.findViewById(R.id.chk_mon),
    			(CheckBox)view.findViewById(R.id.chk_tue),
    			(CheckBox)view.findViewById(R.id.chk_wed),
    			(CheckBox)view.findViewById(R.id.chk_thu),
    			(CheckBox)view.findViewById(R.id.chk_fri),
    			(CheckBox)view.findViewById(R.id.chk_sat),
    			(CheckBox)view.findViewById(R.id.chk_sun),
    	};
    	// Every box starts enabled, whatever the layout declares.
    	for (CheckBox chkbox:chks) {
			chkbox.setEnabled(true);
		}
    	
    	// A null select means every day is checked.
    	if (select == null) { 
    		for (int i = 0; i < chks.length; i++)
    			chks[i].setChecked(true);
    	} else {
    		// Copies select pairwise into the boxes; entries past the seventh are skipped, and a
    		// shorter array leaves the remaining boxes as the layout set them.
    		int index = 0;
    		for (boolean b:select) {
    			if (chks.length > index) {
    				chks[index].setChecked(b);
    				index++;
    			}
    		}
    	}
    	
    	// Single-choice list with null items. Its listener holds the remembered day states, and
    	// any click restores the boxes from them and re-enables the boxes.
    	builder.setSingleChoiceItems(null, selectedIndex, new DialogInterface.OnClickListener() {
    		// When select is given, this field is the caller's array itself, not a copy, so any
    		// write through it reaches the caller; with null a fresh all-true array is used.
    		private boolean mSelectedDays[] = select != null ?
    				select : new boolean[] { true, true, true, true, true, true, true};

			 @Override
		      public void onClick(DialogInterface dialog, int which) {
			    	  // Restores before enabling, so the boxes show the remembered days again once
			    	  // they become editable.
			    	  restoreState();
					  setAllEnable(true);
		      }

    		  // Copies the current box states into mSelectedDays, the reverse of restoreState.
    		  private void savePrevSate() {
    			  for (int i = 0; i < mSelectedDays.length; i++) {
    				  mSelectedDays[i] = chks[i].isChecked();
    			  }
    		  }
    		  
    		  // Checks every box without touching mSelectedDays.
    		  private void checkAll() {
        		  for (int i = 0; i < mSelectedDays.length; i++) {
        			  chks[i].setChecked(true);
        		  }
              }
    		  
    		  // Loops over mSelectedDays.length, so it relies on that array having one entry per
    		  // checkbox.
    		  private void restoreState() {
    			  for (int i = 0; i < mSelectedDays.length; i++) {
    				  chks[i].setChecked(mSelectedDays[i]);
    			  }
    		  }
    		  
    		  private void setAllEnable(boolean enabled) {
    			  for (int i = 0; i < mSelectedDays.length; i++) {
    				  chks[i].setEnabled(enabled);
    			  }
    		  }
    	});
    	
    	// Builds a fresh seven-entry array from the boxes at press time, independent of select;
    	// for example, only Monday and Friday checked gives
    	// {true,false,false,false,true,false,false}.
    	builder.setPositiveButton(context.getString(R.string.OK), new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				boolean checkedItems[] = new boolean[chks.length];
				for (int i = 0; i < checkedItems.length; i++) {
					checkedItems[i] = chks[i].isChecked();
				}
				onRepeatClick.onClick(checkedItems);
			}
		});
    	builder.setNegativeButton(context.getString(R.string.Cancel), null);
    	builder.create().show();
    }
    
	/**
	 * Threshold picker. List index 0 is temperature (free numeric entry plus a unit pair) and
	 * index 1 is humidity (spinner of values). An above/below pair sets the direction, and OK
	 * reports position, direction, value and unit.
	 */
	public static void showTHSettingDialog(Context context, int selectedIndex, int selectedDiretion,
			String selectedValueString, final OnTHSettingClickListener onTHSettingClickListener) {
		JsCustomDialog.Builder builder = new JsCustomDialog.Builder(context);
		builder.setTitle(R.string.SetAction);
		final String[] items = { context.getResources().getString(R.string.Temperature), context.getResources().getString(R.string.Humidity) };
		final View view = LayoutInflater.from(context).inflate(R.layout.layout_th_setting, null);
		final EditText editTextView = (EditText) view.findViewById(R.id.th_dialog_edit_value);
		editTextView.setRawInputType(Configuration.KEYBOARD_12KEY);
		
		final Spinner humitidySpinner = (Spinner) view.findViewById(R.id.th_spinner_humidity);
		// The adapter is filled from R.array.humidity_values; this spinner supplies the humidity
		// threshold.
		ArrayAdapter<CharSequence> temperatureAdapter = ArrayAdapter.createFromResource(context, R.array.humidity_values, android.R.layout.simple_spinner_item); 
		temperatureAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item); 
		humitidySpinner.setAdapter(temperatureAdapter);
		final View viewDgreee = view.findViewById(R.id.viewOfDegree);
		final RadioGroup degreeGroup = (RadioGroup) view.findViewById(R.id.radioGroupDegree);
		// degree[0] checked gives unit 0, otherwise unit 1 (see the OK handler).
		final RadioButton degree[] = {
				(RadioButton) view.findViewById(R.id.th_dialog_radio_celsius),
		        (RadioButton) view.findViewById(R.id.th_dialog_radio_fahrenheit)
		};
		// chks[0] checked gives direction 0, otherwise direction 1; the same rule is used in
		// saveState and the OK handler.
		final RadioButton chks[] = {
				(RadioButton) view.findViewById(R.id.th_dialog_radio_above),
		        (RadioButton) view.findViewById(R.id.th_dialog_radio_below),
		};
		
		// Default text; in temperature mode it is overwritten below by selectedValueString.
		editTextView.setText(String.valueOf(25));
		// Keeps the two buttons exclusive by unchecking the partner. Unchecked events return
		// early, so the partner's setChecked(false) does not bounce back.
		OnCheckedChangeListener CheckedChangeListener = new OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if(!isChecked)
					return;
				if (buttonView == chks[0])
			        chks[1].setChecked(false);
		        else
		        	chks[0].setChecked(false);
			}
		};
		chks[0].setOnCheckedChangeListener(CheckedChangeListener);
		chks[1].setOnCheckedChangeListener(CheckedChangeListener);
		    
		// Initial visibility matches what the list listener sets for the same index, so the first
		// screen agrees with later switches.
		if (selectedIndex == 0) {
			humitidySpinner.setVisibility(View.GONE);
			editTextView.setVisibility(View.VISIBLE);
			viewDgreee.setVisibility(View.VISIBLE);
			degreeGroup.setVisibility(View.VISIBLE);
			editTextView.setText(selectedValueString);
		} else {
			humitidySpinner.setVisibility(View.VISIBLE);
			editTextView.setVisibility(View.GONE);
			viewDgreee.setVisibility(View.GONE);
			degreeGroup.setVisibility(View.GONE);
			// There is no break, so the last item whose text contains selectedValueString stays
			// selected; for example, with "5" every item containing a 5 matches and the final
			// match wins.
			for (int i = 0; i < (humitidySpinner.getAdapter().getCount());
					++i) {
				if (humitidySpinner.getItemAtPosition(i).toString()
		                   .contains(String.valueOf(selectedValueString))) {
					humitidySpinner.setSelection(i);
				}
			}
		}
		
		// Only 1 forces "below"; any other value leaves the pair as the layout sets it.
		if (selectedDiretion == 1) {
			chks[1].setChecked(true);
		}
		
		// On each mode switch, the listener saves the other mode's widget state and restores the
		// chosen mode's, so both modes keep their entries.
		builder.setSingleChoiceItems(items, selectedIndex, new DialogInterface.OnClickListener() {
			// Default snapshots: temperature is above at 25, and humidity is above at spinner
			// position 8.
			private conditionSetting[] conds = {
					new conditionSetting(0, 0, 25, 0, true, R.array.temperature_units),
					new conditionSetting(1, 0, 8, 0, false, R.array.humidity_units),
			};
			
			// Per-mode snapshot: direct uses the 0/1 direction rule, and value is the typed number
			// for temperature or the spinner position for humidity.
			class conditionSetting {
				public int position;
				public int direct;
				public int value;
				public int unit;
				public boolean unitEnabled;
				public int resourceId;
				public conditionSetting(final int position, final int direct,
						final int value, final int unit, final boolean unitEnabled,
						final int resourceId) {
					this.position = position;
					this.direct = direct;
					this.value = value;
					this.unit = unit;
					this.unitEnabled = unitEnabled;
					this.resourceId = resourceId;
				}
			}
			
			@Override
			public void onClick(DialogInterface dialog, int which){
				if (which == 0) {
					humitidySpinner.setVisibility(View.GONE);
					editTextView.setVisibility(View.VISIBLE);
					viewDgreee.setVisibility(View.VISIBLE);
					degreeGroup.setVisibility(View.VISIBLE);
				} else {
					humitidySpinner.setVisibility(View.VISIBLE);
					editTextView.setVisibility(View.GONE);
					viewDgreee.setVisibility(View.GONE);
					degreeGroup.setVisibility(View.GONE);
				}
				// Assumes the other mode was the one on screen: picking temperature saves the
				// widgets into the humidity slot, then loads the temperature slot.
				if (which == 0) {
					saveState(1);
					restoreState(0);
				} else {
					saveState(0);
					restoreState(1);
				}
			}
			
			public void saveState(int position) {
				// Direction is 1 whenever the first button is not checked, including when neither
				// is.
				conds[position].direct = (!chks[0].isChecked() ? 1 : 0);
				
				try {
					// Temperature stores the parsed text; humidity stores the spinner position,
					// not the percentage.
					conds[position].value = 
						(position == 0 ?
								Integer.valueOf(editTextView.getText().toString()) :
								humitidySpinner.getSelectedItemPosition());
				} catch (NumberFormatException e) {
					// Unparsable text keeps the value saved earlier.
				}
			}
			
			// Checking one button clears the other through the shared listener, so only the saved
			// direction shows.
			public void restoreState(final int position) {
				if(conds[position].direct == 0) {
					chks[0].setChecked(true);
				} else {
					chks[1].setChecked(true);
				}
				
			    if (position == 0) {
				    editTextView.setText(String.valueOf(conds[position].value));
		        } else {
			        humitidySpinner.setSelection(conds[position].value);
		        }
			}
		});
		
		builder.setView(view);
		builder.setPositiveButton(context.getString(R.string.OK), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// An empty edit box aborts OK in either mode, and the dialog still closes without
				// calling the listener.
				if(TextUtils.isEmpty(editTextView.getText().toString())) {
					return;
				}
				// The mode is read back from the dialog's own list, which reflects the user's last
				// pick.
				int pos = ((JsCustomDialog)dialog).getListView().getCheckedItemPosition();
				int direction = (!chks[0].isChecked() ? 1 : 0);
				int value = 0;
				if(pos == 0) {
					try {
						// Non-numeric text such as "-" aborts the callback instead of reporting a
						// value.
						value = Integer.valueOf(editTextView.getText().toString());
					} catch (NumberFormatException e) {
						return;
					}
				}
				else {
					// Turns the item text into a number by dropping "%"; an item reading "45%"
					// gives 45.
					value = Integer.valueOf(humitidySpinner.getSelectedItem().toString().replaceAll("%", ""));
				}
				// Temperature is clamped per unit: -20 to 70 for unit 0 and -4 to 158 for unit 1,
				// which is the same span expressed in the two scales. For example, 80 with unit 0
				// becomes 70, and -10 with unit 1 becomes -4.
				if(pos == 0) {
					int unit = (!degree[0].isChecked() ? 1 : 0);
					if(unit == 1) {
						if(value > 158) {
							value = 158;
						} else if(value < -4) {
							value = -4;
						}
					} else {
						if(value > 70) {
							value = 70;
						} else if(value < -20) {
							value = -20;
						}
					}
					onTHSettingClickListener.onClick(pos, direction, value, unit);
				} else {
					// Humidity always reports unit 0.
					onTHSettingClickListener.onClick(pos, direction, value, 0);
				}
			}
		});
		builder.setNegativeButton(context.getString(R.string.Cancel), null);
		
		builder.create().show();
	}

    /**
     * Hidden-network form: the user types SSID and password and picks a security type, and Connect
     * passes them to the listener.
     */
    public static void showWifApDialog(Context context ,final OnConnectHiddenWiFiListener listener) {
    	JsCustomDialog.Builder builder = new JsCustomDialog.Builder(context);
		builder.setTitle(R.string.ConnectTo);
		View view = LayoutInflater.from(context).inflate(R.layout.dialog_hidden_wifi, null);
		final EditText editSSID 			= (EditText) view.findViewById(R.id.hidden_wifi_dialog_edit_ssid);
		final EditText editPassword			= (EditText) view.findViewById(R.id.hidden_wifi_dialog_edit_password);
		final CheckBox CodeCheckBox	= (CheckBox) view.findViewById(R.id.cbShowPass);
		final Spinner  spinner	= (Spinner) view.findViewById(R.id.hidden_wifi_dialog_cap);
		ArrayList<CharSequence> list = new ArrayList<CharSequence>();
		list.add("WPA");
		list.add("WEP");
		list.add("None");
		ArrayAdapter<CharSequence> adapter = new ArrayAdapter<CharSequence>(context,
				android.R.layout.simple_spinner_item, list);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinner.setAdapter(adapter);
		
		// Toggles between plain and masked password text as the box changes.
		CodeCheckBox.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (CodeCheckBox.isChecked()) {
					editPassword.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
				} else {
					editPassword.setTransformationMethod(PasswordTransformationMethod.getInstance());
				}
			}
		});

		builder.setView(view);
		builder.setPositiveButton(context.getString(R.string.Connect), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Maps the spinner choice to a capability string; "None" keeps the empty string.
				String Security = "";
				if (spinner.getSelectedItem().toString().equals("WPA")) {
					Security = "[WPA2-PSK-CCMP][ESS]";
				} else if (spinner.getSelectedItem().toString().equals("WEP")) {
					Security = "[WEP-PSK-CCMP][ESS]";
				}
				// Argument order is password first, then SSID, then the security string.
				listener.OnConnect(editPassword.getText().toString(), editSSID.getText().toString(), Security);
			}
		});
		builder.setNegativeButton(context.getString(R.string.Cancel), null);
		builder.create().show();

    }

    /**
     * Setup form that starts from the phone's current Wi-Fi network. A hidden-network box switches
     * it to a typed SSID with a security choice. The OK button reports SSID, password, key and
     * security to the listener, and Cancel stops the BroadComCooee service.
     */
    public static void showSmartLinkWifApDialog(Context context ,final OnConnectSmartLinkWiFiListener listener) {
    	JsCustomDialog.Builder builder = new JsCustomDialog.Builder(context);
		builder.setTitle(R.string.set_up_gateway);
		WifiManager mWifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		// getSSID wraps a readable name in double quotes, so they are stripped before display and
		// reuse.
		String curSSID = mWifiManager.getConnectionInfo().getSSID().replace("\"", "");
		View view = LayoutInflater.from(context).inflate(R.layout.dialog_smartlink_wifi, null);
		final TextView textSSID 			= (TextView) view.findViewById(R.id.smartlink_wifi_dialog_ssid_text);
		textSSID.setText(curSSID);
		final EditText editSSID 			= (EditText) view.findViewById(R.id.smartlink_wifi_dialog_ssid);
		// Prefilled even though it starts hidden, so with the hidden box unchecked the callback
		// still receives the current network's name.
		editSSID.setText(curSSID);
		final EditText editPassword			= (EditText) view.findViewById(R.id.smartlink_wifi_dialog_edit_password);
		final EditText editKey			= (EditText) view.findViewById(R.id.smartlink_wifi_dialog_edit_key);
		
		final CheckBox CodeCheckBox	= (CheckBox) view.findViewById(R.id.cbShowPass);
		final CheckBox hiddenCheckBox	= (CheckBox) view.findViewById(R.id.cbShowHiddenWifi);
		final TextView securityText	= (TextView) view.findViewById(R.id.textSecurityTitle);
		final Spinner  spinner	= (Spinner) view.findViewById(R.id.smartlink_wifi_dialog_cap);
		editKey.setOnEditorActionListener(new OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// IME_ACTION_UNSPECIFIED is 0, the same value the editor passes for a plain Enter
				// key, so Enter also hides the keyboard; returning true consumes the action.
				if (actionId == EditorInfo.IME_ACTION_GO
						|| actionId == EditorInfo.IME_ACTION_DONE
						|| actionId == EditorInfo.IME_ACTION_UNSPECIFIED) {
					// Hide IME after done typing
					InputMethodManager imm = (InputMethodManager)v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
					return true;
				}
				return false;
			}
		});
		
		ArrayList<CharSequence> list = new ArrayList<CharSequence>();
		list.add("WPA");
		list.add("WEP");
		list.add("None");
		ArrayAdapter<CharSequence> adapter = new ArrayAdapter<CharSequence>(context,
				android.R.layout.simple_spinner_item, list);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinner.setAdapter(adapter);
		
		// Starts in current-network mode: the SSID is shown as text, and the security controls are
		// hidden.
		editSSID.setVisibility(View.GONE);
		textSSID.setVisibility(View.VISIBLE);
		spinner.setVisibility(View.GONE);
		securityText.setVisibility(View.GONE);
		CodeCheckBox.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (CodeCheckBox.isChecked()) {
					editPassword.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
				} else {
					editPassword.setTransformationMethod(PasswordTransformationMethod.getInstance());
				}
			}
		});

		// The hidden box swaps between current-network mode and typed-SSID mode with a visible
		// security spinner.
		hiddenCheckBox.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (hiddenCheckBox.isChecked()) {
					spinner.setVisibility(View.VISIBLE);
					securityText.setVisibility(View.VISIBLE);
					editSSID.setVisibility(View.VISIBLE);
					textSSID.setVisibility(View.GONE);
				} else {
					spinner.setVisibility(View.GONE);
					securityText.setVisibility(View.GONE);
					editSSID.setVisibility(View.GONE);
					textSSID.setVisibility(View.VISIBLE);
				}
			}
		});

		builder.setView(view);
		builder.setPositiveButton(context.getString(R.string.set_up), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// If both password and key are empty, the button does nothing and the listener is
				// not called.
				if(!editPassword.getText().toString().equals("") || !editKey.getText().toString().equals("")) {
					String Security = "@none";
					if (spinner.getSelectedItem().toString().equals("WPA")) {
						Security = "@wpa";
					} else if (spinner.getSelectedItem().toString().equals("WEP")) {
						Security = "@wep";
					}
					
					// Without the hidden box, security is sent as an empty string whatever the
					// spinner shows.
					if (!hiddenCheckBox.isChecked()) {
						Security = "";
					}
					
					listener.OnConnect(editSSID.getText().toString(),
											editPassword.getText().toString(),
											editKey.getText().toString(),
											Security);
				}
			}
		});
		// Cancel calls StopService on the BroadComCooee singleton.
		builder.setNegativeButton(context.getString(R.string.Cancel), new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				BroadComCooee.getInstance().StopService();
			}
		});
		builder.create().show();

    }
    
    /**
     * Account and password form whose OK passes both strings to the listener; Cancel does nothing.
     */
    public static void showAccountPasswordDialog(Context context ,final OnAccountPasswordListener listener) {
    	JsCustomDialog.Builder builder = new JsCustomDialog.Builder(context);
    	builder.setTitle(R.string.authenticate);
		View view = LayoutInflater.from(context).inflate(R.layout.dialog_act_pwd, null);
		final EditText editAccount 			= (EditText) view.findViewById(R.id.account);
		final EditText editPassword			= (EditText) view.findViewById(R.id.password);
		builder.setView(view);
		builder.setPositiveButton(context.getString(R.string.OK), new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				listener.OnConnect(editAccount.getText().toString(),
						editPassword.getText().toString());
			}
		});
		builder.setNegativeButton(context.getString(R.string.Cancel), new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
		});
		builder.create().show();
    }
    
    /**
     * Shows the fixed security-mode info layout with its own text.
     */
    public static void showInformationDialog(Context context) {
    	JsCustomDialog.Builder builder = new JsCustomDialog.Builder(context);
		LayoutInflater inflater = LayoutInflater.from(context);
		View view = inflater.inflate(R.layout.dialog_security_mode_info, null);
		builder.setView(view);
		builder.setPositiveButton(context.getString(R.string.OK), null);
		builder.create().show();
    }

    /**
     * Reuses the same layout but replaces its text with msg, aligned left.
     */
    public static void showInformationDialog(Context context, String msg) {
    	JsCustomDialog.Builder builder = new JsCustomDialog.Builder(context);
		LayoutInflater inflater = LayoutInflater.from(context);
		View view = inflater.inflate(R.layout.dialog_security_mode_info, null);
		TextView text = (TextView) view.findViewById(R.id.textView);
		text.setGravity(Gravity.LEFT);
		text.setText(msg);
		builder.setView(view);
		builder.setPositiveButton(context.getString(R.string.OK), null);
		builder.create().show();
    }

    /**
     * Shows the forgotten-password layout under the given title; OK only closes the dialog.
     */
    public static void showPasswordErrorDialog(Context context, String title) {
    	JsCustomDialog.Builder builder= new JsCustomDialog.Builder(context);
		builder.setTitle(title);

		LayoutInflater factory = LayoutInflater.from(context);
		View view = factory.inflate(R.layout.dialog_forget_pwd, null);
		builder.setView(view);
		builder.setPositiveButton(context.getString(R.string.OK), null);
		builder.create().show();
    }

    /**
     * Password-only confirmation that shows name in the layout; the listener receives an empty
     * account string and the typed password.
     */
    public static void showConfirmPasswordDialog(Context context, String name, final OnAccountPasswordListener listener) {
    	JsCustomDialog.Builder builder = new JsCustomDialog.Builder(context);
    	builder.setTitle("");
		View view = LayoutInflater.from(context).inflate(R.layout.dialog_confirm_pwd_input, null);
		final EditText editPassword			= (EditText) view.findViewById(R.id.password);
		TextView text = (TextView) view.findViewById(R.id.hg100_name);
		text.setText(name);
		builder.setView(view);
		builder.setPositiveButton(context.getString(R.string.OK), new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				listener.OnConnect("",
						editPassword.getText().toString());
			}
		});
		builder.setNegativeButton(context.getString(R.string.Cancel), new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
		});
		builder.create().show();
    }

    /**
     * The status line switches between the on and off confirmation text based on isActive. OK
     * passes an empty account and the typed password, and Cancel runs the caller's cancel
     * listener.
     */
    public static void showSecurityPasswordConfirmDialog(Context context, boolean isActive,
    		final OnAccountPasswordListener listener,
    		android.content.DialogInterface.OnClickListener cancel) {
    	JsCustomDialog.Builder builder = new JsCustomDialog.Builder(context);
		View view = LayoutInflater.from(context).inflate(R.layout.dialog_switch_confirm_pwd_input, null);
		TextView title = (TextView)view.findViewById(R.id.txt_status);
		if (isActive) {
			title.setText(R.string.switch_confirm_on);
		} else {
			title.setText(R.string.switch_confirm_off);
		}
		final EditText editPassword = (EditText) view.findViewById(R.id.password);
		
		builder.setView(view);
		builder.setPositiveButton(context.getString(R.string.OK), new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				listener.OnConnect("", editPassword.getText().toString());
			}
		});
		builder.setNegativeButton(context.getString(R.string.Cancel), cancel);
		builder.create().show();
    }

}
