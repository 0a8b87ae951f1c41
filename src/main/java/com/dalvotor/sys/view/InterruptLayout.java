/*
 * LinearLayout whose interception of child touches is decided by an optional listener: when one is
 * set, its OnInterrupt result is returned for every event; otherwise the default LinearLayout
 * behaviour applies.
 */
package com.dalvotor.sys.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.LinearLayout;

public class InterruptLayout extends LinearLayout {
	OnInterruptListener listener;
	public InterruptLayout(Context context, AttributeSet attrs) {
		super(context, attrs);

	}
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
				if(listener!=null)
					return listener.OnInterrupt();
				return super.onInterceptTouchEvent(ev);
	}
	public void setOnInterruptListener(OnInterruptListener listener){
		this.listener=listener;
	}
}
