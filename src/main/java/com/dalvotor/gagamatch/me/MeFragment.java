/*
 * Shows the signed-in user's own profile: a header with name, level, gold, VIP badge, age and
 * portrait sits above one XListView whose adapter switches among four tabs (news, photos, gifts,
 * visitors). Clicking a tab sets mflag, installs that tab's adapter and requests page 1.
 * Pull-to-refresh and load-more then dispatch on mflag to the same request helper, using a per-tab
 * page counter. Each helper's getResult parses JSON into a shared list, notifies the adapter and
 * calls onStopLoad. onActivityResult handles camera or gallery pictures (portrait change or album
 * upload), typed replies, gold purchases and photo deletion.
 */
package com.dalvotor.gagamatch.me;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.dalvotor.gagamatch.R;

import com.dalvotor.gagamatch.news.InputActivity;
import com.dalvotor.gagamatch.news.NewsObj;
import com.dalvotor.gagamatch.peoplepage.PeopleInfomationActivity;
import com.dalvotor.gagamatch.shop.ShopActivity;
import com.dalvotor.gagamatch.user.User;
import com.dalvotor.sys.GagaApplication;
import com.dalvotor.sys.common.Common;
import com.dalvotor.sys.L;
import com.dalvotor.sys.common.JsonUtil;
import com.dalvotor.sys.common.StringUtil;
import com.dalvotor.sys.common.Util;
import com.dalvotor.sys.imageloader.ImageLoader;
import com.dalvotor.sys.net.INetWork;
import com.dalvotor.sys.net.NetWork;
import com.dalvotor.sys.view.ConfirmDialog;
import com.dalvotor.sys.view.LanguageChooseDialog;
import com.dalvotor.sys.view.XListView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fragment for the current user's profile page. It is its own XListView listener, the click
 * listener for the header views and an INetWork callback target for the header popup.
 */
