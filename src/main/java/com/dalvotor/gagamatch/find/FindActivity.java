/*
 * Shows a paged list of users found by a search and lets the viewer send each one a friend
 * request. onCreate sets up the list and asks for page 1. Pull-refresh and load-more post
 * requestData onto mHandler; requestData takes the search JSON from the intent, sets its PageIndex
 * and POSTs it. The response comes back through getResult, which parses the rows into listData and
 * stops the list's loading indicators. FindAdapter draws listData and highlights the search text
 * in each name, and addFriend PUTs a request for one row and updates that row's flags from the
 * response code.
 */
package com.dalvotor.gagamatch.find;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.dalvotor.gagamatch.R;

import com.umeng.analytics.MobclickAgent;
import com.dalvotor.gagamatch.peoplepage.PeoplePageActivity;
import com.dalvotor.sys.GagaApplication;
import com.dalvotor.sys.L;
import com.dalvotor.sys.common.Common;
import com.dalvotor.sys.common.StringUtil;
import com.dalvotor.sys.common.Util;
import com.dalvotor.sys.imageloader.ImageLoader;
import com.dalvotor.sys.net.INetWork;
import com.dalvotor.sys.net.NetWork;
import com.dalvotor.sys.view.BaseActivity;
import com.dalvotor.sys.view.RoundImageView;
import com.dalvotor.sys.view.XListView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 查找
 * 
 */
