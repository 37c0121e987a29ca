/*
 * Builds a list of query key conditions, each a three-element JSON array of column, operator and
 * value; for BETWEEN the value is a two-element start/end array. The add methods always append.
 * The set methods first rewrite matching entries in place and append only when none matched.
 * getKeyCondition returns the same array that these methods keep modifying.
 */
package com.brireria.entity;

import org.json.JSONArray;
import org.json.JSONException;

public class KeyCondition {
	JSONArray key_ary = null;
	
	public KeyCondition(){
		key_ary = new JSONArray();
	}
	
	public void addEqualCondition(String col_name, String col_value){
		key_ary.put(new JSONArray().put(col_name).put("=").put(col_value));
	}

	public void setEqualCondition(String col_name, String col_value){
		// Every entry whose column matches case-insensitively with an = operator gets the new
		// value, so duplicates are all updated, not only the first.
		boolean fg_set = false;
		for (int idx =0; idx < key_ary.length(); idx++){
			try {
				JSONArray val_ary = key_ary.getJSONArray(idx);
				if (val_ary.length() == 3 && 
						val_ary.get(0).toString().compareToIgnoreCase(col_name)  == 0 && 
						val_ary.get(1).toString().compareToIgnoreCase("=") == 0){

					val_ary.put(2, col_value);
					fg_set = true;
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		if ( ! fg_set){
			this.addEqualCondition(col_name, col_value);
		}
	}
	
	public void addBetweenCondition(String col_name, String start_value, String end_value){
		key_ary.put(new JSONArray().put(col_name).put("BETWEEN").put(new JSONArray().put(start_value).put(end_value)));
	}
	
	// replaces an existing StartTime/Time range condition, otherwise adds a new one
	public void setBetweenCondition(String col_name, String start_value, String end_value){
		boolean fg_set = false;
		for (int idx =0; idx < key_ary.length(); idx++){
			try {
				JSONArray val_ary = key_ary.getJSONArray(idx);
				if (val_ary.length() == 3 && 
						(val_ary.get(0).toString().compareToIgnoreCase("StartTime") == 0 || val_ary.get(0).toString().compareToIgnoreCase("Time") == 0) && 
						val_ary.get(1).toString().compareToIgnoreCase("BETWEEN") == 0){
					// The column is overwritten too, so a StartTime range can become a range on
					// col_name. The match never looks at col_name itself.
					val_ary.put(0, col_name);
					val_ary.put(2, new JSONArray().put(start_value).put(end_value));
					
					fg_set = true;
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		if ( ! fg_set){
			this.addBetweenCondition(col_name, start_value, end_value);
		}
	}	
	
	public void addLikeCondition(String col_name, String col_value){
		key_ary.put(new JSONArray().put(col_name).put("LIKE").put(col_value));
	}

	public JSONArray getKeyCondition(){
		return key_ary;
	}
}
