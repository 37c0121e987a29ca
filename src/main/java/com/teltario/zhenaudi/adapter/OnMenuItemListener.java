/*
 * Base listener whose menu-item callbacks for places, scenes, devices and sensor ids are all
 * empty, so a subclass overrides only the ones it needs. ListPlaceAdapter calls the place form and
 * ListSceneAdapter the scene form.
 */
package com.teltario.zhenaudi.adapter;

import com.teltario.zhenaudi.datastore.SmartHomeDevice;
import com.teltario.zhenaudi.datastore.SmartHomePlace;
import com.teltario.zhenaudi.datastore.SmartHomeScene;

public class OnMenuItemListener
{
    public void onMenuItemClick(SmartHomePlace source, int itemId)
    {
    }
    
    public void onMenuItemClick(SmartHomeScene source, int itemId)
    {
    }
    
    public void onMenuItemClick(SmartHomeDevice source, int itemId)
    {
    }
    
    public void onMenuItemClick(int sensorId, int itemId)
    {
        
    }
}
