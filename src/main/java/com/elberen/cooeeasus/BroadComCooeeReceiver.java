/*
 * Turns a "cooeeackapp" XML reply, received as the "xml" string extra of a broadcast, into a
 * GatewayInfo. It hands that, with the result code, to the listener registered on the
 * BroadComCooee singleton. Name, key and first box IP become empty strings when absent; with no
 * listener the reply is dropped.
 */
package com.elberen.cooeeasus;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.teltario.zhenaudi.common.XmlParser;
import com.teltario.zhenaudi.gateway.GatewayInfo;

import org.w3c.dom.NodeList;

public class BroadComCooeeReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		// The return value is discarded.
		intent.getExtras();
		String xml = intent.getStringExtra("xml");
		GatewayInfo gatewayInfo =new  GatewayInfo();
		NodeList nodeList = XmlParser.init(xml);
		String resultcode = XmlParser.getNodeValues(nodeList, "cooeeackapp", "resultcode");
		gatewayInfo.name = XmlParser.getNodeValues(nodeList, "cooeeackapp", "displayname");
		gatewayInfo.key = XmlParser.getNodeValues(nodeList, "cooeeackapp", "hg100id");
		// Only the first entry under boxiplist is used as the gateway IP.
		NodeList nodeListTmp = XmlParser.getNodeList(nodeList, "cooeeackapp", "boxiplist");
		if (nodeListTmp.getLength() > 0)
			gatewayInfo.ip = XmlParser.getNodeValue(nodeListTmp.item(0));
		if(gatewayInfo.name == null) gatewayInfo.name = "";
		if(gatewayInfo.ip == null) gatewayInfo.ip = "";
		if(gatewayInfo.key == null) gatewayInfo.key = "";
		// resultcode is passed as parsed and may be null.
		if(BroadComCooee.getInstance().getListener()!=null) {
			BroadComCooee.getInstance().getListener().onConnected(resultcode, gatewayInfo);

		}
	}

}
