/*
 * Loads the two stored times into 24-hour pickers, falling back to a default hour when nothing is
 * stored. It writes both times back and closes when the OK view is clicked. show() splits an
 * "HH:mm" string into hour and minute, and text() formats them back.
 */
package com.mellabex.youme.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TimePicker;

import com.mellabex.youme.R;
import com.mellabex.youme.config.UtilSharedPreference;

/**
 * 免打扰时段: picks the start and end of the do-not-disturb period and saves them as "HH:mm"
 * under "disturbStart" / "disturbEnd" (default 22:00 to 08:00).
 */
public class TimeActivity extends BaseActivity implements View.OnClickListener {
	private TimePicker startPicker;
	private TimePicker endPicker;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_time);
		startPicker = (TimePicker) findViewById(R.id.start_time);
		endPicker = (TimePicker) findViewById(R.id.end_time);
		show(startPicker, UtilSharedPreference.getStringValue(this, "disturbStart"), 22);
		show(endPicker, UtilSharedPreference.getStringValue(this, "disturbEnd"), 8);
		findViewById(R.id.time_ok).setOnClickListener(this);
	}

	@SuppressWarnings("deprecation")
	private void show(TimePicker picker, String saved, int defaultHour) {
		picker.setIs24HourView(true);
		int hour = defaultHour, minute = 0;
		// A value without a colon keeps the default hour and minute 0. Otherwise both sides go
		// through Integer.parseInt, so they must be plain digits; for example "7:5" becomes 07:05.
		if (saved != null && saved.contains(":")) {
			hour = Integer.parseInt(saved.substring(0, saved.indexOf(':')));
			minute = Integer.parseInt(saved.substring(saved.indexOf(':') + 1));
		}
		picker.setCurrentHour(hour);
		picker.setCurrentMinute(minute);
	}

	@SuppressWarnings("deprecation")
	private static String text(TimePicker picker) {
		return String.format("%02d:%02d", picker.getCurrentHour(), picker.getCurrentMinute());
	}

	@Override
	public void onClick(View v) {
		// There is no order check between the two times, so an end before the start, like the
		// default 22:00 to 08:00, is saved as it is.
		UtilSharedPreference.saveString(this, "disturbStart", text(startPicker));
		UtilSharedPreference.saveString(this, "disturbEnd", text(endPicker));
		finish();
	}
}
