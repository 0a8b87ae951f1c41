/*
 * Shows a paged timeline of notices fetched from the server, with pull-to-refresh and
 * pull-to-load-more. initData fires the first request for page 1 with 5 items. Each request
 * creates a fresh AssistantNetWork carrying its own mode flag, and its getResult either replaces
 * assistantlist (refresh) or appends to it (load more). It then notifies the adapter and stops the
 * list's loading indicators. currentPageIndex holds the next page to load and goes back to 2 on
 * refresh, and tapping a notice opens a screen chosen by its LinkKey.
 */
package com.dalvotor.gagamatch.chat;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.dalvotor.gagamatch.R;

import com.umeng.analytics.MobclickAgent;
import com.dalvotor.gagamatch.me.GiftActivity;
import com.dalvotor.gagamatch.me.UserinfoActivity;
import com.dalvotor.gagamatch.me.setting.DetectedVersionActivity;
import com.dalvotor.gagamatch.upgrade.UpgradeActivity;
import com.dalvotor.sys.GagaApplication;
import com.dalvotor.sys.L;
import com.dalvotor.sys.common.Common;
import com.dalvotor.sys.common.StringUtil;
import com.dalvotor.sys.common.Util;
import com.dalvotor.sys.net.INetWork;
import com.dalvotor.sys.net.NetWork;
import com.dalvotor.sys.view.BaseActivity;
import com.dalvotor.sys.view.XListView;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AssistantActivity extends BaseActivity implements View.OnClickListener, XListView.IXListViewListener {

	public static final String TAG = "AssitantActivity";

	private XListView mListView;
	private AssistantAdapter mAdapter;
	private ImageView back;
	private AssistantNetWork network;
	private ArrayList<HashMap<String, String>> assistantlist = new ArrayList<HashMap<String, String>>();
	private Handler mHandler;
	/**
	 * Starts at 2 because initData and onRefresh already fetch page 1.
	 */
	private int currentPageIndex = 2;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		GagaApplication.getInstance().addActivity(this);
		setContentView(R.layout.assistant_activity);
		mHandler = new Handler();
		initView();
		setListeners();
		initData();
	}

	// 初始化控件
	private void initView() {
		TextView title = (TextView) findViewById(R.id.title);
		title.setText(getString(R.string.app_name));
		back = (ImageView) findViewById(R.id.back);

		mListView = (XListView) findViewById(R.id.assistant_lv);
		mListView.setPullLoadEnable(true);
		mListView.setPullRefreshEnable(true);
	}

	// 设置监听器
	private void setListeners() {
		back.setOnClickListener(this);
	}

	// 初始化数据
	private void initData() {
		mAdapter = new AssistantAdapter();
		mListView.setAdapter(mAdapter);
		mListView.setXListViewListener(this);

		// The loading dialog opened here is closed in getResult whatever the response state.
		Util.ShowLoadWaiting(this);
		network = new AssistantNetWork(mHandler, this);
		// Page 1, five items, flag 0 for refresh mode, so getResult clears the list before filling
		// it.
		network.submitServer(1, 5, 0);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.back:
				finish();
				break;

			default:
				break;
		}
	}

	private class AssistantAdapter extends BaseAdapter {

		/**
		 * These fields carry over from one getView call to the next and are not reset; aftertime
		 * and beforetime are overwritten only when a neighbouring row exists.
		 */
		String content;
		String state;
		String createtime;
		String infotype;
		String aftertime;
		String beforetime;
		String code;

		@Override
		public int getCount() {
			return assistantlist.size();
		}

		@Override
		public HashMap<String, String> getItem(int arg0) {
			return assistantlist.get(arg0);
		}

		@Override
		public long getItemId(int arg0) {
			return 0;
		}

		@Override
		public View getView( final int position, View v, final ViewGroup arg2) {
			final HashMap<String, String> obj = assistantlist.get(position);
			content = obj.get("Content");
			state = obj.get("State");
			createtime = obj.get("CreateTime");
			infotype = obj.get("InfoType");
			final String linkkey = obj.get("LinkKey");
			final String utcTime =obj.get("utcTime");
			final String yesterdayUtcTime =obj.get("yesterdayUtcTime");
			code = obj.get("Code");
			Util.getRuleDate(Util.getLocalDataTime(createtime));
			if (position + 1 < assistantlist.size()) {
				aftertime = assistantlist.get(position + 1).get("CreateTime");
				Util.getRuleDate(Util.getLocalDataTime(aftertime));
			}

			if (position - 1 >= 0) {
				beforetime = assistantlist.get(position - 1).get("CreateTime");
			}
			// A fresh row is inflated on every call and the recycled view v is ignored, so each
			// row starts from the layout's default visibilities before the rules below apply.
			View view = LayoutInflater.from(AssistantActivity.this).inflate(R.layout.assitant_list_item, null);

			View ll_current_time = view.findViewById(R.id.ll_current_time);

			View tv_blue_line_down = view.findViewById(R.id.blue_circle_line);

			View tv_blue_line_up = view.findViewById(R.id.blue_circle_line_up);

			TextView createtime_tv = (TextView) view.findViewById(R.id.assistant_item_tv_time);

			TextView time_tv = (TextView) view.findViewById(R.id.assistant_item_time);
			TextView content_tv = (TextView) view.findViewById(R.id.assistant_item_tv_content);
			ImageView iv_line_fill = (ImageView) view.findViewById(R.id.line_fill_imageview);
			ImageView iv_line_wrap = (ImageView) view.findViewById(R.id.line_wrap_imageview);

			// 两个时间比较
			createtime_tv.setText(createtime);
			// When the next row falls on the same date (compare_date returns 0), the lower line
			// and wrap image continue the connector; otherwise the fill image ends this day's
			// segment.
			if ( !StringUtil.isEmpty(createtime) && !StringUtil.isEmpty(aftertime)) {
				if (Util.compare_date(createtime, aftertime) == 0) {
					tv_blue_line_down.setVisibility(View.VISIBLE);
					iv_line_wrap.setVisibility(View.VISIBLE);
				} else {
					tv_blue_line_down.setVisibility(View.GONE);
					iv_line_fill.setVisibility(View.VISIBLE);
					iv_line_wrap.setVisibility(View.GONE);
				}
			} else if (StringUtil.isEmpty(aftertime)) {
				tv_blue_line_down.setVisibility(View.GONE);
				iv_line_wrap.setVisibility(View.GONE);
			}

			// When the previous row is on the same date, the date header is hidden and the upper
			// line shown, so a run of notices from one day shares a single header.
			if (!StringUtil.isEmpty(createtime) && !StringUtil.isEmpty(beforetime)) {
				if (Util.compare_date(createtime, beforetime) == 0) {
					tv_blue_line_up.setVisibility(View.VISIBLE);

					ll_current_time.setVisibility(View.GONE);
				} else {
					tv_blue_line_up.setVisibility(View.GONE);
					ll_current_time.setVisibility(View.VISIBLE);
				}
			}

			// The first row always shows its date header and has no upper line, whatever the
			// comparisons above decided.
			if (position == 0) {
				tv_blue_line_up.setVisibility(View.GONE);
				ll_current_time.setVisibility(View.VISIBLE);
			}

			// The last row always closes the timeline with the fill image and no lower line.
			if (position == assistantlist.size() - 1) {
				tv_blue_line_down.setVisibility(View.GONE);
				iv_line_fill.setVisibility(View.VISIBLE);
				iv_line_wrap.setVisibility(View.GONE);
			}
			try {
				content_tv.setText(content);
				// The header reads "today" or "yesterday" when createtime matches the server's
				// utcTime or utcYesterdayTime stamps copied into each row; otherwise it shows the
				// formatted day.
				if (Util.compare_date(createtime, utcTime) == 0) {
					createtime_tv.setText(getResources().getString(R.string.today));// 今天
				} else if (Util.compare_date(createtime, yesterdayUtcTime) == 0) {
					createtime_tv.setText(getResources().getString(R.string.yestertoday));// 昨天
				} else {
					createtime_tv.setText(Util.parseDateToDay(createtime));
				}
				String locatlTime = Util.getLocalDataTime(createtime);
				if (!StringUtil.isEmpty(locatlTime)) {
					// Keeps the text after the last space and drops its final three characters, so
					// a local time ending " 14:05:33" becomes "14:05".
					locatlTime = locatlTime.substring(locatlTime.lastIndexOf(" ") + 1, locatlTime.length() - 3);
				}
				time_tv.setText(locatlTime);
				// Full-width brackets become colored font tags, so 【VIP】 renders as a highlighted
				// "VIP" with no brackets.
				content = content.replace("【","<font color='#06AFD9'>");
				content = content.replace("】","</font>");
				content_tv.setText(Html.fromHtml(content));
			} catch (NullPointerException e) {
				L.e(TAG,e.toString());
			}
			content_tv.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					// Only the LinkKey values Upgrade, gift, Improve and Download open a screen;
					// any other value makes the tap do nothing.
					if(linkkey.equals("Upgrade")){
						Intent giftIntent=new Intent();
						giftIntent.setClass(AssistantActivity.this, UpgradeActivity.class);
						startActivity(giftIntent);
					}
					else if(linkkey.equals("gift")){
						Intent giftIntent=new Intent();
						giftIntent.setClass(AssistantActivity.this, GiftActivity.class);
						startActivity(giftIntent);
					}else if(linkkey.equals("Improve")){
						Intent editinfoIntent=new Intent();
						editinfoIntent.setClass(AssistantActivity.this, UserinfoActivity.class);
						editinfoIntent.putExtra("peoplename", GagaApplication.getUserName());
						startActivity(editinfoIntent);
					}else if(linkkey.equals("Download")){
						Intent VersionUpdateIntent=new Intent();
						VersionUpdateIntent.setClass(AssistantActivity.this, DetectedVersionActivity.class);
						startActivity(VersionUpdateIntent);
					}
				}
			});
			return view;
		}

	}

	// 访问网络取得数据
	private class AssistantNetWork implements INetWork {
		private Handler mHandler;
		private Context mContext;
		private int flag = 0;

		public AssistantNetWork(Handler mHandler, Context mContext) {
			this.mHandler = mHandler;
			this.mContext = mContext;
		}

		/**
		 * The flag is stored on a new instance that acts as the callback, so each request's result
		 * knows its own mode even when refresh and load more overlap.
		 */
		public void submitServer(int pageindex, int pagesize, int flag) {// flag 0为下拉刷新，1为上加载更多
			AssistantNetWork request = new AssistantNetWork(mHandler, mContext);
			request.flag = flag;
			String languageCode = Util.getLanguageParam(AssistantActivity.this, "", "-");
			// The path is base/appnotice/ZK/language/0/page/size, with the language code built by
			// Util.getLanguageParam using "-" as separator.
			String URL = Common.GAGAURL + "/appnotice/" + GagaApplication.getZK() + "/" + languageCode + "/"+"0"+"/" + pageindex + "/"
					+ pagesize;
			NetWork netWork = new NetWork(mContext, mHandler, request);
			netWork.startConnection(null, URL, "GET");
		}

		@Override
		public void getResult(int state, String Json) {
			Util.CloseLoadWaiting();
			if (1 == state) {
				try {
					// Refresh drops existing rows before adding new ones. Load more advances the
					// page counter only when state is 1, so a failed load retries the same page
					// next time.
					if (flag == 0) {
						assistantlist.clear();
					} else {
						currentPageIndex = currentPageIndex + 1;
					}
					JSONObject jsonObject = new JSONObject(Json);
					JSONArray jsonArray = jsonObject.getJSONArray("List");

					if (jsonArray == null) {
						return;
					}
					// Each notice also copies the response-level utcTime and utcYesterdayTime, so
					// getView can label today and yesterday row by row.
					for (int i = 0; jsonArray != null && i < jsonArray.length(); i++) {
						JSONObject object = jsonArray.getJSONObject(i);
						HashMap<String, String> assistantmap = new HashMap<String, String>();
						assistantmap.put("Id", object.getString("Id"));
						assistantmap.put("Type", object.getString("Type"));
						assistantmap.put("Sender", object.getString("Sender"));
						assistantmap.put("Receiver", object.getString("Receiver"));
						assistantmap.put("Lang", object.getString("Lang"));
						assistantmap.put("Content", object.getString("Content"));
						assistantmap.put("State", object.getString("State"));
						assistantmap.put("CreateTime", object.getString("CreateTime"));
						assistantmap.put("InfoType", object.getString("InfoType"));
						assistantmap.put("LinkKey", object.getString("LinkKey"));
						assistantmap.put("Code", object.getString("Code"));
						assistantmap.put("utcTime", jsonObject.getString("utcTime"));
						assistantmap.put("yesterdayUtcTime", jsonObject.getString("utcYesterdayTime"));
						assistantlist.add(assistantmap);
					}
					mAdapter.notifyDataSetChanged();
				} catch (JSONException e) {
					L.e(TAG,e);
					// Rows parsed before the failing entry stay in the list and are shown.
					mAdapter.notifyDataSetChanged();
				}
			}
			// Runs for every state, so the refresh and load-more indicators stop even after a
			// failed request.
			onStopLoad();
		}
	}

	private void onStopLoad() {
		mListView.stopRefresh();
		mListView.stopLoadMore();
	}

	@Override
	public void onRefresh() {
		// The request is queued on mHandler instead of running inside the list listener.
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				network.submitServer(1, 5, 0);
				// After a refresh, the next load more asks for page 2 again.
				currentPageIndex = 2;
			}
		});
	}

	@Override
	public void onLoadMore() {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				// Flag 1 makes getResult append the rows and advance currentPageIndex.
				network.submitServer(currentPageIndex, 5, 1);
			}
		});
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
