/*
 * Shows the friend requests waiting for the user and lets the user answer each one. onCreate shows
 * a loading dialog and starts ApplyListNetWork, whose result replaces data; showList then switches
 * between the list and the empty text. Each row's OK and refuse buttons send an AnswerNetWork
 * carrying that row's map, and a successful answer removes that map from data and refreshes the
 * list. Only an accepted request is saved as a contact and announced with the
 * "com.intent.action.updatecontact" broadcast.
 */
package com.dalvotor.gagamatch.chat;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.dalvotor.gagamatch.R;

import com.umeng.analytics.MobclickAgent;
import com.dalvotor.gagamatch.peoplepage.PeoplePageActivity;
import com.dalvotor.sys.GagaApplication;
import com.dalvotor.sys.L;
import com.dalvotor.sys.common.Common;
import com.dalvotor.sys.common.JsonUtil;
import com.dalvotor.sys.common.StringUtil;
import com.dalvotor.sys.common.Util;
import com.dalvotor.sys.database.GagaDBHelper;
import com.dalvotor.sys.imageloader.ImageLoader;
import com.dalvotor.sys.net.INetWork;
import com.dalvotor.sys.net.NetWork;
import com.dalvotor.sys.view.BaseActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

/**
 * 新的朋友。Lists the friend requests waiting for the user's answer. OK adds the asker as a friend
 * (the same PUT as adding anyone: 1 added, 9 already a friend), stores the contact and tells the
 * friend list to reload; refuse drops the request. Either way the row leaves the list.
 */
public class NewFriendActivity extends BaseActivity implements OnClickListener {

	private static final String TAG = "NewFriendActivity";
	private ListView listView;
	private TextView nodata_tv;
	private ImageView back;
	private Handler mHandler;
	/**
	 * Shared by the adapter, the list loader and the answer callbacks; every change to it is
	 * followed by showList, which notifies the adapter.
	 */
	private List<HashMap<String, String>> data = new ArrayList<HashMap<String, String>>();
	private NewFriendAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		GagaApplication.getInstance().addActivity(this);
		setContentView(R.layout.newfriend_activity);
		mHandler = new Handler();

		TextView title = (TextView) findViewById(R.id.title);
		title.setText(getString(R.string.newfriend));
		back = (ImageView) findViewById(R.id.left_btn);
		back.setOnClickListener(this);
		listView = (ListView) findViewById(R.id.lists);
		nodata_tv = (TextView) findViewById(R.id.nodata_text);
		nodata_tv.setVisibility(View.GONE);
		adapter = new NewFriendAdapter();
		listView.setAdapter(adapter);

		// The loading dialog is closed in ApplyListNetWork.getResult whatever code comes back.
		Util.ShowLoadWaiting(this, false);
		new ApplyListNetWork().submitServer();
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	public void onClick(View v) {
		if (v.equals(back)) {
			finish();
		}
	}

