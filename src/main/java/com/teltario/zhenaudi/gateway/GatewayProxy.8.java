package com.teltario.zhenaudi.gateway;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Log;
import com.teltario.zhenaudi.account.AccountManager;
import com.teltario.zhenaudi.common.GlobalProperty;
import com.teltario.zhenaudi.common.HomeActionInfo;
import com.teltario.zhenaudi.common.XmlParser;
import com.teltario.zhenaudi.datastore.SmartHomeAction;
import com.teltario.zhenaudi.zi.MultipleStrings;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.FutureTask;

import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Each method builds an XML request, runs it on its own executor and blocks the caller until the
 * response is parsed.
 */
public class GatewayProxy {

    /**
     * Callable that sends mCmd under mUrl through sendXmlAndRetry and hands the body and status
     * code to parseResponse. It runs on the executor thread, so parseResponse runs there too.
     */
    private abstract class GatewayHttpSendRequest<V> implements Callable<V> {
        private String mUrl;
        private String mCmd;
        private Activity mActivity;

        GatewayHttpSendRequest(Activity activity, String url, String cmd) {
            mActivity = activity;
            mUrl = url;
            mCmd = cmd;
        }

        @Override
        public V call() throws Exception {
            SyncToken syncToken = new SyncToken();
            syncToken.bRetry = false;
            SendXmlResponse xmlres = sendXmlAndRetry(mActivity, mUrl, mCmd);
            return parseResponse(xmlres.response, xmlres.statusCode);
        }
        
        /**
         * The value returned here is what the waiting method hands back. Anything thrown here
         * reaches the caller as an ExecutionException from get().
         */
        protected abstract V parseResponse(String content, int statusCode);
    }

    /**
     * Mutable holder that lets the worker pass a status code back. It is written on the worker
     * thread and read after get() returns, which makes the write visible to the caller.
     */
    public static class StatusCode {
		public int mStatus;
	    public StatusCode(int status) {
	        mStatus = status;
	    }
    }

