/*
 * Image downloader for the Universal Image Loader library that opens image URIs with
 * HttpURLConnection, using HttpsURLConnection for https URIs and plain connections otherwise.
 * Before each https request it installs a fresh TLS socket factory as the process-wide default and
 * sets SystemHostnameVerifier on the connection. The response body is returned buffered.
 */
package com.jalvitro.parent.http;

import android.content.Context;
import android.util.Log;

import com.nostra13.universalimageloader.core.assist.FlushedInputStream;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;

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
public class SslImageDownloader extends BaseImageDownloader {

    public final static String TAG = SslImageDownloader.class.getName();

    /**
     * Timeouts are in milliseconds; the base class keeps them as connectTimeout and readTimeout.
     */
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
	protected InputStream getStreamFromNetwork(String imageUri, Object extra) throws IOException {
		URL url = null;
		try {
			url = new URL(imageUri);
		} catch (MalformedURLException e) {
			Log.e(TAG, e.getMessage(),e);
			// The exception is rethrown after logging, so the loader sees the failure rather than
			// a null stream.
			throw e;
		}
		HttpURLConnection conn;

		if (Scheme.ofUri(imageUri) == Scheme.HTTPS) {
			// Must run before openConnection, because a new HttpsURLConnection picks up the
			// default socket factory when it is created; the change affects every later https
			// connection in the process.
			installTrustAllSsl();
			HttpsURLConnection httpsConn = (HttpsURLConnection) url.openConnection();

			conn = httpsConn;
			httpsConn.setHostnameVerifier(HOSTNAME_VERIFIER);
			httpsConn.setConnectTimeout(connectTimeout);
			httpsConn.setReadTimeout(readTimeout);
			httpsConn.connect();
		} else {
			// The plain branch does not connect here; the connection opens in getInputStream, so
			// the timeouts set just below still apply to it.
			conn = (HttpURLConnection) url.openConnection();
		}
		conn.setConnectTimeout(connectTimeout);
		conn.setReadTimeout(readTimeout);
		return new FlushedInputStream(new BufferedInputStream(conn.getInputStream()));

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
