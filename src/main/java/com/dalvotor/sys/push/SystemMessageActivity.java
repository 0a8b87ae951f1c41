/*
 * Shows a paged, pull-to-refresh list of messages fetched with GET requests for the key from
 * GagaApplication.getZK(), and deletes single messages with DELETE requests. requstData builds the
 * page URL from pageIndex and pageSize, and getResult parses the JSON "List" array into
 * MessageObject rows that the inner adapter renders. onRefresh and onLoadMore set pageIndex and
 * the isfresh flag before posting a request, and getResult reads that flag to decide whether to
 * replace or append rows and whether to roll back the page number. After each response, onStopLoad
 * ends the list's loading animations and showListOrNot switches between the list and the no-data
 * view.
 */
package com.dalvotor.sys.push;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.dalvotor.gagamatch.R;

import com.dalvotor.sys.GagaApplication;
import com.dalvotor.sys.common.Common;
import com.dalvotor.sys.common.StringUtil;
import com.dalvotor.sys.common.TimeUtils;
import com.dalvotor.sys.common.Util;
import com.dalvotor.sys.imageloader.ImageLoader;
import com.dalvotor.sys.net.INetWork;
import com.dalvotor.sys.net.NetWork;
import com.dalvotor.sys.view.BaseActivity;
import com.dalvotor.sys.view.MessageDialog;
import com.dalvotor.sys.view.RoundImageView;
import com.dalvotor.sys.view.XListView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;

