/*
 * Runs the first step of password recovery: it takes a phone number and an area code, asks the
 * server to send a verification SMS, and on success opens ForgetNextActivity with both values. A
 * click on the next button runs getSmsNumberByPhone, which checks the input and the network on the
 * UI thread and then starts SmsRequestServer on a new thread. That worker only posts a result code
 * to mhandler, which dismisses the progress dialog on the main thread and either forwards to the
 * next screen or shows a failure toast.
 */
package com.mellabex.youme.activity;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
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

@SuppressLint("HandlerLeak")
public class ForgetActivity extends BaseActivity implements View.OnClickListener {
	private ClearEditText phoneNumberEdit;
	private Button getSmsNumberNextBtn;
	private String regisetPhoneNumber;
	private ProgressDialog pd;
	/**
	 * These are the only two codes mhandler acts on; SmsRequestServer posts exactly one of them
	 * per request.
	 */
	public static final int GET_FORGET_SMS_SUCCESS = 0x101;
	public static final int GET_FORGET_SMS_FAIL = 0x102;
	private SmsRequestServer smsrequestRunnable;
	private String zone;
	private TextView noce;
	private String phonenumber;
	private ImageButton close_forget;
    
	@SuppressLint("HandlerLeak")
	Handler mhandler = new Handler() {
		@SuppressLint("HandlerLeak")
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case GET_FORGET_SMS_SUCCESS:
				// pd is always set here, because getSmsNumberByPhone creates it before it starts
				// the worker.
				pd.dismiss();
				Toast.makeText(
						ForgetActivity.this,
						ForgetActivity.this
								.getString(R.string.pj_register_gettestnumber_successdip_t),
						Toast.LENGTH_SHORT).show();
				
				Intent intent = new Intent();
        		intent.setClass(ForgetActivity.this, ForgetNextActivity.class);
              	Bundle mBundle = new Bundle();
              	mBundle.putString("phonenumber", regisetPhoneNumber);
              	// The zone is read again from the label at success time, so the value forwarded is
              	// the one shown on screen.
              	zone=noce.getText().toString().trim();
              	mBundle.putString("zone", zone);
              	intent.putExtras(mBundle);
              	ForgetActivity.this.startActivity(intent);
              	// Finishing keeps this screen off the back stack, so back from the next step does
              	// not return here.
              	ForgetActivity.this.finish();
				
				break;
			case GET_FORGET_SMS_FAIL:
				
				pd.dismiss();
				Toast.makeText(
						ForgetActivity.this,
						ForgetActivity.this
								.getString(R.string.pj_register_gettestnumber_faildip_t),
						Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_forget);
		PJ_StaticMethod.setWindowAttributes(this);
		phoneNumberEdit = (ClearEditText) this.findViewById(R.id.phoneNumberE);
		getSmsNumberNextBtn = (Button) this
				.findViewById(R.id.getSmsNumberNextB);
	    noce = (TextView) this.findViewById(R.id.noce);
	    
	    
		getSmsNumberNextBtn.setOnClickListener(this);
		noce.setOnClickListener(this);
		close_forget = (ImageButton) this.findViewById(R.id.imageButtoncole);
		close_forget.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View id) {											
						ForgetActivity.this.finish();
						ForgetActivity.this.overridePendingTransition(R.anim.push_bottom_out, R.anim.push_bottom_out);
					}
				});
		
		
		// Extras are optional. When present, they restore the area-code label and the phone
		// number. onze hands the typed number out under the same "phonenumber" key and finishes
		// this screen.
		Bundle bundle = this.getIntent().getExtras();
		if (bundle != null) {
			zone = bundle.getString("zone");
			noce.setText(zone);
			phonenumber = bundle.getString("phonenumber");// 获取手机号
			phoneNumberEdit.setText(phonenumber);
		}
		Utils.RequestFoucse(phoneNumberEdit);

		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		//区号
		case R.id.noce:
			onze();
			break;
		case R.id.getSmsNumberNextB:
			getSmsNumberByPhone();
			break;
		default:
			break;
		}
	}
	/**
	 * Opens ZoneActivity with the typed number and the tag "ForgetActivity" under "name", then
	 * finishes this screen so it is rebuilt from extras later.
	 */
	public void onze() {
		 Intent intent = new Intent();
    		intent.setClass(this, ZoneActivity.class);
          	regisetPhoneNumber = phoneNumberEdit.getText().toString().trim();
          	Bundle mBundle = new Bundle();
          	mBundle.putString("phonenumber", regisetPhoneNumber);
          	mBundle.putString("name", "ForgetActivity");
          	intent.putExtras(mBundle);
          	this.startActivity(intent);
          	this.finish();
          	overridePendingTransition(R.anim.push_enter_top, 0);
		 
	}

	/**
	 * The dialog is shown before validation, so every rejected branch must call Dissmiss. Input is
	 * checked only by length: "12345" (length 5) gets the format toast, and any 11 or more
	 * characters pass on to the network check.
	 */
	public void getSmsNumberByPhone() {
		regisetPhoneNumber = phoneNumberEdit.getText().toString().trim();

		pd = new ProgressDialog(this);
		pd.setCanceledOnTouchOutside(false);
		pd.setOnCancelListener(new DialogInterface.OnCancelListener() {

			@Override
			public void onCancel(DialogInterface dialog) {
			}
		});
		pd.setMessage(getResources().getString(R.string.pj_login_pass_loading_t));
		pd.show();
        
		if(regisetPhoneNumber.length() == 0){
			Toast.makeText(this, getString(R.string.pj_register_checkphonenumber_nonull_t), Toast.LENGTH_SHORT).show();
			Dissmiss();
		}else if(regisetPhoneNumber.length() < 11) { //手机号码格式不正确  
			Toast.makeText(this, getString(R.string.pj_login_phonenumber_err_dip_t), Toast.LENGTH_SHORT).show();
			Dissmiss();
		}else{
			boolean bConstatus = PJ_StaticMethod.getNetworkConnectionStatus(this);
			if (bConstatus == false) {
				Toast.makeText(this, R.string.pj_give_net_dip_t, Toast.LENGTH_SHORT).show();
				Dissmiss();
			} else {
				getRegisterSmsServer();
			}
		}
       
	}
	
	/**
	 * 处理返回，停止转菊花
	 */
	public void Dissmiss(){
		// The guard makes repeated calls no-ops; cancel is followed by dismiss, and the empty
		// cancel listener does nothing.
		if (pd != null && pd.isShowing()) {
			pd.cancel();
			pd.dismiss();
		}
	}
	
	/**
	 * Each call starts a fresh thread; nothing here stops a second request while one is running.
	 */
	private void getRegisterSmsServer() {
		smsrequestRunnable = new SmsRequestServer();
		Thread loginThread = new Thread(smsrequestRunnable);
		loginThread.start();
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
    // Back behaves like the close button, with the same slide-out animation; returning true
    // consumes the key event.
    if (keyCode == KeyEvent.KEYCODE_BACK) {
    	ForgetActivity.this.finish();
    	ForgetActivity.this.overridePendingTransition(R.anim.push_bottom_out, R.anim.push_bottom_out);
    	return true;
    }

    return super.onKeyDown(keyCode, event);
}
	// 网络测试请求
	class SmsRequestServer implements Runnable {
		@Override
		public void run() {
			
			// The worker reads the number from the field again, without trim, rather than reusing
			// the trimmed value checked by getSmsNumberByPhone.
			regisetPhoneNumber = phoneNumberEdit.getText().toString();
			zone=noce.getText().toString().trim();;
			try {
				List<NameValuePair> data = new ArrayList<NameValuePair>();
				BasicNameValuePair basicNameValuePair = new BasicNameValuePair("zone", zone);
				data.add(basicNameValuePair);

				// The phone number goes into the path and the zone into the form body. For
				// example, 13800000000 gives YOUME_URL_REGISTER_GETNUMBER + "13800000000/200".
				String result = PJ_HttpUtil.getTestNumberPost(
						PJ_StaticConfig.YOUME_URL_REGISTER_GETNUMBER
								+ regisetPhoneNumber + "/200", data);

				Message message = new Message();
				if (result != null) {
					// Only status 0 counts as success; a non-zero status, a null result or any
					// exception all post GET_FORGET_SMS_FAIL.
					if (PJ_StaticMethod.getLoginStatusByJson(result) == 0) {
						message.what = GET_FORGET_SMS_SUCCESS;
						mhandler.sendMessage(message);
					} else {
						message.what = GET_FORGET_SMS_FAIL;
						mhandler.sendMessage(message);
					}
				} else {
					mhandler.sendEmptyMessage(GET_FORGET_SMS_FAIL);
				}
			} catch (Exception e) {
				e.printStackTrace();
				mhandler.sendEmptyMessage(GET_FORGET_SMS_FAIL);
			}
		}
	}

}