	private void showList() {
		adapter.notifyDataSetChanged();
		if (data.size() == 0) {
			nodata_tv.setVisibility(View.VISIBLE);
			listView.setVisibility(View.GONE);
		} else {
			nodata_tv.setVisibility(View.GONE);
			listView.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * 好友申请列表
	 */
	private class ApplyListNetWork implements INetWork {

		public void submitServer() {
			String url = Common.GAGAURL + "/friendapply/" + GagaApplication.getZK();
			new NetWork(NewFriendActivity.this, mHandler, this).startConnection(null, url, "GET");
		}

		@Override
		public void getResult(int code, String result) {
			Util.CloseLoadWaiting();
			// The list is cleared before parsing, so a failed or unreadable reply shows the empty
			// text rather than old rows.
			data.clear();
			if (code == 1) {
				try {
					JSONObject obj = new JSONObject(result);
					// Expects an object holding a "List" array. A missing key throws, the
					// exception is logged, and the list stays empty.
					data.addAll(JsonUtil.getArrayList(obj.getJSONArray("List").toString()));
				} catch (Exception e) {
					L.e(TAG, e);
				}
			}
			showList();
		}
	}

	/**
	 * 同意 (PUT /friend) 或拒绝 (DELETE /friendapply) 一个申请
	 */
	private class AnswerNetWork implements INetWork {
		HashMap<String, String> item;
		boolean agree;

		/**
		 * item is the map the row was drawn from; agree chooses between the accepting PUT and the
		 * refusing DELETE.
		 */
		AnswerNetWork(HashMap<String, String> item, boolean agree) {
			this.item = item;
			this.agree = agree;
		}

		public void submitServer() {
			// The waiting dialog is closed at the start of getResult, whatever the outcome.
			Util.ShowWaiting(NewFriendActivity.this);
			String name = item.get("Name");
			if (agree) {
				// Both the URL and the JSON body carry the user's ZK and the asker's name.
				String url = Common.GAGAURL + "/friend/" + GagaApplication.getZK() + "/" + name;
				JSONObject datas = new JSONObject();
				try {
					datas.put("Zk", GagaApplication.getZK());
					datas.put("Username", name);
				} catch (Exception e) {
					L.e(TAG, e);
				}
				new NetWork(NewFriendActivity.this, mHandler, this).startConnection(datas, url, "PUT");
			} else {
				String url = Common.GAGAURL + "/friendapply/" + GagaApplication.getZK() + "/" + name;
				new NetWork(NewFriendActivity.this, mHandler, this).startConnection(null, url, "DELETE");
			}
		}

		@Override
		public void getResult(int code, String result) {
			Util.CloseWaiting();
			// An accept that comes back with code 9 still stores the contact, so the local friend
			// list gains the asker either way.
			if (agree && (code == 1 || code == 9)) {
				ContactsObject contact = new ContactsObject();
				contact.setName(item.get("Name"));
				contact.setHeadurl(item.get("HeadUrl"));
				contact.setSortkey(getSortKey(item.get("Name")));
				contact.setCreatetime(item.get("CTime"));
				// who is the signed-in user, so the saved contact belongs to this account.
				contact.setWho(GagaApplication.getUserName());
				contact.setAge(item.get("age"));
				contact.setGender(item.get("gender"));
				contact.setCountry(item.get("Country"));
				contact.setIsmember(item.get("IsMember"));
				GagaDBHelper.getInstance().saveContactOnly(contact);
				sendBroadcast(new Intent("com.intent.action.updatecontact"));
				// remove compares maps by equals, so it drops the first entry with the same keys
				// and values, which is the answered row.
				data.remove(item);
				showList();
				Util.ShowAlert(NewFriendActivity.this, R.string.operate_success);
			} else if (!agree && code == 1) {
				data.remove(item);
				showList();
			} else if (code != 100) {
				Util.ShowAlert(NewFriendActivity.this, R.string.operation_faile);
			}
		}
	}

	/**
	 * 首字母 A–Z，其他为 #，与好友列表相同
	 */
	private String getSortKey(String name) {
		// Examples: " bob" gives "B", "7ay" gives "#", and a blank name gives "#". A first
		// character outside A to Z after upper-casing, such as a CJK character, also gives "#".
		// The name must not be null.
		String key = name.trim().length() == 0 ? "#" : name.trim().substring(0, 1).toUpperCase();
		return key.matches("[A-Z]") ? key : "#";
	}

	private class NewFriendAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return data.size();
		}

		@Override
		public Object getItem(int position) {
			return data.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(NewFriendActivity.this).inflate(R.layout.newfriend_list_item, null);
				holder.portrait = (ImageView) convertView.findViewById(R.id.iv_portrait_item_contacts);
				holder.name = (TextView) convertView.findViewById(R.id.tv_name_item_contacts);
				holder.age = (TextView) convertView.findViewById(R.id.tv_age_item_contacts);
				holder.gender = (TextView) convertView.findViewById(R.id.tv_gender_item_contacts);
				holder.country = (TextView) convertView.findViewById(R.id.tv_country_item_contacts);
				holder.ok = (TextView) convertView.findViewById(R.id.iv_ok_item_newfriend);
				holder.refuse = (TextView) convertView.findViewById(R.id.iv_delete_item_newfriend);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
				// A recycled row is reset to the default portrait so the previous asker's picture
				// does not remain while the new one loads or when there is no HeadUrl.
				holder.portrait.setImageResource(R.drawable.default_portrait);
			}
			final HashMap<String, String> item = data.get(position);
			String name = item.get("Name");
			// Names longer than 12 characters show their first 12 plus "...". The row's "Name"
			// must be present, or length() fails.
			holder.name.setText(name.length() > 12 ? name.substring(0, 12) + "..." : name);
			holder.age.setText(item.get("age"));
			holder.country.setText(item.get("Country"));
			// Only "1" shows the boy label; any other value, including a missing one, shows the
			// girl label.
			holder.gender.setText(StringUtil.equals(item.get("gender"), "1") ? getString(R.string.boy) : getString(R.string.girl));
			if (!StringUtil.isEmpty(item.get("HeadUrl"))) {
				ImageLoader.getImageLoader(NewFriendActivity.this).loaderImage(holder.portrait, item.get("HeadUrl"));
			}
			holder.portrait.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent people = new Intent(NewFriendActivity.this, PeoplePageActivity.class);
					people.putExtra("name", item.get("Name"));
					startActivity(people);
				}
			});
			// These listeners are bound again on every getView with this row's item, so a recycled
			// view always answers the request it currently shows.
			holder.ok.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					new AnswerNetWork(item, true).submitServer();
				}
			});
			holder.refuse.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					new AnswerNetWork(item, false).submitServer();
				}
			});
			return convertView;
		}
	}

	/**
	 * Caches a row's views so findViewById runs only once per inflated row.
	 */
	private static class ViewHolder {
		ImageView portrait;
		TextView name, age, gender, country, ok, refuse;
	}
}
