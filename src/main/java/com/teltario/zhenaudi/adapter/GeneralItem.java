/*
 * Holds the data for one row of GeneralAdapter: which widget the row shows, the id reported to
 * listeners, display texts and icon, switch state and seek bar range and drawable. The TYPE_
 * constants are the view-type numbers the adapter maps each operator to.
 */
package com.teltario.zhenaudi.adapter;

import android.graphics.Bitmap;

public class GeneralItem {
    public enum OperatorType {
        Switch, Arrow, Title, None, Identify, SwitchCB, Seekbar, TitleSmall
    }

    /**
     * Types run from 0 to 7 with TOTAL_TYPE 8; a ListView needs every view type below the count,
     * so a new operator needs a new constant and a larger TOTAL_TYPE.
     */
    public static final int TYPE_ARROR = 0;
    public static final int TYPE_SEEKBAR = 1;
    public static final int TYPE_SWITCH = 2;
    public static final int TYPE_SWITCHCB = 3;
    public static final int TYPE_TITLE = 4;
    public static final int TYPE_NONE = 5;
    public static final int TYPE_IDENTIFY = 6;
    public static final int TYPE_TITLE_SMALL = 7;
    public static final int TOTAL_TYPE = 8;

    /**
     * Package-private so the adapter reads it directly; an id of 2000 makes the adapter treat the
     * item as a TaiseiaItem.
     */
    int id;
    public String title;
    public String subTitle;
    public String message;
    public Bitmap icon;
    public OperatorType operator = OperatorType.None;
    public boolean bEnabled = true;
    public boolean bSwitchChecked;

    public int maxSeek;
    public int curSeek;
    /**
     * -1 means no custom progress drawable; the adapter then keeps the layout's default.
     */
    public int bgResIdSeek = -1;

    public GeneralItem(OperatorType operator, int id, Bitmap icon, String title, String subTitle,
            String message, boolean bChecked) {
        this.operator = operator;
        this.id = id;
        this.icon = icon;
        this.title = title;
        this.subTitle = subTitle;
        this.message = message;
        this.bSwitchChecked = bChecked;
    }

    public GeneralItem(int id, String title, String message, OperatorType OT) {
        super();
        this.id = id;
        this.title = title;
        this.message = message;
        this.operator = OT;
    }

    public GeneralItem(int id, String title, OperatorType OT) {
        super();
        this.id = id;
        this.title = title;
        this.operator = OT;
    }

    public GeneralItem() {
    }

    /**
     * Pass -1 as resId to keep the seek bar's default drawable.
     */
    public GeneralItem(int id, String title, int curSeek, int maxSeek, int resId, OperatorType OT) {
        super();
        this.id = id;
        this.title = title;
        this.curSeek = curSeek;
        this.maxSeek = maxSeek;
        this.bgResIdSeek = resId;
        this.operator = OT;
    }
}
