/*
 * Holds one scene entry with its device, cluster and command ids, a list of parameter strings and
 * a payload string, all defaulting to empty.
 */
package com.teltario.zhenaudi.common;

import java.util.ArrayList;

public class DisInfo {
	public String disId = "";
	public String sceneId = "";
	public String deviceId = "";
	public String clusterId = "";
	public String deviceCmdId = "";
	public ArrayList<String> Params = new ArrayList<String>();
	public String modifiedDate = "";
	public String payload = "";
}
