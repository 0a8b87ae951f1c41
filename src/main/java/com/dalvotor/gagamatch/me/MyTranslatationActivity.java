/*
 * Shows the user's translation records, fetched from the server, in a list with pull-to-refresh
 * and paging. The list loads page 1 of size 10 on creation, and the XListView callbacks onRefresh
 * and onLoadMore send more GET requests through TranslateNetWork. Each response is parsed in
 * getResult into transitems, the list the adapter also reads, and then either the list or a
 * no-data panel is shown. currentPageIndex holds the next page to fetch and is changed only by
 * onRefresh and getResult. A static audio player held by the adapter is stopped when the screen
 * pauses or is destroyed.
 */
package com.dalvotor.gagamatch.me;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.dalvotor.gagamatch.R;

import com.umeng.analytics.MobclickAgent;
import com.dalvotor.sys.GagaApplication;
import com.dalvotor.sys.common.Common;
import com.dalvotor.sys.common.Util;
import com.dalvotor.sys.net.INetWork;
import com.dalvotor.sys.net.NetWork;
import com.dalvotor.sys.view.BaseActivity;
import com.dalvotor.sys.view.XListView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyTranslatationActivity extends BaseActivity implements XListView.IXListViewListener{
	private XListView mList;
	private TranslateNetWork network;
	private MyTranslatationAdapter mAdapter;
	/**
	 * The same list instance is handed to the adapter, so getResult edits it in place and then
	 * calls notifyDataSetChanged; replacing it with a new list would leave the adapter showing the
	 * old one.
	 */
	private List<TranlationObject> transitems=new ArrayList<TranlationObject>();
	private LinearLayout nodata_layout;
	/**
	 * Next page for load-more. Page 1 always comes from the first load or a refresh, so this
	 * starts at 2, rises by one each time a load-more response parses as a JSON object, and goes
	 * back to 2 on refresh; after two load-more responses it is 4, and page 4 is asked for next.
	 */
	private int  currentPageIndex=2;
	private Handler mHandler;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		GagaApplication.getInstance().addActivity(this);
		setContentView(R.layout.mycenter_activity);
		// Created on the main thread, so Runnables posted to it run there; it is also passed to
		// every NetWork call.
		mHandler = new Handler();
		initView();
	}
	private void initView() {
		TextView title = (TextView) findViewById(R.id.title);
		title.setText(getString(R.string.translation_title));
		nodata_layout=(LinearLayout)findViewById(R.id.no_data);
		ImageView left_btn = (ImageView) findViewById(R.id.left_btn);
		ImageView right_btn = (ImageView) findViewById(R.id.right_btn);
		right_btn.setVisibility(View.GONE);
		left_btn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
			    
				finish();
			}
		});
		 mList = (XListView) findViewById(R.id.translist);
		 mList.setXListViewListener(this);
		 network=new TranslateNetWork(mHandler);
	     Util.ShowLoadWaiting(this);
		 // Page 1, size 10, flag 0: flag 0 makes getResult replace the list rather than append to
		 // it.
		 network.submitServer(1,10,0);//pageNo pagesize
	     mAdapter = new MyTranslatationAdapter(this,transitems);
		 mList.setAdapter(mAdapter); 
		 mList.setPullLoadEnable(true);
         mList.setPullRefreshEnable(true);
	}
	      
	/**
	 * One instance serves both refresh and load-more. Each request gets its own listener instance,
	 * so its flag field tells getResult which request it answers.
	 */
	private class TranslateNetWork implements INetWork{

		private Handler mHandler;
		private int flag;
		public TranslateNetWork(Handler handler){
			this.mHandler = handler;
		}
		  
		public void submitServer(int position,int pagesize,int flag){
			// A fresh listener per call carries this call's flag, so a refresh and a load-more
			// that are in flight together each reach getResult with their own value; the flag of
			// the instance the activity holds is never set.
			TranslateNetWork request = new TranslateNetWork(mHandler);
			request.flag = flag;
			String url=Common.GAGAURL+"MineTranslation/"+GagaApplication.getZK()+"/"+position+"/"+pagesize;
			new NetWork(MyTranslatationActivity.this, mHandler,request).startConnection(null,url,"GET");
		}		
	    
		@Override
		public void getResult(int result, String content) {
			// The waiting dialog and the pull indicators close on every result. Only a result of 1
			// touches the list.
			Util.CloseLoadWaiting();
			if(1 == result){
	          
	        	try {
					JSONObject datas=new JSONObject(content);
					// Flag 0 (first load or refresh) empties the list first, so page 1 replaces
					// the old rows; any other flag appends and moves the page counter on.
					if(flag==0){
						transitems.clear();
					}else{
                      currentPageIndex++;
					}
					// Each entry of MineTransEntities becomes one TranlationObject; a missing key
					// or wrong type throws JSONException, which ends the loop but keeps the
					// entries already added.
					JSONArray translateArray=datas.getJSONArray("MineTransEntities");
					for(int i=0;i<translateArray.length();i++){
						JSONObject translateObject=translateArray.getJSONObject(i);
						TranlationObject tranlationObject=new TranlationObject();
						tranlationObject.setTransContent(translateObject.getString("TransContent"));
						tranlationObject.setContent(translateObject.getString("Content"));
						tranlationObject.setTransType(translateObject.getString("TransType"));
						tranlationObject.setOpTime(translateObject.getString("Optime"));
						tranlationObject.setState(translateObject.getInt("State"));
						tranlationObject.setLetterType(translateObject.getInt("LetterType"));
						tranlationObject.setVoicePath(translateObject.getString("VoicePath"));
						tranlationObject.setVoiceTime(translateObject.getInt("VoiceTime"));
						transitems.add(tranlationObject);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
	        	mAdapter.notifyDataSetChanged();
	        	// The empty panel depends on the whole list, so a load-more that returns no
	        	// entries keeps the existing rows on screen.
	        	if(transitems.size()>0){	
	        		nodata_layout.setVisibility(View.GONE);
	        		mList.setVisibility(View.VISIBLE);
	        	}else{
	        		nodata_layout.setVisibility(View.VISIBLE);
	        		TextView nodata_text=(TextView)findViewById(R.id.nodata_text);
	    	        nodata_text.setText(getResources().getString(R.string.nodata_trans));
	    	        mList.setVisibility(View.GONE);
	        	}
				}
				onStopLoad();
	        
		}
		
	}
	@Override
	public void onLoadMore() {
		// Queued on the main-thread handler, so the request starts after the list's load-more
		// callback has returned.
		mHandler.post(new Runnable() {
			
			@Override
			public void run() {
				network.submitServer(currentPageIndex,10,1);
			}
		});
	}
	@Override
	public void onRefresh() {
		// Reset before the request, so the first load-more after a refresh asks for page 2 again.
		currentPageIndex=2;
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss ");
        Date curDate = new Date(System.currentTimeMillis());
        String str = formatter.format(curDate);
        mList.setRefreshTime(str);
		network.submitServer(1,10,0);
		 
	}	
	           
	/**
	 * Stamps the refresh time and ends both pull states, after every response.
	 */
	private void onStopLoad() {
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss ");
        Date curDate = new Date(System.currentTimeMillis());
        String str = formatter.format(curDate);
        mList.setRefreshTime(str);
        mList.stopRefresh();
        mList.stopLoadMore();
	}  
	
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
		// The player is a static field of the adapter, shared by all its instances; stopping it
		// here keeps a voice clip from playing on after the screen leaves the foreground.
		if (MyTranslatationAdapter.currentAudioPlayer != null) {
			if (MyTranslatationAdapter.currentAudioPlayer.isRunning) {
				MyTranslatationAdapter.currentAudioPlayer.stop();
			}
		}
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (MyTranslatationAdapter.currentAudioPlayer != null) {
			if (MyTranslatationAdapter.currentAudioPlayer.isRunning) {
				MyTranslatationAdapter.currentAudioPlayer.stop();
			}
		}
	}
	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

}
