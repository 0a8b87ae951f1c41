/*
 * Signs a user in through a third-party platform account. submmitRegister packs the platform's
 * stored authorization data, the chosen name and sex, a compressed Base64 avatar and device
 * identifiers into JSON, then POSTs it to the ThirdPartyLogin endpoint with this object as the
 * NetWork callback. NetWork hands the outcome to getResult. On code 1 it fills a User from the
 * reply, stores that user and the reply's Key in GagaApplication, saves the emoticon package
 * names, starts ChatService and MenuActivity, and finishes the calling screen. The wait dialog is
 * closed in getResult whatever the code.
 */
package com.dalvotor.gagamatch.user.tplogin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Handler;
import android.telephony.TelephonyManager;
import android.util.Base64;

import cn.sharesdk.framework.Platform;

import com.dalvotor.gagamatch.MenuActivity;
import com.dalvotor.gagamatch.chat.ChatService;
import com.dalvotor.gagamatch.user.User;
import com.dalvotor.sys.GagaApplication;
import com.dalvotor.sys.L;
import com.dalvotor.sys.common.Common;
import com.dalvotor.sys.common.Util;
import com.dalvotor.sys.net.INetWork;
import com.dalvotor.sys.net.NetWork;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** 第三方登录注册*/
public class ThirdPartyRegisterNetWork implements INetWork {
	private static final String TAG=ThirdPartyRegisterNetWork.class.getSimpleName();
	User user;
	Context mContext;
	Handler mHandler;
	private boolean isShowWaitDialog = true;

	/**
	 * isShowWaitDialog only decides whether submmitRegister opens the wait dialog; getResult
	 * closes it either way.
	 */
	public ThirdPartyRegisterNetWork(Context c, Handler h,boolean isShowWaitDialog) {
		mContext = c;
		mHandler = h;
		this.isShowWaitDialog=isShowWaitDialog;
	}

	public void submmitRegister(Platform platform, final String name,
			final String sex, String iconPath) {
		if (isShowWaitDialog) {
			Util.ShowWaiting(mContext);
		}
		
		user = new User();
		user.setUserName("");
		user.setUserPasswd("");
		// The avatar at iconPath is compressed to bytes and then Base64-encoded; Base64.DEFAULT
		// inserts line breaks into the text, and these go into the Head field as they are.
		byte[] data =Util.CompressBitmapNew(iconPath, 1, 90);
		String headIcon = Base64.encodeToString(data, Base64.DEFAULT);
		String url = Common.GAGAURL + "/ThirdPartyLogin";
		

		TelephonyManager mTelephonyMgr = (TelephonyManager) mContext
				.getSystemService(Context.TELEPHONY_SERVICE); // 取得相关系统服务
		String imsi = "", imei = "";
		// Without the phone-state permission the SecurityException is logged and imsi and imei
		// stay empty strings, so the request is still sent.
		try { imsi = mTelephonyMgr.getSimSerialNumber(); imei = mTelephonyMgr.getDeviceId(); } catch (SecurityException e) { L.e(TAG, e); } // 取出IMEI
		JSONObject datas = new JSONObject();
		try {
			// The account fields come from the platform's local database, so they hold whatever
			// that platform last stored.
			datas.put("AuthorizedTime", platform.getDb().getExpiresTime());
			datas.put("Name", name);
			datas.put("Sex", sex);
			datas.put("AccessToken", "");
			datas.put("Uid", platform.getDb().getUserId());
			datas.put("ThreePartyName", platform.getDb().getUserName());
			datas.put("Email", "");
			datas.put("Type", platform.getSortId()); // 用户账号来源(微信 facebook
														// tweitter)
			datas.put("Head", headIcon);
			datas.put("AppVersion", "<55b3ff147ffdbd99c5ab8273633bc10c9f4b300a64b0e3112fdd7b49dd6da903>" + "_V" + Util.getAppVersion(mContext));
			datas.put("Version", Util.getMobileVersion());
			datas.put("tk", "<TK_PLACEHOLDER>");
			datas.put("AppType", "android");
			datas.put("Model", android.os.Build.MODEL);
			datas.put("ClientId", "");
			datas.put("imei", imei);
			datas.put("imsi", imsi);
			datas.put("mac", imei);

			// The request starts only when every field was put; a JSONException just prints its
			// trace and nothing is sent.
			new NetWork(mContext, mHandler, this).startConnection(datas,
					url, "POST");
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Any code other than 1 skips straight to closing the wait dialog. In a code-1 reply, a
	 * missing or mistyped field throws JSONException, which is logged and leaves the screens where
	 * they are. Values stored before the failing field, such as the name and Key in
	 * GagaApplication, keep their new values.
	 */
	public void getResult(int code, String result) {
		if (code == 1) {// 注册成功
			JSONObject object;
			try {
				object = new JSONObject(result);
				GagaApplication.setUserName(object.getString("Name"));
				GagaApplication.setZK(object.getString("Key"));
				GagaApplication.country = object.getString("Country");
				User user = new User();
				user.setUserName(object.getString("Name"));
				user.setHeaderUrl(object.getString("HeaderUrl"));
				user.setCountry(object.getString("Country"));
				user.setBgUrl(object.getString("BgUrl"));
				user.setInCome(object.getInt("InCome"));
				user.setBirthday(object.getString("Birthday"));
				user.setAppearance(object.getInt("Appearance"));
				user.setWeight(object.getInt("Weight"));
				user.setEmail(object.getString("Email"));
				user.setGender(object.getInt("Gender"));
				// Gold arrives as a string that may hold a decimal; it is parsed as a double and
				// truncated toward zero, so "12.9" becomes 12.
				String usergold = object.getString("Gold");
				Double dgold = Double.parseDouble(usergold);
				int gold = (int) dgold.doubleValue();
				user.setGold(gold);
				user.setLanguage(object.getString("Language"));
				user.setLevel(object.getInt("Level"));
				user.setStature(object.getInt("Stature"));
				user.setSexualOrientation(object.getInt("SexualOrientation"));
				user.setVip(object.getInt("Vip"));
				user.setBgUrl(object.getString("BgUrl"));
				user.setFriendsetting(object.getInt("FriendSetting"));
				user.setVip_Member(object.getBoolean("IsMobileMember"));
				user.setModifyNameCode(object.getInt("ModifyName"));
				user.setModifyPasswordCode(object.getInt("ModifyPassword"));

				GagaApplication.setUser(user);
				GagaApplication.setUserName(user.getUserName());

				// Each package name is added with a leading dash, so names A and B give "-A-B" and
				// an empty list gives "".
				JSONArray emotionarray = object
						.getJSONArray("EmotionsPackageList");
				String gagaface = "";
				for (int i = 0; i < emotionarray.length(); i++) {
					JSONObject ob = (JSONObject) emotionarray.get(i);
					String emotionname = (String) ob.get("PackageName");
					gagaface += ("-") + emotionname;
				}

				Intent service = new Intent(mContext, ChatService.class);
				mContext.startService(service);

				Intent intent = new Intent(mContext, MenuActivity.class);
				mContext.startActivity(intent);
				// The emoticon string is committed to the private userinfo preferences. mContext
				// is then cast to Activity and finished, so this object must be built with an
				// Activity context.
				SharedPreferences sp = mContext.getSharedPreferences(
						"userinfo", android.content.Context.MODE_PRIVATE);
				SharedPreferences.Editor ed = sp.edit();
				ed.putString("gagaface", gagaface);
				ed.commit();
				((Activity) mContext).finish();

			} catch (JSONException e) {
				L.e(TAG,e);
			}

		}

		Util.CloseWaiting();
	}
	
	
}
