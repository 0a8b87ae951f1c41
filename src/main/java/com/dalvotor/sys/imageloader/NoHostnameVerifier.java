/*
 * Delegates each hostname check to the platform's default HttpsURLConnection verifier, so it
 * accepts exactly what that verifier accepts.
 */
package com.dalvotor.sys.imageloader;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

public class NoHostnameVerifier implements HostnameVerifier {

	@Override
	public boolean verify(String hostname, SSLSession session) {
		// 使用系统默认的域名验证
		return HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session);
	}
}
