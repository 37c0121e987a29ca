package com.teltario.zhenaudi.gateway;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.teltario.pushnotify.PrivateProfile;
import com.teltario.zhenaudi.account.AccountManager;
import com.teltario.zhenaudi.common.BoxInfo;
import com.teltario.zhenaudi.common.EncryptHelp;
import com.teltario.zhenaudi.common.GlobalProperty;
import com.teltario.zhenaudi.common.XmlParser;
import com.teltario.zhenaudi.datastore.RemoteDatastore;
import com.teltario.zhenaudi.datastore.SmartHomeGatewayInfo;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.FutureTask;
import org.w3c.dom.NodeList;

public class GatewayProxy {
	private GatewayConnector mConnector;
	private String mGatewayDisplayName = "";
	private String connectorGatewayId;
	
	/**
	 * This differs from GatewayHttpSendRequest only in sending through doSendXmlAndRetry instead
	 * of sendXmlAndRetry. userAddWait uses it.
	 */
	private abstract class GatewayHttpSendRequestWithoutValidCheck<V> implements Callable<V> {
		private Activity mActivity;
		private String mUrl;
		private String mCmd;
		
		GatewayHttpSendRequestWithoutValidCheck(Activity activity, String url, String cmd) {
			mActivity = activity;
			mUrl = url;
			mCmd = cmd;			
		}

		public V call() throws Exception {
			SyncToken token = new SyncToken();
			token.bRetry = false;
			
			SendXmlResponse response = doSendXmlAndRetry(mActivity, mUrl, mCmd);
			
			return parseResponse(response.response,response.statusCode);
		}
		
		protected abstract V parseResponse(String response, int statusCode);
	}	
	
	private abstract class GatewayHttpSendRequest<V> implements Callable<V> {
		private Activity mActivity;
		private String mUrl;
		private String mCmd;
		
		GatewayHttpSendRequest(Activity activity, String url, String cmd) {
			mActivity = activity;
			mUrl = url;
			mCmd = cmd;			
		}

		public V call() throws Exception {
			SyncToken token = new SyncToken();
			token.bRetry = false;
			
			SendXmlResponse response = sendXmlAndRetry(mActivity, mUrl, mCmd);
			
			return parseResponse(response.response,response.statusCode);
		}
		
		protected abstract V parseResponse(String response, int statusCode);
	}
	/**
	 * A mutable holder lets the anonymous callable hand a value back through a final parameter,
	 * since it cannot assign to a captured local.
	 */
	public static class StatusCode {
		public StatusCode(int initValue) {
			this.mStatus = initValue;
		}
		public int mStatus;		
	}

