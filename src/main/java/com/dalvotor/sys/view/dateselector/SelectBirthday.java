package com.dalvotor.sys.view.dateselector;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.TextView;

import cn.com.dalvotor.gagamatch.R;

import java.util.Calendar;
import java.util.Locale;

/**
 * Popup with year, month and day wheels. On submit it writes "yyyy-MM-dd" into the host
 * activity's TextView whose id was last given to setIsBirthday.
 */
public class SelectBirthday extends PopupWindow implements OnClickListener,
		OnDismissListener {

	/** Id of the TextView in the host activity that receives the date. */
	private static int isBirthday;

	private Activity mContext;
	View mMenuView;
	WheelView year, month, day;
	int minYear;

	public static void setIsBirthday(int textViewId) {
		isBirthday = textViewId;
	}

	public SelectBirthday(Activity context) {
		super(context);
		this.mContext = context;
		mMenuView = LayoutInflater.from(mContext).inflate(R.layout.birthday, null);

		year = (WheelView) mMenuView.findViewById(R.id.year);
		month = (WheelView) mMenuView.findViewById(R.id.month);
		day = (WheelView) mMenuView.findViewById(R.id.day);
		mMenuView.findViewById(R.id.birth_submit).setOnClickListener(this);
		mMenuView.findViewById(R.id.birth_cancel).setOnClickListener(this);

		Calendar calendar = Calendar.getInstance();
		int curYear = calendar.get(Calendar.YEAR);
		minYear = curYear - 100;
		year.setViewAdapter(new DateNumericAdapter(minYear, curYear));
		month.setViewAdapter(new DateNumericAdapter(1, 12));

		// The day wheel follows the chosen month and year, e.g. 29 days for February 2000.
		OnWheelChangedListener listener = new OnWheelChangedListener() {
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				updateDays();
			}
		};
		year.addChangingListener(listener);
		month.addChangingListener(listener);

		// Opens 18 years back from today unless the field already holds a date.
		setDate(curYear - 18, calendar.get(Calendar.MONTH) + 1,
				calendar.get(Calendar.DAY_OF_MONTH));

		this.setContentView(mMenuView);
		this.setWidth(LayoutParams.MATCH_PARENT);
		this.setHeight(LayoutParams.WRAP_CONTENT);
		this.setFocusable(true);
		this.setBackgroundDrawable(new ColorDrawable(0x00000000));
		this.update();
		this.setOnDismissListener(this);
	}

	/**
	 * Dims the host window to half alpha while shown, and starts on the date already in the
	 * target field if it holds one ("yyyy-MM-dd" or "yyyy/MM/dd ...").
	 */
	@Override
	public void showAtLocation(View parent, int gravity, int x, int y) {
		TextView target = (TextView) mContext.findViewById(isBirthday);
		if (target != null) {
			String[] parts = target.getText().toString().trim().split("[-/ ]");
			if (parts.length >= 3) {
				try {
					setDate(Integer.parseInt(parts[0]), Integer.parseInt(parts[1]),
							Integer.parseInt(parts[2]));
				} catch (NumberFormatException e) {
					// not a date: keep the wheels as they are
				}
			}
		}
		super.showAtLocation(parent, gravity, x, y);
		WindowManager.LayoutParams params = mContext.getWindow().getAttributes();
		params.alpha = 0.5f;
		mContext.getWindow().setAttributes(params);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.birth_submit:
			TextView target = (TextView) mContext.findViewById(isBirthday);
			if (target != null) {
				target.setText(getDate());
			}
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

	String getDate() {
		return String.format(Locale.US, "%04d-%02d-%02d", minYear + year.getCurrentItem(),
				month.getCurrentItem() + 1, day.getCurrentItem() + 1);
	}

	private void setDate(int y, int m, int d) {
		year.setCurrentItem(y - minYear);
		month.setCurrentItem(m - 1);
		updateDays();
		day.setCurrentItem(d - 1);
	}

	/**
	 * Rebuilds the day wheel for the chosen month, keeping the chosen day where it still exists.
	 */
	private void updateDays() {
		Calendar calendar = Calendar.getInstance();
		calendar.clear();
		calendar.set(minYear + year.getCurrentItem(), month.getCurrentItem(), 1);
		int maxDays = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
		int current = day.getCurrentItem();
		day.setViewAdapter(new DateNumericAdapter(1, maxDays));
		day.setCurrentItem(Math.min(current, maxDays - 1));
	}

	private class DateNumericAdapter extends NumericWheelAdapter {

		public DateNumericAdapter(int minValue, int maxValue) {
			super(mContext, minValue, maxValue);
			setTextSize(mContext.getResources().getDimensionPixelSize(R.dimen.textview_size));
		}
	}
}
