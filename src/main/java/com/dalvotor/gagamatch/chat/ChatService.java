package com.dalvotor.gagamatch.chat;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.SystemClock;
import android.widget.RemoteViews;

import cn.com.dalvotor.gagamatch.R;

import com.dalvotor.sys.GagaApplication;
import com.dalvotor.sys.L;
import com.dalvotor.sys.common.Common;
import com.dalvotor.sys.common.JsonUtil;
import com.dalvotor.sys.common.StringUtil;
import com.dalvotor.sys.common.Util;
import com.dalvotor.sys.database.GagaDBHelper;
import com.dalvotor.sys.net.INetWork;
import com.dalvotor.sys.net.NetWork;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The chat service: started after sign-in to receive letters, and with a "Type" to store what a
 * screen sent: "REPLY" (extra "message", a MessageObject) or "TRANSLATE" (extras "Id",
 * "TransContent"). It passes itself as the Context of its NetWork requests, so these show no
 * alerts.
 */
public class ChatService extends Service {

	private static final String TAG = "ChatService";
	/** The open chat screen, told about new letters. */
	public static CheckMemberListener listener;

	protected Handler mHandler;

	@Override
	public void onCreate() {
		super.onCreate();
		mHandler = new Handler();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		String type = intent == null ? null : intent.getStringExtra("Type");
		if (StringUtil.equals("REPLY", type)) {
			MessageObject message = (MessageObject) intent.getSerializableExtra("message");
			if (message != null) {
				GagaDBHelper.getInstance().saveChatMessage(message);
				notifyListener();
			}
		} else if (StringUtil.equals("TRANSLATE", type)) {
			String id = intent.getStringExtra("Id");
			String transContent = intent.getStringExtra("TransContent");
			if (StringUtil.isNotBlank(id)) {
				GagaDBHelper.getInstance().saveTranslateChat(id, transContent);
				GagaDBHelper.getInstance().setHasTranslate(id, 1);
			}
		} else {
			startReceive();
		}
		return START_STICKY;
	}

	/** 收信间隔 (ms) */
	public static final long RECEIVE_DELAY = 10000;
	/** a request without reply for this long no longer blocks the next one */
	private static final long REQUEST_TIMEOUT = 60000;
	private static final int NOTIFY_ID = 1001;

	private boolean receiving;
	private long requestTime;
	private LetterNetWork letterNetWork = new LetterNetWork();

	private Runnable receiveTask = new Runnable() {
		@Override
		public void run() {
			receiveLetters();
		}
	};

	/**
	 * Receiving letters for the signed-in member: asks the server for the letters not yet
	 * delivered to this device every RECEIVE_DELAY, while somebody is signed in. Offline, or while
	 * a request is out, a round is skipped.
	 */
	protected void startReceive() {
		L.d(TAG, "receive started");
		if (!receiving) {
			receiving = true;
			mHandler.post(receiveTask);
		}
	}

	private void receiveLetters() {
		// 已退出登录：停止收信，下次登录时重新启动
		if (StringUtil.isEmpty(GagaApplication.getZK()) || StringUtil.isEmpty(GagaApplication.getUserName())) {
			receiving = false;
			stopSelf();
			return;
		}
		mHandler.postDelayed(receiveTask, RECEIVE_DELAY);
		if (requestTime != 0 && SystemClock.elapsedRealtime() - requestTime < REQUEST_TIMEOUT)
			return;
		if (!Util.isNetworkAvailable(this))
			return;
		requestTime = SystemClock.elapsedRealtime();
		String url = Common.GAGAURL + "/letter/" + GagaApplication.getZK();
		new NetWork(this, mHandler, letterNetWork).startConnection(null, url, "GET");
	}

	/**
	 * 新信件：List of the letters not yet delivered to this device, newest first, each already a
	 * T_CHAT_RECORD row (recordid, sender, receiver, contenttype, content, image, state "0",
	 * isSee "0", createtime, voiceurl, ...), stored as they are.
	 */
	private class LetterNetWork implements INetWork {
		@Override
		public void getResult(int code, String result) {
			requestTime = 0;
			if (code != 1)
				return;
			try {
				JSONArray letters = new JSONObject(result).optJSONArray("List");
				if (letters == null || letters.length() == 0)
					return;
				List<Map<String, String>> list = new ArrayList<Map<String, String>>(JsonUtil.getArrayList(letters.toString()));
				GagaDBHelper.getInstance().saveChatMessage(list);
				Common.Chat_Unread = GagaDBHelper.getInstance().queryAllUnReadMessageCount();
				Common.Chat_Btn_Unread = Common.getChatSum();
				sendBroadcast(new Intent("android.intent.action.newMessage"));
				if (listener != null) {
					listener.NotifyMessage();
				} else {
					showNotification(list.get(0), list.size());
				}
			} catch (Exception e) {
				L.e(TAG, e);
			}
		}
	}

	/**
	 * Tells of the newest letter in the status bar (layout notification_item), as the notice
	 * settings allow: Notice shows it, Sound rings, Shake vibrates. Tapping opens the
	 * conversation.
	 */
	@SuppressWarnings("deprecation")
	private void showNotification(Map<String, String> record, int count) {
		if (!Common.Notice)
			return;
		String sender = record.get("sender");
		String contenttype = record.get("contenttype");
		String text;
		if ("1".equals(contenttype)) {
			text = "[" + getString(R.string.picture) + "]";
		} else if ("5".equals(contenttype)) {
			text = "[" + getString(R.string.voice) + "]";
		} else {
			text = record.get("content");
		}
		if (count > 1)
			text = text + " (" + count + ")";
		RemoteViews views = new RemoteViews(getPackageName(), R.layout.notification_item);
		views.setTextViewText(R.id.notificationTitle, sender);
		views.setTextViewText(R.id.notificationPercent, text);

		Intent talk = new Intent(this, TalkActivity.class);
		talk.putExtra("name", sender);
		talk.putExtra("headurl", record.get("senderheadurl"));
		talk.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		PendingIntent pending = PendingIntent.getActivity(this, 0, talk, PendingIntent.FLAG_UPDATE_CURRENT);

		int defaults = 0;
		if (Common.Sound)
			defaults |= Notification.DEFAULT_SOUND;
		if (Common.Shake)
			defaults |= Notification.DEFAULT_VIBRATE;
		Notification notification = new Notification.Builder(this)
				.setSmallIcon(R.drawable.ic_launcher)
				.setContent(views)
				.setTicker(sender + ": " + text)
				.setContentTitle(sender)
				.setContentText(text)
				.setContentIntent(pending)
				.setAutoCancel(true)
				.setDefaults(defaults)
				.getNotification();
		NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		manager.notify(NOTIFY_ID, notification);
	}

	private void notifyListener() {
		if (listener != null) {
			listener.NotifyMessage();
		}
	}

	@Override
	public void onDestroy() {
		if (mHandler != null)
			mHandler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}
}
