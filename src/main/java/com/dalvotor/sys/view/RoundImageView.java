/*
 * Draws the view's drawable clipped to a circle centred in the view, optionally framed by one or
 * two concentric rings. Ring thickness and colours come from the roundedimageview styleable when
 * the view is built with attributes; the one-argument constructor leaves them at 0, so no rings
 * are drawn. onDraw turns the drawable into a bitmap, scales it through a BitmapShader to cover
 * the inner circle, then strokes the rings outward from that circle. super.onDraw runs only when
 * no bitmap can be produced.
 */
package com.dalvotor.sys.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import cn.com.dalvotor.gagamatch.R;

/**
 * An ImageView that shows its picture in a circle, with an optional inner and outer ring
 * (attributes border_thickness, border_inside_color, border_outside_color).
 */
public class RoundImageView extends ImageView {

	private int mBorderThickness = 0;
	private int mBorderInsideColor = 0;
	/**
	 * A colour of 0 turns its ring off, so a fully transparent colour set in XML also counts as
	 * off.
	 */
	private int mBorderOutsideColor = 0;
	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
	private final Paint mBorderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Matrix mMatrix = new Matrix();

	public RoundImageView(Context context) {
		super(context);
	}

	public RoundImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setCustomAttributes(attrs);
	}

	public RoundImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setCustomAttributes(attrs);
	}

	private void setCustomAttributes(AttributeSet attrs) {
		TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.roundedimageview);
		mBorderThickness = a.getDimensionPixelSize(R.styleable.roundedimageview_border_thickness, 0);
		mBorderOutsideColor = a.getColor(R.styleable.roundedimageview_border_outside_color, 0);
		mBorderInsideColor = a.getColor(R.styleable.roundedimageview_border_inside_color, 0);
		// The TypedArray must be recycled after its values are read.
		a.recycle();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		Drawable drawable = getDrawable();
		int width = getWidth();
		int height = getHeight();
		if (drawable == null || width == 0 || height == 0) {
			return;
		}
		Bitmap bitmap = toBitmap(drawable);
		if (bitmap == null) {
			super.onDraw(canvas);
			return;
		}
		int rings = 0;
		if (mBorderInsideColor != 0)
			rings++;
		if (mBorderOutsideColor != 0)
			rings++;
		float cx = width / 2f;
		float cy = height / 2f;
		float outer = Math.min(width, height) / 2f;
		// Each enabled ring takes one thickness off the radius: a 200x160 view with thickness 8
		// and both colours gives outer 80 and radius 64. If the rings would use up the whole
		// circle, the picture keeps the full radius.
		float radius = outer - rings * mBorderThickness;
		if (radius <= 0)
			radius = outer;

		// scale the picture to cover the circle, centred
		float scale = Math.max(2 * radius / bitmap.getWidth(), 2 * radius / bitmap.getHeight());
		mMatrix.reset();
		mMatrix.setScale(scale, scale);
		mMatrix.postTranslate(cx - bitmap.getWidth() * scale / 2f, cy - bitmap.getHeight() * scale / 2f);
		// CLAMP repeats edge pixels wherever the scaled bitmap does not reach.
		BitmapShader shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
		shader.setLocalMatrix(mMatrix);
		mPaint.setShader(shader);
		canvas.drawCircle(cx, cy, radius, mPaint);

		if (mBorderThickness > 0) {
			mBorderPaint.setStyle(Paint.Style.STROKE);
			mBorderPaint.setStrokeWidth(mBorderThickness);
			// A stroke is centred on its path, so the first ring sits half a thickness out and
			// starts at the picture's edge. In the example, the inner ring at 68 covers 64 to 72
			// and the outer ring at 76 covers 72 to 80, ending at the view's edge.
			float r = radius + mBorderThickness / 2f;
			if (mBorderInsideColor != 0) {
				mBorderPaint.setColor(mBorderInsideColor);
				canvas.drawCircle(cx, cy, r, mBorderPaint);
				r += mBorderThickness;
			}
			if (mBorderOutsideColor != 0) {
				mBorderPaint.setColor(mBorderOutsideColor);
				canvas.drawCircle(cx, cy, r, mBorderPaint);
			}
		}
	}

	private Bitmap toBitmap(Drawable drawable) {
		if (drawable instanceof BitmapDrawable) {
			return ((BitmapDrawable) drawable).getBitmap();
		}
		// Other drawables are rendered into a new ARGB bitmap on every draw, at their intrinsic
		// size, or at the view's size when they report none. null comes back when neither size is
		// known.
		int w = drawable.getIntrinsicWidth() > 0 ? drawable.getIntrinsicWidth() : getWidth();
		int h = drawable.getIntrinsicHeight() > 0 ? drawable.getIntrinsicHeight() : getHeight();
		if (w <= 0 || h <= 0)
			return null;
		Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		drawable.setBounds(0, 0, w, h);
		drawable.draw(canvas);
		return bitmap;
	}
}
