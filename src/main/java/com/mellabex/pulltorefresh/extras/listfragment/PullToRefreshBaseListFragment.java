/*
 * Swaps the ListView in ListFragment's default layout for a pull-to-refresh view that a subclass
 * builds. onCreateView lets the superclass build its layout and finds the list by
 * android.R.id.list. It removes the list and asks onCreatePullToRefreshListView for the
 * replacement. It then inserts that view at the same child index, so mPullToRefreshListView is set
 * only once onCreateView has run.
 */
package com.mellabex.pulltorefresh.extras.listfragment;

import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;

import com.mellabex.pulltorefresh.library.PullToRefreshBase;

/**
 * ListFragment whose ListView is replaced by the pull-to-refresh view a subclass builds; that
 * view's inner list carries android.R.id.list, so ListFragment keeps working on it.
 */
abstract class PullToRefreshBaseListFragment<T extends PullToRefreshBase<? extends AbsListView>> extends ListFragment {

	protected T mPullToRefreshListView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View layout = super.onCreateView(inflater, container, savedInstanceState);
		ListView lv = (ListView) layout.findViewById(android.R.id.list);
		ViewGroup parent = (ViewGroup) lv.getParent();
		int index = parent.indexOfChild(lv);
		parent.removeViewAt(index);
		mPullToRefreshListView = onCreatePullToRefreshListView(inflater, savedInstanceState);
		// Reusing the removed list's index and layout params keeps the replacement in the same
		// position and size.
		parent.addView(mPullToRefreshListView, index, lv.getLayoutParams());
		return layout;
	}

	protected abstract T onCreatePullToRefreshListView(LayoutInflater inflater, Bundle savedInstanceState);
}
