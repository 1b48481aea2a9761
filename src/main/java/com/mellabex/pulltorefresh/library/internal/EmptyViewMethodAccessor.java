/*
 * Sets a list's empty view through either a public or an internal entry point.
 */
package com.mellabex.pulltorefresh.library.internal;

import android.view.View;

public interface EmptyViewMethodAccessor {

	public void setEmptyView(View emptyView);

	public void setEmptyViewInternal(View emptyView);

}
