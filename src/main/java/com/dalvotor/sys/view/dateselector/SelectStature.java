/*
 * Popup for picking a height range on two numeric wheels, writing "low-high" into the TextView
 * given at construction when submitted. The constructor inflates the layout, puts 150–200 adapters
 * on both wheels, wraps the view in a ViewFlipper and makes the popup focusable at full width.
 * showAtLocation dims the Activity window to alpha 0.5 and starts the flipper. onDismiss restores
 * alpha 1 however the popup closes. Submit computes the text through upDateAge, writes it and then
 * dismisses.
 */
package com.dalvotor.sys.view.dateselector;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager.LayoutParams;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.ViewFlipper;

import cn.com.dalvotor.gagamatch.R;

// 选择身高
@SuppressLint("HandlerLeak")
public class SelectStature extends PopupWindow implements OnClickListener, android.widget.PopupWindow.OnDismissListener {

	private Activity mContext;
	TextView text;
	Button btn_cancel, btn_submit;
	View mMenuView;
	/**
	 * Holds the last range computed by upDateAge; it stays null until the first submit.
	 */
	String stature_str;
	ViewFlipper viewfipper;
	WheelView stature1, stature2;

	@SuppressLint("ClickableViewAccessibility")
	public SelectStature(Activity context, TextView age_text) {
		super(context);
		mContext = context;
		text = age_text;
		mMenuView = LayoutInflater.from(mContext).inflate(R.layout.stature, null);
		stature1 = (WheelView) mMenuView.findViewById(R.id.stature1);
		stature2 = (WheelView) mMenuView.findViewById(R.id.stature2);
		btn_submit = (Button) mMenuView.findViewById(R.id.birth_submit);
		btn_cancel = (Button) mMenuView.findViewById(R.id.birth_cancel);
		btn_submit.setOnClickListener(this);
		btn_cancel.setOnClickListener(this);
		viewfipper = new ViewFlipper(context);
		viewfipper.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

		OnWheelChangedListener body = new OnWheelChangedListener() {
			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
			}
		};
		stature1.addChangingListener(body);
		stature2.addChangingListener(body);

		// Indices map to value index + 150, so the wheels start at 150 and 152.
		stature1.setCurrentItem(0);
		stature2.setCurrentItem(2);
		// Both wheels cover 150 to 200 inclusive, matching the +150 offset in upDateAge.
		stature1.setViewAdapter(new DateNumericAdapter(mContext, 150, 200, 167));
		stature2.setViewAdapter(new DateNumericAdapter(mContext, 150, 200, 167));
		viewfipper.addView(mMenuView);
		// 100 * 60 * 1000 ms is 6,000,000 ms, or 100 minutes between flips, and the flipper holds
		// only one child.
		viewfipper.setFlipInterval(100 * 60 * 1000);
		setContentView(viewfipper);
		// 设置弹出窗体的宽
		setWidth(LayoutParams.MATCH_PARENT);
		// 设置弹出窗体的高
		setHeight(LayoutParams.WRAP_CONTENT);
		// 设置弹出窗体可点击
		setFocusable(true);

		// Color 0 gives a fully transparent popup background.
		ColorDrawable dw = new ColorDrawable(0);
		// 设置弹出窗体的背景
		this.setBackgroundDrawable(dw);
		update();
		setOnDismissListener(this);
	}

	private class DateNumericAdapter extends NumericWheelAdapter {
		// Index of current item
		int currentItem;
		// Value of item to be highlighted
		int currentValue;

		/**
		 * Constructor
		 */
		public DateNumericAdapter(Context context, int minValue, int maxValue, int current) {
			super(context, minValue, maxValue);
			this.currentValue = current;
			// Row labels are drawn at text size 24.
			setTextSize(24);
		}

		@Override
		protected void configureTextView(TextView view) {
			super.configureTextView(view);
			view.setTypeface(Typeface.SANS_SERIF);
		}

		@Override
		public CharSequence getItemText(int index) {
			// Records the index most recently asked for before returning the base label.
			currentItem = index;
			return super.getItemText(index);
		}
	}

	@Override
	public void showAtLocation(View parent, int gravity, int x, int y) {
		super.showAtLocation(parent, gravity, x, y);
		LayoutParams setLayout = mContext.getWindow().getAttributes();
		setLayout.alpha = 0.5f;
		mContext.getWindow().setAttributes(setLayout);
		viewfipper.startFlipping();
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		// Cancel leaves the TextView unchanged; the alpha is restored in onDismiss.
		case R.id.birth_cancel:
			dismiss();
			break;
		case R.id.birth_submit:
			upDateAge(stature1, stature2);
			text.setText(stature_str);
			dismiss();
			break;
		default:
			break;
		}
	}

	@Override
	public void onDismiss() {
		LayoutParams setLayout = mContext.getWindow().getAttributes();
		setLayout.alpha = 1f;
		mContext.getWindow().setAttributes(setLayout);
	}

	/**
	 * 设置身高范围
	 */
	private void upDateAge(WheelView stature1, WheelView stature2) {
		// Wheel index plus the adapter minimum gives the height, e.g. index 17 gives 167.
		int value1 = stature1.getCurrentItem() + 150;
		int value2 = stature2.getCurrentItem() + 150;
		// The upper bound is raised to the lower one when it is smaller or equal, so 175 and 160
		// give "175-175".
		if (value2 <= value1) {
			value2 = value1;
		}
		stature_str = value1 + "-" + value2;
	}
}
