/*
 * Mutable record describing one place: id, name, owner, photo, device number and timestamps. All
 * fields are strings that start empty rather than null.
 */
package com.teltario.zhenaudi.common;

public class PlaceInfo {
	public String placeId;
	public String placeName;
	public String timeadded;
	public String placeOwner;
	public String photoId;
	public String modifiedDate;
	public String photoModifiedDate;
	public String deviceNumber;
	
	public PlaceInfo() {
		this.placeId = "";
		this.placeName = "";
		this.timeadded = "";
		this.placeOwner = "";
		this.photoId = "";
		this.modifiedDate = "";
		this.photoModifiedDate = "";
		this.deviceNumber = "";
	}
}
