/*
 * Draws a vertical picker wheel and tracks its state as currentItem plus a pixel scrollingOffset.
 * Drags call doScroll directly. Flings, taps and the final snap run through a Scroller that
 * computeScroll drains into doScroll, and once the finger is up it snaps the offset back to zero.
 * Every path that changes currentItem, except an adapter reset, notifies the changing listeners.
 * An adapter data change drops the cached item height and views.
 */
package com.dalvotor.sys.view.dateselector;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Scroller;

import java.util.ArrayList;
import java.util.List;

/**
 * Vertical picker wheel. It draws the adapter's item views around the current item, which sits
 * between two lines in the middle; dragging or flinging moves the items and the one nearest the
 * middle becomes current. A tap on an item scrolls it to the middle.
 */
public class WheelView extends View {

	/**
	 * Height of the wheel in items when the parent does not fix the height.
	 */
	private static final int VISIBLE_ITEMS = 5;
	/**
	 * Duration in milliseconds of tap scrolls and of the snap back onto an item.
	 */
	private static final int SCROLL_DURATION = 250;

	private WheelViewAdapter viewAdapter;
	private int currentItem = 0;
	/**
	 * Cached height of one item; 0 means it is measured again on next use.
	 */
	private int itemHeight = 0;
	/** Pixels the items are moved up from the rest position of currentItem. */
	private int scrollingOffset = 0;
	/**
	 * Views reused per drawn slot, where slot i + half holds the item currentItem + i.
	 */
	private View[] itemViews = new View[0];

	private Scroller scroller;
	/**
	 * The scroller's y already applied, so computeScroll passes only the new difference to
	 * doScroll.
	 */
	private int lastScrollY;
	private VelocityTracker velocityTracker;
	private float downY, lastTouchedY;
	/**
	 * isScrollingPerformed marks that a snap may be needed; computeScroll clears it once the
	 * offset is back to 0 and the finger is up.
	 */
	private boolean isDragging, isTouching, isScrollingPerformed;
	private int touchSlop, minFling, maxFling;

	private Paint linePaint;
	private GradientDrawable topShadow, bottomShadow;

	private List<OnWheelChangedListener> changingListeners = new ArrayList<OnWheelChangedListener>();

