/*
 * Shows a paged news feed: it fetches items from the server, turns them into NewsObj rows, and
 * renders each row with a portrait, text, image, a grid of likers, translations and comment lines.
 * onRefresh and onLoadMore post a request through GetNewsNetWork, whose getResult parses the JSON
 * into the shared items list and redraws through NewsAdapter. Local drafts live in drafs and are
 * kept at the head of items; the draft receiver, the refresh path and the delete/resend buttons
 * all rely on that ordering. Likes, comments, translations and draft resends update items first,
 * then send their requests through small INetWork callbacks. addReply must store its target before
 * onActivityResult reads it.
 */
package com.dalvotor.gagamatch.news;

import adapter.ZanGridViewAdapter;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.dalvotor.gagamatch.R;

import com.dalvotor.gagamatch.me.MyNewsActivity;
import com.dalvotor.gagamatch.peoplepage.PeoplePageActivity;
import com.dalvotor.gagamatch.user.User;
import com.dalvotor.gagamatch.writemood.UploadPic;
import com.dalvotor.sys.GagaApplication;
import com.dalvotor.sys.L;
import com.dalvotor.sys.common.CallBackInner;
import com.dalvotor.sys.common.Common;
import com.dalvotor.sys.common.StringUtil;
import com.dalvotor.sys.common.TimeUtils;
import com.dalvotor.sys.common.Util;
import com.dalvotor.sys.imageloader.ImageLoader;
import com.dalvotor.sys.net.INetWork;
import com.dalvotor.sys.net.NetWork;
import com.dalvotor.sys.view.BaseFragment;
import com.dalvotor.sys.view.CopyPopWindowUtil;
import com.dalvotor.sys.view.LanguageChooseDialog;
import com.dalvotor.sys.view.XListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the XListView listener, so the list's pull-down and pull-up gestures call onRefresh
 * and onLoadMore.
 */
@SuppressLint({ "NewApi", "ResourceAsColor" })
public class NewsFragment extends BaseFragment implements XListView.IXListViewListener {

	public static final String TAG = "NewsFragment";
	/**
	 * 刷新时的数据
	 */
	private ArrayList<NewsObj> items = new ArrayList<NewsObj>();
	private XListView mListView;
	private NewsAdapter mAdapter;
	// Sent as the "type" field of every feed request; nothing in this class changes it.
	private String newsType = "recomment";
	// Page that the next load-more asks for. onRefresh sets it to 2, and submitServer adds one for
	// each load-more. A failed load-more subtracts that one again, so after refresh a load-more
	// asks for page 2, leaves 3, and falls back to 2 if it fails.
	private int currentPageIndex = 2;
	private GetNewsNetWork network;
	private ImageLoader mImageLoader;
	private Handler mHandler;
	// pid, atname and index hold the target of the reply being written; addReply sets them before
	// opening the input screen, and onActivityResult reads them.
	private String pid = "";
	private String atname = "";
	private int index;
	// Built in onCreateView at two thirds of the screen width by half of it, centred.
	private LinearLayout.LayoutParams layoutParams;
	// Shared layout params: reply_params makes each comment row full width, trans_params gets
	// bottom gravity and side margins in onCreateView, and text_params sizes comment rows and
	// their text to fit their content.
	private LinearLayout.LayoutParams reply_params = new LinearLayout.LayoutParams(
			LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
	private LinearLayout.LayoutParams trans_params = new LinearLayout.LayoutParams(
			LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
	private LinearLayout.LayoutParams trans_content_params = new LinearLayout.LayoutParams(
			LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
	private LinearLayout.LayoutParams text_params = new LinearLayout.LayoutParams(
			LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
	// Set in onCreateView from the screen height: 370 for 800, 850 for 1920, 580 for any other
	// height.
	int replayMaxWidth = 370;
	private SubmitComment submitcomment;
	public static CallBackInner backInner;
	DraftMessageReceiver draftmessagereceiver;
	private ArrayList<NewsObj> drafs = new ArrayList<NewsObj>();// 一份新草稿的集合，如果发送成功，要清空
	// Busy flags that stop a second refresh or load-more being queued while one is pending.
	// getResult clears both on any response, so a finished refresh also re-enables load-more.
	boolean RefreshIng = false;
	boolean LoadIng = false;
	// Reset to null when page 1 is requested, filled from the first response's UtcTime, and sent
	// as addTime with later page requests. While it is null, string concatenation sends the text
	// "null".
	private String utctime = null;
	// Offsets recorded when scrolling stops; the translation callbacks scroll back to them after
	// redrawing the list.
	private int scrolledX;
	private int scrolledY;
	ZanGridViewAdapter gridAdapter;
	// Index of the draft row being deleted or resent. SubmitDraft uses it for both items and
	// drafs, which only lines up because drafts sit at the head of items.
	private int draftPosition;
	private int translatePosition;
	private ProgressBar loading_progressbar;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		DisplayMetrics dm = getResources().getDisplayMetrics();

		// Picks the reply width from exact pixel heights; for example, a 1280-pixel-high screen
		// falls into the else branch and gets 580.
		if (dm.heightPixels == 800) {
			replayMaxWidth = 370;
		} else if (dm.heightPixels == 1920) {
			replayMaxWidth = 850;
		} else {
			replayMaxWidth = 580;
		}

		mImageLoader = ImageLoader.getImageLoader(getActivity());
		// 处理图片的缩放，按比例缩放
		int screenWidth = dm.widthPixels / 3 * 2;
		int screenHeight = dm.widthPixels / 2;
		// Images get a box two thirds of the screen width wide and half of it high; on a 1080-wide
		// screen that is 720 by 540.
		layoutParams = new LinearLayout.LayoutParams(screenWidth, screenHeight);
		layoutParams.gravity = Gravity.CENTER;
		trans_params.gravity = Gravity.BOTTOM;
		trans_params.setMargins(10, 0, 10, 0);
		View v = inflater.inflate(R.layout.fragment_news, null);

		/**
		 * 监听广播,更新UI
		 */
		if (updateNewsReceiver != null) {
			// If the view is created again while the old receiver is still held, it is
			// unregistered first so only one receiver listens.
			getActivity().unregisterReceiver(updateNewsReceiver);
		}
		// Any "com.intent.UpdateNews" broadcast reloads the feed from page 1 through onRefresh.
		updateNewsReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				if (StringUtil
						.equals(intent.getAction(), "com.intent.UpdateNews")) {
					onRefresh();
				}
			}
		};
		getActivity().registerReceiver(updateNewsReceiver,
				new IntentFilter("com.intent.UpdateNews"));

		// Every feed request is posted to this handler, and the NetWork callbacks receive it too.
		mHandler = new Handler();
		mListView = (XListView) v.findViewById(R.id.lists);
		loading_progressbar= (ProgressBar) v.findViewById(R.id.loading_progressbar);
		// Stays visible until the first getResult hides it, whatever the result code.
		loading_progressbar.setVisibility(View.VISIBLE);
		mListView.setPullLoadEnable(true);
		mAdapter = new NewsAdapter();
		mListView.setAdapter(mAdapter);
		mListView.setXListViewListener(this);
		// Starts at page 1; the refresh posted below then leaves it at 2 for the first load-more.
		currentPageIndex = 1;

		// 监听草稿广播
		if (draftmessagereceiver != null) {
			// Same replace-before-register step as the update receiver, so repeated view creation
			// does not stack draft receivers.
			getActivity().unregisterReceiver(draftmessagereceiver);
		}
		draftmessagereceiver = new DraftMessageReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("android.intent.action.draftNew");
		getActivity().registerReceiver(draftmessagereceiver, filter);

		// Pauses image loading during touch scrolls and flings and resumes it when idle, so
		// scrolling is not slowed by image decoding. The idle state also records the offsets used
		// to restore the position after a translation.
		mListView.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				switch (scrollState) {
				case SCROLL_STATE_IDLE:
					mImageLoader.resume();
					scrolledX = mListView.getScrollX();
					scrolledY = mListView.getScrollY();
					break;
				case SCROLL_STATE_TOUCH_SCROLL:
					mImageLoader.pause();
					break;
				case SCROLL_STATE_FLING:
					mImageLoader.pause();
					break;
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {

			}
		});

		// onRefresh posts a runnable that uses network, so network is built first.
		network = new GetNewsNetWork(mHandler, getActivity());
		onRefresh();
		return v;
	}

