/*
 * Wraps the P2P tunnel API as either a server or a client agent, with this object registered as
 * the API's callback. toStart stores the sid and password and initializes the side matching the
 * role. The server then starts on the sid, while the agent connects with a fixed padded key and
 * maps the gateway HTTP server port through the new session. nStart holds the session result and
 * m_nMapIndex the mapping index; toStop and reconnect release the mapping before tearing down or
 * reconnecting.
 */
package com.teltario.zhenaudi.gateway;

import com.teltario.zhenaudi.common.HG100Define;
import com.tutk.IOTC.P2PTunnelAPIs;
import com.tutk.IOTC.sP2PTunnelSessionInfo;

import org.apache.http.util.TextUtils;

public class TutkTunnelBasic implements P2PTunnelAPIs.IP2PTunnelCallback {
	P2PTunnelAPIs m_tutk = null;

    enum TYPE {SERVER, CLIENT};
    
    /**
     * Result of the last server start or agent connect; it stays -1 until toStart, and isConnect
     * treats any value of 0 or more as connected.
     */
    private int nStart = -1;
    private int m_nInit = -2;
    private String mSid;
    private String mUid;
    /**
     * Port-mapping index from the agent; -1 means no mapping is held, so toStop and reconnect skip
     * stopping one.
     */
    private int m_nMapIndex = -1;
    private String mPassword;
    private TYPE m_type;
    /**
     * Passed as the tunnel buffer size for the session once the agent has connected.
     */
    private int buffer_size = 512000;
    private boolean m_bAsServer = false;
    
    public TutkTunnelBasic() {
    	this(null, TYPE.CLIENT);
    }
    
    /**
     * The role is fixed here: a SERVER instance takes the server calls in toStart and toStop, and
     * any other type takes the agent calls.
     */
    public TutkTunnelBasic(String uid, TYPE type) {
    	mUid = uid;
    	m_tutk = new P2PTunnelAPIs(this);
    	m_type = type;
    	m_bAsServer = m_type == TYPE.SERVER;
    	if (m_type == TYPE.SERVER) {
    		
    	}
    	else {
    		
    	}
    }
    public void setSidPassword(String sid, String password) {
    	mSid = sid;
    	mPassword = password;
    }
    
    public void toStart(String sid, String password) {
    	mSid = sid;
    	mPassword = password;
    	if (m_bAsServer == true) {
    		m_nInit = m_tutk.P2PTunnelServerInitialize(8);
    	}
    	else {
    		m_nInit = m_tutk.P2PTunnelAgentInitialize(4);
    	}
    	if (m_bAsServer == true) {
    		nStart = m_tutk.P2PTunnelServer_Start(mSid);
    	}
    	else {
    		String mFixData1 = "Tutk.com";
    		String mFixData2 = "P2P Platform";
    		
    		// Each fixed part is padded with NUL characters up to 64, so the combined key is 128
    		// characters; its bytes and their length go to the connect call.
    		int size = 64;
    		while (mFixData1.length() < size) {
    			mFixData1 += "\0";
    		}
    		while (mFixData2.length() < size) {
    			mFixData2 += "\0";
    		}
    		String mConnectKey = mFixData1 + mFixData2;
    		
    		int[] accountOrPassword = new int[1];
    		byte[] context = mConnectKey.getBytes();
    		nStart = m_tutk.P2PTunnelAgent_Connect(mSid, context, context.length, accountOrPassword);
    		// The buffer size and port mapping only apply after a successful connect; the gateway
    		// HTTP port is mapped to the same local port number.
    		if (nStart >= 0) {
    			int nOpenPort = HG100Define.HTTP_SERVER_PORT;
    			int nBindPort = buffer_size;
    			m_tutk.P2PTunnel_SetBufSize(nStart, nBindPort);
    			m_nMapIndex = m_tutk.P2PTunnelAgent_PortMapping(nStart, nOpenPort, HG100Define.HTTP_SERVER_PORT);	
    		}
    	}
    }
    
    /**
     * Stops the mapping first, then stops or disconnects the side matching the role and
     * deinitializes it.
     */
    public void toStop() {
    	if (m_tutk != null) {
    		if (m_nMapIndex >= 0) {
    			m_tutk.P2PTunnelAgent_StopPortMapping(m_nMapIndex);
    			m_nMapIndex = -1;
    		}
    		if (m_bAsServer == true) {
    			m_tutk.P2PTunnelServer_Stop();
    			m_tutk.P2PTunnelServerDeInitialize();
    		}
    		else {
    			m_tutk.P2PTunnelAgent_Disconnect(nStart);
    			m_tutk.P2PTunnelAgentDeInitialize();
    		}
    		m_nInit = -1;
    	}
    }
    
    /**
     * Agent path only: drops the current mapping and session, then repeats the connect and mapping
     * from toStart with the stored sid.
     */
    public void reconnect() {
		if (m_nMapIndex >= 0) {
			m_tutk.P2PTunnelAgent_StopPortMapping(m_nMapIndex);
			m_nMapIndex = -1;
		}    	
		m_tutk.P2PTunnelAgent_Disconnect(nStart);    	
		String mFixData1 = "Tutk.com";
		String mFixData2 = "P2P Platform";
		
		int size = 64;
		while (mFixData1.length() < size) {
			mFixData1 += "\0";
		}
		while (mFixData2.length() < size) {
			mFixData2 += "\0";
		}
		String mConnectKey = mFixData1 + mFixData2;
		
		int[] accountOrPassword = new int[1];
		byte[] context = mConnectKey.getBytes();
		nStart = m_tutk.P2PTunnelAgent_Connect(mSid, context, context.length, accountOrPassword);
		if (nStart >= 0) {
			int nOpenPort = HG100Define.HTTP_SERVER_PORT;
			int nBindPort = buffer_size;
			m_tutk.P2PTunnel_SetBufSize(nStart, nBindPort);
			m_nMapIndex = m_tutk.P2PTunnelAgent_PortMapping(nStart, nOpenPort, HG100Define.HTTP_SERVER_PORT);	
		}    	
    }
    
    public boolean isConnect() {
    	return nStart >= 0;
    }
    
	public void onTunnelStatusChanged(int status, int errCode) {

		if (status == -30006) {	
			if (!TextUtils.isEmpty(mSid)) {
			}
		}
	}
	
	/**
	 * Returns 0 for every session info change.
	 */
	public int onTunnelSessionInfoChanged(sP2PTunnelSessionInfo sInfo) {
		return 0;
	}
}
