/*
 * Same request flow as LNetwork but built on NetUtil: startConnection stores the request and runs
 * it on a new thread, run calls connection for a null body and uploadData otherwise, and the
 * parsed "Code" and body reach the listener through NetMessage on the handler. The constructor
 * only reads the network time state without resetting it. Both connection and uploadData drop the
 * reply when that state has changed since construction, while OnThreadConn blocks and has no state
 * check.
 */
package com.dalvotor.sys.net;

import android.content.Context;
import android.os.Handler;

import com.dalvotor.gagamatch.chat.ChatService;
import com.dalvotor.sys.GagaApplication;
import com.dalvotor.sys.L;
import com.dalvotor.sys.common.Util;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;

import org.json.JSONException;
import org.json.JSONObject;

public class NetWork implements Runnable {

	public static final String TAG = "NetWork";
	INetWork netWork;
	Handler mHandler;
	Context mContext;
	JSONObject obj;
	String url;
	String type;
	String stateTimeCode;

	public NetWork(Context context, Handler handler, INetWork mNetWork) {
		super();
		mContext = context;
		mHandler = handler;
		netWork = mNetWork;
		// Captured at construction, not in startConnection, so a state change between the two
		// already drops this request's reply.
		stateTimeCode = GagaApplication.getInstance().getNetWorkTimeState();
	}

	/**
	 * The new thread reads these fields, so each instance serves one request at a time.
	 */
	public void startConnection(JSONObject object, String urlstr, String typeStr) {
		obj = object;
		url = urlstr;
		type = typeStr;
		new Thread(this).start();
	}

	@Override
	public void run() {
		if (!Util.isNetworkAvailable(mContext)) {
			// The chat service context gets no offline message and its listener is not called.
			if (!mContext.getClass().getName().equals(ChatService.class.getName()))
				mHandler.post(new NetMessage(netWork, mContext, 100, ""));
		} else {
			if (obj == null) {
				connection(url);
			} else {
				uploadData(obj, url, type);
			}
		}
	}

	public void uploadData(JSONObject obj, String url, String type) {
		String result = "";
		HttpURLConnection conn = null;
		// Encoded with the platform default charset, UTF-8 on Android, matching the UTF-8 decoding
		// of the reply.
		byte[] buffer = obj.toString().getBytes();
		L.d(TAG, "请求参数：" + obj);
		L.d(TAG, "请求url：" + url);
		if (type.equals("PUT")) {
			conn = NetUtil.putConnectionService(buffer, url);
		} else if (type.equals("POST")) {
			conn = NetUtil.postConnectionService(buffer, url);
		}
		try {
			OutputStream outStream = conn.getOutputStream();
			outStream.write(buffer);
			outStream.flush();
			// A non-200 status leaves result empty; parsing it below fails and yields code -1 with
			// body {"Code": -1}.
			if (conn.getResponseCode() == 200) {
				InputStream inStream = conn.getInputStream();
				result = new String(NetUtil.readInputStream(inStream), "utf-8");
			}
			outStream.close();
		} catch (Exception e) {
			L.e(TAG, e);
			result = "";
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
		// A missing or non-integer "Code" throws JSONException, so code stays -1; {"Code":0} gives
		// code 0.
		int code = -1;
		try {
			JSONObject objects = new JSONObject(result);
			code = objects.getInt("Code");
		} catch (JSONException e) {
			L.e(TAG, e);
			result = "{\"Code\": -1}";
		} finally {
			// responses that belong to an earlier login session are dropped
			if (!stateTimeCode.equals(GagaApplication.getInstance().getNetWorkTimeState())) {
				L.d(TAG, "上次登入后的返回：返回结果： " + result);
				// Unlike LNetwork.uploadData, upload replies are dropped here too when the state
				// changed; the return inside finally skips the post.
				return;
			} else {
				L.d(TAG, "返回结果： " + result);
				mHandler.post(new NetMessage(netWork, mContext, code, result));
			}

		}
	}

	/**
	 * Blocks the calling thread and returns the raw body or "" on failure, without handler or
	 * session check. DELETE is opened through deleteConnectionService.
	 */
	public static String OnThreadConn(JSONObject obj, String url, String type) {
		String result = "";

		HttpURLConnection conn = null;
		byte[] buffer = null;
		if (obj != null) {
			buffer = obj.toString().getBytes();
		}
		if (type.equals("PUT")) {
			conn = NetUtil.putConnectionService(buffer, url);
		} else if (type.equals("POST")) {
			conn = NetUtil.postConnectionService(buffer, url);
		} else if (type.equals("DELETE")) {
			conn = NetUtil.deleteConnectionService(url);
		} else {
			conn = NetUtil.getConnectionService(url);
		}

		if (type.equals("GET") || type.equals("DELETE")) {
			try {
				if (conn.getResponseCode() == 200) {
					InputStream inStream = conn.getInputStream();
					result = new String(NetUtil.readInputStream(inStream), "utf-8");
				}
			} catch (IOException e) {
				e.printStackTrace();
				result = "";
			}
		} else {
			try {
				OutputStream outStream = conn.getOutputStream();
				outStream.write(buffer);
				outStream.flush();
				outStream.close();
				if (conn.getResponseCode() == 200) {
					InputStream inStream = conn.getInputStream();
					result = new String(NetUtil.readInputStream(inStream), "utf-8");
				}
			} catch (Exception e) {
				L.e(TAG, e);
				e.printStackTrace();
				result = "";
			}
		}

		if (conn != null) {
			conn.disconnect();
		}

		return result;
	}

	public void connection(String url) {
		String result = "";
		L.d(TAG, "请求参数：" + url);
		HttpURLConnection conn;
		// type is set only by startConnection, so connection needs that call to have run first.
		if (type.equals("DELETE")) {
			conn = NetUtil.deleteConnectionService(url);
		} else {
			conn = NetUtil.getConnectionService(url);
		}
		try {
			if (conn.getResponseCode() == 200) {
				InputStream inStream = conn.getInputStream();
				result = new String(NetUtil.readInputStream(inStream), "utf-8");
			}
		} catch (IOException e) {
			e.printStackTrace();
			result = "";
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
		int code = -1;
		try {
			JSONObject objects = new JSONObject(result);
			code = objects.getInt("Code");
			// Only code 1 re-serializes the parsed object; other codes pass the server's text
			// through unchanged.
			if (code == 1)
				result = objects.toString();
		} catch (JSONException e) {
			L.e(TAG, e);
			result = "{\"Code\": -1}";
		} finally {
			// responses that belong to an earlier login session are dropped
			if (!stateTimeCode.equals(GagaApplication.getInstance().getNetWorkTimeState())) {
				L.d(TAG, "上次登入后的返回：返回结果： " + result);
				// Returning from finally ends the method, so no NetMessage is posted and getResult
				// is not called.
				return;
			} else {
				L.d(TAG, "返回结果： " + result);
				mHandler.post(new NetMessage(netWork, mContext, code, result));
			}
		}

	}

}
