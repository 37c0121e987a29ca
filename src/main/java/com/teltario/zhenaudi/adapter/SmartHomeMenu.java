/*
 * Holds one smart-home menu entry as its id, its title text and its icon resource id.
 */
package com.teltario.zhenaudi.adapter;

public class SmartHomeMenu
{
	public int mIconId;
	public String mTitle;
	public int mId;

	public SmartHomeMenu(int id, String title, int iconId)
	{
		mIconId = iconId;
		mTitle = title;
		mId = id;
	}
}
