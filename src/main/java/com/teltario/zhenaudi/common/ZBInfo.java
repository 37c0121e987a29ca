/*
 * Holds a node's id, Eui64, device, profile and endpoint id strings and its ZBClusterInfo list,
 * all empty at first.
 */
package com.teltario.zhenaudi.common;

import java.util.ArrayList;

public class ZBInfo {
	public String zbNodeId = "";
	public String zbEui64 = "";
	public String zbDeviceId = "";
	public String zbProfileId = "";
	public String zbEndpointId = "";
	public ArrayList<ZBClusterInfo> zbClusterinfos = new ArrayList<ZBClusterInfo>();
}
