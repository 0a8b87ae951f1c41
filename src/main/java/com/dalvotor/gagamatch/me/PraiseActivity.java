/*
 * Shows a paged list of praise entries fetched from the server, three to a row, in an XListView
 * with pull-to-refresh and load-more. onRefresh and onLoadMore post requestData on mHandler. The
 * NetWork call reports back through getResult, which clears the busy flags, resets or rolls back
 * the page counter and hands the JSON to loadData. loadData groups the parsed entries into maps
 * keyed 0, 1 and 2 for the left, middle and right cells, and PraiseAdapter binds each map to one
 * list row.
 */
package com.dalvotor.gagamatch.me;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.com.dalvotor.gagamatch.R;

import com.google.gson.Gson;
import com.dalvotor.gagamatch.peoplepage.PeoplePageActivity;
import com.dalvotor.gagamatch.writemood.WriteModeActivity;
import com.dalvotor.sys.GagaApplication;
import com.dalvotor.sys.common.Common;
import com.dalvotor.sys.common.StringUtil;
import com.dalvotor.sys.common.TimeUtils;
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
import java.util.HashMap;

public class PraiseActivity extends BaseActivity implements XListView.IXListViewListener,INetWork{

	private static final String TAG = "PraiseActivity";
	private ImageLoader mImageLoader;
	
	/**
	 * Rows shown by the adapter. In each map key 0 is always present; keys 1 and 2 appear only
	 * when the page had that many entries left for the row.
	 */
	private ArrayList<HashMap<Integer, PraiseObj>> listData = new ArrayList<HashMap<Integer, PraiseObj>>();
	/**
	 * Scratch list holding one response's rows. loadData clears it first and then appends it to
	 * listData.
	 */
	private ArrayList<HashMap<Integer, PraiseObj>> tempData = new ArrayList<HashMap<Integer, PraiseObj>>();
	private ProgressBar loading_progressbar;
	private TextView send_mood;
	private LinearLayout no_data;
	public Handler mHandler;
	private XListView listview;
	/**
	 * Page requested by the next load-more. It starts at 1, becomes 2 after a successful refresh,
	 * is bumped by requestData and is stepped back when a load-more fails.
	 */
	int currentPageIndex = 1;
	/**
	 * 1 for a refresh, 0 for a load-more. It describes the request in flight and is read by
	 * getResult and loadData.
	 */
	int isRefresh = 1;
	/**
	 * RefreshIng and LoadIng keep a refresh and a load-more from running at the same time.
	 * getResult clears both whatever the result code.
	 */
	boolean RefreshIng = false;
	boolean LoadIng = false;
	private PraiseAdapter listAdapter; 

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Created on the UI thread in onCreate, so runnables posted to it and the NetWork
		// callbacks it is handed run on the main looper.
		mHandler = new Handler();
		setContentView(R.layout.praise_activity);
		
		
		TextView title = (TextView)findViewById(R.id.title);
		title.setText(getString(R.string.zan));
		
		ImageView back = (ImageView)findViewById(R.id.back);
		
		loading_progressbar = (ProgressBar)findViewById(R.id.loading_progressbar);
		no_data =(LinearLayout)findViewById(R.id.no_data);
		
		listview = (XListView)findViewById(R.id.praiselist);
		send_mood =(TextView)findViewById(R.id.send_mood);
		// Enables both the pull-down refresh header and the load-more footer, which call onRefresh
		// and onLoadMore on this listener.
		listview.setPullLoadEnable(true);
		listview.setXListViewListener(this);
		listview.setPullRefreshEnable(true);
		
		listAdapter = new PraiseAdapter();
		listview.setAdapter(listAdapter);
		
		
		mImageLoader = ImageLoader.getImageLoader(this);
		
