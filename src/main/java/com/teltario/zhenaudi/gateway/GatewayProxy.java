package com.teltario.zhenaudi.gateway;

import android.app.Activity;
import android.util.Log;
import com.teltario.zhenaudi.account.AccountManager;
import com.teltario.zhenaudi.common.BoxInfo;
import com.teltario.zhenaudi.common.XmlParser;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.FutureTask;
import java.util.concurrent.atomic.AtomicInteger;
import org.w3c.dom.NodeList;

public class GatewayProxy {

    /**
     * Same as GatewayHttpSendRequest except that it sends through doSendXmlAndRetry instead of
     * sendXmlAndRetry. The Wi-Fi setup calls below use this variant.
     */
    private abstract class GatewayHttpSendRequestWithoutValidCheck<V> implements Callable<V> {
        private Activity mActivity;
        private String mUrl;
        private String mCmd;

        GatewayHttpSendRequestWithoutValidCheck(Activity activity, String url, String cmd)
        {
            mActivity = activity;
            mUrl = url;
            mCmd = cmd;
        }

        @Override
        public V call() throws Exception
        {
            new SyncToken().bRetry = false;
            SendXmlResponse response = doSendXmlAndRetry(mActivity, mUrl, mCmd);
            // Subclasses call response.length() before anything else, so the send step must hand
            // back a non-null body; an empty body is how they detect a failed request.
            return parseResponse(response.response, response.statusCode);
        }

        /**
         * Runs on the executor thread. The value returned becomes the FutureTask result, and
         * anything thrown here surfaces in the waiting caller as an ExecutionException, which
         * every caller turns into its fallback value.
         */
        protected abstract V parseResponse(String response, int statusCode);
    }

    private abstract class GatewayHttpSendRequest<V> implements Callable<V> {
        private Activity mActivity;
        private String mUrl;
        private String mCmd;

        GatewayHttpSendRequest(Activity activity, String url, String cmd)
        {
            mActivity = activity;
            mUrl = url;
            mCmd = cmd;
        }

        @Override
        public V call() throws Exception
        {
            new SyncToken().bRetry = false;
            SendXmlResponse response = sendXmlAndRetry(mActivity, mUrl, mCmd);
            return parseResponse(response.response, response.statusCode);
        }

        protected abstract V parseResponse(String response, int statusCode);
    }

    public static final int GATEWAYPROXY_STATUSCODE_DEFAULT = -1;
    public static final int GATEWAYPROXY_STATUSCODE_FAIL_DATA_ILLEGAL = 3;
    public static final int GATEWAYPROXY_STATUSCODE_HTTP_FAILED = 0;
    public static final int GATEWAYPROXY_STATUSCODE_HTTP_IO_FAIL = 801;
    public static final int GATEWAYPROXY_STATUSCODE_HTTP_SOCKET_FAIL = 800;
    public static final int GATEWAYPROXY_STATUSCODE_PHOTO_HTTP_FAILED = 2;
    public static final int GATEWAYPROXY_STATUSCODE_PHOTO_HTTP_IO_FAIL = 802;
    public static final int GATEWAYPROXY_STATUSCODE_PHOTO_HTTP_SOCKET_FAIL = 803;
    public static final int GATEWAYPROXY_STATUSCODE_PHOTO_IO_FAIL = 1002;
    public static final int GATEWAYPROXY_STATUSCODE_PHOTO_TASK_INTERRUPT_FAIL = 1001;
    public static final int GATEWAYPROXY_STATUSCODE_PHOTO_TASK_LAUNCH_FAIL = 1000;
    public static final int GATEWAYPROXY_STATUSCODE_RETRY_FAIL = 700;
    public static final int GATEWAYPROXY_STATUSCODE_SUCCESS = 1;
    public static final int GATEWAYPROXY_STATUSCODE_TASK_INTERRUPT_FAIL = 901;
    public static final int GATEWAYPROXY_STATUSCODE_TASK_LAUNCH_FAIL = 900;
    public static final int GATEWAYPROXY_STATUSCODE_USER_CANCEL = -2;

