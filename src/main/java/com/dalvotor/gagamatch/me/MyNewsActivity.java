/*
 * Shows the signed-in user's header and a pull-to-refresh list of their posts. onCreate and
 * onRefresh ask GetNewsNetWork for page 1 with flag 0, which replaces items. onLoadMore asks for
 * currentPageIndex with flag 1, which appends. The adapter draws each NewsObj. A praise or a
 * comment changes the row at once and then posts to the server. A comment goes through
 * InputActivity, and the row and reply target wait in the index, pid and atname fields until
 * onActivityResult. A delete removes the row only after the server succeeds.
 */
package com.dalvotor.gagamatch.me;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.dalvotor.gagamatch.R;

import com.umeng.analytics.MobclickAgent;
import com.dalvotor.gagamatch.news.InputActivity;
import com.dalvotor.gagamatch.news.LoadPicActivity;
import com.dalvotor.gagamatch.news.NewsObj;
import com.dalvotor.gagamatch.user.User;
import com.dalvotor.gagamatch.writemood.WriteModeActivity;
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
import com.dalvotor.sys.view.ConfirmDialog;
import com.dalvotor.sys.view.RoundImageView;
import com.dalvotor.sys.view.XListView;
import com.dalvotor.sys.view.XListView.IXListViewListener;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的动态: the signed-in user's own page. The header holds the wall, portrait and name; the list
 * holds the user's posts, which can be praised, commented on and deleted.
 */
public class MyNewsActivity extends BaseActivity implements IXListViewListener, OnClickListener {

	public final static String TAG = "MyNewsActivity";

	private XListView mListView;
	private Handler mHandler = new Handler();
	private ArrayList<NewsObj> items = new ArrayList<NewsObj>();
	private NewsAdapter mAdapter;
	private GetNewsNetWork getNewsNetWork;
	private ImageLoader mImageLoader;
	/** Page 1 comes with the first load and every refresh, so load-more starts at page 2. */
	private int currentPageIndex = 2;
	private String peoplename;
	private LinearLayout nodata_layout;
	private ImageView bg;
	private RoundImageView user_icon;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		GagaApplication.getInstance().addActivity(this);
		setContentView(R.layout.fragment_people);
		// The callers pass the signed-in user's name; the "me" tab passes nothing.
		peoplename = getIntent().getStringExtra("name");
		if (StringUtil.isBlank(peoplename)) {
			peoplename = GagaApplication.getUserName();
		}
		mImageLoader = ImageLoader.getImageLoader(this);

		findViewById(R.id.left_btn).setOnClickListener(this);
		findViewById(R.id.iv_write_news).setOnClickListener(this);
		TextView title = (TextView) findViewById(R.id.title);
		// Long names are cut for the title bar only: a 15-character name shows as its first 12
		// characters plus "...". The header below shows the full name.
		title.setText(peoplename.length() > 12 ? peoplename.substring(0, 12) + "..." : peoplename);

		View top_lay = LayoutInflater.from(this).inflate(R.layout.myfeed_top, null);
		bg = (ImageView) top_lay.findViewById(R.id.bg);
		bg.setOnClickListener(this);
		user_icon = (RoundImageView) top_lay.findViewById(R.id.iv_user_icon);
		user_icon.setOnClickListener(this);
		TextView user_name = (TextView) top_lay.findViewById(R.id.tv_user_name);
		user_name.setText(peoplename);
		top_lay.findViewById(R.id.picture).setOnClickListener(this);
		nodata_layout = (LinearLayout) top_lay.findViewById(R.id.no_data);

		mListView = (XListView) findViewById(R.id.lists);
		mListView.addHeaderView(top_lay);
		mListView.setPullLoadEnable(true);
		mListView.setXListViewListener(this);
		mAdapter = new NewsAdapter();
		mListView.setAdapter(mAdapter);

