/*
 * Fetches the user's saved card info from the server and opens one of three screens based on the
 * reply. With no usable card list it opens the add-card screen. With cards and IsSetPayPass equal
 * to "0" it opens the set-password screen; otherwise it opens the pay-now screen.
 * requestPayNetWork shows a waiting indicator and starts a GET whose reply arrives in getResult,
 * which closes the indicator before routing.
 */
package com.dalvotor.gagamatch.pay;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;

import com.dalvotor.sys.GagaApplication;
import com.dalvotor.sys.L;
import com.dalvotor.sys.common.Common;
import com.dalvotor.sys.common.Util;
import com.dalvotor.sys.net.INetWork;
import com.dalvotor.sys.net.NetWork;

import org.json.JSONException;
import org.json.JSONObject;

public class PayActivityHelper implements INetWork{
	Context mContext;
	double money = 0, gold = 0;
	Handler mHandler;
	public PayActivityHelper(Context mContext, double money,double gold)
	{
		this.mContext = mContext;
		this.money = money;
		this.gold = gold;
		mHandler = new Handler();
	}
	public void goVisa()
	{
		Intent mIntent =new Intent(mContext,AddCardActivity.class);
		mIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		mContext.startActivity(mIntent);
	}

	public void goto_pay_now()
	{
		Intent mIntent = new Intent(mContext,PayNowActivity.class);
		mIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		mContext.startActivity(mIntent);
	}

	public void goto_set_pay_password()
	{
		Intent mIntent = new Intent(mContext,SetPayPassWord.class);
		mIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		mContext.startActivity(mIntent);
	}
	
	public void requestPayNetWork()
	{
		Util.ShowWaiting(mContext);
		NetWork network = new NetWork(mContext, mHandler, this);
		String url = Common.GAGAURL+"/CardInfo/"+GagaApplication.getZK();
		network.startConnection(null, url, "GET");
	}
	@Override
	public void getResult(int code, String result) {
		Util.CloseWaiting();
		String ListInfo = null;
		String IsSetPayPass = null;
		try {
			JSONObject obj = new JSONObject(result);
			 ListInfo = obj.getString("List");
		     IsSetPayPass = obj.getString("IsSetPayPass");
		} catch (JSONException e) {
			L.e(mContext.getClass().getSimpleName(), e.getLocalizedMessage());
		}
		// Only a result code of 1 routes anywhere; any other code just leaves the user on the
		// current screen with the waiting indicator closed.
		if(code==1)
		{
			
			// A List string of five characters or fewer counts as having no card, so the user is
			// sent to add one; for example an empty JSON array "[]" is two characters.
			if(ListInfo!=null&&ListInfo.length()>5)
			{
				if(IsSetPayPass.equalsIgnoreCase("0"))
				 goto_set_pay_password();
				else
					goto_pay_now();
			}
			else
			{
				goVisa();
			}
			
		}
	}
}
