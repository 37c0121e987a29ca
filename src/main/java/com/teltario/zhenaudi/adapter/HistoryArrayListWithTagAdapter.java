/*
 * Renders a history list that mixes date header rows with entry rows. For each position, getView
 * turns the stored HistoryProxy.HistoryItem (epoch date, attribute, record) into a setting
 * HistoryItem through a new HistoryParser. It then picks the header layout when IsTag is set, or
 * the entry layout otherwise. Because both layouts come back through the same convertView pool, a
 * recycled view is reused only when it holds an id found only in the layout needed. Holders cached
 * in each row's tag spare repeated findViewById calls.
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

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

public class HistoryArrayListWithTagAdapter extends ArrayAdapter<HistoryProxy.HistoryItem> {
    private Context mContext = null;

    private int layoutResourceId;
    private ArrayList<HistoryProxy.HistoryItem> Items = null;

    /**
     * Keeps the context, used for inflating rows and loading the fallback drawable, and the list
     * that getView reads by position.
     */
    public HistoryArrayListWithTagAdapter(Context context, int layoutResourceId, ArrayList<HistoryProxy.HistoryItem> Items) {
        super(context, layoutResourceId, Items);
        this.layoutResourceId = layoutResourceId;
        this.mContext = context;
        this.Items = Items;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = null;

        // A parser is built and the item parsed on every call, header rows included, even though
        // header rows only use the parsed date string.
        HistoryParser mHistoryParser = new HistoryParser();
        HistoryProxy.HistoryItem m_UI = Items.get(position);
        HistoryItem item = mHistoryParser.parse(mContext,
                new Date(m_UI.date), m_UI.attribute, m_UI.record);

        HistoryArrayListWithTagAdapter.ItemHolder hodlder = null;
        HistoryArrayListWithTagAdapter.HeaderHolder headerholder = null;
        String layoutName = layoutResourceId + "";
        SimpleDateFormat mSimpleDateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        String date_format = "";
        // IsTag marks a date header row; every other row is a history entry.
        if (Items.get(position).IsTag) {
            // The history_date view exists only in the header layout. So an entry row passed back
            // by the list fails this check, and a fresh header is inflated instead of reusing it.
            if (convertView == null || (convertView.findViewById(R.id.history_date) == null)) {
                LayoutInflater inflater = LayoutInflater.from(mContext);
                // Inflating with a null parent means the XML root's layout params are not resolved
                // against the list.
                row = inflater.inflate(R.layout.row_history_with_date, null);
                headerholder = new HistoryArrayListWithTagAdapter.HeaderHolder();
                headerholder.date = (TextView) row.findViewById(R.id.history_date);

                row.setTag(headerholder);
            } else {
                row = convertView;
                headerholder = (HistoryArrayListWithTagAdapter.HeaderHolder) row.getTag();
            }
            // With a single item in the list, the header's background is set to colour value 0,
            // which is fully transparent, and no text is written. Otherwise it shows the parsed
            // date string.
            if(Items.size() == 1) {
                headerholder.date.setBackgroundColor(0);
            }else {
                date_format = item.m_history.getDateStr();
                headerholder.date.setText(date_format);
            }
        } else {
            // The txt_time view exists only in the entry layout, so a recycled header view is
            // never reused for an entry.
            if (convertView == null || (convertView.findViewById(R.id.txt_time) == null)) {
                LayoutInflater inflater = LayoutInflater.from(mContext);
                row = inflater.inflate(R.layout.row_history, null);
                hodlder = new HistoryArrayListWithTagAdapter.ItemHolder();
                hodlder.lla = (LinearLayout) row.findViewById(R.id.ll_a);
                hodlder.llb = (LinearLayout) row.findViewById(R.id.ll_b);
                hodlder.llbreak = (LinearLayout) row.findViewById(R.id.ll_breaker);
                hodlder.txtBreaker = (TextView) row.findViewById(R.id.txt_breaker);
                hodlder.txtHeadline = (TextView) row.findViewById(R.id.txt_headline);
                hodlder.txtDetail = (TextView) row.findViewById(R.id.txt_detail);
                hodlder.txtTime = (TextView) row.findViewById(R.id.txt_time);
                hodlder.imIcon = (ImageView) row.findViewById(R.id.im_history_icon);

                row.setTag(hodlder);
            } else {
                row = convertView;
                hodlder = (HistoryArrayListWithTagAdapter.ItemHolder) row.getTag();
            }

            if (item != null) {
                // A non-empty m_breakLine turns the row into a separator: both content blocks are
                // hidden and only the breaker text shows. A null or "" value falls through to the
                // normal content.
                boolean bBreakLine = (item.m_breakLine == null || item.m_breakLine.length() <= 0) ? false : true;
                if (bBreakLine) {
                    hodlder.lla.setVisibility(View.GONE);
                    hodlder.llb.setVisibility(View.GONE);
                    hodlder.llbreak.setVisibility(View.VISIBLE);
                    hodlder.txtBreaker.setText(item.m_breakLine);
                } else {

                    // Visibility is set both ways on every bind because a recycled row may still
                    // be in the separator state.
                    hodlder.lla.setVisibility(View.VISIBLE);
                    hodlder.llb.setVisibility(View.VISIBLE);
                    hodlder.llbreak.setVisibility(View.GONE);
                    // Placeholder strings go in first and are then replaced by the parsed headline
                    // and detail.
                    hodlder.txtHeadline.setText(R.string.headline);
                    hodlder.txtDetail.setText(R.string.detail);
                    if (item != null) {
                        hodlder.txtHeadline.setText(item.m_history.getHeadline());
                        hodlder.txtDetail.setText(item.m_history.getDetail());
                        hodlder.txtTime.setText(item.m_history.getTimeStr());
                        // Without a logo bitmap, the default circle drawable is loaded, so a
                        // recycled row never keeps the previous entry's icon.
                        if(item.m_history.getLogo() == null) {
                            Drawable drawable = mContext.getResources().getDrawable( R.drawable.circle_normal);
                            hodlder.imIcon.setImageDrawable(drawable);
                        }else {
                            hodlder.imIcon.setImageBitmap(item.m_history.getLogo());
                        }
                    }
                }
            }
        }

        return row;
    }

    /**
     * Cached views of the entry layout, stored in the row's tag.
     */
    static class ItemHolder {
        LinearLayout lla;
        LinearLayout llb;
        LinearLayout llbreak;
        TextView txtBreaker;
        TextView txtHeadline;
        TextView txtDetail;
        TextView txtTime;
        ImageView imIcon;
    }

    /**
     * Cached date view of the header layout, stored in the row's tag.
     */
    static class HeaderHolder {
        TextView date;
    }

}
