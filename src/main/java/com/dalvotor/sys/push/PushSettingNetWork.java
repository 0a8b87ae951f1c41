package com.dalvotor.sys.push;

import android.content.Context;
import android.os.Handler;

import com.dalvotor.sys.GagaApplication;
import com.dalvotor.sys.L;
import com.dalvotor.sys.common.Common;
import com.dalvotor.sys.net.INetWork;
import com.dalvotor.sys.net.NetWork;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Saves the push settings on the server: notify at all, with sound, with vibration (1 on, 0 off),
 * under the same keys the login reply gives them back with.
 */
public class PushSettingNetWork implements INetWork {

	public static final String TAG = "PushSettingNetWork";
	private Context mContext;
	private Handler mHandler;

	public PushSettingNetWork(Context context, Handler handler) {
		mContext = context;
		mHandler = handler;
	}

	public void upadteSetting() {
		String url = Common.GAGAURL + "/MemberSetting/" + GagaApplication.getZK();
		JSONObject object = new JSONObject();
		try {
			object.put("IsReceive", Common.Notice ? 1 : 0);
			object.put("IsRing", Common.Sound ? 1 : 0);
			object.put("IsVibrate", Common.Shake ? 1 : 0);
		} catch (JSONException e) {
			L.e(TAG, e);
		}
		NetWork netWork = new NetWork(mContext, mHandler, this);
		netWork.startConnection(object, url, "POST");
	}

	@Override
	public void getResult(int code, String result) {
		if (code != 1) {
			L.d(TAG, "push setting not saved: " + result);
		}
	}
}
