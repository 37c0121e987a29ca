/*
 * Shows automation actions as cards pairing a source device and its trigger with a target device
 * and its action, plus an enable switch. getView resolves each SmartHomeAction's source and target
 * and asks them to describe the event and the action for display. It locks the card when either
 * device sits in a non-public place owned by an account other than AccountManager's current id. On
 * unlocked cards, icon taps go to OnSensorClickListener with the row id, which is the action id.
 * Switch toggles go to OnDeviceSwitchListener with the list position. When no listener is set,
 * clicks are dropped.
 */
package com.teltario.zhenaudi.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.teltario.zhenaudi.R;
import com.teltario.zhenaudi.account.AccountManager;
import com.teltario.zhenaudi.component.JsSwitch;
import com.teltario.zhenaudi.component.ZenCompoundButton;
import com.teltario.zhenaudi.datastore.SmartHomeAction;
import com.teltario.zhenaudi.datastore.SmartHomeDevice;
import com.teltario.zhenaudi.datastore.SmartHomePlace;
import com.teltario.zhenaudi.datastore.device.TimerDevice;

import java.util.ArrayList;

public class ListActionAdapter extends ArrayAdapter<SmartHomeAction> {

    /**
     * The listeners can be set or replaced at any time; each click reads the current one.
     */
    private OnSensorClickListener mOnViewClickListener;
    private OnDeviceSwitchListener mOnSwichClickListener;
    private Context mContext = null;

    private int layoutResourceId;
    private ArrayList<SmartHomeAction> Items = null;

    public ListActionAdapter(Context context, int layoutResourceId, ArrayList<SmartHomeAction> Items) {

        super(context, layoutResourceId, Items);
        this.layoutResourceId = layoutResourceId;
        this.mContext = context;
        this.Items = Items;
        vi = (LayoutInflater) mContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    private LayoutInflater vi;
    public void setOnSensorClickListener(OnSensorClickListener l) {
        mOnViewClickListener = l;
    }
    /**
     * The view passed in is the whole row, whose id getView sets to the action id, so the listener
     * receives an action id.
     */
    protected void onImageSensorClick(View v) {
        if (mOnViewClickListener != null) {
            mOnViewClickListener.onSensorClick(v.getId());
        }
    }

    public void setOnSwichClickListener(OnDeviceSwitchListener l) {
        mOnSwichClickListener = l;
    }
    /**
     * The view passed in is the switch, whose id is set to the list position just before this
     * call, so the listener receives a position.
     */
    protected void onImageSwitchClick(View v, boolean isOpen) {
        if (mOnSwichClickListener != null) {
            mOnSwichClickListener.onDeviceSwitch(v.getId(), isOpen);
        }
    }
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        // row is final so that the click listeners created below can capture it.
        final View row ;
        ViewHolder holder;
        if (convertView == null) {
            LayoutInflater inflater = LayoutInflater.from(mContext);
            convertView = inflater.inflate(R.layout.row_action_card, null);

            holder = new ViewHolder();
            holder.sourceName = (TextView)convertView.findViewById(R.id.source_name);
            holder.sourcePlace = (TextView)convertView.findViewById(R.id.source_place);
            holder.sourceAction = (TextView)convertView.findViewById(R.id.source_action);
            holder.sourceImage = (ImageView)convertView.findViewById(R.id.img_source);

            holder.targetName = (TextView)convertView.findViewById(R.id.target_name);
            holder.targetPlace = (TextView)convertView.findViewById(R.id.target_place);
            holder.targetAction = (TextView)convertView.findViewById(R.id.target_action);
            holder.targetImage = (ImageView)convertView.findViewById(R.id.img_target);
            holder.switch1 = (JsSwitch)convertView.findViewById(R.id.switch1);
            holder.privateLockImage = (ImageView)convertView.findViewById(R.id.private_view);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder)convertView.getTag();
        }
        row = convertView;
        SmartHomeAction action = Items.get(position);

