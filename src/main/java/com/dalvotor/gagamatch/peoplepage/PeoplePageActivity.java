/*
 * Shows another member's profile page: a header with their stats and buttons, and one list that
 * switches between their news posts, their photos three to a row, and a plain info panel. onCreate
 * asks the server for the profile and visitor data and for the first page of news. Tab clicks swap
 * the list adapter and set `flag` (105 news, 104 photos) and `mFlag` (0 list tabs, 1 info), which
 * onRefresh and onLoadMore read to choose a request. Inner INetWork helpers send each request, and
 * their getResult callbacks fill the shared lists `items`, `photosave`, `photoList` and `list`,
 * then refresh the views. Likes, comments from InputActivity's result, translations, profile
 * praise and friend toggling all post to the server.
 */
package com.dalvotor.gagamatch.peoplepage;

import adapter.ZanGridViewAdapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.dalvotor.gagamatch.R;

import com.umeng.analytics.MobclickAgent;
import com.dalvotor.gagamatch.chat.ContactsActivity;
import com.dalvotor.gagamatch.chat.TalkActivity;
import com.dalvotor.gagamatch.find.FindFragment;
import com.dalvotor.gagamatch.me.MyNewsActivity;
import com.dalvotor.gagamatch.me.PhotoItem;
import com.dalvotor.gagamatch.me.PhotoObject;
import com.dalvotor.gagamatch.news.InputActivity;
import com.dalvotor.gagamatch.news.LoadPicActivity;
import com.dalvotor.gagamatch.news.NewsObj;
import com.dalvotor.gagamatch.shop.ShopGiftActivity;
import com.dalvotor.gagamatch.upgrade.UpgradeActivity;
import com.dalvotor.gagamatch.user.User;
import com.dalvotor.sys.GagaApplication;
import com.dalvotor.sys.L;
import com.dalvotor.sys.common.CallBackInner;
import com.dalvotor.sys.common.Common;
import com.dalvotor.sys.common.JsonUtil;
import com.dalvotor.sys.common.StringUtil;
import com.dalvotor.sys.common.TimeUtils;
import com.dalvotor.sys.common.Util;
import com.dalvotor.sys.database.GagaDBHelper;
import com.dalvotor.sys.imageloader.ImageLoader;
import com.dalvotor.sys.net.INetWork;
import com.dalvotor.sys.net.NetWork;
import com.dalvotor.sys.view.BaseActivity;
import com.dalvotor.sys.view.CopyPopWindowUtil;
import com.dalvotor.sys.view.LanguageChooseDialog;
import com.dalvotor.sys.view.RoundImageView;
import com.dalvotor.sys.view.XListView;
import com.dalvotor.sys.view.XListView.IXListViewListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements XListView's pull listener for refresh and load-more, the click listener for every
 * button wired in initview, and CallBackInner for friend add and delete outcomes.
 */
@SuppressLint("NewApi")
public class PeoplePageActivity extends BaseActivity implements IXListViewListener, OnClickListener,CallBackInner {

	public final static String TAG = "PeoplePageActivity";

	/**
	 * One list serves both the news and photo tabs. Only the adapter is swapped, so the header
	 * view top_lay stays in place across tabs.
	 */
	private XListView mListView;
	/**
	 * Handed to every network helper and used to post refresh and load-more work.
	 */
	private Handler mHandler = new Handler();
	/**
	 * News posts for the news tab. NewsAdapter reads them by position. A first-page request (flags
	 * 0) clears the list and GetNewsNetWork.getResult appends to it.
	 */
	private ArrayList<NewsObj> items = new ArrayList<NewsObj>();
	PhotoAdapter photoAdapter;
	GetNewsNetWork getNewsNetWork;
	private ImageLoader mImageLoader;
	private PhotoNetWork photoNetWork;
	/**
	 * Next news page to ask for on load-more. A page-1 request resets it to 2. Each load-more
	 * bumps it when the request is sent, before any reply: the first load-more asks for page 2 and
	 * leaves the index at 3.
	 */
	private int currentPageIndex = 2;
	/**
	 * Same scheme as currentPageIndex, but for the photo pages.
	 */
	private int currentPhotoPageIndex = 2;
	private NewsAdapter mAdapter;
	private String peoplename, headerurl;
	TextView tv_gender, tv_age, tv_height, tv_weight, tv_country;
	private TextView tv_visitorcount;
	private SubmitComment submitcomment;
	/**
	 * 105 marks the news tab and 104 the photos tab. onRefresh and onLoadMore read it to decide
	 * which request to resend.
	 */
	int flag = 0;
	private TextView people_name;
	private ImageView isVip_ImageView;
	RoundImageView people_portrait;
	private Context context;
	ImageView people_news, people_photos, info_frag, people_bgurl, iv_addfriend, iv_click_zan, right_btn;
	private LinearLayout.LayoutParams layoutParams;
	View top_lay;
	LinearLayout nodata_layout;
	/** peoplePageActivity中，用于计算位置的type值。参考FindFragment*/
	private String direction;
	/** peoplePageActivity中，用于计算位置的index值。参考FindFragment*/
	private int peopleindex;
	/**
	 * BACK() already calls finish() and may bring ContactsActivity forward; super then runs the
	 * default back handling as well.
	 */
	@Override
    public void onBackPressed() {
    	
    	BACK();
    	super.onBackPressed();
    }
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		GagaApplication.getInstance().addActivity(this);

		setContentView(R.layout.people_activity);
		// trans_params is built by its field initializer before onCreate runs, so it exists here;
		// this only sets its gravity and side margins.
		trans_params.gravity = Gravity.BOTTOM;
		trans_params.setMargins(10, 0, 10, 0);

		// The "name" extra is required: initview calls length() on it, so a missing extra throws
		// there.
		peoplename = getIntent().getStringExtra("name");
		// The index and the Direction string are only handed back to FindFragment after a profile
		// praise succeeds.
		peopleindex = getIntent().getIntExtra("index", 0);
		direction = getIntent().getStringExtra("Direction");
		// The loading dialog opened here is closed by MyInfoNetWork.getResult, whatever result
		// code it gets.
		Util.ShowLoadWaiting(PeoplePageActivity.this);
		MyInfoNetWork infoNetWork = new MyInfoNetWork(mHandler);
		infoNetWork.submitInfoServer();
		DisplayMetrics dm = getResources().getDisplayMetrics();
		// Two thirds of the screen width by one half. On a 1080-pixel-wide screen this gives 720
		// by 540.
		int width = dm.widthPixels / 3 * 2;
		int TopHeight = dm.widthPixels / 2;
		layoutParams = new LinearLayout.LayoutParams(width, TopHeight);
		layoutParams.gravity = Gravity.CENTER;

		mListView = (XListView) findViewById(R.id.lists);
		nodata_layout = (LinearLayout) findViewById(R.id.no_data);

