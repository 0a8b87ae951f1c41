/*
 * Shows a person's photos full screen, one per page, and closes when the pager is tapped. The
 * photo list comes from the static PeoplePageActivity.photosave. The adapter skips the list's
 * first three entries and loads a larger image for each page through the shared ImageLoader,
 * showing a spinner while it loads. The first page comes from the intent extra or, after
 * recreation, from the saved state. DeletePicture can send a DELETE request for one picture id
 * through NetWork.
 */
package com.dalvotor.gagamatch.photoPreview;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import cn.com.dalvotor.gagamatch.R;

import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.dalvotor.gagamatch.me.PhotoObject;
import com.dalvotor.gagamatch.peoplepage.PeoplePageActivity;
import com.dalvotor.sys.GagaApplication;
import com.dalvotor.sys.common.Common;
import com.dalvotor.sys.net.INetWork;
import com.dalvotor.sys.net.NetWork;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * @ClassName: PeopleImagePagerActivity 专去大图界面
 */
public class PeopleImagePagerActivity extends Activity {

	/**
	 * Bundle key: onSaveInstanceState stores the current page under it and onCreate reads it back.
	 */
	private static final String STATE_POSITION = "STATE_POSITION";
	/**
	 * Intent extra key, spelled as it stands, for the page to open first; 0 is used when the extra
	 * is absent.
	 */
	private static final String IMAGE_POSITION = "currentpostion";
	RelativeLayout preview_bottom;
	Handler mHandler;

	HackyViewPager pager;

	protected ImageLoader imageLoader = ImageLoader.getInstance();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ac_image_pager);
		mHandler = new Handler();
		preview_bottom = (RelativeLayout) findViewById(R.id.preview_bottom);
		// The bottom bar is hidden, so only the pager is visible.
		preview_bottom.setVisibility(View.GONE);
		// The loader is configured before the adapter is set, since instantiateItem calls
		// displayImage on it.
		initImageLoader(this);
		Intent intent = getIntent();
		int pagerPosition = intent.getIntExtra(IMAGE_POSITION, 0);
		// A saved position overrides the intent extra, so after recreation the pager returns to
		// the page last shown, not the one first requested.
		if (savedInstanceState != null) {
			pagerPosition = savedInstanceState.getInt(STATE_POSITION);
		}

		pager = (HackyViewPager) findViewById(R.id.pager);
		// The adapter keeps a reference to the static list, not a copy, so the list must already
		// be filled when this screen opens.
		pager.setAdapter(new ImagePagerAdapter(PeoplePageActivity.photosave,
				this));
		pager.setCurrentItem(pagerPosition);
		pager.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				finish();

			}
		});

	}

	/**
	 * Configures the singleton ImageLoader. Loader threads run two steps below normal priority,
	 * and only one decoded size per image is kept in the memory cache. Disc cache files are named
	 * by an MD5 of the URL, and queued loads run newest-first, so the page just swiped to loads
	 * before older requests.
	 */
	public void initImageLoader(Context context) {
		// This configuration tuning is custom. You can tune every option, you
		// may tune some of them,
		// or you can create default configuration by
		// ImageLoaderConfiguration.createDefault(this);
		// method.
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
				context).threadPriority(Thread.NORM_PRIORITY - 2)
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
		// Pairs with the read in onCreate so that rotation keeps the current page.
		outState.putInt(STATE_POSITION, pager.getCurrentItem());
	}

	// 删除图片
	class DeletePicture {
		private INetWork iNetWork;
		private Handler mHandler;

		public DeletePicture(Handler mHandler, INetWork iNetWork) {
			this.mHandler = mHandler;
			this.iNetWork = iNetWork;
		}

		/**
		 * Builds the request URL as GAGAURL/Mood/ZK/picid/2 and starts a DELETE with a null JSON
		 * body. NetWork is built with the handler and INetWork given to the constructor.
		 */
		public void submitServer(String picid) {
			JSONObject jasonString = null;
			NetWork userinfonetWork = new NetWork(PeopleImagePagerActivity.this, mHandler,
					iNetWork);

			String url = Common.GAGAURL + "/" + "Mood" + "/" + GagaApplication.ZK + "/" + picid
					+ "/2";

			userinfonetWork.startConnection(
					jasonString, url,"DELETE");

		}
	}

	/**
	 * Page n shows list entry n+3, so the first three entries never appear.
	 */
	class ImagePagerAdapter extends PagerAdapter  {

		ArrayList<PhotoObject> photossave;
		private LayoutInflater inflater;

		ImagePagerAdapter(ArrayList<PhotoObject> photossave, Context context) {
			this.photossave = photossave;
			inflater = getLayoutInflater();

		}

		@Override
		public int getCount() {
			// For example, a list of 8 entries gives 5 pages, indexes 0 to 4 mapping to entries 3
			// to 7.
			return photossave.size() - 3;
		}

		@Override

		public Object instantiateItem(ViewGroup view, final int position) {
			// The view is inflated unattached, and this method adds it to the pager itself before
			// returning it.
			View imageLayout = inflater.inflate(R.layout.item_pager_image,
					view, false);
			PhotoView imageView = (PhotoView) imageLayout
					.findViewById(R.id.image);

			final ProgressBar spinner = (ProgressBar) imageLayout
					.findViewById(R.id.loading);

			// 跳过列表前三项
			String image = (photossave.get(position+3).getDisplayUrl()
					.replace("middle", "big"));

			// The URL is entry position+3's display URL with every "middle" replaced by "big". The
			// spinner shows when loading starts and hides on success.
			imageLoader.displayImage(image, imageView, null,
					new SimpleImageLoadingListener() {

						@Override
						public void onLoadingStarted(String imageUri, View view) {
							spinner.setVisibility(View.VISIBLE);
						}

						@Override
						public void onLoadingFailed(String imageUri, View view,
								FailReason failReason) {
							// Every failure type falls to default, so any failed load only hides
							// the spinner.
							switch (failReason.getType()) {
							default:
								spinner.setVisibility(View.GONE);
								break;
							}
						}

						@Override
						public void onLoadingComplete(String imageUri,
								View view, Bitmap loadedImage) {
							spinner.setVisibility(View.GONE);
						}
					});

			((ViewPager) view).addView(imageLayout, 0);
			// The page view itself is the key object, which is what isViewFromObject compares and
			// destroyItem removes.
			return imageLayout;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view.equals(object);
		}

		@Override
		public void restoreState(Parcelable state, ClassLoader loader) {
		}

		@Override
		public Parcelable saveState() {
			// No adapter state is saved; the current page survives recreation through
			// STATE_POSITION in the activity instead.
			return null;
		}

		@Override
		public void startUpdate(View container) {
		}

		@Override
		public void finishUpdate(View container) {
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			((ViewPager) container).removeView((View) object);
		}

	}

}
