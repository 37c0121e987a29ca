package com.teltario.zhenaudi.gateway;

import android.app.Activity;
import android.util.Log;
import com.teltario.zhenaudi.account.AccountManager;
import com.teltario.zhenaudi.common.OtaGetDownloadInfo;
import com.teltario.zhenaudi.common.OtaStatusInfo;
import com.teltario.zhenaudi.common.XmlParser;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.FutureTask;
import org.w3c.dom.NodeList;

/**
 * Each public method runs one request on a new single-thread executor and then blocks the calling
 * thread on future.get() until the reply has been sent and parsed. The executor is shut down in
 * finally, so its worker thread ends once the task is done.
 */
public class GatewayProxy {

	/**
	 * Callable that sends mCmd to mUrl through sendXmlAndRetry and passes the body and status code
	 * to parseResponse. Any exception thrown by the send or by parseResponse reaches the waiting
	 * method as ExecutionException.
	 */
	private abstract class GatewayHttpSendRequest<V> implements Callable<V> {
		private Activity mActivity;
		private String mUrl;
        private String mCmd;
        
		GatewayHttpSendRequest(Activity activity, String url, String cmd) {
			mActivity = activity;
			mUrl = url;
            mCmd = cmd;            
		}

		@Override
		public V call() throws Exception {
			SyncToken syncToken = new SyncToken();
			syncToken.bRetry = false;
			SendXmlResponse retSXR = sendXmlAndRetry(mActivity, mUrl, mCmd);
            return parseResponse(retSXR.response, retSXR.statusCode);
        }
        
        protected abstract V parseResponse(String response, int statusCode);        
    };

	/**
	 * Same shape as GatewayHttpSendRequest, but it sends through doSendXmlAndRetry instead. Every
	 * subclass in this class returns the raw body unchanged, so parsing is left to the caller.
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

		@Override
		public V call() throws Exception {
			SyncToken syncToken = new SyncToken();
			syncToken.bRetry = false;
			SendXmlResponse retSXR = doSendXmlAndRetry(mActivity, mUrl, mCmd);
            return parseResponse(retSXR.response, retSXR.statusCode);
        }
        
        protected abstract V parseResponse(String response, int statusCode);        
    };


	/**
	 * Sends the caller's XML unchanged. Returns the raw response, or null if the wait is
	 * interrupted or the send throws.
	 */
	public String irSignalMode(String strXML) {
		ExecutorService exec = Executors.newSingleThreadExecutor();
		// The Activity is read on the calling thread when the task is built, not on the worker
		// thread.
		FutureTask<String> future = new FutureTask<String>(new GatewayHttpSendRequestWithoutValidCheck<String>(AccountManager.getInstance().getActivity(), "irservicesignalmodeinfo", strXML) {
            @Override
            protected String parseResponse(String response, int statusCode) {
				return response;
            }
        });

        exec.execute(future);
        try {
        	return future.get();
        }
        catch (InterruptedException ie) {
        	// cancel(true) interrupts the worker, so the task does not keep running after this
        	// thread has given up waiting.
        	future.cancel(true);
        }
        catch (ExecutionException ee) {
        	future.cancel(true);
        }
        finally {
        	exec.shutdown();
        }
        return null;
	}

	public String irSignalmode(String strXml){
		ExecutorService exec = Executors.newSingleThreadExecutor();
		FutureTask<String> future = new FutureTask<String>(new GatewayHttpSendRequestWithoutValidCheck<String>(AccountManager.getInstance().getActivity(), "irservicegetremotestatus", strXml) {
			@Override
			protected String parseResponse(String response, int statusCode) {
				return response;
			}
		});

		exec.execute(future);
		try {
			return future.get();
		}
		catch (InterruptedException ie) {
			future.cancel(true);
		}
		catch (ExecutionException ee) {
			future.cancel(true);
		}
		finally {
			exec.shutdown();
		}
		return null;
	}

