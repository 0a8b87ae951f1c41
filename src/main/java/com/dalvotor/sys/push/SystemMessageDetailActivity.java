/*
 * Shows one post, fetched from the server by the "id" passed in the launching intent, together
 * with its likers, comments and translations. It lets the user like, unlike, comment and ask for
 * translations. onCreate reads the extras and calls initview, which shows a waiting dialog, starts
 * the GetNewsNetWork GET and attaches NewsAdapter to the list. getResult parses the response into
 * one NewsObj in the shared items list, refreshes the adapter and, if an item was parsed, opens
 * InputActivity through addReply. onActivityResult then appends the typed comment locally and
 * posts it with SubmitComment. The fields index, pid and atname carry the reply target from
 * addReply to onActivityResult.
 */
package com.dalvotor.sys.push;

import adapter.ZanGridViewAdapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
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
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.dalvotor.gagamatch.R;

import com.umeng.analytics.MobclickAgent;
import com.dalvotor.gagamatch.me.MyNewsActivity;
import com.dalvotor.gagamatch.news.InputActivity;
import com.dalvotor.gagamatch.news.LoadPicActivity;
import com.dalvotor.gagamatch.news.NewsObj;
import com.dalvotor.gagamatch.peoplepage.PeoplePageActivity;
import com.dalvotor.gagamatch.user.User;
import com.dalvotor.sys.GagaApplication;
import com.dalvotor.sys.L;
import com.dalvotor.sys.common.Common;
import com.dalvotor.sys.common.StringUtil;
import com.dalvotor.sys.common.TimeUtils;
import com.dalvotor.sys.common.Util;
import com.dalvotor.sys.imageloader.ImageLoader;
import com.dalvotor.sys.net.INetWork;
import com.dalvotor.sys.net.NetWork;
import com.dalvotor.sys.view.BaseActivity;
import com.dalvotor.sys.view.CopyPopWindowUtil;
import com.dalvotor.sys.view.LanguageChooseDialog;
import com.dalvotor.sys.view.SmartGridView;
import com.dalvotor.sys.view.XListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("NewApi")
public class SystemMessageDetailActivity extends BaseActivity {
	public static final String TAG = "SystemMessageDetail";

	private ImageLoader mImageLoader;

	/**
	 * Replaced by a new ZanGridViewAdapter every time any liker grid is rebuilt, so it only refers
	 * to the most recent grid.
	 */
	private ZanGridViewAdapter adapter;

	/**
	 * Shared Handler passed to every NetWork request in this class; it binds to the looper of the
	 * thread that constructs the activity.
	 */
	private Handler mHandler = new Handler();
	private XListView mListView;
	private NewsAdapter mAdapter;
	private Context context;
	/**
	 * Cleared by submitServer and given one NewsObj per successfully parsed response. NewsAdapter
	 * reads it directly, and addReply and onActivityResult index into it through index.
	 */
	private ArrayList<NewsObj> items = new ArrayList<NewsObj>();

	private SubmitComment submitcomment;
	/**
	 * Position in items of the post being replied to. addReply sets it and onActivityResult reads
	 * it after InputActivity returns.
	 */
	private int index;
	private LinearLayout.LayoutParams layoutParams;
	GetNewsNetWork getNewsNetWork;
	ImageView people_bgurl;
	View top_lay;
	int flag = 0;
	/**
	 * Caches the row's child views; filled once when a row is inflated and kept on the row with
	 * setTag so recycled rows skip the lookups.
	 */
	private static class ViewHolder {
		ImageView portrait, imagecontent;
		TextView textName, content, textClock;
		SmartGridView zanname_layout;
		TextView trans_content_textview;
		ImageView zan_image, trans_textview, reply_image, image_content_line,
				list_line;
		RelativeLayout zan_content_layout;
		LinearLayout reply_layout;
	}
	
	@Override
	public void onBackPressed() {
		// finish is requested first, then the default back handling runs.
		BACK();
		super.onBackPressed();
	}
	
	/**
	 * trans_params is a field initializer, so it already exists here and is adjusted before
	 * anything reads it. getStringExtra returns null for a missing extra, which replaces the ""
	 * defaults of id and atname; the null checks in getResult and addReply allow for that.
	 */
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		GagaApplication.getInstance().addActivity(this);
		setContentView(R.layout.layout_system_message_detail_activity);
		trans_params.gravity = Gravity.BOTTOM;
		// setMargins takes pixels, so these are 10px regardless of density.
		trans_params.setMargins(10, 0, 10, 0);
		Intent intent  = getIntent();
		id = intent.getStringExtra("id");
		atname = intent.getStringExtra("replyName");
		DisplayMetrics dm = getResources().getDisplayMetrics();
		// Integer division runs first: on a 1080px-wide screen this gives 1080 / 3 * 2 = 720 wide
		// and 1080 / 2 = 540 high.
		int icon_bg_width = dm.widthPixels / 3 * 2;
		int icon_bg_height = dm.widthPixels / 2;
		layoutParams = new LinearLayout.LayoutParams(icon_bg_width,
				icon_bg_height);
		layoutParams.gravity = Gravity.CENTER_HORIZONTAL
				| Gravity.CENTER_VERTICAL;
		
