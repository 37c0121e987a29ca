/*
 * Holds a device's descriptive fields and its nested ZBInfo records, and looks up one attribute
 * value by cluster and attribute id.
 */
package com.teltario.zhenaudi.common;

import java.util.ArrayList;

public class DeviceInfo {
	public String deviceId = "";
	public String deviceName = "";
	public String placeId = "";
	public String deviceType = "";
	public String deviceOwner = "";
	public String photoId = "";
	public String timeadded = "";
	public String deviceStatus = "";
	public String modifiedDate = "";
	public String photoModifiedDate = "";
	public ArrayList<ZBInfo> zbInfos = new ArrayList<ZBInfo>();

	/**
	 * Returns the value of the first match in list order, or null when none matches. Ids are
	 * parsed with Integer.parseInt, so a non-numeric or empty id throws NumberFormatException.
	 */
	public String getValueWithClusterIdAndAttributeId(int clusterId, int attributeId) {
        	for(ZBInfo z:zbInfos){
        		for(ZBClusterInfo zc:z.zbClusterinfos){
        			if (Integer.parseInt(zc.zbClusterId) != clusterId) continue;
				for (ZBAttributeInfo zb:zc.zbAttributeInfos) {
					if (Integer.parseInt(zb.zbAttrId) != attributeId) continue;
						return zb.zbAttrValue;
				}
        		}
        	}
        return null;
	}
}
