/*
 * Binds raw history records to list rows, converting each record with HistoryParser at display
 * time into an item that is shown either as a separator row or as a headline, detail and time
 * entry with an icon. getView inflates the row layout only when no recycled view is supplied. It
 * caches the row's child views in a ViewHolder stored as the view's tag, so recycled rows skip the
 * lookups.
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

import com.teltario.zhenaudi.HistoryParser;
import com.teltario.zhenaudi.R;
import com.teltario.zhenaudi.history.HistoryProxy;
import com.teltario.zhenaudi.setting.HistoryItem;

import java.util.ArrayList;
import java.util.Date;

public class HistoryArrayListAdapter extends ArrayAdapter<HistoryProxy.HistoryItem> {

    private Context mContext = null;
    private int layoutResourceId;
    /**
     * Same list handed to the base adapter; getView indexes it by position, so position must be
     * below its size.
     */
    private ArrayList<HistoryProxy.HistoryItem> Items = null;

    public HistoryArrayListAdapter(Context mContext, int layoutResourceId, ArrayList<HistoryProxy.HistoryItem> data) {
        super(mContext, layoutResourceId, data);
        this.layoutResourceId = layoutResourceId;
        this.mContext = mContext;
        Items = data;
    }

    /**
     * Updates view
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View v = convertView;

        ViewHolder viewHolder = null;
        // Inflation and view lookups happen once per row view, because a recycled view already
        // carries its holder in the tag.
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
            viewHolder.imIcon = (ImageView) v.findViewById(R.id.im_history_icon);
            v.setTag(viewHolder);
        }
        else
            viewHolder = (ViewHolder) v.getTag();
        HistoryItem info = null;
        HistoryParser hp = new HistoryParser();
        // The row is parsed again on every bind: the stored date is wrapped in a Date from its
        // long value, and attribute and record go to the parser unchanged.
        info = hp.parse(mContext, new Date(Items.get(position).date), Items.get(position).attribute, Items.get(position).record);
        // When the parser returns null, no view is touched and the view is returned with whatever
        // it already showed.
        if (info!=null) {
            boolean isBreak = false;
            // A non-empty break line marks a separator row; null or empty means a normal entry.
            if (info.m_breakLine != null && info.m_breakLine.length()>0) {
                isBreak = true;
            }
            if (isBreak){
                // Both branches set the visibility of all three containers because a recycled view
                // may come from the other kind of row.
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
                if (info != null) {
                    viewHolder.txtHeadline.setText(info.m_history.getHeadline());
                    viewHolder.txtDetail.setText(info.m_history.getDetail());
                    viewHolder.txtTime.setText(info.m_history.getTimeStr());
                    // Without a logo bitmap the row falls back to the circle_normal drawable,
                    // which also replaces any bitmap left from a recycled row.
                    if(info.m_history.getLogo() == null){
                        Drawable mDrawable =  mContext.getResources().getDrawable(R.drawable.circle_normal);
                        viewHolder.imIcon.setImageDrawable(mDrawable);
                    }else{
                        viewHolder.imIcon.setImageBitmap(info.m_history.getLogo());
                    }
                }
            }
        }

        return v;
    }


    /**
     * Caches the row's child views so each bind reuses them instead of searching the view
     * hierarchy again.
     */
    static class ViewHolder {

        LinearLayout lla;
        LinearLayout llb;
        LinearLayout llbreak;
        TextView txtBreaker;
        TextView txtHeadline;
        TextView txtDetail;
        TextView txtTime;
        ImageView imIcon;
    }

}
