/*
 * Shows the user's friend list as an alphabetically sectioned list with a pinned section header, a
 * letter side bar, search and swipe-to-delete. On create it fetches the list from the server when
 * online. The reply is parsed in the background, saved to the local database and read back through
 * a cursor. That cursor feeds an AlphabetIndexer shared by the adapter, the scroll listener and
 * the side bar. Broadcasts re-read the database or refresh the new-friend badge, and a delete
 * reloads either the full list or the current search result. Only one main cursor and one search
 * cursor are kept open: each is closed once its replacement's indexer is in place, and both are
 * closed in onDestroy.
 */
package com.dalvotor.gagamatch.chat;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.MarginLayoutParams;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AlphabetIndexer;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SectionIndexer;
import android.widget.TextView;

import cn.com.dalvotor.gagamatch.R;

import com.umeng.analytics.MobclickAgent;
import com.dalvotor.gagamatch.peoplepage.PeoplePageActivity;
import com.dalvotor.sys.GagaApplication;
import com.dalvotor.sys.common.Common;
import com.dalvotor.sys.common.JsonUtil;
import com.dalvotor.sys.common.StringUtil;
import com.dalvotor.sys.common.Util;
import com.dalvotor.sys.database.GagaDBHelper;
import com.dalvotor.sys.imageloader.ImageLoader;
import com.dalvotor.sys.net.INetWork;
import com.dalvotor.sys.net.NetWork;
import com.dalvotor.sys.view.BaseActivity;
import com.dalvotor.sys.view.LetterIndexView;
import com.dalvotor.sys.view.LetterIndexView.OnLetterTouchListener;
import com.dalvotor.sys.view.swipelistview.SwipeView;
import com.dalvotor.sys.view.swipelistview.SwipeView.OnSwipeStatusChangeListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ContactsActivity extends BaseActivity implements OnClickListener {

	private String TAG = "ContactsActivity";

	private EditText serach_name;
	private ContactsAdapter adapter;
	private TextView tViewShowLetter, newfriendcount_tv;
	private AlphabetIndexer indexer;

	private List<ContactsObject> contacts = new ArrayList<ContactsObject>();
	private List<ContactsObject> searchcontacts = new ArrayList<ContactsObject>();

	private ListView contactsListView;
	/**
	 * Section letters for every AlphabetIndexer here; section index n maps to alphabet.charAt(n),
	 * so section 0 is "#" and section 1 is "A".
	 */
	private String alphabet = "#ABCDEFGHIJKLMNOPQRSTUVWXYZ";
	/**
	 * Starts at -1 so the first onScroll call, and the first after a new search, always sets the
	 * pinned header's letter and resets its margin.
	 */
	private int lastFirstVisibleItem = -1;
	private TextView title;
	private LinearLayout titleLayout;

	private ImageLoader mImageLoader;

	private static String[] letters;
	private ContactsNetWork network;
	/**
	 * Static handle to the live instance; it is used as the Context for the network check and the
	 * waiting dialog, and is cleared in onDestroy only if it still points to this instance.
	 */
	public static Activity ContactsActivityinstanse;

	/**
	 * Cursor over all stored contacts that backs the main indexer; it must stay open while that
	 * indexer is in use, so it is closed only after a newer one replaces it.
	 */
	Cursor cursor;

	/**
	 * Cursor behind the indexer of the current search result, kept open for the same reason and
	 * closed when a new search result replaces it.
	 */
	Cursor searchCursor;

	private LinearLayout search_noresult;

	private ProgressBar loading_progressbar;

	private Handler handler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// An update broadcast re-reads the contacts already in the database; it does not call the
		// server again.
		updateContactReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				if (StringUtil.equals(intent.getAction(), updateAction)) {
					queryContacts asy = new queryContacts();
					asy.execute("");
				}
			}
		};
		IntentFilter myIntentFilter = new IntentFilter();
		myIntentFilter.addAction(updateAction);
		registerReceiver(updateContactReceiver, myIntentFilter);

		newmessagereceiver = new NewMessageReceiver();
		IntentFilter NewMsgfilter = new IntentFilter();
		NewMsgfilter.addAction("android.intent.action.PayloadMessage");
		registerReceiver(newmessagereceiver, NewMsgfilter);

		GagaApplication.getInstance().addActivity(this);
		setContentView(R.layout.contacts_activity);
		mImageLoader = ImageLoader.getImageLoader(this);

		ContactsActivityinstanse = this;

		handler = new Handler();

		initView();

		// Badge rule, also used by NewMessageReceiver: counts above 99 show "99+", 1 to 99 show
		// the number, and 0 or less hides the badge.
		if (Common.Friend_Unread > 0) {
			if (Common.Friend_Unread > 99) {
				newfriendcount_tv.setText("99+");
			} else {
				newfriendcount_tv.setText(Common.Friend_Unread + "");
			}
			newfriendcount_tv.setVisibility(View.VISIBLE);
		} else {
			newfriendcount_tv.setVisibility(View.GONE);
		}

		letters = getResources().getStringArray(R.array.alphabet);

		adapter = new ContactsAdapter(this, R.layout.contacts_item, contacts);

		search_noresult = (LinearLayout) findViewById(R.id.search_noresult);
		titleLayout = (LinearLayout) findViewById(R.id.title_layout);
		title = (TextView) this.findViewById(R.id.index_title);
		loading_progressbar = (ProgressBar) findViewById(R.id.loading_progressbar);
		contactsListView = (ListView) this.findViewById(R.id.contactslist);

		serach_name = (EditText) this.findViewById(R.id.serach_name);
		// Search stays disabled until getContactAsy has filled the list, so a search cannot
		// replace the adapter while the first load is still running.
		serach_name.setEnabled(false);
		serach_name.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Every edit runs a new database search with the lowercased text.
				String nameString = serach_name.getText().toString()
						.toLowerCase();
				searchFriendContacts(nameString);
			}
		});

		String timeStr = GagaDBHelper.getInstance().getMaxDateContacts();

		// When online, the waiting dialog opened here is closed either by a failed GET in
		// getResult or at the end of getContactAsy.onPostExecute.
		if (Util.isNetworkAvailable(ContactsActivityinstanse)) {
			Util.ShowLoadWaiting(ContactsActivityinstanse, false);
			network = new ContactsNetWork();
			network.submitServer(timeStr);
		} else {
			network = new ContactsNetWork(); // used by a swipe-delete offline
			getContactAsy asy = new getContactAsy();
			asy.execute("{\"List\":[]}"); // offline: an empty list, so the stored contacts are read
		}

		tViewShowLetter = (TextView) this.findViewById(R.id.tView_letter);
		LetterIndexView letterBs = (LetterIndexView) this
				.findViewById(R.id.side_bar);
		letterBs.setOnLetterTouchListener(new OnLetterTouchListener() {
			@Override
			public void onActionUp() {
				tViewShowLetter.setVisibility(View.GONE);
			}

			@Override
			public void onLetterTouch(String letter, int position) {
				// The indexer is null until the first load finishes, so touches before that are
				// ignored; the touched letter's index is passed straight to the indexer as a
				// section number.
				if (indexer != null) {
					tViewShowLetter.setVisibility(View.VISIBLE);
					tViewShowLetter.setText(letter);
					contactsListView.setSelection(indexer
							.getPositionForSection(position));
				}
			}
		});
		letterBs.setShowString(letters);
	}

	@Override
	protected void onResume() {
		super.onResume();

		MobclickAgent.onResume(this);
	}

	/**
	 * Runs a database search and, if anything matches, builds a new adapter and indexer over that
	 * result. Both use the same cursor, so the cursor stays open as searchCursor. Columns 0 to 6
	 * are name, head url, sort key, age, gender, country and member flag, in the order
	 * getAllContacts is also read.
	 */
	public void searchFriendContacts(String word) {
		searchcontacts.clear();
		Cursor cursor = GagaDBHelper.getInstance().srarchFriendContacts(word);
		cursor.moveToFirst();
		while (cursor.isAfterLast() == false) {
			ContactsObject contact = new ContactsObject();
			contact.setName(cursor.getString(0));
			contact.setHeadurl(cursor.getString(1));
			contact.setSortkey(cursor.getString(2));
			contact.setAge(cursor.getString(3));
			contact.setGender(cursor.getString(4));
			contact.setCountry(cursor.getString(5));
			contact.setIsmember(cursor.getString(6));
			searchcontacts.add(contact);
			cursor.moveToNext();
		}

		if (searchcontacts.size() > 0) {
			search_noresult.setVisibility(View.GONE);
			contactsListView.setVisibility(View.VISIBLE);
			titleLayout.setVisibility(View.VISIBLE);
			adapter = new ContactsAdapter(this, R.layout.contacts_item,
					searchcontacts);
			indexer = new AlphabetIndexer(cursor, 2, alphabet);
			// The old search cursor is closed only now, after the new indexer has taken over.
			if (searchCursor != null) {
				searchCursor.close();
			}
			searchCursor = cursor;
			lastFirstVisibleItem = -1;
			adapter.setIndexer(indexer);
			setupContactsListView();
		} else if (searchcontacts.size() == 0) {
			contactsListView.setVisibility(View.INVISIBLE);
			titleLayout.setVisibility(View.INVISIBLE);
			search_noresult.setVisibility(View.VISIBLE);
			cursor.close();
		}
	}

	private void initView() {

		TextView activitytitle = (TextView) findViewById(R.id.title);
		activitytitle.setText(getString(R.string.myfriends));
		ImageView left = (ImageView) findViewById(R.id.left_btn);
		left.setOnClickListener(this);
		ImageView right = (ImageView) findViewById(R.id.right_btn);
		right.setOnClickListener(this);
		right.setVisibility(View.GONE);

		RelativeLayout newfriend = (RelativeLayout) findViewById(R.id.rl_newfriend_contacts);
		newfriend.setOnClickListener(this);
		newfriendcount_tv = (TextView) findViewById(R.id.tv_newfriendcount_contacts);
		newfriendcount_tv.setVisibility(View.INVISIBLE);
		newfriendcount_tv.setText("0");

	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.rl_newfriend_contacts:
			Intent newfriendintent = new Intent(ContactsActivity.this,
					NewFriendActivity.class);
			startActivity(newfriendintent);
			// Opening the new-friend page resets the shared unread counter, and the badge is
			// hidden to match.
			Common.Friend_Unread = 0;
			newfriendcount_tv.setText("0");
			newfriendcount_tv.setVisibility(View.INVISIBLE);
			break;
		case R.id.left_btn:
			onBackPressed();
			break;
		case R.id.right_btn:
			break;
		}
	}

	/**
	 * Attaches the current adapter and a new scroll listener. It must run after the adapter and
	 * indexer are replaced, because onScroll reads the indexer field.
	 */
	private void setupContactsListView() {
		contactsListView.setAdapter(adapter);
		contactsListView.setOnScrollListener(new OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Any scroll closes the keyboard and every open swipe menu; image loading pauses
				// while the list is dragged or flung and resumes when it is idle.
				hideKeyboard();
				closeAllSwipeView();
				switch (scrollState) {

				case OnScrollListener.SCROLL_STATE_IDLE:
					mImageLoader.resume();
					break;
				case OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
					mImageLoader.pause();
					break;
				case OnScrollListener.SCROLL_STATE_FLING:
					mImageLoader.pause();
					break;
				}

			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {

				// For the first visible row, finds its section and the first row of the next
				// section. These decide the header letter and whether the header is being pushed.
				int section = indexer.getSectionForPosition(firstVisibleItem);

				int nextSecPosition = indexer.getPositionForSection(section + 1);

				if (firstVisibleItem != lastFirstVisibleItem) {
					MarginLayoutParams params = (MarginLayoutParams) titleLayout
							.getLayoutParams();
					params.topMargin = 0;
					titleLayout.setLayoutParams(params);
					// Because sections come from the alphabet string, section 1 shows "A" and
					// section 0 shows "#".
					title.setText(String.valueOf(alphabet.charAt(section)));
				}

				// Push the pinned section header up as the next section reaches it
				if (nextSecPosition == firstVisibleItem + 1) {
					View childView = view.getChildAt(0);
					if (childView != null) {
						int titleHeight = titleLayout.getHeight();
						int bottom = childView.getBottom();
						MarginLayoutParams params = (MarginLayoutParams) titleLayout
								.getLayoutParams();
						if (bottom < titleHeight) {
							// Example: a header 40 px tall and a first row ending at 25 px give a
							// top margin of -15, so the header slides up as the next section's
							// header moves in.
							float pushedDistance = bottom - titleHeight;
							params.topMargin = (int) pushedDistance;
							titleLayout.setLayoutParams(params);
						} else {
							// Once the row bottom is back at or below the header height, the
							// margin is reset, but only if it was not already 0, to avoid an extra
							// layout pass.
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
	 * Adapter over one list, either the full contacts or the search result. Each instance replaces
	 * the activity's openMenus with a new empty list, so swipe state does not carry over between
	 * adapters. setIndexer must be called before the list asks for views, because getView reads
	 * mIndexer.
	 */
	private class ContactsAdapter extends BaseAdapter {

		private Context mContext;

		private int resource;

		private SectionIndexer mIndexer;

		private List<ContactsObject> objects;
		Handler handler = new Handler();

		public ContactsAdapter(Context context, int textViewResourceId,
				List<ContactsObject> objects) {

			super();
			mContext = context;
			resource = textViewResourceId;
			openMenus = new ArrayList<SwipeView>();
			this.objects = objects;
		}

		@Override
		public int getCount() {
			return objects.size();
		}

		@Override
		public Object getItem(int arg0) {
			return objects.get(arg0);
		}

		@Override
		public long getItemId(int arg0) {
			return arg0;
		}

		@SuppressWarnings("deprecation")
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {

			final ContactsObject contact = objects.get(position);
			ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(mContext).inflate(resource,
						null);
				holder.name = (TextView) convertView
						.findViewById(R.id.tv_name_item_contacts);
				holder.sortKeyLayout = (LinearLayout) convertView
						.findViewById(R.id.sort_key_layout);
				holder.swipeLayout = (SwipeView) convertView
						.findViewById(R.id.swipelayout);
				holder.sortKey = (TextView) convertView
						.findViewById(R.id.sort_key);
				holder.contact_imageview = (ImageView) convertView
						.findViewById(R.id.iv_portrait_item_contacts);
				holder.name_layout = (RelativeLayout) convertView
						.findViewById(R.id.name_layout);
				holder.age_tv = (TextView) convertView
						.findViewById(R.id.tv_age_item_contacts);
				holder.gender_tv = (TextView) convertView
						.findViewById(R.id.tv_gender_item_contacts);
				holder.country_tv = (TextView) convertView
						.findViewById(R.id.tv_country_item_contacts);
				holder.ismember_iv = (ImageView) convertView
						.findViewById(R.id.iv_ismember_item_contacts);
				holder.deleview = (LinearLayout) convertView
						.findViewById(R.id.deleview);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
				// A recycled row is reset to the default portrait and a hidden member icon, so the
				// previous contact's image does not show before the new one loads.
				holder.contact_imageview
						.setImageResource(R.drawable.default_portrait);
				holder.ismember_iv.setVisibility(View.INVISIBLE);
			}

			holder.swipeLayout
					.setOnSwipeStatusChangeListener(new OnSwipeStatusChangeListener() {

						@Override
						public void onSwiping(SwipeView mOpenedLayout) {
							// Starting to swipe a row that is not already open closes every other
							// open row, so at most one menu tends to stay open.
							if (!openMenus.contains(mOpenedLayout)) {
								closeAllSwipeView();
							}
						}

						@Override
						public void onOpen(SwipeView mOpenedLayout) {
							if (!openMenus.contains(mOpenedLayout)) {
								openMenus.add(mOpenedLayout);
							}
						}

						@Override
						public void onClose(SwipeView mOpenedLayout) {
							openMenus.remove(mOpenedLayout);
						}
					});

			final ViewHolder clickHolder = holder;
			holder.deleview.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {

					closeAllSwipeView();

					// Built-in service accounts cannot be deleted
					if (contact.getName().equals("gaga-help")
							|| contact.getName().equals("gagamatch")
							|| contact.getName().equals("gagahi")) {
						return;
					}

					// The delete gets the row position and the list object it came from, so the
					// reply can remove that row and reload the matching view.
					network.deleteContact(contact.getName(), position, objects);
					clickHolder.swipeLayout.removeSwipeStatusChangeListener();

				}
			});

			// Names longer than 12 characters are cut: a 15-character name shows its first 12
			// characters followed by "...".
			holder.name.setText(contact.getName().length() > 12 ? contact
					.getName().substring(0, 12) + "..." : contact.getName());

			String head_url = contact.getHeadurl();
			// The portrait url is switched to its "middle" size. Only the first matching word is
			// checked, and replace swaps every occurrence of it.
			if (head_url.contains("small")) {
				head_url = head_url.replace("small", "middle");
			} else if (head_url.contains("big")) {
				head_url = head_url.replace("big", "middle");
			}

			// The test uses the unmodified url, and no load starts for an empty one, so the row
			// keeps the default portrait.
			if (!contact.getHeadurl().equals("")) {
				mImageLoader.loaderImage(holder.contact_imageview, head_url);
			}

			holder.age_tv.setText(contact.getAge());
			holder.country_tv.setText(contact.getCountry());

			// Gender "1" shows the boy label; any other value, including null, shows the girl
			// label.
			if (StringUtil.equals(contact.getGender(), "1")) {
				holder.gender_tv.setText(mContext.getString(R.string.boy));
			} else {
				holder.gender_tv.setText(mContext.getString(R.string.girl));
			}

			if (StringUtil.equals(contact.getIsmember(), "1")) {
				holder.ismember_iv.setVisibility(View.VISIBLE);
			} else {
				holder.ismember_iv.setVisibility(View.INVISIBLE);
			}

			// A row shows its letter header only when it is the first row of its section; for
			// example, if "B" rows start at position 4, only row 4 shows "B".
			int section = mIndexer.getSectionForPosition(position);
			if (position == mIndexer.getPositionForSection(section)) {
				holder.sortKey.setText(contact.getSortkey());
				holder.sortKeyLayout.setVisibility(View.VISIBLE);
			} else {
				holder.sortKeyLayout.setVisibility(View.GONE);
			}

			holder.name_layout.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View arg0) {

					// While any swipe menu is open, a tap only closes menus. Otherwise
					// Common.COMEIN picks the profile page or the chat page, and the chat path
					// first marks the contact with "1" in the database.
					if (isExistUnClosed()) {
						closeAllSwipeView();
					} else {
						if (Common.COMEIN) {
							Intent search = new Intent(mContext,
									PeoplePageActivity.class);
							search.putExtra("name", contact.getName());
							mContext.startActivity(search);
						} else {
							GagaDBHelper.getInstance().updateContacts(
									contact.getName(), "1");
							Intent talk = new Intent(mContext,
									TalkActivity.class);
							talk.putExtra("name", contact.getName());
							talk.putExtra("headurl", contact.getHeadurl());
							mContext.startActivity(talk);
						}
					}
				}
			});

			holder.contact_imageview.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View arg0) {

					Intent search = new Intent(mContext,
							PeoplePageActivity.class);
					search.putExtra("name", contact.getName());
					mContext.startActivity(search);
				}
			});

			return convertView;
		}

		public void setIndexer(SectionIndexer indexer) {
			mIndexer = indexer;
		}

		private class ViewHolder {
			SwipeView swipeLayout;
			LinearLayout sortKeyLayout;
			TextView sortKey, time;
			ImageView contact_imageview, ismember_iv;
			TextView name, age_tv, gender_tv, country_tv;
			RelativeLayout name_layout;
			LinearLayout deleview;
		}

	}

	private class ContactsNetWork implements INetWork {

		/**
		 * One instance sends both GET and DELETE. The method field records the request so
		 * getResult can dispatch, and each DELETE reply goes to its own instance holding its fields.
		 */
		String method, deleName;
		int position;
		List<ContactsObject> objects;

		/**
		 * Sets this instance to GET mode before sending, so getResult treats the reply as the
		 * friend list.
		 */
		public void submitServer(String time) {

			method = "GET";

			String url = Common.GAGAURL + "/friend/" + GagaApplication.getZK()
					+ "/";
			NetWork network = new NetWork(ContactsActivity.this, handler, this);
			network.startConnection(null, url, "GET");
		}

		public void deleteContact(String username, int position,
				List<ContactsObject> objects) {

			// A separate request object is made for each delete, so overlapping deletes keep their
			// own name, position and list, and this instance's GET mode is not changed.
			ContactsNetWork request = new ContactsNetWork();
			request.deleName = username;
			request.method = "DELETE";
			request.position = position;
			request.objects = objects;
			String url = Common.GAGAURL + "/friend/" + GagaApplication.getZK()
					+ "/" + username;
			NetWork network = new NetWork(ContactsActivity.this, handler, request);
			network.startConnection(null, url, "DELETE");
		}

		@Override
		public void getResult(int state, String result) {

			if (method.equals("GET")) {
				// A state of 1 counts as success. A successful GET is parsed in the background,
				// and a failed GET only closes the waiting dialog.
				if (1 == state) {
					getContactAsy asy = new getContactAsy();
					asy.execute(result);
				} else {
					Util.CloseLoadWaiting();
				}
			} else if (method.equals("DELETE")) {
				// On success the contact is removed from the database and from the list at the
				// stored position, and then the view is rebuilt from the database. The identity
				// check picks a full reload when the row came from the main list, or a repeat of
				// the current search otherwise. A failed delete does nothing.
				if (state == 1) {
					Util.ShowAlert(ContactsActivity.this,
							R.string.delete_success);
					GagaDBHelper.getInstance().deleteContact(
							GagaApplication.getUserName(), deleName);
					objects.remove(position);
					adapter.notifyDataSetChanged();
					if (objects == contacts) {
						new queryContacts().execute("");
					} else {
						searchFriendContacts(serach_name.getText().toString()
								.toLowerCase());
					}
				}
			}
		}
	}

	/**
	 * Parses a friend-list reply, saves it to the database, then reads every stored contact back
	 * into the contacts list and a new cursor. With the offline input {"List":[]} nothing is saved
	 * and only the stored contacts are read.
	 */
	private class getContactAsy extends
			AsyncTask<String, Void, List<ContactsObject>> {

		/**
		 * The cursor that was current before this run. onPostExecute closes it after the indexer
		 * has moved to the new one.
		 */
		Cursor previous;

		@Override
		protected List<ContactsObject> doInBackground(String... str) {

			try {
				// The reply is an object whose "List" holds groups, and each group has its own
				// "List" of contacts; these are merged into one array in order.
				JSONObject temp = new JSONObject(str[0]);
				JSONArray json = temp.getJSONArray("List");

				JSONArray temp2 = new JSONArray();

				// Flatten the grouped lists into a single array
				for (int i = 0; i < json.length(); i++) {
					JSONArray temp3 = json.getJSONObject(i).getJSONArray(
							"List");
					for (int j = 0; j < temp3.length(); j++) {
						temp2.put(temp3.getJSONObject(j));
					}
				}

				List<HashMap<String, String>> list = JsonUtil
						.getArrayList(temp2.toString());

				// contactsList is an outer field that each run reuses, so it is emptied before new
				// entries are added.
				if (contactsList != null && contactsList.size() > 0) {
					contactsList.clear();
				}

				for (HashMap<String, String> map : list) {
					ContactsObject contact = new ContactsObject();
					contact.setName(map.get("Name"));
					contact.setHeadurl(map.get("HeadUrl"));
					contact.setSortkey(getSortKey(map.get("Name")));
					contact.setCreatetime(map.get("CTime"));
					contact.setWho(GagaApplication.getUserName());
					contact.setAge(map.get("age"));
					contact.setGender(map.get("gender"));
					contact.setCountry(map.get("Country"));
					contact.setIsmember(map.get("IsMember"));
					contactsList.add(contact);
				}

				// Saving is skipped when the reply held no contacts, which leaves the stored ones
				// as they are.
				if (contactsList != null && contactsList.size() > 0) {
					GagaDBHelper.getInstance().saveContacts(contactsList);
				}

				contacts.clear();
				previous = cursor;
				cursor = GagaDBHelper.getInstance().getAllContacts();
				cursor.moveToFirst();
				while (cursor.isAfterLast() == false) {
					ContactsObject contactobject = new ContactsObject();
					contactobject.setName(cursor.getString(0));
					contactobject.setHeadurl(cursor.getString(1));
					contactobject.setSortkey(cursor.getString(2));
					contactobject.setAge(cursor.getString(3));
					contactobject.setGender(cursor.getString(4));
					contactobject.setCountry(cursor.getString(5));
					contactobject.setIsmember(cursor.getString(6));
					contacts.add(contactobject);
					cursor.moveToNext();
				}

			} catch (Exception e) {
				e.printStackTrace();
			}

			return contacts;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected void onPostExecute(List<ContactsObject> result) {
			super.onPostExecute(result);

			// Only a non-empty result gets a new indexer on the new cursor; the adapter made in
			// onCreate already wraps the contacts list, so it only needs the indexer. Search is
			// enabled here for the first time.
			if (result != null && result.size() > 0) {
				indexer = new AlphabetIndexer(cursor, 2, alphabet);
				adapter.setIndexer(indexer);
				if (previous != null && previous != cursor) {
					previous.close();
				}
				if (contacts.size() > 0) {
					loading_progressbar.setVisibility(View.GONE);
					serach_name.setEnabled(true);
					setupContactsListView();
				}
			}

			// Runs in every case, so the waiting dialog from onCreate is closed even when nothing
			// loaded.
			Util.CloseLoadWaiting();
		}
	}

	/**
	 * Buffer of contacts parsed from the latest server reply, passed as a whole to saveContacts.
	 */
	List<ContactsObject> contactsList = new ArrayList<ContactsObject>();

	/**
	 * Re-reads all stored contacts without calling the server. Rows are gathered into the task's
	 * own list in the background, and the shared contacts list is only swapped on the UI thread in
	 * onPostExecute.
	 */
	private class queryContacts extends AsyncTask<String, Void, String> {

		List<ContactsObject> loaded = new ArrayList<ContactsObject>();
		Cursor previous;

		@Override
		protected String doInBackground(String... params) {
			try {

				previous = cursor;
				cursor = GagaDBHelper.getInstance().getAllContacts();
				cursor.moveToFirst();
				while (cursor.isAfterLast() == false) {
					ContactsObject contact = new ContactsObject();
					contact.setName(cursor.getString(0));
					contact.setHeadurl(cursor.getString(1));
					contact.setSortkey(cursor.getString(2));
					contact.setAge(cursor.getString(3));
					contact.setGender(cursor.getString(4));
					contact.setCountry(cursor.getString(5));
					contact.setIsmember(cursor.getString(6));
					loaded.add(contact);
					cursor.moveToNext();
				}

			} catch (SQLiteException e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);

			// A new adapter is built each time, which also clears openMenus. The list is set up
			// again only when at least one contact was loaded.
			contacts.clear();
			contacts.addAll(loaded);
			indexer = new AlphabetIndexer(cursor, 2, alphabet);
			adapter = new ContactsAdapter(ContactsActivity.this, R.layout.contacts_item, contacts);
			adapter.setIndexer(indexer);
			if (previous != null && previous != cursor) {
				previous.close();
			}
			if (contacts.size() > 0) {
				loading_progressbar.setVisibility(View.GONE);
				setupContactsListView();
			}
		}
	}

	/**
	 * Example: " zoe" gives "Z", while a name starting with a digit or a non-Latin letter gives
	 * "#", the first section.
	 */
	private String getSortKey(String sortKeyString) {
		String key = sortKeyString.trim().substring(0, 1).toUpperCase();
		if (key.matches("[A-Z]")) {
			return key;
		} else {
			return "#";
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
		// Hides the keyboard opened for the search box when the activity leaves the foreground.
		closeInputMethed();
	}

	private void closeInputMethed() {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(serach_name.getWindowToken(),
				InputMethodManager.HIDE_NOT_ALWAYS);
	}

	@Override
	public void onBackPressed() {
		// COMEIN decides whether a name tap opens the profile page or the chat page, and it is
		// reset to false on leaving.
		Common.COMEIN = false;
		super.onBackPressed();
	}

	private NewMessageReceiver newmessagereceiver;
	private BroadcastReceiver updateContactReceiver;
	private String updateAction = "com.intent.action.updatecontact";

	/**
	 * Refreshes the new-friend badge when a push message arrives.
	 */
	class NewMessageReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (StringUtil.equals(intent.getAction(),
					"android.intent.action.PayloadMessage")) {
				if (Common.Friend_Unread > 0) {
					if (Common.Friend_Unread > 99) {
						newfriendcount_tv.setText("99+");
					} else {
						newfriendcount_tv.setText(Common.Friend_Unread + "");
					}
					newfriendcount_tv.setVisibility(View.VISIBLE);
				} else {
					newfriendcount_tv.setVisibility(View.GONE);
				}
			}
		}
	}

	public void hideKeyboard() {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		// Hides the keyboard for whichever view has focus, and does nothing when no view has it.
		View v = getWindow().getCurrentFocus();
		if (v != null) {
			imm.hideSoftInputFromWindow(v.getWindowToken(),
					InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

	private int dp2px(int dp) {
		// Converts density-independent pixels to pixels for this screen; for example, 10 dp at a
		// density of 2.0 gives 20 px.
		int px = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
				dp, getResources().getDisplayMetrics());
		return px;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		// Both receivers registered in onCreate are removed, and the main and search cursors that
		// indexers may still hold are closed.
		unregisterReceiver(updateContactReceiver);
		unregisterReceiver(newmessagereceiver);

		if (cursor != null) {
			cursor.close();
		}
		if (searchCursor != null) {
			searchCursor.close();
		}
		if (ContactsActivityinstanse == this) {
			ContactsActivityinstanse = null;
		}
	}

	/**
	 * Swipe rows that are currently open, kept up to date by the row listeners in getView and
	 * replaced by each new ContactsAdapter.
	 */
	private List<SwipeView> openMenus;

	private void closeAllSwipeView() {
		for (SwipeView v : openMenus) {
			v.close();
		}
	}

	/**
	 * Returns true if any swipe menu is still open.
	 * 
	 * @return
	 */
	private boolean isExistUnClosed() {

		return openMenus.size() > 0;
	}
}
