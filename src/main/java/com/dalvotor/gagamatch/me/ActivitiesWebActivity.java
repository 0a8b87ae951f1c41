/*
 * Opens one activity's detail page in a WebView. The address comes from the ACTIVITIES_URL extra
 * set by the activity list. The user's zk value, URL-encoded user name and language are appended
 * to it after "/#". With no address the screen closes at once. Links inside the page load in the
 * same WebView, except those containing "backapp", which close the screen.
 */
package com.dalvotor.gagamatch.me;

import android.annotation.SuppressLint;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import cn.com.dalvotor.gagamatch.R;

import com.nostra13.universalimageloader.utils.L;
import com.umeng.analytics.MobclickAgent;
import com.dalvotor.sys.GagaApplication;
import com.dalvotor.sys.common.Util;
import com.dalvotor.sys.view.BaseActivity;

public class ActivitiesWebActivity extends BaseActivity {
	private static final String TAG = "ActivitiesWebActivity";
	private String url;

	private WebView activities_web;
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activitiesweb_activity);
		GagaApplication.getInstance().addActivity(this);

		String myurl = getIntent().getStringExtra("ACTIVITIES_URL");
		String language = Util.getLanguageParam(this, "", "-");
		String username = GagaApplication.getUserName();
		if (myurl == null || myurl.equals("")) {
			ActivitiesWebActivity.this.finish();
			return;
		}
		// The parameters follow "#", so they form the URL fragment, which is not part of the HTTP
		// request.
		url = myurl + "/#zk=" + GagaApplication.getZK() + "&name=" + Uri.encode(username) + "&language=" + language ;
		// 不记录包含zk的完整地址
		L.e(TAG, "the web url is:" + myurl);
		initView();
	}

	@SuppressLint("SetJavaScriptEnabled")
	private void initView() {
		activities_web = (WebView) findViewById(R.id.activities_web);
		activities_web.loadUrl(url);
		WebSettings settings = activities_web.getSettings();

		settings.setJavaScriptEnabled(true);// /支持js
		settings.setBuiltInZoomControls(true);// 设置支持缩放
		settings.setUseWideViewPort(true);// 设置此属性，可任意比例缩放。大视图模式
		settings.setLoadWithOverviewMode(true);// 和setUseWideViewPort(true)一起解决网页自适应问题

		activities_web.setWebViewClient(new WebViewClient() {

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				boolean isfinish = true;
				L.d(TAG, "current url is:" + url);
				if (url.contains("backapp")) {
					ActivitiesWebActivity.this.finish();
				} else {
					view.loadUrl(url);
					isfinish = false;
				}
				return isfinish;
			}
		});

	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
