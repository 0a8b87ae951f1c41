/*
 * Chooses the title and body strings from the int extra "entry"; beyond that it only closes on the
 * back arrow and reports resume and pause to the analytics agent.
 */
package com.dalvotor.gagamatch.user;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.dalvotor.gagamatch.R;

import com.umeng.analytics.MobclickAgent;
import com.dalvotor.sys.GagaApplication;

/**
 * Shows an agreement: the user agreement (register, login), or with extra entry=1 the quick pay
 * agreement of the VISA payment.
 */
public class ProtoclActivity extends Activity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		GagaApplication.getInstance().addActivity(this);
		setContentView(R.layout.protocol_activity);
		initView();
	}

	private void initView() {
		// A missing extra reads as 0, so any value other than 1 (absent, 0 or 2, say) shows the
		// general agreement.
		int entry = getIntent().getIntExtra("entry", 0);
		TextView title = (TextView) findViewById(R.id.title);
		TextView content = (TextView) findViewById(R.id.content);
		if (entry == 1) {
			title.setText(getString(R.string.quick_pay_protocl));
			content.setText(getString(R.string.miyou_pprotocol));
		} else {
			title.setText(getString(R.string.gaga_agreement));
			content.setText(getString(R.string.gaga_protocol));
		}
		ImageView back = (ImageView) findViewById(R.id.back);
		back.setOnClickListener(this);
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
