package com.dalvotor.sys.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.dalvotor.sys.common.Util;

public class LanguageSettingBackground extends LinearLayout{

	public LanguageSettingBackground(Context context, AttributeSet attrs) {
		super(context, attrs);
		
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
	
		int width=this.getWidth();
		int height=this.getHeight();
		// For example, a height of 400px on a density-2 screen gives 400 - 100 = 300 as the y of
		// the horizontal line.
		int startHeight=height-Util.dip2px(this.getContext(), 50);
		int startWdith=width/2;
		Paint  mPaint =  new Paint();
		mPaint.setColor(0xffcbcbcb);
		mPaint.setStyle(Paint.Style.FILL);
		canvas.drawLine(0,startHeight,width, startHeight, mPaint);
		canvas.drawLine(startWdith,startHeight,startWdith, height, mPaint);
		
	}

}
