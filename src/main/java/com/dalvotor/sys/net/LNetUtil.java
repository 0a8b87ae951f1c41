package com.dalvotor.sys.net;

import com.dalvotor.sys.L;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Opens the HttpURLConnections of NetWork. The POST/PUT ones are ready for the caller to write
 * the JSON body.
 */
public class LNetUtil {

	private static final String TAG = "LNetUtil";
	public static final int CONNECT_TIMEOUT = 15000;
	public static final int READ_TIMEOUT = 30000;

	public static HttpURLConnection postConnectionService(byte[] buffer, String url) {
		return bodyConnection(buffer, url, "POST");
	}

	public static HttpURLConnection putConnectionService(byte[] buffer, String url) {
		return bodyConnection(buffer, url, "PUT");
	}

	public static HttpURLConnection getConnectionService(String url) {
		return openConnection(url, "GET");
	}

	public static HttpURLConnection deleteConnectionService(String url) {
		return openConnection(url, "DELETE");
	}

	private static HttpURLConnection bodyConnection(byte[] buffer, String url, String method) {
		HttpURLConnection conn = openConnection(url, method);
		if (conn != null) {
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
			if (buffer != null)
				conn.setFixedLengthStreamingMode(buffer.length);
		}
		return conn;
	}

	static HttpURLConnection openConnection(String url, String method) {
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(CONNECT_TIMEOUT);
			conn.setReadTimeout(READ_TIMEOUT);
			conn.setUseCaches(false);
			conn.setDoInput(true);
			conn.setRequestMethod(method);
			conn.setRequestProperty("Accept", "application/json");
			conn.setRequestProperty("Charset", "UTF-8");
			return conn;
		} catch (IOException e) {
			L.e(TAG, e);
			return null;
		}
	}

	public static byte[] readInputStream(InputStream inStream) throws IOException {
		ByteArrayOutputStream outStream = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		int len;
		while ((len = inStream.read(buffer)) != -1) {
			outStream.write(buffer, 0, len);
		}
		inStream.close();
		return outStream.toByteArray();
	}
}
