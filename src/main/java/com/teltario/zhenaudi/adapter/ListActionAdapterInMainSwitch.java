/*
 * Binds each SmartHomeAction into a main-switch row that shows the source device's name, place,
 * status text and icon, plus a switch set from the action's enabled flag. Views are reused through
 * a ViewHolder stored as the row tag, so every bind resets visibility, text and listeners. Taps on
 * the drag area or the icon go to the sensor listener with the row's id, which getView sets to the
 * action id. Switch toggles go to the switch listener with the row position. Rows whose source
 * sits in another account's non-public place hide the switch, show a lock and take no clicks.
 */
package com.teltario.zhenaudi.adapter;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.teltario.zhenaudi.R;
import com.teltario.zhenaudi.account.AccountManager;
import com.teltario.zhenaudi.component.JsSwitch;
import com.teltario.zhenaudi.component.ZenCompoundButton;
import com.teltario.zhenaudi.datastore.SmartHomeAction;
import com.teltario.zhenaudi.datastore.SmartHomeDevice;
import com.teltario.zhenaudi.datastore.SmartHomePlace;
import com.teltario.zhenaudi.datastore.device.TimerDevice;

import java.util.ArrayList;

public class ListActionAdapterInMainSwitch extends ArrayAdapter<SmartHomeAction>
{
	// =============================================
	// Private Fields
	// =============================================
	
	private int layoutResourceId = 0;
	private Context mContext = null;
	private ArrayList<SmartHomeAction> Items = null;

	private LayoutInflater vi;

	// =============================================
	// Constructor
	// =============================================
	