	/**
	 * Builds the stop request from the account id and device id. Returns true only when statusCode
	 * is 0 and resultcode is exactly "0". Every other outcome returns false, including an
	 * interrupt or an exception while parsing.
	 */
	public boolean irKBKStop(String strID, String strDeviceID){
		String strXml = "<?xml version='1.0' encoding='utf-8'?>" +
				"<irservicecustomkeyaddstop>" ;
				strXml += "<asusaccount>" + strID + "</asusaccount>";
				strXml += "<deviceid>" + strDeviceID + "</deviceid>";
				strXml += "</irservicecustomkeyaddstop>";

		ExecutorService exec = Executors.newSingleThreadExecutor();
		FutureTask<Boolean> future = new FutureTask<Boolean>(new GatewayHttpSendRequest<Boolean>(AccountManager.getInstance().getActivity(), "irservicecustomkeyaddstop", strXml) {
			@Override
			protected Boolean parseResponse(String response, int statusCode) {
				// A nonzero statusCode fails the call even if the body carries resultcode 0.
				if (response.length() == 0 || statusCode != 0 || response.equals(""))
					return false;
				NodeList nList = XmlParser.init(response);
				String result = XmlParser.getNodeValues(nList, "irservicecustomkeyaddstop","resultcode");
				// This is a plain string comparison, so a value such as "00" counts as failure.
				if (result.equals("0"))
					return true;
				else
					return false;
			}
		});

		exec.execute(future);
		try {
			return future.get();
		}
		catch (InterruptedException ie) {
			future.cancel(true);
		}
		catch (ExecutionException ee) {
			future.cancel(true);
		}
		finally {
			exec.shutdown();
		}
		// Reached only after an interrupt or an ExecutionException, because the try block returns
		// on every other path.
		return false;
	}

	public boolean irLearningModeStop(String strID, String strDeviceID) {
		String strXml = "<?xml version='1.0' encoding='utf-8'?>" +
						"<irservicelearningmodestop>";
		strXml += "<asusaccount>" + strID + "</asusaccount>";
		strXml += "<deviceid>" + strDeviceID + "</deviceid>";
		strXml += "</irservicelearningmodestop>";
		
		ExecutorService exec = Executors.newSingleThreadExecutor();
		FutureTask<Boolean> future = new FutureTask<Boolean>(new GatewayHttpSendRequest<Boolean>(AccountManager.getInstance().getActivity(), "irservicelearningmodestop", strXml) {
            @Override
            protected Boolean parseResponse(String response, int statusCode) {      
            	// Returning null here, rather than false, is what makes an empty body count as
            	// failure in the check at the end.
            	if (response.length() == 0)
            		return null;
            	XmlParser.init(response);
                if(response.equals("0"))
                	return true;
                else
                	return false;
            }
        });

        exec.execute(future);
        // Stays null if the wait is interrupted or the task throws. Both of these also count as
        // failure.
        Boolean result = null;
        try {
        	result = future.get();
        }
        catch (InterruptedException ie) {
        	future.cancel(true);
        }
        catch (ExecutionException ee) {
        	future.cancel(true);
        }
        finally {
        	exec.shutdown();
        }
        // any non-empty response counts as success
        return (result != null) ;
	}
	
	/**
	 * Returns the raw response of the delete call, or null on interrupt or failure. The caller
	 * must build the complete XML and read the result code itself.
	 */
	public String irDeleteCtrler(String strXml){
		ExecutorService exec = Executors.newSingleThreadExecutor();
		FutureTask<String> future = new FutureTask<String>(new GatewayHttpSendRequestWithoutValidCheck<String>(AccountManager.getInstance().getActivity(), "irserviceremotectrldelete", strXml) {
			@Override
			protected String parseResponse(String response, int statusCode) {
				return response;
			}
		});

		exec.execute(future);
		try {
			return future.get();
		}
		catch (InterruptedException ie) {
			future.cancel(true);
		}
		catch (ExecutionException ee) {
			future.cancel(true);
		}
		finally {
			exec.shutdown();
		}
		return null;
	}
	