	private DataSetObserver dataObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			resetItems();
		}

		@Override
		public void onInvalidated() {
			resetItems();
		}
	};

	public WheelView(Context context) {
		super(context);
		init(context);
	}

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public WheelView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		scroller = new Scroller(context);
		ViewConfiguration vc = ViewConfiguration.get(context);
		touchSlop = vc.getScaledTouchSlop();
		minFling = vc.getScaledMinimumFlingVelocity();
		maxFling = vc.getScaledMaximumFlingVelocity();
		linePaint = new Paint();
		linePaint.setColor(0xFFBBBBBB);
		linePaint.setStrokeWidth(Math.max(1, getResources().getDisplayMetrics().density));
		topShadow = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM,
				new int[] { 0xDDFFFFFF, 0x00FFFFFF });
		bottomShadow = new GradientDrawable(GradientDrawable.Orientation.BOTTOM_TOP,
				new int[] { 0xDDFFFFFF, 0x00FFFFFF });
	}

	public void setViewAdapter(WheelViewAdapter adapter) {
		if (viewAdapter != null) {
			viewAdapter.unregisterDataSetObserver(dataObserver);
		}
		viewAdapter = adapter;
		if (viewAdapter != null) {
			viewAdapter.registerDataSetObserver(dataObserver);
		}
		resetItems();
	}

	/**
	 * Makes index the current item at once. Without an adapter the index is kept and applied
	 * when one is set.
	 */
	public void setCurrentItem(int index) {
		// With no items, a negative index is stored as 0 and no listener hears of it.
		int count = itemsCount();
		if (count == 0) {
			currentItem = Math.max(0, index);
			return;
		}
		// Clamps into range: index 15 on a 12-item wheel becomes 11.
		index = Math.max(0, Math.min(index, count - 1));
		// Stops any fling so it can't carry the wheel off the item just set.
		scroller.forceFinished(true);
		scrollingOffset = 0;
		if (index != currentItem) {
			int old = currentItem;
			currentItem = index;
			notifyChangingListeners(old, currentItem);
		}
		invalidate();
	}

	public int getCurrentItem() {
		return currentItem;
	}

	public void addChangingListener(OnWheelChangedListener listener) {
		changingListeners.add(listener);
	}

	protected void notifyChangingListeners(int oldValue, int newValue) {
		// Iterates over a copy, so a listener may add listeners while being called.
		for (OnWheelChangedListener listener : new ArrayList<OnWheelChangedListener>(changingListeners)) {
			listener.onChanged(this, oldValue, newValue);
		}
	}

	private int itemsCount() {
		return viewAdapter == null ? 0 : viewAdapter.getItemsCount();
	}

	/**
	 * Clamps without notifying listeners: if a 31-item wheel gets a 28-item adapter while on item
	 * 30, it moves silently to item 27.
	 */
	private void resetItems() {
		int count = itemsCount();
		if (count > 0 && currentItem >= count) {
			currentItem = count - 1;
		}
		scroller.forceFinished(true);
		scrollingOffset = 0;
		itemHeight = 0;
		itemViews = new View[0];
		requestLayout();
		invalidate();
	}

	/**
	 * Takes the height of item 0 measured without limits, falling back to 40 dp when there is no
	 * item or it measures 0.
	 */
	private int getItemHeight() {
		if (itemHeight > 0) {
			return itemHeight;
		}
		if (itemsCount() > 0) {
			View v = viewAdapter.getItem(0, null, null);
			if (v != null) {
				v.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
						MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
				itemHeight = v.getMeasuredHeight();
			}
		}
		if (itemHeight <= 0) {
			itemHeight = (int) (40 * getResources().getDisplayMetrics().density);
		}
		return itemHeight;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// An unconstrained width falls back to 100 dp.
		int width = MeasureSpec.getSize(widthMeasureSpec);
		if (MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED) {
			width = (int) (100 * getResources().getDisplayMetrics().density);
		}
		// With 48 px items this wants 240 px plus padding; an EXACTLY spec overrides it and
		// AT_MOST caps it.
		int height = getItemHeight() * VISIBLE_ITEMS + getPaddingTop() + getPaddingBottom();
		int heightMode = MeasureSpec.getMode(heightMeasureSpec);
		int heightSize = MeasureSpec.getSize(heightMeasureSpec);
		if (heightMode == MeasureSpec.EXACTLY) {
			height = heightSize;
		} else if (heightMode == MeasureSpec.AT_MOST) {
			height = Math.min(height, heightSize);
		}
		setMeasuredDimension(width, height);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int width = getWidth();
		int height = getHeight();
		int h = getItemHeight();
		int center = height / 2;
		int count = itemsCount();
		if (count > 0) {
			// Items drawn on each side of the current one, with one extra so partly scrolled items
			// fill the edges: height 240 and h 48 give 240/48/2+1 = 3, so 7 slots.
			int half = height / h / 2 + 1;
			if (itemViews.length != half * 2 + 1) {
				itemViews = new View[half * 2 + 1];
			}
			for (int i = -half; i <= half; i++) {
				int index = currentItem + i;
				if (index < 0 || index >= count) {
					continue;
				}
				View v = viewAdapter.getItem(index, itemViews[i + half], null);
				if (v == null) {
					continue;
				}
				if (v.getLayoutParams() == null) {
					// a TextView asks its LayoutParams whenever its text changes
					v.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
							ViewGroup.LayoutParams.WRAP_CONTENT));
				}
				itemViews[i + half] = v;
				v.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
						MeasureSpec.makeMeasureSpec(h, MeasureSpec.EXACTLY));
				v.layout(0, 0, width, h);
				canvas.save();
				// Places the top of item i at center - h/2 + i*h - offset: with center 120, h 48,
				// i 1 and offset 10 it lands at 134.
				canvas.translate(0, center - h / 2 + i * h - scrollingOffset);
				v.draw(canvas);
				canvas.restore();
			}
		}
		// The shadows fade the areas above and below the middle band, and the two lines frame it.
		int shadow = Math.max(0, center - h / 2);
		topShadow.setBounds(0, 0, width, shadow);
		topShadow.draw(canvas);
		bottomShadow.setBounds(0, height - shadow, width, height);
		bottomShadow.draw(canvas);
		canvas.drawLine(0, center - h / 2, width, center - h / 2, linePaint);
		canvas.drawLine(0, center + h / 2, width, center + h / 2, linePaint);
	}

	/**
	 * Moves the items by delta pixels (positive shows later items), never past the first or last
	 * item, and makes the item nearest the middle current.
	 * 
	 * @return false when the move was stopped at an end
	 */
	private boolean doScroll(int delta) {
		// Works in absolute pixels from item 0. With h 48, currentItem 2, offset 0 and delta 30,
		// total is 126, newItem is (126+24)/48 = 3 and the offset becomes -18, so the offset
		// always lies between -h/2 and h/2.
		int count = itemsCount();
		if (count == 0) {
			return false;
		}
		int h = getItemHeight();
		int max = (count - 1) * h;
		int wanted = currentItem * h + scrollingOffset + delta;
		int total = Math.max(0, Math.min(wanted, max));
		int newItem = (total + h / 2) / h;
		scrollingOffset = total - newItem * h;
		if (newItem != currentItem) {
			int old = currentItem;
			currentItem = newItem;
			notifyChangingListeners(old, newItem);
		}
		invalidate();
		// False means the move hit an end, which computeScroll uses to stop a fling.
		return total == wanted;
	}

	private void startScrolling() {
		isScrollingPerformed = true;
	}

	private void smoothScrollBy(int distance) {
		startScrolling();
		scroller.forceFinished(true);
		// startScroll below begins at y 0, so the applied position restarts there too.
		lastScrollY = 0;
		scroller.startScroll(0, 0, 0, distance, SCROLL_DURATION);
		invalidate();
	}

	@Override
	public void computeScroll() {
		if (scroller.computeScrollOffset()) {
			int y = scroller.getCurrY();
			int delta = y - lastScrollY;
			lastScrollY = y;
			// Ends a fling as soon as it reaches the first or last item.
			if (delta != 0 && !doScroll(delta)) {
				scroller.forceFinished(true);
			}
			invalidate();
			return;
		}
		// Snaps only after the finger is lifted, so a paused drag stays where it is.
		if (isScrollingPerformed && !isTouching) {
			if (scrollingOffset != 0) {
				// comes to rest on the nearest item
				lastScrollY = 0;
				// An offset of -18 scrolls by +18, bringing total back to an exact item such as
				// 144 = 3 × 48.
				scroller.startScroll(0, 0, 0, -scrollingOffset, SCROLL_DURATION);
				invalidate();
			} else {
				isScrollingPerformed = false;
			}
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!isEnabled() || itemsCount() == 0) {
			return true;
		}
		if (velocityTracker == null) {
			velocityTracker = VelocityTracker.obtain();
		}
		velocityTracker.addMovement(event);
		float y = event.getY();
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			scroller.forceFinished(true);
			downY = lastTouchedY = y;
			isDragging = false;
			isTouching = true;
			if (getParent() != null) {
				// Keeps scrolling parents from taking the vertical drag away.
				getParent().requestDisallowInterceptTouchEvent(true);
			}
			break;
		case MotionEvent.ACTION_MOVE:
			// Movement must pass the touch slop before it counts as a drag; below that, lifting
			// the finger is a tap.
			if (!isDragging && Math.abs(y - downY) > touchSlop) {
				isDragging = true;
				startScrolling();
			}
			if (isDragging) {
				// Moving the finger up gives a positive delta, which shows later items.
				int delta = (int) (lastTouchedY - y);
				if (delta != 0) {
					doScroll(delta);
					// Advances only by the whole pixels applied, so the fractions the cast drops
					// are kept for the next move.
					lastTouchedY -= delta;
				}
			}
			break;
		case MotionEvent.ACTION_UP:
			isTouching = false;
			if (isDragging) {
				// Velocity in pixels per second, capped at maxFling.
				velocityTracker.computeCurrentVelocity(1000, maxFling);
				int velocity = (int) velocityTracker.getYVelocity();
				if (Math.abs(velocity) > minFling) {
					lastScrollY = 0;
					// Negated because an upward fling has negative y velocity but must scroll
					// forward. The near-unbounded limits leave stopping at the ends to doScroll.
					scroller.fling(0, 0, 0, -velocity, 0, 0, -Integer.MAX_VALUE / 2,
							Integer.MAX_VALUE / 2);
				}
				invalidate();
			} else {
				performClick();
				onTap(y);
			}
			releaseTracker();
			break;
		// A cancel starts no fling, but the invalidate lets computeScroll snap to the nearest
		// item.
		case MotionEvent.ACTION_CANCEL:
			isTouching = false;
			invalidate();
			releaseTracker();
			break;
		default:
			break;
		}
		return true;
	}

	@Override
	public boolean performClick() {
		return super.performClick();
	}

	private void onTap(float y) {
		int h = getItemHeight();
		// Counts items from the middle, rounded to the nearest with the sign: height 240, h 48,
		// offset 0 and a tap at y 200 give distance 80 and (80+24)/48 = 2, which scrolls 96 px.
		int distance = (int) y - getHeight() / 2 + scrollingOffset;
		int items = (distance + (distance > 0 ? h / 2 : -h / 2)) / h;
		int index = currentItem + items;
		if (index < 0 || index >= itemsCount()) {
			return;
		}
		// Taps on the centered item, already at rest, start no scroll.
		if (items != 0 || scrollingOffset != 0) {
			smoothScrollBy(items * h - scrollingOffset);
		}
	}

	/**
	 * Each gesture gets a fresh tracker, obtained again on the next touch.
	 */
	private void releaseTracker() {
		if (velocityTracker != null) {
			velocityTracker.recycle();
			velocityTracker = null;
		}
	}
}
