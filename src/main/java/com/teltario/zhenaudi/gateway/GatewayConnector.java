package com.teltario.zhenaudi.gateway;

import android.app.Activity;
import android.content.Context;
import android.widget.Toast;

import com.teltario.zhenaudi.common.GlobalProperty;
import com.teltario.zhenaudi.common.XmlParser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import org.apache.http.util.TextUtils;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * GatewayConnector is an abstract class to show Gateway's function interface.
 * It's extended and implemented by DirectConnector and TutkTunnelConnector.
 * 
 */
public abstract class GatewayConnector {

	public static final String EXCEPTION_CONNECTION_TIME_OUT = "Connect time out";
	public static final String EXCEPTION_NETWORK_MAY_BE_DISCONNECT = "Network my be disconnect";
	public static final String EXCEPTION_NETWORK_PROTOCOL_ERROR = "Network protocol error";
	
	static GatewayConnector mConnector;
	
	/**
	 * Each numeric value matches the "method" element of a key description. toString returns that
	 * number, so makeKeyDiscription writes e.g. "2" for Tutk.
	 */
	public enum ConnectMethod {
		
		/** Unknow Connector Type.  */
		Unknown(-1),
		
		/** Direct Connector. */
		Direct(0),
		
		/** AsusRelay Connector. */
		AsusRelay(1),
		
		/** Tutk Connector. */
		Tutk(2);
		
		private int mValue;
		
		ConnectMethod(int value) {
			mValue = value;
		}
		
		/**
		 * Get the relation connect method by value.
		 * @param value The value of connect method.
		 * @return The connect method.
		 */
		static ConnectMethod convert(int value) {
			// Any value other than 0, 1 or 2 maps to Unknown, including -1.
			switch (value) {
			case 0:
				return Direct;
			case 1:
				return AsusRelay;
			case 2:
				return Tutk;
			}
			return Unknown;
		}
		
		/**
		 * Reads root/method from the description itself, not from this constant, so it works even
		 * when called on Unknown. An empty method gives null, and non-numeric text makes
		 * Integer.parseInt throw NumberFormatException. Methods 1 and 2 both build a tunnel
		 * connector, and other numbers give null. A returned connector has already tried to
		 * connect, so check isConnected.
		 */
		public GatewayConnector makeConnector(String driscrption, Activity activity) {
			String value = XmlParser.getNodeValues(XmlParser.init(driscrption), "root", "method");
			if (TextUtils.isEmpty(value)) {
				return null;
			}
			
			int method = Integer.parseInt(value);
			
			switch (method) {
			case 0:
				return makeDirectConnector(driscrption, activity);
			case 1:
			case 2:
				return makeTutkTunnelConnector(driscrption, activity);
			}

			return null;
		}

		@Override
		public String toString() {
			return String.valueOf(mValue);
		}
	}


	private final String LOG_TAG = "GatewayConnector";
	private ConnectMethod mConnectMethod = ConnectMethod.Unknown;
	private OnSendRequestExceptionListener mOnSendRequestExceptionListener = null;
	protected AtomicBoolean mConnected = new AtomicBoolean(false);
	protected AtomicBoolean mConnecting = new AtomicBoolean(false);	
	/**
	 * Static, so one table of scanned gateways, keyed by IP, is shared by every connector
	 * instance.
	 */
	private static HashMap<String, GatewayTimeStamp> mConnectedGateway = new HashMap<String, GatewayTimeStamp>();
	private static final ReadWriteLock mLock = new ReentrantReadWriteLock();
	
	/** The failure handle way. */
	public enum FailureHandleWay {
		
		/** Retry call api. */
		Retry,
		
		/** Restart connect. */
		Restart,
		
		/** Cancel. */
		Cancel,
		
		/** Reset Wi-Fi to Gateway. */
		ResetWifi,
		
		/** Reset Local Lan/ADSL/PPPoE. */
		ResetInternet,
		
		OK
	}
	
	public class AsyncHttpResult {
		public int statusCode = 0;
		public String responseBody = null;
		public Exception exception = null;
	}
	
	public class AsyncHttpFileResult {
		public int statusCode = 0;
		public boolean result = false;
		public Exception exception = null;
	}
	
	public class GatewayTimeStamp {

		public String name;
		public String key;
		boolean IsNeedPwd;
		public long timestamp;
	}
	
