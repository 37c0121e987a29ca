/*
 * Holds one device command entry of a scene as string fields, each defaulting to empty.
 */
package com.teltario.zhenaudi.common;

public class DeviceInSceneInfo {
	public String DisId = "";
	public String DeviceId = "";
	public String ClusterId = "";
	public String DeviceCmdId = "";
	public String Params = "";
}
