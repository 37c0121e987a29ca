/*
 * Feeds a spinner from two parallel lists: display strings that back the count and getItem, and
 * MultipleStrings entries whose names getView actually draws. Both lists are read at the same
 * position, so the info list must be at least as long as the display list. changedata swaps both
 * lists together and then notifies the attached views. Item ids are plain positions.
 */
package com.teltario.zhenaudi.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.teltario.zhenaudi.R;
import com.teltario.zhenaudi.zi.MultipleStrings;

import java.util.ArrayList;

public class SpinnerZIAdapter extends ArrayAdapter<String>
{
	private Context m_context;
	private ArrayList<String> m_displaydata;
	private ArrayList<MultipleStrings> m_data;
	private LayoutInflater m_layoutInflater;
	
	public SpinnerZIAdapter(Context context, int textViewResourceId, ArrayList<String> displaydata, ArrayList<MultipleStrings> data) 
	{
		super(context, textViewResourceId, displaydata);
		m_context = context;
		m_displaydata = displaydata;
		m_data = data;
		m_layoutInflater = LayoutInflater.from(context);
	}
	
	@Override
	public int getCount() {
		int cnt = m_displaydata.size();
		return cnt;
	}

	@Override
	public String getItem(int position) {
		return m_displaydata.get(position);
	}

	/**
	 * Reads the info list at a display position and relies on the two lists staying aligned.
	 */
	public MultipleStrings getItemInfo(int position) 
	{
		return m_data.get(position);
	}
	
	/**
	 * Only this class's fields are reassigned, while the superclass keeps the list it was built
	 * with. getCount and getItem are overridden to read the fields, so the new lists take effect.
	 */
	public void changedata(ArrayList<String> displaydata, ArrayList<MultipleStrings> data) 
	{
		m_data = data;
		m_displaydata = displaydata;
		notifyDataSetChanged();
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) 
	{
		int resource = R.layout.spinner_one_string_item;
		// A fresh view is inflated on every call; convertView is not reused
		convertView = m_layoutInflater.inflate(resource, null);
		if(convertView!=null)
		{
			TextView textview = (TextView)convertView.findViewById(R.id.spinner_text1);
			// The text comes from the info list rather than from the display string, so position 2
			// shows m_data.get(2).getName().
			textview.setText(m_data.get(position).getName());
		}
		return convertView;
	}


}
