/*
 * A RelativeLayout that infers soft-keyboard visibility from height changes between measure
 * passes. If a listener is set, each onMeasure compares the incoming height spec with the last
 * measured height: a shrink of more than 100px reports onShown, and a growth of more than 100px
 * reports onHidden.
 */
package com.dalvotor.sys.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

public class SoftKeyboardLinearLayout extends RelativeLayout {
	
	private OnSoftKeyboardStatusListener mOnSoftKeyboardListener = null;
	
	public SoftKeyboardLinearLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		if ( mOnSoftKeyboardListener != null ) {
			// Only the size part of the spec is used; the mode is ignored.
			int newSpec = View.MeasureSpec.getSize(heightMeasureSpec);
			int oldSpec = this.getMeasuredHeight();
			// oldSpec > 2 skips the first pass, when nothing has been measured yet. For example,
			// 1800 to 1000 is a drop of 800, which reports onShown, while changes of 100px or less
			// are ignored.
			if ( oldSpec > 2 && Math.abs(newSpec - oldSpec) > 100) {
				if ( oldSpec > newSpec ) {
					mOnSoftKeyboardListener.onShown();
				} else if ( oldSpec < newSpec ) {
					mOnSoftKeyboardListener.onHidden();
				}
			}
			
		}
		// Runs after the comparison, because super.onMeasure overwrites the measured height that
		// serves as oldSpec.
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}
	
	public void setOnSoftKeyboardListener(OnSoftKeyboardStatusListener listener) {
		this.mOnSoftKeyboardListener = listener;
	}
	
	public interface OnSoftKeyboardStatusListener {
		/**
		 * KeyBoard被显示了
		 */
		public void onShown();
		
		/**
		 * KeyBoard被隐藏了
		 */
		public void onHidden();
	}
}
