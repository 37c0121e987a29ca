/*
 * Single-method callback interface whose click handler receives two low/high pairs of int limits.
 */
package com.teltario.zhenaudi.dialog;

public interface OnTHSettingClickListener {

    public void onClick(int temp_low, int temp_high, int hum_low, int hum_high);

}
