/*
 * Shows a bottom popup with two linked wheels: the first picks a continent from
 * R.array.continents, the second picks an entry from that continent's string array, and submit
 * writes the entry into the given TextView. The first wheel's index chooses the second wheel's
 * source by a fixed mapping: 0 is the single "all" entry in defalut, then 1 Asia, 2 Africa, 3
 * America, 4 oceania and 5 Europe, and any other index also falls back to defalut. That mapping is
 * repeated in the change listener, in updateCountryText and in
 * DateNumericAdapter2.configureTextView, so all three must change together and follow the order of
 * R.array.continents. Showing the popup dims the Activity window to half opacity, and onDismiss
 * restores it.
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

public class SelectCountry extends PopupWindow implements OnClickListener,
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
	 * Single-entry array holding the R.string.all text; the second wheel uses it when the first
	 * wheel is at index 0 or outside the mapped range.
	 */
	String[] defalut;
	/**
	 * Continent labels for the first wheel; first-wheel index i is shown as contain[i].
	 */
	String[] contain;
	private DateNumericAdapter adapter;
	private DateNumericAdapter2 adapter2;

	public SelectCountry(Activity context, TextView age_text) {
		super(context);
		this.mContext = context;
		this.text = age_text;
		mMenuView = LayoutInflater.from(mContext).inflate(R.layout.country,
				null);

		value1 = (WheelView) mMenuView.findViewById(R.id.age1);
		value2 = (WheelView) mMenuView.findViewById(R.id.age2);

		btn_submit = (Button) mMenuView.findViewById(R.id.birth_submit);
		btn_cancel = (Button) mMenuView.findViewById(R.id.birth_cancel);

		btn_submit.setOnClickListener(this);
		btn_cancel.setOnClickListener(this);

		viewfipper = new ViewFlipper(context);
		viewfipper.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT));
		defalut = new String[] { mContext.getResources().getString(R.string.all) };
		
		// On each change of the first wheel, replaces the second wheel's adapter with one sized to
		// the newly chosen continent's array and moves it to index 0, so the previous index is not
		// carried into a different, possibly shorter, array.
		OnWheelChangedListener listener = new OnWheelChangedListener() {

			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				switch (value1.getCurrentItem()) {
				case 0:
					value2.setViewAdapter(new DateNumericAdapter2(mContext, 0,
							defalut.length - 1, 0));
					break;
				case 1:
					value2.setViewAdapter(new DateNumericAdapter2(mContext, 0,
							mContext.getResources()
									.getStringArray(R.array.Asia).length - 1, 0));
					break;
				case 2:
					value2.setViewAdapter(new DateNumericAdapter2(mContext, 0,
							mContext.getResources()
									.getStringArray(R.array.Africa).length - 1,
							0));
					break;
				case 3:
					value2.setViewAdapter(new DateNumericAdapter2(mContext, 0,
							mContext.getResources()
									.getStringArray(R.array.America).length - 1,
							0));
					break;
				case 4:
					value2.setViewAdapter(new DateNumericAdapter2(mContext, 0,
							mContext.getResources()
									.getStringArray(R.array.oceania).length - 1,
							0));
					break;
				case 5:
					value2.setViewAdapter(new DateNumericAdapter2(mContext, 0,
							mContext.getResources()
									.getStringArray(R.array.Europe).length - 1,
									0));
					break;
				default:
					value2.setViewAdapter(new DateNumericAdapter2(mContext, 0,
							defalut.length - 1, 0));
					break;
				}
				
				value2.setCurrentItem(0);
			}
		};
		// Only the first wheel has a listener; the second wheel's position is read only at submit.
		value1.addChangingListener(listener);

		
		contain = mContext.getResources().getStringArray(R.array.continents);
		
		adapter = new DateNumericAdapter(mContext, 0, contain.length-1, 0);
		value1.setViewAdapter(adapter);
		// Index 1 is Asia in the mapping, which is why the second wheel is built from the Asia
		// array below.
		value1.setCurrentItem(1);

		adapter2 = new DateNumericAdapter2(mContext, 0, mContext.getResources().getStringArray(R.array.Asia).length-1,0);
		value2.setViewAdapter(adapter2);
		// Preselects the tenth Asia entry, index 9.
		value2.setCurrentItem(9);
		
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
			updateCountryText();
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
	 * Index 0 (the "all" choice) and unmapped indices clear the TextView. Otherwise value2's index
	 * selects from the same continent array the listener used to size value2; for example, value1
	 * at 3 and value2 at 2 writes America[2].
	 */
	void updateCountryText() {
		switch (value1.getCurrentItem()) {
		case 0:
			text.setText(""
					);
			break;
		case 1:
			
			text.setText(mContext.getResources()
					.getStringArray(R.array.Asia)[value2
					.getCurrentItem()]);
			break;
		case 2:
			
			text.setText(mContext.getResources()
					.getStringArray(R.array.Africa)[value2
					.getCurrentItem()]);
			break;
		case 3:
			text.setText(mContext.getResources()
					.getStringArray(R.array.America)[value2
					.getCurrentItem()]);
			break;
		case 4:
			text.setText(mContext.getResources()
					.getStringArray(R.array.oceania)[value2
					.getCurrentItem()]);
			break;
		case 5:
			text.setText(mContext.getResources()
					.getStringArray(R.array.Europe)[value2
					.getCurrentItem()]);
			break;
		default:
			text.setText("");
					
			break;
		}
	}

	/**
	 * First-wheel adapter that labels each item with contain[currentItem], relying on getItemText
	 * having recorded that index just before.
	 */
	private class DateNumericAdapter extends NumericWheelAdapter {
		int currentItem;
		int currentValue;

		public DateNumericAdapter(Context context, int minValue, int maxValue,
				int current) {
			super(context, minValue, maxValue);
			setTextSize(mContext.getResources().getDimensionPixelSize(
					R.dimen.textview_size));
		}

		@Override
		protected void configureTextView(TextView view) {
			super.configureTextViewtext(view,contain[currentItem]);
			view.setTypeface(Typeface.SANS_SERIF);
		}

		public CharSequence getItemText(int index) {
			currentItem = index;
			return super.getItemText(index);
		}
	}

	/**
	 * Second-wheel adapter: its numeric range only sets how many items there are, and the visible
	 * text comes from configureTextView.
	 */
	private class DateNumericAdapter2 extends NumericWheelAdapter {
		int currentItem;
		int currentValue;
		

		public DateNumericAdapter2(Context context, int minValue, int maxValue,
				int current) {
			super(context, minValue, maxValue);
			this.currentValue = current;
			setTextSize(mContext.getResources().getDimensionPixelSize(
					R.dimen.textview_size));
		}

		/**
		 * Chooses the label array from the first wheel's current index each time a label is
		 * configured, so the labels follow the continent currently selected; each call reloads the
		 * string array from resources.
		 */
		@Override
		protected void configureTextView(TextView view) {
			switch (value1.getCurrentItem()) {
			case 0:
				super.configureTextViewtext(view, defalut[currentItem]);
				break;
			case 1:
				
				super.configureTextViewtext(view,
						mContext.getResources()
								.getStringArray(R.array.Asia)[currentItem]);
				break;
			case 2:
				super.configureTextViewtext(view,
						mContext.getResources()
								.getStringArray(R.array.Africa)[currentItem]);
				break;
			case 3:
				super.configureTextViewtext(view,
						mContext.getResources()
								.getStringArray(R.array.America)[currentItem]);
				break;
			case 4:
				super.configureTextViewtext(view,
						mContext.getResources()
								.getStringArray(R.array.oceania)[currentItem]);
				break;
			case 5:
				super.configureTextViewtext(view,
						mContext.getResources()
								.getStringArray(R.array.Europe)[currentItem]);
				break;
			default:
				super.configureTextViewtext(view,
						defalut[currentItem]);
				break;
			}

			view.setTypeface(Typeface.SANS_SERIF);
		}

		/**
		 * Stores the index that configureTextView uses to pick the entry from the selected
		 * continent array.
		 */
		public CharSequence getItemText(int index) {
			currentItem = index;
			return super.getItemText(index);
		}
	}
}
