/*
 * Shows chat settings for the contact named in the intent's "name" extra. onCreate registers the
 * activity with GagaApplication, fills the title and routes clicks from back, cancel, the delete
 * row and both language rows to onClick. onClick either closes the screen or deletes that
 * contact's chat records.
 */
package com.dalvotor.gagamatch.chat;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.dalvotor.gagamatch.R;

import com.dalvotor.sys.GagaApplication;
import com.dalvotor.sys.common.Util;
import com.dalvotor.sys.database.GagaDBHelper;

public class TalkConfigActivity extends Activity implements View.OnClickListener {
	ImageView back;
	TextView title;
	RelativeLayout send_language;
	RelativeLayout receive_language;
	CheckBox send_default;
	CheckBox receive_default;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		GagaApplication.getInstance().addActivity(this);
		this.setContentView(R.layout.talk_config_activity);
		back = (ImageView) this.findViewById(R.id.back);
		title = (TextView) this.findViewById(R.id.title);
		// Expects a "name" extra; the same extra later selects which chat records are deleted.
		title.setText(getIntent().getStringExtra("name"));
		send_default = (CheckBox) this.findViewById(R.id.send_default);
		receive_default = (CheckBox) this.findViewById(R.id.receive_default);
		send_language = (RelativeLayout) this.findViewById(R.id.send_language);
		receive_language = (RelativeLayout) this
				.findViewById(R.id.receive_language);
		// The delete row and cancel button are kept as locals, since only their clicks are needed.
		TextView deletechatrecord = (TextView) findViewById(R.id.deletechatrecord);
		deletechatrecord.setOnClickListener(this);
		Button cancel = (Button)findViewById(R.id.cancel);
		cancel.setOnClickListener(this);
		
		back.setOnClickListener(this);
		send_language.setOnClickListener(this);
		receive_language.setOnClickListener(this);
	}

	@Override
	public void onClick(View arg0) {
		switch (arg0.getId()) {
		case R.id.cancel:
			finish();
			break;
		case R.id.back:
			finish();
			break;
		// Deletes every stored chat record for the contact name, then shows an alert; the screen
		// stays open.
		case R.id.deletechatrecord:
			GagaDBHelper.getInstance().deleteALLChatRecord(
					this.getIntent().getStringExtra("name"));
			Util.ShowAlert(TalkConfigActivity.this,
					getString(R.string.deleterecordok));
			break;
		default:
			break;
		}
	}
}
