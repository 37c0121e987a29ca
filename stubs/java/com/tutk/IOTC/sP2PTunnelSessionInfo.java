// Stand-in for the TUTK P2P tunnel SDK (native, not served): the session info handed to the tunnel callback.
package com.tutk.IOTC;

public class sP2PTunnelSessionInfo {
	private int mSID;

	sP2PTunnelSessionInfo(int nSID) {
		mSID = nSID;
	}

	public int getSID() {
		return mSID;
	}
}
