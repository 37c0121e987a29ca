package com.teltario.zhenaudi.gateway;

import android.app.Activity;
import android.util.Log;
import android.util.SparseArray;
import android.widget.Toast;
import com.teltario.zhenaudi.account.AccountManager;
import com.teltario.zhenaudi.common.ModifiedInfo;
import com.teltario.zhenaudi.common.XmlParser;
import com.teltario.zhenaudi.datastore.SmartHomePhoto;
import java.util.ArrayList;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.FutureTask;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class GatewayProxy
{
    private OnSendRequestExceptionListener mOnSendRequestExceptionListener = null;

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
        // Values are concatenated without XML escaping, here and in the other request builders.
        // The account id and parameters must therefore not contain markup characters.
        strXML += "<?xml version='1.0' encoding='utf-8'?>\n";
        strXML += "<otaupdatecontrol>\n";
        strXML += "  <asusaccount>" + id + "</asusaccount>\n";
        strXML += "  <controlaction>" + action + "</controlaction>\n";
        strXML += "</otaupdatecontrol>\n";
        Log.v("GatewayProxy", "strXML=" + strXML);
        
        // Each call creates a fresh single-thread pool. The caller blocks in future.get() with no
        // timeout until the request finishes, so this must only run on a thread that can afford to
        // wait.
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
                    // A non-numeric resultcode throws here, and the caller turns that into -1. For
                    // a response containing <resultcode>0</resultcode> the method returns 0.
                    return Integer.parseInt(strValue);
                }
            }
        });

        pool.execute(future);
        
        Integer iResult = null;  
        try {
            iResult = (Integer)future.get();  
        } catch (InterruptedException e) {
            // Interrupts the worker so the request does not keep running after the caller has
            // stopped waiting.
            future.cancel(true);  
        } catch (ExecutionException e) {  
            future.cancel(true);  
        } finally {  
            // Shuts down on every path so the pool's thread can exit; no pool is shared between
            // calls.
            pool.shutdown();  
        }  
        
        // future.get() leaves iResult null on interruption or task failure. Those cases then
        // return the same -1 as an empty response.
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
        String id = AccountManager.getInstance().getId();
        String strXML = "";
        strXML += "<?xml version='1.0' encoding='utf-8'?>\n";
        strXML += "<globalgetmodifieddate>\n";
        strXML += "  <asusaccount>" + id + "</asusaccount>\n";
        strXML += "  <type>" + type + "</type>\n";
        // A null list sends no id elements.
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
                        // An empty body completes the task with null, which the caller returns
                        // unchanged.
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
                            // Only children named modifiedinfo become entries, compared ignoring
                            // case. Other children, such as resultcode, are skipped.
                            for (int i = 0; i < modifiedInfoList.getLength(); i++) {
                                Node nodeModifiedInfo = modifiedInfoList.item(i);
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

        // Starts empty so that a failed or interrupted task returns an empty list. An empty
        // response body makes the task complete with null, and that null is returned as is.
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
                    // Returns null unless the response parses and carries both resultcode and
                    // type. Only their presence is checked, not their values.
                    if (doc == null)
                        return modifiedInfo;
                    
                    strValue = XmlParser.getNodeValues(doc, "globalgetlastmodifieddate", "resultcode");
                    if (strValue ==  null)
                        return modifiedInfo;
                    
                    strValue = XmlParser.getNodeValues(doc, "globalgetlastmodifieddate", "type");
                    if (strValue == null)
                        return modifiedInfo;
                    
                    // Only modifiedDate is filled; id and photoModifiedDate keep the defaults of a
                    // new ModifiedInfo.
                    modifiedInfo = new ModifiedInfo();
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
     * Mutable holder that lets the worker thread report a status alongside the returned value.
     * Writes made inside parseResponse are visible to the caller once future.get() returns,
     * because completing a FutureTask happens-before get() returns.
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
                // An empty body completes the task with null, which overrides the empty fallback
                // array.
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
                    
                    // Only the presence of resultcode is checked; its value does not decide
                    // whether entries are parsed.
                    if (resultcode == null) {
                        return arrayModifiedInfo;
                    }
                    arrayModifiedInfo = new SparseArray<ModifiedInfo>();
                    // Builds one entry per modifiedinfo element, keyed by its numeric type. For
                    // types 3 and 5 the array holds keys 3 and 5, and a repeated type overwrites
                    // the earlier entry. A non-numeric type throws, so the whole call returns the
                    // empty fallback array rather than a partial one.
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

        // Starts empty so that an interrupted or failed task yields an empty array. A task that
        // completes with null replaces it with null. That happens on an empty or unparsable
        // response, or when resultcode is absent, so callers must handle both results.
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
     * Variant that also reports a status through uiStatusCode. mStatus is written only when the
     * transport status is not 1, or when the wait fails: 901 after interruption and 900 after a
     * task exception. On success it keeps whatever the caller stored. Unlike the overload above,
     * every failure returns null rather than an empty array.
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
     * Sends an empty tag element.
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
     * User photos are uploaded with id 0. Device, place and scene photos carry the id of their
     * object, and each kind uses its own fixed photo type.
     */
    public String uploadUserPhotoWait(Activity activity, String filePath) {
        int photoType = 11;
        int id = 0;

        return uploadPhotoWait(activity, photoType, id, filePath);
    }

    public String uploadDevicePhotoWait(Activity activity, String filePath, int deviceId) {
        int photoType = 21;
        
        return uploadPhotoWait(activity, photoType, deviceId, filePath);
    }

    public String uploadPlacePhotoWait(Activity activity, String filePath, int placeId) {
         int photoType = 31;
        
        return uploadPhotoWait(activity, photoType, placeId, filePath);
    }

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

        ExecutorService pool = Executors.newSingleThreadExecutor();
        // Any failure, including a null result, is mapped to "" below, so callers only need to
        // check for an empty string.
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
    	// Never returns null. parseResponse always returns a list, and the fallback used on
    	// interruption or task failure is an empty list.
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
                
                // An empty body counts as no photos rather than as an error.
                if (strResponse.length() == 0)
                    return arrphotoInfo;

                NodeList doc = XmlParser.init(strResponse);
                
                String strValue = XmlParser.getNodeValues(doc, 
                                                          "uploadphotogetinfo", 
                                                          "resultcode");

                // Each info element needs a numeric id and modifiedTime. One unparsable entry
                // throws, and the caller then receives an empty list, not the entries parsed so
                // far.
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
     * Status-reporting variant. When the request reaches parsing, the transport status is always
     * copied into uiStatusCode, and a status other than 1 returns an empty list without parsing.
     * An interrupted wait sets 901 and a task exception sets 900; in both cases the method returns
     * null.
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
     * Returns true only when the download status is 1. Interruption or a task exception gives
     * false.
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
     * Status-reporting variant. uiStatusCode receives the transport status, or 1001 after
     * interruption and 1000 after a task exception. The return value is true only for status 1.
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
     * Toast calls must run on the UI thread, so the message is posted with runOnUiThread. A null
     * exception shows a success message, and with no current activity nothing is shown.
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
     * Callable that runs one XML request on the pool thread and passes the response body and
     * status code to parseResponse. Callers pass the action name as the second constructor
     * argument and the XML body as the third, and both reach sendXmlAndRetry in that order. Any
     * exception thrown here or in parseResponse reaches the caller of future.get() as an
     * ExecutionException.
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

            // parseResponse runs on the pool thread, so the subclasses must not touch views
            // directly.
            return parseResponse(rsp.response, rsp.statusCode);
        }

        protected abstract V parseResponse(String strResponse, int iStatusCode);
    }

    /**
     * Works like GatewayHttpSendRequest, but parseResponse receives only the status code.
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

            return parseResponse(rsp.statusCode);
        }

        protected abstract V parseResponse(int iStaticCode);
    }
    
}
