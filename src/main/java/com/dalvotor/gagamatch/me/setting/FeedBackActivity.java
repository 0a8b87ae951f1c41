/*
 * Collects free feedback text and sends it with FeedBackConnection. The send button checks the
 * trimmed text, shows the waiting dialog and starts a connection with this activity as the
 * INetWork callback. getResult then closes the dialog and leaves the screen on code 1.
 */
package com.dalvotor.gagamatch.me.setting;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.dalvotor.gagamatch.R;

import com.umeng.analytics.MobclickAgent;
import com.dalvotor.sys.GagaApplication;
import com.dalvotor.sys.common.StringUtil;
import com.dalvotor.sys.common.Util;
import com.dalvotor.sys.net.INetWork;
import com.dalvotor.sys.view.BaseActivity;

/**
 * 意见反馈: sends the written text with FeedBackConnection.
 */
public class FeedBackActivity extends BaseActivity implements View.OnClickListener, INetWork {

	private EditText content;
	/**
	 * Created along with the activity, so it is bound to the main thread's looper, and handed to
	 * each FeedBackConnection.
	 */
	private Handler handler = new Handler();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		GagaApplication.getInstance().addActivity(this);
		setContentView(R.layout.feedback_activity);
		initView();
	}

	private void initView() {
		TextView title = (TextView) findViewById(R.id.title);
		title.setText(getString(R.string.feedback));
		ImageView back = (ImageView) findViewById(R.id.back);
		back.setOnClickListener(this);
		content = (EditText) findViewById(R.id.content_edittext);
		Button send = (Button) findViewById(R.id.send_btn);
		send.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.send_btn:
			// Trimmed first, so input of only spaces counts as blank and shows the content_notnull
			// alert instead of being sent.
			String text = content.getText().toString().trim();
			if (StringUtil.isBlank(text)) {
				Util.ShowAlert(this, getString(R.string.content_notnull));
			} else {
				Util.ShowWaiting(this);
				// A new connection is built on each tap, with this activity as both the context
				// and the result callback.
				new FeedBackConnection(text, this, handler, this).SendFeedBack();
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void getResult(int code, String result) {
		// The waiting dialog is closed for every code, but only code 1 shows the success alert and
		// finishes; any other code keeps the typed text so the user can send again.
		Util.CloseWaiting();
		if (code == 1) {
			Util.ShowAlert(this, getString(R.string.operation_sucess));
			finish();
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
