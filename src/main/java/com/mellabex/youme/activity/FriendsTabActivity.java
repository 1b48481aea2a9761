/*
 * Lets the signed-in user find a friend by id: it shows the user's own id and a 600-pixel QR code
 * of it, and looks up a friend id either typed into the text field or read back from the scanner
 * activity. Both paths end in searchContact, which checks the input, the network and the stored
 * credentials before an HTTP GET. The shared callback opens the details screen with the parsed
 * friend when the reply succeeds.
 */
package com.mellabex.youme.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.mellabex.youme.R;
import com.mellabex.youme.beans.FriendBean;
import com.mellabex.youme.camera.EncodingHandler;
import com.mellabex.youme.config.PJ_StaticConfig;
import com.mellabex.youme.config.PJ_StaticMethod;
import com.mellabex.youme.config.UtilSharedPreference;
import com.mellabex.youme.handler.HttpCallback;
import com.mellabex.youme.network.http.PJ_HttpUtil;
import com.mellabex.youme.parsejson.ParseJsonUtil;

import java.util.Hashtable;

public class FriendsTabActivity extends BaseActivity implements View.OnClickListener{

	private ImageView erweimaImg;
	private Button scanCodeBtn,inviteFriendBtn,searchContactBtn;
	private InputMethodManager inputMethodManager;
	private EditText editText;
	private TextView bakcTV,myIdTV;
	
