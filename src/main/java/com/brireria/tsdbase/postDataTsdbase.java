/*
 * Sends one signed HTTPS POST to the tsdbase entry endpoint of the host named by a ServiceBean and
 * returns the outcome as a JSON string. The caller supplies the bean, an action name and an
 * optional payload; as a Callable, the work runs when call() is invoked, for example on an
 * executor. call() builds the URL, adds an Authorization header made by composeAuthorizationHeader
 * plus the bean's identity headers, writes the payload, and copies the response headers into a
 * "header" object. For the Query action only, it also reads the body into it. When the bean's SSL
 * flag is off, call() first replaces the default socket factory for the whole process and sets
 * DO_NOT_VERIFY on its own connection.
 */
package com.brireria.tsdbase;

import com.brireria.entity.ServiceBean;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.Calendar;
import java.util.UUID;
import java.util.concurrent.Callable;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;
import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import org.json.JSONObject;

public class postDataTsdbase implements Callable<String> {
	
	private ServiceBean mServiceBean;
	private String mAction; 
	private String mUrl;
	private String mPayload;
	
	
	/**
	 * Only the inputs are stored here; the URL is built and the network is touched only inside
	 * call().
	 */
	public postDataTsdbase(ServiceBean mServiceBean, String mAction, String mPayload) {
		this.mServiceBean = mServiceBean;
		this.mAction = mAction;
		this.mPayload = mPayload;
		
	}
	
	@Override
	public String call() throws Exception {
        // HttpsURLConnection copies the default socket factory when a connection object is
        // created, so this must run before openConnection for the new factory to apply. It changes
        // the default for every later connection in the process, not just this one.
        if(!mServiceBean.getSSL()){
        	trustAllHosts();
        }
		mUrl = "https://"+mServiceBean.getTsdbaseURL()+"/tsdbase/entry";
		
		URL url;		
		HttpsURLConnection urlc = null;
		InputStream in = null;

		url = new URL(mUrl);
		urlc = (HttpsURLConnection) url.openConnection();
        if(!mServiceBean.getSSL()){
            urlc.setHostnameVerifier(DO_NOT_VERIFY);
        }
		// Both timeouts are in milliseconds; the read timeout is set again to the same value
		// further down.
		urlc.setConnectTimeout(60000);// 60 seconds
		urlc.setReadTimeout(60000); // 60 seconds
		urlc.setRequestMethod("POST");
		
		/*
		 * Authorization
		 */
		String authStr;
		// Any signing failure, including a blank program key, reaches the caller as a
		// MalformedURLException that carries the original message.
		try{
			authStr = composeAuthorizationHeader(mServiceBean.getProgkey());
		}catch(Exception pEx){
			throw new MalformedURLException("Composing developer authorization string error:"+pEx.getMessage());
		}
		urlc.addRequestProperty("Authorization", authStr);
		// mAction is also what decides below how much of the response is returned.
		urlc.addRequestProperty("X-Omni-Action", mAction);
		urlc.addRequestProperty("X-Omni-Service", mServiceBean.getServiceName());
		urlc.addRequestProperty("X-Omni-Sid", mServiceBean.getSID());
		urlc.addRequestProperty("X-Omni-CV", mServiceBean.getClientVersion());
		urlc.addRequestProperty("X-Omni-OV", mServiceBean.getOSVersion());
		urlc.addRequestProperty("X-Omni-CT", mServiceBean.getClientType());

		urlc.setDoOutput(true);
		urlc.setDoInput(true);
		urlc.setReadTimeout(60000);
		try {
			// The catch rethrows unchanged, so a connect failure leaves call() before the finally
			// block is reached.
			urlc.connect();
		} catch (IOException e) {
			throw e;
		}

		// With a null or empty payload nothing is written. The payload is encoded as UTF-8, and
		// the stream is closed before any response header is read.
		if (mPayload != null && mPayload.length() >0) {
			OutputStream os = urlc.getOutputStream();
			os.write(mPayload.getBytes("UTF8"));
			os.flush();
			os.close();
		}
		
		// The return values are discarded; the first header access makes the connection complete
		// the exchange and read the status and headers.
		urlc.getHeaderField("X-Omni-Status");
		urlc.getHeaderFields();
		
		JSONObject jsonObject = new JSONObject();

		JSONObject jsonObjectHdr = new JSONObject();
		// The bound is the number of distinct names in getHeaderFields, while getHeaderFieldKey(i)
		// indexes single header lines. Index 0 is the status line, whose key is null, so it is
		// skipped. A name that repeats keeps only its last value in the JSON object.
		for(int i=0; i<urlc.getHeaderFields().size();i++){
			if (urlc.getHeaderFieldKey(i) != null)
				jsonObjectHdr.put(urlc.getHeaderFieldKey(i), urlc.getHeaderField(i));
		}
		
		jsonObject.put("header" ,jsonObjectHdr);

		// getInputStream throws on an HTTP error status, so the error stream is read instead; that
		// stream can be null, which the Query branch allows for.
		try {
			in = urlc.getInputStream();
		} catch (IOException e) {
			e.printStackTrace();
			in = urlc.getErrorStream();
		}

		try {
			// PutEntries, and any action other than Query, returns only the headers and leaves the
			// stream unread. Query appends the body lines with their line breaks dropped, decoded
			// with the platform default charset.
			if(mAction.equals("PutEntries")){
				return jsonObject.toString();
			} else if(mAction.equals("Query")){
				BufferedReader rd = in != null ? new BufferedReader(new InputStreamReader(in)) : null;
				StringBuilder sb = new StringBuilder();
				String line;
				while (rd != null && (line = rd.readLine()) != null) {
					sb.append(line);
				}
				
				jsonObject.put("body" , sb.toString());
				return jsonObject.toString();
			}

			return  jsonObject.toString();
		} finally {
			if (in != null) {
				in.close();
			}
			urlc.disconnect();
		}
	}
	
