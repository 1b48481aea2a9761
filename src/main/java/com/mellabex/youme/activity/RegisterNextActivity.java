/*
 * Second registration step. It receives the phone number and zone, takes a 6-character SMS code
 * and a 6–12 character password, and verifies the code with the server before opening
 * RegisterUserDataActivity. A 60-second TimeCount, started in onCreate and again on each resend
 * tap, keeps the resend button unclickable and shows the remaining seconds. Both network calls run
 * on new threads: SmsRequestServer resends the code and CheckTestNumberRequestServer verifies it.
 * Each reports back only through mhandler, which combines RegisterActivity's SMS result codes with
 * two local verification codes. On verification success, the password is encoded with MD5Encoder
 * and passed on with the number and zone, and this screen finishes.
 */
package com.mellabex.youme.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.mellabex.applib.utils.MD5Encoder;
import com.mellabex.youme.R;
import com.mellabex.youme.config.PJ_StaticConfig;
import com.mellabex.youme.config.PJ_StaticMethod;
import com.mellabex.youme.network.http.PJ_HttpUtil;
import com.mellabex.youme.widget.ClearEditText;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class RegisterNextActivity extends BaseActivity implements View.OnClickListener{
	private ClearEditText securityCodeEdit, passwordEdit;
	private Button resendButton, registerNextBtn, closeButton;
	private String regisetTestNumber;//得到的注册验证码
	private String whichPhoneGetNumber, whichZone;//得到注册用的电话号码和区号
	
	private TimeCount time;//使button禁用一段时间
	

	private CheckTestNumberRequestServer CheckTestRunnable;
	private SmsRequestServer smsrequestRunnable;
	
	/**
	 * 0x201 and 0x202 (513 and 514) stay apart from RegisterActivity's 257–260 codes, which the
	 * same handler also switches on.
	 */
	private static final int GET_REGISTER_VERIFICATION_SUCCESS = 0x201;
	private static final int GET_REGISTER_VERIFICATION_FAIL = 0x202;
	Handler mhandler = new Handler(){// 创建消息处理器对象
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch(msg.what){
            case RegisterActivity.GET_PHONE_REGISTERED:
            	Toast.makeText(RegisterNextActivity.this, getString(R.string.pj_phone_registered_t), Toast.LENGTH_SHORT).show();
            	break;
            case RegisterActivity.GET_REGISTER_SMS_FAIL:
            	Toast.makeText(RegisterNextActivity.this, getString(R.string.pj_register_gettestnumber_faildip_t), Toast.LENGTH_SHORT).show();
            	break;
            // A resend success only shows a toast; the user stays here to type the new code.
            case RegisterActivity.GET_REGISTER_SMS_SUCCESS:
            	Toast.makeText(RegisterNextActivity.this, getString(R.string.pj_register_gettestnumber_successdip_t), Toast.LENGTH_SHORT).show();
            	break;
            // A verification failure keeps the user on this screen with both fields as entered, so
            // the code can be corrected and sent again.
            case GET_REGISTER_VERIFICATION_FAIL:
            	Toast.makeText(RegisterNextActivity.this, getString(R.string.pj_register_testnumber_checkfail_t), Toast.LENGTH_SHORT).show();
            	
            	break;
            case GET_REGISTER_VERIFICATION_SUCCESS:
            	Toast.makeText(RegisterNextActivity.this, getString(R.string.pj_register_testnumber_checksuccess_t), Toast.LENGTH_SHORT).show();
            	Intent intent = new Intent();
        		intent.setClass(RegisterNextActivity.this, RegisterUserDataActivity.class);
        		Bundle mBundle = new Bundle();  
        		mBundle.putString("phonenumber",whichPhoneGetNumber);
        		mBundle.putString("zone", whichZone);
        		// The extras never carry the password text itself, only MD5Encoder.encode of the
        		// field's current content.
        		mBundle.putString("password",MD5Encoder.encode(passwordEdit.getText().toString()));
        		intent.putExtras(mBundle);
        		startActivity(intent);
        		// finish removes this step from the back stack once the next screen is started.
        		finish();
            	break;
            }
        }
    };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register_password);
		PJ_StaticMethod.setWindowAttributes(this);
		securityCodeEdit = (ClearEditText)findViewById(R.id.securityCodeE);
		passwordEdit = (ClearEditText)findViewById(R.id.passwordE);
		resendButton = (Button)findViewById(R.id.resendB);
		registerNextBtn = (Button)findViewById(R.id.registerNextB);
		closeButton = (Button)findViewById(R.id.rncloseB);
		
		// The number and zone come only from the extras set by RegisterActivity; nothing on this
		// screen changes them afterwards.
		Bundle bundle = RegisterNextActivity.this.getIntent().getExtras();
		if(bundle!=null){
			whichPhoneGetNumber = bundle.getString("phonenumber");
			whichZone = bundle.getString("zone");
		}
		// 60000 ms in total with 1000 ms ticks: the label counts down from about 60 seconds, and
		// onFinish re-enables the button after one minute.
		time = new TimeCount(60000, 1000);
		time.start();
		// The close button has its own anonymous listener, so rncloseB is not handled in onClick.
		closeButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		
		resendButton.setOnClickListener(this);
		registerNextBtn.setOnClickListener(this);
	}
	
	
	public void onClick(View v){
		switch(v.getId()){
		case R.id.resendB:
			resendSmsNumber();//重新发送验证码
			break;
		case R.id.registerNextB:
			next();
			break;
		}
	}
	public void next(){

		// Checks stop at the first failure. The code must be exactly 6 characters and the password
		// 6 to 12. For example, a 5-character password gets the illegal-password toast. Neither
		// value is trimmed, so spaces count toward the length.
		regisetTestNumber = securityCodeEdit.getText().toString();
		String password = passwordEdit.getText().toString();
		//做一下注册验证码的检查
		if(regisetTestNumber.length()==0){
			Toast.makeText(this, getString(R.string.pj_register_testnumber_nonull_t), Toast.LENGTH_SHORT).show();
		}else if(regisetTestNumber.length()!=6){
			Toast.makeText(this, getString(R.string.pj_gettestnumber_is_illegal_t), Toast.LENGTH_SHORT).show();
		}else if(password.length()==0){
			Toast.makeText(this, getString(R.string.pj_password_nonull_t), Toast.LENGTH_SHORT).show();
		}else if(password.length()<6||password.length()>12){
			Toast.makeText(this, getString(R.string.pj_password_is_illegal_t), Toast.LENGTH_SHORT).show();
		}else{
			boolean bConstatus = PJ_StaticMethod.getNetworkConnectionStatus(this);
			if (!bConstatus) {
				Toast.makeText(this, R.string.pj_give_net_dip_t, Toast.LENGTH_SHORT).show();
			}else{
				getCheckTestNumberServer();
			}
		}
		
	}

	/**注册验证码重新获取**/
	public void resendSmsNumber(){
        // Repeats RegisterActivity's number checks, in the same order, on the number received
        // through the extras.
        if(whichPhoneGetNumber.length()==0){
    		Toast.makeText(this, getString(R.string.pj_register_checkphonenumber_nonull_t), Toast.LENGTH_SHORT).show();
    	}else if(whichPhoneGetNumber.length()<11){
    		Toast.makeText(this, getString(R.string.pj_login_phonenumber_err_dip_t), Toast.LENGTH_SHORT).show();
    	}else if(!PJ_StaticMethod.isMobile(whichPhoneGetNumber)){
    		Toast.makeText(this, getString(R.string.pj_login_phonenumber_err_dip_t), Toast.LENGTH_SHORT).show();
    	}else{
    		boolean bConstatus = PJ_StaticMethod.getNetworkConnectionStatus(this);
    		if (!bConstatus) {
    			Toast.makeText(this, R.string.pj_give_net_dip_t, Toast.LENGTH_SHORT).show();
    		}else{
    			Toast.makeText(this, R.string.pj_sending_request_t, Toast.LENGTH_SHORT).show();
    			getRegisterSmsServer();
    		}    		
    	} 
		// Runs after every branch above, so the 60-second countdown restarts on each tap whether
		// or not a request was sent.
		time.start();
	}
	/**注册获取验证码**/
	private void getRegisterSmsServer(){
		smsrequestRunnable = new SmsRequestServer();
		Thread loginThread = new Thread(smsrequestRunnable);
		loginThread.start();
	}
	/**注册验证码请求线程**/
	class SmsRequestServer implements Runnable{

		public void run()  {
			try {
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				// Same request as in RegisterActivity, except the zone comes from the extras
				// instead of a view.
				params.add(new BasicNameValuePair("zone", whichZone));//手机区号属性
				String mGetLoginServerData = PJ_HttpUtil.getTestNumberPost(
						PJ_StaticConfig.YOUME_URL_REGISTER_GETNUMBER+whichPhoneGetNumber+"/100", params);
				Message m = new Message();
				if(mGetLoginServerData!=null) {
				     // Same status mapping as in RegisterActivity: 0 is success, 107 and 51 get
				     // their own codes, and any other status or a null response is
				     // GET_REGISTER_SMS_FAIL.
				     int statusCode = PJ_StaticMethod.getLoginStatusByJson(mGetLoginServerData);
					if (statusCode == 0) {// 请求成功
						m.what = RegisterActivity.GET_REGISTER_SMS_SUCCESS;
						mhandler.sendMessage(m);
					} else if (statusCode == 107) {// 用户手机号已存在
						m.what = RegisterActivity.GET_PHONE_REGISTERED;
						mhandler.sendMessage(m);
					} else if (statusCode == 51) {// 手机号码无效
						m.what = RegisterActivity.GET_PHONE_ILLEGALITY;
						mhandler.sendMessage(m);
					} else if (statusCode == 191) {
						m.what = RegisterActivity.GET_REGISTER_SMS_FAIL;
						mhandler.sendMessage(m);
					} else {
						m.what = RegisterActivity.GET_REGISTER_SMS_FAIL;
						mhandler.sendMessage(m);
					}
				} else {
					mhandler.sendEmptyMessage(RegisterActivity.GET_REGISTER_SMS_FAIL);
				}
			}catch (Exception e) {
				e.printStackTrace();
				mhandler.sendEmptyMessage(RegisterActivity.GET_REGISTER_SMS_FAIL);
			}
		}
    }
	/**注册验证码检验线程**/
	private void getCheckTestNumberServer(){
		CheckTestRunnable = new CheckTestNumberRequestServer();
		Thread CheckTestThread = new Thread(CheckTestRunnable);
		CheckTestThread.start();
	}
	/**注册验证码检验请求线程**/
	class CheckTestNumberRequestServer implements Runnable{

		public void run() {
			// The code is read again at send time, then sent to the verify URL as form values
			// along with the zone and number. Only status 0 counts as success.
			regisetTestNumber = securityCodeEdit.getText().toString();
			try {
				List<NameValuePair> parame=new ArrayList<NameValuePair>();  
				parame.add(new BasicNameValuePair("zone", whichZone));  
				parame.add(new BasicNameValuePair("mobileNo",whichPhoneGetNumber)); 
				parame.add(new BasicNameValuePair("verifyCode",regisetTestNumber)); 
				String mGetLoginServerData = PJ_HttpUtil.getTestNumberPostMessage(
						PJ_StaticConfig.YOUME_URL_REGISTER_VERIFYNUMBER,parame);
				Message m = new Message();
				if(mGetLoginServerData!=null){
					int statusCode = PJ_StaticMethod.getLoginStatusByJson(mGetLoginServerData);
					if (statusCode == 0) {// 请求成功
						m.what = GET_REGISTER_VERIFICATION_SUCCESS;
						mhandler.sendMessage(m);
					}else{
						m.what = GET_REGISTER_VERIFICATION_FAIL;
						mhandler.sendMessage(m);
					}
				} else {
					mhandler.sendEmptyMessage(GET_REGISTER_VERIFICATION_FAIL);
				}
				
			} catch (Exception e) {
				// Network or parsing exceptions are reported as a verification failure, so the
				// user always sees a result.
				e.printStackTrace();
				mhandler.sendEmptyMessage(GET_REGISTER_VERIFICATION_FAIL);
			}
			
		}
		
		
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back closes the screen with push_bottom_out and consumes the key, so the default
		// handling does not run as well.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			overridePendingTransition(R.anim.push_bottom_out,R.anim.push_bottom_out);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/* 定义一个倒计时的内部类 */  
	class TimeCount extends CountDownTimer {          
		public TimeCount(long millisInFuture, long countDownInterval) {  
			super(millisInFuture, countDownInterval);//参数依次为总时长,和计时的时间间隔  
		}  
		@Override  
		public void onFinish() {//计时完毕时触发  
			// When the minute is up, the resend label comes back and taps work again.
			resendButton.setText(getResources().getString(R.string.pj_resend_t));
			resendButton.setClickable(true);
		}  
		@Override
		public void onTick(long millisUntilFinished){//计时过程显示  
			// Disabled on every tick, so a restarted countdown locks the button again even after
			// onFinish enabled it. The seconds use integer division: 59999 ms shows as 59.
			resendButton.setClickable(false);
			resendButton.setText("重新获取"+millisUntilFinished /1000+getResources().getString(R.string.pj_second_t));
		}  
	}  
}
