// Stand-in for the TUTK IOTC SDK (native, not served): keeps the session alive timeout it is given.
package com.tutk.IOTC;

public class IOTCAPIs {
	private static int mAliveTimeoutSec;

	public static void IOTC_Setup_Session_Alive_Timeout(int nTimeoutSec) {
		mAliveTimeoutSec = nTimeoutSec;
	}
}
