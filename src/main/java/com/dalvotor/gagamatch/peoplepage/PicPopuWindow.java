/*
 * Bottom sheet dialog that offers three choices for a picture: take a photo, pick one from the
 * gallery, or cancel. The two picture actions start activities on the Activity passed in, so their
 * results arrive in that activity's onActivityResult under request codes 1 and 2.
 */
package com.dalvotor.gagamatch.peoplepage;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;

import cn.com.dalvotor.gagamatch.R;

import java.io.File;

public class PicPopuWindow extends Dialog implements View.OnClickListener {
	Button btn_take_photo, btn_pick_photo, btn_cancel;
	Activity context;

	public PicPopuWindow(Activity context) {
		// The style and the window settings below make the dialog span the full width, sit at the
		// bottom of the screen and slide in with the bottomDialog animation.
		super(context, R.style.processDialog);
		this.context = context;
		setContentView(R.layout.pic_popup_windotip);
		btn_take_photo = (Button) findViewById(R.id.take_photo_button);
		btn_pick_photo = (Button) findViewById(R.id.pick_photo_button);
		btn_cancel = (Button) findViewById(R.id.cancel_button);
		btn_take_photo.setOnClickListener(this);
		btn_pick_photo.setOnClickListener(this);
		btn_cancel.setOnClickListener(this);
		Window window = getWindow();
		window.setGravity(Gravity.BOTTOM);
		window.setWindowAnimations(R.style.bottomDialog);
		window.setLayout(WindowManager.LayoutParams.MATCH_PARENT,
				WindowManager.LayoutParams.WRAP_CONTENT);
	}

	@Override
	public void onClick(View v) {
		// Compared by view identity, so only these three buttons react.
		if (v.equals(btn_take_photo)) {
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			// The camera writes the full image to tmp.png in the app's external cache; when that
			// directory is unavailable the tap does nothing.
			File cacheDir = context.getExternalCacheDir();
			if (cacheDir != null) {
				String path = cacheDir.getPath() + "/tmp.png";
				Uri uri = Uri.fromFile(new File(path));
				intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
				// Request code 1 marks a camera result and 2 a gallery pick; the dialog stays open
				// after either action, and only cancel dismisses it here.
				context.startActivityForResult(intent, 1);
			}
		} else if (v.equals(btn_pick_photo)) {
			Intent intent = new Intent(Intent.ACTION_PICK,
					MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
			context.startActivityForResult(intent, 2);
		} else if (v.equals(btn_cancel)) {
			this.dismiss();
		}

	}
}
