/*
 * Screen for reporting another user by choosing one or more of five fixed reasons. onCreate fills
 * the five reason labels from string resources and routes the back button, the five checkboxes and
 * the submit button to one onClick. On submit, the checked labels are joined into a list in which
 * each label ends with a semicolon. That list goes with the reported name to AgainstFriendNetWork,
 * which posts it and closes this screen when the reply arrives.
 */
package com.dalvotor.gagamatch.peoplepage;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.dalvotor.gagamatch.R;

import com.umeng.analytics.MobclickAgent;
import com.dalvotor.sys.GagaApplication;
import com.dalvotor.sys.common.Util;
import com.dalvotor.sys.net.INetWork;
import com.dalvotor.sys.view.BaseActivity;

public class AgainstActivity extends BaseActivity implements android.view.View.OnClickListener, INetWork{
	private ImageView back;
	private TextView title;
	private CheckBox checkBox1;
	private CheckBox checkBox2;
	private CheckBox checkBox3;
	private CheckBox checkBox4;
	private CheckBox checkBox5;
	private ImageView submit;
	private String peopleName;
	private TextView againstcontent1;
	private TextView againstcontent2;
	private TextView againstcontent3;
	private TextView againstcontent4;
	private TextView againstcontent5;
	
	/**
	 * Each flag mirrors its checkbox, 1 checked and 0 unchecked. They are updated on click and
	 * read again from the checkboxes on submit, so restored checkbox states are counted.
	 */
	int flag5 = 0;
	int flag1 = 0;
	int flag2 = 0;
	int flag3 = 0;
	int flag4 = 0;
	/**
	 * Holds the joined reasons; it lives as long as the activity and is cleared at the start of
	 * each submit.
	 */
	private StringBuffer sb = new StringBuffer();
	Handler mHandler = new Handler();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		GagaApplication.getInstance().addActivity(this);
		setContentView(R.layout.against_activity);
		back = (ImageView) findViewById(R.id.back);
		title = (TextView) findViewById(R.id.title);
		title.setText(R.string.againsttoptitle);	
		// Name of the reported user, sent as the report target; callers put it under the
		// "peoplename" extra, as FriendWindow does.
		peopleName = getIntent().getStringExtra("peoplename");
		// 举报内容
		againstcontent1 = (TextView) findViewById(R.id.against_content1);
		againstcontent2 = (TextView) findViewById(R.id.against_content2);
		againstcontent3 = (TextView) findViewById(R.id.against_content3);
		againstcontent4 = (TextView) findViewById(R.id.against_content4);
		againstcontent5 = (TextView) findViewById(R.id.against_content5);

		againstcontent1.setText(getString(R.string.againstcontent1));
		againstcontent2.setText(getString(R.string.againstcontent2));
		againstcontent3.setText(getString(R.string.againstcontent3));
		againstcontent4.setText(getString(R.string.againstcontent4));
		againstcontent5.setText(getString(R.string.againstcontent5));

		checkBox1 = (CheckBox) findViewById(R.id.checkbox1);
		checkBox2 = (CheckBox) findViewById(R.id.checkbox2);
		checkBox3 = (CheckBox) findViewById(R.id.checkbox3);
		checkBox4 = (CheckBox) findViewById(R.id.checkbox4);
		checkBox5 = (CheckBox) findViewById(R.id.checkbox5);

		submit = (ImageView) findViewById(R.id.iv_ok_title);
		submit.setVisibility(View.VISIBLE);
		submit.setOnClickListener(this);
		checkBox1.setOnClickListener(this);
		checkBox2.setOnClickListener(this);
		checkBox3.setOnClickListener(this);
		checkBox4.setOnClickListener(this);
		checkBox5.setOnClickListener(this);
		submit.setOnClickListener(this);
		back.setOnClickListener(this);

	}

	/**
	 * Checkbox clicks only keep the flags in step; the request is built and sent only from the
	 * submit branch.
	 */
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.checkbox1:
			if (checkBox1.isChecked()) {
				flag1 = 1;
			} else {
				flag1 = 0;
			}

			break;
		case R.id.checkbox2:
			if (checkBox2.isChecked()) {
				flag2 = 1;
			} else {
				flag2 = 0;
			}
			break;
		case R.id.checkbox3:
			if (checkBox3.isChecked()) {
				flag3 = 1;
			} else {
				flag3 = 0;
			}
			break;
		case R.id.checkbox4:
			if (checkBox4.isChecked()) {
				flag4 = 1;
			} else {
				flag4 = 0;
			}
			break;
		case R.id.checkbox5:
			if (checkBox5.isChecked()) {
				flag5 = 1;
			} else {
				flag5 = 0;
			}
			break;
		case R.id.iv_ok_title:
			// Clearing first keeps a second submit from repeating the reasons of the first.
			sb.setLength(0);
			flag1 = checkBox1.isChecked() ? 1 : 0;
			flag2 = checkBox2.isChecked() ? 1 : 0;
			flag3 = checkBox3.isChecked() ? 1 : 0;
			flag4 = checkBox4.isChecked() ? 1 : 0;
			flag5 = checkBox5.isChecked() ? 1 : 0;
			// Labels are appended in box order, each followed by ";". With boxes 2 and 4 checked
			// the result is label2;label4; including the trailing semicolon.
			if(flag1 == 1){
				sb.append(againstcontent1.getText().toString()+";");
			}
			
			if(flag2 == 1){
				sb.append(againstcontent2.getText().toString()+";");

			}
			if(flag3 == 1){
				sb.append(againstcontent3.getText().toString()+";");

			}
			if(flag4 == 1){
				sb.append(againstcontent4.getText().toString()+";");

			}
			if(flag5 == 1){
				sb.append(againstcontent5.getText().toString()+";");

			}
			
			// With nothing checked an alert is shown and no request is sent, so the screen stays
			// open.
			if(flag1 == 0 && flag2 == 0 && flag3 == 0 && flag4 == 0 && flag5 == 0){
				Util.ShowAlert(AgainstActivity.this, getString(R.string.content_notnull));
			}else{
				AgainstFriendNetWork agaFriendNetWork = new AgainstFriendNetWork(this, mHandler);
				// The content field combines the current user's name, a fixed phrase, the reported
				// name and the suffix _android; the joined reasons go in the comment field.
				agaFriendNetWork.VoteFriend(peopleName,GagaApplication.getUserName()+"举报了"+peopleName+"_android",sb.toString());
								
			}
			break;
		}
	}

	/**
	 * Left empty because the report's reply goes to AgainstFriendNetWork, which passes itself, not
	 * this activity, to NetWork.
	 */
	@Override
	public void getResult(int httpCode, String result) {
		
	}
	@Override
	public void onResume() {
		super.onResume();
		// Paired with the call in onPause so the analytics library sees both the start and the end
		// of this screen's use.
		MobclickAgent.onResume(this); // statistics
	}
	
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
