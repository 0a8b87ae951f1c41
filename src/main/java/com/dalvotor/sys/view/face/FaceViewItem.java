/*
 * Pages a chosen face set across GridView pages in a ViewPager and turns grid taps into face keys
 * for a FaceViewOnItemClickListener. The constructors list the directories under Common.ROOT +
 * "/gagaface" whose names end in "-face", then setIndex clears the views and items lists and
 * refills them: index 0 loads the built-in asset faces with a delete cell per page, any other
 * index loads a downloaded set from its XML description. Grid adapters get index ranges into
 * items, and each cell's tag holds the index that onItemClick resolves back to a key.
 */
package com.dalvotor.sys.view.face;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.GridView;

import cn.com.dalvotor.gagamatch.R;

import com.dalvotor.sys.L;
import com.dalvotor.sys.common.Common;
import com.dalvotor.sys.common.Util;
import com.dalvotor.sys.face.GaGaFace;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 表情分页View
 */
public class FaceViewItem extends ViewPager implements OnItemClickListener {
	/**
	 * Grid pages for the pager adapter; cleared and refilled, not replaced, on every setIndex.
	 */
	List<View> views;
	/**
	 * Face entries in page order; a cell's tag is an index into this list.
	 */
	List<Map<String, String>> items;
	/**
	 * Downloaded set directories; position n > 0 in setIndex(int) maps to faces[n - 1], since 0 is
	 * the built-in set.
	 */
	File[] faces;
	FaceViewPagerAdapter faceViewPagerAdapter;
	FaceViewOnItemClickListener listenter;
	Context mContext;

	public FaceViewItem(Context context, int position) {
		super(context);
		mContext = context;
		views = new ArrayList<View>();
		items = new ArrayList<Map<String, String>>();
		File facepath = new File(Common.ROOT + "/gagaface");
		faces = facepath.listFiles(new FileFilter() {
			@Override
			public boolean accept(File file) {
				return file.getName().endsWith("-face");
			}
		});

		setIndex(position);
	}

	public FaceViewItem(Context context, int position, String name) {
		super(context);
		mContext = context;
		views = new ArrayList<View>();
		items = new ArrayList<Map<String, String>>();
		File facepath = new File(Common.ROOT + "/gagaface");
		faces = facepath.listFiles(new FileFilter() {
			@Override
			public boolean accept(File file) {
				return file.getName().endsWith("-face");
			}
		});
		setIndex(position, name);
	}

	public void setIndex(int index) {
		ClearData();
		if (index == 0) {
			AddFace("face_", 104, "face_en.ini", 7, 3);
		} else {
			String packagename = faces[index - 1].getName();
			AddNormal(packagename, 4, 3);
		}

		// The pager adapter is created on the first setIndex and afterwards only notified, so
		// later sets reuse it with the refilled views list.
		if (faceViewPagerAdapter == null) {
			faceViewPagerAdapter = new FaceViewPagerAdapter(views);
			setAdapter(faceViewPagerAdapter);
		}

		faceViewPagerAdapter.notifyDataSetChanged();
	}

	public void setIndex(int index, String name) {
		ClearData();
		if (index == 0) {
			AddFace("face_", 104, "face_en.ini", 7, 3);
		} else {
			String packagename = name;
			AddNormal(packagename, 4, 3);
		}

		if (faceViewPagerAdapter == null) {
			faceViewPagerAdapter = new FaceViewPagerAdapter(views);
			setAdapter(faceViewPagerAdapter);
		}

		faceViewPagerAdapter.notifyDataSetChanged();
	}