		showHead();
		// The waiting indicator is closed in GetNewsNetWork.getResult, whatever the result code.
		Util.ShowLoadWaiting(this);
		getNewsNetWork = new GetNewsNetWork();
		// Page 1 with 5 posts; flag 0 makes the reply replace the list.
		getNewsNetWork.submitServer(1, 5, 0);
	}

	/**
	 * Portrait and wall come from the saved user. img_100 to img_102 are the bundled walls.
	 */
	private void showHead() {
		User user = GagaApplication.getUser_2();
		mImageLoader.loaderImage(user_icon, user.getHeaderUrl());
		String bgid = user.getBgUrl();
		if (StringUtil.isNotBlank(bgid)) {
			// A wall id that is none of the bundled ones and contains no "http" leaves the
			// layout's default picture in place.
			if (bgid.equalsIgnoreCase("img_100")) {
				bg.setImageResource(R.drawable.mbg1);
			} else if (bgid.equalsIgnoreCase("img_101")) {
				bg.setImageResource(R.drawable.mbg2);
			} else if (bgid.equalsIgnoreCase("img_102")) {
				bg.setImageResource(R.drawable.mbg3);
			} else if (bgid.contains("http")) {
				mImageLoader.loaderImage(bg, bgid);
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.left_btn:
			finish();
			break;
		case R.id.iv_write_news:
			startActivity(new Intent(this, WriteModeActivity.class));
			break;
		case R.id.bg:
			BackgroundWallDialog wallDialog = new BackgroundWallDialog(this, R.style.dialogstyle, bg);
			wallDialog.show();
			break;
		case R.id.iv_user_icon:
			Intent loadpic = new Intent(this, LoadPicActivity.class);
			loadpic.putExtra("imgurl", GagaApplication.getUser_2().getHeaderUrl());
			startActivity(loadpic);
			break;
		case R.id.picture:
			startActivity(new Intent(this, MyPhotosActivity.class));
			break;
		default:
			break;
		}
	}

	@Override
	public void onRefresh() {
		// Posting to the handler runs the reload after the list's callback has returned.
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				showHead();
				getNewsNetWork.submitServer(1, 5, 0);
			}
		});
	}

	@Override
	public void onLoadMore() {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				// currentPageIndex is not advanced here. It moves only when a page arrives, so a
				// failed load-more asks for the same page again.
				getNewsNetWork.submitServer(currentPageIndex, 5, 1);
			}
		});
	}

	/**
	 * Both indicators are ended together, so one helper serves refresh and load-more alike.
	 */
	private void onStopLoad() {
		mListView.stopRefresh();
		mListView.stopLoadMore();
	}

	private void nonewsdata() {
		// The empty-list notice lives in the header, so it shows above an empty list instead of
		// replacing it.
		if (items.size() > 0) {
			nodata_layout.setVisibility(View.GONE);
		} else {
			nodata_layout.setVisibility(View.VISIBLE);
			TextView nodata = (TextView) nodata_layout.findViewById(R.id.nodata_text);
			nodata.setText(getString(R.string.nodata_news));
		}
	}

	/** Whether the signed-in user is among the post's praisers. */
	private boolean isMyZan(NewsObj obj) {
		// A post with no praise list counts as not praised by the user.
		if (obj.getZanUserList() != null) {
			for (User user : obj.getZanUserList()) {
				if (GagaApplication.getUserName().equals(user.getUserName())) {
					return true;
				}
			}
		}
		return false;
	}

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
			// Recycled rows keep their old views. The picture is reset to the placeholder so the
			// previous post's image does not show while the loader fetches the new one. The
			// comment views are removed because they are rebuilt below on every call.
			if (v != null) {
				holder = (ViewHolder) v.getTag();
				holder.imagecontent.setImageResource(R.drawable.default_pic_bg);
				holder.reply_layout.removeAllViews();
			} else {
				v = LayoutInflater.from(MyNewsActivity.this).inflate(R.layout.list_mynews_item, null);
				holder = new ViewHolder();
				holder.content = (TextView) v.findViewById(R.id.content);
				holder.imagecontent = (ImageView) v.findViewById(R.id.imagecontent);
				holder.textClock = (TextView) v.findViewById(R.id.clock_text);
				holder.delete_image = (ImageView) v.findViewById(R.id.delete_image);
				holder.zan_image = (ImageView) v.findViewById(R.id.zan_image);
				holder.reply_image = (ImageView) v.findViewById(R.id.reply_image);
				holder.zan_content_layout = (LinearLayout) v.findViewById(R.id.zan_content_layout);
				holder.zan_names = (TextView) v.findViewById(R.id.zan_names);
				holder.image_content_line = (ImageView) v.findViewById(R.id.image_content_line);
				holder.reply_layout = (LinearLayout) v.findViewById(R.id.reply_layout);
				v.setTag(holder);
			}

			// org.json's getString returns the text "null" for a JSON null, so that text counts as
			// no content here.
			if (StringUtil.isBlank(obj.getNewsContent()) || StringUtil.equals("null", obj.getNewsContent())) {
				holder.content.setVisibility(View.GONE);
			} else {
				holder.content.setVisibility(View.VISIBLE);
				holder.content.setText(Util.getMessage(MyNewsActivity.this, obj.getNewsContent()));
			}
			if (StringUtil.isBlank(obj.getNewsUrl()) || StringUtil.equals("null", obj.getNewsUrl())) {
				holder.imagecontent.setVisibility(View.GONE);
			} else {
				holder.imagecontent.setVisibility(View.VISIBLE);
				mImageLoader.loaderImage(holder.imagecontent, obj.getNewsUrl());
				holder.imagecontent.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View arg0) {
						Intent loadpic = new Intent(MyNewsActivity.this, LoadPicActivity.class);
						loadpic.putExtra("imgurl", obj.getNewsUrl());
						startActivity(loadpic);
					}
				});
			}
			// Relative time against the server's time when it came with the page.
			String time = null;
			if (StringUtil.isNotBlank(obj.getUtcTime())) {
				time = TimeUtils.Timeformat(obj.getUtcTime().trim(), obj.getUpdateTime().trim());
			}
			// Falls back to Util.getRuleDate on the post's own time when no server time came with
			// the page or the relative form yields nothing.
			holder.textClock.setText(time == null || "null".equals(time) ? Util.getRuleDate(obj.getUpdateTime()) : time);

			String zanNames = obj.getZanName();
			if (StringUtil.isNotBlank(zanNames)) {
				holder.zan_content_layout.setVisibility(View.VISIBLE);
				holder.zan_names.setText(zanNames);
			} else {
				holder.zan_content_layout.setVisibility(View.GONE);
			}
			ArrayList<HashMap<String, String>> reply = obj.getReply();
			// The separator between praise names and comments shows only when both are present.
			holder.image_content_line.setVisibility(reply.size() > 0 && StringUtil.isNotBlank(zanNames) ? View.VISIBLE : View.GONE);

			holder.zan_image.setSelected(isMyZan(obj));
			holder.zan_image.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View view) {
					if (!Util.isNetworkAvailable(MyNewsActivity.this)) {
						Util.ShowAlert(MyNewsActivity.this, getString(R.string.check_notwork));
						return;
					}
					// The list changes at once; the server call follows.
					if (isMyZan(obj)) {
						new CancleZan().submit(obj.getNewsId());
						// The loop walks backwards so that removing an entry does not shift the
						// ones still to be checked, and every entry with the user's name goes. The
						// results of CancleZan and SubmitZan are ignored, so the local change
						// stays even if the server call fails.
						for (int i = obj.getZanUserList().size() - 1; i >= 0; i--) {
							if (GagaApplication.getUserName().equals(obj.getZanUserList().get(i).getUserName())) {
								obj.removeZanUser(obj.getZanUserList().get(i));
							}
						}
					} else {
						new SubmitZan().submit(obj.getNewsId());
						User user = new User();
						user.setUserName(GagaApplication.getUserName());
						user.setHeaderUrl(GagaApplication.getUser_2().getHeaderUrl());
						// The new praiser is built from the saved profile and passed with index 0.
						obj.setZanUser(0, user);
					}
					mAdapter.notifyDataSetChanged();
				}
			});

			holder.delete_image.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View view) {
					ConfirmDialog dialog = new ConfirmDialog(MyNewsActivity.this, R.style.dialogstyle);
					dialog.show();
					dialog.setConfirmText(getString(R.string.confirmdelete), getString(R.string.ok), getString(R.string.cancel));
					dialog.setOnButtonListener(new ConfirmDialog.DialogClickListener() {
						@Override
						public void ok() {
							// The post object is captured rather than its position, so the right
							// row is removed even if the list changes before the server replies.
							new DeleteNews(obj).submitServer();
						}

						@Override
						public void cancel() {
						}
					});
				}
			});

			holder.reply_image.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View arg0) {
					// Empty name and comment id mean a comment on the post itself rather than a
					// reply to someone.
					addReply(position, "", "");
				}
			});

			// 评论: "name: content", or "name@other: content" for a reply to another comment.
			for (final HashMap<String, String> ele : reply) {
				String atname = "";
				// Server comments with Label "2" find their target by matching their Pid to
				// another comment's Id in the same list. For example, Ann's comment with Id "7"
				// and Bob's reply with Pid "7" show as "Bob@Ann:". Comments added in this session
				// have no Label and use the atname stored with them instead.
				if ("2".equals(ele.get("Label"))) {
					for (HashMap<String, String> other : reply) {
						if (other.get("Id") != null && other.get("Id").equals(ele.get("Pid"))) {
							atname = "@" + other.get("MyName");
							break;
						}
					}
				} else if (StringUtil.isNotBlank(ele.get("atname"))) {
					atname = "@" + ele.get("atname");
				}
				TextView tv = new TextView(MyNewsActivity.this);
				// Only the name part is colored; the content is appended as plain text after it.
				tv.setText(Html.fromHtml("<font color='#3769c0'>" + ele.get("MyName") + atname + ":</font>"));
				tv.append(Util.getMessage(MyNewsActivity.this, ele.get("Content")));
				tv.setTextColor(getResources().getColor(R.color.black));
				tv.setPadding(0, 6, 0, 6);
				tv.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View arg0) {
						// Tapping a comment replies to its author and uses its Id as Pid. A
						// comment added in this session has no Id, so addReply turns the null into
						// "".
						addReply(position, ele.get("MyName"), ele.get("Id"));
					}
				});
				holder.reply_layout.addView(tv);
			}
			return v;
		}
	}

	private static class ViewHolder {
		TextView content;
		ImageView imagecontent;
		TextView textClock;
		ImageView delete_image;
		ImageView zan_image;
		ImageView reply_image;
		LinearLayout zan_content_layout;
		TextView zan_names;
		ImageView image_content_line;
		LinearLayout reply_layout;
	}

	/** Row, reply target and its comment id wait here for InputActivity's result. */
	private int index;
	/**
	 * Set by addReply before InputActivity opens and read back in onActivityResult, so only one
	 * reply can be pending at a time.
	 */
	private String pid = "", atname = "";

	private void addReply(int position, String name, String pid) {
		index = position;
		this.pid = pid == null ? "" : pid;
		this.atname = name;
		Intent intent = new Intent(this, InputActivity.class);
		intent.putExtra("Type", "");
		intent.putExtra("Pid", this.pid);
		intent.putExtra("InfoId", "");
		intent.putExtra("replyName", name);
		startActivityForResult(intent, 0);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The saved row may no longer exist if a refresh or delete shrank the list while
		// InputActivity was open.
		if (requestCode != 0 || resultCode != RESULT_OK || data == null || index >= items.size()) {
			return;
		}
		String comment = data.getStringExtra("comment");
		if (StringUtil.isBlank(comment)) {
			return;
		}
		NewsObj news = items.get(index);
		HashMap<String, String> ele = new HashMap<String, String>();
		ele.put("MyName", GagaApplication.getUserName());
		ele.put("atname", atname);
		ele.put("Content", comment);
		ele.put("Pid", pid);
		// The comment appears before the server call. If SubmitComment fails it shows an alert,
		// but the local comment stays.
		news.getReply().add(ele);
		mAdapter.notifyDataSetChanged();
		// Comment Type by post type: mood 0, dailyrecord 1, share 2, photo 3, photoalbum 4.
		String[] types = { "mood", "dailyrecord", "share", "photo", "photoalbum" };
		String type = "";
		// The type is the index of the post type in the array, compared without case: "share"
		// gives "2". An unknown type leaves Type empty.
		for (int i = 0; i < types.length; i++) {
			if (types[i].equalsIgnoreCase(news.getType())) {
				type = String.valueOf(i);
			}
		}
		JSONObject obj = new JSONObject();
		try {
			obj.put("Type", type);
			obj.put("Pid", pid);
			// Only photo-album posts are addressed by Id; every other type uses NewId.
			obj.put("InfoId", type.equals("4") ? news.getId() : news.getNewsId());
			obj.put("Content", comment);
		} catch (JSONException e) {
			L.e(TAG, e);
		}
		new SubmitComment().submit(obj);
	}

	/** GET message/ZK/user/page/size: flag 0 replaces the list, 1 appends the next page. */
	private class GetNewsNetWork implements INetWork {
		private int flag;

		public void submitServer(int pageindex, int pagesize, int flag) {
			// Each request gets its own instance carrying its own flag, so a refresh and a
			// load-more in flight together apply their replies correctly. The getNewsNetWork field
			// only starts them.
			GetNewsNetWork request = new GetNewsNetWork();
			request.flag = flag;
			String url = Common.GAGAURL + "/message/" + GagaApplication.getZK() + "/" + peoplename + "/" + pageindex + "/" + pagesize;
			new NetWork(MyNewsActivity.this, mHandler, request).startConnection(null, url, "GET");
		}

		@Override
		public void getResult(int resultCode, String result) {
			Util.CloseLoadWaiting();
			if (1 == resultCode) {
				try {
					JSONObject jsonObject = new JSONObject(result);
					JSONArray jsonArray = jsonObject.getJSONArray("List");
					String utcTime = jsonObject.optString("UtcTime");
					// Flag 0 resets the next load-more to page 2; flag 1 advances it. After the
					// first load it is 2, and one successful load-more makes it 3.
					if (flag == 0) {
						items.clear();
						currentPageIndex = 2;
					} else {
						currentPageIndex++;
					}
					for (int i = 0; i < jsonArray.length(); i++) {
						JSONObject object = jsonArray.getJSONObject(i);
						NewsObj newsObj = new NewsObj();
						newsObj.setId(object.getString("Id"));
						newsObj.setNewsId(object.getString("NewId"));
						newsObj.setType(object.getString("Type"));
						newsObj.setPortraitName(object.getString("Name"));
						newsObj.setPortraitUrl(object.getString("HeadUrl"));
						newsObj.setNewsContent(object.getString("Description"));
						newsObj.setNewsUrl(object.getString("ImgUrl"));
						newsObj.setUpdateTime(Util.getLocalDataTime(object.getString("DateTime")));
						// Without UtcTime the post gets no server time, and getView falls back to
						// the absolute date.
						if (StringUtil.isNotBlank(utcTime)) {
							newsObj.setUtcTime(Util.getLocalDataTime(utcTime));
						}
						ArrayList<User> zanUser = new ArrayList<User>();
						// PraiseList may be missing, but CommentList is read with getJSONArray. A
						// post without it throws, which ends the parse: posts added before it
						// stay, while nonewsdata and the adapter refresh are skipped.
						JSONArray zanArray = object.optJSONArray("PraiseList");
						for (int j = 0; zanArray != null && j < zanArray.length(); j++) {
							JSONObject userjson = zanArray.getJSONObject(j);
							User user = new User();
							user.setUserName(userjson.getString("Name"));
							user.setHeaderUrl(userjson.optString("HeadUrl"));
							zanUser.add(user);
						}
						newsObj.setZanUser(zanUser);
						ArrayList<HashMap<String, String>> reply = new ArrayList<HashMap<String, String>>();
						JSONArray commentArray = object.getJSONArray("CommentList");
						for (int j = 0; j < commentArray.length(); j++) {
							JSONObject comment = commentArray.getJSONObject(j);
							HashMap<String, String> ele = new HashMap<String, String>();
							ele.put("NewId", comment.getString("NewId"));
							ele.put("Label", comment.getString("Label"));
							ele.put("MyName", comment.getString("MyName"));
							ele.put("Time", comment.getString("Time"));
							ele.put("Content", comment.getString("Content"));
							ele.put("TransContent", comment.getString("TransContent"));
							ele.put("Id", comment.getString("Id"));
							ele.put("Pid", comment.getString("Pid"));
							reply.add(ele);
						}
						newsObj.setReply(reply);
						items.add(newsObj);
					}
					nonewsdata();
					mAdapter.notifyDataSetChanged();
				} catch (JSONException e) {
					L.e(TAG, e);
				}
			}
			// The refresh and load-more indicators stop on failure too, so the list never stays
			// stuck loading.
			onStopLoad();
		}
	}

	private class SubmitComment implements INetWork {
		public void submit(JSONObject obj) {
			String url = Common.GAGAURL + "/comment/" + GagaApplication.getZK();
			new NetWork(MyNewsActivity.this, mHandler, this).startConnection(obj, url, "POST");
		}

		@Override
		public void getResult(int resultCode, String result) {
			if (1 != resultCode) {
				Util.ShowAlert(MyNewsActivity.this, getString(R.string.commentfail));
			}
		}
	}

	private class SubmitZan implements INetWork {
		public void submit(String somethingid) {
			String url = Common.GAGAURL + "/praise/" + GagaApplication.getZK();
			JSONObject obj = new JSONObject();
			try {
				obj.put("somethingid", somethingid);
			} catch (JSONException e) {
				L.e(TAG, e);
			}
			new NetWork(MyNewsActivity.this, mHandler, this).startConnection(obj, url, "POST");
		}

		@Override
		public void getResult(int resultCode, String result) {
		}
	}

	private class CancleZan implements INetWork {
		public void submit(String somethingid) {
			// Removing a praise is a PUT with the id both in the path and in the body.
			String url = Common.GAGAURL + "/praise/" + GagaApplication.getZK() + "/" + somethingid;
			JSONObject obj = new JSONObject();
			try {
				obj.put("Zk", GagaApplication.getZK());
				obj.put("Id", somethingid);
			} catch (JSONException e) {
				L.e(TAG, e);
			}
			new NetWork(MyNewsActivity.this, mHandler, this).startConnection(obj, url, "PUT");
		}

		@Override
		public void getResult(int resultCode, String result) {
		}
	}

	/** DELETE message/ZK/newsId; the row goes once the server agrees. */
	private class DeleteNews implements INetWork {
		private NewsObj news;

		public DeleteNews(NewsObj news) {
			this.news = news;
		}

		public void submitServer() {
			String url = Common.GAGAURL + "/message/" + GagaApplication.getZK() + "/" + news.getNewsId();
			new NetWork(MyNewsActivity.this, mHandler, this).startConnection(null, url, "DELETE");
		}

		@Override
		public void getResult(int resultCode, String result) {
			if (1 == resultCode) {
				// Removes the same NewsObj that the delete button captured.
				items.remove(news);
				Util.ShowAlert(MyNewsActivity.this, getString(R.string.delete_success));
				nonewsdata();
				mAdapter.notifyDataSetChanged();
			}
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Umeng's session tracking needs onResume and onPause called in pairs, so both lifecycle
		// methods forward to it.
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
