package com.teltario.zhenaudi.gateway;

/**
 * The listener interface for receiving onConnectStatus events.
 * The class that is interested in processing a onConnectStatus
 * event implements this interface. Using the setOnConnectStatusListener method.
 */
public interface OnConnectStatusListener {

	/**
	 * Is called if connect status is changed. user can check the new different status.
	 * @param status Mapping by ConnectStatus
	 */
	public void onConnectStatusChanged(int status);
}
