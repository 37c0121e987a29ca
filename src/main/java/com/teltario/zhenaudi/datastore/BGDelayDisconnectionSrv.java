/*
 * Started service that schedules a delayed gateway disconnect, reconnects on request, and
 * broadcasts whether the gateway is disconnected. Each start intent carries one command extra,
 * which onStartCommand passes to delayDisconnection, to notifyDisconnection, or to
 * immediateConnect on a new thread. The pending task, its handler and the disconnected flag are
 * static, so they outlive a single service instance, and broadcasts report that shared flag.
 */
package com.teltario.zhenaudi.datastore;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;

import com.teltario.zhenaudi.account.AccountManager;
import com.teltario.zhenaudi.common.GlobalProperty;
import com.teltario.zhenaudi.websocket.RemoteDatastoreForWS;

/**
 * Disconnects the gateway after a delay and reconnects it on request,
 * broadcasting the current disconnection state.
 */
public class BGDelayDisconnectionSrv extends Service {
    private static final String LOG_TAG = "BGDelayDisconnectionSrv";
    /**
     * Set true by immediateDisconnect and false by immediateConnect, then sent as the
     * IsAlreadyDisconnect extra.
     */
    private static boolean mbIsAlreadyDisconnect = false;
    private int mDelayMilliSec = 0;
    public static final String DELAY_TOKEN_IN_INTENT = "delay_time";
    public static final String ASK_TOKEN_IN_INTENT = "ask_disconnect";
    public static final String RECONNECT_IN_INTENT = "do_reconnect";
    public static final String ACTION_DELAY_DISCONNECT = "com.teltario.zhenaudi.datastore.DatastoreService.BGDelayDisconnectionSrv";
    /**
     * Hold the one scheduled disconnect so that a later request can cancel it before scheduling
     * its own.
     */
    private static Handler mDelayDisconnectHandler;
    private static Runnable mDelayDisconnectRunnable;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Called by the system every time a client explicitly starts the service by
     * calling Context.startService(Intent), providing the arguments it
     * supplied and a unique integer token representing the start request.
     * 
     * @param intent
     *            message from client.
     * @param flags
     * @param startId
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent, or one without extras, does nothing beyond returning the default Service
        // result.
        if (intent == null || intent.getExtras() == null) {
            // The OS might call with a null intent.
            return super.onStartCommand(intent, flags, startId);
        }

        Bundle bundle = intent.getExtras();

        // Keys are tested by presence in priority order, so an intent with several command extras
        // runs only the first one. A delay value that is not an int reads as 0 and therefore
        // cancels the pending task.
        if (bundle.get(DELAY_TOKEN_IN_INTENT) != null) {
            mDelayMilliSec = bundle.getInt(DELAY_TOKEN_IN_INTENT);

            delayDisconnection(mDelayMilliSec);
        } else if (bundle.get(ASK_TOKEN_IN_INTENT) != null) {
            notifyDisconnection();
        } else if (bundle.get(RECONNECT_IN_INTENT) != null) {
            // Reconnecting runs on a new thread, not on the thread that delivers onStartCommand.
            Thread mThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    immediateConnect();
                }
            });
            mThread.start();
        }

        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * do disconnect immediately
     */
    public void immediateDisconnect() {
        if (!GlobalProperty.KEEP_TUTK_CONNECT_IN_BACKGROUND && AccountManager.getInstance().getGateway() != null) {
            try {
                // The one-second wait adds to the scheduled delay, so delay_time 5000 disconnects
                // about 6 s after the request. The gateway is checked again afterwards because it
                // may have been cleared during the wait.
                Thread.sleep(1000);

            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            if (AccountManager.getInstance().getGateway() != null) {
                Log.d(LOG_TAG, "Disconnect");
                mbIsAlreadyDisconnect = true;

                AccountManager.getInstance().getGateway().disconnectGateway();
            }
        }
    }

    public void immediateConnect() {
        if (!GlobalProperty.KEEP_RECEIVE_WS_MSG_IN_BACKGROUND) {
            Log.d(LOG_TAG, "Connect");

            if (AccountManager.getInstance().getGateway() != null) {
                AccountManager.getInstance().getGateway().reconnectGateway();
                mbIsAlreadyDisconnect = false;
                notifyDisconnection();
            }

            // Started whenever the background flag is off, even when no gateway exists.
            RemoteDatastoreForWS.getInstance().Start();
        }
    }

    /**
     * Add a delay disconnect task.
     * 
     * @param delayMilliSec
     *            <= 0 to remove the pending task.
     */
    private void delayDisconnection(int delayMilliSec) {
        if (delayMilliSec > 0) {
            removeDelayTask();
            mDelayDisconnectRunnable = new Runnable() {

                @Override
                public void run() {
                    immediateDisconnect();
                }
            };

            // A Handler created here binds to the looper of the thread running onStartCommand, so
            // the disconnect runs on that thread.
            mDelayDisconnectHandler = new Handler();
            mDelayDisconnectHandler.postDelayed(mDelayDisconnectRunnable, delayMilliSec);
        } else {
            // A zero or negative delay only cancels the pending task.
            removeDelayTask();
        }
    }

    private void removeDelayTask() {
        if (mDelayDisconnectHandler != null) {
            mDelayDisconnectHandler.removeCallbacks(mDelayDisconnectRunnable);
        }
    }

    private void notifyDisconnection() {
        Intent intent = new Intent();
        intent.setAction(ACTION_DELAY_DISCONNECT);
        // Receivers read the state from the IsAlreadyDisconnect boolean extra.
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("IsAlreadyDisconnect", mbIsAlreadyDisconnect);
        sendBroadcast(intent);
    }

}
