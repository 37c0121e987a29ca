/*
 * Plain holder of a box's identity, build and minimum-version fields, with defaults for a box that
 * has not been described yet.
 */
package com.teltario.zhenaudi.common;

public class BoxInfo {
	public String UUID = "";
	public String BoxDisplayName = "";
	public String BoxSerialNumber = "";
	public String BoxBuildNumber = "";
	public String AppMinVer = "3";
	public String GatewayMinVer = "0";
	public int NeedPwd = 2;//0,1,2:false,true,unknow
	public int MiracastEnable = 2;//0,1,2:false,true,unknow
	public boolean LedBlueStatus = false;
}
