/*
 * Builds the JSON for one mood post, with a fresh UUID as its Id, and sends it as a PUT to the
 * Mood endpoint through NetWork. NetWork reports the outcome to the INetWork given at
 * construction. A JSONException is logged and no request is made, so that listener is then never
 * called.
 */
package com.dalvotor.gagamatch.writemood;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import com.dalvotor.sys.GagaApplication;
import com.dalvotor.sys.common.Common;
import com.dalvotor.sys.common.Util;
import com.dalvotor.sys.net.INetWork;
import com.dalvotor.sys.net.NetWork;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class WriteMessageConnection {
	Context mContext;
	Handler mHandler;
	String mContent;
	String mTitle;
	String mImage;
	INetWork iNetWork;

	public WriteMessageConnection(Context c, Handler h, String title,
			String content, String bytes, INetWork in) {
		mContext = c;
		mHandler = h;
		mTitle = title;
		mContent = content;
		mImage = bytes;
		iNetWork=in;
	}

	public void publishMessage() {

		String url = Common.GAGAURL + "/Mood/" + GagaApplication.getZK();
		JSONObject datas = new JSONObject();
		try {
			datas.put("Id", Util.getUUID());
			// A null title becomes a localized timestamp with Type 0; otherwise the given title is
			// sent with Type 1.
			if (mTitle == null) {
				datas.put("Title", new Date(System.currentTimeMillis())
						.toLocaleString());
				datas.put("Type", 0);
			} else {
				datas.put("Title", mTitle);
				datas.put("Type", 1);
			}
			datas.put("Content", mContent);
			/**没有图片时以"-1"代替*/
		    if(mImage.equals("")){
		    	mImage="-1";
		    }
			datas.put("Img", mImage);
		} catch (JSONException e) {
			Log.i("Finals", "JSON数据出错"+WriteMessageConnection.class.getName());
			return;
		}
		NetWork n =new NetWork(mContext, mHandler, iNetWork);
		n.startConnection(datas, url, "PUT");
	}
}
