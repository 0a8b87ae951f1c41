package com.dalvotor.sys.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * A GridView that takes the height of all its rows, for use inside a list row.
 */
public class SmartGridView extends GridView {

	public SmartGridView(Context context) {
		super(context);
	}

	public SmartGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public SmartGridView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
		super.onMeasure(widthMeasureSpec, expandSpec);
	}
}