@SuppressLint({"NewApi", "ResourceAsColor"})
public class MeFragment extends Fragment implements
		XListView.IXListViewListener, OnClickListener, INetWork {
	private NewsAdapter mAdapter;
	private XListView mListView;
	// News rows for NewsAdapter. After a page-1 load, index 0 always holds a placeholder with id
	// "me", which the adapter renders as a hidden empty row.
	private ArrayList<NewsObj> items = new ArrayList<NewsObj>();
	// Photo rows for MyPhotoAdapter, each holding up to three PhotoObjects built by
	// extractPhotoData.
	private ArrayList<PhotoItem> photoList = new ArrayList<PhotoItem>();
	private ArrayList<GiftObject> giftList = new ArrayList<GiftObject>();
	// Visitor rows, each holding up to four VisitorObjects built by extractData.
	private ArrayList<VisitorItem> visitorList = new ArrayList<VisitorItem>();
	// Photos parsed from the latest photo response only; it is cleared on every response.
	ArrayList<PhotoObject> photos = new ArrayList<PhotoObject>();
	private GetNewsNetWork network;
	private MyPhotoAdapter photoAdapter;
	private PhotoNetWork photoNetWork;
	private MyGiftsNetWork giftsNetWork;
	private MyGiftAdapter giftAdapter;
	private MyVistorAdapter visitorAdapter;
	private MyVisitorNetWork visitorNetWork;
	private Handler mHandler;
	HeadPopuWindow picWindow;
	private SubmitComment submitcomment;
	public static final int TAKEPHOTO_CODE = 1; // 拍照
	public static final int PICKPHOTO_CODE = 2; // 相册
	public static final int GOLD_CODE = 3; // 金币購買返回
	public static final int NEWS_REPLY = 7; // 動態回復
	LinearLayout my_gift, my_vistor, my_news, my_photos;
	// Static list of the whole album loaded so far, with the upload tile first after a page-1
	// load. photoList is always regrouped from this list, including after a deletion returns.
	public static ArrayList<PhotoObject> photossave = new ArrayList<PhotoObject>();
	ImageView my_vip;
	// Page 1 is requested when a tab opens or refreshes, so the next load-more asks for page 2.
	// Each counter is incremented only in a successful append callback, so a failed load-more
	// retries the same page.
	private int currentPageIndex = 2;

	private int currentPhotoPageIndex = 2;

	private int currentGiftPageIndex = 2;
	private int currentVistorPageIndex = 2;
	static ImageView my_portrait;
	TextView my_level;
	TextView my_gold;
	TextView age;
	String headurl;
	ImageView constellation;
	TextView myname;
	ImageLoader imageLoader = null;
	String tag;
	// Selects which request helper onRefresh and onLoadMore call. It stays 0 until a tab is
	// clicked, and 0 matches no branch.
	private int mflag = 0; // 1代表話題圖片，2代表圖片，3代表禮物，4代表訪客
	// Read only by the gallery branch of onActivityResult; when it is 0, a non-upload pick updates
	// the portrait.
	private int photoflag = 0; // 0代表从头像处过来的，1代从图片处进来的
	// Layout params shared by every dynamically built reply row, reply text and translate icon in
	// NewsAdapter.
	private LinearLayout.LayoutParams reply_params = new LinearLayout.LayoutParams(
			LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
	private LinearLayout.LayoutParams trans_params = new LinearLayout.LayoutParams(
			LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
	private LinearLayout.LayoutParams text_params = new LinearLayout.LayoutParams(
			LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
	// Maximum pixel width of one reply's text; onCreateView picks it from the screen height.
	private int replayMaxWidth = 370;
	public static final String TAG = "MeFragment";
	public static final int DELETE_PHOTO = 6;
	// Set to 1 when a photo deletion returns. PhotoNetWork rebuilds the grid the same way for 0
	// and 1.
	private int picloadflag = 0;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Aligns the translate icon to the bottom of its reply row, 10 px right of the text.
		trans_params.gravity = Gravity.BOTTOM;
		trans_params.setMargins(10, 0, 0, 0);
		DisplayMetrics dm = getResources().getDisplayMetrics();
		// Exact height matches only: an 800 px tall screen gets 370, a 1920 px one gets 850, and
		// any other height, such as 1280, gets 580.
		if (dm.heightPixels == 800) {
			replayMaxWidth = 370;
		} else if (dm.heightPixels == 1920) {
			replayMaxWidth = 850;
		} else {
			replayMaxWidth = 580;
		}

		View v = inflater.inflate(R.layout.fragment_me, null);
		mHandler = new Handler();
		// Created before the header is bound so that the portrait click listener and the photo tab
		// can use it.
		picWindow = new HeadPopuWindow(getActivity(), this);
		mListView = (XListView) v.findViewById(R.id.lists);
		mListView.setPullLoadEnable(true);
		View layout_header = LayoutInflater.from(getActivity()).inflate(
				R.layout.my_header, null);

		myname = (TextView) layout_header.findViewById(R.id.myname);

		// Names longer than 12 characters are cut to 12 plus "...". For example,
		// "abcdefghijklmnop" shows as "abcdefghijkl...". Shorter names are read from the userName
		// field rather than the getter.
		myname.setText(GagaApplication.getUserName().length() > 12 ? GagaApplication
				.getUserName().substring(0, 12)
				+ "..."
				: GagaApplication.userName);


		myname.setOnClickListener(this);
		// Must run before onClick(my_news) below, because it binds the tab views that
		// setTopBtnselcted touches. It also fires the user-info request that fills the header.
		initview(layout_header);
		mListView.addHeaderView(layout_header);
		mAdapter = new NewsAdapter();
		network = new GetNewsNetWork(mHandler, getActivity());
		mListView.setXListViewListener(this);
		submitcomment = new SubmitComment();

		// Flag 0 tells onActivityResult that a picture from the popup replaces the portrait rather
		// than going to the album.
		my_portrait.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				picWindow.setFlag(0);
				picWindow.show();
			}
		});

		// Opens the news tab programmatically. This relies on network and mAdapter already being
		// created above.
		onClick(my_news);
		return v;
	}

	// Binds the header views and their click listeners, starts the asynchronous user-info request
	// and marks the news tab as selected.
	void initview(View v) {
		my_portrait = (ImageView) v.findViewById(R.id.my_portrait);
		age = (TextView) v.findViewById(R.id.age);
		age.setOnClickListener(this);
		my_photos = (LinearLayout) v.findViewById(R.id.my_photos);
		my_photos.setOnClickListener(this);
		my_gift = (LinearLayout) v.findViewById(R.id.my_gifts);
		my_gift.setOnClickListener(this);
		my_vistor = (LinearLayout) v.findViewById(R.id.my_vistor);
		my_vistor.setOnClickListener(this);
		my_news = (LinearLayout) v.findViewById(R.id.my_news);
		my_news.setOnClickListener(this);
		my_vip = (ImageView) v.findViewById(R.id.my_vip);
		constellation = (ImageView) v.findViewById(R.id.constellation);
		LinearLayout age_star = (LinearLayout) v.findViewById(R.id.age_star);
		age_star.setOnClickListener(this);
		my_level = (TextView) v.findViewById(R.id.my_level);
		my_gold = (TextView) v.findViewById(R.id.my_gold);
		GetuserinfoNetWork getuserinfoNetWork = new GetuserinfoNetWork(
				getActivity(), mHandler);
		getuserinfoNetWork.submitServer();
		setTopBtnselcted(my_news);
	}

	// Re-reads the gold balance every time the fragment becomes visible, so a balance changed on
	// another screen shows here.
	public void onResume() {
		super.onResume();
		GetuserGold getuserGold = new GetuserGold(getActivity(), mHandler);
		getuserGold.submitServer();
	}

	// Reloads page 1 of the active tab in replace mode (last argument 0) and resets its counter to
	// 2. Page sizes are 5 for news and photos, 10 for gifts and 20 for visitors, matching the
	// tab-open requests. Gold is refreshed too.
	@Override
	public void onRefresh() {
		mHandler.post(new Runnable() {

			@Override
			public void run() {

				GetuserGold getuserGold = new GetuserGold(getActivity(),
						mHandler);
				getuserGold.submitServer();

				if (mflag == 1) {
					network.submitServer(1, 5,0);
					currentPageIndex = 2;
				} else if (mflag == 2) {
					photoNetWork.submitServer(1,
							GagaApplication.getUserName(), 5,0);
					currentPhotoPageIndex = 2;
				} else if (mflag == 3) {
					giftsNetWork.submitServer(1, 10,0);
					currentGiftPageIndex = 2;
				} else if (mflag == 4) {
					visitorNetWork.submitServer(1, 20,0);
					currentVistorPageIndex = 2;
				}
			}
		});
	}

	// Requests the next page of the active tab in append mode (last argument 1). The counter
	// advances only when the response arrives and succeeds.
	@Override
	public void onLoadMore() {
		mHandler.post(new Runnable() {

			@Override
			public void run() {
				if (mflag == 1) {
					network.submitServer(currentPageIndex, 5, 1);
				} else if (mflag == 2) {
					photoNetWork.submitServer(currentPhotoPageIndex,
							GagaApplication.getUserName(), 5,1);
				} else if (mflag == 3) {
					giftsNetWork.submitServer(currentGiftPageIndex, 10, 1);
				} else if (mflag == 4) {
					visitorNetWork.submitServer(currentVistorPageIndex, 20, 1);
				}
			}
		});
	}

	// Dispatches clicks on header views. The name and the age/star block both open this user's own
	// info page with type "me".
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.myname:
			Intent myinfointent = new Intent(getActivity(),
					PeopleInfomationActivity.class);
			myinfointent.putExtra("peoplename", GagaApplication.getUserName());
			myinfointent.putExtra("type", "me");
			startActivity(myinfointent);
			break;

		case R.id.age_star:
			Intent meinfointent = new Intent(getActivity(),
					PeopleInfomationActivity.class);
			meinfointent.putExtra("peoplename", GagaApplication.getUserName());
			meinfointent.putExtra("type", "me");
			startActivity(meinfointent);

			break;

		// Reuses the news helper created in onCreateView. The adapter is set right after the
		// request starts, and rows appear when the callback fills items.
		case R.id.my_news:
			setTopBtnselcted(my_news);
			mflag = 1;
			showfresh(1);
			network.submitServer(1, 5,0);
			mListView.setAdapter(mAdapter);
			break;
		// Switching to photos first resets and hides the popup. A new adapter and helper are built
		// on each click, while photoList keeps its old rows until the page-1 response clears them.
		case R.id.my_photos:
			if (picWindow != null) {
				picWindow.setFlag(0);
				picWindow.dismiss();
			}

			mflag = 2;
			showfresh(2);
			setTopBtnselcted(my_photos);

			photoAdapter = new MyPhotoAdapter(getActivity(), photoList,
					picWindow, this);
			photoNetWork = new PhotoNetWork(getActivity(), mHandler);
			photoNetWork.submitServer(1, GagaApplication.getUserName(), 5,0);
			mListView.setAdapter(photoAdapter);
			break;
		// Builds a new visitor adapter over the shared visitorList; the page-1 response clears and
		// refills that list.
		case R.id.my_vistor:
			mflag = 4;
			setTopBtnselcted(my_vistor);
			showfresh(4);
			visitorAdapter = new MyVistorAdapter(getActivity(), visitorList);
			visitorNetWork = new MyVisitorNetWork(mHandler, getActivity());
			visitorNetWork.submitServer(1, 20, 0);
			mListView.setAdapter(visitorAdapter);
			break;
		// Gift requests use a page size of 10. The page-1 response clears giftList and reseeds it.
		case R.id.my_gifts:
			setTopBtnselcted(my_gift);
			mflag = 3;
			showfresh(3);
			giftAdapter = new MyGiftAdapter(getActivity(), giftList);
			giftsNetWork = new MyGiftsNetWork(getActivity(), mHandler);
			giftsNetWork.submitServer(1, 10, 0);
			mListView.setAdapter(giftAdapter);
			break;
		case R.id.left_btn:
			Intent shopintent = new Intent(getActivity(), ShopActivity.class);
			shopintent.putExtra("flagtype", "0");
			shopintent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			startActivity(shopintent);

			break;
		case R.id.right_btn:
			Intent settingintent = new Intent(getActivity(), SettingActivity.class);
			startActivity(settingintent);

			break;
		}
	}

	// Ends both pull indicators after any list response. It stamps the refresh time as
	// year/month/day hours:minutes:seconds, with a trailing space from the pattern.
	private void onStopLoad() {
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss ");
		Date curDate = new Date(System.currentTimeMillis());// 獲取當前時間
		String dateString = formatter.format(curDate);
		mListView.setRefreshTime(dateString);
		mListView.stopRefresh();
		mListView.stopLoadMore();
	}

