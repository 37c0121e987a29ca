package com.teltario.zhenaudi.gateway;

import android.app.Activity;
import android.util.Log;
import com.teltario.zhenaudi.account.AccountManager;
import com.teltario.zhenaudi.common.DeviceInSceneInfo;
import com.teltario.zhenaudi.common.DisInfo;
import com.teltario.zhenaudi.common.HomeActionInSceneInfo;
import com.teltario.zhenaudi.common.XmlParser;
import com.teltario.zhenaudi.datastore.SmartHomeHis;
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
     * Runs one gateway request on a worker thread. Subclasses turn the raw reply text and status
     * code into the typed result that FutureTask.get hands back to the waiting caller.
     */
    private abstract class GatewayHttpSendRequest<V> implements Callable<V> {
        private Activity mActivity;
        private String mCmd;
        private String mUrl;

        /**
         * url is the command name, for example "placesceneupdatedevices", and lpData is the full
         * XML body sent with it.
         */
        GatewayHttpSendRequest(Activity activity, String url, String lpData) {
            mActivity = activity;
            mUrl = url;
            mCmd = lpData;
        }

        @Override
        public V call() throws Exception {
            SyncToken token = new SyncToken();
            token.bRetry = false;
            // Any exception thrown here or in parseResponse, such as NumberFormatException from a
            // non-numeric resultcode, reaches the caller as an ExecutionException.
            SendXmlResponse res = sendXmlAndRetry(mActivity, mUrl, mCmd);

            return parseResponse(res.response, res.statusCode);
        }

        protected abstract V parseResponse(final String response,
                                        final int statusCode);
    }

    /**
     * Turns a value into XML element text. null becomes the four characters "null". "&" is
     * replaced first so the "&" inside "&lt;" and "&gt;" is not escaped again: "a<b&c" becomes
     * "a&lt;b&amp;c". Quotes are left as they are, since values only go between tags, never into
     * attributes.
     */
    private static String escapeXml(Object value) {
        String text = String.valueOf(value);
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    /**
     * Sends the scene's device list and blocks the calling thread until the gateway answers.
     * Returns true only when the reply's resultcode is exactly 0. An empty reply, any other code,
     * a parse failure or an interruption all give false.
     */
    public boolean placeSceneUpdateDevicesWait(Activity activity, String sceneId, ArrayList<DeviceInSceneInfo> deviceInSceneInfo) {
        String account = AccountManager.getInstance().getId();
        String strXML="<?xml version='1.0' encoding='utf-8'?>\n";
        strXML+="<placesceneupdatedevices>\n";
        strXML += "  <asusaccount>" + escapeXml(account) + "</asusaccount>\n";
        strXML+="  <sceneid>"+escapeXml(sceneId)+"</sceneid>\n";
        // A null list still sends a valid request with account and scene id and no device entries.
        if(deviceInSceneInfo!=null){
            for(DeviceInSceneInfo info:deviceInSceneInfo){
                strXML+="<deviceinsceneinfo>\n";
                strXML+="  <disid>"+escapeXml(info.DisId)+"</disid>\n";
                strXML+="  <deviceid>"+escapeXml(info.DeviceId)+"</deviceid>\n";
                strXML+="  <clusterid>"+escapeXml(info.ClusterId)+"</clusterid>\n";
                strXML+="  <devicecmdid>"+escapeXml(info.DeviceCmdId)+"</devicecmdid>\n";
                // Params is inserted unescaped so it can carry child elements, so it must already
                // be well-formed XML.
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

        // Each call gets its own single-thread executor. It is shut down in finally so its thread
        // ends after this one task.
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
            // Blocks until the worker finishes, with no timeout.
            rsult = futureTask.get();
        } catch (InterruptedException e) {
            // Cancelling with true interrupts the worker if it is still sending.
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
     * Removes devices from a scene and returns the gateway resultcode, with 405 and 406 folded
     * into 0. Returns -1 for an empty reply, a parse failure or an interruption.
     */
    public int placeSceneRemoveDevicesWait(Activity activity, String sceneId, ArrayList<String> disIds) {
        String account = AccountManager.getInstance().getId();
        String strXML="<?xml version='1.0' encoding='utf-8'?>\n";
        strXML+="<placesceneremovedevices>\n";
        strXML += "  <asusaccount>" + escapeXml(account) + "</asusaccount>\n";
        strXML+="  <sceneid>"+escapeXml(sceneId)+"</sceneid>\n";
        if(disIds != null){
            Iterator<String> i   = disIds.iterator();
            while(i.hasNext()){
                String disId = i.next();
                strXML+="  <disid>"+escapeXml(disId)+"</disid>\n";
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
     * Returns the scene's devices. null means the reply was empty or its resultcode was not 0. An
     * empty list means the reply had no entries, or the request failed or was interrupted, because
     * the list set up below is returned unchanged in that case.
     */
    public ArrayList<DisInfo> placeSceneGetDeviceWait(Activity activity, String sceneId) {
        String account = AccountManager.getInstance().getId();
        String strXML = "<?xml version='1.0' encoding='utf-8'?>\n";
        strXML += "<placescenegetdevices>\n";
        strXML += "  <asusaccount>" + escapeXml(account) + "</asusaccount>\n";
        strXML += "  <sceneid>" + escapeXml(sceneId) + "</sceneid>\n";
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

                        // Search position in the raw reply text. It moves forward past each
                        // payload so every entry takes the next payload in document order.
                        int index_payload = 0;

                        NodeList nList = XmlParser.getNodeList(doc, "placescenegetdevices");
                        for (int i = 0; i < nList.getLength(); i++) {
                            Node node = nList.item(i);
                            DisInfo info;
                            // Entry names are matched here without regard to case.
                            if (node.getNodeName().equalsIgnoreCase("deviceinsceneinfo")) {
                                info = new DisInfo();
                                info.disId = XmlParser.getNodeValue("disid", node);
                                info.sceneId = XmlParser.getNodeValue("sceneid", node);
                                info.deviceId = XmlParser.getNodeValue("deviceid", node);
                                info.clusterId = XmlParser.getNodeValue("clusterid", node);
                                info.deviceCmdId = XmlParser.getNodeValue("devicecmdid", node);
                                info.modifiedDate = XmlParser.getNodeValue("modifiedDate", node);
                                XmlParser.getNodeValue("payload", node);
                                // raw payload text is cut from the response, one entry after another
                                StringBuffer payload = new StringBuffer(response);
                                // Example: "<payload>" at 100 gives start 109. "</payload>" at 150
                                // gives end 150, so the payload is characters 109 to 149 and the
                                // next search starts at 151. This relies on payloads appearing in
                                // the text in the same order as the entries in the node list.
                                int start_payload = response.indexOf("<payload>", index_payload);
                                start_payload += "<payload>".length();
                                int end_payload = response.indexOf("</payload>", index_payload);
                                index_payload = end_payload+1;
                                info.payload = payload.substring(start_payload, end_payload);
                                // Each param under payload is also collected one by one into
                                // Params, next to the raw payload text above.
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
     * Adds home actions to a scene and returns the hisid values from the reply in reply order.
     * null means an empty reply or resultcode 405. Any other code is still scanned for hisid
     * elements. An empty list comes back when the request fails or is interrupted.
     */
    public ArrayList<String> placeSceneAddHomeActionsWait(Activity activity, String sceneId, ArrayList<HomeActionInSceneInfo> homeActionInSceneInfo) {
        String account = AccountManager.getInstance().getId();
        String strXML="<?xml version='1.0' encoding='utf-8'?>\n";
        strXML+="<placesceneaddhomeactions>\n";
        strXML += "  <asusaccount>" + escapeXml(account) + "</asusaccount>\n";
        strXML+="  <sceneid>"+escapeXml(sceneId)+"</sceneid>\n";

        if(homeActionInSceneInfo!=null){
            for(HomeActionInSceneInfo info:homeActionInSceneInfo){
                // Each entry repeats the scene id even though it is already given at the top
                // level.
                strXML+="<hainsceneinfo>\n";
                strXML+="  <sceneid>"+escapeXml(sceneId)+"</sceneid>\n";
                strXML+="  <homeactionid>"+escapeXml(info.getHomeActionId())+"</homeactionid>\n";
                strXML+="  <status>"+escapeXml(info.getStatu())+"</status>\n";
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
                        if(intRet == 405){
                            return null;
                        }
                        NodeList nList = XmlParser.getNodeList(doc,"placesceneaddhomeactions");
                        for (int i=0; i<nList.getLength(); i++){
                            Node node = nList.item(i);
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
     * Same result rule as placeSceneUpdateDevicesWait: true only for resultcode 0.
     */
    public boolean placeSceneUpdateHomeActionsWait(Activity activity, String sceneId, ArrayList<HomeActionInSceneInfo> homeActionInSceneInfo) {
        String account = AccountManager.getInstance().getId();
        String strXML="<?xml version='1.0' encoding='utf-8'?>\n";
        strXML+="<placesceneupdatehomeactions>\n";
        strXML += "  <asusaccount>" + escapeXml(account) + "</asusaccount>\n";
        strXML+="  <sceneid>"+escapeXml(sceneId)+"</sceneid>\n";

        if(homeActionInSceneInfo!=null){
            for(HomeActionInSceneInfo info : homeActionInSceneInfo){
                strXML+="<hainsceneinfo>\n";
                // Unlike the add request, each entry carries its hisid so the gateway can find the
                // existing record.
                strXML+="  <hisid>"+escapeXml(info.getId())+"</hisid>\n";
                strXML+="  <sceneid>"+escapeXml(sceneId)+"</sceneid>\n";
                strXML+="  <homeactionid>"+escapeXml(info.getHomeActionId())+"</homeactionid>\n";
                strXML+="  <status>"+escapeXml(info.getStatu())+"</status>\n";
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
     * Removes home actions by hisid. The result codes map the same way as in
     * placeSceneRemoveDevicesWait.
     */
    public int placeSceneRemoveHomeActionsWait(Activity activity, String sceneId, ArrayList<String> hisIds) {
        String account = AccountManager.getInstance().getId();
        String strXML="<?xml version='1.0' encoding='utf-8'?>\n";
        strXML+="<placesceneremovehomeactions>\n";
        strXML += "  <asusaccount>" + escapeXml(account) + "</asusaccount>\n";
        strXML+="  <sceneid>"+escapeXml(sceneId)+"</sceneid>\n";
        if(hisIds != null){
            Iterator<String> i   = hisIds.iterator();
            while(i.hasNext()){
                String hisId = i.next();
                strXML+="  <hisid>"+escapeXml(hisId)+"</hisid>\n";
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
     * Returns the scene's home actions. null means an empty reply or a nonzero resultcode. An
     * empty list means no entries, or a failed or interrupted request.
     */
    public ArrayList<SmartHomeHis> placeSceneGetHomeActionsWait(Activity activity, String sceneId) {
        String account = AccountManager.getInstance().getId();
        String strXML="<?xml version='1.0' encoding='utf-8'?>\n";
        strXML+="<placescenegethomeactions>\n";
        strXML += "  <asusaccount>" + escapeXml(account) + "</asusaccount>\n";
        strXML+="  <sceneid>"+escapeXml(sceneId)+"</sceneid>\n";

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
                            // Unlike the device list, this name match is case-sensitive.
                            if( node.getNodeName().equals("hainsceneinfo") ){
                                String hisid = XmlParser.getNodeValue("hisid", node);
                                String sceneid = XmlParser.getNodeValue("sceneid", node);
                                String actionId = XmlParser.getNodeValue("homeactionid", node);
                                String status = XmlParser.getNodeValue("status", node);
                                String modifiedDate = XmlParser.getNodeValue("modifiedDate", node);
                                // All five fields must be numeric. One bad value throws, so the
                                // whole call returns the empty list, not a partial one.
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
     * Creates a home action and returns the new homeactionid from the reply. "" means an empty
     * reply or resultcode 502 or 301. null means the request failed or was interrupted. Any other
     * code returns whatever homeactionid the reply holds.
     */
    public String homeActionAddWait(Activity activity, String sourceDeviceId, String sourceClusterId, String sourceAttrId, String triggerEvent,
                                    String targetDeviceId, String targetClusterId, String targetCommandId,
                                    String targetPayload, String description, String status, String reverse) {
        String account = AccountManager.getInstance().getId();
        String strXML = "<?xml version='1.0' encoding='utf-8'?>\n";
        strXML += "<homeactionadd>\n";
        strXML += "  <asusaccount>" + escapeXml(account) + "</asusaccount>\n";
        strXML += "  <homeactioninfo>\n";
        strXML += "    <sourcedeviceid>" + escapeXml(sourceDeviceId) + "</sourcedeviceid>\n";
        strXML += "    <sourceclusterid>" + escapeXml(sourceClusterId) + "</sourceclusterid>\n";
        strXML += "    <sourceattrid>" + escapeXml(sourceAttrId) + "</sourceattrid>\n";
        strXML += "    <triggerevent>" + escapeXml(triggerEvent) + "</triggerevent>\n";
        strXML += "    <targetdeviceid>" + escapeXml(targetDeviceId) + "</targetdeviceid>\n";
        strXML += "    <targetclusterid>" + escapeXml(targetClusterId) + "</targetclusterid>\n";
        strXML += "    <targetcommandid>" + escapeXml(targetCommandId) + "</targetcommandid>\n";
        // targetPayload is inserted unescaped as markup, so it must already be well-formed XML.
        strXML += "    <targetpayload>\n";
        strXML += targetPayload;
        strXML += "    </targetpayload>\n";
        strXML += "    <description>" + escapeXml(description) + "</description>\n";
        strXML += "    <status>" + escapeXml(status) + "</status>\n";
        strXML += "    <reverse>" + escapeXml(reverse) + "</reverse>\n";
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
                        // Read before the code check so it can be returned directly for any code
                        // other than 502 and 301.
                        homeactionid = XmlParser.getNodeValues(doc, "homeactionadd", "homeactioninfo", "homeactionid");
                        int intRet = Integer.parseInt(resultcode);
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

}
