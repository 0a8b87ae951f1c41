/*
 * Sends a new pay password to the server and moves on when it is accepted. requestNetWork trims
 * the field's text, hashes it with MD5 and places it in a GET URL. getResult then opens
 * ModifyPayPasswordActivity if isfrom is true or PayNowActivity otherwise, both with CLEAR_TOP.
 */
package com.dalvotor.gagamatch.pay;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.widget.EditText;

import com.dalvotor.sys.GagaApplication;
import com.dalvotor.sys.common.Common;
import com.dalvotor.sys.common.MD5;
import com.dalvotor.sys.common.Util;
import com.dalvotor.sys.net.INetWork;
import com.dalvotor.sys.net.NetWork;

public class PayPassWordHelper implements INetWork{
	Context mContext;
	Handler mHandler;
	int entry = 0;
	boolean isfrom = false;
	public PayPassWordHelper(Context context,int entry,boolean isfrom)
	{
		mContext = context;
		this.entry = entry;
		mHandler = new Handler();
		this.isfrom = isfrom;
	}
	
	public void requestNetWork(EditText et)
	{
		Util.ShowWaiting(mContext);
		String password = MD5.getMD5(et.getText().toString().trim());
		String url = Common.GAGAURL+"/MasapayOpera/"+GagaApplication.getZK()+"/"+password;
		NetWork network = new NetWork(mContext, mHandler, this);
		network.startConnection(null, url,"GET");
	}
	@Override
	public void getResult(int code, String result) {
		// Only code 1 navigates; any other code just closes the waiting indicator, leaving the
		// user on the current screen.
		if(code==1)
		{
			if(isfrom)
			{
				backModifyPassWordActivity();
			}
			else
			{
				Next();
			}
		}
		
		// Closed after navigation has been started, and also on a failed reply.
		Util.CloseWaiting();
	}
	
	public void Next()
	{
		Intent mIntent = new Intent(mContext,PayNowActivity.class);
		mIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		mContext.startActivity(mIntent);
	}
	public void backModifyPassWordActivity()
	{
		Intent mIntent = new Intent(mContext,ModifyPayPasswordActivity.class);
		mIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		mContext.startActivity(mIntent);
	}

}
