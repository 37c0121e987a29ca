/*
 * Click callbacks for a device, a sensor id and a scene. ListSceneAdapter calls onSceneDidClick,
 * and calls onSensorClick with scene ids.
 */
package com.teltario.zhenaudi.adapter;

import com.teltario.zhenaudi.datastore.SmartHomeDevice;
import com.teltario.zhenaudi.datastore.SmartHomeScene;

public interface OnSensorClickListener
{
    public void onDeviceDidClick(SmartHomeDevice device);

    public void onSensorClick(int sensorId);

    public void onSceneDidClick(SmartHomeScene scene);
}
