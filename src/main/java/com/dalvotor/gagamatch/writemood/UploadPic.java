/*
 * Starts a background job that encodes the chosen pictures and publishes them, with the title and
 * text, through WriteMessageConnection. StartUpload refuses an empty picture list when sendflag is
 * 0, closing the wait dialog and showing an alert. Before encoding, run disables the submit view
 * on the UI thread.
 */
package com.dalvotor.gagamatch.writemood;

import android.app.Activity;
import android.os.Handler;
import android.util.Base64;
import android.widget.TextView;

import cn.com.dalvotor.gagamatch.R;

import com.dalvotor.sys.common.Util;
import com.dalvotor.sys.net.INetWork;

import java.util.List;

public class UploadPic implements Runnable {
	Activity context;
	Handler handler;
	List<String> mPics;
	String title;
	String text;
	INetWork mOver;
	int sendflag;
	TextView tvsubmit;

	public UploadPic(Activity c, Handler h, String title, String text,
			List<String> pic, INetWork put,int sendflag,TextView tvsubmit) {
		context = c;
		handler = h;
		this.title = title;
		this.text = text;
		mPics = pic;
		mOver = put;
		this.sendflag=sendflag;
		this.tvsubmit=tvsubmit;
	}

	public void StartUpload() {
		// With sendflag 1 the job goes on with no pictures, sending an empty image string that
		// WriteMessageConnection replaces with "-1".
		if (mPics.size() <= 0&&sendflag==0) {
			Util.CloseWaiting();
			Util.ShowAlert(context, context.getString(R.string.picturenotnull));
		} else {
			Thread t = new Thread(this);
			t.start();
		}
	}

	@Override
	public void run() {
		if (tvsubmit != null) {
			context.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					tvsubmit.setClickable(false);
				}
			});
		}
		StringBuffer buffer = new StringBuffer();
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

		
			// For sendflag 0 a text of "-1" is cleared to "". Any sendflag other than 0 or 1
			// encodes the pictures but publishes nothing.
			if (sendflag == 0) {
				if (text.equals("-1")) {
					text = "";
				}
				WriteMessageConnection connection = new WriteMessageConnection(
						context, handler, title, text, buffer.toString(), mOver);
				connection.publishMessage();
			} else if (sendflag == 1) {
				WriteMessageConnection connection = new WriteMessageConnection(
						context, handler, title, text, buffer.toString(), mOver);
				connection.publishMessage();
			}
		 
	}
}
