/*
 * Wraps one worker Thread with a status flag (terminal, running, stopping) that the controlling
 * thread and the worker read and write through a synchronized accessor. startThread sets running
 * and spawns the thread; run calls the listener once or repeatedly while the flag stays running,
 * then sets terminal; stopThread sets stopping, interrupts, and polls for terminal up to a time
 * limit. The flag therefore orders calls: a new start is accepted only after the previous run has
 * reached terminal.
 */
package com.teltario.jobQueue;

//============================================================================
//Description
//============================================================================
//Thread main control. also easy use for a specified thread.
//============================================================================

public class ThreadCtrlBase implements Runnable{
    //-----------------------------------
    // Static Value
    //-----------------------------------
    private static final int iMaxStopThreadWaitTime = 3000;
    //-----------------------------------
    // Interface
    //-----------------------------------
    public interface ThreadRunListener {
        /**
         * Receives the ID given to the constructor, so one listener can serve several controllers
         * and tell them apart.
         */
        public void ThreadRun( int iThreadID );
    }
    //-----------------------------------
    // Status Flag
    //-----------------------------------
    private static final int STATUS_TERMINAL = 1;
    private static final int STATUS_RUNNING = 2;
    private static final int STATUS_STOPPING = 3;
    //-----------------------------------
    // Control Flag ( for CtrlStatusFlag() )
    //-----------------------------------
    private static final byte TYPE_READ = 1;
    /**
     * A read returns the current status and ignores the value argument; a write stores the value
     * and returns 0.
     */
    private static final byte TYPE_WRITE = 2;
    //-------------------------------------------------------------------------
    // Variable
    //-------------------------------------------------------------------------
    private ThreadRunListener m_RunListener = null;
    private int iThreadID = 0;
    /**
     * Starts terminal so the first startThread is accepted; run writes terminal again when it
     * exits.
     */
    private int iSendStatus = STATUS_TERMINAL;
    private Thread m_Thread = null;
    /**
     * Read once at the start of run, so changing it after startThread does not affect that worker.
     */
    boolean bIsRunOnce = false;
            // if TRUE, will create a job and run the thread only once.
            // or else, will create a duty loop and run the thread by the duty loop.
    //-------------------------------------------------------------------------
    // Constructors
    //-------------------------------------------------------------------------
    public ThreadCtrlBase( int iThreadID_in, ThreadRunListener oRunListener_in, boolean bIsRunOnce_in )
    {
        this.iThreadID = iThreadID_in;
        m_RunListener = oRunListener_in;
        this.bIsRunOnce = bIsRunOnce_in;
    }
    //-------------------------------------------------------------------------
    // Public methods
    //-------------------------------------------------------------------------

    //--------------------
    // Thread Control
    //--------------------
    public void startThread()
    {
        // A start while running, or while a stopped worker has not yet ended, is ignored.
        if( CtrlStatusFlag( TYPE_READ, 0) != STATUS_TERMINAL ){
            return;
        }
        // Set before the thread starts so the worker's loop condition sees running on its first
        // check.
        CtrlStatusFlag( TYPE_WRITE, STATUS_RUNNING );

        m_Thread = new Thread( this );
        m_Thread.start();
    }

    //check the threadCtrl status
    public boolean IsThreadRun(){
        // True only while running; a worker that is stopping but still inside a listener call
        // reports false.
        return  ( CtrlStatusFlag( TYPE_READ, 0) == STATUS_RUNNING );
    }
    public void stopThread()
    {
        // Also returns when a one-time run has already finished, because its status is then
        // terminal.
        if( m_Thread == null || CtrlStatusFlag( TYPE_READ, 0) != STATUS_RUNNING ){
            return;
        }
        // Setting stopping first makes the loop exit after the current listener call; the
        // interrupt cuts short a sleep or wait inside that call.
        CtrlStatusFlag( TYPE_WRITE, STATUS_STOPPING );
        m_Thread.interrupt();

        // Polls every 100 ms for up to 3000 ms, so at most 30 checks; if the listener is still
        // busy, the method returns while the worker stays stopping, and startThread refuses until
        // it reaches terminal.
        int iTotalWaitTime = 0;
        while( CtrlStatusFlag( TYPE_READ, 0) != STATUS_TERMINAL )
        {
            sleep( 100 );
            iTotalWaitTime += 100;
            if( iTotalWaitTime >= iMaxStopThreadWaitTime ) {
                break;
            }
        }

        // The reference is dropped even when the wait timed out.
        m_Thread = null;
    }
    //-----------------------------------
    // Thread Control
    //-----------------------------------
    private synchronized int CtrlStatusFlag( byte iControlFlag_in, int iSendStatus_in )
    {
        int iControlVal = 0;
        if( iControlFlag_in == TYPE_READ ) {
            iControlVal = iSendStatus;
        }
        else if( iControlFlag_in == TYPE_WRITE ) {
            iSendStatus = iSendStatus_in;
        }
        return iControlVal;
    }
    //-------------------------------------------------------------------------
    // Override Runnable
    //-------------------------------------------------------------------------
    public void run()
    {
        // duty loop job
        if( !bIsRunOnce ) {
            // Status is checked only between calls, so this loop never cuts a listener call short;
            // each call's own duration or sleep sets the pace.
            while( CtrlStatusFlag( TYPE_READ, 0) == STATUS_RUNNING )
            {
                if( m_RunListener != null ){
                    m_RunListener.ThreadRun(iThreadID);
                }
            }
        }
        // once time job
        else {
            if( m_RunListener != null ){
                m_RunListener.ThreadRun(iThreadID);
            }
        }
        // Reached in both modes; it makes the controller restartable and ends stopThread's wait.
        CtrlStatusFlag( TYPE_WRITE, STATUS_TERMINAL );
    }
    //-------------------------------------------------------------------------
    //                                 Utility
    //-------------------------------------------------------------------------
    //--------------------
    //  thread Ctrl
    //--------------------
    public void sleep(int millis)
    {
        // Interruption is swallowed, so the caller cannot tell an early wake-up from a full sleep.
        try{ Thread.sleep(millis);} catch( Exception e ){}
    }

    /**
     * Instance constants compared against WaitAndNotify's iType argument.
     */
    public final byte TYPE_WAIT = 1;
    public final byte TYPE_NOTIFY = 2;

    public void WaitAndNotify( int iType, int iMiliSecond_in )
    {
        try{
            // Any other iType value takes the notify branch.
            if( iType == TYPE_WAIT )		// Wait until re-start anything.
            {
                // Locks on the Thread object itself, so it needs a running worker reference; -1
                // means wait with no timeout until notify, and any exception is swallowed by the
                // catch below.
                synchronized( m_Thread ){
                    if( iMiliSecond_in == -1 )
                        m_Thread.wait();
                    else
                        m_Thread.wait( iMiliSecond_in );
                }
            }
            else							// Notify to let thread can re-start working.
            {
                synchronized( m_Thread ){
                    m_Thread.notify();
                }
            }
        }
        catch( Exception e ){}
    }

}
