/*
 * Callback contract for a request's start, typed result and failure.
 */
package com.teltario.zhenaudi.internet;

/*
 * Server Response Listener
 * */
public interface RemoteStoreResponeHandler<Type> {
	public void onStart();

	public void onSuccess(Type r);

	public void onFailure();
}
