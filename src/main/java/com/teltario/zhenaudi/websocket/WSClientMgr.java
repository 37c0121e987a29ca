/*
 * Keeps a websocket connection to one server IP open and forwards its events to a single
 * WSClientMgrListener. Connecting happens off the caller's thread: ReopenSocket queues a reopen
 * job, and DoJob, the job queue's listener callback, replaces the WSClient and retries a blocking
 * connect until it succeeds. While connected, a ConnectivityChecker watches for "evalive"
 * messages, which onMessage feeds to it instead of the listener. When the checker reports a
 * timeout, OnTimeout clears m_bIsConnect and queues another reopen. A delayed main-thread runnable
 * forces a stalled connectBlocking to return.
 */
package com.teltario.zhenaudi.websocket;

import android.app.Activity;
import android.os.Handler;
import android.util.Log;

import com.teltario.jobQueue.JobBase;
import com.teltario.jobQueue.JobQueueBase;
import com.teltario.jobQueue.websocket.JobReopenSocket;
import com.teltario.zhenaudi.common.HG100Define;
import org.java_websocket.handshake.ServerHandshake;

import java.lang.ref.WeakReference;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.UnknownHostException;

import org.json.JSONObject;

public class WSClientMgr implements ConnectivityChecker.ConnCheckerListener, JobQueueBase.JobQueueListener,WSClient.WSClientListener{

	private static final int DELAY_TIMER_FOR_RELEASE_WS_CONNECT_PROC = 15 * 1000;
	private static final int RERET_TIME_INTERVAL_FOR_WS_CONNECTION = 5*1000;

	private static String LOG_TAG = "WSClient - WSClientMgr";
    private static int iJobInterval = 1000;
    /**
     * Set only from connectBlocking's result in DoJob and cleared by OnTimeout; while it is true,
     * reopen jobs return at once.
     */
    private boolean m_bIsConnect = false;
    /**
     * Static, so each call to forceReleaseBlockingForConnectionProc replaces the handler and
     * runnable from the previous call, and removeForceReleaseAction cancels only the latest one.
     */
    private static Handler mDelayReleaseBlockingHandler;
    private static Runnable mDelayReleaseBlockingRunnable;
    /**
     * Held weakly; it supplies the main looper for the force-release handler, and once it is
     * collected no force-release is scheduled.
     */
    private WeakReference<Activity> mActivity;

    public interface WSClientMgrListener
	{
        public void onOpen(ServerHandshake handshakedata);
        public void onMessage(String message);
        public void onClose(int code, String reason, boolean remote);
        public void onError(Exception ex);
        public void onTimeout(Exception ex);
	}
	
	protected WSClientMgr.WSClientMgrListener m_WSClientMgrListener = null;
	protected ConnectivityChecker m_ConnChecker = null;
	protected JobQueueBase m_JobQueue = null;
    protected JsonHelp m_JsonHelp = null;
    protected WSClient m_WSClient = null;

    protected String strServerIP = "";

    public WSClientMgr(String strServerIP,Activity activity){
        mActivity = new WeakReference<>(activity);
    	this.strServerIP = strServerIP;

		m_JsonHelp = new JsonHelp();

		m_ConnChecker = new ConnectivityChecker();
		m_ConnChecker.SetListener(this);

		m_JobQueue = new JobQueueBase(this, iJobInterval);
		m_JobQueue.Start();

		ReopenSocket(this.strServerIP);
    }

    /**
     * ConnectLatch for reopen websocket.
     * Force unblock ConnectLatch after delay <DELAY_TIMER_FOR_RELEASE_WS_CONNECT_PROC> to prevent stuck in connectBlocking.
     */
    protected void forceReleaseBlockingForConnectionProc() {
        if(mActivity.get() == null) {
            return;
        }

        mDelayReleaseBlockingHandler = new Handler(mActivity.get().getMainLooper());
        mDelayReleaseBlockingRunnable = new Runnable() {
            @Override
            public void run() {
                Log.d(LOG_TAG,"Force Unblock ConnectLatch for WS connection");
                // Runs on the main thread while the job thread may still be inside
                // connectBlocking; it reads m_WSClient when it fires, so it acts on whichever
                // client is current then.
                m_WSClient.ForceUnblockConnectLatch();
            }
        };

        mDelayReleaseBlockingHandler.postDelayed(mDelayReleaseBlockingRunnable, DELAY_TIMER_FOR_RELEASE_WS_CONNECT_PROC);
    }

    /**
     * Cancel DelayReleaseBlockingRunnable if websocket connectBlocking return before delay <DELAY_TIMER_FOR_RELEASE_WS_CONNECT_PROC>.
     */
    private void removeForceReleaseAction(){
        if(mDelayReleaseBlockingHandler != null) {
            mDelayReleaseBlockingHandler.removeCallbacks(mDelayReleaseBlockingRunnable);
        }
    }
    public void SetListener(WSClientMgrListener listener) {
		m_WSClientMgrListener = listener;
	}

	/**
	 * Checking stops first so that a checker timeout cannot call ReopenSocket and queue a new job
	 * during teardown.
	 */
	protected void Destroy() {
		StopConnCheck();

		if (m_WSClient != null) {
			m_WSClient.closeConnection(0, "");
			m_WSClient.SetListener(null);
			m_WSClient = null;
		}

		if(m_JobQueue != null){
			m_JobQueue.ClearJob();
			m_JobQueue.Stop();
		}
	}

