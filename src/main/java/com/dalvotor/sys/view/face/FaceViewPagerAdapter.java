package com.dalvotor.sys.view.face;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * Pages of a face pager, one view each. It keeps the caller's list, so after the list is refilled
 * notifyDataSetChanged shows the new pages.
 */
public class FaceViewPagerAdapter extends PagerAdapter {

	private List<View> views;

	public FaceViewPagerAdapter(List<View> views) {
		this.views = views;
	}

	@Override
	public int getCount() {
		return views.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		View view = views.get(position);
		if (view.getParent() instanceof ViewGroup) {
			((ViewGroup) view.getParent()).removeView(view);
		}
		container.addView(view);
		return view;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}

	/**
	 * Every page is rebuilt on a change, since the list may hold entirely new views.
	 */
	@Override
	public int getItemPosition(Object object) {
		return POSITION_NONE;
	}
}
