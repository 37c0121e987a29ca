/*
 * Binds SmartHomeDevice entries to card rows that hold an on/off switch, a name, a place label and
 * a drawer icon, and routes user actions on those rows to listeners set by the host. On every
 * bind, each row's child views take the device's id as their view id. The click handlers are
 * attached only when a row is first inflated and read that id back at click time, so a recycled
 * row reports whichever device it currently shows. Name, place and drawer clicks look the device
 * up through RemoteDatastore by that id. The drawer opens a popup menu, and the chosen item goes
 * to the menu listener together with the device.
 */
package com.teltario.zhenaudi.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.teltario.zhenaudi.R;
import com.teltario.zhenaudi.component.ImageSwitch;
import com.teltario.zhenaudi.component.ZenCompoundButton;
import com.teltario.zhenaudi.datastore.RemoteDatastore;
import com.teltario.zhenaudi.datastore.SmartHomeDevice;

import java.util.ArrayList;

public class DeviceAdapter extends ArrayAdapter<SmartHomeDevice> {

    private int layoutResourceId;
    private ArrayList<SmartHomeDevice> data = null;
    private LayoutInflater inflater;
    private Activity mActivity;
    private OnDeviceSwitchListener mOnDeviceSwitchListener;
    private OnSensorClickListener mOnSensorClickListener;
    private OnMenuItemListener mOnMenuItemListener;
    private OnSensorClickListener mOnNameClickListener;
    /**
     * When true, the drawer menu hides its delete entry; only the four-argument constructor sets
     * it, otherwise it stays false.
     */
    private boolean m_bDevicesInPlace = false;
    /**
     * Holds the most recently opened drawer menu; each drawer click replaces it with a new
     * PopupMenu.
     */
    private PopupMenu mPopMenu;

    public DeviceAdapter(Activity act, int layoutResourceId,
            ArrayList<SmartHomeDevice> data) {
        super(act, layoutResourceId, data);

        this.mActivity = act;
        this.layoutResourceId = layoutResourceId;
        this.data = data;
        this.inflater = LayoutInflater.from(act);
    }

    public DeviceAdapter(Activity act, int layoutResourceId,
            ArrayList<SmartHomeDevice> data, boolean bDevicesInPlace) {
        super(act, layoutResourceId, data);

        this.mActivity = act;
        this.layoutResourceId = layoutResourceId;
        this.data = data;
        this.inflater = LayoutInflater.from(act);
        this.m_bDevicesInPlace = bDevicesInPlace;
    }

    public void setOnDeviceSwitch(OnDeviceSwitchListener l) {
        mOnDeviceSwitchListener = l;
    }

    public void setOnSensorClickListener(OnSensorClickListener l) {
        mOnSensorClickListener = l;
    }

    protected void onItemDidClick(SmartHomeDevice device) {
        if (mOnSensorClickListener != null) {
            mOnSensorClickListener.onDeviceDidClick(device);
        }
    }

    /**
     * Receives the switch view's id, which getView sets to the device id, and passes it on as the
     * listener's position argument.
     */
    protected void onItemDidClick(int pos, boolean on_off) {
        if (mOnDeviceSwitchListener != null) {
            mOnDeviceSwitchListener.onDeviceDidSwitch(pos, on_off);
        }
    }

    public void setOnMenuItemListener(OnMenuItemListener l) {
        mOnMenuItemListener = l;
    }

    protected void onAdapterMenuItemClick(SmartHomeDevice device, int itemId) {
        if (mOnMenuItemListener != null) {
            mOnMenuItemListener.onMenuItemClick(device, itemId);
        }
    }

    public void setOnNameClickListener(OnSensorClickListener l) {
        mOnNameClickListener = l;
    }

    protected void onNameClick(SmartHomeDevice device) {
        if (mOnNameClickListener != null) {
            mOnNameClickListener.onDeviceDidClick(device);
        }
    }

