/*
 * An Android IntentService that runs an embedded NanoHTTPD-based HG100WebServer on a worker
 * thread, with an "ASUS Web Server" folder on external storage as its root. Each handled intent
 * starts a ThreadCtrlBase with the plain-HTTP id, which calls back into ThreadRun. ThreadRun
 * checks for a local IP, creates the folder, and starts a server on port 8100, or for the SSL id
 * on port 8090 with a key store loaded from raw resources. The server references and their run
 * flags are shared with onDestroy under the service's monitor; onDestroy stops each server marked
 * running. A bound client gets the service instance through ASUSHttpServerBinder.
 */
package com.elberen.cooeeasus;

import android.app.IntentService;
import android.content.Intent;
import android.os.Binder;
import android.os.Environment;
import android.os.IBinder;

import com.teltario.jobQueue.ThreadCtrlBase;
import com.teltario.zhenaudi.R;

import fi.iki.elonen.NanoHTTPD;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.security.GeneralSecurityException;
import java.security.KeyStore;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLServerSocketFactory;

public class ASUSHttpServerService extends IntentService implements
		ThreadCtrlBase.ThreadRunListener {
	public static final int HTTPS_SERVER_PORT = 8090;
	public static final int HTTP_SERVER_PORT = 8100;
	public static final String HTTPS_KEYSTORE_TYPE = "BKS";
	public static final String HTTPS_SSLCONTEXT_TYPE = "TLS";
	public static final String HTTPS_KS_PW = "YOUR_KEYSTORE_PASSWORD";

	/**
	 * Thread ids handed to ThreadCtrlBase and checked in ThreadRun; ThreadRun returns at once for
	 * any other id.
	 */
	protected final static int iTH_WebServe = 0xf001;
	protected final static int iTH_WebServeSSL = 0xf002;
	private HG100WebServer m_WebServer = null;
	protected ThreadCtrlBase mTH_WebServer = null;
	private HG100WebServer m_WebServerSSL = null;
	protected ThreadCtrlBase mTH_WebServerSSL = null;
	private boolean m_WebServerSSLOnRun = false;
	private boolean m_WebServerOnRun = false;
	private final IBinder mBinder = new ASUSHttpServerBinder();

	public class ASUSHttpServerBinder extends Binder {
		public ASUSHttpServerService getService() {
			return ASUSHttpServerService.this;
		}
	}

	public ASUSHttpServerService() {
		super("ASUSHttpServerService");
	}

	@Override
	public void onCreate() {
		super.onCreate();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		super.onStartCommand(intent, flags, startId);
		// The super call still queues the intent for onHandleIntent. START_STICKY asks the system
		// to recreate the service after it is killed.
		return START_STICKY;
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		// Each handled intent makes a fresh controller and replaces the previous reference.
		mTH_WebServer = new ThreadCtrlBase(iTH_WebServe, this, true);
		mTH_WebServer.startThread();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// This takes the same lock as ThreadRun, and a server is stopped only when its reference
		// exists and its run flag is still set.
		synchronized (this) {
			if (m_WebServer != null && m_WebServerOnRun) {
				m_WebServer.stop();
			}
			if (m_WebServerSSL != null && m_WebServerSSLOnRun) {
				m_WebServerSSL.stop();
			}
		}
	}

	@Override
	public IBinder onBind(Intent paramIntent) {
		return mBinder;
	}

	@Override
	public boolean onUnbind(Intent intent) {
		return super.onUnbind(intent);
	}

	@Override
	public void ThreadRun(int threadId) {
		if (!(threadId == iTH_WebServe || threadId == iTH_WebServeSSL))
			return;

		String ret;
		String strIP[] = new String[1];

		// A nonzero result means no local address was found, and no server starts. The address is
		// only checked here; the server is built with a null host.
		if (NetworkHelp.getInstance().GetLocalIPAddr(strIP) == 0) {
			ret = strIP[0];
		} else {
			return;
		}
		// prepare directory
		String strDir = Environment.getExternalStorageDirectory().getPath()
				+ File.separator + "ASUS Web Server" + File.separator;
		File fileRoot = new File(strDir);
		// An existing folder is left as it is, and the same folder serves as root for both
		// servers.
		if (!fileRoot.isDirectory())
			fileRoot.mkdirs();
		try {
			if (threadId == iTH_WebServe) {// HTTP
				synchronized (this) {
					// The flag is set before start so that the catch block below can clear it if
					// starting fails.
					m_WebServerOnRun = true;
					m_WebServer = new HG100WebServer(this, null, HTTP_SERVER_PORT,
							fileRoot, true, "/smarthome/");
					m_WebServer.start();
				}
			}
			if (threadId == iTH_WebServeSSL) {// HTTPS
				synchronized (this) {
					m_WebServerSSLOnRun = true;
					m_WebServerSSL = new HG100WebServer(this, null,
							HTTPS_SERVER_PORT, fileRoot, true, "/smarthome/");
					// The BKS store comes from R.raw.server_ks, and the same password opens the
					// store and unlocks its keys for the KeyManagerFactory. The try-with-resources
					// closes the raw stream.
					KeyStore keyStore = KeyStore.getInstance(HTTPS_KEYSTORE_TYPE);
					try (InputStream ksStream = getResources().openRawResource(R.raw.server_ks)) {
						keyStore.load(ksStream, HTTPS_KS_PW.toCharArray());
					}
					KeyManagerFactory keyManagerFactory = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
					keyManagerFactory.init(keyStore, HTTPS_KS_PW.toCharArray());
					SSLServerSocketFactory sslFac = NanoHTTPD.makeSSLSocketFactory(keyStore, keyManagerFactory);
					m_WebServerSSL.makeSecure(sslFac, null);
					m_WebServerSSL.start();
				}
			}
		} catch (IOException | GeneralSecurityException ioe) {
			// Only the flag for this thread id is cleared; the server reference remains, and
			// onDestroy skips it because the flag is false.
			System.err.println("Couldn't start server:\n" + ioe);
			synchronized (this) {
				if (threadId == iTH_WebServe)
					m_WebServerOnRun = false;
				else
					m_WebServerSSLOnRun = false;
			}
		}
	}

}
