/*
 * Pairs a SmartHomeDevice with the bMoved flag given by whoever builds the result.
 */
package com.teltario.zhenaudi.adapter;

import com.teltario.zhenaudi.datastore.SmartHomeDevice;

public class MoveDeviceResult
{
    public SmartHomeDevice device;
    public boolean bMoved;
    
    public MoveDeviceResult(SmartHomeDevice aDevice, boolean bFlag)
    {
        device = aDevice;
        bMoved = bFlag;
    }
}
