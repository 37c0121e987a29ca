package com.teltario.zhenaudi.gateway;

/**
 * The Gateway Object, define the basic attribute of Gateway
 */
public class GatewayInfo {
	/** The name of Gateway Object. */
	public String name = "";
	
	/** The key of Gateway Object. */
	public String key = "";
	
	/** The addr of Gateway Object. */
	public String ip = null; 
	
	/** If Gateway Object Password is protected. */
	public boolean IsNeedPwd = false;
}
