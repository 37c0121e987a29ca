package com.teltario.natapi;

import android.util.Log;

import java.security.AccessController;
import java.security.PrivilegedAction;

public class NatNativeAPI {
    protected String last_lib_version = "1.8.0.4";
    protected String DefaultLibName = "natnl";
    protected String CurrentLib = DefaultLibName + "-" + last_lib_version;

    /****************************************************************************	 
    * NatLibInit
    * Nat Library Init
    * @param
    * [in] config 
    * @return int
    * -1: Error
    *  0: Success, library initializes only once
    *  1: Library already initialized
    ****************************************************************************/
    public native int NatLibInit( NatConfig config );

    /****************************************************************************	  
    *  NatLibInit
    * Nat Library Init
    * @param
    * [in] config	 
    * @return
    * -1: Error
    *  0: Success, library initializes only once
    *  1: Library already initialized
    ****************************************************************************/
    public native int NatLibInit( NatConfig config, String sAppData );

    /****************************************************************************
    * NatDeinit
    * de-init the lib
    * @return Error Code
    ****************************************************************************/
    public native int NatDeinit();

    /****************************************************************************
    * NatDeinit
    * de-init the lib
    * @param
    * [in] instId
    * @return Error Code
    ****************************************************************************/
    public native int NatDeinit( int instId );

    /****************************************************************************
    * NatDeinitAll
    * de-init all instances
    * @return int i
    * positive number. Number of deinitialized instances
    ****************************************************************************/
    public native int NatDeinitAll();

    /****************************************************************************
    * NatGetVersion
    * Get version of the lib
    * @return string of the lib
    ****************************************************************************/
    public native String NatGetVersion();

    /****************************************************************************
    * NatDetectNatType
    * Detect NAT type
    * @param
    * [in] doStunServerName
    * @return Nat type
    * 1: open
    * 2: full cone
    * 3: restricted cone
    * 4: port restricted cone
    * 5: symmetric
    * 6: symmetric UDP
    ****************************************************************************/
    public native int NatDetectNatType( String doStunServerName );

    /****************************************************************************
    * NatMakeCall  - Make a Tunnel call with the given call info
   ****************************************************************************/
    public native int NatMakeCall( CallInfo callInfo, NatTnlInfo tnlInfo );

    /****************************************************************************
    * NatMakeCall  - Make a Tunnel call
    * @param
    * [in] pUserName
    * [in] pFullDestPeerName
    * [in] pSrvPort
    * [in] nSrvPortCount
    * @return  < 0: Fail;      > 0: Success. Tunnel ID
   ****************************************************************************/
    public native int NatMakeCall( String pUserName, String pFullDestPeerName, int ulSrvId, int nSrvPortCount, SrvPort[] pSrvPort, int nSrvType, NatTnlInfo tnlInfo );

    /****************************************************************************
    * NatMakeCall  - Make a Tunnel call
    * @param
    * [in] pUserName
    * [in] pFullDestPeerName
    * [in] pSrvPort
    * @return  < 0: Fail;        > 0: Success. Tunnel ID
    ****************************************************************************/
    public native int NatMakeCall( String pUserName, String pFullDestPeerName, int ulSrvId, int nSrvPortCount, SrvPort[] pSrvPort, NatTnlInfo tnlInfo );

    /****************************************************************************
    *  NatHangupCall - Hang up the NAT call by id
    * @param
    * [in] call_Id
    * [in] inst_id
    * @return error code
    ****************************************************************************/
    public native int NatHangupcall( int call_Id, int inst_id );
    
    /****************************************************************************
    *  NatHangupCall - Hang up the NAT call by id
    * @param
    * [in] call_Id
    * @return error code
    ****************************************************************************/
    public native int NatHangupcall( int call_Id ); 

    /****************************************************************************
    * NatReadTnlStatus - Read tunnel status ( remote peer status )
    * @return tunnel status
    * - Error 0:
    * - 1: Online
    * - 2: Offline
    * - 3: Calling
    ****************************************************************************/
    public native int NatReadTnlStatus( int tnlId );

