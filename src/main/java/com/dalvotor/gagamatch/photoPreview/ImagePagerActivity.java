/*
 * Shows the user's saved photos full screen in a swipeable pager and lets the current photo be
 * deleted on the server. The photos come from the shared list MeFragment.photossave, whose index 0
 * is skipped: pager page p shows list entry p+1, and the page count is the list size minus one.
 * The right button toggles the delete (left) button. A delete sends a DELETE request through
 * DeletePicture. When the callback reports code 1, the entry is removed from the shared list and
 * the activity returns result 6 and closes. The starting page comes from the intent, or from the
 * saved state after recreation.
 */
package com.dalvotor.gagamatch.photoPreview;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import cn.com.dalvotor.gagamatch.R;

import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.dalvotor.gagamatch.me.MeFragment;
import com.dalvotor.sys.GagaApplication;
import com.dalvotor.sys.common.Common;
import com.dalvotor.sys.common.Util;
import com.dalvotor.sys.net.INetWork;
import com.dalvotor.sys.net.NetWork;

public class ImagePagerActivity extends Activity {

	private static final String STATE_POSITION = "STATE_POSITION";
	private static final String IMAGE_POSITION = "currentpostion";
	/**
	 * This is set whenever a page starts loading, so it holds the unrewritten URL of the page that
	 * last began loading. Because the pager also builds neighbouring pages, that may not be the
	 * page on screen.
	 */
	private String imgUrl;
	ImageView leftimg_btn ;
	ImageView rightimg_btn ;
	HackyViewPager pager;
	/**
	 * Created on the main thread in onCreate and handed to NetWork for the delete request.
	 */
	Handler mHandler;
	protected ImageLoader imageLoader = ImageLoader.getInstance();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ac_image_pager);
		mHandler = new Handler();
		rightimg_btn = (ImageView) findViewById(R.id.rightimg_btn);
		// This listener reads leftimg_btn only when clicked, and by then leftimg_btn has been
		// assigned below.
		rightimg_btn.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View arg0) {
				// The right button's selected state mirrors whether the delete button is showing.
				if(leftimg_btn.getVisibility() == View.GONE){
					
				leftimg_btn.setVisibility(View.VISIBLE);
				rightimg_btn.setSelected(true);
							
				}else{
					leftimg_btn.setVisibility(View.GONE);
					rightimg_btn.setSelected(false);
			    }
				
			}
			
		});
		leftimg_btn = (ImageView) findViewById(R.id.leftimg_btn);
		leftimg_btn.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View arg0) {
				// The waiting indicator is closed in the callback for any code, but the entry is
				// removed only when the code is 1.
				Util.ShowWaiting(ImagePagerActivity.this);
				DeletePicture deletePicture = new DeletePicture(mHandler,new INetWork(){

					@Override
					public void getResult(int code, String result) {
						Util.CloseWaiting();
						if(code == 1){
							
							// The removal uses the same +1 offset as the request, so the entry
							// removed is the one whose id was sent. The caller receives result
							// code 6.
							MeFragment.photossave.remove(pager.getCurrentItem()+1);
							setResult(6);
	            			finish();
						}
						
					}
					
				});
				// This sends the id of the entry shown on the current page, which is list index
				// current page + 1.
				deletePicture.submitServer(MeFragment.photossave.get(pager.getCurrentItem()+1).getId());
				
			}
			
		});
		// The global image loader must be configured before the adapter below starts loading
		// pages.
		initImageLoader(this);
		// After recreation, the saved position takes precedence over the intent extra, which
		// defaults to page 0.
		int pagerPosition =  getIntent().getIntExtra(IMAGE_POSITION, 0);
		if (savedInstanceState != null) {
			pagerPosition = savedInstanceState.getInt(STATE_POSITION);
		}

		pager = (HackyViewPager) findViewById(R.id.pager);
		pager.setAdapter(new ImagePagerAdapter(this));
		pager.setCurrentItem(pagerPosition);
	}
	  public void initImageLoader(Context context)
	    { 
	        // Loads run two steps below normal thread priority, and the newest requests are served
	        // first (LIFO). The memory cache keeps one size per image, and disc cache files are
	        // named by the MD5 of the URL.
	        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)
	             .threadPriority(Thread.NORM_PRIORITY - 2)
	             .denyCacheImageMultipleSizesInMemory()
	             .discCacheFileNameGenerator(new Md5FileNameGenerator())
	             .tasksProcessingOrder(QueueProcessingType.LIFO)
	             .build();
	        // Initialize ImageLoader with configuration.
	        ImageLoader.getInstance().init(config);
	    }

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Saving the current page lets onCreate restore it after recreation.
		outState.putInt(STATE_POSITION, pager.getCurrentItem());
	}
	
	private class ImagePagerAdapter extends PagerAdapter {

		private LayoutInflater inflater;

		ImagePagerAdapter(Context context) {
			// The context argument is not used; the inflater comes from the enclosing activity.
			inflater = getLayoutInflater();
		}

		@Override
		public int getCount() {
			// One less than the list size, to match the skipped index 0.
			return MeFragment.photossave.size()-1;
		}

		@Override
		public Object instantiateItem(ViewGroup view, int position) {
			View imageLayout = inflater.inflate(R.layout.item_pager_image, view, false);
			PhotoView imageView = (PhotoView) imageLayout.findViewById(R.id.image);
			final ProgressBar spinner = (ProgressBar) imageLayout.findViewById(R.id.loading);
			
			String imgurl = MeFragment.photossave.get(position+1).getDisplayUrl();
			// Every occurrence of "middle" in the display URL is replaced with "big" before
			// loading. setImgUrl records the unchanged URL.
			String new_url = imgurl.replace("middle", "big");
			final String imgUrl = imgurl ;
			imageLoader.displayImage(new_url, imageView, null, new SimpleImageLoadingListener() {
				@Override
				public void onLoadingStarted(String imageUri, View view) {
					setImgUrl(imgUrl);
					spinner.setVisibility(View.VISIBLE);
				}

				@Override
				public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
					spinner.setVisibility(View.GONE);
				}

				@Override
				public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
					spinner.setVisibility(View.GONE);
				}
			});

			((ViewPager) view).addView(imageLayout, 0);
			return imageLayout;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			((ViewPager) container).removeView((View) object);
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// instantiateItem returns the page view itself as its key, so a view matches only its
			// own key.
			return view.equals(object);
		}

		@Override
		public void restoreState(Parcelable state, ClassLoader loader) {
		}

		@Override
		public Parcelable saveState() {
			// No adapter state is saved; pages are rebuilt from the shared list.
			return null;
		}

		@Override
		public void startUpdate(View container) {
		}

		@Override
		public void finishUpdate(View container) {
		}

	}

	public String getImgUrl() {
		return imgUrl;
	}

	public void setImgUrl(String imgUrl) {
		this.imgUrl = imgUrl;
	}
	private class DeletePicture {

		private Handler mHandler;
		private INetWork iNetWork;

		public DeletePicture(Handler mHandler, INetWork iNetWork) {
			super();
			this.mHandler = mHandler;
			this.iNetWork = iNetWork;
		}

		public void submitServer(String picid) {
			
			NetWork userinfonetWork = new NetWork(ImagePagerActivity.this, mHandler, this.iNetWork);
			// The path is built from Common.GAGAURL, "/Mood/", GagaApplication.ZK, the picture id
			// and a final segment "2".
			String url = Common.GAGAURL + "/Mood/" + GagaApplication.ZK + "/" + picid+"/2";

			// The first argument is null and the method is DELETE. The outcome reaches the
			// INetWork passed to the constructor.
			userinfonetWork.startConnection(null, url, "DELETE");
		}

	}
}
