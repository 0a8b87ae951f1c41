package com.dalvotor.sys;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;

import cn.com.dalvotor.gagamatch.R;

import com.dalvotor.gagamatch.chat.ChatService;
import com.dalvotor.gagamatch.user.User;
import com.dalvotor.sys.common.Common;

import java.util.ArrayList;
import java.util.List;

/**
 * The application: the signed-in member and session key, the open screens and the session stamp
 * that lets NetWork drop replies of an earlier login.
 */
public class GagaApplication extends Application {

	private static final String TAG = "GagaApplication";
	private static GagaApplication instance;

	/** Login "Key": the session token in the URLs. */
	public static String ZK = "";
	public static String userName = "";
	public static User user = new User();
	/** Saved pictures, relative to external storage. */
	public static String imageDir = "/gagamatch/image";
	public static String country = "";
	/** Folder of the voice (.amr) files. */
	public static String voicePath = Common.ROOT + "/voice";
	/** Vip state of the member a purchase is for ("2" = super vip). */
	public static String peoplevip = "0";
	/** Prefix of uploaded voice files' URLs. */
	public static String bucketName = Common.GAGAURL + "upload/";

	private List<Activity> activityList = new ArrayList<Activity>();
	private String netWorkTimeState = "0";
	private static long stateCount = 0;

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		String url = getString(R.string.server_url);
		if (url != null && url.length() > 0) {
			Common.GAGAURL = url.endsWith("/") ? url : url + "/";
		}
		bucketName = Common.GAGAURL + "upload/";
		voicePath = Common.ROOT + "/voice";
		Common.Disturb = getSharedPreferences("userinfo", MODE_PRIVATE).getBoolean("Disturb", false);
		resetNetWorkTimeState();
		// finished screens leave the list, so its size tells how many are open
		registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
			@Override
			public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
			}

			@Override
			public void onActivityStarted(Activity activity) {
			}

			@Override
			public void onActivityResumed(Activity activity) {
			}

			@Override
			public void onActivityPaused(Activity activity) {
			}

			@Override
			public void onActivityStopped(Activity activity) {
			}

			@Override
			public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
			}

			@Override
			public void onActivityDestroyed(Activity activity) {
				activityList.remove(activity);
			}
		});
	}

	public static GagaApplication getInstance() {
		return instance;
	}

	public void addActivity(Activity activity) {
		if (!activityList.contains(activity))
			activityList.add(activity);
	}

	public int getActivityListSize() {
		return activityList.size();
	}

	/**
	 * Ends the session: drops the key, stops the chat service, closes every open screen and
	 * makes replies of the old session void.
	 */
	public void logout() {
		L.d(TAG, "logout");
		ZK = "";
		resetNetWorkTimeState();
		stopService(new Intent(this, ChatService.class));
		for (Activity activity : new ArrayList<Activity>(activityList)) {
			if (!activity.isFinishing())
				activity.finish();
		}
		activityList.clear();
	}

	public String getNetWorkTimeState() {
		return netWorkTimeState;
	}

	public synchronized void resetNetWorkTimeState() {
		stateCount++;
		netWorkTimeState = System.currentTimeMillis() + "-" + stateCount;
	}

	public static String getZK() {
		return ZK;
	}

	public static void setZK(String zk) {
		ZK = zk;
	}

	public static String getUserName() {
		return userName;
	}

	public static void setUserName(String name) {
		userName = name;
	}

	public static User getUser_2() {
		return user;
	}

	public static void setUser(User u) {
		user = u;
	}
}
