package com.dalvotor.sys.pay;

import android.app.Activity;
import android.widget.Button;

import cn.com.dalvotor.gagamatch.R;

import com.dalvotor.sys.common.Util;
import com.tencent.mm.sdk.constants.Build;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

/**
 * Pays a gold recharge with WeChat Pay through the WeChat SDK. WeChat answers in its own result
 * screen; here only the request is sent.
 */
public class WXPayHelper {
	/** The WeChat app id of this app (not part of this source tree). */
	private static final String APP_ID = "";
	private static WXPayHelper helper;
	private Activity mActivity;
	private IWXAPI api;

	private WXPayHelper(Activity activity) {
		mActivity = activity;
		api = WXAPIFactory.createWXAPI(activity, APP_ID);
		api.registerApp(APP_ID);
	}

	public static WXPayHelper getInstance(Activity activity) {
		if (helper == null || helper.mActivity != activity) {
			helper = new WXPayHelper(activity);
		}
		return helper;
	}

	/** WeChat is installed and new enough to pay. */
	public boolean isWXPaySupported() {
		return api.getWXAppSupportAPI() >= Build.PAY_SUPPORTED_SDK_INT;
	}

	public void gotoPay(double money, double gold, Button payBtn) {
		// the button stays off while the request is being handed over
		payBtn.setEnabled(false);
		PayReq req = new PayReq();
		req.appId = APP_ID;
		req.extData = (int) gold + " gold/" + money;
		boolean sent = api.sendReq(req);
		payBtn.setEnabled(true);
		if (!sent) {
			Util.ShowAlert(mActivity, mActivity.getString(R.string.pay_fail));
		}
	}
}