	BroadcastReceiver updateNewsReceiver;

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onRefresh() {
		// Requests page 1 with five items as a refresh (flag 0). currentPageIndex is set to 2 when
		// the runnable runs, so the next load-more asks for page 2.
		if (!RefreshIng) {
			RefreshIng = true;
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					network.submitServer(1, 5, 0);
					currentPageIndex = 2;
				}
			});
		}
	}

	@Override
	public void onLoadMore() {
		// Requests the current page as a load-more (flag 1). submitServer advances
		// currentPageIndex, and a failure rolls it back.
		if (!LoadIng) {
			LoadIng = true;
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					network.submitServer(currentPageIndex, 5, 1);
				}
			});
		}
	}

	// Ends both the header and the footer indicator, whichever request finished.
	private void onStopLoad() {
		mListView.stopRefresh();
		mListView.stopLoadMore();
	}

	// Sends feed requests and parses their responses into items. flag tells getResult whether the
	// response is a refresh (0, replace the list) or a load-more (1, append).
	private class GetNewsNetWork implements INetWork {
		private Handler mHandler;
		private Context mContext;
		private int flag = 0;

		public GetNewsNetWork(Handler mHandler, Context mContext) {
			this.mHandler = mHandler;
			this.mContext = mContext;

		}

		/**
		 * 取动态信息函数
		 * 
		 * @param pageindex
		 *            ：第几页
		 * @param pagesize
		 *            ：每页包含多少条数据
		 * @param flag
		 *            ：点底部刷新和顶部刷新
		 */
		public void submitServer(int pageindex, int pagesize, int flag) {
			this.flag = flag;
			// Load-more advances the page counter before the request goes out; getResult undoes
			// this if the response code is not 1.
			if (flag == 1) {
				currentPageIndex++;
			}
			// 刷新的时候更新此UTCTIME
			if (pageindex <= 1) {
				// Page 1 drops the saved time so getResult stores the UtcTime of this fresh
				// response.
				utctime = null;
			}
			String UrlString = Common.GAGAURL + "/MessageThreeFiveOne/"
					+ GagaApplication.getZK();
			// Each request keeps its own flag, and its callback restores that flag before parsing.
			// If a refresh and a load-more overlap, each response is handled as the kind it was
			// sent as, not as whichever call ran last.
			final int requestFlag = flag;
			NetWork connect = new NetWork(mContext, mHandler, new INetWork() {
				@Override
				public void getResult(int code, String result) {
					GetNewsNetWork.this.flag = requestFlag;
					GetNewsNetWork.this.getResult(code, result);
				}
			});
			// Every field is sent as a string, including the page numbers.
			JSONObject obj = new JSONObject();
			try {
				obj.put("pageSize", pagesize + "");
				obj.put("addTime", utctime + "");
				obj.put("pageIndex", pageindex + "");
				obj.put("type", newsType + "");
			} catch (JSONException e) {
				L.e("NewsFragment", e.toString());
			}
			connect.startConnection(obj, UrlString, "POST");
		}

		@Override
		public void getResult(int code, String result) {
			// Clears both busy flags and swaps the spinner for the list on every response, success
			// or not.
			LoadIng = false;
			RefreshIng = false;
			loading_progressbar.setVisibility(View.GONE);
			mListView.setVisibility(View.VISIBLE);
			// Code 1 is treated as success; any other code parses nothing.
			if (1 == code) {
				try {
					// On refresh the list is rebuilt with the current drafts first, so drafts stay
					// above the server items; on load-more the new items are appended.
					if (flag == 0) {//点击刷新时  添加当前记录的草稿
						items.clear();
						items.addAll(drafs);
					}
					JSONObject jsonObject = new JSONObject(result);
					JSONArray jsonArray = jsonObject.getJSONArray("List");
					if (utctime == null) {//刷新的时候更新此UTCTIME
						utctime = jsonObject.getString("UtcTime");
					}
					for (int i = 0; i < jsonArray.length(); i++) {
						JSONObject object = jsonArray.getJSONObject(i);
						NewsObj newsObj = new NewsObj();
						newsObj.setId(object.getString("Id"));
						newsObj.setNewsId(object.getString("NewId"));
						// Each item gets the response-level UtcTime converted to local time, not a
						// time read from its own object.
						newsObj.setUtcTime(Util.getLocalDataTime(jsonObject.getString("UtcTime")));
						String type = object.getString("Type");
						newsObj.setType(type);
						// 处理点赞用户，可能没有点赞用户列表，因此需要加以判断
						String stringall = jsonObject.toString();
						String[] zanuserstring = stringall.split("PraiseList");
						String type_1 = zanuserstring[i + 1].substring(0, 4);
						// 点赞用户列表是此用户实体name,headurl的封装
						ArrayList<User> ZanUser = new ArrayList<User>();
						if (type_1.contains("[")) {//有点赞列表
						JSONArray zanarray = object.getJSONArray("PraiseList");
						if (zanarray.length() > 0) {
							// Likers are kept in server order, each reduced to a name and head
							// image URL.
							for (int j = 0; j < zanarray.length(); j++) {
							User user = new User();
							JSONObject jsonobject = (JSONObject) zanarray.get(j);
							user.setHeaderUrl(jsonobject.getString("HeadUrl"));
							user.setUserName(jsonobject.getString("Name"));
							ZanUser.add(j, user);
								}
							}
						}
						newsObj.setZanUser(ZanUser);
						newsObj.setPortraitName(object.getString("Name"));
						newsObj.setPortraitUrl(object.getString("HeadUrl"));
						newsObj.setNewsContent(object.getString("Description"));
						newsObj.setTransContent(object
								.getString("TransContent"));
						newsObj.setNewsUrl(object.getString("ImgUrl"));
						newsObj.setNewtype(object.getString("NewType"));
						newsObj.setUpdateTime(Util
								.getLocalDataTime(object.getString("DateTime")));
						// Each comment becomes a string map keyed by its JSON field names. The
						// adapter reads MyName, Label, Pid, Id, Content and TransContent from it.
						ArrayList<HashMap<String, String>> reply = new ArrayList<HashMap<String, String>>();
						JSONArray commentarray = object
								.getJSONArray("CommentList");
						for (int j = 0; j < commentarray.length(); j++) {
							JSONObject jsonobject = commentarray
									.getJSONObject(j);
							HashMap<String, String> ele = new HashMap<String, String>();
							ele.put("NewId", jsonobject.getString("NewId"));
							ele.put("Label", jsonobject.getString("Label"));
							ele.put("MyName", jsonobject.getString("MyName"));
							ele.put("Time", jsonobject.getString("Time"));
							ele.put("Content", jsonobject.getString("Content"));
							ele.put("TransContent",
									jsonobject.getString("TransContent"));
							ele.put("Id", jsonobject.getString("Id"));
							ele.put("Pid", jsonobject.getString("Pid"));
							reply.add(ele);
						}
						newsObj.setReply(reply);
						items.add(newsObj);
					}
					mAdapter.notifyDataSetChanged();
				} catch (JSONException e) {
					L.e(TAG, e);
				}
			} else {
				// Undoes the page increment from submitServer. For example, a failed request for
				// page 3 brings the counter back to 3, so the next load-more retries it.
				if (flag == 1) {
					currentPageIndex--;
				}
			}
			// Ends the list's refresh and load-more indicators on every response.
			onStopLoad();
		}
	}

	// Saves the row position, the name being replied to and the parent comment id for
	// onActivityResult, then opens InputActivity with request code 0. An empty pid is sent as an
	// empty Pid, a non-empty one as itself, and a null pid leaves Pid out.
	private void addReply(int position, String name, String pid) {
		index = position;
		this.pid = pid;
		this.atname = name;
		Intent intent = new Intent(getActivity(), InputActivity.class);
		intent.putExtra("Type", "");
		if (pid != null && pid.equals("")) {
			intent.putExtra("Pid", "");
		} else if (pid != null) {
			intent.putExtra("Pid", pid);
		}
		intent.putExtra("InfoId", "");
		startActivityForResult(intent, 0);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// -1 is Activity.RESULT_OK; cancelled input and blank text add nothing.
		if (-1 == resultCode) {
			String comment = data.getStringExtra("comment");
			if (StringUtil.isBlank(comment)) {
				return;
			}
			// The comment is added to the row before the server answers. It carries "atname"
			// instead of Label so the adapter can show the @name, and SubmitComment removes the
			// entry again if the request fails.
			HashMap<String, String> ele = new HashMap<String, String>();
			ele.put("MyName", GagaApplication.getUserName());
			ele.put("atname", atname);
			ele.put("Content", comment);
			ele.put("Pid", pid);
			items.get(index).getReply().add(ele);
			JSONObject obj = new JSONObject();
			try {
				// Maps the item type to the server's numeric code: mood 0, dailyrecord 1, share 2,
				// photo 3, photoalbum 4. Any other type sends an empty Type.
				String type1 = items.get(index).getType();
				String temp = "";
				if (type1.equalsIgnoreCase("mood")) {
					temp = "0";
				} else if (type1.equalsIgnoreCase("dailyrecord")) {
					temp = "1";
				} else if (type1.equalsIgnoreCase("share")) {
					temp = "2";
				} else if (type1.equalsIgnoreCase("photo")) {
					temp = "3";
				} else if (type1.equalsIgnoreCase("photoalbum")) {
					temp = "4";
				}
				obj.put("Type", temp);
				obj.put("Pid", pid);
				// Photo albums are commented by their Id; every other type by its NewsId.
				obj.put("InfoId", temp.equals("4") ? items.get(index).getId()
						: items.get(index).getNewsId());
				obj.put("Content", comment);
			} catch (JSONException e) {
				L.e(TAG, e);
			}
			// Gives the request the reply list and the entry just added, so a failure can remove
			// exactly that entry.
			submitcomment = new SubmitComment();
			submitcomment.pendingReply = items.get(index).getReply();
			submitcomment.pendingEle = ele;
			submitcomment.submit(obj);
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	// Reads items directly; the item id is just the position.
	private class NewsAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public Object getItem(int position) {
			return items.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View v, ViewGroup parent) {
			ViewHolder viewholder = null;
			final NewsObj obj = items.get(position);
			// A recycled row is reset: the portrait and image are set to defaults, views the
			// previous item may have hidden are shown again, and old reply views are removed
			// because they are rebuilt below.
			if (v != null) {
				viewholder = (ViewHolder) v.getTag();
				viewholder.portrait.setImageResource(R.drawable.default_portrait);
				viewholder.content.setVisibility(View.VISIBLE);
				viewholder.imagecontent.setVisibility(View.VISIBLE);
				viewholder.imagecontent.setImageResource(R.drawable.test);
				viewholder.reply_layout.removeAllViews();
				viewholder.zan_content_layout.setVisibility(View.VISIBLE);
				viewholder.trans_textview.setVisibility(View.VISIBLE);
			} else {
				// New rows are inflated once and their child views cached in the tag, so later
				// getView calls skip the lookups.
				v = LayoutInflater.from(getActivity()).inflate(
						R.layout.list_news_item, null);
				viewholder = new ViewHolder();
				viewholder.textName = (TextView) v.findViewById(R.id.name);
				viewholder.portrait = (ImageView) v.findViewById(R.id.portrait);
				viewholder.zanname_layout = (GridView) v
						.findViewById(R.id.zanname_layout);
				viewholder.zan_content_layout = (RelativeLayout) v.findViewById(R.id.zan_content_layout);
				viewholder.image_content_line = (ImageView) v
						.findViewById(R.id.image_content_line);
				viewholder.zan_image = (ImageView) v.findViewById(R.id.zan_image);
				viewholder.trans_textview = (ImageView) v.findViewById(R.id.trans_textview);
				viewholder.trans_content_textview = (TextView) v.findViewById(R.id.tv_translate_content);
				viewholder.textClock = (TextView) v.findViewById(R.id.clock_text);
				viewholder.reply_image = (ImageView) v.findViewById(R.id.reply_image);
				viewholder.reply_layout = (LinearLayout) v.findViewById(R.id.reply_layout);
				viewholder.imagecontent = (ImageView) v.findViewById(R.id.imagecontent);
				viewholder.content = (TextView) v.findViewById(R.id.content);
				viewholder.new_delete = (ImageView) v.findViewById(R.id.new_image_delete);
				viewholder.new_resend = (ImageView) v.findViewById(R.id.new_image_resend);
				viewholder.list_line= (ImageView) v.findViewById(R.id.list_line);
				viewholder.zanCount=(TextView) v.findViewById(R.id.zanCount);
				v.setTag(viewholder);
			}
			/**
			 * 加载图片资源
			 */
			String headurl = obj.getPortraitUrl();
			// Requests the middle-size portrait; for example, "x_big.jpg" and "x_small.jpg" both
			// become "x_middle.jpg".
			if (headurl.contains("_big")) {
				headurl = headurl.replace("_big", "_middle");
			} else if (headurl.contains("_small")) {
				headurl = headurl.replace("_small", "_middle");
			}
			if (StringUtil.isNotBlank(headurl)) {
				mImageLoader.loaderImage(viewholder.portrait, headurl);
			}

			/**
			 * 跳转用户信息
			 */
			viewholder.portrait.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Tapping your own portrait opens MyNewsActivity; tapping anyone else's opens
					// their PeoplePageActivity.
					if (!GagaApplication.getUserName().equals(
							obj.getPortraitName())) {
						Intent people = new Intent(getActivity(),
								PeoplePageActivity.class);
						people.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						people.putExtra("name", obj.getPortraitName());
						startActivity(people);
					} else {
						Intent people = new Intent(getActivity(),
								MyNewsActivity.class);
						people.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						people.putExtra("name", obj.getPortraitName());
						startActivity(people);
					}

				}
			});

			viewholder.textName.setText(obj.getPortraitName());
			// The likes block gets a new grid adapter on each bind. The count text appears only
			// when there are more likers than grid columns; for example, 8 likers with 6 columns
			// shows "8" followed by the zan_text string.
			if (StringUtil.isNotBlank(obj.getZanUser())) {
					viewholder.zan_content_layout.setVisibility(View.VISIBLE);
					viewholder.zanname_layout.setNumColumns(Util.getNumCount(getActivity()));
					gridAdapter = new ZanGridViewAdapter(getActivity(), obj.getZanUserList(), Util.getNumCount(getActivity()), mImageLoader);
					viewholder.zanname_layout.setAdapter(gridAdapter);
					if(gridAdapter.getCount()>Util.getNumCount(getActivity())){
						viewholder.zanCount.setText(gridAdapter.getCount()+getActivity().getResources().getString(R.string.zan_text));
					}else{
						viewholder.zanCount.setText("");
					}
					viewholder.zanname_layout.setOnItemClickListener(new AdapterView.OnItemClickListener() {

						@Override
						public void onItemClick(AdapterView<?> parent, View view,
								int position, long id) {

							// Grid position indexes the same liker list given to the adapter.
							User user=obj.getZanUserList().get(position);
							if (!user.getUserName().equals(GagaApplication.getUserName())) {//跳转到好友留言界面
								Intent people = new Intent(getActivity(),
										PeoplePageActivity.class);
									people.putExtra("name", user.getUserName());
									startActivity(people);
							} else {//跳转到我的留言界面
								Intent people = new Intent(getActivity(),
										MyNewsActivity.class);
								people.putExtra("name", user.getUserName());
								startActivity(people);
							}
							}
					});
			} else {
				viewholder.zan_content_layout.setVisibility(View.GONE);
			}
			// The translation is hidden when it is empty or when the server sent the text "null".
			if (StringUtil.isEmpty(obj.getTransContent())
					|| "null".equals(obj.getTransContent())) {
				viewholder.trans_content_textview.setVisibility(View.GONE);
			} else {
				viewholder.trans_content_textview.setVisibility(View.VISIBLE);
				viewholder.trans_content_textview.setText(obj.getTransContent());
			}
			ArrayList<HashMap<String, String>> reply = obj.getReply();
			/**
			 * 有评论且有点赞用户时显示分隔线
			 */
			if (reply.size() > 0 && StringUtil.isNotBlank(obj.getZanUser())) {
				// The divider appears only when both the comments and the likes blocks are shown.
				viewholder.image_content_line.setVisibility(View.VISIBLE);
			} else {
				viewholder.image_content_line.setVisibility(View.GONE);
			}
			/**
			 * 当是草稿的时候 不显示点赞
			 */
			if (StringUtil.equals("3", obj.getNewtype())) {
				// Newtype "3" is the draft marker used throughout this adapter; INVISIBLE keeps
				// the space the button takes.
				viewholder.zan_image.setVisibility(View.INVISIBLE);
			} else {
				viewholder.zan_image.setVisibility(View.VISIBLE);
			}
			/**
			 * 给点赞按钮附上是或否的选中状态
			 */
			// 当赞列表中含有自己，则为选中状态
			if (("," + obj.getZanName() + ",").contains("," + GagaApplication.getUserName() + ",")) {
				// The test above wraps both the liker names and the user name in commas, so whole
				// names are matched: ",ann,bob," contains ",ann," but ",joann," does not.
				viewholder.zan_image.setSelected(true);
			} else {
				viewholder.zan_image.setSelected(false);
			}

			// A final copy of the holder so the click listener refers to this row's views.
			final ViewHolder holder1 = viewholder;
			// Toggles the like, but only with network. Unliking sends CancleZan and removes the
			// user's own entry, checking index 0 first and otherwise scanning by name. Liking
			// animates the heart, sends SubmitZan and passes the user's own User to setZanUser
			// with index 0. Both paths rebuild the grid at once, without waiting for the server.
			viewholder.zan_image.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v1) {
					if (Util.isNetworkAvailable(getActivity())) {
						if (holder1.zan_image.isSelected()) {
							holder1.zan_image.setSelected(false);
							CancleZan cancleZan=new CancleZan();
							cancleZan.submit(obj.getNewsId());
						if (GagaApplication.getUserName().equals(
								obj.zanUser.get(0).getUserName())) {
							obj.removeZanUser(0, obj.zanUser.get(0));
						} else {
							for (int i = 0; i < obj.zanUser.size(); i++) {
								User user = obj.zanUser.get(i);
								if (user.getUserName().equals
										(GagaApplication.getUser_2().getUserName())) {
									obj.removeZanUser(obj.zanUser.get(i));
								}
							}
						}
						if (StringUtil.isNotBlank(obj.getZanUser())) {
							holder1.zan_content_layout.setVisibility(View.VISIBLE);
							holder1.zanname_layout.setNumColumns(Util.getNumCount(getActivity()));
							gridAdapter = new ZanGridViewAdapter(getActivity(), obj.getZanUserList(), Util.getNumCount(getActivity()), mImageLoader);
							holder1.zanname_layout.setAdapter(gridAdapter);
							if (gridAdapter.getCount() > Util.getNumCount(getActivity())) {
								holder1.zanCount.setText(gridAdapter.getCount() + getActivity().getResources().getString(R.string.zan_text));
							} else {
								holder1.zanCount.setText("");
							}
						} else {
							holder1.zan_content_layout.setVisibility(View.GONE);
						}
					}else{
							holder1.zan_image.setSelected(true);
							holder1.zan_image.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.animator.heart_anim_click));
							SubmitZan submitzan = new SubmitZan();
							submitzan.submit(obj.getNewsId());
							User user = new User();
							user.setUserName(GagaApplication.getUserName());
							user.setHeaderUrl(GagaApplication.getUser_2().getHeaderUrl());
							// items.get(position) is the same NewsObj as obj.
							items.get(position).setZanUser(0, user);
							holder1.zan_content_layout.setVisibility(View.VISIBLE);
							holder1.zanname_layout.setNumColumns(Util.getNumCount(getActivity()));
							gridAdapter = new ZanGridViewAdapter(getActivity(), obj.getZanUserList(), Util.getNumCount(getActivity()), mImageLoader);
							holder1.zanname_layout.setAdapter(gridAdapter);
							if (gridAdapter.getCount() > Util.getNumCount(getActivity())) {
								holder1.zanCount.setText(gridAdapter.getCount() + getActivity().getResources().getString(R.string.zan_text));
							} else {
								holder1.zanCount.setText("");
							}
						}
						// Redraws every row so the change is also reflected through getView.
						mAdapter.notifyDataSetChanged();
					} else {
							Util.ShowAlert(getActivity(), getString(R.string.check_notwork),50);
						}
					}
					});

			/**
			 * 草稿不显示翻译按钮
			 */
			if(StringUtil.equals("3", obj.getNewtype())){
				viewholder.trans_textview.setVisibility(View.GONE);
			}else{
				viewholder.trans_textview.setVisibility(View.VISIBLE);
			}
			/**
			 * 内容是否存在
			 */
			if (StringUtil.isBlank(obj.getNewsContent())
					|| StringUtil.equals("null", obj.getNewsContent())
					|| obj.getNewsContent().equals("-1")) {
				// Content that is blank, the text "null", or "-1" hides both the text and the
				// translate button.
				viewholder.content.setVisibility(View.GONE);
				viewholder.trans_textview.setVisibility(View.GONE);
			} else {
				viewholder.content.setText(Util.getMessage(getActivity(),
						obj.getNewsContent()));
				CopyPopWindowUtil.newInstance(getActivity(), viewholder.content,
				obj.getNewsContent());

			}
			/**
			 * 是否加载加载图片
			 */
			if (StringUtil.equals("null", obj.getNewsUrl())
					|| StringUtil.isBlank(obj.getNewsUrl())) {
				viewholder.imagecontent.setVisibility(View.GONE);
			} else {
				// Drafts hold a local file path that is decoded directly. inSampleSize 2 halves
				// the width and height, a quarter of the pixels. Server items go through the image
				// loader.
				if (StringUtil.equals("3", obj.getNewtype())) {
					BitmapFactory.Options options = new BitmapFactory.Options();
					options.inSampleSize = 2;
					Bitmap bm = BitmapFactory.decodeFile(obj.getNewsUrl(),
							options);
					viewholder.imagecontent.setImageBitmap(bm);
				} else {
					mImageLoader.loaderImage(viewholder.imagecontent, obj.getNewsUrl());
					L.e("NewsUrl", obj.getNewsUrl());
				}
			}
			/**
			 * 点击查看大图
			 */
			viewholder.imagecontent.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The full-size view receives the same URL or path the row shows.
					Intent loadpic = new Intent(getActivity(),
							LoadPicActivity.class);
					loadpic.putExtra("imgurl", obj.getNewsUrl());
					startActivity(loadpic);
				}
			});
			/**
			 * 创建时间是否为空,这里对时间进行处理
			 */
			if (!StringUtil.isEmpty(obj.getUtcTime())) {

				// TimeUtils.Timeformat gets the response time and the item time. If it returns the
				// text "null", the row falls back to Util.getRuleDate of the item time.
				if (!"null".equals(TimeUtils.getInstance(getActivity())
						.Timeformat(obj.getUtcTime().trim()
								.toString(), obj.getUpdateTime().trim().toString()))) {
					viewholder.textClock.setText(TimeUtils
							.getInstance(getActivity())
							.Timeformat(obj.getUtcTime().trim()
									.toString(), obj.getUpdateTime().trim().toString()));
				} else {
					viewholder.textClock.setText(Util.getRuleDate(obj
							.getUpdateTime()));
				}
			}
			/**
			 * 点击翻译动态内容
			 */
			viewholder.trans_textview.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Sends the item id, its content and its type as both TableName and Filename
					// to the language dialog. On success, TranslationList becomes the row's
					// TransContent, the list is redrawn and scrolled back to the last idle
					// offsets.
					if (StringUtil.isBlank(obj.getNewsContent())) {
						Util.ShowAlert(getActivity(), R.string.withoutcontent);
					} else {
						Map<String, String> trans = new HashMap<String, String>();
						trans.put("ItemId", obj.getId());
						trans.put("Content", obj.getNewsContent());
						trans.put("TableName", obj.getType());
						trans.put("Filename", obj.getType());
						trans.put("TargetMember", GagaApplication.getUserName());
						LanguageChooseDialog dialog = new LanguageChooseDialog(
								getActivity(), trans, R.style.myDialog);
						translatePosition=position;//取出当前翻译的条目
						dialog.setCallBack(new LanguageChooseDialog.TranslateCallBack() {
							@Override
							public void onSuccess(int code, String result) {
								try {
									JSONObject obj_result = new JSONObject(result);
									String translat = obj_result.getString("TranslationList");
									// position was captured by this bind, so the translation goes
									// to the row that was tapped.
									items.get(position).setTransContent(translat);
									mAdapter.notifyDataSetChanged();
									mListView.scrollTo(scrolledX, scrolledY);
								} catch (JSONException e) {
									Util.ShowAlert(getActivity(),R.string.operation_faile);
									e.printStackTrace();
								}
							}
						});
						dialog.show();
						dialog.ShowPopWindow();
					}
				}
			});
			/**
			 * 当是草稿的时候 不显示回复
			 */
			if (StringUtil.equals("3", obj.getNewtype())) {
				// Drafts cannot be replied to; INVISIBLE keeps the layout stable.
				viewholder.reply_image.setVisibility(View.INVISIBLE);

			} else {
				viewholder.reply_image.setVisibility(View.VISIBLE);
			}
			viewholder.reply_image.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Empty name and pid make this a top-level comment on the item.
					addReply(position, "", "");
				}

			});
			// Each comment becomes a row: the author name (clickable to their page), an "@name:"
			// or ":" joiner, then the content, which starts a reply to that comment when clicked.
			// A long press translates the comment. A translation row is added under it when one
			// exists.
			for (final HashMap<String, String> ele : reply) {
				LinearLayout translate_layout = new LinearLayout(getActivity());//翻译内容布局
				LinearLayout content_layout = new LinearLayout(getActivity());//评论用户布局
				content_layout.setOrientation(LinearLayout.HORIZONTAL);
				content_layout.setLayoutParams(text_params);
				content_layout.setGravity(Gravity.CENTER_VERTICAL);
				content_layout.setPadding(0, 12, 0, 0);
				TextView tv = new TextView(getActivity());
				String text = null;
				// Names longer than 12 characters are cut; a 16-letter name shows its first 12
				// followed by "...".
				if(ele.get("MyName").length()>12){
					text=ele.get("MyName").substring(0, 12)+"...";
				}else{
					text=ele.get("MyName");
				}
				SpannableString spanstr = new SpannableString(text);
				spanstr.setSpan(new ClickableSpan() {
					@Override
					public void updateDrawState(TextPaint ds) {
						super.updateDrawState(ds);
						ds.setColor(Color.parseColor("#3769c0"));
						ds.setUnderlineText(false);
					}

					@Override
					public void onClick(View widget) {
						// Same routing as the portrait: your own name opens MyNewsActivity, others
						// open PeoplePageActivity.
						if (ele.get("MyName").equals(GagaApplication.getUserName())) {
							Intent people = new Intent(getActivity(), MyNewsActivity.class);
							people.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							people.putExtra("name", ele.get("MyName"));
							startActivity(people);
						} else {
							Intent people = new Intent(getActivity(),PeoplePageActivity.class);
							people.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							people.putExtra("name", ele.get("MyName"));
							startActivity(people);
						}
					}
				}, 0, spanstr.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				tv.setTextColor(getResources().getColor(R.color.news_text_color));
				tv.setText(spanstr);
				String at_name = "";
				// For Label "2", the @ target is the author of the comment in this list whose Id
				// equals this Pid; if none matches, the name stays empty. Locally added comments
				// use their "atname" key instead. Everything else gets only a coloured colon.
				if (ele.get("Label") != null && ele.get("Label").equals("2")) {
					String pid = ele.get("Pid");
					for (int i = 0; i < reply.size(); i++) {
						if (reply.get(i).get("Id") != null && pid != null) {
							if (reply.get(i).get("Id").equals(pid)) {
								at_name = reply.get(i).get("MyName");
								break;
							}
						}
					}
					StringBuilder builder = new StringBuilder();
					builder.append("@");
					builder.append("<font color='#3769c0'>");
					if (at_name.length() > 12) {
						at_name = at_name.substring(0, 12) + "...";
					}
					builder.append(at_name);
					builder.append(":</font>");
					at_name = builder.toString();
				} else if (ele.get("atname") != null&& !ele.get("atname").equals("")) {
					if (ele.get("atname").length() > 12) {
						at_name = "@<font color='#3769c0'>"+ ele.get("atname").substring(0, 12) + "..." + "</font>"+ ":";
					} else
						at_name = "@<font color='#3769c0'>"	+ ele.get("atname") + "</font>" + ":";
				} else {
					at_name = "<font color='#3769c0'>:</font>";
				}
				// Html.fromHtml turns the font tag into the blue colour span.
				tv.append(Html.fromHtml(at_name));
				SpannableString str = Util.getMessage(getActivity(), ele.get("Content"));
				SpannableString span = new SpannableString(str);
				span.setSpan(new ClickableSpan() {
					@Override
					public void updateDrawState(TextPaint ds) {
						super.updateDrawState(ds);
						ds.setColor(getResources().getColor(R.color.news_text_color));
						ds.setUnderlineText(false);
					}
					@Override
					public void onClick(View widget) {
						// Replying to a comment sends its author name as atname and its Id as the
						// parent id.
						addReply(position, ele.get("MyName"), ele.get("Id"));
					}
				}, 0, span.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				tv.append(span);
				// LinkMovementMethod is what makes the ClickableSpans respond to taps.
				tv.setMovementMethod(LinkMovementMethod.getInstance());
				tv.setTextColor(getResources().getColor(R.color.news_text_color));
				tv.setTextSize(13.0f);
				tv.setOnLongClickListener(new View.OnLongClickListener() {
					@Override
					public boolean onLongClick(View v) {
						Map<String, String> trans_comment = new HashMap<String, String>();
						// Translates this comment via the dialog and stores TranslationList in the
						// comment map itself, so the next redraw shows the translation row.
						if (ele.get("Id") == null) {// 当消息为自己消息时，因为没有Id，所以吧newid传过去
							trans_comment.put("ItemId", obj.getId());
						} else {
							trans_comment.put("ItemId", ele.get("Id"));
						}
						trans_comment.put("Content", ele.get("Content"));
						trans_comment.put("TableName", "MoodComment");
						trans_comment.put("Filename", "comment");
						trans_comment.put("TargetMember",
								GagaApplication.getUserName());
						LanguageChooseDialog dialog = new LanguageChooseDialog(
								getActivity(), trans_comment, R.style.myDialog);
						dialog.setCallBack(new LanguageChooseDialog.TranslateCallBack() {
							@Override
							public void onSuccess(int code, String result) {
								try {
									JSONObject json = new JSONObject(result);
									String translate_comment = json.getString("TranslationList");
									ele.put("TransContent", translate_comment);
									mAdapter.notifyDataSetChanged();
									mListView.scrollTo(scrolledX, scrolledY);
								} catch (JSONException e) {
									Util.ShowAlert(getActivity(),R.string.operation_faile);
									e.printStackTrace();
								}
							}
						});
						dialog.show();
						dialog.ShowPopWindow();
						return true;
					}
				});
				// The comment row is always added; the translation row is filled only when
				// TransContent is present and not "null".
				content_layout.addView(tv, text_params);
				if (StringUtil.isEmpty(ele.get("TransContent"))
						|| "null".equals(ele.get("TransContent"))) {
				} else {
					translate_layout.setOrientation(LinearLayout.HORIZONTAL);
					translate_layout.setLayoutParams(text_params);
					translate_layout.setGravity(Gravity.CENTER_VERTICAL);
					translate_layout.setPadding(0, 0, 0,getResources().getDimensionPixelSize(R.dimen.news_btn_padding_top_bottom));
					TextView translate_textview = new TextView(getActivity());
					translate_textview.setText(ele.get("TransContent"));
					translate_textview.setTextColor(getResources().getColor(R.color.black));
					translate_textview.setBackgroundResource(R.drawable.news_reply_translate_bg);
					translate_textview.setTextSize(14.0f);
					translate_textview.setGravity(Gravity.LEFT|Gravity.CENTER_VERTICAL);
					translate_textview.setSingleLine(true);
					translate_layout.addView(translate_textview, trans_content_params);
				}
				viewholder.reply_layout.addView(content_layout, reply_params);
				/**
				 * 当当前的用户翻译过，就添加一个textview
				 */
				if (StringUtil.isEmpty(ele.get("TransContent"))|| "null".equals(ele.get("TransContent"))) {
				} else {
					// The translation row goes directly after its comment row, so it appears
					// beneath it.
					viewholder.reply_layout.addView(translate_layout, reply_params);
				}
			}

			/**
			 * 内容只由[]包起来的表情组成时，不显示翻译按钮
			 */
			String strcontent = obj.getNewsContent();
			// Content made only of bracketed emoticons hides the translate button. Splitting
			// "[smile][cry]" on "]" gives "[smile" and "[cry", both starting with "[", so the
			// button stays hidden. "[a]hi[b]" gives "[a" and "hi[b", so the loop stops at the
			// second piece and shows the button.
			if (strcontent.startsWith("[") && strcontent.endsWith("]")) {
				String[] strs = strcontent.split("]");
				for (int i = 0; i < strs.length; i++) {
					if (strs[i].startsWith("[")) {
						viewholder.trans_textview.setVisibility(View.GONE);
						continue;
					} else {
						viewholder.trans_textview.setVisibility(View.VISIBLE);
						break;
					}
				}
			}
			/**
			 * 草稿显示删除和重发按钮
			 */
			if (StringUtil.equals("3", obj.getNewtype())) {
				// Only drafts get delete and resend buttons.
				viewholder.new_delete.setVisibility(View.VISIBLE);
				viewholder.new_resend.setVisibility(View.VISIBLE);
				viewholder.new_delete.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v3) {
						L.d(TAG, "current position is :" + position);
						// Removes the tapped row and then clears every draft.
						draftPosition=position;
						items.remove(position);
						drafs.clear();
						mAdapter.notifyDataSetChanged();
					}
				});
				viewholder.new_resend.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v4) {
						// The row position is reused as an index into drafs, which matches only
						// because drafts come first in items.
						draftPosition=position;
						(new SubmitDraft()).submit(1);
					}
				});
			}else {
				viewholder.new_delete.setVisibility(View.GONE);
				viewholder.new_resend.setVisibility(View.GONE);
			}
			return v;
		}

	}

	/**
	 * 重新发送草稿
	 */
	private class SubmitDraft implements INetWork {
		/**
		 * Resends the draft at draftPosition: adds its image path if there is one, shows a waiting
		 * dialog, and hands the content to UploadPic with this class as the callback.
		 */
		public void submit(int type) {
			NewsObj draftNew = drafs.get(draftPosition);
			if (draftNew != null) {
				List<String> path_strings = new ArrayList<String>();
				String path = draftNew.getNewsUrl();
				if (path != null && !path.equals("")) {
					path_strings.add(path);
				}
				String content = draftNew.getNewsContent();
				String title = null;
				Util.ShowWaiting(getActivity());
				UploadPic pic = new UploadPic(getActivity(), mHandler, title,
						content, path_strings, this, type, null);
				pic.StartUpload();
			}
		}

		/**
		 * On success the draft leaves both items and drafs at the same index; the waiting dialog
		 * is closed either way.
		 */
		@Override
		public void getResult(int code, String result) {
			if (code == 1) {
				items.remove(draftPosition);
				drafs.remove(draftPosition);
				mAdapter.notifyDataSetChanged();
				Util.ShowAlert(getActivity(), R.string.operate_success);
			} else {
				Util.ShowAlert(getActivity(), R.string.uplaod_fail);
			}
			Util.CloseWaiting();
		}
	}

	// POSTs a like for somethingid; the response is ignored because the row was already updated on
	// tap.
	private class SubmitZan implements INetWork {
		public void submit(String somethingid) {
			String url = Common.GAGAURL + "/praise/"
					+ GagaApplication.getZK() ;
			NetWork net = new NetWork(getActivity(), mHandler, this);
			JSONObject obj = new JSONObject();
			try {
				obj.put("somethingid", somethingid);
			} catch (JSONException e) {
				L.e("SubmitZan", e);
			}
			net.startConnection(obj, url, "POST");
		}

		@Override
		public void getResult(int code, String result) {

		}
	}
	
	// Cancels a like with a PUT to the praise URL plus the id, sending Zk and Id in the body; the
	// response is ignored like SubmitZan's.
	private class CancleZan implements INetWork{

		@Override
		public void getResult(int code, String result) {
			
		}
		public void submit(String somethingid){
			String url = Common.GAGAURL + "/praise/"
					+ GagaApplication.getZK() + "/"+somethingid;
			NetWork net=new NetWork(getActivity(), mHandler, this);
			JSONObject obj = new JSONObject();
			try {
				obj.put("Zk", GagaApplication.getZK());
				obj.put("Id", somethingid);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			net.startConnection(obj, url, "PUT");
		}
		
	}

	/**
	 * 广播接受者，用于接受草稿箱的消息
	 */
	class DraftMessageReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (StringUtil.equals(intent.getAction(),
					"android.intent.action.draftNew")) {

				NewsObj draftNew = (NewsObj) intent.getExtras().getSerializable(
						"draft");
				ArrayList<NewsObj> itemtempList = new ArrayList<NewsObj>();

				for (int i = 0; i < drafs.size(); i++) {// 草稿箱更新以后，原先items的草稿箱中的草稿都清空了，防止数据重复
					items.remove(i);
				}
				drafs.clear();

				itemtempList.addAll(items);// 把items的数据都添加给itemstemList
				items.clear();// 然后清空items
				drafs.add(draftNew);
				items.addAll(drafs);

				items.addAll(itemtempList);
				mAdapter.notifyDataSetChanged();
				mListView.setSelection(0);
			}

		}

	}

	/**
	 * -------------------------------------------提交评论请求
	 */
	private class SubmitComment implements INetWork {
		/**
		 * Set by onActivityResult before submit; used only to roll back a failed comment.
		 */
		ArrayList<HashMap<String, String>> pendingReply;
		HashMap<String, String> pendingEle;

		public void submit(JSONObject obj) {
			String url = Common.GAGAURL + "/comment/" + GagaApplication.getZK();
			NetWork net = new NetWork(getActivity(), mHandler, this);
			net.startConnection(obj, url, "POST");
		}

		@Override
		public void getResult(int code, String result) {
			// Success only redraws; any other code removes the locally added comment and shows an
			// alert.
			if (code == 1) {
				mAdapter.notifyDataSetChanged();
			} else {
				pendingReply.remove(pendingEle);
				mAdapter.notifyDataSetChanged();
				Util.ShowAlert(getActivity(), R.string.commentfail);
			}
		}
	}

	// Caches a row's child views in its tag so getView finds them on recycled rows without
	// searching again.
	private static class ViewHolder {
		TextView textName;
		ImageView portrait;
		TextView content;
		ImageView zan_image;
		ImageView image_content_line;
		ImageView imagecontent;
		LinearLayout reply_layout;
		TextView textClock;
		RelativeLayout zan_content_layout;
		TextView trans_content_textview;
		ImageView trans_textview;
		ImageView reply_image;

		GridView zanname_layout;

		ImageView new_delete;
		ImageView new_resend;
		TextView zanCount;
		ImageView list_line;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Unregisters the two receivers registered in onCreateView.
		getActivity().unregisterReceiver(updateNewsReceiver);
		getActivity().unregisterReceiver(draftmessagereceiver);
	}
}