	private void AddNormal(final String name, int column, int row) {
		// A set named n is described by gagaface/n/n.xml; without that file no entries or pages
		// are added.
		File profilefile = new File(Common.ROOT + "/gagaface/" + name + "/" + name + ".xml");
		if (profilefile.exists()) {
			List<GaGaFace> facelist = new ArrayList<GaGaFace>();
			try {
				// A parse failure is logged and leaves facelist as the empty list, which also
				// yields no pages.
				facelist = Util.getface(new FileInputStream(profilefile));
			} catch (FileNotFoundException e) {
				L.e("FaceViewItem", e);
			} catch (Exception e) {
				L.e("FaceViewItem", e);
			}
			if (facelist != null && facelist.size() > 0) {

				for (GaGaFace facefile : facelist) {
					Map<String, String> map = new HashMap<String, String>();
					// The key doubles as the file name: NewFaceViewGridAdapter loads
					// "<string>.gif" from the set's directory and falls back to "url".
					map.put("string", facefile.getKey());
					map.put("key", facefile.getKey());
					map.put("url", facefile.getUrl());
					items.add(map);

				}
			}

			int count = items.size();
			LayoutInflater mInflater = LayoutInflater.from(mContext);
			int total = column * row;
			// Ceiling division with 12 cells per page and no delete cell: 30 faces give 30 / 12 =
			// 2 plus 1 for the remaining 6, so 3 pages.
			int size = count % total > 0 ? count / total + 1 : count / total;
			for (int i = 0; i < size; i++) {
				View root = mInflater.inflate(R.layout.finals_face_gird, null);
				GridView gridView = (GridView) root.findViewById(R.id.faces);
				gridView.setNumColumns(column);
				gridView.setHorizontalSpacing(0);
				gridView.setVerticalSpacing(0);
				gridView.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
				gridView.setCacheColorHint(0);
				gridView.setPadding(0, 0, 0, 0);
				gridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
				gridView.setGravity(Gravity.CENTER);

				int start = i * total;
				// Here end is the inclusive last index: the third page of 30 faces gets start 24,
				// end 29, so its adapter counts 6 cells.
				int end = (i + 1) * total > count ? count - 1 : (i + 1) * total - 1;
				gridView.setAdapter(new NewFaceViewGridAdapter(mContext, start, end, items, name, true));
				gridView.setOnItemClickListener(this);
				views.add(root);
			}

		}
	}

	private void ClearData() {
		// The lists are cleared in place; each NewFaceViewGridAdapter holds this same items list.
		removeAllViews();
		views.clear();
		items.clear();
	}

	public void addOnItemClickListener(FaceViewOnItemClickListener listener) {
		listenter = listener;
	}

	public void AddFace(String title, int count, String res, int column, int row) {
		LayoutInflater mInflater = LayoutInflater.from(mContext);
		// One cell per page is reserved for the delete button
		int total = column * row - 1;
		// With a 7 x 3 grid, total is 20 faces; 104 faces give 104 / 20 = 5 pages plus one for the
		// remaining 4, so 6 pages.
		int size = count % total > 0 ? count / total + 1 : count / total;
		for (int i = 0; i < size; i++) {
			View root = mInflater.inflate(R.layout.finals_face_gird, null);
			GridView gridView = (GridView) root.findViewById(R.id.faces);
			gridView.setNumColumns(column);
			gridView.setHorizontalSpacing(0);
			gridView.setVerticalSpacing(0);
			gridView.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
			gridView.setCacheColorHint(0);
			gridView.setPadding(0, 0, 0, 0);
			gridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
			gridView.setGravity(Gravity.CENTER);

			int start = i * total;
			// Here end is exclusive and its cell is the delete button: page 0 covers faces 0-19
			// with end 20, the last page covers 100-103 with end 104.
			int end = (i + 1) * total > count ? count : (i + 1) * total;
			gridView.setAdapter(new FaceViewGridAdapter(mContext, title, start, end));
			gridView.setOnItemClickListener(this);
			views.add(root);
		}

		InputStream is;
		// Pages are built before the key list is read; each line of the asset file becomes the key
		// of the face whose number is that line's zero-based position, so the file's order must
		// match the image numbering.
		try {
			is = mContext.getAssets().open(res);
			InputStreamReader inputStreamReader = new InputStreamReader(is, "UTF-8");
			BufferedReader reader = new BufferedReader(inputStreamReader);
			String tmpStr;
			while ((tmpStr = reader.readLine()) != null) {
				HashMap<String, String> face_str = new HashMap<String, String>();
				face_str.put("key", tmpStr);
				items.add(face_str);
			}
			reader.close();
			inputStreamReader.close();
			is.close();

		} catch (IOException e) {
			e.printStackTrace();
		}

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// "Delete" is reported as is; any other tag is a face index whose "key" is reported.
		String result = (String) view.getTag();
		if (result.equals("Delete")) {
			if (listenter != null) {
				listenter.OnItemClicked("Delete");
			}
		} else {
			int index = Integer.parseInt(result);
			String value = items.get(index).get("key");

			if (listenter != null) {
				listenter.OnItemClicked(value);
			}
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// Each measure pass sets the layout height to 180 dp in pixels, so the pager's height
		// doesn't follow its pages' content.
		getLayoutParams().height = Util.dip2px(getContext(), 180.0F);
	}

	/**
	 * Page count; FaceView creates one indicator dot per page from it.
	 */
	public int getViews() {
		return views.size();
	}
}