    private static final String LOG_TAG = "GatewayProxy";

    private static GatewayProxy mInstance = null;
    private GatewayConnector mConnector= null;
    private AtomicInteger mflag = new AtomicInteger();

    private OnSendRequestExceptionListener mOnSendRequestExceptionListener = null;
    private String mGatewayDisplayName = "";
    public IGatewayConnectorCallback m_cbGatewayConnector = null;

    /**
     * The listener is set up before any connector exists, so setConnector always has one to
     * attach.
     */
    private GatewayProxy()
    {
        initOnSendRequestExceptionListener();
    }

    /**
     * The ip is always the loopback address, whichever connector is in use.
     */
    public GatewayInfo getGatewayInfo(){
        GatewayInfo info = new GatewayInfo();

        info.key = AccountManager.getInstance().getHG100TutkUID();
        info.name = getInstance().getGatewayId();
        info.ip = "127.0.0.1";
        return info;
    }

    private String connectorGatewayId;

    /**
     * Created on first call; every caller then shares this one instance and its connector.
     */
    public static GatewayProxy getInstance()
    {
        if(mInstance == null)
            mInstance = new GatewayProxy();
        return mInstance;
    }

    /**
     * Passing null clears the connector, after which isGatewayConnected is false and getStatusCode
     * returns GATEWAYPROXY_STATUSCODE_HTTP_FAILED. A non-null connector gets the shared exception
     * listener.
     */
    public void setConnector(GatewayConnector connector)
    {
        mConnector= connector;

        if(mConnector!=null)
        {
            mConnector.SetOnSendRequestExceptionListener(mOnSendRequestExceptionListener);
        }
    }

    public boolean isGatewayConnected(){
        return mConnector != null && mConnector.isConnected();
    }

    /**
     * With no connected connector this returns GATEWAYPROXY_STATUSCODE_HTTP_FAILED (0) without
     * asking the connector. Otherwise the connector supplies the code.
     */
    public int getStatusCode()
    {

        if(mConnector==null || !mConnector.isConnected())
            return GATEWAYPROXY_STATUSCODE_HTTP_FAILED;

        return mConnector.getStatusCode();
    }

    private GatewayConnectionParams mConnectionParams = new GatewayConnectionParams();

    /**
     * Requires a non-null connector from setConnector or enableDirectConnectInLan; otherwise this
     * throws NullPointerException.
     */
    public void disconnectGateway()
    {
        mConnector.doDisconnect();
    }

    /**
     * Same precondition as disconnectGateway: a connector must already be set.
     */
    public void reconnectGateway()
    {
        mConnector.doReconnect();
    }

    /**
     * Replaces the current connector with a DirectConnector. The previous connector is not
     * disconnected here, and the listener is attached only after connectByIp has been called.
     */
    public void enableDirectConnectInLan(Activity activity, String gatewayId , String localIP){
        DirectConnector p = new DirectConnector();
        p.connectByIp(activity, localIP, gatewayId);
        setConnector(p);
    }
    public GatewayConnectionParams getParams(){
        return mConnectionParams;
    }

    /**
     * Does nothing when no connector is set, so the stored key info is left unchanged.
     */
    public void saveHG100KeyInfoByCurConnector(){
        if(mConnector != null) {
            String keyInfo = mConnector.getHG100KeyInfo();
            AccountManager.getInstance().setHG100KeyInfo(keyInfo);
        }
    }

