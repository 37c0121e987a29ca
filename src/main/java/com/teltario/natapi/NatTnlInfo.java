/*
 * Mutable holder of tunnel state with public fields, passed to the native NatMakeCall and
 * NatReadTnlInfo calls.
 */
package com.teltario.natapi;

public class NatTnlInfo {

    public int inst_id;
    public int tnl_type;     // NatTnlInfo is filled by NatReadTnlInfo
    public int status_code;
    public int state;
    public int ua_type;
    public int call_id;
    public String turn_mapped_address;
    public String session_id;
    public String app_data;
    public ParaInfo para;

    public NatTnlInfo()
    {
        // para is never null after construction.
        para = new ParaInfo();
    }    
}
