package com.elberen.cooeeasus;

import com.teltario.zhenaudi.gateway.GatewayInfo;

/**
 * Told by BroadComCooeeReceiver when a gateway acknowledges the Cooee broadcast.
 */
public interface OnBroadComCooeeListener {
	public void onConnected(String resultCode, GatewayInfo gatewayInfo);
}
