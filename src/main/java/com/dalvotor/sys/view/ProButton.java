/*
 * Button whose background shows a horizontal fill in proportion to a progress value from 0 to 100.
 * setProgress stores the value and asks for a redraw, and onDraw paints the fill before Button
 * draws its own text.
 */
package com.dalvotor.sys.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.Button;

import cn.com.dalvotor.gagamatch.R;

public class ProButton extends Button {
	private float progress = 0;
	private Paint paint;
	private float unitlength;

	public ProButton(Context context) {
		super(context);
		paint = new Paint();
		paint.setColor(R.color.yellow);
	}

	public ProButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.setBackgroundResource(R.drawable.cycle_yellow);
		paint = new Paint();
		paint.setColor(R.color.yellow);
	}
	@SuppressLint("ResourceAsColor")
	@Override
	protected void onDraw(Canvas canvas) {
		// The width of one percent point is worked out on the first draw where the width is
		// nonzero and then reused; a width of 300 gives 3, so progress 40 fills 120 pixels.
		if(unitlength==0){
			unitlength=this.getWidth()/100f;
		}
		if (progress == 100.00) {
			paint = new Paint();
			paint.setColor(android.R.color.transparent);
			int width = getWidth();
			int height = getHeight();
			canvas.drawRect(0, 0, width, height, paint);
		} else {
			paint.setColor(getResources().getColor(R.color.yellow));
			canvas.drawRect(0, 0, unitlength * progress, this.getHeight(), paint);
		}

		// Runs last so the label is drawn over the fill.
		super.onDraw(canvas);
	}

	/**
	 * 设置进度 0到100
	 * 
	 * @param progress
	 */
	public void setProgress(int progress) {
		this.progress = progress;
		invalidate();
	}

}
