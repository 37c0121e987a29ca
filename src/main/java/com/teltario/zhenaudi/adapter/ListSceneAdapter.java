/*
 * Binds SmartHomeScene items to scene card rows that show the scene name, a photo scaled to the
 * screen width, a trigger button and a detail area. Each bind sets the ids of the image, the
 * detail layout and the trigger button to the scene id, and the click handlers read that id back.
 * The trigger button looks the scene up in RemoteDatastore and reports it through onSceneClick.
 * The detail area passes the bare id to the image-click listener's onSensorClick. onDrawerClick
 * shows a popup of scene actions and sends the chosen item, with its scene, to the
 * OnMenuItemListener. A callback with no listener set is dropped.
 */
package com.teltario.zhenaudi.adapter;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.teltario.zhenaudi.R;
import com.teltario.zhenaudi.datastore.RemoteDatastore;
import com.teltario.zhenaudi.datastore.SmartHomeScene;

import java.util.ArrayList;

public class ListSceneAdapter extends ArrayAdapter<SmartHomeScene>{
    /**
     * An Activity rather than a plain Context, because getView uses its window manager to measure
     * the display.
     */
    private Activity mContext = null;
    private ArrayList<SmartHomeScene> Items;
    /**
     * Gets onSceneDidClick when a trigger button is pressed.
     */
    private OnSensorClickListener mOnSceneClickListener;
    /**
     * Gets onSensorClick with the scene id when a detail area is tapped.
     */
    private OnSensorClickListener mOnSceneImageClickListener;

    private  PopupMenu mPopMenu;
    private  OnMenuItemListener mOnMenuItemListener;
    /**
     * Set by setOnImageMenuClickListener and called with onSceneDidClick from onImageMenuClick.
     */
    private  OnSensorClickListener mOnMenuClickListener;

    public ListSceneAdapter(Activity context, int layoutResourceId, ArrayList<SmartHomeScene> objects) {
        super(context, layoutResourceId, objects);
        this.mContext = context;
        Items = objects;
    }

    public void setOnSceneClickListener(OnSensorClickListener scl)
    {
        mOnSceneClickListener = scl;
    }

    protected void onSceneClick(SmartHomeScene scene)
    {
        if (mOnSceneClickListener == null) {
            return;
        }
        mOnSceneClickListener.onSceneDidClick(scene);
    }

    public void setOnImageMenuClickListener(OnSensorClickListener omcl)
    {
        mOnMenuClickListener = omcl;
    }

    protected void onImageMenuClick(SmartHomeScene scene)
    {
        if (mOnMenuClickListener == null) {
            return;
        }
        mOnMenuClickListener.onSceneDidClick(scene);
    }

    public void setOnMenuItemListener(OnMenuItemListener onMenuItemListener)
    {
        mOnMenuItemListener = onMenuItemListener;
    }
    
    public void setOnSceneImageClickListener(OnSensorClickListener omcl)
    {
    	mOnSceneImageClickListener = omcl;
    }

    protected void onAdapterMenuItemClick(SmartHomeScene scene, int itemId)
    {
        if (mOnMenuItemListener == null)
        {
            return;
        }

        mOnMenuItemListener.onMenuItemClick(scene, itemId);
    }

    /**
     * Public so callers can open the scene menu on any anchor view. Each call builds a new popup,
     * and the picked item reaches onAdapterMenuItemClick with the captured scene.
     */
    public void onDrawerClick(View v, final SmartHomeScene scene) {
        mPopMenu = new PopupMenu(mContext, v);
        MenuInflater menuInflater = mPopMenu.getMenuInflater();
        menuInflater.inflate(R.menu.menu_list_scene_card, mPopMenu.getMenu());
        mPopMenu.show();

        // Attaching the listener after show still catches every pick, because item clicks arrive
        // as later UI events on the same thread.
        mPopMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                int menuItemId = item.getItemId();
                onAdapterMenuItemClick(scene, menuItemId);
                return true;
            }
        });
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        ViewHolder holder = null;
        View row = convertView;

        // Only new rows get a holder and a trigger listener. The listener reads the scene from the
        // button id, so a recycled row needs no new one.
        if (row == null) {
            LayoutInflater inflater = LayoutInflater.from(mContext);
            row = inflater.inflate(R.layout.row_scene_card, null);
            holder = new ViewHolder();
            holder.sceneName = (TextView) row.findViewById(R.id.item_scene_name);
            holder.sceneImage = (ImageView) row.findViewById(R.id.img_photo_scene);
            holder.sceneDetailLayout = (LinearLayout) row.findViewById(R.id.lnl_drag);
            holder.triggerButton = (ImageButton) row.findViewById(R.id.btn_trigger);
            holder.triggerButton.setBottom(-20);
            
            // the button's id is set to the scene id below
            holder.triggerButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Looks the scene up by id in RemoteDatastore, not in Items; an id with no
                    // match there does nothing.
                    SmartHomeScene scene = RemoteDatastore.get().getSceneById(view.getId());
                    if(scene!=null){
                        onSceneClick(scene);
                    }
                }
            });
            
            row.setTag(holder);
        } else {
            holder = (ViewHolder) row.getTag();
        }

        final SmartHomeScene scene = Items.get(position);
        // A null item leaves the row's views as they were.
        if(scene != null){
            holder.sceneName.setText(scene.getName());
            // Ids are rewritten on every bind, so a recycled row reports the scene it now shows.
            holder.sceneImage.setId(scene.getId());
            holder.sceneDetailLayout.setId(scene.getId());
            holder.triggerButton.setId(scene.getId());

            Bitmap photo = scene.getPhoto(mContext);

            if(photo != null){
                // scale the photo to the screen width, keeping its aspect ratio
                Display display = mContext.getWindowManager().getDefaultDisplay();
                Point size = new Point();
                display.getSize(size);
                int screenWidth = size.x;

                // Example: a 1080-pixel-wide screen and a 540x360 photo give a ratio of 2.0 and a
                // 1080x720 bitmap.
                float ratio = (float)screenWidth / (float)photo.getWidth();
                int newWidth = screenWidth;
                int newHeight = (int)( (photo.getHeight()) * ratio );

                // Passing false turns off bilinear filtering when scaling.
                Bitmap newBitmap = Bitmap.createScaledBitmap(photo, newWidth, newHeight, false);

                holder.sceneImage.setImageBitmap(newBitmap);
            } else {
                holder.sceneImage.setImageResource(R.drawable.scene_default);
            }
            
            // A new listener is set on each bind; it reports the id of the clicked view, which is
            // the scene id set above.
            holder.sceneDetailLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                	if (mOnSceneImageClickListener != null)
                	{
                		mOnSceneImageClickListener.onSensorClick(view.getId());
                	}
                }
            });
        }

        return row;
    }

    /**
     * Caches the card's views in the row tag so recycled rows skip the lookups.
     */
    static class ViewHolder {
        TextView sceneName;
        ImageView sceneImage;
        LinearLayout sceneDetailLayout;
        ImageView imgMenu;
        ImageButton triggerButton;
    }
}
