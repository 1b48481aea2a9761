/*
 * Only shows the activity_share_psy_to_you_me layout and has no other behaviour.
 */
package com.mellabex.youme.activity;

import android.app.Activity;
import android.os.Bundle;

import com.mellabex.youme.R;

public class SharePsyToYouMeAct extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_share_psy_to_you_me);
	}

}
