/*
 * Base type storing the command string that subclasses pass up.
 */
package com.teltario.zhenaudi.websocket.wsMsg;

public class WSMsg {
    protected WSMsg(String cmd){
        mCommand = cmd;
    }

    public String getCommand() {
        return mCommand;
    }

    protected String mCommand;
}
