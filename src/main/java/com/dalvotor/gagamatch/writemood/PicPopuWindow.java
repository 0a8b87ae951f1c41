/*
 * Bottom-anchored dialog offering to take a photo with the camera or pick one from the gallery,
 * both answered through the owning activity's onActivityResult. The camera writes to tmp.png in
 * the external cache directory under request code 101, and the gallery pick uses request code 102.
 * Every button, cancel included, dismisses the dialog.
 */
package com.dalvotor.gagamatch.writemood;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;

import cn.com.dalvotor.gagamatch.R;

import java.io.File;

public class PicPopuWindow extends Dialog implements OnClickListener {
	Button btn_take_photo, btn_pick_photo, btn_cancel;
	Activity context;

	public PicPopuWindow(Activity context) {
		super(context, R.style.processDialog);
		this.context = context;
		setContentView(R.layout.pic_popup_windotip);

		btn_take_photo = (Button) findViewById(R.id.take_photo_button);
		btn_pick_photo = (Button) findViewById(R.id.pick_photo_button);
		btn_cancel = (Button) findViewById(R.id.cancel_button);
		// 设置按钮监听
		btn_take_photo.setOnClickListener(this);
		btn_pick_photo.setOnClickListener(this);
		btn_cancel.setOnClickListener(this);

		// 设置显示动画
		Window window = getWindow();
		window.setGravity(Gravity.BOTTOM);
		window.setWindowAnimations(R.style.bottomDialog);

		// 设置窗口宽度为充满全屏，高度为包裹内容
		window.setLayout(WindowManager.LayoutParams.MATCH_PARENT,
				WindowManager.LayoutParams.WRAP_CONTENT);
	}

	@Override
	public void onClick(View v) {
		if (v.equals(btn_take_photo)) {// 拍照
			Intent in = new Intent(
					android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
			File cacheDir = context.getExternalCacheDir();
			// getExternalCacheDir returns null when external storage is unavailable; in that case
			// the camera is not launched and the dialog just closes.
			if (cacheDir != null) {
				String path = cacheDir.getPath();
				// The fixed file name means each capture replaces the previous one.
				Uri uri = Uri.fromFile(new File(path + "/tmp.png"));
				in.putExtra(android.provider.MediaStore.EXTRA_OUTPUT, uri);
				context.startActivityForResult(in, 101);
			}
		} else if (v.equals(btn_pick_photo)) {// 从相册中选择
			Intent intent = new Intent(Intent.ACTION_PICK,
					MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
			context.startActivityForResult(intent, 102);
		}
		dismiss();
	}
}
