// Stand-in for the TUTK P2P tunnel SDK (native, not served): a connected session reaches the gateway on
// 127.0.0.1; each port mapping listens on 127.0.0.1:localPort and relays every connection to 127.0.0.1 at the
// remote port, or at the port that the system property "tutk.port.<remotePort>" gives.
package com.tutk.IOTC;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class P2PTunnelAPIs {
	public interface IP2PTunnelCallback {
		public void onTunnelStatusChanged(int nErrCode, int nSID);
		public int onTunnelSessionInfoChanged(sP2PTunnelSessionInfo sInfo);
	}

	private static final int TUNNEL_ER_FAIL = -1;
	private static final String RELAY_HOST = "127.0.0.1";

	private IP2PTunnelCallback mCallback;
	private boolean mAgentInit = false;
	private boolean mServerInit = false;
	private String mServerUID = null;
	private int mNextSID = 0;
	private int mNextIndex = 0;
	private final Map<Integer, Integer> mBufSize = new HashMap<Integer, Integer>();
	private final Map<Integer, Mapping> mMappings = new HashMap<Integer, Mapping>();

	public P2PTunnelAPIs(IP2PTunnelCallback callback) {
		mCallback = callback;
	}

	public int P2PTunnelAgentInitialize(int nMaxConnection) {
		mAgentInit = true;
		return 0;
	}

	public int P2PTunnelServerInitialize(int nMaxConnection) {
		mServerInit = true;
		return 0;
	}

	/**
	 * Only the UID is recorded and nothing listens for agents, unlike the SDK's server.
	 */
	public int P2PTunnelServer_Start(String strUID) {
		if (!mServerInit)
			return TUNNEL_ER_FAIL;
		mServerUID = strUID;
		return 0;
	}

	public void P2PTunnelServer_Stop() {
		mServerUID = null;
	}

	public void P2PTunnelServerDeInitialize() {
		mServerInit = false;
	}

	/**
	 * Any non-empty UID connects at once with no network contact, authData is ignored and the
	 * device error is always 0; the SDK reaches the device and can fail.
	 */
	public synchronized int P2PTunnelAgent_Connect(String strUID, byte[] authData, int nAuthDataLength, int[] pnErrFromDevice) {
		if (!mAgentInit || strUID == null || strUID.length() == 0)
			return TUNNEL_ER_FAIL;
		int nSID = mNextSID++;
		mBufSize.put(nSID, 0);
		pnErrFromDevice[0] = 0;
		mCallback.onTunnelSessionInfoChanged(new sP2PTunnelSessionInfo(nSID));
		return nSID;
	}

	/**
	 * The size is only stored, and the relay's buffers never use it, unlike the SDK, which sizes
	 * the session's tunnel buffer with it.
	 */
	public synchronized int P2PTunnel_SetBufSize(int nSID, int nBufSize) {
		if (!mBufSize.containsKey(nSID))
			return TUNNEL_ER_FAIL;
		mBufSize.put(nSID, nBufSize);
		return 0;
	}

	public synchronized int P2PTunnelAgent_PortMapping(int nSID, int nLocalPort, int nRemotePort) {
		if (!mBufSize.containsKey(nSID))
			return TUNNEL_ER_FAIL;
		ServerSocket server = null;
		try {
			server = new ServerSocket();
			server.setReuseAddress(true);
			server.bind(new InetSocketAddress(InetAddress.getByName(RELAY_HOST), nLocalPort));
		} catch (IOException e) {
			close(server);
			return TUNNEL_ER_FAIL;
		}
		int nIndex = mNextIndex++;
		Mapping mapping = new Mapping(nSID, server, Integer.getInteger("tutk.port." + nRemotePort, nRemotePort));
		mMappings.put(nIndex, mapping);
		mapping.start();
		return nIndex;
	}

	public synchronized void P2PTunnelAgent_StopPortMapping(int nMapIndex) {
		Mapping mapping = mMappings.remove(nMapIndex);
		if (mapping != null)
			mapping.stop();
	}

	public synchronized void P2PTunnelAgent_Disconnect(int nSID) {
		mBufSize.remove(nSID);
		for (Integer index : new ArrayList<Integer>(mMappings.keySet())) {
			if (mMappings.get(index).mSID == nSID)
				P2PTunnelAgent_StopPortMapping(index);
		}
	}

	public void P2PTunnelAgent_Abort(int nSID) {
		P2PTunnelAgent_Disconnect(nSID);
	}

	public synchronized void P2PTunnelAgentDeInitialize() {
		for (Integer nSID : new ArrayList<Integer>(mBufSize.keySet()))
			P2PTunnelAgent_Disconnect(nSID);
		mAgentInit = false;
	}

	private static void close(Closeable c) {
		try {
			if (c != null)
				c.close();
		} catch (IOException e) {
		}
	}

	/**
	 * One local listening port; each accepted connection is piped both ways to the relay target.
	 */
	private static class Mapping implements Runnable {
		final int mSID;
		final ServerSocket mServer;
		final int mTargetPort;
		final List<Socket> mSockets = new ArrayList<Socket>();

		Mapping(int nSID, ServerSocket server, int nTargetPort) {
			mSID = nSID;
			mServer = server;
			mTargetPort = nTargetPort;
		}

		void start() {
			Thread thread = new Thread(this, "P2PTunnel-" + mServer.getLocalPort());
			thread.setDaemon(true);
			thread.start();
		}

		synchronized void stop() {
			close(mServer);
			for (Socket socket : mSockets)
				close(socket);
			mSockets.clear();
		}

		@Override
		public void run() {
			while (!mServer.isClosed()) {
				Socket local = null;
				Socket remote = null;
				try {
					local = mServer.accept();
					remote = new Socket(RELAY_HOST, mTargetPort);
					synchronized (this) {
						for (int i = mSockets.size() - 1; i >= 0; i--) {
							if (mSockets.get(i).isClosed())
								mSockets.remove(i);
						}
						mSockets.add(local);
						mSockets.add(remote);
					}
					pipe(local, remote);
					pipe(remote, local);
				} catch (IOException e) {
					close(local);
					close(remote);
				}
			}
		}

		private void pipe(final Socket from, final Socket to) {
			Thread thread = new Thread(new Runnable() {
				@Override
				public void run() {
					byte[] buffer = new byte[8192];
					try {
						InputStream in = from.getInputStream();
						OutputStream out = to.getOutputStream();
						int len;
						while ((len = in.read(buffer)) != -1) {
							out.write(buffer, 0, len);
							out.flush();
						}
						to.shutdownOutput();
						// the connection is closed once both directions have ended
						if (!from.isOutputShutdown())
							return;
					} catch (IOException e) {
					}
					close(from);
					close(to);
				}
			});
			thread.setDaemon(true);
			thread.start();
		}
	}
}
