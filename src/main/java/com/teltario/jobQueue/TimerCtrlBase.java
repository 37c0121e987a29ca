/*
 * Runs a listener periodically: StartTimer posts this Runnable to an Android Handler after the
 * period, and each run starts a fresh thread that calls TimerRun, then posts itself again, so
 * ticks continue until StopTimer removes the pending callback. The Handler is created in the
 * constructor, so run executes on the looper of the constructing thread.
 */
package com.teltario.jobQueue;

import android.os.Handler;

//============================================================================
//Description
//============================================================================
//Timer ctrl for implement the time scale job.
//============================================================================

public class TimerCtrlBase implements Runnable{

    public interface TimerRunListener {
        public void TimerRun();
    }
    //-------------------------------------------------------------------------
    // Variable
    //-------------------------------------------------------------------------
    private TimerRunListener m_RunListener = null;
    /**
     * Delay in milliseconds before the first tick and between ticks.
     */
    private long m_period = 0;
    private Thread m_TimeThread = null;
    private Handler m_hTimer = null;
    //-------------------------------------------------------------------------
    // Static Variable
    //-------------------------------------------------------------------------
    private static Handler _hTimer = null;
    /**
     * Static copies are overwritten by each new instance and point at the most recently
     * constructed timer.
     */
    private static TimerCtrlBase _this = null;
    //-------------------------------------------------------------------------
    // Constructors
    //-------------------------------------------------------------------------
    public TimerCtrlBase( TimerRunListener oRunListener_in, long iTime_ms )
    {
        _this = this;
        m_period = iTime_ms;        // ex. 100ms
        m_RunListener = oRunListener_in;
        // The no-argument Handler constructor needs a Looper on the calling thread.
        m_hTimer = new Handler();
        _hTimer = m_hTimer;
    }
    //-------------------------------------------------------------------------
    // Public methods
    //-------------------------------------------------------------------------
    public void StartTimer()
    {
        // Each call queues another self-rescheduling callback, so calling twice doubles the tick
        // rate; removeCallbacks in StopTimer removes all of them.
        m_hTimer.postDelayed( this, m_period );
    }
    public void StopTimer()
    {
        m_hTimer.removeCallbacks( this );
    }
    //-------------------------------------------------------------------------
    // public Override Runnable
    //-------------------------------------------------------------------------
    public void run()
    {
        // Interrupts the previous tick's thread, which only ends TimerRun early if it reacts to
        // interruption, then blocks the handler thread for 100 ms.
        if( m_TimeThread != null ) {
        	try{
        		m_TimeThread.interrupt();
        		Thread.sleep( 100 );
        		m_TimeThread = null;
        	}catch(InterruptedException e){//Thread.sleep Exception
        		e.printStackTrace();
        	}
        }

        m_TimeThread = new Thread(){
            @Override
            public void run(){
                if( m_RunListener != null ){
                    m_RunListener.TimerRun();
                }
            }
        };
        m_TimeThread.start();
        // Reposted after the pause and thread start, so from the second tick a 1000 ms period
        // gives about 1100 ms between ticks.
        m_hTimer.postDelayed( this, m_period );
    }
}
