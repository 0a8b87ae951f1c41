package com.dalvotor.gagamatch;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import cn.com.dalvotor.gagamatch.R;

import com.dalvotor.gagamatch.user.LoginNetWork;
import com.dalvotor.gagamatch.user.LoginOrRegisterActivity;
import com.dalvotor.gagamatch.user.User;
import com.dalvotor.sys.common.StringUtil;
import com.dalvotor.sys.common.Util;
import com.dalvotor.sys.database.GagaDBHelper;

/**
 * The start screen. A saved login with its password signs in again (LoginNetWork, flag 0: a
 * refused sign-in opens LoginOrRegisterActivity, an accepted one MenuActivity); without one the
 * sign-in / register screen opens.
 */
public class LaunchActivity extends Activity {

	/** How long the start picture stays before signing in. */
	public static final long LAUNCH_DELAY = 1000;
	private Handler mHandler = new Handler();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Util.ChangeLanguage(this, Util.getLanguage(this));
		setContentView(R.layout.launch_activity);
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				if (!isFinishing())
					start();
			}
		}, LAUNCH_DELAY);
	}

	private void start() {
		User user = GagaDBHelper.getInstance().getUserinfo();
		if (user != null && StringUtil.isNotBlank(user.getUserName()) && StringUtil.isNotBlank(user.getUserPasswd())) {
			// the saved password is already the MD5 one
			LoginNetWork login = new LoginNetWork(this, mHandler, 0, false);
			login.startLogin(user.getUserName(), user.getUserPasswd());
		} else {
			Intent intent = new Intent(this, LoginOrRegisterActivity.class);
			startActivity(intent);
			finish();
		}
	}
}
