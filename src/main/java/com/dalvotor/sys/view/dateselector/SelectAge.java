/*
 * Shows a bottom popup with two wheels for picking an age range from 18 to 60, and writes the
 * result as "start-end" into the TextView given to the constructor. The constructor inflates the
 * layout, wires the submit and cancel buttons to onClick, gives both wheels the same numeric
 * range, and wraps the layout in a ViewFlipper that becomes the popup content. Showing the popup
 * dims the owning Activity's window to half opacity. onDismiss restores full opacity, so every way
 * of closing the popup, including cancel, undoes the dim.
 */
package com.dalvotor.sys.view.dateselector;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.TextView;
import android.widget.ViewFlipper;

import cn.com.dalvotor.gagamatch.R;

public class SelectAge extends PopupWindow implements OnClickListener,
		OnDismissListener {
	private Activity mContext;
	View mMenuView;
	Button btn_submit, btn_cancel;
	ViewFlipper viewfipper;
	TextView text;
	String ages;
	WheelView value1;
	WheelView value2;

	/**
	 * age_text receives the chosen range on submit and must be non-null, since onClick calls
	 * setText on it.
	 */
	public SelectAge(Activity context, TextView age_text) {
		super(context);
		this.mContext = context;
		this.text = age_text;
		mMenuView = LayoutInflater.from(mContext).inflate(R.layout.age, null);

		value1 = (WheelView) mMenuView.findViewById(R.id.age1);
		value2 = (WheelView) mMenuView.findViewById(R.id.age2);

		btn_submit = (Button) mMenuView.findViewById(R.id.birth_submit);
		btn_cancel = (Button) mMenuView.findViewById(R.id.birth_cancel);

		btn_submit.setOnClickListener(this);
		btn_cancel.setOnClickListener(this);

		viewfipper = new ViewFlipper(context);
		viewfipper.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT));

		// The listener body is empty, so moving a wheel updates nothing; the range is read from
		// the wheels only when submit is pressed.
		OnWheelChangedListener listener = new OnWheelChangedListener() {
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
			}
		};

		value1.addChangingListener(listener);
		value2.addChangingListener(listener);

		// Both wheels list 18 through 60, which is 43 values, so item index i stands for age 18 +
		// i; upDateAge relies on this.
		value1.setViewAdapter(new DateNumericAdapter(mContext, 18, 60, 18));
		value2.setViewAdapter(new DateNumericAdapter(mContext, 18, 60, 18));

		// The wheels start at index 0 (age 18) and index 4 (age 22), so submitting without
		// scrolling yields "18-22".
		value1.setCurrentItem(0);
		value2.setCurrentItem(4);
		viewfipper.addView(mMenuView);
		viewfipper.setFlipInterval(6000000);

		this.setContentView(viewfipper);

		this.setWidth(LayoutParams.MATCH_PARENT);

		this.setHeight(LayoutParams.WRAP_CONTENT);

		this.setFocusable(true);


		ColorDrawable dw = new ColorDrawable(0x00000000);
		this.setBackgroundDrawable(dw);

		this.update();
		this.setOnDismissListener(this);
	}

	/**
	 * Dims the Activity window to alpha 0.5 after the popup is shown; onDismiss sets it back to
	 * 1.0.
	 */
	@Override
	public void showAtLocation(View parent, int gravity, int x, int y) {
		super.showAtLocation(parent, gravity, x, y);
		WindowManager.LayoutParams params = mContext.getWindow()
				.getAttributes();
		params.alpha = 0.5f;
		mContext.getWindow().setAttributes(params);
		viewfipper.startFlipping();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// upDateAge must run before setText, because ages is filled only there and is null until
		// the first submit.
		case R.id.birth_submit:
			upDateAge(value1, value2);
			text.setText(ages);
			dismiss();
			break;
		case R.id.birth_cancel:
			dismiss();
			break;
		default:
			break;
		}
	}

	public void onDismiss() {
		WindowManager.LayoutParams params = mContext.getWindow().getAttributes();
		params.alpha = 1.0f;
		mContext.getWindow().setAttributes(params);
	}

	/**
	 * Numeric adapter that applies the shared dimension text size and a sans-serif typeface to
	 * each label.
	 */
	private class DateNumericAdapter extends NumericWheelAdapter {
		int currentItem;
		int currentValue;

		public DateNumericAdapter(Context context, int minValue, int maxValue,
				int current) {
			super(context, minValue, maxValue);
			this.currentValue = current;
			setTextSize(mContext.getResources().getDimensionPixelSize(
					R.dimen.textview_size));
		}

		@Override
		protected void configureTextView(TextView view) {
			super.configureTextView(view);
			view.setTypeface(Typeface.SANS_SERIF);
		}

		public CharSequence getItemText(int index) {
			currentItem = index;
			return super.getItemText(index);
		}
	}

	/**
	 * Maps wheel indices back to ages and never lets end fall below start. For example, indices 10
	 * and 4 give start 28 and end 22, so end is raised to 28 and ages becomes "28-28".
	 */
	private void upDateAge(WheelView value1, WheelView value2) {

		int start = 18 + value1.getCurrentItem();
		int end = 18 + value2.getCurrentItem();
		if (end <= start) {
			end = start;
		}
		ages = start + "-" + end;
	}
}
