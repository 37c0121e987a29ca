/*
 * Sends put-entry and query requests to a time-series service and turns its JSON replies into
 * response objects. Each request method checks the required request fields, builds a JSON payload,
 * stores that payload back on the request, then runs postDataTsdbase on its own one-thread
 * executor and waits at most 60 seconds for the reply string. A reply goes through ParseResponse,
 * which reads the header's status, message and request ID plus an optional body, while a timeout
 * or failure gives null. Parser separately turns an "entries" array into HistoryResponse records.
 */
package com.brireria.tsdbase;

import android.util.Log;

import com.brireria.entity.HistoryResponse;
import com.brireria.entity.PutEntriesRequest;
import com.brireria.entity.QueryRequest;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Tsdbase API has put entry and query.  
 * 
 *
 */
public class TsdbaseManager {
	
	/**
	 * Put one or more entries into a time-series schema.
	 * @param putreq PutEntriesRequest object.
	 * @return TsdbaseResponse object which includes HTTP server response and HTTP response body.
	 * @throws ACSException
	 * @throws JSONException
	 */
	public static TsdbaseResponse putEntries(PutEntriesRequest putreq) throws ACSException, JSONException{
		// Missing inputs are rejected with ACSException before any JSON is built or any thread is
		// started.
		if(putreq.getServiceBean()==null){
			throw new ACSException("service bean is null.");
		}
		if(putreq.getSchemaName()==null || putreq.getSchemaName().equals("")){
			throw new ACSException("schema name is null.");
		}
		// Only a null list is rejected, so an empty list is sent as "entries": [].
		if(putreq.getEntries()==null){
			throw new ACSException("entry is null.");
		}
		JSONObject postentries=new JSONObject();
		postentries.put("schemaname", putreq.getSchemaName());	
		JSONArray entryarray=new JSONArray();
		Iterator<Map<String,String>> i = putreq.getEntries().iterator(); 
		 while (i.hasNext()){
			 // Each map becomes one JSON object, with its keys used as field names and its values
			 // kept as strings.
			 JSONObject tmp=new JSONObject(i.next());
			 entryarray.put(tmp);
		 }
		postentries.put("entries", entryarray);
		Log.d("devlog", postentries.toString());
		putreq.setPayload(postentries.toString());
		String rsp=null;
		FutureTask<String> ft = new FutureTask<String>(new postDataTsdbase(putreq.getServiceBean(), "PutEntries", postentries.toString()));
		// A new executor per call runs the post off the calling thread, and shutdownNow in finally
		// ends it even after a timeout.
		ExecutorService es = Executors.newSingleThreadExecutor();
		es.submit(ft);
		try {
			rsp = ft.get(60000, TimeUnit.MILLISECONDS);
		}catch (final Exception ex){
			// Timeouts and failures are only printed, so rsp stays null and the method returns
			// null instead of throwing.
			ex.printStackTrace();
		}finally{
			es.shutdownNow();
		}
		if(rsp!=null){
			return TsdbaseManager.ParseResponse(rsp);
		}
		return null;
	}
	
	public static TsdbaseResponse QueryTsdBase(QueryRequest sbean)throws ACSException, JSONException{
		if(sbean.getServiceBean()==null){
			throw new ACSException("service bean is null.");
		}
		if(sbean.getSchemaName()==null || sbean.getSchemaName().equals("")){
			throw new ACSException("schema name is null.");
		}
		if(sbean.getKeyCondition()==null){
			throw new ACSException("key condition is null.");
		}
		// A request may carry query attributes or funcs but not both; either one alone, or
		// neither, is accepted.
		if( sbean.getFunc()!=null && sbean.getQueryAttribute()!=null){
			throw new ACSException("Cannot use QueryAttributes and Funcs at the same time.");
		}
		
		JSONObject queryobj=new JSONObject();
		queryobj.put("schemaname", sbean.getSchemaName());	
		// The key condition is placed into the payload as given by the request.
		queryobj.put("keyconditions", sbean.getKeyCondition());
		if(sbean.getQueryAttribute()!=null){
			queryobj.put("query_attributes",sbean.getQueryAttribute() );
		}
		if(sbean.getFunc()!=null){
			queryobj.put("funcs",sbean.getFunc() );
		}
		sbean.setPayload(queryobj.toString());
		Log.e("debugServer", getDateTime()+": queryobj.toString() = "+queryobj.toString()+"\n");
		String rsp=null;

		FutureTask<String> ft = new FutureTask<String>(new postDataTsdbase(sbean.getServiceBean(), "Query", queryobj.toString()));
		ExecutorService es = Executors.newSingleThreadExecutor();
		es.submit(ft);
		try {
			// Same 60-second wait as putEntries; failures are logged and null is
			// returned.
			rsp = ft.get(60000, TimeUnit.MILLISECONDS);
		}catch (final Exception ex){
			// Unlike putEntries, the failure is logged with its stack trace under the
			// "debugServer" tag.
			Log.e("debugServer", getDateTime()+": query failed\n", ex);
		}finally{
			es.shutdownNow();
		}
		if(rsp!=null){
			Log.e("debugServer", getDateTime()+": rsp = "+rsp+"\n");
			return TsdbaseManager.ParseResponse(rsp);
		}
		Log.e("debugServer", getDateTime()+": rsp = null\n");
		return null;
	}

