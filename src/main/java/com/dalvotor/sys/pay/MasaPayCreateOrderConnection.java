/*
 * Opens a recharge order on the server with one POST before a card payment. The reply goes to the
 * INetWork given to the constructor, through NetWork on the given Handler. Build one with the
 * amounts, then call getOrder.
 */
package com.dalvotor.sys.pay;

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
 * Creates a recharge order on the server before a card payment (payType "apiMasapayQuick"):
 * POST /MasapayOrder/<ZK> {PayType, Money, Gold}; the reply carries the order "Id".
 */
public class MasaPayCreateOrderConnection {
	private static final String TAG = "MasaPayCreateOrderConnection";
	Context mContext;
	Handler mHandler;
	INetWork mINetWork;
	String payType;
	float money;
	float gold;

	public MasaPayCreateOrderConnection(Context context, Handler handler, INetWork netWork, String payType, float money,
			float gold) {
		this.mContext = context;
		this.mHandler = handler;
		this.mINetWork = netWork;
		this.payType = payType;
		this.money = money;
		this.gold = gold;
	}

	public void getOrder() {
		String url = Common.GAGAURL + "/MasapayOrder/" + GagaApplication.getZK();
		JSONObject obj = new JSONObject();
		try {
			obj.put("PayType", payType);
			// Amounts go as strings made from the floats, so 9.99f gives "9.99" and 100f gives
			// "100.0".
			obj.put("Money", String.valueOf(money));
			obj.put("Gold", String.valueOf(gold));
		} catch (JSONException e) {
			L.e(TAG, e);
		}
		new NetWork(mContext, mHandler, mINetWork).startConnection(obj, url, "POST");
	}
}
