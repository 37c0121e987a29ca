/*
 * Holds one row linking a scene and a home action with an integer status and a modification time;
 * status is the only field that can change after construction.
 */
package com.teltario.zhenaudi.datastore;

public class SmartHomeHis {
	
	private int Id;
    private int SceneId;
    private int HomeActionId;
    private int Status;
    private long ModifiedTime;
    
    public SmartHomeHis(int Id, int SceneId, int HomeActionId, int Status, long ModifiedTime) {
    	this.Id = Id;
    	this.SceneId = SceneId;
    	this.HomeActionId = HomeActionId;
    	this.Status = Status;
    	this.ModifiedTime = ModifiedTime;
    }
    
    public int getId() { return Id;}
    public int getSceneId() { return SceneId;}
    public int getHomeActionId() { return HomeActionId;}
    public int getStatus() { return Status;}
    public void setStatus( int status ) { Status = status;}
    public long getModifiedTime() { return ModifiedTime;}

}
