/*
 * Reaches a gateway on the local network, either by searching for it by name with UDP discovery or
 * by taking a given IP, and then talks to it directly over HTTP. A background thread broadcasts a
 * search packet to port 8050 every 500 ms, parses the multicast replies and passes each one to
 * UpdateGatewayTable. connectByName and connectBackground poll findScannedGateway until the name
 * appears or a timeout passes, then stop discovery. The resulting IP is kept in mGatewayIp, and
 * every HTTP method builds its URL from getIP(), so a connect must succeed before any request is
 * sent.
 */
package com.teltario.zhenaudi.gateway;

import android.app.Activity;
import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.SystemClock;
import android.util.Log;

import com.teltario.zhenaudi.GatewayDiscoveryActivity;
import com.teltario.zhenaudi.account.AccountManager;
import com.teltario.zhenaudi.common.HG100Define;
import com.teltario.zhenaudi.common.SmartHomePreference;
import com.teltario.zhenaudi.common.XmlParser;
import com.teltario.zhenaudi.internet.Connectivity;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.MulticastSocket;
import java.net.SocketTimeoutException;
import java.util.concurrent.atomic.AtomicBoolean;

import org.apache.http.HttpEntity;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.util.TextUtils;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class DirectConnector extends GatewayConnector{
	private final String LOG_TAG="DirectConnector";
	
	/**
	 * Worker thread for discovery. Its loops keep running only while this field still refers to
	 * them, so nulling or replacing it makes an old worker exit.
	 */
	private volatile Thread m_thread=null;
	/**
	 * Ends only the inner receive loop. The worker then closes its sockets and opens new ones on
	 * the next pass of the outer loop.
	 */
	private volatile boolean flag_socket_running=false;
	/**
	 * Ends the outer discovery loop, after which the worker releases the multicast lock and
	 * finishes.
	 */
	private volatile boolean keeprunning=true;
	
	private String mGatewayIp;
	private String mGatewayName;
	
	/**
	 * Pause in milliseconds between polls of the scanned table. Against the 10000 ms limit in
	 * connectByName this gives about 50 polls.
	 */
	private final int SCAN_GATEWAY_INTERVAL = 200;
	/**
	 * The polling loops run while this is false. Setting it to true from another thread ends a
	 * wait early.
	 */
	AtomicBoolean mEndConnect = new AtomicBoolean(false);
	
	
	
	public DirectConnector(){
		super(ConnectMethod.Direct);
		mGatewayIp=null;
	}
	
	/**
	 * Blocks the caller for up to 10 s. A null result from the scan reaches connectByIp, which
	 * then returns false and leaves the connector disconnected.
	 */
	public boolean  connectByName(Context context,String gatewayName)
	{
		mGatewayName = gatewayName;
		mConnected.set(false);
		
		// Discovery runs on its own thread, so the first polls usually find nothing until replies
		// arrive.
		startGatewayDiscovery(AccountManager.getInstance().getId(), context);
		
		mEndConnect.set(false);
		// Cleared so that getIP does not report the previous gateway while the scan is running.
		mGatewayIp = "";
		long scanBegin = System.currentTimeMillis();

		String ip = null;
		while (!mEndConnect.get()) {
			ip = findScannedGateway(gatewayName);
			if(!TextUtils.isEmpty(ip))
			{
				mGatewayName = gatewayName;
				break;
			}
			
			try {
				Thread.sleep(SCAN_GATEWAY_INTERVAL);
			} catch (InterruptedException e) {
				// An interrupt is swallowed here, and the loop ends only on a match, mEndConnect,
				// or the time limit.
				e.printStackTrace();
			}
			// Uses wall-clock time, so a clock change during the scan can shorten or lengthen the
			// wait. connectBackground uses elapsedRealtime instead.
			if ((System.currentTimeMillis() - scanBegin) >= 10000L) {
				break;
			}
		}
		
		// Stopping also clears the gateway table, which is safe here because the IP was already
		// copied into the local variable.
		stopGatewayDiscovery();
		
		return  connectByIp(context,ip);
	}
	
/**
 * Does no network check. A non-empty IP is simply recorded, the current Wi-Fi BSSID is saved, and
 * the connector is marked connected. A null or empty IP marks it disconnected.
 */
public boolean  connectByIp(Context context,String ip) 
{
	if (TextUtils.isEmpty(ip)) {
		mConnected.set(false);
		return false;
	}
	mGatewayIp = ip;
	
	// The result of saving is ignored, so a failed save still leaves the connector connected.
	saveSsidOfHomeNetwork(context);  
	
	mConnected.set(true);
	return true;
}

/**
 * Same as the two-argument overload, but it also records the gateway name that getGatewayId and
 * getHG100KeyInfo report.
 */
public boolean  connectByIp(Context context,String ip,String GatewayName) 
{
	if (TextUtils.isEmpty(ip)) {
		mConnected.set(false);
		return false;
	}
	mGatewayIp = ip;
	
	saveSsidOfHomeNetwork(context); 
	
	mGatewayName=GatewayName;
	
	mConnected.set(true);
	return true;
}

/**
 * Stores the BSSID of the current Wi-Fi connection, not its SSID, through setDirectConnectSSID.
 */
private boolean saveSsidOfHomeNetwork(Context context) {
    WifiManager wifiMgr = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);

    WifiInfo wifiInfo = wifiMgr.getConnectionInfo();
    return  new SmartHomePreference(context).setDirectConnectSSID(context, wifiInfo.getBSSID());
}
	
