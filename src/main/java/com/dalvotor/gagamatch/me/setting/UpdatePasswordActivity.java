/*
 * Lets the logged-in user change their password. initView wires the three password fields: any
 * edit hides the error message, and focusing a field highlights its row. Tapping the title-bar
 * confirm runs validate, and only if every check passes sends the MD5 hash of the new password to
 * the server with a PUT. getResult handles the reply: on success it updates the local database,
 * logs the user out and opens the login screen. If the current user's modify-password code is 1,
 * the form and confirm button are replaced by a notice layout.
 */
package com.dalvotor.gagamatch.me.setting;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.animation.AlphaAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.dalvotor.gagamatch.R;

import com.umeng.analytics.MobclickAgent;
import com.dalvotor.gagamatch.user.LoginOrRegisterActivity;
import com.dalvotor.gagamatch.user.User;
import com.dalvotor.sys.GagaApplication;
import com.dalvotor.sys.common.Common;
import com.dalvotor.sys.common.MD5;
import com.dalvotor.sys.common.StringUtil;
import com.dalvotor.sys.common.Util;
import com.dalvotor.sys.database.GagaDBHelper;
import com.dalvotor.sys.net.INetWork;
import com.dalvotor.sys.net.NetWork;
import com.dalvotor.sys.view.BaseActivity;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class UpdatePasswordActivity extends BaseActivity implements OnClickListener, INetWork {
	/**
	 * Title-bar confirm button; initModifyPasswordState hides it when the password may not be
	 * changed here.
	 */
	private ImageView iv_ok;
	private EditText oldpasswd, newpasswd, again_newpasswd;
	private GagaDBHelper db;
	private TextView message;
	private LinearLayout content_layout, no_layout;
	/**
	 * The three row layouts, added in the order old, new, confirm, so setFocusLayout can clear the
	 * selection on all of them.
	 */
	private ArrayList<LinearLayout> currentLayout = new ArrayList<LinearLayout>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		GagaApplication.getInstance().addActivity(this);
		setContentView(R.layout.updatepassword_activity);
		db = GagaDBHelper.getInstance();
		initView();
		// Must run after initView, because it uses no_layout, iv_ok and content_layout, which
		// initView assigns.
		initModifyPasswordState();

	}

	private void initView() {
		iv_ok = (ImageView) findViewById(R.id.iv_ok_title);
		iv_ok.setVisibility(View.VISIBLE);
		iv_ok.setOnClickListener(this);
		message = (TextView) findViewById(R.id.message);
		// One watcher is shared by all three fields, so typing in any of them hides the current
		// error message.
		TextChangeListener textListener = new TextChangeListener();
		ImageView image = (ImageView) findViewById(R.id.back);
		image.setOnClickListener(this);
		TextView title = (TextView) findViewById(R.id.title);
		title.setText(getString(R.string.passwd_setting));
		no_layout = (LinearLayout) findViewById(R.id.updatepwd_no_layout);
		content_layout = (LinearLayout) findViewById(R.id.layout_content);
		LinearLayout oldpasswd_layout = (LinearLayout) findViewById(R.id.oldpasswd_layout);
		LinearLayout newpasswd_layout = (LinearLayout) findViewById(R.id.newpasswd_layout);
		LinearLayout again_newpasswd_layout = (LinearLayout) findViewById(R.id.again_newpasswd_layout);

		currentLayout.add(oldpasswd_layout);
		currentLayout.add(newpasswd_layout);
		currentLayout.add(again_newpasswd_layout);

		oldpasswd = (EditText) findViewById(R.id.oldpasswd);
		oldpasswd.addTextChangedListener(textListener);
		onFocusChangeListener(oldpasswd, R.id.oldpasswd_layout);

		newpasswd = (EditText) findViewById(R.id.newpasswd);
		newpasswd.addTextChangedListener(textListener);
		onFocusChangeListener(newpasswd, R.id.newpasswd_layout);

		again_newpasswd = (EditText) findViewById(R.id.again_newpasswd);
		again_newpasswd.addTextChangedListener(textListener);
		onFocusChangeListener(again_newpasswd, R.id.again_newpasswd_layout);

	}

	private void initModifyPasswordState() {
		User user = GagaApplication.getUser_2();
		if (user != null) {
			// Only code 1 swaps the form for the notice; any other code, or a null user, leaves
			// the form as initView set it.
			if (user.getModifyPasswordCode() == 1) {
				no_layout.setVisibility(View.VISIBLE);
				iv_ok.setVisibility(View.GONE);
				content_layout.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * The layout id is looked up again in setFocusLayout on each focus gain. Losing focus does
	 * nothing, so the highlight moves only when another field gains focus.
	 */
	public void onFocusChangeListener(View view, final int lay) {
		view.setOnFocusChangeListener(new OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					setFocusLayout(lay);
				}
			}
		});
	}

	private class TextChangeListener implements TextWatcher {

		@Override
		public void afterTextChanged(Editable s) {
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			// INVISIBLE keeps the message's space in the layout, so the rows do not shift when it
			// is hidden or shown again.
			message.setVisibility(View.INVISIBLE);
		}
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.iv_ok_title:
			// When validate fails it has already shown its own message, and nothing is sent.
			if (validate()) {
				Util.ShowWaiting(this);
				JSONObject datas = new JSONObject();
				try {
					// Only the hash of the new password is sent. The old password is checked
					// locally in validate.
					datas.put("content",
							MD5.getMD5(newpasswd.getText().toString()));
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// The address is the base URL, then the value from GagaApplication.getZK(), then
				// the fixed segment "/3".
				String url = Common.GAGAURL + "/member/"
						+ GagaApplication.getZK() + "/3";
				// This activity is both the context and the INetWork callback, so the reply
				// arrives in getResult.
				NetWork netWork = new NetWork(this, mHandler, this);
				netWork.startConnection(datas, url, "PUT");
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Checks run in order and the first failure sets the message. For example, "abc12" fails the
	 * length check (5 < 6), and "abc 123" fails the letters-and-digits pattern. The old password
	 * is compared with the stored hash last, so format errors are reported before a wrong old
	 * password.
	 */
	private boolean validate() {
		if (StringUtil.isBlank(oldpasswd.getText().toString())) {
			message.setText(getString(R.string.password_must));
			addAnimation(message);
		} else if (StringUtil.isBlank(newpasswd.getText().toString())
				|| newpasswd.getText().toString().length() < 6
				|| !newpasswd.getText().toString()
						.matches("[0-9A-Za-z]*")) {
			message.setText(getString(R.string.register_password_format));
			addAnimation(message);
		}  else if (!StringUtil.equals(again_newpasswd.getText().toString(),
				newpasswd.getText().toString())) {
			message.setText(getString(R.string.mustsame));
			addAnimation(message);
		} else if (!StringUtil.equals(db.getUserinfo().getUserPasswd(), MD5
				.getMD5(oldpasswd.getText().toString()))) {
			message.setText(getString(R.string.wrongpasswd));
			addAnimation(message);
		} else {
			return true;
		}
		return false;
	}

	/**
	 * Fades the message in from fully transparent to opaque over 500 ms each time an error is
	 * shown.
	 */
	private void addAnimation(TextView tv) {
		AlphaAnimation alp = new AlphaAnimation(0, 1);
		alp.setDuration(500);
		tv.setAnimation(alp);
		tv.setVisibility(View.VISIBLE);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Only touches that reach the activity itself, not those consumed by a child view, hide
		// the keyboard on ACTION_DOWN.
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			hideKeyboard();
			break;
		default:
			break;
		}
		return super.onTouchEvent(event);
	}

	public void hideKeyboard() {
		// 隐藏输入法
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		View current = getWindow().getCurrentFocus();
		// When no view has focus there is no window token to use, so nothing is hidden.
		if (current != null) {
			imm.hideSoftInputFromWindow(current.getWindowToken(),
					InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

	@Override
	public void getResult(int ok, String result) {
		Util.CloseWaiting();
		// Any value other than 1 only closes the waiting dialog and leaves the form as it is.
		if (ok == 1) {
			// Reads newpasswd again, so the field must still hold the value that was sent.
			GagaDBHelper.getInstance().isExist(GagaApplication.getUserName(),
					MD5.getMD5(newpasswd.getText().toString()));
			Util.ShowAlert(this, getString(R.string.update_success), 0);
			// The in-memory user is reset and the session logged out before the login screen
			// starts, and finish removes this screen.
			GagaApplication.setUser(new User());
			GagaApplication.getInstance().logout();
			Intent intent = new Intent(UpdatePasswordActivity.this,
					LoginOrRegisterActivity.class);
			startActivity(intent);
			finish();
		}
	}

	/**
	 * Set when the object is constructed, so it is already non-null when onClick passes it to
	 * NetWork.
	 */
	Handler mHandler = new Handler();

	/**
	 * Clears the selected state on all three rows, then selects the row with the given id.
	 */
	void setFocusLayout(int layoutID) {
		for (View view : currentLayout) {
			view.setSelected(false);
		}
		LinearLayout layout = (LinearLayout) findViewById(layoutID);
		layout.setSelected(true);
	}
	
	/**
	 * Starts the analytics session for this screen. It is paired with onPause.
	 */
	@Override
	public void onResume() {
		super.onResume();
		// umeng统计分析
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		// umeng统计分析
		MobclickAgent.onPause(this);
	}
}
