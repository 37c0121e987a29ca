/*
 * Buffers jobs in a FIFO queue and drains them on a background ThreadCtrlBase worker that calls
 * ThreadRun in a loop; each pass removes at most one job, hands it to the listener's DoJob unless
 * its type is unknown, then sleeps for the interval. Producers call AddJob from any thread, and
 * every read, add and clear goes through one synchronized method, so all threads share the queue
 * under this object's lock. Start must run before jobs are consumed; Stop ends the worker but
 * keeps queued jobs, and Destroy also empties them.
 */
package com.teltario.jobQueue;

import android.util.Log;

import java.util.LinkedList;
import java.util.Queue;

//============================================================================
//Description
//============================================================================
//Base queue for collecting job. According to a fixed time interval,
//the manager periodically gets the JOB from the queue;
//and consumes it by signaling the operating call-back function.
//============================================================================

public class JobQueueBase implements ThreadCtrlBase.ThreadRunListener{
    /**
     * Implemented by the consumer; DoJob runs on the worker thread, not on the thread that called
     * AddJob.
     */
    public interface JobQueueListener {
        public void DoJob(JobBase oJob_in);
    }
    //-------------------------------
    // OpCode
    //-------------------------------
    private static int ACCESSTYPE_GET = 0;
    /**
     * These opcodes pick the branch in AccessJobQueue.
     */
    private static int ACCESSTYPE_SET = 1;
    private static int ACCESSTYPE_CLEAR = 2;
    //-------------------------------------------------------------------------
    // Static Val
    //-------------------------------------------------------------------------
    private static final int iTH_JobQueueMgr = 61441;
    private static String LOG_TAG = "HG100HttpServer - JobQueueBase";
    //-------------------------------------------------------------------------
    // Variable
    //-------------------------------------------------------------------------
    private JobQueueListener m_JobQueueListener = null;
    private ThreadCtrlBase mTH_JobQueueMgr = null;
    private Queue<JobBase> qJob  = null;
    /**
     * Milliseconds slept after each pass, so at most one job runs per interval: with 500 ms, ten
     * queued jobs take about five seconds to drain.
     */
    private int iJobInterval = 500;
    //-------------------------------------------------------------------------
    // Constructors
    //-------------------------------------------------------------------------
    public JobQueueBase( JobQueueListener oJobQueueListener_in, int iJobInterval_in )
    {
        this.m_JobQueueListener = oJobQueueListener_in;
        this.iJobInterval = iJobInterval_in;
        // Created once here and only cleared, never replaced, so queued jobs survive Stop and
        // Start cycles.
        qJob = new LinkedList<JobBase>();
    }
    //-------------------------------------------------------------------------
    // Public methods
    //-------------------------------------------------------------------------
    //--------------------
    // Manager
    //--------------------
    public void Start()
    {
        // Stops any previous worker first, so one Start leaves a single manager thread polling the
        // queue.
        if ( mTH_JobQueueMgr != null ) {
            mTH_JobQueueMgr.stopThread();
            mTH_JobQueueMgr = null;
        }
        // false selects the loop mode, so ThreadRun is called again and again until stopThread;
        // the fixed ID lets ThreadRun ignore calls for other IDs.
        mTH_JobQueueMgr = new ThreadCtrlBase( iTH_JobQueueMgr, this, false );
        mTH_JobQueueMgr.startThread();
    }
    public void Stop()
    {
        if ( mTH_JobQueueMgr != null ) {
            mTH_JobQueueMgr.stopThread();
            mTH_JobQueueMgr = null;
        }
    }
    public void Destroy()
    {
        // Clearing before stopping drops pending jobs, but a job the worker has already removed
        // may still run while Stop waits.
        ClearJob();
        Stop();
    }
    //--------------------
    // Queue
    //--------------------
    public void AddJob( JobBase oJob_in )
    {
        AccessJobQueue( ACCESSTYPE_SET, oJob_in );
    }
    public void ClearJob()
    {
        AccessJobQueue( ACCESSTYPE_CLEAR, null );
    }
    /**
     * One synchronized entry for all three operations, so removes, adds and clears never
     * interleave; it returns the removed job only for GET and returns null for the other
     * operations or when the queue is empty.
     */
    private synchronized JobBase AccessJobQueue( int iJobType_in, JobBase oJob_in )
    {
        JobBase oJobRtn = null;
        if ( iJobType_in == ACCESSTYPE_GET ) {
            // Guard needed because Queue.remove throws on an empty queue.
            if ( qJob.size() > 0 ) {
                oJobRtn = qJob.remove();
            }
        }
        else if ( iJobType_in == ACCESSTYPE_SET ) {
            qJob.add( oJob_in );
        }
        else if ( iJobType_in == ACCESSTYPE_CLEAR ) {
            qJob.clear();
        }
        return oJobRtn;
    }
    //-------------------------------------------------------------------------
    // Override ThreadRunListener. This is used to continuously get job then DoJob().
    //-------------------------------------------------------------------------
    public void ThreadRun( int ThreadID_in )
    {
        if( ThreadID_in == iTH_JobQueueMgr )
        {
            try {
                // do job first
                JobBase oJob = AccessJobQueue( ACCESSTYPE_GET, null );
                // Null means the queue was empty on this pass.
                if ( oJob != null && oJob.GetJobType() != JobBase.JOBTYPE_UNKNOWN ) {
                    if ( m_JobQueueListener != null ) {
                        m_JobQueueListener.DoJob( oJob );
                    }
                }
                // sleep then
                Thread.sleep( iJobInterval );
            }
            catch( InterruptedException ex) {
                // Stop interrupts the worker, most often during the sleep, so this log is expected
                // on each stop; the loop then exits because the status is no longer running.
                Log.e( LOG_TAG, "[ThreadRun - iTH_JobQueueMgr] InterruptedException:" + ex.getMessage() );
                ex.printStackTrace();
            }
            catch( Exception ex) {
                // An exception from DoJob is logged, this pass skips its sleep, and the loop goes
                // on to the next job.
                Log.e( LOG_TAG, "[ThreadRun - iTH_JobQueueMgr] Exception:" + ex.getMessage() );
                ex.printStackTrace();
            }
        }
    }
}
