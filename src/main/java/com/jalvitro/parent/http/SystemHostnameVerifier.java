package com.jalvitro.parent.http;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

class SystemHostnameVerifier implements HostnameVerifier {

	@Override
	public boolean verify(String s, SSLSession sslSession) {
		// delegate to the platform's standard host name check
		return HttpsURLConnection.getDefaultHostnameVerifier().verify(s, sslSession);
	}

}
