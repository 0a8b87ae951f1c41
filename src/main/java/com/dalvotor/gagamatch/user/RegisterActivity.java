/*
 * Runs the account registration screen, from form input to a logged-in session. initView wires
 * three input rows, a gender radio group and an agreement link; the register button runs validate
 * and, only if it passes, submmitRegister, which fills the user field, builds a JSON body and
 * sends it by PUT through NetWork. NetWork reports back through getResult, using this activity as
 * its INetWork callback. On code 1 getResult saves the submitted user, loads the server's profile
 * into GagaApplication, stores emotion package names, starts ChatService and MenuActivity and
 * finishes. The waiting indicator opened in submmitRegister is closed at the end of getResult.
 */
package com.dalvotor.gagamatch.user;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.telephony.TelephonyManager;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import cn.com.dalvotor.gagamatch.R;

import com.umeng.analytics.MobclickAgent;
import com.dalvotor.gagamatch.MenuActivity;
import com.dalvotor.gagamatch.chat.ChatService;
import com.dalvotor.sys.GagaApplication;
import com.dalvotor.sys.L;
import com.dalvotor.sys.common.Common;
import com.dalvotor.sys.common.MD5;
import com.dalvotor.sys.common.StringUtil;
import com.dalvotor.sys.common.Util;
import com.dalvotor.sys.database.GagaDBHelper;
import com.dalvotor.sys.net.INetWork;
import com.dalvotor.sys.net.NetWork;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RegisterActivity extends Activity implements View.OnClickListener,
		INetWork {

	private EditText username, passwd,email;
	private TextView rmessage;
	private RadioGroup gender_rp;
	private LinearLayout username_rlayout, passwd_rlayout, email_rlayout;
	private Button register_btn ;
	/**
	 * The rows that setFocusLayout deselects before selecting the focused one.
	 */
	private ArrayList<LinearLayout> currentLayout = new ArrayList<LinearLayout>();
	Handler mHandler = new Handler();
	/**
	 * Filled by submmitRegister and saved by getResult on success, so it must hold the submitted
	 * values when the result arrives.
	 */
	User user = new User();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.register_activity);
		initView();
	}

	private void initView() {
		TextView title = (TextView) findViewById(R.id.title);
		title.setText(getString(R.string.register));
		ImageView back = (ImageView) findViewById(R.id.back);
		back.setOnClickListener(this);
		TextChangeListener textListener = new TextChangeListener();
		rmessage = (TextView) findViewById(R.id.message);
		passwd_rlayout = (LinearLayout) findViewById(R.id.password_rlayout);
		username_rlayout = (LinearLayout) findViewById(R.id.username_rlayout);
		email_rlayout = (LinearLayout) findViewById(R.id.email_rlayout);
		currentLayout.add(passwd_rlayout);
		currentLayout.add(username_rlayout);
		currentLayout.add(email_rlayout);
		username = ((EditText) findViewById(R.id.username));
		username.addTextChangedListener(textListener);
		passwd = ((EditText) findViewById(R.id.password));
		passwd.addTextChangedListener(textListener);
		email = (EditText)findViewById(R.id.et_email);
		email.addTextChangedListener(textListener);
		gender_rp = ((RadioGroup) findViewById(R.id.gender_radiogroup));
		register_btn = (Button)findViewById(R.id.register_btn);
		register_btn.setOnClickListener(this);
		
		// Each focus listener marks the row holding the focused field as selected.
		username.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					RegisterActivity.this.setFocusLayout(username_rlayout.getId());
				}
			}
		});
		passwd.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					RegisterActivity.this.setFocusLayout(R.id.password_rlayout);
				}
			}
		});
		email.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					RegisterActivity.this.setFocusLayout(R.id.email_rlayout);
				}
			}
		});
		TextView protocol = (TextView)findViewById(R.id.protocol);
		// The link markup is only styled; a tap is handled by onClick, which opens
		// ProtoclActivity.
		String text = getString(R.string.registe_agree)
				+"<a href=/\"\"><font color='#3769c0'>"+getString(R.string.gaga_agreement)+"</font></a>";
		protocol.setText(Html.fromHtml(text));
		protocol.setOnClickListener(this);
		// Any change of gender shows the sex_canotchange message.
		gender_rp.setOnCheckedChangeListener(genderRpOnCheckedChangeListener);
	}
	/**
	 * Clears selection on all three rows, then selects the one with layoutID, which must be a
	 * LinearLayout in this layout.
	 */
	void setFocusLayout(int layoutID){
		for(LinearLayout layout:currentLayout){
			layout.setSelected(false);
		}
		LinearLayout currntlayout = (LinearLayout)findViewById(layoutID);
		currntlayout.setSelected(true);
	}
	private RadioGroup.OnCheckedChangeListener genderRpOnCheckedChangeListener = new RadioGroup.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			rmessage.setText(getString(R.string.sex_canotchange));
			addAnimation(rmessage);
		}
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.register_btn: {
				if (validate()) {
					submmitRegister();
				}
				break;
			}
			case R.id.back:
				this.finish();
				break;
				
			case R.id.protocol:{
				Intent protocol_intent = new Intent(RegisterActivity.this,ProtoclActivity.class);
				startActivity(protocol_intent);
				break;
			}
			default:
				break;
		}
	}

	/**
	 * Checks in order: email blank, email format, username blank, username format, password,
	 * gender; the first failure shows its message and stops, and only a full pass returns true.
	 */
	private boolean validate() {
		boolean acceptedForm = false;
		String emailstr = email.getText().toString();
		if(StringUtil.isBlank(emailstr)){
			rmessage.setText(getString(R.string.mail_must));
			addAnimation(rmessage);
			email_rlayout.setBackgroundResource(R.drawable.item_bg_error);
			email_rlayout.requestFocus();
		}else if(!isEmail(emailstr)){
			rmessage.setText(getString(R.string.error_mail));
			addAnimation(rmessage);
		}else{
			String name = username.getText().toString();
			if(StringUtil.isBlank(name)){
				rmessage.setText(getString(R.string.username_must));
				addAnimation(rmessage);
				username_rlayout.setBackgroundResource(R.drawable.item_bg_error);
				username_rlayout.requestFocus();
			}else if(name.getBytes().length!=name.length()||!name.matches("[0-9A-Za-z-_]*")||name.length()<3||name.length()>20){
				rmessage.setText(getString(R.string.register_username_format));
				addAnimation(rmessage);
				username_rlayout.setBackgroundResource(R.drawable.item_bg_error);
				username_rlayout.requestFocus();
			}else if(!(StringUtil.isBlank(passwd.getText().toString())||passwd.getText().toString().length() < 6||!passwd.getText().toString().matches("[0-9A-Za-z]*"))){
				// -1 means no gender button is checked.
				if (gender_rp.getCheckedRadioButtonId() == -1) {
					rmessage.setText(getString(R.string.selectgender));
					addAnimation(rmessage);
				}else{
					acceptedForm = true;
				}
			}else{
				rmessage.setText(getString(R.string.register_password_format));
				passwd_rlayout.setBackgroundResource(R.drawable.item_bg_error);
				passwd_rlayout.requestFocus();
				addAnimation(rmessage);
			}
		}
		return acceptedForm;
	}


	/**
	 * Fades the message in over 500 ms; TextChangeListener hides it again on the next edit.
	 */
	private void addAnimation(TextView tv) {
		AlphaAnimation alp = new AlphaAnimation(0, 1);
		alp.setDuration(500);
		tv.setAnimation(alp);
		tv.setVisibility(View.VISIBLE);
	}
	public boolean isEmail(String email){
		// Requires an alphanumeric start and end to the local part with ".", "_" or "-" runs
		// between, alphanumeric domain labels, and a final label of at least two letters after a
		// dot.
		String str="^[A-Za-z0-9]+([._\\-]*[A-Za-z0-9])*@([A-Za-z0-9]+)(([\\.\\-]?[a-zA-Z0-9]+)*)\\.([A-Za-z]{2,})$";
		Pattern p = Pattern.compile(str);
		Matcher m = p.matcher(email);
		return m.matches();
	}

	/**
	 * Shared by all three fields; any edit hides the message and resets every row to item_bg,
	 * undoing validate's error backgrounds.
	 */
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
			rmessage.setVisibility(View.GONE);
			username_rlayout.setBackgroundResource(R.drawable.item_bg);
			passwd_rlayout.setBackgroundResource(R.drawable.item_bg);
			email_rlayout.setBackgroundResource(R.drawable.item_bg);
		}

	}


	public void hideKeyboard() {

		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		View v = this.getWindow().getCurrentFocus();
		// With no focused view there is no window token, so nothing is hidden.
		if (v != null) {
			imm.hideSoftInputFromWindow(v.getWindowToken(),
					InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Analytics session calls are paired across onResume and onPause.
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
	
	  /**
	   * Returns null when strDate does not fit pattern, after printing the stack trace.
	   */
	  public Date parse(String strDate, String pattern) { 
		    SimpleDateFormat df = new SimpleDateFormat(pattern); 
		    Date date = null;
			try {
				date =  df.parse(strDate);
			} catch (Exception e) {
				e.printStackTrace();
			} 
		    return date; 
	  }
	
	@SuppressLint("NewApi")
	private void submmitRegister() {
		String url = Common.GAGAURL + "/MemberThreeFive";
		TelephonyManager mTelephonyMgr = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		String imsi = "", imei = "";
		// If a call throws SecurityException, any value not yet read stays an empty string and the
		// request is still built.
		try { imsi = mTelephonyMgr.getSimSerialNumber(); imei = mTelephonyMgr.getDeviceId(); } catch (SecurityException e) { L.e("CheckMemberInfo", e); }
		JSONObject obj = new JSONObject();
		try {
			// Closed at the end of getResult, whatever code comes back.
			Util.ShowWaiting(this);
			rmessage.setText("");
			// Spaces are removed from email and name; the password is sent only as its MD5 hash of
			// the untrimmed text.
			user.setEmail(email.getText().toString().replaceAll(" ", ""));
			user.setUserName(username.getText().toString().replaceAll(" ", ""));
			user.setUserPasswd(MD5.getMD5(passwd.getText().toString()));
			// Gender is 1 when the group's first child is checked, else 0, so that child must be a
			// RadioButton.
			user.setGender(((RadioButton) gender_rp.getChildAt(0)).isChecked() ? 1:0);
			obj.put("email", user.getEmail());
			obj.put("password", user.getUserPasswd());
			obj.put("gender", user.getGender()+"");
			obj.put("name", user.getUserName());
			obj.put("birthday","");
			obj.put("AppVersion", "<55b3ff147ffdbd99c5ab8273633bc10c9f4b300a64b0e3112fdd7b49dd6da903>_V" + Util.getAppVersion(this));
			obj.put("Version", Util.getMobileVersion());
			obj.put("tk", "DCE1C6FCA48C8A56176045527704A38A19BFD2BC5CC53F6662C2754EC3E49F34");
			obj.put("AppType", "android");
			obj.put("Model", Build.MODEL);
			obj.put("ClientId", "");
			obj.put("DeivceToken", "");
			obj.put("head", "");
			obj.put("country", "");
			obj.put("imei", imei);
			obj.put("imsi", imsi);
			obj.put("mac", imei);
			// The serial is sent only when SDK_INT is above 9; otherwise an empty string.
			obj.put("SN", Build.VERSION.SDK_INT > 9 ? "" + Build.SERIAL : "");
		} catch (JSONException e) {
			L.e("CheckMemberInfo", e);
		}
		GagaApplication.getInstance().resetNetWorkTimeState();
		// The result comes back to getResult on this activity.
		new NetWork(RegisterActivity.this, mHandler, RegisterActivity.this).startConnection(obj, url,"PUT");
	}
	/**
	 * Code 1 is success; codes 24 and 8 index the status string array, which must have at least 25
	 * entries; any other code only closes the waiting indicator.
	 */
	@Override
	public void getResult(int code, String result) {
			if(code==1){
				//register succ
				MobclickAgent.onEvent(this, "000000");
				// A missing key throws JSONException, which is swallowed: later steps are skipped
				// and no screen opens, but steps already done, such as saveUserInfo, remain.
				try {
					JSONObject object = new JSONObject(result);
					// Saves the field user holding the submitted values and hashed password,
					// before the local variable below shadows it.
					GagaDBHelper.getInstance().saveUserInfo(user);
					GagaApplication.setUserName(object.getString("Name"));
					GagaApplication.setZK(object.getString("Key"));
					GagaApplication.country = object.getString("Country");
					// From here user is a new local object built from the server response and set
					// as the application's user.
					User user = new User();
					user.setUserName(object.getString("Name"));
					user.setHeaderUrl(object.getString("HeaderUrl"));
					user.setCountry(object.getString("Country"));
					user.setBgUrl(object.getString("BgUrl"));
					user.setInCome(object.getInt("InCome"));
					user.setBirthday(object.getString("Birthday"));
					user.setAppearance(object.getInt("Appearance"));
					user.setWeight(object.getInt("Weight"));
					user.setEmail(object.getString("Email"));
					user.setGender(object.getInt("Gender"));
					// Gold is parsed as a double and truncated toward zero, e.g. "12.9" becomes
					// 12.
					String usergold = object.getString("Gold");
					double dgold = Double.parseDouble(usergold);
					int gold = (int) dgold;
					user.setGold(gold);
					user.setLanguage(object.getString("Language"));
					user.setLevel(object.getInt("Level"));
					user.setStature(object.getInt("Stature"));
					user.setSexualOrientation(object.getInt("SexualOrientation"));
					user.setVip(object.getInt("Vip"));
					user.setBgUrl(
							object.getString("BgUrl"));
					user.setFriendsetting(object.getInt("FriendSetting"));
					user.setVip_Member(object.getBoolean("IsMobileMember"));
					user.setModifyNameCode(object.getInt("ModifyName"));
					user.setModifyPasswordCode(object.getInt("ModifyPassword"));
					GagaApplication.setUser(user);
					GagaApplication.setUserName(user.getUserName());
					
					JSONArray emotionarray = object.getJSONArray("EmotionsPackageList");
					String gagaface = "";
					// Joins package names with a leading "-" each, e.g. "A" and "B" give "-A-B";
					// an empty list leaves "".
					for(int i=0;i<emotionarray.length();i++){
						JSONObject ob = (JSONObject)emotionarray.get(i);
						String emotionname = (String)ob.get("PackageName");
						gagaface +="-"+emotionname;
					}
					Intent service = new Intent(RegisterActivity.this, ChatService.class);
					startService(service);
					Intent intent = new Intent(this, MenuActivity.class);
					startActivity(intent);
					// Stored under "gagaface" in the private "userinfo" preferences; commit writes
					// synchronously.
					SharedPreferences sp = getSharedPreferences("userinfo",
							Context.MODE_PRIVATE);
					SharedPreferences.Editor ed = sp.edit();
					ed.putString("gagaface", gagaface);
					ed.commit();
					this.finish();
				} catch (JSONException e) {
				}
			}else if(code==24||code==8){
				String[] errorMessage = Util.getArray(this, R.array.status);
				rmessage.setText(errorMessage[code]);
				addAnimation(rmessage);
			}
			Util.CloseWaiting();
	}
}
