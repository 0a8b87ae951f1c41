/*
 * Shows the signed-in user's profile, lets the user edit it, and sends the changes to the server.
 * initView wires the widgets, the click handlers and the numeric validators. The User from
 * GagaApplication.getUser_2() is then loaded into the fields by initData. Country, language,
 * orientation and birthday are chosen in bottom popups, while stature and weight are typed. Saving
 * runs PeopleNetWork, which copies the edits into the shared user object before a POST and
 * publishes it on success. The portrait path is PhotoAlterDialog, then onActivityResult (crop),
 * then getImagedata, then updateHeadPic, which sends the cropped image as Base64 with a PUT.
 */
package com.dalvotor.gagamatch.me;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Base64;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.dalvotor.gagamatch.R;

import com.umeng.analytics.MobclickAgent;
import com.dalvotor.gagamatch.user.User;
import com.dalvotor.sys.GagaApplication;
import com.dalvotor.sys.L;
import com.dalvotor.sys.common.CallBack;
import com.dalvotor.sys.common.Common;
import com.dalvotor.sys.common.StringUtil;
import com.dalvotor.sys.common.Util;
import com.dalvotor.sys.imageloader.ImageLoader;
import com.dalvotor.sys.net.INetWork;
import com.dalvotor.sys.net.NetWork;
import com.dalvotor.sys.view.BaseActivity;
import com.dalvotor.sys.view.RoundImageView;
import com.dalvotor.sys.view.dateselector.SelectBirthday;
import com.dalvotor.sys.view.dateselector.SelectBottomDialog;
import com.dalvotor.sys.view.dateselector.SelectBottomSex;
import com.dalvotor.sys.view.dateselector.SelectCountry;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 修改用户信息
 */
@SuppressLint("NewApi") 
public class UserinfoActivity extends BaseActivity implements View.OnClickListener,CallBack {

	private String TAG = "UserInfomationActivity";
	private RoundImageView my_portrait;//头像
	private TextView usergender; //性别
	private TextView usercountrty;
	private TextView language;
	private TextView oppositesex;
	private TextView tv_usergender;
	private TextView tv_usercountrty;
	private TextView tv_language;
	private TextView tv_oppositesex;
	private TextView tv_stature;
	private TextView tv_weight;
	private TextView tv_address;
	private TextView tv_birthday;
	private TextView birthday;
	private TextView username;
	private EditText stature;
	private EditText weight;
	private EditText address;	
	/**
	 * Language code sent on save. It is seeded with the user's stored code and replaced by
	 * callback(). When empty, submitServer falls back to the language view's display text.
	 */
	private String lanuageval="";
	/**
	 * Loaded in onCreate before initData, which dereferences it. submitServer writes the edits
	 * into it before the server replies, and it is republished to GagaApplication only on success.
	 */
	private User user; //当前用户信息
	private ImageView left_btn; //左边按钮
	private TextView title;
	private String peoplename;
	private ImageView right_btn;
	/**
	 * The four pickers are created lazily on their first click and reused afterwards, so earlier
	 * selections stay in the same popup instance.
	 */
	SelectBirthday selectBirthday;
	SelectBottomSex selectBottomSex;
	SelectBottomDialog selectBottomDialog;
	private SelectCountry selectCountry;
	private Button save_btn;
	/**
	 * Main-thread handler handed to NetWork for the portrait upload.
	 */
	Handler mHandler =new Handler();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//将当前的activity加入到list列表中，便于管理
		GagaApplication.getInstance().addActivity(this);
		setContentView(R.layout.user_infomation_activity);
		
		peoplename = getIntent().getStringExtra("peoplename");
		initView();//初始化组件信息
		// Must come after initView and before initData, because initData reads both the widgets
		// and this user.
		user = GagaApplication.getUser_2();
		initData();//初始化数据
		
