package com.mellabex.youme.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Scrollable strip of text tabs. A tap selects the tab and reports its index; setCurrentItem
 * only selects.
 */
public class TabPageIndicator extends HorizontalScrollView implements View.OnClickListener {

	public interface OnTabMenuListener {
		void onChecked(int checkedIndex);
	}

	private LinearLayout mTabs;
	private OnTabMenuListener mListener;

	public TabPageIndicator(Context context) {
		this(context, null);
	}

	public TabPageIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		setHorizontalScrollBarEnabled(false);
		mTabs = new LinearLayout(context);
		addView(mTabs, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
	}

	public void setOnTabMenuListener(OnTabMenuListener listener) {
		mListener = listener;
	}

	public void emptyMenu() {
		mTabs.removeAllViews();
	}

	public void setMenuData(String[] names) {
		int pad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12,
				getResources().getDisplayMetrics());
		for (int i = 0; i < names.length; i++) {
			TextView tab = new TextView(getContext());
			tab.setText(names[i]);
			tab.setTextSize(15);
			tab.setGravity(Gravity.CENTER);
			tab.setPadding(pad, 0, pad, 0);
			tab.setTag(i);
			tab.setOnClickListener(this);
			mTabs.addView(tab, new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT));
		}
	}

	public void setCurrentItem(int index) {
		for (int i = 0; i < mTabs.getChildCount(); i++) {
			TextView tab = (TextView) mTabs.getChildAt(i);
			boolean selected = i == index;
			tab.setSelected(selected);
			tab.setTextColor(selected ? Color.WHITE : Color.DKGRAY);
			tab.setBackgroundColor(selected ? 0xff3a8fd8 : Color.TRANSPARENT);
			if (selected) {
				final View v = tab;
				post(new Runnable() {
					public void run() {
						smoothScrollTo(v.getLeft() - (getWidth() - v.getWidth()) / 2, 0);
					}
				});
			}
		}
	}

	@Override
	public void onClick(View v) {
		int index = (Integer) v.getTag();
		setCurrentItem(index);
		if (mListener != null) {
			mListener.onChecked(index);
		}
	}
}
