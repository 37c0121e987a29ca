/*
 * Runs one shared timer that asks DatastoreService to sync with the remote side every 30 seconds,
 * starting at once. Services are started from the activity last set through changeOwnActivity.
 * startRefreshTimer also starts the websocket datastore and sends BGDelayDisconnectionSrv a delay
 * of zero, unless the GlobalProperty background flags are set. stopRefreshTimerWithBackground
 * cancels the timer and sends a 180000 ms delay instead, while stopRefreshTimer only cancels the
 * timer. The activity is held weakly, so once it is collected, sync and disconnect intents are
 * skipped without error.
 */
package com.teltario.zhenaudi.service;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.teltario.zhenaudi.common.GlobalProperty;
import com.teltario.zhenaudi.datastore.BGDelayDisconnectionSrv;
import com.teltario.zhenaudi.datastore.DatastoreService;
import com.teltario.zhenaudi.websocket.RemoteDatastoreForWS;

import java.lang.ref.WeakReference;
import java.util.Timer;
import java.util.TimerTask;

public class SyncRemoteTimerManager {
    private static SyncRemoteTimerManager m_instance = null;
    /**
     * Starts empty, so get() returns null and no intent is sent until changeOwnActivity supplies
     * an activity.
     */
    private WeakReference<Activity> m_activity = new WeakReference<Activity>(null);
    private final static long REFRESH_INTERVAL = 30000;  //ms
    private final static int DISCONNECT_DELAY_TIME = 180000; //3min = 3*60*1000
    private Timer mTimer = null;

    private class SyncRemoteTimerTask extends TimerTask {
        @Override
        public void run() {
            doSyncRemote();
        }
        private void doSyncRemote() {
            Activity act = m_activity.get();
            if (act != null) {
                Intent i = new Intent();
                i.setAction("com.teltario.zhenaudi.datastore.DatastoreService.syncRemote");
                i.setClass(act, DatastoreService.class);
                act.startService(i);
            }

        }
    }

    /**
     * Lazy creation with no locking, so the first call must not race with itself on several
     * threads.
     */
    public static SyncRemoteTimerManager getInstance() {
        if (m_instance == null) {
            m_instance = new SyncRemoteTimerManager();
        }
        return m_instance;
    }

    public void changeOwnActivity(Activity activity) {
        // Writes through the static instance, so getInstance must have run first; the activity
        // replaces any earlier one.
        m_instance.m_activity = new WeakReference<Activity>(activity);
    }

    private SyncRemoteTimerManager() {
    }

    public void startRefreshTimer() {
        // Repeated starts keep the existing timer, but the websocket and delay steps below still
        // run each time.
        if (mTimer == null) {
            mTimer = new Timer();
            // A zero first delay fires one sync immediately, then one every REFRESH_INTERVAL
            // (30000 ms).
            mTimer.schedule(new SyncRemoteTimerTask(), 0, REFRESH_INTERVAL);
        }

        //Start websocket
        if (GlobalProperty.KEEP_RECEIVE_WS_MSG_IN_BACKGROUND == false) {
            final RemoteDatastoreForWS remoteDatastoreForWS = RemoteDatastoreForWS.getInstance();
            remoteDatastoreForWS.Start();
        }

        //Start tutk connection
        if (GlobalProperty.KEEP_TUTK_CONNECT_IN_BACKGROUND == false) {
            // A delay of 0 is what this class sends when coming to the foreground.
            doDelayDisconnectByService(0);
        }

    }

    public void stopRefreshTimerWithBackground() {
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }

        //Stop tutk connection
        if (GlobalProperty.KEEP_TUTK_CONNECT_IN_BACKGROUND == false) {
            // Sends 180000 ms, the three-minute delay, where startRefreshTimer sends 0.
            doDelayDisconnectByService(DISCONNECT_DELAY_TIME);
        }
    }

    /**
     * Cancels only the timer and sends nothing to BGDelayDisconnectionSrv.
     */
    public void stopRefreshTimer() {
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
    }

    private void doDelayDisconnectByService(int t) {
        Intent i = new Intent();
        Bundle b = new Bundle();
        Activity act = m_activity.get();
        if (act != null) {
            // The delay travels under the "delay_time" extra; without a live activity the whole
            // request is dropped.
            b.putInt("delay_time", t);
            i.putExtras(b);
            i.setClass(act, BGDelayDisconnectionSrv.class);
            act.startService(i);
        }
    }
}
