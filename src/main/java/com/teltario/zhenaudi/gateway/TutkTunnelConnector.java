/*
 * Connects the app to a gateway through a TUTK P2P tunnel, then sends HTTP requests to local ports
 * that the tunnel maps onto the gateway's HTTP and WebSocket ports. toStart initializes the agent
 * and connects with the UID held by AccountManager. It then calls findChannelAndPortMapping, which
 * stores the chosen local ports in HG100Define static fields; the send, upload and download
 * methods read those fields to build URLs against mGatewayIp. nStart holds the session handle and
 * also serves as the connection state: a non-negative value means connected, -1 means stopped or
 * aborted, and any other negative value is the last connect error. When the library reports a
 * disconnect, a background thread aborts and reconnects until a session is up.
 */
package com.teltario.zhenaudi.gateway;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.teltario.zhenaudi.account.AccountManager;
import com.teltario.zhenaudi.common.HG100Define;
import com.teltario.zhenaudi.common.XmlParser;
import com.teltario.zhenaudi.internet.Connectivity;
import com.teltario.zhenaudi.websocket.RemoteDatastoreForWS;
import com.tutk.IOTC.IOTCAPIs;
import com.tutk.IOTC.P2PTunnelAPIs;
import com.tutk.IOTC.sP2PTunnelSessionInfo;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.util.ArrayList;

import org.apache.http.HttpEntity;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.util.TextUtils;
import org.w3c.dom.Node;

/**
 * Passes itself to the P2PTunnelAPIs constructor, so the library reports disconnects and session
 * info changes back through the two callback methods below.
 */
