/*
 * Holds a name and an id string, plus two public extra strings; the TV remote screen reads only
 * getId to match key ids.
 */
package com.teltario.zhenaudi.zi;

public class MultipleStrings {
	
	private String m_name;
	private String m_id;
	public String m_data1;
	public String m_data2;
			
     public MultipleStrings(String name, String id) {
          m_name = name;
          m_id = id;
     }
	 
	 /**
	  * Stores date1 and date2 in m_data1 and m_data2; the two-argument constructor leaves both
	  * null.
	  */
	 public MultipleStrings(String name, String id, String date1, String date2) {
          m_name = name;
          m_id = id;
		  m_data1 = date1;
		  m_data2 = date2;
     }
     
     public String getId() {
    	  return m_id;
     }
     
     public void setId(String id) {
    	  m_id = id;
     }
     
     public void setName(String name) {
    	  m_name = name;
     }
     
     public String getName() {
         return m_name;
     }
}
