/*
 * Handles taps on the function entries. Share switches the parent FunctionContactsFragment to its
 * page 1. Expression and psychology each open an activity. Mood opens a dialog for entering a mood
 * index. onActivityCreated runs initView, which binds the tap listeners and builds the dialog
 * through initDialog. The dialog's OK button sends the seek bar value to the server and stores it
 * in shared preferences under "mood". isSaveMood decides whether initDialog starts the bar from
 * that stored value or from 0.
 */
package com.mellabex.youme.fragments;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mellabex.youme.PJ_Application;
import com.mellabex.youme.R;
import com.mellabex.youme.activity.ExpressionActivity;
import com.mellabex.youme.activity.MainActivity;
import com.mellabex.youme.activity.PsyTesting;
import com.mellabex.youme.config.PJ_StaticConfig;
import com.mellabex.youme.config.UtilSharedPreference;
import com.mellabex.youme.handler.HttpCallback;
import com.mellabex.youme.network.http.PJ_HttpUtil;
import com.mellabex.youme.widget.CustomSeekBar;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class FunctionFragment extends Fragment implements View.OnClickListener {
	private MainActivity mActivity;
	private PJ_Application mApplication;

	private LinearLayout mshare_linear;
	private LinearLayout mexpression_linear;
	private LinearLayout mpsychology_linear;
	private LinearLayout mcalendar_linear;
	private LinearLayout mmood_linear;

	private CustomSeekBar mEmotionalIndexBar;
	private AlertDialog mEmotionalIndexDialog;
	private TextView mEmotionalIndexTv;

	/**
	 * Starts false on each new instance, so the first dialog starts at 0 even when a value is
	 * stored. After an upload on this instance, later rebuilds of its view read the stored value
	 * instead.
	 */
	private boolean isSaveMood = false;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Kept for the shared-preference reads and writes of "mood".
		mActivity = (MainActivity) getActivity();
		return inflater.inflate(R.layout.fragment_conversation_function,
				container, false);

	}

	@Override
	public void onActivityCreated(Bundle savedInstanseState) {
		super.onActivityCreated(savedInstanseState);
		// Needed for loginBackBean, which uploadEmotionalIndex sends with the post.
		mApplication = (PJ_Application) getActivity().getApplication();
		initView();
	}

	/**
	 * 初始化心情指数dialog
	 */
	@SuppressLint("InflateParams")
	private void initDialog() {
		View view = getActivity().getLayoutInflater().inflate(
				R.layout.emotional_index_dialog, null, false);
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setView(view);
		// The dialog can't be cancelled, so the OK button is the only way to close it, and every
		// close uploads the current value.
		builder.setCancelable(false);
		builder.setNeutralButton(this.getString(R.string.pj_ok_t),
				new android.content.DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {

						// Reads the progress when OK is tapped, so the value sent is whatever the
						// bar shows at that moment.
						uploadEmotionalIndex(mEmotionalIndexBar.getProgress());
					}
				});
		mEmotionalIndexDialog = builder.create();
		mEmotionalIndexBar = (CustomSeekBar) view.findViewById(R.id.cust);
		// 开始会先获取本地保存的mood值
		int mood = 0;
		if (isSaveMood) {
			// If the read throws, the stack trace is printed and mood stays 0.
			try {
				mood = UtilSharedPreference.getIntValue(mActivity, "mood");
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			mood = 0;
		}
		mEmotionalIndexBar.setProgress(mood);
		mEmotionalIndexTv = (TextView) view.findViewById(R.id.t2);
		// The label starts from the bar's progress (a stored 7 shows "7") and then follows every
		// change reported by the listener.
		mEmotionalIndexTv.setText("" + mEmotionalIndexBar.getProgress());

		mEmotionalIndexBar
				.setChangeListener(new CustomSeekBar.OnSeekBarChangeListener() {

					@Override
					public void onProgressChanged(int progress) {
						mEmotionalIndexTv.setText("" + progress);
					}
				});
	}

	/**
	 * 上传心情指数
	 */
	private void uploadEmotionalIndex(int mood) {
		List<NameValuePair> results = new ArrayList<NameValuePair>();
		// The server receives the index as a decimal string under "feel", so 7 is sent as "7".
		NameValuePair value = new BasicNameValuePair("feel", "" + mood);
		results.add(value);
		PJ_HttpUtil // 上传数据
				.HttpPostPre(PJ_StaticConfig.YOUME_URL_UPDATE_FEEL,
						mApplication.loginBackBean, results, new HttpCallback() {

							// All three callbacks are empty, so the response is ignored and
							// nothing is shown to the user.
							@Override
							public void success(int statue, Object response) {

							}

							@Override
							public void finish(int statue, Object response) {

							}

							@Override
							public void error(int statue, String errorResponse) {

							}
						});
		// The value is saved locally right after the request is started, without waiting for its
		// result.
		UtilSharedPreference.saveInt(mActivity, "mood", mood);// 保存本地
		this.isSaveMood = true;
	}

	private void initView() {
		// getView() is non-null here because initView runs from onActivityCreated, after
		// onCreateView has returned the layout.
		mshare_linear = (LinearLayout) getView()
				.findViewById(R.id.share_linear);
		mexpression_linear = (LinearLayout) getView().findViewById(
				R.id.expression_linear);
		mpsychology_linear = (LinearLayout) getView().findViewById(
				R.id.psychology_linear);
		mcalendar_linear = (LinearLayout) getView().findViewById(
				R.id.calendar_linear);// 日历linear
		mmood_linear = (LinearLayout) getView().findViewById(R.id.mood_linear);// 心情linear
		mshare_linear.setOnClickListener(this);
		mexpression_linear.setOnClickListener(this);
		mpsychology_linear.setOnClickListener(this);
		mcalendar_linear.setOnClickListener(this);
		mmood_linear.setOnClickListener(this);
		initDialog();
	}

	@Override
	public void onClick(View v) {
		// calendar_linear has a listener but no case, so its taps fall to default and do nothing.
		switch (v.getId()) {
		case R.id.share_linear:
			// The cast relies on the activity's current fragment being FunctionContactsFragment,
			// and the null check covers the case where it has none.
			FunctionContactsFragment contactsFragment = (FunctionContactsFragment) mActivity
					.getCurrentFragment();
			if (contactsFragment != null) {
				contactsFragment.changeDisplay(1, null);
			}
			break;
		case R.id.expression_linear:
			startActivity(new Intent(getActivity(), ExpressionActivity.class));
			break;
		case R.id.psychology_linear:
			startActivity(new Intent(getActivity(), PsyTesting.class));
			break;
		case R.id.mood_linear:
			mEmotionalIndexDialog.show();
			break;
		default:
			break;
		}
	}
}
