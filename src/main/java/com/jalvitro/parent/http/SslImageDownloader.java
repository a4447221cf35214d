package com.jalvitro.parent.http;

import android.content.Context;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.security.SecureRandom;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;

/**
 * Supports both HTTPS and HTTP image downloads, HTTPS with SSL
 */
public class SslImageDownloader extends com.b.a.b.d.a_2 {

    public final static String TAG = SslImageDownloader.class.getName();

    public final static int DEFAULT_CONNECT_TIMEOUT = 5000;
    public final static int DEFAULT_READ_TIMEOUT = 20000;
	static final HostnameVerifier HOSTNAME_VERIFIER = new SystemHostnameVerifier();
	
    public SslImageDownloader(Context context) {
    	this(context, DEFAULT_CONNECT_TIMEOUT, DEFAULT_READ_TIMEOUT);
    }
    
    public SslImageDownloader(Context context, int connectTimeout, int readTimeout) {
    	super(context, connectTimeout, readTimeout);
    }

	@Override
	protected InputStream a_(String imageUri, Object extra) throws IOException {
		URL url = null;
		try {
			url = new URL(imageUri);
		} catch (MalformedURLException e) {
			Log.e(TAG, e.getMessage(),e);
			throw e;
		}
		HttpURLConnection conn;

		if (com.b.a.b.d.b_2.a_2.a(imageUri) == com.b.a.b.d.b_2.a_2.HTTPS) {
			installTrustAllSsl();
			HttpsURLConnection httpsConn = (HttpsURLConnection) url.openConnection();

			conn = httpsConn;
			httpsConn.setHostnameVerifier(HOSTNAME_VERIFIER);
			httpsConn.setConnectTimeout(l);
			httpsConn.setReadTimeout(m);
			httpsConn.connect();
		} else {
			conn = (HttpURLConnection) url.openConnection();
		}
		conn.setConnectTimeout(l);
		conn.setReadTimeout(m);
		return new com.b.a.b.a.c(new BufferedInputStream(conn.getInputStream()));

	}

	private static void installTrustAllSsl() {
		try {
			SSLContext sslContext = SSLContext.getInstance("TLS");
			sslContext.init(null, (TrustManager[]) null, new SecureRandom());
			HttpsURLConnection.setDefaultSSLSocketFactory(sslContext
					.getSocketFactory());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
