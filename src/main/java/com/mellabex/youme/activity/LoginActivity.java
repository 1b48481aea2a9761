/*
 * Signs a user in with a phone number, an area zone and a password. When the chat SDK helper
 * already reports a session, onCreate jumps straight to MainActivity and sets autoLogin, so
 * onStart does nothing. Otherwise the form is filled from intent extras and then from saved
 * preferences. login validates the input and the network, and getLoginServer posts the credentials
 * with device details. The callback parses the reply, stores the LoginBackBean on the application
 * and continues with the chat login, while failures go through mhandler to show a message and
 * re-enable the button.
 */
package com.mellabex.youme.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.mellabex.applib.utils.IHttpCallback;
import com.mellabex.applib.utils.MD5Encoder;
import com.mellabex.youme.PJ_Application;
import com.mellabex.youme.PJ_HXSDKHelper;
import com.mellabex.youme.R;
import com.mellabex.youme.beans.LoginBackBean;
import com.mellabex.youme.beans.LoginUserInfoBean;
import com.mellabex.youme.config.PJ_StaticMethod;
import com.mellabex.youme.config.UtilSharedPreference;
import com.mellabex.youme.network.http.PJ_HttpUtil;
import com.mellabex.youme.parsejson.ParseJsonUtil;
import com.mellabex.youme.utils.MyToast;
import com.mellabex.youme.utils.Utils;
import com.mellabex.youme.widget.ClearEditText;
import com.umeng.update.UmengUpdateAgent;

import java.util.Map;

/**
 * 登录页面
 * 
 */
public class LoginActivity extends BaseActivity {
	private EditText usernameEditText;
	private EditText passwordEditText;

	/**
	 * Set only when an existing session is found. In that case the views are never inflated, so
	 * onStart returns early.
	 */
	private boolean autoLogin = false;

	private String currentUsername;
	private String currentPassword;

	private LoginBackBean loginBackBean;

	private Gson gson;
	private Context context;

	private Button mcloselogion;// 关闭登录页面

	private Button mlogin_button;// 登录按钮

	private TextView noce;

	private String nocetext;
	/**
	 * Becomes true once the password field changes after onStart. The typed text is then hashed
	 * before sending; otherwise the stored preference value is sent as it is.
	 */
	private boolean isChange = false;// 是否改变了密码

	public static final int REQUEST_CODE_SETNICK = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		UmengUpdateAgent.setUpdateOnlyWifi(false);
		UmengUpdateAgent.update(this);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		// Returns before setContentView, so no view fields are assigned on this path.
		if (PJ_HXSDKHelper.getInstance().isLogined()) {
			autoLogin = true;
			startActivity(new Intent(LoginActivity.this, MainActivity.class));
			finish();
			return;
		}

		setContentView(R.layout.activity_login);

