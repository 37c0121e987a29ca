/*
 * Mutable holder for a source device's name, cluster, attribute and value, where -1 or empty means
 * unset.
 */
package com.teltario.pushnotify;

public class PushNoticeSourceData {
    public String SourceName = "";
    public int SourceClusterID = -1;
    public int SourceAttrID = -1;
    public String SourceAttrValue = "";
}
