/*
 * Checks an email locally and, if it passes, posts it as JSON through NetWork with this activity
 * as the callback. Input that fails the checks is reported in the inline message view with a
 * fade-in and never sent. getResult closes the waiting dialog and leaves the screen on code 1. The
 * class extends Activity directly, not the app's BaseActivity.
 */
package com.dalvotor.gagamatch.user;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.dalvotor.gagamatch.R;

import com.umeng.analytics.MobclickAgent;
import com.dalvotor.sys.GagaApplication;
import com.dalvotor.sys.L;
import com.dalvotor.sys.common.Common;
import com.dalvotor.sys.common.StringUtil;
import com.dalvotor.sys.common.Util;
import com.dalvotor.sys.net.INetWork;
import com.dalvotor.sys.net.NetWork;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 找回密码: the user gives the email of the account and the server mails the password back
 * (POST /ForgetPassword {"email"}).
 */
public class ForgetPasswdActivity extends Activity implements View.OnClickListener, INetWork {
	private static final String TAG = "ForgetPasswdActivity";
	private EditText email;
	private TextView message;
	private Handler mHandler = new Handler();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		GagaApplication.getInstance().addActivity(this);
		setContentView(R.layout.forgetpasswd_activity);
		initView();
	}

	private void initView() {
		TextView title = (TextView) findViewById(R.id.title);
		title.setText(getString(R.string.getbackpasswd));
		ImageView back = (ImageView) findViewById(R.id.back);
		back.setOnClickListener(this);
		email = (EditText) findViewById(R.id.et_email);
		message = (TextView) findViewById(R.id.message);
		Button submit = (Button) findViewById(R.id.submit);
		submit.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.submit:
			String emailstr = email.getText().toString().replaceAll(" ", "");
			if (StringUtil.isBlank(emailstr)) {
				message.setText(getString(R.string.mail_must));
				addAnimation(message);
			} else if (!isEmail(emailstr)) {
				message.setText(getString(R.string.error_mail));
				addAnimation(message);
			} else {
				// Hides any message left from an earlier failed try before the request goes out.
				message.setVisibility(View.GONE);
				Util.ShowWaiting(this);
				JSONObject obj = new JSONObject();
				try {
					obj.put("email", emailstr);
				} catch (JSONException e) {
					L.e(TAG, e);
				}
				String url = Common.GAGAURL + "/ForgetPassword";
				new NetWork(this, mHandler, this).startConnection(obj, url, "POST");
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void getResult(int code, String result) {
		Util.CloseWaiting();
		// Only code 1 counts as success; for any other code the screen stays open with the input
		// kept and shows no message of its own.
		if (code == 1) {
			Util.ShowAlert(this, getString(R.string.success));
			finish();
		}
	}

	public boolean isEmail(String email) {
		String str = "^[A-Za-z0-9]+([._\\-]*[A-Za-z0-9])*@([A-Za-z0-9]+)(([\\.\\-]?[a-zA-Z0-9]+)*)\\.([A-Za-z]{2,})$";
		Pattern p = Pattern.compile(str);
		Matcher m = p.matcher(email);
		return m.matches();
	}

	private void addAnimation(TextView tv) {
		// A 500 ms fade from fully transparent to opaque, attached to the message just before it
		// is made visible.
		AlphaAnimation alp = new AlphaAnimation(0, 1);
		alp.setDuration(500);
		tv.setAnimation(alp);
		tv.setVisibility(View.VISIBLE);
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
