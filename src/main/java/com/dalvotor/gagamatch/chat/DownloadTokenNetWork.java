/*
 * Downloads a voice message in two steps. getToken shows the spinner and asks the server for a
 * download token; getResult parses the token and starts this object on a new thread. run streams
 * the file with the token added as a query parameter, then posts back to the main thread. There it
 * hides the spinner and either shows an alert or plays the file. The target file is fixed in the
 * constructor, so one instance always downloads to one path.
 */
package com.dalvotor.gagamatch.chat;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ProgressBar;

import cn.com.dalvotor.gagamatch.R;

import com.dalvotor.gagamatch.chat.voice.util.AudioPlayer;
import com.dalvotor.sys.GagaApplication;
import com.dalvotor.sys.L;
import com.dalvotor.sys.common.Common;
import com.dalvotor.sys.common.Util;
import com.dalvotor.sys.database.GagaDBHelper;
import com.dalvotor.sys.net.INetWork;
import com.dalvotor.sys.net.NetWork;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

/**
 * 下载语音。Fetches a download token, downloads the voice at url with it into
 * voicePath/<last segment of url>.amr (the name the adapters look for) and plays it. An id other
 * than "-1" is the chat record, which is marked heard here and on the server; handler (may be
 * null) then gets message 0.
 */
public class DownloadTokenNetWork implements INetWork, Runnable {

	private static final String TAG = "DownloadTokenNetWork";
	Context mContext;
	String url;
	String id;
	AnimationDrawable voiceAnimation;
	ProgressBar progressBar;
	Handler mHandler;
	/**
	 * This handler is tied to the main looper, so the token callback and the final block touch the
	 * spinner and alerts on the UI thread even though run itself works on a worker thread.
	 */
	Handler mainHandler = new Handler(Looper.getMainLooper());
	String token;
	File file;

	public DownloadTokenNetWork(Context context, String url, String id, AnimationDrawable voiceAnimation, ProgressBar progressBar, Handler handler) {
		mContext = context;
		this.url = url;
		this.id = id;
		this.voiceAnimation = voiceAnimation;
		this.progressBar = progressBar;
		mHandler = handler;
		// The file name is the URL's last path segment plus ".amr". For example, a URL ending
		// "/voice/ab12" becomes voicePath + "/ab12.amr".
		file = new File(GagaApplication.voicePath + "/" + url.substring(url.lastIndexOf("/") + 1) + ".amr");
	}

	public void getToken() {
		if (progressBar != null)
			progressBar.setVisibility(View.VISIBLE);
		String tokenUrl = Common.GAGAURL + "/Token/" + GagaApplication.getZK();
		NetWork net = new NetWork(mContext, mainHandler, this);
		net.startConnection(null, tokenUrl, "GET");
	}

	@Override
	public void getResult(int retcode, String retinfo) {
		// Any other code, or a reply with no "Token" value, falls through to hiding the spinner
		// without an alert.
		if (retcode == 1) {
			try {
				token = new JSONObject(retinfo).getString("Token");
				// The download runs on its own thread because network I/O is not allowed on the
				// main thread.
				new Thread(this).start();
				return;
			} catch (Exception e) {
				L.e(TAG, e);
			}
		}
		if (progressBar != null)
			progressBar.setVisibility(View.GONE);
	}

	@Override
	public void run() {
		boolean ok = false;
		HttpURLConnection conn = null;
		try {
			String downUrl = url + (url.contains("?") ? "&" : "?") + "token=" + java.net.URLEncoder.encode(token, "utf-8");
			conn = (HttpURLConnection) new URL(downUrl).openConnection();
			// Allows 10 s to connect and 20 s between reads.
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(20000);
			// Any status other than 200 leaves ok false, which leads to the failure alert.
			if (conn.getResponseCode() == 200) {
				// Creates the voice folder if it does not exist yet.
				new File(GagaApplication.voicePath).mkdirs();
				// Writing to a ".tmp" file and renaming it only after the whole body is read means
				// the ".amr" name appears only for a complete download.
				File tmp = new File(file.getPath() + ".tmp");
				InputStream in = conn.getInputStream();
				try {
					FileOutputStream out = new FileOutputStream(tmp);
					try {
						byte[] buffer = new byte[4096];
						int len;
						while ((len = in.read(buffer)) > 0) {
							out.write(buffer, 0, len);
						}
					} finally {
						out.close();
					}
				} finally {
					in.close();
				}
				// If the rename fails, ok stays false and the user sees the failure alert.
				ok = tmp.renameTo(file);
			}
		} catch (Exception e) {
			L.e(TAG, e);
		} finally {
			if (conn != null)
				conn.disconnect();
		}
		// A final copy so the posted Runnable can read the result.
		final boolean downok = ok;
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				if (progressBar != null)
					progressBar.setVisibility(View.GONE);
				if (!downok) {
					Util.ShowAlert(mContext, mContext.getString(R.string.operation_faile));
					return;
				}
				AudioPlayer audioPlayer = new AudioPlayer(file.getPath(), mContext, voiceAnimation);
				// Kept in a static field on TalkAdapter so other code can reach the player that is
				// now playing.
				TalkAdapter.currentAudioPlayer = audioPlayer;
				audioPlayer.play();
				// An id of "-1" means there is no chat record, so the marking and the handler
				// message are skipped.
				if (!"-1".equals(id)) {
					GagaDBHelper.getInstance().updateMessageStateById(id);
					new ChangeMessageReadConnection(mContext, mainHandler).changeMessageState(id);
					if (mHandler != null)
						mHandler.sendEmptyMessage(0);
				}
			}
		});
	}
}
