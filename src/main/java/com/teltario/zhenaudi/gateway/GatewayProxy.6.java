package com.teltario.zhenaudi.gateway;

import android.app.Activity;
import android.util.Log;
import com.teltario.zhenaudi.account.AccountManager;
import com.teltario.zhenaudi.common.DeviceInSceneInfo;
import com.teltario.zhenaudi.common.DeviceInfo;
import com.teltario.zhenaudi.common.SceneInfo;
import com.teltario.zhenaudi.common.XmlParser;
import java.util.ArrayList;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class GatewayProxy {

	public ArrayList<DeviceInfo> placeGetDeviceWait(Activity activity, String placeId) {

		String accountID = AccountManager.getInstance().getId();
		/*
		<?xml version='1.0'encoding='utf-8'?>
		<placegetdevices>
		<asusaccount>...</asusaccount>
		<placeid>...</placeid>
		</placegetdevices>
		 */
		String strXML = "";
		strXML += "<?xml version='1.0' encoding='utf-8'?>\n";
		strXML += "<" + "placegetdevices" + ">\n";
		strXML += "  <asusaccount>" + escapeXml(accountID) + "</asusaccount>\n";
		strXML += "  <placeid>" + escapeXml(placeId) + "</placeid>\n";
		strXML += "</" + "placegetdevices" + ">\n";
		Log.v("GatewayProxy", "strXML=" + strXML);
		// A fresh single-thread executor per call. The calling thread still blocks on get() until
		// the request and parsing finish.
		ExecutorService es = Executors.newSingleThreadExecutor();
		Callable<ArrayList<DeviceInfo>> task = new GatewayHttpSendRequest<ArrayList<DeviceInfo>>(activity,
				"placegetdevices", strXML){
		
			@Override
			protected ArrayList<DeviceInfo> parseResponse(String response, int status) {
				ArrayList<DeviceInfo> arDeviceInfo = null;
				
				// An empty response yields null, which is distinct from an empty list for a
				// response with no deviceinfo children.
				if (response.length() == 0) {
					arDeviceInfo = null;
				} else {
					arDeviceInfo = new ArrayList<DeviceInfo>();
					DeviceInfo info = null;
					NodeList doc = XmlParser.init(response);
					String strResultCode = XmlParser.getNodeValues(doc, "placegetdevices", "resultcode");
					NodeList nodeList = XmlParser.getNodeList(doc, "placegetdevices");
					for (int i = 0; i < nodeList.getLength(); i++) {
						Node item = nodeList.item(i);
						// Only deviceinfo children become entries. Other children of
						// placegetdevices, such as resultcode, are skipped, and name matching
						// ignores case.
						if (item.getNodeName().equalsIgnoreCase("deviceinfo")) {
							info = new DeviceInfo();
							info.deviceId = XmlParser.getNodeValue("deviceid", item);
							info.deviceName = XmlParser.getNodeValue("devicename", item);
							info.placeId = XmlParser.getNodeValue("placeid", item);
							info.deviceType = XmlParser.getNodeValue("devicetype", item);
							info.deviceOwner = XmlParser.getNodeValue("deviceowner", item);
							info.photoId = XmlParser.getNodeValue("photoid", item);
							info.timeadded = XmlParser.getNodeValue("timeadded", item);
							info.modifiedDate = XmlParser.getNodeValue("modifieddate", item);
							info.photoModifiedDate = XmlParser.getNodeValue("photomodifieddate", item);
							arDeviceInfo.add(info);
						}
					}
				}
				return arDeviceInfo;
			}
		};
		
		// Three outcomes reach the caller. A failed or interrupted task returns this empty list,
		// an empty response returns null, and otherwise the parsed list is returned.
		ArrayList<DeviceInfo> arDeviceInfo = new ArrayList<DeviceInfo>();
		Future<ArrayList<DeviceInfo>> taskResult = es.submit(task);
		try {
			arDeviceInfo = taskResult.get();
		} catch (InterruptedException e) {
			// cancel(true) interrupts the worker. The method then falls through and returns the
			// initial value.
			taskResult.cancel(true);
		} catch (ExecutionException e) {
			taskResult.cancel(true);
		} finally {
			// Shut down in finally on every path, so the pool's thread does not outlive this call.
			es.shutdown();
		}
		return arDeviceInfo;
	}

	/**
	 * Returns null for null input, and Java string concatenation then writes the text "null" into
	 * the element. For example, a null placeId gives <placeid>null</placeid>. Non-null input is
	 * entity-escaped, so "A&B" becomes "A&amp;B" and "<x>" becomes "&lt;x&gt;".
	 */
	private static String escapeXml(String s) {
		if (s == null) {
			return null;
		}
		// The initial capacity is only a lower bound. The builder grows when entities lengthen the
		// text.
		StringBuilder sb = new StringBuilder(s.length());
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			switch (c) {
			case '&': sb.append("&amp;"); break;
			case '<': sb.append("&lt;"); break;
			case '>': sb.append("&gt;"); break;
			case '"': sb.append("&quot;"); break;
			case '\'': sb.append("&apos;"); break;
			default: sb.append(c); break;
			}
		}
		return sb.toString();
	}

	/**
	 * Mutable holder so the worker thread can hand the status back to the caller. It receives the
	 * state passed to parseResponse, or 901 when the task fails.
	 */
	public static class StatusCode{
		
		public int mStatus;
		public StatusCode( int status){
			mStatus = status;
		}
	}

	/**
	 * The constructor's second argument is the command name such as "placegetdevices", and the
	 * third is the XML body. So mUrl holds the command and mCmd holds the request document.
	 */
	private abstract class GatewayHttpSendRequest<V> implements Callable<V> {
		private Activity mActivity = null;
		private String mUrl = "";
		private String mCmd = "";
		GatewayHttpSendRequest(Activity activity, String url, String cmd) {
			mActivity = activity;
			mUrl = url;
			mCmd = cmd;
		}

		/**
		 * This runs on the executor's worker thread, so parseResponse and any writes it makes,
		 * such as sc.mStatus, happen there. Future.get() on the caller makes those writes visible.
		 */
		public V call() throws Exception {
			SyncToken token = new SyncToken();
			token.bRetry = false;
			SendXmlResponse r = sendXmlAndRetry(mActivity, mUrl, mCmd);
			return parseResponse(r.response, r.statusCode);
		}

		protected abstract V parseResponse(String o, int state);
	}
	
	public int placeRemoveDevicesWait(Activity activity, String placeId, ArrayList<String> arrDeviceId){
		
		String email = AccountManager.getInstance().getId();
		/*
		<?xml version='1.0'encoding='utf-8'?>
		<placeremovedevices>
		<asusaccount>...</asusaccount>
		<placeid>...</placeid>
		<deviceid>...</deviceid>
		</placeremovedevices>
		 */
		String strXML = "";
		strXML += "<?xml version='1.0' encoding='utf-8'?>\n";
		strXML += "<" + "placeremovedevices" + ">\n";
		strXML += "  <asusaccount>" + escapeXml(email) + "</asusaccount>\n";
		strXML += "  <placeid>" + escapeXml(placeId) + "</placeid>\n";
		// A null or empty list sends no deviceid elements. Each id is escaped and sent in list
		// order.
		if(arrDeviceId != null){
			for(String deviceId : arrDeviceId){
				strXML += "  <deviceid>" + escapeXml(deviceId) + "</deviceid>\n";
			}
		}
		strXML += "</" + "placeremovedevices" + ">\n";
		Log.v("GatewayProxy", "strXML=" + strXML);
		
		ExecutorService es = Executors.newSingleThreadExecutor();
		Callable<Integer> task = new GatewayHttpSendRequest<Integer>(activity,
				"placeremovedevices", strXML){
		
			@Override
			protected Integer parseResponse(String response, int state) {
				Integer ret;
				
				if (response.length() == 0) {
					ret = -1;
				} else {
					
					NodeList doc = XmlParser.init(response);
					String strResultCode = XmlParser.getNodeValues(doc, "placeremovedevices", "resultcode");
					// A missing or non-numeric resultcode throws NumberFormatException here. It
					// reaches the caller as an ExecutionException, and the method then returns -1.
					int code = Integer.parseInt(strResultCode);
					// Only 401 is distinguished. Every other result code maps to 0.
					if(code == 401){
						ret = 401;
					}else{
						ret = 0;
					}
				}
				return ret;
			}
		};
		
		Integer ret = -1;
		Future<Integer> taskResult = es.submit(task);
		try {
			ret = taskResult.get();
		} catch (InterruptedException e) {
			taskResult.cancel(true);
		} catch (ExecutionException e) {
			taskResult.cancel(true);
		} finally {
			es.shutdown();
		}
		// -1 covers an interrupted or failed task, and also a null result.
		return (ret == null ? -1 : ret);
	}
	
	public int placeAddSceneWait(Activity activity, String placeId, String sceneName) {

		String accountID = AccountManager.getInstance().getId();
		/*
		<?xml version='1.0' encoding='utf-8'?>
		<placeaddscene>
		<asusaccount>...</asusaccount>
		<placeid>...</placeid>
		<sceneinfo>
		  <scenename>...</scenename>
		</sceneinfo>
		</placeaddscene>
		 */
		String strXML = "";
		strXML += "<?xml version='1.0' encoding='utf-8'?>\n";
		strXML += "<" + "placeaddscene" + ">\n";
		strXML += "  <asusaccount>" + escapeXml(accountID) + "</asusaccount>\n";
		strXML += "  <placeid>" + escapeXml(placeId) + "</placeid>\n";
		strXML += "  <sceneinfo>\n";
		strXML += "    <scenename>" + escapeXml(sceneName) + "</scenename>\n";
		strXML += "  </sceneinfo>\n";
		strXML += "</" + "placeaddscene" + ">\n";
		Log.v("GatewayProxy", "strXML=" + strXML);
		ExecutorService es = Executors.newSingleThreadExecutor();
		Callable<Integer> task = new GatewayHttpSendRequest<Integer>(activity,
				"placeaddscene", strXML) {

			@Override
			protected Integer parseResponse(String response, int state) {
				Integer result = -1;

				if (response.length() == 0) {
					
				} else {
					NodeList doc = XmlParser.init(response);
					String strResultCode = XmlParser.getNodeValues(doc,
							"placeaddscene", "resultcode");
					
					
					SceneInfo info = new SceneInfo();
					info.placeId = XmlParser.getNodeValues(doc, "placeaddscene", "sceneinfo", "placeid");
					info.sceneId = XmlParser.getNodeValues(doc, "placeaddscene", "sceneinfo", "sceneid");
					
					int nResultCode = Integer.parseInt(strResultCode);
					switch (nResultCode) {
					case 401:
						break;
					case 404:
						break;
					default:
						// Any result code other than 401 or 404 is read as success, and the new
						// scene id is returned as an int. A missing or non-numeric sceneid throws
						// and ends as -1. So -1 means failure or a 401/404 code.
						result = Integer.valueOf(info.sceneId);
						break;
					}
				}
				return result;
			}
		};
		Integer ret = -1;
		Future<Integer> taskResult = es.submit(task);
		
		try {
			ret = taskResult.get();
		} catch (InterruptedException e) {
			taskResult.cancel(true);
		} catch (ExecutionException e) {
			taskResult.cancel(true);
		} finally {
			es.shutdown();
		}
		return (ret == null ? -1 : ret);
	}

	public int placeRemoveSceneWait(Activity activity, String placeId, String sceneId){
		
		String accountID = AccountManager.getInstance().getId();
		/*
		<?xml version='1.0' encoding='utf-8'?>
		<placeremovescene>
		<asusaccount>...</asusaccount>
		<placeid>...</placeid>
		<sceneid>...</sceneid>
		</placeremovescene>
		 */
		String strXML = "";
		strXML += "<?xml version='1.0' encoding='utf-8'?>\n";
		strXML += "<" + "placeremovescene" + ">\n";
		strXML += "  <asusaccount>" + escapeXml(accountID) + "</asusaccount>\n";
		strXML += "  <placeid>" + escapeXml(placeId) + "</placeid>\n";
		strXML += "  <sceneid>" + escapeXml(sceneId) + "</sceneid>\n";
		strXML += "</" + "placeremovescene" + ">\n";
		Log.v("GatewayProxy", "strXML=" + strXML);
		ExecutorService es = Executors.newSingleThreadExecutor();
		Callable<Integer> task = new GatewayHttpSendRequest<Integer>(activity,
				"placeremovescene", strXML){
		
			@Override
			protected Integer parseResponse(String response, int state) {
				Integer ret = -1;
				
				if (response.length() == 0) {
					ret = -1;
				} else {
					
					NodeList doc = XmlParser.init(response);
					String strResultCode = XmlParser.getNodeValues(doc, "placeremovescene", "resultcode");
					int code = Integer.parseInt(strResultCode);
					// Only 401 and 405 are passed through. Every other result code, whether or not
					// it signals an error, is reported as 0.
					switch (code) {
					case 401:
					case 405:
						ret = code;
						break;
					default:
						ret = 0;
						break;
					}
				}
				return ret;
			}
		};
		
		Integer ret = -1;
		Future<Integer> taskResult = es.submit(task);
		try {
			ret = taskResult.get();
		} catch (InterruptedException e) {
			taskResult.cancel(true);
		} catch (ExecutionException e) {
			taskResult.cancel(true);
		} finally {
			es.shutdown();
		}
		return (ret == null ? -1 : ret);
	}

	public int placeUpdateSceneWait(Activity activity, String placeId, String sceneId, String sceneName, String photoId){

		String accountID = AccountManager.getInstance().getId();
		/*
		<?xml version='1.0' encoding='utf-8'?>
		    <placeupdatescene>
			      <asusaccount>...</asusaccount>
			      <placeid>...</placeid>
			      <sceneinfo>
				      <sceneid>...</sceneid>
				      <scenename>...</scenename>
			      </sceneinfo>
		    </placeupdatescene>
		 */
		String strXML = "";
		strXML += "<?xml version='1.0' encoding='utf-8'?>\n";
		strXML += "<" + "placeupdatescene" + ">\n";
		strXML += "  <asusaccount>" + escapeXml(accountID) + "</asusaccount>\n";
		strXML += "  <placeid>" + escapeXml(placeId) + "</placeid>\n";
		strXML += "  <sceneinfo>\n";	
		strXML += "    <sceneid>" + escapeXml(sceneId) + "</sceneid>\n";
		strXML += "    <scenename>" + escapeXml(sceneName) + "</scenename>\n";
		// A null photoId omits the element entirely. The four-argument overload relies on this to
		// send no photoid.
		if(photoId != null){
			strXML += "    <photoid>" + escapeXml(photoId) + "</photoid>\n";
		}
		strXML += "  </sceneinfo>\n";
		strXML += "</" + "placeupdatescene" + ">\n";
		Log.v("GatewayProxy", "strXML=" + strXML);
		
		ExecutorService es = Executors.newSingleThreadExecutor();
		Callable<Integer> task = new GatewayHttpSendRequest<Integer>(activity,
				"placeupdatescene", strXML){
		
			@Override
			protected Integer parseResponse(String response, int state) {
				Integer ret = -1;
				
				if (response.length() == 0) {
					ret = -1;
				} else {
					
					NodeList doc = XmlParser.init(response);
					String strResultCode = XmlParser.getNodeValues(doc, "placeupdatescene", "resultcode");
					int code = Integer.parseInt(strResultCode);
					switch (code) {
					case 401:
					case 405:
						ret = code;
						break;
					default:
						ret = 0;
						break;
					}
				}
				return ret;
			}
		};
		
		Integer ret = -1;
		Future<Integer> taskResult = es.submit(task);
		try {
			ret = taskResult.get();
		} catch (InterruptedException e) {
			taskResult.cancel(true);
		} catch (ExecutionException e) {
			taskResult.cancel(true);
		} finally {
			es.shutdown();
		}
		return (ret == null ? -1 : ret);
	}
	
	public int placeUpdateSceneWait(Activity activity, String placeId, String sceneId, String sceneName){
		
		return placeUpdateSceneWait(activity, placeId, sceneId, sceneName, null);
	}

	public ArrayList<SceneInfo> placeGetScenesWait(Activity activity, String placeId) {

		String accountID = AccountManager.getInstance().getId();
		/*
		<?xml version='1.0'encoding='utf-8'?>
		<placegetscenes>
		<asusaccount>...</asusaccount>
		<placeid>0</placeid>
		</placegetscenes>
		 */
		String strXML = "";
		strXML += "<?xml version='1.0' encoding='utf-8'?>\n";
		strXML += "<" + "placegetscenes" + ">\n";
		strXML += "  <asusaccount>" + escapeXml(accountID) + "</asusaccount>\n";
		// A null placeId omits the placeid element entirely. placeGetAllSceneWait relies on this.
		if(placeId != null){
			strXML += "  <placeid>" + escapeXml(placeId) + "</placeid>\n";
		}
		strXML += "</" + "placegetscenes" + ">\n";
		Log.v("GatewayProxy", "strXML=" + strXML);
		ExecutorService es = Executors.newSingleThreadExecutor();
		Callable<ArrayList<SceneInfo>> task = new GatewayHttpSendRequest<ArrayList<SceneInfo>>(activity,
				"placegetscenes", strXML){
		
			@Override
			protected ArrayList<SceneInfo> parseResponse(String response, int state) {
				ArrayList<SceneInfo> arSceneInfo = null;
				
				if (response.length() == 0) {
					arSceneInfo = null;
				} else {
					arSceneInfo = new ArrayList<SceneInfo>();
					SceneInfo info = null;
					NodeList doc = XmlParser.init(response);
					final String strResultCode = XmlParser.getNodeValues(doc, "placegetscenes", "resultcode");
					// Any nonzero result code returns null. An empty list therefore means code 0
					// with no sceneinfo children.
					if (Integer.parseInt(strResultCode) != 0){
						arSceneInfo = null;
						return arSceneInfo;
					}
					NodeList nodeList = XmlParser.getNodeList(doc, "placegetscenes");
					for (int i = 0; i < nodeList.getLength(); i++) {
						Node item = nodeList.item(i);
						if (item.getNodeName().equalsIgnoreCase("sceneinfo")) {
							info = new SceneInfo();
							info.sceneId = XmlParser.getNodeValue("sceneid", item);
							info.sceneName = XmlParser.getNodeValue("scenename", item);
							info.placeId = XmlParser.getNodeValue("placeid", item);
							info.photoId = XmlParser.getNodeValue("photoid", item);
							info.modifiedDate = XmlParser.getNodeValue("modifieddate", item);
							info.photoModifiedDate = XmlParser.getNodeValue("photomodifieddate", item);
							arSceneInfo.add(info);
						}
					}
				}
				return arSceneInfo;
			}
		};
		
		ArrayList<SceneInfo> arSceneInfo = new ArrayList<SceneInfo>();
		Future<ArrayList<SceneInfo>> taskResult = es.submit(task);
		try {
			arSceneInfo = taskResult.get();
		} catch (InterruptedException e) {
			taskResult.cancel(true);
		} catch (ExecutionException e) {
			taskResult.cancel(true);
		} finally {
			es.shutdown();
		}
		return arSceneInfo;
	}

	//This function will update status code!
	public ArrayList<SceneInfo> placeGetScenesWait(Activity activity, String placeId, StatusCode sc) {

		String accountID = AccountManager.getInstance().getId();
		/*
		<?xml version='1.0'encoding='utf-8'?>
		<placegetscenes>
		<asusaccount>...</asusaccount>
		<placeid>0</placeid>
		</placegetscenes>
		 */
		String strXML = "";
		strXML += "<?xml version='1.0' encoding='utf-8'?>\n";
		strXML += "<" + "placegetscenes" + ">\n";
		strXML += "  <asusaccount>" + escapeXml(accountID) + "</asusaccount>\n";
		if(placeId != null){
			strXML += "  <placeid>" + escapeXml(placeId) + "</placeid>\n";
		}
		strXML += "</" + "placegetscenes" + ">\n";
		Log.v("GatewayProxy", "strXML=" + strXML);
		ExecutorService es = Executors.newSingleThreadExecutor();
		Callable<ArrayList<SceneInfo>> task = new GatewayHttpSendRequest<ArrayList<SceneInfo>>(activity,
				"placegetscenes", strXML){
		
			@Override
			protected ArrayList<SceneInfo> parseResponse(String response, int state) {
				ArrayList<SceneInfo> arSceneInfo = null;
				// The status is recorded before any check, so the caller gets the transport state
				// even when the result is null. An exception during parsing later overwrites it
				// with 901.
				sc.mStatus = state;
				// 1 means the gateway answered
				if(state != 1){
					return arSceneInfo;
				}
				
				arSceneInfo = new ArrayList<SceneInfo>();
				SceneInfo info = null;
				NodeList doc = XmlParser.init(response);
				final String strResultCode = XmlParser.getNodeValues(doc, "placegetscenes", "resultcode");
				if (Integer.parseInt(strResultCode) != 0){
					arSceneInfo = null;
					return arSceneInfo;
				}
				NodeList nodeList = XmlParser.getNodeList(doc, "placegetscenes");
				for (int i = 0; i < nodeList.getLength(); i++) {
					Node item = nodeList.item(i);
					if (item.getNodeName().equalsIgnoreCase("sceneinfo")) {
						info = new SceneInfo();
						info.sceneId = XmlParser.getNodeValue("sceneid", item);
						info.sceneName = XmlParser.getNodeValue("scenename", item);
						info.placeId = XmlParser.getNodeValue("placeid", item);
						info.photoId = XmlParser.getNodeValue("photoid", item);
						info.modifiedDate = XmlParser.getNodeValue("modifieddate", item);
						info.photoModifiedDate = XmlParser.getNodeValue("photomodifieddate", item);
						arSceneInfo.add(info);
					}
				}
				return arSceneInfo;
			}
		};
		
		// Unlike the overload without StatusCode, failure here yields null rather than an empty
		// list. The caller is expected to consult sc.mStatus.
		ArrayList<SceneInfo> arSceneInfo = null;
		Future<ArrayList<SceneInfo>> taskResult = es.submit(task);
		try {
			// Any exception from the request or from parsing, including parseInt on a missing
			// resultcode, turns into status 901 with a null result.
			arSceneInfo = taskResult.get();
		} catch (InterruptedException e) {
			taskResult.cancel(true);
			sc.mStatus = 901;
		} catch (ExecutionException e) {
			taskResult.cancel(true);
			sc.mStatus = 901;
		} finally {
			es.shutdown();
		}
		return arSceneInfo;
	}

	public ArrayList<SceneInfo> placeGetAllSceneWait(Activity activity) {
		return placeGetScenesWait(activity, null);
	}

	public ArrayList<String> placeSceneAddDevicesWait(Activity activity, String sceneId, ArrayList<DeviceInSceneInfo> arDevices){

		String accountID = AccountManager.getInstance().getId();
		/*
		<?xml version='1.0'encoding='utf-8'?>
		<placesceneadddevices>
		<asusaccount>...</asusaccount>
		<sceneid>...</sceneid>
         <deviceinsceneinfo>
            <deviceid>...</deviceid>
            <clusterid>...</clusterid>
            <devicecmdid>...</devicecmdid>
            <payload>
            ...
            </payload>
         </deviceinsceneinfo>
		</placesceneadddevices>
		 */
		String strXML = "";
		strXML += "<?xml version='1.0' encoding='utf-8'?>\n";
		strXML += "<" + "placesceneadddevices" + ">\n";
		strXML += "  <asusaccount>" + escapeXml(accountID) + "</asusaccount>\n";
		strXML += "  <sceneid>" + escapeXml(sceneId) + "</sceneid>\n";
		if(arDevices != null){
			for(DeviceInSceneInfo device : arDevices){
				// One deviceinsceneinfo block per entry, in list order. A null or empty list sends
				// only the account and scene id.
				strXML += "<deviceinsceneinfo>\n";
				strXML += "  <deviceid>" + escapeXml(device.DeviceId) + "</deviceid>\n";
	            strXML += "  <clusterid>" + escapeXml(device.ClusterId) + "</clusterid>\n";
	            strXML += "  <devicecmdid>" + escapeXml(device.DeviceCmdId) + "</devicecmdid>\n";
	            if(device.Params != null){
		            strXML += "    <payload>\n";
		            // Params goes in verbatim, unlike every other field, so it must already be
		            // valid XML content. From placeSceneAddHAWait it is a plain decimal such as
		            // "1".
		            strXML += device.Params;
		            strXML += "    </payload>\n";
	            }
	            strXML += "</deviceinsceneinfo>\n";
			}
		}

		strXML += "</" + "placesceneadddevices" + ">\n";
		Log.v("GatewayProxy", "strXML=" + strXML);
		ExecutorService es = Executors.newSingleThreadExecutor();
		Callable<ArrayList<String>> task = new GatewayHttpSendRequest<ArrayList<String>>(activity,
				"placesceneadddevices", strXML){
		
			@Override
			protected ArrayList<String> parseResponse(String response, int state) {
				ArrayList<String> arDisid = null;
				
				if (response.length() == 0) {
					arDisid = null;
				} else {
					arDisid = new ArrayList<String>();
					NodeList doc = XmlParser.init(response);
					//<placesceneadddevices><resultcode>0</resultcode><disid>440</disid><disid>441</disid>
					final String strResultCode = XmlParser.getNodeValues(doc, "placesceneadddevices", "resultcode");
					int nResultCode = Integer.parseInt(strResultCode);
					// Only 405 yields null. Every other code, including other errors, goes on to
					// collect disid children, which can give an empty list.
					if(nResultCode == 405){
						arDisid = null;
						return arDisid;
					}
					String strDisid = null;
					NodeList nodeList = XmlParser.getNodeList(doc, "placesceneadddevices");
					for (int i = 0; i < nodeList.getLength(); i++) {
						Node item = nodeList.item(i);
						// Ids are returned in document order.
						if (item.getNodeName().equalsIgnoreCase("disid")) {
							strDisid = XmlParser.getNodeValue(item);
							arDisid.add(strDisid);
						}
					}
				}
				return arDisid;
			}
		};
		
		ArrayList<String> arDisid = new ArrayList<String>();
		Future<ArrayList<String>> taskResult = es.submit(task);
		try {
			arDisid = taskResult.get();
		} catch (InterruptedException e) {
			taskResult.cancel(true);
		} catch (ExecutionException e) {
			taskResult.cancel(true);
		} finally {
			es.shutdown();
		}
		return arDisid;
	}
	
	/**
	 * Wraps a single entry and delegates to placeSceneAddDevicesWait. nHaCmd and nHaState are sent
	 * as decimal strings, so 3 becomes "3".
	 */
	public ArrayList<String> placeSceneAddHAWait(Activity activity, String strSceneId, int nHaState, int nHaCmd){
		
		ArrayList<DeviceInSceneInfo> arDevices = new ArrayList<DeviceInSceneInfo>();
		DeviceInSceneInfo device = new DeviceInSceneInfo();
		arDevices.add(device);
		device.DeviceId = "49";			//host id
		device.ClusterId = "65538";		//group 0x00010002
		device.DeviceCmdId = String.valueOf(nHaCmd);
		device.Params = String.valueOf(nHaState);
		return placeSceneAddDevicesWait(activity, strSceneId, arDevices);
	}

}
