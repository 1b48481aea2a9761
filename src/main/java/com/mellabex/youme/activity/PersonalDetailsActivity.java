/*
 * Shows a searched user's profile, taken from the launching intent, and lets the current user send
 * that user a friend request. onCreate reads the FriendBean from the "searchfriend" extra before
 * initView fills the avatar, nickname, id, area and remark views from it, so the extra must be
 * present. The add button calls addFriend, which issues an HTTP PUT. The shared callback field
 * turns the server's reply into either a toast or the AlertDialog activity with a message.
 */
package com.mellabex.youme.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.mellabex.youme.R;
import com.mellabex.youme.beans.FriendBean;
import com.mellabex.youme.config.PJ_StaticConfig;
import com.mellabex.youme.config.PJ_StaticMethod;
import com.mellabex.youme.config.UtilSharedPreference;
import com.mellabex.youme.handler.HttpCallback;
import com.mellabex.youme.network.http.PJ_HttpUtil;
import com.mellabex.youme.utils.AsyncAvatarLoader;
import com.mellabex.youme.utils.IHttpImageCallBack;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class PersonalDetailsActivity extends BaseActivity implements OnClickListener {
	
	private ImageView userheader;
	private TextView  friendNickname;
	private TextView friendId,uesrNickname,uesrArea, uesrSign;
	private Button addFriendBtn;
	/**
	 * Set only from the "searchfriend" intent extra in onCreate; every view filled in initView and
	 * the request URL built in addFriend read it.
	 */
	private FriendBean searchfriend;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_personal_detail);
		if (getIntent().getSerializableExtra("searchfriend") != null) {
			searchfriend = (FriendBean) getIntent().getSerializableExtra("searchfriend");
		}
		initView();
	}
	
	private void initView() {
		userheader = (ImageView)this.findViewById(R.id.userheaderI);
		friendNickname = (TextView)this.findViewById(R.id.friendNicknameT);
		friendId = (TextView)this.findViewById(R.id.friendIdT);
		uesrNickname = (TextView)this.findViewById(R.id.uesrNicknameT);
		uesrArea = (TextView)this.findViewById(R.id.uesrAreaT);
		uesrSign = (TextView)this.findViewById(R.id.uesrSignT);
		
		// Without a photo path the default header drawable is shown. With one, the image is
		// fetched asynchronously and replaces the view's image only if a bitmap arrives.
		if(searchfriend.getPhotoUri()!=null){
			AsyncAvatarLoader loader = new AsyncAvatarLoader(this);
			// The photo path is relative and is appended to the configured base URL.
			String imageUrl =  PJ_StaticConfig.getBDNetUrl()+searchfriend.getPhotoUri();
			loader.loadImage(userheader, imageUrl, new IHttpImageCallBack() {
				@Override
				public void imageCallback(ImageView iv, Bitmap bitmap) {
					if (bitmap != null) {
						iv.setImageBitmap(PJ_StaticMethod.toRoundBitmap(bitmap));
					}
				}

				@Override
				public void imageCallbackWebview(LinearLayout iv,
						InputStream bitmap) {
				}

			});
		}else{
		   userheader.setImageResource(R.drawable.pj_user_header_bg);
		}
		friendNickname.setText(searchfriend.getNickName());
		friendId.setText(searchfriend.getId());
		
		uesrNickname.setText(searchfriend.getNickName());
		uesrArea.setText(searchfriend.getArea());
		uesrSign.setText(searchfriend.getRemark());
		addFriendBtn = (Button)this.findViewById(R.id.addFriendB);
		addFriendBtn.setOnClickListener(this);
	}
	@Override
	public void onClick(View v) {
	  switch (v.getId()) {
		case R.id.addFriendB:
			addFriend();
		    break;

		default:
			break;
		}
	}
	
	/**
	 * Shared by every addFriend call. finish and error are empty, so the user gets feedback only
	 * for a 200 status with a non-null body.
	 */
	HttpCallback callback = new HttpCallback(){
		@Override
		public void success(int statue, Object response) {
			if(HttpStatus.SC_OK == statue){
				
				if(response != null){
					String result = response.toString();
					if(result!=null){
						// The body is reduced to an integer code. 0 confirms the request with a
						// toast; 261, 262, 263 and 266 each open the AlertDialog activity with
						// their own message string; any other code shows nothing.
						switch (PJ_StaticMethod.getLoginStatusByJson(result)) {
						case 0:
							Toast.makeText(PersonalDetailsActivity.this, PersonalDetailsActivity.this.getString(R.string.pj_sent_t), Toast.LENGTH_SHORT).show();
							break;
							
						case 261:
							PersonalDetailsActivity.this.startActivity(new Intent(PersonalDetailsActivity.this,AlertDialog.class)
							.putExtra("msg", getResources().getString(R.string.pj_duplicate_invite_t)));
							break;
						
						case 262:
							PersonalDetailsActivity.this.startActivity(new Intent(PersonalDetailsActivity.this,AlertDialog.class)
							.putExtra("msg", getResources().getString(R.string.pj_cant_invite_t)));
							break;
							
						case 263:
							PersonalDetailsActivity.this.startActivity(new Intent(PersonalDetailsActivity.this,AlertDialog.class)
							.putExtra("msg", getResources().getString(R.string.pj_cant_invite_delf_t)));
							break;
							
						case 266:
							PersonalDetailsActivity.this.startActivity(new Intent(PersonalDetailsActivity.this,AlertDialog.class)
							.putExtra("msg", getResources().getString(R.string.pj_duplicate_friends_t)));

						default:
							break;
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
		    
		}};
	public void addFriend(){
		// Without a connection only a toast is shown and no request is made.
		boolean bConstatus = PJ_StaticMethod.getNetworkConnectionStatus(PersonalDetailsActivity.this);
		if (!bConstatus) {
			Toast.makeText(PersonalDetailsActivity.this, R.string.pj_give_net_dip_t, Toast.LENGTH_SHORT).show();
		} else {
			List<NameValuePair>params = new ArrayList<NameValuePair>();
			// Both fields are sent empty, so the request carries no remark name and no group.
			params.add(new BasicNameValuePair("remarkName", ""));//备注名		
			params.add(new BasicNameValuePair("groupId", ""));//组id
			
			String userKey = UtilSharedPreference.getStringValue(PersonalDetailsActivity.this, "key");
			String userUid = UtilSharedPreference.getStringValue(PersonalDetailsActivity.this, "uid");
			
			// The key and uid come from shared preferences. If either is empty, nothing is sent
			// and no message is shown.
			if(userKey.length() != 0 && userUid.length() != 0){
				// The URL ends with the current user's uid, a slash, then the searched user's uid,
				// e.g. base + "12/34". The key and uid are also passed to the request helper.
				PJ_HttpUtil.HttpPutToPre(PJ_StaticConfig.YOUME_URL_ADD_FRIEND+userUid+"/"+searchfriend.getUid(), userKey, userUid, params, callback);
			   // This toast appears as soon as the request is issued, before the callback's result
			   // arrives.
			   Toast.makeText(PersonalDetailsActivity.this, R.string.pj_sending_request_t, Toast.LENGTH_SHORT).show();
			}
		}
	}
}
