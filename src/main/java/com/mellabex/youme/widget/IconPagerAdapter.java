package com.mellabex.youme.widget;

/**
 * Supplies a page count and an icon resource for each page index.
 */
public interface IconPagerAdapter {
	/**
	 * Get icon representing the page at {@code index} in the adapter.
	 */
	int getIconResId(int index);

	/**
	 * Get the number of pages in the adapter.
	 */
	int getCount();
}
