/*
 * Binds SmartHomeMenu entries to rows of the layout given to the constructor, taking each row's
 * icon from the entry's mIconId drawable and its text from mTitle. New rows keep their icon and
 * title views in a ViewHolder tag, so recycled rows skip the lookups.
 */
package com.teltario.zhenaudi.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.teltario.zhenaudi.R;

import java.util.ArrayList;

public class MenuAdapter extends ArrayAdapter<SmartHomeMenu> {

    private Context                  mContext = null;
    private ArrayList<SmartHomeMenu>  Items = null;
    private int                     layoutResourceId;

    public MenuAdapter(Context context, int layoutResourceId, ArrayList<SmartHomeMenu> objects) {
        super(context, layoutResourceId, objects);
        this.layoutResourceId = layoutResourceId;
        mContext = context;
        Items = objects;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // The layout comes from the constructor, so it must contain views with the ids
        // row_menu_icon and row_menu_title.
        int layoutResourceId = this.layoutResourceId;
        View row = convertView;
        ViewHolder holder = null;

        if (row == null) {
            LayoutInflater inflater = LayoutInflater.from(mContext);
            row = inflater.inflate(layoutResourceId, null);
            holder = new ViewHolder();
            holder.icon = (ImageView) row.findViewById(R.id.row_menu_icon);
            holder.title = (TextView) row.findViewById(R.id.row_menu_title);

            row.setTag(holder);
        } else {
            holder = (ViewHolder) row.getTag();
        }

        Resources res = mContext.getResources();
        SmartHomeMenu menu = Items.get(position);
        // mIconId must name a drawable resource, or getDrawable throws
        // Resources.NotFoundException.
        Drawable drawable = res.getDrawable(menu.mIconId);
        holder.icon.setImageDrawable(drawable);
        holder.title.setText(menu.mTitle);

        return row;
    }

    static class ViewHolder {
        ImageView icon;
        TextView title;
    }
}
