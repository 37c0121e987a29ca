/*
 * Callback base told whether an update exists, with a market URL.
 */
package com.teltario.appversion;

public abstract class AppVersionManagerListener {

    public abstract void onDidChecked(boolean hasNewUpdate, String marketUrl);
}
