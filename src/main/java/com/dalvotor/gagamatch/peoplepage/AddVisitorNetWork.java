/*
 * Records the signed-in user as a recent visitor of another user by sending one GET request. The
 * reply reaches getResult, which ignores it.
 */
package com.dalvotor.gagamatch.peoplepage;

import android.content.Context;
import android.os.Handler;

import com.dalvotor.sys.GagaApplication;
import com.dalvotor.sys.common.Common;
import com.dalvotor.sys.net.INetWork;
import com.dalvotor.sys.net.NetWork;

public class AddVisitorNetWork implements INetWork{

	
	private Context mContext;
	private Handler mHandler;
	
	public AddVisitorNetWork(Handler handler, Context context){
		mContext = context;
		mHandler = handler;
	}
	public void submitServer(String toUserName){
		
		// The URL is built from the base address, the value from GagaApplication.getZK() and the
		// visited user's name, each separated by a slash.
		String addurl = Common.GAGAURL + "/RecentVisitor/" + GagaApplication.getZK() + "/" + toUserName;
		NetWork netWork = new NetWork(mContext, mHandler, this);
		netWork.startConnection(null, addurl, "GET");
	}
	@Override
	public void getResult(int id, String value) {
	}

}
