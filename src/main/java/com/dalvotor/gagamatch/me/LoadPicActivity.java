/*
 * Full-screen viewer for one picture, with pinch zoom from PhotoViewAttacher and a toggled delete
 * control. The image comes from a byte_content extra when present, and otherwise from imgurl
 * through ImageLoader. Tapping the image closes the screen. The right button reveals or hides the
 * left one, which sends a DELETE request for imgid. When the network callback reports 1, the
 * screen finishes with result code 6 and imgid.
 */
package com.dalvotor.gagamatch.me;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;

import cn.com.dalvotor.gagamatch.R;

import com.dalvotor.sys.GagaApplication;
import com.dalvotor.sys.common.Common;
import com.dalvotor.sys.L;
import com.dalvotor.sys.imageloader.ImageLoader;
import com.dalvotor.sys.imageloader.OnLoadCompleteListener;
import com.dalvotor.sys.net.INetWork;
import com.dalvotor.sys.net.NetWork;

import uk.co.senab.photoview.PhotoViewAttacher;

public class LoadPicActivity extends Activity implements
OnLoadCompleteListener, PhotoViewAttacher.OnViewTapListener, View.OnClickListener {
	
	String picurl;
	String imgid;
	ImageView photo;
	PhotoViewAttacher mPhotoViewAttacher ;
	Handler handler;
	ImageLoader imageLoader;
	ImageView rightimg_btn,leftimg_btn;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		GagaApplication.getInstance().addActivity(this);
		// The imgurl extra must be present even when bytes are sent, since replace runs on it;
		// every occurrence of middle is swapped, so .../middle/a.jpg is requested as
		// .../big/a.jpg.
		picurl = getIntent().getStringExtra("imgurl").replace("middle", "big");
		imgid = getIntent().getStringExtra("imgid");
		setContentView(R.layout.mypic_activity);
		photo = (ImageView) findViewById(R.id.photo);
		photo.setOnClickListener(this);
		rightimg_btn = (ImageView) findViewById(R.id.rightimg_btn);
		rightimg_btn.setOnClickListener(this);
		leftimg_btn = (ImageView) findViewById(R.id.leftimg_btn);
		leftimg_btn.setOnClickListener(this);
		mPhotoViewAttacher = new PhotoViewAttacher(photo);
		mPhotoViewAttacher.setOnViewTapListener(this);
		handler = new Handler() {
				
				@Override
				public void handleMessage(Message msg) {
					super.handleMessage(msg);
					// A what of 1 carries the file path in its data bundle and the target
					// ImageView in obj; any other value only logs.
					if (msg.what == 1) {
						String filePath = msg.getData().getString("filePath");
						imageLoader.loaderImage((ImageView) msg.obj, filePath);
					} else {
						L.d("LoadPicActivity", "图片加载不成功");
					}
				}
			};
			
		imageLoader = ImageLoader.getImageLoader(this);
		if(getIntent().hasExtra("byte_content")){
		byte [] temp = getIntent().getByteArrayExtra("byte_content");
		photo.setImageBitmap(BitmapFactory.decodeByteArray(temp, 0, temp.length));
		}else 
			imageLoader.DisplayImage(photo, picurl);
		
	}

	/**
	 * After the image changes, the attacher must re-measure the drawable, or zooming keeps the old
	 * bounds.
	 */
	@Override
	public void onLoadComplete() {
		mPhotoViewAttacher.update(); // 更新属性
		}

	@Override
	public void onViewTap(View view, float x, float y) {
		finish();
	}

	private class DeletePicture  { 
		private Handler mHandler;
		private INetWork iNetWork;

		public DeletePicture(Handler mHandler,INetWork iNetWork) 
		{
			this.mHandler = mHandler;
			this.iNetWork = iNetWork;
		}
		public void submitServer(String picid) {
			NetWork userinfonetWork = new NetWork(LoadPicActivity.this,
					mHandler,iNetWork);
			// The path is /Mood/, then GagaApplication.ZK, the picture id and a fixed 2, sent with
			// the DELETE method and no body.
			String url = Common.GAGAURL + "/Mood/"+GagaApplication.ZK+"/"+picid+"/"+2;
			userinfonetWork.startConnection(null,url, "DELETE");
		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.rightimg_btn:
			// Each press flips the left button between GONE and VISIBLE and keeps the right button
			// selected while the left one is shown.
			if (leftimg_btn.getVisibility() == View.GONE) {
				leftimg_btn.setVisibility(View.VISIBLE);
				rightimg_btn.setSelected(true);
				} else {
				leftimg_btn.setVisibility(View.GONE);
				rightimg_btn.setSelected(false);
				}
			break;
		case R.id.leftimg_btn:
			{
			DeletePicture deletePicture=new DeletePicture(handler, new INetWork() {
				
				@Override
				public void getResult(int msgObj, String result) {
					// Any result other than 1 leaves the screen open with no result set.
					if (msgObj == 1) {
						Intent i = new Intent();
						i.putExtra("imgid", imgid);
						LoadPicActivity.this.setResult(6, i);
						LoadPicActivity.this.finish();
						}
					
				}
			});
			deletePicture.submitServer(imgid);
			break;
			}
		// Taps on the photo itself land here and close the viewer.
		default:
			finish();
			break;
		}
	}
}
