/*
 * Single-method callback interface whose click handler receives an array of boolean checked
 * values.
 */
package com.teltario.zhenaudi.dialog;

public interface OnRepeatClickListener {
	
	  public void onClick(boolean checkvalue[]);

}
