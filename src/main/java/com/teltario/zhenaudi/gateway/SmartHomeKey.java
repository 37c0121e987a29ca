/*
 * Plain holder for a p2pID and p2pPWD string pair, with no logic.
 */
package com.teltario.zhenaudi.gateway;

public class SmartHomeKey {
	public String p2pID;
	public String p2pPWD;
}