	/**
	 * Compose authorization header
	 * @return Compose authorization header
	 */
	public static String composeAuthorizationHeader(String programKey) throws Exception{
		// A null key or one made only of whitespace is rejected before any signing.
		if (programKey == null || programKey.trim().length() == 0){
			throw new Exception("There's no program key!");
		}else{
			// The nonce is the 32 hex digits of a random UUID with the dashes removed; the
			// timestamp is epoch milliseconds.
			String nonce = UUID.randomUUID().toString().replaceAll("-", "");
			String timestamp = String.valueOf(Calendar.getInstance().getTimeInMillis());
			String signatureMethod="HMAC-SHA1";
			// The whole base string is URL-encoded, so "=" and "&" become %3D and %26. The MAC is
			// taken over that encoded form, e.g.
			// nonce%3D…%26signature_method%3DHMAC-SHA1%26timestamp%3D….
			String baseString = URLEncoder.encode("nonce="+nonce+"&signature_method="+signatureMethod+"&timestamp="+timestamp, "UTF-8");			
			// The header still advertises "HMAC-SHA1", but the key spec and Mac use the dashless
			// name "HMACSHA1"; JCA algorithm lookup ignores case.
			signatureMethod = signatureMethod.replaceAll("-", "");
			SecretKeySpec keySpec = new SecretKeySpec(programKey.getBytes("UTF-8"),signatureMethod);
			Mac mac = Mac.getInstance(signatureMethod);
			mac.init(keySpec);
			byte[] rawBytes =  mac.doFinal(baseString.getBytes("UTF-8"));
			// The raw MAC is Base64-encoded by the Base64 helper, read back as UTF-8 text and then
			// URL-encoded. All four values are quoted and joined by commas.
			return "signature_method=\""+"HMAC-SHA1"+"\""+","
					+"timestamp=\""+timestamp+"\""+","
					+"nonce=\""+nonce+"\""+","
					+"signature=\""+URLEncoder.encode(new String(Base64.encodeToByte(rawBytes),"UTF-8"),"UTF-8")+"\"";
		}

	}
	
	
	/**
	 * Each check is passed to the platform default hostname verifier, so the host name must still
	 * match the certificate.
	 */
	final static HostnameVerifier DO_NOT_VERIFY = new HostnameVerifier() {
		@Override
		public boolean verify(String hostname, SSLSession session) {
			return HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session);
		}
	};

	/**
	 * Installs a default socket factory that validates server certificates against the platform trust store.
	 */
	private static void trustAllHosts() {
		// Install the platform's default trust managers
		try {
			// Passing a null KeyStore to init makes the factory use the platform's default trust
			// store.
			TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
			tmf.init((KeyStore) null);
			TrustManager[] trustManagers = tmf.getTrustManagers();
			SSLContext sc = SSLContext.getInstance("TLS");
			sc.init(null, trustManagers, new SecureRandom());
			// On any failure the exception is only printed, the earlier default factory stays in
			// place, and call() goes on.
			HttpsURLConnection.setDefaultSSLSocketFactory(sc.getSocketFactory());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
