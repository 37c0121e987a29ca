/*
 * Watchdog that calls a listener when no keep-alive has been reported for too long. Start stamps
 * the current time and starts a Timer that checks at once and then every 7 s, and ReceiveAlive
 * refreshes that stamp. Once the gap reaches lTimeout (20 s unless SetTimeout changes it), the
 * task cancels its timer and fires OnTimeout once. For example, with the last alive at 0 s, the
 * checks at 0, 7 and 14 s pass and the check at 21 s fires.
 */
package com.teltario.zhenaudi.websocket;

import java.util.Timer;
import java.util.TimerTask;

public class ConnectivityChecker
{
    private static String   LOG_TAG = "HG100WSCLIENT - ConnectivityChecker";

    public interface ConnCheckerListener
    {
        public void OnTimeout();
    }

    protected ConnCheckerListener       m_ConnCheckerListener = null;
    protected Timer                     m_timer = null;
    protected TimerTask                 m_task = null;
    protected final long                lCheckInterval = 7*1000;

    protected long                      lTimeout = 20*1000;
    protected long                      lLastReceiveAliveTime = 0;


    public ConnectivityChecker()
    {

    }

    public void SetListener(ConnCheckerListener listener)
    {
        m_ConnCheckerListener = listener;
    }

    public void SetTimeout(long timeout)
    {
        lTimeout = timeout;
    }


    public void Start()
    {
        UpdateLastReceiveAliveTime();
        StartCheckTimer();
    }

    public void Stop()
    {
        StopCheckTimer();
    }


    public void ReceiveAlive()
    {
        UpdateLastReceiveAliveTime();
    }


    protected void UpdateLastReceiveAliveTime()
    {
        lLastReceiveAliveTime = System.currentTimeMillis();
    }

    protected synchronized void StopCheckTimer()
    {
        if (m_timer != null) {
            m_timer.cancel();
            m_timer = null;
            m_task = null;
        }
    }

    protected synchronized void StartCheckTimer()
    {
        StopCheckTimer();

        m_task = new TimerTask() {
            @Override
            public void run() {
                if (System.currentTimeMillis() - lLastReceiveAliveTime >= lTimeout) {
                    synchronized (ConnectivityChecker.this) {
                        // A task whose timer was already stopped, or replaced by a later Start,
                        // returns here, so a stale run cannot cancel the new timer or report a
                        // timeout.
                        if (m_task != this) {
                            return;
                        }
                        StopCheckTimer();
                    }

                    // The listener runs on the Timer's thread after that timer has been cancelled,
                    // so it needs Start to resume checking.
                    if (m_ConnCheckerListener != null) {
                        m_ConnCheckerListener.OnTimeout();
                    }
                }
            }
        };

        m_timer = new Timer();
        m_timer.schedule(m_task, 0, lCheckInterval);
    }

}
