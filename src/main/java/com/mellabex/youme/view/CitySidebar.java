package com.mellabex.youme.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ExpandableListView;

import com.mellabex.youme.adapter.ZoneActivityAdapter;

/**
 * Index bar beside the dialling-code list: shows the group letters top to bottom; touching one
 * scrolls the list to that group.
 */
public class CitySidebar extends View {
	private ExpandableListView listView;
	private ZoneActivityAdapter adapter;
	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public CitySidebar(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setColor(0xFF555555);
		paint.setTextAlign(Paint.Align.CENTER);
		paint.setTextSize(12 * getResources().getDisplayMetrics().scaledDensity);
	}

	public void setListView(ExpandableListView listView, ZoneActivityAdapter adapter) {
		this.listView = listView;
		this.adapter = adapter;
		invalidate();
	}

	private int count() {
		return adapter == null ? 0 : adapter.getGroupCount();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int n = count();
		if (n == 0) {
			return;
		}
		float h = (float) getHeight() / n;
		for (int i = 0; i < n; i++) {
			canvas.drawText(adapter.getGroup(i), getWidth() / 2f,
					h * i + h / 2 + paint.getTextSize() / 3, paint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int n = count();
		if (n == 0 || listView == null) {
			return false;
		}
		int i = (int) (event.getY() * n / getHeight());
		if (i >= 0 && i < n) {
			listView.setSelectedGroup(i);
		}
		return true;
	}
}
