/*
 * Extends GeneralItem with a service id, which is -1 unless a constructor sets it. The
 * constructors cover a seek-bar row, a plain row, a message row and an icon and switch row. Each
 * one calls a superclass constructor, assigns the shared fields itself and then records the
 * service id.
 */
package com.teltario.zhenaudi.adapter;

import android.graphics.Bitmap;

public class TaiseiaItem extends GeneralItem
{
	public int mServiceId = -1;
	
	public TaiseiaItem()
	{
		super();
	}
	
	/**
	 * Seek-bar form: holds the current and maximum seek values and a background resource for the
	 * bar.
	 */
	public TaiseiaItem(int id, String title, int curSeek, int maxSeek, int bgResIdSeek, OperatorType ope, int serviceid)
	{
		super();
		this.id = id;
		this.title = title;
		this.curSeek = curSeek;
		this.maxSeek = maxSeek;
		this.bgResIdSeek = bgResIdSeek;
    	this.operator = ope;
		mServiceId = serviceid;
	}
	
	public TaiseiaItem(int id, String title, OperatorType ope, int serviceid)
	{
		super(id, title, ope);
		this.id = id;
		this.title = title;
    	this.operator = ope;
		mServiceId = serviceid;
	}
	
	public TaiseiaItem(int id, String title, String message, OperatorType ope, int serviceid)
	{
		super();
		this.id = id;
		this.title = title;
		this.message = message;
    	this.operator = ope;
		mServiceId = serviceid;
	}
	
	public TaiseiaItem(OperatorType operator, int id, Bitmap icon, String title, String subTitle, String message, boolean bSwitchChecked, int serviceid)
	{
		super(operator, id, icon, title, subTitle, message, bSwitchChecked);
		this.id = id;
		this.title = title;
		this.subTitle = subTitle;
		this.message = message;
		this.operator = operator;
		this.icon = icon;
		this.bSwitchChecked = bSwitchChecked;
		mServiceId = serviceid;
	}
}
