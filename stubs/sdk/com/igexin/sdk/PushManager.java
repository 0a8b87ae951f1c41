/*
 * Stand-in for the Getui push SDK's PushManager, not the SDK rebuilt: there is no push service, so
 * every call is a no-op. The app's own push screens are reached by what the stand-in server serves.
 */
package com.igexin.sdk;

import android.content.Context;

public class PushManager {
	private static final PushManager instance = new PushManager();

	public static PushManager getInstance() {
		return instance;
	}

	/** Quiet hours from beginHour for duration hours (0 = off). */
	public boolean setSilentTime(Context context, int beginHour, int duration) {
		return true;
	}
}