	GatewayConnector(ConnectMethod connectMethod) {
		mConnectMethod = connectMethod;
	}

	/**
	 * Synchronized, so concurrent connects run one at a time. mConnected is cleared before
	 * doConnect, so isConnected reports false for the whole attempt and then takes the result.
	 */
	public synchronized boolean connect(Activity activity, Node parameters) {
		mConnecting.set(true);
		mConnected.set(false);
		boolean ret = doConnect(activity, parameters);
		mConnecting.set(false);
		mConnected.set(ret);
		return ret;
	}
	
	/**
	 * Connect to Home Gateway by parameters in background.
	 * @param parameters The connect parameters.
	 */
	public void connectInBackground(final Activity activity, final Node parameters) {
		// Calls doConnect directly, so mConnecting and mConnected are not updated by this path.
		new Thread(new Runnable() {
			@Override
			public void run() {
				doConnect(activity, parameters);
			}
		}).start();
	}

	public abstract boolean doConnect(Activity activity, Node parameters);	
	
	/**
	 * Whether the connector is connected.
	 * @return true, if connected.
	 */
	public boolean isConnected() {
		return mConnected.get(); 
	}
	
	/**
	 * Whether a connect is in progress.
	 * @return true, if connecting.
	 */
	public boolean isConnecting() {
		return mConnecting.get();
	}

	/**
	 * Abstract method to reconnect.
	 */
	public abstract boolean doReconnect();
	
	/**
	 * Disconnect with Home Gateway.
	 */
	public abstract boolean doDisconnect();
	
	/** 
	 * Reset connection.
	 */
	public abstract void reset();
	
	/** 
	 * Release the connector.
	 */ 
	public abstract void free();
	
	
	/**
	 * Gets the HG100 key info.
	 * 
	 * @return the key info
	 */
	public abstract String getHG100KeyInfo();
	
	/** 
	 * Gets the connector object name.
	 * @return The gateway connector object name.
	 */
	public abstract String getConnectorName();

	/** 
	 * Gets the gateway object id.
	 * @return The gateway connector object id.
	 */
	public abstract String getGatewayId();
	
	/**
	 * Gets the gateway connect method from the key description.
	 * 
	 * @return the connect method.
	 */
	public static ConnectMethod parseConnectMethod(String discription) {
		Node root = XmlParser.getNode("root", XmlParser.init(discription));
		return ConnectMethod.convert(XmlParser.getNodeValueInt("method", root));
	}
	
	/**
	 * Get the device key id
	 */
	public static String parseHG100KeyID(String discription) {
		Node parNode = XmlParser.getNode("root", XmlParser.init(discription));
		Node node = XmlParser.getNode("parameters", parNode);
		return XmlParser.getNodeValue("id", node);
	}	
	
	/**
	 * Gets the gateway connect parameters from the key description.
	 * 
	 * @return the connect parameters
	 */
	public static Node parseConnectParameters(String discription) {
		return XmlParser.getNode("parameters", XmlParser.getNode("root", XmlParser.init(discription)));
	}	
	protected void parseHG100KeyID(NodeList nodes, ConnectMethod method, Node parameters) {
		int value = XmlParser.getNodeValuesInt(nodes, "method");
		ConnectMethod.convert(value);
		parameters = XmlParser.getNode(nodes, "parameters");
	}
	
	
	/**
	 * Force to re-create socket to discover Gateway again.
	 */
	public void setRecreateScoket() {
	}	
	
	/**
	 * The method number goes inside <method> and parameters is inserted as raw XML without
	 * escaping. The result is the format read by parseConnectMethod and parseConnectParameters.
	 */
	protected String makeKeyDiscription(String parameters) {

		String keyDiscription =  "<?xml version='1.0' encoding='utf-8'?>\n";
		keyDiscription += "<root>\n";
		keyDiscription += "  <method>\n";
		keyDiscription += getConnectMethod();
		keyDiscription += "</method>\n";
		keyDiscription += "<parameters>\n";
		keyDiscription += parameters;
		keyDiscription += "</parameters>\n";
		keyDiscription += "</root>\n";
		return keyDiscription;
	}
	
	/**
	 * Gets the connect method.
	 * 
	 * @return the connect method
	 */
	protected ConnectMethod getConnectMethod() {
		return mConnectMethod;
	}

	
	/**
	 * Gets the connector relation status code.
	 * 
	 * @return the connector relation status code.
	 */
	public abstract int  getStatusCode();
	
