/*
 * Shows the login form: a user name and password field, a drop-down of saved accounts, and links
 * to password recovery and registration. The login button and the keyboard Done action run the
 * same check, blank name first and then blank password. If both pass, they hand the name and the
 * MD5 hash of the password to LoginNetWork, which handles the reply. Focus changes mark the
 * selected field row, and any text edit hides the error text and resets both rows' backgrounds.
 * The saved-account list is read from the database once in initView and shared by reference with
 * the popup adapter, whose deletions reach back through the handler field.
 */
package com.dalvotor.gagamatch.user;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.PaintDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.AlphaAnimation;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.com.dalvotor.gagamatch.R;

import com.umeng.analytics.MobclickAgent;
import com.dalvotor.sys.GagaApplication;
import com.dalvotor.sys.common.MD5;
import com.dalvotor.sys.common.StringUtil;
import com.dalvotor.sys.common.Util;
import com.dalvotor.sys.database.GagaDBHelper;

import java.util.ArrayList;
import java.util.List;

public class LoginActivity extends Activity implements View.OnClickListener{

	private EditText user_name;
	private EditText user_passwd;
	private ImageView user_xiala;
	private Button mlogin_btn;
	private TextView forgetpwd;
	private TextView message;

	LinearLayout username_rlayout;
	LinearLayout passwd_rlayout;
	LinearLayout message_layout;
	/**
	 * Holds the two field rows that setFocusLayout deselects before selecting one; the message row
	 * is not in it, so its state is left alone.
	 */
	private ArrayList<LinearLayout>currentLayout=new ArrayList<LinearLayout>();
	User user;
	/**
	 * Saved accounts from the database; the popup adapter gets this same list and removes entries
	 * from it, so item clicks here index into the shortened list.
	 */
	List<User>user_list=new ArrayList<User>();
	PopupWindow pop;
	/**
	 * Passed on to LoginNetWork for its network callbacks; it is separate from the handler field
	 * below, which serves the account popup.
	 */
	private Handler mHandler=new Handler();
	private String mUsername;
	private String mPassword;
	private String TAG="LoginActivity.login";
	private int loginnum=0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		GagaApplication.getInstance().addActivity(this);
		setContentView(R.layout.login_activity);
		initView();
	}

	private void initView() {
		TextView title=(TextView)findViewById(R.id.title);
		title.setText(getString(R.string.login));
		ImageView back=(ImageView)findViewById(R.id.back);
		back.setOnClickListener(this);
		username_rlayout=(LinearLayout)findViewById(R.id.username_layout);
		passwd_rlayout=(LinearLayout)findViewById(R.id.passwd_layout);
		message_layout=(LinearLayout)findViewById(R.id.message_layout);
		currentLayout.add(username_rlayout);
		currentLayout.add(passwd_rlayout);
		mlogin_btn=(Button)findViewById(R.id.login_btn);
		mlogin_btn.setOnClickListener(this);
		user_name=(EditText)findViewById(R.id.user_name);
		user_passwd=(EditText)findViewById(R.id.user_passwd);
		message=(TextView)findViewById(R.id.message);
		user_xiala=(ImageView)findViewById(R.id.user_xiala);
		user_xiala.setOnClickListener(this);
		// The stored user only decides the prefilled name below; the application user is replaced
		// with a fresh User holding whatever the name field contains now, before any prefill.
		User user=GagaDBHelper.getInstance().getUserinfo();
		User userinfo=new User();
		userinfo.setUserName(user_name.getText().toString());
		GagaApplication.setUser(userinfo);
		// A user name in the starting intent wins over the stored one; with neither, the field
		// keeps what the layout gives it.
		if (getIntent().hasExtra("username")) {
			user_name.setText(getIntent().getStringExtra("username"));
		}else if(user!=null){
			user_name.setText(user.getUserName());
		}
		// Gaining focus moves the selected state to this field's row; losing focus does nothing,
		// because the next gain clears the other row.
		user_passwd.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if(hasFocus){
					setFocusLayout(R.id.passwd_layout);
				}

			}
		});
		user_name.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if(hasFocus){
					setFocusLayout(R.id.username_layout);
				}

			}
		});
		// One watcher is shared by both fields, so typing in either one clears the error shown for
		// both.
		TextChangeListener textChangeListener=new TextChangeListener();
		user_name.addTextChangedListener(textChangeListener);
		user_passwd.addTextChangedListener(textChangeListener);
		user_list=GagaDBHelper.getInstance().userList();
		forgetpwd=(TextView)findViewById(R.id.forgetpwd);
		forgetpwd.setOnClickListener(this);
		TextView register_tv=(TextView) findViewById(R.id.tv_registe_login);
		register_tv.setOnClickListener(this);
		user_passwd.setImeOptions(EditorInfo.IME_ACTION_DONE);
		user_passwd.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				// A hardware keyboard delivers an event, and then only Enter counts, while a soft
				// keyboard passes a null event. Returning false lets the field's default Done
				// handling run as well.
				if (actionId==EditorInfo.IME_ACTION_DONE&&(event==null||event.getKeyCode()==KeyEvent.KEYCODE_ENTER)) {
					// The name is checked first, so with both fields blank only the name error
					// shows and focus goes to the name row.
					if (StringUtil.isBlank(user_name.getText().toString())) {
						message_layout.setVisibility(View.VISIBLE);
						message.setText(getString(R.string.username_must));
						addAnimation(message);
						username_rlayout.setBackgroundResource(R.drawable.item_bg_error);
						username_rlayout.requestFocus();
					}else if(StringUtil.isBlank(user_passwd.getText().toString())){
						message_layout.setVisibility(View.VISIBLE);
						message.setText(getString(R.string.password_must));
						addAnimation(message);
						passwd_rlayout.setBackgroundResource(R.drawable.item_bg_error);
						passwd_rlayout.requestFocus();
					}else {
						message.setText("");
						// Flag 1 means a failed reply leaves this screen open instead of opening
						// the login-or-register screen; true shows the wait dialog. Only the hash
						// of the password is sent.
						LoginNetWork login=new LoginNetWork(LoginActivity.this,mHandler,1,true);
						login.startLogin(user_name.getText().toString(), MD5.getMD5(user_passwd.getText().toString()));
					}

				}
				return false;
			}
		});

	}



	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.forgetpwd:
			Intent intent=new Intent(LoginActivity.this,ForgetPasswdActivity.class);
			startActivity(intent);
			break;
		case R.id.user_xiala:
			// The keyboard is hidden first so it does not cover the popup; the current name is
			// stored so the adapter can draw that account highlighted.
			hideKeyboard();
			GagaApplication.setUserName(user_name.getText().toString());
			ShowPopupWindow();
			break;
		case R.id.login_btn:
			if (StringUtil.isBlank(user_name.getText().toString())) {
				message_layout.setVisibility(View.VISIBLE);
				message.setText(getString(R.string.username_must));
				addAnimation(message);
				username_rlayout.setBackgroundResource(R.drawable.item_bg_error);
				username_rlayout.requestFocus();
			}else if(StringUtil.isBlank(user_passwd.getText().toString())){
				message_layout.setVisibility(View.VISIBLE);
				message.setText(getString(R.string.password_must));
				addAnimation(message);
				passwd_rlayout.setBackgroundResource(R.drawable.item_bg_error);
				passwd_rlayout.requestFocus();
			}else {
				message.setText("");
				LoginNetWork login=new LoginNetWork(LoginActivity.this,mHandler,1,true);
				login.startLogin(user_name.getText().toString(), MD5.getMD5(user_passwd.getText().toString()));
				Util.getLocalMacAddress(this);
			}
			break;
		case R.id.tv_registe_login:
			Intent registerintent=new Intent(LoginActivity.this,RegisterActivity.class);
			startActivity(registerintent);
			// Registration replaces this screen instead of stacking on it, while forgot-password
			// keeps it underneath.
			finish();
			break;
		case R.id.protocol:
			Intent protocol_intent=new Intent(LoginActivity.this,ProtoclActivity.class);
			startActivity(protocol_intent);
			break;
		case R.id.back:
			finish();
                break;
		default:
			break;
		}
	}
	/**
	 * layoutID must name a LinearLayout in this screen. Clearing every row first keeps at most one
	 * row selected, and the selected state drives the row's drawable.
	 */
	void setFocusLayout(int layoutID){
		for(LinearLayout layout:currentLayout){
			layout.setSelected(false);
		}
		LinearLayout current_linearlayout=(LinearLayout)findViewById(layoutID);
		current_linearlayout.setSelected(true);
	}
	private class TextChangeListener implements TextWatcher{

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
			// Runs on every edit in either field, even when no error is showing. Only the message
			// text view is hidden; message_layout stays visible, and addAnimation shows the text
			// again on the next failed check.
			message.setVisibility(View.GONE);
			username_rlayout.setBackgroundResource(R.drawable.item_bg);
			passwd_rlayout.setBackgroundResource(R.drawable.item_bg);
		}

	}
	/**
	 * Fades the text in over 300 ms from fully transparent; the animation runs when the view is
	 * next drawn, which the visibility change brings about.
	 */
	private void addAnimation(TextView tv){
		AlphaAnimation alpha=new AlphaAnimation(0.0f, 1.0f);
		alpha.setDuration(300);
		tv.setAnimation(alpha);
		tv.setVisibility(View.VISIBLE);
	}

	/**
	 * Message 1 comes from the account adapter once its last saved account is deleted: the popup
	 * closes, the drop-down arrow is hidden, and both fields and the stored credentials are
	 * cleared.
	 */
	Handler handler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				pop.dismiss();
				user_xiala.setImageResource(R.drawable.login_xiala_unfouces);
				user_xiala.setVisibility(View.GONE);
				user_name.setText(null);
				user_passwd.setText(null);
				Util.ClearUserAndPassword(LoginActivity.this);

				break;

			default:
				break;
			}
		}
	};


	/**
	 * 关闭软键盘
	 */
	public void hideKeyboard() {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		View view = getWindow().getCurrentFocus();
		if (view != null) {
			imm.hideSoftInputFromWindow(view.getWindowToken(),
					InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}
	/**
	 * A new popup and adapter are built on every open, so deletions made in an earlier popup show
	 * through the shared user_list.
	 */
	private void ShowPopupWindow(){
		View view=LayoutInflater.from(getApplicationContext()).inflate(R.layout.login_user_list, null);
		ListView list=(ListView)view.findViewById(R.id.login_user_list);
		LoginUserAdapter adapter=new LoginUserAdapter(getApplicationContext(), user_list,handler,pop,user_xiala);
		list.setAdapter(adapter);
		list.setItemsCanFocus(false);
		// Full width and as tall as the list; focusable so the list gets key events and Back
		// closes the popup.
		pop=new PopupWindow(view, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		pop.setFocusable(true);
		pop.setBackgroundDrawable(null);
		pop.setBackgroundDrawable(new PaintDrawable(Color.CYAN));
		// Anchored directly under the user name row, with no offset.
		pop.showAsDropDown(username_rlayout,0,0);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// Choosing an account fills only the name; the password field is left as it is.
				if(pop!=null&&pop.isShowing()){
					pop.dismiss();
					user_xiala.setImageResource(R.drawable.login_xiala_unfouces);
				}
				user_name.setText(user_list.get(position).getUserName());
			}
		});
	}
	private void hideSoftInput(IBinder token){
		if (token!=null) {
			InputMethodManager im=(InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
			im.hideSoftInputFromWindow(token, InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}
	/**
	 * On each touch down, a touch outside the focused EditText hides the keyboard; the event is
	 * still dispatched normally, so the touched view gets it too.
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (ev.getAction()==MotionEvent.ACTION_DOWN) {
			View v=getCurrentFocus();
			if (isShouldHideInput(v, ev)) {
				hideSoftInput(v.getWindowToken());
			}
		}
		return super.dispatchTouchEvent(ev);
	}
	/**
	 * Compares the event position with the field's position in the window, and edges count as
	 * outside. With left 20 and width 300, x of 20 or 320 returns true and x of 21 returns false.
	 * A null or non-EditText focus returns false.
	 */
	private boolean isShouldHideInput(View v, MotionEvent event) {
		if (v != null && (v instanceof EditText)) {
			int[] leftTop = { 0, 0 };
			//获取输入框当前的location位置
			v.getLocationInWindow(leftTop);
			int left = leftTop[0];
			int top = leftTop[1];
			int bottom = top + v.getHeight();
			int right = left + v.getWidth();
			if (event.getX() > left && event.getX() < right
					&& event.getY() > top && event.getY() < bottom) {
				// 点击的是输入框区域，保留点击EditText的事件
				return false;
			} else {
				return true;
			}
		}
		return false;
	}
	@Override
	public void onResume() {
		super.onResume();
		// Analytics session tracking is paired across onResume and onPause.
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
