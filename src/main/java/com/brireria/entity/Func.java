/*
 * Accumulates aggregate-function entries, each a two-element JSON array of function name and
 * column, into one array in call order; nothing is deduplicated or checked.
 */
package com.brireria.entity;

import org.json.JSONArray;

public class Func {
	private JSONArray func_ary;
	public Func(){
		func_ary = new JSONArray();
	}
	
	//Count
	public void CountAll(){
		// The column slot holds the literal asterisk, so the entry counts all rows rather than one
		// column.
		func_ary.put(new JSONArray().put("count").put("*"));
	}
	public void Count(String col_name){
		func_ary.put(new JSONArray().put("count").put(col_name));
	}
	//SUM
	public void SUM(String col_name){
		func_ary.put(new JSONArray().put("SUM").put(col_name));
	}
	//MAX
	public void MAX(String col_name){
		func_ary.put(new JSONArray().put("MAX").put(col_name));
	}
	//MIN
	public void MIN(String col_name){
		func_ary.put(new JSONArray().put("MIN").put(col_name));
	}
	//AVG
	public void AVG(String col_name){
		func_ary.put(new JSONArray().put("AVG").put(col_name));
	}	
	public JSONArray getFuncs(){
		return func_ary;
	}
}