/**
 * Returns at once. The worker sets mGatewayIp only when the name is found within timeoutms, so
 * getIP stays null while the search runs or after it fails. It never changes mConnected.
 */
public  void connectBackground(final Activity activity,final String usrId,final String gatewayName,final int timeoutms)
{
	mGatewayIp = null;
	new Thread(new Runnable() {
		@Override public void run() {
			// Clearing first stops an entry from an earlier scan from matching before fresh
			// replies arrive.
			clearGatewayTable();

			startGatewayDiscovery(usrId, activity);
			
			mEndConnect.set(false);
			long scanBegin = SystemClock.elapsedRealtime();

			while (!mEndConnect.get()) {
				String ip = findScannedGateway(gatewayName);
				if(!TextUtils.isEmpty(ip))
				{
					mGatewayIp = ip;
					break;
				}
				
				try {
					Thread.sleep(SCAN_GATEWAY_INTERVAL);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				// elapsedRealtime is monotonic, so the timeout is not affected by changes to the
				// wall clock.
				if ((SystemClock.elapsedRealtime() - scanBegin) >= timeoutms) {
					break;
				}
			}
			
			// Discovery is stopped whether or not the gateway was found.
			stopGatewayDiscovery();
		}
	}).start();
}
    
	@Override
	public void reset() {
	}
	/**
	 * Reads back the fragment written by getHG100KeyInfo. There, a null name is concatenated as
	 * the text "null", so that text is treated as no name. A name takes precedence over an IP and
	 * leads to the blocking connectByName.
	 */
	@Override
	public boolean doConnect(Activity activity,Node node){
		mGatewayName=parseGatewayName(node);
		if("null".equals(mGatewayName))mGatewayName=null;
		if(mGatewayName!=null)
		{
			return connectByName(activity,mGatewayName);
		}
		else
		{
		    return connectByIp(activity,parseIp(node));
		}
	}
    
	@Override
	public boolean doDisconnect(){
		return false;
	}
	@Override
	public boolean doReconnect(){
		return false;
	}
	@Override
	public  int getStatusCode(){
		return 0;
	}
    
	@Override
	public void free() {
	}
	
	@Override
	public String getHG100KeyInfo(){
		final String IP = "ip";
		String strKeyInfo="";
		strKeyInfo = "<" + IP + ">\n";
		strKeyInfo = strKeyInfo + mGatewayIp + "</" + IP + ">\n";
	
		final String GATEWAY_NAME = "gatewayname";
		strKeyInfo = strKeyInfo + "<" + GATEWAY_NAME + ">\n";
		strKeyInfo = strKeyInfo + mGatewayName + "</" + GATEWAY_NAME + ">\n";
		return makeKeyDiscription(strKeyInfo);
	}
	
	@Override
	public String getConnectorName(){
		return "Direct";
	}
	public String getIP(){
		return mGatewayIp;
	}
	
	protected int getMaxRetryCount(){
		return 1;
	}
	
	/**
	 * A failed retry is always answered with another retry.
	 */
	@Override
	protected GatewayConnector.FailureHandleWay handleRtryFailure(Context context){
		return FailureHandleWay.Retry;
	}
	
	/**
	 * Timeouts are retried. For other errors, losing Wi-Fi asks for a Wi-Fi reset, and anything
	 * else while still on Wi-Fi cancels.
	 */
	@Override
	protected FailureHandleWay handleCriticalError(Context context,Throwable throwable) {
		
		if (throwable instanceof SocketTimeoutException||throwable instanceof ConnectTimeoutException) {
			return FailureHandleWay.Retry;
		}
		if(!Connectivity.isConnectedViaWifi(context))
		{
			return FailureHandleWay.ResetWifi;
		}
		return FailureHandleWay.Cancel;
	}
	
	protected void waitReconnect(Context context) {
	}


	protected boolean waitReset(Context context) {
		return false;
	}

	@Override
	public String getGatewayId() {
		return mGatewayName;
	}
	
	private void connectByGatewayId(String gatewayId){
		
	}
	/**
	 * Returns null when the node is null; otherwise returns whatever XmlParser finds under "ip".
	 */
	public String parseIp(Node keyNode)
	{
		String Ip=null;
		if (keyNode !=null)
		{
			Ip=XmlParser.getNodeValue( "ip", keyNode);
		}
		return Ip;
	}
	
	public String parseGatewayName(Node keyNode)
	{
		String gatewayName=null;
		if (keyNode !=null)
		{
			gatewayName=XmlParser.getNodeValue( "gatewayname", keyNode);
		}
		return gatewayName;
	}
	/**
	 * keeprunning is set before the guard, so a call made while a worker already exists keeps that
	 * worker running instead of starting a second one. The multicast lock is held for the worker's
	 * whole life so that the device can receive multicast replies.
	 */
	@Override
	public void startGatewayDiscovery(final String strUserId,final Context context){
		keeprunning=true;
		Log.v(LOG_TAG,"startGatewayDiscovery");
		if(m_thread!=null)return;
		m_thread=new Thread(new Runnable() {
			@Override public void run() {
				WifiManager wifi = (WifiManager)context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
				WifiManager.MulticastLock multicastLock = null;   
				if (wifi != null){
					multicastLock = wifi.createMulticastLock("HG100");   
					multicastLock.acquire();
				}
				
				// The identity check lets stopGatewayDiscovery end this worker even if a later
				// call has started a new one.
				while (keeprunning && m_thread == Thread.currentThread()) {
					if(Connectivity.isConnectedViaWifi(context)==false)continue;
					
					DatagramSocket sock = null;  
					MulticastSocket msock = null;
					InetAddress group = null;
					try {
						// The socket is created unbound so that address reuse can be enabled
						// before binding. This lets it share port 8050 with the multicast socket
						// below.
						sock = new DatagramSocket(null);
						sock.setReuseAddress(true);
						sock.bind(new InetSocketAddress(8050));
						sock.setBroadcast(true);   
						msock = new MulticastSocket(8050);
						// The group and broadcast addresses can be overridden through system
						// properties; otherwise the literal defaults are used.
						group = InetAddress.getByName(System.getProperty("gateway.discovery.address", "239.255.255.230"));
						if (group.isMulticastAddress()) msock.joinGroup(group);
						// In java.net, passing true asks to disable loopback of multicast sent
						// from this socket.
						msock.setLoopbackMode(true);
						
						SendPacket(sock, InetAddress.getByName(System.getProperty("gateway.discovery.broadcast", "255.255.255.255")));
						// The 200 ms receive timeout keeps the loop checking its flags and the
						// resend timer instead of blocking indefinitely.
						msock.setSoTimeout(200);
						String strReceive;
						GatewayInfo gatewayinfo;	
						flag_socket_running= true;
						long xSendTime = System.currentTimeMillis();
						
						while (flag_socket_running && keeprunning && m_thread == Thread.currentThread()) {
							long xNowTime = System.currentTimeMillis();
							// Resends after more than 500 ms. With 200 ms receive timeouts and no
							// replies, this is about every third receive attempt.
							if ((xNowTime - xSendTime) > 500L) {
								SendPacket(sock, InetAddress.getByName(System.getProperty("gateway.discovery.broadcast", "255.255.255.255")));// broadcast  
								xSendTime = xNowTime;
								Log.v(LOG_TAG,"startGatewayDiscovery Resend Discovery command");  
							}
							
							strReceive = ReceivePacket(msock);  
							if (strReceive == null)
								continue;  
							gatewayinfo = parser(strReceive);  
							if (gatewayinfo != null) {
								UpdateGatewayTable(gatewayinfo);
								Log.v(LOG_TAG,"startGatewayDiscovery find gateway:"+gatewayinfo.name);
								// When a discovered name contains the pending smart-link key, the
								// key is cleared and the found flag is set, so each key is matched
								// once.
								if (!GatewayDiscoveryActivity.getSmartLinkHG100Key().isEmpty()) {
									
									if (gatewayinfo.name.indexOf(GatewayDiscoveryActivity.getSmartLinkHG100Key()) != -1) {
										GatewayDiscoveryActivity.clearfindSmartLinkHG100Key();
										GatewayDiscoveryActivity.setIsFindHG100KeyForSmartLink(true);
									}
								}
							}
						}
						// Reached when flag_socket_running is cleared. The sockets are closed and
						// the outer loop reopens them after a 500 ms pause.
						if (group.isMulticastAddress()) msock.leaveGroup(group);
						msock.close();
						sock.close();
						
						
						try {
							Thread.sleep(500);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						
					}
					catch (IOException err) {
						// On any socket error, both sockets are closed and the outer loop tries
						// again after 500 ms.
						err.printStackTrace();  
						if (msock != null) msock.close();
						if (sock != null) sock.close();
						try {
							Thread.sleep(500);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}  
				}
				// The lock is released only after the outer loop ends.
				if(multicastLock!=null){multicastLock.release();}
			}
			
			
			// xRetry starts at -1 and is incremented before each try, so the search is sent at
			// most four times (0 to 3), with a 500 ms pause after each failure. If all four sends
			// fail, the failure is dropped silently.
			private void SendPacket(DatagramSocket xSocket, InetAddress xAddr)
			{
				int xRetry = -1;
				while (xRetry < 3)
				{
					xRetry++;
					String request = "<?xml version='1.0' encoding='UTF-8'?>\n<hg100packet>\n<searchdevice>\n<userid>"
							+ strUserId + "</userid>\n</searchdevice>\n</hg100packet>";
					byte[] buf = request.getBytes();
					DatagramPacket pack = new DatagramPacket(buf, buf.length, xAddr, Integer.getInteger("gateway.discovery.port", 8050));
					try
					{
						xSocket.send(pack);
						break;
					} 
					catch (IOException err)
					{
						err.printStackTrace();
						try
						{
							Thread.sleep(500);
						} 
						catch (InterruptedException e)
						{
						}
					}
				}
			}

			// Returns the received text, or null on a timeout or error. Any datagram longer than
			// 1024 bytes is cut to the buffer size.
			private String ReceivePacket(MulticastSocket xSocket)
			{
				byte[] buf = new byte[1024];
				DatagramPacket pack3 = new DatagramPacket(buf, buf.length);
				try
				{
					xSocket.receive(pack3);
					// The string spans the whole buffer. For example, a 300-byte reply leaves 724
					// zero bytes, which trim removes because they are below U+0020.
					String strRec = new String(pack3.getData()).trim();
					return strRec;
				} 
				catch (SocketTimeoutException error)
				{
					
				} 
				catch (IOException err)
				{
					err.printStackTrace();
				}
				return null;
			}
		});
		m_thread.start();
	}

	/**
	 * Clearing both flags ends both loops, nulling m_thread fails the worker's identity check, and
	 * interrupting wakes it from a sleep. The table is cleared only when a worker existed.
	 */
	@Override
	public void stopGatewayDiscovery() {
		flag_socket_running=false;
		keeprunning=false;
		if(m_thread==null)return ;
		m_thread.interrupt();
		m_thread=null;
		clearGatewayTable();
	}
	
	/**
	 * Returns null unless the text contains a searchdeviceresult tag. IsNeedPwd is true only when
	 * needpwd is exactly "1". The IP is the first boxiplist entry, or stays null if that list is
	 * empty.
	 */
	private GatewayInfo parser(final String strDiscovery)
	{
		GatewayInfo OneGateway;
		if (strDiscovery.indexOf("<searchdeviceresult>") == -1)
			return null;
		OneGateway = new GatewayInfo();
		OneGateway.ip = null;
		OneGateway.key = "";
		OneGateway.name = "";
		OneGateway.IsNeedPwd = false;
		NodeList node = XmlParser.init(strDiscovery);
		String strValue = XmlParser.getNodeValues(node,
				"hg100packet", "searchdeviceresult",
				"boxdisplayname");
		OneGateway.name = strValue;
		String strHg100ID = XmlParser.getNodeValues(node,
				"hg100packet", "searchdeviceresult",
				"hg100id");
		OneGateway.key = strHg100ID;
		strValue = XmlParser.getNodeValues(node,
				"hg100packet", "searchdeviceresult",
				"needpwd");
		if (strValue != null && strValue.length() > 0)
			if (strValue.compareTo("1") == 0)
				OneGateway.IsNeedPwd = true;
		NodeList node2 = XmlParser.getNodeList(node,
				"hg100packet", "searchdeviceresult",
				"boxiplist");
		if (node2.getLength() > 0)
			OneGateway.ip = XmlParser.getNodeValue(node2.item(0));
		return OneGateway;
	}

	/**
	 * Makes the worker close and reopen its sockets without stopping discovery.
	 */
	@Override
	public void setRecreateScoket() {
		flag_socket_running=false;
	}

	/**
	 * Posts the XML as UTF-8 and reports the outcome in statusCode. 1 means HTTP 200 with the body
	 * set, 0 means another status with an exception, 800 means a timeout with no exception and no
	 * error shown, and 801 means any other I/O failure.
	 */
	@Override
    public AsyncHttpResult doSendXMLDirect(Activity activity, String path, String strXML, int connTimeoutMs, int readTimeoutMs) {
        String url = HG100Define.HTTP_URL_BEGIN + getIP() + ":" + HG100Define.HTTP_SERVER_LOCAL_PORT + "/smarthome/" + path;
        String responseBody;
        HttpURLConnection con = null;
        DataOutputStream dos;
        
        int statusCode;
        AsyncHttpResult xRet =new AsyncHttpResult(); 
        try
        {
            con = GatewayHttpConnection.openConnection(activity, url);

            con.setConnectTimeout(connTimeoutMs);
            con.setReadTimeout(readTimeoutMs);
            con.setRequestProperty("Content-Type","text/xml");
            con.setRequestProperty("Charset","utf-8");
            con.setRequestMethod("POST");
            con.setUseCaches(false);
            con.setDoOutput(true);
            
            // Closing the writer closes the streams under it, so the whole body is sent before the
            // response is read.
            dos = new DataOutputStream(con.getOutputStream());  
            BufferedWriter osw = new BufferedWriter(new OutputStreamWriter(dos, "UTF-8"));
            osw.write(strXML);
            osw.close();
            dos.flush();
            dos.close();
            
            // Reading the response message forces the request to complete. The message itself is
            // not used.
            con.getResponseMessage();
            statusCode = con.getResponseCode();
            if(statusCode == HttpURLConnection.HTTP_OK){
                xRet.statusCode=1;
                InputStream inputStream = con.getInputStream();
                BufferedReader streamReader = new BufferedReader( new InputStreamReader(inputStream));
                StringBuffer responseStrBuilder = new StringBuffer();
                String inputStr;
                while ((inputStr = streamReader.readLine()) != null) {
                    responseStrBuilder.append(inputStr);
                    // Each line of the response, including the last, ends with '\r', whatever line
                    // ending the server sent.
                    responseStrBuilder.append('\r');
                }
                streamReader.close();
                responseBody = responseStrBuilder.toString();
                xRet.responseBody=responseBody;
            } 
            else{
            	Exception e=new Exception("doSendXMLDirect FAIL , statusCode : "+statusCode);
            	xRet.statusCode=0;
            	xRet.exception=e;
            	showError(activity, e);
            	
            }
        } catch (SocketTimeoutException e){
        	xRet.statusCode=800;
        } catch (IOException e) {
        	xRet.statusCode=801;
        	xRet.exception=e;
        	showError(activity, e);
        } finally {
            if(con != null) {
                con.disconnect();
            }
        }
        return xRet;
    }

	/**
	 * Fetches path/itemid with the connection's default method and copies it into the given file.
	 * result is set true only after the whole copy finishes. Any exception, including runtime
	 * ones, is reported through callbackSendRequestException and showError.
	 */
	@Override
	public AsyncHttpFileResult doDownloadFileDirect(Activity activity,
			String path,long itemid,String strPathToStoreFile) {
		String url = HG100Define.HTTP_URL_BEGIN + getIP() + ":" + HG100Define.HTTP_SERVER_LOCAL_PORT + "/smarthome/" + path+"/"+String.valueOf(itemid);
		AsyncHttpFileResult result=new AsyncHttpFileResult();
		result.result=false;
		HttpURLConnection con = null;
		BufferedInputStream oInputStream = null;
		FileOutputStream oOutputStream = null;
		try {
			con = GatewayHttpConnection.openConnection(activity, url);
			int statusCode = con.getResponseCode();
			if(statusCode == HttpURLConnection.HTTP_OK){
				result.statusCode=1;
				InputStream stream = con.getInputStream();
				oInputStream = new BufferedInputStream(stream);
				oOutputStream = new FileOutputStream(strPathToStoreFile);
	            byte[] bBuffer = new byte[1024];
	            int nCount;
	            do 
	            {
	                // read returns -1 at the end of the stream, which stops the loop. A read of
	                // zero bytes writes nothing.
	                nCount = oInputStream.read(bBuffer, 0, bBuffer.length);
	                if (nCount > 0)
	                    oOutputStream.write(bBuffer, 0, nCount);
	            } 
	            while (nCount != -1);
	            // Closed here on success. The finally block closes them again, which Closeable
	            // allows without effect once a stream is already closed.
	            oOutputStream.close();
	            oInputStream.close();
				result.result=true;
				showError(activity, null);
			}
			else {
				Exception e=new Exception("doDownloadFileDirect FAIL , statusCode : "+statusCode);
				result.exception=e;
				callbackSendRequestException(e);
            	showError(activity, e);
			}
		} catch (Exception e){
        	e.printStackTrace();
        	result.exception=e;
        	callbackSendRequestException(e);
        	showError(activity, e);
        } finally {
			closeQuietly(oOutputStream);
			closeQuietly(oInputStream);
			if (con != null) {
				con.disconnect();
			}
		}
		return result;
	}

	/**
	 * Closes a possibly null stream. An IOException is only printed, so cleanup in finally cannot
	 * throw.
	 */
	private static void closeQuietly(Closeable c) {
		if (c == null) return;
		try {
			c.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Sends a multipart POST with the file as part "file" plus text fields for the account id,
	 * category and item id. Fixed timeouts of 4 s to connect and 6 s to read are used, and the
	 * status codes mean the same as in doSendXMLDirect.
	 */
	@Override
	public AsyncHttpResult doUploadFileDirect(Activity activity, String path,
		int category, int itemid, String strPathToStoreFile) {
		String url = HG100Define.HTTP_URL_BEGIN + getIP() + ":" + HG100Define.HTTP_SERVER_LOCAL_PORT + "/smarthome/" + path;
	    OutputStream dos;
	    AsyncHttpResult result=new AsyncHttpResult();
		HttpURLConnection con=null;
		try {
			con = GatewayHttpConnection.openConnection(activity, url);
			MultipartEntityBuilder builder = MultipartEntityBuilder.create();
			builder.setMode(HttpMultipartMode.BROWSER_COMPATIBLE);
			File file = new File(strPathToStoreFile);
			FileBody body = new FileBody(file);
			builder.addPart("file", body);
			builder.addTextBody("asusaccount", AccountManager.getInstance().getId());
			builder.addTextBody("type", String.valueOf(category));
			builder.addTextBody("id", String.valueOf(itemid));
			
			HttpEntity entity = builder.build();
			
            con.setRequestMethod("POST");
            con.setUseCaches(false);
            con.setDoInput(true);
            con.setDoOutput(true);
            con.setConnectTimeout(4000);
            con.setReadTimeout(6000);
            

            con.setRequestProperty("Connection", "Keep-Alive");
            // The length and the multipart content type, including its boundary, come from the
            // built entity, so the headers match what writeTo produces.
            con.addRequestProperty("Content-length", entity.getContentLength()+"");
            con.addRequestProperty(entity.getContentType().getName(), entity.getContentType().getValue());
			dos= con.getOutputStream();
			
			entity.writeTo(con.getOutputStream());
			dos.close();
			con.connect();
			int statusCode = con.getResponseCode();
			if(statusCode == HttpURLConnection.HTTP_OK){
				InputStream in = con.getInputStream();
				ByteArrayOutputStream bo = new ByteArrayOutputStream();
				int i = 0;
			    byte[] temp = new byte[1024];
			    while ((i = in.read(temp)) != -1) {
			      bo.write(temp, 0, i);
			    }
			    // The whole response is read into memory, then decoded as UTF-8 and trimmed.
			    result.responseBody= bo.toString("UTF-8").trim();
			    result.statusCode=1;
			    showError(activity, null);
			}
			else{
				Exception e=new Exception("doUploadFileDirect FAIL , statusCode : "+statusCode);
				result.statusCode=0;
				result.exception=e;
            	showError(activity, e);
			}
		} catch(SocketTimeoutException e){
			result.statusCode=800;
		} catch (IOException e){
			result.statusCode=801;
        	result.exception=e;
        	showError(activity, e);
		} finally
		{
			if (con != null)
			{
				con.disconnect();
			}
		}
		return result;
	}

}