public class SystemMessageActivity extends BaseActivity implements INetWork,
		XListView.IXListViewListener {

	private XListView xListView;
	private int pageSize = 10;
	/**
	 * Page number sent in the URL, starting at 1; onLoadMore raises it before the request, and
	 * getResult lowers it again when a load-more request fails.
	 */
	private int pageIndex = 1;
	private ArrayList<MessageObject> messgeList = new ArrayList<MessageObject>();
	/**
	 * Scratch list for one response, cleared before each parse and then copied into messgeList.
	 */
	private ArrayList<MessageObject> tempList = new ArrayList<MessageObject>();
	MessageAdpater adpater;
	private Handler mHandler = new Handler();
	/**
	 * True when the pending request came from onRefresh; getResult then replaces the rows instead
	 * of appending them, and skips the page rollback on failure.
	 */
	private boolean isfresh = false;
	private ImageLoader mImageLoader;
	MessageDialog dialog = null;
	private View nodataView;
	private View topView;
	/**
	 * Makes only the first request show the full loading indicator; later requests skip it.
	 */
	boolean isWaiting=true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_system_message);

		// Opening the screen resets the shared like and reply unread counters in Common to zero.
		Common.Zan_News_Unread = 0;
		Common.Reply_Unread = 0;

		initViews();

		setListen();

		requstData();
	}

	void initViews() {
		mImageLoader = ImageLoader.getImageLoader(this);

		((TextView) findViewById(R.id.title)).setText(getResources().getString(
				R.string.message));

		findViewById(R.id.right_btn).setVisibility(View.GONE);
		findViewById(R.id.left_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});

		xListView = (XListView) findViewById(R.id.message_lv);
		xListView.setPullLoadEnable(true);
		xListView.setXListViewListener(this);
		xListView.setPullRefreshEnable(true);
		adpater = new MessageAdpater();
		xListView.setAdapter(adpater);

		nodataView = findViewById(R.id.no_data);
		topView = findViewById(R.id.top);
	}

	void setListen() {
		xListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int position, long arg3) {
				// The click position is one higher than the messgeList index, so position 1 maps
				// to index 0.
				MessageObject object = (MessageObject) adpater
						.getItem(position - 1);
				Intent intent = new Intent(SystemMessageActivity.this,
						SystemMessageDetailActivity.class);
				// Only reply and comment messages pass the operator name along; every message
				// passes its RelationId as "id".
				if (object.getType().equals(Common.NEW_REPLY)
						|| object.getType().equals(Common.NEW_COMMENT)) {
					intent.putExtra("replyName", object.getOperateName());
				}
				intent.putExtra("id", object.getRelationId());
				startActivity(intent);

			}
		});
		xListView
				.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
					@Override
					public boolean onItemLongClick(AdapterView<?> parent,
							View view, final int position, long id) {
						final MessageObject object = (MessageObject) adpater
								.getItem(position - 1);
						dialog = new MessageDialog(SystemMessageActivity.this,
								R.style.dialogstyle);
						dialog.show();

						dialog.setConfirmText(
								getResources().getString(R.string.confirmdelete),
								getResources().getString(R.string.ok),
								getResources().getString(R.string.cancel));

						dialog.setOnButtonListener(new MessageDialog.DialogClickListener() {

							@Override
							public void ok() {

								Util.ShowWaiting(SystemMessageActivity.this);
								// The DELETE is posted to mHandler, but the row is removed from
								// messgeList in this same call, so the list changes before the
								// server answers; DeleteMessage.getResult then only shows the
								// alert and updates the empty state.
								mHandler.post(new Runnable() {

									@Override
									public void run() {
										new DeleteMessage()
												.deleteRequest(object.getId());
									}
								});
								// Uses the same minus-one offset as the click handler, with
								// position captured as final from the long-click.
								messgeList.remove(position - 1);
								
								adpater.notifyDataSetChanged();

							}

							@Override
							public void cancel() {
								dialog.dismiss();

							}
						});

						return true;
					}
				});

		xListView
				.setOnScrollListener(new AbsListView.OnScrollListener() {

					@Override
					public void onScrollStateChanged(AbsListView view,
							int scrollState) {
						// Image loading is paused while the finger drags or the list flings, and
						// resumed once scrolling stops.
						switch (scrollState) {
						case SCROLL_STATE_IDLE: // 滚动停止时
							mImageLoader.resume();
							break;
						case SCROLL_STATE_TOUCH_SCROLL: // 滚动时
							mImageLoader.pause();
							break;
						case SCROLL_STATE_FLING: // 手指抬起时， 仍然在滑动
							mImageLoader.pause();
							break;
						default:
							break;
						}

					}

					@Override
					public void onScroll(AbsListView view,
							int firstVisibleItem, int visibleItemCount,
							int totalItemCount) {

					}
				});

	}

	/**
	 * Sends a GET for one page; with pageIndex 2 and pageSize 10 the URL ends in
	 * /InfomationCenter/<key>/2/10. NetWork reports back through getResult on this activity.
	 */
	void requstData() {
		if(isWaiting){
			Util.ShowLoadWaiting(this);
			isWaiting=false;
		}
		NetWork netWork = new NetWork(this, new Handler(), this);
		String url = Common.GAGAURL + "/InfomationCenter/"
				+ GagaApplication.getZK() + "/" + pageIndex + "/" + pageSize;
		netWork.startConnection(null, url, "GET");
	}

	/**
	 * Stamps the list header with the current time in year/month/day hour:minute:second form and
	 * stops both the refresh and load-more animations, whichever one is running.
	 */
	void onStopLoad() {
		SimpleDateFormat formatter = new SimpleDateFormat(
				"yyyy/MM/dd HH:mm:ss");
		Date curDate = new Date(System.currentTimeMillis());// 获取当前时间
		String str = formatter.format(curDate);
		xListView.setRefreshTime(str);
		xListView.stopRefresh();
		xListView.stopLoadMore();
	}

	/**
	 * Code 1 is the only case whose body is parsed. Any other code on a load-more undoes the
	 * pageIndex increment: going from page 3 to 4 and failing leaves pageIndex at 3 for the next
	 * try. In every case the loading indicators close and the empty view is updated.
	 */
	@Override
	public void getResult(int code, String result) {
		if (code == 1) {
			try {
				// A refresh empties the list only once a successful response has fully parsed. A
				// failed request keeps the rows already shown.
				tempList.clear();
				JSONObject jo = new JSONObject(result);
				String jsonStr = jo.getString("List");
				JSONArray array = new JSONArray(jsonStr);

				// Each element must carry all of these keys; JSONObject.getString throws on a
				// missing one, and the catch then abandons the page.
				for (int i = 0; i < array.length(); i++) {
					JSONObject o = array.getJSONObject(i);
					MessageObject mo = new MessageObject();
					mo.setId(o.getString("Id"));
					mo.setInfomationContent(o.getString("InfomationContent"));
					mo.setInfomationImage(o.getString("InfomationImage"));
					mo.setMember(o.getString("Member"));
					// Both OperateDate and ServerUtcDate go through Util.getLocalDataTime before
					// being stored; getView later passes both to TimeUtils.Timeformat.
					mo.setOperateDate(Util.getLocalDataTime(o
							.getString("OperateDate")));
					mo.setOperateLogo(o.getString("OperateLogo"));
					mo.setOperateName(o.getString("OperateName"));
					mo.setType(o.getString("Type"));
					mo.setRelationId(o.getString("RelationId"));
					mo.setOperateContent(o.getString("OperateContent"));
					mo.setUtcTime(Util.getLocalDataTime(o.getString("ServerUtcDate")));
					tempList.add(mo);
				}
				// A page is appended only after every item in it parses. An exception partway
				// through drops the whole page.
				if (isfresh) {
					messgeList.clear();
				}
				messgeList.addAll(tempList);
				adpater.notifyDataSetChanged();
			} catch (Exception e) {
			}
			
		} else if (!isfresh) {
			pageIndex--;
		}
		onStopLoad();
		showListOrNot();
		Util.CloseLoadWaiting();
	}

	/**
	 * Reads messgeList directly, so every change to that list must be followed by
	 * notifyDataSetChanged, as getResult and the delete handlers do.
	 */
	private class MessageAdpater extends BaseAdapter {
		Holder holder;

		@Override
		public int getCount() {
			return messgeList.size();
		}

		@Override
		public Object getItem(int position) {
			return messgeList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			/**
			 * 控制缓存
			 */
			if (convertView == null) {
				// Inflates a row only when no recycled view is supplied, and caches its child
				// views in a Holder tag so that reuse skips findViewById.
				convertView = LayoutInflater.from(SystemMessageActivity.this)
						.inflate(R.layout.system_message_item, null);
				holder = new Holder();
				holder.content = (TextView) convertView
						.findViewById(R.id.message_content);
				holder.icon = (RoundImageView) convertView
						.findViewById(R.id.portrait);
				holder.name = (TextView) convertView.findViewById(R.id.name);
				holder.replyContent = (TextView) convertView
						.findViewById(R.id.message_reply_content);
				holder.time = (TextView) convertView
						.findViewById(R.id.message_time);
				holder.imageContent = (ImageView) convertView
						.findViewById(R.id.message_pic);
				holder.zan_heart = (ImageView) convertView
						.findViewById(R.id.iv_zan);
				convertView.setTag(holder);
			} else {
				holder = (Holder) convertView.getTag();
			}
			/**
			 * 设置数据
			 */
			if (messgeList != null && messgeList.size() > 0) {
				MessageObject object = messgeList.get(position);
				// Reply and comment rows show the operator's text and hide the heart; like rows
				// show the heart and hide the text.
				if (object.getType().equals(Common.NEW_REPLY)
						|| object.getType().equals(Common.NEW_COMMENT)) {
					holder.zan_heart.setVisibility(View.GONE);
					holder.content.setVisibility(View.VISIBLE);
					if (!StringUtil.isEmpty(object.getOperateContent())) {
						holder.content.setText(Util.getMessage(
								SystemMessageActivity.this,
								object.getOperateContent()));
					} else {
						holder.content.setText("");
					}
				}
				if (object.getType().equals(Common.NEW_ZAN)) {
					holder.zan_heart.setVisibility(View.VISIBLE);
					holder.content.setVisibility(View.GONE);
				}

				mImageLoader.DisplayImage(holder.icon, object.getOperateLogo());
				// An InfomationImage takes precedence over text. When it is present, the picture
				// is shown and the text view hidden; otherwise the reverse, with the text run
				// through Util.getMessageExpression.
				if (!StringUtil.isEmpty(object.getInfomationImage())) {
					holder.replyContent.setVisibility(View.GONE);
					holder.imageContent.setVisibility(View.VISIBLE);
					mImageLoader.DisplayImage(holder.imageContent,
							object.getInfomationImage());
				} else {
					holder.imageContent.setVisibility(View.GONE);
					holder.replyContent.setVisibility(View.VISIBLE);
					if (!StringUtil.isEmpty(object.getInfomationContent()))
						holder.replyContent.setText(Util
								.getMessageExpression(
										SystemMessageActivity.this,
										object.getInfomationContent()));
				}
				holder.name.setText(object.getOperateName());
				TimeUtils.getInstance(SystemMessageActivity.this);
				// Timeformat is given the UTC time and the operate date; when it returns the
				// literal string "null", the row falls back to Util.getRuleDate on the operate
				// date alone. TimeUtils.getInstance is called before each use.
				if (!"null".equals(TimeUtils.Timeformat(object.getUtcTime().trim().toString(), object
						.getOperateDate().trim().toString()))) {
					TimeUtils.getInstance(SystemMessageActivity.this);
					holder.time.setText(TimeUtils.Timeformat(object.getUtcTime().trim().toString(), object
							.getOperateDate().trim().toString()));
				} else {
					holder.time.setText(Util.getRuleDate(object
							.getOperateDate()));
				}

			}

			return convertView;
		}

		class Holder {
			RoundImageView icon;
			TextView replyContent;
			TextView name;
			TextView content;
			ImageView imageContent, zan_heart;
			TextView time;
		}
	}

	/**
	 * Deletes one message by id with a DELETE to /InfomationCenter/<key>/<id>. Its callback closes
	 * the waiting dialog opened in ok() and refreshes the empty state, which matters when the last
	 * row was removed.
	 */
	private class DeleteMessage implements INetWork {

		void deleteRequest(String id) {
			String url = Common.GAGAURL + "/InfomationCenter/"
					+ GagaApplication.getZK() + "/" + id;
			NetWork netWork = new NetWork(SystemMessageActivity.this, mHandler,
					this);
			netWork.startConnection(null, url, "DELETE");
		}

		@Override
		public void getResult(int code, String result) {
			if (code == 1) {
				Util.ShowAlert(SystemMessageActivity.this,
						R.string.delete_success);
			}
			Util.CloseWaiting();
			showListOrNot();
		}

	}

	/**
	 * Deletes every message under the key with one DELETE; unlike the single delete, it clears
	 * messgeList only after a success code.
	 */
	private class DeleteMessageAll implements INetWork {

		void deleteRequest() {
			String url = Common.GAGAURL + "/InfomationCenter/"
					+ GagaApplication.getZK();
			NetWork netWork = new NetWork(SystemMessageActivity.this, mHandler,
					this);
			netWork.startConnection(null, url, "DELETE");
		}

		@Override
		public void getResult(int code, String result) {
			if (code == 1) {
				Util.ShowAlert(SystemMessageActivity.this,
						R.string.delete_success);
				messgeList.clear();
				adpater.notifyDataSetChanged();
			}
			Util.CloseWaiting();
		}
	}

	/**
	 * Advances pageIndex before posting the request, so the URL asks for the next page; getResult
	 * appends because isfresh is false.
	 */
	@Override
	public void onLoadMore() {
		pageIndex++;
		isfresh = false;
		mHandler.post(new Runnable() {

			@Override
			public void run() {
				requstData();
			}
		});
	}

	/**
	 * Restarts from page 1 and sets isfresh, so the next successful response replaces all rows
	 * rather than appending.
	 */
	@Override
	public void onRefresh() {
		pageIndex = 1;
		isfresh = true;
		tempList.clear();
		mHandler.post(new Runnable() {

			@Override
			public void run() {
				requstData();
			}
		});
	}

	/**
	 * Shows the list and top bar when the adapter has rows, and the no-data view otherwise; with
	 * zero rows the list itself is hidden.
	 */
	void showListOrNot() {
		if (adpater.getCount() > 0) {
			topView.setVisibility(View.VISIBLE);
			nodataView.setVisibility(View.GONE);
			xListView.setVisibility(View.VISIBLE);
		} else {
			topView.setVisibility(View.GONE);
			nodataView.setVisibility(View.VISIBLE);
			xListView.setVisibility(View.GONE);
		}
	}

}
