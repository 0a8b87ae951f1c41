/*
 * Runs on the handler's thread with one request's code and body, decides whether and how to show
 * an alert, then passes both to the listener. The decision is a fixed-order chain of checks on the
 * code and on the class names of the listener and the context, where the first matching branch
 * wins. Code 3 also logs out and opens the login screen before the listener is called.
 */
package com.dalvotor.sys.net;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.content.Context;
import android.content.Intent;

import cn.com.dalvotor.gagamatch.R;

import com.dalvotor.gagamatch.chat.ChatService;
import com.dalvotor.gagamatch.pay.PayNowActivity;
import com.dalvotor.gagamatch.user.LoginOrRegisterActivity;
import com.dalvotor.sys.GagaApplication;
import com.dalvotor.sys.common.Util;

import java.util.List;

public class NetMessage implements Runnable {
	Context mContext;
	INetWork mINetWork;
	String mResult;
	/**
	 * Status texts indexed directly by the code, so any code that reaches an errorMessage lookup
	 * must lie within the array's bounds.
	 */
	String[] errorMessage;
	int mCode;

	public NetMessage(INetWork netWork, Context context, int code, String result) {
		mINetWork = netWork;
		mContext = context;
		mCode = code;
		mResult = result;
		errorMessage = Util.getArray(context, R.array.status);
	}

	@Override
	public void run() {
		// -1 comes from failed or unparseable replies; the alert appears only while the app is in
		// the foreground and never for the login listener.
		if (mCode == -1) {
			if (!mINetWork.getClass().getName().equals("com.dalvotor.gagamatch.user.LoginNetWork")) {
				if (isAppOnForeground()) {
					Util.ShowAlert(mContext, mContext.getString(R.string.check_notwork),
							 mContext.getResources().getDimensionPixelSize(R.dimen.title_height));
				}
			}
		} else if (mCode == 0 || mCode == 1) {
			// no alert for these codes
		} else if (mCode == 100) {
			if (mINetWork.getClass().getName().equals("com.dalvotor.gagamatch.user.LoginNetWork")) {
				// The login listener passes 0 where every other listener passes title_height.
				Util.ShowAlert(mContext, mContext.getString(R.string.check_notwork), 0);
			} else {
				Util.ShowAlert(mContext, mContext.getString(R.string.check_notwork),
						 mContext.getResources().getDimensionPixelSize(R.dimen.title_height));
			}
		} else if (mCode == 3 && !mINetWork.getClass().getName().equals("com.dalvotor.gagamatch.user.LoginNetWork")) {
			// Code 3 for any listener but login shows its status text, logs out and starts the
			// login screen; for the login listener code 3 falls to the next branch.
			Util.ShowAlert(mContext, errorMessage[mCode]);
			GagaApplication.getInstance().logout();
			Intent login = new Intent(mContext, LoginOrRegisterActivity.class);
			// NEW_TASK is needed because the context may be a service or another non-Activity
			// context.
			login.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			mContext.startActivity(login);
		} else if (mINetWork.getClass().getName().equals("com.dalvotor.gagamatch.user.LoginNetWork")) {
			// Any remaining code for the login listener shows its status text; since this branch
			// comes first, the chat-service, pay-screen and gift exceptions below never apply to
			// login.
			Util.ShowAlert(mContext, errorMessage[mCode], 0);
		} else if (mContext.getClass().getName().equals(ChatService.class.getName())) {
			// the chat service shows no alerts
		} else if (mCode == 32 && mContext.getClass().getName().equals(PayNowActivity.class.getName())) {
			// the pay screen handles this code itself
		} else if (mCode == 11) {
			// The two gift listeners are matched by class-name string, so renaming those classes
			// would bring the code 11 alert back.
			if (!mINetWork.getClass().getName().equals("com.dalvotor.gagamatch.shop.ShopGiftActivity$GivingGift")
					&& !mINetWork.getClass().getName().equals("com.dalvotor.gagamatch.shop.SendGiftNetWork")) {
				Util.ShowAlert(mContext, errorMessage[mCode], mContext.getResources()
						.getDimensionPixelSize(R.dimen.title_height));
			}
		} else if (!mINetWork.getClass().getName().equals("com.dalvotor.gagamatch.user.RegisterActivity")) {
			// Every other code shows its status text, except when the listener is
			// RegisterActivity, which gets no alert.
			Util.ShowAlert(mContext, errorMessage[mCode], mContext.getResources().getDimensionPixelSize(R.dimen.title_height));
		}

		// The listener runs after any alert and logout above, so for code 3 it already sees the
		// logged-out state.
		if (mINetWork != null)
			mINetWork.getResult(mCode, mResult);
	}

	/**
	 * True only when a running process named exactly as the package has IMPORTANCE_FOREGROUND; a
	 * null process list gives false.
	 */
	public boolean isAppOnForeground() {
		// Returns a list of application processes that are running on the
		// device

		ActivityManager activityManager = (ActivityManager) mContext.getApplicationContext().getSystemService(
				Context.ACTIVITY_SERVICE);
		String packageName = mContext.getPackageName();

		List<RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();
		if (appProcesses == null)
			return false;

		// Matching on the package name finds only the default process; a process named with a
		// ":suffix" never matches.
		for (RunningAppProcessInfo appProcess : appProcesses) {
			// The name of the process that this object is associated with.
			if (appProcess.processName.equals(packageName) && appProcess.importance == RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
				return true;
			}
		}

		return false;
	}

}