	public String irDeleteKey(String strXml){
		ExecutorService exec = Executors.newSingleThreadExecutor();
		FutureTask<String> future = new FutureTask<String>(new GatewayHttpSendRequestWithoutValidCheck<String>(AccountManager.getInstance().getActivity(), "irservicecustomkeydelete", strXml) {
			@Override
			protected String parseResponse(String response, int statusCode) {
				return response;
			}
		});

		exec.execute(future);
		try {
			return future.get();
		}
		catch (InterruptedException ie) {
			future.cancel(true);
		}
		catch (ExecutionException ee) {
			future.cancel(true);
		}
		finally {
			exec.shutdown();
		}
		return null;
	}
	
	public String irGetBrandList(String strXml){
		ExecutorService exec = Executors.newSingleThreadExecutor();
		FutureTask<String> future = new FutureTask<String>(new GatewayHttpSendRequestWithoutValidCheck<String>(AccountManager.getInstance().getActivity(), "irservicegetbrand", strXml) {
			@Override
			protected String parseResponse(String response, int statusCode) {
				return response;
			}
		});

		exec.execute(future);
		try {
			return future.get();
		}
		catch (InterruptedException ie) {
			future.cancel(true);
		}
		catch (ExecutionException ee) {
			future.cancel(true);
		}
		finally {
			exec.shutdown();
		}
		return null;
	}

	public String irUpdateKeyDes(String strXml) {
		ExecutorService exec = Executors.newSingleThreadExecutor();
		FutureTask<String> future = new FutureTask<String>(new GatewayHttpSendRequestWithoutValidCheck<String>(AccountManager.getInstance().getActivity(), "irservicecustomkeyupdatedes", strXml) {
			@Override
			protected String parseResponse(String response, int statusCode) {
				return response;
			}
		});

		exec.execute(future);
		try {
			return future.get();
		}
		catch (InterruptedException ie) {
			future.cancel(true);
		}
		catch (ExecutionException ee) {
			future.cancel(true);
		}
		finally {
			exec.shutdown();
		}
		return null;
	}

	/**
	 * The three ids are wrapped in a fixed irserviceremotectrlsendkey request. The method returns
	 * the raw body, leaving the result check to the caller.
	 */
	public String irSendKey(String strID, String strCtrlID, String strKeyID){
		String strXml = "<?xml version='1.0' encoding='utf-8'?>" +
						"<irserviceremotectrlsendkey>";
		strXml += "<deviceid>" + strID + "</deviceid>";
		strXml += "<irremotectrlid>" + strCtrlID + "</irremotectrlid>";
		strXml += "<irkeyid>" + strKeyID + "</irkeyid>";
		strXml += "</irserviceremotectrlsendkey>";
		ExecutorService exec = Executors.newSingleThreadExecutor();
		FutureTask<String> future = new FutureTask<String>(new GatewayHttpSendRequestWithoutValidCheck<String>(AccountManager.getInstance().getActivity(), "irserviceremotectrlsendkey", strXml) {
			@Override
			protected String parseResponse(String response, int statusCode) {
				return response;
			}
		});

		exec.execute(future);
		try {
			return future.get();
		}
		catch (InterruptedException ie) {
			future.cancel(true);
		}
		catch (ExecutionException ee) {
			future.cancel(true);
		}
		finally {
			exec.shutdown();
		}
		return null;
	}

	public String irGetKeys(String strXml){
		ExecutorService exec = Executors.newSingleThreadExecutor();
		FutureTask<String> future = new FutureTask<String>(new GatewayHttpSendRequestWithoutValidCheck<String>(AccountManager.getInstance().getActivity(), "irserviceremotectrlquerykeys", strXml) {
			@Override
			protected String parseResponse(String response, int statusCode) {
				return response;
			}
		});

		exec.execute(future);
		try {
			return future.get();
		}
		catch (InterruptedException ie) {
			future.cancel(true);
		}
		catch (ExecutionException ee) {
			future.cancel(true);
		}
		finally {
			exec.shutdown();
		}
		return null;
	}

