/*
 * Shows automation actions as source and target cards that bind no switch, lock or click handling.
 * getView reuses rows through a ViewHolder kept in the tag and clears every field first. It fills
 * the source's name, place or timer repeat, condition or time, and icon from
 * SmartHomeDevice.displayEvent. It fills the target's name, place, condition and icon from
 * displayAction. The row id is then set to the action id.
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
import com.teltario.zhenaudi.datastore.SmartHomeAction;
import com.teltario.zhenaudi.datastore.SmartHomeDevice;
import com.teltario.zhenaudi.datastore.SmartHomePlace;
import com.teltario.zhenaudi.datastore.device.TimerDevice;

import java.util.ArrayList;

public class ListActionAdapterInDevice extends ArrayAdapter<SmartHomeAction> {


    private Context mContext = null;

    private int layoutResourceId;
    private ArrayList<SmartHomeAction> Items = null;

    /**
     * Keeps the context for inflation, place names and icons, and the list that getView reads by
     * position.
     */
    public ListActionAdapterInDevice(Context context, int layoutResourceId, ArrayList<SmartHomeAction> Items) {

        super(context, layoutResourceId, Items);
        this.layoutResourceId = layoutResourceId;
        this.mContext = context;
        this.Items = Items;
        vi = (LayoutInflater) mContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    private LayoutInflater vi;


    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        final View row ;
        ViewHolder holder;
        if (convertView == null) {
            LayoutInflater inflater = LayoutInflater.from(mContext);
            convertView = inflater.inflate(R.layout.row_action_card_in_device, null);

            holder = new ViewHolder();
            holder.sourceName = (TextView)convertView.findViewById(R.id.source_name);
            holder.sourcePlace = (TextView)convertView.findViewById(R.id.source_place);
            holder.sourceAction = (TextView)convertView.findViewById(R.id.source_action);
            holder.sourceImage = (ImageView)convertView.findViewById(R.id.img_source);

            holder.targetName = (TextView)convertView.findViewById(R.id.target_name);
            holder.targetPlace = (TextView)convertView.findViewById(R.id.target_place);
            holder.targetAction = (TextView)convertView.findViewById(R.id.target_action);
            holder.targetImage = (ImageView)convertView.findViewById(R.id.img_target);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder)convertView.getTag();
        }
        row = convertView;
        SmartHomeAction action = Items.get(position);

        // Every field is cleared before binding, so anything the item leaves unset, such as a
        // missing place, a null condition or a null end, never shows text or an icon left over in
        // a recycled row.
        holder.sourceName.setText("");
        holder.sourcePlace.setText("");
        holder.sourceAction.setText("");
        holder.sourceImage.setImageDrawable(null);
        holder.targetName.setText("");
        holder.targetPlace.setText("");
        holder.targetAction.setText("");
        holder.targetImage.setImageDrawable(null);

        if( action != null) {
            SmartHomeDevice source = null;
            SmartHomeDevice target = null;
            // Either end may be null. The matching half of the card then stays blank, whether the
            // row is new or recycled.
            if(action.getSource()!=null) {
                source = action.getSource();
            }

            if(action.getTarget()!=null) {
                target = action.getTarget();
            }


            if(source != null){


                holder.sourceName.setText(source.getName());

                SmartHomeDevice.ValueParams valueParams = new SmartHomeDevice.ValueParams();
                valueParams = action.getValueParams();
                SmartHomeDevice.HomeActionDisplay action2 =  source.displayEvent(mContext, valueParams);

                // For a timer source, the place line gets the repeat text only when it is
                // non-null, and the action line ends up with the display time.
                if(source instanceof TimerDevice) {

                    holder.sourceAction.setText(R.string.timer_device);
                    if(action2.repeat!=null)
                        holder.sourcePlace.setText(action2.repeat);

                    holder.sourceAction.setText(action2.time);


                }
                else {
                    // Other sources show their place name and condition1 only when present;
                    // otherwise the cleared blanks remain.
                    SmartHomePlace place = source.getPlace();
                    if(place!=null) {
                        holder.sourcePlace.setText(place.getName(mContext));
                    }
                    if(action2.condition1 != null) {
                        holder.sourceAction.setText(action2.condition1);
                    }
                }
                Bitmap bitmap = source.getMiddleIcon(mContext);

                holder.sourceImage.setImageBitmap(bitmap);
            }

            // The target gets its name, its place name when present, the condition1 text from
            // displayAction and its icon.
            if(target != null){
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

            // The row id becomes the action id, so callers can map a clicked row back to its
            // action.
            row.setId(action.getId());
        }

        return convertView;
    }

    /**
     * Cached card views for both ends, stored in the row's tag.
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

        public ImageView privateLockImage;
    }
}
