/*
 * Sends one translation request for a MessageObject to the translation endpoint and delivers the
 * reply to the caller's INetWork.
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

public class TranslateConnection {
	
	Context mContext;
	Handler mHandler;
	MessageObject mItem;
	INetWork over;
	public TranslateConnection(Context context,Handler handler,MessageObject item,INetWork over)
	{
		mContext = context;
		mHandler = handler;
		mItem = item;
		this.over = over;
	}
	public void StartTranslate()
	{
		// Body fields are the item's record id, content, transtype and letter type, fixed table
		// and field names, and the current user as target member.
		String url = Common.GAGAURL+"/translation/" + GagaApplication.getZK();
		JSONObject obj = new JSONObject();
		try {
			obj.put("ItemId", mItem.getRecordid());
			obj.put("Content", mItem.getContent());
			obj.put("TransType",mItem.getTranstype());
			obj.put("TableName", "letter");
			obj.put("Filename", "Content");
			obj.put("TargetMember", GagaApplication.getUserName());
			obj.put("LetterType",mItem.getContenttype());
			NetWork net = new NetWork(mContext, mHandler,over);
			net.startConnection(obj,url, "POST");
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
