/*
 * Lists recent visitors fetched from the server, page by page, in a list with pull-to-refresh.
 * Page 1 of size 10 loads on creation, onRefresh reloads page 1, and onLoadMore fetches
 * currentVistorPageIndex. Each request uses its own MyVistorsNetwork carrying a flag, and
 * getResult either replaces or extends mVisitorList, which the adapter reads, and then shows the
 * list or a no-data panel. Opening the screen clears the unread visitor count.
 */
package com.dalvotor.gagamatch.me;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.dalvotor.gagamatch.R;

import com.umeng.analytics.MobclickAgent;
import com.dalvotor.gagamatch.MenuActivity;
import com.dalvotor.sys.GagaApplication;
import com.dalvotor.sys.common.Common;
import com.dalvotor.sys.common.Util;
import com.dalvotor.sys.net.INetWork;
import com.dalvotor.sys.net.NetWork;
import com.dalvotor.sys.view.BaseActivity;
import com.dalvotor.sys.view.XListView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("SimpleDateFormat")
public class MyVistorsActivity extends BaseActivity implements XListView.IXListViewListener {
	private Handler mHandler;
	private XListView mList;
	private MyVistorsNetwork vistorsNetwork;
	private MyVistorsAdapter visitorAdapter;
	private LinearLayout nodata_layout;
	/**
	 * Next page for load-more: it starts at 2 because page 1 comes from the first load, rises by
	 * one for each load-more response that parses, and returns to 2 on refresh.
	 */
	private int currentVistorPageIndex = 2;
	private ArrayList<VisitorObject> mVisitorList = new ArrayList<VisitorObject>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		GagaApplication.getInstance().addActivity(this);
		setContentView(R.layout.mycenter_activity);
		// Clears the shared unread-visitor counter as soon as the screen opens, before any data
		// arrives.
		Common.Vistor_Unread = 0;
		mHandler = new Handler();
		initView();
		
	}

	private void initView() {
		TextView title = (TextView) findViewById(R.id.title);
		title.setText(getString(R.string.visitors));
		nodata_layout = (LinearLayout) findViewById(R.id.no_data);
		ImageView left_btn = (ImageView) findViewById(R.id.left_btn);
		ImageView right_btn = (ImageView) findViewById(R.id.right_btn);
		right_btn.setVisibility(View.GONE);
		left_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// When this is the only activity the application tracks, the menu is started
				// first, so closing this screen lands on the menu.
				if (GagaApplication.getInstance().getActivityListSize() == 1) {
					Intent intent = new Intent(MyVistorsActivity.this,
							MenuActivity.class);
					startActivity(intent);
				}
				finish();
			}
		});
		mList = (XListView) findViewById(R.id.translist);
		mList.setXListViewListener(this);
		vistorsNetwork = new MyVistorsNetwork(mHandler);
		// The true argument shows the waiting dialog only for this first load; refresh and
		// load-more pass false.
		vistorsNetwork.submitServer(1, 10, 0, true);
		visitorAdapter = new MyVistorsAdapter(this, mVisitorList);
		mList.setAdapter(visitorAdapter);
		mList.setPullLoadEnable(true);
	}

	private void onStopLoad() {

		mList.stopRefresh();
		mList.stopLoadMore();
	}

	// 访客信息
	private class MyVistorsNetwork implements INetWork {
		private Handler mHandler;
		private int flag;

		public MyVistorsNetwork(Handler handler) {
			this.mHandler = handler;
		}

		public void submitServer(int position, int pagesize, int flag, boolean isShow) {
			// A new listener per request holds that request's flag, so getResult can tell a
			// refresh (0) from a load-more (1).
			MyVistorsNetwork request = new MyVistorsNetwork(mHandler);
			request.flag = flag;
			if(isShow){
				Util.ShowLoadWaiting(MyVistorsActivity.this);
			}
			String url = null;
			// The path RecentVisitor/<getZK>/<user name>/<page>/<size> is appended to GAGAURL.
			url = Common.GAGAURL + "/RecentVisitor/" + GagaApplication.getZK() + "/"
					+ GagaApplication.getUserName() + "/" + position + "/" + pagesize;
			new NetWork(MyVistorsActivity.this, mHandler, request).startConnection(
					null, url, "GET");
		}

		@Override
		public void getResult(int result, String content) {
			// Called on every result, including calls that showed no dialog; onStopLoad below also
			// runs for any result code.
			Util.CloseLoadWaiting();
			if (1 == result) {
				try {
					JSONObject datas = new JSONObject(content);
					// Flag 0 discards the current rows, so page 1 replaces them; otherwise rows
					// are appended and the page counter moves on.
					if (flag == 0) {
						mVisitorList.clear();
					} else {
						currentVistorPageIndex++;
					}
					JSONArray visitorArray = datas.getJSONArray("List");
					for (int i = 0; i < visitorArray.length(); i++) {
						JSONObject visitor = visitorArray.getJSONObject(i);
						VisitorObject visitorObj = new VisitorObject();
						visitorObj.setVisitor(visitor.getString("Visitor"));
						visitorObj.setHeaderUrl(visitor.getString("HeaderUrl"));
						// Times are converted to local time here, so the adapter passes them
						// straight to Util.getRuleDate.
						visitorObj.setDateTime(Util.getLocalDataTime(visitor
								.getString("DateTime")));
						visitorObj.setStatues(visitor.getString("Status"));
						mVisitorList.add(visitorObj);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				visitorAdapter.notifyDataSetChanged();
				if (mVisitorList.size() > 0) {
					mList.setVisibility(View.VISIBLE);
					nodata_layout.setVisibility(View.GONE);
				} else {
					mList.setVisibility(View.GONE);
					TextView nodata_text = (TextView) findViewById(R.id.nodata_text);
					nodata_text.setText(getResources().getString(
							R.string.nodata_vistor));
					nodata_layout.setVisibility(View.VISIBLE);
				}
			}
			onStopLoad();
		}
	}

	@Override
	public void onRefresh() {
		currentVistorPageIndex = 2;
		vistorsNetwork.submitServer(1, 10, 0,false);

	}

	@Override
	public void onLoadMore() {
		// Posted to the main-thread handler, so the request starts after the list's callback
		// returns.
		mHandler.post(new Runnable() {

			@Override
			public void run() {
				vistorsNetwork.submitServer(currentVistorPageIndex, 10, 1,false);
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
