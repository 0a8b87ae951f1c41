/*
 * Shows a bottom popup with one wheel over a caller-supplied string array and writes the chosen
 * entry into the given TextView on submit. It reuses the bottom_dialog layout and replaces the
 * title with the R.string.sex_orientation text. The wheel is a numeric range from 0 to
 * array.length - 1 whose labels come from the array, so the wheel index and the array index are
 * the same. Showing the popup dims the owning Activity's window to half opacity, and onDismiss,
 * reached by submit, cancel or any other dismissal, restores it.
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

public class SelectBottomSex extends PopupWindow implements OnClickListener,
OnDismissListener {
	private Activity mContext;
	View mMenuView;
	Button btn_submit, btn_cancel;
	ViewFlipper viewfipper;
	TextView text;
	String ages;
	WheelView value1;
	String[] arrayLanguage;
	public SelectBottomSex(Activity context, TextView age_text,String[] array) {
		super(context);
		this.mContext = context;
		this.text = age_text;
		this.arrayLanguage = array;
		mMenuView = LayoutInflater.from(mContext).inflate(R.layout.bottom_dialog, null);

		value1 = (WheelView) mMenuView.findViewById(R.id.age1);

		btn_submit = (Button) mMenuView.findViewById(R.id.birth_submit);
		btn_cancel = (Button) mMenuView.findViewById(R.id.birth_cancel);
		
		((TextView)mMenuView.findViewById(R.id.title_dialog)).setText(mContext.getResources().getString(R.string.sex_orientation));
		
		btn_submit.setOnClickListener(this);
		btn_cancel.setOnClickListener(this);

		viewfipper = new ViewFlipper(context);
		viewfipper.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT));
		// One wheel item per array entry; setCurrentItem(1) preselects array[1].
		value1.setViewAdapter(new DateNumericAdapter(mContext, 0, array.length-1, 0));
		value1.setCurrentItem(1);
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
		case R.id.birth_submit:
			// Every index, including 0, is written to the TextView as its array entry.
			text.setText(arrayLanguage[value1.getCurrentItem()]);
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

		/**
		 * Labels the view with arrayLanguage[currentItem], which relies on getItemText having
		 * recorded that same index just before.
		 */
		@Override
		protected void configureTextView(TextView view) {
			super.configureTextViewtext(view,arrayLanguage[currentItem]);
			view.setTypeface(Typeface.SANS_SERIF);
		}

		/**
		 * Stores the index for configureTextView before the base class produces the text.
		 */
		public CharSequence getItemText(int index) {
			currentItem = index;
			return super.getItemText(index);
		}
	}

}
