/*
 * Lists MoveDeviceResult entries; each row shows the device's icon, name, place name and a
 * checkbox for whether to move it. Checkbox taps write into the entry's bMoved flag, and binding
 * reads that flag back, so the selection lives in the list rather than in the recycled views.
 * getIsChecked lets callers read the flag for a position.
 */
package com.teltario.zhenaudi.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.teltario.zhenaudi.R;

import java.util.ArrayList;

public class ListMoveDeviceAdapter extends ArrayAdapter<MoveDeviceResult>
{
	// =============================================
	// Private Fields
	// =============================================
	
	private int mLayoutResourceId = 0;
	private Context mContext = null;
	private ArrayList<MoveDeviceResult> Items = null;
	
	private LayoutInflater vi;

	// =============================================
	// Constructor
	// =============================================
	
	public ListMoveDeviceAdapter(Context context, int layoutResourceId, ArrayList<MoveDeviceResult> Items)
	{
		super(context, layoutResourceId, Items);
		
		this.mLayoutResourceId = layoutResourceId;
		this.mContext = context;
		this.Items = Items;
		vi = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	
	// =============================================
	// Functions
	// =============================================
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent)
	{
		View row = convertView;
		final ViewHolder holder;
		
        if (row == null)
        {
        	LayoutInflater inflater = LayoutInflater.from(mContext);
        	row = inflater.inflate(R.layout.row_move_device, null);
			holder = new ViewHolder();
			holder.deviceIcon = (ImageView) row.findViewById(R.id.imv_list_icon);
			holder.deviceName = (TextView) row.findViewById(R.id.list_item_title);
			holder.deviceLocation = (TextView) row.findViewById(R.id.list_item_subtitle);
			holder.chkMoveDevice = (CheckBox) row.findViewById(R.id.chk_move_me);
			row.setTag(holder);
        }
        else
        {
            holder = (ViewHolder)row.getTag();
        }
		
	        // Listener
	        holder.chkMoveDevice.setOnClickListener( new View.OnClickListener() {
	            public void onClick(View v) {
	                CheckBox cb = (CheckBox) v;
	                // The entry is read at click time, so the tap updates whatever entry is at
	                // this position in the list then.
	                MoveDeviceResult eventAt = Items.get(position);
	                eventAt.bMoved = cb.isChecked();
	                Items.set(position, eventAt);
	            }
	        });
		
		MoveDeviceResult item = Items.get(position);
		
		Bitmap memberImage = item.device.getNormalIcon(mContext);		
		setPhoto(holder.deviceIcon, memberImage);
		
		holder.deviceName.setText(item.device.getName());
		if (item.device.getPlace() != null)
		{
			holder.deviceLocation.setText(item.device.getPlace().getName(mContext));
		}
		else {
			holder.deviceLocation.setText(R.string.Unknown);
		}
              
        // Restores the stored choice for this entry, overriding whatever the recycled checkbox
        // showed.
        holder.chkMoveDevice.setChecked(item.bMoved); 

		return row;
	}
	
	public boolean getIsChecked(int position) {
		boolean bChecked;
		
		MoveDeviceResult eventAt = Items.get(position);
		// Returns the last value written by a tap, or the entry's initial flag; the position must
		// be within the list.
		bChecked = eventAt.bMoved;
		
		return bChecked;
	}
	
	private void setPhoto(ImageView mPhoto, Bitmap photo) 
	{
		// Wraps the bitmap in a BitmapDrawable built with the context's resources, which gives it
		// the display's density.
		mPhoto.setImageDrawable(new BitmapDrawable(mContext.getResources(), photo));
	}
	
	// =============================================
	// Models
	// =============================================
	
	static class ViewHolder
	{
		public TextView deviceName;	
		public TextView deviceLocation;
		public ImageView deviceIcon;
		public CheckBox chkMoveDevice;		
	}
}
