/*
 * Stand-in for the upload client of the old Qiniu Android SDK (6.x), kept in the package the app
 * imports; not the SDK rebuilt. A failed upload: code is the HTTP status, or -1 when no reply came.
 */
package com.dalvotor.gagamatch.chat.qiniu.utils;

public class QiniuException extends Exception {
	private static final long serialVersionUID = 1L;
	public final int code;

	public QiniuException(int code, String message) {
		super(message);
		this.code = code;
	}

	public QiniuException(int code, Exception e) {
		super(e);
		this.code = code;
	}
}
