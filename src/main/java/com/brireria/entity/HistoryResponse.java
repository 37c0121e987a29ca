/*
 * Holds one history record as nine string fields, filled either by the all-argument constructor or
 * by the individual setters. toString renders them as labelled multi-line text. No field is
 * checked or converted, so any of them may stay null.
 */
package com.brireria.entity;

public class HistoryResponse{

	private String AsusAccount;
	private String StartTime;
	private String EndTime;
	private String UserID;
	private String EndDeviceMAC;
	private String EndDeviceType;
	private String ClusterID;
	private String Attribute;
	private String Data;
	
	public void setData(String _Data) {
		Data = _Data;
	}
	public void setAttribute(String _Attribute) {
		Attribute = _Attribute;
	}
	public void setClusterID(String _ClusterID) {
		ClusterID = _ClusterID;
	}
	public void setEndDeviceType(String _EndDeviceType) {
		EndDeviceType = _EndDeviceType;
	}
	public void setUserID(String _UserID) {
		UserID = _UserID;
	}
	public void setEndDeviceMAC(String _EndDeviceMAC) {
		EndDeviceMAC = _EndDeviceMAC;
	}
	public void setEndTime(String _EndTime) {
		EndTime = _EndTime;
	}
	public void setAsusAccount(String _AsusAccount) {
		AsusAccount = _AsusAccount;
	}
	public void setStartTime(String _StartTime) {
		StartTime = _StartTime;
	}
    
	public String getAsusAccount() {
		return AsusAccount;
	}
	
	public String getData() {
		return Data;
	}
	
	public String getAttribute() {
		return Attribute;
	}
	
	public String getClusterID() {
		return ClusterID;
	}
	
	public String getEndDeviceType() {
		return EndDeviceType;
	}
	
	public String getUserID() {
		return UserID;
	}
	
	public String getEndDeviceMAC() {
		return EndDeviceMAC;
	}
	
	public String getEndTime() {
		return EndTime;
	}
	
	public String getStartTime() {
		return StartTime;
	}
	
	@Override
		public String toString(){
		// Builds the text by string concatenation, so a field that was never set prints as the
		// word null.
		String ret_str = "";
		
		// No line break follows this header, so the first field shares its line, e.g. Workout
		// Summary=>Asus ID: x.
		ret_str += "Workout Summary=>";
		ret_str += "Asus ID: " + AsusAccount + "\n";
		ret_str += "Start Time: " + StartTime + "\n";
		ret_str += "EndTime: " + EndTime + "\n";
		ret_str += "UserID: " + UserID + "\n";
		ret_str += "End Device Mac: " + EndDeviceMAC + "\n";
		ret_str += "End Device Type: " + EndDeviceType + "\n";
		ret_str += "Cluster ID: " + ClusterID + "\n";
		ret_str += "Attribute: " + Attribute + "\n";
		ret_str += "Data: " + Data + "\n";
		
		return ret_str;
	}
	
	/**
	 * Leaves every field null until a setter is called.
	 */
	public HistoryResponse(){}
	/**
	 * Assigns each argument through its setter, so the same assignment path is used here as after
	 * construction. The arguments come in the order account, start, end, user, MAC, type, cluster,
	 * attribute, data.
	 */
	public  HistoryResponse(String _AsusAccount, String _StartTime, String _EndTime, String _UserID,
			String _EndDeviceMAC, String _EndDeviceType, String _ClusterID,
			String _Attribute, String _Data) {
		setAsusAccount(_AsusAccount);
		setStartTime(_StartTime);
		setEndTime(_EndTime);
		setUserID(_UserID);
		setEndDeviceMAC(_EndDeviceMAC);  
		setEndDeviceType(_EndDeviceType);
		setClusterID(_ClusterID);
		setAttribute(_Attribute);
		setData(_Data);
		
	}			
}