	public ListActionAdapterInMainSwitch(Context context, int layoutResourceId, ArrayList<SmartHomeAction> Items)
	{
		super(context, layoutResourceId, Items);
		
		this.layoutResourceId = layoutResourceId;
		this.mContext = context;
		this.Items = Items;
		vi = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	
	// =============================================
	// Events & Listeners
	// =============================================
	
	// Event
	private OnSensorClickListener mOnViewClickListener;
	// Set Listener
	public void setOnSensorClickListener(OnSensorClickListener listener) {
		mOnViewClickListener = listener;
	}
	// Send Event
	protected void onImageSensorClick(View v) {
		// Invoke callback
		if(mOnViewClickListener != null) {
			// Nothing is reported without a listener; rows bound by getView carry the action id as
			// their view id.
			mOnViewClickListener.onSensorClick(v.getId());
		}
	}
	
	// =============================================
	// Switch Click Listener
	// =============================================
	
	private OnDeviceSwitchListener mOnSwichClickListener;
	public void setOnSwichClickListener(OnDeviceSwitchListener listener) {
		mOnSwichClickListener = listener;
	}
	
	protected void onImageSwitchClick(View v, boolean isChecked)
	{
		if (mOnSwichClickListener != null)
		{
			mOnSwichClickListener.onDeviceSwitch(v.getId(), isChecked);
		}
	}   
	
	// =============================================
	// Functions
	// =============================================
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		View row = convertView;
		final ViewHolder holder;
		final View v;
		
		// Inflation happens only for a new row. A recycled row keeps its holder, so everything
		// below must overwrite what the previous binding left.
		if (convertView == null)
		{
			LayoutInflater inflater = LayoutInflater.from(mContext);
			row = inflater.inflate(R.layout.row_action_card_main_switch, null);
			holder = new ViewHolder();
			holder.mLinearLayout = (LinearLayout) row.findViewById(R.id.lnl_drag);
			holder.sourceName = (TextView)row.findViewById(R.id.source_name);
			holder.sourcePlace = (TextView)row.findViewById(R.id.source_place);
			holder.sourceAction = (TextView)row.findViewById(R.id.source_action);
			holder.sourceImage = (ImageView)row.findViewById(R.id.img_source);
			holder.switch1 = (JsSwitch)row.findViewById(R.id.switch1);
			holder.privateLockImage = (ImageView)row.findViewById(R.id.private_view);
			// Captures the layout's original action text colours once, so timer rows can restore
			// them after an earlier binding of the row tinted them in the security branch.
			holder.actionColors = holder.sourceAction.getTextColors();
			row.setTag(holder);
		}
		else
		{
			holder = (ViewHolder)row.getTag();
		}
		
		v = row;		
		SmartHomeAction action = Items.get(position);
		if(action != null) 
		{			
			// isPrivate turns true only when a source exists, has a place, that place is not
			// public and its owner id differs from the current account id. A null source or null
			// place leaves it false.
			boolean isPrivate = false;
			
			SmartHomeDevice sourceDevice = null;
			if(action.getSource() != null) { sourceDevice = action.getSource(); }
			
			// The old listener is detached before setChecked, so setting this row's state cannot
			// be reported through a listener left by an earlier binding of a recycled row.
			holder.switch1.setOnCheckedChangeListener(null); 
			holder.switch1.setChecked(action.getEnabled());
			
			if (!action.getEnabled())
			{
				holder.sourceAction.setVisibility(View.INVISIBLE);
			}
			else
			{
				holder.sourceAction.setVisibility(View.VISIBLE);
			}
			
			// Source
			if (sourceDevice != null)
			{
				// If the source is private
				
				isPrivate = (sourceDevice.getPlace() != null && !sourceDevice.getPlace().isPublic() && 
							!sourceDevice.getPlace().getOwnerId().equals(AccountManager.getInstance().getId()));
				
				// Source
				holder.sourceName.setText(sourceDevice.getName());
				
				new SmartHomeDevice.ValueParams();
				SmartHomeDevice.ValueParams valueParams = action.getValueParams();
				// displayEvent turns the action's value params into display text; only the timer
				// branch below reads it.
				SmartHomeDevice.HomeActionDisplay display = sourceDevice.displayEvent(mContext, valueParams);
				
				if (sourceDevice instanceof TimerDevice) {
					holder.sourceAction.setText(R.string.timer_device);
					// Timer sources show the repeat text on the place line, or a blank when it is
					// null, and display.time on the action line in the colours captured at
					// inflation.
					if (display.repeat != null) {
						holder.sourcePlace.setText(display.repeat);
					} else {
						holder.sourcePlace.setText("");
					}
					holder.sourceAction.setText(display.time);
					holder.sourceAction.setTextColor(holder.actionColors);
				}
				else {
					SmartHomePlace place = sourceDevice.getPlace();
					if (place != null) {
						holder.sourcePlace.setText(place.getName(mContext));
					} else {
						holder.sourcePlace.setText("");
					}
					
					
					// Only a device value of exactly 8 selects the enable text and on colour;
					// every other value gets the disable text and disable colour.
					if (sourceDevice.getValue() == 8) {
						holder.sourceAction.setText(R.string.security_mode_enable);
						holder.sourceAction.setTextColor(mContext.getResources().getColor(R.color.main_switch_on_font));
					} else {
						holder.sourceAction.setText(R.string.security_mode_disable);
						holder.sourceAction.setTextColor(mContext.getResources().getColor(R.color.main_switch_disable_font));
					}
				}
				
				// The icon depends on the device value and the switch state, which was set from
				// action.getEnabled() above, so this must come after setChecked.
				Bitmap sourceImage = sourceDevice.getMSMiddleIcon(mContext, sourceDevice.getValue(), holder.switch1.isChecked());
				holder.sourceImage.setImageBitmap(sourceImage);
			}
			
			// Private rows also keep the null switch listener set above, so toggles on them are
			// never reported.
			if(isPrivate) {
				holder.switch1.setVisibility(View.INVISIBLE);
				holder.privateLockImage.setVisibility(View.VISIBLE);
				// Disable click event
				holder.sourceImage.setOnClickListener(null);
				holder.mLinearLayout.setOnClickListener(null);
			} else {
				holder.switch1.setVisibility(View.VISIBLE);
				holder.privateLockImage.setVisibility(View.INVISIBLE);
				// Both handlers pass the whole row, not the tapped child, so the sensor listener
				// receives the row id assigned at the end of getView.
				holder.mLinearLayout.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) 
					{
						 onImageSensorClick(v);
					}
				});
				holder.sourceImage.setOnClickListener(new View.OnClickListener() {
					public void onClick(View view) {
						 onImageSensorClick(v);
					}
				});
				
				// Switch Listener				
				holder.switch1.setOnCheckedChangeListener(new ZenCompoundButton.OnCheckedChangeListener() 
				{					
					@Override
					public void onCheckedChanged(ZenCompoundButton buttonView, boolean isChecked) 
					{
						// Overwrites the switch's view id with the list position, so
						// onDeviceSwitch receives a position while the sensor callback receives an
						// action id.
						buttonView.setId(position);
						
						onImageSwitchClick(buttonView, isChecked);
						
					}
				});
			}
			
			// The sensor click handlers above read this id when a tap happens.
			row.setId(action.getId());
		}
		return row;
	}
	
	// =============================================
	// Models
	// =============================================
	
	static class ViewHolder
	{
		public ImageView sourceImage;
		public LinearLayout mLinearLayout;
		public TextView sourceName;
		public TextView sourcePlace;
		public TextView sourceAction;
		public ImageView privateLockImage;
		public JsSwitch switch1;
		public ColorStateList actionColors;
	}
}