    /****************************************************************************
    * NatSetCfg - Set all configuration
    * @param
    * [in] config
    * 	struct NatConfig {
    *	    condition: NatSetCfg requires at least the following config information to
    *	               proceed operation of the interface.
    *	    char *static_turn_name; eg. turn.example:80
    *	    char *nat_type; eg. cone
    *	    char *local_address; eg. 192.168.0.111
    *	    char *global_address; eg. 203.0.113.10
    *	    char *static_proxy_ip; eg. 203.0.113.2:1234
    *	};
    * @return Error Code
    ****************************************************************************/
    public native int NatSetCfg( NatConfig config ); 

    /****************************************************************************
    * NatUpdateCfg  - Upate particular configuration in the list.
    * Condition: NatUpdateCfg can update an individual configuration at a time
    * @param
    * [in] config
    * @return Error Code
    ****************************************************************************/
    public native int NatUpdateCfg( NatConfig config );

    /****************************************************************************
    * NatUpdateCfg
    * Upate particular configuration per instance
    * @param
    * [in] config
    * [in] instId
    * @return Error Code
    ****************************************************************************/
    public native int NatUpdateCfg( NatConfig config, int instId );

    /****************************************************************************
    * NatRegDevice
    * Registration all assigned instances
    ****************************************************************************/
    public native int NatRegDevice();

    /****************************************************************************
    * NatRegDevice  - Registration per instance
    * @param
    * [in] instId
    ****************************************************************************/
    public native int NatRegDevice( int instId );

    /****************************************************************************
    * NatUnRegDevice - Un-registration all assigned instances
    ****************************************************************************/
    public native int NatUnRegDevice();

    /****************************************************************************
    * NatUnRegDevice  - Un-registration per instance
    * @param
    * [in] instId
    ****************************************************************************/
    public native int NatUnRegDevice( int instId );

    /****************************************************************************
    * NatSendIM
    * Send instant message
    * @param
    * [in] inst_msg
    *  struct InstantMessage {
    *     int instId; instId from INSTANCE_DEFAULT to maxInstances - 1
    *      const char * option; Instant message method 1: POST; 2: MESSAGE
    *      const char * localName; eg. NAT-TEST-CLIENT-2
    *      const char *peerName; eg. NAT-TEST-CLIENT-1
    *      const char *localAddr; eg. 192.168.0.122:63321
    *      const char *peerAddr; eg. 192.168.0.122:63321
    *      const char * contentType; eg. test
    *      const char * body; eg. hello, world
    *      const char * id; eg. 1
    * };
    ****************************************************************************/
    public native int NatSendIM( InstantMessage inst_msg );

    /****************************************************************************
    * NatReadTnlInfo
    * Read tunnel Information by tunnel ID
    * @param
    * [in] tnlId
    * [out] tnl_info
    * @return Error Code
    * - Error < 0:
    * - Successful 0: Success, Get the tunnel information.
    ****************************************************************************/
    public native int NatReadTnlInfo( int tunnelId, NatTnlInfo tnl_info );

    /****************************************************************************
    * NatTunnelPort
    * Read tunnel public mapping ports by tunnel ID
    ****************************************************************************/
    public native int NatTunnelPort( int tunnelId, int localPort, int mightBePort, NatConfig config );

    /****************************************************************************
    * NatSetMaxInstances
    * Set the maximum number of instances the system is capable of. The value
    * should be set before NatLibInit is called
    * @param
    * instances
    ****************************************************************************/
    public native int NatSetMaxInstances( int instances );

    /****************************************************************************
    * NatAddUpnpMapping
    * @param
    * [in] protocol, [in] internal_ip
    * [in] internal_port, [in] description
    * @return Error code
    ****************************************************************************/
    public native int NatAddUpnpMapping( String protocol, String internal_ip, String internal_port, String description );

