/*
 * Bottom-anchored dialog with three choices: take a photo, pick one from the gallery, or cancel.
 * The matching intent is launched through the given fragment, so that fragment's onActivityResult
 * receives request code 1 for the camera or 2 for the gallery. The flag set before showing decides
 * the extras: 0 adds a square 180 by 180 crop and an output file tmp.png in the external cache,
 * while 2 gives a camera capture into that same file and a plain gallery pick. Each button
 * dismisses the dialog before doing anything else.
 */
package com.dalvotor.gagamatch.me;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import cn.com.dalvotor.gagamatch.R;

import java.io.File;

public class HeadPopuWindow extends Dialog implements
		android.view.View.OnClickListener {

	public View currView;

	Button btn_take_photo, btn_pick_photo, btn_cancel;
	/**
	 * Intent mode read in onClick; it stays 0, the cropping mode, until setFlag is called.
	 */
	int flag ;

	Activity context;
	/**
	 * Receives the activity results, so callers handle request codes 1 and 2 in this fragment
	 * rather than in the activity.
	 */
	Fragment fragment;

	public HeadPopuWindow(Activity context,Fragment f) {
		super(context,R.style.processDialog);
		this.context = context;
		
		setContentView(R.layout.pic_popup_window);
		this.flag=this.flag;

		btn_take_photo = (Button) findViewById(R.id.take_photo_button);
		btn_pick_photo = (Button) findViewById(R.id.pick_photo_button);
		btn_cancel = (Button) findViewById(R.id.cancel_button);

		btn_take_photo.setOnClickListener(this);
		btn_pick_photo.setOnClickListener(this);
		btn_cancel.setOnClickListener(this);
		Window dialogWindow = getWindow();
		dialogWindow.setGravity(Gravity.BOTTOM);
		dialogWindow.setWindowAnimations(R.style.bottomDialog); // 添加动画
		// -1 and -2 are MATCH_PARENT and WRAP_CONTENT, so the sheet spans the screen width and is
		// only as tall as its buttons.
		dialogWindow.setLayout(-1, -2); // 调整窗口宽度和高度
		this.fragment = f;
	}

	@Override
	public void onClick(View v) {

		if (v.equals(btn_take_photo)) {
			dismiss();
			// With no external cache dir there is nowhere for the camera to write tmp.png, so
			// nothing is launched.
			if (context.getExternalCacheDir() == null) {
				return;
			}
			Intent takePictureIntent = null;
			if (this.flag==2) {
				takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				String saveDir = context.getExternalCacheDir().getPath()
						+ "/tmp.png";

				Uri uri = Uri.fromFile(new File(saveDir));
				// 指定调用相机拍照后照片的储存路径
				takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
			}else if(this.flag == 0){
				String saveDir = context.getExternalCacheDir().getPath()
						+ "/tmp.png";
				takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT,
						Uri.fromFile(new File(saveDir)));
				takePictureIntent.putExtra("crop", "true");
				takePictureIntent.putExtra("aspectX", 1);
				takePictureIntent.putExtra("aspectY", 1);
				takePictureIntent.putExtra("outputX", 180);
				takePictureIntent.putExtra("outputY", 180);
			}
			fragment.startActivityForResult(takePictureIntent, 1);

		} else if (v.equals(btn_pick_photo)) {
			Intent pickPhotoIntent = null;
			dismiss();
			if (this.flag==0) {
				String saveDir = context.getExternalCacheDir().getPath()
						+ "/tmp.png";
				// The cropping pick reads EXTERNAL_CONTENT_URI, as does the flag 2 pick below.
				pickPhotoIntent = new Intent(Intent.ACTION_PICK);
				pickPhotoIntent.setDataAndType(
						MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
						"image/*");
				pickPhotoIntent.putExtra(MediaStore.EXTRA_OUTPUT,
						Uri.fromFile(new File(saveDir)));
				pickPhotoIntent.putExtra("crop", "true");
				pickPhotoIntent.putExtra("aspectX", 1);
				pickPhotoIntent.putExtra("aspectY", 1);
				pickPhotoIntent.putExtra("outputX", 180);
				pickPhotoIntent.putExtra("outputY", 180);
			} else if(this.flag == 2) {
				pickPhotoIntent = new Intent(Intent.ACTION_PICK,
						MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		
			} 
			
			fragment.startActivityForResult(pickPhotoIntent, 2);

		} else if (v.equals(btn_cancel)) {
			dismiss();
		}
	}

	/**
	 * 显示菜单
	 */
	public void show(View v) {
		// Keeps the view that opened the menu in currView; callers that use the inherited
		// no-argument show() leave it unchanged.
		this.currView = v;
		super.show();

	}

	public int getFlag() {
		return flag;
	}

	public void setFlag(int flag) {
		this.flag = flag;
	}

}
