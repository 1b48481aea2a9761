/*
 * Turns vertical drags at either end of a wrapped view into refresh requests. The constructor
 * builds the header and footer LoadingLayouts, then asks the subclass for the wrapped view.
 * onInterceptTouchEvent takes over a gesture once the finger passes the touch slop at an end the
 * subclass reports as reached. onTouchEvent then sizes the matching indicator and, on a lift past
 * mThreshold, calls startRefreshing. While mRefreshing is set, touches pass straight to the child
 * until onRefreshComplete collapses both indicators.
 */
package com.mellabex.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.mellabex.youme.R;

/**
 * Wraps a refreshable view. Dragging down at its start (or up at its end) opens the header (or
 * footer) indicator; letting go past the threshold starts a refresh and calls the listener until
 * onRefreshComplete(). Subclasses place the two indicators and tell when a pull may begin.
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

	public static interface OnRefreshListener2<V extends View> {
		public void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

		public void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
	}

	/** Header or footer: a spinner and a label inside a frame whose height follows the pull. */
	protected class LoadingLayout extends FrameLayout {
		final ProgressBar progress;
		final TextView label;

		LoadingLayout(Context context) {
			super(context);
			LinearLayout inner = new LinearLayout(context);
			inner.setGravity(Gravity.CENTER);
			progress = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
			label = new TextView(context);
			// The label is padded by a sixth of the threshold, e.g. 112 / 6 = 18 px.
			label.setPadding(mThreshold / 6, 0, 0, 0);
			inner.addView(progress);
			inner.addView(label);
			inner.setVisibility(View.GONE);
			// The inner row keeps the full threshold height and sits at the bottom of the frame.
			// As the frame grows from 0, the row's lower part shows first.
			addView(inner, new LayoutParams(LayoutParams.MATCH_PARENT, mThreshold, Gravity.BOTTOM));
		}

		void show(int height, int textId, boolean spinning) {
			// The frame's existing layout params are changed in place, so they must be set before
			// show is first called.
			getLayoutParams().height = height;
			// A list measures a row of height 0 as unspecified, so the content is hidden instead.
			getChildAt(0).setVisibility(height > 0 ? View.VISIBLE : View.GONE);
			requestLayout();
			label.setText(textId);
			// INVISIBLE rather than GONE keeps the spinner's space, so the label does not shift
			// when the spinner toggles.
			progress.setVisibility(spinning ? View.VISIBLE : View.INVISIBLE);
		}
	}

	protected final int mThreshold;
	protected LoadingLayout mHeaderLayout;
	protected LoadingLayout mFooterLayout;
	private T mRefreshableView;
	private OnRefreshListener2<T> mOnRefreshListener2;
	private boolean mRefreshing;
	private int mTouchSlop;
	/**
	 * Y of the last ACTION_DOWN. Both the slop check and the pull height are measured from it, so
	 * the pull height includes the slop distance.
	 */
	private float mDownY;
	/** 1 while pulling from the start, -1 from the end, 0 otherwise. */
	private int mPulling;
	/**
	 * Height from the current drag; set on each MOVE and reset to 0 when the gesture ends.
	 */
	private int mPullHeight;

	public PullToRefreshBase(Context context) {
		this(context, null);
	}

	public PullToRefreshBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		// This must be set before the LoadingLayouts are built, because their height and padding
		// read it. It is 56 density-independent pixels, e.g. 112 px at density 2.
		mThreshold = (int) (56 * getResources().getDisplayMetrics().density);
		mHeaderLayout = new LoadingLayout(context);
		mFooterLayout = new LoadingLayout(context);
		mRefreshableView = createRefreshableView(context, attrs);
		// Only the wrapped view becomes a child here. The indicators are never added to this
		// layout, so the subclass must place them.
		addView(mRefreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	protected abstract T createRefreshableView(Context context, AttributeSet attrs);

	/** Whether the view is scrolled to its very start, so a downward drag pulls. */
	protected abstract boolean isReadyForPullStart();

	/** Whether the view is scrolled to its very end, so an upward drag pulls. */
	protected abstract boolean isReadyForPullEnd();

	/** Called after the footer grows, so the subclass can keep it in sight. */
	protected void onFooterShown() {
	}

	public final T getRefreshableView() {
		return mRefreshableView;
	}

	public final void setOnRefreshListener(OnRefreshListener2<T> listener) {
		mOnRefreshListener2 = listener;
	}

	public final boolean isRefreshing() {
		return mRefreshing;
	}

	/** Shows the header as refreshing and calls onPullDownToRefresh. */
	public final void setRefreshing() {
		// Ignored while a refresh runs, so the listener is not called a second time.
		if (!mRefreshing) {
			startRefreshing(true);
		}
	}

	/**
	 * Collapses both indicators to height 0 with their pull labels. It also resets the view after
	 * a drag that ends short of the threshold.
	 */
	public final void onRefreshComplete() {
		mRefreshing = false;
		mHeaderLayout.show(0, R.string.pull_to_refresh_pull_label, false);
		mFooterLayout.show(0, R.string.pull_to_refresh_from_bottom_pull_label, false);
	}

	/**
	 * mRefreshing is set before the listener runs, so a listener that calls onRefreshComplete at
	 * once leaves the view idle again.
	 */
	private void startRefreshing(boolean fromStart) {
		mRefreshing = true;
		if (fromStart) {
			mHeaderLayout.show(mThreshold, R.string.pull_to_refresh_refreshing_label, true);
		} else {
			mFooterLayout.show(mThreshold, R.string.pull_to_refresh_from_bottom_refreshing_label, true);
			onFooterShown();
		}
		if (mOnRefreshListener2 != null) {
			if (fromStart) {
				mOnRefreshListener2.onPullDownToRefresh(this);
			} else {
				mOnRefreshListener2.onPullUpToRefresh(this);
			}
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// While refreshing, no gesture is taken, so the wrapped view scrolls normally.
		if (mRefreshing) {
			return false;
		}
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// Each new touch clears the pull direction left from the previous gesture.
			mDownY = ev.getY();
			mPulling = 0;
			break;
		case MotionEvent.ACTION_MOVE:
			// The direction is fixed once the finger moves beyond the slop toward an end that is
			// reached. For example, with a 16 px slop, a 20 px downward move at the top sets 1.
			float dy = ev.getY() - mDownY;
			if (dy > mTouchSlop && isReadyForPullStart()) {
				mPulling = 1;
			} else if (dy < -mTouchSlop && isReadyForPullEnd()) {
				mPulling = -1;
			}
			break;
		}
		// Returning true takes the rest of the gesture from the child, so later events arrive in
		// onTouchEvent.
		return mPulling != 0;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// With no active pull, this view declines the event.
		if (mPulling == 0) {
			return false;
		}
		switch (ev.getAction()) {
		case MotionEvent.ACTION_MOVE:
			// The height is half the distance dragged in the pull's direction, never negative. For
			// example, a downward pull from y 100 to 340 gives 240 × 1 / 2 = 120 px. For an upward
			// pull, mPulling of -1 flips the sign.
			mPullHeight = (int) Math.max(0, (ev.getY() - mDownY) * mPulling / 2);
			// At or past the threshold the label switches to the release text, so lifting now
			// refreshes.
			boolean release = mPullHeight >= mThreshold;
			if (mPulling == 1) {
				mHeaderLayout.show(mPullHeight, release ? R.string.pull_to_refresh_release_label
						: R.string.pull_to_refresh_pull_label, false);
			} else {
				mFooterLayout.show(mPullHeight, release ? R.string.pull_to_refresh_from_bottom_release_label
						: R.string.pull_to_refresh_from_bottom_pull_label, false);
				// Runs after each footer resize so the subclass can scroll the growing footer into
				// sight.
				onFooterShown();
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// The direction is saved and mPulling cleared first, so the next gesture starts idle.
			boolean fromStart = mPulling == 1;
			mPulling = 0;
			// Only a lift at full height refreshes. A cancel, or a lift short of the threshold,
			// collapses the indicators instead.
			if (mPullHeight >= mThreshold && ev.getAction() == MotionEvent.ACTION_UP) {
				startRefreshing(fromStart);
			} else {
				onRefreshComplete();
			}
			// Reset so that a new pull does not inherit the last height.
			mPullHeight = 0;
			break;
		}
		return true;
	}
}
