/*
 * Sends a GET user search for a typed key and hands the reply to the INetWork passed in at
 * construction, through a new NetWork for each call.
 */
package com.dalvotor.gagamatch.chat;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;

import com.dalvotor.sys.GagaApplication;
import com.dalvotor.sys.common.Common;
import com.dalvotor.sys.net.INetWork;
import com.dalvotor.sys.net.NetWork;

/**
 * Chat网络处理
 *
 */
public class SearchChatNetwork {
	
	Context mContext;
	Handler mHandler;
	INetWork netWork;
	
	public SearchChatNetwork(Context context, Handler handler, INetWork inetWork) {
		this.mContext = context;
		this.mHandler = handler;
		this.netWork = inetWork;
	}
	
	public void getUsers(String searchKey){
		// The key is URI-encoded so spaces and symbols stay within one path segment; the ZK value
		// and fixed trailing segments complete the path.
		String url = Common.GAGAURL + "/userSearch/" + GagaApplication.ZK + "/" + Uri.encode(searchKey) +"/1/5";
		NetWork get = new NetWork(mContext, mHandler, netWork);
		get.startConnection(null, url, "GET");
	}
}
