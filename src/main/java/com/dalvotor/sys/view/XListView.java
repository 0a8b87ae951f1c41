/*
 * Extends ListView with an elastic header row at position 0 and a footer row added on the first
 * setAdapter call. onTouchEvent turns drags at the top into header height and drags at the bottom
 * into footer bottom margin, each damped by OFFSET_RADIO. On release it may start a refresh or a
 * load, then hands the height to a Scroller that computeScroll plays back frame by frame. The view
 * is its own scroll listener, which tracks the total item count, and it forwards scroll events to
 * any listener set through setOnScrollListener. The owner ends work with stopRefresh or
 * stopLoadMore.
 */
package com.dalvotor.sys.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver.OnGlobalLayoutListener;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Scroller;
import android.widget.TextView;

import cn.com.dalvotor.gagamatch.R;

/**
 * A ListView with pull-down refresh (a header that is always at position 0) and pull-up or
 * tap-to-load-more (a footer). The owner gets onRefresh / onLoadMore and ends them with
 * stopRefresh / stopLoadMore.
 */
public class XListView extends ListView implements OnScrollListener {

	/** Called when the list is pulled down (refresh) or up (more). */
	public interface IXListViewListener {
		public void onRefresh();

		public void onLoadMore();
	}

	/**
	 * NORMAL shows the pull hint, READY means releasing now would trigger, and LOADING marks a
	 * running refresh or load.
	 */
	private static final int STATE_NORMAL = 0;
	private static final int STATE_READY = 1;
	private static final int STATE_LOADING = 2;

	/**
	 * The one Scroller serves both rows; mScrollBack records which row computeScroll writes to, so
	 * starting a header scroll takes over a running footer scroll and vice versa.
	 */
	private static final int SCROLL_BACK_HEADER = 0;
	private static final int SCROLL_BACK_FOOTER = 1;
	private static final int SCROLL_DURATION = 400;
	/**
	 * Footer bottom margin, in pixels, beyond which a release loads more.
	 */
	private static final int PULL_LOAD_MORE_DELTA = 50;
	/**
	 * Finger movement is divided by this, so a 90px drag changes a height by 50px.
	 */
	private static final float OFFSET_RADIO = 1.8f;

	/**
	 * -1 means no gesture is being tracked.
	 */
	private float mLastY = -1;
	private Scroller mScroller;
	private int mScrollBack;
	private OnScrollListener mScrollListener;
	private IXListViewListener mListViewListener;

	// header
	private LinearLayout mHeaderView;
	private LinearLayout mHeaderContainer;
	private RelativeLayout mHeaderViewContent;
	private TextView mHeaderTimeView;
	private TextView mHeaderHintView;
	private ImageView mHeaderArrow;
	private ProgressBar mHeaderProgress;
	/**
	 * Full height of the header content; stretching the header past it arms a refresh.
	 */
	private int mHeaderViewHeight;
	private int mHeaderState = STATE_NORMAL;
	private boolean mEnablePullRefresh = true;
	private boolean mPullRefreshing = false;
	private Animation mRotateUpAnim;
	private Animation mRotateDownAnim;

	// footer
	private LinearLayout mFooterView;
	private View mFooterContent;
	private View mFooterProgress;
	private TextView mFooterHintView;
	private int mFooterState = STATE_NORMAL;
	/**
	 * Off by default: the footer content stays hidden until setPullLoadEnable(true).
	 */
	private boolean mEnablePullLoad;
	private boolean mPullLoading;
	/**
	 * Set once the footer is added in setAdapter; the touch code checks it before treating the
	 * last row as the footer.
	 */
	private boolean mIsFooterReady = false;

	/**
	 * Set in onScroll; a last visible position of this minus one means the final row is on screen.
	 */
	private int mTotalItemCount;