public class TutkTunnelConnector extends GatewayConnector implements
		P2PTunnelAPIs.IP2PTunnelCallback {
	/**
	 * Milliseconds that both failure handlers block the calling thread before returning Retry.
	 */
	private static final int HANDLE_ERROR_DELAY_TIME = 10000;
	private static final String LOG_TAG = "TutkTunnelConnector";
	/**
	 * Seconds passed to IOTC_Setup_Session_Alive_Timeout before every connect attempt.
	 */
	private static final int SESSION_ALIVE_TIMEOUT_SEC = 5;
	private final static int RECONNECT_DELAY_TIME = 5000;
	/**
	 * Milliseconds the reconnect thread waits first when the last connect result matched
	 * isMaxSession.
	 */
	private final static int WAITING_SERVER_RELEASE_SESSION_TIME = 60000;

	private String mGatewayName;
	private String mSid;

	private int nPort = HG100Define.HTTP_SERVER_TUTK_PORT;

	P2PTunnelAPIs m_tutk = null;
	/**
	 * Volatile so the reconnect thread and callers of isConnect, which is unsynchronized, see the
	 * latest session handle or error code.
	 */
	private volatile int nStart = -1;
	/**
	 * Holds the last P2PTunnelAgentInitialize result, which is only logged; -2 until the first
	 * start.
	 */
	private int m_nInit = (-2);
	/**
	 * 512000 bytes, applied to each session both right after connect and in
	 * onTunnelSessionInfoChanged.
	 */
	private int buffer_size = 500 * 1024;
	/**
	 * Indexes from successful port mappings, at most two per connect (HTTP and WebSocket); toStop
	 * and toAbort release and clear them.
	 */
	private ArrayList<Integer> m_listIndex = new ArrayList<Integer>();
	/**
	 * Loopback, because the tunnel exposes the gateway through ports mapped on this device.
	 */
	private String mGatewayIp = "127.0.0.1";

	/**
	 * The gatewayId argument is not stored; each instance owns its own P2PTunnelAPIs agent with
	 * this object as callback.
	 */
	public TutkTunnelConnector(String gatewayId) {
		super(ConnectMethod.Tutk);
		m_tutk = new P2PTunnelAPIs(TutkTunnelConnector.this);
	}

	public TutkTunnelConnector() {
		this("");
	}

	/**
	 * Always returns true. mSid is stored here, but toStart takes the UID from AccountManager
	 * instead.
	 */
	private boolean parseAccount(Node node) {
		String tutkAccount = XmlParser.getNodeValue("id", node);
		mGatewayName = new String(XmlParser.getNodeValue("gatewayname", node));
		mSid = tutkAccount;
		return true;
	}

	@Override
	public String getHG100KeyInfo() {
		// Writes the AccountManager UID as both id and password, unlike makeSmartHomeKey, which
		// takes a separate PIN.
		String sid = AccountManager.getInstance().getHG100TutkUID();
		StringBuilder textBuffer = new StringBuilder();
		textBuffer.append("<id>\n").append(sid).append("</id>\n");
		textBuffer.append("<password>\n").append(sid).append("</password>\n");
		textBuffer.append("<gatewayname>\n").append(mGatewayName).append("</gatewayname>\n");
		return makeKeyDiscription(textBuffer.toString());
	}

	/**
	 * Builds a complete XML key document: a root holding the Tutk method name and a parameters
	 * block with the three values appended as given.
	 */
	public static String makeSmartHomeKey(String sid, String sDevicePin, String gatewayName) {
		StringBuilder textBuffer = new StringBuilder();
		textBuffer.append("<?xml version='1.0' encoding='utf-8'?>\n");
		textBuffer.append("<root>\n");
		textBuffer.append("  <method>\n").append(ConnectMethod.Tutk).append("</method>\n");
		textBuffer.append("<parameters>\n");
		textBuffer.append(" <id>\n").append(sid).append("</id>\n");
		textBuffer.append(" <password>\n").append(sDevicePin).append("</password>\n");
		textBuffer.append(" <gatewayname>\n").append(gatewayName).append("</gatewayname>\n");
		textBuffer.append("</parameters>\n");
		textBuffer.append("</root>\n");
		return textBuffer.toString();
	}

	private String getIP() {
		return mGatewayIp;
	}

	/**
	 * Returns null for a null node. The result is not stored, so getIP keeps returning mGatewayIp.
	 */
	public String parseIp(Node node) {
		String ip = null;
		if (node != null) {
			ip = XmlParser.getNodeValue("ip", node);
		} 
		return ip;
	}

	@Override
	public AsyncHttpResult doSendXMLDirect(Activity activity, String cgi, String requestBody,
			int connectTimeout, int readTimeout) {

		// The port is read at call time, so requests use whichever local port the latest
		// successful mapping stored.
		String url = HG100Define.HTTP_URL_BEGIN + getIP() + ":" + HG100Define.HTTP_SERVER_TUTK_PORT + "/smarthome/" + cgi;

		int statusCode = 0;

		AsyncHttpResult result = new AsyncHttpResult();
		HttpURLConnection urlConn = null;
		try {
			urlConn = GatewayHttpConnection.openConnection(activity, url);
			urlConn.setConnectTimeout(connectTimeout);
			urlConn.setReadTimeout(readTimeout);
			urlConn.setRequestProperty("Content-Type", "text/xml");
			urlConn.setRequestProperty("Charset", "utf-8");
			urlConn.setRequestMethod("POST");
			urlConn.setUseCaches(false);
			urlConn.setDoOutput(true);

			DataOutputStream stream = new DataOutputStream(urlConn.getOutputStream());

			// Closing the writer also closes the underlying connection stream before the response
			// is read.
			BufferedWriter bw = new BufferedWriter(new OutputStreamWriter(stream, "UTF-8"));
			bw.write(requestBody);
			bw.close();

			stream.flush();
			stream.close();

			// Reading the response message makes the connection send the request and wait for the
			// reply before the code is checked.
			urlConn.getResponseMessage();
			statusCode = urlConn.getResponseCode();
			// Result codes: 1 on HTTP 200 with a body, 0 on any other HTTP status, 800 on timeout
			// (no exception set, no error shown), and 801 on other I/O errors.
			if(statusCode == HttpURLConnection.HTTP_OK){
				result.statusCode = 1;

				InputStream inputStream;
				inputStream = urlConn.getInputStream();

				BufferedReader in = new BufferedReader(new InputStreamReader(
						inputStream));
				StringBuffer xml = new StringBuffer();
				String line;

				while ((line = in.readLine()) != null) {
					// Line endings are replaced with '\r', so a reply of "a\nb\n" is stored as
					// "a\rb\r".
					xml.append(line).append('\r');
				}
				in.close();
				result.responseBody = xml.toString();
			}else{
	            Exception e = new Exception("doSendXMLDirect FAIL , statusCode : " + statusCode );
	            result.statusCode = 0;
	            result.exception = e;
	            showError(activity, e);	            
	        }
		} catch (SocketTimeoutException e) {
            result.statusCode = 800;
        } catch(IOException e){          
            result.statusCode = 801;
            result.exception = e;
            showError(activity, e);
        } finally {
			if (urlConn != null)
				urlConn.disconnect();
		}

		return result;
	}

	@Override
	public AsyncHttpResult doUploadFileDirect(Activity activity, String cgi,
			int type, int id, String uploadDataPath) {
		String url = HG100Define.HTTP_URL_BEGIN + getIP() + ":" + HG100Define.HTTP_SERVER_TUTK_PORT + "/smarthome/" + cgi;
		int statusCode = -1;

		AsyncHttpResult result = new AsyncHttpResult();
		HttpURLConnection conn = null;
		try {
			conn = GatewayHttpConnection.openConnection(activity, url);
			// Sends a multipart form with the file part and three text fields: account id, type
			// and id.
			MultipartEntityBuilder reqEntity = MultipartEntityBuilder.create();

			reqEntity.setMode(HttpMultipartMode.BROWSER_COMPATIBLE);

			File file = new File(uploadDataPath);
			reqEntity.addPart("file", new FileBody(file));

			String accountName = AccountManager.getInstance().getId();
			reqEntity.addTextBody("asusaccount", accountName);

			reqEntity.addTextBody("type", String.valueOf(type));

			reqEntity.addTextBody("id", String.valueOf(id));

			HttpEntity entity = reqEntity.build();
			conn.setRequestMethod("POST");
			conn.setUseCaches(false);
			conn.setDoInput(true);
			conn.setDoOutput(true);

			// Fixed timeouts of 4 s to connect and 6 s to read, unlike doSendXMLDirect, which
			// takes them from the caller.
			conn.setConnectTimeout(4 * 1000);
			conn.setReadTimeout(6 * 1000);
			conn.setRequestProperty("Connection", "Keep-Alive");

			// Length and multipart content type (including the boundary) are copied from the built
			// entity so the headers match the body written below.
			conn.addRequestProperty("Content-length", entity.getContentLength()
					+ "");
			conn.addRequestProperty(entity.getContentType().getName(), entity
					.getContentType().getValue());

			OutputStream os = conn.getOutputStream();
			entity.writeTo(conn.getOutputStream());
			os.close();
			conn.connect();

			statusCode = conn.getResponseCode();
			// Result codes match doSendXMLDirect, except that a timeout here also records the
			// exception and shows it. Success calls showError with null.
			if (statusCode == HttpURLConnection.HTTP_OK) {
				InputStream input = conn.getInputStream();
				ByteArrayOutputStream resbaos = new ByteArrayOutputStream();

				byte[] buffer = new byte[1024];
				int len;
				while ((len = input.read(buffer)) != -1) {
					resbaos.write(buffer, 0, len);
				}

				String getData = resbaos.toString("UTF-8");
				Log.v("UploadData", "Resp=" + getData);

				result.responseBody = resbaos.toString("UTF-8").trim();
				result.statusCode = 1;
				showError(activity, null);
			} else {
                Exception e = new Exception("doUploadFileDirect FAIL , statusCode : " + statusCode );
                result.statusCode = 0;
                result.exception = e;
                showError(activity, e);
            }
		} catch (SocketTimeoutException e) {
            result.statusCode = 800;
            result.exception = e;
            showError(activity, e);
        } catch(IOException e){          
            result.statusCode = 801;
            result.exception = e;
            showError(activity, e);
        } finally {
			if (conn != null)
				conn.disconnect();
		}
		return result;
	}

	@Override
	public AsyncHttpFileResult doDownloadFileDirect(Activity activity,
			String cgi, long timestamp, String fileAbsolutePath) {
		// The timestamp is the last path segment: cgi "x" with timestamp 42 gives
		// .../smarthome/x/42.
		String url = HG100Define.HTTP_URL_BEGIN + getIP() + ":" + HG100Define.HTTP_SERVER_TUTK_PORT + "/smarthome/" + cgi
				+ "/" + String.valueOf(timestamp);
		AsyncHttpFileResult result = new AsyncHttpFileResult();
		result.result = false;

		HttpURLConnection conn = null;
		BufferedInputStream bis = null;
		FileOutputStream fos = null;

		int statusCode = -1;
		
		try {
			// No method is set, so this is a plain GET.
			conn = GatewayHttpConnection.openConnection(activity, url);
			statusCode = conn.getResponseCode();

			if (statusCode == HttpURLConnection.HTTP_OK) {
				result.statusCode = 1;
				InputStream is = conn.getInputStream();
				bis = new BufferedInputStream(is);
                fos = new FileOutputStream(fileAbsolutePath);
                
				// The reply is decoded into a Bitmap and re-encoded as JPEG at quality 100, so the
				// saved file is JPEG whatever the server sent. If decoding yields null, compress
				// throws and the generic catch returns 802.
				Bitmap bitmap = BitmapFactory.decodeStream(is);
				bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                
				bitmap.recycle();
				System.gc();
                
				try {
					fos.flush();
					fos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
				fos.close();
				bis.close();
				result.result = true;
                showError(activity, null);
			} else {
                Exception e = new Exception("doDownloadFileDirect FAIL, " + "statusCode : " + statusCode );
                // Codes here: 1 on success, 2 on a non-200 status, 803 on timeout, 802 on any
                // other exception. result.result turns true only after the file is written.
                result.statusCode = 2;
                result.exception = e;
                callbackSendRequestException(e);
                showError(activity, e);
            }

		} catch(SocketTimeoutException e) {
            result.statusCode = 803;
        } catch (final Exception exception) {
            result.statusCode = 802;
            exception.printStackTrace();
            result.exception = exception;
            callbackSendRequestException(exception);
            showError(activity, exception);
        } 

		return result;
	}
	
	@Override
	public void reset() {
		// Ends the session and its mappings, which also forces reconnect() past its isConnect()
		// check so toStart always runs.
		toAbort();
		Log.d(LOG_TAG, "[reset] gateway connection reset");
		reconnect();
	}

	@Override
	public String getGatewayId() {
		return mGatewayName;
	}

	@Override
	protected FailureHandleWay handleCriticalError(Context context, Throwable e) {
		// Returns ResetInternet without waiting when there is no connectivity. Otherwise it sleeps
		// 10 s on the calling thread and leaves reconnection to the onTunnelStatusChanged thread.
		if(!Connectivity.isInternetConnected(context)) {
			return FailureHandleWay.ResetInternet;
		}
		Log.d(LOG_TAG, "[handleCriticalError] skip reConnect and waiting for TUTK auto reconnect");
		
		try {
			Thread.sleep(HANDLE_ERROR_DELAY_TIME);
		} catch (InterruptedException e1) {
			e1.printStackTrace();
		}
		return FailureHandleWay.Retry;
	}

	@Override
	protected FailureHandleWay handleRtryFailure(Context context) {
		Log.d(LOG_TAG, "[handleCriticalError] skip reConnect and waiting for TUTK auto reconnect");
		
		try {
			Thread.sleep(HANDLE_ERROR_DELAY_TIME);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		
		return FailureHandleWay.Retry;
	};

	/**
	 * Synchronized with toStop, toAbort and reconnect, so a start cannot interleave with teardown
	 * of the same instance.
	 */
	private synchronized void toStart() {
		Log.d(LOG_TAG, "[TUTK] start connection");

		IOTCAPIs.IOTC_Setup_Session_Alive_Timeout(SESSION_ALIVE_TIMEOUT_SEC);

		// The connect below is tried even when initialization fails; the failure is only logged.
		m_nInit = m_tutk.P2PTunnelAgentInitialize(4);
		if (m_nInit == 0) {
			Log.d(LOG_TAG, "[P2PTunnelAgentInitialize] TUTK initialize successful");
		} else {
			Log.d(LOG_TAG, "[P2PTunnelAgentInitialize] TUTK initialize fail resCode=" + m_nInit);
		}

		// Vendor and app names are each padded with NUL to 64 chars; their 128-char concatenation,
		// encoded with the default charset, is the key passed to connect.
		String sVendor = "Tutk.com";
		if (sVendor.length() < 64) {
			while (sVendor.length() < 64)
				sVendor += '\0';
		}

		String sAppName = "P2P Platform";
		if (sAppName.length() < 64) {
			while (sAppName.length() < 64)
				sAppName += '\0';
		}

		byte[] bKey = (sVendor + sAppName).getBytes();

		int outResendCount[] = new int[1];  
		String sid = AccountManager.getInstance().getHG100TutkUID();
		// Returns a session handle of 0 or more, or a negative error code that getStatusCode
		// exposes.
		nStart = m_tutk.P2PTunnelAgent_Connect(sid, bKey, bKey.length, outResendCount);

		if (nStart >= 0) {
			Log.d(LOG_TAG, "[P2PTunnelAgent_Connect] TUTK is connected");
			
			// Runs before the port mappings below exist.
			RemoteDatastoreForWS.getInstance().notifyConnection();
			
			int lanport = HG100Define.HTTP_SERVER_TUTK_PORT;
			int bufSize = buffer_size;
			m_tutk.P2PTunnel_SetBufSize(nStart, bufSize);
			// The return value is ignored. If both mappings fail, the session stays connected and
			// URLs keep the previously stored ports.
			findChannelAndPortMapping();
		} else {
			if(isMaxSession()) {
				// Aborting resets nStart to -1.
				toAbort();
			}
			Log.d(LOG_TAG, "[P2PTunnelAgent_Connect] TUTK connect was fail, resCode=" + nStart);
		}
	}
	//get available port mapping for both http and WebSocket
	private boolean findChannelAndPortMapping() {
		// Starts from the current static value, which earlier successful mappings overwrote, so
		// each connect searches upward from the last port used.
		int port = HG100Define.HTTP_SERVER_TUTK_PORT;
		boolean mapped = false;
		
		for(int i=1; i < 100; i++) {
			// Offsets accumulate: from base P the tries are P+1, P+3, P+6, P+10, and so on.
			port += i;
			// Maps a local port to the gateway's HTTP_SERVER_PORT inside session nStart; a
			// negative index means that port failed.
			int index = m_tutk.P2PTunnelAgent_PortMapping(nStart, port, HG100Define.HTTP_SERVER_PORT);
			if(index < 0) {
				Log.d(LOG_TAG, "fail to mapping port using Port Number : " + port);
			} else {
				m_listIndex.add(Integer.valueOf(index));
				// Writing the static field makes the new port visible to every URL built
				// afterwards, in any instance.
				HG100Define.HTTP_SERVER_TUTK_PORT = port;
				Log.d(LOG_TAG, "success to mapping port using Port Number : " + port);
				
				mapped = true;
				break;
			}
		}
		// continue from the last tried port, mapping to the WebSocket port 8081
		for(int i=1; i < 20; i++) {
			// If HTTP was mapped at P+1, the first WebSocket try is P+2.
			port += i;
			int index = m_tutk.P2PTunnelAgent_PortMapping(nStart, port, 8081);
			if(index < 0) {
				Log.d(LOG_TAG, "fail to mapping port using Port Number : " + port);
			} else {
				m_listIndex.add(Integer.valueOf(index));
				HG100Define.HTTP_SERVER_TUTK_LOCAL_PORT_FOR_WS = port;
				Log.d(LOG_TAG, "success to mapping port using Port Number : "
						+ port);
				
				mapped = true;
				break;
			}
		}
		
		// True if either mapping succeeded.
		return mapped;
	}

	/**
	 * Releases every mapping before ending the session gracefully. Clearing the list keeps a later
	 * stop from releasing the same indexes again.
	 */
	private synchronized void toStop() {
		if (m_tutk != null) {
			Log.d(LOG_TAG, "[toStop] TUTK toStop, do Disconnect");
			for (Integer index : m_listIndex) {
				m_tutk.P2PTunnelAgent_StopPortMapping(index.intValue());
			}
			m_listIndex.clear();
			m_tutk.P2PTunnelAgent_Disconnect(nStart);
			nStart = -1;
		}
	}

	/**
	 * Same order as toStop, but ends the session with P2PTunnelAgent_Abort instead of a
	 * disconnect.
	 */
	private synchronized void toAbort() {
		if (m_tutk != null) {
			Log.d(LOG_TAG, "[toStop] TUTK toAbort, do Abort");
			for (Integer index : m_listIndex) {
				m_tutk.P2PTunnelAgent_StopPortMapping(index.intValue());
			}
			m_listIndex.clear();
			m_tutk.P2PTunnelAgent_Abort(nStart);
			nStart = -1;
		}
	}

	@Override
	public void free() {
		if (m_tutk != null) {
			Log.d(LOG_TAG, "[toDestroy] TUTK toDestroy, do Disconnect and DeInitialize");
			toStop();
			m_tutk.P2PTunnelAgentDeInitialize();
		}
	}

	/**
	 * Synchronized so concurrent callers cannot run toStart twice. It does nothing while nStart >=
	 * 0, which is why reset and doReconnect abort the session first.
	 */
	private synchronized void reconnect() {
		if (isConnect()) {
			Log.d(LOG_TAG, "[TUTK reconnect] TUTK was already reconnecting!, skip this reconnect process");
		} else {
			Log.d(LOG_TAG, "[TUTK reconnect] TUTK reconnecting...");
			toStart();
		}
	}

	public boolean isConnect() {
		return (nStart >= 0);
	}
	
	/**
	 * Compares the last connect result with -30019.
	 */
	private boolean isMaxSession() {
		return (nStart == -30019);
	}

	@Override
	public void onTunnelStatusChanged(int nErrCode, int nSID) {
		// -30006: tunnel disconnected
		if (nErrCode == -30006 && !TextUtils.isEmpty(AccountManager.getInstance().getHG100TutkUID())) {
			Log.d(LOG_TAG, "[TonTunnelStatusChanged] nErrCode == P2PTunnelAPIs.TUNNEL_ER_DISCONNECTED");
			new Thread(new Runnable() {
				@Override
				public void run() {
					// Loops with no attempt limit: abort, reconnect, wait 5 s, and exit once a
					// session is up.
					while (true) {
						if(isMaxSession()) {
							try {
								Thread.sleep(WAITING_SERVER_RELEASE_SESSION_TIME);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
						}
						toAbort();
						reconnect();
						try {
							Thread.sleep(RECONNECT_DELAY_TIME);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						if (isConnect()) {
							break;
						}
					}
				}
			}).start();
		}
	}

	@Override
	public int onTunnelSessionInfoChanged(sP2PTunnelSessionInfo pInfo) {
		// Applies the same buffer size to the session in pInfo and hands the library's result back
		// to the callback.
		int value = m_tutk.P2PTunnel_SetBufSize(pInfo.getSID(), buffer_size);
		return value;
	}

	@Override
	public boolean doConnect(Activity activity, Node node) {
		// The false branch is not reached, since parseAccount always returns true.
		if( !parseAccount(node) ) {
			return false;
		}

		// Calls toStart directly, skipping reconnect's isConnect check. The result reflects
		// whether nStart ended non-negative.
		toStart();
		return isConnect();
	}

	@Override
	public boolean doDisconnect() {
		toStop();
		return true;
	}

	@Override
	public boolean doReconnect() {
		toAbort();
		reconnect();
		return true;
	}

	@Override
	public int getStatusCode() {
		return nStart;
	}

	@Override
	public String getConnectorName() {
		return "TUTK";
	}
}
