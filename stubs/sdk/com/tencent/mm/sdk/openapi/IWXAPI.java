/*
 * Stand-in for the WeChat SDK's IWXAPI, not the SDK rebuilt.
 */
package com.tencent.mm.sdk.openapi;

import com.tencent.mm.sdk.modelpay.PayReq;

public interface IWXAPI {

	boolean registerApp(String appId);

	/** 0 when WeChat is not installed. */
	int getWXAppSupportAPI();

	boolean sendReq(PayReq req);
}
