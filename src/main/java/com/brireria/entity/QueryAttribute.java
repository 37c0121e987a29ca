/*
 * Collects column names in call order into one JSON array, which getQueryAttribute returns.
 */
package com.brireria.entity;

import org.json.JSONArray;

public class QueryAttribute {
	private JSONArray attr_ary;
	
	public QueryAttribute(){
		attr_ary = new JSONArray();
	}
	
	public void addQueryAttribute(String col_name){
		attr_ary.put(col_name);
	}
	
	public JSONArray getQueryAttribute(){
		return attr_ary;
	}
}