	/**
	 * Credentials and own id are read once in onCreate from shared preferences; searchContact
	 * needs key and uid to be non-empty before any request.
	 */
	private String userKey,userUid,userId;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.friends_tab_layout);
		
		editText = (EditText) findViewById(R.id.edit_note);
		erweimaImg = (ImageView) findViewById(R.id.erweimaI);
		searchContactBtn = (Button) findViewById(R.id.searchContactB);
		scanCodeBtn = (Button) findViewById(R.id.scanCodeB);
		inviteFriendBtn = (Button) findViewById(R.id.inviteFriendB);
		
		inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE); //软键盘管理类
		
		bakcTV = (TextView) findViewById(R.id.bakc_tv);
		myIdTV = (TextView) findViewById(R.id.myIdT);
		
		userKey = UtilSharedPreference.getStringValue(FriendsTabActivity.this, "key");
		userUid = UtilSharedPreference.getStringValue(FriendsTabActivity.this, "uid");   
		userId = UtilSharedPreference.getStringValue(FriendsTabActivity.this, "id");   
		
		searchContactBtn.setOnClickListener(this);
		scanCodeBtn.setOnClickListener(this);
		searchContactBtn.setOnClickListener(this);
		
		bakcTV.setText(R.string.pj_main_down_friend_t);
		myIdTV.setText(userId);
		
		Bitmap qrCodeBitmap;
		try {
			// Encodes the stored id, so another user scanning this image gets the same id fed back
			// into their search.
			qrCodeBitmap = EncodingHandler.createQRCode(FriendsTabActivity.this, userId, 600);
			erweimaImg.setImageBitmap(qrCodeBitmap);
		} catch (WriterException e) {
			// On encoding failure the trace is printed and the image view stays empty; searching
			// still works.
			e.printStackTrace();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.searchContactB:
			searchContact(editText.getText().toString());
			break;
		case R.id.scanCodeB:
			Intent openCameraIntent = new Intent(FriendsTabActivity.this,
					CaptureActivity.class);
			// Request code 0; onActivityResult does not check it, so any OK result is handled as a
			// scan.
			startActivityForResult(openCameraIntent, 0);
			break;
		default:
			break;
		}
	}
	
	private void createImage(String text, int QR_WIDTH, int QR_HEIGHT) {

		try {
			QRCodeWriter writer = new QRCodeWriter();
			// Null or empty text draws nothing and leaves the current image in place.
			if (text == null || "".equals(text) || text.length() < 1) {

			} else {
				// 生成二维矩阵,编码时指定大小
				writer.encode(text, BarcodeFormat.QR_CODE,
						QR_WIDTH, QR_HEIGHT);
				Hashtable<EncodeHintType, String> hst = new Hashtable<EncodeHintType, String>();
				hst.put(EncodeHintType.CHARACTER_SET, "utf-8");
				BitMatrix m = new QRCodeWriter().encode(text,
						BarcodeFormat.QR_CODE, QR_WIDTH, QR_HEIGHT, hst);
				// Array elements default to 0, which in ARGB_8888 is fully transparent, so only
				// set modules get the colour and the background shows through.
				int[] pixels = new int[QR_WIDTH * QR_HEIGHT];
				// 二维矩阵转为一维像素数组,也就是一直横着排了
				for (int y = 0; y < QR_HEIGHT; y++) {
					for (int x = 0; x < QR_WIDTH; x++) {
						// Row-major index: with width 600, the module at x=3, y=2 lands at 2*600+3
						// = 1203.
						if (m.get(x, y)) {
							pixels[y * QR_WIDTH + x] = (getResources()
									.getColor(R.color.pj_erweima_c));
						}
					}
				}

				Bitmap bitmap = Bitmap.createBitmap(QR_WIDTH, QR_HEIGHT,
						Bitmap.Config.ARGB_8888);
				// Stride equals width because each row in the array is exactly QR_WIDTH pixels.
				bitmap.setPixels(pixels, 0, QR_WIDTH, 0, 0, QR_WIDTH, QR_HEIGHT);

				erweimaImg.setImageBitmap(bitmap);
			}
		} catch (WriterException e) {
			e.printStackTrace();
		}


	}
	
	HttpCallback callback = new HttpCallback() {
		
		@Override
		public void success(int statue, Object response) {
			// Only a 200 status with a non-null body and a successful status field in the JSON
			// leads anywhere; every other reply is ignored here.
			if(200 ==statue){
				if(null != response){
					String result = response.toString();
					boolean codeSuccess = ParseJsonUtil.ParseFriendStatue(result);
			        if (codeSuccess){
			        	FriendBean searchfriend = new ParseJsonUtil().ParseSearchFriend(result,FriendsTabActivity.this);
			        	Intent intent = new Intent();
			        	intent.setClass(FriendsTabActivity.this, PersonalDetailsActivity.class);
			        	Bundle mBundle = new Bundle();
			        	// FriendBean travels as a Serializable extra under "searchfriend", the key
			        	// the details screen must read.
			        	mBundle.putSerializable("searchfriend", searchfriend);
			        	intent.putExtras(mBundle);
			     	   	startActivity(intent);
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
	
	public void searchContact(String friendid) {
		// An empty id opens the AlertDialog activity with a prompt message instead of sending a
		// request.
		if (friendid.length() == 0) {
			startActivity(new Intent(FriendsTabActivity.this,AlertDialog.class).putExtra("msg", getResources().getString(R.string.pj_a_friend_id_t)));
		}else{
			boolean bConstatus = PJ_StaticMethod
					.getNetworkConnectionStatus(FriendsTabActivity.this);
			if (!bConstatus) {
				Toast.makeText(FriendsTabActivity.this, R.string.pj_give_net_dip_t, Toast.LENGTH_SHORT).show();
			} else {
				// An empty key or uid means no usable login was stored, so the request is not
				// sent.
				if (userKey.length() == 0 || userUid.length() == 0) { //登录失败
					Toast.makeText(FriendsTabActivity.this, R.string.pj_error_response_t, Toast.LENGTH_SHORT).show();
				} else {
					
					// The friend id is appended as-is to the base URL; key and uid go to the
					// request helper separately.
					String searchfriendUrl = PJ_StaticConfig.YOUME_URL_SEARCH_FRIEND + friendid;
					PJ_HttpUtil.HttpGetToPre(searchfriendUrl, userKey, userUid,	callback);
				}
			}
		}
	
		
	}
	
	private void hideSoftInputFromWindow(Context context, View view) {
	    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);        
	    // Flag 0 hides the keyboard for the window that owns the given view.
	    imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
	}
	
	/**
	  * 处理二维码扫描结果
	  */
	 @Override
	 protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	  super.onActivityResult(requestCode, resultCode, data);
	  if (resultCode == RESULT_OK) {
	   Bundle bundle = data.getExtras();
	   // The scanner returns the decoded text under "result"; it is searched exactly as typed
	   // input would be.
	   String scanResult = bundle.getString("result");
	   searchContact(scanResult);
	  } 
	 }
}
