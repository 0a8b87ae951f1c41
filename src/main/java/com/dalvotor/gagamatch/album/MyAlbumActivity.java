/*
 * Pages through the user's own photos in Common.photossave, skipping the list's first element, and
 * offers download and delete for the photo on screen. The adapter and every click handler turn a
 * pager position p into list index p+1, so all of them must keep that offset in step. The right
 * button shows or hides the delete and download buttons together. Deleting sends a DELETE request
 * through DeletePicture. On success the photo is removed from the shared list, result code 3 is
 * set and the activity finishes. Download results come back through the handler field as alerts.
 */
package com.dalvotor.gagamatch.album;

import BraleTro.AsyncBmtImageLoader;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.view.View;
import android.widget.ImageView;

import cn.com.dalvotor.gagamatch.R;

import com.umeng.analytics.MobclickAgent;
import com.dalvotor.gagamatch.me.PhotoObject;
import com.dalvotor.sys.GagaApplication;
import com.dalvotor.sys.common.Common;
import com.dalvotor.sys.common.StringUtil;
import com.dalvotor.sys.common.Util;
import com.dalvotor.sys.net.INetWork;
import com.dalvotor.sys.net.NetWork;

import java.util.ArrayList;

public class MyAlbumActivity extends FragmentActivity {
	
	private static final String STATE_POSITION = "STATE_POSITION";
	public static final String EXTRA_IMAGE_INDEX = "image_index";

	private HackyViewPager mPager;
	private int pagerPosition;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		GagaApplication.getInstance().addActivity(this);
		setContentView(R.layout.image_detail_pager);
		// This local handler carries delete requests to NetWork and is kept apart from the handler
		// field, which receives download results.
		final Handler mHandler = new Handler();
		pagerPosition = getIntent().getIntExtra(EXTRA_IMAGE_INDEX, 0);
		final ImageView leftimg_btn=(ImageView) findViewById(R.id.leftimg_btn);
		mPager = (HackyViewPager) findViewById(R.id.pager);
		ImagePagerAdapter mAdapter = new ImagePagerAdapter(getSupportFragmentManager(), Common.photossave);
		mPager.setAdapter(mAdapter);
		// A saved position overrides the intent extra after the activity is recreated.
		if (savedInstanceState != null) {
			pagerPosition = savedInstanceState.getInt(STATE_POSITION);
		}
		mPager.setCurrentItem(pagerPosition);
		final ImageView download_imageview=(ImageView) findViewById(R.id.download_imageview);
		download_imageview.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				// Pager position 0 shows list element 1, so the +1 picks the photo actually on
				// screen; pager position 2, for example, reads element 3.
				String picUrl = Common.photossave.get(mPager.getCurrentItem()+1).getDisplayUrl();
				if(!StringUtil.isEmpty(picUrl)){
					AsyncBmtImageLoader asy = new AsyncBmtImageLoader(MyAlbumActivity.this, handler,picUrl.substring(picUrl.lastIndexOf("/")+1));
					asy.downloadImage(picUrl);		
				}
			}
		});
		final ImageView rightimg_btn=(ImageView) findViewById(R.id.rightimg_btn);
		leftimg_btn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				Util.ShowWaiting(MyAlbumActivity.this);
				DeletePicture deletePicture = new DeletePicture(mHandler, new INetWork() {

					@Override
					public void getResult(int state, String Json) {
						// The waiting dialog closes for every result state, but only state 1
						// counts as success; any other state leaves the list and the screen
						// unchanged.
						Util.CloseWaiting();
							if(state==1){
								Util.ShowAlert(MyAlbumActivity.this, getResources().getString(R.string.delete_success));
								// Removes the element at the pager position read when the callback
								// runs, the same +1 offset used for the id that was sent.
								Common.photossave.remove(mPager.getCurrentItem()+1);
								// Result code 3 signals to the launching activity that the album
								// changed.
								setResult(3);
								finish();
							}
							
					}
				});
				deletePicture.submitServer(Common.photossave.get(mPager.getCurrentItem()+1).getId());
			}
		});
		rightimg_btn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				// The delete button's visibility decides the toggle, and the download button
				// follows it, so the two always appear or vanish together.
				if(leftimg_btn.getVisibility()==View.GONE){
					leftimg_btn.setVisibility(View.VISIBLE);
					download_imageview.setVisibility(View.VISIBLE);
					rightimg_btn.setSelected(true);
				}else{
					leftimg_btn.setVisibility(View.GONE);
					download_imageview.setVisibility(View.GONE);
					rightimg_btn.setSelected(false);
				}
			}
		});
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt(STATE_POSITION, mPager.getCurrentItem());
	}

	
	//删除图片
	private class DeletePicture {
		private Handler mHandler;
		private INetWork iNetWork;

		public DeletePicture(Handler mHandler, INetWork iNetWork) {
			this.mHandler = mHandler;
			this.iNetWork = iNetWork;
		}

		public void submitServer(String picid) {
			NetWork userinfonetWork = new NetWork(MyAlbumActivity.this, mHandler, iNetWork);
			// The request path is base/Mood/ZK/photoId/2 and has no body.
			String strurl = Common.GAGAURL + "/Mood/" + GagaApplication.getZK() + "/" + picid + "/2";
			userinfonetWork.startConnection(null, strurl, "DELETE");
		}
	}
	
	//列表中的第一张不显示，位置均偏移一位
	private class ImagePagerAdapter extends FragmentStatePagerAdapter {

		public ArrayList<PhotoObject> fileList;

		public ImagePagerAdapter(FragmentManager fm, ArrayList<PhotoObject> fileList) {
			super(fm);
			this.fileList = fileList;
		}

		@Override
		public int getCount() {
			// Subtracts one because the first element is not shown, so a list of 4 photos gives 3
			// pages.
			return fileList == null ? 0 : fileList.size()-1;
		}

		@Override
		public Fragment getItem(int position) {
			// Adds one to skip the hidden first element, matching getCount.
			String url = fileList.get(position+1).getDisplayUrl();
			return ImageDetailFragment.newInstance(url);
		}

	}
	
	Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			// As in the download flow, 1 and -1 mean failure and 0 means success.
			if(msg.what==1||msg.what==-1){//失败
				Util.ShowAlert(MyAlbumActivity.this, getResources().getString(R.string.down_fail));
			}if(msg.what==0){//成功
				Util.ShowAlert(MyAlbumActivity.this, getResources().getString(R.string.down_sucess));
			}
		}
	};
	
	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

}