    /**
     * Blocks the calling thread until the request is sent and parsed. Returns the rootkey from the
     * reply, "" when the body is empty or resultcode is 999, and null when the wait is interrupted
     * or the task threw.
     */
    public String rootLoginWait(Activity activity,String rootPassword) {
        final String account = AccountManager.getInstance().getId();
        String strAPI = "rootlogin";

        String strXML = "<?xml version='1.0' encoding='UTF-8'?>\n<rootlogin>\n";
        strXML += "  <asusaccount>"+account+"</asusaccount>\n";
        strXML += "  <rootpassword>"+rootPassword+"</rootpassword>\n";

        strXML += "</rootlogin>";

        Log.d(LOG_TAG, "[SendRequets] Send Requests:" + strAPI);


        // Each call gets its own single-thread executor, shut down in finally so its worker thread
        // ends once the one task is done.
        final ExecutorService exec = Executors.newSingleThreadExecutor();
        FutureTask<String> findTask = new FutureTask<String>(new GatewayHttpSendRequest<String>(activity, strAPI, strXML) {
            protected String parseResponse(String response,int statusCode) {
                String strRetCode = "";
                String strRootKey = "";
                int iResultcode = -1;

                // An empty body returns before XmlParser is reached, so the parser never sees
                // empty input.
                if(response.length()==0)
                    return "";

                NodeList msgNode = XmlParser.init(response);

                strRetCode = XmlParser.getNodeValues(msgNode, "rootlogin", "resultcode");
                strRootKey = XmlParser.getNodeValues(msgNode, "rootlogin", "rootkey");


                // A missing or non-numeric resultcode makes parseInt throw here; the exception
                // reaches findTask.get() as an ExecutionException, so the caller gets null rather
                // than a key.
                iResultcode = Integer.parseInt(strRetCode);
                if(iResultcode == 999)
                {
                    return "";
                }

                return strRootKey;

            }
        });
        exec.execute(findTask);
        String strRootKey = null;

        try {
            // No timeout is given, so this waits as long as the send-and-retry step takes.
            strRootKey = findTask.get(); // blocks until task ready
        }catch(InterruptedException e){
            findTask.cancel(true); }
        catch(ExecutionException e){
            findTask.cancel(true); }
        finally{
            exec.shutdown(); }

        return strRootKey;

    }

    /**
     * Returns 0 on success and -1 for an empty body, for resultcode 101 or 102, and when the task
     * fails or is interrupted. Any other numeric resultcode counts as success.
     */
    public int rootUpdateInfoWait(Activity activity,String rootKey, String rootPassword)
    {
        final String account = AccountManager.getInstance().getId();

        String strAPI = "rootupdateinfo";

        String strXML = "<?xml version='1.0' encoding='UTF-8'?>\n<rootupdateinfo>\n";
        strXML += "  <asusaccount>"+account+"</asusaccount>\n";
        strXML += "  <rootkey>"+rootKey+"</rootkey>\n";
        strXML += "  <rootpassword>"+rootPassword+"</rootpassword>\n";

        strXML += "</rootupdateinfo>";

        Log.d(LOG_TAG, "[SendRequets] Send Requests:" + strAPI);


        ExecutorService exec = Executors.newSingleThreadExecutor();
        FutureTask<Integer> findTask = new FutureTask<Integer>(new GatewayHttpSendRequest<Integer>(activity, strAPI, strXML) {
            protected Integer parseResponse(String response,int statusCode) {
                String strRetCode = "";
                int iResultcode = -1;
                if(response.length()==0)
                    return -1;

                NodeList msgNode = XmlParser.init(response);

                strRetCode = XmlParser.getNodeValues(msgNode, "rootupdateinfo", "resultcode");

                iResultcode = Integer.parseInt(strRetCode);
                if(iResultcode == 101)
                {
                    return -1;
                }
                if(iResultcode == 102)
                {
                    return -1;
                }
                return 0;

            }
        });
        exec.execute(findTask);
        // Starts at -1 so that the catch paths, which leave rt untouched, report failure.
        Integer rt = -1;

        try {
            rt = findTask.get(); // blocks until task ready
        }catch(InterruptedException e){ findTask.cancel(true); }
        catch(ExecutionException e){ findTask.cancel(true); }
        finally{exec.shutdown();}
        if(rt == null)
            return -1;
        return rt;

    }

