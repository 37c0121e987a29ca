/*
 * Binds SmartHomePlace items to place card rows that show the place's cached photo, its name, a
 * public or private label, and a menu icon whose click behaviour depends on the root-access flag.
 * getView stores the row position in the menu view's id, and both click handlers read it back to
 * find the place. With root access, a click asks for the privacy change item straight away.
 * Without it, a popup lists the place actions. Every choice ends in onAdapterMenuItemClick, which
 * passes the place and menu item id to the registered OnMenuItemListener.
 */
package com.teltario.zhenaudi.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.teltario.zhenaudi.R;
import com.teltario.zhenaudi.datastore.SmartHomePlace;

import java.util.ArrayList;

public class ListPlaceAdapter extends ArrayAdapter<SmartHomePlace>
{
    private Context                mContext = null;
    private ArrayList<SmartHomePlace>  Items = null;
    /**
     * Holds whatever key SetRootKey receives; no other member here reads it.
     */
    private String                  mRootKey = null;
    /**
     * Read when a row is first inflated to pick its click handler, so rows built before a change
     * keep the handler chosen then; it is also read on every bind to set the icon's look.
     */
    private boolean                 mRootAccess = false;

    private int                     layoutResourceId;
    private LayoutInflater          vi;
    private PopupMenu               mPopMenu;
    private OnMenuItemListener      mOnMenuItemListener;

    public ListPlaceAdapter(Context context, int resource, ArrayList<SmartHomePlace> objects)
    {
        super(context, resource, objects);
        layoutResourceId = resource;
        mContext = context;
        Items = objects;
        vi = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }
    
    public void SetRootKey(String aKey){
        mRootKey = aKey;
    }
    
    public void SetRootAccess(boolean access){
        mRootAccess = access;
    }
    
    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        // The place card layout is used every time, and this local hides the resource passed to
        // the constructor.
        int layoutResourceId = R.layout.row_place_card;
        View row = convertView;
        ViewHolder holder = null;
        SmartHomePlace place = Items.get(position);

        // Only a new row gets a ViewHolder and a click listener; a recycled row gets both back
        // through its tag.
        if (row == null) {
            LayoutInflater inflater = LayoutInflater.from(mContext);
            row = inflater.inflate(layoutResourceId, null);
            holder = new ViewHolder();
            holder.placeIcon = (ImageView) row.findViewById(R.id.imv_icon_place);
            holder.placeName = (TextView) row.findViewById(R.id.item_place_name);
            holder.placePrivacy = (TextView) row.findViewById(R.id.item_place_privacy);
            holder.menu = (ImageView) row.findViewById(R.id.image_menu);

            if(mRootAccess){
                holder.menu.setOnClickListener(new View.OnClickListener() {

                      @Override
                      public void onClick(View v) {
                          onMenuClick(v);
                      }
                  });
            }
            else{
                holder.menu.setOnClickListener(new View.OnClickListener() {

                      @Override
                      public void onClick(View v) {
                          onDrawerClick(v);
                      }
                  });
            }

            row.setTag(holder);
        } 
        else {
           holder = (ViewHolder)row.getTag();
        }
        
        place.getId();
        // Without root access the menu icon is always shown. With root access it becomes the
        // unlock icon and is hidden for public places, so only private places offer the privacy
        // change.
        if( !mRootAccess ){
            holder.menu.setVisibility( View.VISIBLE );
        }
        else{
            holder.menu.setImageResource(R.drawable.unlock_room);
            
            if( place.isPublic() ){
                holder.menu.setVisibility( View.INVISIBLE ); 
            }
            else{
                holder.menu.setVisibility( View.VISIBLE );
            }
        }
        // the menu's id carries the row position for onMenuClick
        holder.menu.setId( position ); 
       
        Bitmap photo = place.getPhotoCatch();
        // A null cached photo clears the icon view.
        if(photo != null){
           holder.photo =  photo;
           setPlacePhoto(holder.placeIcon, photo); 
        }
        else{
           holder.photo = null;
           holder.placeIcon.setImageDrawable(null);
        }
        // The name lookup takes the context, so it can come from resources.
        holder.placeName.setText(place.getName(mContext));

        Resources res = mContext.getResources();
        if( place.isPublic()){
            holder.placePrivacy.setText(res.getString(R.string.public_place));
        }
        else{
            holder.placePrivacy.setText(res.getString(R.string.private_place)); 
        }
        
        return row;
    }

    /**
     * Wraps the bitmap in a BitmapDrawable built with the app resources, so its density follows
     * the display metrics.
     */
    private void setPlacePhoto( ImageView holder, Bitmap photo ){
        BitmapDrawable drawable = new BitmapDrawable(mContext.getResources(), photo);
        holder.setImageDrawable(drawable);
    }

    /**
     * Reads the position that getView stored as the view id and requests the privacy-change item
     * directly, with no menu shown.
     */
    protected void onMenuClick(View v){
        int position = v.getId();
        SmartHomePlace place = Items.get(position);
        onAdapterMenuItemClick(place, R.id.placeMenu_changePrivacy);
    }
    
    
    /**
     * The place menu (rename, photo, privacy, delete) of the row whose position getView stored in
     * the menu view's id.
     */
    protected void onDrawerClick(View v){
        final SmartHomePlace place = Items.get(v.getId());
        // A new popup is built on each click and kept in mPopMenu; its listener captures the place
        // found at click time.
        mPopMenu = new PopupMenu(mContext, v);
        mPopMenu.getMenuInflater().inflate(R.menu.menu_list_place, mPopMenu.getMenu());
        mPopMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                onAdapterMenuItemClick(place, item.getItemId());
                // Returning true tells PopupMenu the item click has been handled.
                return true;
            }
        });
        mPopMenu.show();
    }

    public void setOnMenuItemListener(OnMenuItemListener onMenuItemListener)
    {
        mOnMenuItemListener = onMenuItemListener;
    }
    
    /**
     * With no listener registered, the click is dropped.
     */
    protected void onAdapterMenuItemClick(SmartHomePlace place, int itemId)
    {
        if (mOnMenuItemListener == null)
        {
            return;
        }
        
        mOnMenuItemListener.onMenuItemClick(place, itemId);
    }
    
    /**
     * Caches a row's views in its tag so a recycled row skips findViewById; photo keeps the bitmap
     * last bound to the row, or null.
     */
    static class ViewHolder {
        public ImageView    placeIcon;
        public TextView     placeName;
        public TextView     placePrivacy;
        public ImageView    menu;
        public Bitmap       photo;
    }
}
