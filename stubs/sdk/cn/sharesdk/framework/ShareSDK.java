/*
 * Stand-in for ShareSDK's ShareSDK entry class (third-party sign-in service), not the SDK rebuilt.
 * It hands out stand-in platforms whose sign-in always fails (see Platform).
 */
package cn.sharesdk.framework;

import android.content.Context;

import cn.sharesdk.facebook.Facebook;
import cn.sharesdk.sina.weibo.SinaWeibo;

public class ShareSDK {

	public static void initSDK(Context context) {
	}

	public static Platform getPlatform(String name) {
		if (Facebook.NAME.equals(name)) {
			return new Facebook();
		}
		if (SinaWeibo.NAME.equals(name)) {
			return new SinaWeibo();
		}
		return null;
	}
}
