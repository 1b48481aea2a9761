/*
 * Gives the base pull-to-refresh list fragment a PullToRefreshListView built from the host
 * activity; the inflater and saved state passed in are not used.
 */
package com.mellabex.pulltorefresh.extras.listfragment;

import android.os.Bundle;
import android.view.LayoutInflater;

import com.mellabex.pulltorefresh.library.PullToRefreshListView;

/**
 *
 * 下拉刷新列表_fragment_扩展
 *
 */
public class PullToRefreshListFragment extends PullToRefreshBaseListFragment<PullToRefreshListView> {

	@Override
	protected PullToRefreshListView onCreatePullToRefreshListView(LayoutInflater inflater,
                                                                  Bundle savedInstanceState) {
		return new PullToRefreshListView(getActivity());
	}

}
