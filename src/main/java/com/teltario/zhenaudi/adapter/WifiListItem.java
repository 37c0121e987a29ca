/*
 * Common type for Wi-Fi list rows, where isSection separates section headers from entries.
 */
package com.teltario.zhenaudi.adapter;

public interface WifiListItem
{
    public boolean isSection();
}
