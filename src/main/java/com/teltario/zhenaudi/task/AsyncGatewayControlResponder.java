/*
 * Callback for control tasks; onFailure is an empty default.
 */
package com.teltario.zhenaudi.task;

public abstract class AsyncGatewayControlResponder {
	public abstract void onSuccess();

	public void onFailure() {
		
	}
}
