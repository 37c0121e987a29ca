/*
 * Posts an XML body over HTTP with the Apache client and returns the response text. execute runs
 * the request on a new thread and blocks the caller on join until it ends, then rethrows any
 * recorded failure as an Exception. executeDirect runs on the calling thread and only records the
 * failure in m_strException. Both reset the shared response and exception fields on entry, so one
 * instance must not run two requests at once.
 */
package com.teltario.zhenaudi.common;

import android.util.Log;

import java.io.IOException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

public class SendRequestTask {
	private String m_strResponse = null;
	private final String LOG_TAG = "SendRequestTask";
	/**
	 * Empty means no failure; otherwise it holds one of the three EXCEPTION_ messages below, which
	 * execute uses as the thrown Exception's message.
	 */
	private String m_strException = "";

	public final static String EXCEPTION_NETWORK_PROTOCOL_ERROR = "Network protocol error";
	public final static String EXCEPTION_CONNECTION_TIME_OUT = "Connect time out";
	public final static String EXCEPTION_NETWORK_MAY_BE_DISCONNECT = "Network may be disconnect";

	public String execute(final String strUrl, final String strBody) throws Exception {

		// Reset before the worker starts. execute returns "" rather than null when no 200 response
		// arrives, including when the body is null or empty and nothing is sent.
		m_strResponse = "";
		m_strException = "";

		Thread sendRequest = new Thread(new Runnable() {

			@Override
			public void run() {
				
				HttpClient client = new DefaultHttpClient();
				HttpPost httpPost = new HttpPost(strUrl);
				Log.e(LOG_TAG, "strUrl=" + strUrl);

				try {
						HttpParams httpParameters = client.getParams();
						// Allows 6000 ms to set up the connection; the read timeout below allows
						// 15000 ms.
						HttpConnectionParams.setConnectionTimeout(httpParameters, 6000);
						// Set the default socket timeout (SO_TIMEOUT) 
						// in milliseconds which is the timeout for waiting for data.
						HttpConnectionParams.setSoTimeout(httpParameters, 15000);


						HttpResponse response;
						// With a null or empty body nothing is posted, and the result stays empty.
						if (strBody != null && strBody.length() > 0) {
							StringEntity entity = new StringEntity(strBody, "UTF-8");
							entity.setContentType("text/xml");
							httpPost.setEntity(entity);
						
							try {
								response = client.execute(httpPost); 
							} catch (ConnectTimeoutException e1) {
								m_strException = SendRequestTask.EXCEPTION_CONNECTION_TIME_OUT;
								response = null;
							}

							if (response != null && response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {

								HttpEntity httpEntity = response.getEntity();
								m_strResponse = EntityUtils.toString(httpEntity, "UTF-8");
							}
						}

				} catch (ClientProtocolException e) {
					m_strException = EXCEPTION_NETWORK_PROTOCOL_ERROR;

				} catch (IOException e) {
					m_strException = EXCEPTION_NETWORK_MAY_BE_DISCONNECT;
				} finally {
					// Runs on success and on failure, so the client's connections are released
					// before the thread ends.
					client.getConnectionManager().shutdown();
				}

			}
		});
		sendRequest.start();
		try {
			// join makes the worker's writes to both fields visible here. If the caller is
			// interrupted, the stack trace is printed and the current response value is returned
			// without throwing.
			sendRequest.join();
			if (m_strException.length() > 0) {
				throw new Exception(m_strException);
			}
		} catch (InterruptedException e) {
			e.printStackTrace();
		}


		return m_strResponse;
	}
	
	public String executeDirect(String strUrl, String strBody) {
	
		// Unlike execute, this starts from null, so a missing body or a non-200 status returns
		// null.
		m_strResponse = null;
		m_strException = "";

		HttpClient client = new DefaultHttpClient();
		HttpPost httpPost = new HttpPost(strUrl);
		
		Log.e(LOG_TAG, "strUrl=" + strUrl);

		
		try{
			HttpParams httpParameters = client.getParams();
			HttpConnectionParams.setConnectionTimeout(httpParameters, 6000);
			// Set the default socket timeout (SO_TIMEOUT) 
			// in milliseconds which is the timeout for waiting for data.
			HttpConnectionParams.setSoTimeout(httpParameters, 15000);
			
			
			HttpResponse response;
			if (strBody != null && strBody.length() > 0) {
				StringEntity entity = new StringEntity(strBody, "UTF-8");
				entity.setContentType("text/xml");
				httpPost.setEntity(entity);
				
				response = client.execute(httpPost);   
				
				// Only status 200 stores the body; any other status leaves the result null and
				// records no exception.
				if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
					HttpEntity httpEntity = response.getEntity();
					String content = EntityUtils.toString(httpEntity, "UTF-8");
					m_strResponse = content;
				}
			}
			
		} catch (ClientProtocolException e) {
			m_strException = EXCEPTION_NETWORK_PROTOCOL_ERROR;
			
		} catch (ConnectTimeoutException e) {
			m_strException = EXCEPTION_CONNECTION_TIME_OUT;
		
		} catch (IOException e) {
			m_strException = EXCEPTION_NETWORK_MAY_BE_DISCONNECT;
		} finally {
			client.getConnectionManager().shutdown();
		}
		// Callers see failures only as a null return; the message stays in m_strException and is
		// not thrown.
		return m_strResponse;
		
	
		
	}

}
