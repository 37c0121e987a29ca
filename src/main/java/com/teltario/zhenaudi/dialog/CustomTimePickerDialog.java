package com.teltario.zhenaudi.dialog;

import android.app.TimePickerDialog;
import android.content.Context;

/**
 * The time picker of the timer and home action screens.
 */
public class CustomTimePickerDialog extends TimePickerDialog {

    public CustomTimePickerDialog(Context context, OnTimeSetListener listener, int hourOfDay, int minute, boolean is24HourView) {
        super(context, listener, hourOfDay, minute, is24HourView);
    }
}
