/*
 * Stand-in for the WeChat SDK's PayReq (a pay request's fields), not the SDK rebuilt.
 */
package com.tencent.mm.sdk.modelpay;

public class PayReq {
	public String appId;
	public String extData;
}