    public int homeActionRemoveWait(Activity activity, String homeActionId) {
        String accountId = AccountManager.getInstance().getId();
        String strXML = "<?xml version='1.0' encoding='utf-8'?>\n";
        strXML += "<homeactionremove>\n";
        strXML += "  <asusaccount>" + accountId + "</asusaccount>\n";
        strXML += "  <homeactionid>" + homeActionId + "</homeactionid>\n";
        strXML += "</homeactionremove>\n";
        Log.v("GatewayProxy", "strXML=" + strXML);
        // Each call gets a fresh single-thread executor, and the caller blocks in get() until the
        // response is parsed. shutdown() in finally lets the worker thread end once the task is
        // over.
        ExecutorService exec = Executors.newSingleThreadExecutor();
        FutureTask<Integer> task = new FutureTask<Integer>(
                new GatewayHttpSendRequest<Integer>(activity, "homeactionremove", strXML) {
                	
                @Override
				protected Integer parseResponse(String content, int statusCode) {
                    // Only an empty body gives -1; any non-empty response returns 0.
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
            // cancel(true) interrupts the worker if the request is still running. After an
            // ExecutionException the task is already done and cancel leaves it as it is.
            task.cancel(true);
            return -1;
        } catch (ExecutionException e) {
            task.cancel(true);
            return -1;
        } finally {
            exec.shutdown();
        }
        // parseResponse returns only 0 or -1, and a null result also maps to -1, so callers see
        // just those two values.
        return result != null ? result : -1;
    }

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
        // The payload is inserted unescaped and must already be a well-formed XML fragment.
        strXML += targetPayload;
        strXML += "    </targetpayload>\n";
        // The description is HTML-encoded so markup characters cannot break the request. A null
        // description is written as the text "null". The other fields go in as given and must not
        // contain < or &.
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
                            // Result codes 501 and 502 map to -1, and every other numeric code
                            // counts as success. A code that does not parse as an int throws
                            // inside the task, so get() throws ExecutionException and the method
                            // returns -1.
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

    public int homeActionsUpdateBySceneInfoWait(Activity activity,
            ArrayList<SmartHomeAction> shaList) {
        String accountId = AccountManager.getInstance().getId();
        String strXML = "<?xml version='1.0' encoding='utf-8'?>\n";
        strXML += "<homeactionupdateinfo>\n";
        strXML += "  <asusaccount>" + accountId + "</asusaccount>\n";
        // Each list entry becomes one <homeactioninfo> inside a single request. An empty list
        // sends only the account. A null list throws here on the caller's thread before anything
        // is sent.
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
            // Raw payload XML, inserted without escaping, as in homeActionUpdateInfoWait.
            strXML += sha.getControlParams().payload;
            strXML += "    </targetpayload>\n";
            String shaDescription = sha.getDescrtption();
            strXML += "    <description>"
                    + (shaDescription == null ? null : TextUtils.htmlEncode(shaDescription)) + "</description>\n";
            // Enabled maps to 1 and disabled to 0. Reverse is always 0 for entries sent from this
            // method.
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

    public ArrayList<HomeActionInfo> homeActionGetInfoWait(Activity activity,
            ArrayList<String> homeActionIds) {
        String accountId = AccountManager.getInstance().getId();
        String strXML = "<?xml version='1.0' encoding='utf-8'?>\n";
        strXML += "<homeactiongetinfo>\n";
        strXML += "  <asusaccount>" + accountId + "</asusaccount>\n";
        // Sends 0 when HIDE_MAIN_SWITCH is set and 1 otherwise.
        strXML += "  <show_mainswitch>"
                + (GlobalProperty.HIDE_MAIN_SWITCH ? "0" : "1") + "</show_mainswitch>\n";
        // A null id list sends no <homeactionid> element at all.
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
                        // An empty body returns null through get(), not the empty list set up by
                        // the caller.
                        if (content.length() == 0) {
                            return null;
                        } else {
                            ArrayList<HomeActionInfo> homeActionInfoList = new ArrayList<HomeActionInfo>();
                            NodeList pNode = XmlParser.init(content);
                            int resultCode = Integer.parseInt(XmlParser.getNodeValues(pNode,
                                    "homeactiongetinfo", "resultcode"));
                            // Any result code other than 0 discards the response and returns null.
                            if (resultCode != 0) {
                                return null;
                            }

                            NodeList infoNodes = XmlParser.getNodeList(pNode,
                                    "homeactiongetinfo");
                            for (int i = 0; i < infoNodes.getLength(); i++) {
                                Node infoNode = infoNodes.item(i);
                                // Only children named homeactioninfo, in any letter case, become
                                // entries; resultcode and other siblings are skipped.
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
                                    // Each <param> value is appended to payload in document order.
                                    // targetProfile below keeps the same element as raw XML.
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
                                        // The whole <homeactioninfo> node is serialized, not just
                                        // the payload. With indenting on, the extracted payload
                                        // can carry line breaks and indentation added by the
                                        // serializer. If the transform fails, only the stack trace
                                        // is printed, the writer keeps whatever was written, and
                                        // the entry is still added.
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
                                        // The kept text lies between the first "<targetpayload>"
                                        // and the first "</targetpayload>" of the serialized node.
                                        // The open tag is 15 characters long, so an open tag at
                                        // index 40 and a close tag at index 70 give characters 55
                                        // to 69. An empty element written as "<targetpayload/>",
                                        // or one with attributes, matches neither search and
                                        // leaves targetProfile as HomeActionInfo set it.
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

        // The empty list comes back only when get() throws. An empty body or a non-zero result
        // code makes the task return null, so callers must handle both null and empty.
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
     * Overload that also reports the request status through statu, which must not be null. Every
     * failure returns null here; the other overload returns an empty list when get() throws.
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
                        // Stored before any check, so statu holds the response status even when
                        // the code below returns null. If parsing throws, the caller overwrites it
                        // with 900.
                        statu.mStatus = statusCode;
                        // Only status code 1 goes on to parsing. Any other code returns null and
                        // stays in statu, so the caller can tell failures apart.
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
            // 901 marks an interrupted wait and 900 a request or parse that threw. Both replace
            // any status parseResponse wrote.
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
     * Sends the caller-built strXML as irserviceremotectrldelete and returns a MultipleStrings of
     * the irremotectrlid and typeid values. Returns null on an empty response or when the request
     * or parsing throws.
     */
    public MultipleStrings irGetRemotreCtrlerWait(Activity activity, String strXML) {
        ExecutorService exec = Executors.newSingleThreadExecutor();
        FutureTask<MultipleStrings> task = new FutureTask<MultipleStrings>(
                new GatewayHttpSendRequest<MultipleStrings>(activity, "irserviceremotectrldelete",
                        strXML) {
                    @Override
                    protected MultipleStrings parseResponse(String content, int statusCode) {

                        // An empty body gives null, the same as a failed request.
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

                            // Here MultipleStrings takes the remote control id first and the type
                            // id second.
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
     * Returns null for an empty response, a missing root, a root with no children, a non-zero
     * result code or any exception. Otherwise it returns the key list, which may be empty.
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
                        // The root element must be irserviceremotectrlquerykeys; without it the
                        // method returns null.
                        Node lq_node = XmlParser.getNode("irserviceremotectrlquerykeys", pNode);
                        if (lq_node == null) {
                            return null;
                        }
                        NodeList lq_childs = lq_node.getChildNodes();
                        if (lq_childs == null || lq_childs.getLength() == 0) {
                            return null;
                        }
                        // Each key name pairs with the key id that came before it
                        for (int i=0; i < lq_childs.getLength(); i++) {
                            Node tmp_node = lq_childs.item(i);
                            String tmp_name = tmp_node.getNodeName();
                            // A result code other than "0" returns null even if keys were
                            // collected before it. Whitespace text nodes are named "#text" and
                            // fall through every branch.
                            if (tmp_name.equals("resultcode")) {
                                // A child with no text node makes item(0) null and throws here.
                                // The exception reaches get() as an ExecutionException and the
                                // method returns null.
                                String resultcode = tmp_node.getChildNodes().item(0).getNodeValue();
                                if (!resultcode.equals("0")) {
                                    return null;
                                }
                            }else if(tmp_name.equals("irkeyid")){
                                // A name that arrives before any id is paired with null, and two
                                // names in a row share the last id seen.
                                strIRKeyId  =   tmp_node.getChildNodes().item(0).getNodeValue();
                            }else if(tmp_name.equals("irkeyname")){
                                strIRKeyName    =  tmp_node.getChildNodes().item(0).getNodeValue();
                                // Here MultipleStrings takes the name first and the id second.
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

}
