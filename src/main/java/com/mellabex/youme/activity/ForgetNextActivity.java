/*
 * Runs the second step of password recovery: the user enters the SMS code and a new password, the
 * code is checked with the server, and the password is then reset. next validates input and calls
 * CheckTestNumberRequestServer, which posts zone, number and code on a worker thread. On success
 * it saves the returned "key" to shared preferences and posts to mhandler, which calls
 * CheckTestNumberforgetServer. That method reads the key back and sends the MD5 of the password;
 * its callback reports to mhandlerforget, which stores the hash under "passWord" and finishes. A
 * 60-second TimeCount locks the resend button, and resends reuse the first step's SMS endpoint.
 */
package com.mellabex.youme.activity;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.Toast;

import com.mellabex.applib.utils.MD5Encoder;
import com.mellabex.youme.R;
import com.mellabex.youme.config.PJ_StaticConfig;
import com.mellabex.youme.config.PJ_StaticMethod;
import com.mellabex.youme.config.UtilSharedPreference;
import com.mellabex.youme.handler.HttpCallback;
import com.mellabex.youme.network.http.PJ_HttpUtil;
import com.mellabex.youme.parsejson.ParseJsonUtil;
import com.mellabex.youme.widget.ClearEditText;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class ForgetNextActivity extends BaseActivity implements View.OnClickListener {
private ClearEditText securityCodeEdit; // 验证码
private ClearEditText passwordEdit; // 密码
private Button resendButton; // 重新发送按钮
private Button forgetNextB;
private SmsRequestServer smsrequestRunnable;
private String whichPhoneGetNumber;//用户手机号
private String regisetTestNumber;//验证码
/**
 * GET_REGISTER_SMS_FAIL and GET_REGISTER_SMS_SUCCESS go to both handlers with different meanings:
 * on mhandler they report code verification, and on mhandlerforget they report the password reset.
 */
public static final int GET_REGISTER_SMS_FAIL = 0x102;
public static final int GET_PHONE_ILLEGALITY= 0x104;//电话号码不合法
public static final int GET_PHONE_SMS_SUCCESS_GET = 0x105;// 重新获取成功
public static final int GET_REGISTER_SMS_FAIL_SET = 0x106;// 重新获取失败
 private static final int GET_REGISTER_SMS_SUCCESS = 0x201;
private ProgressDialog pd;
private String key;
private String zone;
private TimeCount time;    
private ImageButton imageButtoncols;

	
	@SuppressLint("HandlerLeak")
	Handler mhandler = new Handler(){
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
				case GET_REGISTER_SMS_FAIL: // 校验验证码失败
					Toast.makeText(ForgetNextActivity.this, ForgetNextActivity.this.getString(R.string.pj_register_testnumber_checkfail_t), Toast.LENGTH_SHORT).show();
					break;
				case GET_REGISTER_SMS_FAIL_SET:
					
					Toast.makeText(ForgetNextActivity.this,ForgetNextActivity.this.getString(R.string.pj_register_gettestnumber_faild_t),Toast.LENGTH_SHORT).show();
					break;
				case GET_REGISTER_SMS_SUCCESS: // 校验验证码成功(下一步按钮)
					// The verification dialog is left showing here; mhandlerforget dismisses it
					// when the reset succeeds.
					CheckTestNumberforgetServer();
					break;
		
				case GET_PHONE_SMS_SUCCESS_GET:
					Toast.makeText(ForgetNextActivity.this,ForgetNextActivity.this.getString(R.string.pj_register_gettestnumber_successdip_t), Toast.LENGTH_SHORT).show();
					break;
				default:
					break;
			}
		}
	};
	/**
	 * Receives only the reset outcomes posted by the HttpCallback in CheckTestNumberforgetServer.
	 */
	Handler mhandlerforget = new Handler(){
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case GET_REGISTER_SMS_FAIL:
				Toast.makeText(ForgetNextActivity.this,ForgetNextActivity.this.getString(R.string.pj_no_find_account_t), Toast.LENGTH_SHORT).show();
				break;
				
			case GET_REGISTER_SMS_SUCCESS:
				Dissmiss();
				Toast.makeText(ForgetNextActivity.this, ForgetNextActivity.this.getString(R.string.pj_modify_complete_t), Toast.LENGTH_SHORT).show();
				// The password field is hashed again at this point and stored, so the saved value
				// matches the current field text.
				String md5Password = MD5Encoder.encode(passwordEdit.getText().toString());// md5
				UtilSharedPreference.saveString(ForgetNextActivity.this, "passWord", md5Password);	//修改完密码存上	
				ForgetNextActivity.this.finish();
				break;

			default:
				break;
			}
		};
	};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_forget_password);
		PJ_StaticMethod.setWindowAttributes(this);
		
		securityCodeEdit = (ClearEditText)this.findViewById(R.id.securityCodeE);
		passwordEdit = (ClearEditText)this.findViewById(R.id.passwordE);
		resendButton = (Button)this.findViewById(R.id.resendB);
		forgetNextB = (Button)this.findViewById(R.id.forgetNextB);
		imageButtoncols = (ImageButton) findViewById(R.id.imageButtoncols);
		
		imageButtoncols.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		
		// Both values come from ForgetActivity and are used by all three requests; if there are no
		// extras they stay null.
		Bundle bundle = this.getIntent().getExtras();
		if (bundle != null) {
			whichPhoneGetNumber = bundle.getString("phonenumber");//获取手机号
			zone = bundle.getString("zone");// 获取手机区号 				
		}
        
		// The timer totals 60000 ms with 1000 ms ticks. It starts at once because ForgetActivity
		// has already sent an SMS before opening this screen.
		time = new TimeCount(60000, 1000);//构造CountDownTimer对象
		time.start();
		
		resendButton.setOnClickListener(this);
		forgetNextB.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v) {
		switch(v.getId())
		{
			case R.id.resendB: //重新发送验证码
				resendSmsNumber();
				break;
			case R.id.forgetNextB://下一步，验证验证码
				next();
				break;
			default: 
				break;
		}
	}
	/**
	 * 下一步
	 */
	public void next() {
		// Checks run in order: code not empty, password not empty, password at least 6 characters,
		// then network. For example, "abc12" (length 5) gets the length notice. The code's content
		// is left to the server.
		regisetTestNumber = securityCodeEdit.getText().toString();		
				
				if (regisetTestNumber.length() == 0) {
					Toast.makeText(ForgetNextActivity.this, getString(R.string.pj_register_testnumber_nonull_t), Toast.LENGTH_SHORT).show();
				}else if(passwordEdit.getText().toString().length() == 0){
					Toast.makeText(ForgetNextActivity.this, this.getString(R.string.pj_password_nonull_t), Toast.LENGTH_SHORT).show();
				
				}else if ( passwordEdit.getText().toString().length() < 6 )
				{
					Toast.makeText(ForgetNextActivity.this, this.getString(R.string.pj_password_length_notice), Toast.LENGTH_SHORT).show();
				}else {
					boolean bConstatus = PJ_StaticMethod.getNetworkConnectionStatus(ForgetNextActivity.this);
					if (bConstatus == false) {
						Toast.makeText(ForgetNextActivity.this, R.string.pj_give_net_dip_t, Toast.LENGTH_SHORT).show();
					} else {
						getCheckTestNumberServer();
					}
				}
	}
	/**
	 * 重新获取验证码
	 */
	public void resendSmsNumber()
	{
		// A request is sent only for a number of 11 or more characters. The timer is restarted
		// either way, and onTick disables the button again.
		if(whichPhoneGetNumber != null && whichPhoneGetNumber.length() >= 11){
        	boolean bConstatus = PJ_StaticMethod.getNetworkConnectionStatus(ForgetNextActivity.this);
			if (bConstatus == false) {
				Toast.makeText(ForgetNextActivity.this, R.string.pj_give_net_dip_t, Toast.LENGTH_SHORT).show();
			} else {
				getRegisterSmsServer();
			}
        }
		time.start();
	}
	
	private void getRegisterSmsServer(){
		smsrequestRunnable = new SmsRequestServer();
		Thread loginThread = new Thread(smsrequestRunnable);
		loginThread.start();
		
	}
	private void getCheckTestNumberServer(){
		CheckTestNumberRequestServer();
		
	}

	// 进度条
	public void dialog() {
		// Each call builds a new dialog and replaces pd, so Dissmiss acts only on the latest one.
		pd = new ProgressDialog(this);
		pd.setCanceledOnTouchOutside(false);
		pd.setOnCancelListener(new DialogInterface.OnCancelListener() {

			@Override
			public void onCancel(DialogInterface dialog) {
			}
		});

		pd.setMessage(this.getResources().getString(R.string.pj_login_pass_loading_tnext));
		pd.show();
	}

	/**
	 * 验证码处理返回，停止转菊花
	 */
	public void Dissmiss(){
		if (pd != null && pd.isShowing()) {
			pd.cancel();
			pd.dismiss();
		}
	}
	// 验证码请求
	class SmsRequestServer implements Runnable {
		@Override
		public void run() {
			try {
				
				List<NameValuePair> data = new ArrayList<NameValuePair>();
				BasicNameValuePair basicNameValuePair = new BasicNameValuePair(
						"zone", zone);
				data.add(basicNameValuePair);
				
				// This uses the same endpoint and form as ForgetActivity's first request. An
				// exception is only printed, and no message is posted.
				String result = PJ_HttpUtil
						.getTestNumberPost(
								PJ_StaticConfig.YOUME_URL_REGISTER_GETNUMBER
										+ whichPhoneGetNumber + "/200", data);
				Message message = new Message();
				if (result != null) {
					if (PJ_StaticMethod.getLoginStatusByJson(result) == 0) {
						message.what = GET_PHONE_SMS_SUCCESS_GET;
						mhandler.sendMessage(message);
					} else {
						message.what = GET_REGISTER_SMS_FAIL_SET;
						mhandler.sendMessage(message);
					}
				}else{
					message.what = GET_REGISTER_SMS_FAIL_SET;
					mhandler.sendMessage(message);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * The dialog is shown on the calling UI thread before the worker starts; the three form fields
	 * are sent to the verify endpoint.
	 */
	public void CheckTestNumberRequestServer() {
		dialog();
		new Thread(new Runnable() {

			@Override
			public void run() {
				
				List<NameValuePair> data = new ArrayList<NameValuePair>();
				BasicNameValuePair basicNameValuePairzone = new BasicNameValuePair(
						"zone", zone);
						data.add(basicNameValuePairzone);
				BasicNameValuePair basicNameValuePairzonemobileNo = new BasicNameValuePair(
								"mobileNo", whichPhoneGetNumber);
				data.add(basicNameValuePairzonemobileNo);
				BasicNameValuePair basicNameValuePairverifyCode = new BasicNameValuePair(
						"verifyCode", regisetTestNumber);
				data.add(basicNameValuePairverifyCode);
			    String result = PJ_HttpUtil.getTestNumberPostMessage(
						PJ_StaticConfig.YOUME_URL_REGISTER_VERIFYNUMBER, data);

				Message message = new Message();
				if (result != null) {
					if (PJ_StaticMethod.getLoginStatusByJson(result) == 0) {
						
						
						JSONObject jsonObject;
						try {
							jsonObject = new JSONObject(result);
							// The key is kept in shared preferences rather than only in the field,
							// because CheckTestNumberforgetServer reads it back from there. On a
							// JSONException only the stack trace is printed and no message is
							// posted.
							key = jsonObject.getString("key");// key值
							UtilSharedPreference.saveString(ForgetNextActivity.this, "key", key);
							message.what = GET_REGISTER_SMS_SUCCESS;
							mhandler.sendMessage(message);
							
						} catch (JSONException e) {

							e.printStackTrace();
						}
					} else {
						Dissmiss();
						message.what = GET_REGISTER_SMS_FAIL;
						mhandler.sendMessage(message);
					}
				} else {
					Dissmiss();
					message.what = GET_REGISTER_SMS_FAIL;
					mhandler.sendMessage(message);
				}
			}
		}).start();
	}
    //验证码计时
	class TimeCount extends CountDownTimer {        
        /**
         * The arguments are the total duration and the tick interval, both in milliseconds.
         */
        public TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);//参数依次为总时长,和计时的时间间隔
        }    
        @Override
        public void onFinish() {//计时完毕时触发
        	resendButton.setText(ForgetNextActivity.this.getResources().getString(R.string.pj_resend_t));
        	resendButton.setClickable(true);
        }    
        @Override
        public void onTick(long millisUntilFinished){//计时过程显示
        	resendButton.setClickable(false);
        	resendButton.setText(millisUntilFinished /1000 +ForgetNextActivity.this.getResources().getString(R.string.pj_second_t));
        }
    }
    
	/**
	 * Sends a request to YOUME_URL_FORGET_PASSWORD + number + "/resetPassword" with the key saved
	 * during verification and the MD5 of the new password as the "password" form value.
	 */
	public void CheckTestNumberforgetServer() {
		try{
			List<NameValuePair> data = new ArrayList<NameValuePair>();
			BasicNameValuePair basicNameValuePairpassword = new BasicNameValuePair(
					"password", MD5Encoder.encode(passwordEdit.getText().toString()));
					data.add(basicNameValuePairpassword);
	    	String key = UtilSharedPreference.getStringValue(this, "key");
			PJ_HttpUtil.HttpPutToPre(PJ_StaticConfig.YOUME_URL_FORGET_PASSWORD + whichPhoneGetNumber +"/resetPassword", key, null, data, new HttpCallback() {
		        
					// One Message is created per callback object and is sent at most once, from
					// success.
					Message messageforget = new Message();
					@Override
					public void success(int statue, Object response) {
						// The status code is parsed from the response. 0 posts success and 5 posts
						// the not-found failure; any other code posts nothing.
						String result = ParseJsonUtil.ParseStatueCode(response.toString());
						System.out.println("修改返回"+result);
						switch (Integer.valueOf(result)) {
						case 0:
							messageforget.what = GET_REGISTER_SMS_SUCCESS;
							mhandlerforget.sendMessage(messageforget);
							break;
						case 5:
							messageforget.what = GET_REGISTER_SMS_FAIL;
							mhandlerforget.sendMessage(messageforget);
							break;
						default:
							break;
						}
					}
					
					@Override
					public void finish(int statue, Object response) {
						Toast.makeText(ForgetNextActivity.this, ForgetNextActivity.this.getString(R.string.pj_error_response_t), Toast.LENGTH_SHORT).show();
					}
					
					@Override
					public void error(int statue, String errorResponse) {
						
					}
				});
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}
}
