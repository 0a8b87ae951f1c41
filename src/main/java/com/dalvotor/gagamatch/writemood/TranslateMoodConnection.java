/*
 * StartUpload shows the wait dialog and starts run on a new thread, which posts a translation
 * request whose ItemId is moodId. The translation step uses the blocking OnThreadConn call on that
 * worker thread. Only a server Code of 1 leads to sendMood. sendMood compresses and Base64-encodes
 * the pictures and PUTs the mood under the same moodId, and mOver receives the upload result from
 * NetWork.
 */
package com.dalvotor.gagamatch.writemood;

import android.content.Context;
import android.os.Handler;
import android.util.Base64;
import android.util.Log;

import com.dalvotor.sys.GagaApplication;
import com.dalvotor.sys.common.Common;
import com.dalvotor.sys.common.Util;
import com.dalvotor.sys.net.INetWork;
import com.dalvotor.sys.net.NetWork;

import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Chain: request the translation for the new mood's id, then upload the mood under that id.
 * Failures reach mOver as 2; server code 11 is passed on as 11.
 */
public class TranslateMoodConnection implements Runnable, INetWork {
	private static final String TAG = TranslateMoodConnection.class
			.getSimpleName();
	Context context;
	Handler handler;
	List<String> mPics;
	String title;
	String text;
	INetWork mOver;
	String translateType;
	int type;
	/**
	 * Created once per instance, so the translation's ItemId and the uploaded mood's Id match.
	 */
	String moodId = Util.getUUID();

	public TranslateMoodConnection(Context c, Handler h, int type,
			String title, String text, String translateType, List<String> pic,
			INetWork put) {
		context = c;
		handler = h;
		this.type = type;
		this.title = title;
		this.text = text;
		this.translateType = translateType;
		mPics = pic;
		mOver = put;
	}

	public void StartUpload() {
		Util.ShowWaiting(context);
		Thread t = new Thread(this);
		t.start();
	}

	@Override
	public void run() {
		PostTranslate(moodId);
	}

	public void sendMood() {
		StringBuffer buffer = new StringBuffer();
		// Encoded pictures are joined with commas and no trailing comma: three paths give "a,b,c",
		// and an empty list leaves Img as an empty string.
		int length = mPics.size();
		int j = length - 1;
		for (int i = 0; i <= j; i++) {
			byte[] data = Util.CompressBitmapNew(mPics.get(i), 4, 100);
			String result = Base64.encodeToString(data, Base64.DEFAULT);
			buffer.append(result);
			System.gc();
			if (i < j) {
				buffer.append(",");
			}
		}
		String url = Common.GAGAURL + "/Mood/" + GagaApplication.getZK();
		JSONObject datas = new JSONObject();
		try {
			datas.put("Id", moodId);
			// A null title yields a localized timestamp title and Type 0; any given title is sent
			// with Type 1.
			if (title == null) {
				datas.put("Title", new Date(System.currentTimeMillis())
						.toLocaleString());
				datas.put("Type", 0);
			} else {
				datas.put("Title", title);
				datas.put("Type", 1);
			}
			datas.put("Content", text);
			datas.put("Img", buffer.toString());
		} catch (JSONException e) {
			Log.i("Finals", "JSON数据出错" + WriteMessageConnection.class.getName());
			return;
		}
		NetWork n = new NetWork(context, handler, mOver);
		n.uploadData(datas, url, "PUT");
	}

	/**
	 * Empty because the upload's NetWork is given mOver, not this object, as its callback.
	 */
	@Override
	public void getResult(int code, String result) {
	}

	/**
	 * Fetches the first entry of the user's message list and posts a translation for its Id. An
	 * unparsable reply or an empty list raises JSONException, which reports 2 to mOver.
	 */
	public void GetTranslateId() {
		String url = Common.GAGAURL + "/message/" + GagaApplication.getZK()
				+ "/" + GagaApplication.getUserName() + "/" + "0" + "/" + "1";
		String result = NetWork.OnThreadConn(null, url, "GET");
		try {
			JSONObject obj = new JSONObject(result);
			JSONArray array = obj.getJSONArray("List");
			JSONObject o = array.getJSONObject(0);
			String id = o.getString("Id");
			PostTranslate(id);
		} catch (JSONException e) {
			mOver.getResult(2, "");
		}
	}

	public void PostTranslate(String tmp_id) {
		JSONObject obj = new JSONObject();
		try {
			// The translation record gets its own fresh UUID; only ItemId links it to the mood.
			obj.put("Id", Util.getUUID());
			obj.put("ItemId", tmp_id);
			obj.put("Content", text);
			obj.put("TransType", translateType);
			// A type of 0 targets the dailyrecord table; any other value targets the Mood table.
			if (type == 0) {
				obj.put("TableName", "dailyrecord");
				obj.put("Filename", "dailyrecord");
			} else {
				obj.put("TableName", "Mood");
				obj.put("Filename", "Mood");
			}
			obj.put("TargetMember", GagaApplication.getUserName());
		} catch (JSONException e) {
			mOver.getResult(2, "");
			return;
		}
		String url = Common.GAGAURL + "/translation/" + GagaApplication.getZK();
		String result = NetWork.OnThreadConn(obj, url, "POST");
		// An empty reply is treated as a failed request and reported as 2.
		if (result.equals("")) {
			mOver.getResult(2, "");
		} else {
			try {
				JSONObject resobj = new JSONObject(result);
				if (resobj.getInt("Code") == 1) {
					sendMood();
				} else if (resobj.getInt("Code") == 11) {
					mOver.getResult(11, "");
				} else {
					mOver.getResult(2, "");
				}
			} catch (JSONException e) {
				mOver.getResult(2, "");
			}
		}
	}
}
