/*
 * Holds one scene-device command entry shaped like a Dis table row, with a deviceStatus derived
 * from the command id: -1 gives 2, 0 gives 0, and any other value gives 1. It converts to and from
 * SmartHomeDevice.ControlParams, which carries the ids as strings.
 */
package com.teltario.zhenaudi.datastore;

public class SmartHomeDis {

    
	private int Id;
    private int SceneId;
    private int DeviceId;
    private int ZbClusterId;
    private int ZbCommandId;
    private String ZbCommandPayload;
    private long ModifiedTime;
    private int deviceStatus;

    /**
     * Set only by the two-argument constructor, which builds an entry with no command; IsNull
     * reports it.
     */
    private boolean m_bNull = false;

    /**
     * Cluster, command, payload, time and status keep their Java defaults of 0 or null, with Id
     * set to -1.
     */
    public SmartHomeDis(int sceneId, int deviceId) {
        Id = -1;
        SceneId = sceneId;
        DeviceId = deviceId;
        m_bNull = true;
    }

    public SmartHomeDis(int sceneId, int deviceId, int clusterId, int commandId) {
        Id = -1;
        SceneId = sceneId;
        DeviceId = deviceId;
        ZbClusterId = clusterId;
        ZbCommandId = commandId;
        ZbCommandPayload = "";
        ModifiedTime = -1;
        // Example: commandId 5 gives deviceStatus 1, commandId 0 gives 0 and commandId -1 gives 2.
        if( commandId == -1)
            deviceStatus = 2;
        else
            deviceStatus = commandId==0?0:1;
    }

    public SmartHomeDis( int id, int sceneId,
            int deviceId,
            int clusterId,
            int commandId,
            String payload,
            long time) {
        Id = id;
        SceneId = sceneId;
        DeviceId = deviceId;
        ZbClusterId = clusterId;
        ZbCommandId = commandId;
        ZbCommandPayload = payload;
        ModifiedTime = time;
        if( commandId == -1)
            deviceStatus = 2;
        else
            deviceStatus = commandId==0?0:1;

    }

    public int getId() { return Id;}
    public int getSceneId() { return SceneId;}
    public int getDeviceId() { return DeviceId;}
    public int getZbClusterId() { return ZbClusterId;}
    public int getZbCommandId() { return ZbCommandId;}
    public String getZbCommandPayload() { return ZbCommandPayload;}
    public long getModifiedTime() { return ModifiedTime;}
    public int getDeviceStatus() { return deviceStatus;}
    /**
     * Changes only the command id; deviceStatus keeps the value derived at construction.
     */
    public void setZbCommandId(int id) { ZbCommandId = id;}
    public SmartHomeDevice.ControlParams getControlParams() {
		SmartHomeDevice.ControlParams params = new SmartHomeDevice.ControlParams();
    	params.cluster_id=String.valueOf(ZbClusterId);
    	params.command_id=String.valueOf(ZbCommandId);
    	params.payload=ZbCommandPayload;
    	params.device_status=deviceStatus;
    	return params;
    }
    /**
     * Integer.valueOf throws NumberFormatException on a non-numeric cluster_id or command_id;
     * deviceStatus is copied as given rather than derived again from the command id.
     */
    public void setControlParam(SmartHomeDevice.ControlParams params) {
    	ZbClusterId = Integer.valueOf(params.cluster_id);
    	ZbCommandId = Integer.valueOf(params.command_id);
    	ZbCommandPayload = params.payload;
    	deviceStatus = params.device_status;
    }

    public boolean IsNull() { return m_bNull;}

}
