/*
 * Defines the string command identifiers for websocket messages: one keep-alive command, then
 * event commands grouped by subject (device, device attribute, place, user, scene, OTA, HA, DIS,
 * setting). Each value is a lowercase string starting with "ev". The message classes carry a
 * command string that is passed to their constructors. Because every entry is a compile-time
 * constant, Java inlines the value into each class that references it, so a changed value only
 * takes effect once those classes are recompiled.
 */
package com.teltario.zhenaudi.websocket.wsMsg;

public class WSDefines {
    /**
     * Keep-alive command, kept apart from the grouped event commands that follow.
     */
    public static final String IDENTIFY_CMD_ALIVE = "evalive";

    // Device
    public static final String IDENTIFY_CMD_DEV_ADD = "evdevadd";
    public static final String IDENTIFY_CMD_DEV_CHANGED = "evdevchanged";
    public static final String IDENTIFY_CMD_DEV_REMOVE = "evdevremove";

    // Device Attribute
    public static final String IDENTIFY_CMD_DEV_ATTR_ADD = "evattradd";
    public static final String IDENTIFY_CMD_DEV_ATTR_CHANGED = "evattrchanged";

    // Place
    public static final String IDENTIFY_CMD_PLACE_CHANGED = "evplacechanged";
    public static final String IDENTIFY_CMD_PLACE_REMOVE = "evplaceremove";

    // User
    public static final String IDENTIFY_CMD_USER_ADD = "evuseradd";
    public static final String IDENTIFY_CMD_USER_CHANGED = "evuserchanged";
    public static final String IDENTIFY_CMD_USER_REMOVE = "evuserremove";

    // Scene
    public static final String IDENTIFY_CMD_SCENE_ADD = "evsceneadd";
    public static final String IDENTIFY_CMD_SCENE_CHANGED = "evscenechanged";
    public static final String IDENTIFY_CMD_SCENE_REMOVE = "evsceneremove";

    // OTA
    public static final String IDENTIFY_CMD_OTA_CHANGED = "evotastatechanged";
    public static final String IDENTIFY_CMD_OTA_DL_PROGRESS = "evotadnprogress";

    // HA
    public static final String IDENTIFY_CMD_HA_ADD = "evhaadd";
    public static final String IDENTIFY_CMD_HA_CHANGED = "evhachanged";
    public static final String IDENTIFY_CMD_HA_REMOVE = "evharemove";

    // DIS
    public static final String IDENTIFY_CMD_DIS_ADD = "evdisadd";
    public static final String IDENTIFY_CMD_DIS_CHANGED = "evdischanged";
    public static final String IDENTIFY_CMD_DIS_REMOVE = "evdisremove";

    // Setting
    public static final String IDENTIFY_CMD_SETTING_CHANGED = "evsettingchanged";

}
