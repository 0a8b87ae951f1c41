/*
 * Draws a vertical strip of strings, each in an equal-height cell, and turns the touch position
 * into a cell index. onTouchEvent maps the finger's y to an index, keeps it in choose and notifies
 * the listener only when that index changes. onDraw reads choose to tint the background and
 * highlight that cell. Lifting or cancelling resets choose to -1 and calls onActionUp.
 */
package com.dalvotor.sys.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Side bar of index letters drawn top to bottom. Touching or sliding over it reports the letter
 * under the finger and its index; lifting the finger reports onActionUp.
 */
public class LetterIndexView extends View {

	private String[] letters = new String[0];
	private OnLetterTouchListener mListener;
	private Paint paint;
	/**
	 * -1 while no finger is down; otherwise the index into letters that onDraw highlights.
	 */
	private int choose = -1;

	public interface OnLetterTouchListener {
		void onLetterTouch(String letter, int index);

		void onActionUp();
	}

	public LetterIndexView(Context context) {
		super(context);
		init();
	}

	public LetterIndexView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public LetterIndexView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setTextAlign(Paint.Align.CENTER);
	}

	public void setShowString(String[] letters) {
		this.letters = letters == null ? new String[0] : letters;
		invalidate();
	}

	public void setOnLetterTouchListener(OnLetterTouchListener listener) {
		mListener = listener;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (letters.length == 0) {
			return;
		}
		if (choose >= 0) {
			// The bar gets a background tint only while a finger is on it.
			canvas.drawColor(0x33000000);
		}
		float cell = (float) getHeight() / letters.length;
		// Text is 80% of the smaller of cell height and view width: 26 letters on a 520px bar give
		// 20px cells and 16px text when the bar is wider than 20px.
		paint.setTextSize(Math.min(cell * 0.8f, getWidth() * 0.8f));
		for (int i = 0; i < letters.length; i++) {
			paint.setColor(i == choose ? 0xFF3769C0 : 0xFF666666);
			paint.setFakeBoldText(i == choose);
			// ascent is negative, so subtracting half of descent plus ascent moves the baseline
			// down to centre the glyphs on the cell's middle.
			float y = cell * i + cell / 2 - (paint.descent() + paint.ascent()) / 2;
			canvas.drawText(letters[i], getWidth() / 2f, y, paint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (letters.length == 0) {
			return false;
		}
		// With height 520, 26 letters and y 130: 130 / 520 * 26 = 6.5, truncated to 6. The clamp
		// maps drags above or below the bar to the first or last letter.
		int index = (int) (event.getY() / getHeight() * letters.length);
		index = Math.max(0, Math.min(index, letters.length - 1));
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
		case MotionEvent.ACTION_MOVE:
			// Sliding inside one cell repeats neither the callback nor the redraw.
			if (index != choose) {
				choose = index;
				if (mListener != null) {
					mListener.onLetterTouch(letters[index], index);
				}
				invalidate();
			}
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			choose = -1;
			if (mListener != null) {
				mListener.onActionUp();
			}
			invalidate();
			return true;
		default:
			// Claiming every action keeps the rest of the gesture coming to this view.
			return true;
		}
	}
}
