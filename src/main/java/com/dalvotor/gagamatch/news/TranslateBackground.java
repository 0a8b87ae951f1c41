/*
 * Layout that draws grey grid lines: horizontal rules split the area below a top margin into three
 * rows, and a centered vertical line crosses each row.
 */
package com.dalvotor.gagamatch.news;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.dalvotor.sys.common.Util;

public class TranslateBackground extends LinearLayout {
	int size = 3;

	public TranslateBackground(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onDraw(final Canvas canvas) {
		super.onDraw(canvas);

		int width = getWidth();
		int height = getHeight();
		int startHeight = Util.dip2px(getContext(), 12);

		// Integer division: if startHeight comes out as 12 px and height is 312, rows are 100 px
		// and rules fall at y 112 and 212; any remainder stays below the last row.
		int rowheight = (getHeight() - startHeight) / size;

		Paint mPaint = new Paint();
		mPaint.setColor(0XFFCBCBCB);
		mPaint.setStyle(Paint.Style.FILL);

		for (int i = 1; i < size; i++) {
			canvas.drawLine(0, rowheight * i + startHeight, width, rowheight
					* i + startHeight, mPaint);
		}

		int cel = Util.dip2px(getContext(), 5);
		for (int i = 0; i < size; i++) {
			canvas.drawLine(width / 2, rowheight * i + startHeight + cel,
					width / 2, rowheight * (i + 1) + startHeight - cel, mPaint);
		}
	}
}
