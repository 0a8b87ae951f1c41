/*
 * Stand-in for ShareSDK's PlatformDb (the stored sign-in record), not the SDK rebuilt. Nobody signs
 * in through the stand-in, so the record is empty.
 */
package cn.sharesdk.framework;

public class PlatformDb {

	public long getExpiresTime() {
		return 0;
	}

	public String getUserId() {
		return "";
	}

	public String getUserName() {
		return "";
	}

	public String getUserGender() {
		return "";
	}

	public String getUserIcon() {
		return "";
	}
}
