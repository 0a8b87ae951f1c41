/*
 * Shows a popup with a year wheel starting at the current year and a month wheel, and hands out
 * the choice as "yyyy-MM" through getDate(). The host must call setOnclickListener for the submit
 * and cancel buttons to do anything, and it dismisses the popup itself. While the popup is shown,
 * the host window is dimmed to half alpha, and dismissing restores full alpha. Both wheels share a
 * text size taken from a dimension resource.
 */
package com.dalvotor.sys.view.dateselector;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;

import cn.com.dalvotor.gagamatch.R;

import java.util.Calendar;
import java.util.Locale;

/**
 * Popup with year and month wheels for a card's expiry. The host handles R.id.submit and
 * R.id.cancel through setOnclickListener and reads the choice with getDate().
 */
public class SelectValidityPeroid extends PopupWindow implements OnDismissListener {

	/** How many years ahead of the current one the year wheel reaches. */
	private static final int YEARS_AHEAD = 20;

	/**
	 * The host activity, whose window alpha is changed while the popup is up.
	 */
	private Activity mContext;
	View mMenuView;
	WheelView year, month;
	/**
	 * Year of the first item on the year wheel, so year item k stands for minYear + k.
	 */
	int minYear;

	public SelectValidityPeroid(Activity context) {
		super(context);
		this.mContext = context;
		mMenuView = LayoutInflater.from(mContext).inflate(R.layout.card_validity_peroid, null);
		year = (WheelView) mMenuView.findViewById(R.id.year);
		month = (WheelView) mMenuView.findViewById(R.id.month);

		Calendar calendar = Calendar.getInstance();
		minYear = calendar.get(Calendar.YEAR);
		// The year wheel spans minYear to minYear + 20, so expiries in the past can't be picked.
		year.setViewAdapter(new DateNumericAdapter(minYear, minYear + YEARS_AHEAD));
		month.setViewAdapter(new DateNumericAdapter(1, 12));
		// Opens on the current year and month: Calendar.MONTH is zero-based, so March gives 2,
		// which is the wheel item showing 3.
		year.setCurrentItem(0);
		month.setCurrentItem(calendar.get(Calendar.MONTH));

		this.setContentView(mMenuView);
		this.setWidth(LayoutParams.MATCH_PARENT);
		this.setHeight(LayoutParams.WRAP_CONTENT);
		this.setFocusable(true);
		this.setBackgroundDrawable(new ColorDrawable(0x00000000));
		this.update();
		this.setOnDismissListener(this);
	}

	/**
	 * Both buttons share one listener, so the host tells them apart by view id.
	 */
	public void setOnclickListener(View.OnClickListener listener) {
		mMenuView.findViewById(R.id.submit).setOnClickListener(listener);
		mMenuView.findViewById(R.id.cancel).setOnClickListener(listener);
	}

	/**
	 * The chosen expiry as "yyyy-MM", e.g. "2027-03".
	 */
	public String getDate() {
		// Converts the wheel indexes back to values: year item 3 with minYear Y gives Y + 3, and
		// month item 0 gives "01".
		return String.format(Locale.US, "%04d-%02d", minYear + year.getCurrentItem(),
				month.getCurrentItem() + 1);
	}

	@Override
	public void showAtLocation(View parent, int gravity, int x, int y) {
		super.showAtLocation(parent, gravity, x, y);
		WindowManager.LayoutParams params = mContext.getWindow().getAttributes();
		params.alpha = 0.5f;
		mContext.getWindow().setAttributes(params);
	}

	/**
	 * Runs on every dismiss, including one started by the host after submit or cancel.
	 */
	public void onDismiss() {
		WindowManager.LayoutParams params = mContext.getWindow().getAttributes();
		params.alpha = 1.0f;
		mContext.getWindow().setAttributes(params);
	}

	private class DateNumericAdapter extends NumericWheelAdapter {

		public DateNumericAdapter(int minValue, int maxValue) {
			super(mContext, minValue, maxValue);
			setTextSize(mContext.getResources().getDimensionPixelSize(R.dimen.textview_size));
		}
	}
}
