/*
 * Sends a login request and turns the server's reply into the signed-in state. startLogin builds a
 * JSON body of credentials and device details and posts it through LNetwork, which calls getResult
 * back with a code and a body. On code 1 the reply fills a User and global settings, the chat
 * service and menu screen start, and the calling activity finishes; otherwise the outcome depends
 * on flag. The context must be an Activity, since getResult casts it in order to finish it.
 */
package com.dalvotor.gagamatch.user;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Handler;
import android.telephony.TelephonyManager;

import com.dalvotor.gagamatch.MenuActivity;
import com.dalvotor.gagamatch.chat.ChatService;
import com.dalvotor.sys.GagaApplication;
import com.dalvotor.sys.L;
import com.dalvotor.sys.common.Common;
import com.dalvotor.sys.common.Util;
import com.dalvotor.sys.database.GagaDBHelper;
import com.dalvotor.sys.net.INetWork;
import com.dalvotor.sys.net.LNetwork;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LoginNetWork implements INetWork {
	Context mContext;
	Handler mHandler;
	/**
	 * 0 sends a failed or unreadable reply to the login-or-register screen; any other value leaves
	 * the caller where it is.
	 */
	int flag;
	private static final String TAG="LoginNetWork";
	/**
	 * Holds the submitted name and password hash until getResult saves it to the database.
	 */
	User user;
	/**
	 * Counts startLogin calls on this instance, so the wait dialog is shown only on the first
	 * call.
	 */
	private int loginnum=0;
	private boolean isShowWaitDialog=true;

	public LoginNetWork(Context context,Handler handler,int flag,boolean isShowWaitDialog) {
		this.mContext=context;
		this.mHandler=handler;
		this.flag=flag;
		this.isShowWaitDialog=isShowWaitDialog;
	}
	public void startLogin(String username,String password){
		loginnum++;
		if (isShowWaitDialog) {
			if (loginnum==1) {
				Util.ShowWaiting(mContext);
			}
		}
		user=new User();
		user.setUserName(username);
		user.setUserPasswd(password);
		String url=Common.GAGAURL+"/author";
		// Reading the SIM serial and device id needs the phone permission; without it the
		// SecurityException leaves both as empty strings and the request still goes out.
		TelephonyManager mTelephonyMgr = (TelephonyManager)mContext.getSystemService(Context.TELEPHONY_SERVICE);
		String imsi="",imei="";
		try{imsi=mTelephonyMgr.getSimSerialNumber();imei=mTelephonyMgr.getDeviceId();}catch(SecurityException e){L.e(TAG,e);}
		JSONObject datas=new JSONObject();
		try {
			datas.put("Name", username);
			datas.put("Password", password);
			datas.put("AppVersion", "<55b3ff147ffdbd99c5ab8273633bc10c9f4b300a64b0e3112fdd7b49dd6da903>_V"+Util.getAppVersion(mContext));
			datas.put("Version", Util.getMobileVersion());
			datas.put("tk", "DCE1C6FCA48C8A56176045527704A38A19BFD2BC5CC53F6662C2754EC3E49F34");
			datas.put("AppType", "android");
			datas.put("Model", Build.MODEL);
			datas.put("ClientId", "");
			datas.put("imei", imei);
			datas.put("imsi", imsi);
			datas.put("mac", imei);
			new LNetwork(mContext, mHandler, this).startConnection(datas, url,"POST");
		} catch (JSONException e) {
			e.printStackTrace();
		}
	
	}

	@Override
	public void getResult(int code, String result) {
		JSONObject object=null;
		try {
			// Any code other than 1 counts as a failure, and the body is then not parsed.
			if (code==1) {
				object=new JSONObject(result);
				// Saves the User built in startLogin, which holds the typed name and the password
				// hash.
				GagaDBHelper.getInstance().saveUserInfo(user);
				GagaApplication.setUserName(object.getString("Name"));
				GagaApplication.setZK(object.getString("Key"));
				GagaApplication.country=object.getString("Country");
				// This local User shadows the field and is filled from the reply. Any missing key
				// throws JSONException and jumps to the failure branch, so the menu is not opened.
				User user=new User();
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
				// Gold may arrive with a fraction and is truncated toward zero: "12.9" becomes 12.
				String usergold=object.getString("Gold");
				double dgold=Double.parseDouble(usergold);
				int gold=(int)dgold;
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
				// Each of the three switches is on only for exactly 1; any other value turns it
				// off.
				if (object.getInt("IsReceive")==1) {
					Common.Notice=true;
				}else {
					Common.Notice=false;
				}
				if (object.getInt("IsRing")==1) {
					Common.Sound=true;
				}else{
					Common.Sound=false;
				}
				if (object.getInt("IsVibrate")==1) {
					Common.Shake=true;
				}else {
					Common.Shake=false;
				}
				GagaApplication.setUser(user);
				GagaApplication.setUserName(user.getUserName());
				JSONArray emotionarray=object.getJSONArray("EmotionsPackageList");
				// Package names are joined, each with a leading dash: A and B give "-A-B", and an
				// empty list stores an empty string.
				String gagaface="";
				for(int i=0;i<emotionarray.length();i++){
					JSONObject item=(JSONObject)emotionarray.get(i);
					String emotionname=(String)item.get("PackageName");
					gagaface=gagaface+"-"+emotionname;
				}
				Intent service = new Intent(mContext, ChatService.class);
				mContext.startService(service);
				Intent intent=new Intent(mContext,MenuActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				mContext.startActivity(intent);
				String filename="userinfo";
				SharedPreferences sp = mContext.getSharedPreferences(filename, Context.MODE_PRIVATE);
				SharedPreferences.Editor ed = sp.edit();
				ed.putString("gagaface", gagaface);
				// commit writes synchronously, before the calling activity finishes.
				ed.commit();
				((Activity)mContext).finish();
			}else {
				if(flag==0){
					Intent intent=new Intent(mContext,LoginOrRegisterActivity.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					mContext.startActivity(intent);
					((Activity)mContext).finish();
				}
			}
		} catch (JSONException e) {
			L.e(TAG, e);
			if(flag==0){
				Intent intent=new Intent(mContext,LoginOrRegisterActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				mContext.startActivity(intent);
				((Activity)mContext).finish();
			}
		}
		// Reached after both the success path and the JSON failure path, so the wait dialog closes
		// either way.
		Util.CloseWaiting();
	}

}
