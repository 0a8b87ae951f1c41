/*
 * Stand-in for the WeChat SDK's Build constants, not the SDK rebuilt.
 */
package com.tencent.mm.sdk.constants;

public class Build {
	/** The first WeChat API level that can pay. */
	public static final int PAY_SUPPORTED_SDK_INT = 0x22000001;
}
