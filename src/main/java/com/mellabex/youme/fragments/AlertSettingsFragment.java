/*
 * Shows the alert settings screen: a do-not-disturb row, rows for ringtone, vibration and system
 * alerts, and a back row, all handled by one onClick. Only the do-not-disturb row does real work,
 * opening TimeActivity; the other three just print a console line. Back asks the hosting
 * MainActivity's current fragment, taken to be a SettingContactsFragment, to switch to display 0.
 */
package com.mellabex.youme.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.mellabex.youme.PJ_Application;
import com.mellabex.youme.R;
import com.mellabex.youme.activity.MainActivity;
import com.mellabex.youme.activity.TimeActivity;
import com.mellabex.youme.beans.LoginBackBean;

public class AlertSettingsFragment extends Fragment implements View.OnClickListener {
	private View accountSettingsView;
	private MainActivity mActivity;
	private LoginBackBean loginBackBean;
	ImageView iv_open_icon, iv_close_icon, iv_open_icon_z, iv_close_icon_z,
	iv_open_icon_x, iv_close_icon_x;
	private LinearLayout pj_time;
	private LinearLayout tinkle;
	private LinearLayout shake;
	private LinearLayout system;
	private LinearLayout bakcLin;// 返回

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mActivity = (MainActivity) getActivity();
		accountSettingsView = inflater.inflate(
				R.layout.activity_alert_settings_data, container, false);
		// Login data is taken from the application singleton when the view is built, so it
		// reflects the state at that moment.
		loginBackBean = PJ_Application.getInstance().loginBackBean;
		initView();
		return accountSettingsView;
	}

	/**
	 * Must run after accountSettingsView is inflated, since every lookup searches that view; all
	 * five rows share this fragment as their listener.
	 */
	private void initView() {
		bakcLin = (LinearLayout) accountSettingsView
				.findViewById(R.id.back);
		pj_time = (LinearLayout) accountSettingsView
				.findViewById(R.id.pj_time);
		tinkle = (LinearLayout) accountSettingsView
				.findViewById(R.id.tinkle);
		shake = (LinearLayout) accountSettingsView
				.findViewById(R.id.shake);
		system = (LinearLayout) accountSettingsView
				.findViewById(R.id.system);
		pj_time.setOnClickListener(this);
		tinkle.setOnClickListener(this);
		shake.setOnClickListener(this);
		system.setOnClickListener(this);
		bakcLin.setOnClickListener(this);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {

		super.onActivityCreated(savedInstanceState);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.pj_time:
			System.out.println("免打扰设置");
			Intent intent = new Intent();
			intent.setClass(getActivity(), TimeActivity.class);
			startActivity(intent);
			break;
		case R.id.tinkle:
			System.out.println("铃声");
			break;
		case R.id.shake:
			System.out.println("震动");
			break;
		case R.id.system:
			System.out.println("系统");
			break;
		case R.id.back:
			// The cast assumes MainActivity's current fragment is a SettingContactsFragment; if it
			// is null, nothing happens and the screen stays.
			SettingContactsFragment settingContactsFragment = (SettingContactsFragment) mActivity.getCurrentFragment();
			if (settingContactsFragment != null)
				settingContactsFragment.changeDisplay(0);
			break;
		default:
			break;
		}
	}

}