	/**
	 * Parses the  put entry and query response in JSON format and output TsdbaseResponse object.
	 * @param rsp HTTP response body in JSON format.
	 * @return TsdbaseResponse object.
	 * @throws JSONException
	 */
	public static TsdbaseResponse ParseResponse(String rsp) throws JSONException{
		JSONObject respJson = new JSONObject(rsp);
		TsdbaseResponse tsdbaseRsp = new TsdbaseResponse();
		// With org.json, a missing "header" object raises JSONException rather than returning
		// null.
		JSONObject header = respJson.getJSONObject("header");
		if(header==null)
			return null;
		String status=header.getString("X-Omni-Status");
		tsdbaseRsp.setStatus(status);
		// The message comes from a different header depending on status: "0" reads the
		// status-message header, and any other status reads the plain message header.
		if(status.equals("0")){
			tsdbaseRsp.setMessage(header.getString("X-Omni-Status-Message"));
		}
			
		else
			tsdbaseRsp.setMessage(header.getString("X-Omni-Message"));
		tsdbaseRsp.setRequestID(header.getString("X-Omni-RequestId"));
		// The body is set only when present and non-null, so otherwise it stays unset on the
		// result.
		if(!respJson.isNull("body"))
			tsdbaseRsp.setBody(respJson.getString("body"));
		return tsdbaseRsp;
	}
	public static String getDateTime() {  
	    // The pattern uses a 12-hour field with no AM/PM marker, so 14:05:09 prints as 02:05:09.
	    DateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd hh:mm:ss", Locale.US);  
	    Date date = new Date();  
	    return dateFormat.format(date);  
	}  

	public static HistoryResponse[] Parser(String rsp) throws JSONException{
		JSONObject respJson = new JSONObject(rsp);
		JSONArray array=null;
		// A missing "entries" array raises JSONException.
		array = respJson.getJSONArray("entries");
		int len=array.length();
		// An empty array gives null rather than a zero-length array, so callers must check for
		// null.
		if(len==0)
			return null;
		JSONObject obj;
		HistoryResponse[] hrsp=new HistoryResponse[len];
		for(int i=0;i<len;i++){
			obj=array.getJSONObject(i);
			HistoryResponse hres=new HistoryResponse();
			// Each field is copied only when present and non-null, so absent fields stay unset on
			// that record.
			if(!obj.isNull("asusaccount"))
				hres.setAsusAccount(obj.getString("asusaccount"));
			if(!obj.isNull("StartTime"))
				hres.setStartTime(obj.getString("StartTime"));
			if(!obj.isNull("EndTime"))
				hres.setEndTime(obj.getString("EndTime"));
			if(!obj.isNull("UserID"))
				hres.setUserID(obj.getString("UserID"));
			if(!obj.isNull("EndDeviceMAC"))
				hres.setEndDeviceMAC(obj.getString("EndDeviceMAC"));
			if(!obj.isNull("EndDeviceType"))
				hres.setEndDeviceType(obj.getString("EndDeviceType"));
			if(!obj.isNull("ClusterID"))
				hres.setClusterID(obj.getString("ClusterID"));
			// The "AttributeID" value is stored through setAttribute.
			if(!obj.isNull("AttributeID"))
				hres.setAttribute(obj.getString("AttributeID"));
			if(!obj.isNull("Data"))
				hres.setData(obj.getString("Data"));
			hrsp[i]=hres;
		}
		return hrsp;
	}
	
	
	
	
}
