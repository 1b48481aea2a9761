/*
 * Lets the signed-in user change their password. OK checks connectivity and the length of both
 * fields, MD5-hashes the trimmed values and sends them in a PUT request built from the uid and key
 * of PJ_Application's loginBackBean. The response reaches callback, which maps the server's status
 * code either to an alert activity or to a message posted to mhandler. mhandler shows the outcome;
 * on success it also stores the new hash in shared preferences and switches the enclosing
 * SettingContactsFragment back to display 0. The back button hides the keyboard and makes the same
 * switch.
 */
package com.mellabex.youme.fragments;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.mellabex.applib.utils.MD5Encoder;
import com.mellabex.youme.PJ_Application;
import com.mellabex.youme.R;
import com.mellabex.youme.activity.AlertDialog;
import com.mellabex.youme.activity.MainActivity;
import com.mellabex.youme.beans.LoginBackBean;
import com.mellabex.youme.config.PJ_StaticConfig;
import com.mellabex.youme.config.PJ_StaticMethod;
import com.mellabex.youme.config.UtilSharedPreference;
import com.mellabex.youme.handler.HttpCallback;
import com.mellabex.youme.network.http.PJ_HttpUtil;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/** 账号设置页面*/
public class AccountSettingsFragment extends Fragment implements View.OnClickListener {
	