//點擊評論事件
	private int index ;//哪一條新聞的回復
	// Remembers which news row is being answered in the index field, then opens InputActivity with
	// empty extras. The typed text returns to onActivityResult under NEWS_REPLY, which builds the
	// real request body from items.get(index).
	private void addReply(int position){
				 index = position;
		 		Intent intent = new Intent(getActivity(),
		 				InputActivity.class);

		 		intent.putExtra("Type", "");
				intent.putExtra("Pid", "");
				intent.putExtra("InfoId", "");

				startActivityForResult(intent, NEWS_REPLY);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The popup is dismissed on every result, but its flag is still read below to route camera
		// and gallery pictures.
		picWindow.dismiss();

		// The camera writes to tmp.png in the external cache directory. Popup flag 0 means
		// portrait: the file is decoded and shown at once, then uploaded. Nothing happens without
		// a network.
		if (requestCode == TAKEPHOTO_CODE) {
			if (resultCode == Activity.RESULT_OK) {
				String tmpPath = getActivity().getExternalCacheDir().getPath()
						+ "/tmp.png";
				@SuppressWarnings("unused")
				File picture = new File(tmpPath);
				if (picWindow.getFlag() == 0) // 修改头像
				{
					if (Util.isNetworkAvailable(getActivity())) {
						Bitmap bitmap = getLoacalBitmap(tmpPath); // 从本地取图片
						my_portrait.setImageBitmap(bitmap);
						UpdateHeadPic submit = new UpdateHeadPic();
						submit.submit(tmpPath);
					}

				} else if (picWindow.getFlag() == 2) // 上传图片
				{
					// Popup flag 2 means album upload. The picture is compressed and posted by
					// UpLoadPicture, and the callback shows a success or failure alert.
					if (Util.isNetworkAvailable(getActivity())) {
						if (Util.isNetworkAvailable(getActivity())) // 检测网络
						{
							UpLoadPicture submit = new UpLoadPicture();

							submit.submit(tmpPath, mHandler, getActivity(),
									new INetWork() {

										@Override
										public void getResult(int flag,
												String result) {
											if (flag == 1) {
												Util.ShowAlert(
														getActivity(),
														getString(R.string.uplaod_success));

											} else {
												Util.ShowAlert(
														getActivity(),
														getString(R.string.uplaod_fail));
											}
										}
									});
						}
					}
				}
			}

		} else if (requestCode == PICKPHOTO_CODE) {
			if (resultCode == Activity.RESULT_OK) {
				// For album uploads from the gallery, the returned content Uri is resolved to a
				// file path through the MediaStore DATA column. The cursor is closed in finally,
				// and the upload is skipped when no path was found.
				if (picWindow.getFlag() == 2) {
					Uri selectedImage = data.getData();
					String[] filePathColumn = { MediaStore.Images.Media.DATA };

					Cursor cursor = getActivity().getContentResolver().query(
							selectedImage, filePathColumn, null, null, null);
					String picturePath = null;
					if (cursor != null) {
						try {
							if (cursor.moveToFirst()) {
								int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
								picturePath = cursor.getString(columnIndex);
							}
						} catch (RuntimeException e) {
							L.e(TAG, e);
						} finally {
							cursor.close();
						}
					}
					if (picturePath != null) {
					UpLoadPicture submit = new UpLoadPicture();
					submit.submit(picturePath, mHandler, getActivity(),
							new INetWork() {

								@Override
								public void getResult(int flag, String result) {
									if (flag == 1) {
										Util.ShowAlert(
												getActivity(),
												getString(R.string.uplaod_success));

									} else {
										Util.ShowAlert(getActivity(),
												getString(R.string.uplaod_fail));
									}
								}
							});
					}

				} else {
					// For a non-upload pick, the portrait is taken from the cache file tmp.png,
					// not from the returned Uri, so that file must already hold the chosen image.
					if (photoflag == 0) {
						String tmpPath = getActivity().getExternalCacheDir()
								.getPath() + "/tmp.png";

						Bitmap bitmap = getLoacalBitmap(tmpPath);

						my_portrait.setImageBitmap(bitmap);
						UpdateHeadPic submit = new UpdateHeadPic();
						submit.submit(tmpPath);
					}
				}
			}

		} else if (requestCode == NEWS_REPLY) {
			// -1 is the value of Activity.RESULT_OK. An empty or whitespace-only reply shows an
			// alert and sends nothing.
			if (-1 == resultCode) {
				String comment = data.getStringExtra("comment");
				if (comment == null || comment.trim().equals("")) {
					Util.ShowAlert(getActivity(), R.string.content_notnull);
					return;
				} else {
					// The reply is appended to the local row and redrawn before the server
					// answers, so it shows even if the later POST fails.
					HashMap<String, String> ele = new HashMap<String, String>();
					ele.put("MyName", GagaApplication.getUserName());
					ele.put("Content", comment);
					items.get(index).getReply().add(ele);
					mAdapter.notifyDataSetChanged();
					JSONObject obj = new JSONObject();
					try {
						// Maps the news type to the numeric code the comment endpoint takes,
						// ignoring case: mood→0, dailyrecord→1, share→2, photo→3, photoalbum→4.
						// Any other type leaves Type as "".
						String type = items.get(index).getType();
						String temp = "";
						if (type.equalsIgnoreCase("mood"))
							temp = "0";
						else if (type.equalsIgnoreCase("dailyrecord"))
							temp = "1";
						else if (type.equalsIgnoreCase("share"))
							temp = "2";
						else if (type.equalsIgnoreCase("photo"))
							temp = "3";
						else if (type.equalsIgnoreCase("photoalbum"))
							temp = "4";
						if (StringUtil.isBlank(comment))
							return;
						obj.put("Type", temp);
						obj.put("Pid", "");
						// Only photoalbum posts (code "4") use the row's Id as InfoId; every other
						// type uses its NewsId.
						obj.put("InfoId", temp.equals("4") ? items.get(index)
								.getId() : items.get(index).getNewsId());

						obj.put("Content", comment);
					} catch (JSONException e) {
						L.e(TAG, e);
					}
					submitcomment.submit(obj);
				}
			}
		} else if (requestCode == GOLD_CODE) {
        	// After a successful purchase, only the gold figure is refreshed.
        	if (resultCode == Activity.RESULT_OK) {
        	GetuserGold getuserGold = new GetuserGold(getActivity(),
					mHandler);
			getuserGold.submitServer();
        }
        		}else if(requestCode == DELETE_PHOTO){
					// The deletion screen signals success with result code DELETE_PHOTO itself,
					// not RESULT_OK. The grid is then regrouped from the static photossave list.
					if(resultCode == DELETE_PHOTO ){
						this.picloadflag = 1;
						photoList.clear();
						extractPhotoData(photossave);
					}

				}
		super.onActivityResult(requestCode, resultCode, data);
	}

	// Groups photos into rows of three, with count = ceil(size / 3). For example, 7 photos give 3
	// rows: indices 0–2, 3–5 and 6 alone. Rows are appended, so callers clear photoList first.
	// photoAdapter must already exist. Load-more is enabled only once more than one row exists. A
	// null list adds nothing.
	private void extractPhotoData(List<PhotoObject> photos) {
		if(photos != null){
		int count = 0;
		if (photos.size() % 3 == 0) {
			count = photos.size() / 3;
		} else {
			count = photos.size() / 3 + 1;
		}
		for (int i = 0; i < count; i++) {
			PhotoItem item = new PhotoItem();
			if (i * 3 + 0 < photos.size()) {
				item.setPhoto1(photos.get(i * 3 + 0));
			}
			if (i * 3 + 1 < photos.size()) {
				item.setPhoto2(photos.get(i * 3 + 1));
			}
			if (i * 3 + 2 < photos.size()) {
				item.setPhoto3(photos.get(i * 3 + 2));
			}
			photoList.add(item);
			photoAdapter.notifyDataSetChanged();
			if (photoList.size() > 1) {
				mListView.setPullLoadEnable(true);
			} else {
				mListView.setPullLoadEnable(false);
			}
		}
		}
	}

	@Override
	public void getResult(int flag, String result) {
		// Callback for requests made on the fragment's behalf, such as through the popup created
		// with this; it only closes the waiting indicator.
		Util.CloseWaiting();
	}

	// 清除Topbar选中状态
	public void setTopBtnselcted(View view) {
		// Clears the selected state of all four tabs, then selects the given one. The view passed
		// in should be one of those tabs.
		my_vistor.setSelected(false);
		my_news.setSelected(false);
		my_photos.setSelected(false);
		my_gift.setSelected(false);
		view.setSelected(true);

	}

	// Decodes a local image file. It returns null when the file does not exist or cannot be
	// decoded. The stream is closed in finally, even on a decode failure.
	public static Bitmap getLoacalBitmap(String url) {
		try {
			FileInputStream fis = new FileInputStream(url);
			try {
				return BitmapFactory.decodeStream(fis); // /把流转化为Bitmap图片
			} finally {
				try {
					fis.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}

		} catch (FileNotFoundException e) {
			e.printStackTrace();
			return null;
		}
	}

	// Adapter over items. It inflates a new view for every position and ignores the recycled view.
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
		public View getView(final int position, View view, ViewGroup parent) {
			// With only the placeholder present (size 1), the single position shows the no-data
			// view. With an empty list, getCount is 0 and nothing is drawn.
			if (items.size() > 1) {
				if(position == 0)
                {
                    view = new LinearLayout(getActivity());
    				view.setVisibility(View.GONE);

                }
				else
                {
				final NewsObj obj = items.get(position);
				view = LayoutInflater.from(getActivity()).inflate(
						R.layout.list_mynews_item, null);
				final TextView content = (TextView) view
						.findViewById(R.id.content);
				if (StringUtil.isNotBlank(obj.getNewsContent())&& !StringUtil.equals("null", obj.getNewsContent())) {
					content.setVisibility(View.VISIBLE);
					content.setText(Util.getMessage(getActivity(), obj.getNewsContent()));
				}
				ImageView top_commit = (ImageView)view.findViewById(R.id.top_commit);
				final ImageView image_content_line = (ImageView) view.findViewById(R.id.image_content_line);
				final ImageView imagecontent = (ImageView) view
						.findViewById(R.id.imagecontent);
				DisplayMetrics dm = new DisplayMetrics();
				getActivity().getWindowManager().getDefaultDisplay()
						.getMetrics(dm);
				// The picture box is two-thirds of the screen width wide and half the width tall.
				// For example, a 1080 px wide screen gives 720 × 540.
				int screenWidth = (dm.widthPixels / 3) * 2;
				int screenHeight = dm.widthPixels / 2;
				ViewGroup.LayoutParams layoutParams = imagecontent
						.getLayoutParams();
				layoutParams.width = screenWidth;
				layoutParams.height = screenHeight;
				imagecontent.setLayoutParams(layoutParams);
				TextView write_date = (TextView) view
						.findViewById(R.id.write_date);
				String date="";
				// For times shaped "yyyy/MM/dd HH:mm:ss", the date label is the five characters
				// before the last space (MM/dd). The clock label below runs from that space to
				// length−3, giving " HH:mm" with its leading space. Times of 17 characters or
				// fewer leave both labels blank.
				if (obj.getUpdateTime().length() > 17)
					date= obj.getUpdateTime().substring(
							obj.getUpdateTime().lastIndexOf(" ") - 5,
							obj.getUpdateTime().lastIndexOf(" "));
				write_date.setText(date);
				LinearLayout zan_content_layout = (LinearLayout) view.findViewById(R.id.zan_content_layout);
				TextView zan_names = (TextView)view.findViewById(R.id.zan_names);
				
				if(StringUtil.isNotBlank(obj.getZanName())){
					zan_content_layout.setVisibility(View.VISIBLE);
					zan_names.setText(obj.getZanName());
					top_commit.setVisibility(View.VISIBLE);
				}
				final ArrayList<HashMap<String, String>> reply = obj.getReply();
				// The divider between praises and replies appears only when both exist.
				if(reply.size() > 0 && StringUtil.isNotBlank(obj.getZanName()))
					image_content_line.setVisibility(View.VISIBLE);
				if(reply.size() > 0 || StringUtil.isNotBlank(obj.getZanName())){
					top_commit.setVisibility(View.VISIBLE);
				}
				

				ImageView zan_image = (ImageView) view
						.findViewById(R.id.zan_image);
                int zanflag;
				// Commas are wrapped around both sides so that a name matches only as a whole list
				// entry: "ann" does not match inside "joann,bob". zanflag 0 means already praised
				// when the row was built, and 1 means not yet.
				if(("," + obj.getZanName() + ",").contains("," + GagaApplication.getUserName() + ","))
                {
                     zan_image.setSelected(true);
                    zanflag = 0;
                }
				else
                {
                     zan_image.setSelected(false);
                     zanflag = 1;

                }
		
				zan_image.setOnClickListener(new AddAnimator(zan_image,obj,zanflag));

				// The picture is hidden when the URL is blank or the literal text "null".
				if (StringUtil.equals("null", obj.getNewsUrl()) || StringUtil.isBlank(obj.getNewsUrl()))
					imagecontent.setVisibility(View.GONE);
				else
				{
					
					ImageLoader.getImageLoader(getActivity()).DisplayImage(
							imagecontent, obj.getNewsUrl());
				}

				imagecontent.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent loadpic = new Intent(
								getActivity(),
								com.dalvotor.gagamatch.news.LoadPicActivity.class);
						loadpic.putExtra("imgurl", obj.getNewsUrl());
						startActivity(loadpic);

					}
				});
				TextView textClock = (TextView) view
						.findViewById(R.id.clock_text);
				String time="";
				if (obj.getUpdateTime().length() > 17) {
					time = obj.getUpdateTime().substring(
							obj.getUpdateTime().lastIndexOf(" "),
							obj.getUpdateTime().length() - 3);
				}
				textClock.setText(time);

				ImageView delete_image = (ImageView) view
						.findViewById(R.id.delete_image);
				// Deletion asks for confirmation first. On success, the callback removes the row
				// at the position captured when this view was built and redraws the list.
				delete_image.setOnClickListener(new OnClickListener() {
	
					@Override
					public void onClick(View v) {
						final ConfirmDialog dialog = new ConfirmDialog(
								getActivity(), R.style.dialogstyle);
						dialog.show();
						dialog.setConfirmText(
								getActivity().getString(
										R.string.confirmdelete),
								getActivity().getString(R.string.ok),
										getActivity().getString(R.string.cancel));
						dialog.setOnButtonListener(new ConfirmDialog.DialogClickListener() {
							@Override
							public void ok() {
								Handler handler = new Handler();
								DeleteNews deleteNews = new DeleteNews(handler, new INetWork() {
									@Override
									public void getResult(int flag, String result) {
										if(flag == 1 ){
											items.remove(position);
											Util.ShowAlert(
													getActivity(),
													getActivity().getString(R.string.delete_success));
											mAdapter.notifyDataSetChanged();
										}
										
									}
								});
								deleteNews.submitServer(obj.getNewsId());
							}
							@Override
							public void cancel() {
								return;
							}
	
						});
					}
				});
				
				ImageView reply_image = (ImageView) view
						.findViewById(R.id.reply_image);
				reply_image.setOnClickListener(new OnClickListener() {
	
					@Override
					public void onClick(View v) {
						addReply(position);
					}
				});
				final LinearLayout reply_layout = (LinearLayout) view.findViewById(R.id.reply_layout);
				// Builds one row per reply: the author's name (cut to 12 characters plus "...") in
				// colour, then the content through Util.getMessage. Tapping the text replies to
				// the same news item, and the icon opens translation.
				for (final HashMap<String, String> ele : reply) {
					LinearLayout linearLayout = new LinearLayout(
							getActivity());
					linearLayout.setOrientation(LinearLayout.HORIZONTAL);
					linearLayout.setLayoutParams(text_params);
					linearLayout.setGravity(Gravity.CENTER_VERTICAL);
					linearLayout.setPadding(0, 5, 0, 5);
					TextView tv = new TextView(getActivity());
					CharSequence charSequence = Html
							.fromHtml("<font color='#06AFD9'>"
									+ ((ele.get("MyName").length() > 12) ? ele
											.get("MyName").substring(0, 12)
											+ "..." : ele.get("MyName"))
									+ ":</font>");
					tv.setText(charSequence);
					SpannableString message = Util.getMessage(getActivity(),
							ele.get("Content"));
					tv.append(message);
					tv.setMovementMethod(LinkMovementMethod.getInstance());
					tv.setMaxWidth(replayMaxWidth);
					tv.setOnClickListener(new OnClickListener() {
						
						@Override
						public void onClick(View arg0) {
							addReply(position);
						}
					});
					tv.setTextColor(getActivity().getResources().getColor(R.color.black));
					linearLayout.addView(tv, text_params);
					ImageView image_trans = new ImageView(getActivity());
					image_trans.setBackgroundResource(R.drawable.new_trans);
					image_trans.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							// 获取评论中的Text内容
							Map<String, String> trans_comment = new HashMap<String, String>();
							// Replies loaded from the server carry their own Id. Replies added
							// locally in onActivityResult have no Id, so the news row's Id is used
							// instead.
							if(ele.get("Id") == null)
								trans_comment.put("ItemId", obj.getId());
							else
								trans_comment.put("ItemId", ele.get("Id"));
							trans_comment.put("Content", ele.get("Content"));
							trans_comment.put("TableName", "MoodComment");
							trans_comment.put("Filename", "comment");
							trans_comment.put("TargetMember", GagaApplication.getUserName());
							// 显示语言选择框。
							LanguageChooseDialog dialog = new LanguageChooseDialog(getActivity(),
									trans_comment, R.style.myDialog);
							dialog.show();
							dialog.ShowPopWindow();
						}
					});
					linearLayout.addView(image_trans, trans_params);
					reply_layout.addView(linearLayout, reply_params);
				}}}
			else{
				      
                    view = LayoutInflater.from(getActivity()).inflate(
					R.layout.nodata_fragment, null);
					
					DisplayMetrics dm = new DisplayMetrics();
					getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
					// Sizes the empty-state view from a unit of one tenth of the screen width. For
					// a 1080 px wide screen the unit is 108, so the text rows are 216 px tall and
					// the image is 216 × 216 with weight 80.
					int imgtheight = dm.widthPixels / 10;
					LinearLayout.LayoutParams text_params = new LinearLayout.LayoutParams(
			        		LinearLayout.LayoutParams.MATCH_PARENT,imgtheight * 2);
					LinearLayout.LayoutParams img_params = new LinearLayout.LayoutParams(
							imgtheight * 2,
							imgtheight * 2,80);
					ImageView nodata_image = (ImageView) view.findViewById(R.id.nodata_image);
					TextView top_text = (TextView) view.findViewById(R.id.top_text);
					top_text.setLayoutParams(text_params);
					top_text.setPadding(imgtheight, imgtheight/2, imgtheight, 0);
					TextView bottom_text = (TextView) view.findViewById(R.id.bottom_text);
					bottom_text.setLayoutParams(text_params);
					bottom_text.setPadding(imgtheight, 0, imgtheight, imgtheight);
					TextView nodata_text = (TextView) view.findViewById(R.id.nodata_text);
					nodata_image.setPadding(0, imgtheight * 2, 0, 0);
					nodata_image.setBackgroundResource(R.drawable.no_news);
					nodata_image.setLayoutParams(img_params);
					nodata_text.setText(R.string.nodata_news);
					nodata_text.setLayoutParams(text_params);
					nodata_text.setPadding(imgtheight, 0, imgtheight, imgtheight/2);
				}
			return view;

		}
	}

	// Praise toggle for one news row. It flips the icon's selected state at once, then decides
	// praise or cancel from the row's current praise names and the logged-in user's name, not from
	// zanflag. zanflag only chooses the path: 1 plays a scale-up animation (1× to 2×, starting
	// after 500 ms and lasting 1000 ms) and runs the request 1000 ms later, while 0 runs it
	// immediately. The local praise list is edited after the request starts, and the request
	// callback redraws the list again.
	private class AddAnimator implements OnClickListener {
		ImageView zan_image;
		NewsObj obj;
		int zanflag ;
		public AddAnimator(ImageView zan_image, NewsObj obj,int zanflag) {
			super();
			this.zan_image = zan_image;
			this.obj = obj;
			this.zanflag = zanflag;
		}

		@Override
		public void onClick(final View v) {
			if(zan_image.isSelected()){
				zan_image.setSelected(false);
			}
			else{
				zan_image.setSelected(true);
			}
			if(zanflag==1){
				ScaleAnimation animation = new ScaleAnimation(1.0f, 2.0f, 1.0f, 2.0f,
						Animation.RELATIVE_TO_SELF, 0.5f,Animation.RELATIVE_TO_SELF, 0.5f);
				animation.setStartOffset(500);// 開始時間等500
				animation.setDuration(1000);// 執行1s
				v.startAnimation(animation);
				
				mHandler.postDelayed(new Runnable() {
					
					@Override
					public void run() {						
						mAdapter.notifyDataSetChanged();
						String username = GagaApplication.user.getUserName();
						if(("," + obj.getZanName() + ",").contains("," + username + ","))
						{
							CancleZan cancleZan = new CancleZan();
							cancleZan.submit(obj.getNewsId());
							removeZanName(obj, username);
						}
						else
						{
							SubmitZan submitzan = new SubmitZan();
							submitzan.submit(obj.getNewsId());
							setZan(obj, username);
						}
					} 
				},1000);
			}else{
				mAdapter.notifyDataSetChanged();
				String username = GagaApplication.user.getUserName();
				if(("," + obj.getZanName() + ",").contains("," + username + ","))
				{
					CancleZan cancleZan = new CancleZan();
					cancleZan.submit(obj.getNewsId());
					removeZanName(obj, username);
				}
				else
				{
					SubmitZan submitzan = new SubmitZan();
					submitzan.submit(obj.getNewsId());
					setZan(obj, username);
				}	
			}
		}
	}
	// NewsObj keeps praisers as User entries; these two edit them by name.
	private void removeZanName(NewsObj obj, String name) {
		// Walks backwards so that removing an entry does not shift an unvisited one. Every entry
		// with the name is removed, not only the first.
		for (int i = obj.getZanUserList().size() - 1; i >= 0; i--) {
			if (name.equals(obj.getZanUserList().get(i).getUserName())) {
				obj.removeZanUser(obj.getZanUserList().get(i));
			}
		}
	}

	// The new praiser is inserted at the front of the list.
	private void setZan(NewsObj obj, String name) {
		User user = new User();
		user.setUserName(name);
		obj.setZanUser(0, user);
	}
