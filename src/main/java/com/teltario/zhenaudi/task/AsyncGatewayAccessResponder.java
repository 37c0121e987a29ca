/*
 * Callback for access tasks; onFailure is an empty default.
 */
package com.teltario.zhenaudi.task;

public abstract class AsyncGatewayAccessResponder<V> {
	public abstract void onSuccess(V result);

	public void onFailure() {
		
	}
}
