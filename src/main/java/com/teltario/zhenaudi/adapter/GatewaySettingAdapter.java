/*
 * Shows a list of GatewaySettingItem rows, each a title plus a subtitle, a subtitle with an arrow,
 * or a switch, depending on the item's control type. A new row_gateway_setting view is inflated
 * for every getView call, and convertView is never reused, so each bind starts from the layout's
 * defaults. When a row's switch is toggled, the listener writes that row's position into the
 * switch's view id and forwards the position and new state to the OnDeviceSwitchListener, if one
 * is set. clear and addAll edit the list passed to the constructor in place and then notify
 * observers.
 */
package com.teltario.zhenaudi.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.teltario.zhenaudi.R;
import com.teltario.zhenaudi.component.JsSwitch;
import com.teltario.zhenaudi.component.ZenCompoundButton;
import com.teltario.zhenaudi.setting.GatewaySettingItem;

import java.util.ArrayList;

public class GatewaySettingAdapter extends BaseAdapter {

    private Activity mActivity;
    private ArrayList<GatewaySettingItem> mSettingList;
    
    private OnDeviceSwitchListener mOnDeviceSwitchListener;

    public GatewaySettingAdapter(Activity activity,
            ArrayList<GatewaySettingItem> list) {
        mActivity = activity;
        mSettingList = list;
    }

    public void setOnDeviceSwitch(OnDeviceSwitchListener l) {
        mOnDeviceSwitchListener = l;
    }

    /**
     * Forwards the switch view's id, which the checked listener first sets to the row position.
     */
    protected void onImageSwitchClick(View v, boolean isCheck) {
        if (mOnDeviceSwitchListener != null) {
            mOnDeviceSwitchListener.onDeviceSwitch(v.getId(), isCheck);
        }
    }

    @Override
    public int getCount() {
        return mSettingList.size();
    }

    @Override
    public Object getItem(int position) {
        return mSettingList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Positions double as ids, so an id matches its item only until the list changes.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        GatewaySettingItem item = mSettingList.get(position);

        LayoutInflater inflater = (LayoutInflater) mActivity
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // inflate the layout
        View v = inflater.inflate(R.layout.row_gateway_setting, parent, false);

        // get the reference of elements inside the layout
        TextView title = (TextView) v.findViewById(R.id.setting_title);
        ImageView arrow = (ImageView) v.findViewById(R.id.setting_arrow);
        TextView subTitle = (TextView) v.findViewById(R.id.setting_sub_title);
        JsSwitch imageSwitch = (JsSwitch) v.findViewById(R.id.setting_switch);
        imageSwitch
                .setOnCheckedChangeListener(new ZenCompoundButton.OnCheckedChangeListener() {

                    @Override
                    public void onCheckedChanged(ZenCompoundButton buttonView,
                            boolean isChecked) {
                        // Stores the captured final position as the view id so onImageSwitchClick
                        // can report which row changed.
                        buttonView.setId(position);
                        onImageSwitchClick(buttonView, isChecked);
                    }
                });
        
        String strTitle = item.getTitle();
        if(strTitle != null){
            title.setText(strTitle);
        }

        // 0: text without arrow, 1: text with arrow, 2: switch
        switch (item.getControlType()) {
            // Control types outside 0, 1 and 2 touch no visibility, so the layout's defaults
            // remain.
            case 0:
                subTitle.setVisibility(View.VISIBLE);
                arrow.setVisibility(View.INVISIBLE);
                imageSwitch.setVisibility(View.GONE);
                break;
            case 1:
                subTitle.setVisibility(View.VISIBLE);
                arrow.setVisibility(View.VISIBLE);
                imageSwitch.setVisibility(View.GONE);
                break;
            case 2:
                subTitle.setVisibility(View.GONE);
                arrow.setVisibility(View.GONE);
                imageSwitch.setVisibility(View.VISIBLE);
                // The switch starts from the item's enabled flag; the subtitle is hidden here, so
                // subtitle text set below is not visible.
                imageSwitch.initParam(item.getSwitchEnabled());
                break;
        }

        String strSubTitle = item.getSubTitle();
        if(strSubTitle != null){
            subTitle.setText(strSubTitle);
        }
        return v;
    }

    /**
     * Clears the list the caller supplied, because the adapter holds that same list instead of a
     * copy.
     */
    public void clear() {
        mSettingList.clear();
        notifyDataSetChanged();
    }
    
    public void addAll(ArrayList<GatewaySettingItem> list) {
        mSettingList.addAll(list);
        notifyDataSetChanged();
    }
}
