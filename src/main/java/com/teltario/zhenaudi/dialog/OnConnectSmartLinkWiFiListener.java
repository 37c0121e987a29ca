/*
 * Single-method callback interface that receives an SSID, password, BSSID and security string in
 * one call.
 */
package com.teltario.zhenaudi.dialog;

public interface OnConnectSmartLinkWiFiListener {

	public void OnConnect(String ssid, String password, String bssid, String security);
}
