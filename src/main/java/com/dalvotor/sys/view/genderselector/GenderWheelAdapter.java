package com.dalvotor.sys.view.genderselector;

import android.content.Context;

import cn.com.dalvotor.gagamatch.R;

import com.dalvotor.sys.view.dateselector.AbstractWheelTextAdapter;

/**
 * Wheel adapter with two labels: index 0 shows the girl label and every other in-range index shows
 * the boy label.
 */
public class GenderWheelAdapter extends AbstractWheelTextAdapter {
    // default values
    public static final int DEFAULT_MAX_VALUE = 5;

    private static final int DEFAULT_MIN_VALUE = 0;

    // values
    private int minValue;
    private int maxValue;

    // format
    private String format;

    /**
     * Constructor
     *
     * @param context the current context
     */
    public GenderWheelAdapter(Context context) {
        this(context, DEFAULT_MIN_VALUE, DEFAULT_MAX_VALUE);
    }

    /**
     * Constructor
     *
     * @param context  the current context
     * @param minValue the wheel min value
     * @param maxValue the wheel max value
     */
    public GenderWheelAdapter(Context context, int minValue, int maxValue) {
        this(context, minValue, maxValue, null);
    }

    /**
     * Constructor
     *
     * @param context  the current context
     * @param minValue the wheel min value
     * @param maxValue the wheel max value
     * @param format   the format string
     */
    public GenderWheelAdapter(Context context, int minValue, int maxValue, String format) {
        super(context);

        this.minValue = minValue;
        this.maxValue = maxValue;
        this.format = format;
    }

    @Override
    public CharSequence getItemText(int index) {
        String gender = null;

        // Indexes outside 0..getItemsCount()-1 return null.
        if (index >= 0 && index < getItemsCount()) {
            int value = minValue + index;
            // The check uses the index, not minValue + index, so the first row is the girl label
            // whatever minValue is.
            if (DEFAULT_MIN_VALUE == index) {
                gender = context.getString(R.string.girl);
            } else {
                gender = context.getString(R.string.boy);
            }
        }

        return gender;

    }

    @Override
    public int getItemsCount() {
        // Both ends count, so the defaults 0..5 give 6 rows: one girl row, then five boy rows.
        return maxValue - minValue + 1;
    }
}
