/*
 * Single-method callback interface that receives an SSID, a password and a security string
 * together.
 */
package com.teltario.zhenaudi.dialog;

public interface OnConnectHiddenWiFiListener {
	
	 public void OnConnect(String ssid, String password, String security);

}
