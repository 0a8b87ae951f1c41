/*
 * Marks one letter as read on the server by sending a PUT with body {"Change": true} to
 * base/letter/ZK/infoid. The class is its own network callback, but getResult is empty, so the
 * response is ignored whatever its state.
 */
package com.dalvotor.gagamatch.chat;

import android.content.Context;
import android.os.Handler;

import com.dalvotor.sys.GagaApplication;
import com.dalvotor.sys.common.Common;
import com.dalvotor.sys.net.INetWork;
import com.dalvotor.sys.net.NetWork;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 修改信息已读未读
 */
public class ChangeMessageReadConnection implements INetWork {

	Context mContext;
	Handler mHandler;

	public ChangeMessageReadConnection(Context mContext, Handler mHandler) {
		this.mContext = mContext;
		this.mHandler = mHandler;
	}

	/**
	 * 修改信息状态
	 */
	public void changeMessageState(String infoid) {
		String url = Common.GAGAURL + "/letter/" + GagaApplication.getZK() + "/" + infoid;
		JSONObject obj = new JSONObject();
		try {
			obj.put("Change", true);
			new NetWork(mContext, mHandler, this).startConnection(obj, url, "PUT");
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void getResult(int state, String Json) {
	}

}
