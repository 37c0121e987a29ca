/*
 * Shows a list of SmartHomePlace entries in a spinner, using the platform's simple spinner item
 * layout and each place's name as resolved with the stored context. Rows are recycled through the
 * LayoutComponent kept in the view's tag, which also records the position and place last bound to
 * that row. The position doubles as the item id.
 */
package com.teltario.zhenaudi.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.teltario.zhenaudi.datastore.SmartHomePlace;

import java.util.ArrayList;

public class SpinPlaceAdapter extends BaseAdapter
{
	private static final String TAG_LOG = "SpinPlaceAdapter";
	
	private Context m_context;
	private ArrayList<SmartHomePlace> m_data;
	private LayoutInflater m_layoutInflater;
	
	/**
	 * Per-row holder kept in the view tag; besides the text view it records which position and
	 * place the row currently shows.
	 */
	private class LayoutComponent
	{
		int Position;
		TextView textView;
		SmartHomePlace info;
	}
	
	public SpinPlaceAdapter(Context context, ArrayList<SmartHomePlace> data)
	{
		m_context = context;
		m_data = data;
        m_layoutInflater = LayoutInflater.from(context); 
	}
	
	@Override
	public int getCount()
	{
		// The list is not null-checked, so the constructor must receive a non-null list.
		return m_data.size();
	}
	
	@Override
	public Object getItem(int position)
	{
		return m_data.get(position);
	}
	
	@Override
	public long getItemId(int position)
	{
		return position;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		LayoutComponent layout;
		if(convertView == null)
		{
			layout = new LayoutComponent();
			convertView = m_layoutInflater.inflate(android.R.layout.simple_spinner_item, null);
			layout.textView = (TextView)convertView.findViewById(android.R.id.text1);
			
			layout.info = null;
			convertView.setTag(layout);
		}
		else
		{
			layout = (LayoutComponent) convertView.getTag();		
		}
		
		layout.Position = position;
		String strTemp = m_data.get(position).getName(m_context);
		// A place without a name shows the literal text "null", so a recycled row never keeps the
		// previous place's text.
		if(strTemp == null)
			strTemp = "null";
		layout.textView.setText(strTemp);
		layout.info = m_data.get(position);

		return convertView;
	}
}