		submitcomment = new SubmitComment();
		context = this;
		mImageLoader = ImageLoader.getImageLoader(context);
		mListView.setPullLoadEnable(true);
		// The header is inflated with no parent and added before any adapter is set, because older
		// ListView versions reject addHeaderView after setAdapter.
		top_lay = LayoutInflater.from(context).inflate(R.layout.people_page_top, null);
		mListView.addHeaderView(top_lay);
		mListView.setXListViewListener(this);
		// Image loading is paused while the user drags or flings and resumed when the list
		// settles. The settled scroll offsets are kept so a translation refresh can restore them.
		mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView absListView, int scrollState) {
				switch (scrollState) {
				case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
					mImageLoader.pause();
					break;
				case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
					mImageLoader.resume();
					scrolledX = mListView.getScrollX();
					scrolledY = mListView.getScrollY();
					break;
				case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
					mImageLoader.pause();
					break;
				}
			}
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				
			}
		});

		// Runs last, because it looks up views inside top_lay, which must already be inflated.
		initview();
	}

	/**
	 * Closes this page. When Common.COMEIN is set, it also brings ContactsActivity forward,
	 * reusing an existing instance in the task because of REORDER_TO_FRONT.
	 */
	void BACK(){

		finish();
		if(Common.COMEIN){
			Intent back = new Intent();
			back.setClass(context, ContactsActivity.class);
			back.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			context.startActivity(back);
		}
	
	
	}

	/**
	 * Wires the bottom bar, the title bar and the header buttons to onClick. It hides the bottom
	 * frame on one's own profile and starts the first news request.
	 */
	public void initview() {
		
		ImageView iv_chat= (ImageView)findViewById(R.id.layout_chat);
		iv_chat.setOnClickListener(this);
		ImageView iv_upgrade= (ImageView)findViewById(R.id.layout_upgrade);
		iv_upgrade.setOnClickListener(this);
		ImageView iv_gift= (ImageView)findViewById(R.id.layout_gift);
		iv_gift.setOnClickListener(this);
		

		ImageView left_btn = (ImageView) findViewById(R.id.left_btn);
		left_btn.setOnClickListener(this);

		right_btn = (ImageView) findViewById(R.id.right_btn);
		
		// The title bar's right button is hidden on every profile page.
		right_btn.setVisibility(View.GONE);
		ImageView iv_againt=(ImageView) findViewById(R.id.send_to_up);
		iv_againt.setVisibility(View.VISIBLE);
		iv_againt.setOnClickListener(this);

		people_name = (TextView) findViewById(R.id.title);
		people_name.setOnClickListener(this);
		people_bgurl = (ImageView) top_lay.findViewById(R.id.top_head);
		people_bgurl.setOnClickListener(this);
		iv_addfriend = (ImageView) top_lay.findViewById(R.id.iv_ismyfriends);
		iv_addfriend.setImageResource(R.drawable.other_myfriend_not);
		iv_addfriend.setOnClickListener(this);
		iv_click_zan=(ImageView) top_lay.findViewById(R.id.iv_click_zan);
		iv_click_zan.setOnClickListener(this);
		people_news = (ImageView) top_lay.findViewById(R.id.my_news_frag);
		people_photos = (ImageView) top_lay.findViewById(R.id.my_picture_frag);
		people_news.setOnClickListener(this);
		people_photos.setOnClickListener(this);
		info_frag =(ImageView) top_lay.findViewById(R.id.my_info_frag);

		info_frag.setOnClickListener(this);
		
		isVip_ImageView = (ImageView) top_lay.findViewById(R.id.isvip_imageview);
		tv_visitorcount=(TextView) top_lay.findViewById(R.id.tv_visitorcount);
		tv_age = (TextView) top_lay.findViewById(R.id.my_age);
		tv_gender= (TextView) top_lay.findViewById(R.id.my_gender);
		tv_height = (TextView) top_lay.findViewById(R.id.my_height);
		tv_weight = (TextView) top_lay.findViewById(R.id.my_weight);
		tv_country = (TextView) top_lay.findViewById(R.id.my_country);
		my_info_view =  top_lay.findViewById(R.id.ll_my_info);

		people_portrait = (RoundImageView) top_lay.findViewById(R.id.my_portrait);
		// Titles are cut to 12 characters plus "...". A 15-character name shows its first 12
		// characters followed by "...".
		people_name.setText(peoplename.length() > 12 ? peoplename.substring(0, 12) + "..." : peoplename);
		
		// The comparison ignores case. When the page belongs to the logged-in user, frameLayout1
		// is hidden.
		if (peoplename.equalsIgnoreCase(GagaApplication.getUserName())) {
			LinearLayout frameLayout1= (LinearLayout)findViewById(R.id.frameLayout1);
			right_btn.setVisibility(View.GONE);
			frameLayout1.setVisibility(View.GONE);
		}

		// News is the default tab.
		flag = 105;

		getNewsNetWork = new GetNewsNetWork(mHandler, context);
		// Page 1, five posts, flags 0, so items is cleared and the page index is reset to 2.
		getNewsNetWork.submitServer(1, 5, 0, peoplename);

		// The adapter reads items directly. Posts added by the network callback appear when the
		// callback calls notifyDataSetChanged.
		mAdapter = new NewsAdapter();

		mListView.setAdapter(mAdapter);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// headerurl stays null until the profile response arrives, so a tap before that passes a
		// null "headurl" to TalkActivity.
		case R.id.layout_chat:
			Intent talk = new Intent(context, TalkActivity.class);
			talk.putExtra("name", peoplename);
			talk.putExtra("headurl", headerurl);
			context.startActivity(talk);
			GagaDBHelper.getInstance().updateContacts(peoplename,"1");
			break;
		// Back to the news tab: mFlag 0 re-enables pull actions and the info panel is hidden.
		// mAdapter is always set in initview before any click, so the else branch runs: the cached
		// posts are re-attached and the empty-state view is refreshed without a new request.
		case R.id.my_news_frag:
			mFlag=0;
			my_info_view.setVisibility(View.GONE);
			flag = 105;
			info_frag.setImageResource(R.drawable.p_info_normal);
			people_news.setImageResource(R.drawable.p_home_press);
			people_photos.setImageResource(R.drawable.p_picture_normal);
			if (mAdapter == null) {
				Util.ShowLoadWaiting(PeoplePageActivity.this);
				mListView.setAdapter(mAdapter);
				getNewsNetWork.submitServer(1, 5, 0, peoplename);
			} else {
				mListView.setAdapter(mAdapter);
				mAdapter.notifyDataSetChanged();
				nonewsdata(items);
			}
			break;
		// Photo tab. Its first visit creates the adapter over photoList and requests page 1 of
		// nine photos with flag 0. Later visits re-show the cached rows and recheck the empty
		// state from photosave.
		case R.id.my_picture_frag:
			mFlag=0;
			my_info_view.setVisibility(View.GONE);
			info_frag.setImageResource(R.drawable.p_info_normal);
			people_news.setImageResource(R.drawable.p_home_normal);
			people_photos.setImageResource(R.drawable.p_picture_press);
			flag = 104;
			if (photoAdapter == null) {

				photoAdapter = new PhotoAdapter(PeoplePageActivity.this, photoList);

				Util.ShowWaiting(PeoplePageActivity.this);
				photoNetWork = new PhotoNetWork(context, mHandler);
				mListView.setAdapter(photoAdapter);
				photoNetWork.submitServer(1, peoplename, 9, 0);
			} else {
				mListView.setAdapter(photoAdapter);
				photoAdapter.notifyDataSetChanged();
				nophotodata(photosave);
			}
			break;
		// Info tab: with mFlag 1, refresh and load-more only stop their indicators. The adapter is
		// detached so only the header shows, and setListData fills the fields only when all five
		// profile values arrived.
		case R.id.my_info_frag:
			mFlag=1;
			mListView.setAdapter(null);
			info_frag.setImageResource(R.drawable.p_info_press);
			people_news.setImageResource(R.drawable.p_home_normal);
			people_photos.setImageResource(R.drawable.p_picture_normal);
			my_info_view.setVisibility(View.VISIBLE);
			setListData();
			if(nodata_layout.isShown()){
				nodata_layout.setVisibility(View.GONE);
			}
			break;
		case R.id.layout_upgrade:
			Intent intent=new Intent(context,UpgradeActivity.class);
			intent.putExtra("peoplename", peoplename);
			intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			startActivity(intent);//升级
			break;
		case R.id.layout_gift:
			Intent gift=new Intent(context,ShopGiftActivity.class);
			gift.putExtra("peoplename", peoplename);
			gift.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			startActivity(gift);//礼物
			break;
		// friendflag 1 means the two are friends now, so the request uses "DELETE"; otherwise it
		// uses "PUT". CallBack below sets friendflag from the outcome.
		case R.id.iv_ismyfriends:
			AddFriendNetWork friendNetWork;
			if(friendflag==1){
				friendNetWork=new AddFriendNetWork(context, mHandler,true);
				friendNetWork.addFriend(iv_addfriend, peoplename, "DELETE");
			}else{
				friendNetWork=new AddFriendNetWork(context, mHandler,true);
				friendNetWork.addFriend(iv_addfriend, peoplename, "PUT");
			}
			break;
		// isPraise and the icon flip at once, before the request. "1" is sent when praising and
		// "0" when withdrawing. PriseNetWork.getResult only informs FindFragment and never changes
		// the icon.
		case R.id.iv_click_zan:
			if(isPraise){
				isPraise=false;
				iv_click_zan.setImageResource(R.drawable.other_click_zan_white);
				PriseNetWork netWork=new PriseNetWork(mHandler, "0");
				netWork.submitPriseServer();
			}else{
				isPraise=true;
				iv_click_zan.setImageResource(R.drawable.other_click_zan_press);
				PriseNetWork netWork=new PriseNetWork(mHandler, "1");
				netWork.submitPriseServer();
			}
			break;
		case R.id.left_btn:

			BACK();
			break;
		// Opens the report screen for this member.
		case R.id.send_to_up:
			Intent intentA = new Intent(this,AgainstActivity.class);
			intentA.putExtra("peoplename", peoplename);
			startActivity(intentA);
			break;
		default:
			break;
		}
	}

	/**
	 * On a list tab, reloads page 1 of whichever tab flag names. onLoad stops the indicators right
	 * after sending, so they do not wait for the reply. The info tab has nothing to reload.
	 */
	@Override
	public void onRefresh() {
		if(mFlag==0){
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					if (flag == 104) {
						photoNetWork.submitServer(1, peoplename, 9, 0);
					} else if (flag == 105) {
						getNewsNetWork.submitServer(1, 5, 0, peoplename);
					}
					onLoad();
				}
			});
		}else{
			onStopLoad();
		}
		
	}

	/**
	 * Asks for the stored next page with flags 1, so results are appended: after the first load
	 * the news request is for page 2, the next for page 3.
	 */
	@Override
	public void onLoadMore() {
		if(mFlag==0){
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					if (flag == 104) {
						photoNetWork.submitServer(currentPhotoPageIndex, peoplename, 9, 1);
					} else if (flag == 105) {
						getNewsNetWork.submitServer(currentPageIndex, 5, 1, peoplename);
					}
					onLoad();
				}
			});
		}else{
			onStopLoad();
		}
		
	}

	/**
	 * Binds each post in items to a list_news_item row: the portrait, the liker grid, the content
	 * and image, the time, and a reply section rebuilt on every bind.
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
			final NewsObj obj = (NewsObj) items.get(position);
			ViewHolder holder = null;
			// A recycled row still shows the last post, so its images, visibility and added reply
			// rows are reset before binding. This matters because reply rows are only ever added
			// below.
			if (v != null) {
				holder = (ViewHolder) v.getTag();
				holder.portrait.setImageResource(R.drawable.default_portrait);
				holder.content.setVisibility(View.VISIBLE);
				holder.imagecontent.setVisibility(View.VISIBLE);
				holder.imagecontent.setImageResource(R.drawable.test);
				holder.reply_layout.removeAllViews();
				holder.zan_content_layout.setVisibility(View.VISIBLE);
				holder.trans_textview.setVisibility(View.VISIBLE);

			} else {
				v = LayoutInflater.from(PeoplePageActivity.this).inflate(R.layout.list_news_item, null);
				holder = new ViewHolder();
				holder.textName = (TextView) v.findViewById(R.id.name);
				holder.portrait = (ImageView) v.findViewById(R.id.portrait);
				holder.zan_content_layout=(RelativeLayout) v.findViewById(R.id.zan_content_layout);
				holder.zanname_layout=(GridView) v.findViewById(R.id.zanname_layout);
				holder.image_content_line=(ImageView) v.findViewById(R.id.image_content_line);
				holder.zan_image=(ImageView) v.findViewById(R.id.zan_image);
				holder.trans_textview=(ImageView) v.findViewById(R.id.trans_textview);
				holder.trans_content_textview=(TextView) v.findViewById(R.id.tv_translate_content);
				holder.textClock = (TextView) v.findViewById(R.id.clock_text);
				holder.reply_image=(ImageView) v.findViewById(R.id.reply_image);
				holder.reply_layout = (LinearLayout) v.findViewById(R.id.reply_layout);
				holder.imagecontent = (ImageView) v.findViewById(R.id.imagecontent);
				holder.content = (TextView) v.findViewById(R.id.content);
				holder.zanCount=(TextView)v.findViewById(R.id.zanCount);
				v.setTag(holder);
			}
			// Asks for the middle-sized portrait: ".../u_big.jpg" and ".../u_small.jpg" both
			// become ".../u_middle.jpg".
			String headurl = obj.getPortraitUrl();
			if (headurl.contains("_big")) {
				headurl = headurl.replace("_big", "_middle");
			} else if (headurl.contains("_small")) {
				headurl = headurl.replace("_small", "_middle");
			}
			if(StringUtil.isNotBlank(headurl)){
				mImageLoader.loaderImage(holder.portrait, headurl);
			}

			holder.textName.setText(obj.getPortraitName());
			// Columns come from Util.getNumCount. The count text shows only when likers overflow
			// one row: with 6 columns and 8 likers it reads 8 followed by the zan_text string, and
			// with 4 likers it is empty.
			if (StringUtil.isNotBlank(obj.getZanUser())) {
				holder.zan_content_layout.setVisibility(View.VISIBLE);
				holder.zanname_layout.setNumColumns(Util.getNumCount(PeoplePageActivity.this));
				// The shared adapter field is replaced on every bind and every like toggle. Each
				// row keeps the adapter it was given.
				adapter=new ZanGridViewAdapter(PeoplePageActivity.this,obj.getZanUserList(),Util.getNumCount(PeoplePageActivity.this),mImageLoader);
				holder.zanname_layout.setAdapter(adapter);
				if(adapter.getCount()>Util.getNumCount(PeoplePageActivity.this)){
					holder.zanCount.setText(adapter.getCount()+getResources().getString(R.string.zan_text));
				}else{
					holder.zanCount.setText("");
				}
				holder.zanname_layout.setOnItemClickListener(new OnItemClickListener() {

					// The liker opens MyNewsActivity only when they are both the logged-in user
					// and this page's owner; anyone else opens a fresh profile page with
					// CLEAR_TOP.
					@Override
					public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
						User user = obj.getZanUserList().get(arg2);
						if(user.getUserName().equals(GagaApplication.getUserName())&&user.getUserName().equals(peoplename)){
							Intent	people = new Intent(PeoplePageActivity.this, MyNewsActivity.class);
							people.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							people.putExtra("name", user.getUserName()); 
							startActivity(people);
						}else{
							Intent people = new Intent(PeoplePageActivity.this, PeoplePageActivity.class);
							people.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							people.putExtra("name", user.getUserName()); 
							startActivity(people);
						}
						
					}
				});
			} else {
				holder.zan_content_layout.setVisibility(View.GONE);
			}
			// JSONObject.getString turns a JSON null into the text "null", so that text counts as
			// no translation too.
			if (StringUtil.isEmpty(obj.getTransContent())||"null".equals(obj.getTransContent())) {
				holder.trans_content_textview.setVisibility(View.GONE);
			} else {
				holder.trans_content_textview.setVisibility(View.VISIBLE);
				holder.trans_content_textview.setText(obj.getTransContent());
			}
			ArrayList<HashMap<String, String>> reply = obj.getReply();
			// The divider between the likers and the replies shows only when both are present.
			if (reply.size() > 0&&StringUtil.isNotBlank(obj.getZanUser())) {
				holder.image_content_line.setVisibility(View.VISIBLE);
			} else {
				holder.image_content_line.setVisibility(View.GONE);
			}
			// Posts with newtype "3" also lose the translate and reply buttons further down.
			if(StringUtil.equals("3", obj.getNewtype())){
				holder.zan_image.setVisibility(View.INVISIBLE);
			}else{
				holder.zan_image.setVisibility(View.VISIBLE);
			}
		// Wrapping both sides in commas makes the match whole-name only. For zanName "ann,bob",
		// ",ann,bob," contains ",bob," but not ",bo,".
		if(("," + obj.getZanName() + ",").contains("," + GagaApplication.getUserName() + ",")){
			holder.zan_image.setSelected(true);
		}else{
			holder.zan_image.setSelected(false);
		}
		final ViewHolder holder1=holder;
		// Toggles the current user's like. The view and the post's liker list change at once and
		// the request follows; SubmitZan and CancleZan ignore their results. With no network, only
		// an alert is shown.
		holder.zan_image.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				if(Util.isNetworkAvailable(PeoplePageActivity.this)){

					if(holder1.zan_image.isSelected()){
						holder1.zan_image.setSelected(false);
						CancleZan cancleZan=new CancleZan();
						cancleZan.submit(obj.getNewsId());
						// A user who liked earlier sits at index 0 after a local like, so that
						// slot is checked first. Otherwise the list is scanned against
						// GagaApplication.getUser_2()'s name.
						if(GagaApplication.getUserName().equals(obj.zanUser.get(0).getUserName())){
							obj.removeZanUser(0,obj.zanUser.get(0));
						}else{
							for(int i=0;i<obj.zanUser.size();i++){
								User user=obj.zanUser.get(i);
								if(user.getUserName().equals(GagaApplication.getUser_2().getUserName())){
									obj.removeZanUser(obj.zanUser.get(i));
								}
								
							}
						}
						if (StringUtil.isNotBlank(obj.getZanUser())) {
							holder1.zan_content_layout.setVisibility(View.VISIBLE);
							holder1.zanname_layout.setNumColumns(Util.getNumCount(PeoplePageActivity.this));
							adapter=new ZanGridViewAdapter(PeoplePageActivity.this,obj.getZanUserList(),Util.getNumCount(PeoplePageActivity.this),mImageLoader);
							holder1.zanname_layout.setAdapter(adapter);
							if(adapter.getCount()>Util.getNumCount(PeoplePageActivity.this)){
								holder1.zanCount.setText(adapter.getCount()+getResources().getString(R.string.zan_text));
							}else{
								holder1.zanCount.setText("");
							}
						} else {
							holder1.zan_content_layout.setVisibility(View.GONE);
						}
					}else{
						// The new liker is inserted at index 0 with the user's name and header
						// image, then the grid and count are rebuilt as in the bind code above.
						holder1.zan_image.setSelected(true);
						holder1.zan_image.startAnimation(AnimationUtils.loadAnimation(PeoplePageActivity.this, R.animator.heart_anim_click));
						SubmitZan	submitzan = new SubmitZan();
						submitzan.submit(obj.getNewsId());
						User user = new User();
						user.setUserName(GagaApplication.getUserName());
						user.setHeaderUrl(GagaApplication.getUser_2().getHeaderUrl());
						items.get(position).setZanUser(0, user);
						holder1.zan_content_layout.setVisibility(View.VISIBLE);
						holder1.zanname_layout.setNumColumns(Util.getNumCount(PeoplePageActivity.this));
						adapter=new ZanGridViewAdapter(PeoplePageActivity.this,obj.getZanUserList(),Util.getNumCount(PeoplePageActivity.this),mImageLoader);
						holder1.zanname_layout.setAdapter(adapter);
						if(adapter.getCount()>Util.getNumCount(PeoplePageActivity.this)){
							holder1.zanCount.setText(adapter.getCount()+getResources().getString(R.string.zan_text));
						}else{
							holder1.zanCount.setText("");
						}
					}
					// Rebinds every visible row, which also rebuilds each row's reply section from
					// the data.
					mAdapter.notifyDataSetChanged();
				}else{
					Util.ShowAlert(PeoplePageActivity.this, getString(R.string.check_notwork),50);
				}
			}
		});
			if(StringUtil.equals("3", obj.getNewtype())){
				holder.trans_textview.setVisibility(View.GONE);
			}else{
				holder.trans_textview.setVisibility(View.VISIBLE);
			}
			// Blank content, the text "null" and "-1" all count as no text; the translate button
			// hides with it.
			if (StringUtil.isBlank(obj.getNewsContent()) || StringUtil.equals("null", obj.getNewsContent()) || obj.getNewsContent().equals("-1")) {
				holder.content.setVisibility(View.GONE);
				holder.trans_textview.setVisibility(View.GONE);
			} else {
				holder.content.setText(Util.getMessage(PeoplePageActivity.this, obj.getNewsContent()));
				//复制粘贴的监听
				CopyPopWindowUtil.newInstance(context, holder.content, obj.getNewsContent());
			}
			if (StringUtil.equals("null", obj.getNewsUrl()) || StringUtil.isBlank(obj.getNewsUrl())) {
				holder.imagecontent.setVisibility(View.GONE);
			} else {
				// For newtype "3" the URL is read as a local file path and decoded on this thread
				// at inSampleSize 2, which halves the width and height and keeps a quarter of the
				// pixels. Other posts load through ImageLoader.
				if(StringUtil.equals("3", obj.getNewtype()))
				{
					BitmapFactory.Options options = new BitmapFactory.Options();
					options.inSampleSize = 2;
					Bitmap bm = BitmapFactory.decodeFile(obj.getNewsUrl(), options);
					holder.imagecontent.setImageBitmap(bm);
				}else{

					mImageLoader.loaderImage(holder.imagecontent, obj.getNewsUrl());
				}
				
			}
			holder.imagecontent.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View arg0) {
					Intent loadpic = new Intent(PeoplePageActivity.this, LoadPicActivity.class);
					loadpic.putExtra("imgurl", obj.getNewsUrl());
					startActivity(loadpic);
				}
			});
			
			
		// Shows the formatted time when TimeUtils returns something other than "null", and falls
		// back to Util.getRuleDate of the update time otherwise. An empty UtcTime leaves the
		// recycled text as it was.
		if(!StringUtil.isEmpty(obj.getUtcTime())){
			if(!"null".equals(TimeUtils.getInstance(PeoplePageActivity.this).Timeformat(obj.getUtcTime().trim().toString(),obj.getUpdateTime().trim().toString()))){
				holder.textClock.setText(TimeUtils.getInstance(PeoplePageActivity.this).Timeformat(obj.getUtcTime().trim().toString(),obj.getUpdateTime().trim().toString()));
			}else{
				holder.textClock.setText(Util.getRuleDate(obj.getUpdateTime()));
			}
		}

				// Sends the post text for translation with TableName and Filename both set to the
				// post's type. On success the TranslationList string becomes the post's
				// TransContent, the list rebinds and the saved scroll offset is restored.
				holder.trans_textview.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View arg0) {

						if (StringUtil.isBlank(obj.getNewsContent())) {
							Util.ShowAlert(PeoplePageActivity.this, R.string.withoutcontent);
						} else {
							Map<String, String> trans = new HashMap<String, String>();
							trans.put("ItemId", obj.getId());
							trans.put("Content", obj.getNewsContent());
							trans.put("TableName", obj.getType());
							trans.put("Filename", obj.getType());
							trans.put("TargetMember", GagaApplication.getUserName());

							LanguageChooseDialog dialog = new LanguageChooseDialog(PeoplePageActivity.this, trans, R.style.myDialog);
							dialog.setCallBack(new LanguageChooseDialog.TranslateCallBack() {
								@Override
								public void onSuccess(int resultCode, String result) {
									try {
										JSONObject json = new JSONObject(result);

										String translateResult = json.getString("TranslationList");
										((NewsObj) (items.get(position))).setTransContent(translateResult);
										mAdapter.notifyDataSetChanged();
										mListView.scrollTo(scrolledX, scrolledY);
									} catch (JSONException e) {
										Util.ShowAlert(PeoplePageActivity.this, R.string.operation_faile);
										e.printStackTrace();
									}

								}
							});
							dialog.show();
							dialog.ShowPopWindow();
						}
					}
				});
			
			if(StringUtil.equals("3", obj.getNewtype())){
				holder.reply_image.setVisibility(View.INVISIBLE);
			}else{
				holder.reply_image.setVisibility(View.VISIBLE);
			}
		// Empty name and pid make addReply start a top-level comment on the post.
		holder.reply_image.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				addReply(position, "", "");
			}
		});

			// 评论详细内容布局
			for (final HashMap<String, String> ele : reply) {
				// translateLayout is only filled and added when this reply has a translation; both
				// checks below use the same condition.
				final LinearLayout translateLayout = new LinearLayout(PeoplePageActivity.this);
				final LinearLayout linearLayout = new LinearLayout(PeoplePageActivity.this);
				linearLayout.setOrientation(LinearLayout.HORIZONTAL);
				linearLayout.setLayoutParams(text_params);
				linearLayout.setGravity(Gravity.CENTER_VERTICAL);
				linearLayout.setPadding(0, 12, 0, 0);

				// 评论人的姓名
				TextView tv = new TextView(PeoplePageActivity.this);

				// The commenter's name is cut to 12 characters plus "..." and becomes a blue,
				// underline-free clickable span.
				String text = null;
				if(ele.get("MyName").length()>12){
					text = ele.get("MyName").substring(0, 12) +"...";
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
						
						// A click on one's own name opens MyNewsActivity and a click on anyone
						// else opens their profile. The page owner's name does nothing because
						// this page already shows them.
						if(ele.get("MyName").equals(GagaApplication.getUserName())) {
							Intent people = new Intent(PeoplePageActivity.this, MyNewsActivity.class);
							people.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							people.putExtra("name", ele.get("MyName"));
							startActivity(people);
						}else if(!ele.get("MyName").equals(peoplename)){
							Intent	people = new Intent(PeoplePageActivity.this, PeoplePageActivity.class);
							people.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							people.putExtra("name", ele.get("MyName"));
							startActivity(people);
						}
					}
				}, 0, spanstr.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

				tv.setTextColor(getResources().getColor(R.color.news_text_color));
				tv.setText(spanstr);

				// Builds the "@name:" prefix. Label "2" replies find the parent by matching Pid to
				// another reply's Id: a Pid of "17" matching a reply with Id "17" by bob gives a
				// blue "@bob:". Locally added comments carry "atname" instead, and other replies
				// get a plain blue colon.
				String atname = "";
				if (ele.get("Label") != null && ele.get("Label").equals("2")) {
					String pid = ele.get("Pid");
					String at_name = "";
					for (int i = 0; i < reply.size(); i++) {
						if (reply.get(i).get("Id") != null && pid != null && reply.get(i).get("Id").equals(pid)) {
							at_name = reply.get(i).get("MyName");
							break;
						}
					}
					atname = "@" + "<font color='#3769c0'>"+(at_name.length()>12?at_name.substring(0, 12)+"...":at_name)+":</font>";
				} else if(ele.get("atname") != null && !ele.get("atname").equals("")){
					atname = "@" + "<font color='#3769c0'>"+(ele.get("atname").length() > 12 ? ele.get("atname").substring(0, 12) +"...":ele.get("atname"))+"</font>"+":";
				}else{
					atname="<font color='#3769c0'>:</font>";
				}

				tv.append(Html.fromHtml(atname));

				// The clickable span covers the whole content. A click replies to this comment,
				// passing its author and Id as atname and pid.
				SpannableString str = Util.getMessage(PeoplePageActivity.this, ele.get("Content"));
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
						addReply(position, ele.get("MyName"), ele.get("Id"));
					}
				}, 0, span.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				tv.append(span);
				// Without LinkMovementMethod the ClickableSpan clicks would never fire.
				tv.setMovementMethod(LinkMovementMethod.getInstance());
				tv.setTextColor(getResources().getColor(R.color.news_text_color));
				tv.setTextSize(13);
				//for translation
				tv.setOnLongClickListener(new OnLongClickListener() {

					@Override
					public boolean onLongClick(View arg0) {
						// Locally added comments have no "Id", so the post's id is used as ItemId.
						// The result is stored in this reply map under TransContent, which the
						// next bind shows as a row under the comment.
						Map<String, String> trans_comment = new HashMap<String, String>();
						if(ele.get("Id")==null){
							trans_comment.put("ItemId", obj.getId());
						}else{
							trans_comment.put("ItemId",ele.get("Id"));
						}

						trans_comment.put("Content", ele.get("Content"));
						trans_comment.put("TableName", "MoodComment");
						trans_comment.put("Filename", "comment");
						trans_comment.put("TargetMember", GagaApplication.getUserName());

						LanguageChooseDialog dialog = new LanguageChooseDialog(PeoplePageActivity.this, trans_comment, R.style.myDialog);
						dialog.setCallBack(new LanguageChooseDialog.TranslateCallBack() {
							@Override
							public void onSuccess(int resultCode, String result) {

								try {
									JSONObject json = new JSONObject(result);

									String translateResult = json.getString("TranslationList");
									ele.put("TransContent", translateResult);
									mAdapter.notifyDataSetChanged();
									mListView.scrollTo(scrolledX, scrolledY);
								} catch (JSONException e) {
									Util.ShowAlert(PeoplePageActivity.this, R.string.operation_faile);
									e.printStackTrace();
								}

							}
						});
						dialog.show();
						dialog.ShowPopWindow();
						return true;
					}

				});

				linearLayout.addView(tv, text_params);
				//				for translation
				if (!StringUtil.isEmpty(ele.get("TransContent"))&&!"null".equals(ele.get("TransContent"))) {

					translateLayout.setOrientation(LinearLayout.HORIZONTAL);
					translateLayout.setLayoutParams(text_params);
					translateLayout.setGravity(Gravity.CENTER_VERTICAL);
					translateLayout.setPadding(0, 0, 0, getResources().getDimensionPixelSize(R.dimen.news_btn_padding_top_bottom));
					
					final TextView translate_textview = new TextView(PeoplePageActivity.this);
					translate_textview.setText(ele.get("TransContent"));
					translate_textview.setTextColor(getResources().getColor(R.color.black));
					translate_textview.setBackgroundResource(R.drawable.news_reply_translate_bg);
					translate_textview.setTextSize(14);
					translate_textview.setGravity(Gravity.LEFT|Gravity.CENTER_VERTICAL);
					translateLayout.addView(translate_textview, trans_content_params);
				}
				// Each comment row is followed directly by its translation row, so a translation
				// always sits under its own comment.
				holder.reply_layout.addView(linearLayout, reply_params);

				if (!(StringUtil.isEmpty(ele.get("TransContent")))&&!"null".equals(ele.get("TransContent"))) {
					holder.reply_layout.addView(translateLayout, reply_params);
				}

			}
			// Content made only of bracket tokens gets no translate button. "[a][b]" splits on "]"
			// into "[a" and "[b", both starting with "[", so the button hides. "[a]hi[b]" gives
			// "[a" and "hi[b", so it stays visible.
			String strcontent = obj.getNewsContent();
			if(strcontent.startsWith("[") && strcontent.endsWith("]"))
			{
				String[] strs = strcontent.split("]");
				for(int j = 0; j<strs.length; j++)
				{
					if(!strs[j].startsWith("["))
					{
						holder.trans_textview.setVisibility(View.VISIBLE);
						break;
					}
					else
					{
						holder.trans_textview.setVisibility(View.GONE);
					}
				}
				
			}
			return v;
		}
	}

	/**
	 * These LayoutParams instances are shared by every reply row and translation row built in
	 * getView.
	 */
	private LinearLayout.LayoutParams reply_params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
	private LinearLayout.LayoutParams trans_params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
	private LinearLayout.LayoutParams trans_content_params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
	private LinearLayout.LayoutParams text_params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);

	/**
	 * Caches a news row's child views in the row's tag, so recycled rows skip findViewById.
	 */
	private static class ViewHolder {
		TextView textName;
		TextView content;
		TextView textClock;
		ImageView portrait;
		ImageView imagecontent;
		RelativeLayout zan_content_layout;
		GridView zanname_layout;
		TextView  zanCount;
		LinearLayout reply_layout;
		ImageView zan_image;
		ImageView trans_textview;
		ImageView reply_image;
		TextView trans_content_textview;
		ImageView image_content_line;
	}

	/**
	 * Being static, this list is shared by every PeoplePageActivity instance. A first-page photo
	 * request from any of them clears it; later pages append.
	 */
	public static ArrayList<PhotoObject> photosave = new ArrayList<PhotoObject>();

	/**
	 * Keeps the target post and reply context in fields for onActivityResult. A pid of "" is
	 * passed through as "" and a null pid is left out of the Intent.
	 */
	private void addReply(int position, String name, String pid) {
		index = position;
		this.pid = pid;
		this.atname = name;
		Intent intent = new Intent(PeoplePageActivity.this, InputActivity.class);
		intent.putExtra("Type", "");
		if (pid!=null&&pid.equals("")) {
			intent.putExtra("Pid", "");
		} else {
			if(pid!=null)
			intent.putExtra("Pid", pid);
		}
		intent.putExtra("InfoId",  "");
		startActivityForResult(intent, 0);
	}

	private int index;
	private String pid = "", atname = "";
	/**
	 * -1 is Activity.RESULT_OK. A non-blank comment is added to the post's replies right away,
	 * with no Id or Label, and POSTed. The list only redraws when SubmitComment reports success.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (-1 == resultCode) {
			String comment = data.getStringExtra("comment");
			if(StringUtil.isBlank(comment)){
				return ;
			}
			HashMap<String, String> ele = new HashMap<String, String>();
			ele.put("MyName", GagaApplication.getUserName());
			ele.put("atname", atname);
			ele.put("Content", comment);
			ele.put("Pid", pid);
			items.get(index).getReply().add(ele);
			JSONObject obj = new JSONObject();
			try {

				// Maps the post type to the server code, ignoring case: mood 0, dailyrecord 1,
				// share 2, photo 3, photoalbum 4, anything else "". Albums use the post's Id as
				// InfoId and the rest use NewId, so "Share" sends Type "2" with the NewId.
				String type = items.get(index).getType();
				String temp = "";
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
				obj.put("Type", temp);
				obj.put("Pid", pid);
				obj.put("InfoId", temp.equals("4") ? items.get(index).getId() : items.get(index).getNewsId());
				obj.put("Content", comment);
			} catch (JSONException e) {
				L.e(TAG, e);
			}
			submitcomment.submit(obj);
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Stops both pull indicators; it is called after sending requests and again when news or photo
	 * replies arrive.
	 */
	private void onLoad() {
		mListView.stopRefresh();
		mListView.stopLoadMore();
	}

	/**
	 * With no posts, pull-up loading is turned off and the no-news message shows. Any post turns
	 * loading back on.
	 */
	public void nonewsdata(ArrayList<NewsObj> items) {
		if (items.size() > 0) {

			nodata_layout.setVisibility(View.GONE);
			mListView.setPullLoadEnable(true);
		} else {
			mListView.setPullLoadEnable(false);
			nodata_layout.setVisibility(View.VISIBLE);
			TextView nodata = (TextView) nodata_layout.findViewById(R.id.nodata_text);
			nodata.setText(getString(R.string.nodata_news));
		}
	}
	
	/**
	 * Unlike nonewsdata, this never changes pull-up loading.
	 */
	public void nophotodata(ArrayList<PhotoObject> photosList) {

		if (photosList.size() > 0) {

			nodata_layout.setVisibility(View.GONE);
		} else {
			nodata_layout.setVisibility(View.VISIBLE);
			TextView nodata = (TextView) nodata_layout.findViewById(R.id.nodata_text);
			nodata.setText(getString(R.string.nodata_photos));
			
		}
	}

	/**
	 * Fetches one page of a member's posts. flags 0 replaces items and flags 1 appends; it is
	 * stored for the callback.
	 */
	private class GetNewsNetWork implements INetWork {
		private Handler mHandler;
		private Context mContext;
		private int flags;

		public GetNewsNetWork(Handler mHandler, Context mContext2) {
			super();
			this.mHandler = mHandler;
			this.mContext = mContext2;
		}

		/**
		 * Pull-to-refresh stays off until getResult turns it back on, so only one refresh runs at
		 * a time. The URL takes the form /message/{ZK}/{user}/{page}/{size}/1.
		 */
		public void submitServer(int pageindex, int pagesize, int flags, String userName) {
			this.flags = flags;
			if (flags == 0) {
				items.clear();
				mListView.setPullRefreshEnable(false);
				currentPageIndex = 2;
			} else {
				currentPageIndex++;
			}
			String url = Common.GAGAURL + "/message/" + GagaApplication.getZK() + "/" + userName + "/" + pageindex + "/" + pagesize + "/1";
			NetWork connection = new NetWork(mContext, mHandler, this);
			connection.startConnection(null, url, "GET");
		}

		@Override
		public void getResult(int resultCode, String result) {
			// Only result code 1 is parsed. The loading dialog is closed only here, while the
			// indicators stop and refresh is re-enabled for any result.
			if (1 == resultCode) {
				try {
					String json = result;
					JSONObject jsonObject = new JSONObject(json);
					JSONArray jsonArray = jsonObject.getJSONArray("List");
					for (int i = 0; i < jsonArray.length(); i++) {
						JSONObject object = jsonArray.getJSONObject(i);
						NewsObj newsObj = new NewsObj();
						newsObj.setId(object.getString("Id"));
						newsObj.setNewsId(object.getString("NewId"));
						newsObj.setType(object.getString("Type"));
						// UtcTime comes from the top level of the response, so every post on a
						// page shares it.
						newsObj.setUtcTime(Util.getLocalDataTime(jsonObject.getString("UtcTime")));
						newsObj.setPortraitName(object.getString("Name"));

						newsObj.setPortraitUrl(object.getString("HeadUrl"));
						newsObj.setNewsContent(object.getString("Description"));
						newsObj.setTransContent(object.getString("TransContent"));
						// Checks whether a post's PraiseList is an array by splitting the whole
						// response text on the word "PraiseList": piece i+1 follows the i-th
						// occurrence. Text like "PraiseList":[{... yields a piece starting ":[{,
						// and its first four characters contain "[".
						String[] praiseLists = jsonObject.toString().split("PraiseList");
						String test = praiseLists[i + 1].substring(0, 4);

						ArrayList<User> zanUser = new ArrayList<User>();
						if (test.contains("[")) {

							JSONArray zanArray = object.getJSONArray("PraiseList");
							if (zanArray.length() > 0) {
								for (int j = 0; j < zanArray.length(); j++) {
									User user = new User();
									JSONObject userjson = (JSONObject) zanArray.get(j);
									user.setHeaderUrl(userjson.getString("HeadUrl"));
									user.setUserName(userjson.getString("Name"));
									zanUser.add(j, user);
								}
							}
						}
						newsObj.setZanUser(zanUser);
						newsObj.setNewsUrl(object.getString("ImgUrl"));
						newsObj.setUpdateTime(Util.getLocalDataTime(object.getString("DateTime")));
						ArrayList<HashMap<String, String>> reply = new ArrayList<HashMap<String, String>>();
						// Each comment is flattened into a string map; getView, addReply and
						// onActivityResult read the same keys.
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
					nonewsdata(items);
					mAdapter.notifyDataSetChanged();
				} catch (JSONException e) {
					L.e(TAG, e);
				}
				Util.CloseWaiting();
			}
			onLoad();
			mListView.setPullRefreshEnable(true);
		}
	}

	/**
	 * Rows of up to three photos built from photosave by extractPhotoData; PhotoAdapter shows
	 * these rows.
	 */
	private ArrayList<PhotoItem> photoList = new ArrayList<PhotoItem>();

	/**
	 * Fetches pages of a member's photos into photosave and regroups them into rows.
	 */
	private class PhotoNetWork implements INetWork {
		private Handler mHandler;

		private Context mContext;

		public PhotoNetWork(Context context, Handler handler) {
			super();
			mContext = context;
			this.mHandler = handler;
		}

		/**
		 * flag 0 clears photosave and resets the next page to 2; any other value appends and bumps
		 * the page. The URL takes the form /Photo/{ZK}/{user}/{page}/{size}.
		 */
		public void submitServer(int pageIndex, String user, int pageSize, int flag) {
			if (flag == 0) {
				photosave.clear();
				currentPhotoPageIndex = 2;
				mListView.setPullRefreshEnable(false);
			} else {
				currentPhotoPageIndex++;
			}

			String url = Common.GAGAURL + "/Photo/" + GagaApplication.getZK() + "/" + user + "/" + pageIndex + "/" + pageSize;
			NetWork connection = new NetWork(mContext, mHandler, this);
			connection.startConnection(null, url, "GET");
		}

		@Override
		public void getResult(int resultCode, String result) {
			if (1 == resultCode) {
				try {
					// "List" is read as a string and turned into string maps by JsonUtil. Each
					// photo is appended to photosave, then all rows are rebuilt from the full
					// list.
					JSONObject jsonObject = new JSONObject(result);
					String list = jsonObject.getString("List");
					List<HashMap<String, String>> mList = JsonUtil.getArrayList(list);
					photoList.clear();
					for (HashMap<String, String> ele : mList) {
						PhotoObject photoObj = new PhotoObject();
						photoObj.setId(ele.get("Id"));
						photoObj.setDisplayUrl(ele.get("DisplayUrl"));
						photoObj.setPreviewUrl(ele.get("PreviewUrl"));
						photosave.add(photoObj);
					}
					extractPhotoData(photosave);
					nophotodata(photosave);
					onLoad();
				} catch (JSONException e) {
					L.e("PhotoNetWork", e);
				}
			}
			Util.CloseWaiting();
			mListView.setPullRefreshEnable(true);
		}

	}

	/**
	 * Groups photos three to a row by rounding the row count up: 7 photos give 3 rows holding 0–2,
	 * 3–5 and 6 alone. photoAdapter must already exist, and onClick creates it before the first
	 * photo request.
	 */
	private void extractPhotoData(List<PhotoObject> list) {
		photoList.clear();
		int count = 0;
		if (list.size() % 3 == 0) {
			count = list.size() / 3;
		} else {
			count = list.size() / 3 + 1;
		}
		for (int i = 0; i < count; i++) {
			PhotoItem item = new PhotoItem();
			if (i * 3 + 0 < list.size()) {
				item.setPhoto1(list.get(i * 3 + 0));
			}
			if (i * 3 + 1 < list.size()) {
				item.setPhoto2(list.get(i * 3 + 1));
			}
			if (i * 3 + 2 < list.size()) {
				item.setPhoto3(list.get(i * 3 + 2));
			}
			photoList.add(item);
		}
		photoAdapter.notifyDataSetChanged();
	}

	/**
	 * POSTs a new comment. On success the redraw shows the reply that onActivityResult already
	 * added; on failure only an alert is shown.
	 */
	private class SubmitComment implements INetWork {

		public void submit(JSONObject obj) {
			String url = Common.GAGAURL + "/comment/" + GagaApplication.getZK();
			NetWork net = new NetWork(PeoplePageActivity.this, mHandler, this);
			net.startConnection(obj, url, "POST");
		}

		@Override
		public void getResult(int resultCode, String result) {

			if (1 == resultCode) {
				mAdapter.notifyDataSetChanged();
			} else {
				Util.ShowAlert(PeoplePageActivity.this, R.string.commentfail);
			}
		}

	}

	/**
	 * POSTs a like as {"somethingid": newsId} to /praise/{ZK}; the reply is ignored.
	 */
	private class SubmitZan implements INetWork {

		public void submit(String somethingid) {
			String url = Common.GAGAURL + "/praise/" + GagaApplication.getZK();
			NetWork net = new NetWork(PeoplePageActivity.this, mHandler, this);
			JSONObject obj = new JSONObject();
			try {
				obj.put("somethingid", somethingid);
			} catch (JSONException e) {
				L.e("SubmitZan", e);
			}
			net.startConnection(obj, url, "POST");
		}
		@Override
		public void getResult(int resultCode, String result) {
			
			
		}
	}
	/**
	 * Withdraws a like with a PUT to /praise/{ZK}/{id}, sending Zk and Id in the body; the reply
	 * is ignored.
	 */
	private class CancleZan implements INetWork{
		
		public void  submit(String somethingid){
			String url = Common.GAGAURL + "/praise/" + GagaApplication.getZK()+"/"+somethingid;
			NetWork net = new NetWork(PeoplePageActivity.this, mHandler, this);
			JSONObject obj = new JSONObject();
			try {
				obj.put("Zk", GagaApplication.getZK());
				obj.put("Id", somethingid);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			net.startConnection(obj, url, "PUT");
		}
		@Override
		public void getResult(int resultCode, String result) {
			
		}
	}
	@Override
	protected void onDestroy() {

		super.onDestroy();
	}

	@Override
	public void onResume() {
		super.onResume();
		// The analytics session is opened here and closed in onPause, so the two calls stay
		// paired.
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
	 * Scroll offsets saved when scrolling stops; translation callbacks scroll back to them after a
	 * redraw.
	 */
	private int scrolledX;
	private int scrolledY;
	/**
	 * Profile values in order: gender, age, height, weight, country. setListData only uses the
	 * list when all five are present.
	 */
	List<String>	list=new ArrayList<String>();

	View my_info_view;
	/**访问者的数量*/
	private int visitorcount;
	/**
	 * Whether the user has praised this profile: set from the server in MyInfoNetWork and flipped
	 * locally on each click.
	 */
	private boolean isPraise=false;
	/**
	 * 0 while a list tab is showing and 1 on the info tab, where pull actions only stop their
	 * indicators.
	 */
	private int mFlag=0;

	/**
	 * Loads the profile with a PUT to /RecentVisitor/{ZK}/{name} and an empty body. The reply
	 * fills the header, the praise and friend state, and the info list.
	 */
	private class MyInfoNetWork implements INetWork {
		private Handler mHandler;
		public MyInfoNetWork(Handler handler){
			mHandler = handler;
		}
		public void submitInfoServer(){
			String url = Common.GAGAURL+"/RecentVisitor/"+GagaApplication.getZK()+"/"+peoplename;
			NetWork connect = new NetWork(PeoplePageActivity.this, mHandler, this);
			JSONObject obj = new JSONObject();
			connect.startConnection(obj, url, "PUT");
		}
		@Override
		public void getResult(int resultCode, String result) {
			Util.CloseLoadWaiting();
			if(resultCode == 1){
				try {
					// Any exception while parsing is swallowed. Values set before the failing key
					// stay, and the rest keep their defaults.
					list.clear();
					JSONObject jsonObject = new JSONObject(result);
					String country = jsonObject.getString("Country");
					int Stature = jsonObject.getInt("Stature");
					int weight = jsonObject.getInt("Weight");
					int gender = jsonObject.getInt("Gender");
					int age = jsonObject.getInt("Age");
					visitorcount=jsonObject.getInt("VisitorCount");
					isPraise=jsonObject.getBoolean("isPraise");
					if(isPraise){
						iv_click_zan.setImageResource(R.drawable.other_click_zan_press);
					}else{
						iv_click_zan.setImageResource(R.drawable.other_click_zan_white);
					}
					tv_visitorcount.setText(visitorcount+"");
					String strGender = null;
					// Gender 0 and 1 map to strings and other values are left out, as are negative
					// numbers and an empty country. If age comes back as -1, list ends with four
					// entries and setListData does nothing.
					if (gender == 0) {
						strGender= getResources().getString(R.string.iamgirl);
					} else if (gender == 1) {
						strGender= getResources().getString(R.string.iamboy);
					}
					if (!StringUtil.isEmpty(strGender)) {
						list.add(strGender);
					}
					if (age >= 0) {
						list.add(String.valueOf(age));
					}

					if (Stature >= 0) {
						list.add(String.valueOf(Stature));
					}
					if (weight >= 0) {
						list.add(String.valueOf(weight));
					}
					if (!StringUtil.isEmpty(country)) {
						list.add(country);
					}
					Boolean isMobileMember=jsonObject.getBoolean("IsMobileMember");
					// This is true only when IsMobileMember is true, which shows the VIP badge; it
					// is never hidden again here.
					if (isMobileMember&isMobileMember == true) {
						isVip_ImageView.setVisibility(View.VISIBLE);
					}
					if (StringUtil.isBlank(people_name.getText().toString()) && StringUtil.equals(people_name.getText().toString(), "null")) {
						String username = jsonObject.getString("UserName");
						// 把用户名处理进去
						GagaApplication.setUserName(username.toLowerCase());
						people_name.setText(username.length()>12?username.substring(0, 12)+"...":username);
					}
					// The friend flag arrives as text under the key "Firend" and is compared to
					// "true" ignoring case.
					if(jsonObject.getString("Firend").equalsIgnoreCase("true")){
						friendflag=1;
						iv_addfriend.setImageResource(R.drawable.other_myfriend_yes);
					}else{
						iv_addfriend.setImageResource(R.drawable.other_myfriend_not);
					}
					// Every "big" in the URL becomes "middle": ".../u_big.jpg" turns into
					// ".../u_middle.jpg". The portrait click swaps it back to open the large
					// image.
					headerurl = jsonObject.getString("HeaderUrl").replace("big", "middle");
					// img_100, img_101 and img_102 select built-in backgrounds, compared ignoring
					// case. Any other value loads as an image only for mobile members and only
					// when it contains "http".
					String bgid = jsonObject.getString("BgUrl");
					if (StringUtil.isNotBlank(bgid)) {
						if (bgid.equalsIgnoreCase("img_100")) {
							people_bgurl.setBackgroundResource(R.drawable.mbg1);
						} else if (bgid.equalsIgnoreCase("img_101")) {
							people_bgurl.setBackgroundResource(R.drawable.mbg2);
						} else if (bgid.equalsIgnoreCase("img_102")) {
							people_bgurl.setBackgroundResource(R.drawable.mbg3);
						} else {
							if(isMobileMember)
							if (bgid.contains("http")){
								ImageLoader.getImageLoader(PeoplePageActivity.this).loaderImage(people_bgurl, bgid);
							}
						}

					}
					ImageLoader.getImageLoader(PeoplePageActivity.this).loaderImage(people_portrait, headerurl);
					people_portrait.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View arg0) {
							Intent loadpic = new Intent(PeoplePageActivity.this, LoadPicActivity.class);
							loadpic.putExtra("imgurl", headerurl.replace("middle", "big"));
							startActivity(loadpic);
						}
					});

				} catch (Exception e) {

				}
			}
			// Stops both pull indicators once the profile reply is handled, whatever its result.
			onStopLoad();

		}

	}

	/**
	 * Fills the info fields from list, adding "cm" to height and "kg" to weight, only when all
	 * five values arrived; otherwise the fields keep their layout defaults.
	 */
	void setListData() {
		if(list.size()==5){

			tv_gender.setText(list.get(0).toString());
			tv_age.setVisibility(View.VISIBLE);
			tv_age.setText(list.get(1).toString());
			tv_height.setVisibility(View.VISIBLE);
			tv_height.setText(list.get(2).toString() + "cm");
			tv_weight.setVisibility(View.VISIBLE);
			tv_weight.setText(list.get(3).toString() + "kg");
			tv_country.setVisibility(View.VISIBLE);
			tv_country.setText(list.get(4).toString());
		}
	}
	
	//0=取关 1=关注
	int friendflag=0;
	/**好友状态完成回调*/
	@Override
	public void CallBack(int inner,int type) {
		// type 1 reports a delete: inner 1 clears the friend state and removes the local contact
		// row, and any other value restores the friend icon with a failure alert. type 0 reports
		// an add: inner 1 or 9 marks a friend, and anything else reverts the icon.
		if(type==1){
			if(inner==1){//取关
				friendflag=0;
				iv_addfriend.setImageResource(R.drawable.other_myfriend_not);
				Util.ShowAlert(PeoplePageActivity.this, getResources().getString(R.string.delete_success));
				
				GagaDBHelper.getInstance().deleteContact(GagaApplication.getInstance().getUserName(), peoplename);
			}else{
				iv_addfriend.setImageResource(R.drawable.other_myfriend_yes);
				friendflag=1;
				Util.ShowAlert(PeoplePageActivity.this, getResources().getString(R.string.delete_fail));
			}
		}else if(type==0){
			if(inner==1||inner==9){
				friendflag=1;
				Util.ShowAlert(PeoplePageActivity.this, getResources().getString(R.string.operate_success));
			}else{
				iv_addfriend.setImageResource(R.drawable.other_myfriend_not);
				friendflag=0;
			}
		}
	}
	/**
	 * 发送顶的请求，并处理回调函数
	 */
	private class PriseNetWork implements INetWork {
		private Handler mHandler;
		private String flag;

		/**
		 * flag is "1" to praise the profile and "0" to withdraw.
		 */
		private PriseNetWork(Handler mHandler, String flag) {
			this.mHandler = mHandler;
			this.flag = flag;
		}

		/**
		 * POSTs an empty body to /Praise/{ZK}/{name}/{flag}.
		 */
		public void submitPriseServer() {
			String url = Common.GAGAURL + "/Praise/" + GagaApplication.getZK() + "/" + peoplename + "/" + flag;
			NetWork connect = new NetWork(PeoplePageActivity.this, mHandler, this);
			JSONObject obj = new JSONObject();
			connect.startConnection(obj, url, "POST");
		}

		@Override
		public void getResult(int resultCode, String result) {
			if (resultCode == 1) {
				// Only a success tells FindFragment, passing the name, list index, direction and
				// flag this page was opened with.
				FindFragment.back.ZanSucessCallBack(peoplename,peopleindex,direction,flag);
			}

		}

	}

	/**
	 * Liker grid adapter, replaced on each bind or like toggle; only the latest one is kept here.
	 */
	private ZanGridViewAdapter adapter;
}
