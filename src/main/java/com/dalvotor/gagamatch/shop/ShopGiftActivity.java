/*
 * Shows a paged gift catalogue in a pull-to-refresh list, two gifts per row, and lets the user
 * spend gold to send one. onCreate asks GiftNetwork for page 1. Each reply is parsed into GiftObj
 * values, paired into GiftItem rows by extractData and drawn by GiftAdapter, while currentPage
 * tracks the next page for load-more. Tapping a gift cell opens a confirmation. If the user's gold
 * covers the price, the gift goes out through SendGiftNetWork or through GivingGift, which on
 * success also posts a system chat message and closes the screen.
 */
package com.dalvotor.gagamatch.shop;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.dalvotor.gagamatch.R;

import com.umeng.analytics.MobclickAgent;
import com.dalvotor.gagamatch.chat.ChatService;
import com.dalvotor.gagamatch.chat.MessageObject;
import com.dalvotor.gagamatch.chat.SendMessageNetWork;
import com.dalvotor.gagamatch.me.RechargeActivity;
import com.dalvotor.gagamatch.news.GiftObj;
import com.dalvotor.sys.GagaApplication;
import com.dalvotor.sys.L;
import com.dalvotor.sys.common.Common;
import com.dalvotor.sys.common.JsonUtil;
import com.dalvotor.sys.common.Util;
import com.dalvotor.sys.imageloader.ImageLoader;
import com.dalvotor.sys.net.INetWork;
import com.dalvotor.sys.net.NetWork;
import com.dalvotor.sys.view.BaseActivity;
import com.dalvotor.sys.view.ConfirmDialog;
import com.dalvotor.sys.view.XListView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ShopGiftActivity extends BaseActivity implements com.dalvotor.sys.view.XListView.IXListViewListener {
	XListView lv;

	private List<GiftItem> gift_list = new ArrayList<GiftItem>();
	private GiftAdapter giftAdapter;
	Handler mHandler;
	GiftNetwork giftNetwork;
	/**
	 * Next page to fetch on load-more. It starts at 2 because onCreate and onRefresh both load
	 * page 1, and only a successful load-more reply advances it.
	 */
	private int currentPage = 2;
	/**
	 * Stays empty unless the "peoplename" extra was passed; it is the receiver in both send paths.
	 */
	private String receiverName = "";
	/**
	 * Whether this is empty decides which send path the confirm dialog takes, so it must only be
	 * set from the "headurl" extra.
	 */
	private String headurl = "";
	/**
	 * Set just before a send and read again by GivingGift and onActivityResult, so it always holds
	 * the last gift the user confirmed.
	 */
	String sendgiftid = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		GagaApplication.getInstance().addActivity(this);
		setContentView(R.layout.fragment_shop);
		View view = findViewById(R.id.top);
		// The top bar is shown only when a receiver name was passed in; without it the bar is
		// hidden and receiverName stays empty.
		if (getIntent().hasExtra("peoplename")) {
			receiverName = getIntent().getStringExtra("peoplename");
			view.setVisibility(View.VISIBLE);
		} else {
			view.setVisibility(View.GONE);
		}
		if (getIntent().hasExtra("headurl")) {
			headurl = getIntent().getStringExtra("headurl");
		}
		ImageView back = (ImageView) findViewById(R.id.back);
		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		TextView title = (TextView) findViewById(R.id.title);
		title.setText(getResources().getString(R.string.giftlist));

		lv = (XListView) findViewById(R.id.lists);
		lv.setPullLoadEnable(true);
		lv.setXListViewListener(this);

		// The waiting indicator is closed in GiftNetwork.getResult, which runs for every reply,
		// whether it succeeds or fails.
		Util.ShowLoadWaiting(this);

		giftAdapter = new GiftAdapter();
		lv.setAdapter(giftAdapter);

		mHandler = new Handler();
		giftNetwork = new GiftNetwork(this, mHandler);
		giftNetwork.submitServer(1, 0);

	}

	// 解析数据，把分组数据解析成2个数据显示一行
	private void extractData(List<GiftObj> gifts) {
		// Pairs the flat gift list into rows and appends them to gift_list, so callers must clear
		// gift_list first when replacing data. Example: 5 gifts give count 3 and rows (0,1),
		// (2,3), (4,null). A null second gift makes the adapter hide that cell. An empty list adds
		// nothing.
		if (gifts.size() > 0) {
			int count = 0;
			if (gifts.size() % 2 == 0) {
				count = gifts.size() / 2;
			} else {
				count = gifts.size() / 2 + 1;
			}
			for (int i = 0; i < count; i++) {
				GiftItem item = new GiftItem();
				if (i * 2 + 0 < gifts.size()) {
					item.setFirstGift(gifts.get(i * 2 + 0));
				} else if (i == count) {
					item.setSecondGift(null);
				}
				if (i * 2 + 1 < gifts.size()) {
					item.setSecondGift(gifts.get(i * 2 + 1));
				} else {
					item.setSecondGift(null);
				}
				gift_list.add(item);
			}
		}
	}

	/**
	 * Used as both the request code and the expected result code, so both checks below must match
	 * this value before a send happens.
	 */
	public static final int SENDGIFTPERSON = 0x1000;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (SENDGIFTPERSON == requestCode) {
			if (SENDGIFTPERSON == resultCode) {
				// The gift sent here is whatever sendgiftid held when the other screen was
				// started.
				String receivename = data.getStringExtra("receiveUsername");

				SendGiftNetWork sendGiftNetWork = new SendGiftNetWork(ShopGiftActivity.this, mHandler, true);
				sendGiftNetWork.startSendGift(sendgiftid, receivename);

			}
		}
	}

	public class GiftAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return gift_list.size();
		}

		@Override
		public Object getItem(int position) {
			return gift_list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View v, ViewGroup parent) {
			final ViewHolder holder;
			// On reuse, the holder's views are first reset to the placeholder icon and empty
			// texts, so a recycled row never shows the previous gift while the new icon loads.
			if (v == null) {
				v = LayoutInflater.from(ShopGiftActivity.this).inflate(R.layout.shop_gift_item, null);
				holder = new ViewHolder();
				holder.first_layout = (RelativeLayout) v.findViewById(R.id.layout_first);
				holder.second_layout = (RelativeLayout) v.findViewById(R.id.layout_second);
				holder.first_tv = (TextView) v.findViewById(R.id.text_first);
				holder.second_tv = (TextView) v.findViewById(R.id.text_second);
				holder.first_iv = (ImageView) v.findViewById(R.id.image_first);
				holder.second_iv = (ImageView) v.findViewById(R.id.image_second);
				holder.sendfirst_tv = (TextView) v.findViewById(R.id.buy_first);
				holder.sendsecond_tv = (TextView) v.findViewById(R.id.buy_second);
				v.setTag(holder);
			} else {
				holder = (ViewHolder) v.getTag();
				holder.second_iv.setImageResource(R.drawable.gift_normal);
				holder.first_iv.setImageResource(R.drawable.gift_normal);
				holder.first_tv.setText("");
				holder.second_tv.setText("");
				holder.sendfirst_tv.setText("");
				holder.sendsecond_tv.setText("");

			}
			GiftItem faceItem = gift_list.get(position);
			final GiftObj first = faceItem.getFirstGift();
			final GiftObj second = faceItem.getSecondGift();
			if (first != null) {
				holder.first_layout.setVisibility(View.VISIBLE);
				holder.first_tv.setText(first.getName());
				ImageLoader.getImageLoader(ShopGiftActivity.this).DisplayImage(holder.first_iv, first.getIcon());
				holder.sendfirst_tv.setText(first.getGold());
				comtactIntent(holder.first_layout, first.getGiftid(), first.getGold());
			} else {
				// INVISIBLE rather than GONE keeps the empty cell's space, so a lone gift on the
				// last row keeps the same width as the cells above it.
				holder.first_layout.setVisibility(View.INVISIBLE);
			}
			if (second != null) {
				holder.second_layout.setVisibility(View.VISIBLE);
				holder.second_tv.setText(second.getName());
				ImageLoader.getImageLoader(ShopGiftActivity.this).DisplayImage(holder.second_iv, second.getIcon());
				holder.sendsecond_tv.setText(second.getGold());
				comtactIntent(holder.second_layout, second.getGiftid(), second.getGold());
			} else {
				holder.second_layout.setVisibility(View.INVISIBLE);
			}

			return v;

		}
	}

	private static class ViewHolder {
		RelativeLayout first_layout;
		RelativeLayout second_layout;
		TextView first_tv;
		TextView second_tv;
		ImageView first_iv;
		ImageView second_iv;
		TextView sendfirst_tv;
		TextView sendsecond_tv;
	}

	/**
	 * Sends the gift as a PUT to the GiftThreeFive path built from the session key, receiverName,
	 * sendgiftid and the language parameter, with an empty JSON body.
	 */
	private class GivingGift implements INetWork {

		public void submitServer() {
			String url = Common.GAGAURL + "/GiftThreeFive/" + GagaApplication.getZK() + "/" + receiverName + "/"
					+ sendgiftid + "/" + Util.getLanguageParam(ShopGiftActivity.this, "", "-");
			NetWork net = new NetWork(ShopGiftActivity.this, mHandler, this);
			JSONObject json = new JSONObject();
			net.startConnection(json, url, "PUT");
		}

		@Override
		public void getResult(int aState, String aResultMsg) {
			// State 1 is success, state 11 means too little gold and leads to the recharge prompt,
			// and any other state shows a generic failure alert.
			if (1 == aState) {
				final MessageObject currentMessage = new MessageObject();
				currentMessage.setTitle(getResources().getString(R.string.mark));
				currentMessage.setContent(getResources().getString(R.string.chat_sys_send));
				currentMessage.setReceiver(receiverName);
				currentMessage.setReceiverheadurl(headurl);
				currentMessage.setSender(GagaApplication.getUser_2().getUserName());
				currentMessage.setSenderheadurl(GagaApplication.getUser_2().getHeaderUrl());
				currentMessage.setContenttype("2");
				currentMessage.setIsSee("1");
				currentMessage.setState("1");
				// The message is posted at once with state "1". Only when the server replies is it
				// marked state "0", given its record Id and time, and passed to ChatService as a
				// "REPLY".
				SendMessageNetWork sendMsg = new SendMessageNetWork(ShopGiftActivity.this, mHandler, new INetWork() {

					@Override
					public void getResult(int aState, String aResultMsg) {
						if (1 == aState) {
							JSONObject json;
							try {
								json = new JSONObject(aResultMsg);
								currentMessage.setState("0");
								currentMessage.setRecordid(json.getString("Id"));
								String time = json.getString("DateTime");
								currentMessage.setCreatetime(time);
								currentMessage.setIsonlist("1");

								Intent intent = new Intent(ShopGiftActivity.this, ChatService.class);
								intent.putExtra("message", currentMessage);
								intent.putExtra("Type", "REPLY");
								startService(intent);

							} catch (JSONException e) {
								L.d("GivingGift", e);
							}
						}
					}
				});
				sendMsg.PostMessage(currentMessage);
				// finish runs right after posting and does not wait for the message reply, which
				// arrives later through the inner callback.
				finish();
			} else if (11 == aState) {
				gotoRecharge();
			} else {
				Util.ShowAlert(ShopGiftActivity.this, getString(R.string.operation_faile));
			}
		}

	}

	/**
	 * Binds a click handler to a gift cell. The gift's id and gold are captured per cell, so each
	 * recycled row gets a fresh listener for its current gift.
	 */
	public void comtactIntent(View view, final String giftid, final String gold) {
		view.setOnClickListener(new View.OnClickListener() {
			int giftgold;

			{
				// Runs once when the listener is built. gold is the digit string produced in
				// GiftNetwork.getResult, for example "0" or "120".
				giftgold = Integer.parseInt(gold);
			}

			@Override
			public void onClick(View v) {
				ConfirmDialog dialog = new ConfirmDialog(ShopGiftActivity.this, R.style.dialogstyle);
				dialog.show();
				dialog.setConfirmText(R.string.sendgift, R.string.ok, R.string.cancel);
				dialog.setOnButtonListener(new ConfirmDialog.DialogClickListener() {

					@Override
					public void ok() {
						// Compares the cached user balance with the price: with 100 gold and a
						// price of 120, the recharge prompt opens and nothing is sent.
						if (GagaApplication.getUser_2().getGold() < giftgold) {
							gotoRecharge();
						} else {
							// Stored before either send so that GivingGift and onActivityResult
							// can read the chosen gift.
							sendgiftid = giftid;
							// without a head url the gift goes through the regular send flow
							if (headurl.equals("")) {
								SendGiftNetWork sendGiftNetWork = new SendGiftNetWork(ShopGiftActivity.this, mHandler,
										true);
								sendGiftNetWork.startSendGift(giftid, receiverName);
							}
							// giving a gift
							else {
								GivingGift give = new GivingGift();
								give.submitServer();
							}

						}
					}

					@Override
					public void cancel() {
					}
				});
			}
		});
	}

	@Override
	public void onRefresh() {
		// Page 1 is requested with flag 0, and currentPage goes back to 2 so the next load-more
		// fetches the page after it.
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				giftNetwork.submitServer(1, 0);
				currentPage = 2;
			}
		});
	}

	/**
	 * Stops both the refresh and load-more indicators whichever one is running, then stamps the
	 * list with the current time.
	 */
	private void onstopLoad() {
		lv.stopRefresh();
		lv.stopLoadMore();

		SimpleDateFormat formatter = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss ");
		Date curDate = new Date(System.currentTimeMillis());
		// 获取当前时间
		String str = formatter.format(curDate);
		lv.setRefreshTime(str);
	}

	@Override
	public void onLoadMore() {
		// Uses flag 1, so a successful reply appends rows and advances currentPage instead of
		// replacing the list.
		giftNetwork.submitServer(currentPage, 1);
	}

	public class GiftNetwork implements INetWork {

		private Handler mHandler;
		private Context mContext;

		public GiftNetwork(Context con, Handler handler) {
			mContext = con;
			mHandler = handler;
		}

		public void submitServer(int pageIndex, int flag) {
			// One GiftNetwork serves both refresh and load-more, but each submit sends its own
			// request object, so each reply is handled with its own request's flag.
			GiftNetwork request = new GiftNetwork(mContext, mHandler);
			request.flag = flag;
			String url = Common.GAGAURL + "/giftthreefive/" + GagaApplication.getZK() + "/"
					+ Util.getLanguageParam(ShopGiftActivity.this, "", "-") + "/" + pageIndex;
			NetWork giftNetwork = new NetWork(mContext, mHandler, request);
			giftNetwork.startConnection(null, url, "GET");
		}

		private int flag = 0; // =0表示刷新，=1表示加载更多

		@Override
		public void getResult(int aState, String aResultMsg) {
			Util.CloseLoadWaiting();
			try {
				// Rows change only on state 1. onstopLoad below still runs on failure or a JSON
				// error, so the list indicators always stop.
				if (1 == aState) {
					JSONObject json = new JSONObject(aResultMsg);
					List<HashMap<String, String>> list = JsonUtil.getArrayList(json.getString("List"));
					List<GiftObj> giftList = new ArrayList<GiftObj>();
					for (HashMap<String, String> ele : list) {
						GiftObj gifts = new GiftObj();
						int gold;
						try {
							// A "0" is prefixed before parsing: "120" becomes "0120" and parses to
							// 120. A missing value becomes "0null" and a negative one "0-5"; both
							// throw and fall back to 0.
							gold = Integer.parseInt(new StringBuilder(String.valueOf(0)).append(ele.get("Gold"))
									.toString());
						} catch (NumberFormatException e) {
							gold = 0;
						}
						gifts.setName(ele.get("Name"));
						gifts.setIcon(ele.get("Icon"));
						gifts.setGold(gold > 0 ? new StringBuilder(String.valueOf(gold)).toString() : "0");
						gifts.setGiftid(ele.get("Id"));
						gifts.setMinGold(ele.get("MinGold"));
						gifts.setIntegral(ele.get("Integral"));
						giftList.add(gifts);
					}

					// On refresh the old rows are cleared only when the new page has gifts, so an
					// empty refresh keeps what was already shown.
					if (flag == 0) {
						if (giftList.size() > 0) {
							gift_list.clear();
						}
					} else {
						// The page counter rises only after a load-more reply was parsed, so a
						// failed request retries the same page next time.
						currentPage = currentPage + 1;
					}
					extractData(giftList);
					giftAdapter.notifyDataSetChanged();
				}
			} catch (JSONException e) {
				L.e("ShopGiftNetWork", e);
			}
			onstopLoad();
		}

	}

	@Override
	public void onResume() {
		super.onResume();
		// Reports this screen's resume and pause to the analytics library; the two calls are
		// paired across onResume and onPause.
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	/**
	 * Used both when the local balance check fails and when the server answers state 11.
	 */
	private void gotoRecharge() {
		ConfirmDialog payDialog = new ConfirmDialog(ShopGiftActivity.this, R.style.dialogstyle);

		payDialog.show();
		payDialog.setConfirmText(getString(R.string.notenough), getString(R.string.recharge), getString(R.string.cancel));
		payDialog.setOnButtonListener(new ConfirmDialog.DialogClickListener() {

			@Override
			public void ok() {
				Intent contactsintent = new Intent(ShopGiftActivity.this, RechargeActivity.class);
				// REORDER_TO_FRONT brings an existing recharge screen forward instead of stacking
				// a second one.
				contactsintent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				startActivity(contactsintent);
			}

			@Override
			public void cancel() {

			}
		});
	}

}
