/*
 * Shows per-device statistics rows from a list of string-keyed maps: an image and label, hour, day
 * and month labels with their consumption figures, and three degree texts. getView inflates a new
 * row on every call without reusing convertView. It reads the map at the position and formats
 * numbers with Locale.US so decimals always use a dot. getItem returns null and getItemId returns
 * 0 for every position, so the data is reachable only through the list passed in.
 */
package com.teltario.zhenaudi.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.teltario.zhenaudi.R;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class IndividualDeviceInformationAdapter extends BaseAdapter {
    private Context mContext;
    private List<Map<String, Object>> mList;
    /**
     * Holds the map of the most recently bound row; each getView call overwrites it.
     */
    private Map<String, Object> map = new HashMap<String, Object>();

    /**
     * The list is kept by reference, so getCount and getView see later changes to it.
     */
    public IndividualDeviceInformationAdapter(List<Map<String, Object>> data, Context context) {
        this.mContext = context;
        this.mList = data;
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public Object getItem(int arg0) {
        return null;
    }

    @Override
    public long getItemId(int arg0) {
        return 0;
    }

    @Override
    public View getView(int next, View view, ViewGroup arg2) {
        // Ignoring the recycled view means every call allocates and inflates a new row.
        View row = LayoutInflater.from(mContext).inflate(
                R.layout.individual_device_information_row_item, null);
        ImageView imageviewImage = (ImageView) row
                .findViewById(R.id.imageview_image);
        TextView textviewImageText = (TextView) row
                .findViewById(R.id.textview_image_text);
        TextView textviewHour = (TextView) row
                .findViewById(R.id.textview_hour);
        TextView textviewDay = (TextView) row
                .findViewById(R.id.textview_day);
        TextView textviewMonth = (TextView) row
                .findViewById(R.id.textview_month);
        TextView textviewHourConsumption = (TextView) row
                .findViewById(R.id.textview_hour_consumption);
        TextView textviewDayConsumption = (TextView) row
                .findViewById(R.id.textview_day_consumption);
        TextView textviewMonthConsumption = (TextView) row
                .findViewById(R.id.textview_month_consumption);
        TextView textviewDegree1 = (TextView) row
                .findViewById(R.id.textview_degree1);
        TextView textviewDegree2 = (TextView) row
                .findViewById(R.id.textview_degree2);
        TextView textviewDegree3 = (TextView) row
                .findViewById(R.id.textview_degree3);

        // Every key read below must be present: a missing key gives null, and toString then throws
        // NullPointerException. The imageView value must be a drawable resource id whose string
        // form parses as an int.
        map = mList.get(next);
        imageviewImage.setImageResource(Integer.parseInt(map.get("imageView").toString()));

        textviewImageText.setText(map.get("imageText").toString());
        textviewImageText.setTextColor(mContext.getResources().getColor(R.color.compare_seek_bar_background_color));

        textviewHour.setText(map.get("hourText").toString());
        textviewHour.setTextColor(mContext.getResources().getColor(R.color.item_text_normal_gray));

        textviewDay.setText(map.get("dayText").toString());
        textviewDay.setTextColor(mContext.getResources().getColor(R.color.item_text_normal_gray));

        textviewMonth.setText(map.get("monthText").toString());
        textviewMonth.setTextColor(mContext.getResources().getColor(R.color.item_text_normal_gray));

        // "%.3f" needs a Float, Double or BigDecimal value; 1.5 prints "1.500", while an Integer
        // would throw IllegalFormatConversionException.
        textviewHourConsumption.setText(String.format(Locale.US, "%.3f", map.get("hourTextConsumption")));
        textviewHourConsumption.setTextColor(mContext.getResources().getColor(R.color.consumption_blue));

        textviewDayConsumption.setText(String.format(Locale.US, "%.3f", map.get("dayTextConsumption")));
        textviewDayConsumption.setTextColor(mContext.getResources().getColor(R.color.consumption_blue));

        // Month consumption above 100 gets two decimals, and anything else gets three: 123.456
        // shows "123.46", 42.5 shows "42.500". The comparison parses the value's string form, but
        // formatting uses the original object.
        if (Float.parseFloat(map.get("monthTextConsumption").toString()) > 100.0f) {
            textviewMonthConsumption.setText(String.format(Locale.US, "%.2f", map.get("monthTextConsumption")));
        } else {
            textviewMonthConsumption.setText(String.format(Locale.US, "%.3f", map.get("monthTextConsumption")));
        }
        textviewMonthConsumption.setTextColor(mContext.getResources().getColor(R.color.consumption_blue));

        // The three degree texts are copied as plain strings in gray.
        textviewDegree1.setText(map.get("textDegree1").toString());
        textviewDegree1.setTextColor(mContext.getResources().getColor(R.color.item_text_normal_gray));

        textviewDegree2.setText(map.get("textDegree2").toString());
        textviewDegree2.setTextColor(mContext.getResources().getColor(R.color.item_text_normal_gray));

        textviewDegree3.setText(map.get("textDegree3").toString());
        textviewDegree3.setTextColor(mContext.getResources().getColor(R.color.item_text_normal_gray));

        return row;
    }
}
