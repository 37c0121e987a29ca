/*
 * Pairs a home action with a scene and a status, optionally with a history id; getId and setId
 * read and write that history id.
 */
package com.teltario.zhenaudi.common;

public class HomeActionInSceneInfo {
	public HomeActionInSceneInfo(String HisId,String HomeActionId,String SceneId,String Statu){
	this.HisId = HisId;
	this.HomeActionId = HomeActionId;
	this.Statu = Statu;
	this.SceneId = SceneId;

	}
	/**
	 * Leaves the history id null until setId is called.
	 */
	public HomeActionInSceneInfo(String HomeActionId,String SceneId,String Statu){
	this.HomeActionId = HomeActionId;
	this.Statu = Statu;
	this.SceneId = SceneId;

	}
	private String HisId;
	private String HomeActionId;
	private String Statu;
	private String SceneId;
	public String getSceneId() {
		return SceneId;
	}
	public void setSceneId(String sceneId) {
		SceneId = sceneId;
	}
	private String Params;
	public String getId() {
		return HisId;
	}
	public void setId(String id) {
		this.HisId = id;
	}
	public String getHomeActionId() {
		return HomeActionId;
	}
	public void setHomeActionId(String homeActionId) {
		HomeActionId = homeActionId;
	}
	public String getStatu() {
		return Statu;
	}
	public void setStatu(String statu) {
		Statu = statu;
	}
}