	public XListView(Context context) {
		super(context);
		initWithContext(context);
	}

	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initWithContext(context);
	}

	public XListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initWithContext(context);
	}

	private void initWithContext(Context context) {
		mScroller = new Scroller(context);
		// The setOnScrollListener override below only stores the outer listener, so the view must
		// install itself through super.
		super.setOnScrollListener(this);

		mHeaderContainer = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.xlistview_header, null);
		mHeaderViewContent = (RelativeLayout) mHeaderContainer.findViewById(R.id.xlistview_header_content);
		mHeaderTimeView = (TextView) mHeaderContainer.findViewById(R.id.xlistview_header_time);
		mHeaderHintView = (TextView) mHeaderContainer.findViewById(R.id.xlistview_header_hint_textview);
		mHeaderArrow = (ImageView) mHeaderContainer.findViewById(R.id.xlistview_header_arrow);
		mHeaderProgress = (ProgressBar) mHeaderContainer.findViewById(R.id.xlistview_header_progressbar);
		// the header starts folded away; ListView measures a row of height 0 as wrap_content, so
		// the visible height is kept on a container inside the row
		mHeaderView = new LinearLayout(context);
		mHeaderView.addView(mHeaderContainer, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0));
		// Added before any adapter and not selectable, so the header is always position 0.
		addHeaderView(mHeaderView, null, false);

		mRotateUpAnim = new RotateAnimation(0.0f, -180.0f, Animation.RELATIVE_TO_SELF, 0.5f,
				Animation.RELATIVE_TO_SELF, 0.5f);
		mRotateUpAnim.setDuration(180);
		mRotateUpAnim.setFillAfter(true);
		mRotateDownAnim = new RotateAnimation(-180.0f, 0.0f, Animation.RELATIVE_TO_SELF, 0.5f,
				Animation.RELATIVE_TO_SELF, 0.5f);
		mRotateDownAnim.setDuration(180);
		mRotateDownAnim.setFillAfter(true);

		mFooterView = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.xlistview_footer, null);
		mFooterContent = mFooterView.findViewById(R.id.xlistview_footer_content);
		mFooterProgress = mFooterView.findViewById(R.id.xlistview_footer_progressbar);
		mFooterHintView = (TextView) mFooterView.findViewById(R.id.xlistview_footer_hint_textview);
		mFooterContent.setVisibility(View.GONE);

		// Stays registered and updates the full height after each layout in which the content has
		// a height; headerHeight measures by hand until then.
		mHeaderView.getViewTreeObserver().addOnGlobalLayoutListener(new OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				if (mHeaderViewContent.getHeight() > 0)
					mHeaderViewHeight = mHeaderViewContent.getHeight();
			}
		});
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		// the footer goes last, once
		if (!mIsFooterReady) {
			mIsFooterReady = true;
			addFooterView(mFooterView, null, false);
		}
		super.setAdapter(adapter);
	}

	public void setPullRefreshEnable(boolean enable) {
		mEnablePullRefresh = enable;
		// The touch code also checks mEnablePullRefresh, so a disabled header never stretches.
		mHeaderViewContent.setVisibility(enable ? View.VISIBLE : View.INVISIBLE);
	}

	public void setPullLoadEnable(boolean enable) {
		mEnablePullLoad = enable;
		if (!mEnablePullLoad) {
			mFooterContent.setVisibility(View.GONE);
			mFooterView.setOnClickListener(null);
		} else {
			// Enabling clears any pending load flag and resets the hint, so the footer starts
			// idle.
			mPullLoading = false;
			mFooterContent.setVisibility(View.VISIBLE);
			setFooterState(STATE_NORMAL);
			// Tapping the footer starts a load through the same guard as a pull.
			mFooterView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					startLoadMore();
				}
			});
		}
	}

	/**
	 * Clearing the flag first lets resetHeaderHeight fold the header fully to 0.
	 */
	public void stopRefresh() {
		if (mPullRefreshing) {
			mPullRefreshing = false;
			resetHeaderHeight();
		}
		setHeaderState(STATE_NORMAL);
	}

	/**
	 * The footer margin is already animated back on release, so only the flag and the hint change
	 * here.
	 */
	public void stopLoadMore() {
		if (mPullLoading) {
			mPullLoading = false;
		}
		setFooterState(STATE_NORMAL);
	}

	public void setRefreshTime(String time) {
		mHeaderTimeView.setText(time);
	}

	public void setXListViewListener(IXListViewListener l) {
		mListViewListener = l;
	}

	@Override
	public void setOnScrollListener(OnScrollListener l) {
		mScrollListener = l;
	}

	// ------------------------------------------------------------------ header

	private int getHeaderVisibleHeight() {
		// The visible height is the container's layout height, not its measured height, and
		// setHeaderVisibleHeight keeps it at 0 or more.
		return mHeaderContainer.getLayoutParams().height;
	}

	private void setHeaderVisibleHeight(int height) {
		if (height < 0)
			height = 0;
		android.view.ViewGroup.LayoutParams lp = mHeaderContainer.getLayoutParams();
		lp.height = height;
		mHeaderContainer.setLayoutParams(lp);
	}

	private int headerHeight() {
		// Until a layout has reported a height, the content is measured unconstrained and the
		// result is cached.
		if (mHeaderViewHeight <= 0) {
			mHeaderViewContent.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
					MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
			mHeaderViewHeight = mHeaderViewContent.getMeasuredHeight();
		}
		return mHeaderViewHeight;
	}

	private void setHeaderState(int state) {
		// Repeated calls with the same state, as on every move event, do not restart the arrow
		// animations.
		if (state == mHeaderState)
			return;
		if (state == STATE_LOADING) {
			mHeaderArrow.clearAnimation();
			mHeaderArrow.setVisibility(View.INVISIBLE);
			mHeaderProgress.setVisibility(View.VISIBLE);
		} else {
			mHeaderArrow.setVisibility(View.VISIBLE);
			mHeaderProgress.setVisibility(View.INVISIBLE);
		}
		switch (state) {
		case STATE_NORMAL:
			// Coming back from READY rotates the arrow down; coming from LOADING clears its
			// rotation.
			if (mHeaderState == STATE_READY)
				mHeaderArrow.startAnimation(mRotateDownAnim);
			if (mHeaderState == STATE_LOADING)
				mHeaderArrow.clearAnimation();
			mHeaderHintView.setText(R.string.pull_refresh);
			break;
		case STATE_READY:
			if (mHeaderState != STATE_READY) {
				mHeaderArrow.clearAnimation();
				mHeaderArrow.startAnimation(mRotateUpAnim);
				mHeaderHintView.setText(R.string.loosen_refresh);
			}
			break;
		case STATE_LOADING:
			mHeaderHintView.setText(R.string.loading);
			break;
		}
		mHeaderState = state;
	}

	private void updateHeaderHeight(float delta) {
		// While a refresh runs, the state is left at LOADING however far the header is dragged.
		setHeaderVisibleHeight((int) delta + getHeaderVisibleHeight());
		if (mEnablePullRefresh && !mPullRefreshing) {
			if (getHeaderVisibleHeight() > headerHeight()) {
				setHeaderState(STATE_READY);
			} else {
				setHeaderState(STATE_NORMAL);
			}
		}
		// Pinning the list to the top keeps the growing header on screen.
		setSelection(0);
	}

	private void resetHeaderHeight() {
		int height = getHeaderVisibleHeight();
		if (height == 0)
			return;
		// While refreshing, a header at or below full height stays where it is. A taller one
		// settles to full height, otherwise it folds to 0. For example, at height 150 with full
		// height 100, it scrolls by -50 to 100 when refreshing and by -150 to 0 when not.
		if (mPullRefreshing && height <= headerHeight())
			return;
		int finalHeight = 0;
		if (mPullRefreshing && height > headerHeight()) {
			finalHeight = headerHeight();
		}
		mScrollBack = SCROLL_BACK_HEADER;
		// The Scroller animates only the y value; computeScroll writes it back as the header
		// height.
		mScroller.startScroll(0, height, 0, finalHeight - height, SCROLL_DURATION);
		invalidate();
	}

	// ------------------------------------------------------------------ footer

	private void setFooterState(int state) {
		mFooterState = state;
		// While loading, the progress view replaces the hint.
		mFooterProgress.setVisibility(state == STATE_LOADING ? View.VISIBLE : View.GONE);
		mFooterHintView.setVisibility(state == STATE_LOADING ? View.GONE : View.VISIBLE);
		if (state == STATE_READY) {
			mFooterHintView.setText(R.string.loosen_refresh);
		} else {
			mFooterHintView.setText(R.string.load_more);
		}
	}

	private int getFooterBottomMargin() {
		// The cast requires mFooterContent's layout params to be LinearLayout params.
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mFooterContent.getLayoutParams();
		return lp.bottomMargin;
	}

	private void setFooterBottomMargin(int height) {
		if (height < 0)
			height = 0;
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mFooterContent.getLayoutParams();
		lp.bottomMargin = height;
		mFooterContent.setLayoutParams(lp);
	}

	private void updateFooterHeight(float delta) {
		// From a margin of 40, a 36px upward drag adds 20 to reach 60, which passes 50 and sets
		// READY.
		int height = getFooterBottomMargin() + (int) delta;
		if (mEnablePullLoad && !mPullLoading) {
			if (height > PULL_LOAD_MORE_DELTA) {
				setFooterState(STATE_READY);
			} else {
				setFooterState(STATE_NORMAL);
			}
		}
		// The state is chosen on the unclamped value, and the stored margin is clamped to 0.
		setFooterBottomMargin(height);
	}

	private void resetFooterHeight() {
		int bottomMargin = getFooterBottomMargin();
		if (bottomMargin > 0) {
			mScrollBack = SCROLL_BACK_FOOTER;
			// The footer always animates back to a margin of 0, including while loading.
			mScroller.startScroll(0, bottomMargin, 0, -bottomMargin, SCROLL_DURATION);
			invalidate();
		}
	}

	private void startLoadMore() {
		// A second tap or release during a load, or any trigger while loading is disabled, does
		// nothing.
		if (mPullLoading || !mEnablePullLoad)
			return;
		mPullLoading = true;
		setFooterState(STATE_LOADING);
		if (mListViewListener != null) {
			mListViewListener.onLoadMore();
		}
	}

	// ------------------------------------------------------------------ touch and scroll

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// If no DOWN was seen, tracking starts from whichever event arrives first.
		if (mLastY == -1) {
			mLastY = ev.getRawY();
		}
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mLastY = ev.getRawY();
			break;
		case MotionEvent.ACTION_MOVE:
			// Raw screen y keeps the delta from shifting as the header resize moves the list's
			// contents.
			final float deltaY = ev.getRawY() - mLastY;
			mLastY = ev.getRawY();
			// The header takes priority at the top: it reacts to a downward pull, or to any
			// movement once stretched, so pushing up shrinks it again.
			if (getFirstVisiblePosition() == 0 && (getHeaderVisibleHeight() > 0 || deltaY > 0)
					&& mEnablePullRefresh) {
				updateHeaderHeight(deltaY / OFFSET_RADIO);
			} else if (mIsFooterReady && getLastVisiblePosition() == mTotalItemCount - 1
					&& (getFooterBottomMargin() > 0 || deltaY < 0) && mEnablePullLoad) {
				// The sign is flipped so that dragging up (a negative delta) grows the margin.
				updateFooterHeight(-deltaY / OFFSET_RADIO);
			}
			break;
		// UP, CANCEL and any other action end tracking and settle both rows.
		default:
			mLastY = -1;
			if (getFirstVisiblePosition() == 0) {
				// Releasing past full header height starts a refresh only if none is running;
				// resetHeaderHeight then settles the header to full height or to 0.
				if (mEnablePullRefresh && !mPullRefreshing && getHeaderVisibleHeight() > headerHeight()) {
					mPullRefreshing = true;
					setHeaderState(STATE_LOADING);
					if (mListViewListener != null) {
						mListViewListener.onRefresh();
					}
				}
				resetHeaderHeight();
			}
			if (mIsFooterReady && getLastVisiblePosition() == mTotalItemCount - 1) {
				// A release over 50px of margin starts a load; the margin animates back either
				// way.
				if (mEnablePullLoad && getFooterBottomMargin() > PULL_LOAD_MORE_DELTA) {
					startLoadMore();
				}
				resetFooterHeight();
			}
			break;
		}
		// Every event still reaches ListView, so normal scrolling and flinging work alongside the
		// pulls.
		return super.onTouchEvent(ev);
	}

	@Override
	public void computeScroll() {
		// computeScroll runs during drawing; while the Scroller is running, its current value is
		// applied and another frame is requested.
		if (mScroller.computeScrollOffset()) {
			if (mScrollBack == SCROLL_BACK_HEADER) {
				setHeaderVisibleHeight(mScroller.getCurrY());
			} else {
				setFooterBottomMargin(mScroller.getCurrY());
			}
			postInvalidate();
		}
		super.computeScroll();
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if (mScrollListener != null) {
			mScrollListener.onScrollStateChanged(view, scrollState);
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// The count is stored before forwarding, for the footer checks in onTouchEvent.
		mTotalItemCount = totalItemCount;
		if (mScrollListener != null) {
			mScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
		}
	}
}
