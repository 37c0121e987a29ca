/*
 * Single-method callback interface that hands an account string and a password string to its
 * implementer.
 */
package com.teltario.zhenaudi.dialog;

public interface OnAccountPasswordListener {
	
	  public void OnConnect(String account, String password);

}
