/*
 * Checks whether a newer app build exists. startCheckVersion reads the installed version name and
 * builds a GET URL from it, the language and the platform. It then hands itself to NetWork as the
 * callback. When getResult receives code 1, the JSON reply's Content and DownLoadUrl fields feed a
 * NewVersionDialog.
 */
package com.dalvotor.gagamatch.update;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Handler;

import cn.com.dalvotor.gagamatch.R;

import com.dalvotor.gagamatch.user.NewVersionDialog;
import com.dalvotor.sys.GagaApplication;
import com.dalvotor.sys.L;
import com.dalvotor.sys.common.Common;
import com.dalvotor.sys.common.StringUtil;
import com.dalvotor.sys.common.Util;
import com.dalvotor.sys.net.INetWork;
import com.dalvotor.sys.net.NetWork;

import org.json.JSONException;
import org.json.JSONObject;

public class UpdateNetWork implements INetWork {
	private static final String TAG = "LoginConnection";
	Activity mContext;
	Handler mHandler;

	public UpdateNetWork(Activity context, Handler handler) {
		mContext = context;
		mHandler = handler;
	}

	// 检查版本
	public void startCheckVersion() {
		String currentversion = getVersionName();
		String language = Util.getLanguageParam(mContext, "", "-");
		// Segments in order: version, the getZK value, the version name prefixed with V (e.g. 2.1
		// gives V2.1), the language parameter joined with "-", and android.
		String url = Common.GAGAURL + "/version" + "/" + GagaApplication.getZK() + "/V" + currentversion + "/" + language + "/android";
		new NetWork(mContext, mHandler, this).startConnection(null, url, "GET");

	}

	@Override
	public void getResult(int code, String result) {
		if (code == 1) {
			try {
				JSONObject object = new JSONObject(result);
				String describe = object.getString("Content");
				String downurl = object.getString("DownLoadUrl");
				// A blank URL or the literal text "null" means no update is offered, so no dialog
				// is shown.
				if (!StringUtil.equals(downurl, "null") && StringUtil.isNotBlank(downurl)) {
					NewVersionDialog version = new NewVersionDialog(mContext, R.style.dialogstyle, downurl, describe);
					version.show();
				}

			} catch (JSONException e) {
				L.e(TAG, e);
			}
		}

	}

	private String getVersionName() {
		PackageManager packageManager = mContext.getPackageManager();
		PackageInfo packInfo = null;
		try {
			packInfo = packageManager.getPackageInfo(mContext.getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			L.e("updateVsersion", e);
		}
		return packInfo.versionName;
	}
}
