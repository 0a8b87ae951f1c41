/*
 * Lists seven languages and, on a tap, saves and applies the matching locale code, then finishes
 * both this screen and the settings screen and starts MenuActivity so the interface is rebuilt in
 * the new language. Labels are read from the R.array.language resource starting at index 1, while
 * ChangeLanguage indexes locations from 0, so the two arrays are offset by one.
 */
package com.dalvotor.gagamatch.me.setting;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.dalvotor.gagamatch.R;

import com.umeng.analytics.MobclickAgent;
import com.dalvotor.gagamatch.MenuActivity;
import com.dalvotor.gagamatch.me.SettingActivity;
import com.dalvotor.sys.GagaApplication;
import com.dalvotor.sys.common.Util;
import com.dalvotor.sys.view.BaseActivity;

public class LanguageSettingActivity extends BaseActivity implements View.OnClickListener {
	
	
	private ImageView back;
	private TextView jian, fan, han, xi, ri, ying,de;
	String[] language;
	/**
	 * Indices used by onClick: zh 0, tw 1, en 2, ko 3, es 4, ja 5, de 6; no view here passes 7.
	 */
	String[] locations = { "zh", "tw", "en", "ko", "es", "ja", "de", "ru" };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		GagaApplication.getInstance().addActivity(this);
		setContentView(R.layout.setting_language_activity);
		initResource();
	}

	private void initResource() {
		TextView title = (TextView) findViewById(R.id.title);
		title.setText(getString(R.string.language_setting));
		back = (ImageView) findViewById(R.id.back);
		back.setOnClickListener(this);
		// The array has to hold at least eight entries, because indices 1 through 7 are read
		// below.
		language = getResources().getStringArray(R.array.language);
		jian = (TextView) findViewById(R.id.setting_language_jian);
		jian.setText(language[1]);
		jian.setOnClickListener(this);
		fan = (TextView) findViewById(R.id.setting_language_fan);
		fan.setText(language[2]);
		fan.setOnClickListener(this);
		ying = (TextView) findViewById(R.id.setting_language_ying);
		ying.setText(language[3]);
		ying.setOnClickListener(this);
		han = (TextView) findViewById(R.id.setting_language_han);
		han.setText(language[4]);
		han.setOnClickListener(this);
		xi = (TextView) findViewById(R.id.setting_language_xi);
		xi.setText(language[5]);
		xi.setOnClickListener(this);
		ri = (TextView) findViewById(R.id.setting_language_ri);
		ri.setText(language[6]);
		ri.setOnClickListener(this);
		de = (TextView) findViewById(R.id.setting_language_de);
		de.setText(language[7]);
		de.setOnClickListener(this);
	}

	/**
	 * 当用户点击以上语言类型后，将语言类型保存到SP文件中
	 * @param selected：用户选择的语言类别*/
	public void ChangeLanguage(int selected) {
		// The code is saved first so it survives a restart, then applied to the running app.
		Util.SaveLanguage(this, locations[selected]);
		Util.ChangeLanguage(this, locations[selected]);
		finish();
		//清空设置列表
		SettingActivity.instance.finish();
		Intent intent = new Intent(LanguageSettingActivity.this, MenuActivity.class);
		startActivity(intent);
	}
	

	@Override
	public void onClick(View v) {
		// The views map to codes as follows: ri (label language[6]) passes 5, which is "ja", and
		// han passes 3, which is "ko".
		if (v.equals(back)) {
			finish();
		} else if (v.equals(jian)) {
			ChangeLanguage(0);
		} else if (v.equals(fan)) {
			ChangeLanguage(1);
		} else if (v.equals(ying)) {
			ChangeLanguage(2);
		}else if (v.equals(de)) {
			ChangeLanguage(6);
		}else if (v.equals(han)) {
			ChangeLanguage(3);
		}else if (v.equals(ri)) {
			ChangeLanguage(5);
		}else if (v.equals(xi)) {
			ChangeLanguage(4);
		}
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
