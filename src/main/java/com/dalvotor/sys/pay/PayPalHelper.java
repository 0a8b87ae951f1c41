/*
 * Runs a PayPal recharge in steps that the calling screen drives. startPayPalService comes first,
 * then gotoPay opens the PayPal screen. On a confirmed result, uploadPayPalKey posts the
 * confirmation, and stopPayPalService ends the service. gotoPay keeps money and gold for the
 * upload, and getResult shows the server's answer.
 */
package com.dalvotor.sys.pay;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;

import cn.com.dalvotor.gagamatch.R;

import com.dalvotor.sys.GagaApplication;
import com.dalvotor.sys.L;
import com.dalvotor.sys.common.Common;
import com.dalvotor.sys.common.Util;
import com.dalvotor.sys.net.INetWork;
import com.dalvotor.sys.net.NetWork;
import com.paypal.android.sdk.payments.PayPalConfiguration;
import com.paypal.android.sdk.payments.PayPalPayment;
import com.paypal.android.sdk.payments.PayPalService;
import com.paypal.android.sdk.payments.PaymentActivity;
import com.paypal.android.sdk.payments.PaymentConfirmation;

import java.math.BigDecimal;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Pays a gold recharge with PayPal. The PayPal screen answers in the caller's onActivityResult
 * (request code 1); a confirmed payment is then sent to the server, which checks it and credits
 * the gold: POST /PayPal/<ZK> {Confirmation, Money, Gold}.
 */
public class PayPalHelper implements INetWork {
	private static final String TAG = "PayPalHelper";
	/** The PayPal client id of this app (not part of this source tree). */
	private static final String CLIENT_ID = "";
	private static PayPalConfiguration config = new PayPalConfiguration()
			.environment(PayPalConfiguration.ENVIRONMENT_PRODUCTION).clientId(CLIENT_ID);
	/**
	 * One helper is kept per Activity: asking with another Activity replaces it, which drops the
	 * money and gold of an earlier gotoPay.
	 */
	private static PayPalHelper helper;
	private Activity mActivity;
	private Handler mHandler;
	private double money, gold;

	private PayPalHelper(Activity activity) {
		mActivity = activity;
		mHandler = new Handler();
	}

	public static PayPalHelper getInstance(Activity activity) {
		if (helper == null || helper.mActivity != activity) {
			helper = new PayPalHelper(activity);
		}
		return helper;
	}

	public void startPayPalService() {
		Intent intent = new Intent(mActivity, PayPalService.class);
		intent.putExtra(PayPalService.EXTRA_PAYPAL_CONFIGURATION, config);
		mActivity.startService(intent);
	}

	public void stopPayPalService() {
		mActivity.stopService(new Intent(mActivity, PayPalService.class));
	}

	public void gotoPay(double money, double gold) {
		this.money = money;
		this.gold = gold;
		// String.valueOf gives BigDecimal the short decimal, so 4.99 stays 4.99 rather than the
		// long binary expansion new BigDecimal(double) would give; gold 100.0 becomes the label
		// "100 gold".
		PayPalPayment payment = new PayPalPayment(new BigDecimal(String.valueOf(money)), "USD", (int) gold + " gold",
				PayPalPayment.PAYMENT_INTENT_SALE);
		Intent intent = new Intent(mActivity, PaymentActivity.class);
		intent.putExtra(PayPalService.EXTRA_PAYPAL_CONFIGURATION, config);
		intent.putExtra(PaymentActivity.EXTRA_PAYMENT, payment);
		// The caller's onActivityResult must match request code 1.
		mActivity.startActivityForResult(intent, 1);
	}

	/** The caller has shown the waiting dialog. */
	public void uploadPayPalKey(PaymentConfirmation confirm) {
		String url = Common.GAGAURL + "/PayPal/" + GagaApplication.getZK();
		JSONObject obj = new JSONObject();
		try {
			// Money and Gold come from the last gotoPay on this same instance, so without it both
			// are sent as "0.0".
			obj.put("Confirmation", confirm.toJSONObject().toString());
			obj.put("Money", String.valueOf(money));
			obj.put("Gold", String.valueOf(gold));
		} catch (JSONException e) {
			L.e(TAG, e);
		}
		new NetWork(mActivity, mHandler, this).startConnection(obj, url, "POST");
	}

	@Override
	public void getResult(int code, String result) {
		Util.CloseWaiting();
		// Code 1 is NetWork's success; any other code shows the failure alert, and the waiting
		// dialog is closed either way.
		if (code == 1) {
			Util.ShowAlert(mActivity, mActivity.getString(R.string.pay_sucess));
		} else {
			Util.ShowAlert(mActivity, mActivity.getString(R.string.pay_fail));
		}
	}
}