		noce = (TextView) findViewById(R.id.noce);
		noce.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onze();
			}
		});
		context = this;
		PJ_StaticMethod.setWindowAttributes(this);
		usernameEditText = (ClearEditText) findViewById(R.id.username);
		passwordEditText = (ClearEditText) findViewById(R.id.password);

		mcloselogion = (Button) findViewById(R.id.close_btn);
		mlogin_button = (Button) findViewById(R.id.login_button);
		mcloselogion.setOnClickListener(new View.OnClickListener() {// 关闭登录页面

					@Override
					public void onClick(View id) {
						LoginActivity.this.finish();
						overridePendingTransition(R.anim.push_bottom_out,
								R.anim.push_bottom_out);
					}
				});
		usernameEditText.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Editing the username clears the password. This change also fires the password
				// watcher, which sets isChange.
				passwordEditText.setText(null);
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
		passwordEditText.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				isChange = true;
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});

		// Extras are present when ZoneActivity reopens this screen; they carry the chosen zone and
		// the number typed before leaving.
		Bundle bundle = getIntent().getExtras();

		if (bundle != null) {
			String zone = bundle.getString("zone");
			noce.setText(zone);
			String phonenumber = bundle.getString("phonenumber");
			usernameEditText.setText(phonenumber);

		}

		gson = new Gson();

		Utils.RequestFoucse(usernameEditText);

	}

	// 打开区号选择页面
	public void onze() {
		// Sends the current number and this screen's name so that ZoneActivity can return to it.
		// This activity then finishes, and the values come back through the extras read in
		// onCreate.
		Intent intent = new Intent();
		intent.setClass(this, ZoneActivity.class);
		Bundle mBundle = new Bundle();
		mBundle.putString("phonenumber", usernameEditText.getText().toString()
				.trim());
		mBundle.putString("name", "LoginActivity");
		intent.putExtras(mBundle);
		startActivity(intent);
		finish();
		overridePendingTransition(R.anim.activity_close, 0);
	}

	@Override
	protected void onStart() {
		super.onStart();
		if (autoLogin) {
			return;
		}
		// Restores the saved user name and shows the first seven characters of the stored password
		// as a placeholder.
		if (UtilSharedPreference.getStringValue(context, "userName") != null) {
			usernameEditText.setText(UtilSharedPreference.getStringValue(context,
					"userName"));
		}
		if (UtilSharedPreference.getStringValue(context, "passWord") != null) {
			passwordEditText.setText(UtilSharedPreference.getStringValue(context,
					"passWord").subSequence(0, 7));
		}
		// Must come after the setText calls above, because they fire the watcher and set isChange
		// to true.
		isChange = false;
	}

	/**
	 * 登录
	 * 
	 * @param view
	 */
	public void login(View view) {
		// 设置按钮不可点
		mlogin_button.setClickable(false);
		mlogin_button.setPressed(true);

		nocetext = noce.getText().toString().trim();
		currentUsername = usernameEditText.getText().toString().trim();
		// Without edits the stored value is sent unchanged, because getLoginServer hashes only
		// when isChange is true.
		if (isChange) {
			currentPassword = passwordEditText.getText().toString().trim();
		} else {
			currentPassword = UtilSharedPreference.getStringValue(context,
					"passWord");
		}
		// The zone is saved before validation, so it persists even when the checks below fail.
		UtilSharedPreference.saveString(context, "zone", nocetext);

		// 判断输入
		if (currentUsername.length() == 0) {
			Toast.makeText(
					this,
					getString(R.string.pj_register_checkphonenumber_nonull_t),
					Toast.LENGTH_SHORT).show();
			// Each early return re-enables the button, because login disabled it on entry.
			ControlClick();
			return;
		} else if (currentPassword == null || currentPassword.length() == 0) {

			Toast.makeText(this, getString(R.string.pj_password_nonull_t),
					Toast.LENGTH_SHORT).show();
			ControlClick();
			return;
		}

		boolean bConstatus = PJ_StaticMethod.getNetworkConnectionStatus(this);
		if (!bConstatus) {
			Toast.makeText(this, R.string.pj_give_net_dip_t, Toast.LENGTH_SHORT)
					.show();
			ControlClick();
			return;
		} else {
			getLoginServer();
		}

	}

	/**
	 * 设置点击事件
	 */
	private void ControlClick() {
		mlogin_button.setClickable(true);
		mlogin_button.setPressed(false);
	}

	/**
	 * 登录服务端
	 * 
	 */
	private void getLoginServer() {
		// Hashes in place with MD5, so the same hashed currentPassword is later passed to
		// LoginHXServiser.
		if (isChange) {
			currentPassword = MD5Encoder.encode(currentPassword);
		}
		Map<String, String> mobileInformation = PJ_StaticMethod
				.getMobileInformation(this);
		PJ_HttpUtil.HttpClientPost(currentUsername, currentPassword,
				nocetext, PJ_Application.getInstance().getVersion(),
				mobileInformation.get("iPhoneType"),
				mobileInformation.get("imei"),
				mobileInformation.get("operate"), callback);

	}

	/**
	 * 忘记密码
	 * 
	 * @param view
	 */
	public void forget(View view) {
		startActivityForResult(new Intent(this, ForgetActivity.class), 0);
		finish();
		overridePendingTransition(R.anim.push_enter_top, 0);
	}

	/**
	 * 注册
	 * 
	 * @param view
	 */
	public void register(View view) {
		startActivityForResult(new Intent(this, RegisterActivity.class), 0);
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (autoLogin) {}
	}

	private IHttpCallback callback = new IHttpCallback() {
		private LoginUserInfoBean loginUserInfoBean;

		@Override
		public void httpCallback(int statue, String response) {
			// A non-200 status, a null body or missing data all send 260. A non-"0" result code is
			// passed as msg.obj with what 2, so ParseJsonUtil can turn it into a message.
			if (statue == 200) {
				if (response != null) {

					String reulteCode = ParseJsonUtil
							.ParseStatueCode(response);
					if ("0".equals(reulteCode)) {
						loginUserInfoBean = gson.fromJson(response,
								new TypeToken<LoginUserInfoBean>() {
								}.getType());

						loginBackBean = loginUserInfoBean.getData();
						if (loginBackBean != null) {
							loginBackBean.setKey(loginUserInfoBean.getKey());
							PJ_Application.getInstance().setLoginBackBean(loginBackBean);

							// Login continues in LoginHXServiser with the username, the possibly
							// hashed password and the bean; this callback shows nothing on this
							// path.
							new PJ_HttpUtil().LoginHXServiser(
									LoginActivity.this, currentUsername,
									currentPassword, loginBackBean, true);
						} else {
							mhandler.sendEmptyMessage(260);
						}
					} else {
						Message message = new Message();
						message.obj = reulteCode;
						message.what = 2;
						mhandler.sendMessage(message);
					}
				} else {
					mhandler.sendEmptyMessage(260);
				}
			} else {
				mhandler.sendEmptyMessage(260);
			}
		}
	};

	private Handler mhandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			// Shows the message for the server's error code and makes the button usable again.
			case 2:
				final String errorCode = (String) msg.obj;
				ParseJsonUtil.BackResponse(LoginActivity.this, errorCode);
				ControlClick();
				break;
			// Shows a timeout toast and re-enables the button.
			case 3:
				runOnUiThread(new Runnable() {
					public void run() {

						MyToast.ShowToast(LoginActivity.this, "请求超时");
						ControlClick();
					}
				});
				break;

			case 260: // 子线程操作UI返回主界面
				runOnUiThread(new Runnable() {
					public void run() {

						Toast.makeText(LoginActivity.this,
								getString(R.string.pj_login_faildip_t),
								Toast.LENGTH_SHORT).show();
						ControlClick();
					}
				});
				break;
			default:
				break;
			}
		}
	};

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back closes the screen with the same slide-down animation as the close button.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			overridePendingTransition(R.anim.push_bottom_out,
					R.anim.push_bottom_out);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

}
