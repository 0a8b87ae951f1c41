/*
 * Sends a request to add (PUT) or remove (DELETE) another user as a friend, then reacts to the
 * reply. addFriend builds the friend URL from the current user's key and the target name, and
 * stores the method and image view. It passes the request to NetWork with this object as the
 * receiver, and getResult then closes the waiting dialog and branches on the stored method.
 * addFriend must run before getResult, because getResult reads those stored fields.
 */
package com.dalvotor.gagamatch.peoplepage;

import android.content.Context;
import android.os.Handler;
import android.widget.ImageView;

import cn.com.dalvotor.gagamatch.R;

import com.dalvotor.sys.GagaApplication;
import com.dalvotor.sys.common.CallBackInner;
import com.dalvotor.sys.common.Common;
import com.dalvotor.sys.common.Util;
import com.dalvotor.sys.net.INetWork;
import com.dalvotor.sys.net.NetWork;

import org.json.JSONException;
import org.json.JSONObject;

public class AddFriendNetWork implements INetWork{
	Context mContext;
	Handler mHandler;
	ImageView imageview;
	String datamethod;
	private boolean isShowWaitDialog = true;
	private CallBackInner callBackInner;
	public AddFriendNetWork(Context context, Handler handler,boolean isShowwaitdialog) {
		mContext = context;
		mHandler = handler;
		this.isShowWaitDialog = isShowwaitdialog;
		// The context must implement CallBackInner, otherwise this cast throws ClassCastException.
		callBackInner = (CallBackInner)mContext;
	}

	public void addFriend(ImageView iv_addfriend,String content,String method) {
		if(isShowWaitDialog)
			Util.ShowWaiting(mContext);
		imageview = iv_addfriend;
		datamethod = method;
		mHandler = new Handler();
		String url = Common.GAGAURL+"/friend/"+GagaApplication.getZK()+"/"+content;
		// Only an exact "PUT" or "DELETE" sends a request; any other string sends nothing.
		if(method.equals("PUT")){
			JSONObject datas = new JSONObject();
			try {
				datas.put("Zk", GagaApplication.getZK());
				datas.put("Username",content);
				NetWork connection = new NetWork(mContext, mHandler, this);
				connection.startConnection(datas,url,method);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}else if(method.equals("DELETE")){
		
			new NetWork(mContext, mHandler, this).startConnection(null,url,method);
		}
		
	}
	@Override
	public void getResult(int httpcode, String result) {
		Util.CloseWaiting();
		
		//0失败 1成功 9已是好友 15待验证
		if(datamethod.equalsIgnoreCase("PUT")){
			if(httpcode==1||httpcode==9){
				callBackInner.CallBack(httpcode, 0);
				imageview.setImageResource(R.drawable.other_myfriend_yes);
			}else if(httpcode==15){
				Util.ShowAlert(mContext, R.string.wait4verify);
			}
		}else if(datamethod.equalsIgnoreCase("DELETE")){
			if(httpcode==1){
				callBackInner.CallBack(httpcode, 1);
			} 
		}
	}

}
