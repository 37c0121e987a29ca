/*
 * A non-section Wi-Fi list entry that holds an access point's name, signal level and connection
 * flag. The no-argument form starts with no name, level 0 and disconnected.
 */
package com.teltario.zhenaudi.adapter;

public class WifiApStateItem implements WifiListItem
{
    public String name;
    public int signalStrength;
    public boolean connected;

    public WifiApStateItem()
    {
        name = null;
        signalStrength = 0;
        connected = false;
    }

    public WifiApStateItem(String name, int level, boolean connected)
    {
        this.name = name;
        signalStrength = level;
        this.connected = connected;
    }

    @Override
    public boolean isSection()
    {
        return false;
    }
}
