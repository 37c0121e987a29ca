/*
 * Mutable record of one scene within a place, linked by placeId, with its name, photo and
 * modification dates. All fields start as empty strings.
 */
package com.teltario.zhenaudi.common;

public class SceneInfo {
	public String placeId;
	public String sceneId;
	public String sceneName;
	public String photoId;
	public String modifiedDate;
	public String photoModifiedDate;
	
	public SceneInfo() {
		this.placeId = "";
		this.sceneId = "";
		this.sceneName = "";
		this.photoId = "";
		this.modifiedDate = "";
		this.photoModifiedDate = "";
	}
}
