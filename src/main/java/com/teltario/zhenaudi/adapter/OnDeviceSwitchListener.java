/*
 * Callbacks for switching a device on or off, or to a percent by device id, plus start and end
 * markers.
 */
package com.teltario.zhenaudi.adapter;

public interface OnDeviceSwitchListener
{
    public void onDeviceSwitch(int deviceId, boolean isOn);
    public void onDeviceDidSwitch(int deviceId, boolean isOn);
    public void onDeviceSwitch(int deviceId, int percent);
    public void onDeviceStartSwitch();
    public void onDeviceEndSwitch();
}
