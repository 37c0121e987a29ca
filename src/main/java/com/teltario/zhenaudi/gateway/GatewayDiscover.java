package com.teltario.zhenaudi.gateway;

import android.app.Activity;
import android.content.Context;

import com.teltario.zhenaudi.common.GlobalProperty;

import java.util.HashMap;

import org.apache.http.util.TextUtils;

/**
 * The GatewayDiscover object is used to discover Gateways nearby.
 * Provide five interfaces :
 * {@link #startGatewayDiscovery(String, Context)}
 * {@link #stopGatewayDiscovery()}
 * {@link #setRecreateScoket()}
 * {@link #getScannedGatewayList(HashMap)}
 * {@link #connectBySmartKey(Activity, String)}
 */
public class GatewayDiscover {
	
	/**
	 * Always a DirectConnector. Discovery and the scanned list go through it, and the scanned
	 * table is shared with all other connectors.
	 */
	GatewayConnector mConnector = new DirectConnector();	
	
	/**
	 * Specify Key to scan Gateway. 
	 * @param key The Gateway Smart Key
	 * @param context The context
	 */
	public void startGatewayDiscovery(String key, Context context){
		mConnector.startGatewayDiscovery(key, context);
	}

	/**
	 * Stop discover Gateway nearby.
	 */
	public void stopGatewayDiscovery() {
		mConnector.stopGatewayDiscovery();
	}
	
	
	/**
	 * Force to re-create socket to discover Gateway again.
	 */
	public void setRecreateScoket() {
		mConnector.setRecreateScoket();
	}
	
	/**
	 * Gets the admin scanned gateway list.
	 * @param gatewayInfo The output param, is the GatewayInfo Object HashMap
	 */
	public synchronized void getScannedGatewayList(HashMap<String, GatewayInfo> gatewayInfo){
		mConnector.getScannedGatewayList(gatewayInfo);
	}
	
	/**
	 * Connect and try to get Gateway-Side Webserver service by Smart Key(discription).
	 * After call this method successfully, you can call {@link GatewayProxy#getInstance()} to get GatewayProxy object, to sending request to Gateway-Side Web Service.
	 * {@link GatewayProxy}.
	 * @param activity The activity
	 * @param discription The key description of Smart Key.
	 */
	public void connectBySmartKey(Activity activity, String discription) {		
		
		// A null or empty description is ignored and nothing is connected.
		if (TextUtils.isEmpty(discription)) {
			return;
		}
		
		GatewayConnector.ConnectMethod connectMethod = GatewayConnector.parseConnectMethod(discription);
		
		// With LOCAL_LAN_DEBUG set, only descriptions using the Direct method go on to connect.
		if (GlobalProperty.LOCAL_LAN_DEBUG && connectMethod != GatewayConnector.ConnectMethod.Direct) {
			return;
		}		
		
		if (GlobalProperty.LOCAL_LAN_DEBUG && connectMethod != GatewayConnector.ConnectMethod.Direct) {
			return;
		}
		
		// The proxy's connector is replaced whenever one is built, even if its connect failed. A
		// null result leaves the current one in place.
		GatewayConnector connector = connectMethod.makeConnector(discription, activity);
		if (connector != null) {
			GatewayProxy.getInstance().setConnector(connector);
		}
	}
}
