/*
 * Holds one scene history record as string fields, each defaulting to empty.
 */
package com.teltario.zhenaudi.common;

public class HisInfo {
	public String hisId = "";
	public String sceneId = "";
	public String homeactionId = "";
	public String statu = "";
	public String modifiedDate = "";
}
