/*
 * Requests one member's messages from the server and takes the answer through its INetWork
 * callback. getDatas optionally shows the waiting indicator, then sends a GET; getResult closes
 * the indicator whatever the code is and parses the body on success, logging parse errors.
 */
package com.dalvotor.gagamatch.peoplepage;

import android.content.Context;
import android.os.Handler;

import com.dalvotor.sys.GagaApplication;
import com.dalvotor.sys.common.Common;
import com.dalvotor.sys.L;
import com.dalvotor.sys.common.Util;
import com.dalvotor.sys.net.INetWork;
import com.dalvotor.sys.net.NetWork;

import org.json.JSONException;
import org.json.JSONObject;

public class PeopleNetWork implements INetWork {
	Context mContext;
	private final static String TAG = "LoginConnection";
	Handler mHandler;
	private boolean isShowWaitDialog = true;

	public PeopleNetWork(Context c, Handler h, boolean isShowWaitDailog) {
		mContext = c;
		mHandler = h;
		this.isShowWaitDialog = isShowWaitDailog;
	}

	public void getDatas(String name, int index) {
		if (isShowWaitDialog)
			Util.ShowWaiting(mContext);

		// Path is "/message/", ZK, the member name, index and then the literal 20.
		String url = Common.GAGAURL + "/message/" + GagaApplication.ZK + "/" + name + "/"
				+ index + "/20";
		NetWork con = new NetWork(mContext, mHandler, this);

		con.startConnection(null, url, "GET");
	}

	@Override
	public void getResult(int code, String result) {
		Util.CloseWaiting();
		if (code == 1) {// success
			try {
				JSONObject json = new JSONObject(result);

			} catch (JSONException e) {
				L.e(TAG, e);
			}

		}
	}
}
