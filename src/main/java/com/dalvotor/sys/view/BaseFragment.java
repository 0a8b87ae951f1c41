/*
 * Fragment base that tracks when the app goes to and returns from the background through the
 * shared static Common.AppState flag. onStop sets the flag to 1 once no process of this package is
 * in the foreground. onResume sets it back to 0 and cancels all notifications. Both changes call
 * AppStateNetWork.upadteState with a Handler made in onCreate, so onCreate must run before either.
 */
package com.dalvotor.sys.view;

import android.app.ActivityManager;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;

import com.dalvotor.sys.L;
import com.dalvotor.sys.common.Common;
import com.dalvotor.sys.push.AppStateNetWork;

import java.util.List;

/**
 * 用于检测后台
 *
 */
public class BaseFragment extends Fragment {

	private Handler mHandler;


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mHandler = new Handler();
	};
	

	@Override
	public void onResume() {
		super.onResume();
		// Hidden fragments skip this, so only a fragment the user can see reports the return.
		if (isVisible()){
			
			if(Common.AppState==1){
				Common.AppState=0;
				NotificationManager notificationManager = (NotificationManager) getActivity().getSystemService(Context.NOTIFICATION_SERVICE);
				notificationManager.cancelAll();
				AppStateNetWork updateState = new AppStateNetWork(getActivity(), mHandler);
				updateState.upadteState();
			}
			
	
		}
	

	}

	@Override
	public void onStop() {
		super.onStop();

		
		if (isVisible()){
			//判断当前app是否在后台 b false 后台
			boolean b = isAppOnForeground();
			if (!b) {
				//标记进入后台
				Common.AppState=1;
				L.d("EXIT", "进入后台了！！！！！");
				AppStateNetWork updateState = new AppStateNetWork(getActivity(), mHandler);
				updateState.upadteState();
			}
		}

	}

	
	/**
	 * 判断程序是前台还是后台显示
	 */
	public  boolean isAppOnForeground(){
		ActivityManager activityManager = (ActivityManager)getActivity().getSystemService(Context.ACTIVITY_SERVICE);
		
		String packageName = getActivity().getPackageName();
		// Returns true only when some process named exactly like this package has foreground
		// importance; a null process list counts as background.
		List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();
		
		if (appProcesses == null)
			return false;
		
		for(ActivityManager.RunningAppProcessInfo appProcess : appProcesses){
			// The name of the process that this object is associated with.
		if (appProcess.processName.equals(packageName) && appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND){
			return true;
		}
		
	}
		return false;	}
}
