/*
 * Lets list rows slide sideways to uncover an action area on their right. dispatchTouchEvent
 * records where each gesture starts and which row it hit. slideStarted decides whether the gesture
 * is a sideways slide, and from then on onInterceptTouchEvent and onTouchEvent take the events
 * away from the list's own scrolling and move the row instead. openView is the one row left open,
 * and touching any other row closes it first.
 */
package kankan.wheel.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ListView;

/**
 * A ListView whose rows slide left to reveal a right-hand action area of getRightViewWidth()
 * pixels. Each row is a horizontal layout: its left part fills the row, its right part lies just
 * beyond the right edge and comes into view as the row scrolls. Sliding a row past half the width
 * leaves it open until hiddenRight() or a touch on another row.
 */
public class SwipeListView extends ListView {
	private int rightViewWidth;
	private int touchSlop;
	/**
	 * Reset to true each time a slide starts; the onSlideItem callback may turn it off for that
	 * row, which stops the row from opening.
	 */
	private boolean showRight = true;
	private onSlideItem slideItem;
	private float downX, downY;
	private int touchPosition;
	private View touchView, openView;
	private boolean swiping;

	public SwipeListView(Context context) {
		this(context, null);
	}

	public SwipeListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// 100 dp in pixels; at a density of 3 that is 300.
		rightViewWidth = (int) (100 * context.getResources().getDisplayMetrics().density);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public int getRightViewWidth() {
		return rightViewWidth;
	}

	public void setOnSlideItem(onSlideItem slideItem) {
		this.slideItem = slideItem;
	}

	/** Whether the row being slid may open; the onSlideItem listener decides it per row. */
	public void setShowRight(boolean showRight) {
		this.showRight = showRight;
	}

	/** Closes the open row, if any. */
	public void hiddenRight() {
		if (openView != null) {
			openView.scrollTo(0, 0);
			openView = null;
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			downX = ev.getX();
			downY = ev.getY();
			swiping = false;
			touchPosition = pointToPosition((int) downX, (int) downY);
			// pointToPosition gives an adapter position, so the first visible position is
			// subtracted to find the child view; position 7 with the list scrolled to 5 is child
			// 2.
			touchView = touchPosition == INVALID_POSITION ? null : getChildAt(touchPosition - getFirstVisiblePosition());
			// This runs before the event is passed on, so the open row closes even when the new
			// gesture turns out to be a scroll or a tap.
			if (openView != null && openView != touchView)
				hiddenRight();
		}
		return super.dispatchTouchEvent(ev);
	}

	/** True once a sideways move on a row has started a slide. */
	private boolean slideStarted(MotionEvent ev) {
		if (!swiping && touchView != null && ev.getAction() == MotionEvent.ACTION_MOVE) {
			float dx = ev.getX() - downX, dy = ev.getY() - downY;
			// The move must pass the system touch slop and be more sideways than vertical; dx 20
			// with dy 30 stays a list scroll even once past the slop.
			if (Math.abs(dx) > touchSlop && Math.abs(dx) > Math.abs(dy)) {
				swiping = true;
				showRight = true;
				if (slideItem != null)
					slideItem.slideItemPosition(touchPosition);
			}
		}
		return swiping;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// Once slideStarted is true, the list takes every further event of the gesture from its
		// children.
		return slideStarted(ev) || super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (!slideStarted(ev))
			return super.onTouchEvent(ev);
		// When the listener turned showRight off, max is 0 and the row can only be dragged back to
		// closed.
		int max = showRight ? rightViewWidth : 0;
		switch (ev.getAction()) {
		case MotionEvent.ACTION_MOVE:
			int start = touchView == openView ? rightViewWidth : 0;
			// An open row starts from rightViewWidth, so the drag continues from where the row is.
			// With width 300 and the finger moved 60 px right, x is 240; the result is always kept
			// within 0..max.
			int x = Math.max(0, Math.min(max, start - (int) (ev.getX() - downX)));
			touchView.scrollTo(x, 0);
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// The row snaps open only past half the width: with max 300, a release at 160 opens
			// and a release at 150 closes.
			if (max > 0 && touchView.getScrollX() > max / 2) {
				touchView.scrollTo(max, 0);
				openView = touchView;
			} else {
				touchView.scrollTo(0, 0);
				if (openView == touchView)
					openView = null;
			}
			swiping = false;
			// A copy of the up event, recast as a cancel, goes to the ListView so it drops its
			// pressed state and performs no item click for the slide.
			MotionEvent cancel = MotionEvent.obtain(ev);
			cancel.setAction(MotionEvent.ACTION_CANCEL);
			super.onTouchEvent(cancel);
			cancel.recycle();
			break;
		}
		return true;
	}

	public interface onSlideItem {
		void slideItemPosition(int position);
	}
}
