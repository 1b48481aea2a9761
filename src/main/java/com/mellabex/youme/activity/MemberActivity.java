/*
 * Entry screen that shows its layout and nothing more. Each of its two handlers starts
 * LoginActivity or RegisterActivity on top of it, and this screen stays in the back stack.
 */
package com.mellabex.youme.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.mellabex.youme.R;

/**
 * Landing screen when nobody is signed in: sign in or register.
 */
public class MemberActivity extends BaseActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_member);
	}

	/**
	 * Public and taking a single View, the shape a layout's android:onClick attribute requires.
	 */
	public void login(View view) {
		startActivity(new Intent(this, LoginActivity.class));
	}

	public void register(View view) {
		startActivity(new Intent(this, RegisterActivity.class));
	}
}