	/**
	 * htmlEncode escapes markup characters so a value cannot close or add elements. A null input
	 * stays null, and string concatenation then writes the literal text "null" into the element.
	 */
	private static String escapeXml(String value) {
		return value == null ? null : TextUtils.htmlEncode(value);
	}
	public BoxInfo getSettingInfoWait(Activity activity, String asusAccount) {
		String strXML = "<?xml version='1.0' encoding='utf-8'?>\n";
		
		strXML += "<settinggetinfo>\n";
		strXML += "  <asusaccount>" + escapeXml(asusAccount) + "</asusaccount>\n";
		strXML += "</settinggetinfo>";

		Log.v("GatewayProxy", "strXML="+strXML);
		
		// Each call gets its own single-thread executor. It is shut down in finally so the worker
		// thread does not outlive the call.
		ExecutorService executor = Executors.newSingleThreadExecutor();
		FutureTask<BoxInfo> future = new FutureTask<BoxInfo>(
				new GatewayHttpSendRequest<BoxInfo>(activity, "settinggetinfo", strXML){
					protected BoxInfo parseResponse(String response, int statusCode) {
						// An empty body means there is no info. It returns null without touching
						// the parser.
						if(response.length() == 0) {
							return null;
						}						
						NodeList rNode = XmlParser.init(response);
						
						XmlParser.getNodeValues(rNode, "settinggetinfo", "resultcode");
						String uuid= XmlParser.getNodeValues(rNode, "settinggetinfo", "uuid");
						String strDisplayName = XmlParser.getNodeValues(rNode, "settinggetinfo", "boxdisplayname");
						String buildNumderNode = XmlParser.getNodeValues(rNode, "settinggetinfo", "boxbuildnumber");
						String serialNumber = XmlParser.getNodeValues(rNode, "settinggetinfo", "boxserialnumber");
						String led = XmlParser.getNodeValues(rNode, "settinggetinfo", "boxlightstatus");
						String mAppMinVer = XmlParser.getNodeValues(rNode, "settinggetinfo", "appminver");
						String mGatewayMinVer = XmlParser.getNodeValues(rNode, "settinggetinfo", "gatewayminver");
						
						String mNeedPwd = XmlParser.getNodeValues(rNode, "settinggetinfo", "needpwd");
						// A missing needpwd is treated as 2.
						if(mNeedPwd == null) {
							mNeedPwd = "2";
						}
						BoxInfo Info = new BoxInfo();
						Info.UUID = uuid;
						Info.BoxDisplayName = strDisplayName;
						Info.BoxSerialNumber = serialNumber;
						Info.BoxBuildNumber = buildNumderNode;
						// boxlightstatus must be present, since it is dereferenced directly.
						Info.LedBlueStatus = led.equals("1")?true:false;
						Info.AppMinVer = mAppMinVer;
						Info.GatewayMinVer = mGatewayMinVer;
						Info.NeedPwd = Integer.parseInt(mNeedPwd);
						return Info;						
					}					
				}
		);

		executor.execute(future);

		// get() blocks the calling thread until the request finishes. Any exception thrown while
		// parsing, such as NumberFormatException from a non-numeric needpwd, arrives as
		// ExecutionException and yields null.
		try {
			return future.get();
		} catch (InterruptedException e) {
			// cancel(true) interrupts the worker if it is still running.
			future.cancel(true);
		} catch (ExecutionException e) {
			future.cancel(true);
		} finally {
			executor.shutdown();
		}

		return null;
	}
	
