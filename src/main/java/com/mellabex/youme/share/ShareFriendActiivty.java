/*
 * Activity that, so far, only delegates creation to BaseActivity and sets no content of its own.
 */
package com.mellabex.youme.share;

import android.os.Bundle;

import com.mellabex.youme.activity.BaseActivity;

public class ShareFriendActiivty extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
}
