/*
 * Binds HomeActionOptionItem objects to rows showing an optional title, second title and message,
 * ending in either a radio button or an arrow according to the item's operator. The radio's
 * checked state is read on every bind from the parent ListView's choice state, so the list, not
 * the item, owns the selection. Row views are cached in a ViewHolder kept in each row's tag.
 */
package com.teltario.zhenaudi.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.teltario.zhenaudi.R;

import java.util.ArrayList;

public class HomeActionOptionAdapter extends ArrayAdapter<HomeActionOptionItem> {

    private Context mContext;
    private ArrayList<HomeActionOptionItem> m_items;

    public HomeActionOptionAdapter(Context context, int textViewResourceId, ArrayList<HomeActionOptionItem> itemArray) {
        super(context, textViewResourceId, itemArray);
        mContext = context;
        m_items = itemArray;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        // The parent is cast to ListView, so this adapter only works attached to a ListView; any
        // other parent throws ClassCastException here.
        ListView list = (ListView)parent;
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.row_home_action_option, parent, false);
            holder = new ViewHolder();
            holder.radio = (RadioButton) convertView.findViewById(R.id.radio);
            holder.arrow = (ImageView) convertView.findViewById(R.id.row_home_action_option_arrow);
            holder.title = (TextView) convertView.findViewById(R.id.title);
            holder.title2 = (TextView) convertView.findViewById(R.id.title2);
            holder.message = (TextView) convertView.findViewById(R.id.message);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // The radio cannot be toggled by itself; its checked state mirrors the list's checked
        // positions on each bind.
        holder.radio.setClickable(false);
        holder.radio.setChecked(list.isItemChecked(position));

        HomeActionOptionItem item = m_items.get(position);
        // Each text is hidden when null or empty. The constructor puts the title into title for
        // Radio items and into title2 for Arrow items, so which TextView shows it depends on the
        // operator.
        if (item.title != null && !item.title.isEmpty()) {
            String title = item.title.toString();
            holder.title.setText(title);
            holder.title.setVisibility(View.VISIBLE);
        } else {
            holder.title.setVisibility(View.GONE);
        }

        if (item.title2 != null && !item.title2.isEmpty()) {
            String title2 = item.title2.toString();
            holder.title2.setText(title2);
            holder.title2.setVisibility(View.VISIBLE);
        } else {
            holder.title2.setVisibility(View.GONE);
        }

        if (item.message != null && !item.message.isEmpty()) {
            holder.message.setText(item.message);
            holder.message.setVisibility(View.VISIBLE);
        } else {
            holder.message.setVisibility(View.GONE);
        }

        // Radio shows the radio and hides the arrow; Arrow does the reverse. Both are set every
        // time because rows are recycled.
        switch (item.operator) {
            case Radio: {
                holder.radio.setVisibility(View.VISIBLE);
                holder.arrow.setVisibility(View.GONE);
            }
            break;

            case Arrow: {
                holder.radio.setVisibility(View.GONE);
                holder.arrow.setVisibility(View.VISIBLE);
            }
            break;
        }

        return convertView;
    }

    static class ViewHolder {
        RadioButton radio;
        ImageView arrow;
        TextView title;
        TextView title2;
        TextView message;
    }

}
