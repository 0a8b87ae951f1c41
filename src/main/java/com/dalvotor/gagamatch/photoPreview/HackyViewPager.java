package com.dalvotor.gagamatch.photoPreview;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The photo pager under the name this package uses (ac_image_pager, PageIndicator): the album
 * package's HackyViewPager, which swallows ViewPager's "pointer index out of range" on pinches.
 */
public class HackyViewPager extends com.dalvotor.gagamatch.album.HackyViewPager {

	public HackyViewPager(Context context) {
		super(context);
	}

	public HackyViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