    /**
     * Builds a fresh menu from menu_list_device_card, anchored to the clicked drawer view, and
     * sends the chosen item's id with the device to onAdapterMenuItemClick.
     */
    protected void onDrawerClick(View v, final SmartHomeDevice device) {
        mPopMenu = new PopupMenu(mActivity, v);
        MenuInflater flater = mPopMenu.getMenuInflater();
        flater.inflate(R.menu.menu_list_device_card, mPopMenu.getMenu());
        MenuItem menuItem = mPopMenu.getMenu().findItem(
                R.id.deviceMenu_delete);

        if (!m_bDevicesInPlace) {
            menuItem.setVisible(true);
        } else { // do not show delete item if I am in "In My Place" folder
            menuItem.setVisible(false);
        }

        mPopMenu.show();
        mPopMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {

            @Override
            public boolean onMenuItemClick(MenuItem item) {
                int itemId = item.getItemId();
                onAdapterMenuItemClick(device, itemId);
                // Returning true marks the selection as handled by this listener.
                return true;
            }
        });
    }

    /**
     * Caches a row's child views in its tag, so a recycled row is rebound without findViewById
     * lookups.
     */
    static class ViewHolder {
        ImageSwitch imageSwitch;
        TextView type;
        TextView place;
        ImageView drawer;
        SmartHomeDevice device;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;
        ViewHolder holder = null;

        if (row == null) {
            row = inflater.inflate(layoutResourceId, parent, false);

            holder = new ViewHolder();
            holder.imageSwitch = (ImageSwitch) row.findViewById(R.id.grid_switch_big);
            holder.type = (TextView) row.findViewById(R.id.grid_type);
            holder.place = (TextView) row.findViewById(R.id.grid_place);
            holder.drawer = (ImageView) row.findViewById(R.id.grid_drawer);

            row.setTag(holder);

            // Listeners are attached once per inflated row and read view ids when the event fires
            // rather than capturing a position, because the row may later be rebound to another
            // device.
            holder.imageSwitch
                    .setOnCheckedChangeListener(new ZenCompoundButton.OnCheckedChangeListener() {

                        @Override
                        public void onCheckedChanged(ZenCompoundButton buttonView,
                                boolean isChecked) {
                            int pos = buttonView.getId();
                            onItemDidClick(pos, isChecked);
                        }
                    });

            // Forwards only the start and end of a switch gesture; the intermediate OnSwitch
            // position is ignored.
            holder.imageSwitch.setOnSwitchListener(new ImageSwitch.OnSwitchListener() {
                
                @Override
                public void OnSwitch(float x) {
                }
                
                @Override
                public void onStartSwitch() {
                    mOnDeviceSwitchListener.onDeviceStartSwitch();
                }
                
                @Override
                public void onEndSwitch() {
                    mOnDeviceSwitchListener.onDeviceEndSwitch();
                }
            });
            
            
            holder.drawer.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    int pos = v.getId();
                    // The id here is the device id set during the last bind, so the device comes
                    // from the datastore rather than from this adapter's list.
                    SmartHomeDevice device = RemoteDatastore.get().getDeviceById(pos);
                    onDrawerClick(v, device);
                }
            });

            holder.type.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    int pos = v.getId();
                    SmartHomeDevice device = RemoteDatastore.get().getDeviceById(pos);
                    onNameClick(device);
                }
            });

            holder.place.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    int pos = v.getId();
                    SmartHomeDevice device = RemoteDatastore.get().getDeviceById(pos);
                    onNameClick(device);
                }
            });

        } else {
            holder = (ViewHolder) row.getTag();
        }
        // These steps run for both new and recycled rows; giving every clickable child the device
        // id is what the handlers above rely on to find the device.
        SmartHomeDevice device = data.get(position);
        int id = device.getId();
        holder.imageSwitch.setId(id);
        holder.drawer.setId(id);
        holder.type.setId(id);
        holder.place.setId(id);

        // A null place name falls back to the Uncategory string.
        String strPlace = device.getPlace().getName(mActivity);
        if (strPlace == null) {
            holder.place.setText(mActivity.getString(R.string.Uncategory));
        } else {
            holder.place.setText(strPlace);
        }
        // Hands the switch to the device, which configures it for that device on every bind.
        device.initControllerParam(mActivity, holder.imageSwitch);
        holder.type.setText(device.getName());
        return row;
    }

    /**
     * Every row reports enabled, so all rows accept selection.
     */
    @Override
    public boolean isEnabled(int position) {
        return true;
    }
}
