/*
 * Passes start and failure events on to a wrapped GatewayResponseHandler, which may pass them on
 * again; subclasses handle success.
 */
package com.teltario.zhenaudi.internet;

public abstract class SendXmlResponseHandler<Type> {

	GatewayResponseHandler<?> m_rsHandler;

	public SendXmlResponseHandler(GatewayResponseHandler<?> r) {
		m_rsHandler = r;
	}

	public void onStart() {
		// There is no null check here, so a non-null handler is required.
		m_rsHandler.onStart();
	}

	public void onFailure() {
		m_rsHandler.onFailure();
	}

	abstract public void onSuccess(Type r);
}