@SuppressLint("NewApi")
public class FindActivity extends BaseActivity implements
		XListView.IXListViewListener, INetWork {
	private static final String TAG = "FindActivity";

	/**
	 * Backing store for FindAdapter; it is cleared on a non-append request and extended by each
	 * parsed response.
	 */
	private ArrayList<FindUObj> listData = new ArrayList<FindUObj>();

	private XListView listview;
	private LinearLayout search_noresult;
	/**
	 * Passed to every NetWork call and used to run refresh and load-more requests as posted tasks.
	 */
	public Handler mHandler;

	private ImageLoader mImageLoader;

	/**
	 * Lowercased search text, used only for name highlighting, which is case-insensitive anyway.
	 */
	private String searchtext;
	private FindAdapter listAdapter;
	/**
	 * The next page to fetch: a refresh starts again at page 1, and each non-empty response
	 * advances it by one.
	 */
	int currentPageIndex = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		GagaApplication.getInstance().addActivity(this);
		setContentView(R.layout.find_persion);
		mImageLoader = ImageLoader.getImageLoader(this);
		mHandler = new Handler();
		ImageView left_btn = (ImageView) findViewById(R.id.back);
		TextView title = (TextView) findViewById(R.id.title);
		search_noresult = (LinearLayout) findViewById(R.id.search_noresult);
		title.setText(getString(R.string.searchresult));

		left_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				FindActivity.this.finish();
			}
		});

		listview = (XListView) findViewById(R.id.left_listview);
		listview.setPullLoadEnable(true);
		listview.setXListViewListener(this);
		listAdapter = new FindAdapter();
		listview.setAdapter(listAdapter);
		// Image loading is paused while the list is dragged or flinging and resumed once it is
		// idle.
		listview.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {

				switch (scrollState) {
				case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
					mImageLoader.pause();
					break;
				case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
					mImageLoader.resume();
					break;
				case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
					mImageLoader.pause();
					break;
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {

			}
		});

		Util.ShowWaiting(this);
		// The intent must carry a "searchtext" extra; if it is absent, toLowerCase throws here.
		searchtext = getIntent().getStringExtra("searchtext").toLowerCase();
		requestData(1, false);
	}

	@Override
	public void onRefresh() {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				currentPageIndex = 1;
				requestData(1, false);
			}
		});
	}

	@Override
	public void onLoadMore() {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				// currentPageIndex already points past the last page that returned rows, so this
				// asks for the next page.
				requestData(currentPageIndex, true);
			}
		});
	}

	/**
	 * Runs after every response, successful or not, so the header time is stamped and both the
	 * refresh and load-more indicators stop.
	 */
	private void onStopLoad() {
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
		Date curDate = new Date(System.currentTimeMillis());
		String str = formatter.format(curDate);
		listview.setRefreshTime(str);
		listview.stopRefresh();
		listview.stopLoadMore();
	}

	/**
	 * 获取列表数据
	 * @param currentPageIndex 当前页
	 * @param flag 是否添加
	 */
	private void requestData(int currentPageIndex, boolean flag) {
		// The same JSON request from the intent is re-read on every call, and only its PageIndex
		// changes. For example, page 1 then two load-mores send PageIndex 1, 2, 3.
		String searchdata = getIntent().getStringExtra("searchdata");
		String url = Common.GAGAURL + "/friend/" + GagaApplication.getZK();
		// In replace mode the old rows are removed before the request is sent, so they vanish at
		// once instead of staying until the reply.
		if(!flag){
			listData.clear();
			listAdapter.notifyDataSetChanged();
		}
		JSONObject object = null;
		try {
			object = new JSONObject(searchdata);
			object.remove("PageIndex");
			object.put("PageIndex", currentPageIndex);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		new NetWork(this, mHandler, this).startConnection(object, url, "POST");
	}

	@Override
	public void getResult(int code, String result) {
		Util.CloseWaiting();
		// Only code 1 is parsed; any other code leaves the list unchanged but still closes the
		// waiting dialog and stops the indicators.
		if (code == 1) {
			loadData(result);
		}
		onStopLoad();
	}

	private void loadData(String result) {
		try {
			JSONObject find = new JSONObject(result);
			JSONArray friendArray = find.getJSONArray("List");
			// An empty page does not advance currentPageIndex, so the next load-more asks for the
			// same page again. The no-result panel appears only if nothing has been loaded at all.
			if (friendArray.length() == 0) {
				if (listData.size() <= 0) {
					search_noresult.setVisibility(View.VISIBLE);
				}else {
					search_noresult.setVisibility(View.GONE);
				}
				Util.CloseWaiting();
				return;
			}
			currentPageIndex++;
			for (int i = 0; i < friendArray.length(); i++) {
				FindUObj f = new FindUObj();
				JSONObject findjson = friendArray.getJSONObject(i);
				f.setName(findjson.getString("Name"));
				// This tests the raw response text, not a parsed field, and repeats for every row
				// with the same outcome. Nine or more rows keep load-more on, and fewer turn it
				// off: a page of 5 rows is treated as the last. In both branches pull-refresh is
				// disabled.
				if (result.contains("result")) {
					if (friendArray.length() >= 9) {
						listview.setPullLoadEnable(true);
					} else {
						listview.setPullLoadEnable(false);
					}
					listview.setPullRefreshEnable(false);
				} else if (result.contains("recomment")) {
					listview.setPullLoadEnable(false);
					listview.setPullRefreshEnable(false);
				}
				// Each getString throws JSONException on a missing key. That ends the loop, and
				// the catch below only logs it.
				f.setImageUrl(findjson.getString("Headurl"));
				f.setAge(findjson.getString("Age"));
				f.setCountry(findjson.getString("Country"));
				f.setGender(findjson.getString("Gender"));
				f.setIsfriend(findjson.getString("isFriends"));
				f.setIsauth(findjson.getString("isAuth"));
				f.setIsMember(findjson.getString("IsMember"));
				listData.add(f);
			}
			listAdapter.notifyDataSetChanged();
			Util.CloseWaiting();
			if (listData.size() <= 0) {
				search_noresult.setVisibility(View.VISIBLE);
			}else {
				search_noresult.setVisibility(View.GONE);
			}
		} catch (JSONException e) {
			L.e(TAG, e);
		}
	}

	/**
	 * Adapter over listData that reuses row views through ViewHolder tags; the item id is simply
	 * the position.
	 */
	private class FindAdapter extends BaseAdapter {
		ViewHolder holder;
		@Override
		public int getCount() {
			return listData.size();
		}

		@Override
		public Object getItem(int position) {
			return listData.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			final FindUObj findObj = listData.get(position);

			// A new row is inflated and its holder stored in the view tag. A recycled row has its
			// portrait and member badge reset first, so the previous user's image is not shown
			// while the new one loads.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(FindActivity.this).inflate(R.layout.list_find_item, null);
				holder.name_tv = ((TextView) convertView.findViewById(R.id.tv_name_find));
				holder.contact_image = ((RoundImageView) convertView.findViewById(R.id.contact_image));
				holder.gender_tv = ((TextView) convertView.findViewById(R.id.tv_gender_find));
				holder.iv_ismember = ((ImageView) convertView.findViewById(R.id.iv_ismember));
				holder.age_tv = ((TextView) convertView.findViewById(R.id.tv_age_find));
				holder.country_tv = ((TextView) convertView.findViewById(R.id.tv_country_find));
				holder.add_img = (ImageView) convertView.findViewById(R.id.iv_add_find);
				holder.addsucc_img = (ImageView) convertView.findViewById(R.id.iv_addsuccess_find);
				holder.waitverify_tv = (TextView) convertView.findViewById(R.id.iv_waitverify_find);
				convertView.setTag(holder);
			}else {//读取存在缓存中的view
				holder = (ViewHolder) convertView.getTag();
				holder.contact_image.setImageResource(R.drawable.default_portrait);
				holder.iv_ismember.setVisibility(View.INVISIBLE);
			}

			String subname = "";
			// Names longer than 12 characters are cut to 12 plus "..." before highlighting, so a
			// match after the twelfth character is not coloured.
			if (findObj.getName().length() > 12) {
				subname = findObj.getName().substring(0, 12) + "...";
			} else {
				subname = findObj.getName();
			}
			// Matches are wrapped in font tags that Html.fromHtml turns into coloured spans.
			String htmlname = IgnoreCaseReplace(subname,searchtext);
			holder.name_tv.setText(Html.fromHtml(htmlname));
			if(!StringUtil.isEmpty(findObj.getImageUrl())){
				ImageLoader.getImageLoader(FindActivity.this).DisplayImage(holder.contact_image,findObj.getImageUrl());
			}

			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					Intent intent = new Intent(FindActivity.this,PeoplePageActivity.class);
					intent.putExtra("name", findObj.getName());
					startActivity(intent);
				}
			});

			holder.age_tv.setText(findObj.getAge());
			if(findObj.getIsMember().equals("1")){
				holder.iv_ismember.setVisibility(View.VISIBLE);
			}else {
				holder.iv_ismember.setVisibility(View.GONE);
			}
			holder.gender_tv.setText(findObj.getGender().equals("1") ? getString(R.string.boy) : getString(R.string.girl));
			// The country is treated as blank when it is null, the text "(null)" or empty, and it
			// is cut to 12 characters plus "...".
			if (findObj.getCountry() != null && !"(null)".equals(findObj.getCountry())&& !"".equals(findObj.getCountry())) {
				String country = findObj.getCountry();
				if(country.length()>12){
					country = country.substring(0,12)+"...";
				}
				holder.country_tv.setText(country);
			} else {
				holder.country_tv.setText("");
			}
			holder.add_img.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					addFriend(findObj.getName(), holder.add_img,holder.addsucc_img, holder.waitverify_tv,position);
				}
			});
			// isAuth "1" shows the waiting-for-verification text, isFriends "1" with isAuth "0"
			// shows the added icon, and both "0" shows the add button. Any other combination
			// leaves whatever visibility the recycled row had.
			if (findObj.getIsauth().equals("1")) {
				holder.add_img.setVisibility(View.INVISIBLE);
				holder.addsucc_img.setVisibility(View.INVISIBLE);
				holder.waitverify_tv.setVisibility(View.VISIBLE);
			} else if (findObj.getIsfriend().equals("1")&& findObj.getIsauth().equals("0")) {
				holder.add_img.setVisibility(View.INVISIBLE);
				holder.addsucc_img.setVisibility(View.VISIBLE);
				holder.waitverify_tv.setVisibility(View.INVISIBLE);
			} else if (findObj.getIsfriend().equals("0")&& findObj.getIsauth().equals("0")) {
				holder.add_img.setVisibility(View.VISIBLE);
				holder.addsucc_img.setVisibility(View.INVISIBLE);
				holder.waitverify_tv.setVisibility(View.INVISIBLE);
			}
			return convertView;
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

	/**
	 * Sends a PUT with Zk and Username to the friend URL for that name. Codes 1 and 9 mark the row
	 * as a friend, and code 15 marks it as awaiting verification. Both listData and the passed
	 * views are updated, so the new state survives redraws. Other codes change nothing.
	 */
	private void addFriend(String name, final ImageView addimg,
			final ImageView addsuccimg, final TextView textview, final int position) {
		String url = Common.GAGAURL + "/friend/" + GagaApplication.getZK()+ "/" + name;
		JSONObject datas = new JSONObject();
		try {
			datas.put("Zk", GagaApplication.getZK());
			datas.put("Username", name);
			new NetWork(this, mHandler, new INetWork() {
				@Override
				public void getResult(int code, String result) {
					if (code == 1 || code == 9) {
						addimg.setVisibility(View.INVISIBLE);
						addsuccimg.setVisibility(View.VISIBLE);
						textview.setVisibility(View.INVISIBLE);
						listData.get(position).setIsfriend("1");
						listAdapter.notifyDataSetChanged();
					} else if (code == 15) {
						addimg.setVisibility(View.GONE);
						addsuccimg.setVisibility(View.GONE);
						textview.setVisibility(View.VISIBLE);
						listData.get(position).setIsauth("1");
						listAdapter.notifyDataSetChanged();
					}

				}
			}).startConnection(datas, url, "PUT");
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 拼接字符串
	 * @param source 源字符串
	 * @param searchtext 待替换字符串
	 * @return
	 */
	public static String IgnoreCaseReplace(String source, String searchtext) {

		// Quoting makes regex characters in the search text literal. quoteReplacement stops "$" or
		// "\" in a match from being read as group references. Example: source "AnnaBanana" with
		// "an" gives font-wrapped "An", then "naB", then two font-wrapped "an", then "a".
		Pattern p = Pattern.compile(Pattern.quote(searchtext), Pattern.CASE_INSENSITIVE);
		Matcher mc = p.matcher(source);
		StringBuffer sb = new StringBuffer();
		while (mc.find()) {
			mc.appendReplacement(sb, Matcher.quoteReplacement("<font color='#3769c0'>" + mc.group() + "</font>"));
		}
		mc.appendTail(sb);
		return sb.toString();
	}
	
	/**
	 * Caches a row's child views so getView avoids repeated findViewById calls on recycled rows.
	 */
	private static class ViewHolder{
		com.dalvotor.sys.view.RoundImageView contact_image;
		TextView name_tv;
		TextView gender_tv;
		TextView age_tv;
		TextView country_tv;
		ImageView add_img;
		ImageView addsucc_img;
		ImageView iv_ismember;
		TextView waitverify_tv;
	}
}
