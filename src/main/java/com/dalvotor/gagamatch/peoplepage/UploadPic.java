/*
 * Encodes a list of image files and publishes them with a title and text. StartUpload shows the
 * waiting indicator and runs run on a new thread, which compresses each file, Base64-encodes it,
 * joins the results with commas and passes them to WriteMessageConnection, which reports to the
 * INetWork callback.
 */
package com.dalvotor.gagamatch.peoplepage;

import android.content.Context;
import android.os.Handler;
import android.util.Base64;

import com.dalvotor.gagamatch.writemood.WriteMessageConnection;
import com.dalvotor.sys.common.Util;
import com.dalvotor.sys.net.INetWork;

import java.util.List;

public class UploadPic implements Runnable {

	Context context;
	Handler handler;
	INetWork mOver;
	List<String> mPics;
	String title;
	String text;

	public UploadPic(Context c, Handler h, String title, String text,
			List<String> pictures, INetWork over) {
		context = c;
		handler = h;
		this.title = title;
		this.text = text;
		mPics = pictures;
		mOver = over;

	}

	public void StartUpload() {
		Util.ShowWaiting(context);
		new Thread(this).start();
	}

	@Override
	public void run() {

		StringBuffer sb = new StringBuffer();
		// For three paths the string is "A,B,C"; commas are not in the Base64 alphabet, so they
		// split the images without ambiguity, and an empty list gives an empty string.
		for (int i = 0, j = (mPics.size() - 1); i <= j; i++) {
			byte[] bytes = Util.CompressBitmap(mPics.get(i));			 
			// Base64.DEFAULT inserts line breaks into long output, so each encoded image may
			// contain newlines.
			String pic = Base64.encodeToString(bytes,Base64.DEFAULT);
			sb.append(pic);
 			System.gc();
			if (i < j) {
				sb.append(",");
			}
 		}
		WriteMessageConnection con = new WriteMessageConnection(context,
				handler, title, text, sb.toString(), mOver);
		con.publishMessage();

	}
}
