/*
 * Entry screen offering four choices: password login, registration, or sign-in through Facebook or
 * Sina Weibo. The two account buttons open their screens on top of this one. The social buttons
 * ask the sharing library for the platform's user profile, with a ThirdPartyLoginUtil as the
 * listener that receives the result. LoginNetWork created with flag 0 returns here when a login
 * fails.
 */
package com.dalvotor.gagamatch.user;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;

import cn.com.dalvotor.gagamatch.R;
import cn.sharesdk.facebook.Facebook;
import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;

import com.umeng.analytics.MobclickAgent;
import com.dalvotor.gagamatch.user.tplogin.ThirdPartyLoginUtil;
import com.dalvotor.sys.GagaApplication;
import com.dalvotor.sys.common.Util;

public class LoginOrRegisterActivity extends Activity implements View.OnClickListener {
	private Button login_bt;
	private Button registe_bt;
	private ImageButton facebook_btn;
	private ImageButton sinaweibo_btn;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		GagaApplication.getInstance().addActivity(this);
		setContentView(R.layout.loginorregister_activity);
		initView();
		// The sharing library is initialised here, before any button tap can reach the platform
		// lookups in onClick.
		ShareSDK.initSDK(this);
	}
	private void initView() {
		login_bt=(Button)findViewById(R.id.bt_login_launch);
		registe_bt=(Button)findViewById(R.id.bt_registe_launch);
		facebook_btn=(ImageButton)findViewById(R.id.bt_login_facebook_launch);
		sinaweibo_btn=(ImageButton)findViewById(R.id.bt_login_weibo_launch);
		login_bt.setOnClickListener(this);
		registe_bt.setOnClickListener(this);
		facebook_btn.setOnClickListener(this);
		sinaweibo_btn.setOnClickListener(this);
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bt_login_facebook_launch:
			Platform facebook=ShareSDK.getPlatform(Facebook.NAME);
			authorize(facebook);
			break;
		case R.id.bt_login_weibo_launch:
			Platform sina=ShareSDK.getPlatform(SinaWeibo.NAME);
			authorize(sina);
			break;
		case R.id.bt_login_launch:
			Intent loginintent=new Intent(LoginOrRegisterActivity.this,LoginActivity.class);
			startActivity(loginintent);
			break;
		case R.id.bt_registe_launch:
			Intent registerintent=new Intent(LoginOrRegisterActivity.this,RegisterActivity.class);
			startActivity(registerintent);
			break;
		}
	}
	/**
	 * The listener is attached before showUser so that no callback is missed. Passing null asks
	 * for the signed-in user's own profile. This method opens the wait dialog but never closes it.
	 */
	private void authorize(Platform plat) {
		plat.setPlatformActionListener(new ThirdPartyLoginUtil(LoginOrRegisterActivity.this, plat));
		plat.showUser(null);
		Util.ShowWaiting(LoginOrRegisterActivity.this);
	}
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
