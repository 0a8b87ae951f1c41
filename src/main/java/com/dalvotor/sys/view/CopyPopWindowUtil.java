/*
 * Attaches a long-press copy menu to a view. The constructor takes over the view's touches and
 * feeds them to a GestureDetector, whose long-press handler opens a popup near the finger using
 * the copy_popup_window_menu layout. Tapping the popup puts the given text on the clipboard and
 * closes it. newInstance keeps the last created helper in a static field, and each long press
 * builds a new PopupWindow around the same inflated view.
 */
package com.dalvotor.sys.view;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.text.ClipboardManager;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import cn.com.dalvotor.gagamatch.R;

import com.dalvotor.sys.common.Util;

public class CopyPopWindowUtil {
	View CopyView;
	PopupWindow popupWindow;
	private Context mContext;
	private static CopyPopWindowUtil instance;
	/**
	 * Popup size used to place it: first in dp, converted in the constructor through Util.dip2px,
	 * then replaced by the measured size after the popup's first layout.
	 */
	private int copyWidth = 60;
	private int copyHeight = 57;
	GestureDetector gestureDetector;

	private CopyPopWindowUtil(Context context, View v, String content) {
		this.mContext = context;
		CopyView = LayoutInflater.from(mContext).inflate(
				R.layout.copy_popup_window_menu, null);
		gestureDetector = new GestureDetector(mContext, new MyGesturer(context, v, content));
		copyWidth = Util.dip2px(mContext, copyWidth);
		copyHeight = Util.dip2px(mContext, copyHeight);
		v.setOnTouchListener(listener);
	}

	/**
	 * Returning true consumes every touch, so the view's own click and long-click handling no
	 * longer receives events.
	 */
	View.OnTouchListener listener = new View.OnTouchListener() {
		@Override
		public boolean onTouch(View arg0, MotionEvent event) {
			gestureDetector.onTouchEvent(event);
			return true;
		}
	};

	public static CopyPopWindowUtil newInstance(Context context, View v, String content) {
		instance = new CopyPopWindowUtil(context, v, content);
		return instance;
	}

	/**
	 * params must hold at least two ints, the x and y offset of the popup's top-left corner.
	 */
	public void showPopupMenu(final String text, View v, int ... params) {

		popupWindow = new PopupWindow(CopyView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		popupWindow.setFocusable(true);
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		popupWindow.showAtLocation(v, Gravity.NO_GRAVITY, params[0], params[1]);
		LinearLayout popClick = (LinearLayout) CopyView.findViewById(R.id.popup_window_menu);
		popClick.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ClipboardManager cmb = (ClipboardManager) mContext.getSystemService(Context.CLIPBOARD_SERVICE);
				cmb.setText(text);
				popupWindow.dismiss();
			}
		});

	}

	private class MyGesturer extends GestureDetector.SimpleOnGestureListener {
		private Context context;
		private View v;
		private String s;

		MyGesturer(Context c, View v, String s) {
			this.context = c;
			this.v = v;
			this.s = s;
		}

		@Override
		public void onLongPress(MotionEvent e) {

			int x = (int) e.getRawX();
			int y = (int) e.getRawY();

			// Centres the popup on the finger horizontally and puts its bottom edge at the finger:
			// a press at (300, 800) with a 120 by 114 px popup gives (240, 686).
			showPopupMenu(s, v, x -copyWidth/2, y-copyHeight);
			ViewTreeObserver vto2 = CopyView.getViewTreeObserver(); 
			// Runs once and then removes itself, so later long presses place the popup by its real
			// measured size.
			vto2.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() { 

			    @SuppressWarnings("deprecation")
				@Override 
			    public void onGlobalLayout() { 
			        CopyView.getViewTreeObserver()
			                .removeGlobalOnLayoutListener(this); 
			        copyWidth=CopyView.getWidth();
			        copyHeight=CopyView.getHeight();
			    } 
			}); 
			
			super.onLongPress(e);
		}

	}

}
