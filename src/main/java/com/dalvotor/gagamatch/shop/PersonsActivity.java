/*
 * Shows the user's friends in a list grouped by initial letter, with a floating section title and
 * a side letter bar. onCreate asks the server for friends, sending the latest stored contact date,
 * and the callback saves the reply to the local database. The callback then always runs
 * queryContacts, which reads every stored contact back into the contacts list and builds an
 * AlphabetIndexer on the cursor. That indexer is shared by the adapter, the letter bar handler and
 * the scroll listener, and it stays null until queryContacts runs. The cursor is kept open for the
 * indexer and closed in onDestroy.
 */
package com.dalvotor.gagamatch.shop;

import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AlphabetIndexer;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.dalvotor.gagamatch.R;

import com.umeng.analytics.MobclickAgent;
import com.dalvotor.gagamatch.chat.ContactsObject;
import com.dalvotor.sys.GagaApplication;
import com.dalvotor.sys.L;
import com.dalvotor.sys.common.Common;
import com.dalvotor.sys.common.JsonUtil;
import com.dalvotor.sys.common.Util;
import com.dalvotor.sys.database.GagaDBHelper;
import com.dalvotor.sys.net.INetWork;
import com.dalvotor.sys.net.NetWork;
import com.dalvotor.sys.view.BaseActivity;
import com.dalvotor.sys.view.LetterIndexView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PersonsActivity extends BaseActivity implements View.OnClickListener {

	private ListView contactsListView;
	private List<ContactsObject> contacts = new ArrayList<ContactsObject>();
	private ContactsAdapter adapter;
	private AlphabetIndexer indexer;
	/**
	 * Section i of the indexer is character i of this string, so section 0 is "#" and section 1 is
	 * "A". The floating title converts a section back into a letter with charAt.
	 */
	private String alphabet = "#ABCDEFGHIJKLMNOPQRSTUVWXYZ";
	/**
	 * Starts at -1 so the first onScroll call always differs from it and sets the title.
	 */
	private int lastFirstVisibleItem = -1;
	private LinearLayout titleLayout;
	private TextView title;
	private Handler handler;
	private GagaDBHelper instance;
	private TextView tViewShowLetter;
	private Cursor contactsCursor;
	private static String[] letters;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		GagaApplication.getInstance().addActivity(this);
		setContentView(R.layout.contacts_activity);

		handler = new Handler();
		instance = GagaDBHelper.getInstance();

		initView();

		letters = getResources().getStringArray(R.array.alphabet);

		adapter = new ContactsAdapter(PersonsActivity.this,
				R.layout.contacts_item, contacts);
		titleLayout = (LinearLayout) findViewById(R.id.title_layout);
		title = (TextView) findViewById(R.id.index_title);
		contactsListView = (ListView) findViewById(R.id.contactslist);
		ContactsNetWork network = new ContactsNetWork();
		// The largest stored contact date becomes the last segment of the request path, and
		// queryContacts runs from the callback whatever the reply is.
		String maxdate = instance.getMaxDateContacts();
		network.submitServer(maxdate);

		tViewShowLetter = (TextView) findViewById(R.id.tView_letter);
		LetterIndexView index_letter = (LetterIndexView) findViewById(R.id.side_bar);
		index_letter
				.setOnLetterTouchListener(new LetterIndexView.OnLetterTouchListener() {

					@Override
					public void onLetterTouch(String letter, int letterPosition) {
						tViewShowLetter.setVisibility(View.VISIBLE);
						tViewShowLetter.setText(letter);
						// letterPosition is passed straight in as a section index, and the indexer
						// returns the first row at or after that letter.
						contactsListView.setSelection(indexer
								.getPositionForSection(letterPosition));
					}

					@Override
					public void onActionUp() {
						tViewShowLetter.setVisibility(View.GONE);
					}
				});
		index_letter.setShowString(letters);
	}

	/** 从数据库中查询符合条件的所有信息 ，存在contacts列表中*/
	public void queryContacts() {

		// Columns are read by position: 0 name, 1 head URL, 2 sort key, 3 age, 4 gender, 5 country, 6 member.
		Cursor cursorcontacrs = instance.getAllContacts();
		// Kept in a field because the indexer keeps reading this cursor after the method returns,
		// and onDestroy closes it.
		contactsCursor = cursorcontacrs;
		// An empty cursor adds nothing, so contacts stays empty and the list is never set up.
		if (cursorcontacrs.moveToFirst()) {
			do {
				ContactsObject contactsTemp = new ContactsObject();
				contactsTemp.setName(cursorcontacrs.getString(0));
				contactsTemp.setHeadurl(cursorcontacrs.getString(1));
				contactsTemp.setSortkey(cursorcontacrs.getString(2));
				contactsTemp.setAge(cursorcontacrs.getString(3));
				contactsTemp.setGender(cursorcontacrs.getString(4));
				contactsTemp.setCountry(cursorcontacrs.getString(5));
				contactsTemp.setIsmember(cursorcontacrs.getString(6));
				contacts.add(contactsTemp);
			} while (cursorcontacrs.moveToNext());
		}
		/*
		 * 创建一个indexer，此处用于LetterIndexView
		 */
		indexer = new AlphabetIndexer(cursorcontacrs, 2, alphabet);

		// The indexer is built on column 2, the sort key, which is one uppercase letter or "#" for
		// rows saved by the network callback.
		adapter.setIndexer(indexer);
		// With no contacts the list gets no adapter and no scroll listener.
		if (contacts.size() > 0)
			setupContactsListView();
	}

	private void initView() {
		TextView titileTxt = (TextView) findViewById(R.id.title);
		titileTxt.setText(getString(R.string.myfriends));
		ImageView leftImg = (ImageView) findViewById(R.id.left_btn);
		leftImg.setOnClickListener(this);
		ImageView rightImg = (ImageView) findViewById(R.id.right_btn);
		rightImg.setVisibility(View.GONE);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.left_btn:
			finish();
			break;

		default:
			break;
		}
	}

	/** 联系人列表 */
	private void setupContactsListView() {
		// 对contactsListView绑定适配器
		contactsListView.setAdapter(adapter);
		// 监听contactsListView滚动，动态改变悬浮标题
		contactsListView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// 判断是否需要改变标题
				int section = indexer.getSectionForPosition(firstVisibleItem);
				// Gives the first row of the following section, used below to tell when the next
				// group is about to reach the top.
				int nextSecPosition = indexer.getPositionForSection(section + 1);
				// The title margin and text are reset only when the top row changes. For example,
				// when the first "B" row reaches the top, section is 2 and the title shows "B".
				if (firstVisibleItem != lastFirstVisibleItem) {
					ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) titleLayout
							.getLayoutParams();
					params.topMargin = 0;
					titleLayout.setLayoutParams(params);
					title.setText(alphabet.charAt(section) + "");
				}
				// 判断是否需要滑动title
				if (nextSecPosition == firstVisibleItem + 1) {
					View childView = view.getChildAt(0);
					if (childView != null) {
						int titleHeight = titleLayout.getHeight();
						int bottom = childView.getBottom();
						ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) titleLayout
								.getLayoutParams();
						if (bottom < titleHeight) {
							float pushedDistance = 0;
							pushedDistance = bottom - titleHeight;
							params.topMargin = (int) pushedDistance;
							titleLayout.setLayoutParams(params);
						} else {
							// The margin is restored only if it was shifted, which avoids a layout
							// request on every scroll event.
							if (params.topMargin != 0) {
								params.topMargin = 0;
								titleLayout.setLayoutParams(params);
							}
						}
					}
				}
				lastFirstVisibleItem = firstVisibleItem;
			}
		});
	}

	/**
	 * 取得名字的第一个字母（大写），不是字母时返回#
	 */
	private String getSortKey(String sortKeyString) {
		// For example, "anna" gives "A", a name starting with a non-Latin character gives "#", and
		// null or "" gives "#".
		if (sortKeyString == null || sortKeyString.length() == 0) {
			return "#";
		}
		String key = sortKeyString.substring(0, 1).toUpperCase();
		if (key.matches("[A-Z]")) {
			return key;
		}
		return "#";
	}

	/**
	 * 网络请求
	 * */
	private class ContactsNetWork implements INetWork {
		public void submitServer(String maxtime) {
			// The waiting dialog shown here is closed first thing in getResult.
			Util.ShowWaiting(PersonsActivity.this);
			StringBuilder sb = new StringBuilder();
			sb.append(Common.GAGAURL);
			sb.append("/friend/");
			sb.append(GagaApplication.getZK());
			sb.append("/");
			sb.append(maxtime);
			new NetWork(PersonsActivity.this, handler, this).startConnection(
					null, sb.toString(), "GET");
		}

		@Override
		public void getResult(int errorcode, String result) {
			Util.CloseWaiting();
			// Only code 1 is parsed and saved. Other codes skip saving but still reload from the
			// database.
			if (1 == errorcode) {
				try {
					JSONObject objAll = new JSONObject(result);
					JSONArray jaRe = objAll.getJSONArray("List");
					JSONArray jaReList = new JSONArray();
					// 把各组的List合并到一个数组中
					for (int i = 0; i < jaRe.length(); i++) {
						JSONArray thejar = jaRe.getJSONObject(i).getJSONArray(
								"List");
						for (int j = 0; j < thejar.length(); j++) {
							jaReList.put(thejar.getJSONObject(j));
						}
					}
					List<HashMap<String, String>> list = JsonUtil
							.getArrayList(jaReList.toString());
					// This local list hides the field of the same name. It only feeds the
					// database, and the field is filled later by queryContacts.
					List<ContactsObject> contacts = new ArrayList<ContactsObject>();
					for (HashMap<String, String> map : list) {
						ContactsObject contactsTemp = new ContactsObject();
						contactsTemp.setName(map.get("Name"));
						contactsTemp.setHeadurl(map.get("HeadUrl"));
						// The sort key is derived from Name on the client rather than read from
						// the reply.
						contactsTemp.setSortkey(getSortKey(map.get("Name")));
						contactsTemp.setCreatetime(map.get("CTime"));
						contactsTemp.setWho(GagaApplication.getUserName());
						contactsTemp.setAge(map.get("age"));
						contactsTemp.setGender(map.get("gender"));
						contactsTemp.setCountry(map.get("Country"));
						contactsTemp.setIsmember(map.get("IsMember"));
						contacts.add(contactsTemp);
					}
					instance.saveContacts(contacts);
				} catch (JSONException e) {
					L.e(getClass().getName(), e);
				}
			}
			queryContacts();
		}
	}

	/**
	 * 事件回调
	 */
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

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// This closes the cursor the indexer was reading, and it may still be null if no reply
		// arrived.
		if (contactsCursor != null && !contactsCursor.isClosed()) {
			contactsCursor.close();
		}
	}
}
