package com.teltario.zhenaudi.gateway;

import android.app.Activity;
import android.util.Log;
import com.teltario.zhenaudi.account.AccountManager;
import com.teltario.zhenaudi.common.PlaceInfo;
import com.teltario.zhenaudi.common.XmlParser;
import java.util.ArrayList;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.FutureTask;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Each public *Wait method builds an XML command, sends it on a fresh worker thread and blocks
 * until the reply is parsed into a result code, id or list.
 */
public class GatewayProxy {

    // Sends an XML command to the gateway and hands the reply to parseResponse.
    private abstract class GatewayHttpSendRequest<V> implements Callable<V> {
        private Activity mActivity;
        private String mUrl;
        private String mCmd;

        GatewayHttpSendRequest(Activity activity, String url, String cmd) {
            mActivity = activity;
            mUrl = url;
            mCmd = cmd;
        }

        /**
         * Runs on the executor thread. Anything thrown here reaches the waiting caller as
         * ExecutionException from task.get().
         */
        @Override
        public V call() throws Exception {
            new SyncToken().bRetry = false;
            SendXmlResponse response = sendXmlAndRetry(mActivity, mUrl, mCmd);
            return parseResponse(response.response, response.statusCode);
        }

        protected abstract V parseResponse(String response, int statusCode);
    }

    /**
     * A mutable holder used as an out-parameter, since a plain int argument cannot be changed for
     * the caller.
     */
    public static class StatusCode {
        public int mStatus;

        public StatusCode(int status) {
            mStatus = status;
        }
    }

