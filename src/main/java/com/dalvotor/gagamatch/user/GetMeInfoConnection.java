/*
 * Fetches the signed-in member's profile with an HTTP GET, builds a User from the JSON reply, and
 * then moves the app into its main screen. GetUserInfo builds the URL and passes this object to
 * NetWork as the INetWork callback, so NetWork's reply comes back through getResult as a type code
 * and a body string. On a parsed success, getResult stores the user application-wide, starts
 * ChatService, opens MenuActivity and finishes the caller. The Context must be an Activity,
 * because getResult casts it to call finish().
 */
package com.dalvotor.gagamatch.user;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;

import com.dalvotor.gagamatch.MenuActivity;
import com.dalvotor.gagamatch.chat.ChatService;
import com.dalvotor.sys.GagaApplication;
import com.dalvotor.sys.common.Common;
import com.dalvotor.sys.common.Util;
import com.dalvotor.sys.net.INetWork;
import com.dalvotor.sys.net.NetWork;

import org.json.JSONException;
import org.json.JSONObject;

public class GetMeInfoConnection implements INetWork {

	private Context mContext;
	private Handler mHandler;
	private static final String TAG = "GetMeInfoConnection";
	/**
	 * Filled from GagaApplication.getUserName() only while null or empty, then reused on later
	 * calls of GetUserInfo.
	 */
	private String username;

	public GetMeInfoConnection(Context mContext, Handler mHandler) {
		this.mContext = mContext;
		this.mHandler = mHandler;
	}

	public void GetUserInfo() {
		if (username == null || username.equals("")) {
			username = GagaApplication.getUserName();
		}
		// Request path is GAGAURL + "/member/" + ZK + "/" + username.
		String url = Common.GAGAURL + "/member/" + GagaApplication.ZK + "/" + username;
		NetWork network = new NetWork(mContext, mHandler, this);
		network.startConnection(null, url, "GET");
	}

	@Override
	public void getResult(int type, String str) {
		// The waiting indicator is closed before the type check, so it also goes away for replies
		// that are not type 1.
		Util.CloseWaiting();
		// Only type 1 is handled; any other type does nothing further.
		if (type == 1) {
			try {
				JSONObject object = new JSONObject(str);
				User user = new User();
				user.setUserName(object.getString("UserName"));
				user.setHeaderUrl(object.getString("HeaderUrl"));
				user.setCountry(object.getString("Country"));
				user.setBgUrl(object.getString("BgUrl"));
				user.setInCome(object.getInt("InCome"));
				user.setBirthday(object.getString("Birthday"));
				user.setAppearance(object.getInt("Appearance"));
				user.setWeight(object.getInt("Weight"));
				user.setEmail(object.getString("Email"));
				user.setGender(object.getInt("Gender"));
				// Gold is read as text, parsed as a double and truncated, so "12.9" becomes 12;
				// non-numeric text throws NumberFormatException, which is caught below.
				String usergold = object.getString("Gold");
				double dgold = Double.parseDouble(usergold);
				int gold = (int) dgold;
				user.setGold(gold);
				user.setLanguage(object.getString("Language"));
				user.setLevel(object.getInt("Level"));
				user.setStature(object.getInt("Stature"));
				user.setSexualOrientation(object.getInt("SexualOrientation"));
				user.setVip(object.getInt("Vip"));
				// The global user and the stored user name are both set before any navigation
				// starts.
				GagaApplication.user = user;
				GagaApplication.setUserName(user.getUserName());
				Intent service = new Intent(mContext, ChatService.class);
				mContext.startService(service);
				// Finishing the current Activity after starting MenuActivity keeps it out of the
				// back stack.
				Intent intent = new Intent(mContext, MenuActivity.class);
				mContext.startActivity(intent);
				((Activity) mContext).finish();
			} catch (JSONException e) {
				// A missing key makes the getX call throw, so no user is stored and no screen
				// change happens.
				e.printStackTrace();
			} catch (NumberFormatException e) {
				e.printStackTrace();
			}
		}
	}
}
