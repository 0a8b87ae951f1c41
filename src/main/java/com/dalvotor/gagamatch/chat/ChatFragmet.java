package com.dalvotor.gagamatch.chat;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.dalvotor.gagamatch.R;

import com.dalvotor.gagamatch.peoplepage.PeoplePageActivity;
import com.dalvotor.sys.GagaApplication;
import com.dalvotor.sys.L;
import com.dalvotor.sys.common.Common;
import com.dalvotor.sys.common.StringUtil;
import com.dalvotor.sys.common.Util;
import com.dalvotor.sys.database.GagaDBHelper;
import com.dalvotor.sys.imageloader.ImageLoader;
import com.dalvotor.sys.net.INetWork;
import com.dalvotor.sys.net.NetWork;
import com.dalvotor.sys.view.BaseFragment;
import com.dalvotor.sys.view.swipelistview.SwipeMenu;
import com.dalvotor.sys.view.swipelistview.SwipeMenuCreator;
import com.dalvotor.sys.view.swipelistview.SwipeMenuItem;
import com.dalvotor.sys.view.swipelistview.SwipeMenuListView;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChatFragmet extends BaseFragment implements View.OnClickListener{

	private SwipeMenuListView chat_lv;
	private ArrayList<HashMap<String, String>> alldata = new ArrayList<HashMap<String, String>>();
	private ChatAdapter adapter;
	private NewMessageReceiver newmessagereceiver;
	private FrameLayout assistant_fl;
	private TextView assistant_tv_time;
	private TextView assistant_tv_his;
	private ImageView bottomline_iv;
	private Handler mHandler = new Handler();
	private TextView tv_chat_new_msg;
	private TextView title_friends_notice;
	private ImageView friends_btn;
	private TextView chat_assistant_tv_new;
	private UpgradeReceiver upgradeReceiver;

	private RelativeLayout layout_search;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		View v = inflater.inflate(R.layout.fragment_chat, null);
		
		newmessagereceiver = new NewMessageReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("android.intent.action.newMessage");
		getActivity().registerReceiver(newmessagereceiver, filter);

		upgradeReceiver = new UpgradeReceiver();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("android.intent.action.upgradeVip");
		getActivity().registerReceiver(upgradeReceiver, intentFilter);

		 initView(v);
		 setLiseners();
		 return v;
	}


	private void initView(View v)
	{
		tv_chat_new_msg = (TextView) getActivity().findViewById(R.id.tv_chat_new_msg);
		title_friends_notice = (TextView) getActivity().findViewById(R.id.title_friends_notice);
		friends_btn = (ImageView) getActivity().findViewById(R.id.friends_btn);

		layout_search = (RelativeLayout) v.findViewById(R.id.layout_search);
		chat_lv = (SwipeMenuListView)v.findViewById(R.id.chatlist);
		assistant_fl = (FrameLayout)v.findViewById(R.id.chat_assistant_fl);
		chat_assistant_tv_new = (TextView)v.findViewById(R.id.chat_assistant_tv_new);
		chat_assistant_tv_new.setVisibility(View.INVISIBLE);
		assistant_fl.setOnClickListener(this);
		assistant_tv_time = (TextView)v.findViewById(R.id.chat_assistant_tv_time);
		assistant_tv_his = (TextView)v.findViewById(R.id.chat_assistant_tv_his);
		bottomline_iv = (ImageView)v.findViewById(R.id.iv_listbottomline_chatfrag);

		adapter = new ChatAdapter();
		chat_lv.setAdapter(adapter);

		// step 1. create a MenuCreator
		SwipeMenuCreator creator = new SwipeMenuCreator() {

			@Override
			public void create(SwipeMenu menu) {
				// create "delete" item
				SwipeMenuItem deleteItem = new SwipeMenuItem(getActivity().getApplicationContext());
				// set item background
				deleteItem.setBackground(R.color.yellow);
				// set item width
				deleteItem.setWidth(dp2px(90));
				// set a icon
				deleteItem.setIcon(R.drawable.deletechat);
				// add to menu
				menu.addMenuItem(deleteItem);
			}
		};
		
		// set creator
		chat_lv.setMenuCreator(creator);

		// step 2. listener item click event
		chat_lv.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
			@Override
			public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
				switch (index) {
				case 0:
					HashMap<String, String> map_data = ChatFragmet.this.alldata.get(position);
					if (map_data.get("name").equals("gaga-help") || map_data.get("name").equals("gagamatch")) //不管如何都不能删除官方消息
					{
						break;
					}
					else
					{
						GagaDBHelper.getInstance().deleteALLChatRecord(map_data.get("name"));
						alldata.remove(position);
						adapter.notifyDataSetChanged();
						if(alldata.size() <= 0)
						{
							bottomline_iv.setVisibility(View.INVISIBLE);
						}else
						{
							bottomline_iv.setVisibility(View.VISIBLE);
						}
						Common.Chat_Unread = GagaDBHelper.getInstance().queryAllUnReadMessageCount();
						Common.Chat_Btn_Unread = Common.getChatSum();
						if(Common.Chat_Btn_Unread>0)
						{
							tv_chat_new_msg.setVisibility(View.VISIBLE);
							if(Common.Chat_Btn_Unread>99)
							{
								tv_chat_new_msg.setText("99+");
							}else
							tv_chat_new_msg.setText(Common.Chat_Btn_Unread+"");
						}else
						{
							tv_chat_new_msg.setVisibility(View.INVISIBLE);
						}
						
					}
					break;
				}
				// false : close the menu; true : not close the menu
				return false;
			}
		});
	}

	private void setLiseners()
	{

		layout_search.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent searchintent = new Intent(getActivity(), ChatSearchActivity.class);
				startActivity(searchintent);
			}
		});
		
		//listview item click
		chat_lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				HashMap<String, String> map_data=alldata.get(position);
				Intent talk = new Intent(getActivity(), TalkActivity.class);
				talk.putExtra("name", map_data.get("name"));
				talk.putExtra("headurl", map_data.get("headurl"));
				startActivity(talk);
				GagaDBHelper.getInstance().updateContacts(map_data.get("name"), "1");
			}
		});
	}
	
	@Override
	public void onClick(View view) {
		switch (view.getId())
		{
		case R.id.chat_assistant_fl:
			Intent assistantIntent = new Intent(getActivity(), AssistantActivity.class);
			startActivity(assistantIntent);
			chat_assistant_tv_new.setVisibility(View.INVISIBLE);
			break;
			case R.id.right_btn:
				Intent contacts = new Intent(getActivity(), ContactsActivity.class);
				startActivity(contacts);
				break;
			default:
				break;
		}
	}

	private class ChatAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			return alldata.size();
		}

		@Override
		public Object getItem(int arg0) {
			return alldata.get(arg0);
		}

		@Override
		public long getItemId(int arg0) {
			return arg0;
		}

		@Override
		public View getView(int position, View convertview, ViewGroup arg2) {
			ViewHolder holder = null;
			if(convertview == null)
			{
				holder = new ViewHolder();
				convertview= LayoutInflater.from(getActivity()).inflate(R.layout.list_chat_item, null);
				holder.chat_history = (TextView) convertview.findViewById(R.id.chat_history);
				holder.name = (TextView) convertview.findViewById(R.id.name);
				holder.newchat = (TextView) convertview.findViewById(R.id.newchat);
				holder.contact_image = (ImageView)convertview.findViewById(R.id.contact_image);
				holder.time = (TextView) convertview.findViewById(R.id.time);
				holder.timeiv = (ImageView) convertview.findViewById(R.id.chat_item_time);

				convertview.setTag(holder);
			}
			else
			{
				holder = (ViewHolder) convertview.getTag();
				holder.contact_image.setImageResource(R.drawable.default_portrait);
				holder.newchat.setVisibility(View.INVISIBLE);
			}

			final HashMap<String, String> map_data = alldata.get(position);

			if(map_data.get("contenttype").equals("1")){ //图片类型
				holder.chat_history.setText("["+getActivity().getResources().getString(R.string.picture)+"]");
			}else if(map_data.get("contenttype").equals("5")) //语音类型
			{
				holder.chat_history.setText("["+getActivity().getString(R.string.voice)+"]");
			}else
			{
				holder.chat_history.setText(map_data.get("lastmsg"));
			}
			holder.name.setText(map_data.get("name").length()>12?(map_data.get("name").substring(0, 12)+"..."):map_data.get("name"));
			int item_unreadcount = Integer.parseInt(map_data.get("unreadcount"));

			if(item_unreadcount>0)
			{
				holder.newchat.setVisibility(View.VISIBLE);
				if(item_unreadcount>99)
				{
					holder.newchat.setText("99+");
				}else
				holder.newchat.setText(item_unreadcount+"");
			}
			String head_url = map_data.get("headurl");
			if(null !=head_url && !head_url.equals(""))
			{
				ImageLoader.getImageLoader(getActivity()).loaderImage(holder.contact_image, head_url.replace("middle", "big"));
			}

			holder.contact_image.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					Intent people = new Intent(getActivity(), PeoplePageActivity.class);
					people.putExtra("name", map_data.get("name"));
					startActivity(people);
				}
			});

			if(map_data.get("createtime").equals("")) //创建时间
			{
				holder.timeiv.setVisibility(View.INVISIBLE);
			}else
			{
				holder.timeiv.setVisibility(View.VISIBLE);
			}
			holder.time.setText(Util.getRuleDate(Util.getLocalDataTime(map_data.get("createtime"))));
			return convertview;
		}
	}
	
	private static class ViewHolder
	{
		TextView chat_history;
		TextView name;
		TextView newchat;
		TextView time;
		ImageView contact_image;
		ImageView timeiv;
	}
	
	@Override
	public void onResume() {
		alldata.clear();
		alldata = GagaDBHelper.getInstance().getChattingFriendsFromChat();
		adapter.notifyDataSetChanged();
		if(alldata.size() <= 0)
		{
			bottomline_iv.setVisibility(View.INVISIBLE);
		}else
		{
			bottomline_iv.setVisibility(View.VISIBLE);
		}
		refreshMessage();

		/**
		 * 从服务器到获取其聊天助手的聊天消息
		 */
		AssistantNetWork network = new AssistantNetWork();
		network.submitServer();
		super.onResume();
	}
	
	
	@Override
	public void onPause() {
		super.onPause();
		
	}
	
	
	class NewMessageReceiver extends BroadcastReceiver{
		@Override
		public void onReceive(Context context, Intent intent) {
			if(StringUtil.equals(intent.getAction(), "android.intent.action.newMessage"))
			{
				alldata.clear();
				alldata = GagaDBHelper.getInstance().getChattingFriendsFromChat();
				adapter.notifyDataSetChanged();
				refreshMessage();
				if(alldata.size() <= 0)
				{
					bottomline_iv.setVisibility(View.INVISIBLE);
					
				}else
				{
					bottomline_iv.setVisibility(View.VISIBLE);
				}
			}
		}
	}

	/**
	 * 接受VIP等级提升的广播
	 * 
	 */
	class UpgradeReceiver extends BroadcastReceiver{

		@Override
		public void onReceive(Context context, Intent intent) {
			if(StringUtil.equals(intent.getAction(), "android.intent.action.upgradeVip")){
				chat_assistant_tv_new.setVisibility(View.VISIBLE);
			}
		}
		
	}
	
	private void refreshMessage()
	{
		Common.Chat_Unread = GagaDBHelper.getInstance().queryAllUnReadMessageCount(); 
		Common.Chat_Btn_Unread = Common.getChatSum();
		if(Common.Chat_Btn_Unread>0)
		{
			tv_chat_new_msg.setVisibility(View.VISIBLE);
			if(Common.Chat_Btn_Unread>99)
			{
				tv_chat_new_msg.setText("99+");
			}else
			{
				tv_chat_new_msg.setText(Common.Chat_Btn_Unread+"");
			}
		}else
		{
			tv_chat_new_msg.setVisibility(View.INVISIBLE);
		}
		
		if(Common.Friend_Unread>0)
		{
			if(Common.Friend_Unread>99)
			{
				title_friends_notice.setText("99+");
			}else
			title_friends_notice.setText(Common.Friend_Unread+"");
			if(friends_btn.getVisibility() == View.VISIBLE) //处于好友界面
			{
				title_friends_notice.setVisibility(View.VISIBLE);
			}else {
				title_friends_notice.setVisibility(View.GONE); //其他界面
			}
		}else
		{
			title_friends_notice.setVisibility(View.GONE);
		}
	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		getActivity().unregisterReceiver(newmessagereceiver);
		getActivity().unregisterReceiver(upgradeReceiver);
	}
	
	private class AssistantNetWork implements INetWork
	{
		public void submitServer() {
			String languageCode = Util.getLanguageParam(getActivity(), "", "-");
			String url = Common.GAGAURL+"/appnotice"+"/"+GagaApplication.getZK()+"/"+languageCode+"/"+"0"+"/"+1+"/"+1;
			NetWork netWork = new NetWork(getActivity(), mHandler, this);
			netWork.startConnection(null, url, "GET");
		}

		@Override
		public void getResult(int code, String str) {
			
			if(1 == code)
			{
				JSONArray jsonArray;
				try {
					JSONObject jsonObject = new JSONObject(str);
					jsonArray = jsonObject.getJSONArray("List");

					if(null != jsonArray)
					{
						jsonObject = jsonArray.getJSONObject(0);
						HashMap<String,String> assistantmap = new HashMap<String, String>();
						assistantmap.put("Content", jsonObject.getString("Content"));
						assistantmap.put("State", jsonObject.getString("State"));
						assistantmap.put("CreateTime", jsonObject.getString("CreateTime"));
						assistant_tv_his.setText(assistantmap.get("Content"));
						assistant_tv_time.setText(Util.getRuleDate(Util.getLocalDataTime(assistantmap.get("CreateTime"))));

						if(StringUtil.equals("0", assistantmap.get("State"))) //等于0,表示有新消息
						{
							chat_assistant_tv_new.setVisibility(View.VISIBLE);
						}else
						{
							chat_assistant_tv_new.setVisibility(View.GONE);
						}
					}
				} catch (JSONException e) {
					L.e("ChatFragment", e);
				}
			}
		}
		
	}
	
	
	private int dp2px(int dp) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
				getResources().getDisplayMetrics());
	}
	
}
