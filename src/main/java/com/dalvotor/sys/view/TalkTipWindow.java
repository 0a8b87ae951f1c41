/*
 * A full-width, focusable popup with three icons. The picture icon opens the gallery picker with
 * request code 2. The camera icon starts image capture with request code 1, writing to tmp.png in
 * the external cache directory. The shop icon opens ShopGiftActivity, passing name as
 * "peoplename". Results arrive in the host Activity's onActivityResult, which must tell codes 1
 * and 2 apart. showAsDropDown ignores the offsets it is given and places the window at a fixed
 * offset from the anchor.
 */
package com.dalvotor.sys.view;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;

import cn.com.dalvotor.gagamatch.R;

import com.dalvotor.gagamatch.shop.ShopGiftActivity;
import com.dalvotor.sys.common.Util;

import java.io.File;

public class TalkTipWindow extends PopupWindow implements PopupWindow.OnDismissListener,
		View.OnClickListener {
	Activity mContext;
	View mRoot;
	ImageView picture;
	ImageView camera;
	ImageView shop;
	
	/**
	 * Set through setReciveName. If that is never called, the shop intent carries null.
	 */
	public String name;// 聊天对象名

	public TalkTipWindow(final Activity context) {
		this.mContext = context;
		this.mRoot = LayoutInflater.from(mContext).inflate(R.layout.talk_tip,
				null);
		setContentView(this.mRoot);
		this.picture = (ImageView) this.mRoot
				.findViewById(R.id.picture_imageview);
		this.camera = (ImageView) this.mRoot.findViewById(R.id.camera_imageview);
		this.shop = (ImageView) this.mRoot.findViewById(R.id.shop_imageview);
		this.picture.setOnClickListener(this);
		this.camera.setOnClickListener(this);
		this.shop.setOnClickListener(this);
		

		this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		this.setFocusable(true);

		// The background is filled with the app_background colour.
		ColorDrawable dw = new ColorDrawable(context.getResources().getColor(
				R.color.app_background));
		setBackgroundDrawable(dw);
		update();
		setOnDismissListener(this);

	}

	@Override
	public void onClick(View view) {

		if (view.equals(this.picture)) { // 选中图库按钮，打开图库
			Intent intent = new Intent(Intent.ACTION_PICK,
					MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
			mContext.startActivityForResult(intent, 2); // 采用ForResult打开
		} else if (view.equals(this.camera)) { // 选中拍照按钮，打开相机
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE); // "android.media.action.IMAGE_CAPTURE"
            File cacheDir = mContext.getExternalCacheDir();
            // getExternalCacheDir returns null when external storage is unavailable; the camera
            // click then does nothing.
            if (cacheDir == null) {
                return;
            }
            // The same file name is used on every capture, so each photo overwrites the previous
            // one.
            String tmpPath= cacheDir.getPath()+"/tmp.png";
            Uri uri=Uri.fromFile(new File(tmpPath));
            intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
			mContext.startActivityForResult(intent, 1); // 采用forResult打开
			
		} 
		else if(view.equals(this.shop)){
			// 选中按钮shop按钮并跳转到购买界面
			Intent giftintent = new Intent(mContext, ShopGiftActivity.class);
			giftintent.putExtra("peoplename", name);
			// If a ShopGiftActivity is already in the task, it is brought to the front instead of
			// a new one being created.
			giftintent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			mContext.startActivity(giftintent);
		}

	}

	/**
	 * Registered in the constructor, but dismissing triggers no extra work.
	 */
	@Override
	public void onDismiss() {

	}
	

	public void setReciveName(String name) {
		this.name = name;
	}

	/**
	 * 显示popWiindow，位置固定，忽略传入的偏移量
	 * 
	 * @param anchor
	 * @param xoff
	 * @param yoff
	 */
	@Override
	public void showAsDropDown(View anchor, int xoff, int yoff) {
		// On a density-2 screen this gives an x offset of -290px and a y offset of 24px below the
		// anchor, whatever values the caller passed.
		int winWdith = Util.dip2px(mContext, 145);
		int offsetHeight = Util.dip2px(mContext, 12); // 与聊天EditView相距12dp
		super.showAsDropDown(anchor, -winWdith, offsetHeight);
	}
}
