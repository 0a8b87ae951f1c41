/*
 * Shows the inclusive slice start to end of a shared face list as GIF cells, drawing each from its
 * file under the set's directory when present, otherwise through ImageLoader from the entry's url;
 * flag picks between two cell layouts.
 */
package com.dalvotor.sys.view.face;

import android.content.Context;
import android.net.Uri;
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

public class NewFaceViewGridAdapter extends BaseAdapter {
	private Context mContext;
	private int end;
	private List<Map<String, String>> list;
	private String rootPath;
	private boolean flag;
	private int start;

	public NewFaceViewGridAdapter(Context context, int start, int end, List<Map<String, String>> list,
			String rootPath, boolean flag) {
		this.mContext = context;
		this.start = start;
		this.end = end;
		this.list = list;
		this.rootPath = rootPath;
		this.flag = flag;
	}

	public int getCount() {
		// end is inclusive here, so start 24, end 29 gives 6 cells.
		return end - start + 1;
	}

	public Object getItem(int position) {
		return position;
	}

	public long getItemId(int position) {
		return position;

	}

	public View getView(int position, View view, ViewGroup parent) {
		String s, path;
		// position is page-relative; adding start gives the list index, so position 3 on a page
		// starting at 24 reads entry 27.
		int index = start + position;
		Map<String, String> item = list.get(index);
		s = item.get("key");
		// The file name uses the entry's "string" value, which AddNormal sets equal to its key.
		path = Common.ROOT + "/gagaface/" + rootPath + "/" + item.get("string") + ".gif";

		View view1;
		if (flag) {
			view1 = View.inflate(mContext, R.layout.finals_face_item, null);
		} else {
			view1 = View.inflate(mContext, R.layout.shop_face_item_withoutbg, null);
		}
		GifImageView mView = (GifImageView) view1.findViewById(R.id.item_iv_face);
		File facefile = new File(path);
		// Use the local gif if present, otherwise load it from its url
		if (facefile.exists()) {
			mView.setImageURI(Uri.parse("file://" + path));
		} else {
			String faceurl = item.get("url");
			ImageLoader.getImageLoader(mContext).DisplayImage(mView, faceurl);
		}
		// The absolute index as text lets FaceViewItem.onItemClick find the entry again.
		view1.setTag(index + "");
		return view1;
	}

}
