/*
 * Holds one gateway action as three mutable strings, a display name, a command and a payload, read
 * and replaced through plain getters and setters without validation.
 */
package com.teltario.zhenaudi.gateway;

public class GatewayActionInfo {

    private String m_displayName;
    private String m_cmd;
    private String m_payload;

    public GatewayActionInfo(String displayName, String cmd, String payload){
        m_displayName = displayName;
        m_cmd = cmd;
        m_payload = payload;
    }

    /**
     * Every field starts as an empty string, so getters return non-null values until a setter
     * stores null.
     */
    public GatewayActionInfo(){
        m_displayName = "" ;
        m_cmd = "";
        m_payload = "";
    }

    public String getCmd(){
        return m_cmd;
    }

    public void setCmd(String cmd){
        m_cmd = cmd;
    }

    public String getDisplayName(){
        return m_displayName;
    }

    public void setDisplayName(String displayName){
        m_displayName = displayName;
    }

    public String getPayload(){
        return m_payload;
    }

    public void setPayload(String payload){
        m_payload = payload;
    }



}
