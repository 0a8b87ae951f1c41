/*
 * Shows a help page in a WebView, loading help_<code>.html under /AppWeb/ where the code comes
 * from the app language and any unlisted language falls back to English. JavaScript is on and
 * caching is off, so every visit fetches the page again. Links tapped inside the page open in the
 * same WebView instead of an external browser. The back image is the only registered click target,
 * and onClick finishes the activity whatever view it gets.
 */
package com.dalvotor.gagamatch.me.setting;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.dalvotor.gagamatch.R;

import com.umeng.analytics.MobclickAgent;
import com.dalvotor.sys.GagaApplication;
import com.dalvotor.sys.common.Common;
import com.dalvotor.sys.common.Util;
import com.dalvotor.sys.view.BaseActivity;

/**
 * 帮助类
 * 
 */
public class HelpActivity extends BaseActivity implements View.OnClickListener {

	WebView help_web;
	ImageView back;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		GagaApplication.getInstance().addActivity(this);
		setContentView(R.layout.help_activity);
		InitResource();
	}

	private void InitResource() {
		String locat = Util.getLanguage(getApplicationContext());
		String language = "";
		// The codes here differ from the plain language tags: "ja" loads help_jap.html, "ru" loads
		// help_pycc.html and "fr" falls through to help_en.html.
		if (locat.equals("zh")) {
			language = "cn";
		} else if (locat.equals("en")) {
			language = "en";
		} else if (locat.equals("es")) {
			language = "esp";
		} else if (locat.equals("ja")) {
			language = "jap";
		} else if (locat.equals("ko")) {
			language = "korea";
		} else if (locat.equals("tw")) {
			language = "cnf";
		} else if (locat.equals("de")) {
			language = "deu";
		} else if (locat.equals("ru")) {
			language = "pycc";
		} else {
			language = "en";
		}

		back = (ImageView) findViewById(R.id.back);
		TextView title = (TextView) findViewById(R.id.title);
		title.setText(getString(R.string.help));
		help_web = (WebView) findViewById(R.id.help_web);
		help_web.loadUrl(Common.GAGAURL + "/AppWeb/help_"+language+".html");
		WebSettings set = help_web.getSettings();
		set.setJavaScriptEnabled(true);
		set.setBuiltInZoomControls(false); // 不显示缩放按钮
		set.setCacheMode(WebSettings.LOAD_NO_CACHE);
		help_web.setBackgroundColor(getResources().getColor(R.color.white));
		help_web.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				view.loadUrl(url);
				// Loading the URL in this view and returning true keeps the navigation inside the
				// WebView.
				return true;
			}

		});
		back.setOnClickListener(this);
	}

	@Override
	public void onClick(View view) {
		finish();
	}

	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
