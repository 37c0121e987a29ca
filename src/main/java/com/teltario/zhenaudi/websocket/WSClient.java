/*
 * Subclasses the java_websocket client so that its open, message, close and error events are
 * forwarded unchanged to one WSClientListener. When no listener is set, each event is dropped.
 */
package com.teltario.zhenaudi.websocket;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.framing.CloseFrame;
import org.java_websocket.handshake.ServerHandshake;

import java.net.URI;
import java.net.UnknownHostException;

public class WSClient extends WebSocketClient {
	/**
	 * Implemented by the owner of the client, which receives every forwarded event.
	 */
	public interface WSClientListener {
		public void onOpen(ServerHandshake handshakedata);
		public void onMessage(String message) ;
		public void onClose(int code, String reason, boolean remote);
		public void onError(Exception ex);
	}

	public WSClient(URI serverUri) throws UnknownHostException {
		super(serverUri);	
	}

	private static String LOG_TAG = "HG100WSCLIENT" + " - " + "HG100WSClient" ;
	protected WSClientListener m_WSClientListener = null ;

	/**
	 * Replaces any earlier listener; set it before connecting, because events that arrive without
	 * a listener are discarded.
	 */
	public void SetListener(WSClientListener WSClientListener) {
		m_WSClientListener = WSClientListener ;
	}

	/**
	 * Closes the connection, which releases a thread waiting in connectBlocking.
	 */
	public void ForceUnblockConnectLatch() {
		closeConnection( CloseFrame.ABNORMAL_CLOSE, "Force unblock connect latch" ) ;
	}

	@Override
	public void onOpen(ServerHandshake handshakedata) {
		if ( m_WSClientListener != null )
		{
			m_WSClientListener.onOpen( handshakedata ) ; ;
		}
	}

	@Override
	public void onMessage(String message) {
		if ( m_WSClientListener != null )
		{
			m_WSClientListener.onMessage( message ) ; ;
		}
	}

	@Override
	public void onClose(int code, String reason, boolean remote) {
		if ( m_WSClientListener != null )
		{
			m_WSClientListener.onClose( code, reason, remote ) ; ;
		}
	}

	@Override
	public void onError(Exception ex) {
		if ( m_WSClientListener != null )
		{
			m_WSClientListener.onError( ex ) ; ;
		}
	}
}
