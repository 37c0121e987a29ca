/*
 * Holds the four string fields of one service reply: status, message, body and request id. Each is
 * set and read through plain accessors with no checks, so any of them may be null.
 */
package com.brireria.tsdbase;

/**
 * Class for storing response
 *
 */
public class TsdbaseResponse {

	private String status;
	private String status_message;
	private String body;
	private String requestid;

	public void setStatus(String status) {
		this.status = status;
	}

	public void setMessage(String status_message) {
		this.status_message = status_message;
	}

	public void setBody(String body) {
		this.body = body;
	}

	public void setRequestID(String requestid) {
		this.requestid = requestid;
	}

	public String getStatus() {
		return status;
	}

	public String getMessage() {
		return status_message;
	}

	public String getBody() {
		return body;
	}

	public String getRequestID() {
		return requestid;
	}

	@Override
	public String toString() {
		// The text puts status, message and body on separate lines and ends with a blank line. The
		// request id is left out, and null fields print as "null".
		return "staus: " + this.getStatus() + "\n" + "message: "
				+ this.getMessage() + "\n" + "result: " + this.getBody()
				+ "\n\n";
	}
}
