/*
 * Wraps one worker thread that calls a listener's ThreadRun with a fixed ID, either once or in a
 * loop while its status is running. The status is read and written only through a synchronized
 * accessor. To stop, the status is set to stopping, the thread is interrupted, and the caller
 * polls for up to 3 s until the status is terminal. WaitAndNotify uses the current Thread object
 * as a monitor, so a worker can block on it and another thread can wake it.
 */
package com.teltario.pushnotify;

public class ThreadCtrlBase implements Runnable{
    private final static int STATUS_TERMINAL = 0x0001;  //The thread was terminted
    private final static int STATUS_RUNNING = 0x0002;   //The thread was running
    private final static int STATUS_STOPPING = 0x0003;  //The thread is stopping
    private final static int iMaxStopThreadWaitTime = 3000;//like timeout
    public final byte TYPE_WAIT=0x01;
    public final byte TYPE_NOTIFY=0x02;
    private  static final byte TYPE_READ=0x01;
    private  static final byte TYPE_WRITE=0x02;
    private ThreadRunListener m_RunListener=null;
    private int iThreadID=0;
    private int iSendStatus = STATUS_TERMINAL;
    private volatile Thread m_Thread=null;
    boolean bIsRunOnce=false;
    public interface ThreadRunListener{
        void ThreadRun(int iID);
    }
    public ThreadCtrlBase(int iID,ThreadRunListener runnedListener,boolean snRunOnce){
        iThreadID=iID;
        m_RunListener=runnedListener;
        bIsRunOnce=snRunOnce;
    }
    public void startThread() {
        if (CtrlStatusFlag(TYPE_READ,0) == STATUS_RUNNING) {
            return;
        }
        synchronized (this) {
            CtrlStatusFlag(TYPE_WRITE,STATUS_RUNNING);
            m_Thread = new Thread(this);
            m_Thread.start();
        }
    }
    public boolean IsThreadRun(){
            return CtrlStatusFlag(TYPE_READ,0) == STATUS_RUNNING;
    }
    public void stopThread() {
        int iTotalTime = 0;
         // The reference is cleared even if 3 s pass without the loop ending; run then sees null
         // and still records the terminal status.
         if (m_Thread != null && CtrlStatusFlag(TYPE_READ,0) == STATUS_RUNNING) {
            CtrlStatusFlag(TYPE_WRITE,STATUS_STOPPING);
            m_Thread.interrupt();
            while(CtrlStatusFlag(TYPE_READ,0)!=STATUS_TERMINAL) {
                sleep(100);
                iTotalTime += 100;
                if (iTotalTime >= iMaxStopThreadWaitTime) break;
            }
            m_Thread = null;
        }
    }
    private synchronized int CtrlStatusFlag(byte btCtrl,int iStatus){
        int iRet=0;
        if(btCtrl==TYPE_READ){
            iRet=iSendStatus;
        }else if(btCtrl==TYPE_WRITE){
            iSendStatus=iStatus;
        }
        return iRet;
    }
    @Override
    public void run() {
        // run the listener once, or repeatedly while the thread is running
        if(bIsRunOnce==false) {
            // Requiring m_Thread to be this thread makes a thread that has been replaced or
            // stopped leave the loop.
            while (CtrlStatusFlag(TYPE_READ,0) == STATUS_RUNNING && m_Thread == Thread.currentThread()) {
                if (m_RunListener != null) {
                    m_RunListener.ThreadRun(iThreadID);
                }
            }
        }else{
            if (m_RunListener != null) {
                    m_RunListener.ThreadRun(iThreadID);
            }
        }
        synchronized (this) {
            // A thread that has been replaced does not overwrite the running status of the newer
            // thread.
            if (m_Thread == Thread.currentThread() || m_Thread == null) {
                CtrlStatusFlag(TYPE_WRITE,STATUS_TERMINAL);
            }
        }
    }

    public void sleep(int iTime){
        try {
            Thread.sleep(iTime);
        }catch(Exception e){
        ;
        }
    }

    /**
     * A wait time of -1 waits with no limit; any action other than TYPE_WAIT notifies one waiter.
     * A notify sent before the wait begins is not kept.
     */
    public void WaitAndNotify(int btAction,int iWaitTime){
        try{
             if(btAction==TYPE_WAIT){
                 synchronized(m_Thread){
                     if(iWaitTime==-1){
                         m_Thread.wait();
                     }else{
                         m_Thread.wait(iWaitTime);
                     }
                 }
             }else{
                 synchronized(m_Thread){
                     m_Thread.notify();
                 }
             }
        }catch(Exception e){
           ;
        }
    }
}
