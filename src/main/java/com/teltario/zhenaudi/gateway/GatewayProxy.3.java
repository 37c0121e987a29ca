package com.teltario.zhenaudi.gateway;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Log;
import com.teltario.zhenaudi.account.AccountManager;
import com.teltario.zhenaudi.common.GlobalProperty;
import com.teltario.zhenaudi.common.UserInfo;
import com.teltario.zhenaudi.common.XmlParser;
import com.teltario.zhenaudi.datastore.RemoteDatastore;
import com.teltario.zhenaudi.websocket.RemoteDatastoreForWS;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.FutureTask;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class GatewayProxy {

    /**
     * Mutable holder the caller passes in to receive a status code alongside the returned list.
     */
    public static class StatusCode {
        public int mStatus;

        public StatusCode(int status) {
            mStatus = status;
        }
    }

    /**
     * Returns null for null input, and string concatenation then writes it as the text "null".
     * Other values are HTML-escaped so characters such as < and & cannot break the XML element
     * structure.
     */
    private static String xmlText(String value) {
        return value != null ? TextUtils.htmlEncode(value) : null;
    }

    /**
     * Sends one command and turns the reply into a typed result. It runs on the executor thread,
     * so any exception it throws reaches the caller only as an ExecutionException from
     * FutureTask.get().
     */
    private abstract class GatewayHttpSendRequest<V> implements Callable<V> {

        GatewayHttpSendRequest(Activity activity, String url, String cmd) {
            mActivity = activity;
            mUrl = url;
            mCmd = cmd;
        }

        @Override
        public V call() throws Exception {
            SyncToken token = new SyncToken();
            token.bRetry = false;

            SendXmlResponse xmlResponse = sendXmlAndRetry(mActivity, mUrl, mCmd);

            // Both the body and the status code are handed over. Most parsers look only at the
            // body, and calling length() on a null body throws, which ends up as the caller's
            // failure value.
            return parseResponse(xmlResponse.response, xmlResponse.statusCode);
        }

        protected abstract V parseResponse(String response, int status);

        private Activity mActivity;
        private String mUrl;
        private String mCmd;
    }

    public int userRemoveWait(Activity activity, String rootkey, String asusAccount){

        int result = -1;

        AccountManager accountManager = AccountManager.getInstance();
        String id = accountManager.getId();

        String strXML = "";

        // create xml request
        strXML += "<?xml version='1.0' encoding='utf-8'?>\n";
        strXML += "<userremove>\n";
        strXML += "  <asusaccount>" + xmlText(id) + "</asusaccount>\n";
        strXML += "  <removeaction>0</removeaction>\n";
        strXML += "  <rootkey>" + xmlText(rootkey) + "</rootkey>\n";
        strXML += "  <userinfo>\n";
        strXML += "    <asusaccount>" + xmlText(asusAccount) + "</asusaccount>\n";
        strXML += "  </userinfo>\n";
        strXML += "</userremove>\n";
        // the root key is masked in the log
        Log.v("GatewayProxy", "strXML=" + strXML.replace("<rootkey>" + xmlText(rootkey) + "</rootkey>", "<rootkey>***</rootkey>"));

        // A new single-thread executor is created for each call and shut down in finally, so its
        // thread ends after this one task.
        ExecutorService es = Executors.newSingleThreadExecutor();
        // Result mapping: 102 and 201 are passed through, and any other parsed result code becomes
        // 0. An empty reply gives -1. A parse failure or thrown exception leaves result at -1.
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
            // Blocks the calling thread until the request and parsing have finished.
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
        // A null name is written as the text "null", not omitted.
        strXML += "    <username>" + (userName != null ? TextUtils.htmlEncode(userName) : null) + "</username>\n";
        // Optional fields are left out of the request entirely when null, rather than sent empty.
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
        // Only 201 is passed through. Any other parsed result code becomes 0, and an empty reply
        // or a failure gives -1.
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

    public int userUpdateInfoWait(Activity activity, String asusAccount, String userName){

        return userUpdateInfoWait(activity, asusAccount, userName, null, null);
    }

    public int userUpdateInfoWait(Activity activity, String asusAccount, String userName, String photoId){

        return userUpdateInfoWait(activity, asusAccount, userName, photoId, null);
    }

    public int userUpdateInfoWait(Activity activity, String asusAccount, String userName, boolean notify){

        // The flag is sent as "1" or "0".
        return userUpdateInfoWait(activity, asusAccount, userName, null, notify ? "1": "0");
    }

    public ArrayList<UserInfo> userGetInfoWait(Activity activity, ArrayList<String> asusAccount){

        ArrayList<UserInfo> result = new ArrayList<UserInfo>();

        AccountManager accountManager = AccountManager.getInstance();
        String id = accountManager.getId();

        String strXML = "";

        // create xml request
        strXML += "<?xml version='1.0' encoding='utf-8'?>\n";
        strXML += "<usergetinfo>\n";
        strXML += "  <asusaccount>" + xmlText(id) + "</asusaccount>\n";
        // Each account becomes its own userinfo element. With a null list, only the caller's own
        // account is sent.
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
            protected ArrayList<UserInfo> parseResponse(String response, int status) {
                // Returns null for an empty reply or a nonzero result code. If the task fails, the
                // caller gets the empty list initialised above instead.
                if(response.length() == 0) return null;

                ArrayList<UserInfo> userList = new ArrayList<UserInfo>();

                NodeList doc = XmlParser.init(response);
                int resultCode = Integer.parseInt(XmlParser.getNodeValues(doc, "usergetinfo", "resultcode"));
                if(resultCode != 0) {
                    return null;
                }
                NodeList infoList = XmlParser.getNodeList(doc, "usergetinfo");
                // Of the nodes XmlParser.getNodeList returns for usergetinfo, only those named
                // userinfo (in any case) are read, so siblings such as resultcode are skipped.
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

        return result;
    }

    /**
     * Unlike the overload without status, every failure here returns null and never an empty list.
     * Status holds the transport code, or 901 if the wait was interrupted, or 900 if the task
     * threw.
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
                // The status is set before any parsing, so the caller still sees the transport
                // code when parsing later fails. The write is visible after task.get() returns
                // because FutureTask.get() gives a happens-before edge.
                status.mStatus = sc;
                // Only status 1 is parsed; any other code returns null without reading the body.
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
            // Overwrites any status already stored by parseResponse.
            status.mStatus = 900;
        } finally {
            es.shutdown();
        }

        return null;
    }

    public int userVerifyWait(Activity activity, String asusAccount){

        int result = -1;

        // An empty or null account returns 0 without sending anything, the same value a normal
        // reply produces.
        if(asusAccount == null || asusAccount.isEmpty()) {
            return 0;
        }

        String strXML = "";

        // create xml request
        strXML += "<?xml version='1.0' encoding='utf-8'?>\n";
        strXML += "<userverify>\n";
        // Sends the given account, not the id from AccountManager.
        strXML += "  <asusaccount>" + xmlText(asusAccount) + "</asusaccount>\n";
        strXML += "</userverify>\n";
        Log.v("GatewayProxy", "strXML=" + strXML);

        ExecutorService es = Executors.newSingleThreadExecutor();
        FutureTask<Integer> task = new FutureTask<Integer>(new GatewayHttpSendRequest<Integer>(activity, "userverify", strXML) {
            @Override
            protected Integer parseResponse(String response, int status) {
                if(response.length() == 0) return -1;

                // Runs for any non-empty reply before the result code is read, so the notification
                // happens even if parsing fails afterwards.
                if (RemoteDatastore.get().getIsFotaUpdating()) {
                    Log.v("yoie_ota", "notifyConnection from proxy");
                    RemoteDatastoreForWS.getInstance().notifyConnection();
                }

                NodeList doc = null;
                doc = XmlParser.init(response);
                int resultCode = -1;
                resultCode = Integer
                        .parseInt(XmlParser.getNodeValues(doc, "userverify", "resultcode"));
                // Only 201 is passed through. Other parsed codes become 0, and an empty reply or a
                // failure gives -1.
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
        // When the action is null, the element is omitted.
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
                String strResultCode = XmlParser.getNodeValues(doc, "devicepermitjoin", "resultcode");
                String strPermitRemainTime = XmlParser.getNodeValues(doc, "devicepermitjoin", "permitremaintime");

                // The return value comes only from permitremaintime: its parsed value, 0 when it
                // is absent, or -1 for an empty reply or a failure.
                if(strPermitRemainTime != null) {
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

    public int devicePermitJoinZigbeeWait(Activity activity){
        // With USE_COMPUTEX set, a type "7" request is sent and awaited first and its result is
        // discarded. The value returned is always that of the second request.
        if (GlobalProperty.USE_COMPUTEX) devicePermitJoinWait(activity, "7", null);
        return devicePermitJoinWait(activity, "1", null);
    }

    public int devicePermitJoinZigbeeWait(Activity activity, String action){
        if (GlobalProperty.USE_COMPUTEX) devicePermitJoinWait(activity, "7", action);
        return devicePermitJoinWait(activity, "1", action);
    }

    public int devicePermitJoinWiFiWait(Activity activity){
        if (GlobalProperty.USE_COMPUTEX) devicePermitJoinWait(activity, "7", null);
        return devicePermitJoinWait(activity, "2", null);
    }

    public int devicePermitJoinZigbeeAndWifiWait(Activity activity){
        if (GlobalProperty.USE_COMPUTEX) devicePermitJoinWait(activity, "7", null);
        return devicePermitJoinWait(activity, "3", null);
    }

    public int devicePermitJoinZigbeeAndWifiWait(Activity activity, String action){
        if (GlobalProperty.USE_COMPUTEX) devicePermitJoinWait(activity, "7", action);
        return devicePermitJoinWait(activity, "3", action);
    }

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
        // A null list sends no deviceid elements.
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
        // Any non-empty reply that parses without throwing gives 0. An empty reply or a failure
        // gives -1.
        FutureTask<Integer> task = new FutureTask<Integer>(new GatewayHttpSendRequest<Integer>(activity, "deviceremove", strXML) {
            @Override
            protected Integer parseResponse(String response, int status) {
                if(response.length() == 0) return -1;

                NodeList doc = null;
                doc = XmlParser.init(response);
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
     * The caller supplies the complete XML body. It is logged as given, with no masking.
     */
    public int ctrlRemoveWait(Activity activity, String strXML){

        int result = -1;

        Log.v("GatewayProxy", "strXML=" + strXML);

        ExecutorService es = Executors.newSingleThreadExecutor();
        // Returns the parsed result code unchanged. An empty reply, a missing or non-numeric code,
        // or a failure gives -1.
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
};
