/*
 * Stacks a swipeable face picker above a row of page-indicator dots and keeps the dots in step
 * with the visible page. Each setIndex call discards the current children, builds a new
 * FaceViewItem for the chosen face set, adds one dot per page that item reports, and hooks a page
 * listener that recolours the dots. The click listener held here is pushed into every newly built
 * FaceViewItem, so a listener registered once keeps receiving face keys after the set is switched.
 */
package com.dalvotor.sys.view.face;

import android.content.Context;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cn.com.dalvotor.gagamatch.R;

import java.util.List;
import java.util.Map;

public class FaceView extends LinearLayout implements OnItemClickListener {
	FaceViewItem item;
	List<Map<String, String>> items;
	private Context context;
	/**
	 * Kept across rebuilds: it is still null during the constructor's setIndex(0), and
	 * addOnItemClickListener later installs it on the existing item.
	 */
	FaceViewOnItemClickListener listenter;

	public FaceView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		setIndex(0);
	}

	/**
	 * Builds the picker for the given set position, where 0 is the built-in set; removeAllViews
	 * comes first so repeated calls replace the pager and dots instead of stacking them.
	 */
	public void setIndex(int position) {
		removeAllViews();
		item = new FaceViewItem(getContext(), position);

		LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		item.setLayoutParams(params);
		item.addOnItemClickListener(listenter);
		// The page count decides the dot count; for the built-in set of 104 faces at 20 per page
		// this is 6.
		int count = item.getViews();
		final LinearLayout cursorll = new LinearLayout(context);
		cursorll.setOrientation(LinearLayout.HORIZONTAL);

		for (int i = 0; i < count; i++) {
			ImageView iv = new ImageView(context);
			iv.setPadding(10, 10, 10, 10);
			// Page 0 is shown first after a rebuild, so its dot starts black.
			if (i == 0) {
				iv.setImageResource(R.drawable.circle_black);
			} else {
				iv.setImageResource(R.drawable.circle_gray);
			}
			cursorll.addView(iv, i);
		}
		LinearLayout.LayoutParams cursorllparams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		cursorllparams.gravity = Gravity.CENTER;
		cursorllparams.setMargins(0, 10, 0, 0);
		cursorll.setLayoutParams(cursorllparams);
		addView(item);
		addView(cursorll);
		item.setOnPageChangeListener(new OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				// Recolours every dot so only the selected one is black; with 3 pages and position
				// 2 the row becomes gray, gray, black.
				for (int i = 0; i < cursorll.getChildCount(); i++) {
					ImageView iv = (ImageView) cursorll.getChildAt(i);
					if (position == i) {
						iv.setImageResource(R.drawable.circle_black);
					} else {
						iv.setImageResource(R.drawable.circle_gray);
					}
				}
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
		});
	}

	/**
	 * Same layout as setIndex(int), but a nonzero position uses packagename directly instead of
	 * looking the set up by its place in the face directory listing.
	 */
	public void setIndex(int position, final String packagename) {
		removeAllViews();
		item = new FaceViewItem(getContext(), position, packagename);

		LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		item.setLayoutParams(params);
		item.addOnItemClickListener(listenter);
		int count = item.getViews();
		final LinearLayout cursorll = new LinearLayout(context);
		cursorll.setOrientation(LinearLayout.HORIZONTAL);

		for (int i = 0; i < count; i++) {
			ImageView iv = new ImageView(context);
			iv.setPadding(10, 10, 10, 10);
			if (i == 0) {
				iv.setImageResource(R.drawable.circle_black);
			} else {
				iv.setImageResource(R.drawable.circle_gray);
			}
			cursorll.addView(iv, i);
		}
		LinearLayout.LayoutParams cursorllparams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		cursorllparams.gravity = Gravity.CENTER;
		cursorllparams.setMargins(0, 10, 0, 0);
		cursorll.setLayoutParams(cursorllparams);
		addView(item);
		addView(cursorll);
		item.setOnPageChangeListener(new OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				for (int i = 0; i < cursorll.getChildCount(); i++) {
					ImageView iv = (ImageView) cursorll.getChildAt(i);
					if (position == i) {
						iv.setImageResource(R.drawable.circle_black);
					} else {
						iv.setImageResource(R.drawable.circle_gray);
					}
				}
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
		});

	}

	/**
	 * Applies to the current item at once; setIndex reapplies the stored listener to each later
	 * item.
	 */
	public void addOnItemClickListener(FaceViewOnItemClickListener listener) {
		listenter = listener;
		item.addOnItemClickListener(listenter);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Cell tags are "Delete" for the delete cell, otherwise the face's absolute index as text,
		// which is parsed to pick the entry from items and report its "key".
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
}
