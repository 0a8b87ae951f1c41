/*
 * Shows four toggles for push alerts, sound, vibration and a quiet period. Each is mirrored in a
 * static flag on Common that sets its button's selected state when the screen opens. Tapping push,
 * sound or vibration flips its flag, updates the button and calls PushSettingNetWork to upload the
 * push settings. The quiet-period toggle instead saves locally through Util.saveDisturbSet and
 * sets the push SDK's silent time directly. Because the flags are static, their values outlive
 * this activity.
 */
package com.dalvotor.gagamatch.me.setting;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.dalvotor.gagamatch.R;

import com.igexin.sdk.PushManager;
import com.dalvotor.sys.GagaApplication;
import com.dalvotor.sys.common.Common;
import com.dalvotor.sys.common.Util;
import com.dalvotor.sys.push.PushSettingNetWork;
import com.dalvotor.sys.view.BaseActivity;

public class NoticeSettingActivity extends BaseActivity implements
		View.OnClickListener {

	/**
	 * 新消息推送提醒
	 * */
	private Button notice;
	/**
	 * 声音提醒
	 * */
	private Button soundnotice;
	/**
	 * 震动提醒
	 * */
	private Button shakenotice;
	/**
	 * 勿扰设置时间
	 */
	private Button disturb_time;

	private Handler mHandler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		GagaApplication.getInstance().addActivity(this);
		setContentView(R.layout.setting_notice);
		mHandler = new Handler();
		initView();
	}

	private void initView() {

		ImageView back = (ImageView) findViewById(R.id.back);
		back.setOnClickListener(this);
		TextView title = (TextView) findViewById(R.id.title);
		title.setText(getString(R.string.push_notice_set));

		disturb_time = (Button) findViewById(R.id.disturb_set_time);
		notice = (Button) findViewById(R.id.new_push_notice);
		shakenotice = (Button) findViewById(R.id.shake_notice);
		soundnotice = (Button) findViewById(R.id.sound_notice);

		disturb_time.setOnClickListener(this);
		notice.setOnClickListener(this);
		shakenotice.setOnClickListener(this);
		soundnotice.setOnClickListener(this);

		disturb_time.setSelected((Common.Disturb));
		notice.setSelected(Common.Notice);
		shakenotice.setSelected(Common.Shake);
		soundnotice.setSelected(Common.Sound);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();

	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.new_push_notice:
			Common.Notice = !Common.Notice;
			if (Common.Notice) {
				notice.setSelected(true);
			} else {
				notice.setSelected(false);
			}
			updatePushSetting();
			break;

		case R.id.sound_notice:
			Common.Sound = !Common.Sound;
			if (Common.Sound) {
				soundnotice.setSelected(true);
			} else {
				soundnotice.setSelected(false);
			}
			updatePushSetting();
			break;

		case R.id.shake_notice:
			Common.Shake = !Common.Shake;
			if (Common.Shake) {
				shakenotice.setSelected(true);
			} else {
				shakenotice.setSelected(false);
			}
			updatePushSetting();
			break;

		case R.id.disturb_set_time:// 这个直接调用sdk方法不需要推送设置接口
			Common.Disturb = !Common.Disturb;
			// The flag is flipped before it is saved, so the stored value is the new state.
			Util.saveDisturbSet(this);
			if (Common.Disturb) {
				disturb_time.setSelected(true);
				// The Getui SDK takes a start hour and a length in hours: 23 and 9 silences pushes
				// from 23:00 to 08:00, and a length of 0 below turns the quiet period off.
				PushManager.getInstance().setSilentTime(this, 23, 9);
			} else {
				disturb_time.setSelected(false);
				PushManager.getInstance().setSilentTime(this, 23, 0);
			}
			break;

		case R.id.back:
			finish();
			break;
		}

	}

	public void updatePushSetting() {
		// Runs only after the tapped flag and its button have already changed, and uses the
		// Handler created in onCreate.
		PushSettingNetWork p = new PushSettingNetWork(this, mHandler);
		p.upadteSetting();
	}

}
