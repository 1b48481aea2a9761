package com.mellabex.youme.utils;

import android.content.Context;
import android.widget.EditText;

public class Utils {
	/** Puts the cursor into the field. */
	public static void RequestFoucse(EditText editText) {
		editText.setFocusable(true);
		editText.setFocusableInTouchMode(true);
		editText.requestFocus();
	}

	public static int dip2px(Context context, int dp) {
		return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
	}
}
