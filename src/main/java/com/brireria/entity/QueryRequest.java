/*
 * Bundles a query for a schema: service settings, payload, and the JSON arrays taken from
 * KeyCondition, QueryAttribute and Func. The setters store each builder's array, not the builder
 * itself. Later additions to that builder therefore still show up here.
 */
package com.brireria.entity;

import org.json.JSONArray;

public class QueryRequest {
	private String payload;
	private String schema_name;
	private JSONArray keycondition;
	private JSONArray queryattribute;
	private JSONArray func;
	
	private ServiceBean mServiceBean;
	
	public QueryRequest() {
		
	}
	
	public void setServiceBean(ServiceBean mServiceBin){
		mServiceBean = mServiceBin;
	}
	
	public void setSchemaName(String strSchema){
		schema_name = strSchema;
	}
	
	public void setPayload(String strPL){
		payload = strPL;
	}
	
	public void setKeyCondition(KeyCondition keycondition){
		// A null argument throws NullPointerException here. setFunc, by contrast, accepts null and
		// leaves no function array.
		this.keycondition = keycondition.getKeyCondition();
	}
	
	public void setQueryAttribute(QueryAttribute queryattribute){
		this.queryattribute = queryattribute.getQueryAttribute();
	}
	
	public void setFunc(Func func){
		this.func = func != null ? func.getFuncs() : null;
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
	
	public JSONArray getKeyCondition(){
		return keycondition;
	}
	
	public JSONArray getQueryAttribute(){
		return queryattribute;
	}

	public JSONArray getFunc(){
		return func;
	}
}
