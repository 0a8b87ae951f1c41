package com.dalvotor.sys.view.dateselector;

import android.content.Context;
import android.database.DataSetObserver;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Wheel adapter whose items are single-line TextViews. Subclasses give the text of each index;
 * configureTextView styles the view after that text is set.
 */
public abstract class AbstractWheelTextAdapter implements WheelViewAdapter {

	public static final int DEFAULT_TEXT_COLOR = 0xFF333333;
	/** Text size in pixels, as the callers pass getDimensionPixelSize values. */
	public static final int DEFAULT_TEXT_SIZE = 24;

	protected Context context;
	private int textColor = DEFAULT_TEXT_COLOR;
	private int textSize = DEFAULT_TEXT_SIZE;
	private List<DataSetObserver> datasetObservers;

	protected AbstractWheelTextAdapter(Context context) {
		this.context = context;
	}

	public void setTextSize(int textSize) {
		this.textSize = textSize;
	}

	/**
	 * Text of the item at index, or null outside the range.
	 */
	protected abstract CharSequence getItemText(int index);

	@Override
	public View getItem(int index, View convertView, ViewGroup parent) {
		if (index < 0 || index >= getItemsCount()) {
			return null;
		}
		TextView textView = convertView instanceof TextView ? (TextView) convertView
				: new TextView(context);
		// getItemText runs first: subclasses note the index there and read it back in
		// configureTextView, which may replace the text with a label.
		CharSequence text = getItemText(index);
		textView.setText(text == null ? "" : text);
		configureTextView(textView);
		return textView;
	}

	@Override
	public View getEmptyItem(View convertView, ViewGroup parent) {
		TextView textView = convertView instanceof TextView ? (TextView) convertView
				: new TextView(context);
		style(textView);
		textView.setText("");
		return textView;
	}

	protected void configureTextView(TextView view) {
		style(view);
	}

	/**
	 * Styles the view like configureTextView and shows label instead of the item text.
	 */
	protected void configureTextViewtext(TextView view, String label) {
		style(view);
		view.setText(label);
	}

	private void style(TextView view) {
		view.setTextColor(textColor);
		view.setGravity(Gravity.CENTER);
		view.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
		view.setSingleLine(true);
		view.setEllipsize(TextUtils.TruncateAt.END);
		int pad = textSize / 2;
		view.setPadding(pad, pad, pad, pad);
	}

	@Override
	public void registerDataSetObserver(DataSetObserver observer) {
		if (datasetObservers == null) {
			datasetObservers = new ArrayList<DataSetObserver>();
		}
		datasetObservers.add(observer);
	}

	@Override
	public void unregisterDataSetObserver(DataSetObserver observer) {
		if (datasetObservers != null) {
			datasetObservers.remove(observer);
		}
	}
}
