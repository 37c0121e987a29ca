package com.teltario.zhenaudi.gateway;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.GeneralSecurityException;
import java.security.KeyStore;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

import android.app.Activity;

import com.teltario.zhenaudi.account.AccountManager;

/**
 * Opens the connections to the gateway. Callers set the method, timeouts and headers.
 */
public class GatewayHttpConnection {

	/**
	 * An https url trusts only the CA that MainActivity loaded into AccountManager.ca; the host
	 * name is checked against the certificate as usual.
	 */
	public static HttpURLConnection openConnection(Activity activity, String url) throws IOException {
		HttpURLConnection con = (HttpURLConnection) new URL(url).openConnection();
		if (con instanceof HttpsURLConnection) {
			try {
				KeyStore keyStore = KeyStore.getInstance(KeyStore.getDefaultType());
				keyStore.load(null, null);
				keyStore.setCertificateEntry("ca", AccountManager.getInstance().ca);
				TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
				tmf.init(keyStore);
				SSLContext context = SSLContext.getInstance("TLS");
				context.init(null, tmf.getTrustManagers(), null);
				((HttpsURLConnection) con).setSSLSocketFactory(context.getSocketFactory());
			} catch (GeneralSecurityException e) {
				throw new IOException(e);
			}
		}
		return con;
	}
}
