/*
 * Supplies button rows for a list view, one per MultipleStrings entry, with each button labelled
 * by that entry's getName(). The constructor keeps the same list it hands to ArrayAdapter, and the
 * count, item and id overrides read that list directly, treating a null list as empty. getView
 * inflates ctrl_btn_item only when no recycled row is given and stores a ViewHolder in the row's
 * tag, so later binds skip the view lookup.
 */
package com.teltario.zhenaudi.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;

import com.teltario.zhenaudi.R;
import com.teltario.zhenaudi.zi.MultipleStrings;

import java.util.List;

public class BtnListAdapter extends ArrayAdapter<MultipleStrings> {
    private LayoutInflater m_layoutInflater;
    private List<MultipleStrings> m_lsBtnsGWAction = null;

    public BtnListAdapter(Context context, int textViewResourceId,
            List<MultipleStrings> data) {
        super(context, textViewResourceId, data);
        this.m_layoutInflater = LayoutInflater.from(context);
        this.m_lsBtnsGWAction = data;
    }

    @Override
    public int getCount() {
        if (m_lsBtnsGWAction == null) {
            return 0;
        } else {
            return m_lsBtnsGWAction.size();
        }
    }

    @Override
    public MultipleStrings getItem(int position) {
        if (m_lsBtnsGWAction == null) {
            return null;
        } else {
            return m_lsBtnsGWAction.get(position);
        }
    }

    @Override
    public long getItemId(int position) {
        if (m_lsBtnsGWAction == null) {
            return 0;
        } else {
            // Returns the index of the first element equal to this item, so with equal duplicates
            // a later position yields the earlier index; with distinct items the id equals the
            // position.
            return m_lsBtnsGWAction.indexOf(getItem(position));
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;

        if (convertView == null) {
            convertView = m_layoutInflater.inflate(R.layout.ctrl_btn_item, null);

            holder = new ViewHolder(
                    (Button) convertView.findViewById(R.id.gateway_actions_button));
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        MultipleStrings item = getItem(position);
        holder.button.setText(item.getName());

        return convertView;
    }

    private class ViewHolder {
        Button button;

        public ViewHolder(Button btn) {
            this.button = btn;
        }
    }
}
