package com.teltario.zhenaudi.common;

/**
 * Plain holder for network settings, and all fields default to an empty string.
 */
public class EthernetInfo {
	public String IP = ""; // IP
	public String Gateway = ""; // Gateway
	public String Netmask = ""; // Subnet Mask
	public String Dns1 = ""; // DNS 1
	public String Dns2 = ""; // DNS 2
}
