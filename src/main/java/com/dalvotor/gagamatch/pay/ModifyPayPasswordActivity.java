/*
 * Lets the user change the payment password. Three fields (old, new and confirmation) are checked
 * locally first. Both old and new values are then passed through MD5.getMD5 and placed in the path
 * of a PUT request, and the reply comes back through getResult. While the user types, focus
 * changes mark the row layout of the focused field, and any edit hides the current error message.
 * The forgot-password link opens MyCreditCard in entry mode 1.
 */
package com.dalvotor.gagamatch.pay;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.dalvotor.gagamatch.R;

import com.umeng.analytics.MobclickAgent;
import com.dalvotor.sys.GagaApplication;
import com.dalvotor.sys.common.Common;
import com.dalvotor.sys.common.MD5;
import com.dalvotor.sys.common.StringUtil;
import com.dalvotor.sys.common.Util;
import com.dalvotor.sys.net.INetWork;
import com.dalvotor.sys.net.NetWork;
import com.dalvotor.sys.view.BaseActivity;

import java.util.ArrayList;

import org.json.JSONObject;

public class ModifyPayPasswordActivity extends BaseActivity implements View.OnClickListener, INetWork {

	private TextView message;
	private EditText oldpasswd, newpasswd, again_newpasswd;
	private ImageView iv_ok;
	/**
	 * Holds the three row layouts in the order old, new, confirmation. setFocusLayout clears
	 * selection only on these, so a row added to the layout must also be added here or it would
	 * stay selected.
	 */
	private ArrayList<LinearLayout> currentLayout = new ArrayList<LinearLayout>();;
	TextView forgetpwd;
	/**
	 * Bound to the thread that creates the activity and handed to NetWork together with this
	 * activity as the INetWork callback.
	 */
	Handler mHandler = new Handler();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		GagaApplication.getInstance().addActivity(this);
		setContentView(R.layout.activity_modify_pay_passwrod);
		initView();
	}

	private void initView() {
		iv_ok = (ImageView) findViewById(R.id.iv_ok_title);
		iv_ok.setVisibility(View.VISIBLE);
		iv_ok.setOnClickListener(this);
		message = (TextView) findViewById(R.id.message);
		forgetpwd = (TextView) findViewById(R.id.forgetpwd);
		// One watcher is shared by all three fields because it only hides the message, whichever
		// field changed.
		TextChangeListener textListener = new TextChangeListener();

		ImageView image = (ImageView) findViewById(R.id.back);
		image.setOnClickListener(this);
		forgetpwd.setOnClickListener(this);
		TextView title = (TextView) findViewById(R.id.title);
		title.setText(getString(R.string.modify_pay_password));

		LinearLayout oldpasswd_layout = (LinearLayout) findViewById(R.id.oldpasswd_layout);
		LinearLayout newpasswd_layout = (LinearLayout) findViewById(R.id.newpasswd_layout);
		LinearLayout again_newpasswd_layout = (LinearLayout) findViewById(R.id.again_newpasswd_layout);
		currentLayout.add(oldpasswd_layout);
		currentLayout.add(newpasswd_layout);
		currentLayout.add(again_newpasswd_layout);

		oldpasswd = (EditText) findViewById(R.id.oldpasswd);
		oldpasswd.addTextChangedListener(textListener);
		// Each field is paired with the id of the row layout that wraps it.
		onFocusChangeListener(oldpasswd, R.id.oldpasswd_layout);

		newpasswd = (EditText) findViewById(R.id.newpasswd);
		newpasswd.addTextChangedListener(textListener);
		onFocusChangeListener(newpasswd, R.id.newpasswd_layout);

		again_newpasswd = (EditText) findViewById(R.id.again_newpasswd);
		again_newpasswd.addTextChangedListener(textListener);
		onFocusChangeListener(again_newpasswd, R.id.again_newpasswd_layout);
	}

	/**
	 * Only gaining focus acts. Losing focus is ignored because the field that gains focus next
	 * clears the old row's selection in setFocusLayout.
	 */
	public void onFocusChangeListener(final View view, final int lay) {
		view.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					setFocusLayout(lay);
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.forgetpwd:// 忘记密码
			// Entry 1 makes MyCreditCard show its forgot-password variant. isfrom true is carried
			// on to MyCreditCardHelper.Next.
			Intent intent = new Intent(this, MyCreditCard.class);
			intent.putExtra("entry", 1);
			intent.putExtra("isfrom", true);
			startActivity(intent);
			break;
		case R.id.back:
			finish();
			break;
		case R.id.iv_ok_title:
			// validate already shows its own error text, so on failure the click does nothing
			// else.
			if (validate()) {
				Util.ShowWaiting(ModifyPayPasswordActivity.this);
				// The path is GAGAURL + "/MasapayOpera/" + getZK() + "/" + MD5 of old + "/" + MD5
				// of new.
				String dataString = new StringBuilder(Common.GAGAURL)
						.append("/MasapayOpera/")
						.append(GagaApplication.getZK())
						.append("/")
						.append(MD5.getMD5(oldpasswd.getText().toString()))
						.append("/")
						.append(MD5.getMD5(newpasswd.getText().toString()))
						.toString();
				// Empty body, since all the data travels in the URL path.
				JSONObject datas = new JSONObject();
				NetWork network = new NetWork(ModifyPayPasswordActivity.this,
						mHandler, this);
				network.startConnection(datas, dataString, "PUT");
			}
			break;

		default:
			break;
		}
	}

	/**
	 * Checks stop at the first failure, in this order: old is not blank; new is not blank, has at
	 * least 6 characters and contains only ASCII letters and digits; confirmation equals new. For
	 * example, "abc12" fails on length (5 < 6), "abc12!" fails the pattern, and "abc123" passes if
	 * the confirmation matches. The old password gets no format check.
	 */
	private boolean validate() {
		if (StringUtil.isBlank(oldpasswd.getText().toString())) {
			message.setText(getString(R.string.password_must));
			addAnimation(message);
			return false;
		}
		if (StringUtil.isBlank(newpasswd.getText().toString())
				|| newpasswd.getText().toString().length() < 6
				|| !newpasswd.getText().toString().matches("[0-9A-Za-z]*")) {
			message.setText(getString(R.string.set_pay_password_hint));
			addAnimation(message);
			return false;
		}
		if (!StringUtil.equals(again_newpasswd.getText().toString(),
				newpasswd.getText().toString())) {
			message.setText(getString(R.string.mustsame));
			addAnimation(message);
			return false;
		}
		return true;
	}

	/**
	 * Fades the message in from fully transparent over 500 ms each time an error is shown.
	 */
	private void addAnimation(TextView tv) {
		AlphaAnimation alp = new AlphaAnimation(0, 1);
		alp.setDuration(500);
		tv.setAnimation(alp);
		tv.setVisibility(View.VISIBLE);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			hideKeyboard();
			break;
		}
		return super.onTouchEvent(event);
	}

	public void hideKeyboard() {
		InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		View view = getWindow().getCurrentFocus();
		// getCurrentFocus is null when no view has focus, and then there is no window token to
		// hide from.
		if (view != null) {
			imm.hideSoftInputFromWindow(view.getWindowToken(),
					InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

	@Override
	public void getResult(int type, String result) {
		Util.CloseWaiting();
		if (type == 1) {
			Util.ShowAlert(this, getString(R.string.update_success), 0);
		}
	}

	private class TextChangeListener implements TextWatcher {

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			// Any edit in any of the three fields hides the last error.
			message.setVisibility(View.INVISIBLE);
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
		}

	}

	/**
	 * Deselects every row, then selects the one with the given id. The cast requires that id to
	 * belong to a LinearLayout.
	 */
	void setFocusLayout(int layoutID) {
		for (View view : currentLayout) {
			view.setSelected(false);
		}
		((LinearLayout) findViewById(layoutID)).setSelected(true);
	}

	@Override
	public void onResume() {
		super.onResume();
		// MobclickAgent.onResume here and onPause below are paired with the activity lifecycle.
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
