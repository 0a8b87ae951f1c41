/*
 * Requests the app's version info from the server for a given version name and the user's
 * language, and parses the JSON reply. getVersion only starts the GET through NetWork, which
 * receives the caller's Handler and INetWork callback. The reply string is then expected to be
 * passed to getNewVersion, which turns it into a small map.
 */
package com.dalvotor.gagamatch.me.setting;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.util.Log;

import com.dalvotor.sys.GagaApplication;
import com.dalvotor.sys.common.Common;
import com.dalvotor.sys.common.Util;
import com.dalvotor.sys.net.INetWork;
import com.dalvotor.sys.net.NetWork;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class DetectedVersionConnection {
	
	Context mContext;
	Handler mHandler;
	INetWork mOver;
	
	public DetectedVersionConnection(Context context, Handler handler, INetWork over) {
		mContext = context;
		mHandler = handler;
		mOver = over;
	}
	
	public void getVersion(String versionName){
		SharedPreferences spf = mContext.getSharedPreferences("userinfo", 0);
		// Reads the saved "Language" value from the "userinfo" preferences and falls back to the
		// device language from Util when none is saved.
		String language = spf.getString("Language", Util.getLanguage(mContext.getApplicationContext()));
		Log.e("--language--", language);
		
		// Expands the short code into a region form, e.g. "ja" becomes "ja-jp" and "tw" becomes
		// "zh-tw"; any other code goes into the URL unchanged.
		if("en".equals(language)){
			language = language + "-us";
		}else if("zh".equals(language)){
			language = language + "-cn";
		}else if("tw".equals(language)){
			language = "zh" + "-" + language;
		}else if("es".equals(language)){
			language = language + "-es";
		}else if("ru".equals(language)){
			language = language + "-ru";
		}else if("de".equals(language)){
			language = language + "-de";
		}else if("ja".equals(language)){
			language = language + "-jp";
		}else if("ko".equals(language)){
			language = language + "-kr";
		}
		
		// No request body is sent with this GET.
		JSONObject msg = null;
		String url = Common.GAGAURL + "/Version/" + GagaApplication.ZK + "/" + versionName + "/" + language;
		NetWork task = new NetWork(mContext, mHandler, mOver);
		task.startConnection(msg, url, "GET");
	}
	
	/**
	 * Code 1 and Code 0 both fill "newVersion" and "content". Any other Code, malformed JSON or a
	 * missing field gives an empty map, because both fields are read before either is stored.
	 */
	public Map<String, String> getNewVersion(String msg){
		
		Map<String, String> map = new HashMap<String, String>();
		try {
			JSONObject obj = new JSONObject(msg);
			int code = obj.getInt("Code");
			if(code == 1){
				String content = obj.getString("Content");
				String newVersion = obj.getString("NewAppVer");
				map.put("newVersion", newVersion);
				map.put("content", content);
			}else if(code == 0){
				String content = obj.getString("Content");
				String newVersion = obj.getString("NewAppVer");
				map.put("newVersion", newVersion);
				map.put("content", content);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return map;
	}

}
