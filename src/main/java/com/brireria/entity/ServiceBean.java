/*
 * Holds connection and client settings for the service: a required service ID and progress key,
 * plus an optional URL, service name, client and OS details, and an SSL flag. The constructor
 * rejects null for the two required values. The plain setters accept any value afterwards.
 */
package com.brireria.entity;

import com.brireria.tsdbase.ACSException;

public class ServiceBean{
	/**
	 * SSL stays on unless setSSL(false) is called.
	 */
	private boolean enable_ssl = true;
    private String tsdbaseurl;
    private String servicename;
    private String client_version;
    private String client_type;
    private String os_version;
    private String service_id;
    private String progress_key;
    
    public ServiceBean(String sid, String progkey) throws ACSException{
		 // Both values are checked before either is stored, so a null for either one aborts
		 // construction. The message does not say which of the two was null.
		 if (sid == null || progkey == null){
			 throw new ACSException("sid or progkey is null.");
		 }else{
	    	 service_id = sid;
	    	 progress_key = progkey;
		 }
    }
    
    public void setSID(String sid){
    	service_id = sid;
    }

    public void setProgkey(String progkey){
    	progress_key = progkey;
    }
    
    public void setServiceName(String name){
    	servicename = name;
    }
     
    public void setTsdbaseURL(String url){
    	tsdbaseurl = url;
    }
    
    public void setClientVersion(String ver){
    	client_version = ver;
    }
    
    public void setClientType(String type){
    	client_type = type;
    }
    
    public void setOSVersion(String ver){
    	os_version = ver;
    }
    
    public void setSSL(boolean fg){
    	enable_ssl = fg;
    }
    
    public String getSID(){
    	return service_id;
    }
    
    public String getProgkey(){
    	return progress_key;
    }
    
    public String getServiceName(){
    	return servicename;
    }
    
    public String getTsdbaseURL(){
    	return tsdbaseurl;
    }
    
    public String getClientVersion(){
    	return client_version;
    }
    
    public String getClientType(){
    	return client_type;
    }
    
    public String getOSVersion(){
    	return os_version;
    }
    
    public boolean getSSL(){
    	return enable_ssl;
    }
	
}
