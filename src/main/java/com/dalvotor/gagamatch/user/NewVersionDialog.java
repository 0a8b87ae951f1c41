/*
 * Shows an update prompt over an activity and, on request, starts a background download of the new
 * version. onCreate dims the owning activity's window, widens the dialog, fills the title and a
 * changelog taken from the "@"-separated content string, and wires the cancel and download buttons
 * to onClick. Every button path goes through the overridden dismiss, which restores the activity's
 * full opacity. onCreate reads content, which only the four-argument constructor sets.
 */
package com.dalvotor.gagamatch.user;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import cn.com.dalvotor.gagamatch.R;

import com.dalvotor.gagamatch.update.UpdateService;

public class NewVersionDialog extends Dialog implements
		android.view.View.OnClickListener {

	/**
	 * Host activity; its window alpha is changed here and it starts UpdateService.
	 */
	private Activity mContext;
	String url;
	String content;

	public NewVersionDialog(Activity context) {
		super(context);
		this.mContext = context;
	}

	public NewVersionDialog(Activity context, int theme,String url,String content) {
		super(context, theme);
		this.mContext = context;
		this.url =url;
		this.content =content;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.new_version_dialog);
		// dim the owning activity while the dialog is shown
		WindowManager.LayoutParams params = mContext.getWindow().getAttributes();
		params.alpha = 0.5f;
		mContext.getWindow().setAttributes(params);
		// Stretches the dialog horizontally to the screen width.
		this.getWindow().getAttributes().width = WindowManager.LayoutParams.MATCH_PARENT;
		TextView titleView = (TextView) findViewById(R.id.title);
		TextView contentView = (TextView) findViewById(R.id.content);//the changelog
		TextView cancle_btn = (TextView)findViewById(R.id.cancle);
		cancle_btn.setOnClickListener(this);
		TextView down_btn = (TextView)findViewById(R.id.download);
		down_btn.setOnClickListener(this);
		titleView.setText(mContext.getString(R.string.find_newversion));
		// content is "@"-separated; everything after the first part is shown one per line
		String describe="";
		// Without an "@" the array stays empty, so the loop is skipped and the changelog is blank.
		String[] datas = new String[0];
		if(content.contains("@")){
			datas = content.split("@");
		}
		
		// Starts at index 1 so the first part is skipped, and puts a line break after every part
		// but the last; e.g. "v2@fix a@fix b" gives "fix a\r\nfix b".
		for(int i =1;i<datas.length;i++){
			if(i!=datas.length-1){
				describe+=datas[i]+"\r\n";
			}else{
				describe+=datas[i];
			}
		}
		contentView.setText(describe);
		
	}

	@Override
	public void dismiss() {
		// Restores the activity's opacity after the dialog closes, undoing the 0.5 alpha set in
		// onCreate.
		super.dismiss();
		WindowManager.LayoutParams params = mContext.getWindow().getAttributes();
		params.alpha = 1f;
		mContext.getWindow().setAttributes(params);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.close: {
				dismiss();
				break;
			}
			case R.id.cancle:{
				dismiss();
				break;
			}
			case R.id.download:{
				// Dismisses first so the activity is undimmed, then passes the app name and
				// download url to UpdateService under these extra keys.
				dismiss();
				Intent intent = new Intent(mContext, UpdateService.class);
				intent.putExtra("Key_App_Name",
						mContext.getString(R.string.app_name));
				intent.putExtra("Key_Down_Url", url);
				mContext.startService(intent);
				break;
			}
		}
	}
}
