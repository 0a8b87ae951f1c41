/*
 * Sends a VIP purchase as a PUT with an empty JSON body, putting the term in months and the target
 * name into the MobileMember URL. It also receives NetWork's callback. On code 1 it marks the
 * cached user as VIP only if the target is the logged-in user (case-insensitive). It then stores
 * the user back, broadcasts upgradeVip and shows a success alert. Any other code shows a failure
 * alert.
 */
package com.dalvotor.gagamatch.upgrade;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;

import cn.com.dalvotor.gagamatch.R;

import com.dalvotor.gagamatch.user.User;
import com.dalvotor.sys.GagaApplication;
import com.dalvotor.sys.common.Common;
import com.dalvotor.sys.common.Util;
import com.dalvotor.sys.net.INetWork;
import com.dalvotor.sys.net.NetWork;

import org.json.JSONObject;

public class UpgradeNetWork implements INetWork {
	private Activity mContext;
	private Handler mHandler;
	private String name;

	public UpgradeNetWork(Handler handler, Activity context) {
		this.mContext = context;
		this.mHandler = handler;
	}

	public void submitServer(String timespan, String name) {
		// Kept for getResult, so each instance should carry a single request.
		this.name = name;
		String url = Common.GAGAURL + "/MobileMember/" + GagaApplication.getZK() + "/" + timespan + "/" + name;
		JSONObject object = new JSONObject();
		new NetWork(mContext, mHandler, this).startConnection(object, url, "PUT");
	}

	@Override
	public void getResult(int code, String result) {
		if (code == 1) {
			User user = GagaApplication.getUser_2();
			if (name.equalsIgnoreCase(GagaApplication.getUserName()))
				user.setVip_Member(true);
			GagaApplication.setUser(user);
			Intent intent = new Intent();
			intent.setAction("android.intent.action.upgradeVip");
			mContext.sendBroadcast(intent);
			Util.ShowAlert(mContext, mContext.getResources().getString(R.string.upgradesuccess));

		} else {
			Util.ShowAlert(mContext, mContext.getResources().getString(R.string.upgradefail));
		}
	}

}
