package com.dalvotor.sys.push;

import android.content.Context;
import android.os.Handler;

import com.dalvotor.sys.GagaApplication;
import com.dalvotor.sys.L;
import com.dalvotor.sys.common.Common;
import com.dalvotor.sys.net.INetWork;
import com.dalvotor.sys.net.NetWork;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Tells the server whether the app is in the background (Common.AppState 1) or in front (0), so
 * that it pushes notifications only while the user is away.
 */
public class AppStateNetWork implements INetWork {

	public static final String TAG = "AppStateNetWork";
	private Context mContext;
	private Handler mHandler;

	public AppStateNetWork(Context context, Handler handler) {
		mContext = context;
		mHandler = handler;
	}

	public void upadteState() {
		String url = Common.GAGAURL + "/AppState/" + GagaApplication.getZK();
		JSONObject object = new JSONObject();
		try {
			object.put("AppState", Common.AppState);
		} catch (JSONException e) {
			L.e(TAG, e);
		}
		NetWork netWork = new NetWork(mContext, mHandler, this);
		netWork.startConnection(object, url, "PUT");
	}

	@Override
	public void getResult(int code, String result) {
		if (code != 1) {
			L.d(TAG, "app state not sent: " + result);
		}
	}
}
