/*
 * Fetches an upload token for TalkActivity: getToken sends a GET to the Token endpoint with
 * GagaApplication.getZK() appended, and getResult handles the reply.
 */
package com.dalvotor.gagamatch.chat;

import android.content.SharedPreferences;
import android.os.Handler;

import com.dalvotor.sys.GagaApplication;
import com.dalvotor.sys.L;
import com.dalvotor.sys.common.Common;
import com.dalvotor.sys.net.INetWork;
import com.dalvotor.sys.net.NetWork;

import org.json.JSONException;
import org.json.JSONObject;

public class TokenNetWork implements INetWork{

	private final static String TAG = "TokenConnection";
	TalkActivity mContext;
	
	public TokenNetWork(TalkActivity context)
	{
		mContext = context;
	}
	
	public void getToken()
	{
		String url = Common.GAGAURL+"/Token/" + GagaApplication.getZK();
		try {
			// The Handler is created on the calling thread, so getToken must run on a thread that
			// has a Looper.
			NetWork net = new NetWork(mContext, new Handler(),this);
			net.startConnection(null,url, "GET");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void getResult(int retcode, String retinfo) {
		// On retcode 1 the Token field is saved as token in the userinfo preferences before
		// doUpload receives it; any other code reports -1 to the activity.
		if(retcode==1){
			try {
				JSONObject obj = new JSONObject(retinfo);
				L.e("----Token----", obj.getString("Token"));
				SharedPreferences sp = mContext.getSharedPreferences(
						"userinfo", 0);
				SharedPreferences.Editor ed = sp.edit();
				ed.putString("token",
						obj.getString("Token"));
				ed.commit();
				mContext.doUpload(obj.getString("Token"));
			} catch (JSONException e) {
				// On malformed JSON, the failure callback is reported to the activity.
				L.e(TAG, e);
				mContext.getResult(-1, "");
			}
		}else{
			mContext.getResult(-1, "");
		}
	}

}