	/**
	 * Discover Gateway nearby.
	 * @param key The Device Smart Key
	 */
	public void startGatewayDiscovery(String key, Context context) {
		
	}

	/**
	 * Stop discover Gateway nearby.
	 */
	public void stopGatewayDiscovery() {
	}
	
	/**
	 * Creates a connector from the key description and connects it.
	 * @param discription The key description
	 * @param activity The activity
	 * @return The connector
	 */
	private static GatewayConnector makeDirectConnector(String discription, Activity activity) {
		// Connects on the caller's thread and returns the connector even when connect failed.
		GatewayConnector connector = new DirectConnector();
		Node node =  parseConnectParameters(discription);
		connector.connect(activity, node);
		return connector;
	}
	
	private static GatewayConnector makeTutkTunnelConnector(String discription, Activity activity) {
		
		GatewayConnector connector = new TutkTunnelConnector(discription);
		Node node =  parseConnectParameters(discription);
		connector.connect(activity, node);
		return connector;
	}
	
	/**
	 * A non-null error takes the critical path and null takes the retry-failure path. Both return
	 * Cancel here unless a subclass overrides them.
	 */
	public FailureHandleWay handleFailure(Context context, Throwable error) {
		return (error != null) ? handleCriticalError(context, error) : handleRtryFailure(context);
	}
	
	protected FailureHandleWay handleCriticalError(Context context, Throwable error) {
		return FailureHandleWay.Cancel;
	}
	
	protected FailureHandleWay handleRtryFailure(Context context) {
		return FailureHandleWay.Cancel;
	}
	
	public void SetOnSendRequestExceptionListener(OnSendRequestExceptionListener listener) {
		mOnSendRequestExceptionListener = listener;
	}
	
	/**
	 * The listener is notified only while GlobalProperty.USE_TOAST is set.
	 */
	protected void callbackSendRequestException(Exception e) {
		if (!GlobalProperty.USE_TOAST) return;
		
		if (mOnSendRequestExceptionListener != null) {
			mOnSendRequestExceptionListener.onException(e);
		}
	}
	
