/*
 * Stand-in for ShareSDK's Sina Weibo platform, not the SDK rebuilt: its sign-in always fails.
 */
package cn.sharesdk.sina.weibo;

import cn.sharesdk.framework.Platform;

public class SinaWeibo extends Platform {
	public static final String NAME = "SinaWeibo";

	@Override
	public String getName() {
		return NAME;
	}

	@Override
	public int getSortId() {
		return 1;
	}
}
