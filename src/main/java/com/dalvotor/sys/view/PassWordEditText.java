/*
 * An EditText capped at six characters that paints its own box: an outer rectangle split into six
 * cells, with a filled dot in each cell up to the text length. A text watcher redraws on every
 * change and, when the length reaches six, hands the text to the listener. super.onDraw is never
 * called, so this drawing replaces the normal text rendering. clearPassWord empties the field,
 * which redraws an empty row through the same watcher.
 */
package com.dalvotor.sys.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * Pay password box: a row of six cells that shows a dot for every character typed. When the sixth
 * character arrives, the listener gets the whole input.
 */
public class PassWordEditText extends EditText {

	private static final int PASSWORD_LENGTH = 6;

	private PassWordInputListener mListener;
	private Paint borderPaint;
	private Paint dotPaint;

	public interface PassWordInputListener {
		void onFinishInput(String _inputcontent);
	}

	public PassWordEditText(Context context) {
		super(context);
		init();
	}

	public PassWordEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public PassWordEditText(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		float density = getResources().getDisplayMetrics().density;
		borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		borderPaint.setStyle(Paint.Style.STROKE);
		// The border is at least 1px, and one density unit on denser screens.
		borderPaint.setStrokeWidth(Math.max(1, density));
		borderPaint.setColor(0xFFBBBBBB);
		dotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		dotPaint.setStyle(Paint.Style.FILL);
		dotPaint.setColor(0xFF333333);
		// The length filter is what keeps the dots inside the six cells and lets the completion
		// check below use equality.
		setFilters(new InputFilter[] { new InputFilter.LengthFilter(PASSWORD_LENGTH) });
		setCursorVisible(false);
		// With no cursor and no long press, editing happens only by typing or deleting at the end.
		setLongClickable(false);
		addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				invalidate();
				// Fires each time the length becomes six, so deleting the last character and
				// retyping it reports the input again.
				if (s.length() == PASSWORD_LENGTH && mListener != null) {
					mListener.onFinishInput(s.toString());
				}
			}
		});
	}

	public void setPassWordInputListener(PassWordInputListener listener) {
		mListener = listener;
	}

	public void clearPassWord() {
		setText("");
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// The typed characters themselves are never drawn, only a dot per character.
		float stroke = borderPaint.getStrokeWidth();
		// Insetting by half the stroke keeps the border's outer edge inside the view: with width
		// 600 and stroke 3, the inner width is 597 and each cell is 99.5.
		float width = getWidth() - stroke;
		float height = getHeight() - stroke;
		float cell = width / PASSWORD_LENGTH;
		canvas.drawRect(new RectF(stroke / 2, stroke / 2, stroke / 2 + width, stroke / 2 + height),
				borderPaint);
		for (int i = 1; i < PASSWORD_LENGTH; i++) {
			float x = stroke / 2 + cell * i;
			canvas.drawLine(x, stroke / 2, x, stroke / 2 + height, borderPaint);
		}
		int length = getText() == null ? 0 : getText().length();
		// The dot radius is an eighth of the smaller of cell width and height, so dots stay inside
		// wide or flat cells.
		float radius = Math.min(cell, height) / 8;
		for (int i = 0; i < length; i++) {
			canvas.drawCircle(stroke / 2 + cell * i + cell / 2, stroke / 2 + height / 2, radius,
					dotPaint);
		}
	}
}
