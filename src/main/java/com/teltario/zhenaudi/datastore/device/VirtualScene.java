/*
 * Lets a scene appear as a device entry that actions can run. getScene() parses a scene id from
 * the inherited control params' command id, then looks the scene up. The name, place and bitmap
 * icons come from that scene and fall back to the base device when none resolves. Controlling the
 * entry builds params whose command id comes from getSceneValue(). It has no property layout,
 * switch setup or trigger events, and it is offered only as an action target.
 */
package com.teltario.zhenaudi.datastore.device;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;

import com.teltario.zhenaudi.R;
import com.teltario.zhenaudi.adapter.GeneralItem;
import com.teltario.zhenaudi.common.HG100Define;
import com.teltario.zhenaudi.component.ImageSwitch;
import com.teltario.zhenaudi.datastore.DeviceIcon;
import com.teltario.zhenaudi.datastore.RemoteDatastore;
import com.teltario.zhenaudi.datastore.SmartHomeDevice;
import com.teltario.zhenaudi.datastore.SmartHomePlace;
import com.teltario.zhenaudi.datastore.SmartHomeScene;

import java.util.ArrayList;

public class VirtualScene extends SmartHomeDevice {
	
    /**
     * When non-null, getScene() returns this instead of looking the scene up.
     */
    private SmartHomeScene mScene = null;
    
    public VirtualScene( int id, 
            String name, 
            int typeId, 
            int clsId, 
            int manId, 
            long modifyTime, 
            long renameTime, 
            long relocateTime, 
            long replaceTime,
            long delTime, 
            int placeId )
    {
        // Passes 0 for the fired time and fired value, so a scene entry never starts with fired
        // state.
        super(id,name,typeId,clsId,manId,modifyTime,renameTime,relocateTime,replaceTime,delTime,placeId,0,0);
    }
    
    @Override
    public SmartHomePlace getPlace() {
        // The place follows the scene's place id; the stored place is used only when no scene can be resolved.
        SmartHomeScene scene = getScene();
        if (scene == null) {
            return super.getPlace();
        }
        int placeId = scene.getPlaceId();
        // Looks the place up by the scene's own place id, so moving the scene moves this entry
        // without changing its stored place id.
        return Datastore.getPlacesById(placeId);
    }
    
    @Override
    public String getName(){
        // Renaming the scene renames this entry, because the scene's name wins whenever a scene
        // resolves.
        SmartHomeScene scene = getScene();
        if (scene != null) {
            return scene.getName();
        }
        else {
            return super.getName();
        }
    }
    
    @Override
    public DeviceIcon getDeviceIcon() {
        
        // Both drawable triples are the same scene drawables, so unlike the bitmap getters this
        // does not depend on which scene resolves.
        return new DeviceIcon(R.drawable.scene_default_normal,R.drawable.scene_default_small,R.drawable.scene_default_large,
        					  R.drawable.scene_default_normal,R.drawable.scene_default_small,R.drawable.scene_default_large,
                              R.color.device_off_bg,R.color.device_on_bg);
    }
    
    @Override
    public ArrayList<GeneralItem> getPropertyLayout(Context context)
    {
        return null;
    }
    
    @Override
    public void initControllerParam(Activity activity,ImageSwitch imageSwitch) 
    {
    }
    
    @Override
    public ControlParams generateCtrlParam(int value) 
    {
        ControlParams ctrlParam = new ControlParams();
        ctrlParam.payload = "";
        // The value argument plays no part. Every call carries getSceneValue() as a decimal
        // command id with cluster "0" and an empty payload, so any switch value runs the same
        // scene.
        ctrlParam.cluster_id = "0";
        ctrlParam.command_id = Integer.toString(getSceneValue());
        return ctrlParam;
    }
    
    @Override
    public ControlParams selectedToControlParam(int index)
    {
        // Every index yields the same params as generateCtrlParam.
        return generateCtrlParam(0);
    }
    
    @Override
    public ValueParams selectedToValueParam(int index)
    {
        return null;
    }
    
    @Override
    public int getValueFromAttr()
    {
        return 0;
    }
    
    //Object display
    @Override
    public Bitmap getSmallIcon(Context activity)
    {
        // Each icon getter resolves the scene again and delegates to it, so callers must handle a
        // null bitmap when no scene resolves.
        SmartHomeScene scene = getScene();
        if (scene != null) {
            return scene.getSmallIcon(activity);
        }
        else{
            return null;
        }
    }
    
    @Override
    public Bitmap getMiddleIcon(Context activity)
    {
        SmartHomeScene scene = getScene();
        if (scene != null) {
            return scene.getMiddleIcon(activity);
        }
        else{
            return null;
        }
    }
    
    @Override
    public Bitmap getNormalIcon(Context activity)
    {
        SmartHomeScene scene = getScene();
        if (scene != null) {
            return scene.getNormalIcon(activity);
        }
        else{
            return null;
        }
    }
    
    @Override
    public Bitmap getLargeIcon(Context activity)
    {
        SmartHomeScene scene = getScene();
        if (scene != null) {
            return scene.getLargelIcon(activity);
        }
        else{
            return null;
        }
    }
    
    private SmartHomeScene getScene()
    {
        // Without control params there is no scene id, so null is returned.
        if (this.mControlParams != null) {
            // The id is parsed before mScene is checked. A command id that is not a decimal
            // integer throws NumberFormatException even when mScene is set. Example: command id
            // "12" gives scene id 12.
            int sceneId = Integer.valueOf(this.mControlParams.command_id);
            
            if ( mScene != null) {
                return mScene;
            }
            else{
                // The lookup runs on each call and its result is not kept in mScene. A scene that
                // disappears from the remote datastore therefore makes the getters fall back on
                // the next call.
                SmartHomeScene scene = RemoteDatastore.get().getSceneById(sceneId);
                if (scene != null) {
                    return scene;
                }
            }
        }
        return null;
    }
    
    @Override
    public Bitmap makeIcon(Context activity,int size,HG100Define.ICON_TYPE type)
    {
        SmartHomeScene scene = getScene();
        if (scene != null) {
            return scene.makeIcon(activity, size, type);
        }
        // With no scene, the base device builds the icon.
        return super.makeIcon(activity, size, type);
    }

    @Override
    public HomeActionDisplay displayAction(Context context,ControlParams mCtrlParam) {
        // The action row is fixed, non-editable "execute" text, and the passed params are not
        // read.
        HomeActionDisplay homeActionDisplay = new HomeActionDisplay();
        Resources res = context.getResources();   
        
        homeActionDisplay.condition1_editable = false;
        homeActionDisplay.condition1 = res.getString(R.string.execute);

        return homeActionDisplay;
    }

    @Override
    protected String triggerEvent(int item) {
        return null;
    }

    @Override
    protected int getCheckedItemFromEvent(String event) {
        return 0;
    }

    @Override
    public int getCheckedItemByAction(ControlParams ctrlParam) {
        return 0;
    }

    /**
     * A scene can be run by an action but never triggers one.
     */
    @Override
    public boolean forActionSource() {
        return false;
    }
    
    @Override
    public boolean forActionTarget() {
        return true;
    }
}