		// Pauses the image loader while the list flings or is dragged and resumes it when
		// scrolling stops, so portraits load only once the list settles.
		listview.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view,
					int scrollState) {
				
				switch (scrollState) {
				case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
					mImageLoader.resume();
					break;
				case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
					mImageLoader.pause();
					break;
				case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
					mImageLoader.pause();
					break;
				default:
					break;
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
								
			}
		});
	
		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				PraiseActivity.this.finish();
			}
		});
		
		send_mood.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(PraiseActivity.this,WriteModeActivity.class);
				startActivity(intent);
			}
		});
		// The first load goes through onRefresh, so the busy flags are set the same way as for a
		// pull.
		onRefresh();
	}
	
	@Override
	public void onRefresh() {
		// Ignored while either kind of request is running, so pulling down during a load-more does
		// nothing.
		if (!RefreshIng && !LoadIng) {
			RefreshIng = true;
			// Posting defers the request until the current callback returns. The busy flag is
			// already set, so a second pull in the meantime is ignored.
			mHandler.post(new Runnable() {
				public void run() {				
					// Always page 1. A successful response sets the next load-more to page 2.
					requestData(1,false,1);
				}
			});
		}		
	}

	@Override
	public void onLoadMore() {
		if (!LoadIng && !RefreshIng) {
			LoadIng = true;
			mHandler.post(new Runnable() {
				public void run() {				
					// requestData puts this page number in the URL and then increments the
					// counter. After a refresh, a load-more therefore asks for page 2 and leaves
					// currentPageIndex at 3.
					requestData(currentPageIndex, false,0);				
				}
			});
		}
	}
	
	/**
	 * Runs after every response. It stamps the header with the current local time and stops both
	 * the refresh and the load-more indicators, whichever one was running.
	 */
	private void onStopLoad(){
			        
        SimpleDateFormat   formatter   =   new   SimpleDateFormat   ("yyyy/MM/dd HH:mm:ss");     
        Date   curDate   =   new   Date(System.currentTimeMillis());//获取当前时间     
        String   str   =   formatter.format(curDate);     

        listview.setRefreshTime(str);
        listview.stopRefresh();
        listview.stopLoadMore();  
        
        
	}
	
	
	
	/**
	 * 请求网络数据
	 */
	private void requestData(int mcurrentPageIndex,boolean flag,int isRefresh ){
		// Stored on the activity because getResult has no other way to tell which kind of request
		// came back.
		this.isRefresh = isRefresh;
		if (isRefresh == 0) {
			currentPageIndex++;
		}
		// Path is the base URL, "/Praise/", the value from GagaApplication.getZK(), the page
		// number, then a fixed 9.
		String url = Common.GAGAURL + "/Praise/"+GagaApplication.getZK()+"/"+mcurrentPageIndex+"/"+9;
		new NetWork(this,mHandler,this).startConnection(null,url,"GET");	
	}
	
	/**
	 * 获取网络数据反馈
	 */
	@Override
	public void getResult(int code, String result) {
		
		// The progress bar covers only the first load, so any response hides it for good.
		loading_progressbar.setVisibility(View.GONE);
		RefreshIng = false;
		LoadIng = false;
		// Code 1 is handled as success. Any other code shows an alert, and the rows already loaded
		// stay as they were.
		if(code == 1){
			if (isRefresh == 1) {	
				// Old rows are dropped only once the refresh succeeds, so a failed refresh keeps
				// the previous list.
				listData.clear();
				currentPageIndex = 2;
			}			
			loadData(result);		
		}else{
			Util.ShowAlert(this, R.string.translate_noresult);
			// Undoes requestData's increment so the same page is asked for again. For example,
			// asking page 3 moved the counter to 4, and the failure sets it back to 3.
			if (isRefresh == 0) {
				currentPageIndex--;
			}			
		}		
		onStopLoad();
	}
	private String utcTime;
	private void loadData(String result){
		
		tempData.clear();
		PraiseResult PraiseResult = new Gson().fromJson(result, PraiseResult.class);
		
		// Server time from this response, used by getView as the reference for each entry's add
		// time.
		utcTime = PraiseResult.getUtcTime();
		
		ArrayList<PraiseObj> list = PraiseResult.getList();
		// An empty page on refresh swaps in the no-data view. On load-more the existing rows stay
		// and nothing is redrawn.
		if (list.size() == 0) {
			if (isRefresh == 1) {  //如果是第一页数据为空则显示界面的data
				no_data.setVisibility(View.VISIBLE);
				listview.setVisibility(View.GONE);				
			}
			return;
		}
		// Rows needed is size/3 rounded up. For example, 7 entries give 7/3 = 2 with remainder 1,
		// so 3 rows.
		int count = 0;
		if (list.size()%3 == 0) {
			count = list.size()/3;
		}else{
			count = list.size()/3+1;
		}		
		
		// Row i takes entries 3i, 3i+1 and 3i+2. With 7 entries the last row holds only index 6
		// under key 0. setFlag records each entry's column.
		for (int i = 0; i < count; i++) {
			HashMap<Integer, PraiseObj> temp = new HashMap<Integer, PraiseObj>();
			
			PraiseObj f =list.get(i*3+0);
			f.setFlag(0);
			temp.put(0, f);
			if ((i*3+1)<list.size()) {
				PraiseObj f1 =list.get(i*3+1);
				f1.setFlag(1);
				temp.put(1, f1);
			}
			if ((i*3+2)<list.size()) {
				PraiseObj f1 =list.get(i*3+2);
				f1.setFlag(2);
				temp.put(2, f1);
			}
			
			tempData.add(temp);
		}
		// Appended, not replaced, so load-more pages extend the list. A refresh has already
		// cleared it in getResult.
		listData.addAll(tempData);
		
		// A non-empty page was just added, so this shows the list again and hides any no-data view
		// an earlier empty refresh left showing.
		if (listData.size() == 0) {
			no_data.setVisibility(View.VISIBLE);
			listview.setVisibility(View.GONE);			
		}else {
			no_data.setVisibility(View.GONE);
			listview.setVisibility(View.VISIBLE);
		}
		listAdapter.notifyDataSetChanged();
	}
	
	private class PraiseAdapter extends BaseAdapter{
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
		public View getView(final int position, View convertView,ViewGroup parent) {
			ViewHolder holder;
			// loadData always fills key 0, so the left cell is bound for every row.
			final PraiseObj praiseobj = listData.get(position).get(0);
			
			if (convertView == null) {
				convertView = LayoutInflater.from(PraiseActivity.this).inflate(R.layout.praise_list_item, null);
				holder = new ViewHolder();
				holder.left_layout = (LinearLayout)convertView.findViewById(R.id.left_layout);
				holder.left_name = (TextView)convertView.findViewById(R.id.tv_name_praise_left);
				holder.left_portrait = (RoundImageView)convertView.findViewById(R.id.iv_portrait_praise_left);
				holder.left_new_image = (ImageView)convertView.findViewById(R.id.iv_new_praise_left);
				holder.left_new_text = (TextView)convertView.findViewById(R.id.tv_new_praise_left);
				holder.left_time = (TextView)convertView.findViewById(R.id.tv_time_praise_left);
				
				holder.middle_layout = (LinearLayout)convertView.findViewById(R.id.middle_layout);
				holder.middle_name = (TextView)convertView.findViewById(R.id.tv_name_praise_middle);
				holder.middle_portrait = (RoundImageView)convertView.findViewById(R.id.iv_portrait_praise_middle);
				holder.middle_new_image = (ImageView)convertView.findViewById(R.id.iv_new_praise_middle);
				holder.middle_new_text = (TextView)convertView.findViewById(R.id.tv_new_praise_middle);
				holder.middle_time = (TextView)convertView.findViewById(R.id.tv_time_praise_middle);
				
				holder.right_layout = (LinearLayout)convertView.findViewById(R.id.right_layout);
				holder.right_name = (TextView)convertView.findViewById(R.id.tv_name_praise_right);
				holder.right_portrait = (RoundImageView)convertView.findViewById(R.id.iv_portrait_praise_right);
				holder.right_new_image = (ImageView)convertView.findViewById(R.id.iv_new_praise_right);
				holder.right_new_text = (TextView)convertView.findViewById(R.id.tv_new_praise_right);
				holder.right_time = (TextView)convertView.findViewById(R.id.tv_time_praise_right);
				holder.right_vip = (ImageView)convertView.findViewById(R.id.iv_vip_praise_right);
				holder.middle_vip = (ImageView)convertView.findViewById(R.id.iv_vip_praise_middle);
				holder.left_vip = (ImageView)convertView.findViewById(R.id.iv_vip_praise_left);
				convertView.setTag(holder);
				
			}else {
				// A recycled row may still show the previous row's portraits and badges, so they
				// are reset before the new data is bound.
				holder = (ViewHolder)convertView.getTag();
				holder.left_portrait.setImageResource(R.drawable.default_portrait);
				holder.middle_portrait.setImageResource(R.drawable.default_portrait);
				holder.right_portrait.setImageResource(R.drawable.default_portrait);
				holder.left_new_image.setVisibility(View.INVISIBLE);
				holder.middle_new_image.setVisibility(View.INVISIBLE);
				holder.right_new_image.setVisibility(View.INVISIBLE);
				holder.left_new_text.setVisibility(View.INVISIBLE);
				holder.middle_new_text.setVisibility(View.INVISIBLE);
				holder.right_new_text.setVisibility(View.INVISIBLE);
			}
			
			// State 1 means the entry has been opened. Any other value shows the new-entry image
			// and text.
			if (praiseobj.getState() == 1) {
				holder.left_new_image.setVisibility(View.GONE);
				holder.left_new_text.setVisibility(View.GONE);
			}else {
				holder.left_new_image.setVisibility(View.VISIBLE);
				holder.left_new_text.setVisibility(View.VISIBLE);
			}
			
			holder.left_name.setText(praiseobj.getPraiseName().trim().toString());
			
			// Final copy so the anonymous click listeners can reach this row's views.
			final ViewHolder holder1 = holder;
			
			
			// Opening the person's page sets the entry's state to 1 in listData, so the badge
			// stays hidden when the row is bound again, and also hides it in the visible row right
			// away.
			holder.left_name.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					
					Intent people = new Intent(PraiseActivity.this,PeoplePageActivity.class);
					people.putExtra("name", praiseobj.getPraiseName());
					startActivity(people);
					
					listData.get(position).get(0).setState(1);
					holder1.left_new_image.setVisibility(View.GONE);
					holder1.left_new_text.setVisibility(View.GONE);
				}
			});
					
			// IsMember 1 shows the VIP icon, and any other value hides it. The same rule applies
			// to the middle and right cells.
			if (praiseobj.getIsMember() == 1) {
				holder.left_vip.setVisibility(View.VISIBLE);
			}else {
				holder.left_vip.setVisibility(View.GONE);
			}
			
				
			// When the response carried a server time, TimeUtils.Timeformat formats the add time
			// against it. If that returns the string "null", the text comes from Util.getRuleDate
			// applied to Util.getLocalDataTime of the add time.
			if (!StringUtil.isEmpty(utcTime)) {
				TimeUtils.getInstance(PraiseActivity.this);
				if (!("null".equals(TimeUtils.Timeformat(utcTime, praiseobj.getAddtime())))) {
					TimeUtils.getInstance(PraiseActivity.this);
					holder.left_time.setText(TimeUtils.Timeformat(utcTime, praiseobj.getAddtime()));
				}else {
					holder.left_time.setText(Util.getRuleDate(Util.getLocalDataTime(praiseobj.getAddtime())));
				}				
			}
			// The portrait's tag holds the same head URL that is passed to the image loader.
			holder.left_portrait.setTag(praiseobj.getPraiseHead());
			mImageLoader.loaderImage(holder.left_portrait, praiseobj.getPraiseHead());
			
			// Does the same as the name click, so either one opens the profile and clears the
			// badge.
			holder.left_portrait.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					Intent people = new Intent(PraiseActivity.this,PeoplePageActivity.class);
					people.putExtra("name", praiseobj.getPraiseName());
					startActivity(people);
					
					listData.get(position).get(0).setState(1);
					holder1.left_new_image.setVisibility(View.GONE);
					holder1.left_new_text.setVisibility(View.GONE);
				}
			});
			
			// The middle and right cells exist only when the row's map has keys 1 and 2. Only
			// their portraits are clickable, not their names.
			if (listData.get(position).containsKey(1)) {
				holder.middle_layout.setVisibility(View.VISIBLE);
				final PraiseObj middleobj = listData.get(position).get(1);
				
				if (middleobj.getState() == 1) {
					holder.middle_new_image.setVisibility(View.GONE);
					holder.middle_new_text.setVisibility(View.GONE);
				}else {
					holder.middle_new_image.setVisibility(View.VISIBLE);
					holder.middle_new_text.setVisibility(View.VISIBLE);
				}
				
				if (middleobj.getIsMember() == 1) {
					holder.middle_vip.setVisibility(View.VISIBLE);
				}else {
					holder.middle_vip.setVisibility(View.GONE);
				}
				
				if (!StringUtil.isEmpty(utcTime)) {
					TimeUtils.getInstance(PraiseActivity.this);
					if (!("null".equals(TimeUtils.Timeformat(utcTime, middleobj.getAddtime())))) {
						TimeUtils.getInstance(PraiseActivity.this);
						holder.middle_time.setText(TimeUtils.Timeformat(utcTime, middleobj.getAddtime()));
					}else {
						holder.middle_time.setText(Util.getRuleDate(Util.getLocalDataTime(middleobj.getAddtime())));
					}	
				}
				
				holder.middle_name.setText(middleobj.getPraiseName().trim().toString());
				holder.middle_portrait.setTag(middleobj.getPraiseHead());
				mImageLoader.loaderImage(holder.middle_portrait, middleobj.getPraiseHead());
				
				holder.middle_portrait.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View arg0) {
						
						Intent people = new Intent(PraiseActivity.this,PeoplePageActivity.class);
						people.putExtra("name", middleobj.getPraiseName());
						startActivity(people);
						
						// Marks the entry under key 1 of this row, which is the one this middle
						// cell shows.
						listData.get(position).get(1).setState(1);
						holder1.middle_new_image.setVisibility(View.GONE);
						holder1.middle_new_text.setVisibility(View.GONE);
					}
				});
			}else {
				// INVISIBLE rather than GONE keeps the empty cell's space, so a short last row
				// does not shift its left cell.
				holder.middle_layout.setVisibility(View.INVISIBLE);
			}
			
			if (listData.get(position).containsKey(2)) {
				holder.right_layout.setVisibility(View.VISIBLE);
				final PraiseObj rightobj = listData.get(position).get(2);
				if (rightobj.getState() == 1) {
					holder.right_new_image.setVisibility(View.GONE);
					holder.right_new_text.setVisibility(View.GONE);
				}else {
					holder.right_new_image.setVisibility(View.VISIBLE);
					holder.right_new_text.setVisibility(View.VISIBLE);
				}
				
				if (!StringUtil.isEmpty(utcTime)) {
					TimeUtils.getInstance(PraiseActivity.this);
					if (!("null".equals(TimeUtils.Timeformat(utcTime, rightobj.getAddtime())))) {
						TimeUtils.getInstance(PraiseActivity.this);
						holder.right_time.setText(TimeUtils.Timeformat(utcTime, rightobj.getAddtime()));
					}else {
						holder.right_time.setText(Util.getRuleDate(Util.getLocalDataTime(rightobj.getAddtime())));
					}	
				}
				if (rightobj.getIsMember() == 1) {
					holder.right_vip.setVisibility(View.VISIBLE);
				}else {
					holder.right_vip.setVisibility(View.GONE);
				}
				
				holder.right_name.setText(rightobj.getPraiseName().trim().toString());
				holder.right_portrait.setTag(rightobj.getPraiseHead());
				mImageLoader.loaderImage(holder.right_portrait, rightobj.getPraiseHead());
				
				holder.right_portrait.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View arg0) {
						
						Intent people = new Intent(PraiseActivity.this,PeoplePageActivity.class);
						people.putExtra("name", rightobj.getPraiseName());
						startActivity(people);
						
						// Marks the entry under key 2, the right cell's entry, so the badge stays
						// off after rebinding.
						listData.get(position).get(2).setState(1);
						holder1.right_new_image.setVisibility(View.GONE);
						holder1.right_new_text.setVisibility(View.GONE);
					}
				});
			}else {
				holder.right_layout.setVisibility(View.INVISIBLE);
			}
			
			
			return convertView;
		}
		
	}
	
	/**
	 * Views for the left, middle and right cells, looked up once when a row is inflated and reused
	 * through the convertView tag.
	 */
	private static class ViewHolder{
		LinearLayout left_layout;
		RoundImageView left_portrait;
		TextView left_name;
		TextView left_time;
		ImageView left_new_image;
		TextView left_new_text;		
		ImageView left_vip;
		LinearLayout middle_layout;
		RoundImageView middle_portrait;
		TextView middle_name;
		TextView middle_time;
		ImageView middle_new_image;
		TextView middle_new_text;
		ImageView middle_vip;
		LinearLayout right_layout;
		RoundImageView right_portrait;
		TextView right_name;
		TextView right_time;
		ImageView right_new_image;
		TextView right_new_text;
		ImageView right_vip;
		
	}
	
	/**
	 * Returns the current year minus the number in the first four characters of birthday, as a
	 * string. A null birthday, one shorter than four characters, or one that does not start with
	 * four digits throws inside the try block, and the result stays "22".
	 */
	private String getAge(String birthday){
		String age = "22";
		try {
			SimpleDateFormat formatter = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
			Date curDate = new Date(System.currentTimeMillis());
			String str = formatter.format(curDate);
			  
			age = String.valueOf(Integer.parseInt(str.substring(0, 4))-Integer.parseInt(birthday.substring(0, 4)));	
		} catch (Exception e) {
			
		}
		 
		return age;
	}
}