    /**
     * Same request and result mapping as the password overload, but it sends a needpwd flag of 1
     * or 0 in place of a password.
     */
    public int rootUpdateInfoWait(Activity activity,String rootKey, boolean needPWD)
    {
        final String account = AccountManager.getInstance().getId();

        String strAPI = "rootupdateinfo";

        String strXML = "<?xml version='1.0' encoding='UTF-8'?>\n<rootupdateinfo>\n";
        strXML += "  <asusaccount>"+account+"</asusaccount>\n";
        strXML += "  <rootkey>"+rootKey+"</rootkey>\n";
        strXML += "  <needpwd>"+(needPWD?"1":"0")+"</needpwd>\n";

        strXML += "</rootupdateinfo>";

        Log.d(LOG_TAG, "[SendRequets] Send Requests:" + strAPI);


        ExecutorService exec = Executors.newSingleThreadExecutor();
        FutureTask<Integer> findTask = new FutureTask<Integer>(new GatewayHttpSendRequest<Integer>(activity, strAPI, strXML) {
            protected Integer parseResponse(String response,int statusCode) {
                String strRetCode = "";
                int iResultcode = -1;
                if(response.length()==0)
                    return -1;

                NodeList msgNode = XmlParser.init(response);

                strRetCode = XmlParser.getNodeValues(msgNode, "rootupdateinfo", "resultcode");
                iResultcode = Integer.parseInt(strRetCode);
                if(iResultcode == 101)
                {
                    return -1;
                }
                if(iResultcode == 102)
                {
                    return -1;
                }

                return 0;

            }
        });
        exec.execute(findTask);
        Integer rt = -1;

        try {
            rt = findTask.get(); // blocks until task ready
        }catch(InterruptedException e){ findTask.cancel(true); }
        catch(ExecutionException e){ findTask.cancel(true); }
        finally{exec.shutdown();}
        if(rt == null)
            return -1;
        return rt;

    }
    /**
     * The tutkuid is sent as the rootkey element.
     */
    public int connectLoginCheckRootPwdWait(Activity activity,String tutkuid,boolean needPWD)
    {
        return rootUpdateInfoWait(activity, tutkuid, needPWD);
    }