		mListView = (XListView) findViewById(R.id.lists);
		// Both pull gestures are off, so the list only loads through the request started in
		// initview.
		mListView.setPullLoadEnable(false);
		mListView.setPullRefreshEnable(false);
		submitcomment = new SubmitComment();
		// context must be set before initview, which passes it to ImageLoader.getImageLoader.
		context = this;
		initview();
	}

	void BACK() {
		finish();
	}

	/**
	 * Sets up the title bar, starts the fetch and attaches the adapter. getResult calls
	 * mAdapter.notifyDataSetChanged, so mAdapter has to exist by the time a result is delivered;
	 * it is created right after the request starts.
	 */
	public void initview() {
		mImageLoader = ImageLoader.getImageLoader(context);
		((TextView) findViewById(R.id.title)).setText(getResources()
				.getString(R.string.detail));
		findViewById(R.id.right_btn).setVisibility(View.GONE);
		findViewById(R.id.left_btn).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						onBackPressed();
					}
				});
		// The waiting dialog is closed in GetNewsNetWork.getResult, whatever the request's
		// result.
		Util.ShowWaiting(this);
		getNewsNetWork = new GetNewsNetWork(mHandler, this);
		getNewsNetWork.submitServer();
		mAdapter = new NewsAdapter();
		mListView.setAdapter(mAdapter);
	}
	/**
	 * INetWork callback for the post fetch. submitServer starts the GET with this object as the
	 * callback, and getResult receives the status and body.
	 */
	private class GetNewsNetWork implements INetWork {
		private Handler mHandler;
		private Context mContext;

		

		public GetNewsNetWork(Handler mHandler, Context context) {
			this.mHandler = mHandler;
			mContext = context;

		}

		public void submitServer() {
			// Emptied before each request so a repeated fetch doesn't leave a second copy of the
			// post in the list.
			items.clear();
			// Builds GAGAURL + "/Message/" + zk + "/" + id; for example an id of 42 requests
			// …/Message/<zk>/42.
			String url = Common.GAGAURL + "/Message/"
					+ GagaApplication.getZK() +"/"+id;
			new NetWork(mContext, mHandler, this).startConnection(null, url,
					"GET");
		}

		public void getResult(int ret, String result) {
			// Only ret 1 is parsed. Any other value skips straight to closing the dialog, and
			// since items stays empty no editor opens.
			if (1 == ret) {

				try {
					JSONObject jsonObject = new JSONObject(result);
					// Data is read as text and parsed again. Android's getString coerces a nested
					// object to its JSON text, so this works whether Data is an embedded string or
					// an object.
					String str = jsonObject.getString("Data");
					JSONObject object = new JSONObject(str);
					NewsObj newsObj = new NewsObj();
					newsObj.setId(object.getString("Id"));
					newsObj.setNewsId(object.getString("NewId"));
					newsObj.setType(object.getString("Type"));
					// UtcTime comes from the outer response, not from Data, and is converted with
					// Util.getLocalDataTime.
					newsObj.setUtcTime(Util.getLocalDataTime(jsonObject.getString("UtcTime")));
					
					newsObj.setPortraitName(object.getString("Name"));
					newsObj.setPortraitUrl(object.getString("HeadUrl"));
					newsObj.setNewsContent(object.getString("Description"));
					newsObj.setTransContent(object.getString("TransContent"));
					// Takes the first four characters after the first "PraiseList" in the raw
					// response text. For `"PraiseList":[{…` that is `":[{`, which contains '[', so
					// the array is parsed. For `"PraiseList":null` it is `":nu`, and the liker
					// list stays empty.
					String test = jsonObject.toString().split("PraiseList")[1]
							.substring(0, 4);
					ArrayList<User> zanUser = new ArrayList<User>();
					if (test.contains("[")) {
						JSONArray zanArray = object
								.getJSONArray("PraiseList");
						if (zanArray.length() > 0) {
							for (int j = 0; j < zanArray.length(); j++) {
								User user = new User();
								JSONObject userjson = (JSONObject) zanArray.get(j);
								user.setHeaderUrl(userjson
										.getString("HeadUrl"));
								user.setUserName(userjson.getString("Name"));
								// Since j always equals the current size, add(j, …) appends in
								// server order.
								zanUser.add(j, user);
							}
						}
					}
					newsObj.setZanUser(zanUser);
					newsObj.setNewsUrl(object.getString("ImgUrl"));
					newsObj.setUpdateTime(Util.getLocalDataTime(object.getString("DateTime")));
					ArrayList<HashMap<String, String>> reply = new ArrayList<HashMap<String, String>>();
					// A missing or non-array CommentList throws JSONException. The catch below
					// then leaves items empty, so no editor opens.
					JSONArray commentArray = object
							.getJSONArray("CommentList");

					for (int j = 0; j < commentArray.length(); j++) {
						JSONObject comment = commentArray
								.getJSONObject(j);
						HashMap<String, String> ele = new HashMap<String, String>();
						ele.put("NewId", comment.getString("NewId"));
						ele.put("Label", comment.getString("Label"));
						ele.put("MyName", comment.getString("MyName"));
						ele.put("Time", comment.getString("Time"));
						ele.put("Content", comment.getString("Content"));
						ele.put("TransContent",
								comment.getString("TransContent"));
						ele.put("Id", comment.getString("Id"));
						// When the notification named a reply author, pid becomes that author's
						// comment Id. If the author has several comments, the loop keeps the last
						// match.
						if (atname != null
								&& atname
										.equals(comment.getString("MyName"))) {
							pid = comment.getString("Id");
						}
						ele.put("Pid", comment.getString("Pid"));
						reply.add(ele);
					}

					newsObj.setReply(reply);

					// The post is only added after every field has parsed, so a failure partway
					// through never leaves a half-filled NewsObj in items.
					items.add(newsObj);
					mAdapter.notifyDataSetChanged();
				} catch (JSONException e) {
					L.e("SystemMessageDetail", e);
				}
			}
			Util.CloseWaiting();
			// Loading stops whatever ret was, but the editor opens only once the post has loaded.
			onLoad();
			// Returning here keeps addReply from indexing into an empty items list after a failed
			// or unparseable response.
			if (items.isEmpty()) {
				return;
			}
			// A null or empty atname becomes "", so the editor opens as a reply to the post. index
			// is still 0 at this point, which is the one parsed post.
			if (!StringUtil.isEmpty(atname)) {
				addReply(index, atname, pid);
			}else {
			   addReply(index, "", pid);
			}
		}
	}

	/**
	 * Full-width params shared by every comment row and translation row added to reply_layout.
	 */
	private LinearLayout.LayoutParams reply_params = new LinearLayout.LayoutParams(
			LinearLayout.LayoutParams.MATCH_PARENT,
			LinearLayout.LayoutParams.WRAP_CONTENT);

	private LinearLayout.LayoutParams trans_params = new LinearLayout.LayoutParams(
			LinearLayout.LayoutParams.WRAP_CONTENT,
			LinearLayout.LayoutParams.WRAP_CONTENT);

	private LinearLayout.LayoutParams trans_content_params = new LinearLayout.LayoutParams(
			LinearLayout.LayoutParams.MATCH_PARENT,
			LinearLayout.LayoutParams.WRAP_CONTENT);

	/**
	 * Wrap-content params shared by the dynamically built comment rows and their text views.
	 */
	private LinearLayout.LayoutParams text_params = new LinearLayout.LayoutParams(
			LinearLayout.LayoutParams.WRAP_CONTENT,
			LinearLayout.LayoutParams.WRAP_CONTENT);
	private String id = "";
	/**
	 * Id of the comment a new reply answers; "" when replying to the post itself.
	 */
	private String pid = "";
	private String atname = "";

	/**
	 * The target is stored in fields because onActivityResult only gets the typed text back. The
	 * parameters shadow those fields and are copied into them first. Pid is sent as "" for an
	 * empty pid and as the pid otherwise. It is omitted for null, which happens when tapping a
	 * locally added comment that has no "Id" key. Type and InfoId are always sent empty.
	 */
	private void addReply(int index, String atname, String pid) {
		this.index = index;
		this.pid = pid;
		this.atname = atname;
		Intent intent = new Intent(this, InputActivity.class);
		intent.putExtra("Type", "");
		intent.putExtra("replyName", this.atname);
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
		// requestCode isn't checked, so any RESULT_OK result carrying a non-empty "comment" is
		// treated as a reply to items[index].
		if (Activity.RESULT_OK == resultCode) {
			String comment = data.getStringExtra("comment");
			if (!StringUtil.isEmpty(comment)) {
				HashMap<String, String> ele = new HashMap<String, String>();
				ele.put("MyName", GagaApplication.getUserName());
				// Locally added replies carry "atname" instead of "Label"/"Id". getView uses it to
				// render "@name:" and falls back to the post id on long-press.
				ele.put("atname", atname);
				ele.put("Content", comment);
				ele.put("Pid", this.pid);
				items.get(index).getReply().add(ele);

				JSONObject obj = new JSONObject();
				try {
					String type = items.get(index).getType();
					String temp = "";
					// Type is matched ignoring case: mood→0, dailyrecord→1, share→2, photo→3,
					// photoalbum→4, and any other type leaves "".
					if (type.equalsIgnoreCase("mood")) {
						temp = "0";
					} else if (type.equalsIgnoreCase("dailyrecord")) {
						temp = "1";
					} else if (type.equalsIgnoreCase("share")) {
						temp = "2";
					} else if (type.equalsIgnoreCase("photo")) {
						temp = "3";
					} else if (type.equalsIgnoreCase("photoalbum")) {
						temp = "4";
					}
					// A whitespace-only comment has already been appended above. Returning here
					// skips both the upload and the super call.
					if (StringUtil.isBlank(comment)) {
						return;
					}
					obj.put("Type", temp);
					obj.put("Pid", this.pid);
					// Type "4" sends the post's own Id as InfoId; every other type sends its
					// NewId.
					obj.put("InfoId",temp.equals("4") ? items.get(index).getId():items.get(index).getNewsId());
					obj.put("Content", comment);
				} catch (JSONException e) {
					L.e(TAG, e);
				}
				submitcomment.submit(obj);

			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Only stops the list's refresh and load-more indicators; the data itself is untouched.
	 */
	private void onLoad() {
		mListView.stopRefresh();
		mListView.stopLoadMore();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Umeng session tracking; each onResume is paired with the onPause call below.
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	private void onStopLoad() {
		mListView.stopRefresh();
		mListView.stopLoadMore();
	}

	/**
	 * Renders each NewsObj from items into a recycled row. Comment rows are rebuilt on every bind.
	 * Like and reply actions change the NewsObj in place and call notifyDataSetChanged to redraw.
	 */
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
			final NewsObj obj = items.get(position);
			ViewHolder holder;
			// A recycled row still shows the previous binding's state. Defaults are restored and
			// the old comment views are removed, because the code below adds comment views again
			// and only sets some visibilities conditionally.
			if (null != v) {
				holder = (ViewHolder) v.getTag();
				holder.portrait.setImageResource(R.drawable.default_portrait);
				holder.content.setVisibility(View.VISIBLE);
				holder.imagecontent.setVisibility(View.VISIBLE);
				holder.imagecontent.setImageResource(R.drawable.test);
				holder.reply_layout.removeAllViews();
				holder.zan_content_layout.setVisibility(View.VISIBLE);
				holder.trans_textview.setVisibility(View.VISIBLE);
			} else {
				v = LayoutInflater.from(SystemMessageDetailActivity.this)
						.inflate(R.layout.system_messagedetail_item, null);
				holder = new ViewHolder();
				holder.textName = (TextView) v.findViewById(R.id.name);
				holder.portrait = (ImageView) v.findViewById(R.id.portrait);
				holder.zan_content_layout = (RelativeLayout) v
						.findViewById(R.id.zan_content_layout);
				holder.zanname_layout = (SmartGridView) v
						.findViewById(R.id.zanname_layout);
				holder.image_content_line = (ImageView) v
						.findViewById(R.id.image_content_line);
				holder.zan_image = (ImageView) v.findViewById(R.id.zan_image);
				holder.trans_textview = (ImageView) v
						.findViewById(R.id.trans_textview);
				holder.trans_content_textview = (TextView) v
						.findViewById(R.id.tv_translate_content);
				holder.textClock = (TextView) v.findViewById(R.id.clock_text);
				holder.reply_image = (ImageView) v
						.findViewById(R.id.reply_image);
				holder.reply_layout = (LinearLayout) v
						.findViewById(R.id.reply_layout);
				holder.imagecontent = (ImageView) v
						.findViewById(R.id.imagecontent);
				holder.content = (TextView) v.findViewById(R.id.content);
				holder.list_line = (ImageView) v.findViewById(R.id.list_line);

				v.setTag(holder);
			}
			String headurl = obj.getPortraitUrl();
			// Portraits are requested at the middle size: "…/a_big.jpg" or "…/a_small.jpg" becomes
			// "…/a_middle.jpg". The "_small" check only runs when "_big" is absent.
			if (headurl.contains("_big")) {
				headurl = headurl.replace("_big", "_middle");
			} else if (headurl.contains("_small")) {
				headurl = headurl.replace("_small", "_middle");
			}
			// With a blank URL the default portrait set on reuse, or the layout's own image,
			// stays.
			if (StringUtil.isNotBlank(headurl)) {
				mImageLoader.loaderImage(holder.portrait,
						headurl);
			}

			holder.textName.setText(obj.getPortraitName());

			// The liker grid is rebuilt for every bind with columns from Util.getNumCountAll.
			// Tapping a liker opens MyNewsActivity for the current user and PeoplePageActivity for
			// anyone else, passing the name.
			if (StringUtil.isNotBlank(obj.getZanUser())) {
				holder.zan_content_layout.setVisibility(View.VISIBLE);
				holder.zanname_layout.setNumColumns(Util
						.getNumCountAll(SystemMessageDetailActivity.this));
				adapter = new ZanGridViewAdapter(SystemMessageDetailActivity.this,
						obj.getZanUserList(), 0, mImageLoader);
				holder.zanname_layout.setAdapter(adapter);
				holder.zanname_layout
						.setOnItemClickListener(new AdapterView.OnItemClickListener() {

							@Override
							public void onItemClick(AdapterView<?> arg0,
									View arg1, int arg2, long arg3) {
								User user = obj.getZanUserList().get(arg2);
								if (!user.getUserName().equals(
										GagaApplication.getUserName())) {
									Intent people = new Intent(
											SystemMessageDetailActivity.this,
											PeoplePageActivity.class);
									people.putExtra("name",
											user.getUserName());
									startActivity(people);
								} else {
									Intent people = new Intent(
											SystemMessageDetailActivity.this,
											MyNewsActivity.class);
									people.putExtra("name",
											user.getUserName());
									startActivity(people);
								}
							}
						});
			} else {
				holder.zan_content_layout.setVisibility(View.GONE);
			}
			// The literal text "null" counts as absent, because Android's JSONObject.getString
			// returns "null" for a JSON null value.
			if (StringUtil.isEmpty(obj.getTransContent())
					|| "null".equals(obj.getTransContent())) {
				holder.trans_content_textview.setVisibility(View.GONE);
			} else {
				holder.trans_content_textview.setVisibility(View.VISIBLE);
				holder.trans_content_textview.setText(obj.getTransContent());

			}
			final ArrayList<HashMap<String, String>> reply = obj
					.getReply();
			// The divider between likers and comments shows only when both exist.
			if (reply.size() > 0 && StringUtil.isNotBlank(obj.getZanUser())) {
				holder.image_content_line.setVisibility(View.VISIBLE);
			} else {
				holder.image_content_line.setVisibility(View.GONE);
			}

			// With newtype "3" the like and reply icons are INVISIBLE, so they keep their space,
			// and the translate icon is GONE.
			if (StringUtil.equals("3", obj.getNewtype())) {
				holder.zan_image.setVisibility(View.INVISIBLE);
			} else {
				holder.zan_image.setVisibility(View.VISIBLE);
			}

			// Selected when my name is one of the comma-joined liker names.
			if (("," + obj.getZanName() + ",").contains("," + GagaApplication.getUserName() + ",")) {
				holder.zan_image.setSelected(true);
			} else {
				holder.zan_image.setSelected(false);
			}

			final ViewHolder finalHolder = holder;
			// Acts only with network available. The selected state flips locally before the
			// request, and SubmitZan/CancleZan ignore their results, so the icon and grid are
			// never reverted. Unliking drops the current user from zanUser: index 0 directly,
			// where a new like is inserted, otherwise by a name scan against getUser_2. Liking
			// inserts the user at index 0. notifyDataSetChanged then rebinds the visible rows.
			holder.zan_image.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					if (Util.isNetworkAvailable(SystemMessageDetailActivity.this)) {
						if (finalHolder.zan_image.isSelected()) {
							finalHolder.zan_image.setSelected(false);
							CancleZan cancleZan = new CancleZan();
							cancleZan.submit(obj.getNewsId());
							if (GagaApplication.getUserName().equals(
									obj.zanUser.get(0).getUserName())) {
								obj.removeZanUser(0, obj.zanUser.get(0));
							} else {
								for (int i = 0; i < obj.zanUser.size(); i++) {
									User user = obj.zanUser.get(i);
									if (user.getUserName().equals(
											GagaApplication.getUser_2()
													.getUserName())) {
										obj.removeZanUser(obj.zanUser.get(i));
									}
								}
							}
							if (StringUtil.isNotBlank(obj.getZanUser())) {
								finalHolder.zan_content_layout
										.setVisibility(View.VISIBLE);
								finalHolder.zanname_layout.setNumColumns(Util
										.getNumCountAll(SystemMessageDetailActivity.this));
								adapter = new ZanGridViewAdapter(
										SystemMessageDetailActivity.this, obj
												.getZanUserList(), 0, mImageLoader);
								finalHolder.zanname_layout.setAdapter(adapter);
							} else {
								finalHolder.zan_content_layout
										.setVisibility(View.GONE);
							}

						} else {
							finalHolder.zan_image.setSelected(true);
							finalHolder.zan_image.startAnimation(AnimationUtils
									.loadAnimation(
											SystemMessageDetailActivity.this,
											R.animator.heart_anim_click));
							SubmitZan submitzan = new SubmitZan();
							submitzan.submit(obj.getNewsId());
							User user = new User();
							user.setUserName(GagaApplication.getUserName());
							user.setHeaderUrl(GagaApplication.getUser_2()
									.getHeaderUrl());
							items.get(position).setZanUser(0, user);

							finalHolder.zan_content_layout
									.setVisibility(View.VISIBLE);
							finalHolder.zanname_layout.setNumColumns(Util
									.getNumCountAll(SystemMessageDetailActivity.this));
							adapter = new ZanGridViewAdapter(
									SystemMessageDetailActivity.this, obj
											.getZanUserList(), 0, mImageLoader);
							finalHolder.zanname_layout.setAdapter(adapter);
						}

						mAdapter.notifyDataSetChanged();
					} else {
						Util.ShowAlert(SystemMessageDetailActivity.this,
								getString(R.string.check_notwork), 50);
					}
				}
			});

			if (StringUtil.equals("3", obj.getNewtype())) {
				holder.trans_textview.setVisibility(View.GONE);
			} else {
				holder.trans_textview.setVisibility(View.VISIBLE);
			}
			// The post text is hidden, along with its translate icon, when blank, the literal
			// "null" or "-1". Otherwise it is rendered through Util.getMessage and gets a copy
			// popup from CopyPopWindowUtil.
			if (StringUtil.isBlank(obj.getNewsContent())
					|| StringUtil.equals("null", obj.getNewsContent())|| obj.getNewsContent().equals("-1")) {
				holder.content.setVisibility(View.GONE);
				holder.trans_textview.setVisibility(View.GONE);
			} else {
				holder.content.setText(Util
						.getMessage(SystemMessageDetailActivity.this,
								obj.getNewsContent()));
				CopyPopWindowUtil.newInstance(context, holder.content,
						obj.getNewsContent());
			}

			if (StringUtil.equals("null", obj.getNewsUrl())
					|| StringUtil.isBlank(obj.getNewsUrl())) {
				holder.imagecontent.setVisibility(View.GONE);
			} else {
				// For newtype "3" the URL is decoded as a local file path; other types go through
				// the image loader.
				if (StringUtil.equals("3", obj.getNewtype())) {
					BitmapFactory.Options options = new BitmapFactory.Options();
					// 2为压缩倍数，压缩后宽高为原来的1/2
					options.inSampleSize = 2;
					Bitmap bm = BitmapFactory.decodeFile(obj.getNewsUrl(),
							options);
					holder.imagecontent.setImageBitmap(bm);
				} else {
					ImageLoader.getImageLoader(
							SystemMessageDetailActivity.this).loaderImage(holder.imagecontent,
							obj.getNewsUrl());
				}

			}

			holder.imagecontent.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					Intent loadpic = new Intent(SystemMessageDetailActivity.this,
							LoadPicActivity.class);
					loadpic.putExtra("imgurl", obj.getNewsUrl());
					startActivity(loadpic);
				}
			});
			// When TimeUtils.Timeformat returns the text "null" for the UTC and update times, the
			// clock falls back to Util.getRuleDate on the update time.
			if (!StringUtil.isEmpty(obj.getUtcTime())) {
				TimeUtils.getInstance(SystemMessageDetailActivity.this);
				if (!"null".equals(TimeUtils.Timeformat(obj.getUtcTime()
						.trim().toString(), obj.getUpdateTime().trim().toString()))) {
					TimeUtils.getInstance(SystemMessageDetailActivity.this);
					holder.textClock
							.setText(TimeUtils.Timeformat(obj.getUtcTime()
									.trim().toString(), obj.getUpdateTime().trim()
									.toString()));
				} else {
					holder.textClock.setText(Util.getRuleDate(obj
							.getUpdateTime()));
				}
			}

			// Asks for a translation of the post through LanguageChooseDialog, sending its id,
			// text, type and the current user. Blank text only shows an alert.
			holder.trans_textview.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					if (StringUtil.isBlank(obj.getNewsContent())) {
						Util.ShowAlert(SystemMessageDetailActivity.this,
								R.string.withoutcontent);
					} else {
						Map<String, String> trans = new HashMap<String, String>();
						trans.put("ItemId", obj.getId());
						trans.put("Content", obj.getNewsContent());
						trans.put("TableName", obj.getType());
						trans.put("Filename", obj.getType());
						trans.put("TargetMember", GagaApplication.getUserName());
						LanguageChooseDialog dialog = new LanguageChooseDialog(
								SystemMessageDetailActivity.this, trans,
								R.style.myDialog);
						dialog.show();
						dialog.ShowPopWindow();
					}

				}
			});

			if (StringUtil.equals("3", obj.getNewtype())) {
				holder.reply_image.setVisibility(View.INVISIBLE);
			} else {
				holder.reply_image.setVisibility(View.VISIBLE);
			}

			holder.reply_image.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {

					// The reply icon always replies to the post itself: no name and an empty pid.
					addReply(position, "", "");

				}
			});
			// Each comment becomes one row: the clickable author name, an "@target:" or ":"
			// separator, then the clickable content. A translation row follows when one exists.
			for (final HashMap<String, String> ele : reply) {
				final LinearLayout translateLayout = new LinearLayout(
						SystemMessageDetailActivity.this);
				LinearLayout linearLayout = new LinearLayout(
						SystemMessageDetailActivity.this);
				linearLayout.setOrientation(LinearLayout.HORIZONTAL);
				linearLayout.setLayoutParams(text_params);
				linearLayout.setGravity(Gravity.CENTER_VERTICAL);
				linearLayout.setPadding(16, 5, 0, 5);
				TextView tv = new TextView(SystemMessageDetailActivity.this);
				String text;
				// Names longer than 12 characters are cut: "abcdefghijklmno" shows as
				// "abcdefghijkl...".
				if (ele.get("MyName").length() > 12) {
					text = ele.get("MyName").substring(0, 12) + "...";
				} else {
					text = ele.get("MyName");
				}
				SpannableString spanstr = new SpannableString(text);
				spanstr.setSpan(new ClickableSpan() {

					@Override
					public void updateDrawState(TextPaint ds) {
						super.updateDrawState(ds);
						ds.setColor(Color.parseColor("#3769c0")); // 设置文件颜色
						ds.setUnderlineText(false);
					}

					@Override
					public void onClick(View widget) {
						if (!ele.get("MyName").equals(
								GagaApplication.getUserName())) {
							Intent people = new Intent(
									SystemMessageDetailActivity.this,
									PeoplePageActivity.class);
							people.putExtra("name", ele.get("MyName"));
							startActivity(people);
						} else {
							Intent people = new Intent(
									SystemMessageDetailActivity.this,
									MyNewsActivity.class);
							people.putExtra("name", ele.get("MyName"));
							startActivity(people);
						}
					}
				}, 0, spanstr.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

				tv.setTextColor(getResources().getColor(
						R.color.translate_text_color));
				tv.setText(spanstr);
				String atname = "";
				// With Label "2", the target name is the MyName of the first comment in this post
				// whose Id equals this comment's Pid. With no match the name stays "" and the
				// prefix renders as "@:".
				if (ele.get("Label") != null && ele.get("Label").equals("2")) {
					String pid = ele.get("Pid");
					String at_name = "";
					for (int i = 0; i < reply.size(); i++) {
						if (reply.get(i).get("Id") != null
								&& pid != null
								&& reply.get(i).get("Id").equals(pid)) {
							at_name = reply.get(i).get("MyName");
							break;
						}
					}

					atname = "@<font color='#3769c0'>"
							+ (at_name.length() > 12 ? at_name
									.substring(0, 12) + "..." : at_name)
							+ ":</font>";
				} else if (ele.get("atname") != null
						&& !ele.get("atname").equals("")) {

					atname = "@<font color='#3769c0'>"
							+ (ele.get("atname").length() > 12 ? ele.get(
									"atname").substring(0, 12)
									+ "..." : ele.get("atname"))
							+ "</font>" + ":";

				} else {
					atname = "<font color='#3769c0'>:</font>";
				}

				// Html.fromHtml turns the font tag into a coloured span appended after the name.
				tv.append(Html.fromHtml(atname));
				SpannableString str = Util.getMessage(
						SystemMessageDetailActivity.this, ele.get("Content"));
				SpannableString span = new SpannableString(str);
				// Tapping the content replies to that comment, passing its author and Id as atname
				// and pid to addReply.
				span.setSpan(new ClickableSpan() {

					@Override
					public void updateDrawState(TextPaint ds) {
						super.updateDrawState(ds);
						ds.setColor(SystemMessageDetailActivity.this.getResources()
								.getColor(R.color.news_text_color)); // 设置文件颜色
						ds.setUnderlineText(false);
					}

					@Override
					public void onClick(View widget) {

						addReply(position, ele.get("MyName"), ele.get("Id"));
					}
				}, 0, span.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				tv.append(span);
				// LinkMovementMethod is what lets the ClickableSpans on the name and content
				// receive taps.
				tv.setMovementMethod(LinkMovementMethod.getInstance());
				tv.setTextColor(getResources().getColor(
						R.color.news_text_color));
				tv.setTextSize(13);
				tv.setOnLongClickListener(new View.OnLongClickListener() {

					@Override
					public boolean onLongClick(View arg0) {
						Map<String, String> trans_comment = new HashMap<String, String>();
						// Locally added comments have no "Id", so their translation request uses
						// the post's id as ItemId.
						if (ele.get("Id") == null) {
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
								SystemMessageDetailActivity.this, trans_comment,
								R.style.myDialog);
						dialog.show();
						dialog.ShowPopWindow();
						return true;
					}
				});
				linearLayout.addView(tv, text_params);
				// The translation view is only built, and only added below the comment row, when
				// TransContent is present and not the text "null".
				if (StringUtil.isEmpty(ele.get("TransContent"))
						|| "null".equals(ele.get("TransContent"))) {

				} else {
					translateLayout.setOrientation(LinearLayout.HORIZONTAL);
					translateLayout.setLayoutParams(text_params);
					translateLayout.setGravity(Gravity.CENTER_VERTICAL);
					translateLayout
							.setPadding(
									0,
									0,
									0,
									getResources()
											.getDimensionPixelSize(
													R.dimen.news_btn_padding_top_bottom));
					TextView translate_textview = new TextView(
							SystemMessageDetailActivity.this);
					translate_textview.setText(ele.get("TransContent"));
					translate_textview.setTextColor(getResources().getColor(
							R.color.black));
					translate_textview
							.setBackgroundResource(R.drawable.news_translate_bg);

					translate_textview.setTextSize(14);
					translate_textview.setGravity(Gravity.LEFT
							| Gravity.CENTER_VERTICAL);
					translateLayout.addView(translate_textview,
							trans_content_params);
				}

				holder.reply_layout.addView(linearLayout, reply_params);
				if (StringUtil.isEmpty(ele.get("TransContent"))
						|| "null".equals(ele.get("TransContent"))) {

				} else {
					holder.reply_layout.addView(translateLayout, reply_params);
				}
			}

			String strcontent = obj.getNewsContent();
			// Runs last, so for bracketed content it overrides the translate icon's visibility set
			// above. "[a][b]" splits on "]" into "[a","[b", all starting with "[", which hides it.
			// "[a]hi[b]" gives "[a","hi[b", and "hi[b" shows it.
			if (strcontent.startsWith("[") && strcontent.endsWith("]")) {
				String[] strs = strcontent.split("]");
				for (int i = 0; i < strs.length; i++) {
					if (!strs[i].startsWith("[")) {
						holder.trans_textview.setVisibility(View.VISIBLE);
						break;
					} else {
						holder.trans_textview.setVisibility(View.GONE);
					}
				}
			}

			// The first row hides its divider line.
			if (position == 0) {
				holder.list_line.setVisibility(View.GONE);
			} else {
				holder.list_line.setVisibility(View.VISIBLE);
			}
			return v;
		}

	}

	/**
	 * POSTs {"somethingid": id} to /praise/<zk>. getResult is empty, so success and failure are
	 * treated alike.
	 */
	private class SubmitZan implements INetWork {

		public void submit(String somethingid) {
			String url = Common.GAGAURL + "/praise/"
					+ GagaApplication.getZK();
			NetWork net = new NetWork(SystemMessageDetailActivity.this, mHandler,
					this);
			JSONObject obj = new JSONObject();
			try {
				obj.put("somethingid", somethingid);
			} catch (JSONException e) {
				L.e("SubmitZan", e);
			}
			net.startConnection(obj, url, "POST");
		}

		public void getResult(int ret, String result) {
		}

	}

	/**
	 * PUTs {"Zk": zk, "Id": id} to /praise/<zk>/<id>. getResult is empty, so the local unlike
	 * stands whatever the server replies.
	 */
	private class CancleZan implements INetWork {

		public void submit(String somethingid) {
			String url = Common.GAGAURL + "/praise/"
					+ GagaApplication.getZK() + "/" + somethingid;

			NetWork net = new NetWork(SystemMessageDetailActivity.this, mHandler,
					this);
			JSONObject obj = new JSONObject();
			try {
				obj.put("Zk", GagaApplication.getZK());
				obj.put("Id", somethingid);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			net.startConnection(obj, url, "PUT");
		}

		public void getResult(int ret, String result) {
		}
	}

	/**
	 * POSTs the comment JSON built in onActivityResult to /comment/<zk>. The comment is already in
	 * the list, so success only redraws; failure shows an alert but leaves the local entry in
	 * place.
	 */
	private class SubmitComment implements INetWork {
		public void submit(JSONObject obj) {
			String url = Common.GAGAURL + "/comment/"
					+ GagaApplication.getZK();
			new NetWork(SystemMessageDetailActivity.this, mHandler, this)
					.startConnection(obj, url, "POST");
		}

		public void getResult(int ret, String result) {
			if (1 == ret) {
				mAdapter.notifyDataSetChanged();
			} else {
				Util.ShowAlert(SystemMessageDetailActivity.this, R.string.commentfail);
			}
		}
	}
}
