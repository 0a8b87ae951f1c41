package com.dalvotor.sys.view.swipelistview;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Scroller;

/**
 * A list row that slides left to show a menu. It holds two children: the content, laid out at
 * full width, and the menu, laid out to the right of it at its own width. The listener hears when
 * a swipe starts and when the row has come to rest open or closed; those two reports are posted,
 * so close() may be called while iterating a list the listener changes.
 */
public class SwipeView extends ViewGroup {

	public interface OnSwipeStatusChangeListener {
		void onSwiping(SwipeView mOpenedLayout);

		void onOpen(SwipeView mOpenedLayout);

		void onClose(SwipeView mOpenedLayout);
	}

	private static final int DURATION = 200;

	private OnSwipeStatusChangeListener mListener;
	private Scroller mScroller;
	private Handler mHandler = new Handler(Looper.getMainLooper());
	private VelocityTracker mTracker;
	private float mDownX, mDownY, mLastX;
	private boolean mDragging;
	private boolean mOpen;
	private int mTouchSlop, mMinFling;

	public SwipeView(Context context) {
		super(context);
		init(context);
	}

	public SwipeView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public SwipeView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		mScroller = new Scroller(context);
		ViewConfiguration vc = ViewConfiguration.get(context);
		mTouchSlop = vc.getScaledTouchSlop();
		mMinFling = vc.getScaledMinimumFlingVelocity();
	}

	public void setOnSwipeStatusChangeListener(OnSwipeStatusChangeListener listener) {
		mListener = listener;
	}

	public void removeSwipeStatusChangeListener() {
		mListener = null;
	}

	/** Slides the menu out of sight. */
	public void close() {
		smoothScrollTo(0);
	}

	private View getContent() {
		return getChildAt(0);
	}

	private View getMenu() {
		return getChildCount() > 1 ? getChildAt(1) : null;
	}

	private int getMenuWidth() {
		View menu = getMenu();
		return menu == null || menu.getVisibility() == GONE ? 0 : menu.getMeasuredWidth();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		View content = getContent();
		if (content == null) {
			setMeasuredDimension(width, 0);
			return;
		}
		LayoutParams lp = content.getLayoutParams();
		int heightSpec = getChildMeasureSpec(heightMeasureSpec, 0,
				lp == null ? LayoutParams.WRAP_CONTENT : lp.height);
		content.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), heightSpec);
		int height = resolveSize(content.getMeasuredHeight(), heightMeasureSpec);
		if (content.getMeasuredHeight() != height) {
			content.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
					MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
		}
		View menu = getMenu();
		if (menu != null) {
			LayoutParams mlp = menu.getLayoutParams();
			int widthSpec = mlp != null && mlp.width > 0 ? MeasureSpec.makeMeasureSpec(mlp.width,
					MeasureSpec.EXACTLY) : MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
			menu.measure(widthSpec, MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
		}
		setMeasuredDimension(width, height);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int width = r - l;
		int height = b - t;
		View content = getContent();
		if (content != null) {
			content.layout(0, 0, width, height);
		}
		View menu = getMenu();
		if (menu != null) {
			menu.layout(width, 0, width + menu.getMeasuredWidth(), height);
		}
		if (getScrollX() > getMenuWidth()) {
			scrollTo(getMenuWidth(), 0);
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mDownX = mLastX = ev.getX();
			mDownY = ev.getY();
			mDragging = false;
			break;
		case MotionEvent.ACTION_MOVE:
			if (checkDrag(ev)) {
				return true;
			}
			break;
		default:
			break;
		}
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (mTracker == null) {
			mTracker = VelocityTracker.obtain();
		}
		mTracker.addMovement(ev);
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mDownX = mLastX = ev.getX();
			mDownY = ev.getY();
			mDragging = false;
			return true;
		case MotionEvent.ACTION_MOVE:
			checkDrag(ev);
			if (mDragging) {
				int offset = getScrollX() + (int) (mLastX - ev.getX());
				mScroller.forceFinished(true);
				scrollTo(Math.max(0, Math.min(offset, getMenuWidth())), 0);
				mLastX = ev.getX();
			}
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (mDragging) {
				mTracker.computeCurrentVelocity(1000);
				float velocity = mTracker.getXVelocity();
				boolean open;
				if (Math.abs(velocity) > mMinFling * 4) {
					open = velocity < 0;
				} else {
					open = getScrollX() > getMenuWidth() / 2;
				}
				smoothScrollTo(open ? getMenuWidth() : 0);
				mDragging = false;
			}
			mTracker.recycle();
			mTracker = null;
			return true;
		default:
			return true;
		}
	}

	/**
	 * A horizontal move past the touch slop starts a drag: the list may no longer scroll and the
	 * listener hears onSwiping.
	 */
	private boolean checkDrag(MotionEvent ev) {
		if (!mDragging && getMenuWidth() > 0) {
			float dx = Math.abs(ev.getX() - mDownX);
			float dy = Math.abs(ev.getY() - mDownY);
			if (dx > mTouchSlop && dx > dy) {
				mDragging = true;
				mLastX = ev.getX();
				if (getParent() != null) {
					getParent().requestDisallowInterceptTouchEvent(true);
				}
				if (mListener != null) {
					mListener.onSwiping(this);
				}
			}
		}
		return mDragging;
	}

	private void smoothScrollTo(int target) {
		mScroller.forceFinished(true);
		if (getScrollX() == target || getWindowToken() == null) {
			scrollTo(target, 0);
			settle();
			return;
		}
		mScroller.startScroll(getScrollX(), 0, target - getScrollX(), 0, DURATION);
		invalidate();
	}

	@Override
	public void computeScroll() {
		if (mScroller.computeScrollOffset()) {
			scrollTo(mScroller.getCurrX(), 0);
			if (mScroller.isFinished()) {
				settle();
			} else {
				invalidate();
			}
		}
	}

	@Override
	public boolean canScrollHorizontally(int direction) {
		return direction > 0 ? getScrollX() < getMenuWidth() : getScrollX() > 0;
	}

	/**
	 * Reports a change between fully open and fully closed.
	 */
	private void settle() {
		final boolean open;
		if (getScrollX() == 0) {
			open = false;
		} else if (getMenuWidth() > 0 && getScrollX() >= getMenuWidth()) {
			open = true;
		} else {
			return;
		}
		if (open == mOpen) {
			return;
		}
		mOpen = open;
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				if (mListener != null) {
					if (open) {
						mListener.onOpen(SwipeView.this);
					} else {
						mListener.onClose(SwipeView.this);
					}
				}
			}
		});
	}
}
