/*
 * Builds a bottom popup for picking a province and then one of its cities, both read from the
 * area.xml asset through cityInfoParser. Both wheels are moved to the given indexes before any
 * listener is attached, so the caller's listeners only hear later changes. The province wheel's
 * own listener refills the city wheel whenever the province moves. The OK button only dismisses
 * the popup.
 */
package kankan.wheel.widget;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.mellabex.youme.R;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Bottom popup with a province wheel and a city wheel read from assets/area.xml, starting at the
 * given indexes. Turning the province wheel loads its cities and moves the city wheel to the
 * first.
 */
public class SelectPicPopupWindowcity extends PopupWindow {
	private List<City> provinces = new ArrayList<City>();

	public SelectPicPopupWindowcity(Activity context, OnWheelChangedListener provinceListener,
			OnWheelChangedListener cityListener, int province, int city) {
		super(LayoutInflater.from(context).inflate(R.layout.popup_wheel_city, null),
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
		try {
			InputStream is = context.getAssets().open("area.xml");
			// If opening or parsing fails, the stack trace is printed and provinces stays the
			// empty list, so both wheels come up empty.
			provinces = new cityInfoParser().parse(is);
			is.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		View view = getContentView();
		WheelView provinceWheel = (WheelView) view.findViewById(R.id.wheel_province);
		final WheelView cityWheel = (WheelView) view.findViewById(R.id.wheel_city);
		List<String> names = new ArrayList<String>();
		for (City c : provinces) {
			names.add(c.getCityName());
		}
		provinceWheel.setItems(names);
		// setCurrentItem clamps the index to the province list, so an out-of-range starting
		// province lands on the last one. The city list is then read from that clamped position,
		// not from province.
		provinceWheel.setCurrentItem(province);
		cityWheel.setItems(citys(provinceWheel.getCurrentItem()));
		cityWheel.setCurrentItem(city);
		// This is added before the internal listener below, so the caller hears the province
		// change while the city wheel still holds the old province's cities.
		provinceWheel.addChangingListener(provinceListener);
		provinceWheel.addChangingListener(new OnWheelChangedListener() {
			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				// The reset to 0 runs against the old list and notifies cityListener unless the
				// city was already first. setItems then swaps the list and sets the index to 0
				// without notifying anyone.
				cityWheel.setCurrentItem(0);
				cityWheel.setItems(citys(newValue));
			}
		});
		cityWheel.addChangingListener(cityListener);
		view.findViewById(R.id.btn_wheel_ok).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		// A fully transparent colour (alpha 0), so only the inflated layout shows.
		setBackgroundDrawable(new ColorDrawable(0));
		setOutsideTouchable(true);
	}

	private List<String> citys(int province) {
		// Any index past the end, including every index when parsing failed, gives a fresh empty
		// list instead of throwing.
		return province < provinces.size() ? provinces.get(province).getCitys()
				: new ArrayList<String>();
	}
}
