/*
 * Stand-in for ShareSDK's Facebook platform, not the SDK rebuilt: its sign-in always fails.
 */
package cn.sharesdk.facebook;

import cn.sharesdk.framework.Platform;

public class Facebook extends Platform {
	public static final String NAME = "Facebook";

	@Override
	public String getName() {
		return NAME;
	}

	@Override
	public int getSortId() {
		return 10;
	}
}
