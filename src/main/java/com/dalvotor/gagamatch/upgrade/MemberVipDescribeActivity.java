/*
 * Static page that inflates the description layout, sets the title and closes on the back arrow;
 * its only other work is reporting resume and pause to the analytics agent.
 */
package com.dalvotor.gagamatch.upgrade;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.dalvotor.gagamatch.R;

import com.umeng.analytics.MobclickAgent;
import com.dalvotor.sys.GagaApplication;
import com.dalvotor.sys.view.BaseActivity;

/**
 * 会员说明: what the platinum membership gives, a static page opened from UpgradeActivity.
 */
public class MemberVipDescribeActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		GagaApplication.getInstance().addActivity(this);
		setContentView(R.layout.membersdescribe);
		TextView title = (TextView) findViewById(R.id.title);
		title.setText(getString(R.string.vip_describe));
		ImageView back = (ImageView) findViewById(R.id.back);
		// The back listener is an inline class because the activity implements no click interface;
		// finish returns to whichever screen opened it.
		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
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
