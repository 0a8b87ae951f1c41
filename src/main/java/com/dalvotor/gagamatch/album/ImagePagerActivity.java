/*
 * Shows another person's photos in a swipeable pager and lets the viewer save the photo on screen.
 * onCreate builds an adapter over the shared PeoplePageActivity.photosave list, then opens it at
 * the index from the intent or at the position saved in the bundle, and wires two buttons. The
 * right button shows or hides the download button. The download button passes the current page's
 * URL to an image loader, which reports back through handler, and handler turns that into a
 * failure or success alert.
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
import com.dalvotor.gagamatch.peoplepage.PeoplePageActivity;
import com.dalvotor.sys.GagaApplication;
import com.dalvotor.sys.common.StringUtil;
import com.dalvotor.sys.common.Util;

import java.util.ArrayList;

public class ImagePagerActivity extends FragmentActivity implements View.OnClickListener{

	private static final String STATE_POSITION = "STATE_POSITION";
	public static final String EXTRA_IMAGE_INDEX = "image_index";

	private HackyViewPager mPager;
	private int pagerPosition;
	ImageView download ;
	ImageView rightimg_btn ;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		GagaApplication.getInstance().addActivity(this);
		setContentView(R.layout.peopleimage_detail_pager);
		pagerPosition = getIntent().getIntExtra(EXTRA_IMAGE_INDEX, 0);
		mPager = (HackyViewPager) findViewById(R.id.pager);
		ImagePagerAdapter mAdapter = new ImagePagerAdapter(getSupportFragmentManager(), PeoplePageActivity.photosave);
		mPager.setAdapter(mAdapter);
		// A saved position overrides the intent extra, so a recreated activity returns to the page
		// the user was on rather than the page first requested.
		if (savedInstanceState != null) {
			pagerPosition = savedInstanceState.getInt(STATE_POSITION);
		}
		mPager.setCurrentItem(pagerPosition);
		download = (ImageView) findViewById(R.id.download_imageview);
		rightimg_btn = (ImageView) findViewById(R.id.rightimg_btn);
		download.setOnClickListener(this);
		rightimg_btn.setOnClickListener(this);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Stores the live page index so onCreate can restore it when the activity is rebuilt.
		outState.putInt(STATE_POSITION, mPager.getCurrentItem());
	}

	
	/**
	 * Pages map one-to-one onto the list, so page n shows element n's display URL; a null list
	 * yields no pages.
	 */
	private class ImagePagerAdapter extends FragmentStatePagerAdapter {

		private ArrayList<PhotoObject> filelist;

		public ImagePagerAdapter(FragmentManager fm, ArrayList<PhotoObject> list) {
			super(fm);
			this.filelist=list;
		}

		@Override
		public int getCount() {
			return filelist == null ? 0 : filelist.size();
		}

		@Override
		public Fragment getItem(int position) {
			String url = filelist.get(position).getDisplayUrl();
			return ImageDetailFragment.newInstance(url);
		}

	}
	
	Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			// Result codes 1 and -1 both report a failed download and 0 a successful one; any
			// other code shows nothing.
			if(msg.what==1||msg.what==-1){//失败
				Util.ShowAlert(ImagePagerActivity.this, getResources().getString(R.string.down_fail));
			}if(msg.what==0){//成功
				Util.ShowAlert(ImagePagerActivity.this, getResources().getString(R.string.down_sucess));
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

	@Override
	public void onClick(View v) {
		if(v==rightimg_btn){
			// The download button's own visibility decides the toggle, and the right button's
			// selected state mirrors it.
			if(download.getVisibility()==View.GONE){
				download.setVisibility(View.VISIBLE);
				rightimg_btn.setSelected(true);
			}else{
				download.setVisibility(View.GONE);
				rightimg_btn.setSelected(false);
			}
		}else if(v==download){
			// The pager index is used directly as the list index, which matches the adapter's
			// one-to-one mapping.
			String picUrl = PeoplePageActivity.photosave.get(mPager.getCurrentItem()).getDisplayUrl();
			if(!StringUtil.isEmpty(picUrl)){
				// The file name is the URL's last path segment, so "photos/abc.jpg" gives
				// "abc.jpg". A URL without a slash is used whole, because lastIndexOf returns -1
				// and the substring starts at 0.
				AsyncBmtImageLoader asy = new AsyncBmtImageLoader(ImagePagerActivity.this,
						handler,picUrl.substring(picUrl.lastIndexOf("/")+1));
				asy.downloadImage(picUrl);		
			}
		}
	}
}