	protected void ReopenSocket(String strIP){
		JobReopenSocket job = new JobReopenSocket();
		job.SetIP(strIP);
		m_JobQueue.AddJob(job);
	}

	protected void StartConnCheck(){
		if(m_ConnChecker != null){
			m_ConnChecker.Start();
		}
	}
	protected void StopConnCheck(){
		if(m_ConnChecker != null){
			m_ConnChecker.Stop();
		}
	}

	@Override
    public void onOpen(ServerHandshake handshakedata) {
        Log.d(LOG_TAG, "[onOpen]");
		if(m_WSClientMgrListener != null){
			m_WSClientMgrListener.onOpen(handshakedata);
		}
    }

    @Override
    public void onMessage(String message) {
        Log.d(LOG_TAG, "[onMessage] message:" + message);
		JSONObject jObj = JsonHelp.CreateJObj(message);

		if (jObj == null) {
			Log.e(LOG_TAG, "The message is not Json format.");
			return;
		}
		String strCommand = JsonHelp.GetJString(jObj, "command");
		Log.d(LOG_TAG, "Command:" + strCommand);

		// Keep-alive messages only reset the connectivity checker and never reach the listener;
		// every other parsed message goes to the listener as raw text.
		if(strCommand.compareTo("evalive")==0) {
			if (m_ConnChecker != null) {
				m_ConnChecker.ReceiveAlive();
			}else{
				Log.e(LOG_TAG,"m_ConnChecker is null.");
				return;
			}
		}else if(m_WSClientMgrListener != null){
			m_WSClientMgrListener.onMessage(message);
		}
    }

    @Override
    public void onClose(int code, String reason, boolean remote) {
		Log.d(LOG_TAG, "[onClose] code:" + code+", reason:"+reason);
		if(m_WSClientMgrListener != null){
			m_WSClientMgrListener.onClose(code,reason,remote);
		}
    }

    @Override
    public void onError(Exception ex) {
		Log.d(LOG_TAG, "[onError] Exception:" + ex.getMessage());

		if(m_WSClientMgrListener != null){
			m_WSClientMgrListener.onError(ex);
		}
    }

	@Override
	public void OnTimeout() {
		Log.d(LOG_TAG, "[OnTimeout]");
		if (m_WSClientMgrListener != null) {
			// The listener gets null as the exception because the timeout comes from the checker,
			// not from a thrown error.
			m_WSClientMgrListener.onTimeout(null);
		}

        // Cleared before queuing so that DoJob's already-connected check does not drop this reopen
        // job.
        m_bIsConnect = false;
		ReopenSocket(strServerIP);
	}

	@Override
	public void DoJob(JobBase job) {
		if(job==null)
			return;

		if(job.GetJobType()== HG100Define.JOBTYPE_REOPEN_SOCKET){
			try {
                if(m_bIsConnect)
                    return;

				// Keep-alive checking stays paused for the whole reconnect and restarts only after
				// a successful connect, so the checker cannot time out and queue more reopens
				// meanwhile.
				StopConnCheck();

				String strIP = ((JobReopenSocket)job).GetIP();
                // Retry until the blocking connect succeeds
                while (true) {
                    // A fresh force-release is posted for every attempt and removed as soon as
                    // connectBlocking returns, whether it succeeded or not.
                    forceReleaseBlockingForConnectionProc();
                    String strServerURL = "ws://" + strIP + ":" + HG100Define.HTTP_SERVER_TUTK_LOCAL_PORT_FOR_WS;
                    // The old client's listener is detached before it is closed, so its close
                    // callback does not reach this manager or the outer listener during the
                    // reconnect.
                    if (m_WSClient != null) {
                        m_WSClient.SetListener(null);
                        m_WSClient.closeConnection(0, "");
                    }
                    m_WSClient = new WSClient(new URI(strServerURL));
                    m_WSClient.SetListener(this);
                    m_bIsConnect = m_WSClient.connectBlocking();
                    removeForceReleaseAction();
                    if (m_bIsConnect) {
                        Log.d(LOG_TAG, "[DoJob-JOBTYPE_REOPEN_SOCKET] Succeed to open socket.");
                        StartConnCheck();
                        return;
                    } else {
                        Log.e(LOG_TAG, "[DoJob-JOBTYPE_REOPEN_SOCKET] Failed to open socket.");
                        // Sleeps on the thread that runs DoJob, so that thread stays in this loop
                        // until a connect succeeds or an exception ends it.
                        Thread.sleep(RERET_TIME_INTERVAL_FOR_WS_CONNECTION);
                    }
                }
			} catch (InterruptedException e) {
				e.printStackTrace();
				Log.e(LOG_TAG, "[DoJob-JOBTYPE_REOPEN_SOCKET] InterruptedException:" + e.getMessage());
			} catch (UnknownHostException e) {
				e.printStackTrace();
				Log.e(LOG_TAG, "[DoJob-JOBTYPE_REOPEN_SOCKET] UnknownHostException:" + e.getMessage());
			} catch (URISyntaxException e) {
				Log.e(LOG_TAG, "[DoJob-JOBTYPE_REOPEN_SOCKET] URISyntaxException:" + e.getMessage());
				e.printStackTrace();
			} catch (Exception e) {
                Log.e(LOG_TAG, "[DoJob-JOBTYPE_REOPEN_SOCKET] Exception:" + e.getMessage());
                e.printStackTrace();
            }
		}
	}
}
