/*
 * Shows one page of face images in a grid: cell positions map to list entries start through end,
 * each non-final cell decodes its image from a file under Common.ROOT, and the final cell shows a
 * delete drawable. Cells are tagged with their list index as text or with "Delete".
 */
package com.dalvotor.sys.view.face;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import cn.com.dalvotor.gagamatch.R;

import com.dalvotor.sys.common.Common;

import java.util.List;
import java.util.Map;

public class NetFaceViewGridAdapter extends BaseAdapter {

	String title;

	/**
	 * Inclusive list bounds; entry end falls on the delete cell, so it is never shown as an image.
	 */
	int start;
	int end;
	Context mContext;
	List<Map<String, String>> list;
	String rootPath;
	public NetFaceViewGridAdapter(Context context, int start, int end, List<Map<String, String>> list, String rootPath) {
		mContext = context;
		this.start = start;
		this.end = end;
		this.list = list;
		this.rootPath = rootPath;

	}

	@Override
	public int getCount() {
		// Inclusive range: start 21, end 41 gives 21 cells.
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
	public View getView(int position, View convertView, ViewGroup parent) {
		// Position 3 with start 21 reads entry 24.
		int index = start + position;
		Map<String, String> map = list.get(index);
		String path = Common.ROOT
				+ "/face/" + rootPath + "/image/" + map.get("string");
		// convertView is not reused; each call inflates a new cell.
		View v = View.inflate(mContext, R.layout.finals_face_item, null);

		ImageView mView = (ImageView) v.findViewById(R.id.item_iv_face);

		// the last cell of the page is the delete button
		if (position == end - start) {
			mView.setBackgroundResource(R.drawable.del);
			v.setTag("Delete");// 删除按钮的tag
		} else {
			Bitmap bmp = BitmapFactory.decodeFile(path);

			BitmapDrawable drawable = new BitmapDrawable(bmp);

			mView.setBackgroundDrawable(drawable);// 设置显示的表情图片
			v.setTag(index + "");// 设置表情tag
		}

		return v;
	}

}
