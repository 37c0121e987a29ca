package com.teltario.zhenaudi.gateway;

/**
 * 
 * Defines some constants which are used by Gateway module. 
 */
public class GatewayDefs {

	/** This defines the gateway http-resp default connection-timeout.(in milliseconds) **/
	public static final int HTTP_CONNECTION_TIMEOUT = 30 * 1000;
	
	/** This defines gateway http-resp default socket-timeout. (in milliseconds) **/
	public static final int HTTP_SOCKET_TIMEOUT = 30 * 1000;
	
	/** This defines gateway multicast IP address. **/
	public static final String GATEWAY_MULTICAST_IP = "239.255.255.230";
	
	/** This defines gateway multicast port value. **/
	public static final int GATEWAY_MULTICAST_PORT = 8050;
	
	/** The protocol begin for URL, such as "http://" or "https://". */
	public static String HTTP_URL_BEGIN = "http://";
	
	/** This defines integrated httpserver local port value. **/ 
	public static final int HTTP_SERVER_LOCAL_PORT = 8080;
	
	/** This defines if enable https protocol. **/
	public static final boolean ENABLE_HTTPS = false;
	
	/** This defines default root account password. **/
	public static final String DEFAULT_ROOT_PASSWORD = "0000";
}
