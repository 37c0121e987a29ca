/*
 * A gateway list entry holding a name and IP address, never a section header.
 */
package com.teltario.zhenaudi.adapter;

public class GatewayDescrptItem implements WifiListItem {

    public String gatewayName;
    public String gatewayIP;
    public GatewayDescrptItem(String name, String ip){
        gatewayName = name;
        gatewayIP = ip;
    }
    
    @Override
    public boolean isSection() {
        return false;
    }

}
