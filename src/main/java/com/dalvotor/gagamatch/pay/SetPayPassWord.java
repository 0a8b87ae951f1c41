/*
 * Screen where the user types a pay password twice and confirms with the title-bar OK icon.
 * validate shows a message with an animation for the first rule that fails. Only when every rule
 * passes is the password field handed to PayPassWordHelper, which sends it to the server and
 * navigates on success. The entry and isfrom intent extras choose the title and, through the
 * helper, the screen opened afterwards.
 */
package com.dalvotor.gagamatch.pay;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.dalvotor.gagamatch.R;

import com.dalvotor.sys.common.StringUtil;
import com.dalvotor.sys.common.Util;
import com.dalvotor.sys.view.BaseActivity;

public class SetPayPassWord extends BaseActivity implements View.OnClickListener{
	EditText set_pay_password_et,input_again_et;
	ImageView iv_back,iv_ok;
	TextView message_tv,title_tv;
	int entry = 0;
	boolean isfrom = false;
	PayPassWordHelper helper;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_set_pay_password);
		initViews();
		setListener();
	}
	private void initViews()
	{
		entry = getIntent().getIntExtra("entry", entry);
		set_pay_password_et = (EditText) findViewById(R.id.setpassword_et);
		input_again_et = (EditText) findViewById(R.id.input_again_et);
		iv_back = (ImageView) findViewById(R.id.back);
		iv_ok = (ImageView) findViewById(R.id.iv_ok_title);
		title_tv = (TextView) findViewById(R.id.title);
		message_tv = (TextView) findViewById(R.id.message);
		iv_ok.setVisibility(View.VISIBLE);
		// isfrom is read only when entry is 1; for any other entry it stays false, so the helper
		// opens PayNowActivity after success.
		if(entry==1)
		{
			title_tv.setText(getResources().getString(R.string.reset_pay_password));
			isfrom = getIntent().getBooleanExtra("isfrom", isfrom);
		}
		else
		title_tv.setText(getResources().getString(R.string.set_pay_password));
		
		// Created after entry and isfrom are read, because the helper keeps the values it is given
		// at construction.
		helper = new PayPassWordHelper(this, entry, isfrom);
	}
	private void setListener()
	{
		iv_back.setOnClickListener(this);
		iv_ok.setOnClickListener(this);
	}
	@Override
	public void onClick(View v) {
		if(v==iv_back)
		{
			onBackPressed();
		}
		else if(v==iv_ok)
		{
			if(validate())
			{
				helper.requestNetWork(set_pay_password_et);
			}
		}
	}
	private boolean validate()
	{
		boolean validat = false;
		// A field that StringUtil.isBlank reports as blank gets its own message before the format
		// rule is checked.
		if(StringUtil.isBlank(set_pay_password_et.getText().toString())){
			message_tv.setText(getString(R.string.password_must));
			Util.addAnimation(message_tv);
		}else if(StringUtil.isBlank(set_pay_password_et.getText().toString())||set_pay_password_et.getText().toString().length()<6 ||!set_pay_password_et.getText().toString().matches("[0-9A-Za-z]*")){
			message_tv.setText(getString(R.string.set_pay_password_hint));
			Util.addAnimation(message_tv);
		}else if(!StringUtil.equals(input_again_et.getText().toString(), set_pay_password_et.getText().toString())){
			message_tv.setText(getString(R.string.mustsame));
			Util.addAnimation(message_tv);
		}
		else
			validat = true;
		
		// True only when every rule above passed; each failure has already set and animated the
		// message.
		return validat;
	}
}
