/*
 * Holds one history entry, a time tick with an attribute name and record text, of which only the
 * attribute and record have getters.
 */
package com.teltario.zhenaudi.datastore;

public class SmartHomeHistory {
	
    private long mGmtTimeTick = 0;
    private String    mAttribute = null;
    private String    mRecord = null;

    public SmartHomeHistory( long timeTick, String attribute, String record ) {
    	mGmtTimeTick = timeTick;
    	mAttribute = attribute;
    	mRecord = record;
    }
    
    public String getAttribute() {
    	return mAttribute;
    }
    
    public String getRecord() {
    	return mRecord;
    }

}
