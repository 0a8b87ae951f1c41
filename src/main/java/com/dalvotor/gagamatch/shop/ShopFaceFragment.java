/*
 * Loads the emblem shop list from the server and shows it as rows of three icons with titles.
 * onCreateView sets up the list and adapter, clears old rows and calls requestData, whose NetWork
 * request reports back through getResult. getResult parses the JSON, extractData packs the goods
 * into FaceItem rows in face_list, and FaceAdapter reads those rows. onCreate must run before
 * onCreateView, because requestData passes mHandler to NetWork.
 */
package com.dalvotor.gagamatch.shop;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.dalvotor.gagamatch.R;

import com.dalvotor.sys.GagaApplication;
import com.dalvotor.sys.common.Common;
import com.dalvotor.sys.L;
import com.dalvotor.sys.common.JsonUtil;
import com.dalvotor.sys.common.Util;
import com.dalvotor.sys.imageloader.ImageLoader;
import com.dalvotor.sys.net.INetWork;
import com.dalvotor.sys.net.NetWork;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ShopFaceFragment extends Fragment implements INetWork {
	private static final String TAG = "ShopGiftFragment";
	/**
	 * Rows of up to three goods, appended by extractData, read by FaceAdapter and emptied in
	 * onCreateView.
	 */
	private List<FaceItem> face_list = new ArrayList<FaceItem>();
	private FaceAdapter faceAdapter;
	Handler mHandler;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Messages with what 1 redraw the list from face_list; any other value is only logged.
		mHandler=new Handler()
		{
			@Override
			public void handleMessage(Message msg) {
				// 更新UI
				if(msg.what == 1)
				{
			        faceAdapter.notifyDataSetChanged();
				}
				else
				{
					L.d(TAG, "图片加载不成功");
				}
			}
		};
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.shop_face, null);
		ListView lv = (ListView)v.findViewById(R.id.facelist);
		faceAdapter = new FaceAdapter();
		lv.setAdapter(faceAdapter);
		// The fragment keeps its fields when its view is rebuilt, so without this clear a second
		// onCreateView would add a second copy of the rows when the new reply arrives.
		face_list.clear();
		requestData();
		return v;
	}
	
	/**
	 * Appends goods to face_list in rows of three, in order. The row count is the number of goods
	 * divided by three and rounded up, but never below 3: 7 goods give rows [0,1,2], [3,4,5], [6];
	 * 2 goods give 1 row raised to 3, the last two empty; no goods give three empty rows.
	 */
	private void extractData(List<GoodsObj> goods){
		//which line show the items
		int count = 0;
		if(goods.size() % 3 == 0)
			count = goods.size() / 3;
		else
			count = goods.size() / 3 + 1;
		if(count < 3){
			count=3;
		}
		// Row i takes the goods at 3i, 3i+1 and 3i+2, and a slot is filled only when its index
		// lies inside the list, which keeps the padding rows empty.
		for(int i = 0; i < count; i++){
			FaceItem item = new FaceItem();
			//there is at least one face to show 
			if(i * 3 + 0 < goods.size()){
				item.setFirstFace(goods.get(i * 3 + 0));
			}
			
			if(i * 3 + 1 < goods.size()){
				item.setSecondFace(goods.get(i * 3 + 1));
			}
			
			if(i * 3 + 2 < goods.size()){
				item.setThirdFace(goods.get(i * 3 + 2));
			}
			
			face_list.add(item);
		}
	}
	
	public class FaceAdapter extends BaseAdapter
	{
		@Override
		public int getCount() {
			return face_list.size();
		}

		@Override
		public Object getItem(int position) {
			return face_list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			LayoutInflater inflater = LayoutInflater.from(getActivity());
			// A new row view is inflated on every call, so convertView is never reused and every
			// slot is bound again from face_list.
			convertView = inflater.inflate(R.layout.shop_face_item, null);
			TextView first_tv = (TextView)convertView.findViewById(R.id.text_first);
			TextView second_tv = (TextView)convertView.findViewById(R.id.text_second);
			TextView third_tv = (TextView)convertView.findViewById(R.id.text_third);
			ImageView first_iv = (ImageView)convertView.findViewById(R.id.image_first);
			ImageView second_iv = (ImageView)convertView.findViewById(R.id.image_second);
			ImageView third_iv = (ImageView)convertView.findViewById(R.id.image_third);
			FaceItem faceItem = face_list.get(position);
			GoodsObj first = faceItem.getFirstFace();
			GoodsObj second = faceItem.getSecondFace();
			GoodsObj third = faceItem.getThirdFace();
			
			// An empty slot is made INVISIBLE, not GONE, so it keeps its space and the remaining
			// cells stay in their columns.
			if(first != null){
				first_tv.setText(first.getTitle());
				ImageLoader.getImageLoader(getActivity()).DisplayImage(first_iv, first.getIconUrl());
			}else{			
				convertView.findViewById(R.id.layout_first).setVisibility(View.INVISIBLE);;
			}
			
			if(second != null){
				second_tv.setText(second.getTitle());
				ImageLoader.getImageLoader(getActivity()).DisplayImage(second_iv, second.getIconUrl());
			}else{
				convertView.findViewById(R.id.layout_second).setVisibility(View.INVISIBLE);;
			}
			
			if(third != null){
				third_tv.setText(third.getTitle());
				ImageLoader.getImageLoader(getActivity()).DisplayImage(third_iv, third.getIconUrl());
			}else{
				convertView.findViewById(R.id.layout_third).setVisibility(View.INVISIBLE);;
			}
			 
			return convertView;
		}
	}
	
	/**
	    * 查询所有徽章
	    */
		public void requestData() {
			// The waiting indicator shown here is closed at the start of getResult.
			Util.ShowWaiting(getActivity());
			// The path ends in a fixed 0 and, unlike the gift list request, carries the user's own
			// language.
			String url = Common.GAGAURL + "/" + "EmblemShop" + "/" + GagaApplication.ZK + "/"
					+ GagaApplication.user.getLanguage() + "/" + 0;
			NetWork netWork=new NetWork(getActivity(), mHandler, this);
			netWork.startConnection(null, url, "GET");
		}
		
	    /**
	     * 处理返回的数据
	     * @param data
	     */
		public void getResult(int key,String data)
		{
			// The key argument is not checked, so any reply is parsed; if parsing throws
			// JSONException, nothing from the reply is added and the error is logged.
			Util.CloseWaiting();
		    try {
		    	JSONObject jsonObject = new JSONObject(data); // 创建JSONObject对象
				String Array=jsonObject.getString("List");
				List<HashMap<String, String>> List=JsonUtil.getArrayList(Array);
				List<GoodsObj> list = new ArrayList<GoodsObj>();
				for(HashMap<String, String> ele : List){
					GoodsObj goods = new GoodsObj();
					// Only Title and Icon are read from each entry; a missing key gives null.
					goods.setTitle(ele.get("Title"));
					goods.setIconUrl(ele.get("Icon"));
					list.add(goods);
				}
				extractData(list);
			} catch (JSONException e) {
				L.e(TAG, e);
			}
		    // Runs after the try block, so the list is redrawn even when parsing failed.
		    faceAdapter.notifyDataSetChanged();
		}
}