	/**
	 * Same request as the two-argument overload, but reports into statu. It gets the transport
	 * status code, or 901 if the wait was interrupted, or 900 if the task threw.
	 */
	public BoxInfo getSettingInfoWait(Activity activity, String asusAccount, final StatusCode statu) {
		String strXML = "<?xml version='1.0' encoding='utf-8'?>\n";
		
		strXML += "<settinggetinfo>\n";
		strXML += "  <asusaccount>" + escapeXml(asusAccount) + "</asusaccount>\n";
		strXML += "</settinggetinfo>";

		Log.v("GatewayProxy", "strXML="+strXML);
		
		ExecutorService executor = Executors.newSingleThreadExecutor();
		FutureTask<BoxInfo> future = new FutureTask<BoxInfo>(
				new GatewayHttpSendRequest<BoxInfo>(activity, "settinggetinfo", strXML){
					protected BoxInfo parseResponse(String response, int statusCode) {
						// The status is stored before the check so the caller sees it even when
						// null is returned. Only status 1 goes on to parsing.
						statu.mStatus = statusCode;
						if(statusCode != 1) {
							return null;
						}
						
						NodeList rNode = XmlParser.init(response);
						
						XmlParser.getNodeValues(rNode, "settinggetinfo", "resultcode");
						String uuid= XmlParser.getNodeValues(rNode, "settinggetinfo", "uuid");
						String strDisplayName = XmlParser.getNodeValues(rNode, "settinggetinfo", "boxdisplayname");
						String buildNumderNode = XmlParser.getNodeValues(rNode, "settinggetinfo", "boxbuildnumber");
						String serialNumber = XmlParser.getNodeValues(rNode, "settinggetinfo", "boxserialnumber");
						String led = XmlParser.getNodeValues(rNode, "settinggetinfo", "boxlightstatus");
						String mAppMinVer = XmlParser.getNodeValues(rNode, "settinggetinfo", "appminver");
						String mGatewayMinVer = XmlParser.getNodeValues(rNode, "settinggetinfo", "gatewayminver");
						
						String mNeedPwd = XmlParser.getNodeValues(rNode, "settinggetinfo", "needpwd");
						if(mNeedPwd == null) {
							mNeedPwd = "2";
						}
						
						String mMiracastEnable =  XmlParser.getNodeValues(rNode, "settinggetinfo", "miracastenable");
						if(mMiracastEnable == null) {
							mMiracastEnable = "2";
						}
						BoxInfo Info = new BoxInfo();
						Info.UUID = uuid;
						Info.BoxDisplayName = strDisplayName;
						Info.BoxSerialNumber = serialNumber;
						Info.BoxBuildNumber = buildNumderNode;
						Info.LedBlueStatus = led.equals("1")?true:false;
						Info.AppMinVer = mAppMinVer;
						Info.GatewayMinVer = mGatewayMinVer;
						Info.NeedPwd = Integer.parseInt(mNeedPwd);
						Info.MiracastEnable = Integer.parseInt(mMiracastEnable);
						return Info;						
					}					
				}
		);

		executor.execute(future);

		try {
			return future.get();
		} catch (InterruptedException e) {
			future.cancel(true);
			// 901 and 900 are set only here, so they mark local failures rather than codes read
			// from the transport.
			statu.mStatus = 901;
		} catch (ExecutionException e) {
			future.cancel(true);
			statu.mStatus = 900;
		} finally {
			executor.shutdown();
		}

		return null;
	}

	/**
	 * The name is kept in memory and persisted under GatewayDisplayName in Gateway.ini, so the two
	 * stay in step.
	 */
	public void setLocalGatewayName(String gatewayName) {
		mGatewayDisplayName = gatewayName;
		
		PrivateProfile.WritePrivateProfileWithString(AccountManager.getInstance().getActivity(),
				"GatewayDisplayName", mGatewayDisplayName,
				"Gateway.ini");
	}
	
	/**
	 * Never returns null. A missing connector id becomes an empty string and is cached in
	 * connectorGatewayId.
	 */
	public String getGatewayId() {
		if (mConnector.getGatewayId() != null) {
			connectorGatewayId = mConnector.getGatewayId();		
		}
		else {
			connectorGatewayId = "";
		}
		return connectorGatewayId;
	}
	
