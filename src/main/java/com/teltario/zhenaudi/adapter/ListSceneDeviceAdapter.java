/*
 * Shows one row per scene entry. Each row has the matching device's icon and name, plus a spinner
 * of its actions with an ignore choice at the end, and every pick is reported to an
 * OnActionChooseListener. Items (SmartHomeDis) and DeviceItems (SmartHomeDevice) are read at the
 * same position, so the device list has to be set, by the four-argument constructor or
 * setDeviceList, and be at least as long before rows are drawn. The first selection comes from the
 * entry's control params, unless a choice is stored on the device with setCPStatus. A pick is
 * stored back the same way and turned into ControlParams for the listener.
 */
package com.teltario.zhenaudi.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.teltario.zhenaudi.R;
import com.teltario.zhenaudi.datastore.SmartHomeDevice;
import com.teltario.zhenaudi.datastore.SmartHomeDevice.ControlParams;
import com.teltario.zhenaudi.datastore.SmartHomeDis;

import java.util.ArrayList;
import java.util.Arrays;

public class ListSceneDeviceAdapter extends ArrayAdapter<SmartHomeDis>{
    private  Context mContext = null;
    private  ArrayList<SmartHomeDis> Items = null;
    private  ArrayList<SmartHomeDevice> DeviceItems = null;
    /**
     * Stored by setRemoteControlKeysList; getView does not read it.
     */
    private SparseArray<ArrayList<String>> mRemoteControlKeysList = null;

    private int                     layoutResourceId;
    private LayoutInflater          vi;
    /**
     * Holds the holder of the row being bound; getView reassigns it on every call.
     */
    private ViewHolder              viewHolder = null;
    private OnActionChooseListener  mOnActionChooseListener;
    
    
    public ListSceneDeviceAdapter(Context context, int layoutResourceId,ArrayList<SmartHomeDis> objects) {
        super(context, layoutResourceId, objects);
        this.layoutResourceId = layoutResourceId;
        mContext = context;
        Items = objects;
        vi = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public ListSceneDeviceAdapter(Context context, int layoutResourceId,ArrayList<SmartHomeDis> objects,ArrayList<SmartHomeDevice> aDevicelist) {
        super(context, layoutResourceId, objects);
        this.layoutResourceId = layoutResourceId;
        mContext = context;
        Items = objects;
        DeviceItems = aDevicelist;
        vi = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public void setRemoteControlKeysList(SparseArray<ArrayList<String>> keysList){
        mRemoteControlKeysList = keysList;
    }

    public void setOnDeviceSwitch( OnActionChooseListener actionChooseListener ){
        mOnActionChooseListener = actionChooseListener;
    }
    
    public void setDeviceList(ArrayList<SmartHomeDevice> aDevicelist)
    {
    	DeviceItems = aDevicelist;
    }
    

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        final SmartHomeDis dis = Items.get(position);
        // Both lists are indexed by the same position, so DeviceItems must be non-null and cover
        // this position.
        final SmartHomeDevice device = DeviceItems.get(position);

        if (convertView == null) {
            LayoutInflater inflater = LayoutInflater.from(mContext);
            convertView = inflater.inflate(R.layout.row_scene_device_card, null);
            viewHolder = new ViewHolder();
            viewHolder.deviceIcon = (ImageView) convertView.findViewById(R.id.img_icon_device);
            viewHolder.deviceName = (TextView) convertView.findViewById(R.id.item_scene_device_name);
            viewHolder.spinner = (Spinner) convertView.findViewById(R.id.scene_device_spinner);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        if(device != null){
            ArrayList<String> aList =new ArrayList<String>(); 
            String[] aArray = device.getActionItem(mContext);
            // A growable copy is needed so the ignore entry can be added. The action array must
            // hold at least one entry, because its last one is read next.
            aList = new ArrayList<String>(Arrays.asList(aArray));
            // make sure the last entry is the "ignore" choice
            String end = (String)aList.get(aList.size()-1);
            if (!end.equals(mContext.getResources().getString(R.string.ignore)))
            {
            	aList.add(mContext.getResources().getString(R.string.ignore));
            }

            ArrayAdapter<String> adp = new ArrayAdapter<String>(mContext, android.R.layout.simple_spinner_item, aList);

            viewHolder.spinner.setAdapter(adp);
            
            viewHolder.deviceName.setText(device.getName());

            Bitmap icon = device.getSmallIcon(mContext);
            viewHolder.deviceIcon.setImageBitmap( icon );

            dis.getControlParams();
            // Selection index. A new entry (id -1) gets the ignore item; otherwise it gets the
            // item matching the entry's control params. Example: actions On and Off give the list
            // On, Off, Ignore. A stored status of 1 selects Off whatever the params say, and a
            // result of -1 selects Ignore at index 2.
            int cs = -1; 

            if (dis.getId() == -1)
            {
                // getCount already reflects the new list, because setAdapter was just called.
                cs = (viewHolder.spinner.getCount() - 1);
            }
            else
            {
                cs = device.getCheckedItemByAction ( dis.getControlParams() );
            }
            	
            // Any stored status other than -2, including -1, replaces the index worked out above.
            if (device.getCPStatus() != -2)
            {
            	cs = device.getCPStatus();
            }
            
            // Equals aList.size(), the count of the adapter just set.
            int max = viewHolder.spinner.getCount();
            if (cs == -1)
            {
            	cs = max - 1; // for ignore item.
            }
            
            // An index past the last item falls back to the first item.
            if ( cs>=aList.size() ){
                viewHolder.spinner.setSelection(0);
            }
            else{
                viewHolder.spinner.setSelection( cs );
            }

            // Captured so the listener compares against this row's item count.
            final int size = max;
            // A new listener is set on each bind. Spinner can also call onItemSelected for the
            // selection made above, so the current choice may be reported again without a user
            // pick.
            viewHolder.spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){
                
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int pos, long arg3) {
                    // Gives the selected item's view the device id.
                    view.setId(device.getId());
                    // selecting the ignore item is reported as -1
                    if( pos == (size - 1) ){
                        pos = -1;
                    }
                    // Storing the pick on the device lets the next bind of this row restore it
                    // through getCPStatus.
                    device.setCPStatus(pos);
                    // For the ignore item the converter receives -1.
                    ControlParams cp = device.selectedToControlParam( pos );
                    if (mOnActionChooseListener != null){
                    	mOnActionChooseListener.onClick(device.getId(), cp);
                	}
                }

                @Override
                public void onNothingSelected(AdapterView<?> arg0) {
                }
            });

        }



        return convertView;
    }

    static class ViewHolder {
        public ImageView    deviceIcon;
        public TextView     deviceName;

        public Spinner spinner;
    }
    
    /**
     * Callback for a spinner pick, with the device id and the ControlParams built for the chosen
     * item.
     */
    public static abstract class OnActionChooseListener{
    	public abstract void onClick(int deviceId, ControlParams controlParams);
    }
}
