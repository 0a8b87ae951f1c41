/*
 * Shows a local picture full-screen in a popup, zoomable through PhotoViewAttacher, and lets the
 * user delete its file. Each getInstance call builds a new popup and shows it at once over the
 * activity's decor view. The activity also serves as the DeleteSucessCallBack that receives the
 * delete outcome. A tap on the photo or a touch on the background dismisses the popup. The delete
 * icon removes the file, reports 1 or 0 and dismisses.
 */
package com.dalvotor.gagamatch.writemood;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;

import cn.com.dalvotor.gagamatch.R;

import com.dalvotor.sys.L;
import com.dalvotor.sys.common.StringUtil;

import java.io.File;

import uk.co.senab.photoview.PhotoViewAttacher;
import uk.co.senab.photoview.PhotoViewAttacher.OnViewTapListener;

/**
 * 日记页本地图片点开大图
 */

public class MoodPopWindow implements OnViewTapListener {
	private static MoodPopWindow instance = null;
	private static Activity mContext = null;
	private View popView = null;
	private PopupWindow popupWindow = null;
	PhotoViewAttacher mPhotoViewAttacher;
	private ImageView delete_iv;
	ImageView image_detail;
	private String picPath = null;
	DeleteSucessCallBack callBack = null;

	private MoodPopWindow(Activity ctx, int resourceID, String path) {
		 mContext = ctx;
		 picPath=path;
		 popView = LayoutInflater.from(ctx).inflate(resourceID, null);
		 popupWindow = new PopupWindow(popView, ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT,
		 true);
		 delete_iv=(ImageView)popView.findViewById(R.id.delete_iv);
		 image_detail=(ImageView)popView.findViewById(R.id.imageview_detail);
		 // The activity is cast to the callback, so an activity that does not implement
		 // DeleteSucessCallBack fails here with ClassCastException.
		 callBack=(DeleteSucessCallBack)mContext;
		 setImage(path);
		 initPopwindow(popView);
	}

	// 通过传入的Activity构造MoodPopWindow
	public static MoodPopWindow getInstance(Activity mContext, int resourceID,String path) {
		// Every call creates a fresh popup and overwrites the static instance; an earlier popup is
		// not dismissed here.
		instance = new MoodPopWindow(mContext, resourceID,path);
		return instance;
	}

	// 初始化PopWindow,使用的是PopWindow使用PopWindow的构造函数来实例化
	private void initPopwindow(View menuView) {
		popupWindow.setFocusable(true);
		ColorDrawable dw = new ColorDrawable(0x00); // 透明背景
		popupWindow.setBackgroundDrawable(dw);
		popupWindow.getContentView().setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				popupWindow.setFocusable(false);
				popupWindow.dismiss();
				return true;
			}
		});
		// The popup is shown from within the constructor, so it is on screen as soon as
		// getInstance returns.
		popupWindow.showAtLocation(mContext.getWindow().getDecorView(), Gravity.CENTER, -1, -1);
		delete_iv.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				judgeFileExist(picPath);

			}
		});
	}

	@Override
	public void onViewTap(View view, float x, float y) {
		if (popupWindow != null && popupWindow.isShowing()) {
			popupWindow.dismiss();
		}

	}

	void setImage(String filePath) {
		// With an empty path no bitmap is decoded and no attacher is set up, so the image stays
		// blank and taps on it never reach onViewTap.
		if (!StringUtil.isEmpty(filePath)) {
			 Bitmap bm = BitmapFactory.decodeFile(filePath);  
			 image_detail.setImageBitmap(bm);
			 mPhotoViewAttacher = new PhotoViewAttacher(image_detail);  
			 mPhotoViewAttacher.setOnViewTapListener(this);  
		}
	}
	/** 判断图片是否存在，并通过回调返回结果
	 * @param filePath 图片路径
	 */
	void judgeFileExist(String filePath){
		// A null path makes new File throw NullPointerException, which lands in the catch and
		// reports 0.
		try {
			File file=new File(filePath);
			if(file.exists()){
				// 1 is reported only when the file was actually removed from disk.
				callBack.DeleteSucess(file.delete() ? 1 : 0);
			}else{
				// A file that is already gone counts as a failure and is reported as 0.
				callBack.DeleteSucess(0);
			}
			   if (popupWindow != null && popupWindow.isShowing()) {
					popupWindow.dismiss();
				}
		} catch (Exception e) {
			// Any exception still dismisses the popup and reports 0, logging under the activity's
			// class name.
			if (popupWindow != null && popupWindow.isShowing()) {
				popupWindow.dismiss();
			}
            callBack.DeleteSucess(0);
			L.e(mContext.getClass().getSimpleName(), e.getLocalizedMessage());
		}
	}

}
