/*
 * Builds XML commands for a smart-home gateway, sends them through the installed GatewayConnector
 * and turns the XML replies into typed results. Most public methods ending in Wait follow one
 * path: build the request text, wrap a Callable subclass in a FutureTask, run it on a fresh
 * single-thread executor, and block on get() while parseResponse runs on the worker thread. Those
 * Callables reach doSendXmlAndRetry, either directly or through sendXmlAndRetry; photo transfers
 * have their own retry loops, and one sender can ask the user through a dialog before retrying.
 * The shared instance holds the connector, the connection parameters and a dialog flag, so a
 * connector must be installed before any request.
 */
package com.teltario.zhenaudi.gateway;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;
import android.widget.Toast;
import com.teltario.pushnotify.PrivateProfile;
import com.teltario.zhenaudi.R;
import com.teltario.zhenaudi.account.AccountManager;
import com.teltario.zhenaudi.common.BoxInfo;
import com.teltario.zhenaudi.common.DeviceInSceneInfo;
import com.teltario.zhenaudi.common.DeviceInfo;
import com.teltario.zhenaudi.common.DisInfo;
import com.teltario.zhenaudi.common.EncryptHelp;
import com.teltario.zhenaudi.common.GlobalProperty;
import com.teltario.zhenaudi.common.HG100Define;
import com.teltario.zhenaudi.common.HomeActionInSceneInfo;
import com.teltario.zhenaudi.common.HomeActionInfo;
import com.teltario.zhenaudi.common.ModifiedInfo;
import com.teltario.zhenaudi.common.OtaGetDownloadInfo;
import com.teltario.zhenaudi.common.OtaStatusInfo;
import com.teltario.zhenaudi.common.PlaceInfo;
import com.teltario.zhenaudi.common.SceneInfo;
import com.teltario.zhenaudi.common.UserInfo;
import com.teltario.zhenaudi.common.XmlParser;
import com.teltario.zhenaudi.common.ZBAttributeInfo;
import com.teltario.zhenaudi.common.ZBClusterInfo;
import com.teltario.zhenaudi.common.ZBInfo;
import com.teltario.zhenaudi.datastore.RemoteDatastore;
import com.teltario.zhenaudi.datastore.SmartHomeAction;
import com.teltario.zhenaudi.datastore.SmartHomeGatewayInfo;
import com.teltario.zhenaudi.datastore.SmartHomeHis;
import com.teltario.zhenaudi.datastore.SmartHomePhoto;
import com.teltario.zhenaudi.dialog.JsCustomDialog;
import com.teltario.zhenaudi.websocket.RemoteDatastoreForWS;
import com.teltario.zhenaudi.zi.MultipleStrings;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.StringWriter;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.FutureTask;
import java.util.concurrent.atomic.AtomicInteger;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class GatewayProxy {

    /**
     * Callable that sends one command through doSendXmlAndRetry directly, so the
     * checkDatabaseValid gate used by GatewayHttpSendRequest is not consulted, then hands the
     * reply body and status code to the subclass's parseResponse on the executor thread. Wi-Fi
     * setup, user registration, getUuidWait and the raw IR pass-through calls use it.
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
            // The body is the empty string unless the connector reported status 1, because
            // doSendXmlAndRetry fills response only on success; the parseResponse overrides rely
            // on that and treat length 0 as a failed send.
            SendXmlResponse response = doSendXmlAndRetry(mActivity, mUrl, mCmd);
            return parseResponse(response.response, response.statusCode);
        }

        /**
         * Runs on the executor thread. Whatever it throws reaches the waiting caller as an
         * ExecutionException, which the callers in this class catch and turn into their default
         * result, so a parse error never propagates out of a Wait method.
         */
        protected abstract V parseResponse(String response, int statusCode);
    }
    
    /**
     * Callable used by most requests. It goes through sendXmlAndRetry, so checkDatabaseValid runs
     * first, and then retries according to the connector's failure policy. It never shows a dialog
     * or waits for the user; GatewayHttpSendRequestForDisconnect is the variant that does.
     */
    private abstract class GatewayHttpSendRequest<V> implements Callable<V> {
        private Activity mActivity;
        private String mUrl;
        private String mCmd;

        GatewayHttpSendRequest(Activity activity, String Url, String cmd) {
            mActivity = activity;
            mUrl = Url;
            mCmd = cmd;
        }

        @Override
        public V call() throws Exception {
            final SyncToken token = new SyncToken();
            token.bRetry = false;
            SendXmlResponse rsp = sendXmlAndRetry( 
                    mActivity,
                    mUrl,
                    mCmd
                    ); 

            // statusCode is 1 on success, 700 when every retry failed, 0 when the validity gate
            // cancelled the send, or the connector's last code when its failure policy stopped the
            // retries early.
            return parseResponse(rsp.response, rsp.statusCode);
        }

        protected abstract V parseResponse(String strResponse, int iStatusCode);
    }

    /**
     * Status codes shared with callers through StatusCode holders and SendXmlResponse. Only 1
     * means success. The Wait methods write 900 when the executor task throws and 901 when the
     * wait is interrupted, the photo download writes 1000 and 1001 for the same cases, retry
     * exhaustion gives 700, and 3 marks a device reply that cannot be parsed.
     */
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

    /**
     * Created lazily by getInstance on the first call and reused afterwards.
     */
    private static GatewayProxy mInstance = null;
    /**
     * Connector that every request goes through. setConnector and enableDirectConnectInLan set it,
     * and freeConnector clears it. Most methods dereference it without a null check, so a
     * connector must be installed before they are used.
     */
    private GatewayConnector mConnector= null;
    /**
     * 1 while a reconnect or retry dialog built by this class is on screen, 0 otherwise. A failure
     * that arrives while it is 1 gets an immediate no-retry answer instead of a second dialog.
     */
    private AtomicInteger mflag = new AtomicInteger();

    /**
     * Built once in the constructor and handed to each connector in setConnector, so swapping the
     * connector keeps the same toast behaviour.
     */
    private OnSendRequestExceptionListener mOnSendRequestExceptionListener = null;
    /**
     * Last display name set locally or sent by setGatewayNameWait; it is mirrored into Gateway.ini
     * under the key GatewayDisplayName.
     */
    private String mGatewayDisplayName = "";
    /**
     * Receives onActionDone from GatewayActionThread. It must be assigned before
     * doGatewayActionWithCallback is used, because the thread calls it without checking for null.
     */
    public IGatewayConnectorCallback m_cbGatewayConnector = null;

    private GatewayProxy()
    {
        initOnSendRequestExceptionListener();
    }

    public GatewayInfo getGatewayInfo(){
        GatewayInfo info = new GatewayInfo();

        info.key = AccountManager.getInstance().getHG100TutkUID();
        info.name = getInstance().getGatewayId();
        info.ip = "127.0.0.1";
        return info;
    }

    /**
     * Cache that getGatewayId overwrites on every call; it holds "" when the connector has no id.
     */
    private String connectorGatewayId;

    /**
     * Returns the shared proxy and creates it on the first call; the constructor installs the
     * exception listener before any connector exists.
     */
    public static GatewayProxy getInstance()
    {
        if(mInstance == null)
            mInstance = new GatewayProxy();
        return mInstance;
    }

    /**
     * Installs a connector and passes it the shared exception listener. null is accepted and
     * simply leaves no connector installed.
     */
    public void setConnector(GatewayConnector connector)
    {
        mConnector= connector;

        if(mConnector!=null)
        {
            mConnector.SetOnSendRequestExceptionListener(mOnSendRequestExceptionListener);
        }
    }

    /**
     * True only when a connector is installed and it reports itself connected.
     */
    public boolean isGatewayConnected(){
        return mConnector != null && mConnector.isConnected();
    }

    /**
     * Returns 0 (GATEWAYPROXY_STATUSCODE_HTTP_FAILED) when no connector is installed or it is not
     * connected, otherwise the connector's own status code.
     */
    public int getStatusCode()
    {

        if(mConnector==null || !mConnector.isConnected())
            return GATEWAYPROXY_STATUSCODE_HTTP_FAILED;

        return mConnector.getStatusCode();
    }

    /**
     * Read by the retry loops in this class: connectionTimeout and soTimeout go to SendXMLDirect,
     * maxRetryCount bounds the number of attempts, and popReconnectDialog decides whether
     * handleConnectError may show a dialog.
     */
    private GatewayConnectionParams mConnectionParams = new GatewayConnectionParams();

    /**
     * Requires an installed connector; this method and reconnectGateway call it without a null
     * check.
     */
    public void disconnectGateway()
    {
        mConnector.doDisconnect();
    }

    public void reconnectGateway()
    {
        mConnector.doReconnect();
    }

    /**
     * Connects a DirectConnector to the given LAN address first and installs it afterwards, so
     * requests issued after this call use the direct route and get the shared exception listener.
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
     * Copies the connector's key info into AccountManager; does nothing when no connector is
     * installed.
     */
    public void saveHG100KeyInfoByCurConnector(){
        if(mConnector != null) {
            String keyInfo = mConnector.getHG100KeyInfo();
            AccountManager.getInstance().setHG100KeyInfo(keyInfo);
        }
    }

    /**
     * Logs in with the root password and returns the root key from the reply. It returns "" when
     * the reply is empty or resultcode is 999, the rootkey text for every other code, and null
     * when the task throws or the wait is interrupted, for example when resultcode is missing and
     * parseInt fails.
     */
    public String rootLoginWait(Activity activity,String rootPassword) {
        final String account = AccountManager.getInstance().getId();
        String strAPI = "rootlogin";

        // The account and the password pass through escapeXml, so markup characters in a password
        // cannot break the request; a null value would be written as the text null.
        String strXML = "<?xml version='1.0' encoding='UTF-8'?>\n<rootlogin>\n";
        strXML += "  <asusaccount>"+escapeXml(account)+"</asusaccount>\n";
        strXML += "  <rootpassword>"+escapeXml(rootPassword)+"</rootpassword>\n";

        strXML += "</rootlogin>";

        Log.d(LOG_TAG, "[SendRequets] Send Requests:" + strAPI);


        // Each call creates its own single-thread executor and shuts it down in finally, so no
        // worker thread is left behind once the request has finished.
        final ExecutorService exec = Executors.newSingleThreadExecutor();
        FutureTask<String> findTask = new FutureTask<String>(new GatewayHttpSendRequest<String>(activity, strAPI, strXML) {
            protected String parseResponse(String response,int statusCode) {
                String strRetCode = "";
                String strRootKey = "";
                int iResultcode = -1;

                if(response.length()==0)
                    return "";

                NodeList msgNode = XmlParser.init(response);

                strRetCode = XmlParser.getNodeValues(msgNode, "rootlogin", "resultcode");
                strRootKey = XmlParser.getNodeValues(msgNode, "rootlogin", "rootkey");


                // A missing or non-numeric resultcode throws here; the exception leaves call() and
                // the caller ends up with null.
                iResultcode = Integer.parseInt(strRetCode);
                // 999 is the only code mapped to ""; every other code, including error codes,
                // returns the rootkey text, which is null when the element is absent.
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
     * Sends the account, root key and new root password to rootupdateinfo. It returns -1 for an
     * empty reply, for resultcode 101 or 102 and for a failed task, and 0 for any other
     * resultcode.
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
                // Only 101 and 102 are treated as failures; any other number, including codes not
                // listed here, reports 0.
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
        // Starts at -1, so an interrupt or task failure, which skips the assignment below, returns
        // -1.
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
     * Same request as the password overload, but it sends a needpwd flag instead of a password;
     * the results map the same way.
     */
    public int rootUpdateInfoWait(Activity activity,String rootKey, boolean needPWD)
    {
        final String account = AccountManager.getInstance().getId();

        String strAPI = "rootupdateinfo";

        String strXML = "<?xml version='1.0' encoding='UTF-8'?>\n<rootupdateinfo>\n";
        strXML += "  <asusaccount>"+account+"</asusaccount>\n";
        strXML += "  <rootkey>"+rootKey+"</rootkey>\n";
        // needPWD true is sent as 1 and false as 0.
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
     * Delegates to the needpwd overload and passes the id argument as the root key.
     */
    public int connectLoginCheckRootPwdWait(Activity activity,String tutkuid,boolean needPWD)
    {
        return rootUpdateInfoWait(activity, tutkuid, needPWD);
    }

    /**
     * Sends a recovery action string for the given root key. It returns -1 for an empty reply, for
     * resultcode 101 or 102 and for a failed task, and 0 otherwise.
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
     * Writes three LED values into settingupdateinfo; the third int goes into the
     * boxlightblinkinterval element. Any non-empty reply counts as success (0) whatever its
     * resultcode, so -1 only means no reply or a failed task.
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
     * Sends one on/off flag as 1 or 0. As in setGatewayLEDWait, only an empty reply or a task
     * failure yields -1; the reply's resultcode is not examined.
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
     * Reads the LED flag through getSettingInfoWait and passes the id argument where that method
     * expects the account. false covers both an LED that is off and a read that failed.
     */
    public boolean getGatewayLEDWait(Activity activity,String tutkuid)
    {
        BoxInfo gatewayInfo = getSettingInfoWait(activity,tutkuid);

        if(gatewayInfo!=null)
            return gatewayInfo.LedBlueStatus;

        return false;
    }
    /**
     * Sends Wi-Fi credentials through the sender that skips checkDatabaseValid. It returns the
     * boxdisplayname from the reply, "" when the reply is empty, and null when the task fails or
     * the wait is interrupted; resultcode is read but does not decide the result.
     */
    public String setConnectToWifiWait(Activity activity, final String accountId, String strSSID, String strPassword, String strCapabilities)
    {
        String strAPI = "settingconnecttowifi";

        String strXML = "<?xml version='1.0' encoding='utf-8'?>\n<settingconnecttowifi>\n";
        strXML += "  <asusaccount>"+escapeXml(accountId)+"</asusaccount>\n";
        strXML += "  <ssid>"+escapeXml(strSSID)+"</ssid>\n";
        strXML += "  <password>"+escapeXml(strPassword)+"</password>\n";
        strXML += "  <capabilities>"+escapeXml(strCapabilities)+"</capabilities>\n";

        strXML += "</settingconnecttowifi>";

        // Only the command name is logged, so the Wi-Fi password inside strXML stays out of the
        // log.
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
            // Returning from inside try still runs finally, so the executor is shut down on the
            // success path as well as after a failure.
            return findTask.get(); // blocks until task ready
        }catch(InterruptedException e){ findTask.cancel(true); }
        catch(ExecutionException e){ findTask.cancel(true); }
        finally{exec.shutdown();}
        return null;
    }

    /**
     * Same as the five-argument overload plus a hiddenssid element, sent as 1 or 0.
     */
    public String setConnectToWifiWait(Activity activity, final String accountId,boolean needHiddSSID, String strSSID, String strPassword, String strCapabilities)
    {
        String strAPI = "settingconnecttowifi";

        String strXML = "<?xml version='1.0' encoding='utf-8'?>\n<settingconnecttowifi>\n";
        strXML += "  <asusaccount>"+escapeXml(accountId)+"</asusaccount>\n";
        strXML += "  <ssid>"+escapeXml(strSSID)+"</ssid>\n";
        strXML += "  <password>"+escapeXml(strPassword)+"</password>\n";
        strXML += "  <capabilities>"+escapeXml(strCapabilities)+"</capabilities>\n";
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
	/**
	 * Fetches the gateway settings into a BoxInfo. It returns null for an empty reply or a failed
	 * task, and a missing boxlightstatus makes led.equals throw, which also ends as null.
	 */
	public BoxInfo getSettingInfoWait(Activity activity, String asusAccount) {
		String strXML = "<?xml version='1.0' encoding='utf-8'?>\n";
		
		strXML += "<settinggetinfo>\n";
		strXML += "  <asusaccount>" + escapeXml(asusAccount) + "</asusaccount>\n";
		strXML += "</settinggetinfo>";

		Log.v("GatewayProxy", "strXML="+strXML);
		
		ExecutorService executor = Executors.newSingleThreadExecutor();
		FutureTask<BoxInfo> future = new FutureTask<BoxInfo>(
				new GatewayHttpSendRequest<BoxInfo>(activity, "settinggetinfo", strXML){
					protected BoxInfo parseResponse(String response, int statusCode) {
						if(response.length() == 0) {
							return null;
						}						
						NodeList rNode = XmlParser.init(response);
						
						// The result does not depend on resultcode; an error reply still produces
						// a BoxInfo built from whatever fields are present.
						XmlParser.getNodeValues(rNode, "settinggetinfo", "resultcode");
						String uuid= XmlParser.getNodeValues(rNode, "settinggetinfo", "uuid");
						String strDisplayName = XmlParser.getNodeValues(rNode, "settinggetinfo", "boxdisplayname");
						String buildNumderNode = XmlParser.getNodeValues(rNode, "settinggetinfo", "boxbuildnumber");
						String serialNumber = XmlParser.getNodeValues(rNode, "settinggetinfo", "boxserialnumber");
						String led = XmlParser.getNodeValues(rNode, "settinggetinfo", "boxlightstatus");
						String mAppMinVer = XmlParser.getNodeValues(rNode, "settinggetinfo", "appminver");
						String mGatewayMinVer = XmlParser.getNodeValues(rNode, "settinggetinfo", "gatewayminver");
						
						String mNeedPwd = XmlParser.getNodeValues(rNode, "settinggetinfo", "needpwd");
						// needpwd is optional in the reply; when it is absent, NeedPwd is set to 2
						// rather than left unset.
						if(mNeedPwd == null) {
							mNeedPwd = "2";
						}
						BoxInfo Info = new BoxInfo();
						Info.UUID = uuid;
						Info.BoxDisplayName = strDisplayName;
						Info.BoxSerialNumber = serialNumber;
						Info.BoxBuildNumber = buildNumderNode;
						Info.LedBlueStatus = led.equals("1")?true:false;
						Info.AppMinVer = mAppMinVer;
						Info.GatewayMinVer = mGatewayMinVer;
						// A non-numeric needpwd makes parseInt throw, which ends the whole call
						// with null.
						Info.NeedPwd = Integer.parseInt(mNeedPwd);
						return Info;						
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
	 * Variant that reports the transport status through statu. It stores the request status first,
	 * returns null unless that status is 1, and overwrites it with 900 or 901 when the task fails
	 * or the wait is interrupted. It also reads a second optional flag, which defaults to 2 when
	 * absent.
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
						// Recorded before the status check, so the caller learns the transport
						// result even when null is returned.
						statu.mStatus = statusCode;
						// Only status 1 proceeds to parsing; 700, 0 or any other connector code
						// returns null and leaves that code in statu.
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
						// The second optional flag is parsed like needpwd; a non-numeric value
						// throws, and statu then becomes 900.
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
			// 901 equals GATEWAYPROXY_STATUSCODE_TASK_INTERRUPT_FAIL and the 900 below equals
			// GATEWAYPROXY_STATUSCODE_TASK_LAUNCH_FAIL; either one replaces any status
			// parseResponse had already written.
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
	 * Updates the cached name and persists it to Gateway.ini without contacting the gateway.
	 */
	public void setLocalGatewayName(String gatewayName) {
		mGatewayDisplayName = gatewayName;
		
		// AccountManager's activity serves as the context; the file and key are the same ones that
		// setGatewayNameWait writes.
		PrivateProfile.WritePrivateProfileWithString(AccountManager.getInstance().getActivity(),
				"GatewayDisplayName", mGatewayDisplayName,
				"Gateway.ini");
	}
	
	/**
	 * Requires an installed connector. Refreshes connectorGatewayId from the connector on every
	 * call and maps a null id to "".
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
	 * Renames the gateway. The cached name changes before the request, so it holds the new name
	 * even when the request fails. For a reply whose resultcode is neither 101 nor 102, the worker
	 * thread also updates the local gateway record in RemoteDatastore and Gateway.ini and returns
	 * 0; every other outcome gives -1.
	 */
	public int setGatewayNameWait(Activity activity, String gatewayName) {
		
		String asusAccount = AccountManager.getInstance().getId();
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
						// 101 and 102 return before the local updates, so in that case neither the
						// datastore record nor Gateway.ini is changed.
						if (resultCodeNum == 101) {
							return -1;
						} else if (resultCodeNum == 102) {
							return -1;
						}

						SmartHomeGatewayInfo info = RemoteDatastore.get().getGatewayInfoLocal(activity, 
								AccountManager.getInstance().getGateway().getGatewayId());
						if (info != null) {
							info.setName(mGatewayDisplayName);
							RemoteDatastore.get().insertGatewayInfoByIdAndReplace(activity, info);
						}
						// Gateway.ini is written on the worker thread, after the datastore update.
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
	 * Registers this phone as a gateway user. The request carries the account, password, push id,
	 * root password, phone model, OS release and app version name. It returns "201", "204" or
	 * "205" for those resultcodes, the connection XML from parseSmartHomeKey for any other code,
	 * and null for an empty reply or a failed task, so callers must rule out the three codes
	 * before treating the string as XML.
	 */
	public String userAddWait(Activity activity, String rootpwd) {			
		String asusAccount = AccountManager.getInstance().getId();
		String password = AccountManager.getInstance().getPassword();
		String pushid = AccountManager.getInstance().getPushId();
		
		// ostype 0, needpush 1 and alive 1 are fixed values sent with every registration.
		String ostype = "0";
		
		String version = "";
		try {
			// versionName of this app's own package; if the lookup fails, version just stays
			// empty.
			PackageInfo pi = activity.getPackageManager().getPackageInfo(activity.getPackageName(),0); 
			if( pi!= null ){
				version = pi.versionName; 
			} 
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		
		// The phone model and OS release come from android.os.Build and are escaped like the
		// account fields.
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
						// The three listed codes are returned as their decimal text so that a
						// caller can compare strings; these replies are never passed to
						// parseSmartHomeKey.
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
							// Any other resultcode, including 0, goes to parseSmartHomeKey, which
							// can itself return null.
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
	 * Turns a useradd reply into a small connection XML for the connector. It needs both p2pid and
	 * p2ppw under useradd/userinfo, decrypts them, and wraps them together with the current
	 * gateway id and the reply's p2pmethod. It returns null when the reply is empty, cannot be
	 * parsed, or lacks either encrypted value.
	 */
	private String parseSmartHomeKey(String response) {
		// In local debug mode the reply is ignored and the connector's key info is returned
		// instead.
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
		// Both encrypted values must be present; a missing p2pmethod is allowed and is written
		// later as the text null.
		if (TextUtils.isEmpty(encryptedGatewayUid) || TextUtils.isEmpty(encryptedGatewayPwd)) {
			return null;
		}
		// One EncryptHelp instance decrypts both the id and the password.
		EncryptHelp enc = new EncryptHelp("<ENCRYPTION_KEY>");
		String gatewayUid = enc.decrypt(encryptedGatewayUid);
		String gatewayPwd = enc.decrypt(encryptedGatewayPwd);
		
		String strCmdXML = "<?xml version='1.0' encoding='utf-8'?>\n";
		strCmdXML += "<root>\n";
		// The outer method element holds the connector's fixed connect-method constant, while the
		// inner one carries the method string taken from the reply.
		strCmdXML += "  <method>" + GatewayConnector.ConnectMethod.Tutk + "</method>\n";
		strCmdXML += "<parameters>\n";
		// Each value follows a newline inside its element, so a decrypted id X is written as the
		// element text "\nX"; whatever reads this XML sees that leading newline.
		strCmdXML += " <id>\n" + gatewayUid + "</id>\n";
		strCmdXML += " <password>\n" + gatewayPwd + "</password>\n";
		// gatewayname is the connector's current gateway id, read directly from mConnector.
		strCmdXML += " <gatewayname>\n" + mConnector.getGatewayId() + "</gatewayname>\n";
		strCmdXML += " <method>\n" + connectMethod + "</method>\n";
		strCmdXML += "</parameters>\n";
		strCmdXML += "</root>\n";
		return strCmdXML;
	}
	
	/**
	 * Removes a user from the gateway. The first account element holds the signed-in account and
	 * the one inside userinfo names the user being removed; removeaction and the root key come
	 * from the caller. It returns 102 or 201 when the reply carries them, 0 for other codes, and
	 * -1 for an empty reply or a failed task.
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
						
						// 102 and 201 are passed through unchanged; every other resultcode,
						// including other errors, becomes 0.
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
	 * Removes the signed-in user with removeaction fixed at 1 and ostype 0, using
	 * GatewayHttpSendRequestForDisconnect. After a send failure that sender asks the user through
	 * a dialog and waits, so this call can block until the user answers, and it returns -1 when
	 * the user declines to retry.
	 */
	public int userRemoveWaitByMyself(Activity activity, String rootpwd, String asusAccount, String pushid) {
		
		String asusAccount2 = AccountManager.getInstance().getId();
		
		String strXML = "<?xml version='1.0' encoding='utf-8'?>\n";
		
		strXML += "<userremove>\n";
		strXML += "  <asusaccount>" + escapeXml(asusAccount2) + "</asusaccount>\n";
		// removeaction 1 is hard-coded here, whereas the three-argument userRemoveWait sends 0.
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
					// This parseResponse receives only the body, because the disconnect sender
					// does not forward a status code.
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
			// result is null when the user declined a retry or a failure produced no dialog, and
			// it maps to -1.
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
     * Escapes markup characters such as < and & with TextUtils.htmlEncode. null stays null, so
     * concatenation writes the text null into the element.
     */
    private static String xmlText(String value) {
        return value != null ? TextUtils.htmlEncode(value) : null;
    }

    /**
     * Removes a user with removeaction 0 and no push id. The result mapping matches the
     * five-argument overload: 102 or 201 passed through, 0 for other codes, -1 for an empty reply
     * or a failed task.
     */
    public int userRemoveWait(Activity activity, String rootkey, String asusAccount){

        int result = -1;

        AccountManager accountManager = AccountManager.getInstance();
        String id = accountManager.getId();

        String strXML = "";

        // create xml request
        strXML += "<?xml version='1.0' encoding='utf-8'?>\n";
        strXML += "<userremove>\n";
        // xmlText keeps null as null, so a missing account id is sent as the text null.
        strXML += "  <asusaccount>" + xmlText(id) + "</asusaccount>\n";
        strXML += "  <removeaction>0</removeaction>\n";
        strXML += "  <rootkey>" + xmlText(rootkey) + "</rootkey>\n";
        strXML += "  <userinfo>\n";
        strXML += "    <asusaccount>" + xmlText(asusAccount) + "</asusaccount>\n";
        strXML += "  </userinfo>\n";
        strXML += "</userremove>\n";
        // the root key is masked in the log
        Log.v("GatewayProxy", "strXML=" + strXML.replace("<rootkey>" + xmlText(rootkey) + "</rootkey>", "<rootkey>***</rootkey>"));

        ExecutorService es = Executors.newSingleThreadExecutor();
        FutureTask<Integer> task = new FutureTask<Integer>(new GatewayHttpSendRequest<Integer>(activity, "userremove", strXML) {
            @Override
            protected Integer parseResponse(String response, int status) {
                if(response.length() == 0) return -1;

                NodeList doc = null;
                doc = XmlParser.init(response);
                int resultCode = -1;
                resultCode = Integer
                        .parseInt(XmlParser.getNodeValues(doc, "userremove", "resultcode"));
                if(resultCode == 102) {
                    return resultCode;
                }
                else if(resultCode == 201) {
                    return resultCode;
                }

                return 0;
            }
        });
        es.execute(task);

        try {
            Integer resp = task.get();
            // This assignment is the only way result leaves -1; interrupts and task failures skip
            // it.
            if (resp != null) {
                result = resp;
            }
        } catch (InterruptedException e) {
            task.cancel(true);
        } catch (ExecutionException e) {
            task.cancel(true);
        } finally {
            es.shutdown();
        }

        return result;
    }

    /**
     * Updates one user's record. photoid and notify are sent only when non-null, so passing null
     * omits those elements entirely, while username is always sent and a null name becomes the
     * text null. It returns 201 when the reply carries it, 0 for other codes, and -1 for an empty
     * reply or a failed task.
     */
    public int userUpdateInfoWait(Activity activity, String asusAccount, String userName,
                                  String photoId, String notify){

        int result = -1;

        AccountManager accountManager = AccountManager.getInstance();
        String id = accountManager.getId();

        String strXML = "";

        // create xml request
        strXML += "<?xml version='1.0' encoding='utf-8'?>\n";
        strXML += "<userupdateinfo>\n";
        strXML += "  <asusaccount>" + xmlText(id) + "</asusaccount>\n";
        strXML += "  <userinfo>\n";
        strXML += "    <asusaccount>" + xmlText(asusAccount) + "</asusaccount>\n";
        strXML += "    <username>" + (userName != null ? TextUtils.htmlEncode(userName) : null) + "</username>\n";
        if(photoId != null) {
            strXML += "    <photoid>" + xmlText(photoId) + "</photoid>\n";
        }
        if(notify != null) {
            strXML += "    <notify>" + xmlText(notify) + "</notify>\n";
        }
        strXML += "  </userinfo>\n";
        strXML += "</userupdateinfo>\n";
        Log.v("GatewayProxy", "strXML=" + strXML);

        ExecutorService es = Executors.newSingleThreadExecutor();
        FutureTask<Integer> task = new FutureTask<Integer>(new GatewayHttpSendRequest<Integer>(activity, "userupdateinfo", strXML) {
            @Override
            protected Integer parseResponse(String response, int status) {
                if(response.length() == 0) return -1;

                NodeList doc = null;
                doc = XmlParser.init(response);
                int resultCode = -1;
                resultCode = Integer
                        .parseInt(XmlParser.getNodeValues(doc, "userupdateinfo", "resultcode"));
                if(resultCode == 201) {
                    return resultCode;
                }

                return 0;
            }
        });
        es.execute(task);

        try {
            Integer resp = task.get();
            if (resp != null) {
                result = resp;
            }
        } catch (InterruptedException e) {
            task.cancel(true);
        } catch (ExecutionException e) {
            task.cancel(true);
        } finally {
            es.shutdown();
        }

        return result;
    }

    /**
     * Convenience overload that passes null for the photo id and notify, so both elements are left
     * out of the request.
     */
    public int userUpdateInfoWait(Activity activity, String asusAccount, String userName){

        return userUpdateInfoWait(activity, asusAccount, userName, null, null);
    }

    public int userUpdateInfoWait(Activity activity, String asusAccount, String userName, String photoId){

        return userUpdateInfoWait(activity, asusAccount, userName, photoId, null);
    }

    /**
     * notify true is sent as 1 and false as 0, with no photo id.
     */
    public int userUpdateInfoWait(Activity activity, String asusAccount, String userName, boolean notify){

        return userUpdateInfoWait(activity, asusAccount, userName, null, notify ? "1": "0");
    }

    /**
     * Asks for the listed accounts, or sends only the signed-in account when the list is null. It
     * returns null for an empty reply or a non-zero resultcode and an empty list when the task
     * fails or the wait is interrupted, so null and an empty list mean different failures.
     */
    public ArrayList<UserInfo> userGetInfoWait(Activity activity, ArrayList<String> asusAccount){

        ArrayList<UserInfo> result = new ArrayList<UserInfo>();

        AccountManager accountManager = AccountManager.getInstance();
        String id = accountManager.getId();

        String strXML = "";

        // create xml request
        strXML += "<?xml version='1.0' encoding='utf-8'?>\n";
        strXML += "<usergetinfo>\n";
        strXML += "  <asusaccount>" + xmlText(id) + "</asusaccount>\n";
        if(asusAccount != null) {
            // Each listed account becomes its own userinfo element with one nested account
            // element.
            for(Iterator it = asusAccount.iterator(); it.hasNext();) {
                String user = (String)it.next();
                strXML += "  <userinfo><asusaccount>" + xmlText(user) + "</asusaccount></userinfo>\n";
            }
        }
        strXML += "</usergetinfo>\n";
        Log.v("GatewayProxy", "strXML=" + strXML);

        ExecutorService es = Executors.newSingleThreadExecutor();
        FutureTask<ArrayList<UserInfo>> task = new FutureTask<ArrayList<UserInfo>>(new GatewayHttpSendRequest<ArrayList<UserInfo>>(activity, "usergetinfo", strXML) {
            @Override
            protected ArrayList<UserInfo> parseResponse(String response, int status) {
                if(response.length() == 0) return null;

                ArrayList<UserInfo> userList = new ArrayList<UserInfo>();

                NodeList doc = XmlParser.init(response);
                int resultCode = Integer.parseInt(XmlParser.getNodeValues(doc, "usergetinfo", "resultcode"));
                // A non-zero resultcode returns null before any userinfo is read.
                if(resultCode != 0) {
                    return null;
                }
                NodeList infoList = XmlParser.getNodeList(doc, "usergetinfo");
                // Walks the nodes that XmlParser.getNodeList returns for usergetinfo and keeps
                // only those named userinfo in any letter case; other names, such as resultcode,
                // are skipped.
                for(int i=0;i<infoList.getLength();i++) {
                    Node infoNode = infoList.item(i);
                    if(infoNode.getNodeName().equalsIgnoreCase("userinfo")) {
                        UserInfo userInfo = new UserInfo();
                        userInfo.asusAccount = XmlParser.getNodeValue("asusaccount", infoNode);
                        userInfo.userName = XmlParser.getNodeValue("username", infoNode);
                        userInfo.photoId = XmlParser.getNodeValue("photoid", infoNode);
                        userInfo.timeadded = XmlParser.getNodeValue("timeadded", infoNode);
                        userInfo.modifiedDate = XmlParser.getNodeValue("modifieddate", infoNode);
                        userInfo.photoModifiedDate = XmlParser.getNodeValue("photomodifieddate", infoNode);

                        userList.add(userInfo);
                    }
                }
                return userList;
            }
        });
        es.execute(task);

        try {
            return task.get();
        } catch (InterruptedException e) {
            task.cancel(true);
        } catch (ExecutionException e) {
            task.cancel(true);
        } finally {
            es.shutdown();
        }

        // Reached only after an interrupt or a task failure; it returns the empty list created at
        // the top of the method.
        return result;
    }

    /**
     * StatusCode variant of userGetInfoWait. It records the transport status and returns null
     * unless that status is 1 or when resultcode is non-zero; when the task fails it returns null
     * with 900, or with 901 after an interrupt.
     */
    public ArrayList<UserInfo> userGetInfoWait(Activity activity, ArrayList<String> asusAccount, StatusCode status){

        ArrayList<UserInfo> result = new ArrayList<UserInfo>();

        AccountManager accountManager = AccountManager.getInstance();
        String id = accountManager.getId();

        String strXML = "";

        // create xml request
        strXML += "<?xml version='1.0' encoding='utf-8'?>\n";
        strXML += "<usergetinfo>\n";
        strXML += "  <asusaccount>" + xmlText(id) + "</asusaccount>\n";
        if(asusAccount != null) {
            for(Iterator it = asusAccount.iterator(); it.hasNext();) {
                String user = (String)it.next();
                strXML += "  <userinfo><asusaccount>" + xmlText(user) + "</asusaccount></userinfo>\n";
            }
        }
        strXML += "</usergetinfo>\n";
        Log.v("GatewayProxy", "strXML=" + strXML);

        ExecutorService es = Executors.newSingleThreadExecutor();
        FutureTask<ArrayList<UserInfo>> task = new FutureTask<ArrayList<UserInfo>>(new GatewayHttpSendRequest<ArrayList<UserInfo>>(activity, "usergetinfo", strXML) {
            @Override
            protected ArrayList<UserInfo> parseResponse(String response, int sc) {
                // Recorded before the check, so a transport failure returns null and leaves its
                // code in status.
                status.mStatus = sc;
                if(sc != 1) {
                    return null;
                }

                ArrayList<UserInfo> userList = new ArrayList<UserInfo>();

                NodeList doc = XmlParser.init(response);
                int resultCode = Integer.parseInt(XmlParser.getNodeValues(doc, "usergetinfo", "resultcode"));
                if(resultCode != 0) {
                    return null;
                }
                NodeList infoList = XmlParser.getNodeList(doc, "usergetinfo");
                for(int i=0;i<infoList.getLength();i++) {
                    Node infoNode = infoList.item(i);
                    if(infoNode.getNodeName().equalsIgnoreCase("userinfo")) {
                        UserInfo userInfo = new UserInfo();
                        userInfo.asusAccount = XmlParser.getNodeValue("asusaccount", infoNode);
                        userInfo.userName = XmlParser.getNodeValue("username", infoNode);
                        userInfo.photoId = XmlParser.getNodeValue("photoid", infoNode);
                        userInfo.timeadded = XmlParser.getNodeValue("timeadded", infoNode);
                        userInfo.modifiedDate = XmlParser.getNodeValue("modifieddate", infoNode);
                        userInfo.photoModifiedDate = XmlParser.getNodeValue("photomodifieddate", infoNode);

                        userList.add(userInfo);
                    }
                }
                return userList;
            }
        });
        es.execute(task);

        try {
            return task.get();
        } catch (InterruptedException e) {
            task.cancel(true);
            status.mStatus = 901;
        } catch (ExecutionException e) {
            task.cancel(true);
            status.mStatus = 900;
        } finally {
            es.shutdown();
        }

        return null;
    }

    /**
     * Checks an account with the gateway. A null or empty account returns 0 without sending any
     * request. It returns 201 when the reply carries it, 0 for other codes, and -1 for an empty
     * reply or a failed task.
     */
    public int userVerifyWait(Activity activity, String asusAccount){

        int result = -1;

        if(asusAccount == null || asusAccount.isEmpty()) {
            return 0;
        }

        String strXML = "";

        // create xml request
        strXML += "<?xml version='1.0' encoding='utf-8'?>\n";
        strXML += "<userverify>\n";
        strXML += "  <asusaccount>" + xmlText(asusAccount) + "</asusaccount>\n";
        strXML += "</userverify>\n";
        Log.v("GatewayProxy", "strXML=" + strXML);

        ExecutorService es = Executors.newSingleThreadExecutor();
        FutureTask<Integer> task = new FutureTask<Integer>(new GatewayHttpSendRequest<Integer>(activity, "userverify", strXML) {
            @Override
            protected Integer parseResponse(String response, int status) {
                if(response.length() == 0) return -1;

                // While a firmware update is in progress, any non-empty verify reply is also
                // reported to RemoteDatastoreForWS through notifyConnection, before the resultcode
                // is read.
                if (RemoteDatastore.get().getIsFotaUpdating()) {
                    Log.v("yoie_ota", "notifyConnection from proxy");
                    RemoteDatastoreForWS.getInstance().notifyConnection();
                }

                NodeList doc = null;
                doc = XmlParser.init(response);
                int resultCode = -1;
                resultCode = Integer
                        .parseInt(XmlParser.getNodeValues(doc, "userverify", "resultcode"));
                if(resultCode == 201) {
                    return resultCode;
                }

                return 0;
            }
        });
        es.execute(task);

        try {
            Integer resp = task.get();
            if (resp != null) {
                result = resp;
            }
        } catch (InterruptedException e) {
            task.cancel(true);
        } catch (ExecutionException e) {
            task.cancel(true);
        } finally {
            es.shutdown();
        }

        return result;
    }


    /**
     * Sends a join request for one device type; a null action leaves out the permitjoinaction
     * element. It returns the permitremaintime value when the reply has one, 0 when it does not,
     * and -1 for an empty reply or a failed task.
     */
    public int devicePermitJoinWait(Activity activity, String deviceType, String permitjoinAction){

        int result = -1;

        AccountManager accountManager = AccountManager.getInstance();
        String id = accountManager.getId();

        String strXML = "";

        // create xml request
        strXML += "<?xml version='1.0' encoding='utf-8'?>\n";
        strXML += "<devicepermitjoin>\n";
        strXML += "  <asusaccount>" + xmlText(id) + "</asusaccount>\n";
        strXML += "  <devicetype>" + xmlText(deviceType) + "</devicetype>\n";
        if(permitjoinAction != null) {
            strXML += "  <permitjoinaction>" + xmlText(permitjoinAction) + "</permitjoinaction>\n";
        }
        strXML += "</devicepermitjoin>\n";
        Log.v("GatewayProxy", "strXML=" + strXML);

        ExecutorService es = Executors.newSingleThreadExecutor();
        FutureTask<Integer> task = new FutureTask<Integer>(new GatewayHttpSendRequest<Integer>(activity, "devicepermitjoin", strXML) {
            @Override
            protected Integer parseResponse(String response, int status) {
                if(response.length() == 0) return -1;

                NodeList doc = null;
                doc = XmlParser.init(response);
                // resultcode is fetched, but only permitremaintime decides the returned value.
                String strResultCode = XmlParser.getNodeValues(doc, "devicepermitjoin", "resultcode");
                String strPermitRemainTime = XmlParser.getNodeValues(doc, "devicepermitjoin", "permitremaintime");

                if(strPermitRemainTime != null) {
                    // A non-numeric permitremaintime throws here, and the caller then gets -1.
                    return Integer.parseInt(strPermitRemainTime);
                }

                return 0;
            }
        });
        es.execute(task);

        try {
            Integer resp = task.get();
            if (resp != null) {
                result = resp;
            }
        } catch (InterruptedException e) {
            task.cancel(true);
        } catch (ExecutionException e) {
            task.cancel(true);
        } finally {
            es.shutdown();
        }

        return result;
    }

    /**
     * Sends device type 1. When the GlobalProperty flag tested here is set, a type 7 request goes
     * out first and its result is discarded, so only the second request's result is returned.
     */
    public int devicePermitJoinZigbeeWait(Activity activity){
        if (GlobalProperty.USE_COMPUTEX) devicePermitJoinWait(activity, "7", null);
        return devicePermitJoinWait(activity, "1", null);
    }

    /**
     * Same pattern as the overload without an action, forwarding action to both requests.
     */
    public int devicePermitJoinZigbeeWait(Activity activity, String action){
        if (GlobalProperty.USE_COMPUTEX) devicePermitJoinWait(activity, "7", action);
        return devicePermitJoinWait(activity, "1", action);
    }

    /**
     * Wi-Fi variant: sends type 2, with the same optional type 7 request first.
     */
    public int devicePermitJoinWiFiWait(Activity activity){
        if (GlobalProperty.USE_COMPUTEX) devicePermitJoinWait(activity, "7", null);
        return devicePermitJoinWait(activity, "2", null);
    }

    /**
     * Type 3 variant; the overload below also forwards an action to both requests.
     */
    public int devicePermitJoinZigbeeAndWifiWait(Activity activity){
        if (GlobalProperty.USE_COMPUTEX) devicePermitJoinWait(activity, "7", null);
        return devicePermitJoinWait(activity, "3", null);
    }

    public int devicePermitJoinZigbeeAndWifiWait(Activity activity, String action){
        if (GlobalProperty.USE_COMPUTEX) devicePermitJoinWait(activity, "7", action);
        return devicePermitJoinWait(activity, "3", action);
    }

    /**
     * Removes the listed devices under the given root key. Any non-empty reply returns 0 without
     * its resultcode being checked, and -1 means an empty reply or a failed task.
     */
    public int deviceRemoveWait(Activity activity, String rootkey, ArrayList<String> deviceIdList){

        int result = -1;

        AccountManager accountManager = AccountManager.getInstance();
        String id = accountManager.getId();

        String strXML = "";

        // create xml request
        strXML += "<?xml version='1.0' encoding='utf-8'?>\n";
        strXML += "<deviceremove>\n";
        strXML += "  <asusaccount>" + xmlText(id) + "</asusaccount>\n";
        strXML += "  <rootkey>" + xmlText(rootkey) + "</rootkey>\n";
        // Each id becomes its own deviceid element; a null list sends none.
        if(deviceIdList != null) {
            for(Iterator it = deviceIdList.iterator(); it.hasNext();) {
                String deviceId = (String)it.next();
                strXML += "  <deviceid>" + xmlText(deviceId) + "</deviceid>\n";
            }
        }
        strXML += "</deviceremove>\n";
        // the root key is masked in the log
        Log.v("GatewayProxy", "strXML=" + strXML.replace("<rootkey>" + xmlText(rootkey) + "</rootkey>", "<rootkey>***</rootkey>"));

        ExecutorService es = Executors.newSingleThreadExecutor();
        FutureTask<Integer> task = new FutureTask<Integer>(new GatewayHttpSendRequest<Integer>(activity, "deviceremove", strXML) {
            @Override
            protected Integer parseResponse(String response, int status) {
                if(response.length() == 0) return -1;

                NodeList doc = null;
                doc = XmlParser.init(response);
                // The resultcode is fetched, but the returned value is 0 for every non-empty
                // reply.
                String strResultCode = XmlParser.getNodeValues(doc, "deviceremove", "resultcode");

                return 0;
            }
        });
        es.execute(task);

        try {
            Integer resp = task.get();
            if (resp != null) {
                result = resp;
            }
        } catch (InterruptedException e) {
            task.cancel(true);
        } catch (ExecutionException e) {
            task.cancel(true);
        } finally {
            es.shutdown();
        }

        return result;
    }

    /**
     * Sends caller-built XML to irserviceremotectrldelete and returns the reply's resultcode
     * unchanged. -1 covers an empty reply, a missing or non-numeric resultcode, and a failed task.
     */
    public int ctrlRemoveWait(Activity activity, String strXML){

        int result = -1;

        Log.v("GatewayProxy", "strXML=" + strXML);

        ExecutorService es = Executors.newSingleThreadExecutor();
        FutureTask<Integer> task = new FutureTask<Integer>(new GatewayHttpSendRequest<Integer>(activity, "irserviceremotectrldelete", strXML) {
            @Override
            protected Integer parseResponse(String response, int status) {
                if(response.length() == 0) return -1;

                NodeList doc = XmlParser.init(response);
                return Integer.parseInt(XmlParser.getNodeValues(doc, "irserviceremotectrldelete", "resultcode"));
            }
        });
        es.execute(task);

        try {
            Integer resp = task.get();
            if (resp != null) {
                result = resp;
            }
        } catch (InterruptedException e) {
            task.cancel(true);
        } catch (ExecutionException e) {
            task.cancel(true);
        } finally {
            es.shutdown();
        }

        return result;
    }
    
    /*
    <?xml version='1.0' encoding='utf-8'?>
    <deviceupdateinfo>
        <asusaccount></asusaccount>
        <rootkey></rootkey>
        <deviceinfo>
        <deviceid></deviceid>
        <devicename></devicename>
        <placeid></placeid>
        <photoid></photoid>
        <attrinfo>
          <clusterid></clusterid>
          <attributeid></attributeid>
          <attributevalue></attributevalue>
        </attrinfo>
        </deviceinfo>
    </deviceupdateinfo>
    */
    
    public int deviceUpdateInfoWait(final Activity activity, final String zbNodeId, final String deviceId,
    		final String deviceName, final String placeId, final String photoId, final String clusterId,
            final String attributeId, final String value) {
        // Updates a device's name, place, optional photo and one attribute in a single request. It
        // returns 301 or 401 when the reply carries them, 0 for other codes, and -1 for an empty
        // reply or a failed task.
        String xml;
        
        String id = AccountManager.getInstance().getId();
        
        xml = "<?xml version='1.0' encoding='utf-8'?>\n";
        xml += "<deviceupdateinfo>\n";
        xml += "  <asusaccount>" + xmlText(id) + "</asusaccount>\n";
        // The rootkey element carries the zbNodeId argument, not a key taken from AccountManager.
        xml += "  <rootkey>" + xmlText(zbNodeId) + "</rootkey>\n";
        xml += "  <deviceinfo>\n";
        xml += "    <deviceid>" + xmlText(deviceId) + "</deviceid>\n";
        xml += "    <devicename>" + xmlText(deviceName) + "</devicename>\n";
        xml += "    <placeid>" + xmlText(placeId) + "</placeid>\n";
        // photoid appears only when photoId is non-null; the other fields are always sent, and
        // null ones go out as the text null.
        if (photoId != null)
        	xml += "    <photoid>" + xmlText(photoId) + "</photoid>\n";
        
        xml += "    <attrinfo>\n";
        xml += "      <clusterid>" + xmlText(clusterId) + "</clusterid>\n";
        xml += "      <attributeid>" + xmlText(attributeId) + "</attributeid>\n";
        xml += "      <attributevalue>" + xmlText(value) + "</attributevalue>\n";
        xml += "    </attrinfo>\n";
        
        xml += "  </deviceinfo>\n";
        xml += "</deviceupdateinfo>\n";
        Log.v("GatewayProxy", "strXML=" + xml);
        
        ExecutorService service = Executors.newSingleThreadExecutor();
        GatewayHttpSendRequest<Integer> request = new GatewayHttpSendRequest<Integer>(activity, "deviceupdateinfo", xml) {
            @Override
            protected Integer parseResponse(String response, int statusCode) {
                if (response.length() == 0)
                    return -1;
                
                NodeList nodeList = XmlParser.init(response);
                int resCode = Integer.parseInt(XmlParser.getNodeValues(nodeList, "deviceupdateinfo", "resultcode"));
                
                // 301 and 401 are returned unchanged; every other code becomes 0.
                if (resCode == 301) {
                    return resCode;
                }
                
                if (resCode == 401) {
                    return resCode;
                }
                
                return 0;
            }
        };
        FutureTask<Integer> future = new FutureTask<Integer>(request);
        service.execute(future);
        
        Integer result;
        try {
            result = future.get();
        } catch (InterruptedException e) {
            future.cancel(true);
            result = -1;
        } catch (ExecutionException e) {
            future.cancel(true);
            result = -1;
        }
        finally {
            service.shutdown();
        }
        
        if (result == null) {
            result = -1;
        }
        return result;
    }
    
    /**
     *      Name & Photo Setup
     */
    public int deviceUpdateInfoWait(final Activity activity,
            final String zbNodeId, final String deviceId, final String deviceType, final String deviceOwner, final String photoId) {
        // Name-and-photo variant: the value of deviceType is written as devicename and the value
        // of deviceOwner as placeid, and no attrinfo block is sent. Results map as in the
        // nine-argument overload.
        String xml;
        
        String id = AccountManager.getInstance().getId();
        
        xml = "<?xml version='1.0' encoding='utf-8'?>\n";
        xml += "<deviceupdateinfo>\n";
        xml += "  <asusaccount>" + xmlText(id) + "</asusaccount>\n";
        xml += "  <rootkey>" + xmlText(zbNodeId) + "</rootkey>\n";
        xml += "  <deviceinfo>\n";

        xml += "    <deviceid>" + xmlText(deviceId) + "</deviceid>\n";
        xml += "    <devicename>" + xmlText(deviceType) + "</devicename>\n";
        xml += "    <placeid>" + xmlText(deviceOwner) + "</placeid>\n";
        
        if (photoId != null)
        	xml += "    <photoid>" + xmlText(photoId) + "</photoid>\n";
        xml += "  </deviceinfo>\n";
        xml += "</deviceupdateinfo>\n";
        Log.v("GatewayProxy", "strXML=" + xml);
        
        ExecutorService service = Executors.newSingleThreadExecutor();
        GatewayHttpSendRequest<Integer> request = new GatewayHttpSendRequest<Integer>(activity, "deviceupdateinfo", xml) {
            @Override
            protected Integer parseResponse(String response, int statusCode) {
                if (response.length() == 0)
                    return -1;
                
                NodeList nodeList = XmlParser.init(response);
                int resCode = Integer.parseInt(XmlParser.getNodeValues(nodeList, "deviceupdateinfo", "resultcode"));
                
                if (resCode == 301) {
                    return resCode;
                }
                
                if (resCode == 401) {
                    return resCode;
                }
                
                return 0;
            }
        };
        FutureTask<Integer> future = new FutureTask<Integer>(request);
        service.execute(future);
        
        Integer result;
        try {
            result = future.get();
        } catch (InterruptedException e) {
            future.cancel(true);
            result = -1;
        } catch (ExecutionException e) {
            future.cancel(true);
            result = -1;
        }
        finally {
            service.shutdown();
        }
        
        if (result == null) {
            result = -1;
        }
        return result;
    }
    
    /**
     *      Set Attribute Value to device (ZigBee Clusters)
     */
    public int deviceUpdateInfoZbWait(final Activity activity, final String zbNodeId,
    		final String clusterId, final String attributeId, final String value) {
        // Attribute-only variant: the deviceinfo block holds just one attrinfo with cluster,
        // attribute and value. Results map as in the other deviceUpdateInfoWait overloads.
        String xml;
        
        String id = AccountManager.getInstance().getId();
        
        xml = "<?xml version='1.0' encoding='utf-8'?>\n";
        xml += "<deviceupdateinfo>\n";
        xml += "  <asusaccount>" + xmlText(id) + "</asusaccount>\n";
        xml += "  <rootkey>" + xmlText(zbNodeId) + "</rootkey>\n";
        xml += "  <deviceinfo>\n";

        xml += "    <attrinfo>\n";
        xml += "      <clusterid>" + xmlText(clusterId) + "</clusterid>\n";
        xml += "      <attributeid>" + xmlText(attributeId) + "</attributeid>\n";
        xml += "      <attributevalue>" + xmlText(value) + "</attributevalue>\n";
        xml += "    </attrinfo>\n";
        
        xml += "  </deviceinfo>\n";
        xml += "</deviceupdateinfo>\n";
        Log.v("GatewayProxy", "strXML=" + xml);
        
        ExecutorService service = Executors.newSingleThreadExecutor();
        GatewayHttpSendRequest<Integer> request = new GatewayHttpSendRequest<Integer>(activity, "deviceupdateinfo", xml) {
            @Override
            protected Integer parseResponse(String response, int statusCode) {
                if (response.length() == 0)
                    return -1;
                
                NodeList nodeList = XmlParser.init(response);
                int resCode = Integer.parseInt(XmlParser.getNodeValues(nodeList, "deviceupdateinfo", "resultcode"));
                
                if (resCode == 301) {
                    return resCode;
                }
                
                if (resCode == 401) {
                    return resCode;
                }
                
                return 0;
            }
        };
        FutureTask<Integer> future = new FutureTask<Integer>(request);
        service.execute(future);
        
        Integer result;
        try {
            result = future.get();
        } catch (InterruptedException e) {
            future.cancel(true);
            result = -1;
        } catch (ExecutionException e) {
            future.cancel(true);
            result = -1;
        }
        finally {
            service.shutdown();
        }
        
        if (result == null) {
            result = -1;
        }
        return result;
    }
    
    /*
    <?xml version='1.0' encoding='utf-8'?>
    <devicegetinfo>
      <asusaccount></asusaccount>
      <deviceid></deviceid>
      <deviceid></deviceid>
      …
    </devicegetinfo>
    */
    
    public ArrayList<DeviceInfo> deviceGetInfoWait(final Activity activity, final ArrayList<String> deviceIds, 
            final StatusCode status) {
        // Fetches device descriptions, including the nested zbinfo, zbclusterinfo and
        // zbattributeInfo levels; a null id list sends only the account. status receives the
        // transport code, 3 when the cleaned reply cannot be parsed, 900 on task failure and 901
        // on interrupt. The result is null in all of those cases and also when resultcode is
        // non-zero.
        String xml;
        String id = AccountManager.getInstance().getId();
        
        xml = "<?xml version='1.0' encoding='utf-8'?>\n";
        xml += "<devicegetinfo>\n";
        xml += "  <asusaccount>" + xmlText(id) + "</asusaccount>\n";
        if (deviceIds != null) {
            for (String deviceId : deviceIds) {
                xml += "  <deviceid>" + xmlText(deviceId) + "</deviceid>\n";
            }
        }
        
        xml += "</devicegetinfo>\n";
        Log.v("GatewayProxy", "strXML=" + xml);
        
        ExecutorService service = Executors.newSingleThreadExecutor();
        GatewayHttpSendRequest<ArrayList<DeviceInfo>> request = 
                new GatewayHttpSendRequest<ArrayList<DeviceInfo>>(activity, "devicegetinfo", xml) {
            @Override
            protected ArrayList<DeviceInfo> parseResponse(String response, int statusCode) {
                status.mStatus = statusCode;
                if (statusCode != 1) {
                    return null;
                }
                
                // Doubled angle brackets are collapsed before parsing, so "<<deviceid>>" becomes
                // "<deviceid>"; single brackets are left unchanged.
                String replace = response.replace("<<", "<");
                replace = replace.replace(">>",">");

                ArrayList<DeviceInfo> deviceInfos = new ArrayList<DeviceInfo>();
                NodeList nodeList = XmlParser.init(replace);
                // A null from XmlParser.init marks the reply as unparsable. status becomes 3,
                // GATEWAYPROXY_STATUSCODE_FAIL_DATA_ILLEGAL, which overwrites the 1 stored just
                // before.
                if (nodeList == null) {
                    status.mStatus = 3;
                    return null;
                }
                // A non-zero resultcode returns null while status still holds 1, so callers must
                // check the result as well as the status.
                int resCode = Integer.parseInt(XmlParser.getNodeValues(nodeList, "devicegetinfo", "resultcode"));
                
                // parse only when resCode == 0
                if (resCode != 0) {
                    return null;
                }
                
                Node rootNode = XmlParser.getNode(nodeList, "devicegetinfo");
                // Only the deviceinfo children of the devicegetinfo element are walked.
                ArrayList<Node> deviceInfoList = XmlParser.getNodeList(rootNode, "deviceinfo");
                for (Node deviceInfoNode : deviceInfoList) {
                    DeviceInfo deviceInfo = new DeviceInfo();
                    deviceInfo.deviceId = XmlParser.getNodeValue("deviceid", deviceInfoNode);
    			    deviceInfo.deviceName = XmlParser.getNodeValue("devicename", deviceInfoNode);
    			    deviceInfo.placeId = XmlParser.getNodeValue("placeid", deviceInfoNode);
    			    deviceInfo.deviceType = XmlParser.getNodeValue("devicetype", deviceInfoNode);
    			    deviceInfo.deviceOwner = XmlParser.getNodeValue("deviceowner", deviceInfoNode);
    			    deviceInfo.photoId = XmlParser.getNodeValue("photoid", deviceInfoNode);
    			    deviceInfo.timeadded = XmlParser.getNodeValue("timeadded", deviceInfoNode);
    			    deviceInfo.deviceStatus = XmlParser.getNodeValue("devicestatus", deviceInfoNode);
    			    deviceInfo.modifiedDate = XmlParser.getNodeValue("modifieddate", deviceInfoNode);
    			    deviceInfo.photoModifiedDate = XmlParser.getNodeValue("photomodifieddate", deviceInfoNode);
                    
    			    // A missing devicetype is set to "0", so deviceType is never null in the
    			    // returned objects.
    			    if (deviceInfo.deviceType == null)
    			    	deviceInfo.deviceType = "0";
    			    
    			    // parse zigbee node
    			    ArrayList<Node> zbInfoList = XmlParser.getNodeList(deviceInfoNode, "zbinfo");
                    for (Node zbInfoNode : zbInfoList) {
                        ZBInfo zbInfo = new ZBInfo();
                        deviceInfo.zbInfos.add(zbInfo);
                        zbInfo.zbNodeId = XmlParser.getNodeValue("zbnodeid", zbInfoNode);
                        zbInfo.zbEui64 = XmlParser.getNodeValue("zbeui64", zbInfoNode);
                        zbInfo.zbDeviceId = XmlParser.getNodeValue("zbdeviceid", zbInfoNode);
                        zbInfo.zbProfileId = XmlParser.getNodeValue("zbprofileid", zbInfoNode);
                        zbInfo.zbEndpointId = XmlParser.getNodeValue("zbendpointid", zbInfoNode);
    					
                        ArrayList<Node> zbClusterList = XmlParser.getNodeList(zbInfoNode, "zbclusterinfo");
                        for (Node zbClusterNode: zbClusterList) {
                            ZBClusterInfo zbClusterInfo = new ZBClusterInfo(); //create a new zbclusterinfo
                            zbInfo.zbClusterinfos.add(zbClusterInfo);
                            
                            zbClusterInfo.zbClusterId = XmlParser.getNodeValue("zbclusterid", zbClusterNode);
                            zbClusterInfo.zbClusterDir = XmlParser.getNodeValue("zbclusterdir", zbClusterNode);
    						
                            // The attribute level is looked up as zbattributeInfo, with a capital
                            // I, while the other levels use lower-case names.
                            ArrayList<Node> zbAttributeList = XmlParser.getNodeList(zbClusterNode, "zbattributeInfo");
                            for (Node zbAttributeNode: zbAttributeList) {
                                ZBAttributeInfo zbAttributeInfo = new ZBAttributeInfo();
                                zbClusterInfo.zbAttributeInfos.add(zbAttributeInfo);
                                zbAttributeInfo.zbAttrId = XmlParser.getNodeValue("zbattrid", zbAttributeNode);
                                zbAttributeInfo.zbAttrDataType = XmlParser.getNodeValue("zbattrdatatype", zbAttributeNode);
                                zbAttributeInfo.zbAttrValue = XmlParser.getNodeValue("zbattrvalue", zbAttributeNode);
                            }
                        }
                    }
    				deviceInfos.add(deviceInfo);
                }
                return deviceInfos;
            }
        };
        FutureTask<ArrayList<DeviceInfo>> future = new FutureTask<ArrayList<DeviceInfo>>(request);
        
        ArrayList<DeviceInfo> res = new ArrayList<DeviceInfo>();
        service.execute(future);
        
        try {
            return future.get();
        } catch (InterruptedException e) {
            future.cancel(true);
            status.mStatus = 901;
            return null;
        } catch (ExecutionException e) {
            future.cancel(true);
            status.mStatus = 900;
            return null;
        }
        finally {
            service.shutdown();
        }
    }
    
    /**
     * Variant without a StatusCode. Unlike the status overload, it does not collapse doubled
     * brackets and does not read zbendpointid. It returns null for a non-1 status, a non-zero
     * resultcode or an interrupt, but an empty list when the task throws.
     */
    public ArrayList<DeviceInfo> deviceGetInfoWait(final Activity activity, final ArrayList<String> deviceIds) {
        String xml;
        String id = AccountManager.getInstance().getId();
        
        xml = "<?xml version='1.0' encoding='utf-8'?>\n";
        xml += "<devicegetinfo>\n";
        xml += "  <asusaccount>" + xmlText(id) + "</asusaccount>\n";
        if (deviceIds != null) {
            for (String deviceId : deviceIds) {
                xml += "  <deviceid>" + xmlText(deviceId) + "</deviceid>\n";
            }
        }
        
        xml += "</devicegetinfo>\n";
        Log.v("GatewayProxy", "strXML=" + xml);
        
        ExecutorService service = Executors.newSingleThreadExecutor();
        GatewayHttpSendRequest<ArrayList<DeviceInfo>> request = 
                new GatewayHttpSendRequest<ArrayList<DeviceInfo>>(activity, "devicegetinfo", xml) {
            @Override
            protected ArrayList<DeviceInfo> parseResponse(String response, int statusCode) {
                if (statusCode != 1) {
                    return null;
                }

                ArrayList<DeviceInfo> deviceInfos = new ArrayList<DeviceInfo>();
                NodeList nodeList = XmlParser.init(response);
                int resCode = Integer.parseInt(XmlParser.getNodeValues(nodeList, "devicegetinfo", "resultcode"));
                
                // parse only when resCode == 0
                if (resCode != 0) {
                    return null;
                }
                
                Node rootNode = XmlParser.getNode(nodeList, "devicegetinfo");
                ArrayList<Node> deviceInfoList = XmlParser.getNodeList(rootNode, "deviceinfo");
                for (Node deviceInfoNode : deviceInfoList) {
                    DeviceInfo deviceInfo = new DeviceInfo();
                    deviceInfo.deviceId = XmlParser.getNodeValue("deviceid", deviceInfoNode);
    			    deviceInfo.deviceName = XmlParser.getNodeValue("devicename", deviceInfoNode);
    			    deviceInfo.placeId = XmlParser.getNodeValue("placeid", deviceInfoNode);
    			    deviceInfo.deviceType = XmlParser.getNodeValue("devicetype", deviceInfoNode);
    			    deviceInfo.deviceOwner = XmlParser.getNodeValue("deviceowner", deviceInfoNode);
    			    deviceInfo.photoId = XmlParser.getNodeValue("photoid", deviceInfoNode);
    			    deviceInfo.timeadded = XmlParser.getNodeValue("timeadded", deviceInfoNode);
    			    deviceInfo.deviceStatus = XmlParser.getNodeValue("devicestatus", deviceInfoNode);
    			    deviceInfo.modifiedDate = XmlParser.getNodeValue("modifieddate", deviceInfoNode);
    			    deviceInfo.photoModifiedDate = XmlParser.getNodeValue("photomodifieddate", deviceInfoNode);
                    
    			    if (deviceInfo.deviceType == null)
    			    	deviceInfo.deviceType = "0";
                    
                    // parse zigbee node
                    ArrayList<Node> zbInfoList = XmlParser.getNodeList(deviceInfoNode, "zbinfo");
                    for (Node zbInfoNode : zbInfoList) {
                        ZBInfo zbInfo = new ZBInfo();
                        deviceInfo.zbInfos.add(zbInfo);
                        zbInfo.zbNodeId = XmlParser.getNodeValue("zbnodeid", zbInfoNode);
                        zbInfo.zbEui64 = XmlParser.getNodeValue("zbeui64", zbInfoNode);
                        zbInfo.zbDeviceId = XmlParser.getNodeValue("zbdeviceid", zbInfoNode);
                        zbInfo.zbProfileId = XmlParser.getNodeValue("zbprofileid", zbInfoNode);
    					
                        ArrayList<Node> zbClusterList = XmlParser.getNodeList(zbInfoNode, "zbclusterinfo");
                        for (Node zbClusterNode: zbClusterList) {
                            ZBClusterInfo zbClusterInfo = new ZBClusterInfo(); //create a new zbclusterinfo
                            zbInfo.zbClusterinfos.add(zbClusterInfo);
                            
                            zbClusterInfo.zbClusterId = XmlParser.getNodeValue("zbclusterid", zbClusterNode);
                            zbClusterInfo.zbClusterDir = XmlParser.getNodeValue("zbclusterdir", zbClusterNode);
    						
                            ArrayList<Node> zbAttributeList = XmlParser.getNodeList(zbClusterNode, "zbattributeInfo");
                            for (Node zbAttributeNode: zbAttributeList) {
                                ZBAttributeInfo zbAttributeInfo = new ZBAttributeInfo();
                                zbClusterInfo.zbAttributeInfos.add(zbAttributeInfo);
                                zbAttributeInfo.zbAttrId = XmlParser.getNodeValue("zbattrid", zbAttributeNode);
                                zbAttributeInfo.zbAttrDataType = XmlParser.getNodeValue("zbattrdatatype", zbAttributeNode);
                                zbAttributeInfo.zbAttrValue = XmlParser.getNodeValue("zbattrvalue", zbAttributeNode);
                            }
                        }
                    }
    				deviceInfos.add(deviceInfo);
                }
                return deviceInfos;
            }
        };
        FutureTask<ArrayList<DeviceInfo>> future = new FutureTask<ArrayList<DeviceInfo>>(request);
        
        ArrayList<DeviceInfo> res = new ArrayList<DeviceInfo>();
        service.execute(future);
        
        try {
            return future.get();
        } catch (InterruptedException e) {
            future.cancel(true);
            return null;
        } catch (ExecutionException e) {
            future.cancel(true);
            return res;
        }
        finally {
            service.shutdown();
        }
    }
    
    /*
    <?xml version='1.0' encoding='utf-8'?>
    <devicerwattr>
      <asusaccount></asusaccount>
      <rwaction></rwaction>
      <deviceid></deviceid>
      <clusterid></clusterid>
      <attributeid></attributeid>
      <attrdatatype>66</attrdatatype>
      <payload> ....</payload>
    </devicerwattr>
    */
    
    public int deviceRWAttriButeWait(final Activity activity, final String rwAction, final String deviceId,
            final String clusterId, final String attributeId, final String payload) {
        // Reads or writes a device attribute with attrdatatype fixed at 66. payload is appended
        // verbatim between payload tags, so it must already be XML text, and a null payload drops
        // the element. It returns -1 for resultcode 301, an empty reply or a failed task, and 0
        // otherwise.
        String xml;
        String id = AccountManager.getInstance().getId();
        
        xml = "<?xml version='1.0' encoding='utf-8'?>\n";
        xml += "<devicerwattr>\n";
        xml += "<asusaccount>" + xmlText(id) + "</asusaccount>\n";
        xml += "<rwaction>" + xmlText(rwAction) + "</rwaction>\n";
        xml += "<deviceid>" + xmlText(deviceId) + "</deviceid>\n";
        xml += "<clusterid>" + xmlText(clusterId) + "</clusterid>\n";
        xml += "<attributeid>" + xmlText(attributeId) + "</attributeid>\n";
        
        // add dataType
        xml += "<attrdatatype>66</attrdatatype>\n";
        if (payload != null) {
            xml += "<payload>\n";
            xml += payload;
            xml += "</payload>\n";
        }
        
        xml += "</devicerwattr>\n";
        Log.v("GatewayProxy", "strXML=" + xml);
        
        ExecutorService service = Executors.newSingleThreadExecutor();
        GatewayHttpSendRequest<Integer> request = new GatewayHttpSendRequest<Integer>(activity, "devicerwattr", xml) {
            @Override
            protected Integer parseResponse(String response, int statusCode) {
                if (response.length() == 0)
                    return -1;
                
                NodeList nodeList = XmlParser.init(response);
                // 301 is the only resultcode reported as a failure; every other code counts as
                // success.
                int resCode = Integer.parseInt(XmlParser.getNodeValues(nodeList, "devicerwattr", "resultcode"));
                
                if (resCode == 301) {
                    return -1;
                }
                
                return 0;
            }
        };
        FutureTask<Integer> future = new FutureTask<Integer>(request);
        service.execute(future);
        
        Integer result;
        try {
            result = future.get();
        } catch (InterruptedException e) {
            future.cancel(true);
            result = -1;
        } catch (ExecutionException e) {
            future.cancel(true);
            result = -1;
        }
        finally {
            service.shutdown();
        }
        
        if (result == null) {
            result = -1;
        }
        return result;
    }

    /**
     * Same request as deviceRWAttriButeWait, but with attrdatatype 68 and escapeXml for the scalar
     * fields; payload is still inserted verbatim and the results map the same way.
     */
    public int deviceRWAttriButeLongPayloadWait(Activity activity, final String rwAction, final String deviceID, final String clusterID,
            final String attributeID, final String payload) {
        final String currentAsusAccount = AccountManager.getInstance().getId();
        String strXML = "<?xml version='1.0' encoding='utf-8'?>\n";
        strXML += "<devicerwattr>\n";
        strXML += "<asusaccount>" + escapeXml(currentAsusAccount) + "</asusaccount>\n";
        strXML += "<rwaction>" + escapeXml(rwAction) + "</rwaction>\n";
        strXML += "<deviceid>" + escapeXml(deviceID) + "</deviceid>\n";
        strXML += "<clusterid>" + escapeXml(clusterID) + "</clusterid>\n";
        strXML += "<attributeid>" + escapeXml(attributeID) + "</attributeid>\n";
        strXML += "<attrdatatype>68</attrdatatype>\n";
        if(payload != null){
            strXML += "<payload>\n";
            strXML += payload;
            strXML += "</payload>\n";
        }
        strXML += "</devicerwattr>\n";
        Log.v("GatewayProxy", "strXML=" + strXML);

        ExecutorService exec = Executors.newSingleThreadExecutor();
        FutureTask<Integer> task = new FutureTask<Integer>(new GatewayHttpSendRequest<Integer>(activity, "devicerwattr", strXML) {
            @Override
            protected Integer parseResponse(String response, int statusCode) {
                if (response.length() == 0)
                    return -1;
                NodeList returnXML = XmlParser.init(response);
                int resultcode = Integer.parseInt(XmlParser.getNodeValues(returnXML, "devicerwattr", "resultcode"));
                if (resultcode == 301) {
                    return -1;
                }
                return 0;
            }
        });
        exec.execute(task);
        Integer retCode = Integer.valueOf(-1);
        try {
            retCode = (Integer) task.get();
        } catch (InterruptedException e) {
            task.cancel(true);
        } catch (ExecutionException e) {
            task.cancel(true);
        } finally {
            exec.shutdown();
        }

        if (retCode == null)
            return -1;
        return retCode;
    }

    /**
     * Sends a cluster command to one device; payload, when given, is inserted verbatim. Resultcode
     * 301, an empty reply or a failed task give -1, and other codes give 0.
     */
    public int deviceControlWait(Activity activity, final String deviceID, final String clusterID, final String deviceCmdID,
            final String payload) {
        final String currentAsusAccount = AccountManager.getInstance().getId();
        String strXML = "<?xml version='1.0' encoding='utf-8'?>\n";
        strXML += "<devicecontrol>\n";
        strXML += "  <asusaccount>" + escapeXml(currentAsusAccount) + "</asusaccount>\n";
        strXML += "  <deviceid>" + escapeXml(deviceID) + "</deviceid>\n";
        strXML += "  <clusterid>" + escapeXml(clusterID) + "</clusterid>\n";
        strXML += "  <devicecmdid>" + escapeXml(deviceCmdID) + "</devicecmdid>\n";
        if(payload != null){
            strXML += "  <payload>\n";
            strXML += payload;
            strXML += "  </payload>\n";
        }
        strXML += "</devicecontrol>\n";
        Log.v("GatewayProxy", "strXML=" + strXML);

        ExecutorService exec = Executors.newSingleThreadExecutor();
        FutureTask<Integer> task = new FutureTask<Integer>(new GatewayHttpSendRequest<Integer>(activity, "devicecontrol", strXML) {

            @Override
            protected Integer parseResponse(String response, int statusCode) {
                if (response.length() == 0)
                    return -1;
                NodeList returnXML = XmlParser.init(response);
                int resultcode = Integer.parseInt(XmlParser.getNodeValues(returnXML, "devicecontrol", "resultcode"));
                if (resultcode == 301) {
                    return -1;
                }
                return 0;
            }
        });
        exec.execute(task);
        Integer retCode = Integer.valueOf(-1);
        try {
            retCode = (Integer) task.get();
        } catch (InterruptedException e) {
            task.cancel(true);
        } catch (ExecutionException e) {
            task.cancel(true);
        } finally {
            exec.shutdown();
        }

        if (retCode == null)
            return -1;
        return retCode;
    }

    /**
     * Scene overload that sends only a sceneid. Unlike the device overload it returns 301 itself
     * rather than -1, so callers can tell that code apart from a transport failure.
     */
    public int deviceControlWait(Activity activity, final String sceneId) {
        final String currentAsusAccount = AccountManager.getInstance().getId();
        String strXML = "<?xml version='1.0' encoding='utf-8'?>\n";
        strXML += "<devicecontrol>\n";
        strXML += "  <asusaccount>" + escapeXml(currentAsusAccount) + "</asusaccount>\n";
        strXML += "  <sceneid>" + escapeXml(sceneId) + "</sceneid>\n";
        strXML += "</devicecontrol>\n";
        Log.v("GatewayProxy", "strXML=" + strXML);

        ExecutorService exec = Executors.newSingleThreadExecutor();
        FutureTask<Integer> task = new FutureTask<Integer>(new GatewayHttpSendRequest<Integer>(activity, "devicecontrol", strXML) {

            @Override
            protected Integer parseResponse(String response, int statusCode) {
                if (response.length() == 0)
                    return -1;
                NodeList returnXML = XmlParser.init(response);
                int resultcode = Integer.parseInt(XmlParser.getNodeValues(returnXML, "devicecontrol", "resultcode"));
                if (resultcode == 301) {
                    return resultcode;
                }
                return 0;
            }
        });
        exec.execute(task);
        Integer retCode = Integer.valueOf(-1);
        try {
            retCode = (Integer) task.get();
        } catch (InterruptedException e) {
            task.cancel(true);
        } catch (ExecutionException e) {
            task.cancel(true);
        } finally {
            exec.shutdown();
        }

        if (retCode == null)
            return -1;
        return retCode;
    }

    /**
     * Creates a place and returns its new placeid. It returns null for resultcode 401 or 402 and
     * "" for an empty reply or a failed task; any other code yields whatever placeid the reply
     * holds, which may be null.
     */
    public String placeAddWait(Activity activity, final String placeName, final String placeOwner) {
        final String currentAsusAccount = AccountManager.getInstance().getId();
        String strXML = "<?xml version='1.0' encoding='utf-8'?>\n";
        strXML += "<placeadd>\n";
        strXML += "  <asusaccount>" + escapeXml(currentAsusAccount) + "</asusaccount>\n";
        strXML += "  <placeinfo>\n";
        strXML += "    <placename>" + escapeXml(placeName) + "</placename>\n";
        strXML += "    <placeowner>" + escapeXml(placeOwner) + "</placeowner>\n";
        strXML += "  </placeinfo>\n";
        strXML += "</placeadd>\n";
        Log.v("GatewayProxy", "strXML=" + strXML);

        ExecutorService exec = Executors.newSingleThreadExecutor();
        FutureTask<String> task = new FutureTask<String>(new GatewayHttpSendRequest<String>(activity, "placeadd", strXML) {
            @Override
            protected String parseResponse(String response, int statusCode) {
                if (response.length() == 0)
                    return "";
                NodeList returnXML = XmlParser.init(response);
                String resultcode = XmlParser.getNodeValues(returnXML, "placeadd", "resultcode");
                // placeid is read from placeadd/placeinfo/placeid before the code is checked.
                String placeId = XmlParser.getNodeValues(returnXML, "placeadd", "placeinfo", "placeid");
                int iResultCode = Integer.parseInt(resultcode);
                String ret;
                if (iResultCode == 401) {
                    ret = null;
                } else if (iResultCode == 402) {
                    ret = null;
                } else {
                    ret = placeId;
                }
                return ret;
            }
        });
        // This empty string is what the caller gets after an interrupt or a task failure.
        final String ret = "";
        exec.execute(task);
        try {
            return task.get();
        } catch (InterruptedException e) {
            task.cancel(true);
        } catch (ExecutionException e) {
            task.cancel(true);
        } finally {
            exec.shutdown();
        }
        return ret;
    }

    /**
     * Sends an empty root key, so the rootkey element goes out with no text.
     */
    public int placeRemoveWait(Activity activity, final String placeId) {
        return placeRemoveWait(activity, "", placeId);
    }

    /**
     * Removes a place. It returns 401 when the reply carries it, 0 for other codes, and -1 for an
     * empty reply or a failed task.
     */
    public int placeRemoveWait(Activity activity, final String rootKey, final String placeId){
        final String currentAsusAccount = AccountManager.getInstance().getId();
        String strXML = "<?xml version='1.0' encoding='utf-8'?>\n";
        strXML += "<placeremove>\n";
        strXML += "  <asusaccount>" + escapeXml(currentAsusAccount) + "</asusaccount>\n";
        strXML += "  <rootkey>" + escapeXml(rootKey) + "</rootkey>\n";
        strXML += "  <placeid>" + escapeXml(placeId) + "</placeid>\n";
        strXML += "</placeremove>\n";
        Log.v("GatewayProxy", "strXML=" + strXML);

        ExecutorService exec = Executors.newSingleThreadExecutor();
        FutureTask<Integer> task = new FutureTask<Integer>(new GatewayHttpSendRequest<Integer>(activity, "placeremove", strXML) {
            @Override
            protected Integer parseResponse(String response, int statusCode) {
                if (response.length() == 0)
                    return -1;
                NodeList returnXML = XmlParser.init(response);
                int resultcode = Integer.parseInt(XmlParser.getNodeValues(returnXML, "placeremove", "resultcode"));
                if (resultcode == 401) {
                    return resultcode;
                }
                return 0;
            }
        });
        exec.execute(task);
        Integer retCode = Integer.valueOf(-1);
        try {
            retCode = (Integer) task.get();
        } catch (InterruptedException e) {
            task.cancel(true);
        } catch (ExecutionException e) {
            task.cancel(true);
        } finally {
            exec.shutdown();
        }

        if (retCode == null)
            return -1;
        return retCode;
    }

    /**
     * Overload that sends an empty root key and leaves out the photo id.
     */
    public int placeUpdateInfoWait(Activity activity, final String placeId, final String placeName, final String placeOwner) {
        return placeUpdateInfoWait(activity, "", placeId, placeName, placeOwner, null);
    }

    /**
     * Sends an empty root key together with the given photo id.
     */
    public int placeUpdateInfoWait(Activity activity, final String placeId, final String placeName, final String placeOwner, final String photoId) {
        return placeUpdateInfoWait(activity, "", placeId, placeName, placeOwner, photoId);
    }

    /**
     * Updates a place's name, owner and, when non-null, its photo id. It returns 401 or 403 when
     * the reply carries them, 0 for other codes, and -1 for an empty reply or a failed task.
     */
    public int placeUpdateInfoWait(Activity activity, final String rootKey, final String placeId, final String placeName, final String placeOwner, final String photoId){
        final String currentAsusAccount = AccountManager.getInstance().getId();
        String strXML = "<?xml version='1.0' encoding='utf-8'?>\n";
        strXML += "<placeupdateinfo>\n";
        strXML += "  <asusaccount>" + escapeXml(currentAsusAccount) + "</asusaccount>\n";
        strXML += "  <rootkey>" + escapeXml(rootKey) + "</rootkey>\n";
        strXML += "  <placeinfo>\n";
        strXML += "    <placeid>" + escapeXml(placeId) + "</placeid>\n";
        strXML += "    <placename>" + escapeXml(placeName) + "</placename>\n";
        strXML += "    <placeowner>" + escapeXml(placeOwner) + "</placeowner>\n";
        if (photoId != null)
            strXML += "    <photoid>" + escapeXml(photoId) + "</photoid>\n";
        strXML += "  </placeinfo>\n";
        strXML += "</placeupdateinfo>\n";
        Log.v("GatewayProxy", "strXML=" + strXML);

        ExecutorService exec = Executors.newSingleThreadExecutor();
        FutureTask<Integer> task = new FutureTask<Integer>(new GatewayHttpSendRequest<Integer>(activity, "placeupdateinfo", strXML) {
            @Override
            protected Integer parseResponse(String response, int statusCode) {
                if (response.length() == 0)
                    return -1;
                NodeList returnXML = XmlParser.init(response);
                int resultcode = Integer.parseInt(XmlParser.getNodeValues(returnXML, "placeupdateinfo", "resultcode"));
                if (resultcode == 401) {
                    return resultcode;
                } else if (resultcode == 403) {
                    return resultcode;
                } else {
                    return 0;
                }
            }
        });

        exec.execute(task);
        Integer retCode = Integer.valueOf(-1);
        try {
            retCode = (Integer) task.get();
        } catch (InterruptedException e) {
            task.cancel(true);
        } catch (ExecutionException e) {
            task.cancel(true);
        } finally {
            exec.shutdown();
        }

        if (retCode == null)
            return -1;
        return retCode;
    }

    /**
     * Fetches place records for the listed ids, or sends no id elements when the list is null. It
     * returns null for an empty reply or a non-zero resultcode but an empty list when the task
     * fails, so the two failures differ.
     */
    public ArrayList<PlaceInfo> placeGetInfoWait(Activity activity, final ArrayList<String> placeIDs) {
        final String currentAsusAccount = AccountManager.getInstance().getId();
        String strXML = "<?xml version='1.0' encoding='utf-8'?>\n";
        strXML += "<placegetinfo>\n";
        strXML += "  <asusaccount>" + escapeXml(currentAsusAccount) + "</asusaccount>\n";
        if (placeIDs != null) {
            for (String placeID : placeIDs) {
                strXML += "  <placeid>" + escapeXml(placeID) + "</placeid>\n";
            }
        }
        strXML += "</placegetinfo>\n";
        Log.v("GatewayProxy", "strXML=" + strXML);

        ExecutorService exec = Executors.newSingleThreadExecutor();
        FutureTask<ArrayList<PlaceInfo>> task = new FutureTask<ArrayList<PlaceInfo>>(
                new GatewayHttpSendRequest<ArrayList<PlaceInfo>>(activity, "placegetinfo", strXML) {
                    @Override
                    protected ArrayList<PlaceInfo> parseResponse(String response, int statusCode) {
                        ArrayList<PlaceInfo> retList = new ArrayList<PlaceInfo>();
                        if (response.length() == 0)
                            return null;
                        NodeList returnXML = XmlParser.init(response);
                        int resultcode = Integer.parseInt(XmlParser.getNodeValues(returnXML, "placegetinfo", "resultcode"));
                        if (resultcode != 0)
                            return null;
                        NodeList placeInfoListNodes = XmlParser.getNodeList(returnXML, "placegetinfo");
                        for (int i = 0; i < placeInfoListNodes.getLength(); i++) {
                            Node placeInfoNode = placeInfoListNodes.item(i);
                            if (placeInfoNode.getNodeName().equalsIgnoreCase("placeinfo")) {
                                PlaceInfo info = new PlaceInfo();
                                info.placeId = XmlParser.getNodeValue("placeid", placeInfoNode);
                                info.placeName = XmlParser.getNodeValue("placename", placeInfoNode);
                                info.timeadded = XmlParser.getNodeValue("timeadded", placeInfoNode);
                                info.placeOwner = XmlParser.getNodeValue("placeowner", placeInfoNode);
                                info.photoId = XmlParser.getNodeValue("photoid", placeInfoNode);
                                info.modifiedDate = XmlParser.getNodeValue("modifieddate", placeInfoNode);
                                info.photoModifiedDate = XmlParser.getNodeValue("photomodifieddate", placeInfoNode);
                                // devicenum is kept as text in deviceNumber; no number conversion
                                // happens here.
                                info.deviceNumber = XmlParser.getNodeValue("devicenum", placeInfoNode);
                                retList.add(info);
                            }
                        }
                        return retList;
                    }
                });
        // Returned only after an interrupt or a task failure.
        ArrayList<PlaceInfo> ret = new ArrayList<PlaceInfo>();
        exec.execute(task);
        try {
            return task.get();
        } catch (InterruptedException e) {
            task.cancel(true);
        } catch (ExecutionException e) {
            task.cancel(true);
        } finally {
            exec.shutdown();
        }
        return ret;
    }

    /**
     * StatusCode variant of placeGetInfoWait. It returns null for a non-1 status, a non-zero
     * resultcode or a failed task, and writes 900 or 901 only in the last case.
     */
    public ArrayList<PlaceInfo> placeGetInfoWait(Activity activity, final ArrayList<String> placeIDs, final StatusCode statu) {
        final String currentAsusAccount = AccountManager.getInstance().getId();
        String strXML = "<?xml version='1.0' encoding='utf-8'?>\n";
        strXML += "<placegetinfo>\n";
        strXML += "  <asusaccount>" + escapeXml(currentAsusAccount) + "</asusaccount>\n";
        if (placeIDs != null) {
            for (String placeID : placeIDs) {
                strXML += "  <placeid>" + escapeXml(placeID) + "</placeid>\n";
            }
        }
        strXML += "</placegetinfo>\n";
        Log.v("GatewayProxy", "strXML=" + strXML);

        ExecutorService exec = Executors.newSingleThreadExecutor();
        FutureTask<ArrayList<PlaceInfo>> task = new FutureTask<ArrayList<PlaceInfo>>(
                new GatewayHttpSendRequest<ArrayList<PlaceInfo>>(activity, "placegetinfo", strXML) {
                    @Override
                    protected ArrayList<PlaceInfo> parseResponse(String response, int status) {
                        ArrayList<PlaceInfo> retList = new ArrayList<PlaceInfo>();
                        // Recorded first, so a null result with a status of 1 means a reply
                        // arrived but its resultcode was non-zero.
                        statu.mStatus = status;
                        if (status != 1) {
                            return null;
                        }
                        NodeList returnXML = XmlParser.init(response);
                        int resultcode = Integer.parseInt(XmlParser.getNodeValues(returnXML, "placegetinfo", "resultcode"));
                        if (resultcode != 0)
                            return null;
                        NodeList placeInfoListNodes = XmlParser.getNodeList(returnXML, "placegetinfo");
                        for (int i = 0; i < placeInfoListNodes.getLength(); i++) {
                            Node placeInfoNode = placeInfoListNodes.item(i);
                            if (placeInfoNode.getNodeName().equalsIgnoreCase("placeinfo")) {
                                PlaceInfo info = new PlaceInfo();
                                info.placeId = XmlParser.getNodeValue("placeid", placeInfoNode);
                                info.placeName = XmlParser.getNodeValue("placename", placeInfoNode);
                                info.timeadded = XmlParser.getNodeValue("timeadded", placeInfoNode);
                                info.placeOwner = XmlParser.getNodeValue("placeowner", placeInfoNode);
                                info.photoId = XmlParser.getNodeValue("photoid", placeInfoNode);
                                info.modifiedDate = XmlParser.getNodeValue("modifieddate", placeInfoNode);
                                info.photoModifiedDate = XmlParser.getNodeValue("photomodifieddate", placeInfoNode);
                                info.deviceNumber = XmlParser.getNodeValue("devicenum", placeInfoNode);
                                retList.add(info);
                            }
                        }
                        return retList;
                    }
                });
        ArrayList<PlaceInfo> ret = new ArrayList<PlaceInfo>();
        exec.execute(task);
        try {
            return task.get();
        } catch (InterruptedException e) {
            task.cancel(true);
            statu.mStatus = 901;
        } catch (ExecutionException e) {
            task.cancel(true);
            statu.mStatus = 900;
        } finally {
            exec.shutdown();
        }
        return null;
    }

    /**
     * Adds the listed devices to a place. It returns 401 when the reply carries it, 0 for other
     * codes, and -1 for an empty reply or a failed task.
     */
    public int placeAddDevicesWait(Activity activity, final String placeID, final ArrayList<String> deviceID) {
        final String currentAsusAccount = AccountManager.getInstance().getId();
        String strXML = "<?xml version='1.0' encoding='utf-8'?>\n";
        strXML += "<placeadddevices>\n";
        strXML += "  <asusaccount>" + escapeXml(currentAsusAccount) + "</asusaccount>\n";
        strXML += "  <placeid>" + escapeXml(placeID) + "</placeid>\n";
        if (deviceID != null) {
            for (String dID : deviceID) {
                strXML += "  <deviceid>" + escapeXml(dID) + "</deviceid>\n";
            }
        }
        strXML += "</placeadddevices>\n";
        Log.v("GatewayProxy", "strXML=" + strXML);

        ExecutorService exec = Executors.newSingleThreadExecutor();
        FutureTask<Integer> task = new FutureTask<Integer>(new GatewayHttpSendRequest<Integer>(activity, "placeadddevices", strXML) {
            @Override
            protected Integer parseResponse(String response, int statusCode) {
                if (response.length() == 0)
                    return -1;
                NodeList returnXML = XmlParser.init(response);
                int resultcode = Integer.parseInt(XmlParser.getNodeValues(returnXML, "placeadddevices", "resultcode"));
                if (resultcode == 401) {
                    return resultcode;
                }
                return 0;
            }
        });
        exec.execute(task);
        Integer retCode = Integer.valueOf(-1);
        try {
            retCode = (Integer) task.get();
        } catch (InterruptedException e) {
            task.cancel(true);
        } catch (ExecutionException e) {
            task.cancel(true);
        } finally {
            exec.shutdown();
        }

        if (retCode == null)
            return -1;
        return retCode;
    }


	/**
	 * Lists the devices in one place. It returns null for an empty reply and an empty list when
	 * the task fails; because resultcode is not checked, an error reply yields a list of whatever
	 * deviceinfo children it contains.
	 */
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
		ExecutorService es = Executors.newSingleThreadExecutor();
		Callable<ArrayList<DeviceInfo>> task = new GatewayHttpSendRequest<ArrayList<DeviceInfo>>(activity,
				"placegetdevices", strXML){
		
			@Override
			protected ArrayList<DeviceInfo> parseResponse(String response, int status) {
				ArrayList<DeviceInfo> arDeviceInfo = null;
				
				if (response.length() == 0) {
					arDeviceInfo = null;
				} else {
					arDeviceInfo = new ArrayList<DeviceInfo>();
					DeviceInfo info = null;
					NodeList doc = XmlParser.init(response);
					// resultcode is read but not checked here.
					String strResultCode = XmlParser.getNodeValues(doc, "placegetdevices", "resultcode");
					NodeList nodeList = XmlParser.getNodeList(doc, "placegetdevices");
					for (int i = 0; i < nodeList.getLength(); i++) {
						Node item = nodeList.item(i);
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
		
		ArrayList<DeviceInfo> arDeviceInfo = new ArrayList<DeviceInfo>();
		// submit wraps the Callable in its own Future, so no FutureTask is built here; cancel and
		// shutdown work the same way as in the other methods.
		Future<ArrayList<DeviceInfo>> taskResult = es.submit(task);
		try {
			arDeviceInfo = taskResult.get();
		} catch (InterruptedException e) {
			taskResult.cancel(true);
		} catch (ExecutionException e) {
			taskResult.cancel(true);
		} finally {
			es.shutdown();
		}
		// arDeviceInfo keeps its initial empty list when get() throws.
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
	 * Removes devices from a place. It returns 401 when the reply carries it, 0 for other codes,
	 * and -1 for an empty reply or a failed task.
	 */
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
					int code = Integer.parseInt(strResultCode);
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
		return (ret == null ? -1 : ret);
	}
	
	/**
	 * Creates a scene in a place and returns the new scene id as an int. Resultcode 401 or 404, an
	 * empty reply or a failed task give -1; for other codes, a missing or non-numeric sceneid
	 * makes Integer.valueOf throw, which also ends as -1.
	 */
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
					
					
					// placeid is parsed into the SceneInfo, but only sceneId feeds the result.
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

	/**
	 * Deletes a scene. It returns 401 or 405 when the reply carries them, 0 for other codes, and
	 * -1 for an empty reply or a failed task.
	 */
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
					switch (code) {
					case 401:
					// 401 and 405 share this branch and are returned unchanged.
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

	/**
	 * Renames a scene and, when photoId is non-null, sets its photo; the result mapping matches
	 * placeRemoveSceneWait.
	 */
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
	
	/**
	 * Leaves out the photo id element.
	 */
	public int placeUpdateSceneWait(Activity activity, String placeId, String sceneId, String sceneName){
		
		return placeUpdateSceneWait(activity, placeId, sceneId, sceneName, null);
	}

	/**
	 * Lists scenes; when placeId is null the placeid element is omitted, which is what
	 * placeGetAllSceneWait relies on. It returns null for an empty reply or a non-zero resultcode,
	 * and an empty list when the task fails.
	 */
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
		
		// Returned unchanged when get() throws, so a task failure gives this empty list.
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

		// StatusCode variant of placeGetScenesWait, with the same placeId rule. It returns null
		// whenever it does not return a parsed list, and writes 900 or 901 when the task fails or
		// the wait is interrupted.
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
				// with 900.
				sc.mStatus = state;
				// 1 means the gateway answered
				if(state != 1){
					return arSceneInfo;
				}
				
				arSceneInfo = new ArrayList<SceneInfo>();
				SceneInfo info = null;
				NodeList doc = XmlParser.init(response);
				final String strResultCode = XmlParser.getNodeValues(doc, "placegetscenes", "resultcode");
				// A non-zero resultcode returns null while sc still holds 1.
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
		
		ArrayList<SceneInfo> arSceneInfo = null;
		Future<ArrayList<SceneInfo>> taskResult = es.submit(task);
		try {
			// Any exception from the request or from parsing, including parseInt on a missing
			// resultcode, turns into status 900 with a null result.
			arSceneInfo = taskResult.get();
		} catch (InterruptedException e) {
			taskResult.cancel(true);
			sc.mStatus = 901;
		} catch (ExecutionException e) {
			taskResult.cancel(true);
			sc.mStatus = 900;
		} finally {
			es.shutdown();
		}
		return arSceneInfo;
	}

	/**
	 * Passes null, so the request carries no placeid element.
	 */
	public ArrayList<SceneInfo> placeGetAllSceneWait(Activity activity) {
		return placeGetScenesWait(activity, null);
	}

	/**
	 * Adds device commands to a scene and returns the disid values the gateway assigned, in reply
	 * order. Each payload is inserted verbatim. It returns null for an empty reply or resultcode
	 * 405 and an empty list when the task fails; other resultcodes are not checked and yield
	 * whatever disid elements are present.
	 */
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
				strXML += "<deviceinsceneinfo>\n";
				// Only the id, cluster and command fields are escaped; device.Params is appended
				// verbatim inside the payload element.
				strXML += "  <deviceid>" + escapeXml(device.DeviceId) + "</deviceid>\n";
	            strXML += "  <clusterid>" + escapeXml(device.ClusterId) + "</clusterid>\n";
	            strXML += "  <devicecmdid>" + escapeXml(device.DeviceCmdId) + "</devicecmdid>\n";
	            if(device.Params != null){
		            strXML += "    <payload>\n";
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
					// 405 is the only code mapped to null; other non-zero codes still return the
					// disid list.
					if(nResultCode == 405){
						arDisid = null;
						return arDisid;
					}
					String strDisid = null;
					NodeList nodeList = XmlParser.getNodeList(doc, "placesceneadddevices");
					for (int i = 0; i < nodeList.getLength(); i++) {
						Node item = nodeList.item(i);
						if (item.getNodeName().equalsIgnoreCase("disid")) {
							strDisid = XmlParser.getNodeValue(item);
							arDisid.add(strDisid);
						}
					}
				}
				return arDisid;
			}
		};
		
		// Kept as the result when get() throws.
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
	 * Wraps one host-level entry for placeSceneAddDevicesWait: nHaCmd becomes devicecmdid, and the
	 * decimal text of nHaState becomes the raw payload, so the payload element holds just that
	 * number.
	 */
	public ArrayList<String> placeSceneAddHAWait(Activity activity, String strSceneId, int nHaState, int nHaCmd){
		
		ArrayList<DeviceInSceneInfo> arDevices = new ArrayList<DeviceInSceneInfo>();
		DeviceInSceneInfo device = new DeviceInSceneInfo();
		arDevices.add(device);
		device.DeviceId = "49";			//host id
		device.ClusterId = "65538";		//group 0x00010002
		// The command and the state are sent as decimal text.
		device.DeviceCmdId = String.valueOf(nHaCmd);
		device.Params = String.valueOf(nHaState);
		return placeSceneAddDevicesWait(activity, strSceneId, arDevices);
	}


    /**
     * Turns a value into XML element text. null becomes the four characters "null". "&" is
     * replaced first so the "&" inside "&lt;" and "&gt;" is not escaped again: "a<b&c" becomes
     * "a&lt;b&amp;c". Quotes are left as they are, since values only go between tags, never into
     * attributes.
     */
    private static String escapeXmlValue(Object value) {
        String text = String.valueOf(value);
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    /**
     * Replaces scene device entries, each identified by its disid. It returns true only when the
     * resultcode parses to 0; an empty reply, any other code or a failed task gives false.
     */
    public boolean placeSceneUpdateDevicesWait(Activity activity, String sceneId, ArrayList<DeviceInSceneInfo> deviceInSceneInfo) {
        String account = AccountManager.getInstance().getId();
        String strXML="<?xml version='1.0' encoding='utf-8'?>\n";
        strXML+="<placesceneupdatedevices>\n";
        strXML += "  <asusaccount>" + escapeXmlValue(account) + "</asusaccount>\n";
        strXML+="  <sceneid>"+escapeXmlValue(sceneId)+"</sceneid>\n";
        if(deviceInSceneInfo!=null){
            for(DeviceInSceneInfo info:deviceInSceneInfo){
                strXML+="<deviceinsceneinfo>\n";
                // escapeXmlValue writes a null field as the text null, so an entry without a disid
                // still produces a disid element.
                strXML+="  <disid>"+escapeXmlValue(info.DisId)+"</disid>\n";
                strXML+="  <deviceid>"+escapeXmlValue(info.DeviceId)+"</deviceid>\n";
                strXML+="  <clusterid>"+escapeXmlValue(info.ClusterId)+"</clusterid>\n";
                strXML+="  <devicecmdid>"+escapeXmlValue(info.DeviceCmdId)+"</devicecmdid>\n";
                if(info.Params != null){
                    strXML+="    <payload>\n";
                    strXML+=info.Params;
                    strXML+="    </payload>\n";
                }
                strXML+="</deviceinsceneinfo>\n";
            }
        }
        strXML+="</placesceneupdatedevices>\n";
        Log.v("GatewayProxy", "strXML=" + strXML);

        ExecutorService executor = Executors.newSingleThreadExecutor();
        FutureTask<Integer> futureTask = new FutureTask<Integer>(
                new GatewayHttpSendRequest<Integer>(activity, "placesceneupdatedevices", strXML) {
                    @Override
                    protected Integer parseResponse(String response,
                                                    int statusCode) {
                        if (response.length() == 0) {
                            return -1;
                        }
                        String resultcode;
                        NodeList doc = XmlParser.init(response);
                        resultcode = XmlParser.getNodeValues(doc, "placesceneupdatedevices", "resultcode");
                        return Integer.parseInt(resultcode);
                    }
                }
        );
        executor.execute(futureTask);

        int rsult = -1;
        try {
            rsult = futureTask.get();
        } catch (InterruptedException e) {
            futureTask.cancel(true);
            rsult = -1;
        }  catch (ExecutionException e) {
            futureTask.cancel(true);
            rsult = -1;
        } finally {
            executor.shutdown();
        }
        if(rsult != 0){
            return false;
        }else {
            return true;
        }

    }

    /**
     * Removes scene entries by disid. It returns 0 for resultcode 0, other codes unchanged apart
     * from the two remapped below, and -1 for an empty reply or a failed task.
     */
    public int placeSceneRemoveDevicesWait(Activity activity, String sceneId, ArrayList<String> disIds) {
        String account = AccountManager.getInstance().getId();
        String strXML="<?xml version='1.0' encoding='utf-8'?>\n";
        strXML+="<placesceneremovedevices>\n";
        strXML += "  <asusaccount>" + escapeXmlValue(account) + "</asusaccount>\n";
        strXML+="  <sceneid>"+escapeXmlValue(sceneId)+"</sceneid>\n";
        if(disIds != null){
            Iterator<String> i   = disIds.iterator();
            while(i.hasNext()){
                String disId = i.next();
                strXML+="  <disid>"+escapeXmlValue(disId)+"</disid>\n";
            }
        }
        strXML+="</placesceneremovedevices>\n";

        Log.v("GatewayProxy", "strXML=" + strXML);
        ExecutorService executor = Executors.newSingleThreadExecutor();
        FutureTask<Integer> futureTask = new FutureTask<Integer>(
                new GatewayHttpSendRequest<Integer>(activity, "placesceneremovedevices", strXML) {
                    @Override
                    protected Integer parseResponse(String response,
                                                    int statusCode) {
                        if (response.length() == 0) {
                            return -1;
                        }
                        String resultcode;
                        NodeList doc = XmlParser.init(response);
                        resultcode = XmlParser.getNodeValues(doc, "placesceneremovedevices", "resultcode");
                        int intRet = Integer.parseInt(resultcode);
                        // result codes 405 and 406 count as success
                        if((intRet == 405)||(intRet == 406)){
                            return 0;
                        }
                        return intRet;
                    }
                }
        );
        executor.execute(futureTask);

        Integer rsult = null;
        try {
            rsult = (Integer) futureTask.get();
        } catch (InterruptedException e) {
            futureTask.cancel(true);
            rsult = -1;
        } catch (ExecutionException e) {
            futureTask.cancel(true);
            rsult = -1;
        } finally {
            executor.shutdown();
        }
        if(rsult == null){
            return -1;
        }else {
            return rsult;
        }
    }

    /**
     * Lists the device entries of one scene. Besides the named fields, it cuts the raw text
     * between successive payload tags out of the reply and collects the param values under each
     * payload. It returns null for an empty reply or a non-zero resultcode and an empty list when
     * the task fails.
     */
    public ArrayList<DisInfo> placeSceneGetDeviceWait(Activity activity, String sceneId) {
        String account = AccountManager.getInstance().getId();
        String strXML = "<?xml version='1.0' encoding='utf-8'?>\n";
        strXML += "<placescenegetdevices>\n";
        strXML += "  <asusaccount>" + escapeXmlValue(account) + "</asusaccount>\n";
        strXML += "  <sceneid>" + escapeXmlValue(sceneId) + "</sceneid>\n";
        strXML += "</placescenegetdevices>\n";

        Log.v("GatewayProxy", "strXML=" + strXML);
        ExecutorService executor = Executors.newSingleThreadExecutor();
        FutureTask<ArrayList<DisInfo>> futureTask = new FutureTask<ArrayList<DisInfo>>(
                new GatewayHttpSendRequest<ArrayList<DisInfo>>(activity, "placescenegetdevices", strXML) {
                    @Override
                    protected ArrayList<DisInfo> parseResponse(String response,
                                                                int statusCode) {
                        if (response.length() == 0) {
                            return null;
                        }
                        ArrayList<DisInfo> disInfoList = new ArrayList<DisInfo>();
                        NodeList doc = XmlParser.init(response);
                        String resultcode = XmlParser.getNodeValues(doc, "placescenegetdevices", "resultcode");
                        if (Integer.parseInt(resultcode) != 0) {
                            return null;
                        }

                        int index_payload = 0;

                        NodeList nList = XmlParser.getNodeList(doc, "placescenegetdevices");
                        for (int i = 0; i < nList.getLength(); i++) {
                            Node node = nList.item(i);
                            DisInfo info;
                            if (node.getNodeName().equalsIgnoreCase("deviceinsceneinfo")) {
                                info = new DisInfo();
                                info.disId = XmlParser.getNodeValue("disid", node);
                                info.sceneId = XmlParser.getNodeValue("sceneid", node);
                                info.deviceId = XmlParser.getNodeValue("deviceid", node);
                                info.clusterId = XmlParser.getNodeValue("clusterid", node);
                                info.deviceCmdId = XmlParser.getNodeValue("devicecmdid", node);
                                // The modifiedDate element is looked up with a capital D, unlike
                                // the lower-case names used for the other fields of this reply.
                                info.modifiedDate = XmlParser.getNodeValue("modifiedDate", node);
                                XmlParser.getNodeValue("payload", node);
                                // raw payload text is cut from the response, one entry after another
                                StringBuffer payload = new StringBuffer(response);
                                int start_payload = response.indexOf("<payload>", index_payload);
                                start_payload += "<payload>".length();
                                int end_payload = response.indexOf("</payload>", index_payload);
                                // The next search starts just past the start of this end tag, so
                                // it finds the next pair. Example: with two entries whose payloads
                                // are A and B, the first entry gets A and the second B. Entries
                                // are paired with payloads by order; when a search finds nothing,
                                // indexOf returns -1, substring throws, and the caller gets the
                                // empty list.
                                index_payload = end_payload+1;
                                info.payload = payload.substring(start_payload, end_payload);
                                for (Node node2 : XmlParser.getNodeList(node, "payload")) {
                                    String param = XmlParser.getNodeValue("param", node2);
                                    info.Params.add(param);
                                }
                                disInfoList.add(info);
                            }
                        }
                        return disInfoList;
                    }
                }
        );
        ArrayList<DisInfo> disInfoList = new ArrayList<DisInfo>();
        executor.execute(futureTask);

        try {
            disInfoList = futureTask.get();
        } catch (InterruptedException e) {
            futureTask.cancel(true);
        } catch (ExecutionException e) {
            futureTask.cancel(true);
        } finally {
            executor.shutdown();
        }
        return disInfoList;
    }


    /**
     * Links home actions to a scene; sceneid is sent both at the top level and inside each
     * hainsceneinfo. It returns the hisid values from the reply in order, null for an empty reply
     * or resultcode 405, and an empty list when the task fails.
     */
    public ArrayList<String> placeSceneAddHomeActionsWait(Activity activity, String sceneId, ArrayList<HomeActionInSceneInfo> homeActionInSceneInfo) {
        String account = AccountManager.getInstance().getId();
        String strXML="<?xml version='1.0' encoding='utf-8'?>\n";
        strXML+="<placesceneaddhomeactions>\n";
        strXML += "  <asusaccount>" + escapeXmlValue(account) + "</asusaccount>\n";
        strXML+="  <sceneid>"+escapeXmlValue(sceneId)+"</sceneid>\n";

        if(homeActionInSceneInfo!=null){
            for(HomeActionInSceneInfo info:homeActionInSceneInfo){
                strXML+="<hainsceneinfo>\n";
                // The scene id is repeated inside each entry as well as at the top level.
                strXML+="  <sceneid>"+escapeXmlValue(sceneId)+"</sceneid>\n";
                strXML+="  <homeactionid>"+escapeXmlValue(info.getHomeActionId())+"</homeactionid>\n";
                strXML+="  <status>"+escapeXmlValue(info.getStatu())+"</status>\n";
                strXML+="</hainsceneinfo>\n";
            }
        }
        strXML+="</placesceneaddhomeactions>\n";

        Log.v("GatewayProxy", "strXML=" + strXML);
        ExecutorService executor = Executors.newSingleThreadExecutor();
        FutureTask<ArrayList<String>> futureTask = new FutureTask<ArrayList<String>>(
                new GatewayHttpSendRequest<ArrayList<String>>(activity, "placesceneaddhomeactions", strXML) {
                    @Override
                    protected ArrayList<String> parseResponse(String response,
                                                   int statusCode) {
                        if (response.length() == 0) {
                            return null;
                        }
                        ArrayList<String> disInfoList = new ArrayList<String>();
                        String resultcode;
                        NodeList doc = XmlParser.init(response);
                        resultcode = XmlParser.getNodeValues(doc, "placesceneaddhomeactions", "resultcode");
                        int intRet = Integer.parseInt(resultcode);
                        // 405 is the only resultcode mapped to null; other codes still return the
                        // collected hisid list.
                        if(intRet == 405){
                            return null;
                        }
                        NodeList nList = XmlParser.getNodeList(doc,"placesceneaddhomeactions");
                        for (int i=0; i<nList.getLength(); i++){
                            Node node = nList.item(i);
                            // Only hisid children are collected, compared without regard to case.
                            if( node.getNodeName().equalsIgnoreCase("hisid") ){
                                String hisid = XmlParser.getNodeValue(node);
                                disInfoList.add(hisid);
                            }
                        }
                        return disInfoList;
                    }
                }
        );
        ArrayList<String>  disInfoList = new ArrayList<String>();
        executor.execute(futureTask);

        try {
            disInfoList = futureTask.get();
        } catch (InterruptedException e) {
            futureTask.cancel(true);
        }  catch (ExecutionException e) {
            futureTask.cancel(true);
        } finally {
            executor.shutdown();
        }
        return disInfoList;
    }

    /**
     * Updates scene home-action links identified by hisid. It returns true only when the
     * resultcode parses to 0; an empty reply or a failed task gives false.
     */
    public boolean placeSceneUpdateHomeActionsWait(Activity activity, String sceneId, ArrayList<HomeActionInSceneInfo> homeActionInSceneInfo) {
        String account = AccountManager.getInstance().getId();
        String strXML="<?xml version='1.0' encoding='utf-8'?>\n";
        strXML+="<placesceneupdatehomeactions>\n";
        strXML += "  <asusaccount>" + escapeXmlValue(account) + "</asusaccount>\n";
        strXML+="  <sceneid>"+escapeXmlValue(sceneId)+"</sceneid>\n";

        if(homeActionInSceneInfo!=null){
            for(HomeActionInSceneInfo info : homeActionInSceneInfo){
                strXML+="<hainsceneinfo>\n";
                // Each entry is identified by the hisid taken from info.getId().
                strXML+="  <hisid>"+escapeXmlValue(info.getId())+"</hisid>\n";
                strXML+="  <sceneid>"+escapeXmlValue(sceneId)+"</sceneid>\n";
                strXML+="  <homeactionid>"+escapeXmlValue(info.getHomeActionId())+"</homeactionid>\n";
                strXML+="  <status>"+escapeXmlValue(info.getStatu())+"</status>\n";
                strXML+="</hainsceneinfo>\n";
            }
        }
        strXML+="</placesceneupdatehomeactions>\n";

        Log.v("GatewayProxy", "strXML=" + strXML);
        ExecutorService executor = Executors.newSingleThreadExecutor();
        FutureTask<Integer> futureTask = new FutureTask<Integer>(
                new GatewayHttpSendRequest<Integer>(activity, "placesceneupdatehomeactions", strXML) {
                    @Override
                    protected Integer parseResponse(String response,
                                                    int statusCode) {
                        if (response.length() == 0) {
                            return -1;
                        }
                        String resultcode;
                        NodeList doc = XmlParser.init(response);
                        resultcode = XmlParser.getNodeValues(doc, "placesceneupdatehomeactions", "resultcode");
                        return Integer.parseInt(resultcode);
                    }
                }
        );
        executor.execute(futureTask);

        int rsult = -1;
        try {
            rsult = futureTask.get();
        } catch (InterruptedException e) {
            futureTask.cancel(true);
            rsult = -1;
        }  catch (ExecutionException e) {
            futureTask.cancel(true);
            rsult = -1;
        } finally {
            executor.shutdown();
        }
        if(rsult != 0){
            return false;
        }else {
            return true;
        }
    }

    /**
     * Unlinks home actions by hisid. Resultcode 0 and the two codes remapped below give 0, other
     * codes are returned unchanged, and -1 means an empty reply or a failed task.
     */
    public int placeSceneRemoveHomeActionsWait(Activity activity, String sceneId, ArrayList<String> hisIds) {
        String account = AccountManager.getInstance().getId();
        String strXML="<?xml version='1.0' encoding='utf-8'?>\n";
        strXML+="<placesceneremovehomeactions>\n";
        strXML += "  <asusaccount>" + escapeXmlValue(account) + "</asusaccount>\n";
        strXML+="  <sceneid>"+escapeXmlValue(sceneId)+"</sceneid>\n";
        if(hisIds != null){
            Iterator<String> i   = hisIds.iterator();
            while(i.hasNext()){
                String hisId = i.next();
                strXML+="  <hisid>"+escapeXmlValue(hisId)+"</hisid>\n";
            }
        }
        strXML+="</placesceneremovehomeactions>\n";

        Log.v("GatewayProxy", "strXML=" + strXML);
        ExecutorService executor = Executors.newSingleThreadExecutor();
        FutureTask<Integer> futureTask = new FutureTask<Integer>(
                new GatewayHttpSendRequest<Integer>(activity, "placesceneremovehomeactions", strXML) {
                    @Override
                    protected Integer parseResponse(String response,
                                                    int statusCode) {
                        if (response.length() == 0) {
                            return -1;
                        }
                        String resultcode;
                        NodeList doc = XmlParser.init(response);
                        resultcode = XmlParser.getNodeValues(doc, "placesceneremovehomeactions", "resultcode");
                        int intRet = Integer.parseInt(resultcode);
                        // result codes 405 and 406 count as success
                        if((intRet == 405)||(intRet == 406)){
                            return 0;
                        }
                        return intRet;
                    }
                }
        );
        executor.execute(futureTask);

        Integer rsult = null;
        try {
            rsult = (Integer) futureTask.get();
        } catch (InterruptedException e) {
            futureTask.cancel(true);
            rsult = -1;
        }  catch (ExecutionException e) {
            futureTask.cancel(true);
            rsult = -1;
        } finally {
            executor.shutdown();
        }
        if(rsult == null){
            return -1;
        }else {
            return rsult;
        }
    }

    /**
     * Lists the home-action links of a scene as SmartHomeHis records. It returns null for an empty
     * reply or a non-zero resultcode and an empty list when the task fails, including when any id,
     * status or modifiedDate is missing or non-numeric, since the parse calls then throw.
     */
    public ArrayList<SmartHomeHis> placeSceneGetHomeActionsWait(Activity activity, String sceneId) {
        String account = AccountManager.getInstance().getId();
        String strXML="<?xml version='1.0' encoding='utf-8'?>\n";
        strXML+="<placescenegethomeactions>\n";
        strXML += "  <asusaccount>" + escapeXmlValue(account) + "</asusaccount>\n";
        strXML+="  <sceneid>"+escapeXmlValue(sceneId)+"</sceneid>\n";

        strXML+="</placescenegethomeactions>\n";

        Log.v("GatewayProxy", "strXML=" + strXML);
        ExecutorService executor = Executors.newSingleThreadExecutor();
        FutureTask<ArrayList<SmartHomeHis>> futureTask = new FutureTask<ArrayList<SmartHomeHis>>(
                new GatewayHttpSendRequest<ArrayList<SmartHomeHis>>(activity, "placescenegethomeactions", strXML) {
                    @Override
                    protected ArrayList<SmartHomeHis> parseResponse(String response,
                                                                    int statusCode) {
                        if (response.length() == 0) {
                            return null;
                        }
                        ArrayList<SmartHomeHis> disInfoList = new ArrayList<SmartHomeHis>();
                        String resultcode;
                        NodeList doc = XmlParser.init(response);
                        resultcode = XmlParser.getNodeValues(doc, "placescenegethomeactions", "resultcode");
                        if (Integer.parseInt(resultcode) != 0) {
                            return null;
                        }

                        NodeList nList = XmlParser.getNodeList(doc,"placescenegethomeactions");
                        for (int i=0; i<nList.getLength(); i++){
                            Node node = nList.item(i);
                            // The element name is compared with equals here, so its case must
                            // match exactly, unlike the equalsIgnoreCase checks used elsewhere.
                            if( node.getNodeName().equals("hainsceneinfo") ){
                                String hisid = XmlParser.getNodeValue("hisid", node);
                                String sceneid = XmlParser.getNodeValue("sceneid", node);
                                String actionId = XmlParser.getNodeValue("homeactionid", node);
                                String status = XmlParser.getNodeValue("status", node);
                                String modifiedDate = XmlParser.getNodeValue("modifiedDate", node);
                                // All five values are parsed; one missing or non-numeric value
                                // aborts the whole list, not just this entry.
                                SmartHomeHis info = new SmartHomeHis(Integer.parseInt(hisid),
                                        Integer.parseInt(sceneid),
                                        Integer.parseInt(actionId),
                                        Integer.parseInt(status),
                                        Long.parseLong(modifiedDate));
                                disInfoList.add(info);
                            }
                        }
                        return disInfoList;
                    }
                }
        );
        ArrayList<SmartHomeHis>  disInfoList = new ArrayList<SmartHomeHis>();
        executor.execute(futureTask);
        try {
            disInfoList = futureTask.get();
        } catch (InterruptedException e) {
            futureTask.cancel(true);
        } catch (ExecutionException e) {
            futureTask.cancel(true);
        } finally {
            executor.shutdown();
        }
        return disInfoList;
    }

    /**
     * Creates a home action and returns its new homeactionid. targetPayload is inserted verbatim,
     * and the other fields are escaped. It returns "" for an empty reply or resultcode 502 or 301,
     * null when the task fails, and otherwise the reply's homeactionid, which may be null.
     */
    public String homeActionAddWait(Activity activity, String sourceDeviceId, String sourceClusterId, String sourceAttrId, String triggerEvent,
                                    String targetDeviceId, String targetClusterId, String targetCommandId,
                                    String targetPayload, String description, String status, String reverse) {
        String account = AccountManager.getInstance().getId();
        String strXML = "<?xml version='1.0' encoding='utf-8'?>\n";
        strXML += "<homeactionadd>\n";
        strXML += "  <asusaccount>" + escapeXmlValue(account) + "</asusaccount>\n";
        strXML += "  <homeactioninfo>\n";
        strXML += "    <sourcedeviceid>" + escapeXmlValue(sourceDeviceId) + "</sourcedeviceid>\n";
        strXML += "    <sourceclusterid>" + escapeXmlValue(sourceClusterId) + "</sourceclusterid>\n";
        strXML += "    <sourceattrid>" + escapeXmlValue(sourceAttrId) + "</sourceattrid>\n";
        strXML += "    <triggerevent>" + escapeXmlValue(triggerEvent) + "</triggerevent>\n";
        strXML += "    <targetdeviceid>" + escapeXmlValue(targetDeviceId) + "</targetdeviceid>\n";
        strXML += "    <targetclusterid>" + escapeXmlValue(targetClusterId) + "</targetclusterid>\n";
        strXML += "    <targetcommandid>" + escapeXmlValue(targetCommandId) + "</targetcommandid>\n";
        strXML += "    <targetpayload>\n";
        // targetPayload is appended as raw XML; a null payload writes the text null between the
        // tags.
        strXML += targetPayload;
        strXML += "    </targetpayload>\n";
        strXML += "    <description>" + escapeXmlValue(description) + "</description>\n";
        strXML += "    <status>" + escapeXmlValue(status) + "</status>\n";
        strXML += "    <reverse>" + escapeXmlValue(reverse) + "</reverse>\n";
        strXML += "  </homeactioninfo>\n";
        strXML += "</homeactionadd>\n";

        Log.v("GatewayProxy", "strXML=" + strXML);

        ExecutorService executor = Executors.newSingleThreadExecutor();
        FutureTask<String> futureTask = new FutureTask<String>(
                new GatewayHttpSendRequest<String>(activity, "homeactionadd", strXML) {
                    @Override
                    protected String parseResponse(String response, int statusCode) {
                        if (response.length() == 0) {
                            return "";
                        }
                        String resultcode;
                        String homeactionid;
                        NodeList doc = XmlParser.init(response);
                        resultcode = XmlParser.getNodeValues(doc, "homeactionadd", "resultcode");
                        homeactionid = XmlParser.getNodeValues(doc, "homeactionadd", "homeactioninfo", "homeactionid");
                        int intRet = Integer.parseInt(resultcode);
                        // 502 and 301 both map to "", the same value as an empty reply.
                        if(intRet == 502){
                            return "";
                        }

                        if(intRet == 301){
                            return "";
                        }

                        return homeactionid;
                    }
                }
        );
        executor.execute(futureTask);

        try {
            return futureTask.get();
        } catch (InterruptedException e) {
            futureTask.cancel(true);
        }  catch (ExecutionException e) {
            futureTask.cancel(true);
        } finally {
            executor.shutdown();
        }
        return null;
    }


    /**
     * Deletes a home action. Any non-empty reply returns 0 whatever its resultcode, and -1 means
     * an empty reply or a failed task.
     */
    public int homeActionRemoveWait(Activity activity, String homeActionId) {
        String accountId = AccountManager.getInstance().getId();
        String strXML = "<?xml version='1.0' encoding='utf-8'?>\n";
        strXML += "<homeactionremove>\n";
        strXML += "  <asusaccount>" + accountId + "</asusaccount>\n";
        strXML += "  <homeactionid>" + homeActionId + "</homeactionid>\n";
        strXML += "</homeactionremove>\n";
        Log.v("GatewayProxy", "strXML=" + strXML);
        ExecutorService exec = Executors.newSingleThreadExecutor();
        FutureTask<Integer> task = new FutureTask<Integer>(
                new GatewayHttpSendRequest<Integer>(activity, "homeactionremove", strXML) {
                	
                @Override
				protected Integer parseResponse(String content, int statusCode) {
                    if (content.length() == 0) {
                        return -1;
                    } else {
                        NodeList pNode = XmlParser.init(content);
                        XmlParser.getNodeValues(pNode, "homeactionremove", "resultcode");
                    }
                    return 0;
                }
                
            });

        exec.execute(task);
        Integer result;
        try {
            result = task.get();
        } catch (InterruptedException e) {
            task.cancel(true);
            return -1;
        } catch (ExecutionException e) {
            task.cancel(true);
            return -1;
        } finally {
            exec.shutdown();
        }
        return result != null ? result : -1;
    }

    /**
     * Rewrites one home action. targetPayload is inserted verbatim as XML. It returns -1 for
     * resultcode 501 or 502, an empty reply or a failed task, and 0 otherwise.
     */
    public int homeActionUpdateInfoWait(Activity activity, String homeActionId,
            String sourceDeviceId, String sourceClusterId, String sourceAttrId,
            String triggerEvent, String targetDeviceId, String targetClusterId, 
            String targetCommandId, String targetPayload, String description,
            String status, String reverse) {
        String accountId = AccountManager.getInstance().getId();
        String strXML = "<?xml version='1.0' encoding='utf-8'?>\n";
        strXML += "<homeactionupdateinfo>\n";
        strXML += "  <asusaccount>" + accountId + "</asusaccount>\n";
        strXML += "  <homeactioninfo>\n";
        strXML += "    <homeactionid>" + homeActionId + "</homeactionid>\n";
        strXML += "    <sourcedeviceid>" + sourceDeviceId + "</sourcedeviceid>\n";
        strXML += "    <sourceclusterid>" + sourceClusterId + "</sourceclusterid>\n";
        strXML += "    <sourceattrid>" + sourceAttrId + "</sourceattrid>\n";
        strXML += "    <triggerevent>" + triggerEvent + "</triggerevent>\n";
        strXML += "    <targetdeviceid>" + targetDeviceId + "</targetdeviceid>\n";
        strXML += "    <targetclusterid>" + targetClusterId + "</targetclusterid>\n";
        strXML += "    <targetcommandid>" + targetCommandId + "</targetcommandid>\n";
        strXML += "    <targetpayload>\n";
        strXML += targetPayload;
        strXML += "    </targetpayload>\n";
        // description is HTML-encoded with TextUtils.htmlEncode; a null description writes the
        // text null.
        strXML += "    <description>" + (description == null ? null : TextUtils.htmlEncode(description))
                + "</description>\n";
        strXML += "    <status>" + status + "</status>\n";
        strXML += "    <reverse>" + reverse + "</reverse>\n";
        strXML += "  </homeactioninfo>\n";
        strXML += "</homeactionupdateinfo>\n";
        Log.v("GatewayProxy", "strXML=" + strXML);
        ExecutorService exec = Executors.newSingleThreadExecutor();
        FutureTask<Integer> task = new FutureTask<Integer>(
                new GatewayHttpSendRequest<Integer>(activity, "homeactionupdateinfo", strXML) {
                    @Override
                    protected Integer parseResponse(String content, int statusCode) {
                        if (content.length() == 0) {
                            return -1;
                        } else {
                            NodeList pNode = XmlParser.init(content);
                            int resultCode = Integer.parseInt(XmlParser.getNodeValues(pNode,
                                    "homeactionupdateinfo", "resultcode"));
                            if (resultCode == 501) {
                                return -1;
                            } else if (resultCode == 502) {
                                return -1;
                            }
                        }
                        return 0;
                    }
                });

        exec.execute(task);
        Integer result;
        try {
            result = task.get();
        } catch (InterruptedException e) {
            task.cancel(true);
            return -1;
        } catch (ExecutionException e) {
            task.cancel(true);
            return -1;
        } finally {
            exec.shutdown();
        }
        return result != null ? result : -1;
    }

    /**
     * Sends every action in shaList as its own homeactioninfo block in one request, with reverse
     * fixed at 0 and status 1 or 0 from getEnabled. shaList must not be null because it is
     * iterated directly. The result mapping matches homeActionUpdateInfoWait.
     */
    public int homeActionsUpdateBySceneInfoWait(Activity activity,
            ArrayList<SmartHomeAction> shaList) {
        String accountId = AccountManager.getInstance().getId();
        String strXML = "<?xml version='1.0' encoding='utf-8'?>\n";
        strXML += "<homeactionupdateinfo>\n";
        strXML += "  <asusaccount>" + accountId + "</asusaccount>\n";
        for (SmartHomeAction sha : shaList) {
            strXML += "  <homeactioninfo>\n";
            strXML += "    <homeactionid>" + String.valueOf(sha.getId()) + "</homeactionid>\n";
            strXML += "    <sourcedeviceid>" + String.valueOf(sha.getSourceDeviceId())
                    + "</sourcedeviceid>\n";
            strXML += "    <sourceclusterid>" + String.valueOf(sha.getSourceClusterId())
                    + "</sourceclusterid>\n";
            strXML += "    <sourceattrid>" + sha.getSourceAttribute() + "</sourceattrid>\n";
            strXML += "    <triggerevent>" + sha.getTriggerEvent() + "</triggerevent>\n";
            strXML += "    <targetdeviceid>" + String.valueOf(sha.getTargetDeviceId())
                    + "</targetdeviceid>\n";
            strXML += "    <targetclusterid>" + String.valueOf(sha.getTargetClusterId())
                    + "</targetclusterid>\n";
            strXML += "    <targetcommandid>" + String.valueOf(sha.getTriggerCommandId())
                    + "</targetcommandid>\n";
            strXML += "    <targetpayload>\n";
            // The payload of each action's control params is appended raw.
            strXML += sha.getControlParams().payload;
            strXML += "    </targetpayload>\n";
            String shaDescription = sha.getDescrtption();
            strXML += "    <description>"
                    + (shaDescription == null ? null : TextUtils.htmlEncode(shaDescription)) + "</description>\n";
            strXML += "    <status>" + String.valueOf((sha.getEnabled()) ? "1" : "0")
                    + "</status>\n";
            strXML += "    <reverse>0</reverse>\n";
            strXML += "  </homeactioninfo>\n";
        }
        strXML += "</homeactionupdateinfo>\n";
        Log.v("GatewayProxy", "strXML=" + strXML);
        ExecutorService exec = Executors.newSingleThreadExecutor();
        FutureTask<Integer> task = new FutureTask<Integer>(
                new GatewayHttpSendRequest<Integer>(activity,"homeactionupdateinfo", strXML) {

                    @Override
                    protected Integer parseResponse(String content, int statusCode) {
                        if (content.length() == 0) {
                            return -1;
                        } else {
                            NodeList pNode = XmlParser.init(content);
                            int resultCode = Integer.parseInt(XmlParser.getNodeValues(pNode,
                                    "homeactionupdateinfo", "resultcode"));
                            if (resultCode == 501) {
                                return -1;
                            } else if (resultCode == 502) {
                                return -1;
                            }
                        }
                        return 0;
                    }
                });

        exec.execute(task);
        Integer result;
        try {
            result = task.get();
        } catch (InterruptedException e) {
            task.cancel(true);
            return -1;
        } catch (ExecutionException e) {
            task.cancel(true);
            return -1;
        } finally {
            exec.shutdown();
        }
        return result != null ? result : -1;
    }

    /**
     * Fetches home actions; show_mainswitch is 0 when HIDE_MAIN_SWITCH is set and 1 otherwise, and
     * a null id list sends no homeactionid elements. It returns null for an empty reply or a
     * non-zero resultcode, and an empty list when the task fails.
     */
    public ArrayList<HomeActionInfo> homeActionGetInfoWait(Activity activity,
            ArrayList<String> homeActionIds) {
        String accountId = AccountManager.getInstance().getId();
        String strXML = "<?xml version='1.0' encoding='utf-8'?>\n";
        strXML += "<homeactiongetinfo>\n";
        strXML += "  <asusaccount>" + accountId + "</asusaccount>\n";
        strXML += "  <show_mainswitch>"
                + (GlobalProperty.HIDE_MAIN_SWITCH ? "0" : "1") + "</show_mainswitch>\n";
        if (homeActionIds != null) {
            for (String homeActionId : homeActionIds) {
                // Ids are written unchanged, one homeactionid element each.
                strXML += "  <homeactionid>" + homeActionId + "</homeactionid>\n";
            }
        }
        strXML += "</homeactiongetinfo>\n";
        Log.v("GatewayProxy", "strXML=" + strXML);
        ExecutorService exec = Executors.newSingleThreadExecutor();
        FutureTask<ArrayList<HomeActionInfo>> task = new FutureTask<ArrayList<HomeActionInfo>>(
                new GatewayHttpSendRequest<ArrayList<HomeActionInfo>>(activity, "homeactiongetinfo", strXML) {
                    @Override
                    protected ArrayList<HomeActionInfo> parseResponse(String content,
                            int statusCode) {
                        if (content.length() == 0) {
                            return null;
                        } else {
                            ArrayList<HomeActionInfo> homeActionInfoList = new ArrayList<HomeActionInfo>();
                            NodeList pNode = XmlParser.init(content);
                            int resultCode = Integer.parseInt(XmlParser.getNodeValues(pNode,
                                    "homeactiongetinfo", "resultcode"));
                            if (resultCode != 0) {
                                return null;
                            }

                            NodeList infoNodes = XmlParser.getNodeList(pNode,
                                    "homeactiongetinfo");
                            for (int i = 0; i < infoNodes.getLength(); i++) {
                                Node infoNode = infoNodes.item(i);
                                if (infoNode.getNodeName().equalsIgnoreCase("homeactioninfo")) {
                                    HomeActionInfo homeActionInfo = new HomeActionInfo();
                                    homeActionInfo.homeActionId = XmlParser.getNodeValue(
                                            "homeactionid", infoNode);
                                    homeActionInfo.sourceDeviceId = XmlParser.getNodeValue(
                                            "sourcedeviceid", infoNode);
                                    homeActionInfo.sourceClusterId = XmlParser.getNodeValue(
                                            "sourceclusterid", infoNode);
                                    homeActionInfo.sourceAttrId = XmlParser.getNodeValue(
                                            "sourceattrid", infoNode);
                                    homeActionInfo.triggerEvent = XmlParser.getNodeValue(
                                            "triggerevent", infoNode);
                                    homeActionInfo.targetDeviceId = XmlParser.getNodeValue(
                                            "targetdeviceid", infoNode);
                                    homeActionInfo.targetClusterId = XmlParser.getNodeValue(
                                            "targetclusterid", infoNode);
                                    homeActionInfo.targetCommandId = XmlParser.getNodeValue(
                                            "targetcommandid", infoNode);

                                    // payload collects the text of each param child of
                                    // targetpayload, in document order.
                                    Node targetPayloadNode = XmlParser.getNode("targetpayload", infoNode);
                                    for(Node payloadNode: XmlParser.getNodeList(targetPayloadNode, "param")){
                                    	String value = XmlParser.getNodeValue(payloadNode);
                                    	homeActionInfo.payload.add(value);
                                    }
                                    
                                    // Serialize the node to keep the raw inner XML of <targetpayload>
                                    StringWriter sw = new StringWriter();
                                    try {
                                        Transformer transformer = TransformerFactory.newInstance().newTransformer();
                                        transformer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
                                        transformer.setOutputProperty(OutputKeys.INDENT, "yes");
                                        transformer.transform(new DOMSource(infoNode), new StreamResult(sw));
                                    } catch (TransformerConfigurationException e) {
                                        e.printStackTrace();
                                    } catch (TransformerException e) {
                                        e.printStackTrace();
                                    }
                                    // The substring runs from just after the opening targetpayload
                                    // tag to the first closing tag in the serialised text; with
                                    // INDENT on, it can include line breaks and spaces added by
                                    // the transformer. If serialisation failed, sw is empty, both
                                    // indexes are -1, and targetProfile is left unset.
                                    StringBuffer sb = new StringBuffer(sw.toString());
                                    int iStartPos = sw.toString().indexOf("<targetpayload>");
                                    int iEndPos = sw.toString().indexOf("</targetpayload>");
                                    if (iStartPos != -1 && iEndPos != -1) {
                                        homeActionInfo.targetProfile = sb.substring(
                                                iStartPos + new String("<targetpayload>").length(),
                                                iEndPos);
                                    }
                                    homeActionInfo.description = XmlParser.getNodeValue("description", infoNode);
                                    homeActionInfo.status = XmlParser.getNodeValue("status",infoNode);
                                    homeActionInfoList.add(homeActionInfo);
                                }
                            }
                            return homeActionInfoList;
                        }
                    }
                });

        // Keeps this empty list when get() throws, so a task failure never returns null here.
        ArrayList<HomeActionInfo> result = new ArrayList<HomeActionInfo>();
        exec.execute(task);
        try {
            result = task.get();
        } catch (InterruptedException e) {
            task.cancel(true);
            return result;
        } catch (ExecutionException e) {
            task.cancel(true);
            return result;
        } finally {
            exec.shutdown();
        }
        return result;
    }
    
    /**
     * StatusCode variant of homeActionGetInfoWait with the same parsing. It returns null for a
     * non-1 status, a non-zero resultcode or a failed task, and writes 900 or 901 when the task
     * throws or the wait is interrupted.
     */
    public ArrayList<HomeActionInfo> homeActionGetInfoWait(Activity activity, ArrayList<String> homeActionIds, final StatusCode statu) {
        String accountId = AccountManager.getInstance().getId();
        String strXML = "<?xml version='1.0' encoding='utf-8'?>\n";
        strXML += "<homeactiongetinfo>\n";
        strXML += "  <asusaccount>" + accountId + "</asusaccount>\n";
        strXML += "  <show_mainswitch>"
                + (GlobalProperty.HIDE_MAIN_SWITCH ? "0" : "1") + "</show_mainswitch>\n";
        if (homeActionIds != null) {
            for (String homeActionId : homeActionIds) {
                strXML += "  <homeactionid>" + homeActionId + "</homeactionid>\n";
            }
        }
        strXML += "</homeactiongetinfo>\n";
        Log.v("GatewayProxy", "strXML=" + strXML);
        ExecutorService exec = Executors.newSingleThreadExecutor();
        FutureTask<ArrayList<HomeActionInfo>> task = new FutureTask<ArrayList<HomeActionInfo>>(
                new GatewayHttpSendRequest<ArrayList<HomeActionInfo>>(activity, "homeactiongetinfo", strXML) {
                    @Override
                    protected ArrayList<HomeActionInfo> parseResponse(String content,
                            int statusCode) {
                        statu.mStatus = statusCode;
                        if (statusCode != 1) {
                            return null;
                        } else {
                            ArrayList<HomeActionInfo> homeActionInfoList = new ArrayList<HomeActionInfo>();
                            NodeList pNode = XmlParser.init(content);
                            int resultCode = Integer.parseInt(XmlParser.getNodeValues(pNode,
                                    "homeactiongetinfo", "resultcode"));
                            if (resultCode != 0) {
                                return null;
                            }

                            NodeList infoNodes = XmlParser.getNodeList(pNode,
                                    "homeactiongetinfo");
                            for (int i = 0; i < infoNodes.getLength(); i++) {
                                Node infoNode = infoNodes.item(i);
                                if (infoNode.getNodeName().equalsIgnoreCase("homeactioninfo")) {
                                    HomeActionInfo homeActionInfo = new HomeActionInfo();
                                    homeActionInfo.homeActionId = XmlParser.getNodeValue(
                                            "homeactionid", infoNode);
                                    homeActionInfo.sourceDeviceId = XmlParser.getNodeValue(
                                            "sourcedeviceid", infoNode);
                                    homeActionInfo.sourceClusterId = XmlParser.getNodeValue(
                                            "sourceclusterid", infoNode);
                                    homeActionInfo.sourceAttrId = XmlParser.getNodeValue(
                                            "sourceattrid", infoNode);
                                    homeActionInfo.triggerEvent = XmlParser.getNodeValue(
                                            "triggerevent", infoNode);
                                    homeActionInfo.targetDeviceId = XmlParser.getNodeValue(
                                            "targetdeviceid", infoNode);
                                    homeActionInfo.targetClusterId = XmlParser.getNodeValue(
                                            "targetclusterid", infoNode);
                                    homeActionInfo.targetCommandId = XmlParser.getNodeValue(
                                            "targetcommandid", infoNode);

                                    Node targetPayloadNode = XmlParser.getNode("targetpayload", infoNode);
                                    for(Node payloadNode: XmlParser.getNodeList(targetPayloadNode, "param")){
                                    	String value = XmlParser.getNodeValue(payloadNode);
                                    	homeActionInfo.payload.add(value);
                                    }
                                    
                                    // Serialize the node to keep the raw inner XML of <targetpayload>
                                    StringWriter sw = new StringWriter();
                                    try {
                                        Transformer transformer = TransformerFactory.newInstance().newTransformer();
                                        transformer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
                                        transformer.setOutputProperty(OutputKeys.INDENT, "yes");
                                        transformer.transform(new DOMSource(infoNode), new StreamResult(sw));
                                    } catch (TransformerConfigurationException e) {
                                        e.printStackTrace();
                                    } catch (TransformerException e) {
                                        e.printStackTrace();
                                    }
                                    StringBuffer sb = new StringBuffer(sw.toString());
                                    int iStartPos = sw.toString().indexOf("<targetpayload>");
                                    int iEndPos = sw.toString().indexOf("</targetpayload>");
                                    if (iStartPos != -1 && iEndPos != -1) {
                                        homeActionInfo.targetProfile = sb.substring(
                                                iStartPos + new String("<targetpayload>").length(),
                                                iEndPos);
                                    }
                                    homeActionInfo.description = XmlParser.getNodeValue("description", infoNode);
                                    homeActionInfo.status = XmlParser.getNodeValue("status",infoNode);
                                    homeActionInfoList.add(homeActionInfo);
                                }
                            }
                            return homeActionInfoList;
                        }
                    }
                });

        ArrayList<HomeActionInfo> result = null;
        exec.execute(task);
        try {
            result = task.get();
        } catch (InterruptedException e) {
            task.cancel(true);
            statu.mStatus = 901;
            return result;
        } catch (ExecutionException e) {
            task.cancel(true);
            statu.mStatus = 900;
            return result;
        } finally {
            exec.shutdown();
        }
        return result;
    }

    /**
     * Sends caller-built XML to the irserviceremotectrldelete command and wraps the reply's
     * irremotectrlid and typeid, in that order, in a MultipleStrings. It returns null for an empty
     * reply or a failed task; the result does not depend on resultcode.
     */
    public MultipleStrings irGetRemotreCtrlerWait(Activity activity, String strXML) {
        ExecutorService exec = Executors.newSingleThreadExecutor();
        FutureTask<MultipleStrings> task = new FutureTask<MultipleStrings>(
                new GatewayHttpSendRequest<MultipleStrings>(activity, "irserviceremotectrldelete",
                        strXML) {
                    @Override
                    protected MultipleStrings parseResponse(String content, int statusCode) {

                        if (content.length() == 0) {
                            return null;
                        } else {
                            MultipleStrings irRemoteCtrlKeyList = null;
                            NodeList pNode = XmlParser.init(content);
                            XmlParser.getNodeValues(pNode,
                                    "irserviceremotectrldelete", "resultcode");
                            String irRemoteCtrlId = XmlParser.getNodeValues(pNode,
                                    "irserviceremotectrldelete", "irremotectrlid");
                            XmlParser.getNodeValues(pNode,
                                    "irserviceremotectrldelete", "irremoteid");
                            String irTypeId = XmlParser.getNodeValues(pNode,
                                    "irserviceremotectrldelete", "typeid");

                            irRemoteCtrlKeyList = new MultipleStrings(irRemoteCtrlId,irTypeId);
                            return irRemoteCtrlKeyList;
                        }
                    }
                });

        exec.execute(task);
        MultipleStrings irRemoteCtrlKeyList = null;
        try {
            irRemoteCtrlKeyList = task.get();
        } catch (InterruptedException e) {
            task.cancel(true);
        } catch (ExecutionException e) {
            task.cancel(true);
        } finally {
            exec.shutdown();
        }
        return irRemoteCtrlKeyList;
    }

    
    /**
     * Lists the keys of a remote controller as MultipleStrings pairs of name and id. It returns
     * null for an empty reply, a missing root element, a root with no children, a resultcode other
     * than "0", or a failed task.
     */
    public ArrayList<MultipleStrings> irGetKeyListByCtrlerWait(Activity activity, String strXML) {
        ExecutorService exec = Executors.newSingleThreadExecutor();
        FutureTask<ArrayList<MultipleStrings>> task = new FutureTask<ArrayList<MultipleStrings>>(
                new GatewayHttpSendRequest<ArrayList<MultipleStrings>>(activity, "irserviceremotectrlquerykeys",
                        strXML) {
                    @Override
                    protected ArrayList<MultipleStrings> parseResponse(String content, int statusCode) {
                        if (content.length() == 0) {
                            return null;
                        }
                        ArrayList<MultipleStrings> irKeyList =null;
                        irKeyList = new ArrayList<MultipleStrings>();
                        String strIRKeyId = null;
                        String strIRKeyName = null;
                        if(content ==null){
                            return irKeyList;
                        }
                        NodeList pNode = XmlParser.init(content);
                        Node lq_node = XmlParser.getNode("irserviceremotectrlquerykeys", pNode);
                        if (lq_node == null) {
                            return null;
                        }
                        NodeList lq_childs = lq_node.getChildNodes();
                        // A root element without children gives null, the same value as a failed
                        // request.
                        if (lq_childs == null || lq_childs.getLength() == 0) {
                            return null;
                        }
                        // Each key name pairs with the key id that came before it
                        for (int i=0; i < lq_childs.getLength(); i++) {
                            Node tmp_node = lq_childs.item(i);
                            String tmp_name = tmp_node.getNodeName();
                            if (tmp_name.equals("resultcode")) {
                                // item(0) is the element's text node; an element with no text
                                // makes this line throw, and the whole call then returns null.
                                String resultcode = tmp_node.getChildNodes().item(0).getNodeValue();
                                // Any resultcode other than "0" discards the keys already
                                // collected and returns null, so the position of resultcode among
                                // the children does not matter.
                                if (!resultcode.equals("0")) {
                                    return null;
                                }
                            }else if(tmp_name.equals("irkeyid")){
                                strIRKeyId  =   tmp_node.getChildNodes().item(0).getNodeValue();
                            }else if(tmp_name.equals("irkeyname")){
                                strIRKeyName    =  tmp_node.getChildNodes().item(0).getNodeValue();
                                // Example: children irkeyid 5, irkeyname Power, irkeyid 6,
                                // irkeyname Vol give (Power, 5) and (Vol, 6); a name with no
                                // preceding id gets a null id.
                                irKeyList.add(new MultipleStrings(strIRKeyName,strIRKeyId));
                            }
                        }
                        return irKeyList;
                    }
                });
        exec.execute(task);
        ArrayList<MultipleStrings> irKeyList = null;
        try {
            irKeyList = task.get();
        } catch (InterruptedException e) {
            task.cancel(true);
        } catch (ExecutionException e) {
            task.cancel(true);
        } finally {
            exec.shutdown();
        }
        return irKeyList;
    }



	/**
	 * Posts caller-built XML to irservicesignalmodeinfo with the activity from AccountManager and
	 * returns the raw reply body: "" when the send failed, and null when the task failed or the
	 * wait was interrupted.
	 */
	public String irSignalMode(String strXML) {
		ExecutorService exec = Executors.newSingleThreadExecutor();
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
	 * Differs from irSignalMode only in the command: it posts to irservicegetremotestatus, the
	 * same command irGetRemoteStatus uses, with the same return convention.
	 */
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
	 * is 1 and resultcode is exactly "0". Every other outcome returns false, including an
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
				// A statusCode other than 1 fails the call even if the body carries resultcode 0.
				if (response.length() == 0 || statusCode != 1 || response.equals(""))
					return false;
				NodeList nList = XmlParser.init(response);
				String result = XmlParser.getNodeValues(nList, "irservicecustomkeyaddstop","resultcode");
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
		return false;
	}

	/**
	 * Builds the stop request from the account and device ids, without line breaks. The caller
	 * gets false only when the reply is empty, the task fails, or the wait is interrupted.
	 */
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
	 * Pass-through sender for irserviceremotectrldelete: it returns the raw reply, "" when the
	 * send failed and null when the task failed.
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
	
	/**
	 * Pass-through for irservicecustomkeydelete, with the same return convention as
	 * irDeleteCtrler.
	 */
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
	
	/**
	 * Pass-through for irservicegetbrand: the raw body, "" or null as in the other pass-through
	 * senders.
	 */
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

	/**
	 * Pass-through for irservicecustomkeyupdatedes, with the same "" and null conventions.
	 */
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
	 * Builds the send-key request from device, controller and key ids, with no account element,
	 * and returns the raw reply like the other pass-through senders.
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

	/**
	 * Pass-through for irserviceremotectrlquerykeys; irGetKeyListByCtrlerWait sends the same
	 * command but parses the reply.
	 */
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

	/**
	 * Pass-through for irservicegetremotestatus, the command irSignalmode also sends.
	 */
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
	 * Reads the gateway's firmware update state. Every numeric field must be present and
	 * parseable, since each goes through parseInt or parseLong; otherwise the task throws and null
	 * is returned. resultcode is read but not checked, and an empty reply also gives null.
	 */
	public OtaStatusInfo otaGetStatusWait(Activity act) {
		String strId = AccountManager.getInstance().getId();
		String strCmd = "";		
		
		strCmd = "<?xml version='1.0' encoding='utf-8'?>\n";
		strCmd += "<otagetstate>\n";
		strCmd += "  <asusaccount>" + strId + "</asusaccount>\n";
		strCmd += "</otagetstate>\n";		
		Log.v("GatewayProxy", "strXML=" + strCmd);
		Log.v("ota_debug", "strXML=" + strCmd);
		
		ExecutorService exec = Executors.newSingleThreadExecutor();
		FutureTask<OtaStatusInfo> future = new FutureTask<OtaStatusInfo>(new GatewayHttpSendRequest<OtaStatusInfo>(act, "otagetstate", strCmd) {          
            @Override
            protected OtaStatusInfo parseResponse(String response, int statusCode) {
            	OtaStatusInfo status = null;
            	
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

                // wifimacaddress is only logged, not stored in the result.
                String tes123 = XmlParser.getNodeValues(nList, "otagetstate", "wifimacaddress");
                Log.d("dbg123", "tes123="+tes123);

                // Argument order: state, autodownload, autodownloadbyuser, lastcheckupdatetime as
                // a long, the build number text, downloaded size, total size.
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
	 * Asks the gateway to check for updates and returns the reply's resultcode; -1 covers an empty
	 * reply, a missing or non-numeric code, and a failed task.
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
	 * Fetches download details for the app's language and country. Fields are copied as text and
	 * resultcode is not checked, so any non-empty reply yields an object. It returns null for an
	 * empty reply or a failed task.
	 */
	public OtaGetDownloadInfo otaGetDownloadInfoWait(Activity act){
		String strId = AccountManager.getInstance().getId();
		String strLang = AccountManager.getInstance().getLanguage();
        String strCountry = AccountManager.getInstance().getCountry();
		
		String  strCmd = "<?xml version='1.0' encoding='utf-8'?>\n";
		strCmd += "<otagetdownloadinfo>\n";
		strCmd += "  <asusaccount>" + strId + "</asusaccount>\n";
		// Language and country come from AccountManager and are sent unchanged.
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
	 * Turns auto-download on (1) or off (0); this request carries no account element. It returns
	 * the resultcode, or -1 for an empty reply, an unparsable code or a failed task.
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
	 * Starts (1) or stops (0) the firmware download; it uses the same result convention as
	 * OtaSetAutoDownloadWait.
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

    /**
     * A handler to perform the otaupdatecontrol action synchronously.
     * @param activity
     * @param open, true sends action "1" (open); false sends action "0" (close).
     * @return the result code of the response, or -1 on failure.
     */
    public int OtaUpdateControlWait(Activity activity, boolean open) {
    	String id = AccountManager.getInstance().getId();
    	String action = open? "1" : "0";
        String strXML = "";
        strXML += "<?xml version='1.0' encoding='utf-8'?>\n";
        strXML += "<otaupdatecontrol>\n";
        strXML += "  <asusaccount>" + id + "</asusaccount>\n";
        strXML += "  <controlaction>" + action + "</controlaction>\n";
        strXML += "</otaupdatecontrol>\n";
        Log.v("GatewayProxy", "strXML=" + strXML);
        
        ExecutorService pool = Executors.newSingleThreadExecutor();  
        // FutureTask is a wrapper for Callable to make it Runnable
        FutureTask<Integer> future = new FutureTask<Integer>(new GatewayHttpSendRequest<Integer>(
                activity,
                "otaupdatecontrol",
                strXML) {            
            protected Integer parseResponse(String strResponse, int iStatusCode) {
                if (strResponse.length() == 0) {
                    return -1;
                }
                else {                    
                    Log.v("GatewayProxy", "strResponse=" + strResponse);
                    NodeList doc = XmlParser.init(strResponse);
                    String strValue = XmlParser.getNodeValues(doc, "otaupdatecontrol", "resultcode");
                    return Integer.parseInt(strValue);
                }
            }
        });

        pool.execute(future);
        
        Integer iResult = null;  
        try {
            iResult = (Integer)future.get();  
        } catch (InterruptedException e) {
            future.cancel(true);  
        } catch (ExecutionException e) {  
            future.cancel(true);  
        } finally {  
            pool.shutdown();  
        }  
        
        if (iResult == null) { 
            iResult = -1;
        }
        
        return iResult;
    }
    
    /**
     * A handler to perform globalgetmodifieddate action synchronously.
     * @param activity
     * @param type, the type to query.
     * @param arrayId, id list.
     * @return
     */
    public ArrayList<ModifiedInfo> globalGetModifiedDateWait(Activity activity, String type, ArrayList<String> arrayId) {
        // Asks for modification dates of the given type and ids. It returns one ModifiedInfo per
        // modifiedinfo child, null for an empty reply, and an empty list when the task fails;
        // resultcode is not checked.
        String id = AccountManager.getInstance().getId();
        String strXML = "";
        strXML += "<?xml version='1.0' encoding='utf-8'?>\n";
        strXML += "<globalgetmodifieddate>\n";
        strXML += "  <asusaccount>" + id + "</asusaccount>\n";
        strXML += "  <type>" + type + "</type>\n";
        if (arrayId != null) {
            for (String idTmp : arrayId) {
                strXML += "  <id>" + idTmp + "</id>\n";
            }
        }
        strXML += "</globalgetmodifieddate>\n";

        ExecutorService pool = Executors.newSingleThreadExecutor();
        // FutureTask is a wrapper for Callable to make it Runnable
        FutureTask<ArrayList<ModifiedInfo>> future = new FutureTask<ArrayList<ModifiedInfo>>(
                new GatewayHttpSendRequest<ArrayList<ModifiedInfo>>(activity,
                        "globalgetmodifieddate", strXML) {
                    protected ArrayList<ModifiedInfo> parseResponse(
                            String strResponse, int iStatusCode) {
                        if (strResponse.length() == 0) {
                            return null;
                        } else {
                            ArrayList<ModifiedInfo> modifiedInfos = new ArrayList<ModifiedInfo>();
                            NodeList doc = XmlParser.init(strResponse);
                            String strValue = XmlParser.getNodeValues(doc,
                                    "globalgetmodifieddate",
                                    "resultcode");
                            NodeList modifiedInfoList = XmlParser.getNodeList(
                                    doc,
                                    "globalgetmodifieddate");
                            for (int i = 0; i < modifiedInfoList.getLength(); i++) {
                                Node nodeModifiedInfo = modifiedInfoList.item(i);
                                // Children other than modifiedinfo, such as resultcode, are
                                // skipped.
                                if (nodeModifiedInfo.getNodeName().equalsIgnoreCase("modifiedinfo") == false) {
                                    continue;
                                }
                                ModifiedInfo modifiedInfo = new ModifiedInfo();
                                modifiedInfo.id = XmlParser.getNodeValue("id",
                                        nodeModifiedInfo);
                                modifiedInfo.modifiedDate = XmlParser.getNodeValue("modifieddate",
                                        nodeModifiedInfo);
                                modifiedInfo.photoModifiedDate = XmlParser.getNodeValue("photomodifieddate",
                                        nodeModifiedInfo);
                                modifiedInfos.add(modifiedInfo);
                            }
                            return modifiedInfos;
                        }
                    }
                });

        pool.execute(future);

        ArrayList<ModifiedInfo> modifiedInfos = new ArrayList<ModifiedInfo>();
        try {
            modifiedInfos = future.get();
        } catch (InterruptedException e) {
            future.cancel(true);
        } catch (ExecutionException e) {
            future.cancel(true);
        } finally {
            pool.shutdown();
        }

        return modifiedInfos;
    }
    
    /**
     * A handler to perform globalgetlastmodifieddate action synchronously.
     * @param activity
     * @param type, type id.
     * @return
     */
    public ModifiedInfo globalGetLastModifiedDateWait(Activity activity, int type) {
    	// Returns the last modification date for one numeric type. It returns null for an empty
    	// reply, an unparsable document, a missing resultcode or type element, or a failed task;
    	// the value of resultcode itself is not checked.
    	String id = AccountManager.getInstance().getId();
    	String strType = String.valueOf(type);
    	
        String strXML = "";
        strXML += "<?xml version='1.0' encoding='utf-8'?>\n";
        strXML += "<globalgetlastmodifieddate>\n";
        strXML += "  <asusaccount>" + id + "</asusaccount>\n";
        strXML += "  <type>" + strType + "</type>\n";
        strXML += "</globalgetlastmodifieddate>\n";
        
        ExecutorService pool = Executors.newSingleThreadExecutor();  
        // FutureTask is a wrapper for Callable to make it Runnable
        FutureTask<ModifiedInfo> future = new FutureTask<ModifiedInfo>(new GatewayHttpSendRequest<ModifiedInfo>(
                activity,
                "globalgetlastmodifieddate",
                strXML) {
            protected ModifiedInfo parseResponse(String strResponse, int iStatusCode) {
                if (strResponse.length() == 0) {
                    return null;
                }
                else {
                    NodeList doc = XmlParser.init(strResponse);
                    ModifiedInfo modifiedInfo = null;
                    String strValue = null;
                    if (doc == null)
                        return modifiedInfo;
                    
                    strValue = XmlParser.getNodeValues(doc, "globalgetlastmodifieddate", "resultcode");
                    // Each missing element returns null rather than a partly filled object.
                    if (strValue ==  null)
                        return modifiedInfo;
                    
                    strValue = XmlParser.getNodeValues(doc, "globalgetlastmodifieddate", "type");
                    if (strValue == null)
                        return modifiedInfo;
                    
                    modifiedInfo = new ModifiedInfo();
                    // Only modifiedDate is filled; id and photoModifiedDate stay at their
                    // defaults.
                    modifiedInfo.modifiedDate = XmlParser.getNodeValues(doc, 
                                                                        "globalgetlastmodifieddate", 
                                                                        "modifiedinfo",
                                                                        "modifieddate");
                    return modifiedInfo;
                }
            }
        });
        
        pool.execute(future);
        
        ModifiedInfo modifiedInfo = null;  
        try {
            modifiedInfo = (ModifiedInfo)future.get();  
        } catch (InterruptedException e) {
            future.cancel(true);  
        } catch (ExecutionException e) {  
            future.cancel(true);  
        } finally {  
            pool.shutdown();  
        }  
        
        return modifiedInfo;
    }
    
    /**
     * Mutable out-parameter for status codes. parseResponse writes it on the worker thread and the
     * catch blocks write it on the calling thread; FutureTask.get makes the worker's write visible
     * to the caller once get returns or throws ExecutionException.
     */
    public static class StatusCode {
        public int mStatus;
        public StatusCode(int iStatus) {
            mStatus = iStatus;
        } 
    } 
    
    /**
     * 
     * @param activity
     * @return sparseArray<ModifiedInfo> keyed by type, if any exception occurs, then return an empty sparseArray object;
     *                                      otherwise, return the parsed result.
     */
    public SparseArray<ModifiedInfo> globalGetLastModifiedDateAllWait(Activity activity) {
    	// Fetches the last modification dates of all types, keyed by the int in each
    	// modifiedinfo's type element. It returns null for an empty reply, an unparsable document
    	// or a missing resultcode; a non-numeric type throws, which counts as a task failure.
    	String id = AccountManager.getInstance().getId();
        String type = "all";
        
        String strXML = "";
        strXML += "<?xml version='1.0' encoding='utf-8'?>\n";
        strXML += "<globalgetlastmodifieddate>\n";
        strXML += "  <asusaccount>" + id + "</asusaccount>\n";
        strXML += "  <type>" + type + "</type>\n";
        strXML += "</globalgetlastmodifieddate>\n";
        
        ExecutorService pool = Executors.newSingleThreadExecutor();
        // FutureTask is a wrapper for Callable to make it Runnable
        FutureTask<SparseArray<ModifiedInfo>> future = new FutureTask<SparseArray<ModifiedInfo>>(new GatewayHttpSendRequest<SparseArray<ModifiedInfo>>(
                activity,
                "globalgetlastmodifieddate", 
                strXML) {
            protected SparseArray<ModifiedInfo> parseResponse(String strResponse, int iStatusCode) {
                if (strResponse.length() == 0) {
                    return null;
                }
                else {
                    NodeList doc = XmlParser.init(strResponse);
                    SparseArray<ModifiedInfo> arrayModifiedInfo = null;
                    String resultcode = null;
                    if (strResponse.length() == 0) {
                        return arrayModifiedInfo;
                    }
                    if (doc == null)
                        return arrayModifiedInfo;
                    resultcode = XmlParser.getNodeValues(doc, "globalgetlastmodifieddate", "resultcode");
                    
                    if (resultcode == null) {
                        return arrayModifiedInfo;
                    }
                    arrayModifiedInfo = new SparseArray<ModifiedInfo>();
                    for (Node node: XmlParser.getNodeList(XmlParser.getNode(doc, "globalgetlastmodifieddate"), 
                                                          "modifiedinfo")) {
                        String strType = XmlParser.getNodeValue("type", 
                                                  node);
                        // A missing or non-numeric type throws here, and the caller then returns
                        // its fallback SparseArray.
                        int type = Integer.parseInt(strType);
                        ModifiedInfo modifiedInfo = new ModifiedInfo();
                        modifiedInfo.modifiedDate = XmlParser.getNodeValue( "modifieddate", 
                                                                           node);
                        
                        // put replaces an existing key, so for types 3, 5, 3 the array ends with
                        // two entries and the second type-3 date wins.
                        arrayModifiedInfo.put( type, modifiedInfo);
                    }
                    return arrayModifiedInfo;
                }
            }
        });

        SparseArray<ModifiedInfo> arrayModifiedInfo = new SparseArray<ModifiedInfo>();
        pool.execute(future);
        try {
            arrayModifiedInfo = (SparseArray<ModifiedInfo>)future.get();  
        } catch (InterruptedException e) {
            future.cancel(true);  
        } catch (ExecutionException e) {  
            future.cancel(true);  
        } finally {  
            pool.shutdown();  
        }
        return arrayModifiedInfo;
    }

    /**
     * StatusCode variant. parseResponse writes only a non-1 transport status, so on success
     * uiStatusCode keeps whatever value the caller put in it; a task failure writes 900 and an
     * interrupt 901, and null is returned in both cases.
     */
    public SparseArray<ModifiedInfo> globalGetLastModifiedDateAllWait(final Activity activity, StatusCode uiStatusCode) {
    	String id = AccountManager.getInstance().getId();
        String type = "all";
        
        String strXML = "";
        strXML += "<?xml version='1.0' encoding='utf-8'?>\n";
        strXML += "<globalgetlastmodifieddate>\n";
        strXML += "  <asusaccount>" + id + "</asusaccount>\n";
        strXML += "  <type>" + type + "</type>\n";
        strXML += "</globalgetlastmodifieddate>\n";
        
        ExecutorService pool = Executors.newSingleThreadExecutor();
        // FutureTask is a wrapper for Callable to make it Runnable
        FutureTask<SparseArray<ModifiedInfo>> future = new FutureTask<SparseArray<ModifiedInfo>>(new GatewayHttpSendRequest<SparseArray<ModifiedInfo>>(
                activity,
                "globalgetlastmodifieddate", 
                strXML) { 
            protected SparseArray<ModifiedInfo> parseResponse(String strResponse, int iStatusCode) {
                // If the status code isn't success, pass it to the caller
                if ( iStatusCode != 1) {
                    uiStatusCode.mStatus = iStatusCode;
                	return null;
                }
                if (strResponse.length() == 0) {
                    return null;
                }
                else {
                    NodeList doc = XmlParser.init(strResponse);
                    SparseArray<ModifiedInfo> arrayModifiedInfo = null;
                    String resultcode = null;
                    if (doc == null) {
                        return arrayModifiedInfo;
                    }
                    
                    resultcode = XmlParser.getNodeValues(doc, "globalgetlastmodifieddate", "resultcode");
                    
                    if (resultcode == null) {
                        return arrayModifiedInfo;
                    }
                    arrayModifiedInfo = new SparseArray<ModifiedInfo>();
                    for (Node node: XmlParser.getNodeList(XmlParser.getNode(doc, "globalgetlastmodifieddate"), 
                                                          "modifiedinfo")) {
                        String strType = XmlParser.getNodeValue("type", 
                                                  node);
                        int type = Integer.parseInt(strType);
                        ModifiedInfo modifiedInfo = new ModifiedInfo();
                        modifiedInfo.modifiedDate = XmlParser.getNodeValue( "modifieddate", 
                                                                           node);
                        
                        arrayModifiedInfo.put( type, modifiedInfo);
                    }
                    return arrayModifiedInfo;
                }
            }
        });

        SparseArray<ModifiedInfo> arrayModifiedInfo = null;
        pool.execute(future);
        try {
            arrayModifiedInfo = (SparseArray<ModifiedInfo>)future.get();  
        } catch (InterruptedException e) {
            future.cancel(true); 
            uiStatusCode.mStatus = 901;
        } catch (ExecutionException e) {  
            future.cancel(true);
            uiStatusCode.mStatus = 900;
        } finally {  
            pool.shutdown();  
        }
        return arrayModifiedInfo;
    }
    
    /**
     * Delegates with an empty tag, so the tag element is sent with no text.
     */
    public String logGetInfoWithStTime(Activity activity, String startTime, String endTime) {
        String tag = "";
        return logGetInfoWithStTime(activity, startTime, endTime, tag);
    }
    
    /**
     * A handler to perform loggetinfo action synchronously.
     * @param activity
     * @param startTime
     * @param endTime
     * @param tag
     * @return
     */
    public String logGetInfoWithStTime(Activity activity, String startTime, String endTime, String tag) {
    	// Requests log data between the two times, with an optional tag. It returns the reply's
    	// data text, or null for an empty reply, an unparsable document, a missing resultcode or a
    	// failed task.
    	String id = AccountManager.getInstance().getId();
    	
        String strXML = "";
        strXML += "<?xml version='1.0' encoding='utf-8'?>\n";
        strXML += "<loggetinfo>\n";
        strXML += "  <asusaccount>" + id + "</asusaccount>\n";
        strXML += "  <start_time>" + startTime + "</start_time>\n";
        strXML += "  <end_time>" + endTime + "</end_time>\n";
        strXML += "  <tag>" + tag + "</tag>\n";
        strXML += "</loggetinfo>\n";


        ExecutorService pool = Executors.newSingleThreadExecutor();  
        // FutureTask is a wrapper for Callable to make it Runnable
        FutureTask<String> future = new FutureTask<String>(new GatewayHttpSendRequest<String>(
                activity,
                "loggetinfo",
                strXML) {            
            protected String parseResponse(String strResponse, int iStatusCode) {
                if (strResponse.length() == 0) {
                    return null;
                }
                else {
                    NodeList doc = XmlParser.init(strResponse);
                    String strData = null;
                    String strValue = null;

                    if (doc == null)
                        return strData;

                    strValue = XmlParser.getNodeValues(doc, "loggetinfo", "resultcode");
                    if (strValue == null)
                        return strData;

                      strData = XmlParser.getNodeValues(doc, "loggetinfo", "data");
                    return strData;
                }
            }
        });
        pool.execute(future);
        
        String strData = null;  
        try {
            strData = (String)future.get();  
        } catch (InterruptedException e) {
            future.cancel(true);  
        } catch (ExecutionException e) {  
            future.cancel(true);  
        } finally {  
            pool.shutdown();  
        }  
        
        return strData;
    }

    /**
     * Uploads the user's photo with type 11 and item id 0.
     */
    public String uploadUserPhotoWait(Activity activity, String filePath) {
        int photoType = 11;
        int id = 0;

        return uploadPhotoWait(activity, photoType, id, filePath);
    }

    /**
     * Device photo: type 21 with the device id.
     */
    public String uploadDevicePhotoWait(Activity activity, String filePath, int deviceId) {
        int photoType = 21;
        
        return uploadPhotoWait(activity, photoType, deviceId, filePath);
    }

    /**
     * Place photo: type 31 with the place id.
     */
    public String uploadPlacePhotoWait(Activity activity, String filePath, int placeId) {
         int photoType = 31;
        
        return uploadPhotoWait(activity, photoType, placeId, filePath);
    }

    /**
     * Scene photo: type 32 with the scene id.
     */
    public String uploadScenePhotoWait(Activity activity, String filePath, int sceneId) {
        int photoType = 32;
       
       return uploadPhotoWait(activity, photoType, sceneId, filePath);
   }

    /**
     * 
     * @param activity
     * @param photoType
     * @param id, if uploadphoto is used with device/place/scene photo type
     *            then it's specified to object id (e.g., device id). Otherwise, it's specified to 0.
     * @param filePath
     * @return
     */
    private String uploadPhotoWait(Activity activity, int photoType, int id, String filePath) {

        // Runs GatewayUploadRequest on its own executor and returns the photoid from the reply. A
        // null from the upload and any task failure both become "", so an empty string is the only
        // failure signal.
        ExecutorService pool = Executors.newSingleThreadExecutor();
        FutureTask<String> future = new FutureTask<String>(new GatewayUploadRequest(activity, "uploadphoto", photoType, id, filePath));
        pool.execute(future);
        String strResult = "";

        try {
            strResult = future.get();
        } catch (InterruptedException e) {
            future.cancel(true);
        } catch (ExecutionException e) {
            future.cancel(true);
        } finally {
            pool.shutdown();
        }

        if (strResult == null) {
            strResult = "";
        }

        return strResult;
    }
    
    /**
     * 
     * @return an arraylist object.
     *         if any exception occurs, then it will return an empty arraylist object. Otherwise, return an arraylist object with photo sync information.
     */
    public ArrayList<SmartHomePhoto> getAllPhotoInfoWait(Activity activity) {       
    	// Lists photo ids with their modification times. A non-numeric or missing id or
    	// modifiedTime fails the whole task, so one bad entry empties the result; resultcode is
    	// not checked.
    	String id = AccountManager.getInstance().getId();
        
        String strXML = "";
        strXML += "<?xml version='1.0' encoding='utf-8'?>\n";
        strXML += "<uploadphotogetinfo>\n";
        strXML += "  <asusaccount>" + id + "</asusaccount>\n";
        strXML += "</uploadphotogetinfo>\n";
        
        ExecutorService pool = Executors.newSingleThreadExecutor();
        // FutureTask is a wrapper for Callable to make it Runnable
        FutureTask<ArrayList<SmartHomePhoto>> future = new FutureTask<ArrayList<SmartHomePhoto>>(new GatewayHttpSendRequest<ArrayList<SmartHomePhoto>>(
                activity,
                "uploadphotogetinfo",
                strXML) {

            protected ArrayList<SmartHomePhoto> parseResponse(String strResponse, int iStatusCode) {
                ArrayList<SmartHomePhoto> arrphotoInfo = new ArrayList<SmartHomePhoto>();
                
                if (strResponse.length() == 0)
                    return arrphotoInfo;

                NodeList doc = XmlParser.init(strResponse);
                
                String strValue = XmlParser.getNodeValues(doc, 
                                                          "uploadphotogetinfo", 
                                                          "resultcode");

                // Walks the info children of uploadphotogetinfo; each must have a numeric id and
                // modifiedTime.
                for (Node node : XmlParser.getNodeList(XmlParser.getNode(doc, "uploadphotogetinfo"),
                                                       "info")) {
                    String id = XmlParser.getNodeValue("id", node);
                    String modifiedDateStr = XmlParser.getNodeValue("modifiedTime", node);

                    // id is parsed as an int and modifiedTime as a long; either one failing loses
                    // the whole list, not just this entry.
                    SmartHomePhoto photoInfo = new SmartHomePhoto(Integer.parseInt(id), Long.parseLong(modifiedDateStr));
                    arrphotoInfo.add(photoInfo);
                }
                return arrphotoInfo;
            }
        });

        ArrayList<SmartHomePhoto> arrphotoInfo = new ArrayList<SmartHomePhoto>();

        pool.execute(future);
        try {
            arrphotoInfo = future.get();
        } catch (InterruptedException e) {
            future.cancel(true);
        } catch (ExecutionException e) {
            future.cancel(true);
        } finally {
            pool.shutdown();
        }
        
        return arrphotoInfo;
    }
    
    /**
     * StatusCode variant: a non-1 status gives an empty list with that status recorded, while a
     * task failure gives null with 900, or 901 after an interrupt.
     */
    public ArrayList<SmartHomePhoto> getAllPhotoInfoWait(Activity activity, StatusCode uiStatusCode) {       
        String id = AccountManager.getInstance().getId();
        
        String strXML = "";
        strXML += "<?xml version='1.0' encoding='utf-8'?>\n";
        strXML += "<uploadphotogetinfo>\n";
        strXML += "  <asusaccount>" + id + "</asusaccount>\n";
        strXML += "</uploadphotogetinfo>\n";
        
        ExecutorService pool = Executors.newSingleThreadExecutor();
        // FutureTask is a wrapper for Callable to make it Runnable
        FutureTask<ArrayList<SmartHomePhoto>> future = new FutureTask<ArrayList<SmartHomePhoto>>(new GatewayHttpSendRequest<ArrayList<SmartHomePhoto>>(
                activity,
                "uploadphotogetinfo",
                strXML) {

            protected ArrayList<SmartHomePhoto> parseResponse(String strResponse, int iStatusCode) {
                ArrayList<SmartHomePhoto> arrphotoInfo = new ArrayList<SmartHomePhoto>();
                
                uiStatusCode.mStatus = iStatusCode;
                if (iStatusCode != 1)
                	return arrphotoInfo;
                
                NodeList doc = XmlParser.init(strResponse);
                
                String strValue = XmlParser.getNodeValues(doc, 
                                                          "uploadphotogetinfo", 
                                                          "resultcode");

                for (Node node : XmlParser.getNodeList(XmlParser.getNode(doc, "uploadphotogetinfo"),
                                                       "info")) {
                    String id = XmlParser.getNodeValue("id", node);
                    String modifiedDateStr = XmlParser.getNodeValue("modifiedTime", node);

                    SmartHomePhoto photoInfo = new SmartHomePhoto(Integer.parseInt(id), Long.parseLong(modifiedDateStr));
                    arrphotoInfo.add(photoInfo);
                }
                return arrphotoInfo;
            }
        });

        ArrayList<SmartHomePhoto> arrphotoInfo = null;

        pool.execute(future);
        try {
            arrphotoInfo = future.get();
        } catch (InterruptedException e) {
            future.cancel(true);
            uiStatusCode.mStatus = 901;
        } catch (ExecutionException e) {
            future.cancel(true);
            uiStatusCode.mStatus = 900;
        } finally {
            pool.shutdown();
        }
        
        return arrphotoInfo;
    }
    
    /**
     * Downloads one photo to filePath; it returns true only when the download loop ended with
     * status 1.
     */
    public boolean downloadPhotoWait(Activity activity, String filePath, long photoId) {

        ExecutorService pool = Executors.newSingleThreadExecutor();

        FutureTask<Boolean> future = new FutureTask<Boolean>(new GatewayDownloadRequest<Boolean>(activity,
                                                                                               "downloadphoto",
                                                                                               photoId, 
                                                                                               filePath) {
            protected Boolean parseResponse(int iStatusCode) {
                boolean status = false;

                if (iStatusCode == 1)
                    status = true;

                return status;
            }
        });

        pool.execute(future);

        Boolean status = false;
        try {
            status = future.get();
        } catch (InterruptedException e) {
            future.cancel(true);
        } catch (ExecutionException e) {
            future.cancel(true);
        } finally {
            pool.shutdown();
        }

        if (status == null) {
            status = false;
        }

        return status;
    }
    
    /**
     * Also records the status: a task failure writes 1000 and an interrupt 1001, the
     * photo-specific codes, and the method returns false.
     */
    public boolean downloadPhotoWait(Activity activity, String filePath, long photoId, final StatusCode uiStatusCode) {

        ExecutorService pool = Executors.newSingleThreadExecutor();

        FutureTask<Boolean> future = new FutureTask<Boolean>(new GatewayDownloadRequest<Boolean>(activity,
                                                                                               "downloadphoto",
                                                                                               photoId, 
                                                                                               filePath) {
            protected Boolean parseResponse(int iStatusCode) {
                boolean status = false;
                uiStatusCode.mStatus = iStatusCode;
                if (iStatusCode == 1)
                    status = true;

                return status;
            }
        });

        pool.execute(future);

        Boolean status = false;
        try {
            status = future.get();
        } catch (InterruptedException e) {
            uiStatusCode.mStatus = 1001;
            future.cancel(true);
        } catch (ExecutionException e) {
            uiStatusCode.mStatus = 1000;
            future.cancel(true);
        } finally {
            pool.shutdown();
        }

        if (status == null) {
            status = false;
        }

        return status;
    }

    /**
     * Listener given to each connector. It posts a short toast with the exception message on the
     * current activity's UI thread, or a fixed success text when the exception is null; nothing is
     * shown when AccountManager has no activity.
     */
    private void initOnSendRequestExceptionListener() {
        mOnSendRequestExceptionListener = 
                new OnSendRequestExceptionListener() {
                    @Override
                    public void onException(final Exception e) {
                        final Activity activity = AccountManager.getInstance().getActivity();
                        if ( activity != null ) {
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if ( e != null )
                                        Toast.makeText(activity, e.getMessage(), Toast.LENGTH_SHORT).show();
                                    else
                                        Toast.makeText(activity, "Send Successfully", Toast.LENGTH_SHORT).show();
                                }
                            });
                        }
                    }
        };
    }

    /**
     * Callable for photo downloads. It runs DownloadFileAndRetry, which checks checkDatabaseValid
     * first, and hands only the final status code to parseResponse.
     */
    private abstract class GatewayDownloadRequest<V> implements Callable<V> {
        private Activity mActivity;
        private long mPhotoId;
        private String mFilePath;
        private String mCmd;

        GatewayDownloadRequest(Activity activity, String cmd, long photoId, String filePath) {
            mActivity = activity;
            mPhotoId = photoId;
            mFilePath = filePath;
            mCmd = cmd;
        }

        @Override
        public V call() throws Exception {
            final SyncToken token = new SyncToken();
            token.bRetry = false;
            SendXmlResponse rsp = DownloadFileAndRetry( 
                    mActivity,
                    mCmd,
                    mPhotoId,
                    mFilePath
                    ); 

            // Only the status is passed on; the downloaded data goes to the file path, not to
            // parseResponse.
            return parseResponse(rsp.statusCode);
        }

        protected abstract V parseResponse(int iStaticCode);
    }
    

   /**
    * Puts the checkDatabaseValid gate in front of doSendXmlAndRetry; when the gate refuses, the
    * result keeps its defaults of way Cancel, status 0 and an empty body. GatewayHttpSendRequest
    * and the disconnect sender come through here.
    */
   public SendXmlResponse sendXmlAndRetry(Activity activity, String strURL, String strXML) {
        SendXmlResponse rs = new SendXmlResponse();

        if (!checkDatabaseValid(activity)) {
            rs.way = GatewayConnector.FailureHandleWay.Cancel;
            return rs;
        }

        return doSendXmlAndRetry(activity, strURL, strXML);
    }

    /**
     * Sends one XML command, making up to maxRetryCount attempts with no pause between them.
     * Status 1 returns at once with the body. Otherwise the connector's handleFailure picks a way,
     * and anything other than Retry returns immediately with that way and the last status. Example
     * with maxRetryCount 3: three Retry verdicts in a row end with way Restart and status 700.
     * With 0 or 1, the do-while still makes exactly one attempt.
     */
    public SendXmlResponse doSendXmlAndRetry(Activity activity, String strURL, String strXML) {
        SendXmlResponse returnValue = new SendXmlResponse();
        GatewayConnector.AsyncHttpResult result = null;
        int retryCount = 0;
        do {
            try {
                // Both timeouts are read from mConnectionParams on every attempt, so changes to
                // those parameters apply from the next attempt on.
                result = mConnector.SendXMLDirect(activity, strURL, strXML, mConnectionParams.connectionTimeout, mConnectionParams.soTimeout);
            } catch (Exception e) {
            }
            // The status is copied before the success test, so a non-Retry failure reports the
            // connector's own last code.
            returnValue.statusCode = result.statusCode;
            if (result.statusCode == 1) {
                returnValue.way = GatewayConnector.FailureHandleWay.OK;
                returnValue.response = result.responseBody;
                return returnValue;
            }

            // handleFailure sees the exception from this attempt, and its verdict alone decides
            // whether to retry.
            returnValue.way = mConnector.handleFailure(activity, result.exception);
            if (returnValue.way != GatewayConnector.FailureHandleWay.Retry) {
                return returnValue;
            } else {
                ++retryCount;
            }
        } while (retryCount < mConnectionParams.maxRetryCount);

        returnValue.way = GatewayConnector.FailureHandleWay.Restart;
        returnValue.statusCode = 700;
        return returnValue;
    }

    /**
     * Photo download with the same verdict logic as doSendXmlAndRetry, plus a one-second sleep
     * between attempts. Example with maxRetryCount 3: three attempts separated by two sleeps, then
     * way Restart and status 700. An interrupt during a sleep restores the thread's interrupt flag
     * and stops the loop with way Cancel.
     */
    public SendXmlResponse DownloadFileAndRetry(Activity activity, String strURL, long photo_id,String catchpath) {
        SendXmlResponse rs = new SendXmlResponse();

        if (!checkDatabaseValid(activity)) {
            rs.way = GatewayConnector.FailureHandleWay.Cancel;
            return rs;
        }

        GatewayConnector.AsyncHttpFileResult result = null;
        int c = 0;
        while (true) {
            try {
                result = mConnector.DownloadFileDirect(activity, strURL, photo_id,catchpath);
            } catch (Exception e) {
            }

            boolean isOK = (result.statusCode == 1) ? true : false;

            rs.statusCode = result.statusCode;

            if (isOK) {
                rs.way = GatewayConnector.FailureHandleWay.OK;
                break;
            }

            rs.way = mConnector.handleFailure(activity, result.exception);
            if (rs.way != GatewayConnector.FailureHandleWay.Retry) {
                break;
            }

            ++c;
            // The count is checked before sleeping, so the last failed attempt does not wait
            // another second.
            if (c >= mConnectionParams.maxRetryCount) {
                rs.way = GatewayConnector.FailureHandleWay.Restart;
                // Exhaustion sets statusCode to the retry-failure code, so it cannot be taken
                // for success.
                rs.statusCode = GATEWAYPROXY_STATUSCODE_RETRY_FAIL;
                break;
            }

            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                rs.way = GatewayConnector.FailureHandleWay.Cancel;
                break;
            }
        } ;

        return rs;
    }

    /**
     * Photo upload loop. Here success means no exception and a status code below 300, unlike the
     * status-1 test in the other loops. A non-Retry verdict returns at once. Exhausting
     * maxRetryCount sets way Restart, but this loop never writes statusCode, so it stays at its
     * default 0. Sleeps and interrupts behave as in DownloadFileAndRetry.
     */
    public SendXmlResponse UploadFileAndRetry(Activity activity,
          String strURL, int photo_id,int CId,String catchpath ) {
        SendXmlResponse rs = new SendXmlResponse();
        if (!checkDatabaseValid(activity)) {
            rs.way = GatewayConnector.FailureHandleWay.Cancel;
            return rs;
        }

        GatewayConnector.AsyncHttpResult result = null;
        int c = 0;
        do {
            try {
                result = mConnector.UploadFileDirect(activity, strURL, photo_id,CId,catchpath);
            } catch (Exception e) {
            }
            boolean isOK = ((result.exception == null) && (result.statusCode < 300)) ? true : false;
            if (isOK) {
                rs.way = GatewayConnector.FailureHandleWay.OK;
                rs.response = result.responseBody;
                break;
            } else {
                rs.way = mConnector.handleFailure(activity, result.exception);
                if (rs.way != GatewayConnector.FailureHandleWay.Retry) {
                    return rs;
                } else {
                    ++c;
                    if (c >= mConnectionParams.maxRetryCount) {
                        rs.way = GatewayConnector.FailureHandleWay.Restart;
                        break;
                    }

                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        Thread.currentThread().interrupt();
                        rs.way = GatewayConnector.FailureHandleWay.Cancel;
                        break;
                    }
                }
            }
        } while (true);

        return rs;
    }

    /**
     * Decides what happens after a failed send for GatewayHttpSendRequestForDisconnect and runs on
     * the UI thread. With popReconnectDialog on, ResetWifi and ResetInternet show a settings
     * dialog and Restart shows a retry dialog, whose buttons later set bRetry and notify. Every
     * other case, including those three with dialogs off, wakes the waiter at once with bRetry
     * false.
     */
    private void handleConnectError(final Activity activity, final GatewayConnector.FailureHandleWay way, final SyncToken token) {
        if ((way == GatewayConnector.FailureHandleWay.ResetWifi) && mConnectionParams.popReconnectDialog) {
            disconnectDialog(activity, activity.getString(R.string.wifi_disconnected_and_setup), token);
        } else if ((way == GatewayConnector.FailureHandleWay.ResetInternet) && mConnectionParams.popReconnectDialog) {
            disconnectDialog(activity, activity.getString(R.string.internet_disconnected_and_setup), token);
        } else if ((way == GatewayConnector.FailureHandleWay.Restart) && mConnectionParams.popReconnectDialog) {
            connectRetryDialogDialog(activity, activity.getString(R.string.connect_retry), token);
        } else if (way == GatewayConnector.FailureHandleWay.Cancel) {
            // Cancel, OK and any other way all wake the waiter with bRetry false, so the sender
            // stops and returns null.
            synchronized (token) {
                token.bRetry = false;
                token.notify();
            }
        } else if (way == GatewayConnector.FailureHandleWay.OK) {
            synchronized (token) {
                token.bRetry = false;
                token.notify();
            }
        } else {
            synchronized (token) {
                token.bRetry = false;
                token.notify();
            }
        }
    }

    /**
     * Checked by sendXmlAndRetry, DownloadFileAndRetry and UploadFileAndRetry before any send; a
     * false result makes them return way Cancel without contacting the gateway.
     */
    public synchronized boolean checkDatabaseValid(final Activity activity) {
        return true;
    }

    /**
     * Shows a Retry/Cancel dialog. If another dialog is already up (mflag 1), it answers this
     * waiter with no retry, clears the flag and returns. Retry resets the connector on a
     * background thread before waking the waiter with bRetry true, so the next send uses the reset
     * connector; Cancel wakes it with bRetry false.
     */
    private void connectRetryDialogDialog(final Activity activity, String message, final SyncToken token) {
        if (activity == null)
            return;

        if (mflag.get()==1) {
            synchronized (token) {
                token.bRetry = false;
                token.notify();
            }
            mflag.set(0);
            return;
        }

        JsCustomDialog.Builder builder = new JsCustomDialog.Builder(activity);
        builder.setMessage(message);
        builder.setPositiveButton(R.string.Retry, new android.content.DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Thread t = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // Runs on a new thread, so the UI thread does not wait for reset or for
                        // the token lock; the waiter is woken only after reset returns.
                        mConnector.reset();

                        synchronized (token) {
                            token.bRetry = true;
                            token.notify();
                        }

                        mflag.set(0);
                    }
                });

                t.start();
            }
        });
        builder.setNegativeButton(R.string.Cancel, new android.content.DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                Thread t = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        synchronized (token) {
                            token.bRetry = false;
                            token.notify();
                        }

                        mflag.set(0);

                    }
                });

                t.start();
            }
        });
        builder.create().show();
        // The flag is set once the dialog is shown, so until a button is pressed, further failures
        // are answered without another dialog.
        mflag.set(1);
    }

    /**
     * Same flag handling as connectRetryDialogDialog. OK starts the system settings screen and
     * wakes the waiter with bRetry true at once, so the retry begins right away rather than when
     * the user leaves settings; Cancel wakes it with bRetry false.
     */
    private void disconnectDialog(final Activity activity, String message, final SyncToken token) {
        if (activity == null) {
            return;
        }
        if (mflag.get()==1) {
            synchronized (token) {
                token.bRetry = false;
                token.notify();
            }
            mflag.set(0);
            return;
        }

        JsCustomDialog.Builder builder = new JsCustomDialog.Builder(activity);
        builder.setMessage(message);
        builder.setPositiveButton(R.string.OK, new android.content.DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                Intent i = new Intent("android.settings.SETTINGS");
                activity.startActivity(i);

                synchronized (token) {
                    token.bRetry = true;
                    token.notify();
                }
                mflag.set(0);
            }

        });
        builder.setNegativeButton(R.string.Cancel, new android.content.DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                synchronized (token) {
                    token.bRetry = false;
                    token.notify();
                }
                mflag.set(0);
            }
        });

        builder.create().show();
        mflag.set(1);
    }

    /**
     * Monitor and flag shared by a waiting sender and the dialog code; after notify, bRetry tells
     * GatewayHttpSendRequestForDisconnect whether to send again.
     */
    private class SyncToken {
        public boolean bRetry = false;
    }
    
    /**
     * Result of one retry loop. The defaults describe a request that never ran: an empty body,
     * status 0 (GATEWAYPROXY_STATUSCODE_HTTP_FAILED) and way Cancel. The parseResponse overrides
     * rely on the empty body meaning failure.
     */
    class SendXmlResponse {
        String response = "";
        int statusCode = 0;
        GatewayConnector.FailureHandleWay way = GatewayConnector.FailureHandleWay.Cancel;
    }

    /**
     * Forwards the Wi-Fi identity to the connector; ignored when no connector is installed.
     */
    public void notifyWifiConnective(String conneciveBssid, String connectedSsid) {
        if(mConnector!= null)
            mConnector.notifyWifiConnective(conneciveBssid, connectedSsid);
    }

    /**
     * Synchronous single-attempt uuid lookup on the calling thread: the timeouts 6000 and 15000 go
     * straight to SendXMLDirect, with no retry or dialog. It returns the uuid only when resultcode
     * is "0"; a thrown exception, an exception in the result, a status of 300 or more, or an empty
     * body all give null.
     */
    public String getUuidDirect(Activity activity, String asusaccount) {
        String xml_str = "";
        xml_str = "<?xml version='1.0' encoding='utf-8'?>\n";
        xml_str += "<settinggetinfo>\n";
        // account text is escaped so it cannot break the XML request
        xml_str += "  <asusaccount>" + (asusaccount == null ? null : TextUtils.htmlEncode(asusaccount)) + "</asusaccount>\n";
        xml_str += "</settinggetinfo>";
        Log.v("GatewayProxy", "strXML=" + xml_str);

        GatewayConnector.AsyncHttpResult result = null;
        try {
            result = mConnector.SendXMLDirect(activity,
                    "settinggetinfo",
                    xml_str, 6000, 15000);
        }
        catch(Exception e) {
            return null;
        }

        if ((result.exception != null) || (result.statusCode >= 300)) {
            return null;
        }

        String bodyRaw = result.responseBody;
        if (bodyRaw.length() == 0) {
            return null;
        }

        NodeList nodeList = XmlParser.init(bodyRaw);
        String resultcode = XmlParser.getNodeValues(nodeList,
                "settinggetinfo",
                "resultcode");

        String strUUID = XmlParser.getNodeValues(nodeList,
                "settinggetinfo",
                "uuid");

        String strBoxDisplayName = XmlParser.getNodeValues(nodeList,
                "settinggetinfo",
                "boxdisplayname");

        String strBoxBuildNumber = XmlParser.getNodeValues(nodeList,
                "settinggetinfo",
                "boxbuildnumber");

        if (resultcode.equals("0")) {
            return strUUID;
        } else {
            return null;
        }
    }

    /**
     * Same lookup through the retrying sender without the validity gate, on a worker thread. It
     * returns the uuid from the parsed BoxInfo whatever its resultcode, and null for an empty
     * reply or a failed task.
     */
    public String getUuidWait(Activity activity, String asusaccount) {
        String xml_str = "";
        xml_str = "<?xml version='1.0' encoding='utf-8'?>\n";
        xml_str += "<settinggetinfo>\n";
        // account text is escaped so it cannot break the XML request
        xml_str += "  <asusaccount>" + (asusaccount == null ? null : TextUtils.htmlEncode(asusaccount)) + "</asusaccount>\n";
        xml_str += "</settinggetinfo>";
        Log.v("GatewayProxy", "strXML=" + xml_str);

        ExecutorService exe = Executors.newSingleThreadExecutor();
        GatewayHttpSendRequestWithoutValidCheck<BoxInfo> sender =
                new GatewayHttpSendRequestWithoutValidCheck<BoxInfo>(activity,
                        "settinggetinfo", xml_str) {
                    @Override
                    protected BoxInfo parseResponse(String body, int statusCode) {

                        // statusCode will be cared in retry
                        String bodyRaw = body;
                        if (bodyRaw.length() == 0) {
                            return null;
                        }

                        NodeList nodeList = XmlParser.init(bodyRaw);
                        String resultcode = XmlParser.getNodeValues(nodeList, "settinggetinfo", "resultcode");

                        String strUUID = XmlParser.getNodeValues(nodeList, "settinggetinfo", "uuid");
                        String strBoxDisplayName = XmlParser.getNodeValues(nodeList, "settinggetinfo", "boxdisplayname");
                        String strBoxBuildNumber = XmlParser.getNodeValues(nodeList, "settinggetinfo", "boxbuildnumber");
                        String strBoxLightStatus = XmlParser.getNodeValues(nodeList, "settinggetinfo", "boxlightstatus");

                        String strAppMinVer = XmlParser.getNodeValues(nodeList, "settinggetinfo", "appminver");
                        String strGatewayMinVer = XmlParser.getNodeValues(nodeList, "settinggetinfo", "gatewayminver");

                        BoxInfo box = new BoxInfo();
                        box.UUID = strUUID;
                        box.BoxDisplayName = strBoxDisplayName;
                        box.BoxBuildNumber = strBoxBuildNumber;

                        box.AppMinVer = strAppMinVer;
                        box.GatewayMinVer = strGatewayMinVer;
                        // A missing boxlightstatus throws here, so getUuidWait returns null even
                        // when a uuid was present.
                        box.LedBlueStatus = strBoxLightStatus.equals("1");

                        return box;
                    }
                };

        String uuid = null;
        FutureTask<BoxInfo> task = new FutureTask<BoxInfo>(sender);
        exe.execute(task);
        try {
            BoxInfo box = task.get();
            uuid = (box != null) ? box.UUID : null;
        } catch (InterruptedException e) {
            task.cancel(true);
        } catch (ExecutionException e) {
            task.cancel(true);
        } finally {
            exe.shutdown();
        }

        return uuid;
    }
    /**
     * Free Connector
     */
    public void freeConnector() {
        // Frees and clears the connector on a new thread, so this method returns before either
        // happens; a request made right after the call may still see the old connector.
        new Thread() {
            public void run() {
                if (mConnector != null) {
                    mConnector.free();
                }
                mConnector = null;
            }
        }.start();
    }

    /**
     * Callable for photo uploads. It runs UploadFileAndRetry with the type in its photo_id
     * position and the item id in its CId position, and returns the photoid from the reply only
     * when the loop ended with way OK, otherwise null.
     */
    private class GatewayUploadRequest implements Callable<String> {

        private Activity mActivity;
        private String mCmd, mFilePath;
        private int mType;
        private int mItemId;

        GatewayUploadRequest(Activity activity, String cmd, int type, int itemid, String filepath) {
            mActivity = activity;
            mCmd = cmd;
            mType = type;
            mItemId = itemid;
            mFilePath = filepath;
        }

        @Override
        public String call() throws Exception {
            SyncToken t = new SyncToken();
            t.bRetry = false;

            boolean bSuccess = false;
            SendXmlResponse rs = UploadFileAndRetry(mActivity, mCmd, mType, mItemId, mFilePath);
            bSuccess = (rs.way == GatewayConnector.FailureHandleWay.OK) ? true : false;
            return (bSuccess) ? parseResponse(rs.response) : null;
        }

        protected String parseResponse(String value) {
            String bodyRaw = value;
            // An empty body gives "", and a reply without a photoid gives null, which
            // uploadPhotoWait also turns into "".
            if (bodyRaw.length() == 0) {
                return "";
            }

            NodeList nodeList = XmlParser.init(bodyRaw);
            String resultcode = XmlParser.getNodeValues(nodeList, "uploadphoto", "resultcode");
            String photoid = XmlParser.getNodeValues(nodeList, "uploadphoto", "photoid");

            return photoid;
        }
    }

    /**
     * Can not do this in UI thread
     */
    private abstract class GatewayHttpSendRequestForDisconnect<V> implements Callable<V> {

        /**
         * Sender that involves the user after a failure. After each failed sendXmlAndRetry it asks
         * handleConnectError on the UI thread and waits on a SyncToken; bRetry true sends again,
         * and false ends the call with null.
         */
        protected Activity mActivity;
        protected String mUrl, mCmd;

        GatewayHttpSendRequestForDisconnect(Activity activity, String url, String cmd) {
            mActivity = activity;
            mUrl = url;
            mCmd = cmd;
        }

        @Override
        public V call() throws Exception {
            final SyncToken t = new SyncToken();
            t.bRetry = false;

            do {
                final SendXmlResponse rs = sendXmlAndRetry(mActivity, mUrl, mCmd);
                boolean bSuccess = (rs.way == GatewayConnector.FailureHandleWay.OK) ? true : false;
                if(bSuccess) {
                    return parseResponse(rs.response);
                } else {
                    // The token's lock is taken before posting to the UI thread and is released
                    // only by wait(), so the UI code's synchronized notify cannot run before this
                    // thread is waiting, and the wake-up cannot be lost.
                    synchronized(t) {
                        mActivity.runOnUiThread(new Runnable() {
                            public void run() {
                                handleConnectError(mActivity, rs.way, t);
                            }
                        });
                        t.wait();
                    }
                }
            } while(t.bRetry == true);

            // Reached when a retry was declined or no dialog offered one; the caller sees null.
            return null;
        }

        protected abstract V parseResponse(String value);
    }


    /**
     * Runs one raw command on a new thread and reports the result through m_cbGatewayConnector;
     * this method returns immediately.
     */
    public void doGatewayActionWithCallback(final Activity activity,GatewayInfo gwInfo,GatewayActionInfo actionInfo){
          new GatewayActionThread(activity,gwInfo,actionInfo.getCmd(),actionInfo.getPayload()).start();
    }

    /**
     * Thread that posts a command's payload over its own HttpURLConnection from
     * GatewayHttpConnection instead of the connector's retry loops, then passes the result text to
     * the callback on this same thread, not on the UI thread.
     */
    public class GatewayActionThread extends Thread{

        private Activity m_activity=null;
        private GatewayInfo m_gwInfo=null;
        private String m_strCmd=null;
        private String m_strPayload=null;

        GatewayActionThread(Activity gatewayactivity,GatewayInfo gatewayinfo,String strCmd,String strPayload){
            m_activity=gatewayactivity;
            m_gwInfo=gatewayinfo;
            m_strCmd=strCmd;
            m_strPayload=strPayload;
        }

        public void run(){
            String Result= doIRSendXMLDirect(m_activity,m_gwInfo, m_strCmd,m_strPayload);
            // The callback receives the action name together with the result text, whichever of
            // the three result forms it is.
            m_cbGatewayConnector.onActionDone(m_strCmd,Result);
        }

       /**
        * Posts strCMD as UTF-8 XML to a URL built from the fixed prefix, the gateway ip, the fixed
        * port, /smarthome/ and the action. It returns the body for HTTP 200, a text naming the
        * code for any other status, or the IOException message, so callers cannot tell these apart
        * by type.
        */
       public String doIRSendXMLDirect(Activity activity,GatewayInfo gwInfo,String strAction,String strCMD) {
              String strAllPath=HG100Define.HTTP_URL_BEGIN + gwInfo.ip + ":" + HG100Define.HTTP_SERVER_TUTK_PORT + "/smarthome/" + strAction;
              String strLog="URL="+strAllPath+"   \rPayload="+strCMD;

               String Result="";

               HttpURLConnection urlConnection=null;


               try {
                       urlConnection=  GatewayHttpConnection.openConnection(activity,strAllPath);
                       // 30000 ms connect and read timeouts, independent of mConnectionParams.
                       urlConnection.setConnectTimeout(30000);
                       urlConnection.setReadTimeout(30000);
                       urlConnection.setRequestProperty("Content-Type", "text/xml");
                       urlConnection.setRequestProperty("Charset", "utf-8");
                       urlConnection.setRequestMethod("POST");
                       urlConnection.setUseCaches(false);
                       urlConnection.setDoOutput(true);
                       DataOutputStream out = new DataOutputStream(urlConnection.getOutputStream());
                       BufferedWriter writer = new BufferedWriter( new OutputStreamWriter(out, "UTF-8"));
                       writer.write(strCMD);
                       writer.close();
                       out.flush();
                       out.close();
                       int iStatusCode=urlConnection.getResponseCode();
                       if (iStatusCode==HttpURLConnection.HTTP_OK){
                           InputStream inStream = urlConnection.getInputStream();
                           BufferedReader in = new BufferedReader(new InputStreamReader(inStream));
                           StringBuilder body = new StringBuilder();
                           String line;
                           // readLine drops line breaks, so a body made of the lines "a" and "b"
                           // comes back as "ab".
                           while ((line = in.readLine()) != null) {
                               body.append(line);
                           }
                           Result = body.toString();
                           in.close();
                       } else{
                           // A non-200 status is reported as text, not as an exception.
                           Result="urlConnection.getResponseCode() = " + iStatusCode;
                       }
               }catch (IOException e) {
                       // The IOException message can be null, in which case Result becomes null.
                       Result=e.getMessage();
               }finally{
                   if (urlConnection!=null){
                       urlConnection.disconnect();
                   }
               }
               return Result;
           }

    }

}
