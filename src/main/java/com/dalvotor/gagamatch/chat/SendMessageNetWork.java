package com.dalvotor.gagamatch.chat;

import android.content.Context;
import android.os.Handler;

import com.dalvotor.sys.GagaApplication;
import com.dalvotor.sys.L;
import com.dalvotor.sys.common.Common;
import com.dalvotor.sys.net.INetWork;
import com.dalvotor.sys.net.NetWork;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 发送聊天消息。Posts one letter. The local record id goes out as TempId and comes back with the
 * server's Id and DateTime (UTC "yyyy/MM/dd HH:mm:ss"), so the caller can swap the temporary id
 * for the real one. LetterType is the content type as posted: 0 text or picture (Image holds
 * the Base64 picture), 1 voice (VoicePath holds the uploaded file's url), 2 gift.
 */
public class SendMessageNetWork {

	private static final String TAG = "SendMessageNetWork";
	Context mContext;
	Handler mHandler;
	INetWork mOver;

	public SendMessageNetWork(Context context, Handler handler, INetWork over) {
		mContext = context;
		mHandler = handler;
		mOver = over;
	}

	public void PostMessage(MessageObject item) {
		String url = Common.GAGAURL + "/letter/" + GagaApplication.getZK();
		JSONObject obj = new JSONObject();
		try {
			obj.put("TempId", item.getRecordid() == null ? "" : item.getRecordid());
			obj.put("Receiver", item.getReceiver());
			obj.put("Title", item.getTitle());
			obj.put("Content", item.getContent() == null ? "" : item.getContent());
			obj.put("LetterType", item.getContenttype());
			obj.put("Image", item.getImage() == null ? "" : item.getImage());
			obj.put("VoicePath", item.getVoiceurl() == null ? "" : item.getVoiceurl());
			obj.put("VoiceTime", item.getVoicetime() == null ? "0" : item.getVoicetime());
			obj.put("VoiceLanguage", item.getVoicelanguage() == null ? "" : item.getVoicelanguage());
			obj.put("VoiceResult", item.getVoiceresult() == null ? "" : item.getVoiceresult());
			NetWork net = new NetWork(mContext, mHandler, mOver);
			net.startConnection(obj, url, "POST");
		} catch (JSONException e) {
			L.e(TAG, e);
		}
	}
}
