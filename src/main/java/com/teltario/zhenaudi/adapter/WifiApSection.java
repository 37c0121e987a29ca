package com.teltario.zhenaudi.adapter;

/**
 * A section header row of the Wi-Fi list.
 */
public class WifiApSection implements WifiListItem
{
    private CharSequence title;

    public WifiApSection(CharSequence title)
    {
        this.title = title;
    }

    public CharSequence getTitle()
    {
        return title;
    }

    @Override
    public boolean isSection()
    {
        return true;
    }
}
