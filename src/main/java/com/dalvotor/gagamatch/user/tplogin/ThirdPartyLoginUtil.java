package com.dalvotor.gagamatch.user.tplogin;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import cn.com.dalvotor.gagamatch.R;
import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;

import com.dalvotor.sys.L;
import com.dalvotor.sys.common.StringUtil;
import com.dalvotor.sys.common.Util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;

/**
 * Listener of a ShareSDK sign-in (Facebook / Weibo). On success it saves the account's head
 * picture to a file and registers/logs in through ThirdPartyRegisterNetWork. ShareSDK calls back
 * on its own thread, so everything touching the screen is posted to the main thread.
 */
public class ThirdPartyLoginUtil implements PlatformActionListener {
	private static final String TAG = "ThirdPartyLoginUtil";
	private Activity mContext;
	private Platform platform;
	private Handler mHandler;

	public ThirdPartyLoginUtil(Activity context, Platform platform) {
		this.mContext = context;
		this.platform = platform;
		mHandler = new Handler(Looper.getMainLooper());
	}

	@Override
	public void onComplete(final Platform plat, int action, HashMap<String, Object> res) {
		final String name = plat.getDb().getUserName();
		// m = boy ("1"), f = girl ("0")
		final String sex = "f".equals(plat.getDb().getUserGender()) ? "0" : "1";
		final String iconPath = downloadIcon(plat.getDb().getUserIcon());
		mHandler.post(new Runnable() {

			@Override
			public void run() {
				if (iconPath == null) {
					Util.CloseWaiting();
					Util.ShowAlert(mContext, mContext.getString(R.string.auth_error));
					return;
				}
				// the waiting dialog is already shown; ThirdPartyRegisterNetWork closes it
				new ThirdPartyRegisterNetWork(mContext, mHandler, false).submmitRegister(plat, name, sex, iconPath);
			}
		});
	}

	@Override
	public void onError(Platform plat, int action, Throwable t) {
		L.e(TAG, t);
		mHandler.post(new Runnable() {

			@Override
			public void run() {
				Util.CloseWaiting();
				Util.ShowAlert(mContext, mContext.getString(R.string.auth_error));
			}
		});
	}

	@Override
	public void onCancel(Platform plat, int action) {
		mHandler.post(new Runnable() {

			@Override
			public void run() {
				Util.CloseWaiting();
				Util.ShowAlert(mContext, mContext.getString(R.string.auth_cancel));
			}
		});
	}

	/**
	 * Saves the head picture of the signed-in account in the cache folder; null when it cannot be
	 * fetched.
	 */
	private String downloadIcon(String iconUrl) {
		if (StringUtil.isBlank(iconUrl)) {
			return null;
		}
		File file = new File(mContext.getCacheDir(), "tplogin_head.png");
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(iconUrl).openConnection();
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(10000);
			if (conn.getResponseCode() != 200) {
				return null;
			}
			InputStream in = conn.getInputStream();
			try {
				FileOutputStream out = new FileOutputStream(file);
				try {
					byte[] buffer = new byte[4096];
					int len;
					while ((len = in.read(buffer)) != -1) {
						out.write(buffer, 0, len);
					}
				} finally {
					out.close();
				}
			} finally {
				in.close();
			}
			return file.getPath();
		} catch (Exception e) {
			L.e(TAG, e);
			return null;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
}