	public String irGetRemoteStatus(String strXml){
		ExecutorService exec = Executors.newSingleThreadExecutor();
		FutureTask<String> future = new FutureTask<String>(new GatewayHttpSendRequestWithoutValidCheck<String>(AccountManager.getInstance().getActivity(), "irservicegetremotestatus", strXml) {
			@Override
			protected String parseResponse(String response, int statusCode) {
				return response;
			}
		});

		exec.execute(future);
		try {
			return future.get();
		}
		catch (InterruptedException ie) {
			future.cancel(true);
		}
		catch (ExecutionException ee) {
			future.cancel(true);
		}
		finally {
			exec.shutdown();
		}
		return null;
	}
	
	/**
	 * Asks for the OTA state of the current account. Returns null when the body is empty, the wait
	 * is interrupted, or any field fails to parse.
	 */
	public OtaStatusInfo otaGetStatusWait(Activity act) {
		String strId = AccountManager.getInstance().getId();
		String strCmd = "";		
		
		strCmd = "<?xml version='1.0' encoding='utf-8'?>\n";
		strCmd += "<otagetstate>\n";
		strCmd += "  <asusaccount>" + strId + "</asusaccount>\n";
		strCmd += "</otagetstate>\n";		
		// The full request, including the account id, is written to the verbose log under two
		// tags.
		Log.v("GatewayProxy", "strXML=" + strCmd);
		Log.v("ota_debug", "strXML=" + strCmd);
		
		ExecutorService exec = Executors.newSingleThreadExecutor();
		FutureTask<OtaStatusInfo> future = new FutureTask<OtaStatusInfo>(new GatewayHttpSendRequest<OtaStatusInfo>(act, "otagetstate", strCmd) {          
            @Override
            protected OtaStatusInfo parseResponse(String response, int statusCode) {
            	OtaStatusInfo status = null;
            	
            	// An empty body returns null without logging or parsing.
            	if (response.length() == 0)
            		return status;

            	Log.v("ota_debug", "strResponse=" + response); 
            	
            	NodeList nList = XmlParser.init(response);                
                	
                String strParse = "";
                //result
                strParse = XmlParser.getNodeValues(nList, "otagetstate", "resultcode");    
                String strState = XmlParser.getNodeValues(nList, "otagetstate", "state");
                String strAutoDownload = XmlParser.getNodeValues(nList, "otagetstate", "autodownload");
                String strAutoDownloadByUser = XmlParser.getNodeValues(nList, "otagetstate", "autodownloadbyuser");
                String strlastcheckupdatetime = XmlParser.getNodeValues(nList, "otagetstate", "lastcheckupdatetime");
                String strBuildNumber = XmlParser.getNodeValues(nList, "otagetstate", "buildnumber");
                String strDownloadedSize = XmlParser.getNodeValues(nList, "otagetstate", "downloadedsize");
                String strTotalDownloadSize = XmlParser.getNodeValues(nList, "otagetstate", "totaldownloadsize");

                String tes123 = XmlParser.getNodeValues(nList, "otagetstate", "wifimacaddress");
                Log.d("dbg123", "tes123="+tes123);

                // Every numeric field must be a decimal integer. Otherwise parseInt or parseLong
                // throws inside call, and the method returns null through the ExecutionException
                // path. The sizes are parsed as int, so a size above 2147483647 also fails. Only
                // lastcheckupdatetime is parsed as long.
                status = new OtaStatusInfo(Integer.parseInt(strState), Integer.parseInt(strAutoDownload),Integer.parseInt(strAutoDownloadByUser), Long.parseLong(strlastcheckupdatetime), strBuildNumber, Integer.parseInt(strDownloadedSize), Integer.parseInt(strTotalDownloadSize));

                return status;
            }
        });
        exec.execute(future);
        try {
        	return future.get();
        }
        catch (InterruptedException ie) {
        	future.cancel(true);
        }
        catch (ExecutionException ee) {
        	future.cancel(true);
        }
        finally {
        	exec.shutdown();
        }
        return null;
	}
	
