/*
 * Shows one member's profile fetched from the server and, when opened for the user's own profile,
 * lets them edit it and send it back. onCreate reads the "peoplename" and "type" extras, sets up
 * the views through initView and sends a GET whose answer arrives in getResult, which fills the
 * fields. Country, language and orientation are chosen through list dialogs that write into the
 * fields. The save button hands the field values to the nested PeopleNetWork, which POSTs them and
 * closes the screen on success. The field lanuageval carries the server language code between
 * getResult, the language dialog and the save request.
 */
package com.dalvotor.gagamatch.peoplepage;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.dalvotor.gagamatch.R;

import com.dalvotor.sys.GagaApplication;
import com.dalvotor.sys.common.Common;
import com.dalvotor.sys.L;
import com.dalvotor.sys.common.Util;
import com.dalvotor.sys.net.INetWork;
import com.dalvotor.sys.net.NetWork;
import com.dalvotor.sys.view.dateselector.SelectBirthday;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("NewApi")
public class PeopleInfomationActivity extends Activity implements INetWork,
		View.OnClickListener {
	private EditText username, usergender, usercountrty, language, oppositesex,
			stature, weight, address;
	private TextView message, birthday, title;
	private Button save_btn;
	private ImageView back_btn;
	private String peoplename, type;
	private LinearLayout show_message;
	private String TAG = "PeopleInfomationActivity";
 
	SelectBirthday selectBirthday;
	/**
	 * Server-side language code such as "zh-cn", kept apart from the display name in the language
	 * field; it stays empty until getResult or the language dialog sets it.
	 */
	private String lanuageval = "";
	/**
	 * Created on the UI thread and passed to NetWork so the GET result can come back through
	 * getResult on that thread.
	 */
	private Handler handler=new Handler();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_infomation_activity);
		// "peoplename" picks the member in the request URL; "type" equal to "me" switches initView
		// into edit mode, and any other value gives a read-only view.
		peoplename = getIntent().getStringExtra("peoplename");
		type = getIntent().getStringExtra("type");
		// Paired with Util.CloseWaiting at the top of getResult, so the waiting indicator lasts
		// for the duration of the profile request.
		Util.ShowWaiting(this);
		initView();
		NetWork connection = new NetWork(this, handler, this);
		// Profile endpoint: base URL, "/member/", the session value GagaApplication.ZK, then the
		// member name.
		String url = Common.GAGAURL + "/member/" + GagaApplication.ZK + "/" + peoplename;

		connection.startConnection(null, url, "GET");
		// Clearing focus from the numeric fields and hiding the keyboard keeps the soft keyboard
		// from popping up over the freshly opened screen.
		weight.clearFocus();
		stature.clearFocus();
		hideKeyboard();
	}

	private void initView() {
		username = (EditText) findViewById(R.id.username);
		usergender = (EditText) findViewById(R.id.usergender);
		usercountrty = (EditText) findViewById(R.id.usercountrty);
		language = (EditText) findViewById(R.id.language);
		oppositesex = (EditText) findViewById(R.id.oppositesex);
		stature = (EditText) findViewById(R.id.stature);
		weight = (EditText) findViewById(R.id.weight);
		address = (EditText) findViewById(R.id.address);
		birthday = (TextView) findViewById(R.id.birthday);
		message = (TextView) findViewById(R.id.message);
		title = (TextView) findViewById(R.id.title);
		show_message = (LinearLayout) findViewById(R.id.show_message);
		save_btn = (Button) findViewById(R.id.save_btn);
		back_btn = (ImageView) findViewById(R.id.back);

		// Defaults before the mode split: save button and message area hidden, gender never
		// editable in either mode.
		save_btn.setVisibility(View.GONE);
		show_message.setVisibility(View.GONE);
		usergender.setFocusableInTouchMode(false);
		usergender.setFocusable(false);
		// Own profile: save is shown, name and email are locked, and country, orientation and
		// language open pick-lists on click, while stature, weight and birthday keep their default
		// behaviour.
		if (type.equals("me")) {
			save_btn.setVisibility(View.VISIBLE);
			show_message.setVisibility(View.GONE);
			usercountrty.setOnClickListener(this);
			oppositesex.setOnClickListener(this);
			language.setOnClickListener(this);
			username.setFocusable(false);
			username.setFocusableInTouchMode(false);
			address.setFocusableInTouchMode(false);
			address.setFocusable(false);
			save_btn.setOnClickListener(this);
		} else {
			save_btn.setVisibility(View.GONE);
			show_message.setVisibility(View.GONE);
			username.setFocusable(false);
			username.setFocusableInTouchMode(false);
			usergender.setFocusableInTouchMode(false);
			usergender.setFocusable(false);
			usercountrty.setFocusableInTouchMode(false);
			usercountrty.setFocusable(false);
			language.setFocusableInTouchMode(false);
			language.setFocusable(false);
			oppositesex.setFocusableInTouchMode(false);
			oppositesex.setFocusable(false);
			weight.setFocusableInTouchMode(false);
			weight.setFocusable(false);
			language.setFocusableInTouchMode(false);
			language.setFocusable(false);
			stature.setFocusableInTouchMode(false);
			stature.setFocusable(false);
			birthday.setClickable(false);
			address.setFocusableInTouchMode(false);
			address.setFocusable(false);
			hideKeyboard();
		}
		back_btn.setOnClickListener(this);
	}

	@Override
	public void onClick(View arg0) {
		switch (arg0.getId()) {
		case R.id.birthday:
			SelectBirthday.setIsBirthday(R.id.birthday);
			selectBirthday = new SelectBirthday(this);
			selectBirthday.showAtLocation(birthday, Gravity.CENTER, 20, 20);
			break;
		case R.id.back:
			finish();
			break;
		case R.id.usercountrty:
			AlertCountrySetting();
			break;
		case R.id.language:
			AlertLanguageSetting();
			break;
		case R.id.oppositesex:
			AlertSexOrientationSetting();
			break;
		case R.id.save_btn:
			 
			// Both fields must be digits only; "[0-9]*" also accepts an empty field, and any other
			// text makes the tap do nothing without a message.
			if(weight.getText().toString().matches("[0-9]*") && stature.getText().toString().matches("[0-9]*")){
				//身高与体重都是数字
				Handler mHandler = new Handler();
				// This resolves to the nested class below, which shadows the top-level
				// PeopleNetWork of the same package.
				PeopleNetWork pn = new PeopleNetWork(this, mHandler);
				pn.submitServer();
			}
			
			
			break;
		}
	}

	@Override
	public void getResult(int code, String result) {
		Util.CloseWaiting();
		if (code == 1) {

			try {
				JSONObject j = new JSONObject(result);
				username.setText(j.getString("UserName"));
				// Gender 0 shows the girl string; every other value, not only 1, shows the boy
				// string.
				int gender = j.getInt("Gender");
				String genderval;

				if (gender == 0) {
					genderval = getString(R.string.girl);
				} else {
					genderval = getString(R.string.boy);
				}

				usergender.setText(genderval);
				usercountrty.setText(j.getString("Country"));
				String langval = j.getString("Language");

				// The raw code is kept for saving, while langval is turned into a display name
				// below; a code not in the chain, for example "fr-fr", is shown as is.
				lanuageval = j.getString("Language");
				if (langval.equalsIgnoreCase("zh-cn")) {
					langval = "简体中文";
				} else if (langval.equalsIgnoreCase("zh-cn")) {
					langval = "简体中文";
				} else if (langval.equalsIgnoreCase("zh-tw")) {
					langval = "繁體中文";
				} else if (langval.equalsIgnoreCase("en-us")) {
					langval = "English";
				} else if (langval.equalsIgnoreCase("ko-kr")) {
					langval = "한국어";
				} else if (langval.equalsIgnoreCase("ja-jp")) {
					langval = "日本語";
				} else if (langval.equalsIgnoreCase("es-es")) {
					langval = "Español";
				} else if (langval.equalsIgnoreCase("de-de")) {
					langval = "Deutsch";
				} else if (langval.equalsIgnoreCase("ru-ru")) {
					langval = "Pусский";
				}

				language.setText(langval);
				// Orientation 0, 1 and 2 map to the different, same and double string resources;
				// any other number leaves the field empty.
				int sitesex = j.getInt("SexualOrientation");
				String sitesexval = "";
				if (sitesex == 0)
					sitesexval = getString(R.string.different_sex);
				else if (sitesex == 1)
					sitesexval = getString(R.string.same_sex);
				else if (sitesex == 2)
					sitesexval = getString(R.string.double_sex);
				oppositesex.setText(sitesexval);
				stature.setText(j.getString("Stature"));
				weight.setText(j.getString("Weight"));
				address.setText(j.getString("Email"));
				birthday.setText(j.getString("Birthday"));
				title.setText(j.getString("UserName"));

			} catch (JSONException e) {
				// On a missing key or a wrong type the fields already filled keep their values and
				// the rest stay as they were.
				L.e(TAG, e);
			}
			hideKeyboard();
		}
	}

	/**
	 * Only acts when some view in the window has focus, because the keyboard is hidden through
	 * that view's window token.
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
	 * Sends the edited profile and reacts to the server's answer; because it is an inner class it
	 * reads the activity's views and lanuageval directly.
	 */
	private class PeopleNetWork implements INetWork {
		private Context mContext;
		private Handler mHandler;

		public PeopleNetWork(Context mContext, Handler mHandler) {
			this.mContext = mContext;
			this.mHandler = mHandler;
		}

		public void submitServer() {
			String updateurl = Common.GAGAURL + "/member/" + GagaApplication.ZK;

			JSONObject obj = new JSONObject();
			String sex_opposite = oppositesex.getText().toString();

			try {
				// Turns the displayed orientation back into the code getResult decoded; text
				// matching none of the three strings, such as an empty field, is sent unchanged.
				if (sex_opposite.equals(getString(R.string.different_sex)))
					sex_opposite = "0";
				else if (sex_opposite.equals(getString(R.string.same_sex)))
					sex_opposite = "1";
				else if (sex_opposite.equals(getString(R.string.double_sex)))
					sex_opposite = "2";

				String langval;
				// Prefers the stored code; for example, after picking the second language entry
				// lanuageval is "zh-tw" and that is sent rather than the display name.
				if (lanuageval.equals("")) {
					langval = language.getText().toString();
				} else {
					langval = lanuageval;
				}

				obj.put("Country", usercountrty.getText().toString());
				obj.put("Birthday", birthday.getText().toString());
				obj.put("Language", langval);
				obj.put("Stature", stature.getText().toString());
				obj.put("Weight", weight.getText().toString());
				// InCome and Appearance are not shown on this screen and always go out as "0".
				obj.put("InCome", "0");
				obj.put("Appearance", "0");
				obj.put("SexualOrientation", sex_opposite);
			} catch (JSONException e) {

				e.printStackTrace();
			}

			Handler mhandler = new Handler();
			NetWork mWork = new NetWork(PeopleInfomationActivity.this, mhandler,
					this);
			// Update endpoint is the member URL without a name, so it always targets the logged-in
			// account identified by ZK.
			mWork.startConnection(obj, updateurl, "POST");
		}

		@Override
		public void getResult(int code, String result) {

			// Code 1 shows the success alert and closes the profile screen; any other code shows
			// the failure alert and leaves the edits in place.
			if (1 == code) {
				Util.ShowAlert(mContext,
						getString(R.string.update_success));
				finish();
			} else {
				Util.ShowAlert(mContext,
						getString(R.string.update_fail));
			}

		}
	}

	private void AlertCountrySetting() {
		AlertDialog.Builder alertBuilder = new AlertDialog.Builder(this);
		alertBuilder.setItems(R.array.continents,
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Row 0 of the continents list only closes the dialog; rows 1 to 5 open
						// the country list of one continent.
						if (which == 0) {
							dialog.dismiss();
						} else {
							// Indexed by which - 1, for example row 3 gives item[2],
							// R.array.America, so the order must match the continents array from
							// row 1 on.
							final int[] item = { R.array.Asia,
									R.array.Africa, R.array.America,
									R.array.oceania, R.array.Europe };
							AlertCountrySetting(item[which - 1]);
						}

					}
				});
		AlertDialog alertDialog = alertBuilder.create();
		alertDialog.show();
	}

	private void AlertCountrySetting(final int item) {
		AlertDialog.Builder alertBuilderitem = new AlertDialog.Builder(this);

		alertBuilderitem.setItems(item,
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {

						Resources res = PeopleInfomationActivity.this
								.getResources();
						// The same array resource that filled the list, so which indexes the name
						// the user tapped.
						String languages[] = res.getStringArray(item);
						usercountrty.setText(languages[which]);
					}
				});
		AlertDialog alertDialog = alertBuilderitem.create();
		alertDialog.show();

	}

	private void AlertLanguageSetting() {
		AlertDialog.Builder alertBuilder = new AlertDialog.Builder(this);
		alertBuilder.setItems(R.array.language,
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						String languages[] = getResources().getStringArray(
								R.array.language);
						// Row 0 changes nothing; row n shows languages[n] and stores
						// old_language[n - 1], for example row 3 stores "en-us".
						if (which == 0) {

						} else {
							String old_language[] = { "zh-cn", "zh-tw",
									"en-us", "ko-kr", "ru-ru", "ja-jp" };
							language.setText(languages[which]);
							lanuageval = old_language[which - 1];

						}

					}
				});
		AlertDialog alertDialog = alertBuilder.create();
		alertDialog.show();
	}

	
	/**
	 * Stores only the display text; submitServer turns it back into 0, 1 or 2 by comparing it with
	 * the string resources.
	 */
	private void AlertSexOrientationSetting(){
		AlertDialog.Builder alertSexOrientation=new AlertDialog.Builder(this);
		alertSexOrientation.setItems(R.array.sex_orientation, new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				
				String sexs[] = getResources().getStringArray(
								R.array.sex_orientation);
				oppositesex.setText(sexs[which]+"");
			}
		});
		AlertDialog alertDialog=alertSexOrientation.create();
		alertDialog.show();
	}
}
