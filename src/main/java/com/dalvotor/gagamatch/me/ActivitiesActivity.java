/*
 * Shows a paged list of activities fetched from the server, with pull-to-refresh and load-more on
 * an XListView. onCreate clears the unread count, shows a loading indicator and requests page 1
 * with 5 items per page. Later requests come from onRefresh, which asks for page 1 again, and from
 * onLoadMore, which asks for currentPageIndex. Each request runs through a fresh ActivitiesNetWork
 * whose flag marks it as a refresh or a load. Its getResult clears the list on refresh, appends
 * the parsed items, advances the page after a load and notifies the adapter, which switches
 * between the list and an empty-state view.
 */
package com.dalvotor.gagamatch.me;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.dalvotor.gagamatch.R;

import com.umeng.analytics.MobclickAgent;
import com.dalvotor.gagamatch.MenuActivity;
import com.dalvotor.sys.GagaApplication;
import com.dalvotor.sys.L;
import com.dalvotor.sys.common.Common;
import com.dalvotor.sys.common.StringUtil;
import com.dalvotor.sys.common.Util;
import com.dalvotor.sys.imageloader.ImageLoader;
import com.dalvotor.sys.net.INetWork;
import com.dalvotor.sys.net.NetWork;
import com.dalvotor.sys.view.BaseActivity;
import com.dalvotor.sys.view.XListView;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ActivitiesActivity extends BaseActivity implements View.OnClickListener, XListView.IXListViewListener {
	public final static String TAG = "ActivitiesActivity";

	private ImageView back;

	/**
	 * Next page for load-more. Page 1 is fetched at start and on refresh, so this starts at 2. It
	 * is reset to 2 on refresh and rises by one after each load-more reply that parses.
	 */
	private int currentPageIndex = 2;
	private XListView mListView;
	private ActivitiesAdapter mAdapter;
	private View nodata_hintView; // 提示视图

	/**
	 * Backing data for the adapter; each map holds one activity's fields as strings, keyed by the
	 * JSON names copied in getResult.
	 */
	private ArrayList<HashMap<String, String>> activitieslist = new ArrayList<HashMap<String, String>>();
	private Handler mHandler;

	private ActivitiesNetWork network;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		GagaApplication.getInstance().addActivity(this);
		setContentView(R.layout.activities_activity);
		// Resets the shared unread activity count as soon as the screen opens.
		Common.Activity_Unread = 0;// 清空通知
		mHandler = new Handler();
		initView();
		setListeners();
		initData();
	}

	private void initView() {
		TextView title = (TextView) findViewById(R.id.title);
		title.setText(getString(R.string.activity));
		
		back = (ImageView) findViewById(R.id.back);
		mListView = (XListView) findViewById(R.id.activities_lv);
		mListView.setPullLoadEnable(true);
		mListView.setPullRefreshEnable(true);
		nodata_hintView = findViewById(R.id.nodata_text_parent);
	}

	private void setListeners() {
		back.setOnClickListener(this);
	}

	private void initData() {
		mAdapter = new ActivitiesAdapter();
		mListView.setAdapter(mAdapter);
		// The waiting indicator is closed in getResult, which runs for any reply code.
		Util.ShowLoadWaiting(ActivitiesActivity.this);
		network = new ActivitiesNetWork(mHandler, ActivitiesActivity.this);
		// Page 1 with 5 items; flag 0 marks it as a refresh, so the list is cleared before the
		// reply is added.
		network.submitServer(1, 5, 0);
		mListView.setXListViewListener(this);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.back:
			// When the application's activity list holds only this screen, MenuActivity is started
			// before finishing, so a screen remains after this one closes.
			if (GagaApplication.getInstance().getActivityListSize() == 1) {
				Intent intent = new Intent(this, MenuActivity.class);
				startActivity(intent);
			}
			finish();
			break;
		}
	}

	/**
	 * Holds a row's child views and is stored on the row with setTag, so getView skips the
	 * findViewById lookups for recycled rows.
	 */
	class ViewHolder {
		TextView title_tv;// 标题
		TextView createtime_tv;// 时间
		TextView content_tv;// 内容
		ImageView image_iv;// 活动图片
		TextView gotoview_tv;// 跳转
		ImageView clock_iv;// 闹钟iv
	}

	class ActivitiesAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return activitieslist.size();
		}
		
		/**
		 * Overridden to toggle the empty-state hint. With no items the hint is shown and the list
		 * hidden; otherwise the reverse. The usual row refresh follows either way.
		 */
		@Override
		public void notifyDataSetChanged() {
			if (getCount() <= 0) {
				nodata_hintView.setVisibility(View.VISIBLE);
				mListView.setVisibility(View.GONE);
			} else {
				nodata_hintView.setVisibility(View.GONE);
				mListView.setVisibility(View.VISIBLE);
				
			}
			super.notifyDataSetChanged();
		}

		@Override
		public HashMap<String, String> getItem(int position) {
			return activitieslist.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup arg2) {
			final HashMap<String, String> obj = activitieslist.get(position);
			final ViewHolder holder;
			// New rows are inflated and get a new holder stored as their tag; recycled rows reuse
			// that holder.
			if (convertView == null) {
				convertView = LayoutInflater.from(ActivitiesActivity.this).inflate(R.layout.activities_list_item, null);
				holder = new ViewHolder();
				holder.title_tv = (TextView) convertView.findViewById(R.id.activities_item_tv_title);
				holder.clock_iv = (ImageView) convertView.findViewById(R.id.activities_item_iv_clock);
				holder.createtime_tv = (TextView) convertView.findViewById(R.id.activities_item_tv_time);
				holder.image_iv = (ImageView) convertView.findViewById(R.id.activities_item_iv_image);
				holder.content_tv = (TextView) convertView.findViewById(R.id.activities_item_tv_content);
				holder.gotoview_tv = (TextView) convertView.findViewById(R.id.activities_item_tv_view);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
				// A recycled row may still show the previous item's picture, so it is reset to the
				// placeholder first; items with a blank PicUrl keep the placeholder.
				holder.image_iv.setImageResource(R.drawable.default_pic_bg);
			}
			final String id = obj.get("Id");
			final String title = obj.get("Title");
			final String content = obj.get("Content");
			final String startTime = obj.get("StartTime");
			final String endTime = obj.get("EndTime");
			final String state = obj.get("State");
			final String picUrl = obj.get("PicUrl");
			final String createTime = obj.get("CreateTime");
			final String remark = obj.get("Remark");
			final String url = obj.get("Url");
			final String lang = obj.get("Lang");
			final String code = obj.get("Code");

			holder.title_tv.setText(title);
			holder.createtime_tv.setText(Util.getRuleDate(Util.getLocalDataTime(createTime)));
			if (StringUtil.isNotBlank(picUrl)) {
				ImageLoader.getImageLoader(ActivitiesActivity.this).loaderImage(holder.image_iv, picUrl);
			}
			holder.content_tv.setText(content);
			// State "0" or "3" shows a view-more link that opens the item's Url in
			// ActivitiesWebActivity. State "1" shows the ended label and makes the text
			// unclickable. Any other state sets neither, so the row keeps the text and listener it
			// had before.
			if (state.equals("0") || state.equals("3")) {
				holder.gotoview_tv.setText(getResources().getString(R.string.viewmore));
				holder.gotoview_tv.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent intent = new Intent(ActivitiesActivity.this, ActivitiesWebActivity.class);
						intent.putExtra("ACTIVITIES_URL", url);
						startActivity(intent);
					}
				});
			} else if (state.equals("1")) {
				holder.gotoview_tv.setText(getResources().getString(R.string.activityended));
				holder.gotoview_tv.setClickable(false);
			}
			return convertView;
		}
	}

	@Override
	public void onRefresh() {
		// Posted to mHandler so the request starts from that handler's thread. Page 1 is requested
		// again with flag 0, which clears the list when the reply arrives. The load-more page goes
		// back to 2.
		mHandler.post(new Runnable() {

			@Override
			public void run() {
				network.submitServer(1, 5, 0);
				currentPageIndex = 2;
			}
		});
	}

	@Override
	public void onLoadMore() {
		mHandler.post(new Runnable() {

			@Override
			public void run() {
				// Flag 1 appends to the list. currentPageIndex only moves once a reply is handled,
				// so two load-more pulls made before a reply ask for the same page.
				network.submitServer(currentPageIndex, 5, 1);
			}
		});
	}

	private void onStopLoad() {
		mListView.stopRefresh();
		mListView.stopLoadMore();
	}

	/**
	 * Sends list requests and handles their replies. submitServer makes a new instance for each
	 * call, so each reply is checked against the flag of its own request. The list and the page
	 * counter belong to the outer activity.
	 */
	private class ActivitiesNetWork implements INetWork {
		private Handler mHandler;
		private Context mContext;
		private int flag = 0;// 0刷新1加载

		public ActivitiesNetWork(Handler mHandler, Context mContext) {
			this.mHandler = mHandler;
			this.mContext = mContext;
		}

		public void submitServer(int pageindex, int pagesize, int flag) {
			ActivitiesNetWork request = new ActivitiesNetWork(mHandler, mContext);
			request.flag = flag;
			String lang = Util.getLanguageParam(ActivitiesActivity.this, "", "-");
			// The URL has the form GAGAURL/activity/{zk}/{lang}/{page}/{size}; for example, page 2
			// with 5 items ends in "/2/5".
			String url = Common.GAGAURL + "/activity/" + GagaApplication.getZK() + "/" + lang + "/" + pageindex + "/" + pagesize;

			new NetWork(mContext, mHandler, request).startConnection(null, url, "GET");

		}

		/**
		 * Only flag 1 is parsed. Any other value skips parsing but still closes the indicator and
		 * stops the list's refresh and load animations.
		 */
		@Override
		public void getResult(int flag, String result) {
			Util.CloseLoadWaiting();
			if (1 == flag) {
				try {
					if (this.flag == 0) {
						activitieslist.clear();
					}
					JSONObject jsonObject = new JSONObject(result);
					// A reply without the text Title adds no items; after a refresh the list is
					// already empty, so the hint view appears.
					if (result.contains("Title")) {
						JSONArray jsonArray = jsonObject.getJSONArray("List");
						for (int i = 0; i < jsonArray.length(); i++) {
							JSONObject object = jsonArray.getJSONObject(i);
							HashMap<String, String> activitiesmap = new HashMap<String, String>();
							activitiesmap.put("Id", object.getString("Id")); // 活动id
							activitiesmap.put("Title", object.getString("Title")); // 标题
							activitiesmap.put("Content", object.getString("Content")); // 内容
							activitiesmap.put("StartTime", object.getString("StartTime"));// 开始时间
							activitiesmap.put("EndTime", object.getString("EndTime"));// 结束时间
							activitiesmap.put("State", object.getString("State"));// 活动状态
							activitiesmap.put("PicUrl", object.getString("PicUrl"));// 图片地址
							activitiesmap.put("CreateTime", object.getString("CreateTime"));// 创建时间
							activitiesmap.put("Remark", object.getString("Remark"));// 备注
							activitiesmap.put("Url", object.getString("Url"));// 详情地址
							activitiesmap.put("Lang", object.getString("Lang"));// 语言
							activitiesmap.put("Code", object.getString("Code"));// 活动编号
							activitieslist.add(activitiesmap);
						}
					}
					// Only load-more advances the page; onRefresh resets it instead.
					if (this.flag != 0) {
						currentPageIndex = currentPageIndex + 1;
					}
					mAdapter.notifyDataSetChanged();
				} catch (JSONException e) {
					L.e(TAG, e);
					mAdapter.notifyDataSetChanged();
				}
			}
			onStopLoad();
		}
	}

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
