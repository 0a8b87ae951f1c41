/*
 * Filters the stored conversations by the partner's name as the user types. onResume reloads
 * alldata from the database and re-runs the search with the current text, and afterTextChanged
 * runs the search on every edit. search fills resultdata, which SearchAdapter reads directly, and
 * showResult then chooses whether the hint, the list or the no-result panel is visible. Tapping a
 * row opens the talk screen and then calls updateContacts for that name with "1". Tapping a row's
 * portrait opens the person's page instead.
 */
package com.dalvotor.gagamatch.chat;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.dalvotor.gagamatch.R;

import com.umeng.analytics.MobclickAgent;
import com.dalvotor.gagamatch.peoplepage.PeoplePageActivity;
import com.dalvotor.sys.GagaApplication;
import com.dalvotor.sys.common.StringUtil;
import com.dalvotor.sys.common.Util;
import com.dalvotor.sys.database.GagaDBHelper;
import com.dalvotor.sys.imageloader.ImageLoader;
import com.dalvotor.sys.view.BaseActivity;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 搜索聊天。Searches the stored conversations (the chat tab's list) by the partner's name; a row
 * opens the conversation, its portrait the partner's page.
 */
public class ChatSearchActivity extends BaseActivity implements OnClickListener, TextWatcher {

	private EditText serach_name;
	private ImageView serach_delete;
	private TextView tv_cancel;
	private TextView chatsearch_hint;
	private LinearLayout search_noresult;
	private ListView chatlist;

	/** 全部会话 */
	private ArrayList<HashMap<String, String>> alldata = new ArrayList<HashMap<String, String>>();
	/** 搜索结果 */
	private ArrayList<HashMap<String, String>> resultdata = new ArrayList<HashMap<String, String>>();
	/**
	 * The adapter reads resultdata directly, so any change to that list must be followed by
	 * notifyDataSetChanged, which showResult does.
	 */
	private SearchAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		GagaApplication.getInstance().addActivity(this);
		setContentView(R.layout.chatsearch_activity);

		serach_name = (EditText) findViewById(R.id.serach_name);
		serach_delete = (ImageView) findViewById(R.id.serach_delete);
		tv_cancel = (TextView) findViewById(R.id.tv_cancel_chatsearch);
		chatsearch_hint = (TextView) findViewById(R.id.chatsearch_hint);
		search_noresult = (LinearLayout) findViewById(R.id.search_noresult);
		chatlist = (ListView) findViewById(R.id.chatlist);

		serach_name.addTextChangedListener(this);
		serach_delete.setOnClickListener(this);
		tv_cancel.setOnClickListener(this);

		adapter = new SearchAdapter();
		chatlist.setAdapter(adapter);
		chatlist.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// position indexes resultdata, the same list the adapter draws, so the tapped row
				// and the opened conversation match.
				HashMap<String, String> map_data = resultdata.get(position);
				Intent talk = new Intent(ChatSearchActivity.this, TalkActivity.class);
				talk.putExtra("name", map_data.get("name"));
				talk.putExtra("headurl", map_data.get("headurl"));
				startActivity(talk);
				GagaDBHelper.getInstance().updateContacts(map_data.get("name"), "1");
			}
		});
		// Runs before onResume has loaded any conversations, so the screen starts in the empty-key
		// state: hint shown, list and no-result panel hidden.
		showResult("");
	}

	@Override
	protected void onResume() {
		super.onResume();
		// 会话可能在聊天页面中改变，重新读取
		alldata = GagaDBHelper.getInstance().getChattingFriendsFromChat();
		// Re-running the search with the text already typed keeps the shown rows in step with the
		// reloaded data, for example after returning from a conversation whose last message
		// changed.
		search(serach_name.getText().toString());
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
		// Hides the soft keyboard whenever the screen leaves the foreground.
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(serach_name.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
	}

	@Override
	public void onClick(View v) {
		if (v.equals(serach_delete)) {
			// Clearing the field fires afterTextChanged, which searches "" and brings back the
			// hint.
			serach_name.setText("");
		} else if (v.equals(tv_cancel)) {
			finish();
		}
	}

	private void search(String word) {
		// Matching is a case-insensitive substring test on the trimmed input. For example, " An "
		// becomes "an" and matches both "Anna" and "Dan". Whitespace-only input counts as empty.
		String key = word.trim().toLowerCase();
		resultdata.clear();
		// An empty key leaves resultdata empty instead of listing every conversation.
		if (key.length() > 0) {
			for (HashMap<String, String> map : alldata) {
				String name = map.get("name");
				// Rows with no name are skipped, so every row the adapter draws has a non-null
				// name.
				if (name != null && name.toLowerCase().contains(key)) {
					resultdata.add(map);
				}
			}
		}
		showResult(key);
	}

	/**
	 * Three states: no key shows the hint; a key with no matches shows the no-result panel;
	 * otherwise the list shows.
	 */
	private void showResult(String key) {
		adapter.notifyDataSetChanged();
		// The delete button appears only when there is text to clear.
		serach_delete.setVisibility(key.length() > 0 ? View.VISIBLE : View.GONE);
		if (key.length() == 0) {
			chatsearch_hint.setVisibility(View.VISIBLE);
			chatlist.setVisibility(View.GONE);
			search_noresult.setVisibility(View.GONE);
		} else if (resultdata.size() == 0) {
			chatsearch_hint.setVisibility(View.GONE);
			chatlist.setVisibility(View.GONE);
			search_noresult.setVisibility(View.VISIBLE);
		} else {
			chatsearch_hint.setVisibility(View.GONE);
			chatlist.setVisibility(View.VISIBLE);
			search_noresult.setVisibility(View.GONE);
		}
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	@Override
	public void afterTextChanged(Editable s) {
		search(s.toString());
	}

	private class SearchAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return resultdata.size();
		}

		@Override
		public Object getItem(int position) {
			return resultdata.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertview, ViewGroup parent) {
			ViewHolder holder;
			if (convertview == null) {
				holder = new ViewHolder();
				convertview = LayoutInflater.from(ChatSearchActivity.this).inflate(R.layout.list_chat_item, null);
				holder.chat_history = (TextView) convertview.findViewById(R.id.chat_history);
				holder.name = (TextView) convertview.findViewById(R.id.name);
				holder.newchat = (TextView) convertview.findViewById(R.id.newchat);
				holder.contact_image = (ImageView) convertview.findViewById(R.id.contact_image);
				holder.time = (TextView) convertview.findViewById(R.id.time);
				holder.timeiv = (ImageView) convertview.findViewById(R.id.chat_item_time);
				convertview.setTag(holder);
			} else {
				holder = (ViewHolder) convertview.getTag();
				// A recycled row is reset to the default portrait first, so the previous person's
				// picture does not stay while the new one loads or when the new row has no URL.
				holder.contact_image.setImageResource(R.drawable.default_portrait);
			}
			final HashMap<String, String> map_data = resultdata.get(position);
			String contenttype = map_data.get("contenttype");
			// Content type "1" shows a bracketed picture label and "5" a bracketed voice label;
			// any other type shows the lastmsg text.
			if (StringUtil.equals(contenttype, "1")) {
				holder.chat_history.setText("[" + getString(R.string.picture) + "]");
			} else if (StringUtil.equals(contenttype, "5")) {
				holder.chat_history.setText("[" + getString(R.string.voice) + "]");
			} else {
				holder.chat_history.setText(map_data.get("lastmsg"));
			}
			String name = map_data.get("name");
			// Names longer than 12 characters are cut. For example, a 15-character name shows its
			// first 12 characters plus "...".
			holder.name.setText(name.length() > 12 ? name.substring(0, 12) + "..." : name);
			int unread = 0;
			// A missing or non-numeric unreadcount throws NumberFormatException, which is caught
			// as 0, so the badge hides.
			try {
				unread = Integer.parseInt(map_data.get("unreadcount"));
			} catch (NumberFormatException e) {
				unread = 0;
			}
			if (unread > 0) {
				holder.newchat.setVisibility(View.VISIBLE);
				// Counts above 99 are capped in the badge: 150 shows "99+", 7 shows "7".
				holder.newchat.setText(unread > 99 ? "99+" : unread + "");
			} else {
				// INVISIBLE rather than GONE keeps the badge's space in the row.
				holder.newchat.setVisibility(View.INVISIBLE);
			}
			String head_url = map_data.get("headurl");
			if (!StringUtil.isEmpty(head_url)) {
				ImageLoader.getImageLoader(ChatSearchActivity.this).loaderImage(holder.contact_image, head_url);
			}
			// The listener is set again on every bind because rows are recycled; each new listener
			// captures the map of the row being drawn now.
			holder.contact_image.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent people = new Intent(ChatSearchActivity.this, PeoplePageActivity.class);
					people.putExtra("name", map_data.get("name"));
					startActivity(people);
				}
			});
			String createtime = map_data.get("createtime");
			// With no createtime, the clock icon hides and the text clears. Otherwise the stored
			// time goes through Util.getLocalDataTime and then Util.getRuleDate.
			if (StringUtil.isEmpty(createtime)) {
				holder.timeiv.setVisibility(View.INVISIBLE);
				holder.time.setText("");
			} else {
				holder.timeiv.setVisibility(View.VISIBLE);
				holder.time.setText(Util.getRuleDate(Util.getLocalDataTime(createtime)));
			}
			return convertview;
		}
	}

	/**
	 * Caches a row's views so findViewById runs only once per inflated row.
	 */
	private static class ViewHolder {
		TextView chat_history;
		TextView name;
		TextView newchat;
		TextView time;
		ImageView contact_image;
		ImageView timeiv;
	}
}
