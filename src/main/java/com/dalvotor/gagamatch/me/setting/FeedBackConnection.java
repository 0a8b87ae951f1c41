/*
 * Wraps a feedback text in a JSON object under the key "data" and POSTs it to the message endpoint
 * for the getZK() value. NetWork reports the outcome to the INetWork callback given to the
 * constructor, and nothing is sent until SendFeedBack is called.
 */
package com.dalvotor.gagamatch.me.setting;

import android.content.Context;
import android.os.Handler;

import com.dalvotor.sys.GagaApplication;
import com.dalvotor.sys.common.Common;
import com.dalvotor.sys.net.INetWork;
import com.dalvotor.sys.net.NetWork;

import org.json.JSONException;
import org.json.JSONObject;

public class FeedBackConnection {
	Context context;
	Handler handler;
	String text;
	INetWork over;
	public FeedBackConnection( String text, Context context, Handler handler, INetWork over) {
		this.text = text;
		this.context = context;
		this.handler = handler;
		this.over = over;
	}

	public void SendFeedBack() {
		String url = Common.GAGAURL + "/message/"
				+ GagaApplication.getZK();
		JSONObject obj = new JSONObject();
		try {
			obj.put("data", text);
			new NetWork(context, handler, over).startConnection(
					obj, url, "POST");
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
