/*
 * Carries the integer type code that JobQueueBase reads to decide whether a job it dequeues is
 * handed to the listener; subclasses pass their own code to the constructor.
 */
package com.teltario.jobQueue;

//============================================================================
//Description
//============================================================================
//Base job for JobQueueBase.java
//============================================================================

public class JobBase {
    /**
     * Type code zero: JobQueueBase.ThreadRun still removes a job of this type from the queue but
     * never passes it to DoJob.
     */
    protected static int JOBTYPE_UNKNOWN = 0;
    protected int iJobType = JOBTYPE_UNKNOWN;
    //-------------------------------------------------------------------------
    // Constructor
    //-------------------------------------------------------------------------
    public JobBase( int iJobType_in )
    {
        // Goes through the setter, so a job built with 0 counts as unknown.
        SetJobType( iJobType_in );
    }
    //-------------------------------------------------------------------------
    // Public methods
    //-------------------------------------------------------------------------
    //--------------------
    // Set / Get Methods
    //--------------------
    public int GetJobType()
    {
        return iJobType;
    }
    public void SetJobType( int iJobType_in )
    {
        this.iJobType = iJobType_in;
    }
}