    /****************************************************************************
    * NatDelUpnpMapping
    * @param
    * [in] protocol
    * [in] internal_port
    * @return Error code
    ****************************************************************************/
    public native int NatDelUpnpMapping( String protocol, String internal_port );

    /****************************************************************************
    * NatPoolDump
    * Output saved records from the pool from nat
    * @param
    * [in] detail - Output the tunnel details
    * @return Error code
    ****************************************************************************/
    public native int NatPoolDump( int detail, int instId );

    /****************************************************************************
    * NatPoolDump
    * Output saved records from the pool from nat
    * @param
    * [in] detail - Output the tunnel details
    * @return Error code
    ****************************************************************************/
    public native int NatPoolDump( int detail );

    /****************************************************************************
    * NatReadTnlInfo
    * Read tunnel Information by tunnel ID per instance
    * @return Error Code
    ****************************************************************************/
    public native int NatReadTnlInfo( int tunnelId, NatTnlInfo tnl_info, int instId );
    
    /****************************************************************************
    * NatTunnelPort
    * Read tunnel public mapping ports by tunnel ID per instance
    * @return Error Code
    ****************************************************************************/
    public native int NatTunnelPort( int tnlId, int localPort, int forListenPort, NatConfig config, int instId );

    /****************************************************************************
    * load library by applet
    * @param
    *  [in] sLibPath
    ****************************************************************************/
    public void LoadAppletLib( final String sLibPath )
    {
        // Runs System.load with this class's own permissions, so callers further up the stack do
        // not need permission to load native code.
        try {
            AccessController.doPrivileged(
              new PrivilegedAction() {
                public Object run() {
                    try{
                        System.out.println("LoadAppletLib " + sLibPath);
                        // System.load takes a full file path, unlike System.loadLibrary, which
                        // takes a bare name.
                        System.load( sLibPath );
                    }
                    catch( Exception | UnsatisfiedLinkError e ){
                        // Failures are only printed to stdout. The method returns nothing, so a
                        // caller cannot tell whether loading succeeded.
                        System.out.println("Unable to load " + sLibPath );
                    }
                // The action's result is ignored by LoadAppletLib.
                return null; // nothing to return
                }
             });
        } catch( Exception e ){
            // Prints the same message as the inner catch, so the output does not show which level
            // failed.
            System.out.println("Unable to load " + sLibPath );
        }
    }
    
    /****************************************************************************
    * Load the default nat library on android
    ****************************************************************************/
    public void LoaAndroidNatLib()
    {
        Log.e("JAVA", "Load last library" );
        try {
            System.loadLibrary( CurrentLib );
        }
        catch( Exception | UnsatisfiedLinkError e ){
            Log.e("JAVA", "No " + CurrentLib + " found" );
        }
    }

    /****************************************************************************
* load the nat library according the lib name
* param:
* string sLibName
****************************************************************************/
    public void LoaAndroidNatLib( String sLibName )
    {
        Log.e("JAVA", "load library natnl version " + sLibName );
        // sLibName must not be null; indexOf would throw before anything is logged as loaded. Only
        // the presence of a hyphen decides which branch runs, not whether that library exists.
        int iPos = sLibName.indexOf( "-" );
        // A name without a hyphen, such as "natnl", is ignored and CurrentLib is loaded instead.
        if( iPos == -1 )
        {
            Log.e("JAVA", "No found library. Load last library" );
            try {
                System.loadLibrary( CurrentLib );
            }
            catch( Exception | UnsatisfiedLinkError e ){
                Log.e("JAVA", "No " + CurrentLib + " found" );
            }
        }
        else {
            Log.e("JAVA", "LoadLibrary: " + sLibName );
            try {
                System.loadLibrary( sLibName );
            }
            catch( Exception | UnsatisfiedLinkError e ){
                Log.e("JAVA", "No lib" + sLibName + " found" );
            }
        }
    }
}