	/**
	 * Returns 0 on success and -1 on an empty reply, result code 101 or 102, a missing result, or
	 * a failed task.
	 */
	public int setGatewayNameWait(Activity activity, String gatewayName) {
		
		String asusAccount = AccountManager.getInstance().getId();
		// The field takes the new name before sending, so it keeps it even if the request fails.
		// Only a successful reply also updates the stored gateway info and Gateway.ini.
		mGatewayDisplayName = gatewayName;
		
		String strXML = "<?xml version='1.0' encoding='UTF-8'?>\n";
		strXML += "<settingupdateinfo>\n";
		strXML += "  <asusaccount>" + escapeXml(asusAccount) + "</asusaccount>\n";
		strXML += "  <boxdisplayname>" + escapeXml(mGatewayDisplayName) + "</boxdisplayname>\n";
		strXML += "</settingupdateinfo>";

		Log.d("GatewayProxy", "[SendRequets] Send Requests:" + strXML);
		
		ExecutorService executor = Executors.newSingleThreadExecutor();
		FutureTask<Integer> future = new FutureTask<Integer>(
				new GatewayHttpSendRequest<Integer>(activity, "settingupdateinfo", strXML){
					protected Integer parseResponse(String response, int statusCode) {
						if(response.length() == 0) {
							return -1;
						}
						
						NodeList rNode = XmlParser.init(response);
						
						String resultCode= XmlParser.getNodeValues(rNode, "settingupdateinfo", "resultcode");
						int resultCodeNum = Integer.parseInt(resultCode);
						if (resultCodeNum == 101) {
							return -1;
						} else if (resultCodeNum == 102) {
							return -1;
						}

						// The lookup uses the account's current gateway id, not this proxy's
						// connector.
						SmartHomeGatewayInfo info = RemoteDatastore.get().getGatewayInfoLocal(activity, 
								AccountManager.getInstance().getGateway().getGatewayId());
						if (info != null) {
							info.setName(mGatewayDisplayName);
							RemoteDatastore.get().insertGatewayInfoByIdAndReplace(activity, info);
						}
						PrivateProfile.WritePrivateProfileWithString(AccountManager.getInstance().getActivity(),
								"GatewayDisplayName", mGatewayDisplayName,
								"Gateway.ini");
						
						return 0;
					}					
				}
		);

		executor.execute(future);

		try {
			Integer result = future.get();
			// A null result from the task is reported as -1, the same as a failure.
			return result == null ? -1 : result;
		} catch (InterruptedException e) {
			future.cancel(true);
			return -1;
		} catch (ExecutionException e) {
			future.cancel(true);
			return -1;
		} finally {
			executor.shutdown();
		}
	}
	