    /**
     * Result mapping matches rootUpdateInfoWait: 0 for success, -1 for an empty body, for
     * resultcode 101 or 102, or when the task fails.
     */
    public int rootRecoveryActionWait(Activity activity,String tutkuid,String action)
    {
        final String account = AccountManager.getInstance().getId();

        String strAPI = "rootrecoveryaction";

        String strXML = "<?xml version='1.0' encoding='UTF-8'?>\n<rootrecoveryaction>\n";
        strXML += "  <asusaccount>"+account+"</asusaccount>\n";
        strXML += "  <rootkey>"+tutkuid+"</rootkey>\n";
        strXML += "  <recoveryaction>"+action+"</recoveryaction>\n";

        strXML += "</rootrecoveryaction>";

        Log.d(LOG_TAG, "[SendRequets] Send Requests:" + strAPI);


        ExecutorService exec = Executors.newSingleThreadExecutor();
        FutureTask<Integer> findTask = new FutureTask<Integer>(new GatewayHttpSendRequest<Integer>(activity, strAPI, strXML) {
            protected Integer parseResponse(String response,int statusCode) {
                String strRetCode = "";
                int iResultcode = -1;
                if(response.length()==0)
                    return -1;

                NodeList msgNode = XmlParser.init(response);

                strRetCode = XmlParser.getNodeValues(msgNode, "rootrecoveryaction", "resultcode");
                iResultcode = Integer.parseInt(strRetCode);
                if(iResultcode == 101)
                {
                    return -1;
                }
                if(iResultcode == 102)
                {
                    return -1;
                }
                return 0;

            }
        });
        exec.execute(findTask);
        Integer rt = -1;

        try {
            rt = findTask.get(); // blocks until task ready
        }catch(InterruptedException e){ findTask.cancel(true); }
        catch(ExecutionException e){ findTask.cancel(true); }
        finally{exec.shutdown();}
        if(rt == null)
            return -1;
        return rt;

    }
    /**
     * Any non-empty reply counts as success and the resultcode is never read. The three ints are
     * written as decimal text. For example, iBlinkColor 3 becomes
     * <boxlightblinkinterval>3</boxlightblinkinterval>.
     */
    public int setGatewayLEDWait(Activity activity,int iLightType, int iLightMode, int iBlinkColor)
    {
        final String account = AccountManager.getInstance().getId();

        String strAPI = "settingupdateinfo";

        String strXML = "<?xml version='1.0' encoding='UTF-8'?>\n<settingupdateinfo>\n";
        strXML += "  <asusaccount>"+account+"</asusaccount>\n";
        strXML += "  <boxlighttype>"+String.valueOf(iLightType)+"</boxlighttype>\n";
        strXML += "  <boxlightaction>"+String.valueOf(iLightMode)+"</boxlightaction>\n";
        strXML += "  <boxlightblinkinterval>"+String.valueOf(iBlinkColor)+"</boxlightblinkinterval>\n";

        strXML += "</settingupdateinfo>";

        // The whole request body is logged here, not just the API name as in the root calls.
        Log.d(LOG_TAG, "[SendRequets] Send Requests:" + strXML);


        ExecutorService exec = Executors.newSingleThreadExecutor();
        FutureTask<Integer> findTask = new FutureTask<Integer>(new GatewayHttpSendRequest<Integer>(activity, strAPI, strXML) {
            protected Integer parseResponse(String response,int statusCode) {
                if(response.length()==0)
                    return -1;

                return 0;

            }
        });
        exec.execute(findTask);
        Integer rt = -1;

        try {
            rt = findTask.get(); // blocks until task ready
        }catch(InterruptedException e){ findTask.cancel(true); }
        catch(ExecutionException e){ findTask.cancel(true); }
        finally{exec.shutdown();}
        if(rt == null)
            return -1;
        return rt;

    }

    /**
     * Enables or disables with 1 or 0 in miracastenable. As with the LED call, only an empty reply
     * is treated as failure.
     */
    public int setGatewayMiracastWait(Activity activity,boolean iOnOff)
    {
        final String account = AccountManager.getInstance().getId();

        String strAPI = "settingupdateinfo";

        String strXML = "<?xml version='1.0' encoding='UTF-8'?>\n<settingupdateinfo>\n";
        strXML += "  <asusaccount>"+account+"</asusaccount>\n";
        strXML += "  <miracastenable>"+(iOnOff?"1":"0")+"</miracastenable>\n";
        strXML += "</settingupdateinfo>";

        Log.d(LOG_TAG, "[SendRequets] Send Requests:" + strXML);


        ExecutorService exec = Executors.newSingleThreadExecutor();
        FutureTask<Integer> findTask = new FutureTask<Integer>(new GatewayHttpSendRequest<Integer>(activity, strAPI, strXML) {
            protected Integer parseResponse(String response,int statusCode) {
                if(response.length()==0)
                    return -1;

                return 0;

            }
        });
        exec.execute(findTask);
        Integer rt = -1;

        try {
            rt = findTask.get(); // blocks until task ready
        }catch(InterruptedException e){ findTask.cancel(true); }
        catch(ExecutionException e){ findTask.cancel(true); }
        finally{exec.shutdown();}
        if(rt == null)
            return -1;
        return rt;

    }


