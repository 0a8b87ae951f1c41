/*
 * Opens a single photo full screen: onCreate registers the activity with the application, asks the
 * server for the photo record named by the "ImgId" extra, and getResult hands the preview URL to
 * ImageLoader for imageView. The back icon ends the activity through onClick. There is no waiting
 * indicator, and a failed request leaves the image view empty.
 */
package com.dalvotor.gagamatch.peoplepage;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.Activity;
import android.graphics.Matrix;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;

import cn.com.dalvotor.gagamatch.R;

import com.dalvotor.sys.GagaApplication;
import com.dalvotor.sys.common.Common;
import com.dalvotor.sys.L;
import com.dalvotor.sys.imageloader.ImageLoader;
import com.dalvotor.sys.net.INetWork;
import com.dalvotor.sys.net.NetWork;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 该类作用 ：点击大图浏览
 * 
 * 
 */
@SuppressLint("NewApi")
public class PhotoPreviewActivity extends Activity implements
		View.OnClickListener,INetWork {
	/* 左边的返回图标，中间的图片浏览。 */
	public static final String TAG = "PhotoPreviewActivity";
	ImageView imageView;
	private String imgId;
	private Handler mHandler;
	private Matrix matrix = new Matrix();
	private android.app.ActionBar.LayoutParams params = new android.app.ActionBar.LayoutParams(
			ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.WRAP_CONTENT);
private  ImageView left_btn ;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registers with the application object, which keeps its own list of activities.
		GagaApplication.getInstance().addActivity(this);
		setContentView(R.layout.photo_preview_activity);
		params.setMargins(10, 0, 10, 0);
		imgId = getIntent().getStringExtra("ImgId");
		imageView = (ImageView) findViewById(R.id.photos);
		left_btn=(ImageView)findViewById(R.id.left_btn);
		left_btn.setOnClickListener(PhotoPreviewActivity.this);

		// Photo record endpoint: base URL, "/Photo/", ZK, then the image id.
		String url = Common.GAGAURL + "/Photo/" + GagaApplication.ZK + "/" + imgId;
		mHandler = new Handler();
		NetWork connection=new NetWork(this, mHandler, this);
		connection.startConnection(null,url,"GET");
	
	}

	@Override
	public void getResult(int code, String result) {
		if(code==1){
			
			try {
				String photourl;
				JSONObject json = new JSONObject(result);
				// Only the first entry of "List" is used; an empty list makes getJSONObject(0)
				// throw, which is logged and leaves the image blank.
				JSONArray array = json.getJSONArray("List");

					JSONObject json_img = array.getJSONObject(0);
					photourl = json_img.getString("PreviewUrl");
					// ImageLoader loads the picture and sets it on imageView itself, so nothing
					// more happens here once the call returns.
					ImageLoader.getImageLoader(PhotoPreviewActivity.this).DisplayImage(
							imageView, photourl);
			
			} catch (JSONException e1) {
				L.e(TAG, e1); 
			}
		}
	}

	@Override
	public void onClick(View view) { 
		switch (view.getId()) {
		case R.id.left_btn:
			finish();
			break; 
		default:
			break;
		}
	}
}
