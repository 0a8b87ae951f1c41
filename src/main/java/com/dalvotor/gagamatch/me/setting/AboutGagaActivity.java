/*
 * Shows a static about page whose only changing part is the version text, read from the package
 * manager for this app's own package; the back arrow closes the screen and the resume and pause
 * hooks report it to the analytics agent.
 */
package com.dalvotor.gagamatch.me.setting;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.dalvotor.gagamatch.R;

import com.umeng.analytics.MobclickAgent;
import com.dalvotor.sys.GagaApplication;
import com.dalvotor.sys.L;
import com.dalvotor.sys.view.BaseActivity;

/**
 * 关于: the app's name, the installed version and the website.
 */
public class AboutGagaActivity extends BaseActivity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		GagaApplication.getInstance().addActivity(this);
		setContentView(R.layout.setting_about_gaga_avtivity);
		initView();
	}

	private void initView() {
		TextView title = (TextView) findViewById(R.id.title);
		title.setText(getString(R.string.about_gaga));
		ImageView back = (ImageView) findViewById(R.id.back);
		back.setOnClickListener(this);
		TextView version = (TextView) findViewById(R.id.version_number);
		try {
			// Prefixes the installed versionName with "V", so a versionName of 2.1 shows "V2.1";
			// if the lookup throws NameNotFoundException, the text keeps whatever the layout gave
			// it and the error is only logged.
			version.setText("V" + getPackageManager().getPackageInfo(getPackageName(), 0).versionName);
		} catch (PackageManager.NameNotFoundException e) {
			L.e("AboutGagaActivity", e);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		default:
			break;
		}
	}

	/**
	 * Paired with onPause below so the analytics agent sees when this screen comes to the front
	 * and when it leaves.
	 */
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
