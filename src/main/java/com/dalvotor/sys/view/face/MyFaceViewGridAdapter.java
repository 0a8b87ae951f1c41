/*
 * Adapter for one grid page of face images that shows a slice of a shared list, from index start
 * through end inclusive. Each cell reads its map entry for a name and a URL. It shows the GIF from
 * the local face folder under rootPath when that file exists, and otherwise hands the URL to
 * ImageLoader.
 */
package com.dalvotor.sys.view.face;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import cn.com.dalvotor.gagamatch.R;

import com.dalvotor.sys.common.Common;
import com.dalvotor.sys.imageloader.ImageLoader;

import java.io.File;
import java.util.List;
import java.util.Map;

import pl.droidsonroids.gif.GifImageView;

public class MyFaceViewGridAdapter extends BaseAdapter {
	Context mContext;
	int start, end;
	Handler handler;
	String title;
	List<Map<String, String>> list;
	String rootPath;

	public MyFaceViewGridAdapter(Context context, int start, int end,
								 List<Map<String, String>> list, String rootPath) {
		mContext = context;
		this.start = start;
		this.end = end;
		this.list = list;
		this.rootPath = rootPath;
	}

	@Override
	public int getCount() {
		// Both ends count, so start 20 and end 39 give 20 cells.
		return end - start + 1;
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// Maps the grid position back into the shared list, so position 0 is list index start.
		int realPosition = start + position;
		Map<String, String> map = list.get(realPosition);
		String value = map.get("key");
		String path = Common.ROOT + "/gagaface/" + rootPath + "/"
				+ map.get("string") + ".gif";

		View view = View.inflate(mContext, R.layout.finals_face_item, null);
		GifImageView iv_face = (GifImageView) view
				.findViewById(R.id.item_iv_face);
		File f = new File(path);
		// Use the locally cached face if present, otherwise load it from its URL
		if (f.exists()) {
			iv_face.setImageURI(Uri.parse("file://" + path));
		} else {
			String url = map.get("url");
			ImageLoader.getImageLoader(mContext).DisplayImage(iv_face, url);
		}
		// The tag holds the list index as a string, not the grid position.
		view.setTag(realPosition + "");
		return view;
	}
}
