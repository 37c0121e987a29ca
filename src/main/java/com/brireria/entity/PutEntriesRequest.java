/*
 * Carries the parts of a write request: service settings, schema name, payload and entries as
 * column-to-value maps. Setters store the given references, so later changes to the list stay
 * visible.
 */
package com.brireria.entity;

import java.util.LinkedList;
import java.util.Map;

public class PutEntriesRequest {
	private LinkedList<Map<String, String>> entries;
	private ServiceBean mServiceBean;	
	private String schema_name;
	private String payload;
	
	public void setServiceBean(ServiceBean mServiceBin){
		mServiceBean = mServiceBin;
	}
	
	public void setSchemaName(String strSchema){
		schema_name = strSchema;
	}
	
	public void setPayload(String strPL){
		payload = strPL;
	}
	
	public void setEntries(LinkedList<Map<String, String>> Entries){
		this.entries = Entries;
	}

	public ServiceBean getServiceBean(){
		return mServiceBean;
	}
	
	public String getSchemaName(){
		return schema_name;
	}
	
	public String getPayload(){
		return payload;
	}
	
	public LinkedList<Map<String, String>> getEntries() {
		return entries;
	}
}
