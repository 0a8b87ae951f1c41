package com.dalvotor.sys.pay;

import android.app.Activity;
import android.os.Handler;

import cn.com.dalvotor.gagamatch.R;

import com.alipay.sdk.app.PayTask;
import com.dalvotor.sys.common.Util;

/**
 * Pays a gold recharge with Alipay: the order goes to the Alipay SDK, which answers with a
 * resultStatus ("9000" = paid). The gold is credited by the server when Alipay notifies it.
 */
public class AliPayHelper {
	private static AliPayHelper helper;
	private Activity mActivity;
	private Handler mHandler;

	private AliPayHelper(Activity activity) {
		mActivity = activity;
		mHandler = new Handler();
	}

	public static AliPayHelper getInstance(Activity activity) {
		if (helper == null || helper.mActivity != activity) {
			helper = new AliPayHelper(activity);
		}
		return helper;
	}

	public void gotoPay(double money, double gold) {
		final String orderInfo = "subject=\"" + (int) gold + " gold\"&total_fee=\"" + money + "\"";
		// PayTask.pay blocks until the user leaves the Alipay screen, so it runs off the main thread
		new Thread(new Runnable() {

			@Override
			public void run() {
				PayTask payTask = new PayTask(mActivity);
				final String result = payTask.pay(orderInfo);
				mHandler.post(new Runnable() {

					@Override
					public void run() {
						if ("9000".equals(getResultStatus(result))) {
							Util.ShowAlert(mActivity, mActivity.getString(R.string.pay_sucess));
						} else {
							Util.ShowAlert(mActivity, mActivity.getString(R.string.pay_fail));
						}
					}
				});
			}
		}).start();
	}

	/** The value of resultStatus={...} in the SDK's answer. */
	private String getResultStatus(String result) {
		if (result == null) {
			return "";
		}
		String key = "resultStatus={";
		int start = result.indexOf(key);
		if (start < 0) {
			return "";
		}
		start += key.length();
		int end = result.indexOf("}", start);
		return end < 0 ? "" : result.substring(start, end);
	}
}
