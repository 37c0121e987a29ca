/*
 * Binds each SmartHomeAction into a row that shows both its source and target devices, with a
 * checkbox for selecting the action. Views are reused through a ViewHolder in the row tag. Each
 * side is blanked when its device is null, so a recycled row shows nothing from its earlier
 * binding on that side. The checkbox state lives in the action itself as 0 or 1: binding reads it
 * and user taps write it back, so selections survive scrolling and can be read from the list
 * afterwards.
 */
package com.teltario.zhenaudi.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.teltario.zhenaudi.R;
import com.teltario.zhenaudi.datastore.SmartHomeAction;
import com.teltario.zhenaudi.datastore.SmartHomeDevice;
import com.teltario.zhenaudi.datastore.SmartHomePlace;
import com.teltario.zhenaudi.datastore.device.TimerDevice;

import java.util.ArrayList;

public class ListActionAdapterInMainSwitchDetail extends ArrayAdapter<SmartHomeAction>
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
	
	public ListActionAdapterInMainSwitchDetail(Context context, int layoutResourceId, ArrayList<SmartHomeAction> Items)
	{
		super(context, layoutResourceId, Items);
		
		this.layoutResourceId = layoutResourceId;
		this.mContext = context;
		this.Items = Items;
		vi = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	
	// =============================================
	// Functions
	// =============================================
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		View row = convertView;
		final ViewHolder holder;
		
		if (convertView == null)
		{
			LayoutInflater inflater = LayoutInflater.from(mContext);
			row = inflater.inflate(R.layout.row_action_card_4_main_switch_detail, null);
			holder = new ViewHolder();
			holder.sourceName = (TextView)row.findViewById(R.id.source_name);
			holder.sourcePlace = (TextView)row.findViewById(R.id.source_place);
			holder.sourceAction = (TextView)row.findViewById(R.id.source_action);
			holder.sourceImage = (ImageView)row.findViewById(R.id.img_source);
			
			holder.targetName = (TextView)row.findViewById(R.id.target_name);
			holder.targetPlace = (TextView)row.findViewById(R.id.target_place);
			holder.targetAction = (TextView)row.findViewById(R.id.target_action);
			holder.targetImage = (ImageView)row.findViewById(R.id.img_target);
			holder.checkbox = (CheckBox)row.findViewById(R.id.chk_action);
			row.setTag(holder);
		}
		else
		{
			holder = (ViewHolder)row.getTag();
		}

		final SmartHomeAction info = Items.get(position);
		if(info != null) 
		{
			final SmartHomeDevice sourceDevice;
			final SmartHomeDevice targetDevice;
			
			// The source and target are resolved once into final locals. A null getter result
			// yields a null device and leads to the blanking branches below.
			if(info.getSource() != null)
			{
				sourceDevice = info.getSource();
			}
			else 
			{ 
				sourceDevice = null;
			}
			
			if(info.getTarget() != null)
			{
				targetDevice = info.getTarget();
			}
			else 
			{ 
				targetDevice = null;
			}
			
			// Source
			if (sourceDevice != null)
			{
				// Source
				holder.sourceName.setText(sourceDevice.getName());
				
				new SmartHomeDevice.ValueParams();
				SmartHomeDevice.ValueParams valueParams = info.getValueParams();
				// displayEvent builds the source's text from the action's value params. Timer
				// sources use its repeat and time fields; other sources use condition1.
				SmartHomeDevice.HomeActionDisplay display = sourceDevice.displayEvent(mContext, valueParams);
				
				if (sourceDevice instanceof TimerDevice) {
					holder.sourceAction.setText(R.string.timer_device);
					if (display.repeat != null) {
						holder.sourcePlace.setText(display.repeat);
					} else {
						holder.sourcePlace.setText("");
					}
					holder.sourceAction.setText(display.time);
				} else{
					SmartHomePlace place = sourceDevice.getPlace();
					if (place != null) {
						holder.sourcePlace.setText(place.getName(mContext));
					} else {
						holder.sourcePlace.setText("");
					}
					
					if (display.condition1 != null) {
						holder.sourceAction.setText(display.condition1);
					}
				}
				
				Bitmap sourceImage = sourceDevice.getMiddleIcon(mContext);
				holder.sourceImage.setImageBitmap(sourceImage);
			}
			else
			{
				holder.sourceName.setText("");
				holder.sourcePlace.setText("");
				holder.sourceAction.setText("");
				holder.sourceImage.setImageBitmap(null);
			}
			
			// Target
			if (targetDevice != null)
			{
				// Target
				holder.targetName.setText(targetDevice.getName());
				
				new SmartHomeDevice.ControlParams();
				SmartHomeDevice.ControlParams controlParams = info.getControlParams();
				// displayAction builds the target's text from the action's control params. Only
				// condition1 is used, and place and action text are written only when non-null.
				SmartHomeDevice.HomeActionDisplay display = targetDevice.displayAction(mContext, controlParams);

				SmartHomePlace place = targetDevice.getPlace();
				if (place != null)
				{
					holder.targetPlace.setText(place.getName(mContext));
				}
				
				if (display.condition1 != null)
				{
					holder.targetAction.setText(display.condition1);
				}
				
				Bitmap targetImage = targetDevice.getMiddleIcon(mContext);
				holder.targetImage.setImageBitmap(targetImage);
				
				// Any stored value other than 0 shows as checked.
				if (info.getChecked() == 0)
				{
					holder.checkbox.setChecked(false);
				}
				else
				{
					holder.checkbox.setChecked(true);
				}
				
				// This is an OnClickListener, not a change listener, so the setChecked calls
				// during binding never write back; only user taps do. It is replaced on every bind
				// because it captures this row's action.
				holder.checkbox.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View view) {
						CheckBox checkbox1= (CheckBox)view;
						
						if (checkbox1.isChecked())
						{
							// The flag is stored on the action itself, so the next bind of this
							// position reads the same state when it sets up the checkbox above.
							info.setChecked(1);
						}
						else
						{
							info.setChecked(0);
						}						
					}
					 
				 });
			}
			else
			{
				holder.targetName.setText("");
				holder.targetPlace.setText("");
				holder.targetAction.setText("");
				holder.targetImage.setImageBitmap(null);
				// Without a target the checkbox still shows the stored flag, but with its listener
				// cleared, taps no longer change the action.
				holder.checkbox.setOnClickListener(null);
				holder.checkbox.setChecked(info.getChecked() != 0);
			}
			
			row.setId(info.getId());
		}
		return row;
	}
	
	// =============================================
	// Models
	// =============================================
	
	static class ViewHolder
	{
		public ImageView sourceImage;
		public ImageView targetImage;
		public TextView targetName;
		public TextView targetPlace;
		public TextView targetAction;
		
		public TextView sourceName;
		public TextView sourcePlace;
		public TextView sourceAction;
		public ImageView privateLockImage;
		
		public CheckBox checkbox;
	}
}
