package com.mellabex.youme.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.mellabex.youme.PJ_Application;
import com.mellabex.youme.R;
import com.mellabex.youme.activity.MainActivity;
import com.mellabex.youme.activity.MemberActivity;

/**
 * Page 0 of SettingContactsFragment: rows opening pages 1 (personal data), 2 (about), 3 (account)
 * and 4 (alerts), and log-out, which leaves the chat account and returns to MemberActivity.
 */
public class SettingsFragment extends Fragment implements View.OnClickListener {
	private MainActivity mActivity;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mActivity = (MainActivity) getActivity();
		View v = inflater.inflate(R.layout.fragment_settings, container, false);
		v.findViewById(R.id.settings_personal).setOnClickListener(this);
		v.findViewById(R.id.settings_about).setOnClickListener(this);
		v.findViewById(R.id.settings_account).setOnClickListener(this);
		v.findViewById(R.id.settings_alert).setOnClickListener(this);
		v.findViewById(R.id.settings_logout).setOnClickListener(this);
		return v;
	}

	@Override
	public void onClick(View v) {
		int page;
		switch (v.getId()) {
		case R.id.settings_personal:
			page = 1;
			break;
		case R.id.settings_about:
			page = 2;
			break;
		case R.id.settings_account:
			page = 3;
			break;
		case R.id.settings_alert:
			page = 4;
			break;
		case R.id.settings_logout:
			PJ_Application.getInstance().logout(null);
			mActivity.finish();
			startActivity(new Intent(mActivity, MemberActivity.class));
			return;
		default:
			return;
		}
		SettingContactsFragment f = (SettingContactsFragment) mActivity.getCurrentFragment();
		if (f != null)
			f.changeDisplay(page);
	}
}
