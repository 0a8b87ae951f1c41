/*
 * Maps wheel indices to consecutive integers from minValue to maxValue: a 1..12 range gives 12
 * items, and index 3 shows "4".
 */
package com.dalvotor.sys.view.dateselector;

import android.content.Context;

/**
 * Wheel adapter for the whole numbers minValue..maxValue; index 0 is minValue.
 */
public class NumericWheelAdapter extends AbstractWheelTextAdapter {

	private int minValue;
	private int maxValue;

	public NumericWheelAdapter(Context context, int minValue, int maxValue) {
		super(context);
		this.minValue = minValue;
		this.maxValue = maxValue;
	}

	@Override
	public CharSequence getItemText(int index) {
		if (index >= 0 && index < getItemsCount()) {
			return Integer.toString(minValue + index);
		}
		return null;
	}

	@Override
	public int getItemsCount() {
		// The range is inclusive; if maxValue is below minValue the count is zero or negative, and
		// every index gives null text.
		return maxValue - minValue + 1;
	}
}
