/*
 * Supplies a list of MultipleStrings entries to an adapter view as buttons from the fixed-key item
 * layout, each labelled with its entry's name. The list given to the constructor is kept as a
 * field and read by the count, item and id overrides, which treat null as an empty list. Rows are
 * recycled through a ViewHolder kept in the view's tag, so inflation and the button lookup happen
 * once per row view.
 */
package com.teltario.zhenaudi.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;

import com.teltario.zhenaudi.R;
import com.teltario.zhenaudi.zi.MultipleStrings;

import java.util.List;

public class RemoteControlFixedKeyAdapter extends ArrayAdapter<MultipleStrings>
{
	private LayoutInflater m_layoutInflater = null;
	private List<MultipleStrings> m_lsBtnsGWAction = null;
	
	private class ViewHolder
	{
		Button button;
		
		public ViewHolder(Button btn)
		{
			button = btn;
		}
	}
	
	public RemoteControlFixedKeyAdapter(Context context, int resource, List<MultipleStrings> data) 
	{
		super(context, resource, data);
		this.m_layoutInflater = LayoutInflater.from(context);
		this.m_lsBtnsGWAction = data;
	}
	
	@Override
	public int getCount()
	{
		if(this.m_lsBtnsGWAction == null)
			return 0;
		return this.m_lsBtnsGWAction.size();
	}

	@Override
	public MultipleStrings getItem(int position) 
	{
		if(this.m_lsBtnsGWAction == null)
			return null;
		return this.m_lsBtnsGWAction.get(position);
	}

	@Override
	public long getItemId(int position) 
	{
		if(this.m_lsBtnsGWAction == null)
			return 0L;
		// indexOf returns the first equal entry's index, so duplicate entries report the same id:
		// A, B, A gives position 2 the id 0.
		return this.m_lsBtnsGWAction.indexOf(getItem(position));
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) 
	{
		ViewHolder viewHolder;
		
		if(convertView == null)
		{
			convertView = m_layoutInflater.inflate(R.layout.remote_ctrl_fixed_key_item, null);
			
			Button button = (Button)convertView.findViewById(R.id.btn_fixed);
			viewHolder = new ViewHolder(button);
			convertView.setTag(viewHolder);
		}
		else
		{
			// The tag was set to a ViewHolder when this row was first inflated, which saves a
			// second findViewById.
			viewHolder = (ViewHolder)convertView.getTag();
		}
		
		MultipleStrings info = getItem(position);
		viewHolder.button.setText(info.getName());
		return convertView;
	}

}
