/*
 * Shows the static about screen inside MainActivity. Its only behaviour is the back control, which
 * gets the activity's current fragment as a SettingContactsFragment and asks it to switch its
 * display to 0.
 */
package com.mellabex.youme.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.mellabex.youme.R;
import com.mellabex.youme.activity.MainActivity;

/**
 * 关于你我
 */
public class AboutYoumeFragment extends Fragment implements View.OnClickListener {

	private MainActivity mActivity;
	private View personalDataView;
	private LinearLayout bakcLin;//返回按钮
	

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mActivity = (MainActivity) getActivity();
		personalDataView = inflater.inflate(R.layout.activity_about_youme, container, false);
		initView();
		return personalDataView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	// 初始化控件
	private void initView() {
		bakcLin=(LinearLayout)personalDataView.findViewById(R.id.back);
		bakcLin.setOnClickListener(this);
	}


	@Override
	public void onClick(View v) {
		SettingContactsFragment dataSettingFragment;
		switch (v.getId()) {
		case R.id.back:
			// Assumes the current fragment is a SettingContactsFragment; any other type throws
			// ClassCastException, and null is skipped.
			dataSettingFragment = (SettingContactsFragment) mActivity.getCurrentFragment();
			if (dataSettingFragment != null) {
				dataSettingFragment.changeDisplay(0);
			}
			break;
		}
	}
	
	
}
