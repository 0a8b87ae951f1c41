/*
 * Sends the same member-profile GET for the name stored in GagaApplication, but hands the reply to
 * the INetWork callback the caller supplied instead of parsing it here.
 */
package com.dalvotor.gagamatch.user;

import android.content.Context;
import android.os.Handler;

import com.dalvotor.sys.GagaApplication;
import com.dalvotor.sys.common.Common;
import com.dalvotor.sys.net.INetWork;
import com.dalvotor.sys.net.NetWork;

// 用户信息
public class GetUsertInfoConnection {

	Handler mHandler;
	Context mContext;
	private INetWork network;

	public GetUsertInfoConnection(Context mContext, Handler mHandler, INetWork network) {
		this.mContext = mContext;
		this.mHandler = mHandler;
		this.network = network;
	}

	public void GetUserInfo() {
		String url = Common.GAGAURL + "/member/" + GagaApplication.ZK + "/" + GagaApplication.getUserName();
		// This local NetWork shadows the field; this.network is the caller's callback.
		NetWork network = new NetWork(mContext, mHandler, this.network);
		network.startConnection(null, url, "GET");
	}
}
