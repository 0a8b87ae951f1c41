/*
 * Stand-in for the upload client of the old Qiniu Android SDK (6.x), kept in the package the app
 * imports; not the SDK rebuilt. Callback of one upload, called on the main thread.
 */
package com.dalvotor.gagamatch.chat.qiniu.auth;

import com.dalvotor.gagamatch.chat.qiniu.utils.QiniuException;

import org.json.JSONObject;

public abstract class JSONObjectRet {

	/**
	 * Bytes sent so far of total.
	 */
	public void onProcess(long current, long total) {
	}

	public abstract void onSuccess(JSONObject resp);

	public abstract void onFailure(QiniuException ex);
}