// 取消对话题﹐心情﹐图片的赞
	private class CancleZan implements INetWork {
		/**
		 * Cancels a praise with a PUT to /praise/{ZK}/{id}, also sending Zk and Id in the body.
		 * The callback redraws the list whether the request succeeded or failed.
		 */
		public void submit(String somethingid) {
			String url = Common.GAGAURL + "/praise/" + GagaApplication.ZK
					+ "/" + somethingid;
			NetWork net = new NetWork(getActivity(), mHandler, this);
			JSONObject obj = new JSONObject();
			try {
				obj.put("Zk", GagaApplication.ZK);
				obj.put("Id", somethingid);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
			net.startConnection(obj, url, "PUT");
		}

		@Override
		public void getResult(int flag, String result) {
			mAdapter.notifyDataSetChanged();
		}
	}

	// 获取动态列表
	private class GetNewsNetWork implements INetWork {
		/**
		 * News list request. flag 0 replaces items (refresh or tab open), and 1 appends
		 * (load-more).
		 */
		private Handler mHandler;
		private Context mContext;
		private int flag = 0;

		public GetNewsNetWork(Handler mHandler, Context mContext) {
			this.mHandler = mHandler;
			this.mContext = mContext;
		}

		/**
		 * Each call builds a fresh instance that carries this call's flag and receives the result.
		 * Overlapping requests therefore keep their own mode, and the instance called on only
		 * serves as a factory. The URL is /message/{ZK}/{user}/{page}/{size}.
		 */
		public void submitServer(int pageindex, int pagesize,int flag) {
			GetNewsNetWork request = new GetNewsNetWork(mHandler, mContext);
			request.flag = flag;
			String url = Common.GAGAURL + "/message/" + GagaApplication.ZK + "/"
					+ GagaApplication.getUserName() + "/" + pageindex + "/"
					+ pagesize;
			NetWork net = new NetWork(mContext, mHandler, request);
			net.startConnection(null, url, "GET");
		}

		@Override
		public void getResult(int flag, String result) {
			Util.CloseWaiting();
			if (1 == flag)// 返回正确结果
			{
				try {
					
					// On replace, the list is cleared and the hidden "me" placeholder goes back at
					// index 0. On append, only the page counter advances.
					if (this.flag == 0) {
						items.clear();
						NewsObj newsObj = new NewsObj();
						newsObj.setId("me");
						newsObj.setNewsId("me");
						newsObj.setType("me");
						items.add(newsObj);
					} else
						currentPageIndex++;

					JSONObject jsonObject = new JSONObject(result);
					JSONArray jsonArray = jsonObject.getJSONArray("List");
					for (int i = 0; i < jsonArray.length(); i++) {
						JSONObject object = jsonArray.getJSONObject(i);
						NewsObj newsObj = new NewsObj();
						newsObj.setId(object.getString("Id"));
						newsObj.setNewsId(object.getString("NewId"));
						newsObj.setType(object.getString("Type"));

						newsObj.setPortraitName(object.getString("Name"));
						newsObj.setPortraitUrl(object.getString("HeadUrl"));
						newsObj.setNewsContent(object
								.getString("Description"));
						// Praises are detected by splitting the whole response text on
						// "PraiseList". Piece i+1 follows the i-th entry's key, and a "[" in its
						// first four characters marks an array rather than another value such as
						// null. This depends on each List entry carrying that key exactly once, in
						// order.
						String[] praiseLists = jsonObject.toString().split("PraiseList");
						String test = praiseLists[i+1].substring(0, 4);
						ArrayList<User> zanNameList = new ArrayList<User>();
						if(test.contains("["))
						{
							JSONArray zanArray = object.getJSONArray("PraiseList");
							if(zanArray.length()>0)
							{
								for(int j = 0; j < zanArray.length(); j++)
								{
									JSONObject userjson = (JSONObject) zanArray.get(j);
							    	User zanUser = new User();
							    	zanUser.setUserName(userjson.getString("Name"));
							    	zanNameList.add(zanUser);				    						
								}
							}
						}
						newsObj.setZanUser(zanNameList);
						newsObj.setNewsUrl(object.getString("ImgUrl"));
						newsObj.setUpdateTime(Util.getLocalDataTime(object
								.getString("DateTime")));
						// Every comment field is required. A missing key throws JSONException,
						// which ends parsing of the page: entries already added stay, but the
						// adapter is not notified.
						ArrayList<HashMap<String, String>> reply = new ArrayList<HashMap<String, String>>();
						JSONArray commentArray = object
								.getJSONArray("CommentList");
						for (int j = 0; j < commentArray.length(); j++) {
							JSONObject comment = commentArray.getJSONObject(j);
							HashMap<String, String> ele = new HashMap<String, String>();
							ele.put("NewId", comment.getString("NewId"));
							ele.put("Label", comment.getString("Label"));
							ele.put("MyName", comment.getString("MyName"));
							ele.put("Time", comment.getString("Time"));
							ele.put("Content", comment.getString("Content"));
							ele.put("TransContent",
									comment.getString("TransContent"));
							ele.put("Id", comment.getString("Id"));
							ele.put("Pid", comment.getString("Pid"));
							reply.add(ele);
						}
						newsObj.setReply(reply);
						items.add(newsObj);

					}
					// Load-more stays enabled only when at least one real news entry follows the
					// placeholder.
					if (items.size() > 1) {
						mListView.setPullLoadEnable(true);
					} else {
						mListView.setPullLoadEnable(false);
					}
					mAdapter.notifyDataSetChanged();
				} catch (JSONException e) {
					L.e(TAG, e);
				}
			}
			// Stops the refresh and load indicators whether or not the news request succeeds.
			onStopLoad();
		}
	}

	// Compresses the picture, Base64-encodes it and POSTs it to /Photo/{ZK} with an empty
	// description. The caller's INetWork receives the outcome.
	private class UpLoadPicture {
		public void submit(String picturePath, Handler mHandler,
				Context context, INetWork iNetWork) {
			String url = Common.GAGAURL + "/Photo/" + GagaApplication.ZK;
			JSONObject obj = new JSONObject();
			String result = Base64.encodeToString(
					Util.CompressBitmap(picturePath), Base64.DEFAULT);
			try {
				obj.put("Img", result);
				obj.put("Describe", "");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			new NetWork(context, mHandler, iNetWork).startConnection(obj, url,
					"POST");
		}

	}

	// Replaces the portrait. It PUTs the Base64 of Util.CompressBitmapNew's output as "content" to
	// /member/{ZK}/1 and alerts on success or failure.
	private class UpdateHeadPic implements INetWork {
		public void submit(String picturePath) {
			String url = Common.GAGAURL + "/member/" + GagaApplication.ZK + "/1";
			JSONObject obj = new JSONObject();
			String result = Base64.encodeToString(
					Util.CompressBitmapNew(picturePath), Base64.DEFAULT);
			try {
				obj.put("content", result);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			new NetWork(getActivity(), mHandler, this).startConnection(obj,
					url, "PUT");
		}

		@Override
		public void getResult(int flag, String result) {
			if (flag == 1) {
				Util.ShowAlert(getActivity(), getString(R.string.update_success));

			} else {
				Util.ShowAlert(getActivity(), getString(R.string.update_fail));
			}
		}
	}

	// 提交对话题﹐心情﹐图片的评论
	private class SubmitComment implements INetWork {
		/**
		 * POSTs a reply body built in onActivityResult to /comment/{ZK}. Success is silent because
		 * the reply is already shown locally; failure shows an alert.
		 */
		public void submit(JSONObject obj) {
			String url = Common.GAGAURL + "/comment/" + GagaApplication.ZK;
			NetWork net = new NetWork(getActivity(), mHandler, this);
			net.startConnection(obj, url, "POST");
		}

		@Override
		public void getResult(int flag, String result) {
			if (flag == 1) {

			} else {
				Util.ShowAlert(getActivity(), R.string.commentfail);
			}
		}
	}
	private class SubmitZan implements INetWork {
		/**
		 * Praises an item by POSTing its id as "somethingid" to /praise/{ZK}; the callback redraws
		 * the list.
		 */
		public void submit(String somethingid) {
			String url = Common.GAGAURL + "/praise/" + GagaApplication.ZK;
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
		public void getResult(int flag, String result) {
			mAdapter.notifyDataSetChanged();
		}
	}
	// 获取用户信息
	private class GetuserinfoNetWork implements INetWork {
		/**
		 * Loads the member record once, from initview, and fills the header: level, gold, VIP
		 * badge, age and portrait.
		 */
		private Handler mHandler;
		private Context mContext;

		public GetuserinfoNetWork(Context mContext, Handler mHandler) {
			super();
			this.mContext = mContext;
			this.mHandler = mHandler;
		}

		public void submitServer() {
			NetWork userinfonetWork = new NetWork(getActivity(), mHandler, this);
			String url = Common.GAGAURL + "/member/"
					+ GagaApplication.ZK + "/" + GagaApplication.getUserName();
			userinfonetWork.startConnection(null, url, "GET");
		}

		@Override
		public void getResult(int flag, String result) {
			try {
				if (flag == 1)// 返回正确结果
				{
					String level;
					String gold;
					int vip;

					JSONObject object = new JSONObject(result);
					headurl = object.getString("HeaderUrl");
					level = object.getString("Level");
					my_level.setText("Lv" + level);
					gold = object.getString("Gold");
					vip = object.getInt("Vip");

					// Gold arrives as a decimal string and is truncated toward zero, so "125.7"
					// shows as 125.
					double dgold = Double.parseDouble(gold);
					int gold1 = (int) dgold;
					// If the name label is blank or "null", the server's UserName is adopted. It
					// is stored lowercased in GagaApplication.userName but displayed in its
					// original case, cut to 12 characters.
					if(StringUtil.isBlank(myname.getText().toString()) || StringUtil.equals(myname.getText().toString(), "null")){
						GagaApplication.user.setGold(gold1);
						String username = object.getString("UserName");
						GagaApplication.userName = username.toLowerCase();
						myname.setText(username.length() > 12?username.substring(0, 12)+"...":username);

						my_gold.setText(gold1 + "");
				    }else{
				    	my_gold.setText(gold1 + "");
				    }
					// VIP 0 hides the badge, 1 and 2 pick different images, and any other value
					// leaves the badge as laid out.
					if(vip == 0)
                    {
                        my_vip.setVisibility(View.GONE);
                    }
                    else if(vip == 1)
                    {
                        my_vip.setImageResource(R.drawable.meking);
                    }
                    else if(vip == 2)
                    {
                        my_vip.setImageResource(R.drawable.myvip);
                    } 
					GagaApplication.user.setVip(vip);
					String birthday = object.getString("Birthday");
					GagaApplication.user.setBirthday(birthday);
					//计算年龄
					if (birthday.equals(""))
						age.setText((int) (Math.random() * 8 + 19) + "");
					else {
						Date data = MeFragment.strToDateLong(birthday);
						Date date1 = new Date();
						age.setText(date1.getYear() - data.getYear() + "");
					}
					Handler handler = new Handler() {
						@Override
						public void handleMessage(Message msg) {
							super.handleMessage(msg);
							if (msg.what == 1) {
								String filePath = msg.getData().getString(
										"filePath");
								imageLoader.loaderImage((ImageView) msg.obj,
										filePath);
							} else {
								L.d("LoadPicActivity", "图片加载不成功");
							}
						}
					};
					// The portrait is fetched without cache from the header URL, with every "big"
					// replaced by "middle".
					imageLoader = ImageLoader.getImageLoader(getActivity());
					imageLoader.displayWithoutCache(my_portrait,
							headurl.replace("big", "middle"));

					my_gold.setText(gold1 + "");
				}
			} catch (JSONException e) {
				L.e(TAG,e);
			}
		}
	}


	// Re-enables both pull gestures when a tab opens. Each result callback then narrows load-more
	// by the size of its list.
	public void showfresh(int fflag) {

		mListView.setPullLoadEnable(true);
		mListView.setPullRefreshEnable(true);
		if (StringUtil.isNotBlank(headurl) && StringUtil.equals(headurl, "mull"))
		{
		ImageLoader.getImageLoader(getActivity()).DisplayImage(my_portrait,
					headurl);
		}
	}

	// Parses "yyyy/MM/dd HH:mm:ss". Parsing with a ParsePosition returns null instead of throwing
	// when the text does not match, and text after a match is ignored.
	public static Date strToDateLong(String strDate) {
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
		ParsePosition pos = new ParsePosition(0);
		Date strtodate = formatter.parse(strDate, pos);
		return strtodate;
	}

	// 获取礼物列表
	private class MyGiftsNetWork implements INetWork {
		/**
		 * Gift list request with the same per-request replace/append pattern as GetNewsNetWork.
		 * The URL is /AllGifts/{ZK}/{user}/{page}/{size}.
		 */
		private Handler mHandler;
		private Context mContext;
		private int flag = 0;

		public MyGiftsNetWork(Context mContext, Handler mHandler) {
			this.mContext = mContext;
			this.mHandler = mHandler;
		}

		public void submitServer(int pageindex, int pagesize,int flag) {
			MyGiftsNetWork request = new MyGiftsNetWork(mContext, mHandler);
			request.flag = flag;
			String url = Common.GAGAURL + "/AllGifts/" + GagaApplication.ZK + "/"
					+ GagaApplication.getUserName() + "/" + pageindex + "/"
					+ pagesize;
			
			
			NetWork userinfonetWork = new NetWork(mContext, mHandler, request);
			userinfonetWork.startConnection(null, url, "GET");
		}

		@Override
		public void getResult(int flag, String result) {
			if (1 == flag)// 返回正确结果
			{
				try {
					List<HashMap<String, String>> list = JsonUtil
							.getArrayList(new JSONObject(result)
									.getString("AllList"));
	
					// On replace, a "me" placeholder gift goes at index 0. On append, the gift
					// page counter advances.
					if (this.flag == 0) {
						giftList.clear();
						GiftObject giftObj = new GiftObject();
						giftObj.setName("me");
						giftObj.setHeaderUrl("me");
						giftObj.setTime("20141011");
						giftObj.setGiftimg("me");
						giftObj.setTitle("me");
						giftList.add(giftObj);
					} else
						currentGiftPageIndex++;
	
					GiftObject giftObj;
					for (final HashMap<String, String> ele : list) {
						giftObj = new GiftObject();
						giftObj.setName(ele.get("Name"));
						giftObj.setHeaderUrl(ele.get("HeadUrl"));
						giftObj.setTime(ele.get("DateTime"));
						giftObj.setGiftimg(ele.get("Img"));
						giftObj.setTitle(ele.get("GiftName"));
						giftObj.setLevel(ele.get("Level"));
						giftObj.setType(ele.get("Type"));
						// Gifts whose Type is "1" are parsed but not listed.
						if (!ele.get("Type").equals("1")) {
							giftList.add(giftObj);
						}
					}
					// Load-more needs more than two entries, placeholder included.
					if (giftList.size() > 2) {
						mListView.setPullLoadEnable(true);
					} else {
						mListView.setPullLoadEnable(false);
					}
					giftAdapter.notifyDataSetChanged();
				} catch (JSONException e) {
					L.e("MyGiftsNetWork",e);
				}
			}
			onStopLoad();
		}
	}

	// 获取最近访客
	private class MyVisitorNetWork implements INetWork {
		/**
		 * Recent-visitor request with the same per-request replace/append pattern. The URL is
		 * /RecentVisitor/{ZK}/{user}/{page}/{size}.
		 */
		private Handler mHandler;
		private Context mContext;
		private int flag = 0;

		public MyVisitorNetWork(Handler mHandler, Context mContext) {
			this.mContext = mContext;
			this.mHandler = mHandler;
		}

		public void submitServer(int pageindex, int pagesize,int flag) {
			MyVisitorNetWork request = new MyVisitorNetWork(mHandler, mContext);
			request.flag = flag;
			String url = Common.GAGAURL + "/RecentVisitor/" + GagaApplication.ZK + "/"
					+ GagaApplication.getUserName() + "/" + pageindex + "/"
					+ pagesize;
			NetWork userinfonetWork = new NetWork(mContext, mHandler, request);
			userinfonetWork.startConnection(null, url, "GET");
		}

		@Override
		public void getResult(int flag, String result) {
			if (1 == flag)// 返回正确结果
			{
				try {
					List<HashMap<String, String>> list = JsonUtil
							.getArrayList(new JSONObject(result)
									.getString("List"));

					ArrayList<VisitorObject> visitors = new ArrayList<VisitorObject>();

					// On replace, four placeholder visitors fill the first row of four exactly, so
					// real visitors start on the second row. On append, each page's visitors start
					// a new row.
					if (this.flag == 0) {
						visitorList.clear();
						for (int i = 0; i < 4; i++) {
							VisitorObject visitorObj = new VisitorObject();
							visitorObj.setVisitor("test");
							visitorObj.setHeaderUrl("test");
							visitorObj.setDateTime("test");
							visitors.add(visitorObj);
						}
					} else
						currentVistorPageIndex++;

					VisitorObject visitorObj;
					for (final HashMap<String, String> ele : list) {
						visitorObj = new VisitorObject();
						visitorObj.setVisitor(ele.get("Visitor"));
						visitorObj.setHeaderUrl(ele.get("HeaderUrl"));
						visitorObj.setDateTime(ele.get("DateTime"));
						visitors.add(visitorObj);
					}

					extractData(visitors);
				} catch (JSONException e) {
					L.e("MyVisitorNetWork",e);
				}
			}
			onStopLoad();
		}
	}

	// Packs visitors four to a row, with count = ceil(size / 4), appending to visitorList. For
	// example, 4 placeholders plus 6 visitors make 10, which gives rows of 4, 4 and 2.
	private void extractData(List<VisitorObject> visitors) {
		int count = 0;
		if (visitors.size() % 4 == 0) {
			count = visitors.size() / 4;
		} else {
			count = visitors.size() / 4 + 1;
		}
		for (int i = 0; i < count; i++) {
			VisitorItem item = new VisitorItem();
			if (i * 4 + 0 < visitors.size()) {
				item.setVisitor1(visitors.get(i * 4 + 0));
			}
			if (i * 4 + 1 < visitors.size()) {
				item.setVisitor2(visitors.get(i * 4 + 1));
			}
			if (i * 4 + 2 < visitors.size()) {
				item.setVisitor3(visitors.get(i * 4 + 2));
			}
			if (i * 4 + 3 < visitors.size()) {
				item.setVisitor4(visitors.get(i * 4 + 3));
			}
			visitorList.add(item);
		}
		if (visitorList.size() > 1) {
			mListView.setPullLoadEnable(true);
		} else {
			mListView.setPullLoadEnable(false);
		}
		visitorAdapter.notifyDataSetChanged();
	}

	// 获取金币数
	private class GetuserGold implements INetWork {
		/**
		 * Refreshes only the gold balance, from the same member URL that GetuserinfoNetWork reads,
		 * truncating the decimal value as that class does.
		 */
		private Handler mHandler;
		private Context mContext;

		public GetuserGold(Context mContext, Handler mHandler) {
			this.mContext = mContext;
			this.mHandler = mHandler;
		}

		public void submitServer() {
			NetWork userinfonetWork = new NetWork(getActivity(), mHandler, this);
			String url = Common.GAGAURL + "/member/"
					+ GagaApplication.ZK + "/" + GagaApplication.getUserName();
			userinfonetWork.startConnection(null, url, "GET");
		}

		@Override
		public void getResult(int flag, String result) {
			if (flag == 1)// 返回正确结果
			{
				try {
					JSONObject object = new JSONObject(result);
					String gold;
					gold = object.getString("Gold");
					double dgold = Double.parseDouble(gold);
					int gold1 = (int) dgold;
					GagaApplication.user.setGold(gold1);
					my_gold.setText(gold1 + "");
				} catch (JSONException e) {
					L.e(TAG, e);
				}
			}
		}
	}

	// 获取相册图片
	private class PhotoNetWork implements INetWork {
		/**
		 * Album request with the same per-request replace/append pattern. The URL is
		 * /Photo/{ZK}/{username}/{page}/{size}.
		 */
		private Handler mHandler;
		private Context mContext;
		private int flag = 0;

		public PhotoNetWork(Context mContext, Handler mHandler) {
			this.mContext = mContext;
			this.mHandler = mHandler;
		}

		public void submitServer(int pageindex, String username, int pagesize,int flag) {
			PhotoNetWork request = new PhotoNetWork(mContext, mHandler);
			request.flag = flag;
			String url = Common.GAGAURL + "/Photo/" + GagaApplication.ZK + "/"
					+ username + "/" + pageindex + "/" + pagesize;
			NetWork userinfonetWork = new NetWork(mContext, mHandler, request);
			userinfonetWork.startConnection(null, url, "GET");
		}

		@Override
		public void getResult(int flag, String reaultMessage) {
			if (1 == flag)// 返回正确结果
			{
				if (this.flag == 0) {
					if (photoList.size() > 0)
						photoList.clear();
				} else
					currentPhotoPageIndex++;
				try {
					List<HashMap<String, String>> list = JsonUtil
							.getArrayList(new JSONObject(reaultMessage).getString("List"));
					// A page-1 response resets the static photossave list and puts the upload tile
					// first, so it always occupies the first grid cell.
					photos.clear();
					if(this.flag == 0){
						photossave.clear();
						PhotoObject photoObj = new PhotoObject();
						photoObj.setId("uplaodImg11");
						photoObj.setDisplayUrl("uplaodImg");
						photoObj.setPreviewUrl("uplaodImg");
						photos.add(photoObj);
						photossave.add(photoObj);
					}
					for (HashMap<String, String> ele : list) 
					{
						PhotoObject photoObj = new PhotoObject();
						photoObj.setId(ele.get("Id"));
						photoObj.setDisplayUrl(ele.get("DisplayUrl"));
						photoObj.setPreviewUrl(ele.get("PreviewUrl"));
						// Photos accumulate in photossave across pages, while photos holds only
						// this response.
						photossave.add(photoObj);
						photos.add(photoObj);
					}
					// Both branches regroup the whole album from photossave. For example, page 1
					// with 5 photos plus the tile gives 2 rows, and a page 2 with 5 more gives 11
					// photos in 4 rows.
					if(picloadflag == 1){
						photoList.clear();
						extractPhotoData(photossave);
					}else if(picloadflag == 0){
						photoList.clear();
						extractPhotoData(photossave);
					}
					
				} catch (JSONException e) {
					L.e("PhotoNetWork",e);
				}
			}
			onStopLoad();
		}
	}
	//删除动态
	private class DeleteNews{
		 /**
		  * Deletes a news entry with DELETE /message/{ZK}/{newsid}. The supplied INetWork receives
		  * the outcome, and the handler is the one created in the confirm dialog's ok().
		  */
		 private Handler mHandler;
		 private INetWork iNetWork ;
		 
		 public  DeleteNews(Handler mHandler,INetWork iNetWork){
			this.mHandler = mHandler;
			this.iNetWork = iNetWork;
		 }
		 public void submitServer(String newsid){
			  	NetWork userinfonetWork = new NetWork(getActivity(), mHandler, iNetWork);
				String url = Common.GAGAURL + "/message/"
							+ GagaApplication.ZK + "/" + newsid;
					userinfonetWork.startConnection(null, url, "DELETE");
		 }
	}
}
