/*
 * Posts a report about another user and closes the reporting activity once the reply arrives.
 * VoteFriend sends the name, content and comment as a JSON body by POST to the inform URL keyed by
 * the current user. getResult closes any waiting dialog and shows a success alert for code 1 and a
 * failure alert for anything else. It finishes the activity in both cases.
 */
package com.dalvotor.gagamatch.peoplepage;

import android.app.Activity;
import android.os.Handler;

import cn.com.dalvotor.gagamatch.R;

import com.dalvotor.sys.GagaApplication;
import com.dalvotor.sys.common.Common;
import com.dalvotor.sys.common.Util;
import com.dalvotor.sys.net.INetWork;
import com.dalvotor.sys.net.NetWork;

import org.json.JSONException;
import org.json.JSONObject;

public class AgainstFriendNetWork implements INetWork{
	Activity mContext;
	Handler mHandler;
	public AgainstFriendNetWork(Activity context, Handler handler) {
		mContext = context;
		mHandler = handler;
	}

	public void VoteFriend(String peoplename,String content,String comment) {
		mHandler = new Handler();
		String url = Common.GAGAURL+"/inform/"+GagaApplication.getZK();
	
		JSONObject datas = new JSONObject();
		try {
			datas.put("Name", peoplename);
			datas.put("Content",content);
			datas.put("Comment",comment);
			new NetWork(mContext, mHandler, this).startConnection(datas,url,"POST");
		} catch (JSONException e) {
			// If building the JSON fails, no request is sent and the activity stays open.
			e.printStackTrace();
		}
	}

	@Override
	public void getResult(int httpcode, String result) {
		Util.CloseWaiting();
		if(httpcode==1){
			Util.ShowAlert(mContext, mContext.getResources().getString(R.string.operation_sucess));
			mContext.finish();
		}else{
			Util.ShowAlert(mContext, mContext.getResources().getString(R.string.operation_faile));
			mContext.finish();
		}
	}

}