	/**
	 * Posted to the UI thread because a Toast must be shown there. Does nothing if activity or
	 * exception is null.
	 */
	protected void showError(final Activity activity, final Exception e) {
		if (activity != null && e != null) {
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					String err = getConnectorName() + " , " + e.getMessage();
					if (!GlobalProperty.USE_TOAST) return;
					Toast.makeText(activity, err, Toast.LENGTH_SHORT).show();
				}
			});
		}
	}


	
	/**
	 * 999 tells callers the connector is not connected. It is not a status returned by the
	 * gateway.
	 */
	protected AsyncHttpResult connectFailure() {
		AsyncHttpResult result = new AsyncHttpResult();
		result.statusCode = 999;
		return result;
	}
	protected AsyncHttpFileResult connectFailureFile() {
		AsyncHttpFileResult result = new AsyncHttpFileResult();
		result.result = false;
		return result;
	}	
	/**
	 * Send xml request to Gateway directly.
	 * 
	 * @param activity
	 *            the activity
	 * @param url
	 *            the url
	 * @param requestBodyXML
	 *            the request body: xml
	 * @param timeout
	 *            the timeout
	 * @param maxRetry
	 *            the max retry
	 */ 	
	public AsyncHttpResult SendXMLDirect(Activity activity, String url, String requestBodyXML, int timeout, int maxRetry) throws Exception {
		// When not connected, returns at once without trying to connect.
		if (!isConnected()) {
			return connectFailure();
		}
		return doSendXMLDirect(activity, url, requestBodyXML, timeout, maxRetry);
	}
	
	public AsyncHttpFileResult DownloadFileDirect(Activity activity, String remoteFileName, long localSize, String localPath) {
		if (!isConnected()) {
			return connectFailureFile();
		}
		return doDownloadFileDirect(activity, remoteFileName, localSize, localPath);
	}	
	
	public AsyncHttpResult UploadFileDirect(Activity activity, String remoteFileName, int offset, int size, String localPath) {
		if (!isConnected()) {
			return connectFailure();
		}
		return doUploadFileDirect(activity, remoteFileName, offset, size, localPath);
	}	
	
	/**
	 * Send xml request to Gateway directly.
	 * 
	 * @param activity
	 *            the activity
	 * @param url
	 *            the url
	 * @param requestBodyXML
	 *            the request body: xml
	 * @param timeout
	 *            the timeout
	 * @param maxRetry
	 *            the max retry
	 */ 	
	public abstract AsyncHttpResult doSendXMLDirect(Activity activity, String url, String requestBodyXML, int timeout, int maxRetry);
	
	public abstract AsyncHttpFileResult doDownloadFileDirect(Activity activity, String remoteFileName, long localSize, String localPath);
	public abstract AsyncHttpResult doUploadFileDirect(Activity activity, String remoteFileName, int offset, int size, String localPath);

	
	public void notifyNonWifiConnective() {
		
	}
	
	public void notifyWifiConnective(String SSID, String password) {
		
	}
	
	/**
	 * Clears the caller's map first, then drops entries older than 15 s and copies the rest, keyed
	 * by IP. Takes the write lock because pruning modifies the shared table.
	 */
	public void   getScannedGatewayList(HashMap<String, GatewayInfo> gatewayInfo) {
		mLock.writeLock().lock();
		gatewayInfo.clear();
		checkScannedGatewayValid();
		Iterator<String> ite = mConnectedGateway.keySet().iterator();
		while (ite.hasNext()) {
			String key = ite.next();
			GatewayInfo g = new GatewayInfo();
			g.name = mConnectedGateway.get(key).name;
			g.key = mConnectedGateway.get(key).key;
			g.IsNeedPwd = mConnectedGateway.get(key).IsNeedPwd;
			g.ip = key;
			gatewayInfo.put(key, g);  
		}
		mLock.writeLock().unlock();
	}
	
	/**
	 * Find scanned gateway's ip by name.
	 * @return ip if find success. or null
	 */
	public String findScannedGateway(String name) {
		// Suffix match on the name. With several matches, the one returned depends on HashMap
		// iteration order, which is unspecified. Every return path releases the lock.
		mLock.writeLock().lock();
		checkScannedGatewayValid();
		Iterator<String> ite = mConnectedGateway.keySet().iterator();
		while (ite.hasNext()) {
			String key = ite.next();
			if (mConnectedGateway.get(key).name.endsWith(name) == true) {
				mLock.writeLock().unlock();
				return key;
			}
		}
		mLock.writeLock().unlock();
		return null;
	}
	
	/**
	 * A new IP is added with name, key and password flag. For a known IP only the timestamp is
	 * refreshed, and the stored name, key and flag stay as first seen.
	 */
	protected void   UpdateGatewayTable(GatewayInfo gateway) {
		mLock.writeLock().lock();
		boolean isAdd = mConnectedGateway.get(gateway.ip) == null;
		if (isAdd) {
			GatewayTimeStamp ele = new GatewayTimeStamp();
			ele.name = gateway.name;
			ele.key = gateway.key;
			ele.IsNeedPwd = gateway.IsNeedPwd;
			ele.timestamp = System.currentTimeMillis();
			mConnectedGateway.put(gateway.ip, ele);
		}
		else {
			GatewayTimeStamp ele = mConnectedGateway.get(gateway.ip);
			ele.timestamp = System.currentTimeMillis();
		}
		mLock.writeLock().unlock();
	}
	
	protected void   clearGatewayTable() {
		mLock.writeLock().lock();
		mConnectedGateway.clear();
		mLock.writeLock().unlock();
	}
	
	/**
	 * Caller must hold the write lock. Keys are collected first and removed after iteration to
	 * avoid ConcurrentModificationException. Example: an entry stamped at 1000 ms is dropped once
	 * now exceeds 16000.
	 */
	private synchronized void   checkScannedGatewayValid() {
		long time = System.currentTimeMillis();
		Iterator<String> ite = mConnectedGateway.keySet().iterator();
		ArrayList<String> timeoutDevice = new ArrayList<String>();
		while (ite.hasNext()) {
			String key = ite.next();
			if (time - mConnectedGateway.get(key).timestamp > 15000) {
				timeoutDevice.add(key);
			}
		}
		for (int i = 0; i < timeoutDevice.size(); i++ ) {
			mConnectedGateway.remove(timeoutDevice.get(i));
		}
	}	
}
