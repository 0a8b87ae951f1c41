/*
 * Adapts one page of the built-in faces, drawing faces start to end - 1 from assets and using the
 * final cell, position end - start, as the delete button.
 */
package com.dalvotor.sys.view.face;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import cn.com.dalvotor.gagamatch.R;

import java.io.IOException;
import java.io.InputStream;

public class FaceViewGridAdapter extends BaseAdapter {
	Context mContext;
	int end;
	String title;
	int start;

	public FaceViewGridAdapter(Context context, String title, int start, int end) {
		this.mContext = context;
		this.title = title;
		this.start = start;
		this.end = end;
	}

	public int getCount() {
		// The count includes the delete cell: start 0, end 20 gives 21 cells, and the last page
		// with start 100, end 104 gives 5.
		return end - start + 1;
	}

	public Object getItem(int position) {
		return position;
	}

	public long getItemId(int position) {
		return position;

	}

	public View getView(int position, View view, ViewGroup parent) {
		String res, s;
		int index = start + position;
		// Index 7 yields "face_07.png"; %02d only pads, so index 100 yields "face_100.png".
		s = String.format("%02d", index);
		res = title + s;

		View view1 = View.inflate(mContext, R.layout.face_item, null);
		ImageView mView = (ImageView) view1.findViewById(R.id.item_iv_face);

		// The last cell of each page is the delete button
		if (position == (end - start)) {
			mView.setBackgroundResource(R.drawable.del);
			view1.setTag("Delete");
		} else {
			try {
				InputStream is = mContext.getAssets().open(res + ".png");

				BitmapDrawable drawable = new BitmapDrawable(mContext.getResources(), is);
				is.close();
				// setBackground exists from API 16; older devices use setBackgroundDrawable.
				if (Build.VERSION.SDK_INT > 15) {
					mView.setBackground(drawable);
				} else {
					mView.setBackgroundDrawable(drawable);
				}
				// The tag carries the absolute index that onItemClick uses to look up the key; it
				// is set only after the asset was read.
				view1.setTag(index + "");
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return view1;
	}

}
