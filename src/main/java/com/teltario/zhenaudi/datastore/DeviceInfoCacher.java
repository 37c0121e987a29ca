/*
 * Process-wide holder of one device list, which one caller stores and another takes back later.
 */
package com.teltario.zhenaudi.datastore;

import java.util.ArrayList;

public class DeviceInfoCacher {
	
	private static DeviceInfoCacher m_instance = null;
	private ArrayList<SmartHomeDevice> m_info = null;
	private final static String LOG_TAG = "DeviceInfoCacher";
	private DeviceInfoCacher(){
		
	}
	
	public static DeviceInfoCacher getInstance(){
		if(m_instance == null)
			m_instance = new DeviceInfoCacher();
		
		return m_instance;
	}
	
	public void cachingInfo(ArrayList<SmartHomeDevice> info){
		// Keeps the caller's list by reference; before any call here, takingInfo returns null.
		m_info = info;
	}
	
	public ArrayList<SmartHomeDevice> takingInfo(){
		return m_info;
	}

}
