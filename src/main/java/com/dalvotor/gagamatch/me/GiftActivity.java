/*
 * Lists gift entries from the server in a pull-to-refresh list, five per page. onCreate sets up
 * the views and loads page 1 with a waiting dialog. Pulling down reloads page 1, and pulling up
 * requests the next page and appends it. Each request gets its own GiftsNetWork carrying a
 * replace-or-append flag. Its getResult callback updates the shared giftList, the page counter and
 * the empty-state view, then stops the list's loading indicators.
 */
package com.dalvotor.gagamatch.me;

import android.content.Context;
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
import com.dalvotor.sys.L;
import com.dalvotor.sys.common.Common;
import com.dalvotor.sys.common.JsonUtil;
import com.dalvotor.sys.common.Util;
import com.dalvotor.sys.net.INetWork;
import com.dalvotor.sys.net.NetWork;
import com.dalvotor.sys.view.BaseActivity;
import com.dalvotor.sys.view.XListView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class GiftActivity extends BaseActivity implements View.OnClickListener,XListView.IXListViewListener {
	private ImageView back;
	private XListView mListView;
	private MyGiftAdapter mAdapter;
	private Handler mHandler;
	private GiftsNetWork network;
	private ArrayList<GiftObject> giftList=new ArrayList<GiftObject>();
	/**
	 * Starts at 2 because the first load already fetched page 1. It advances only when an append
	 * response parses, so a failed load-more asks for the same page again.
	 */
	private int currentPageIndex=2;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		GagaApplication.getInstance().addActivity(this);
		setContentView(R.layout.mygifts_activity);
		// Resets the shared unread-gift count to zero when this screen opens.
		Common.Gift_Unread=0;
         // Must exist before initData, because the network helper and the refresh callbacks post
         // through it.
         mHandler = new Handler();
		initView();
		setListeners();
		initData();
	}

	private void initView() {
		TextView title=(TextView) findViewById(R.id.title);
		title.setText(getString(R.string.gift));
		back=(ImageView) findViewById(R.id.back);
		mListView = (XListView) findViewById(R.id.giftlist);
		mListView.setPullLoadEnable(true);
		mListView.setPullRefreshEnable(true);
	}

    private void setListeners() {
    	back.setOnClickListener(this);
    }
    private void initData(){
    	 mAdapter = new MyGiftAdapter(this,giftList);
         mListView.setAdapter(mAdapter);
         mListView.setXListViewListener(this);		
    	 network=new GiftsNetWork(this,mHandler);
    	 // First load asks for page 1 of 5 items, with flag 0 to replace the list and true to show
    	 // the waiting dialog. Refresh and load-more pass false and show no dialog.
    	 network.submitServer(1,5,0,true);
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.back:
			// When this is the only tracked activity, MenuActivity is started before finishing so
			// there is still a screen to return to.
			if(GagaApplication.getInstance().getActivityListSize()==1){
				Intent intent=new Intent(this, MenuActivity.class);
				startActivity(intent);
			}
		    this.finish();
			break;
		}
		
	}
	  /**
	   * Runs after every response, whether it succeeded or not. It hides both loading indicators
	   * and stamps the current time as the last refresh.
	   */
	  private void onStopLoad(){
			mListView.stopRefresh();
			mListView.stopLoadMore();
			SimpleDateFormat formatter = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");   
			//获取当前时间     
			Date curDate =  new Date(System.currentTimeMillis());     
			//将时间转化成字符串    
			String dateString = formatter.format(curDate);
			mListView.setRefreshTime(dateString);
	   }
	@Override
	public void onRefresh() {
		 mHandler.post(new Runnable() {
             @Override
             public void run() {
                 network.submitServer(1,5,0,false);
                 // Reset when the request is sent, so the next load-more after a refresh asks for
                 // page 2.
                 currentPageIndex=2;
             }
         });
	}

	@Override
	public void onLoadMore() {
		 mHandler.post(new Runnable() {
             @Override
             public void run() {
                 network.submitServer(currentPageIndex,5,1,false);
             }
         });
	}
	 private class GiftsNetWork implements INetWork {
	        private Context mContext;
	        private Handler mHandler;
	        // 0 = refresh (replace list), 1 = load more (append and advance page)
            private int flag=0;
	        public GiftsNetWork(Context mContext, Handler mHandler) {
	            this.mContext = mContext;
	            this.mHandler = mHandler;
	        }
	        
	        /**
	         * Builds GAGAURL/AllGifts/<ZK>/<user name>/<page>/<size>, so page 3 with size 5 ends
	         * in "/3/5". The flag goes on a new request object because the result arrives on that
	         * object, not on this long-lived one.
	         */
	        public void submitServer(int pageindex,int pagesize,int flag,boolean showAlert) {
	        	GiftsNetWork request = new GiftsNetWork(mContext, mHandler);
	        	request.flag=flag;
	        	if(showAlert){
	        	  Util.ShowLoadWaiting(GiftActivity.this);
	        	}
	            StringBuffer urlstr = new StringBuffer();
	            urlstr.append(Common.GAGAURL + "/AllGifts/");
	            urlstr.append(GagaApplication.getZK()+"/");
	            urlstr.append(GagaApplication.getUserName());
	            urlstr.append("/"+pageindex+"/"+pagesize);
	            NetWork netWork = new NetWork(mContext, mHandler, request);
	            netWork.startConnection(null, urlstr.toString(),
	                    "GET");
	            
	        }
	        @Override
	        public void getResult(int statusCode, String resultStr) {
	        	Util.CloseLoadWaiting();
	           // Only status 1 is parsed. Any other code skips straight to stopping the indicators
	           // and the empty-state check.
	           if(1==statusCode){
	        	   try {
					JSONObject json= new JSONObject(resultStr);
					List<HashMap<String, String>> list=JsonUtil.getArrayList(json.getString("AllList"));
				    // Flag 0 clears the list before adding. Flag 1 advances the page even if the
				    // page came back empty: after page 2 is appended, the next load-more requests
				    // page 3.
				    if(this.flag==0){
						 giftList.clear();
				    }else{
				    	currentPageIndex=currentPageIndex+1;
				    }
					for(HashMap<String, String> ele:list){
						GiftObject giftObj = new GiftObject();
						giftObj.setName(ele.get("Name"));
						giftObj.setHeaderUrl(ele.get("HeadUrl"));
						giftObj.setTime(Util.getLocalDataTime(ele.get("DateTime")));
						giftObj.setGiftimg(ele.get("Img"));
						giftObj.setTitle(ele.get("GiftName"));
						giftObj.setLevel(ele.get("Level"));
						// UtcTime is read from the top level of the response, so every item on
						// this page gets the same value.
						giftObj.setUtctime(Util.getLocalDataTime(json.getString("UtcTime")));
						giftObj.setType(ele.get("Type"));
						// Entries whose Type is "1" are skipped and never shown.
						if(!ele.get("Type").equals("1")){
						 giftList.add(giftObj);
						}
					}
					mAdapter.notifyDataSetChanged();
				} catch (JSONException e) {
					L.e("MyGiftsNetWork", e);
				}
	           }
	           GiftActivity.this.onStopLoad();
	           LinearLayout nadata=(LinearLayout) findViewById(R.id.no_data);
	           // The empty-state view also appears when the first load fails, since the list stays
	           // empty.
	           if(giftList.size()>0){
	        	   nadata.setVisibility(View.GONE);
	           }else{
	        	   nadata.setVisibility(View.VISIBLE);
	        	   TextView nodata_text=(TextView) findViewById(R.id.nodata_text);
	        	   nodata_text.setText(getResources().getString(R.string.nodata_gifts));
	           }
	        }
	    }
	 @Override
		public void onResume() {
			super.onResume();
			// Umeng session tracking; it is paired with MobclickAgent.onPause below.
			MobclickAgent.onResume(this); 
		}
		@Override
		public void onPause() {
			super.onPause();
			MobclickAgent.onPause(this);
		}
}
