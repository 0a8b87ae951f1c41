/*
 * Runs one HTTP request per instance on a new thread and hands the parsed "Code" and body to an
 * INetWork listener through a Handler, wrapped in a NetMessage. startConnection stores the request
 * and starts run. run sends code 100 when no network is available, sends a null body to connection
 * (GET or DELETE) and a non-null body to uploadData (PUT or POST). The constructor resets the
 * application's network time state, then records it, and connection later compares against it
 * before posting. OnThreadConn is a separate blocking variant that returns the raw body to its
 * caller.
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

public class LNetwork implements Runnable {

    public static final String TAG = "LNetWork";
    INetWork netWork;
    Handler mHandler;
    Context mContext;
    JSONObject obj;
    String url;
    String type;
    /**
     * Network time state read right after the reset in the constructor; connection compares it
     * again when a GET or DELETE reply arrives.
     */
    String stateTimeCode;

    public LNetwork(Context context, Handler handler, INetWork mNetWork) {
        super();
        // The reset runs before the state is read on the last line, so stateTimeCode holds the
        // value as it stands after the reset.
        GagaApplication.getInstance().resetNetWorkTimeState();
        mContext = context;
        mHandler = handler;
        netWork = mNetWork;
        stateTimeCode = GagaApplication.getInstance().getNetWorkTimeState();
    }

    /**
     * The new thread reads the fields set here, so each instance serves one request; a second call
     * would overwrite them while the first thread may still use them.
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
            // Matching is by the context's class name, so the chat service gets no offline message
            // and its listener is not called at all.
            if (!mContext.getClass().getName().equals(ChatService.class.getName())) {
                // NetMessage shows the check_notwork alert for code 100 with an empty body.
                mHandler.post(new NetMessage(netWork, mContext, 100, ""));
            }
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
        // The body is encoded with the platform default charset, which is UTF-8 on Android,
        // matching the UTF-8 decoding of the reply.
        byte[] buffer = obj.toString().getBytes();
        L.d(TAG, "请求参数：" + obj);
        L.d(TAG, "请求url：" + url);
        if (type.equals("PUT")) {
            conn = LNetUtil.putConnectionService(buffer, url);
        } else if (type.equals("POST")) {
            conn = LNetUtil.postConnectionService(buffer, url);
        }
        try {
            OutputStream outStream = conn.getOutputStream();
            outStream.write(buffer);
            outStream.flush();
            // Any status other than 200 leaves result empty, which fails JSON parsing below and is
            // reported as code -1.
            if (conn.getResponseCode() == 200) {
                InputStream inStream = conn.getInputStream();
                result = new String(LNetUtil.readInputStream(inStream), "utf-8");
            }
            // The output stream is closed only after the reply is read; on an exception this close
            // is skipped and disconnect in finally still ends the connection.
            outStream.close();
        } catch (Exception e) {
            L.e(TAG, e);
            result = "";
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
        int code = -1;
        try {
            JSONObject objects = new JSONObject(result);
            // A body without an integer "Code" also throws JSONException, so code stays -1.
            // Example: {"Code":3,"Msg":"x"} gives code 3 and the body is passed on unchanged.
            code = objects.getInt("Code");
        } catch (JSONException e) {
            L.e(TAG, e);
            // The listener then receives a synthetic body carrying -1 instead of the unparseable
            // text.
            result = "{\"Code\": -1}";
        } finally {
            L.d(TAG, "返回结果： " + result);
            // There is no session check here, unlike connection, so upload replies reach the
            // listener even after the network time state changes.
            mHandler.post(new NetMessage(netWork, mContext, code, result));
        }
    }

    /**
     * Blocks the calling thread and returns the raw body, or "" on any failure. It does not parse
     * "Code" and does not use a handler. DELETE is opened here through deleteConnectionService.
     */
    public static String OnThreadConn(JSONObject obj, String url,
            String type) {
        String result = "";

        HttpURLConnection conn = null;
        byte[] buffer = null;
        if (obj != null) {
            buffer = obj.toString().getBytes();
        }
        if (type.equals("PUT")) {
            conn = LNetUtil.putConnectionService(buffer, url);
        } else if (type.equals("POST")) {
            conn = LNetUtil.postConnectionService(buffer, url);
        } else if (type.equals("DELETE")) {
            conn = LNetUtil.deleteConnectionService(url);
        } else {
            conn = LNetUtil.getConnectionService(url);
        }

        if (type.equals("GET") || type.equals("DELETE")) {
            try {
                if (conn.getResponseCode() == 200) {
                    InputStream inStream = conn.getInputStream();
                    result = new String(LNetUtil.readInputStream(inStream),
                            "utf-8");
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
                    result = new String(LNetUtil.readInputStream(inStream),
                            "utf-8");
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
        // type is a field set by startConnection, so connection needs startConnection to have run
        // first.
        if (type.equals("DELETE")) {
            conn = LNetUtil.deleteConnectionService(url);
        } else {
            conn = LNetUtil.getConnectionService(url);
        }
        try {
            if (conn.getResponseCode() == 200) {
                InputStream inStream = conn.getInputStream();
                result = new String(LNetUtil.readInputStream(inStream), "utf-8");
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
            // For code 1 the body is re-serialized from the parsed object, so the listener's text
            // may differ in formatting from what the server sent.
            if (code == 1) {
                result = objects.toString();
            }
        } catch (JSONException e) {
            L.e(TAG, e);
            result = "{\"Code\": -1}";
        } finally {
            // responses that belong to an earlier login session are dropped
            if (!stateTimeCode.equals(GagaApplication.getInstance().getNetWorkTimeState())) {
                L.d(TAG, "上次登入后的返回：返回结果： " + result);
                // Returning inside finally ends the method without posting, so getResult is never
                // called for a stale reply.
                return;
            }
            L.d(TAG, "返回结果： " + result);
            mHandler.post(new NetMessage(netWork, mContext, code, result));
        }

    }

}
