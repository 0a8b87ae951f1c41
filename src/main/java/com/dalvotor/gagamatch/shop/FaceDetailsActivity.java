/*
 * Shows one emoticon package received in the "package" extra. Its faces are split into pages of a
 * four-column grid inside a ViewPager, with a row of small dot buttons marking the current page.
 * If the package is not yet bought, tapping the price sends a GET request through BuyFaceNetwork.
 * On success the package name is appended to the "gagaface" preference, GetNewFace fetches the
 * package, and a Handler-driven counter shows a 0–100% progress display before the price switches
 * to its bought state. onCreate must set faceItem before initUI and initData, because both read
 * it.
 */
package com.dalvotor.gagamatch.shop;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.com.dalvotor.gagamatch.R;

import com.umeng.analytics.MobclickAgent;
import com.dalvotor.sys.GagaApplication;
import com.dalvotor.sys.common.Common;
import com.dalvotor.sys.face.GetNewFace;
import com.dalvotor.sys.net.INetWork;
import com.dalvotor.sys.net.NetWork;
import com.dalvotor.sys.view.BaseActivity;
import com.dalvotor.sys.view.face.NewFaceViewGridAdapter;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class FaceDetailsActivity extends BaseActivity {
	private FaceObj faceItem;
	private ViewPager pager = null; // ViewPager
	private LinearLayout cursor_ll;
	private TextView face_name, face_detail, face_gold;
	private LinearLayout face_gold_layout;
	private ProgressBar progressBar;
	private Handler mHandler;
	/**
	 * Holds one inflated grid page per ViewPager page; initPagerData fills it and the pager
	 * adapter reads it by position.
	 */
	private ArrayList<View> viewList = null;
	/**
	 * The dot button that is highlighted now, kept so onPageSelected can reset it when another
	 * page is selected.
	 */
	private Button mPreSelectedBt;

	private String details;
	private String Gold;
	private boolean statechangeflag = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		GagaApplication.getInstance().addActivity(this);
		setContentView(R.layout.facedetails_activity);

		faceItem = (FaceObj) getIntent().getSerializableExtra("package");
		
		mHandler = new Handler();
		initUI();
		initData();
	}

	private void initUI() {

		TextView title = (TextView) findViewById(R.id.title);
		title.setText(faceItem.getPackagename());
		ImageView back = (ImageView) findViewById(R.id.back);
		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				final Intent intent = new Intent(FaceDetailsActivity.this,
						ShopFaceActivity.class);
				// -1 equals Activity.RESULT_OK.
				FaceDetailsActivity.this.setResult(-1, intent);
				FaceDetailsActivity.this.finish();
			}
		});
		face_name = (TextView) findViewById(R.id.face_details_name);
		face_detail = (TextView) findViewById(R.id.face_details_detail);
		face_gold = (TextView) findViewById(R.id.face_details_gold);
		face_gold_layout = (LinearLayout) findViewById(R.id.face_gold_layout);
		progressBar = (ProgressBar) findViewById(R.id.progressBar);
		viewList = new ArrayList<View>();
		pager = (ViewPager) findViewById(R.id.parentLayout);
		cursor_ll = (LinearLayout) findViewById(R.id.cursor_ll);

	}

	private void initData() {
		// The pages must exist first, because one dot button is created for each entry of
		// viewList; an empty emotion list gives no pages and no dots.
		initPagerData();
		for (int i = 0; i < viewList.size(); i++) {
			Button bt = new Button(this);
			bt.setWidth(5);
			bt.setHeight(5);
			if (i == 0) {
				bt.setBackgroundResource(R.drawable.circle_cursor_select);
				mPreSelectedBt = bt;
			} else {
				bt.setBackgroundResource(R.drawable.circle_cursor_unselect);
			}

			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			params.setMargins(10, 0, 10, 0);
			cursor_ll.addView(bt, params);
		}
		ViewPagerAdapter adapter = new ViewPagerAdapter();
		pager.setAdapter(adapter);
		pager.setCurrentItem(0);

		face_name.setText(faceItem.getPackagename());
		// For a bought package the price becomes a grey label with no drawables and the progress
		// bar is hidden. Otherwise the price text becomes the trigger for the purchase request.
		if (faceItem.isIsbuy()) {
			face_gold.setCompoundDrawables(null, null, null, null);
			face_gold.setPadding(0, 0, 0, 0);
			face_gold_layout.setBackgroundResource(R.drawable.cycle_gray);
			face_gold.setText(getString(R.string.have_buy));
			face_gold.setTextSize(16);
			face_gold.setTextColor(getResources().getColor(R.color.gray));
			progressBar.setVisibility(View.INVISIBLE);
		} else {
			face_gold.setText(faceItem.getGold());

			face_gold_layout.setBackgroundResource(R.drawable.cycle_yellow);
			face_gold.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					BuyFaceNetwork buyfacenetwork = new BuyFaceNetwork(
							FaceDetailsActivity.this, mHandler);
					buyfacenetwork.submitServer(faceItem.getPackageid(),
							faceItem.getEnpackagename());
				}
			});
		}
		pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				if (null != mPreSelectedBt) {
					mPreSelectedBt
							.setBackgroundResource(R.drawable.circle_cursor_unselect);
				}

				// Dots were added in page order, so the child index equals the page index.
				Button currentBt = (Button) cursor_ll.getChildAt(position);
				// 设置当前页码位置的小圆圈选中
				currentBt.setBackgroundResource(R.drawable.circle_cursor_select);
				mPreSelectedBt = currentBt;
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
		});

	}

	private class ViewPagerAdapter extends PagerAdapter {

		public ViewPagerAdapter() {
		}

		@Override
		public void destroyItem(View container, int position, Object object) {
			((ViewPager) container).removeView(viewList.get(position));
		}

		@Override
		public int getCount() {
			return viewList.size();
		}

		@Override
		public Object instantiateItem(View container, int position) {
			((ViewPager) container).addView(viewList.get(position), 0);
			return viewList.get(position);
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == (object);
		}
	}

	private void initPagerData() {
		final List<Map<String, String>> emotionlist = faceItem
				.getEmotionList();
		// At most 24 faces are shown, 8 per page, so pageSize is the quotient rounded up: 19 faces
		// give 2 full pages plus 1, which is 3 pages.
		int total = emotionlist.size() > 24 ? 24 : emotionlist.size();// 每个组设置最多只显示24个表情
		// 8 faces per page
		int pageSize = total
				/ 8
				+ (total % 8 > 0 ? 1 : 0);
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		for (int x = 0; x < pageSize; x++) {
			View parentlayout = inflater.inflate(R.layout.finals_face_gird,
					null);
			GridView gridView = (GridView) parentlayout.findViewById(R.id.faces);
			gridView.setNumColumns(4);
			gridView.setBackgroundColor(Color.TRANSPARENT);
			gridView.setHorizontalSpacing(1);
			gridView.setVerticalSpacing(1);
			gridView.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
			gridView.setCacheColorHint(0);
			gridView.setPadding(5, 0, 5, 0);
			gridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
			gridView.setGravity(Gravity.CENTER);
			// start and end are inclusive indices into emotionlist. A full page covers 0 to 7, and
			// with 19 faces the third page covers 16 to 18. Each grid adapter also gets the
			// package's English name with "-face" appended.
			int start = x * 8;
			int end = (x + 1) * 8 > total ? total - 1
					: (x + 1) * 8 - 1;

			gridView.setAdapter(new NewFaceViewGridAdapter(this, start, end,
					emotionlist
					,faceItem.getEnpackagename()+"-face",false));

			viewList.add(parentlayout);
		}
	}

	public class BuyFaceNetwork implements INetWork {
		private Context mContext;
		private Handler mHandler;

		public BuyFaceNetwork(Context context, Handler handler) {
			mContext = context;
			mHandler = handler;
		}

		private String packagename;

		public void submitServer(String packageid, String name) {
			// The name is kept so that getResult, which NetWork calls later, can record which
			// package was bought.
			packagename = name;
			// The path is GAGAURL, then "Emotions/", the value of getZK, the user name and the
			// package id, each followed by "/"; it is sent as a GET with no body.
			String url = Common.GAGAURL
					+ "Emotions/"
					+ GagaApplication.getZK()
					+ "/"
					+ GagaApplication.getUserName()
					+ "/" + packageid + "/";
			NetWork netWork = new NetWork(mContext, mHandler, this);
			netWork.startConnection(null, url, "GET");
		}

		@Override
		public void getResult(int msgid, String msg) {
			// Only msgid 1 is handled; any other result leaves the screen unchanged.
			if (1 == msgid) {
				SharedPreferences sp = getSharedPreferences("userinfo", 0);
				String face = null;
				if (sp.contains("gagaface")) {
					face = sp.getString("gagaface", "");
				}
				SharedPreferences.Editor ed = sp.edit();
				// Bought package names are kept as one "-"-joined string: an existing "a" plus a
				// new "b" becomes "a-b", and a first purchase stores just the name.
				ed.putString("gagaface",
						face != null ? face + "-" + packagename : packagename);
				ed.commit();
				new GetNewFace(FaceDetailsActivity.this, mHandler).GetFaceInfo(packagename);
				statechangeflag = true;
				// The Runnable reposts itself every 50 ms while progress is below 100. The first
				// run shows "1%". The run that sets the bar to 99 raises progress to 100 and draws
				// the bought state. One last run sets the bar to 100 and does not repost, so the
				// whole display takes about five seconds.
				mHandler.postDelayed(new Runnable() {

					int progress = 0;

					@Override
					public void run() {
						if (progress < 100) {
							mHandler.postDelayed(this, 50);
						}
						progressBar.setProgress(progress);
						progress++;
						if (progress == 100) {
							progressBar.setVisibility(View.INVISIBLE);
							face_gold.setText(getString(R.string.have_buy));
							face_gold.setTextSize(16);
							face_gold.setTextColor(getResources().getColor(R.color.gray));
							face_gold.setCompoundDrawables(null, null, null,
									null);
							face_gold_layout
									.setBackgroundResource(R.drawable.cycle_gray);
							face_gold.setPadding(0, 0, 0, 0);
							face_gold.setClickable(false);
							face_gold_layout.setClickable(false);
						} else if (progress <= 100) {
							// setBackground needs API 16, so older releases clear the background
							// through setBackgroundDrawable.
							if (Build.VERSION.SDK_INT > 15) {
								face_gold_layout.setBackground(null);
							} else {
								face_gold_layout.setBackgroundDrawable(null);
							}
							progressBar.setVisibility(View.VISIBLE);
							face_gold.setText(progress + "%");
							face_gold.setTextColor(getResources().getColor(R.color.face_progress_font));
							face_gold.setCompoundDrawables(null, null, null,
									null);
						}
					}

				}, 50);
			}
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Umeng session tracking is paired: onResume starts it here and onPause below ends it.
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

}