	/**
	 * Returns the parsed resultcode. It returns -1 when the body is empty, the wait is
	 * interrupted, or parsing throws. A server resultcode of -1 looks the same to the caller as
	 * these failures.
	 */
	public int OtaCheckUpdateWait(Activity act){
		int ret = -1;
		String strId = AccountManager.getInstance().getId();
		String strCmd = "";		
		
		strCmd = "<?xml version='1.0' encoding='utf-8'?>\n";
		strCmd += "<otacheckupdate>\n";
		strCmd += "  <asusaccount>" + strId + "</asusaccount>\n";
		strCmd += "</otacheckupdate>\n";		
		Log.v("GatewayProxy", "strXML=" + strCmd);
		Log.v("ota_debug", "strXML=" + strCmd);
		
		ExecutorService exec = Executors.newSingleThreadExecutor();
		FutureTask<Integer> future = new FutureTask<Integer>(new GatewayHttpSendRequest<Integer>(act, "otacheckupdate", strCmd) {          
            @Override
            protected Integer parseResponse(String response, int statusCode) {
            	if (response.length() == 0)
            		return -1;
            	Log.v("ota_debug", "strResponse=" + response); 
            	NodeList nList = XmlParser.init(response);
            	String result = XmlParser.getNodeValues(nList, "otacheckupdate", "resultcode");
            	int return_value = Integer.parseInt(result);
                
                return return_value;
            }
        });
        exec.execute(future);
        try {
        	// get() rethrows anything that call threw. In that case ret keeps its initial -1.
        	Integer result = future.get();
        	if (result != null)
        		ret = result;
        }
        catch (InterruptedException ie) {
        	future.cancel(true);
        }
        catch (ExecutionException ee) {
        	future.cancel(true);
        }
        finally {
        	exec.shutdown();
        }
		
		return ret;
	}
	
	/**
	 * All fields are copied as strings, and none of them is converted to a number. Null therefore
	 * means an empty body, an interrupt, or an exception from XmlParser.
	 */
	public OtaGetDownloadInfo otaGetDownloadInfoWait(Activity act){
		String strId = AccountManager.getInstance().getId();
		String strLang = AccountManager.getInstance().getLanguage();
        String strCountry = AccountManager.getInstance().getCountry();
		
		String  strCmd = "<?xml version='1.0' encoding='utf-8'?>\n";
		strCmd += "<otagetdownloadinfo>\n";
		strCmd += "  <asusaccount>" + strId + "</asusaccount>\n";
		strCmd += "  <language>" + strLang + "</language>\n";
		strCmd += "  <country>" + strCountry + "</country>\n";
		strCmd += "</otagetdownloadinfo>\n";		
		Log.v("GatewayProxy", "strXML=" + strCmd);
		Log.v("ota_debug", "strXML=" + strCmd);
		
		ExecutorService exec = Executors.newSingleThreadExecutor();
		FutureTask<OtaGetDownloadInfo> future = new FutureTask<OtaGetDownloadInfo>(new GatewayHttpSendRequest<OtaGetDownloadInfo>(act, "otagetdownloadinfo", strCmd) {
            @Override
            protected OtaGetDownloadInfo parseResponse(String response, int statusCode) {
            	OtaGetDownloadInfo otaInfo = null;
            	
            	if (response.length() == 0)
            		return otaInfo;
            	Log.v("ota_debug", "strResponse=" + response); 
            	NodeList nList = XmlParser.init(response);
                String strParse = "";
                
                strParse = XmlParser.getNodeValues(nList, "otagetdownloadinfo", "resultcode");    
                String strVersion = XmlParser.getNodeValues(nList, "otagetdownloadinfo", "version");
                String strSize = XmlParser.getNodeValues(nList, "otagetdownloadinfo", "size");
                String strDescription = XmlParser.getNodeValues(nList, "otagetdownloadinfo", "description");
                String strAutoDownload = XmlParser.getNodeValues(nList, "otagetdownloadinfo", "autodownload");
                
                // The object is only created after every field has been read, so a partly filled
                // OtaGetDownloadInfo is never returned.
                otaInfo = new OtaGetDownloadInfo();
                otaInfo.version = strVersion;
                otaInfo.size = strSize;
                otaInfo.description = strDescription;
                otaInfo.autodownload = strAutoDownload;

                return otaInfo;
            }
        });
        exec.execute(future);
        try {
        	return future.get();
        }
        catch (InterruptedException ie) {
        	future.cancel(true);
        }
        catch (ExecutionException ee) {
        	future.cancel(true);
        }
        finally {
        	exec.shutdown();
        }
		return null;
	}
	
