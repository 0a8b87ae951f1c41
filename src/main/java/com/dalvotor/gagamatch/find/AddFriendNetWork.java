/*
 * Sends a friend request for a user name and reports the outcome. submitServer shows a waiting
 * dialog and issues a PUT with this object as listener; getResult closes the dialog and, on code
 * 1, shows the sendvalidation alert.
 */
package com.dalvotor.gagamatch.find;

import android.content.Context;
import android.os.Handler;

import cn.com.dalvotor.gagamatch.R;

import com.dalvotor.sys.GagaApplication;
import com.dalvotor.sys.common.Common;
import com.dalvotor.sys.common.Util;
import com.dalvotor.sys.net.INetWork;
import com.dalvotor.sys.net.NetWork;

import org.json.JSONObject;

public class AddFriendNetWork implements INetWork{

	private Context mContext;
	private Handler mHandler;
	
	public AddFriendNetWork(Context context, Handler handler) {
		this.mContext = context;
		this.mHandler = handler;
	}
	@Override
	public void getResult(int nResultCode, String sResult) {
		Util.CloseWaiting();
		// Any code other than 1 only closes the waiting dialog, with no message.
		if(nResultCode == 1){
			Util.ShowAlert(mContext, R.string.sendvalidation);
		}
	}
	
	public void submitServer(String name) {
		Util.ShowWaiting(mContext);
		String url= Common.GAGAURL + "/friend/" + GagaApplication.ZK + "/" + name;
		NetWork submit = new NetWork(mContext, mHandler, this);
		JSONObject obj = new JSONObject();
		submit.startConnection(obj, url,"PUT");
	}

}
