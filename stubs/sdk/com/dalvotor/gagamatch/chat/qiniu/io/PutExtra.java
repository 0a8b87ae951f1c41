/*
 * Stand-in for the upload client of the old Qiniu Android SDK (6.x), kept in the package the app
 * imports; not the SDK rebuilt. Extra form fields ("x:name" → value).
 */
package com.dalvotor.gagamatch.chat.qiniu.io;

import java.util.HashMap;

public class PutExtra {
	public HashMap<String, String> params = new HashMap<String, String>();
}