        if( action != null) {
            SmartHomeDevice source = null;
            SmartHomeDevice target = null;
            if(action.getSource()!=null) {
                source = action.getSource();
            }

            if(action.getTarget()!=null) {
                target = action.getTarget();
            }
            // An action touching another user's private place is shown locked
            boolean isPrivate = false;
            // Clearing the listener before setChecked stops a recycled row's old listener from
            // firing while the new item's enabled state is applied.
            holder.switch1.setOnCheckedChangeListener(null);
            holder.switch1.setChecked(action.getEnabled());


            if(source != null){
                // A source in a place that is not public, with an owner id that differs from the
                // signed-in account, makes the card private.
                isPrivate = !source.getPlace().isPublic() && !source.getPlace().getOwnerId().equals(AccountManager.getInstance().getId());
                holder.sourceName.setText(source.getName());

                SmartHomeDevice.ValueParams valueParams = new SmartHomeDevice.ValueParams();
                valueParams = action.getValueParams();
                SmartHomeDevice.HomeActionDisplay action2 =  source.displayEvent(mContext, valueParams);
                // For a timer source, the place line shows the repeat text or blank, and the
                // action line ends up with the display time, replacing the timer_device string set
                // just before.
                if(source instanceof TimerDevice) {

                    holder.sourceAction.setText(R.string.timer_device);
                    if(action2.repeat!=null)
                        holder.sourcePlace.setText(action2.repeat);
                    else
                        holder.sourcePlace.setText("");

                    holder.sourceAction.setText(action2.time);


                }
                else {
                    // Other sources start blank so that a recycled row does not keep the previous
                    // item's place or condition. The place name and condition1 are then filled in
                    // when present.
                    holder.sourcePlace.setText("");
                    holder.sourceAction.setText("");
                    SmartHomePlace place = source.getPlace();
                    if(place!=null) {
                        holder.sourcePlace.setText(place.getName(mContext));
                    }
                    if(action2 != null) {
                        if (action2.condition1 != null) {
                            holder.sourceAction.setText(action2.condition1);
                        }
                    }
                }
                Bitmap bitmap = source.getMiddleIcon(mContext);

                holder.sourceImage.setImageBitmap(bitmap);
            }

            // A private target also locks the card; isPrivate is only ever raised here, never
            // cleared, so either private end is enough.
            if(target != null){
                if (!target.getPlace().isPublic() && !target.getPlace().getOwnerId().equals(AccountManager.getInstance().getId())) {
                    isPrivate = true;
                }
                holder.targetName.setText(target.getName());

                SmartHomeDevice.ControlParams controlParams = new SmartHomeDevice.ControlParams();
                controlParams = action.getControlParams();
                SmartHomeDevice.HomeActionDisplay action2 =  target.displayAction(mContext, controlParams);
                SmartHomePlace place = target.getPlace();
                if(place!=null) {
                    holder.targetPlace.setText(place.getName(mContext));
                }
                if(action2.condition1 != null) {
                    holder.targetAction.setText(action2.condition1);
                }

                Bitmap bitmap = target.getMiddleIcon(mContext);

                holder.targetImage.setImageBitmap(bitmap);
            }

            // Private cards hide the switch with INVISIBLE, which keeps its space, show the lock,
            // and drop the icon listeners so taps do nothing. The switch keeps the null listener
            // set above.
            if (isPrivate) {
                holder.switch1.setVisibility(View.INVISIBLE);
                holder.privateLockImage.setVisibility(View.VISIBLE);
                holder.sourceImage.setOnClickListener(null);
                holder.targetImage.setOnClickListener(null);
            } else {
                holder.switch1.setVisibility(View.VISIBLE);
                holder.privateLockImage.setVisibility(View.INVISIBLE);
                holder.sourceImage.setOnClickListener( new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onImageSensorClick(row);
                    }
                });

                holder.targetImage.setOnClickListener( new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onImageSensorClick(row);
                    }
                });

                // The listener is attached only after setChecked, so binding the row does not
                // itself trigger a callback.
                holder.switch1.setOnCheckedChangeListener(new ZenCompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(ZenCompoundButton buttonView, boolean isChecked) {
                        // The switch id is overwritten with the position at toggle time, so
                        // onImageSwitchClick reports the position through getId.
                        buttonView.setId(position);
                        onImageSwitchClick(buttonView, isChecked);
                    }
                });
            }

            // The row id becomes the action id, which onImageSensorClick later reports.
            row.setId(action.getId());
        }

        return convertView;
    }

    /**
     * Cached card views for both ends, plus the switch and lock icon, stored in the row's tag.
     */
    static class ViewHolder {
        public TextView sourceName;
        public TextView sourcePlace;
        public TextView sourceAction;
        public ImageView sourceImage;
        public TextView targetName;
        public TextView targetPlace;
        public TextView targetAction;
        public ImageView targetImage;
        public JsSwitch switch1;
        public ImageView privateLockImage;
    }
}
