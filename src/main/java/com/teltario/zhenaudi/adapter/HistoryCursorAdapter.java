/*
 * Shows history rows straight from a database cursor and reports row taps to an optional listener.
 * The framework calls newView to inflate row_history and keep its child views in a ViewHolder tag.
 * It then calls bindView, which parses the current cursor row with HistoryParser and fills either
 * a separator or a headline, detail and time entry. bindView also installs a click listener that
 * passes the parsed item through onMenuClick and onAdapterMenuItemClick to the listener set via
 * setOnHistoryItemListener.
 */
package com.teltario.zhenaudi.adapter;

import android.content.Context;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.teltario.zhenaudi.HistoryParser;
import com.teltario.zhenaudi.R;
import com.teltario.zhenaudi.setting.HistoryItem;

import java.util.Date;

public class HistoryCursorAdapter extends CursorAdapter{

    private Context mContext;
    /**
     * Receives tapped items; it stays null until setOnHistoryItemListener is called, and taps
     * before that are dropped.
     */
    private OnHistoryItemListener mOnHistoryItemListener;

    public HistoryCursorAdapter(Context context, Cursor c, int flags) {
        super(context, c, flags);
        this.mContext = context;
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        // The holder built here is what bindView reads back from the tag, so bindView relies on
        // views coming from this method.
        View v = LayoutInflater.from(mContext).inflate(R.layout.row_history , null);
        ViewHolder viewHolder = new ViewHolder();
        viewHolder.lla = (LinearLayout) v.findViewById(R.id.ll_a);
        viewHolder.llb = (LinearLayout) v.findViewById(R.id.ll_b);
        viewHolder.llbreak = (LinearLayout) v.findViewById(R.id.ll_breaker);
        viewHolder.txtBreaker = (TextView) v.findViewById(R.id.txt_breaker);
        viewHolder.txtHeadline = (TextView) v.findViewById(R.id.txt_headline);
        viewHolder.txtDetail = (TextView) v.findViewById(R.id.txt_detail);
        viewHolder.txtTime = (TextView) v.findViewById(R.id.txt_time);
        viewHolder.imIcon = (ImageView) v.findViewById(R.id.im_history_icon);
        v.setTag(viewHolder);

        return v;
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        // A null view or cursor leaves the row untouched.
        if (view == null || cursor == null)
            return;
        ViewHolder viewHolder = (ViewHolder) view.getTag();
        HistoryItem info = null;
        // Column 1 is read as a long and wrapped in a Date, while columns 3 and 4 are read as
        // strings, so the query's column order must match these indexes.
        HistoryParser hp = new HistoryParser();

        //get cursor id, date, key, attribute, record
        info = hp.parse(mContext, new Date(cursor.getLong(1)),cursor.getString(3), cursor.getString(4));

        // A final copy is needed so the anonymous listener can capture the parsed item.
        final HistoryItem info2 = info;
        // The listener is replaced on every bind, so a recycled view reports the item it currently
        // shows, which is null when the parser returned null.
        view.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                onMenuClick(info2);
            }
        });
        // With a null parse result the row keeps whatever it showed before, although the click
        // listener above is still replaced.
        if (info!=null) {
            boolean isBreak = false;
            if (info.m_breakLine != null && info.m_breakLine.length()>0) {
                isBreak = true;
            }
            if (isBreak){
                // Visibility is set for all three containers in both branches because a recycled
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
                if (info != null) {
                    viewHolder.txtHeadline.setText(info.m_history.getHeadline());
                    viewHolder.txtDetail.setText(info.m_history.getDetail());
                    viewHolder.txtTime.setText(info.m_history.getTimeStr());
                    // Falls back to circle_normal when there is no logo bitmap, overwriting any
                    // image from a previous binding.
                    if(info.m_history.getLogo() == null){
                        Drawable mDrawable =  mContext.getResources().getDrawable(R.drawable.circle_normal);
                        viewHolder.imIcon.setImageDrawable(mDrawable);
                    }else{
                        viewHolder.imIcon.setImageBitmap(info.m_history.getLogo());
                    }
                }
            }
        }
    }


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

    /**
     * Tap path: onMenuClick forwards to onAdapterMenuItemClick, and both are protected so a
     * subclass can intercept either step.
     */
    protected void onMenuClick(HistoryItem info) {

        onAdapterMenuItemClick(info);
    }

    public void setOnHistoryItemListener(OnHistoryItemListener listener) {
        this.mOnHistoryItemListener = listener;
    }

    protected void onAdapterMenuItemClick(HistoryItem historyItem) {
        // With no listener set, the tap is ignored.
        if (mOnHistoryItemListener != null) {
            mOnHistoryItemListener.onHistoryItemClick(historyItem);
        }
    }

}
