/*
 * Holds one trigger-to-target home action rule as strings and builds the payload to send to its
 * target.
 */
package com.teltario.zhenaudi.common;

import java.util.ArrayList;

public class HomeActionInfo {
	public String homeActionId = "";
	public String sourceDeviceId = "";
	public String sourceClusterId = "";
	public String sourceAttrId = "";
	public String triggerEvent = "";
	public String targetDeviceId = "";
	public String targetClusterId = "";
	public String targetCommandId = "";
	public ArrayList<String> payload = new ArrayList<String>();
	public String description = "";
	public String status = "";
	public String modifiedTime = "";
	public String targetProfile = "";

	/**
	 * An empty targetProfile means the payload list is used, with each entry wrapped in param
	 * tags: ["1","50"] gives "<param>1</param><param>50</param>", and an empty list gives "".
	 * Otherwise targetProfile is returned as is and the list is ignored.
	 */
	public String getPayload() {
		if (targetProfile.equals("")) {
			String value = "";
			for (String p:payload) {
				value += "<param>" + p + "</param>";
			}
			return value;
		} else {
			return targetProfile;
		}
	}
}
