/*
 * Posts friend search criteria and, on success, returns the results to the calling screen. submit
 * shows a waiting dialog and POSTs the given JSON; getResult closes it and, on code 1, puts the
 * reply in a "friendsList" extra, sets result code 2 and finishes the activity.
 */
package com.dalvotor.gagamatch.find;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;

import com.dalvotor.sys.GagaApplication;
import com.dalvotor.sys.common.Common;
import com.dalvotor.sys.common.StringUtil;
import com.dalvotor.sys.common.Util;
import com.dalvotor.sys.net.INetWork;
import com.dalvotor.sys.net.NetWork;

import org.json.JSONObject;

public class SearchFriendNetWork implements INetWork{
	/**
	 * Same value as the literal 2 passed to setResult below, so the caller can match it when the
	 * result comes back.
	 */
	public static final int SEARCH_RESULT_CODE = 2;
	private Context mContext;
	private Handler mHandler;
	
	public SearchFriendNetWork(Context context, Handler handler){
		this.mContext = context;
		this.mHandler = handler;
	}
	
	public void submit(JSONObject postObject) {
		Util.ShowWaiting(mContext);		
		String s = Common.GAGAURL + "/friend/" + GagaApplication.ZK;
		NetWork netWork = new NetWork(mContext, mHandler, this);
		netWork.startConnection(postObject, s, "POST");
	}
	@Override
	public void getResult(int nResultCode, String sResult) {
		Util.CloseWaiting();
		// mContext must be an Activity, since this branch casts it to set the result and finish;
		// other codes leave the screen open.
		if(1 == nResultCode){
			
			Intent intent=new Intent();
			// The reply is passed through StringUtil.replace with "small" and "big" before it is
			// stored.
			intent.putExtra("friendsList",StringUtil.replace(sResult, "small", "big"));
			((Activity)mContext).setResult(2, intent);
			
			((Activity)mContext).finish();
		}
	}

}
