/*
 * Shows a bottom popup with one wheel of three sex choices; the wheel position is the code the
 * caller gets back through its listener. The starting position is set before the listener is
 * attached, so only the user's moves are reported, and OK just dismisses.
 */
package kankan.wheel.widget;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.mellabex.youme.R;

import java.util.Arrays;

/**
 * Bottom popup with one wheel of the sex codes 0 女, 1 男, 2 保密, starting at current.
 */
public class SelectPicPopupWindowsex extends PopupWindow {

	public SelectPicPopupWindowsex(Activity context, OnWheelChangedListener listener, int current) {
		super(LayoutInflater.from(context).inflate(R.layout.popup_wheel_sex, null),
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
		View view = getContentView();
		WheelView wheel = (WheelView) view.findViewById(R.id.wheel_sex);
		wheel.setItems(Arrays.asList("女", "男", "保密"));
		// Clamped to 0..2, so an unknown code such as -1 starts on 女 and 7 starts on 保密.
		wheel.setCurrentItem(current);
		wheel.addChangingListener(listener);
		view.findViewById(R.id.btn_wheel_ok).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		setBackgroundDrawable(new ColorDrawable(0));
		setOutsideTouchable(true);
	}
}
