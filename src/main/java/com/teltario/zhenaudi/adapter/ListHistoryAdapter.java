/*
 * Displays already-parsed history items in a list, choosing for each item between a separator row
 * carrying its break line and a headline, detail and time row with an icon. Unlike an adapter that
 * parses raw records, getView reads each item straight from the list given to the constructor. Row
 * views are inflated only when none is recycled, and their child views are cached in a ViewHolder
 * kept as the view's tag.
 */
package com.teltario.zhenaudi.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.teltario.zhenaudi.R;
import com.teltario.zhenaudi.setting.HistoryItem;

import java.util.ArrayList;

public class ListHistoryAdapter extends ArrayAdapter<HistoryItem> {

    private Context mContext = null;
    private int layoutResourceId;
    /**
     * Indexed by position in getView; a null element is tolerated and leaves that row's views as
     * they were.
     */
    private ArrayList<HistoryItem> Items = null;

    public ListHistoryAdapter(Context mContext, int layoutResourceId, ArrayList<HistoryItem> data) {
        super(mContext, layoutResourceId, data);
        this.layoutResourceId = layoutResourceId;
        this.mContext = mContext;
        Items = data;
    }

    /**
     * Updates view
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView;

        ViewHolder viewHolder = null;
        // One inflation and lookup per row view, since recycled views reuse the holder from their
        // tag.
        if (convertView == null) {
            LayoutInflater vi = LayoutInflater.from(mContext);
            int resourceId = layoutResourceId;
            v = vi.inflate(resourceId, null);
            viewHolder = new ViewHolder();
            viewHolder.lla = (LinearLayout) v.findViewById(R.id.ll_a);
            viewHolder.llb = (LinearLayout) v.findViewById(R.id.ll_b);
            viewHolder.llbreak = (LinearLayout) v.findViewById(R.id.ll_breaker);
            viewHolder.txtBreaker = (TextView) v.findViewById(R.id.txt_breaker);
            viewHolder.txtHeadline = (TextView) v.findViewById(R.id.txt_headline);
            viewHolder.txtDetail = (TextView) v.findViewById(R.id.txt_detail);
            viewHolder.txtTime = (TextView) v.findViewById(R.id.txt_time);
            viewHolder.historyImage = (ImageView) v.findViewById(R.id.im_history_icon);
            v.setTag(viewHolder);
        }
        else
            viewHolder = (ViewHolder) v.getTag();
        HistoryItem info = Items.get(position);
        if (info!=null) {
            boolean isBreak = false;
            // A non-empty break line turns the item into a separator; null or empty gives a normal
            // entry.
            if (info.m_breakLine != null && info.m_breakLine.length()>0) {
                isBreak = true;
            }
            if (isBreak){
                // Visibility of all three containers is set in both branches because a recycled
                // view may come from the other kind of row.
                viewHolder.lla.setVisibility(View.GONE);
                viewHolder.llb.setVisibility(View.GONE);
                viewHolder.llbreak.setVisibility(View.VISIBLE);
                viewHolder.txtBreaker.setText(info.m_breakLine);
            } else{
                viewHolder.lla.setVisibility(View.VISIBLE);
                viewHolder.llb.setVisibility(View.VISIBLE);
                viewHolder.llbreak.setVisibility(View.GONE);
                viewHolder.txtHeadline.setText("Headline");
                viewHolder.txtDetail.setText("Detail");
                viewHolder.txtTime.setText("05:0"+Integer.toString(position));
                if (info != null) {
                    viewHolder.txtHeadline.setText(info.m_history.getHeadline());
                    viewHolder.txtDetail.setText(info.m_history.getDetail());
                    viewHolder.txtTime.setText(info.m_history.getTimeStr());
                    // Without a logo bitmap the icon falls back to circle_normal, replacing any
                    // image left from an earlier item.
                    if(info.m_history.getLogo() == null){
                        Drawable mDrawable =  mContext.getResources().getDrawable(R.drawable.circle_normal);
                        viewHolder.historyImage.setImageDrawable(mDrawable);
                    }else{
                        viewHolder.historyImage.setImageBitmap(info.m_history.getLogo());
                    }
                }
            }
        }

        return v;
    }


    /**
     * Holds the row's child views so repeated binds skip the findViewById lookups.
     */
    static class ViewHolder {

        LinearLayout lla;
        LinearLayout llb;
        LinearLayout llbreak;
        TextView txtBreaker;
        TextView txtHeadline;
        TextView txtDetail;
        TextView txtTime;
        ImageView historyImage;
    }

}
