package com.teltario.zhenaudi.gateway;

/**
 * This class defines the connect parameters to Home Gateway.
 * 
 */
public class GatewayConnectionParams {

	/** This defines Connection Timeout to Home Gateway. (in milliseconds) **/
	public int connectionTimeout = 6000;
	
	/** This defines Socket Timeout to Home Gateway. (in milliseconds) **/
	public int soTimeout = 15000;
	
	/** This defines the max retry count if re-connect is needed. **/ 
	public int maxRetryCount = 2;
	
	/** This defines if reconnect dialog will be popped when retry. **/
	public boolean popReconnectDialog = true;
	
	/**
	 * Package-private. The field initializers are the defaults: 6 s to connect, 15 s socket
	 * timeout, two retries, and the reconnect dialog shown.
	 */
	GatewayConnectionParams() {
		
	}
	
	/** 
	 * Constructs a GatewayConnectionParams Object. 
	 * @param connectionTimeout The connection timeout.
	 * @param soTimeout The socket timeout.
	 * @param maxRetryCount The max retry count.
	 * @param popReconnectDialog Popup reconnect dialog if any error.
	 */
	GatewayConnectionParams(int connectionTimeout, int soTimeout, int maxRetryCount, boolean popReconnectDialog) {
		// Values are stored as given with no range check, so a zero or negative timeout or retry
		// count passes through unchanged.
		this.connectionTimeout = connectionTimeout;
		this.soTimeout = soTimeout;
		this.maxRetryCount = maxRetryCount;
		this.popReconnectDialog = popReconnectDialog;
	}
}
