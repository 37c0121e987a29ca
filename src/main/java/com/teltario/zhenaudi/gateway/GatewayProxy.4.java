package com.teltario.zhenaudi.gateway;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Log;
import com.teltario.zhenaudi.account.AccountManager;
import com.teltario.zhenaudi.common.DeviceInfo;
import com.teltario.zhenaudi.common.XmlParser;
import com.teltario.zhenaudi.common.ZBAttributeInfo;
import com.teltario.zhenaudi.common.ZBClusterInfo;
import com.teltario.zhenaudi.common.ZBInfo;
import java.util.ArrayList;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.FutureTask;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class GatewayProxy {
    
    /**
     * Sends one XML command on the executor thread and hands the response body and transport
     * status to the subclass's parseResponse. Whatever parseResponse throws reaches the caller as
     * an ExecutionException from future.get().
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
            SyncToken token = new SyncToken();
            
            token.bRetry = false;
            SendXmlResponse response = sendXmlAndRetry(mActivity, mUrl, mCmd);
            
            return parseResponse(response.response, response.statusCode);
        }
        
        protected abstract V parseResponse(String response, int statusCode);
    }
    
    /**
     * Mutable holder that lets deviceGetInfoWait report a status code alongside its list return
     * value.
     */
    static public class StatusCode {
        public int mStatus;
        
        public StatusCode(int status) {
            mStatus = status;
        }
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
        String xml;
        
        String id = AccountManager.getInstance().getId();
        
        xml = "<?xml version='1.0' encoding='utf-8'?>\n";
        xml += "<deviceupdateinfo>\n";
        xml += "  <asusaccount>" + xmlText(id) + "</asusaccount>\n";
        xml += "  <rootkey>" + xmlText(zbNodeId) + "</rootkey>\n";
        xml += "  <deviceinfo>\n";
        xml += "    <deviceid>" + xmlText(deviceId) + "</deviceid>\n";
        xml += "    <devicename>" + xmlText(deviceName) + "</devicename>\n";
        xml += "    <placeid>" + xmlText(placeId) + "</placeid>\n";
        // photoid is the only optional element. When photoId is null it is left out entirely,
        // while the other fields are always written.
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
        
        // Each call gets its own single-thread executor, shut down in finally. future.get() has no
        // timeout, so the calling thread blocks until the request and parsing finish.
        ExecutorService service = Executors.newSingleThreadExecutor();
        GatewayHttpSendRequest<Integer> request = new GatewayHttpSendRequest<Integer>(activity, "deviceupdateinfo", xml) {
            @Override
            protected Integer parseResponse(String response, int statusCode) {
                if (response.length() == 0)
                    return -1;
                
                NodeList nodeList = XmlParser.init(response);
                // A missing or non-numeric resultcode throws here, and the ExecutionException
                // handler turns that into -1.
                int resCode = Integer.parseInt(XmlParser.getNodeValues(nodeList, "deviceupdateinfo", "resultcode"));
                
                if (resCode == 301) {
                    return resCode;
                }
                
                if (resCode == 401) {
                    return resCode;
                }
                
                // Every result code other than 301 and 401 is returned as 0, not just 0 itself.
                return 0;
            }
        };
        FutureTask<Integer> future = new FutureTask<Integer>(request);
        service.execute(future);
        
        Integer result;
        try {
            result = future.get();
        } catch (InterruptedException e) {
            // Cancelling with true interrupts the worker, so the request is not left running after
            // the caller gives up.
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
        String xml;
        String id = AccountManager.getInstance().getId();
        
        xml = "<?xml version='1.0' encoding='utf-8'?>\n";
        xml += "<devicegetinfo>\n";
        xml += "  <asusaccount>" + xmlText(id) + "</asusaccount>\n";
        // A null or empty list sends a request that holds only asusaccount.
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
                // The transport status goes into the holder first. When the server resultcode is
                // non-zero, the method returns null while mStatus stays 1. Callers tell that case
                // apart from 3 (unparseable body), 900 (exception in the worker) and 901
                // (interrupted wait).
                status.mStatus = statusCode;
                if (statusCode != 1) {
                    return null;
                }
                
                // Collapses doubled angle brackets before parsing, so "<<deviceid>>" becomes
                // "<deviceid>". The overload without a StatusCode parses the raw text instead.
                String replace = response.replace("<<", "<");
                replace = replace.replace(">>",">");

                ArrayList<DeviceInfo> deviceInfos = new ArrayList<DeviceInfo>();
                NodeList nodeList = XmlParser.init(replace);
                // An unparseable body leaves no node list. Status 3 marks that case, separate from
                // a non-zero resultcode.
                if (nodeList == null) {
                    status.mStatus = 3;
                    return null;
                }
                // If resultcode is missing or not numeric, parseInt throws. The exception surfaces
                // through future.get() as an ExecutionException, so the caller sees status 900 and
                // a null list.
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
                    
    			    // A missing devicetype defaults to "0", so consumers never see a null device
    			    // type.
    			    if (deviceInfo.deviceType == null)
    			    	deviceInfo.deviceType = "0";
    			    
    			    // parse zigbee node
    			    ArrayList<Node> zbInfoList = XmlParser.getNodeList(deviceInfoNode, "zbinfo");
                    for (Node zbInfoNode : zbInfoList) {
                        ZBInfo zbInfo = new ZBInfo();
                        // The ZBInfo is added before its fields are set. The list holds the same
                        // reference, so the fields still appear in it.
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
     * Differs from the overload above: there is no status out-parameter and no doubled-bracket
     * cleanup, and nodeList is not checked for null. An interrupted wait returns null, while a
     * worker exception returns an empty list.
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
                    // zbendpointid is not read in this overload, so zbEndpointId keeps the value a
                    // new ZBInfo starts with.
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
        
        // This empty list is what an ExecutionException returns, so that failure looks like a
        // server reply with no devices.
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
            // The payload is appended unescaped, unlike every other field. It must already be
            // well-formed XML content, or the whole devicerwattr document becomes unparseable.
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
                int resCode = Integer.parseInt(XmlParser.getNodeValues(nodeList, "devicerwattr", "resultcode"));
                
                if (resCode == 301) {
                    // Only 301 is reported as -1. Any other result code, including 401, comes back
                    // as 0.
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
     * Null stays null, so a caller's string concatenation writes the four letters null between the
     * tags. Any other value goes through TextUtils.htmlEncode, so characters such as < and &
     * cannot break the element they are placed in.
     */
    private static String xmlText(String text) {
        return text == null ? null : TextUtils.htmlEncode(text);
    }
}
