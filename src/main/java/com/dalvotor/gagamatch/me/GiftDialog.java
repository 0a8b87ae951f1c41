/*
 * A gift-picking dialog that loads a gift list from the server, shows it three per page in a
 * ViewPager, and sends the chosen gift to a receiver. Callers must call setReceiveName before the
 * ok button is pressed; setReceiverHeadurl also sets flag, which makes a successful gift send a
 * chat message through SendMessageNetWork and ChatService instead of only showing an alert.
 * Tapping a gift cell records its list position in index, which GivingGift uses to look up the
 * gift Id. While the dialog is open the host window's alpha is set to 0.5, and dismiss sets it
 * back to 1.
 */
package com.dalvotor.gagamatch.me;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.dalvotor.gagamatch.R;

import com.dalvotor.gagamatch.chat.ChatService;
import com.dalvotor.gagamatch.chat.MessageObject;
import com.dalvotor.gagamatch.chat.SendMessageNetWork;
import com.dalvotor.sys.GagaApplication;
import com.dalvotor.sys.common.Common;
import com.dalvotor.sys.L;
import com.dalvotor.sys.common.StringUtil;
import com.dalvotor.sys.common.Util;
import com.dalvotor.sys.imageloader.ImageLoader;
import com.dalvotor.sys.net.INetWork;
import com.dalvotor.sys.net.NetWork;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GiftDialog extends Dialog {

	private Handler handler;
	/**
	 * One inflated page per three gifts, built after the gift list arrives and served by
	 * GiftPagerAdapter.
	 */
	private List<View> listViews = new ArrayList<View>();
	/**
	 * Gift entries in server order with the keys Id, Name, Gold and Icon. A cell's list position
	 * is its position here.
	 */
	private List<HashMap<String, String>> data = new ArrayList<HashMap<String, String>>();
	private ImageLoader imageLoader;
	/**
	 * Every gift cell across all pages, so a tap can clear the others' selection.
	 */
	private List<RelativeLayout> layoutList = new ArrayList<RelativeLayout>();
	private ViewPager mPager;
	private GiftPagerAdapter adapter;
	private String receiveName;
	private Activity mContext;

	public GiftDialog(Activity context) {
		super(context);
		mContext = context;
	}

	public GiftDialog(Activity context, int theme) {
		super(context, theme);
		mContext = context;
	}

	/**
	 * False until setReceiverHeadurl is called; it then chooses the chat-message path in
	 * GivingGift.getResult.
	 */
	private boolean flag = false;
	private String receiveHeadurl;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.giftdialog);
		handler = new Handler();
		// Dims the host activity's window while the dialog is up; dismiss restores the alpha.
		WindowManager.LayoutParams lp = mContext.getWindow().getAttributes();
		lp.alpha = 0.5f;
		mContext.getWindow().setAttributes(lp);
		imageLoader = ImageLoader.getImageLoader(mContext);
		mPager = (ViewPager) findViewById(R.id.viewpager);
		adapter = new GiftPagerAdapter();
		mPager.setAdapter(adapter);
		mPager.setCurrentItem(0);
		mPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int arg0) {
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
		});

		ImageView close_btn = (ImageView) findViewById(R.id.close);
		close_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View paramView) {
				GiftDialog.this.dismiss();
			}
		});
		TextView ok_btn = (TextView) findViewById(R.id.ok);
		ok_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View paramView) {
				// Checks in order: a receiver must be set, then a gift must be chosen (index stays
				// -1 until a cell is tapped), and only then the gift is sent and the dialog
				// closed.
				if (StringUtil.isBlank(receiveName)) {
					Util.ShowAlert(mContext, "使用setReceiveName方法设置接收人");
				} else if (index == -1) {
					Util.ShowAlert(mContext,
							mContext.getString(R.string.chosegift));
				} else {
					GivingGift give = new GivingGift();
					give.submitServer();
					GiftDialog.this.dismiss();
				}
			}
		});
		// Requested after the pager and buttons are set up, so the result can fill listViews and
		// refresh the adapter.
		GetHotGifts getHotgifts = new GetHotGifts();
		getHotgifts.submitServer();
	}

	private int index = -1;

	/**
	 * Overridden so any way of closing the dialog sets the host window back to full alpha.
	 */
	@Override
	public void dismiss() {
		super.dismiss();
		WindowManager.LayoutParams lp = mContext.getWindow().getAttributes();
		lp.alpha = 1f;
		mContext.getWindow().setAttributes(lp);
	}

	private class GetHotGifts implements INetWork {
		public void submitServer() {
			// Path is Gift/ZK/ followed by the user's language, with ZK taken from
			// GagaApplication.
			String url = Common.GAGAURL + "/"
					+ "Gift/"
					+ GagaApplication.ZK
					+ "/"
					+ GagaApplication.user.getLanguage();
			NetWork net = new NetWork(mContext, handler, this);
			net.startConnection(null, url, "GET");
		}

		@Override
		public void getResult(int code, String result) {
			// On any code other than 1 nothing is built and the pager stays empty.
			if (1 == code) {
				try {
					JSONObject object = new JSONObject(result);
					JSONArray array = object.getJSONArray("List");
					// If a JSONException is thrown partway, the entries added before it stay in
					// data and are still laid out below.
					for (int i = 0; i < array.length(); i++) {
						HashMap<String, String> map = new HashMap<String, String>();
						JSONObject temp = array.getJSONObject(i);
						map.put("Id", temp.getString("Id"));
						map.put("Name", temp.getString("Name"));
						map.put("Gold", temp.getString("Gold"));
						map.put("Icon", temp.getString("Icon"));
						data.add(map);
					}
				} catch (JSONException e) {
					L.e("GetHotGifts", e);
				}
				// With no gifts no pages are built.
				if (data.size() == 0) {
					return;
				}
				// three gifts per page
				int layout_number = 0;
				// Rounds up to whole pages of three, e.g. 7 gifts give 7 / 3 + 1 = 3 pages, and
				// the last page fills only its first cell with gift 6.
				if (data.size() % 3 == 0) {
					layout_number = data.size() / 3;
				} else {
					layout_number = data.size() / 3 + 1;
				}
				for (int i = 0; i < layout_number; i++) {
					LayoutInflater mInflater = getLayoutInflater();
					View paraml = mInflater.inflate(R.layout.giftdialogitem,
							null);
					// Slot k on page i shows gift i * 3 + k; slots past the end of data are left
					// as inflated.
					if (i * 3 + 0 < data.size()) {
						HashMap<String, String> temp = data.get(i * 3 + 0);
						ImageView image1 = (ImageView) paraml
								.findViewById(R.id.item1);
						imageLoader.DisplayImage(image1, temp.get("Icon"));

						TextView item_txt1 = (TextView) paraml
								.findViewById(R.id.item_txt1);
						item_txt1.setText(temp.get("Name"));
						TextView gold1 = (TextView) paraml
								.findViewById(R.id.gold1);
						gold1.setText(temp.get("Gold"));
						RelativeLayout layout_first = (RelativeLayout) paraml
								.findViewById(R.id.layout_first);
						layout_first
								.setOnClickListener(new RelativeLayoutClick(
										i * 3 + 0));
						layoutList.add(layout_first);
					}
					if (i * 3 + 1 < data.size()) {
						HashMap<String, String> temp = data.get(i * 3 + 1);
						ImageView image2 = (ImageView) paraml
								.findViewById(R.id.item2);
						imageLoader.DisplayImage(image2, temp.get("Icon"));

						TextView item_txt2 = (TextView) paraml
								.findViewById(R.id.item_txt2);
						item_txt2.setText(temp.get("Name"));
						TextView gold2 = (TextView) paraml
								.findViewById(R.id.gold2);
						gold2.setText(temp.get("Gold"));
						RelativeLayout layout_second = (RelativeLayout) paraml
								.findViewById(R.id.layout_second);
						layout_second
								.setOnClickListener(new RelativeLayoutClick(
										i * 3 + 1));
						layoutList.add(layout_second);
					}
					if (i * 3 + 2 < data.size()) {
						HashMap<String, String> temp = data.get(i * 3 + 2);
						ImageView image3 = (ImageView) paraml
								.findViewById(R.id.item3);
						imageLoader.DisplayImage(image3, temp.get("Icon"));

						TextView item_txt3 = (TextView) paraml
								.findViewById(R.id.item_txt3);
						item_txt3.setText(temp.get("Name"));
						TextView gold3 = (TextView) paraml
								.findViewById(R.id.gold3);
						gold3.setText(temp.get("Gold"));
						RelativeLayout layout_third = (RelativeLayout) paraml
								.findViewById(R.id.layout_third);
						layout_third
								.setOnClickListener(new RelativeLayoutClick(
										i * 3 + 2));
						layoutList.add(layout_third);
					}
					listViews.add(paraml);
				}
				// Tells the pager that listViews now has pages.
				adapter.notifyDataSetChanged();
			}
		}
	}

	/**
	 * Remembers the gift's position in data when its cell is created.
	 */
	private class RelativeLayoutClick implements View.OnClickListener {
		private int position;

		public RelativeLayoutClick(int position) {
			this.position = position;
		}

		@Override
		public void onClick(View arg0) {
			for (RelativeLayout layout : layoutList) {
				layout.setSelected(false);
			}
			arg0.setSelected(true);
			// Stores the position used later by GivingGift to look up the gift Id.
			index = position;
		}
	}

	/**
	 * Hands out the prebuilt pages from listViews instead of inflating them on demand.
	 */
	private class GiftPagerAdapter extends PagerAdapter {

		public GiftPagerAdapter() {

		}

		@Override
		public void destroyItem(View arg0, int arg1, Object arg2) {
			((ViewPager) arg0).removeView(listViews.get(arg1));
		}

		@Override
		public int getCount() {
			return listViews.size();
		}

		@Override
		public Object instantiateItem(View arg0, int arg1) {
			((ViewPager) arg0).addView(listViews.get(arg1), 0);
			return listViews.get(arg1);
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0 == arg1;
		}

	}

	private class GivingGift implements INetWork {
		public void submitServer() {
			// Relies on the ok button's check that index is not -1.
			String giftID = data.get(index).get("Id");
			// Path is gift/ZK/ followed by the receiver name, the gift Id and the user's language.
			String url = Common.GAGAURL + "/" + "gift/"
					+ GagaApplication.ZK + "/" + receiveName + "/" + giftID
					+ "/" + GagaApplication.user.getLanguage();
			NetWork net = new NetWork(mContext, handler, this);
			net.startConnection(new JSONObject(), url, "PUT");
		}

		@Override
		public void getResult(int code, String result) {
			if (1 == code) {
				// With flag set, a system chat message is sent to the receiver; without it only a
				// success alert is shown.
				if (flag) {
					final MessageObject currentMessage = new MessageObject();
					currentMessage.setTitle(mContext.getResources().getString(
							R.string.mark));
					currentMessage
							.setContent(mContext
									.getResources()
									.getString(R.string.chat_sys_send));
					currentMessage.setReceiver(receiveName);
					currentMessage.setReceiverheadurl(receiveHeadurl);
					currentMessage.setSender(GagaApplication.getInstance().user
							.getUserName());
					currentMessage.setSenderheadurl(GagaApplication
							.getInstance().user.getHeaderUrl());
					// The message starts with state "1"; the callback below changes it to "0" once
					// the server accepts it.
					currentMessage.setContenttype("2");
					currentMessage.setIsSee("1");
					currentMessage.setState("1");
					SendMessageNetWork sendMsg = new SendMessageNetWork(
							mContext, handler, new INetWork() {
								@Override
								public void getResult(int c, String result) {
									if (1 == c) {
										try {
											JSONObject object = new JSONObject(
													result);
											// On success the server's Id and the local time are
											// stored before the message is handed to ChatService
											// as a "REPLY".
											currentMessage.setState("0");
											currentMessage.setRecordid(object
													.getString("Id"));
											currentMessage.setCreatetime(Util
													.GetTime());
											Intent intent = new Intent(mContext,
													ChatService.class);
											intent.putExtra("message",
													currentMessage);
											intent.putExtra("Type", "REPLY");
											mContext.startService(intent);
										} catch (JSONException e) {
											L.d("GivingGift", e);
										}
									}
								}
							});
					sendMsg.PostMessage(currentMessage);
				} else {
					Util.ShowAlert(mContext,
							mContext.getString(R.string.givinggift));
				}
			}
		}
	}

	/**
	 * Must be called before the ok button is pressed, or only an alert is shown.
	 */
	public void setReceiveName(String receiverName) {
		this.receiveName = receiverName;
	}

	/**
	 * Also sets flag, so calling it switches gift success to the chat-message path.
	 */
	public void setReceiverHeadurl(String receiveHeadurl) {
		this.receiveHeadurl = receiveHeadurl;
		flag = true;
	}
}