		// Clears focus from the two editable numeric fields and then hides the keyboard, so the
		// screen opens without the soft keyboard raised.
		weight.clearFocus();
		stature.clearFocus();
		hideKeyboard();//隐藏输入键盘
	}

	/**
	 * 初始化组件信息
	 */
	private void initView() {
		my_portrait =(RoundImageView)findViewById(R.id. my_portrait);
		usergender =(TextView) findViewById(R.id.usergender);
		usercountrty =(TextView) findViewById(R.id.usercountrty);
		language =(TextView) findViewById(R.id.language); //语言
		oppositesex =(TextView) findViewById(R.id.oppositesex); //性取向
		stature =(EditText) findViewById(R.id.stature); //身高
		weight =(EditText) findViewById(R.id.weight);//体重
		address =(EditText) findViewById(R.id.address);//邮箱
		birthday =(TextView) findViewById(R.id.birthday);//生日
		username =(TextView) findViewById(R.id.username);//昵称
		tv_usergender =(TextView) findViewById(R.id.tv_usergender);
		tv_usercountrty =(TextView) findViewById(R.id.tv_usercountrty);
		tv_language =(TextView) findViewById(R.id.tv_language);
		tv_oppositesex =(TextView) findViewById(R.id.tv_oppositesex);
		tv_stature =(TextView) findViewById(R.id.tv_stature);
		tv_weight =(TextView) findViewById(R.id.tv_weight);
		tv_address =(TextView) findViewById(R.id.tv_address);
		tv_birthday =(TextView) findViewById(R.id.tv_birthday);
		title =(TextView) findViewById(R.id.title);
		save_btn =(Button) findViewById(R.id.save_btn);		
		left_btn =(ImageView) findViewById(R.id.left_btn);
		right_btn =(ImageView) findViewById(R.id.right_btn);
		
		right_btn.setVisibility(View.GONE);
		usergender.setFocusableInTouchMode(false);//设置不可编辑
		usergender.setFocusable(false);//设置不可编辑
		tv_usergender.setText(getResources().getString(R.string.gender)+":");
		tv_usercountrty.setText(getResources().getString(R.string.country)+":");
		tv_language.setText(getResources().getString(R.string.language)+":");
		tv_oppositesex.setText(getResources().getString(R.string.sex_orientation)+":");
		tv_stature.setText(getResources().getString(R.string.stature)+"(cm):");
		tv_weight.setText(getResources().getString(R.string.weight)+"(kg):");
		tv_address.setText(getResources().getString(R.string.email)+":");
		tv_birthday .setText(getResources().getString(R.string.birthday)+":");
		my_portrait.setOnClickListener(this);

		save_btn.setVisibility(View.VISIBLE);
		birthday.setOnClickListener(this);
		usercountrty.setOnClickListener(this);
		oppositesex.setOnClickListener(this);
		language.setOnClickListener(this);
		// The email is shown but made read-only, and it is not part of the saved payload.
		address.setFocusableInTouchMode(false);//设置不可编辑
		address.setFocusable(false);//设置不可编辑
		save_btn.setOnClickListener(this);//保存资料
		left_btn.setOnClickListener(this);//触发返回事件
		
		//身高
		stature.addTextChangedListener(new TextWatcher() {
            @Override  
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {  
            }  
            @Override  
            public void onTextChanged(CharSequence s, int start, int before, int count) { 
            	// "[0-9]*" also matches the empty string, so clearing the field is allowed. Any
            	// other character, such as '-' or '.', wipes the field and shows the notice. The
            	// setText("") re-enters this method with empty text, which passes both checks, so
            	// the handler does not loop.
            	if(!s.toString().matches("[0-9]*")){
            		stature.setText("");
            		Util.ShowAlert(UserinfoActivity.this, R.string.stature_notice);
            		 return;  
            	}
            	
            	// Range check on the parsed digits. For example, typing "275" exceeds 270 and
            	// clears the field, while "27" is kept.
            	if(!StringUtil.isBlank(s.toString()) && 
            			(Integer.parseInt(s.toString())>270 || Integer.parseInt(s.toString())<0)){
            		stature.setText("");
            		Util.ShowAlert(UserinfoActivity.this, R.string.stature_notice);
            		return;
            	}
            }  
            @Override  
            public void afterTextChanged(Editable editable) {  
            }
		});
		//体重
		weight.addTextChangedListener(new TextWatcher() {
            @Override  
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {  
            }  
            @Override  
            public void onTextChanged(CharSequence s, int start, int before, int count) { 
            	
            	// Same digit-only rule as stature, with its own notice string.
            	if(!s.toString().matches("[0-9]*")){
            		weight.setText("");
            		Util.ShowAlert(UserinfoActivity.this, R.string.weight_notice);
            		return;
            	}
            	// Weight uses the same 0..270 bound as stature, here in kg.
            	if(!StringUtil.isBlank(s.toString()) && 
            			(Integer.parseInt(s.toString())>270 || Integer.parseInt(s.toString())<0)){
            		weight.setText("");
            		Util.ShowAlert(UserinfoActivity.this, R.string.weight_notice);
            		return;
            	}
            }  
            @Override  
            public void afterTextChanged(Editable editable) {  
            }  
		});
		
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Reapplies the language stored by Util before any result is handled.
		Util.ChangeLanguage(this, Util.getLanguage(this));
		super.onActivityResult(requestCode, resultCode, data);
        // Request 101 means the photo is at tmp.png in the external cache. inSampleSize 4 quarters
        // each dimension, so a 4000x3000 image decodes to 1000x750. It is then rotated by its
        // stored degree, written back over tmp.png, and sent to a 1:1 crop of 200x200.
        if (requestCode ==101 && resultCode == RESULT_OK) {
        	String tmpPath = getExternalCacheDir().getPath() + "/tmp.png"; 
        	BitmapFactory.Options options = new BitmapFactory.Options();
        	
            options.inSampleSize = 4;
            Bitmap bitmap = BitmapFactory.decodeFile(tmpPath, options);//获取调整图片大小的bitmap
            
			
			////////////转向更正
			int degree = Util.readPictureDegree(tmpPath);
			bitmap=Util.rotaingImageView(degree, bitmap);
			Util.bitmapSaveSdcard(tmpPath, bitmap);
			//////end 转向更正			
			
			Util.cropPhoto(null, this, Uri.fromFile(new File(tmpPath)),1,1,200,200);
        }else if(requestCode==102 && resultCode == RESULT_OK){
			// Request 102 crops the returned Uri directly. If no data Intent comes back, nothing
			// happens.
			if (data != null) {
				Uri uri = data.getData();
				Util.cropPhoto(null, this, uri,1,1,200,200);
			}			
        }else if(requestCode==103 && resultCode == RESULT_OK){
            // Request 103 is the crop result, read from crop.png by getImagedata.
            getImagedata();//裁剪后返回数据处理
        }   
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.my_portrait: //头像修改
			// The dialog gets the same 1:1 aspect and 200x200 output that onActivityResult passes
			// to cropPhoto.
			PhotoAlterDialog alterDialog = new PhotoAlterDialog(this, R.style.dialogstyle,true);
			alterDialog.setAspectX(1);
			alterDialog.setAspectY(1);
			alterDialog.setOutputX(200);
			alterDialog.setOutputY(200);
			alterDialog.show();
			
			break;
			
		case R.id.left_btn: //返回处理
			Intent intent = new Intent();
			// Returns result code 104 with an empty Intent to the caller before closing.
			setResult(104,intent);
			finish();
			break;

		case R.id.usercountrty: //国家的修改
			hideKeyboard();//隐藏键盘
			//国家
			if (selectCountry==null){
				selectCountry =new SelectCountry(this, usercountrty);
			}
			// The popup is shown at the bottom, relative to whatever view currently has focus.
			selectCountry.showAtLocation(this.getCurrentFocus(), Gravity.BOTTOM, 0, 0);
			break;
			
		case R.id.language: //语言
			hideKeyboard();//隐藏虚拟键盘
			// 语言
			if (selectBottomDialog == null) {
				selectBottomDialog = new SelectBottomDialog(this, language,getResources().getStringArray(R.array.language));
			}
			selectBottomDialog.showAtLocation(this.getCurrentFocus(),Gravity.BOTTOM, 0, 0);
			break;
			
		case R.id.birthday: //生日
			hideKeyboard();//隐藏虚拟键盘
			// 弹出选择生日的dialog
			if (selectBirthday == null) {
				selectBirthday = new SelectBirthday(this);
			}
			// A static flag on SelectBirthday is set to the birthday view's id before each show.
			SelectBirthday.setIsBirthday(R.id.birthday);
			selectBirthday.showAtLocation(birthday, Gravity.BOTTOM, 0, 0);
			break;
			
			
		case R.id.oppositesex: //性取向
			//性取向
			if (selectBottomSex == null) {
				selectBottomSex = new SelectBottomSex(UserinfoActivity.this, oppositesex, 
						getResources().getStringArray(R.array.sex_orientation));//获取性取向 数组
			}
			selectBottomSex.showAtLocation(this.getCurrentFocus(), Gravity.BOTTOM, 0, 0);
			break;
			
		case R.id.save_btn:
			// 保存资料
			if(weight.getText().toString().matches("[0-9]*") 
        			&& stature.getText().toString().matches("[0-9]*")){
					PeopleNetWork NetWork = new PeopleNetWork(this, mHandler);
					NetWork.submitServer();
			}
	        
			break;
		}
	}
	private void initData() {
		username.setText(user.getUserName());
		
		// Gender 0 shows the girl label, and any other value shows the boy label.
		int gender = user.getGender();
		String genderval ;
		if (gender ==0){
			genderval =getString(R.string.girl);
		}else{
			genderval =getString(R.string.boy);
		}
		usergender.setText(genderval);

		usercountrty.setText(user.getCountry());
		
		String[] languages =getResources().getStringArray(R.array.languageval);
		
		// The stored code is matched case-insensitively against fixed codes and replaced by the
		// display name at that index of R.array.languageval. For example, "en-us" becomes
		// languages[3]. A code that matches nothing is shown as is.
		String langval =user.getLanguage();
		// Keeps the raw code, so saving without touching the language sends the code rather than
		// the display name.
		lanuageval =user.getLanguage();
		if (langval.equalsIgnoreCase("zh-cn")){
			langval=languages[0];
		}else if (langval.equalsIgnoreCase("zh-cn")){
			langval=languages[1];
		}else if (langval.equalsIgnoreCase("zh-tw")){
			langval=languages[2];
		}else if (langval.equalsIgnoreCase("en-us")){
			langval=languages[3];
		}else if (langval.equalsIgnoreCase("ko-kr")){
			langval=languages[4];
		}else if (langval.equalsIgnoreCase("ja-jp")){
			langval=languages[5];
		}else if (langval.equalsIgnoreCase("es-es")){
			langval=languages[6];
		}else if (langval.equalsIgnoreCase("de-de")){
			langval=languages[7];
		}else if (langval.equalsIgnoreCase("ru-ru")){
			langval=languages[8];
		}
		language.setText(langval);
		
		int sitesex =user.getSexualOrientation();
		String sitesexval ="";
		// Orientation 0, 1 and 2 map to the three labels. Any other value leaves the view blank.
		if (sitesex ==0){
			sitesexval =getString(R.string.different_sex);
		}else if (sitesex ==1){
			sitesexval =getString(R.string.same_sex);
		}else if (sitesex ==2){
			sitesexval =getString(R.string.double_sex);
		}
		
		// Uses the cache-free load so a newly uploaded portrait is not masked by an older cached
		// image.
		ImageLoader.getImageLoader(this).displayWithoutCache(my_portrait, GagaApplication.getUser_2().getHeaderUrl());
		oppositesex.setText(sitesexval);
		// Appending "" turns the ints into text. A stored 0 shows as "0", which passes the digit
		// validators.
		stature.setText(user.getStature()+"");
		weight.setText(user.getWeight()+"");
		address.setText(user.getEmail());
		// Keeps the text before the first space and turns slashes into dashes. For example,
		// "yyyy/M/d H:mm:ss" becomes "yyyy-M-d".
		birthday.setText(user.getBirthday().split(" ")[0].replace("/", "-"));
		title.setText(getResources().getString(R.string.edit_info));

	}
	
	public void hideKeyboard() {
		InputMethodManager imm = (InputMethodManager) this.getSystemService(UserinfoActivity.this.INPUT_METHOD_SERVICE);
		// Hides the keyboard through the focused view's window token. If nothing has focus, the
		// call is skipped.
		View view = this.getWindow().getCurrentFocus();
		if (view != null) {
			IBinder binder = view.getWindowToken();

			imm.hideSoftInputFromWindow(binder,
					InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}
	private void updateHeadPic(JSONObject object,Handler mHandler) {
		// The portrait endpoint is the member URL with "/1" appended, and it is called with PUT.
		String url = Common.GAGAURL + "/member/" + GagaApplication.getZK() + "/1";
		new NetWork(UserinfoActivity.this, mHandler, new INetWork() {
			@Override
			public void getResult(int code, String result) {
				// Code 1 counts as success. HeadUrl is copied into the user only when the response
				// text contains it. A JSON parse error is logged, but the success alert is still
				// shown.
				if (code == 1) {
					try
					{
						JSONObject jsonObject = new JSONObject(result);
						if(result.contains("HeadUrl"))
						{
							user.setHeaderUrl(jsonObject.getString("HeadUrl"));
							GagaApplication.setUser(user);
						}
						
					}
					catch(JSONException e)
					{
						L.e("头像地址异常", e);
					}
					
					Util.ShowAlert(UserinfoActivity.this,getString(R.string.update_success));
				} else {
					Util.ShowAlert(UserinfoActivity.this,getString(R.string.update_fail));
				}
				// In every case the portrait is reloaded from the application's user, replacing
				// the local preview.
				ImageLoader.getImageLoader(UserinfoActivity.this).displayWithoutCache(my_portrait, GagaApplication.getUser_2().getHeaderUrl());
			}
		}).startConnection(object, url, "PUT");
	}
	
	public void getImagedata() {
		String tmpPath = getExternalCacheDir().getPath() + "/crop.png";
		
		// When offline, nothing happens, not even the local preview.
		if (Util.isNetworkAvailable(this)) { // 网络连接时才上传头像
			//显示在头像上
	        BitmapFactory.Options options = new BitmapFactory.Options();
            options.inSampleSize = 4;
            // Local preview decoded at quarter size, shown before the upload finishes.
            Bitmap bm = BitmapFactory.decodeFile(tmpPath,options);//获取调整图片大小的bitmap
			my_portrait.setImageBitmap(bm);
			
			// The bytes from Util.CompressBitmapNew are Base64-encoded and sent as the "content"
			// field.
			String result = Base64.encodeToString(Util.CompressBitmapNew( 
					tmpPath,
					1,
	                90), Base64.DEFAULT);// 转换成Base64
			
			JSONObject obj = new JSONObject();
			try {
				obj.put("content", result);
				updateHeadPic(obj,mHandler);
			} catch (JSONException e) {
			}
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// umeng统计
		MobclickAgent.onResume(UserinfoActivity.this);
	}
	@Override
	public void onPause() {
		super.onPause();
		// umeng统计
		MobclickAgent.onPause(UserinfoActivity.this);
	}
	
	
	@Override
	public void callback(int currentItem,String text) {
		// Maps a picker index to a language code through this fixed table. Index 0 is the empty
		// entry, and the guard leaves lanuageval unchanged for it.
		String[] old_language = new String[] { "", "zh-cn", "zh-tw", "en-us","ko-kr","es-es","ja-jp","de-de" };
		if (currentItem !=0){
			lanuageval =old_language[currentItem];
		}
	}
	/**
	 * 资料修改提交到服务器
	 */
	private class PeopleNetWork implements INetWork
	{
		private Context mContext; 
		/**
		 * The handler argument is not stored. submitServer creates its own handler.
		 */
		public PeopleNetWork(Context context,Handler mHandler)
		{
			mContext = context;
		}
		public void submitServer()
		{
			// The waiting indicator is closed in getResult, whatever the outcome.
			Util.ShowWaiting(UserinfoActivity.this);
			// Profile update goes to the member URL without a suffix, using POST.
			String updateurl = Common.GAGAURL + "/member/" + GagaApplication.getZK();
			JSONObject obj = new JSONObject();

			String sex_opposite=oppositesex.getText().toString();//性取向
			try {
				// Turns the displayed label back into "0", "1" or "2", mirroring initData's
				// mapping.
				if (sex_opposite.equals(getString(R.string.different_sex))){
					sex_opposite="0";
				}else if (sex_opposite.equals(getString(R.string.same_sex))){
					sex_opposite="1";
				}else if (sex_opposite.equals(getString(R.string.double_sex))){
					sex_opposite="2";
				}
				String langval;
				if (lanuageval.equals("")){
					langval = language.getText().toString();
		        }else{
		        	langval =lanuageval;
		        }
				obj.put("Country", usercountrty.getText().toString());
				obj.put("Birthday",birthday.getText().toString());
				obj.put("Language",langval);
				obj.put("Stature",stature.getText().toString());
				obj.put("Weight",weight.getText().toString());
				// InCome and Appearance are always sent as "0".
				obj.put("InCome","0");
				obj.put("Appearance", "0");
				obj.put("SexualOrientation", sex_opposite);

				//赋值 给user，下次修改使用
				if (StringUtil.isNotBlank(sex_opposite)) user.setSexualOrientation(Integer.parseInt(sex_opposite));
				user.setLanguage(langval);
				user.setCountry(usercountrty.getText().toString());
				if(StringUtil.isBlank(stature.getText().toString())){
					user.setStature(0);
				}else{
					user.setStature(Integer.parseInt(stature.getText().toString()));
				}
				
				if(StringUtil.isBlank(weight.getText().toString())){
					user.setWeight(0);
				}else{
					user.setWeight(Integer.parseInt(weight.getText().toString()));
				}
				user.setBirthday(birthday.getText().toString());		
			} catch (JSONException e) {
					e.printStackTrace();
			}
			
			// A fresh handler is created for each submission.
			Handler mhandler = new Handler();
			new NetWork(UserinfoActivity.this, mhandler, this).startConnection(obj,
					updateurl, "POST");
		}
		
		@Override
		public void getResult(int code, String result) {
			Util.CloseWaiting();
			// On code 1 the edited user is published and the screen closes. On failure only an
			// alert is shown, and the form stays open for another try.
			if (1 == code) { //提交修改资料成功。。返回
				GagaApplication.setUser(user);
				Util.ShowAlert(mContext, getString(R.string.update_success));
				finish();
			} else { //修改不成功
				Util.ShowAlert(mContext, getString(R.string.update_fail));
			}
		}	
	}
}
