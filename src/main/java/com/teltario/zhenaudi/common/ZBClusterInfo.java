/*
 * Holds a cluster's id and dir strings plus its ZBAttributeInfo list, all empty at first.
 */
package com.teltario.zhenaudi.common;

import java.util.ArrayList;

public class ZBClusterInfo {
	public String zbClusterId = "";
	public String zbClusterDir = "";
	public ArrayList<ZBAttributeInfo> zbAttributeInfos = new ArrayList<ZBAttributeInfo>();
}