	/**
	 * Blocks until the gateway answers. It returns "201", "204" or "205" for those result codes,
	 * null for an empty reply or a failure, and otherwise the connection XML from
	 * parseSmartHomeKey. Callers must tell these apart by content.
	 */
	public String userAddWait(Activity activity, String rootpwd) {			
		String asusAccount = AccountManager.getInstance().getId();
		String password = AccountManager.getInstance().getPassword();
		String pushid = AccountManager.getInstance().getPushId();
		
		// ostype 0 is also what userRemoveWaitByMyself sends.
		String ostype = "0";
		
		// The version stays empty if the package lookup fails, so an empty app_version is still
		// sent.
		String version = "";
		try {
			PackageInfo pi = activity.getPackageManager().getPackageInfo(activity.getPackageName(),0); 
			if( pi!= null ){
				version = pi.versionName; 
			} 
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		
		String model = Build.MODEL;
		String os = "Android";
		String os_version = Build.VERSION.RELEASE;
		String app_version = version;
		String isNeedPush = "1";
		String isAlive = "1";
		
		String strXML = "<?xml version='1.0' encoding='UTF-8'?>\n";
		strXML += "<useradd>\n";
		strXML += "  <asusaccount>" + escapeXml(asusAccount) + "</asusaccount>\n";
		strXML += "  <userinfo>\n";
		strXML += "    <username>" + escapeXml(asusAccount) + "</username>\n";
		strXML += "    <password>" + escapeXml(password) + "</password>\n";
		strXML += "    <pushid>" + escapeXml(pushid) + "</pushid>\n";
		strXML += "    <rootpassword>" + escapeXml(rootpwd) + "</rootpassword>\n";
		strXML += "    <ostype>" + ostype + "</ostype>\n";
		strXML += "    <phone_model>" + escapeXml(model) + "</phone_model>\n";
		strXML += "    <phone_os>" + os + "</phone_os>\n";
		strXML += "    <phone_os_version>" + escapeXml(os_version) + "</phone_os_version>\n";
		strXML += "    <app_version>" + escapeXml(app_version) + "</app_version>\n";
		strXML += "    <needpush>" + isNeedPush + "</needpush>\n";
		strXML += "    <alive>" + isAlive + "</alive>\n";

	    strXML += "  </userinfo>\n";
	    strXML += "</useradd>";

		// The request carries the account and root passwords, so only its name is logged
		Log.i("GatewayProxy", "[SendRequets] Send Requests: useradd");
		
		ExecutorService executor = Executors.newSingleThreadExecutor();
		FutureTask<String> future = new FutureTask<String>(
				new GatewayHttpSendRequestWithoutValidCheck<String>(activity, "useradd", strXML){
					protected String parseResponse(String response, int statusCode) {
						String ret; 
						if(response.length() == 0) {
							return null;
						}
						
						NodeList rNode = XmlParser.init(response);
						String resultCode= XmlParser.getNodeValues(rNode, "useradd", "resultcode");							
						int resultCodeNum = Integer.parseInt(resultCode);
						switch(resultCodeNum) {
						case 201:
							Log.e("GatewayProxy", "Invaild user");
							ret = "201";
							break;
						case 204:
							Log.e("GatewayProxy", " Need input root pwd");
							ret = "204";
							break;
						case 205:
							Log.e("GatewayProxy", "Root pwd incorrect");
							ret = "205";
							break;
						default:
							ret = parseSmartHomeKey(response);
							break;
						}
						
						return ret;
					}					
				}
		);		

		executor.execute(future);

		try {
			return future.get();
		} catch (InterruptedException e) {
			future.cancel(true);
		} catch (ExecutionException e) {
			future.cancel(true);
		} finally {
			executor.shutdown();
		}

		return null;
	}		
	
	/**
	 * Returns a connection XML built from the useradd reply, or null if the reply is empty,
	 * unparsable, or lacks p2pid or p2ppw. In debug mode the reply is ignored.
	 */
	private String parseSmartHomeKey(String response) {
		if (GlobalProperty.LOCAL_LAN_DEBUG) { //Local test mode
			return mConnector.getHG100KeyInfo();
		}
		
		if (TextUtils.isEmpty(response)) {
			return null;
		}
		
		NodeList rNode = XmlParser.init(response);
		if (rNode == null) {
			return null;
		}
		
		String encryptedGatewayUid = XmlParser.getNodeValues(rNode,"useradd", "userinfo", "p2pid");
		String encryptedGatewayPwd = XmlParser.getNodeValues(rNode,"useradd", "userinfo", "p2ppw");
		String connectMethod = XmlParser.getNodeValues(rNode,"useradd", "userinfo", "p2pmethod");
		if (TextUtils.isEmpty(encryptedGatewayUid) || TextUtils.isEmpty(encryptedGatewayPwd)) {
			return null;
		}
		// The decrypted values go into the XML without escaping. The outer method element is
		// always ConnectMethod.Tutk, while the inner one carries the p2pmethod the gateway
		// reported, which may be absent.
		EncryptHelp enc = new EncryptHelp("<ENCRYPTION_KEY>");
		String gatewayUid = enc.decrypt(encryptedGatewayUid);
		String gatewayPwd = enc.decrypt(encryptedGatewayPwd);
		
		String strCmdXML = "<?xml version='1.0' encoding='utf-8'?>\n";
		strCmdXML += "<root>\n";
		strCmdXML += "  <method>" + GatewayConnector.ConnectMethod.Tutk + "</method>\n";
		strCmdXML += "<parameters>\n";
		strCmdXML += " <id>\n" + gatewayUid + "</id>\n";
		strCmdXML += " <password>\n" + gatewayPwd + "</password>\n";
		strCmdXML += " <gatewayname>\n" + mConnector.getGatewayId() + "</gatewayname>\n";
		strCmdXML += " <method>\n" + connectMethod + "</method>\n";
		strCmdXML += "</parameters>\n";
		strCmdXML += "</root>\n";
		return strCmdXML;
	}
	
	/**
	 * Returns 102 or 201 as the gateway reported them, 0 for any other result code, and -1 for an
	 * empty reply or a failed task.
	 */
	public int userRemoveWait(Activity activity, String rootpwd, String removeAction, String asusAccount, String pushid) {
		
		String asusAccount2 = AccountManager.getInstance().getId();
		
		String strXML = "<?xml version='1.0' encoding='utf-8'?>\n";
		
		strXML += "<userremove>\n";
		strXML += "  <asusaccount>" + escapeXml(asusAccount2) + "</asusaccount>\n";
		strXML += "  <removeaction>" + escapeXml(removeAction) + "</removeaction>\n";
		strXML += "  <rootkey>" + escapeXml(rootpwd) + "</rootkey>\n";
		strXML += "  <userinfo>\n";
		strXML += "    <asusaccount>" + escapeXml(asusAccount) + "</asusaccount>\n";
		strXML += "    <pushid>" + escapeXml(pushid) + "</pushid>\n";
		strXML += "  </userinfo>\n";
		strXML += "</userremove>\n";
		

		// The request carries the root key, so only its name is logged
		Log.v("GatewayProxy", "strXML=userremove");
		
		ExecutorService executor = Executors.newSingleThreadExecutor();		
		FutureTask<Integer> future = new FutureTask<Integer>(
				new GatewayHttpSendRequest<Integer>(activity, "userremove", strXML){
					protected Integer parseResponse(String response, int statusCode) {
						if(response.length() == 0) {
							return -1;
						}
						
						NodeList rNode = XmlParser.init(response);
						
						String resultCode= XmlParser.getNodeValues(rNode, "userremove", "resultcode");
						int code = Integer.parseInt(resultCode);
						
						if(code == 102) return code;
						if(code == 201) return code;
						
						
						return 0;
					}					
				}
		);

		executor.execute(future);

		try {
			Integer result = future.get();
			return result == null ? -1 : result;
		} catch (InterruptedException e) {
			future.cancel(true);
			return -1;
		} catch (ExecutionException e) {
			future.cancel(true);
			return -1;
		} finally {
			executor.shutdown();
		}
	}
		
	/**
	 * The removal of the current user's own entry always sends removeaction 1 and ostype 0.
	 */
	public int userRemoveWaitByMyself(Activity activity, String rootpwd, String asusAccount, String pushid) {
		
		String asusAccount2 = AccountManager.getInstance().getId();
		
		String strXML = "<?xml version='1.0' encoding='utf-8'?>\n";
		
		strXML += "<userremove>\n";
		strXML += "  <asusaccount>" + escapeXml(asusAccount2) + "</asusaccount>\n";
		strXML += "  <removeaction>1</removeaction>\n";
		strXML += "  <rootkey>" + escapeXml(rootpwd) + "</rootkey>\n";
		strXML += "  <userinfo>\n";
		strXML += "    <asusaccount>" + escapeXml(asusAccount) + "</asusaccount>\n";
		strXML += "    <ostype>0</ostype>\n";
		strXML += "    <pushid>" + escapeXml(pushid) + "</pushid>\n";
		strXML += "  </userinfo>\n";
		strXML += "</userremove>\n";
		

		// The request carries the root key, so only its name is logged
		Log.v("GatewayProxy", "strXML=userremove");
		
		ExecutorService executor = Executors.newSingleThreadExecutor();
		FutureTask<Integer> future = new FutureTask<Integer>(
				new GatewayHttpSendRequestForDisconnect<Integer>(activity, "userremove", strXML){
					protected Integer parseResponse(String response) {
						if(response.length() == 0) {
							return -1;
						}
						
						NodeList rNode = XmlParser.init(response);
						
						String resultCode= XmlParser.getNodeValues(rNode, "userremove", "resultcode");
						int code = Integer.parseInt(resultCode);
						
						if(code == 102) return code;
						if(code == 201) return code;
						
						
						return 0;
					}					
				}
		);

		executor.execute(future);

		try {
			Integer result = future.get();
			return result == null ? -1 : result;
		} catch (InterruptedException e) {
			future.cancel(true);
			return -1;
		} catch (ExecutionException e) {
			future.cancel(true);
			return -1;
		} finally {
			executor.shutdown();
		}
	}
}
