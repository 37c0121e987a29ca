/*
 * Detects TaiSEIA attribute changes by comparing a device's service data with that of the device
 * passed on the previous call. It reports each changed service id and new value to a single
 * notifier on the UI thread. The tool is a lazily created singleton. setNotifier must be given an
 * Activity that implements the notifier before any change is found, because the notifier is cast
 * to Activity to post the callback.
 */
package com.teltario.zhenaudi.datastore.device.taiseia;

import android.app.Activity;

import com.teltario.taiseia.TaiSEIA_Defs;

import java.util.HashMap;
import java.util.Vector;

public class TaiSEIA_MonitorTool {
	private static final String LOG_TAG = "TaiSEIA_MonitorTool";
	
	//Stops notifying a service once it has changed more than MAX_TIME_FOR_FILTER times.
	private static final boolean ENABLE_FILTER_BY_TIME = true;
	private static final int MAX_TIME_FOR_FILTER = 2;
	
	public interface ITaiSEIAChangedNotifier {
		
		public void notifyTaiSEIAAttributeChanged(int service_id, int value); 

	}
	
	/**
	 * Created on the first getInstance call and reused afterwards.
	 */
	private static TaiSEIA_MonitorTool m_instance = null;
	private ITaiSEIAChangedNotifier m_notifier = null;
	private HashMap<Integer, Integer> m_mapFilter = null;

	private TaiSEIA_MonitorTool(){
		m_mapFilter = new HashMap<Integer, Integer>();
	}

	public static TaiSEIA_MonitorTool getInstance(){
		if (m_instance == null){
			m_instance = new TaiSEIA_MonitorTool();
		}
		return m_instance;
	};

	public void setNotifier(ITaiSEIAChangedNotifier notifier){
		m_notifier = notifier;
	}
	
	/**
	 * This field is static, unlike the other fields. It holds the device from the last accepted
	 * call, and the first call only stores it.
	 */
	private static ITaiSEIA_Device m_TargetDevice;

	public void setTargetToMonitor(final ITaiSEIA_Device dev){
		
		if (dev == null){
			return;
		}
		
		
		if (m_TargetDevice != null){
			Vector<TaiSEIA_Defs.TaiSEIAServiceData> serviceData_0 = m_TargetDevice.getServiceData();
			Vector<TaiSEIA_Defs.TaiSEIAServiceData> serviceData_1 = dev.getServiceData();
			// If either list is null, the method returns without replacing the target, so the next
			// call compares against the same older device.
			if (serviceData_0 == null || serviceData_1 == null){
				return;
			}
			
			for (TaiSEIA_Defs.TaiSEIAServiceData data0 : serviceData_0){
				for (TaiSEIA_Defs.TaiSEIAServiceData data1 : serviceData_1){			

					if (data0.getServiceID() == data1.getServiceID()){

						// Each value joins the high and low bytes. For example, high 0x01 and low
						// 0x2C give 0x012C.
						int value_0 = (data0.getDataHigh() << 8) | data0.getDataLow();
						int value_1 = (data1.getDataHigh() << 8) | data1.getDataLow();

						if (value_0 != value_1){
							final int service_id = data1.getServiceID();
							final int new_value = value_1;
							
							// Counts are kept per service id, are shared across targets and are
							// never reset. Stored counts run 1, 2, so two changes are
							// notified. On the third, this break leaves only the inner loop.
							Integer iCount = m_mapFilter.get(service_id);

							if (ENABLE_FILTER_BY_TIME && m_mapFilter.containsKey(service_id) && iCount != null){
								if (iCount >= MAX_TIME_FOR_FILTER) break ;
							}
							if (iCount == null)
								m_mapFilter.put(service_id, 1);
							else
								m_mapFilter.put(service_id, ++iCount);
							
							((Activity)m_notifier).runOnUiThread(new Runnable() {
								
								@Override
								public void run() {
									m_notifier.notifyTaiSEIAAttributeChanged(service_id, new_value);
								}
							});
						}
						// The inner scan stops at the first entry with a matching id, so later
						// duplicates of that id in the new data are not compared.
						break;
					}

				}
			}
		}
		
		m_TargetDevice = dev;
		
	}


}
