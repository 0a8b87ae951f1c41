/*
 * Lets the user pick one of three friend-request policies, shown as mutually exclusive selectable
 * buttons and held as an int: 0 for anyone, 1 for verification, 2 for no one. The starting choice
 * is read from the user object. Each tap first updates the buttons and isselected, then POSTs
 * {"FriendsType": isselected} to the MemberSetting endpoint. Only a getResult flag of 1 writes the
 * value back to the user object, so after a failed request the buttons show the new choice while
 * the stored setting keeps the old one.
 */
package com.dalvotor.gagamatch.me.setting;

import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.dalvotor.gagamatch.R;

import com.umeng.analytics.MobclickAgent;
import com.dalvotor.sys.GagaApplication;
import com.dalvotor.sys.L;
import com.dalvotor.sys.common.Common;
import com.dalvotor.sys.net.INetWork;
import com.dalvotor.sys.net.NetWork;
import com.dalvotor.sys.view.BaseActivity;

import org.json.JSONException;
import org.json.JSONObject;

public class FriendSettingActivity extends BaseActivity implements
									View.OnClickListener,INetWork{
	private static String TAG = "FriendSettingActivity";
	
	/**
	 * 任何人是否可加你为好友
	 */
	private Button any_rb;
	private TextView any_tv;
	
	/**
	 * 是否任何人都不可加你为好友
	 */
	private Button noone_rb;
	private TextView noone_tv;
	
	/**
	 * 验证是否可加你为好友
	 */
	private Button needverify_rb;
	private TextView needverify_tv;
	
	private ImageView back;
	
	/**
	 * 设置哪一个按竖
	 */
	private int isselected = 0;
	private int screenWidth ;
	
	private Handler mHandler =  new Handler();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		GagaApplication.getInstance().addActivity(this);
		
		DisplayMetrics dm = this.getResources().getDisplayMetrics();
		// The division comes first: a 1080-pixel-wide screen gives 1080/3*2 = 720, so each label
		// is capped at two thirds of the screen width.
		screenWidth = dm.widthPixels/3*2;
		setContentView(R.layout.friendsetting_activity);
		
		initView();
	}
	
	private void initView(){
		
		TextView title = (TextView) findViewById(R.id.title);
		title.setText(getString(R.string.friend_verify));
		
		back = (ImageView) findViewById(R.id.back);
		back.setOnClickListener(this);
		
		any_tv = (TextView) findViewById(R.id.any_tv);
		noone_tv = (TextView) findViewById(R.id.noone_tv);
		needverify_tv = (TextView) findViewById(R.id.needverify_tv);
		
		any_tv.setMaxWidth(screenWidth);
		noone_tv.setMaxWidth(screenWidth);
		needverify_tv.setMaxWidth(screenWidth);
		
		any_rb = (Button) findViewById(R.id.any_rb);
		noone_rb = (Button) findViewById(R.id.noone_rb);
		needverify_rb = (Button) findViewById(R.id.needverify_rb);
		
		any_rb.setOnClickListener(this);
		noone_rb.setOnClickListener(this);
		needverify_rb.setOnClickListener(this);
		
		isselected = GagaApplication.getUser_2().getFriendsetting();
		// Note the order: 1 selects the verify button and 2 the no-one button. A stored value
		// outside 0 to 2 leaves all three buttons unselected.
		switch(isselected){
		case 0:
			any_rb.setSelected(true);
			noone_rb.setSelected(false);
			needverify_rb.setSelected(false);
			break;
		case 1:
			any_rb.setSelected(false);
			noone_rb.setSelected(false);
			needverify_rb.setSelected(true);
			break;
		case 2:
			any_rb.setSelected(false);
			noone_rb.setSelected(true);
			needverify_rb.setSelected(false);
			break;
		}
		
	}
	
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.any_rb:
			any_rb.setSelected(true);
			noone_rb.setSelected(false);
			needverify_rb.setSelected(false);
			isselected = 0;
			memberSetting();
			break;
			
		case R.id.needverify_rb:
			any_rb.setSelected(false);
			noone_rb.setSelected(false);
			needverify_rb.setSelected(true);
			isselected = 1;
			memberSetting();
			break;
			
		case R.id.noone_rb:
			any_rb.setSelected(false);
			noone_rb.setSelected(true);
			needverify_rb.setSelected(false);
			isselected = 2;
			memberSetting();
			break;
			
		case R.id.back:
			finish();
			break;
		}
	}
	private void memberSetting(){
		L.d(TAG, "zk is:"+GagaApplication.getZK());
		String url = Common.GAGAURL+"MemberSetting/"+GagaApplication.getZK();
		// mHandler is assigned where the field is declared, so it already exists when this runs.
		NetWork connect = new NetWork(this,mHandler,this);
		JSONObject object = null;
		try {
			object = new JSONObject();
			object.put("FriendsType", isselected);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		connect.startConnection(object, url, "POST");
	}
	
	@Override
	public void getResult(int flag, String result) {
		// isselected is read when the response arrives, not when the request was sent. If two
		// buttons are tapped quickly, the value stored is the latest tap even when the reply
		// belongs to the earlier request.
		if(1 == flag){
			GagaApplication.getUser_2().setFriendsetting(isselected);
		}else{
			L.d(TAG, "memberSetting:error");
		}
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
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
