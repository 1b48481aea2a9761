/*
 * Draws a vertical picker five rows tall, with current in the middle row and up to two neighbours
 * above and below, all sized from the view height. setItems replaces the list and silently resets
 * to the first item. setCurrentItem clamps the index and notifies every listener only when the
 * index really changes. Touches go through setCurrentItem: a drag steps one item per row height
 * passed, and a short tap jumps by the tapped row's distance from the middle.
 */
package kankan.wheel.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * A vertical picker: the current item sits in the middle row between its neighbours. Dragging
 * moves one item per row height, a tap above or below the middle moves one item.
 */
public class WheelView extends View {
	private static final int VISIBLE = 5;
	private List<String> items = new ArrayList<String>();
	private int current = 0;
	private List<OnWheelChangedListener> listeners = new ArrayList<OnWheelChangedListener>();
	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private Paint linePaint = new Paint();
	private float downY;
	private float lastY;

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setTextAlign(Paint.Align.CENTER);
		paint.setTextSize(18 * getResources().getDisplayMetrics().scaledDensity);
		linePaint.setColor(0xFF3F8FD2);
	}

	public void setItems(List<String> items) {
		this.items = items;
		// Listeners are not told, so a caller that needs the callback must call setCurrentItem
		// afterwards.
		current = 0;
		invalidate();
	}

	public int getCurrentItem() {
		return current;
	}

	/** Moves to index (clamped to the items) and tells the listeners if it changed. */
	public void setCurrentItem(int index) {
		// With no items, the index is left unchanged and no listener is notified.
		if (items.isEmpty()) {
			return;
		}
		// With 5 items, index 9 becomes 4 and -3 becomes 0.
		index = Math.max(0, Math.min(index, items.size() - 1));
		if (index != current) {
			int old = current;
			current = index;
			invalidate();
			// A copy is iterated, so a listener may add listeners during its callback without
			// breaking the loop.
			for (OnWheelChangedListener l : new ArrayList<OnWheelChangedListener>(listeners)) {
				l.onChanged(this, old, current);
			}
		}
	}

	public void addChangingListener(OnWheelChangedListener listener) {
		listeners.add(listener);
	}

	private float rowHeight() {
		return (float) getHeight() / VISIBLE;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Asks for each row to be twice the text size tall; the parent's measure spec may still
		// override this.
		int h = (int) (paint.getTextSize() * 2 * VISIBLE);
		setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
				resolveSize(h, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float row = rowHeight();
		// The top of the middle row: VISIBLE / 2 is the integer 2, so with a 60 px row this is 120
		// and the two lines frame 120..180.
		float mid = VISIBLE / 2 * row;
		canvas.drawLine(0, mid, getWidth(), mid, linePaint);
		canvas.drawLine(0, mid + row, getWidth(), mid + row, linePaint);
		for (int i = -VISIBLE / 2; i <= VISIBLE / 2; i++) {
			int index = current + i;
			if (index < 0 || index >= items.size()) {
				continue;
			}
			paint.setColor(i == 0 ? 0xFF000000 : 0xFF999999);
			// Row i is drawn at its centre plus a third of the text size, which roughly centres
			// the glyphs on the baseline.
			canvas.drawText(items.get(index), getWidth() / 2f,
					mid + i * row + row / 2 + paint.getTextSize() / 3, paint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		float row = rowHeight();
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downY = lastY = event.getY();
			// Stops a scrolling parent, such as a list, from taking the drag away from the wheel.
			getParent().requestDisallowInterceptTouchEvent(true);
			break;
		case MotionEvent.ACTION_MOVE:
			// Dragging up gives positive steps and later items, and the cast drops partial rows.
			// With a 60 px row, lastY 300 and y 170, the wheel moves 2 items and lastY becomes
			// 180, keeping the 10 px remainder for the next move.
			int steps = (int) ((lastY - event.getY()) / row);
			if (steps != 0) {
				lastY -= steps * row;
				setCurrentItem(current + steps);
			}
			break;
		case MotionEvent.ACTION_UP:
			// Only a release within a quarter row of the press counts as a tap.
			if (Math.abs(event.getY() - downY) < row / 4) {
				// The tapped row minus the middle row: a tap in the top row moves back two items,
				// and a tap in the row below the middle moves forward one.
				int rowIndex = (int) (event.getY() / row) - VISIBLE / 2;
				setCurrentItem(current + rowIndex);
			}
			break;
		default:
			break;
		}
		return true;
	}
}
