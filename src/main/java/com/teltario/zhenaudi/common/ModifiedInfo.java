/*
 * Plain holder for an id and two modification-date strings, each starting empty rather than null.
 */
package com.teltario.zhenaudi.common;

public class ModifiedInfo {
	public String id;
	public String modifiedDate;
	public String photoModifiedDate;
	
	public ModifiedInfo() {
		this.id = "";
		this.modifiedDate = "";
		this.photoModifiedDate = "";
	}
}
