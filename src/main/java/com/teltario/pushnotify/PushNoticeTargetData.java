/*
 * Holder for one push-notice target, with its ID, name and description set by the constructor and
 * left public for later change.
 */
package com.teltario.pushnotify;

public class PushNoticeTargetData {
    public int TargetId = -1;
    public String TargetName = "";
    public String Description = "";

    public PushNoticeTargetData(int TargetId, String TargetName, String Description){
        this.TargetId = TargetId;
        this.TargetName = TargetName;
        this.Description = Description;
    }
}
