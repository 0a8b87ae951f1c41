/*
 * Stand-in for the Alipay SDK's PayTask (billing), not the SDK rebuilt: nothing can be paid here,
 * so every payment answers resultStatus 6001 (not paid, cancelled).
 */
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {

	public PayTask(Activity activity) {
	}

	public String pay(String orderInfo) {
		return "resultStatus={6001};memo={Alipay is not available (stand-in)};result={}";
	}
}
