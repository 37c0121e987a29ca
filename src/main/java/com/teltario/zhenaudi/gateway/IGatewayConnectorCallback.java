/*
 * Callback interface that receives an action name and its result string.
 */
package com.teltario.zhenaudi.gateway;

public interface IGatewayConnectorCallback {
	void onActionDone(String actionname,String result);
}