    /**
     * Replaces the five XML special characters with entities so values cannot open or close
     * elements. For example, "a<b & 'c'" becomes "a&lt;b &amp; &apos;c&apos;". Null in gives null
     * out. The builder size is only a starting capacity and grows as entities lengthen the text.
     */
    private static String escapeXml(String value) {
        if (value == null)
            return null;
        StringBuilder sb = new StringBuilder(value.length());
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            switch (c) {
            case '&': sb.append("&amp;"); break;
            case '<': sb.append("&lt;"); break;
            case '>': sb.append("&gt;"); break;
            case '"': sb.append("&quot;"); break;
            case '\'': sb.append("&apos;"); break;
            default: sb.append(c);
            }
        }
        return sb.toString();
    }

    public int deviceRWAttriButeLongPayloadWait(Activity activity, final String rwAction, final String deviceID, final String clusterID,
            final String attributeID, final String payload) {
        final String currentAsusAccount = AccountManager.getInstance().getId();
        String strXML = "<?xml version='1.0' encoding='utf-8'?>\n";
        strXML += "<devicerwattr>\n";
        // escapeXml returns null for null, and string concatenation then writes the literal text
        // "null" into the element. The same holds for every escaped field below.
        strXML += "<asusaccount>" + escapeXml(currentAsusAccount) + "</asusaccount>\n";
        strXML += "<rwaction>" + escapeXml(rwAction) + "</rwaction>\n";
        strXML += "<deviceid>" + escapeXml(deviceID) + "</deviceid>\n";
        strXML += "<clusterid>" + escapeXml(clusterID) + "</clusterid>\n";
        strXML += "<attributeid>" + escapeXml(attributeID) + "</attributeid>\n";
        // The data type is the same fixed value for every call, whatever the payload holds.
        strXML += "<attrdatatype>68</attrdatatype>\n";
        if(payload != null){
            strXML += "<payload>\n";
            // The payload is inserted verbatim, not escaped, so it must already be a well-formed
            // XML fragment. A stray '<' or '&' in it breaks the whole document.
            strXML += payload;
            strXML += "</payload>\n";
        }
        strXML += "</devicerwattr>\n";
        Log.v("GatewayProxy", "strXML=" + strXML);

        // Each call gets a new single-thread executor. task.get() below blocks the calling thread
        // until the reply is parsed. shutdown in finally lets a running task finish and then
        // releases the thread.
        ExecutorService exec = Executors.newSingleThreadExecutor();
        FutureTask<Integer> task = new FutureTask<Integer>(new GatewayHttpSendRequest<Integer>(activity, "devicerwattr", strXML) {
            @Override
            protected Integer parseResponse(String response, int statusCode) {
                if (response.length() == 0)
                    return -1;
                NodeList returnXML = XmlParser.init(response);
                // A missing or non-numeric resultcode makes parseInt throw. That surfaces in
                // task.get() as ExecutionException, and the method returns -1.
                int resultcode = Integer.parseInt(XmlParser.getNodeValues(returnXML, "devicerwattr", "resultcode"));
                // Only 301 counts as failure, and it folds into the same -1 as an empty reply, so
                // the caller cannot tell them apart. Any other resultcode returns 0.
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
            // When interrupted while waiting, cancel(true) interrupts the worker and the method
            // falls through to the -1 default.
            task.cancel(true);
        } catch (ExecutionException e) {
            // By the time ExecutionException is thrown the task has already finished, so -1 stays
            // the result.
            task.cancel(true);
        } finally {
            exec.shutdown();
        }

        // Unboxing a null Integer would throw, so a null result maps to -1.
        if (retCode == null)
            return -1;
        return retCode;
    }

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
                // Unlike the other deviceControlWait, 301 is passed through as is, so callers of
                // this overload see 301, -1 or 0.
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
                String placeId = XmlParser.getNodeValues(returnXML, "placeadd", "placeinfo", "placeid");
                int iResultCode = Integer.parseInt(resultcode);
                String ret;
                // 401 and 402 both give null. The placeid is read before this check but used only
                // for other codes.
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
        // Returned when waiting is interrupted or call() throws. An empty reply also gives "",
        // while codes 401 and 402 give null, so "" and null mean different failures. Any other
        // code returns the placeid node value.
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

    public int placeRemoveWait(Activity activity, final String placeId) {
        // The empty rootKey still produces an empty rootkey element rather than omitting it.
        return placeRemoveWait(activity, "", placeId);
    }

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
                // 401 is returned as is, -1 means no reply or a failed call, and every other
                // resultcode yields 0.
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

    public int placeUpdateInfoWait(Activity activity, final String placeId, final String placeName, final String placeOwner) {
        return placeUpdateInfoWait(activity, "", placeId, placeName, placeOwner, null);
    }

    public int placeUpdateInfoWait(Activity activity, final String placeId, final String placeName, final String placeOwner, final String photoId) {
        return placeUpdateInfoWait(activity, "", placeId, placeName, placeOwner, photoId);
    }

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
        // Unlike the other fields, a null photoId omits the element entirely rather than sending
        // "null".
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
                // 401 and 403 pass through unchanged and every other resultcode yields 0. -1 means
                // no reply or a failed call.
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

    public ArrayList<PlaceInfo> placeGetInfoWait(Activity activity, final ArrayList<String> placeIDs) {
        final String currentAsusAccount = AccountManager.getInstance().getId();
        String strXML = "<?xml version='1.0' encoding='utf-8'?>\n";
        strXML += "<placegetinfo>\n";
        strXML += "  <asusaccount>" + escapeXml(currentAsusAccount) + "</asusaccount>\n";
        // A null list sends a request with no placeid elements. Otherwise each id becomes its own
        // element, duplicates included.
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
                        // Any nonzero resultcode returns null, the same as an empty reply.
                        if (resultcode != 0)
                            return null;
                        // Walks the nodes returned for placegetinfo and keeps only those named
                        // placeinfo, ignoring case, so siblings such as resultcode are skipped.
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
        // Returned only when waiting is interrupted or call() throws. An empty reply or a nonzero
        // resultcode returns null instead. A successful reply with no placeinfo children also
        // gives an empty list.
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
     * Works like the two-argument form, but reports the send status through statu and returns null
     * on every failure instead of an empty list.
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
                        // The gateway status is copied out before any check, so the caller sees it
                        // even when null is returned. Only status 1 goes on to XML parsing.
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
            // These codes replace the gateway status: 901 after an interrupt while waiting, 900
            // when call() threw. For example, a status of 1 with an unparsable resultcode ends as
            // 900. statu must not be null, or this line throws out of the method.
            statu.mStatus = 901;
        } catch (ExecutionException e) {
            task.cancel(true);
            statu.mStatus = 900;
        } finally {
            exec.shutdown();
        }
        return null;
    }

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
                // 401 passes through, and any other resultcode gives 0.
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
}
