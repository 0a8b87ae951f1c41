package com.dalvotor.sys.view;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Handler;

import com.dalvotor.sys.L;
import com.dalvotor.sys.common.Common;
import com.dalvotor.sys.push.AppStateNetWork;

import java.util.List;

/**
 * Base of the screens: tells the server when the app goes to the background and comes back, as
 * BaseFragment does for the tab pages.
 */
public class BaseActivity extends Activity {

	protected Handler mHandler = new Handler();

	@Override
	protected void onResume() {
		super.onResume();
		// Back from the background: clear the notifications and report the state once.
		if (Common.AppState == 1) {
			Common.AppState = 0;
			NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
			notificationManager.cancelAll();
			AppStateNetWork updateState = new AppStateNetWork(this, mHandler);
			updateState.upadteState();
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		if (!isAppOnForeground() && Common.AppState == 0) {
			Common.AppState = 1;
			L.d("EXIT", "went to background");
			AppStateNetWork updateState = new AppStateNetWork(this, mHandler);
			updateState.upadteState();
		}
	}

	/**
	 * Whether a process of this package is at foreground importance. No process list counts as
	 * background.
	 */
	public boolean isAppOnForeground() {
		ActivityManager activityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
		String packageName = getPackageName();
		List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();
		if (appProcesses == null)
			return false;
		for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
			if (appProcess.processName.equals(packageName)
					&& appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
				return true;
			}
		}
		return false;
	}
}
