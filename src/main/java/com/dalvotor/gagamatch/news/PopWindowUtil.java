package com.dalvotor.gagamatch.news;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.PopupWindow;

import cn.com.dalvotor.gagamatch.R;

import com.dalvotor.sys.GagaApplication;
import com.dalvotor.sys.common.StringUtil;
import com.dalvotor.sys.imageloader.ImageLoader;

import java.io.File;

import uk.co.senab.photoview.PhotoViewAttacher;
import uk.co.senab.photoview.PhotoViewAttacher.OnViewTapListener;

public class PopWindowUtil implements OnViewTapListener {

	private static Context mContext = null;
	private static PopWindowUtil instance = null;
	PhotoViewAttacher mPhotoViewAttacher;
	private View popView = null;
	private PopupWindow popupWindow = null;
	private String picPath = null;
	ImageView image_detail;
	
	ImageLoader imageLoader;
	
	/**
	 * Building an instance also displays it. setImage must run before initPopwindow so the image
	 * is in place when the popup opens.
	 */
	private PopWindowUtil(Context ctx, int id, String picPath) {
		mContext = ctx;
		this.picPath = picPath;
		
		popView = LayoutInflater.from(ctx).inflate(id, null);
		popupWindow = new PopupWindow(
				popView,
				LayoutParams.FILL_PARENT,
				LayoutParams.FILL_PARENT, true);
		image_detail = (ImageView) popView.findViewById(R.id.imageview_detail);
		imageLoader = ImageLoader.getImageLoader(mContext);
		setImage(picPath);
		initPopwindow(popView);
			
	}

	/**
	 * Each call builds and shows a new popup and overwrites the static instance; the earlier popup
	 * is not dismissed here.
	 */
	public static PopWindowUtil getInstance(Context context, int resId,
											String picPath) {
		instance = new PopWindowUtil(context, resId, picPath);
		return instance;
	}

	private void initPopwindow(View view) {
		popupWindow.setFocusable(true);
		// A background drawable is set, even though it is fully transparent, so the popup can be
		// dismissed by touches outside its content.
		ColorDrawable dw = new ColorDrawable(0x00000000);
		popupWindow.setBackgroundDrawable(dw);
		// Any touch on the content consumes the event and closes the popup, so the popup never
		// passes a touch on to its content.
		popupWindow.getContentView().setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				popupWindow.setFocusable(false);
				popupWindow.dismiss();
				return true;
			}
		});
		// A non-Activity context makes this cast throw ClassCastException.
		popupWindow.showAtLocation(((Activity) mContext).getWindow().getDecorView(), Gravity.CENTER, -1, -1);

	}

	@Override
	public void onViewTap(View view, float x, float y) {
		// The popup may already be closed by the touch listener, so it is dismissed only while it
		// is still showing.
		if(popupWindow != null && popupWindow.isShowing()){
			popupWindow.dismiss();
		}
	}

	void setImage(String filepath){
		
		if(!StringUtil.isEmpty(filepath)){
			if (filepath.contains("file://")) {
				Bitmap bitmap = BitmapFactory.decodeFile(
						filepath.substring(7, filepath.length()));
				image_detail.setImageBitmap(bitmap);
			} else if (filepath.contains("http")) {
				// Takes the text after the last slash, so a path ending in "/pics/x.jpg" gives
				// "x.jpg". That name is then looked for in GagaApplication.imageDir, and nothing
				// is shown if no such file exists there.
				String fileName = filepath.substring(filepath.lastIndexOf("/") + 1, filepath.length());

					try {
						File file = new File(GagaApplication.imageDir, fileName);
						if(file.exists()){
							Bitmap bitmap = BitmapFactory.decodeFile(GagaApplication.imageDir + File.separator + fileName);
							image_detail.setImageBitmap(bitmap);
							System.out.println("filepath"+file.getAbsolutePath());
						}
					} catch (Exception e) {
					}	
			}
			//附加对象到imageview，之后通信  
			mPhotoViewAttacher =new PhotoViewAttacher(image_detail); 
			//设置监听
			mPhotoViewAttacher.setOnViewTapListener(this);
	 
		}
		
	}
}
