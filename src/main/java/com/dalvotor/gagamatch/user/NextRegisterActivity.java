/*
 * Second registration step. It gathers a birthday, a country and an optional cropped photo into
 * one JSON object, which starts with the email, name, password and gender of the user kept by
 * GagaApplication. Submit and skip both post that object to the member endpoint and, on success,
 * log in with the same credentials. A photo goes through a camera or gallery result (codes 101 and
 * 102), then a crop (code 103), and ends up as a Base64 "head" field. The JSON object is shared by
 * the click handler, the country dialogs and the activity results.
 */
package com.dalvotor.gagamatch.user;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.util.Base64;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.dalvotor.gagamatch.R;

import com.umeng.analytics.MobclickAgent;
import com.dalvotor.gagamatch.me.PhotoAlterDialog;
import com.dalvotor.sys.GagaApplication;
import com.dalvotor.sys.L;
import com.dalvotor.sys.common.Common;
import com.dalvotor.sys.common.StringUtil;
import com.dalvotor.sys.common.Util;
import com.dalvotor.sys.net.INetWork;
import com.dalvotor.sys.net.NetWork;
import com.dalvotor.sys.view.dateselector.SelectBirthday;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class NextRegisterActivity extends Activity implements OnClickListener{

	private TextView birthday;
	private TextView country;
	Button submit;
	private ImageView user_photo;
	TextView tv_jump;
	ImageView bt_back;
	SelectBirthday selectBirthday;
	LinearLayout ly_addphoto;
	/**
	 * Accumulates the request body. The country dialog writes "country", getImagedata writes
	 * "head", and onClick writes "birthday".
	 */
	JSONObject datas = new JSONObject();;
	Handler handler = new Handler();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		GagaApplication.getInstance().addActivity(this);
		setContentView(R.layout.next_register);
		initview();
		String tmpePath = getExternalCacheDir().getPath() + "/tmp.png";
		File file = new File(tmpePath);
		// deleteOnExit only schedules deletion for when the VM ends; the camera's temporary file
		// is not removed now.
		file.deleteOnExit();
		try {
			datas.put("email", GagaApplication.getUser_2().getEmail());
			datas.put("name", GagaApplication.getUser_2().getUserName());
			datas.put("password", GagaApplication.getUser_2().getUserPasswd());
			datas.put("gender", GagaApplication.getUser_2().getGender() + "");
		} catch (JSONException e) {
			L.e("NextRegisterActivity", e);
		}

	}

	void initview() {
		user_photo = (ImageView) findViewById(R.id.user_photo);
		user_photo.setVisibility(View.GONE);
		birthday = (TextView) findViewById(R.id.birthday);
		country = (TextView) findViewById(R.id.country);
		submit = (Button) findViewById(R.id.submit);
		ly_addphoto = (LinearLayout) findViewById(R.id.ly_addphoto);
		ly_addphoto.setVisibility(View.VISIBLE);
		bt_back = (ImageView) findViewById(R.id.back);
		tv_jump = (TextView) findViewById(R.id.tv_jump);
		bt_back.setOnClickListener(this);
		tv_jump.setOnClickListener(this);
		ly_addphoto.setOnClickListener(this);
		birthday.setOnClickListener(this);
		ly_addphoto.setOnClickListener(this);
		birthday.setOnClickListener(this);
		country.setOnClickListener(this);
		user_photo.setOnClickListener(this);
		submit.setOnClickListener(this);
		submit.setClickable(true);
		tv_jump.setClickable(true);
		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.back:
				finish();
				break;
			// Skip and submit take the same path; both post whatever has been filled in so far.
			case R.id.submit:
			case R.id.tv_jump:
				Util.ShowWaiting(NextRegisterActivity.this);
				// Both buttons stay disabled while the request runs. The under-18 branch and a
				// failed request re-enable them here.
				submit.setClickable(false);
				tv_jump.setClickable(false);
				String url = Common.GAGAURL
						+ "/member";
				try {
					if (StringUtil.isNotBlank(birthday.getText().toString())) {
						String birthdaystr = Util.getLocalDataTime(birthday
								.getText().toString());

						SimpleDateFormat formatter = new SimpleDateFormat(
								"yyyy/MM/dd HH:mm:ss");
						SimpleDateFormat sdf = new SimpleDateFormat(
								"yyyy-MM-dd ");
						Date curDate = new Date(System.currentTimeMillis());// 获取当前时间

						// Both dates are turned into yyyyMMdd integers, so a difference of 180000
						// equals 18 years. A birthday exactly 18 years back gives 180000 and
						// passes, while one a day later gives less and is rejected.
						int currenttime = Integer.parseInt(formatter
								.format(curDate).substring(0, 10)
								.replaceAll("/", "").replaceAll(" ", ""));
						// parse returns null for text it cannot read. Formatting null then throws,
						// and the outer catch swallows that, so the request is still sent without
						// a birthday.
						Date dateselect = parse(birthdaystr, "yyyy-MM-dd");
						int selecttime = Integer.parseInt(sdf.format(dateselect)
								.substring(0, 10).replaceAll("-", "")
								.replaceAll(" ", ""));

						// 如果注册小于18岁则提示并停止提交
						if ((currenttime - selecttime) < 180000) {
							Util.ShowAlert(
									NextRegisterActivity.this,
									getResources().getString(
											R.string.birth_must), 0);
							Util.CloseWaiting();
							tv_jump.setClickable(true);
							submit.setClickable(true);
							return;
						}
						datas.put("birthday", birthdaystr);

					} else {
						// With no birthday chosen, the date 18 years before today is sent. Month
						// is incremented because Calendar months start at zero, and the parts are
						// not zero-padded.
						Calendar calendar = Calendar.getInstance();
						datas.put("birthday", (calendar.get(Calendar.YEAR) - 18)
								+ "-" + (calendar.get(Calendar.MONTH) + 1) + "-"
								+ calendar.get(Calendar.DAY_OF_MONTH));
					}
					// The server always receives "head" and "country", as empty strings when the
					// user picked neither.
					if (!datas.has("head")) {
						datas.put("head", "");
					}
					if (!datas.has("country")) {
						datas.put("country", "");
					}
				} catch (Exception e) {
				}
				NetWork connection = new NetWork(this, handler,
						new INetWork() {
							@Override
							public void getResult(int id, String value) {
								Util.CloseWaiting();
								switch (id) {
									// Only result id 1 counts as success and starts the login.
									// Every other id re-enables both buttons so the user can
									// retry.
									case 1:
										LoginNetWork loginNetWork = new LoginNetWork(
												NextRegisterActivity.this,
												handler, 1, true);
										loginNetWork.startLogin(
												GagaApplication.getUser_2().getUserName(),
												GagaApplication.getUser_2().getUserPasswd());
										break;
									default:
										submit.setClickable(true);
										tv_jump.setClickable(true);
										break;
								}
							}
						});

				connection.startConnection(datas, url, "POST");
				break;
			case R.id.ly_addphoto:
				// There is no break here, so tapping the add-photo area swaps in the photo view
				// and then falls through to open the same photo dialog.
				ly_addphoto.setVisibility(View.GONE);
				user_photo.setVisibility(View.VISIBLE);
			case R.id.user_photo:
				PhotoAlterDialog alterDialog = new PhotoAlterDialog(NextRegisterActivity.this, R.style.dialogstyle, true);
				// The crop is requested square, at 200 by 200 pixels, matching the values used in
				// onActivityResult.
				alterDialog.setAspectX(1);
				alterDialog.setAspectY(1);
				alterDialog.setOutputX(200);
				alterDialog.setOutputY(200);
				alterDialog.show();
				break;
			case R.id.country:
				AlertCountrySetting();
				break;
			case R.id.birthday:
				// The birthday selector is created once and reused, and is anchored at the centre
				// over the photo view.
				if (selectBirthday == null) {
					SelectBirthday.setIsBirthday(R.id.birthday);
					selectBirthday = new SelectBirthday(this);
				}
				selectBirthday.showAtLocation((View) NextRegisterActivity.this
						.findViewById(R.id.user_photo), Gravity.CENTER, 0, 0);
				break;
		}
	};

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// -1 is Activity.RESULT_OK. Code 101 means the camera wrote tmp.png, 102 is a gallery pick
		// whose file path is read from MediaStore, and 103 is the finished crop.
		if (requestCode == 101 && resultCode == -1 ) {
			String tmpPath = getExternalCacheDir().getPath() + "/tmp.png";
			Util.cropPhoto(null, NextRegisterActivity.this,  Uri.fromFile(new File(tmpPath)), 1, 1, 200, 200);
			
		} else if (requestCode == 102 && resultCode == -1 && null != data) {
			
			Uri selectedImage = data.getData();
			String[] filePathColumn = { MediaStore.Images.Media.DATA };

			Cursor cursor = getContentResolver().query(selectedImage,
					filePathColumn, null, null, null);
			cursor.moveToFirst();
			int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
			String picturePath = cursor.getString(columnIndex);
			cursor.close();
			Util.cropPhoto(null, NextRegisterActivity.this, Uri.fromFile(new File(picturePath)), 1, 1, 200, 200);
		
		}else if(requestCode == 103 && resultCode == -1){
			getImagedata();
		}

	};
	
	private void AlertCountrySetting() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setItems(R.array.continents, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// Row 0 only closes the dialog; rows 1 to 5 open the country list at the same
					// position minus one in this array.
					if(which==0){
						dialog.dismiss();
					}else{
						int[] arrays = {R.array.Asia,R.array.Africa,R.array.America,R.array.oceania,R.array.Europe}; 
						AlertCountrySetting(arrays[which-1]);
					}
				}
		});
		AlertDialog alertDialog = builder.create();
		alertDialog.show();
	}

	private void AlertCountrySetting(final int item) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setItems(item, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				Resources res = getResources();
				// The chosen name is both shown and stored, so a later pick replaces the earlier
				// one.
				String[] languages = res.getStringArray(item);
				country.setText(languages[which]);
				try {
					datas.put("country", languages[which]);
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}
		});
		AlertDialog alertDialog = builder.create();
		alertDialog.show();
	}

	public Date parse(String strDate, String pattern) {
		SimpleDateFormat df = new SimpleDateFormat(pattern);
		try {
			return df.parse(strDate);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
	
	 public void getImagedata() {
			String tmpPath = getExternalCacheDir().getPath() + "/crop.png";
			// Without network the cropped photo is ignored, and "head" keeps its earlier value.
			if (!Util.isNetworkAvailable(NextRegisterActivity.this)) {

			} else {
				BitmapFactory.Options opts = new BitmapFactory.Options();
				// The preview is decoded at a quarter of the width and height. The uploaded bytes
				// come separately from Util.CompressBitmapNew on the same file.
				opts.inSampleSize = 4;

				Bitmap bitmap = BitmapFactory.decodeFile(tmpPath, opts);
				user_photo.setImageBitmap(bitmap);
				byte[] b = Util.CompressBitmapNew(tmpPath, 1, 90);
				
				
				// Base64.DEFAULT inserts line breaks into the encoded text that goes into "head".
				String result = Base64.encodeToString(b, Base64.DEFAULT);
			
				try {
					datas.put("head", result);
				} catch (JSONException e) {
					e.printStackTrace();
				}
		    	// 切换语言
				Util.ChangeLanguage(NextRegisterActivity.this, Util.getLanguage(this));
			
			}
		
	 }
	 
	 				
	 				
		@Override
		public void onResume() {
			super.onResume();
			// Analytics session tracking needs onResume and onPause to be reported in pairs.
			MobclickAgent.onResume(this);
		}

		@Override
		public void onPause() {
			super.onPause();
			MobclickAgent.onPause(this);
		}		
				

}
