/*
 * A job tagged with the reopen-socket type code that carries an IP string for the consumer that
 * handles it, queued through JobQueueBase.AddJob.
 */
package com.teltario.jobQueue.websocket;

import com.teltario.jobQueue.JobBase;
import com.teltario.zhenaudi.common.HG100Define;

//----------------------------------------------------------------------------
// This class extends JobBase used in JobQueueBase.
//----------------------------------------------------------------------------
public class JobReopenSocket extends JobBase{
    /**
     * Starts as an empty string, so GetIP returns null only if SetIP was given null.
     */
    protected String strIP = "";
    //----------------------------
    // Constructor
    //----------------------------
    public JobReopenSocket( )
    {
        // This type must differ from JobBase's unknown code, or JobQueueBase removes the job
        // without passing it to DoJob.
        super( HG100Define.JOBTYPE_REOPEN_SOCKET );
    }
    //----------------------------
    // Public methods
    //----------------------------

    //-----------------
    // Getter / Setter
    //-----------------
    public String GetIP(){
        return strIP;
    }
    public void SetIP( String strIP_in ){
        strIP = strIP_in;
    }

}