	/**
	 * Maps bAuto to "1" or "0". Unlike the other OTA requests here, this one carries no
	 * asusaccount element. It returns resultcode, or -1 on an empty body, an interrupt, or a
	 * non-numeric code.
	 */
	public int OtaSetAutoDownloadWait(Activity act, boolean bAuto){
		int ret = -1;
		String strAutoDownload = bAuto ? "1" : "0"; 
		String strCmd = "";		
		
		strCmd = "<?xml version='1.0' encoding='utf-8'?>\n";
		strCmd += "<otasetautodownload>\n";
		strCmd += "  <autodownload>" + strAutoDownload + "</autodownload>\n";
		strCmd += "</otasetautodownload>\n";		
		Log.v("GatewayProxy", "strXML=" + strCmd);
		
		ExecutorService exec = Executors.newSingleThreadExecutor();
		FutureTask<Integer> future = new FutureTask<Integer>(new GatewayHttpSendRequest<Integer>(act, "otasetautodownload", strCmd) {          
            @Override
            protected Integer parseResponse(String response, int statusCode) {
            	if (response.length() == 0)
            		return -1;
                
            	NodeList nList = XmlParser.init(response);
            	String result = XmlParser.getNodeValues(nList, "otasetautodownload", "resultcode");
            	// parseInt throws on a missing or non-numeric resultcode. That exception becomes
            	// ExecutionException, and the method returns ret, which is still -1.
            	int return_value = Integer.parseInt(result);
                
                return return_value;
            }
        });
        exec.execute(future);
        try {
        	Integer result = future.get();
        	if (result != null)
        		ret = result;
        }
        catch (InterruptedException ie) {
        	future.cancel(true);
        }
        catch (ExecutionException ee) {
        	future.cancel(true);
        }
        finally {
        	exec.shutdown();
        }
		
		return ret;
	}
	
	/**
	 * bStart true sends controlaction 1 and false sends 0. It uses the same -1 convention as the
	 * other OTA methods for an empty body, an interrupt, or a parse error.
	 */
	public int OtaDownloadControlWait(Activity act, boolean bStart){
		int ret = -1;
		String strId = AccountManager.getInstance().getId();
		String strAction = bStart ? "1" : "0"; 
		String strCmd = "";		
		
		strCmd = "<?xml version='1.0' encoding='utf-8'?>\n";
		strCmd += "<otadownloadcontrol>\n";
		strCmd += "  <asusaccount>" + strId + "</asusaccount>\n";
		strCmd += "  <controlaction>" + strAction + "</controlaction>\n";
		strCmd += "</otadownloadcontrol>\n";		
		Log.v("GatewayProxy", "strXML=" + strCmd);
		
		ExecutorService exec = Executors.newSingleThreadExecutor();
		FutureTask<Integer> future = new FutureTask<Integer>(new GatewayHttpSendRequest<Integer>(act, "otadownloadcontrol", strCmd) {          
            @Override
            protected Integer parseResponse(String response, int statusCode) {
            	if (response.length() == 0)
            		return -1;
                
            	NodeList nList = XmlParser.init(response);
            	String result = XmlParser.getNodeValues(nList, "otadownloadcontrol", "resultcode");
            	int return_value = Integer.parseInt(result);
                
                return return_value;
            }
        });
        exec.execute(future);
        try {
        	Integer result = future.get();
        	if (result != null)
        		ret = result;
        }
        catch (InterruptedException ie) {
        	future.cancel(true);
        }
        catch (ExecutionException ee) {
        	future.cancel(true);
        }
        finally {
        	exec.shutdown();
        }
		
		return ret;		
	}
}
