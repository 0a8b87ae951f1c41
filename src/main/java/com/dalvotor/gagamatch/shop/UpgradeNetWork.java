/*
 * Sends a PUT to the consume endpoint for an upgrade and, when the reply comes, shows a success
 * alert for key 1 and finishes the calling activity in every case.
 */
package com.dalvotor.gagamatch.shop;

import android.app.Activity;
import android.os.Handler;

import cn.com.dalvotor.gagamatch.R;

import com.dalvotor.sys.GagaApplication;
import com.dalvotor.sys.common.Common;
import com.dalvotor.sys.common.Util;
import com.dalvotor.sys.net.INetWork;
import com.dalvotor.sys.net.NetWork;

import org.json.JSONObject;

public class UpgradeNetWork  implements INetWork
{

	private Activity mContext;
	private Handler mHandler;

	public UpgradeNetWork(Handler handler, Activity myContent)
	{
		this.mContext =myContent;
		this.mHandler = handler;
	}

	public void submitServer(String type,String timespan,String count)
	{
		String url = Common.GAGAURL + "/" + "consume/"+GagaApplication.ZK+"/"+type+"/"+timespan+"/"+count;
		JSONObject object = new JSONObject();
		NetWork netWork = new NetWork(mContext, mHandler, UpgradeNetWork.this);
		// The body is an empty JSON object; type, timespan and count travel only in the URL path.
		netWork.startConnection(object, url, "PUT");
	}

	@Override
	public void getResult(int key, String strResult)
	{
		if(key==1)
		{
			Util.ShowAlert(mContext, mContext.getString(R.string.upgradesuccess));
		}
		// Runs for every key, so a key other than 1 closes the screen as well, with no alert.
		mContext.finish();
	}
}