    /**
     * Returns false both when the LED status is off and when getSettingInfoWait gives null, so
     * callers cannot tell the two apart.
     */
    public boolean getGatewayLEDWait(Activity activity,String tutkuid)
    {
        BoxInfo gatewayInfo = getSettingInfoWait(activity,tutkuid);

        if(gatewayInfo!=null)
            return gatewayInfo.LedBlueStatus;

        return false;
    }
    /**
     * Uses the accountId passed in rather than the signed-in account. Returns boxdisplayname from
     * the reply, "" for an empty body, and null when the task fails or is interrupted.
     */
    public String setConnectToWifiWait(Activity activity, final String accountId, String strSSID, String strPassword, String strCapabilities)
    {
        String strAPI = "settingconnecttowifi";

        String strXML = "<?xml version='1.0' encoding='utf-8'?>\n<settingconnecttowifi>\n";
        strXML += "  <asusaccount>"+accountId+"</asusaccount>\n";
        strXML += "  <ssid>"+strSSID+"</ssid>\n";
        strXML += "  <password>"+strPassword+"</password>\n";
        strXML += "  <capabilities>"+strCapabilities+"</capabilities>\n";

        strXML += "</settingconnecttowifi>";

        Log.v(LOG_TAG, "strAPI="+strAPI);

        ExecutorService exec = Executors.newSingleThreadExecutor();
        FutureTask<String> findTask = new FutureTask<String>(new GatewayHttpSendRequestWithoutValidCheck<String>(activity, strAPI, strXML) {
            protected String parseResponse(String response,int statusCode) {
                if(response.length()==0)
                {
                    Log.e(LOG_TAG, "boxdisplayName");
                    return "";
                }
                String boxdisplayName=null;
                NodeList msgNode = XmlParser.init(response);
                XmlParser.getNodeValues(msgNode, "settingconnecttowifi", "resultcode");
                boxdisplayName = XmlParser.getNodeValues(msgNode, "settingconnecttowifi", "boxdisplayname");
                Log.v(LOG_TAG, "boxdisplayName="+boxdisplayName);
                return boxdisplayName;
            }
        });

        exec.execute(findTask);
        try {
            // Returning from inside try still runs finally, so the executor is shut down before
            // the value reaches the caller.
            return findTask.get(); // blocks until task ready
        }catch(InterruptedException e){ findTask.cancel(true); }
        catch(ExecutionException e){ findTask.cancel(true); }
        finally{exec.shutdown();}
        return null;
    }

    /**
     * Adds a hiddenssid flag of 1 or 0. Otherwise it matches the overload above.
     */
    public String setConnectToWifiWait(Activity activity, final String accountId,boolean needHiddSSID, String strSSID, String strPassword, String strCapabilities)
    {
        String strAPI = "settingconnecttowifi";

        String strXML = "<?xml version='1.0' encoding='utf-8'?>\n<settingconnecttowifi>\n";
        strXML += "  <asusaccount>"+accountId+"</asusaccount>\n";
        strXML += "  <ssid>"+strSSID+"</ssid>\n";
        strXML += "  <password>"+strPassword+"</password>\n";
        strXML += "  <capabilities>"+strCapabilities+"</capabilities>\n";
        strXML += "  <hiddenssid>"+(needHiddSSID?"1":"0")+"</hiddenssid>\n";
        strXML += "</settingconnecttowifi>";

        Log.v(LOG_TAG, "strAPI="+strAPI);

        ExecutorService exec = Executors.newSingleThreadExecutor();
        FutureTask<String> findTask = new FutureTask<String>(new GatewayHttpSendRequestWithoutValidCheck<String>(activity, strAPI, strXML) {
            protected String parseResponse(String response,int statusCode) {
                if(response.length()==0)
                {
                    Log.e(LOG_TAG, "boxdisplayName");
                    return "";
                }
                String boxdisplayName=null;
                NodeList msgNode = XmlParser.init(response);
                XmlParser.getNodeValues(msgNode, "settingconnecttowifi", "resultcode");
                boxdisplayName = XmlParser.getNodeValues(msgNode, "settingconnecttowifi", "boxdisplayname");
                Log.v(LOG_TAG, "boxdisplayName="+boxdisplayName);
                return boxdisplayName;
            }
        });

        exec.execute(findTask);
        try {
            return findTask.get(); // blocks until task ready
        }catch(InterruptedException e){ findTask.cancel(true); }
        catch(ExecutionException e){ findTask.cancel(true); }
        finally{exec.shutdown();}
        return null;
    }
}
