/*
 * Bottom sheet for one friend, who is passed in as the "user" extra, offering three choices: set a
 * remark, delete the friend, or cancel. Setting a remark returns the user with RESULT_OK so the
 * caller can edit it. Deleting first checks the network, then sends an HTTP delete built from the
 * logged-in uid and the friend's uid. A JSON status of 0 in the reply returns RESULT_OK with an
 * empty intent. finish is overridden, so closing through it plays the dialog_exit animation.
 */
package com.mellabex.youme.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.mellabex.youme.PJ_Application;
import com.mellabex.youme.R;
import com.mellabex.youme.beans.LoginBackBean;
import com.mellabex.youme.beans.User;
import com.mellabex.youme.config.PJ_StaticConfig;
import com.mellabex.youme.config.PJ_StaticMethod;
import com.mellabex.youme.handler.HttpCallback;
import com.mellabex.youme.network.http.PJ_HttpUtil;

public class ButtomTagActivity extends BaseActivity  implements View.OnClickListener{
	/**
	 * Read from the application at create time. If it is null, the delete action sends nothing.
	 */
	private LoginBackBean loginBackBean;
	/**
	 * The friend to act on. Both the remark and delete actions read it, so the caller has to
	 * supply the extra.
	 */
	private User user;
	private LinearLayout mlv_cancle;
	private TextView mtv_setting_tag;
	private TextView mtv_delete_friend;//设置备注和删除好友
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView; after content is set this call
		// fails.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.activity_buttom_tag);
		
		loginBackBean = PJ_Application.getInstance().getLoginBackBean();//loginBackBean
		Intent inreceiveuser = getIntent();
		user = (User) inreceiveuser.getSerializableExtra("user");
		
		initView();
	}
	
	
	
	/**
	 * 初始化视图，窗口置于底部，高度为屏幕的三分之一
	 */
	private void initView(){
		
		// The sheet spans the full width, sits at the bottom and takes a third of the screen
		// height, so a 1920-pixel-high display gives 640 pixels.
		int screenHeight = getWindow().getWindowManager().getDefaultDisplay().getHeight();
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		  
		lp.width = android.view.ViewGroup.LayoutParams.MATCH_PARENT;  
		
	            lp.gravity = Gravity.BOTTOM;
		lp.height = screenHeight / 3;
		getWindow().setAttributes(lp);

		mlv_cancle = (LinearLayout) findViewById(R.id.lv_cancle);
		mtv_setting_tag= (TextView) findViewById(R.id.tv_setting_tag);
		mtv_delete_friend= (TextView) findViewById(R.id.tv_delete_friend);
		mlv_cancle.setOnClickListener(this);
		mtv_setting_tag.setOnClickListener(this);
		mtv_delete_friend.setOnClickListener(this);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (KeyEvent.KEYCODE_BACK == keyCode) {
			// The default back handling that follows calls the overridden finish, which sets the
			// exit animation again.
			overridePendingTransition(0, R.anim.dialog_exit);
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void finish() {
		super.finish();
		// Called after super.finish so the transition applies to this close.
		overridePendingTransition(0, R.anim.dialog_exit);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		
		case R.id.tv_delete_friend:
			DeleteFriend();//删除好友
			break;
		case R.id.tv_setting_tag:
			//返回所选好友，用于设置备注
			
			Intent intent = new Intent();
			// The caller can tell the two RESULT_OK replies apart by this extra: the remark reply
			// carries the user, and the delete reply carries nothing.
			intent.putExtra("user", user); 
			this.setResult(RESULT_OK,intent);
			finish();
			break;
		case R.id.lv_cancle:
			this.finish();
			break;
		default:
			break;
		}

	}

	//删除好友接口
	private void DeleteFriend() {
		// Shows a toast and stops when there is no network, before any request is built.
		boolean bConstatus = PJ_StaticMethod.getNetworkConnectionStatus(ButtomTagActivity.this);//判断手机网络状态
		if(!bConstatus){
			Toast.makeText(ButtomTagActivity.this, R.string.pj_give_net_dip_t,Toast.LENGTH_SHORT).show();
			return;
		}
		// Without a login result there is no uid to send, so no request is made.
		if(loginBackBean != null){
			String str_url = PJ_StaticConfig.YOUME_URL_DELETE_FRIENDS(loginBackBean.getUid(), user.getUid());
			PJ_HttpUtil.HttpDeletePre(str_url, loginBackBean, callback);
		}	
	}
	   /**
	    * Handles the delete reply. Only HTTP status 200 with a non-null body is examined, and a
	    * JSON status of 0 closes the sheet with RESULT_OK. Any other JSON status shows an error
	    * toast and leaves the sheet open.
	    */
	   HttpCallback callback = new HttpCallback() {
			
			@Override
			public void success(int statue, Object response) {
				String result;
				if(200 == statue){
					if(response == null)
						return;
					else{
						result = response.toString();
						if(result !=null){
							// getLoginStatusByJson takes the status code from the body, and only 0
							// is treated as success.
							switch (PJ_StaticMethod.getLoginStatusByJson(result)) {
							case 0:
								Intent resultIntent = new Intent();
								ButtomTagActivity.this.setResult(RESULT_OK, resultIntent); 
								ButtomTagActivity.this.finish(); 
								//success
								break;
							default:
								Toast.makeText(ButtomTagActivity.this, ButtomTagActivity.this.getString(R.string.pj_response_errer_t), Toast.LENGTH_SHORT).show();
								break;
							}
						}
					}
				}
			}
			
			@Override
			public void error(int statue, String errorResponse) {
				
				
			}

		
			@Override
			public void finish(int statue, Object response) {
				
			}
		};

}
