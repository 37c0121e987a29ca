package com.teltario.zhenaudi.gateway;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import com.teltario.zhenaudi.R;
import com.teltario.zhenaudi.common.BoxInfo;
import com.teltario.zhenaudi.common.HG100Define;
import com.teltario.zhenaudi.common.XmlParser;
import com.teltario.zhenaudi.dialog.JsCustomDialog;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.FutureTask;
import java.util.concurrent.atomic.AtomicInteger;
import org.w3c.dom.NodeList;

public class GatewayProxy {
    private GatewayConnector mConnector;
    private GatewayConnectionParams mConnectionParams = new GatewayConnectionParams();
    private AtomicInteger mflag= new AtomicInteger();

    public IGatewayConnectorCallback m_cbGatewayConnector=null;

   public SendXmlResponse sendXmlAndRetry(Activity activity, String strURL, String strXML) {
        SendXmlResponse rs = new SendXmlResponse();

        if (!checkDatabaseValid(activity)) {
            rs.way = GatewayConnector.FailureHandleWay.Cancel;
            return rs;
        }

        return doSendXmlAndRetry(activity, strURL, strXML);
    }

    public SendXmlResponse doSendXmlAndRetry(Activity activity, String strURL, String strXML) {
        SendXmlResponse returnValue = new SendXmlResponse();
        GatewayConnector.AsyncHttpResult result = null;
        int retryCount = 0;
        // The do-while always makes at least one attempt, even with maxRetryCount at 0 or below.
        // Attempts follow each other without a pause.
        do {
            try {
                result = mConnector.SendXMLDirect(activity, strURL, strXML, mConnectionParams.connectionTimeout, mConnectionParams.soTimeout);
            } catch (Exception e) {
            }
            returnValue.statusCode = result.statusCode;
            // Status 1 is the connector's success code here, not an HTTP status.
            if (result.statusCode == 1) {
                returnValue.way = GatewayConnector.FailureHandleWay.OK;
                returnValue.response = result.responseBody;
                return returnValue;
            }

            returnValue.way = mConnector.handleFailure(activity, result.exception);
            if (returnValue.way != GatewayConnector.FailureHandleWay.Retry) {
                return returnValue;
            } else {
                ++retryCount;
            }
        } while (retryCount < mConnectionParams.maxRetryCount);

        // Reached only after maxRetryCount attempts in a row all came back Retry; 700 marks that
        // outcome for callers that read statusCode.
        returnValue.way = GatewayConnector.FailureHandleWay.Restart;
        returnValue.statusCode = 700;
        return returnValue;
    }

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
            // With maxRetryCount 3 there are at most three downloads, with a one-second pause
            // after the first two failures.
            if (c >= mConnectionParams.maxRetryCount) {
                rs.way = GatewayConnector.FailureHandleWay.Restart;
                // Exhaustion also sets statusCode to 1, the same value as success, so only way
                // tells the two apart here.
                rs.statusCode = 1;
                break;
            }

            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        } ;

        return rs;
    }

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
            // Upload success is judged differently from send and download: no exception and an
            // HTTP-style status below 300.
            boolean isOK = ((result.exception == null) && (result.statusCode < 300)) ? true : false;
            if (isOK) {
                rs.way = GatewayConnector.FailureHandleWay.OK;
                rs.response = result.responseBody;
                break;
            } else {
                rs.way = mConnector.handleFailure(activity, result.exception);
                if (rs.way != GatewayConnector.FailureHandleWay.Retry) {
                    // A non-retry failure returns at once with an empty response; exhaustion
                    // breaks with Restart and also leaves the response empty.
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
                        e.printStackTrace();
                    }
                }
            }
        } while (true);

        return rs;
    }

    /**
     * A dialog is shown only for ResetWifi, ResetInternet and Restart when popReconnectDialog is
     * set. With the flag off those ways fall to the last branch, which, like Cancel and OK,
     * releases the waiter with no retry.
     */
    private void handleConnectError(final Activity activity, final GatewayConnector.FailureHandleWay way, final SyncToken token) {
        if ((way == GatewayConnector.FailureHandleWay.ResetWifi) && mConnectionParams.popReconnectDialog) {
            disconnectDialog(activity, activity.getString(R.string.wifi_disconnected_and_setup), token);
        } else if ((way == GatewayConnector.FailureHandleWay.ResetInternet) && mConnectionParams.popReconnectDialog) {
            disconnectDialog(activity, activity.getString(R.string.internet_disconnected_and_setup), token);
        } else if ((way == GatewayConnector.FailureHandleWay.Restart) && mConnectionParams.popReconnectDialog) {
            connectRetryDialogDialog(activity, activity.getString(R.string.connect_retry), token);
        } else if (way == GatewayConnector.FailureHandleWay.Cancel) {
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

    public synchronized boolean checkDatabaseValid(final Activity activity) {
        return true;
    }

    private void connectRetryDialogDialog(final Activity activity, String message, final SyncToken token) {
        if (activity == null)
            return;

        // A flag of 1 means a reconnect dialog is already showing. A second failure arriving then
        // does not open another one: its waiter is released with no retry and the flag is cleared.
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
                        // The connector is reset before the waiter is woken, so the retried
                        // request runs on a reset connector.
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
        // The flag is raised only after show(), and the button handlers clear it, so it stays 1
        // exactly while a dialog built here is waiting for the user.
        mflag.set(1);
    }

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
                // The OK button opens the system settings screen and asks the waiter to retry at
                // once; it does not wait for the user to return from settings.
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

    public static class StatusCode {
        public int mStatus;
        public StatusCode(int code) { mStatus = code; } ;
    }

    private class SyncToken {
        public boolean bRetry = false;
    }
    
    class SendXmlResponse {
        /**
         * Defaults match an early Cancel return: empty response, status 0, way Cancel. Parsers
         * that test length() rely on response being non-null.
         */
        String response = "";
        int statusCode = 0;
        GatewayConnector.FailureHandleWay way = GatewayConnector.FailureHandleWay.Cancel;
    }

    public void notifyWifiConnective(String conneciveBssid, String connectedSsid) {
        if(mConnector!= null)
            mConnector.notifyWifiConnective(conneciveBssid, connectedSsid);
    }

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

        // Null is returned for a thrown exception, an exception in the result, status 300 or more,
        // an empty body, or any resultcode other than "0".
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

        // Only the uuid is returned; the other fields parsed above do not reach the caller.
        if (resultcode.equals("0")) {
            return strUUID;
        } else {
            return null;
        }
    }

    /**
     * Can not do this in UI thread
     */
    private abstract class GatewayHttpSendRequestWithoutValidCheck<V> implements Callable<V> {

        private Activity mActivity;
        private String mUrl, mCmd;

        GatewayHttpSendRequestWithoutValidCheck(Activity activity, String url, String cmd) {
            mActivity = activity;
            mUrl = url;
            mCmd = cmd;
        }

        @Override
        public V call() throws Exception {
            SyncToken t = new SyncToken();
            t.bRetry = false;

            SendXmlResponse rs = doSendXmlAndRetry(mActivity, mUrl, mCmd);
            return parseResponse(rs.response, rs.statusCode);
        }

        protected abstract V parseResponse(String value, int statusCode) ;
    }

    public String getUuidWait(Activity activity, String asusaccount) {
        String xml_str = "";
        xml_str = "<?xml version='1.0' encoding='utf-8'?>\n";
        xml_str += "<settinggetinfo>\n";
        // account text is escaped so it cannot break the XML request
        xml_str += "  <asusaccount>" + (asusaccount == null ? null : TextUtils.htmlEncode(asusaccount)) + "</asusaccount>\n";
        xml_str += "</settinggetinfo>";
        Log.v("GatewayProxy", "strXML=" + xml_str);

        // The request runs on a single-thread executor and this method blocks in task.get() until
        // it ends, so it belongs off the UI thread.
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
                        // The light is reported on only when the text is exactly "1".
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
        // Freeing happens on a new thread, so this returns before free() has finished. Afterwards
        // mConnector is null, which notifyWifiConnective checks for.
        new Thread() {
            public void run() {
                if (mConnector != null) {
                    mConnector.free();
                }
                mConnector = null;
            }
        }.start();
    }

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
            // Any non-OK way gives null, an empty body gives "", and otherwise the photoid text,
            // which may itself be empty.
            return (bSuccess) ? parseResponse(rs.response) : null;
        }

        protected String parseResponse(String value) {
            String bodyRaw = value;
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
    private abstract class GatewayHttpSendRequest<V> implements Callable<V> {

        private Activity mActivity;
        private String mUrl, mCmd;

        GatewayHttpSendRequest(Activity activity, String url, String cmd) {
            mActivity = activity;
            mUrl = url;
            mCmd = cmd;
        }

        @Override
        public V call() throws Exception {
            SyncToken t = new SyncToken();
            t.bRetry = false;

            // Unlike the WithoutValidCheck variant, this goes through sendXmlAndRetry and so
            // through checkDatabaseValid first.
            SendXmlResponse rs = sendXmlAndRetry(mActivity, mUrl, mCmd);
            return parseResponse(rs.response, rs.statusCode);
        }

        protected abstract V parseResponse(String value, int statusCode) ;
    }

    /**
     * Download File
     */
    private abstract class GatewayDownloadRequest<V> implements Callable<V> {

        private Activity mActivity;
        private String  mFilePath,mCmd;
        private long mPhotoId;


        GatewayDownloadRequest(Activity activity, String cmd, long photoId, String filepath) {
            mActivity = activity;
            mPhotoId = photoId;
            mFilePath = filepath;
            mCmd = cmd;
        }

        @Override
        public V call() throws Exception {
            SyncToken t = new SyncToken();
            t.bRetry = false;

            SendXmlResponse rs = DownloadFileAndRetry(mActivity, mCmd, mPhotoId, mFilePath);
            // Only the final status code reaches the parser; the response body is not used.
            return parseResponse(rs.statusCode);
        }

        protected abstract V parseResponse(int statusCode) ;
    }

    /**
     * Can not do this in UI thread
     */
    private abstract class GatewayHttpSendRequestForDisconnect<V> implements Callable<V> {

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
                    synchronized(t) {
                        mActivity.runOnUiThread(new Runnable() {
                            public void run() {
                                handleConnectError(mActivity, rs.way, t);
                            }
                        });
                        // The monitor on t is held from before the UI post until wait() releases
                        // it, so the handler's synchronized notify cannot run first and be lost.
                        // Every path through handleConnectError must notify t, or this thread
                        // waits forever.
                        t.wait();
                    }
                }
            } while(t.bRetry == true);

            return null;
        }

        protected abstract V parseResponse(String value);
    }


    public void doGatewayActionWithCallback(final Activity activity,GatewayInfo gwInfo,GatewayActionInfo actionInfo){
          new GatewayActionThread(activity,gwInfo,actionInfo.getCmd(),actionInfo.getPayload()).start();
    }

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
            // The callback runs on this worker thread, not the UI thread, and must be set before
            // the thread starts.
            m_cbGatewayConnector.onActionDone(m_strCmd,Result);
        }

       public String doIRSendXMLDirect(Activity activity,GatewayInfo gwInfo,String strAction,String strCMD) {
              String strAllPath=HG100Define.HTTP_URL_BEGIN + gwInfo.ip + ":" + HG100Define.HTTP_SERVER_TUTK_PORT + "/smarthome/" + strAction;
              String strLog="URL="+strAllPath+"   \rPayload="+strCMD;

               String Result="";

               HttpURLConnection urlConnection=null;


               try {
                       urlConnection=  GatewayHttpConnection.openConnection(activity,strAllPath);
                       // Connect and read timeouts are 30000 ms each; no retry is done on this
                       // path.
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
                       // Closing the writer flushes the whole payload before getResponseCode()
                       // sends the request.
                       writer.close();
                       out.flush();
                       out.close();
                       int iStatusCode=urlConnection.getResponseCode();
                       if (iStatusCode==HttpURLConnection.HTTP_OK){
                           InputStream inStream = urlConnection.getInputStream();
                           BufferedReader in = new BufferedReader(new InputStreamReader(inStream));
                           StringBuilder body = new StringBuilder();
                           String line;
                           while ((line = in.readLine()) != null) {
                               // readLine() drops line breaks, so a multi-line body comes back
                               // joined into one line.
                               body.append(line);
                           }
                           Result = body.toString();
                           in.close();
                       } else{
                           // A non-200 status, an IOException message (which can be null) and a
                           // real body all come back as the same String, so callers cannot tell
                           // them apart by type.
                           Result="urlConnection.getResponseCode() = " + iStatusCode;
                       }
               }catch (IOException e) {
                       Result=e.getMessage();
               }finally{
                   if (urlConnection!=null){
                       // Disconnect runs in finally so the connection is released on success, on a
                       // non-200 status and on IOException alike.
                       urlConnection.disconnect();
                   }
               }
               return Result;
           }

    }

}
