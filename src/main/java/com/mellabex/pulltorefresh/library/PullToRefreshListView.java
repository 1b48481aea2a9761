/*
 * Supplies a ListView as the wrapped view and puts the pull indicators in it as a header row and a
 * footer row, each starting at height 0. A pull may start only when the first row sits flush with
 * the top padding, or the last row with the bottom padding. Growing the footer scrolls the list to
 * its end so the footer stays visible.
 */
package com.mellabex.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;

/**
 * A ListView whose header and footer rows are the pull indicators (so the list always holds one
 * header view and one footer view).
 */
public class PullToRefreshListView extends PullToRefreshBase<ListView> {

	public PullToRefreshListView(Context context) {
		super(context);
	}

	public PullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected ListView createRefreshableView(Context context, AttributeSet attrs) {
		ListView lv = new ListView(context);
		// With this id, ListFragment treats the list as its own when PullToRefreshBaseListFragment
		// puts it in place.
		lv.setId(android.R.id.list);
		// ListView rows take AbsListView.LayoutParams; LoadingLayout.show later changes only their
		// height.
		mHeaderLayout.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, 0));
		mFooterLayout.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, 0));
		// Passing false makes both rows unselectable, so taps on them are not item clicks.
		lv.addHeaderView(mHeaderLayout, null, false);
		lv.addFooterView(mFooterLayout, null, false);
		return lv;
	}

	@Override
	protected boolean isReadyForPullStart() {
		ListView lv = getRefreshableView();
		// Position 0 is the header row, so the list is at its start when that row is first and its
		// top is not above the padding. An empty list counts as at its start.
		return lv.getFirstVisiblePosition() == 0
				&& (lv.getChildCount() == 0 || lv.getChildAt(0).getTop() >= lv.getPaddingTop());
	}

	@Override
	protected boolean isReadyForPullEnd() {
		ListView lv = getRefreshableView();
		int last = lv.getChildCount() - 1;
		// getCount includes the header and footer, so the last position is the footer row. With no
		// children, the list counts as at its end.
		return lv.getLastVisiblePosition() == lv.getCount() - 1
				&& (last < 0 || lv.getChildAt(last).getBottom() <= lv.getHeight() - lv.getPaddingBottom());
	}

	@Override
	protected void onFooterShown() {
		ListView lv = getRefreshableView();
		// The last position is the footer row, so selecting it keeps the growing footer in view.
		lv.setSelection(lv.getCount() - 1);
	}

	public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
		getRefreshableView().setOnItemClickListener(listener);
	}

	public void setOnScrollListener(AbsListView.OnScrollListener listener) {
		getRefreshableView().setOnScrollListener(listener);
	}
}
