/*
 * Shows the text of extra "msg" in a dialog-themed screen and reveals the cancel button only when
 * extra "cancel" is true. ok is wired from the layout and finishes with RESULT_OK.
 */
package com.mellabex.youme.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.mellabex.youme.R;

/**
 * A message box (dialog-themed): shows extra "msg"; extra "cancel" adds a cancel button.
 * Confirming returns RESULT_OK.
 */
public class AlertDialog extends BaseActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.alert_dialog);
		((TextView) findViewById(R.id.alert_message)).setText(getIntent().getStringExtra("msg"));
		if (getIntent().getBooleanExtra("cancel", false)) {
			findViewById(R.id.alert_cancel).setVisibility(View.VISIBLE);
		}
	}

	public void ok(View view) {
		setResult(RESULT_OK);
		finish();
	}
}
