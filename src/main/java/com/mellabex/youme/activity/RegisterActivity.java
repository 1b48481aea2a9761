/*
 * Collects a phone number and area code, asks the server to send a registration SMS code, and
 * passes both values on to RegisterNextActivity. onClick routes taps. The send button runs local
 * checks first: the number must not be empty, must be at least 11 characters, must pass
 * PJ_StaticMethod.isMobile, and the network must be up. Only then does getRegisterSmsServer start
 * a SmsRequestServer thread. That thread maps the server's JSON status to one of the GET_* codes
 * and sends it to mhandler. mhandler shows a toast and, only on success, opens the next screen and
 * finishes this one.
 */
package com.mellabex.youme.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.mellabex.youme.R;
import com.mellabex.youme.config.PJ_StaticConfig;
import com.mellabex.youme.config.PJ_StaticMethod;
import com.mellabex.youme.network.http.PJ_HttpUtil;
import com.mellabex.youme.utils.Utils;
import com.mellabex.youme.widget.ClearEditText;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class RegisterActivity extends BaseActivity implements View.OnClickListener {
	private ClearEditText phoneNumberEdit;
	private Button getSmsNumberNextBtn, closeButton, userAgreementBtn;
	private TextView phoneAreaText;
	/**
	 * Set on the UI thread by getSmsNumberByPhone before the request thread starts.
	 * SmsRequestServer then reads it to build the URL, and mhandler reads it to fill the next
	 * screen's extras.
	 */
	private String  regisetPhoneNumber;
	private SmsRequestServer smsrequestRunnable;
	
	/**
	 * 0x101 is 257, so the four result codes are consecutive (257–260). RegisterNextActivity
	 * switches on these same constants, so they must stay distinct from its own 0x201/0x202 codes.
	 */
	public static final int GET_REGISTER_SMS_SUCCESS = 0x101;
	public static final int GET_REGISTER_SMS_FAIL = 258;
	public static final int GET_PHONE_REGISTERED = 259;
	public static final int GET_PHONE_ILLEGALITY = 260;

	/**
	 * Built as a field while the activity is constructed on the main thread, so handleMessage runs
	 * there and may show toasts and start activities. Worker threads only send it a what code.
	 */
	Handler mhandler = new Handler(){// 创建消息处理器对象
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch(msg.what){
            case GET_PHONE_ILLEGALITY:
            	Toast.makeText(RegisterActivity.this, getString(R.string.pj_login_phonenumber_err_dip_t), Toast.LENGTH_SHORT).show();
            	break;
            case GET_PHONE_REGISTERED:
            	Toast.makeText(RegisterActivity.this, getString(R.string.pj_phone_registered_t), Toast.LENGTH_SHORT).show();
            	break;
            case GET_REGISTER_SMS_FAIL:
            	Toast.makeText(RegisterActivity.this, getString(R.string.pj_register_gettestnumber_faildip_t), Toast.LENGTH_SHORT).show();
            	break;
            // Success is the only result that leaves this screen. It forwards the number saved
            // when the request was made, plus the area-code text as it reads now.
            case GET_REGISTER_SMS_SUCCESS:
            	Toast.makeText(RegisterActivity.this, getString(R.string.pj_register_gettestnumber_successdip_t), Toast.LENGTH_SHORT).show();
            	Intent intent = new Intent();
        		intent.setClass(RegisterActivity.this, RegisterNextActivity.class);
        		Bundle mBundle = new Bundle();  
        		mBundle.putString("phonenumber",regisetPhoneNumber);
        		mBundle.putString("zone", phoneAreaText.getText().toString().trim());
        		intent.putExtras(mBundle);
        		startActivity(intent);
        		finish();
        		// Called after startActivity and finish so the new screen enters with
        		// push_enter_top; the 0 gives this screen no exit animation.
        		overridePendingTransition(R.anim.push_enter_top, 0);
            	break;
            }
        }
    };
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register);
		PJ_StaticMethod.setWindowAttributes(this);
		phoneNumberEdit=(ClearEditText) findViewById(R.id.phoneNumberE);
		getSmsNumberNextBtn = (Button)findViewById(R.id.getSmsNumberNextB);
		userAgreementBtn = (Button)findViewById(R.id.userAgreementB);
		closeButton = (Button)findViewById(R.id.rcloseB);
		phoneAreaText=(TextView) findViewById(R.id.phoneAreaT);
		// Extras, when present, pre-fill the area code and number. Without extras, the layout's
		// default texts stay.
		Bundle bundle = getIntent().getExtras();
		if(bundle!=null){
			String zone = bundle.getString("zone");
			phoneAreaText.setText(zone);
			String phonenumber = bundle.getString("phonenumber");
			phoneNumberEdit.setText(phonenumber);
		}
		closeButton.setOnClickListener(this);
		getSmsNumberNextBtn.setOnClickListener(this);
		userAgreementBtn.setOnClickListener(this);
		phoneAreaText.setOnClickListener(this);
		Utils.RequestFoucse(phoneNumberEdit);
	}
	
	public void onClick(View v){
		switch(v.getId()){
		case R.id.rcloseB:
			finish();
			break;
		case R.id.getSmsNumberNextB:
			getSmsNumberByPhone();
			break;
		case R.id.userAgreementB:
			gotoUserAgreement();
			break;
		case R.id.phoneAreaT:
			onze();
			break;
		}
	}
	/**打开选择区号页面**/
	public void onze(){
		// Sends the trimmed number and the tag "registerTag" to ZoneActivity, then finishes. This
		// screen only gets the number back if it is started again with it in its extras.
		Intent intent = new Intent();
		intent.setClass(RegisterActivity.this, ZoneActivity.class);
		Bundle mBundle = new Bundle();  
		mBundle.putString("phonenumber",phoneNumberEdit.getText().toString().trim());
		mBundle.putString("name", "registerTag");
		intent.putExtras(mBundle);
		startActivity(intent);
		finish();
	}
	/**获取验证短信**/
	public void getSmsNumberByPhone(){
		// Checks stop at the first failure. For example, "13800" is not empty but is shorter than
		// 11, so it gets the invalid-number toast and isMobile is never called. Lengths count
		// trimmed characters.
		regisetPhoneNumber = phoneNumberEdit.getText().toString().trim();
		if(regisetPhoneNumber.length()==0){
			Toast.makeText(this, getString(R.string.pj_register_checkphonenumber_nonull_t), Toast.LENGTH_SHORT).show();
		}else if(regisetPhoneNumber.length()<11){
			Toast.makeText(this, getString(R.string.pj_login_phonenumber_err_dip_t), Toast.LENGTH_SHORT).show();
		}else if(!PJ_StaticMethod.isMobile(regisetPhoneNumber)){
			Toast.makeText(this, getString(R.string.pj_login_phonenumber_err_dip_t), Toast.LENGTH_SHORT).show();
		}else{
			boolean bConstatus = PJ_StaticMethod.getNetworkConnectionStatus(this);
			if (!bConstatus) {
				Toast.makeText(this, R.string.pj_give_net_dip_t, Toast.LENGTH_SHORT).show();
			}else{
				// Reached only with a number that passed all checks and a live connection.
				Toast.makeText(this, R.string.pj_sending_request_t, Toast.LENGTH_SHORT).show();
				getRegisterSmsServer();
			}
			
		}
	}
	/**用户协议**/
	public void gotoUserAgreement(){
		Intent intent = new Intent();
		intent.setClass(RegisterActivity.this, WebViewActivity.class);
		Bundle mBundle = new Bundle();  
		mBundle.putString("webviewtag", "useragreement");
		intent.putExtras(mBundle);
		startActivity(intent);
	}
	/**注册获取验证码**/
	private void getRegisterSmsServer(){
		// Each call builds a new runnable and thread; the field holds only the latest one.
		smsrequestRunnable = new SmsRequestServer();
		Thread loginThread = new Thread(smsrequestRunnable);
		loginThread.start();
	}
	/**注册验证码请求线程**/
	class SmsRequestServer implements Runnable{

		public void run()  {
			try {
				// The zone goes in as a form value, while the number and the fixed "/100" suffix
				// are appended to the URL path.
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				params.add(new BasicNameValuePair("zone", phoneAreaText.getText().toString().trim()));//手机区号属性
				String mGetLoginServerData = PJ_HttpUtil.getTestNumberPost(
						PJ_StaticConfig.YOUME_URL_REGISTER_GETNUMBER+regisetPhoneNumber+"/100", params);
				Message m = new Message();
				if(mGetLoginServerData!=null) {
				     // Status 0 is success, and 107 and 51 each have their own message. Every
				     // other status, including 191, maps to GET_REGISTER_SMS_FAIL, and so does a
				     // null response.
				     int statusCode = PJ_StaticMethod.getLoginStatusByJson(mGetLoginServerData);
					if (statusCode == 0) {// 请求成功
						m.what = GET_REGISTER_SMS_SUCCESS;
						mhandler.sendMessage(m);
					} else if (statusCode == 107) {// 用户手机号已存在
						m.what = GET_PHONE_REGISTERED;
						mhandler.sendMessage(m);
					} else if (statusCode == 51) {// 手机号码无效
						m.what = GET_PHONE_ILLEGALITY;
						mhandler.sendMessage(m);
					} else if (statusCode == 191) {
						m.what = GET_REGISTER_SMS_FAIL;
						mhandler.sendMessage(m);
					} else {
						m.what = GET_REGISTER_SMS_FAIL;
						mhandler.sendMessage(m);
					}
				} else {
					mhandler.sendEmptyMessage(GET_REGISTER_SMS_FAIL);
				}
			}catch (Exception e) {
				// Any exception from the request or the JSON parsing also ends in
				// GET_REGISTER_SMS_FAIL, so every request produces a toast.
				e.printStackTrace();
				mhandler.sendEmptyMessage(GET_REGISTER_SMS_FAIL);
			}
		}
    }
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back closes the screen with push_bottom_out and returns true, so the default back
		// handling does not also run.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			overridePendingTransition(R.anim.push_bottom_out,R.anim.push_bottom_out);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