	private MainActivity mActivity;
	private View accountSettingsView;
	private EditText oldPasswordEdit;
	private EditText newPasswordEdit;
	private Button OKBtn;
	private LinearLayout bakcLin;//返回
	/**
	 * Message.what codes passed only from callback to mhandler; they just need to differ from each
	 * other.
	 */
	private static final int PUT_RESPONSE_SUCCESS = 520;//修改密码成功
	private static final int PUT_RESPONSE_FAIL = 521;//失败
    private LoginBackBean loginBackBean;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mActivity = (MainActivity) getActivity();
		accountSettingsView = inflater.inflate(R.layout.activity_account_settings_data, container, false);
		// Read once, when the view is created. If it is null, OK still validates the input and
		// shows its toast, but sends no request.
		loginBackBean=PJ_Application.getInstance().loginBackBean;
		initView();
		return accountSettingsView;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}
	
	/** 初始化View*/
	private void initView() {
		oldPasswordEdit = (EditText) accountSettingsView.findViewById(R.id.oldPasswordE);
		newPasswordEdit = (EditText) accountSettingsView.findViewById(R.id.newPasswordE);
		OKBtn = (Button) accountSettingsView.findViewById(R.id.accountSettingsOKB);
		bakcLin=(LinearLayout)accountSettingsView.findViewById(R.id.back);
		OKBtn.setOnClickListener(this);
		bakcLin.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		SettingContactsFragment dataSettingFragment;
		switch (v.getId()) {
		case R.id.accountSettingsOKB:
			OK();
			break;
		case R.id.back:
			hideSoftKeyboard();
			dataSettingFragment = (SettingContactsFragment) mActivity.getCurrentFragment();
			if (dataSettingFragment != null) {
				dataSettingFragment.changeDisplay(0);
			}
			break;
		}
		
	}

	/** 确认事件*/
	public void OK() {
		String oldPassword = oldPasswordEdit.getText().toString();
		String newPassword = newPasswordEdit.getText().toString();
		boolean bConstatus = PJ_StaticMethod.getNetworkConnectionStatus(mActivity);//当前网络状态是否正常
		
		if (bConstatus == false) {
			Toast.makeText(mActivity, R.string.pj_give_net_dip_t, Toast.LENGTH_SHORT).show();
			return;
		}
		// Lengths are checked on the untrimmed text, 6 to 12 characters inclusive, but the hash
		// below uses the trimmed text. For example "  abc12 " is 8 characters and passes, yet
		// "abc12" is what gets hashed.
		if (oldPassword.length() == 0) {//旧密码不能为空
			Toast.makeText(mActivity, getString(R.string.pj_oldpassword_nonull_t), Toast.LENGTH_SHORT).show();
			return;
		}
		if (oldPassword.length() < 6 || oldPassword.length() > 12) {//验证密码合法性
			Toast.makeText(mActivity,getString(R.string.pj_oldpassword_is_illegal_t), Toast.LENGTH_SHORT).show();
			return;
		}
		
		if (newPassword.length() == 0) {//新密码不能为空
			Toast.makeText(mActivity, getString(R.string.pj_newpassword_nonull_t), Toast.LENGTH_SHORT).show();
			return;
		}
		if (newPassword.length() < 6 || newPassword.length() > 12) {//验证新密码合法性
			Toast.makeText(mActivity, getString(R.string.pj_newpassword_is_illegal_t), Toast.LENGTH_SHORT).show();
			return;
		}
		Toast.makeText(mActivity, R.string.pj_sending_request_t, Toast.LENGTH_SHORT).show();
		
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		// Only MD5 digests of the passwords go into the request, never the plain text.
		params.add(new BasicNameValuePair("oldPwd", MD5Encoder.encode(oldPassword.trim())));
		params.add(new BasicNameValuePair("newPwd", MD5Encoder.encode(newPassword.trim())));
		
		if(loginBackBean!=null){
			PJ_HttpUtil.HttpPutToPre(PJ_StaticConfig.YOUME_URL_ACCOUNT_SETTINGS(loginBackBean.getUid()), loginBackBean.getKey(), 
					loginBackBean.getUid(),params, callback);			
		}
		
		InputMethodManager inputManager = (InputMethodManager) mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
		// toggleSoftInput flips the keyboard's visibility, and it runs whether or not a request
		// was sent.
		inputManager.toggleSoftInput(0, InputMethodManager.SHOW_FORCED);
	}
	
	/** 请求数据回调*/
	HttpCallback callback = new HttpCallback() {
		
		@Override
		public void success(int statue, Object response) {
			// Only a 200 status with a non-null body is acted on; other statuses fall through with
			// no feedback here.
			if (HttpStatus.SC_OK == statue && null != response) {
				String data = response.toString();
				if (data != null) {
					// Status codes: 0 means the change succeeded, 102 shows the password-error
					// alert, 192 shows the response-error alert, and any other code posts the
					// failure message.
					int resultStatus = PJ_StaticMethod.getLoginStatusByJson(data);
					Message msg = new Message();
					
					switch (resultStatus) {
					// Success and generic failure go through mhandler so the toast and view work
					// run on the handler's thread; codes 102 and 192 start AlertDialog directly,
					// passing the message text as the msg extra.
					case 0: {
						msg.what = PUT_RESPONSE_SUCCESS;
						mhandler.sendMessage(msg);
						break;
					}
					case 102: {
						startActivity(new Intent(mActivity, AlertDialog.class).putExtra("msg", getResources().getString(R.string.pj_password_error_t)));
						break;
					}
					case 192: {
						startActivity(new Intent(mActivity, AlertDialog.class).putExtra("msg", getResources().getString(R.string.pj_response_errer_t)));
						break;
					}
					default: {
						msg.what = PUT_RESPONSE_FAIL;
						mhandler.sendMessage(msg);
					}
					}
				}
			}
		}

		@Override
		public void finish(int statue, Object response) {
			
		}


		@Override
		public void error(int statue, String errorResponse) {
			
		}

	};
	
	/**Handle*/
    Handler mhandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case PUT_RESPONSE_SUCCESS:
				Toast.makeText(mActivity, getString(R.string.pj_modify_complete_t), Toast.LENGTH_SHORT).show();
				// Saves, under "passWord", the MD5 of the new-password field as it reads when the
				// response arrives, trimmed the same way as the value that was sent.
				UtilSharedPreference.saveString(mActivity, "passWord", MD5Encoder.encode(newPasswordEdit.getText().toString().trim()));
				hideSoftKeyboard();
				 SettingContactsFragment  dataSettingFragment = (SettingContactsFragment) mActivity.getCurrentFragment();
                 if (dataSettingFragment != null){
                    dataSettingFragment.changeDisplay(0);}
				break;

			case PUT_RESPONSE_FAIL:
				Toast.makeText(mActivity, getString(R.string.pj_response_errer_t), Toast.LENGTH_SHORT).show();
				break;
			}
		}
	}; 
	
	/**隐藏软键盘*/
	private void hideSoftKeyboard() {
		InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
		// Skips hiding when the window's soft input mode is exactly SOFT_INPUT_STATE_HIDDEN, or
		// when nothing has focus, because the window token comes from the focused view.
		if (getActivity().getWindow().getAttributes().softInputMode != WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN) {
			if (getActivity().getCurrentFocus() != null)
				imm.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

}
