/*
 * Collects search filters for finding other users from gender, age, country and name fields, and
 * hands them to FindActivity. Taps on the gender, age and country fields hide the soft keyboard,
 * mark a row as selected through setFocusLayout, and open a bottom popup. Each popup is created on
 * the first tap, is kept for later taps, and is given the EditText it fills. The confirm icon in
 * the title bar builds a JSON query with search(). It then starts FindActivity with that query and
 * with the name stripped of spaces.
 */
package com.dalvotor.gagamatch.find;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.dalvotor.gagamatch.R;

import com.umeng.analytics.MobclickAgent;
import com.dalvotor.sys.GagaApplication;
import com.dalvotor.sys.L;
import com.dalvotor.sys.common.StringUtil;
import com.dalvotor.sys.view.BaseActivity;
import com.dalvotor.sys.view.dateselector.SelectAge;
import com.dalvotor.sys.view.dateselector.SelectCountry;
import com.dalvotor.sys.view.genderselector.SelectGender;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class SearchFriendsActivity extends BaseActivity implements View.OnClickListener {
	private static final String TAG = "SearchFriendsActivity";
	/**
	 * Gender, age and country are filled by the popups rather than typed; search() reads their
	 * text back when the user confirms.
	 */
	private EditText gender, age, username, country;
	/**
	 * Rows whose selected state setFocusLayout clears before it selects one; only the four rows
	 * added in onCreate are cleared this way.
	 */
	private ArrayList<LinearLayout> currentLayout = new ArrayList<LinearLayout>();
	private SelectGender selectGender; // 弹出层
	private SelectAge selectAge; // 弹出层
	private SelectCountry selectCountry; // 弹出层
	private boolean flag = false; // 年龄选择控件标识
	private boolean flag_gender = false; // 性别选择控件标识
	private Handler mHandler = new Handler();
	private LinearLayout gender_parent;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		GagaApplication.getInstance().addActivity(this);
		// Keeps the soft keyboard closed when the screen opens, so it appears only once a text
		// field is tapped.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		setContentView(R.layout.searchfriends_activity);
	
		TextView title = (TextView) findViewById(R.id.title);
		title.setText(getString(R.string.search));

		ImageView back = (ImageView) findViewById(R.id.back);
		back.setOnClickListener(this);

		gender = (EditText) findViewById(R.id.gender);
		gender.setOnClickListener(this);

		age = (EditText) findViewById(R.id.age);
		age.setOnClickListener(this);

		username = (EditText) findViewById(R.id.username);
		username.setOnClickListener(this);

		gender_parent = (LinearLayout) findViewById(R.id.gender_parent);

		gender.setOnClickListener(this);
		gender_parent.setOnClickListener(this);

		country = (EditText) findViewById(R.id.et_country_searchfriends);
		country.setOnClickListener(this);

		currentLayout.add((LinearLayout) findViewById(R.id.layout_gender));
		currentLayout.add((LinearLayout) findViewById(R.id.layout_age));
		currentLayout.add((LinearLayout) findViewById(R.id.layout_stature));
		currentLayout.add((LinearLayout) findViewById(R.id.layout_usename));

		// Made visible here and used as the submit button; its click runs search() and opens the
		// results screen.
		ImageView submit_btn = (ImageView) findViewById(R.id.iv_ok_title);
		submit_btn.setVisibility(View.VISIBLE);
		submit_btn.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.username:
			this.setFocusLayout(R.id.layout_usename);
			break;
		case R.id.gender_parent:
			this.hideKeyboard();
			flag_gender = true;
			this.setFocusLayout(R.id.gender_parent);
			// The popup is built on the first tap and the same instance is shown on every later
			// tap.
			if (selectGender == null) {
				selectGender = new SelectGender(SearchFriendsActivity.this, gender);
			}
			// Anchored to whichever view currently has focus; Gravity.BOTTOM with zero offsets
			// places it at the bottom of the window.
			selectGender.showAtLocation(getCurrentFocus(), Gravity.BOTTOM, 0, 0);
			break;
		// Same popup as the gender row tap, but the selected row is left unchanged.
		case R.id.gender:
			this.hideKeyboard();
			flag_gender = true;
			if (selectGender == null) {
				selectGender = new SelectGender(SearchFriendsActivity.this, gender);
			}
			selectGender.showAtLocation(getCurrentFocus(), Gravity.BOTTOM, 0, 0);
			break;
		case R.id.age:
			this.hideKeyboard();
			flag = true;
			this.setFocusLayout(R.id.layout_age);
			if (selectAge == null) {
				selectAge = new SelectAge(SearchFriendsActivity.this, age);
			}
			selectAge.showAtLocation(getCurrentFocus(), Gravity.BOTTOM, 0, 0);
			break;

		case R.id.et_country_searchfriends:
			this.hideKeyboard();
			this.setFocusLayout(R.id.layout_stature);
			if (selectCountry == null) {
				selectCountry = new SelectCountry(SearchFriendsActivity.this, country);
			}
			selectCountry.showAtLocation(getCurrentFocus(), Gravity.BOTTOM, 0, 0);
			break;

		case R.id.back:
			finish();
			break;
		case R.id.iv_ok_title:
			// Both extras go to FindActivity; searchtext repeats the Name value from the JSON with
			// every space removed.
			String data = search();
			Intent hunt = new Intent(this, FindActivity.class);
			hunt.putExtra("searchdata", data);
			hunt.putExtra("searchtext", username.getText().toString().replaceAll(" ", ""));
			startActivity(hunt);
			break;
		default:
			break;
		}
	}

	/**
	 * Builds the query as a JSON string. The displayed boy label maps to Gender "1" and the girl
	 * label to "0". Anything else, including an empty field, maps to an empty string. Language and
	 * Stature are always empty, and the request asks for page 1 with 10 results. A JSONException
	 * is logged, and the object built up to that point is still returned.
	 */
	String search() {
		final JSONObject obj = new JSONObject();
		try {
			if (gender.getText().toString().trim().equals(getString(R.string.boy))) {
				obj.put("Gender", "1");
			} else if (gender.getText().toString().trim().equals(getString(R.string.girl))) {
				obj.put("Gender", "0");
			} else {
				obj.put("Gender", "");
			}

			// Removes every space, not only leading and trailing ones, so "Ann Lee" is sent as
			// "AnnLee".
			obj.put("Name", username.getText().toString().replaceAll(" ", ""));
			obj.put("Country", StringUtil.isBlank(country.getText().toString()) ? "" : country.getText().toString());
			obj.put("Language", "");
			obj.put("Stature", "");
			String minage = "18";
			String maxage = "60";
			if (StringUtil.isNotBlank(age.getText().toString())) {
				// Age defaults to 18 and 60; a field reading "20-30" is split on the hyphen into
				// minAge "20" and maxAge "30".
				String[] agerange = age.getText().toString().split("-");
				minage = agerange[0];
				maxage = agerange[1];
			}
			obj.put("minAge", minage);
			obj.put("maxAge", maxage);

			obj.put("Pageindex", 1);
			obj.put("Pagesize", 10);
		} catch (JSONException e) {
			L.e(TAG, e);
		}
		return obj.toString();
	}

	/**
	 * Clears the selected state of every row in currentLayout, then selects the view with
	 * layoutID, even when that view is not in the list.
	 */
	void setFocusLayout(int layoutID) {
		for (LinearLayout layout : currentLayout) {
			layout.setSelected(false);
		}
		((LinearLayout) findViewById(layoutID)).setSelected(true);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Reports this screen's resume to MobclickAgent; onPause reports the matching pause.
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	/**
	 * 收起键盘
	 */
	public void hideKeyboard() {
		InputMethodManager imm = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
		// The soft keyboard is hidden through the focused view's window token; if no view has
		// focus, nothing is hidden.
		View view = this.getWindow().getCurrentFocus();
		if (view != null) {
			// 隐藏软键盘
			imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}
}
