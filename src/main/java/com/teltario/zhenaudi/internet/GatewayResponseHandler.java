/*
 * Passes start and failure events on to an optional RemoteStoreResponeHandler; subclasses handle
 * the typed success result.
 */
package com.teltario.zhenaudi.internet;

public abstract class GatewayResponseHandler<Type> {

	RemoteStoreResponeHandler<?> m_rsHandler;

	public GatewayResponseHandler(RemoteStoreResponeHandler<?> r) {
		m_rsHandler = r;
	}

	public void onStart() {
		// With a null inner handler, start and failure do nothing.
		if (m_rsHandler != null) {
			m_rsHandler.onStart();
		}
	}

	public void onFailure() {
		if (m_rsHandler != null) {
			m_rsHandler.onFailure();
		}
	}

	abstract public void onSuccess(Type t);
}
