/*
 * Shows the gift shop as a pull-to-refresh, paged list with three gifts to a row, and lets the
 * user buy and send a gift by tapping it. onCreateView sets up the XListView and asks GiftNetwork
 * for page 1; onRefresh repeats that and onLoadMore asks for currentPage. Each reply reaches
 * GiftNetwork.getResult, which parses the gifts, clears gift_list on a refresh that returned gifts
 * or appends on load-more, moves currentPage and stops the list's indicators. GiftAdapter renders
 * gift_list and wires each gift's views through comtactIntent, which checks the user's gold and
 * then sends the gift or opens a receiver picker.
 */
package com.dalvotor.gagamatch.shop;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.dalvotor.gagamatch.R;

import com.dalvotor.gagamatch.me.RechargeActivity;
import com.dalvotor.gagamatch.news.GiftObj;
import com.dalvotor.sys.GagaApplication;
import com.dalvotor.sys.common.Common;
import com.dalvotor.sys.L;
import com.dalvotor.sys.common.JsonUtil;
import com.dalvotor.sys.common.StringUtil;
import com.dalvotor.sys.common.Util;
import com.dalvotor.sys.imageloader.ImageLoader;
import com.dalvotor.sys.net.INetWork;
import com.dalvotor.sys.net.NetWork;
import com.dalvotor.sys.view.XListView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ShopGiftFragment extends Fragment implements XListView.IXListViewListener{
	private static final String TAG = "ShopGiftFragment";
	private List<GiftItem> gift_list = new ArrayList<GiftItem>();
	private GiftAdapter giftAdapter;
	Handler mHandler;
	GiftNetwork giftNetwork;
	XListView lv;
	/**
	 * Next page for load-more. Page 1 comes from refresh, so this starts at 2, is set back to 2 by
	 * each non-empty refresh and grows by one after each load-more reply.
	 */
	private int currentPage=2;
	/**
	 * Once setUserName sets it, a tap sends the gift straight to this name; while blank, a tap
	 * opens PersonsActivity to choose a receiver.
	 */
	private String receiverName="";
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_shop, null);
		lv = (XListView)v.findViewById(R.id.lists);
		lv.setPullLoadEnable(true);
		lv.setXListViewListener(this);
		giftAdapter = new GiftAdapter();
		lv.setAdapter(giftAdapter);
		
		mHandler = new Handler();
		// GiftNetwork keeps this handler for every later request, so it must be created first.
		giftNetwork=new GiftNetwork(getActivity(), mHandler);
		// Flag 0 makes the first load act like a refresh: a non-empty reply clears the list and
		// sets currentPage to 2.
		giftNetwork.submitServer(1, 0);
		return v;
	}
	
	public void setUserName(String name){
		this.receiverName = name;
	}
	
	/**
	 * Appends gifts to gift_list in rows of three, with no minimum row count: 5 gifts give rows
	 * [0,1,2] and [3,4], and an empty list adds nothing, so an empty load-more leaves the rows as
	 * they were.
	 */
	private void extractData(List<GiftObj> gifts){
		//which line show the items
		if(gifts.size()>0)
		{
			int count = 0;
			if(gifts.size() % 3 == 0){
				count = gifts.size() / 3;
			}else{
				count = gifts.size() / 3 + 1;
			}
			for(int i = 0; i < count; i++){
				GiftItem item = new GiftItem();
				//there is at least one face to show 
				if(i * 3 + 0 < gifts.size()){
					item.setFirstGift(gifts.get(i * 3 + 0));
				}else if(i == count){
					item.setSecondGift(null);
				}
				
				if(i * 3 + 1 < gifts.size()){
					item.setSecondGift(gifts.get(i * 3 + 1));
				}else if(i == count-1 && (gifts.size() % 3 == 1 || gifts.size() % 3 == 2)){
					item.setSecondGift(null);
				}
				
				if(i * 3 + 2 < gifts.size()){
					item.setThirdGift(gifts.get(i * 3 + 2));
				}
				else if(gifts.size() % 3 == 2 && i==count-1){
					item.setThirdGift(null);
				}
				gift_list.add(item);
			}
		}
	}
	
	/**
	 * Makes a tap on view try to spend gold on giftid. The price is parsed once, when the listener
	 * is bound inside getView, so gold must be a decimal integer string; getResult stores only
	 * such strings, a positive number or "0".
	 */
	public void comtactIntent(View view,final String giftid,final String gold){
		view.setOnClickListener(new View.OnClickListener() {
			int giftgold;
			{
				giftgold = Integer.parseInt(gold);
			}
			@Override
			public void onClick(View arg0) {
				// Too little gold shows the notenough alert and opens RechargeActivity;
				// FLAG_ACTIVITY_REORDER_TO_FRONT brings a running instance of it forward instead
				// of stacking a new one.
				if(GagaApplication.user.getGold() < giftgold){
					Util.ShowAlert(getActivity(), getString(R.string.notenough));
					Intent contactsintent=new Intent(getActivity(),RechargeActivity.class);
					contactsintent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
					startActivity(contactsintent);
				}
				else{
					// With a known receiver the gift is sent at once through SendGiftNetWork;
					// otherwise PersonsActivity gets the gift id in the giftid extra so a receiver
					// can be chosen there.
					if(StringUtil.isNotBlank(receiverName)){
						SendGiftNetWork sendGiftNetWork=new SendGiftNetWork(getActivity(), mHandler, true);
						sendGiftNetWork.startSendGift(giftid, receiverName);
					}else{
						Intent contactsintent=new Intent(getActivity(),PersonsActivity.class);
						contactsintent.putExtra("giftid", giftid);
						startActivity(contactsintent);
					}
				}
			}
		});
	}
	
	public class GiftAdapter extends BaseAdapter
	{
		@Override
		public int getCount() {
			return gift_list.size();
		}

		@Override
		public Object getItem(int position) {
			return gift_list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			LayoutInflater inflater = LayoutInflater.from(getActivity());
			// A new row is inflated on every call, so the listeners and visibility set below never
			// carry over from another position.
			convertView = inflater.inflate(R.layout.shop_gift_item, null);
			TextView first_tv = (TextView)convertView.findViewById(R.id.text_first);
			TextView second_tv = (TextView)convertView.findViewById(R.id.text_second);
			TextView third_tv = (TextView)convertView.findViewById(R.id.text_third);
			ImageView first_iv = (ImageView)convertView.findViewById(R.id.image_first);
			ImageView second_iv = (ImageView)convertView.findViewById(R.id.image_second);
			ImageView third_iv = (ImageView)convertView.findViewById(R.id.image_third);
			TextView sendfirst_tv = (TextView)convertView.findViewById(R.id.bug_first);
			TextView sendsecond_tv = (TextView)convertView.findViewById(R.id.bug_second);
			TextView sendthird_tv = (TextView)convertView.findViewById(R.id.bug_third);
			GiftItem faceItem = gift_list.get(position);
			GiftObj first = faceItem.getFirstGift();
			GiftObj second = faceItem.getSecondGift();
			GiftObj third = faceItem.getThirdGift();
			
			// The name, icon and price of a gift all get the same click handler, so a tap on any
			// of them buys that gift.
			if(first != null){
				first_tv.setText(first.getName());
				ImageLoader.getImageLoader(getActivity()).DisplayImage(first_iv, first.getIcon());
				sendfirst_tv.setText(first.getGold());
				comtactIntent(first_tv,first.getGiftid(),first.getGold());
				comtactIntent(first_iv,first.getGiftid(),first.getGold());
				comtactIntent(sendfirst_tv,first.getGiftid(),first.getGold());
			}else{			
				// GONE collapses only the first slot; a missing second or third gift leaves its
				// slot as the layout inflates it, with no text, image or click handler set.
				convertView.findViewById(R.id.layout_first).setVisibility(View.GONE);
			}
			
			if(second != null){
				second_tv.setText(second.getName());
				ImageLoader.getImageLoader(getActivity()).DisplayImage(second_iv, second.getIcon());
				sendsecond_tv.setText(second.getGold());
				comtactIntent(second_iv,second.getGiftid(),second.getGold());
				comtactIntent(second_tv,second.getGiftid(),second.getGold());
				comtactIntent(sendsecond_tv,second.getGiftid(),second.getGold());
			}
			
			if(third != null){
				third_tv.setText(third.getName());
				ImageLoader.getImageLoader(getActivity()).DisplayImage(third_iv, third.getIcon());
				sendthird_tv.setText(third.getGold());
				comtactIntent(third_iv,third.getGiftid(),third.getGold());
				comtactIntent(third_tv,third.getGiftid(),third.getGold());
				comtactIntent(sendthird_tv,third.getGiftid(),third.getGold());
			}
			 
			return convertView;
		}
	}
	
	/**
	 * An inner class, so getResult works directly on the fragment's gift_list, currentPage and
	 * adapter.
	 */
	public class GiftNetwork implements INetWork{
		private Context mContext;
		private Handler mHandler;
		/**
		 * 0 marks a refresh and 1 a load-more. Each request gets its own object carrying the flag,
		 * so a response is handled with the flag of the call that sent it.
		 */
		private int flag=0;
		public GiftNetwork(Context context,Handler handler){
			this.mContext = context;
			this.mHandler = handler;
		}
		
		public void submitServer(int currentPage,int flag){
			// This new object, not the one called, receives the reply; it is created inside the
			// inner class, so it belongs to the same fragment and updates the same list.
			GiftNetwork request=new GiftNetwork(mContext, mHandler);
			request.flag=flag;
			// Unlike the emblem request, the language segment is fixed to en-us and no slash is
			// added after GAGAURL.
			String url = Common.GAGAURL + "gift/"+GagaApplication.ZK+"/en-us/"+currentPage;
			NetWork netWork=new NetWork(mContext, mHandler, request);
			netWork.startConnection(null, url, "GET");
		}
		@Override
		public void getResult(int key, String data){
			Util.CloseWaiting();
			try {
				// Only key 1 is parsed; any other key just stops the indicators and leaves the
				// list untouched.
				if(1==key)
				{
					JSONObject jsonObject = new JSONObject(data); // 创建JSONObject对象
					String Array=jsonObject.getString("List");
					List<HashMap<String, String>> List=JsonUtil.getArrayList(Array);
					List<GiftObj> list = new ArrayList<GiftObj>();
					for(HashMap<String, String> ele : List){
						GiftObj gifts = new GiftObj();
						int gold;
						try {
							// Prefixing 0 turns the value into a string before parsing: "15"
							// becomes "015" and gives 15, an empty value gives "0", and a missing
							// key gives "0null" and "-5" gives "0-5", both of which throw and fall
							// back to 0. Values that are not positive are stored as "0".
							gold=Integer.parseInt(0+ele.get("Gold"));
						} catch (NumberFormatException e) {
							gold=0;
						}
						gifts.setName(ele.get("Name"));
						gifts.setIcon(ele.get("Icon"));
						gifts.setGold(gold>0?gold+"":"0");
						gifts.setGiftid(ele.get("Id"));
						gifts.setMinGold(ele.get("MinGold"));
						gifts.setIntegral((ele.get("Integral")));
						list.add(gifts);
					}
					if(flag==0)
					{
						// An empty refresh keeps the rows already shown and leaves currentPage
						// alone.
						if(list.size()>0)
						{
							gift_list.clear();
							currentPage=2;
						}
					}else{
						// Incremented on every load-more reply, even one that has no gifts.
						currentPage++;
					}
					extractData(list);
					giftAdapter.notifyDataSetChanged();
					// Other results stop the refresh and load-more indicators in the branches
					// below.
					onstopLoad();
				}
				else
				{
					onstopLoad();
				}
			}
			catch (JSONException e) {
			    // A reply that is not JSON with a List string is logged, and the indicators are
			    // stopped so the list does not stay in its loading state.
			    L.e("ShopGiftNetWork", e);
			    onstopLoad();
			}
		}
	}

	@Override
	public void onRefresh() {
		// The refresh request is queued on mHandler, which onCreateView created on the UI thread,
		// and is not sent inside the pull callback itself.
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				giftNetwork.submitServer(1, 0);
			}
		});
	}

	/**
	 * Called after each reply whatever its outcome; it stops both indicators, whichever one was
	 * running, and stamps the current time as the last refresh.
	 */
	private void onstopLoad() {
		lv.stopRefresh();
		lv.stopLoadMore();
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss ");
		Date curDate = new Date(System.currentTimeMillis());// 获取当前时间
		String str = formatter.format(curDate);
		lv.setRefreshTime(str);
	}

	@Override
	public void onLoadMore() {
		// Uses currentPage as it stands now; getResult advances it only when the reply arrives.
		giftNetwork.submitServer(currentPage, 1);
	}
}
