/*
 * Collects a nickname and an optional round header picture to finish a sign-up whose phone number,
 * password and zone arrive as Intent extras. The camera and image-picker buttons start other
 * activities, and onActivityResult rounds the returned bitmap, shows it and saves it to one fixed
 * file on external storage. The OK button checks the nickname and the network, then starts a
 * CheckTestNumberRequestServer thread. That thread uploads the form fields and the header file,
 * and posts a success or failure code to mhandler. mhandler shows a toast on the main thread and
 * closes the screen on success.
 */
package com.mellabex.youme.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import com.mellabex.youme.R;
import com.mellabex.youme.config.PJ_StaticConfig;
import com.mellabex.youme.config.PJ_StaticMethod;
import com.mellabex.youme.network.http.PJ_HttpUtil;
import com.mellabex.youme.widget.ClearEditText;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class RegisterUserDataActivity extends BaseActivity implements
		View.OnClickListener {
	private ClearEditText registerNameEdit;
	private ImageView headerImg,toCamearImg,toLocalImg;
	private Button registerUserOKBtn,closeButton;
	private String account,password,nickName,zone;
	/**
	 * Both picture branches and the upload thread's default write the same path, and the upload
	 * sends whatever file is there at that moment.
	 */
	private String filePath=Environment.getExternalStorageDirectory().getPath()+"/youme_pic";
	private String fileName="/youmeuser_header.jpg";
	private CheckTestNumberRequestServer checkTestRunnable;
	/**
	 * 515 and 516 are Message.what codes passed from the worker thread to mhandler; 517 and 518
	 * are request codes that let onActivityResult tell the camera result from the picker result.
	 */
	private static final int GET_REGISTER_COMPELETE_SUCCESS=515;
	private static final int GET_REGISTER_COMPELETE_FAIL=516;
	private static final int CAPTURE_CODE=517;
	private static final int IMAGE_CODE=518;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register_userdata);
		PJ_StaticMethod.setWindowAttributes(this);
		registerNameEdit=(ClearEditText) findViewById(R.id.registerNameE);
		headerImg = (ImageView) findViewById(R.id.registerUserheaderI);
		toCamearImg = (ImageView) findViewById(R.id.toCamearI);
		toLocalImg = (ImageView) findViewById(R.id.toLocalI);
		registerUserOKBtn=(Button) findViewById(R.id.registerUserOKB);
		closeButton=(Button) findViewById(R.id.rucloseB);
		// Without extras the three fields stay null and go into the request map as null values.
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			account = bundle.getString("phonenumber");
			password = bundle.getString("password");
			zone=bundle.getString("zone");
		}
		// A header file left by an earlier registration is not this user's picture.
		if(savedInstanceState==null){
			new File(filePath+fileName).delete();
		}
		// Closing ends the screen without sending anything; a saved header file stays on disk
		// until the next fresh start deletes it.
		closeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				RegisterUserDataActivity.this.finish();
			}
		});
		registerUserOKBtn.setOnClickListener(this);
		toCamearImg.setOnClickListener(this);
		toLocalImg.setOnClickListener(this);
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.registerUserOKB:
			registerOK();
			break;
		case R.id.toCamearI:
			toCamearimage();
			break;
		case R.id.toLocalI:
			toLocalimage();
			break;
		default:
			break;
		}
	}
	/**
	 * No EXTRA_OUTPUT is given, so the camera app answers with a small thumbnail in the "data"
	 * extra, which the CAPTURE_CODE branch reads.
	 */
	public void toCamearimage() {
		Intent takephoto = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		startActivityForResult(takephoto, CAPTURE_CODE); 
	}
	public void toLocalimage() {
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
		intent.addCategory(Intent.CATEGORY_OPENABLE);
		intent.setType("image/*");
		// Asks for a square 80x80 crop, returned in the result extras ("return-data"), not written
		// to a file; a picker that ignores it returns a Uri.
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", 80);
		intent.putExtra("outputY", 80);
		intent.putExtra("return-data", true);
		startActivityForResult(intent, IMAGE_CODE);
	}
	/**
	 * Only an empty string is rejected, so a nickname of spaces passes; the request starts only
	 * when a network connection is also reported.
	 */
	public void registerOK() {
		nickName=registerNameEdit.getText().toString();
		if(nickName.length()==0){
			Toast.makeText(this, getString(R.string.pj_username_nonull_t), Toast.LENGTH_SHORT).show();
		}else{
			boolean bConstatus=	PJ_StaticMethod.getNetworkConnectionStatus(this);
			if(!bConstatus){
				Toast.makeText(this, R.string.pj_give_net_dip_t, Toast.LENGTH_SHORT).show();
			}else{
				getCheckTestNumberServer();
			}
		}
		
	}
	/**
	 * The upload runs off the main thread so network I/O does not block the UI; each tap starts
	 * another thread, and each reports through mhandler.
	 */
	private void getCheckTestNumberServer() {
		checkTestRunnable = new CheckTestNumberRequestServer();  
		Thread CheckTestThread = new Thread(checkTestRunnable); 
		CheckTestThread.start(); 
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		try {
			getContentResolver();
			 // A cancelled capture or pick leaves the shown image and the saved file as they were.
			 if (resultCode != RESULT_OK) {
		            return;
		        }
			if(requestCode==IMAGE_CODE){
				// The picker may answer with a Uri, which is decoded from its stream, or with a
				// cropped bitmap in the "data" extra; a null Intent throws here and lands in the
				// catch.
				Bitmap localBitmap = data.getData() != null ? BitmapFactory.decodeStream(
						getContentResolver().openInputStream(data.getData())) : (Bitmap) data.getExtras().get("data");
				if (localBitmap != null) {
					// Rounding happens before display and save, so the uploaded file is the
					// rounded picture.
					localBitmap=PJ_StaticMethod.toRoundBitmap(localBitmap);
					headerImg.setImageBitmap(localBitmap);
					PJ_StaticMethod.saveBitmapToLocal(localBitmap,filePath, fileName);
				}
			}else if(requestCode==CAPTURE_CODE){
				if (resultCode == RESULT_OK) {  
		            /* Get the image selected value */  
		            if (data == null) {  
		                Toast.makeText(this, "选择图片文件出错", Toast.LENGTH_LONG).show();  
		                return;  
		            } else {
		                Bundle bundle = data.getExtras();  //从Intent中得到一个Bundle  
		                if (bundle != null) {  
		                	Bitmap cameraBitmap = (Bitmap) bundle.get("data");  //这句，就是得到缩略图   
		                	cameraBitmap=PJ_StaticMethod.toRoundBitmap(cameraBitmap);
		                	headerImg.setImageBitmap(cameraBitmap);  												
							PJ_StaticMethod.saveBitmapToLocal(cameraBitmap,filePath, fileName);
		                }
		            }  
		        } 
			}
		} catch (Exception e) {
			// Any failure (unreadable stream, missing extras, failed save) gives this one toast;
			// steps that already ran, such as setting the image, are not undone.
			Toast.makeText(this, getResources().getString(R.string.pj_setimage_faildip_t), Toast.LENGTH_SHORT)
			.show();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	/** 
	 * 
	* @ClassName: CheckTestNumberRequestServer 
	* @Description: 请求注册检查线程 
	 */  
		class CheckTestNumberRequestServer implements Runnable { 
		@Override  
		public void run() { 	
			try{
				// sex, area and remark are not asked for on this screen and are filled from
				// default string resources.
				Map<String,String> mapp=new HashMap<String, String>();
				mapp.put("account", account);
				mapp.put("password", password);
				mapp.put("nickName", nickName);
				mapp.put("sex", getResources().getString(R.string.pj_set_usersex_default_t));
				mapp.put("area", getResources().getString(R.string.pj_set_userarea_default_t));
				mapp.put("remark", getResources().getString(R.string.pj_set_uesrremark_default_t));
				mapp.put("zone", zone);
				Map<String,String> mobileInformation= PJ_StaticMethod.getMobileInformation(RegisterUserDataActivity.this);
				mapp.put("iPhoneType", mobileInformation.get("iPhoneType"));
				mapp.put("imei", mobileInformation.get("imei"));
				mapp.put("operate", mobileInformation.get("operate"));
				// Makes sure a header file exists, so that a file is always uploaded; the default
				// drawable goes through the same rounding as a chosen picture.
				if(!PJ_StaticMethod.fileIsExists(filePath+fileName)){
					Bitmap bitmap=BitmapFactory.decodeResource(getResources(), R.drawable.pj_user_header_bg);
					bitmap=PJ_StaticMethod.toRoundBitmap(bitmap);
					PJ_StaticMethod.saveBitmapToLocal(bitmap, filePath, fileName);
				}
				File file=new File(filePath+fileName);
	            // A null reply is treated below as a failure, the same as a non-zero status.
	            String reply=PJ_HttpUtil.uploadSubmit(PJ_StaticConfig.YOUME_REGISTER_URL,null, mapp, file);
	            Message message =new Message();
	            // Status 0 means success; any other status, no response or an error means failure.
	            if(reply!=null){
	            	int status=PJ_StaticMethod.getLoginStatusByJson(reply);
	            	if(status==0){
						message.what=GET_REGISTER_COMPELETE_SUCCESS;
	            		mhandler.sendMessage(message);	            		
					}else{
						message.what=GET_REGISTER_COMPELETE_FAIL;
						mhandler.sendMessage(message);
					}
				}else{
					mhandler.sendEmptyMessage(GET_REGISTER_COMPELETE_FAIL);
				}
			}catch(Exception e){
				e.printStackTrace();
				mhandler.sendEmptyMessage(GET_REGISTER_COMPELETE_FAIL);
			}
		} 
	} 
	/**
	 * The Handler is built while the activity is constructed on the main thread, so handleMessage
	 * runs there, where Toast and finish may be called. On success it closes the screen; on
	 * failure it keeps the screen open for another try.
	 */
	Handler mhandler=new Handler(){
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch(msg.what){
					case GET_REGISTER_COMPELETE_SUCCESS:
						Toast.makeText(RegisterUserDataActivity.this, getString(R.string.pj_register_user_success_t), Toast.LENGTH_SHORT)
						.show();
						RegisterUserDataActivity.this.finish();
						break;
					case GET_REGISTER_COMPELETE_FAIL:
						Toast.makeText(RegisterUserDataActivity.this, getString(R.string.pj_register_user_faildip_t), Toast.LENGTH_SHORT)
						.show();
						break;
					default:
						break;							
			}
		}
	};	
}
