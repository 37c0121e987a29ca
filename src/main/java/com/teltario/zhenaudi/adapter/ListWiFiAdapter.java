/*
 * Renders a mixed list of WifiListItem entries as one of three row types: section headers, gateway
 * name and IP rows, and access point rows with a signal icon. Each call inflates a fresh view for
 * the item's type rather than reusing convertView, since neighbouring positions can need different
 * layouts. For an access point, the signal strength becomes a level from 0 to 4, and
 * selectSignalDrawable picks the icon, using a separate set of five for the connected network.
 */
package com.teltario.zhenaudi.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.wifi.WifiManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.teltario.zhenaudi.R;

import java.util.ArrayList;

public class ListWiFiAdapter extends ArrayAdapter<WifiListItem> {
    private Context                  mContext = null;
    private ArrayList<WifiListItem>  Items = null;
    /**
     * Highest index within each half of the icon table.
     */
    private final int    MAX_SIGNAL_LEVEL =4;
    /**
     * Ten entries: indices 0 to 4 hold the levels for other access points, and 5 to 9 the same
     * levels for the connected one.
     */
    private static int[] wifiSiginalResourceId = {
    	R.drawable.white_wifi0,
    	R.drawable.white_wifi1,
    	R.drawable.white_wifi2,
    	R.drawable.white_wifi3,
    	R.drawable.white_wifi4, 
    	
    	R.drawable.white_wifi0,
    	R.drawable.white_wifi1,
    	R.drawable.white_wifi2,
    	R.drawable.white_wifi3,
    	R.drawable.white_wifi4,
    };
    
    private LayoutInflater vi;

    public ListWiFiAdapter(Context context, int textViewResourceId, ArrayList<WifiListItem> objects) {
        super(context, textViewResourceId, objects);
        mContext = context;
        Items = objects; 
        vi = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }
    
    @Override
    public View getView(int position, View convertView, ViewGroup parent) 
    {
        WifiListItem o = (WifiListItem)Items.get(position);
        
        // A null item returns convertView as passed, which may itself be null.
        if (o == null)
        {
            return convertView;
        }
            
        if ( o.isSection() ) 
        {
            WifiApSection section = (WifiApSection)o;
            convertView = vi.inflate(R.layout.list_item_section, null);
            // Clearing the click handlers and long-click flag keeps section headers from acting on
            // taps.
            convertView.setOnClickListener(null);
            convertView.setOnLongClickListener(null);
            convertView.setLongClickable(false);
            final TextView sectionView = (TextView) convertView.findViewById(R.id.list_item_section_text);
            sectionView.setText(section.getTitle());
        } 
        else if (o instanceof GatewayDescrptItem)
        {
        	GatewayDescrptItem gateway = (GatewayDescrptItem)o;
        	convertView = vi.inflate(R.layout.row_gateway_info, null);
        	final TextView name = (TextView) convertView.findViewById(R.id.row_gateway_name);
        	final TextView ip = (TextView) convertView.findViewById(R.id.row_gateway_ip);
        	name.setText(gateway.gatewayName);
        	ip.setText(gateway.gatewayIP);
        	
        }
        else 
        {
            // Any item that is neither a section nor a gateway is cast to WifiApStateItem.
            WifiApStateItem data = (WifiApStateItem)o;
            convertView = vi.inflate(R.layout.row_wifi_ap, null);
            final TextView name = (TextView) convertView.findViewById(R.id.wifi_connection_ap_name);
            final ImageView iView = (ImageView) convertView.findViewById(R.id.wifi_connection_ap_signal_level); 
            
            if (name != null) 
            {
                name.setText(data.name);
            }
            
            if (iView != null) 
            {
                // With 5 levels, calculateSignalLevel maps the signal strength to 0 through 4.
                int level = WifiManager.calculateSignalLevel(data.signalStrength, 5);
                iView.setImageDrawable(selectSignalDrawable(level, data.connected));
            }
        }
        return convertView;
    }
        
    private Drawable selectSignalDrawable(int level, boolean pointout) 
    {
    	
        int secureLevel = 0;
        int pointOutNum = 0;
        
        // the second half of the icon table is used for the connected AP
        if (pointout) pointOutNum = 5;
        
        // Clamps the level to 4 before the offset. Example: level 3 on the connected AP gives
        // index 8, the white_wifi3 entry of the second half. A level of 6 on another AP gives
        // index 4.
        if (level > MAX_SIGNAL_LEVEL){
            secureLevel = MAX_SIGNAL_LEVEL + pointOutNum;
        } 
        else {
        	secureLevel = level + pointOutNum;
        }
        return this.mContext.getResources().getDrawable( wifiSiginalResourceId[ secureLevel ] );
    }

}
