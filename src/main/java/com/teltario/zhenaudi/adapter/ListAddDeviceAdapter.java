/*
 * Lists SmartHomeDevice entries; each row shows the device name, a fixed rename hint text and an
 * icon. Tapping the icon reports that device's id to an OnIdentifyIconListener. The icon listener
 * is attached once per inflated row and reads the icon's view id at click time, and each bind sets
 * that id to the current device id. ItemDidClicked records device ids in a sparse boolean map.
 */
package com.teltario.zhenaudi.adapter;

import android.content.Context;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.teltario.zhenaudi.R;
import com.teltario.zhenaudi.datastore.SmartHomeDevice;

import java.util.ArrayList;

public class ListAddDeviceAdapter extends ArrayAdapter<SmartHomeDevice>
{
	// =============================================
	// Private Fields
	// =============================================
	
	private int layoutResourceId = 0;
	private Context mContext = null;
	private ArrayList<SmartHomeDevice> Items = null;
	
	/**
	 * Keyed by device id; holds true for every device passed to ItemDidClicked.
	 */
	private SparseBooleanArray  didClickedMaps = null;
	
	// =============================================
	// Constructor
	// =============================================
	
	public ListAddDeviceAdapter(Context context, int layoutResourceId, ArrayList<SmartHomeDevice> Items)
	{
		super(context, layoutResourceId, Items);
		
		this.layoutResourceId = layoutResourceId;
		this.mContext = context;
		this.Items = Items;
		this.didClickedMaps = new SparseBooleanArray();
	}
	
	// =============================================
	// Listener
	// =============================================
	
	public interface OnIdentifyIconListener {
	    public void onIdentifyIcon(int deviceId);
	}
	private OnIdentifyIconListener mOnIdentifyIconListener;
	public void setIdentifyIconListener(OnIdentifyIconListener listener) {
		mOnIdentifyIconListener = listener;
	}
	protected void onIdentifyIconClick(View v) {
		if(mOnIdentifyIconListener != null) {
			// The icon's view id is the device id set during binding; nothing happens without a
			// listener.
			mOnIdentifyIconListener.onIdentifyIcon(v.getId());
		}
	}
	
	// =============================================
	// Functions
	// =============================================
	
	public ArrayList<SmartHomeDevice> getItems() {
		// Returns the list reference the adapter was built with, not a copy.
		return (this.Items);
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		View row = convertView;
		final ViewHolder holder;
		
		int layoutRes = layoutResourceId;
		
		if (convertView == null)
		{
			LayoutInflater inflater = LayoutInflater.from(mContext);
			row = inflater.inflate(layoutRes, null);
			holder = new ViewHolder();
			holder.icon = (ImageView) row.findViewById(R.id.imageIdentifyIcon);
			// Attached only at inflation. It still reports the right device on recycled rows
			// because the id it reads is reset on every bind below.
			holder.icon.setOnClickListener(new View.OnClickListener() {
				public void onClick(View view) {
					onIdentifyIconClick(view);
				}
			});
			holder.nameView = (TextView) row.findViewById(R.id.txt_headline);
			holder.renameView = (TextView) row.findViewById(R.id.txt_msgline);
			row.setTag(holder);
		}
		else
		{
			holder = (ViewHolder)row.getTag();
		}
		
		SmartHomeDevice item = Items.get(position);
		holder.nameView.setText(item.getName());  
		holder.renameView.setText(R.string.add_device_rename); 
		holder.icon.setId(item.getId());
		return row;
	}
	
	public void ItemDidClicked(SmartHomeDevice device) {
		// Marking the same device again leaves a single true entry.
		didClickedMaps.put(device.getId(),true);
	}
	
	// =============================================
	// Models
	// =============================================
	
	static class ViewHolder
	{
		ImageView icon;
		TextView nameView;
		TextView renameView;
	}
}
