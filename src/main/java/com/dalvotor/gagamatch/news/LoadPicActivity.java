/*
 * Shows a single picture full screen with zooming through PhotoViewAttacher. The picture comes
 * from the byte_content extra when present; otherwise it is loaded from the imgurl extra, with
 * "middle" replaced by "big". Tapping the picture closes the screen. rightimg_btn toggles a
 * download button, which saves the picture by URL, and the handler reports the outcome as an
 * alert.
 */
package com.dalvotor.gagamatch.news;

import BraleTro.AsyncBmtImageLoader;

import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import cn.com.dalvotor.gagamatch.R;

import com.umeng.analytics.MobclickAgent;
import com.dalvotor.sys.GagaApplication;
import com.dalvotor.sys.L;
import com.dalvotor.sys.common.Util;
import com.dalvotor.sys.imageloader.ImageLoader;
import com.dalvotor.sys.imageloader.OnLoadCompleteListener;
import uk.co.senab.photoview.PhotoViewAttacher;
import uk.co.senab.photoview.PhotoViewAttacher.OnViewTapListener;
import com.dalvotor.sys.view.BaseActivity;

public class LoadPicActivity extends BaseActivity implements
		OnLoadCompleteListener, OnViewTapListener, OnClickListener {

	ImageLoader imageLoader;
	PhotoViewAttacher mPhotoViewAttacher;
	ImageView photo;
	String picurl;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		GagaApplication.getInstance().addActivity(this);
		setContentView(R.layout.loadpic_activity);
		imageLoader = ImageLoader.getImageLoader(this);
		((RelativeLayout) findViewById(R.id.preview_bottom))
				.setVisibility(View.VISIBLE);
		picurl = getIntent().getStringExtra("imgurl");
		// String.replace swaps every occurrence, so ".../middle/a.jpg" becomes ".../big/a.jpg".
		if (picurl != null && picurl.contains("middle")) {
			picurl = picurl.replace("middle", "big");
		}
		photo = (ImageView) findViewById(R.id.photo);
		photo.setOnClickListener(this);
		// The attacher adds zoom to photo. onLoadComplete calls update so it refreshes once the
		// loader has set the image.
		mPhotoViewAttacher = new PhotoViewAttacher(photo);
		mPhotoViewAttacher.setOnViewTapListener(this);
		// Passed bytes take priority over the URL. If decoding throws, the default background
		// image is shown instead.
		if (getIntent().hasExtra("byte_content")) {
			try {
				byte[] temp = getIntent().getByteArrayExtra("byte_content");
				photo.setImageBitmap(BitmapFactory.decodeByteArray(temp, 0,
						temp.length));
			} catch (Exception e) {
				photo.setImageResource(R.drawable.default_pic_bg);
				L.e("LoadPicActivity", e.toString());
			}
		} else {
			imageLoader.loaderImage(photo, picurl);
		}

		final ImageView download = (ImageView) findViewById(R.id.download_imageview);
		download.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				// With no URL, as when only bytes were passed, download does nothing.
				if (picurl == null) {
					return;
				}
				// The saved file name is the text after the last "/", for example
				// ".../big/abc.jpg" gives "abc.jpg".
				new AsyncBmtImageLoader(LoadPicActivity.this, handler, picurl
						.substring(picurl.lastIndexOf("/") + 1))
						.downloadImage(picurl);
			}
		});
		final ImageView rightimg_btn = (ImageView) findViewById(R.id.rightimg_btn);
		rightimg_btn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Each tap toggles the download button's visibility and this button's selected
				// state together.
				if (download.getVisibility() == View.GONE) {
					download.setVisibility(View.VISIBLE);
					rightimg_btn.setSelected(true);
				} else {
					download.setVisibility(View.GONE);
					rightimg_btn.setSelected(false);
				}
			}
		});
	}

	@Override
	public void onLoadComplete() {
		mPhotoViewAttacher.update();
	}

	@Override
	public void onViewTap(View view, float x, float y) {
		finish();
	}

	@Override
	public void onClick(View view) {
		// 点中图片退出
		finish();
	}
	
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// what values 1 and -1 show the failure alert and 0 shows the success alert. Any other
			// value is ignored.
			if (msg.what == 1 || msg.what == -1) {
				Util.ShowAlert(
						LoadPicActivity.this,
						LoadPicActivity.this.getResources().getString(
								R.string.down_fail));
			}
			if (msg.what == 0)
				Util.ShowAlert(
						LoadPicActivity.this,
						LoadPicActivity.this.getResources().getString(
								R.string.down_sucess));
		}
	};
	
	@Override
	public void onResume() {
		super.onResume();
		// umeng统计分析
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		// umeng统计分析
		MobclickAgent.onPause(this);
	}
}
