package com.teltario.zhenaudi.gateway;

/**
 * The listener interface for receiving onSendRequestException events.
 * The class that is interested in processing a onSendRequestException
 * event implements this interface. Using the method SetOnSendRequestExceptionListener().
 */
public interface OnSendRequestExceptionListener {
	
	/**
	 * Is called when sending a request raises an exception.
	 *
	 * @param e the exception
	 */
	public void onException(Exception e);
}
