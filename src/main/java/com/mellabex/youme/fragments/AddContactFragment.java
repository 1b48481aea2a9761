/*
 * Lets the signed-in user find another user by id: it shows the user's own id and a QR code of it,
 * sends a typed id to the friend-search endpoint, and opens the found profile. Credentials read
 * from shared preferences in onCreateView feed searchContact, whose HTTP result arrives in
 * callback. A found user opens PersonalDetailsActivity straight from callback, while the two
 * failure kinds go through mhandler to show toasts. Scanning and back navigation hand control to
 * the hosting MainActivity and its current ContactsFragment.
 */
package com.mellabex.youme.fragments;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.zxing.WriterException;
import com.mellabex.youme.R;
import com.mellabex.youme.activity.AlertDialog;
import com.mellabex.youme.activity.CaptureActivity;
import com.mellabex.youme.activity.MainActivity;
import com.mellabex.youme.activity.PersonalDetailsActivity;
import com.mellabex.youme.beans.FriendBean;
import com.mellabex.youme.camera.EncodingHandler;
import com.mellabex.youme.config.PJ_StaticConfig;
import com.mellabex.youme.config.PJ_StaticMethod;
import com.mellabex.youme.config.UtilSharedPreference;
import com.mellabex.youme.handler.HttpCallback;
import com.mellabex.youme.network.http.PJ_HttpUtil;
import com.mellabex.youme.parsejson.ParseJsonUtil;

public class AddContactFragment extends Fragment implements View.OnClickListener {

	private MainActivity mActivity;
	private EditText editText;
	private ImageView erweimaImg;
	private Button searchContactBtn;
	private Button scanCodeBtn;
	private TextView bakcTV;
	private Button inviteFriendBtn;
	private TextView myIdTV;
	private String userKey;
	private String userUid;
	private String userId;
	private LinearLayout bakcLin;// 返回
	/**
	 * Message codes sent from callback to mhandler; only the what value is used, with no payload.
	 */
	private static final int USER_NOT_EXIST = 0x300;
	private static final int PUT_SEARCH_FAIL = 0x301;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mActivity = (MainActivity) getActivity();
		View v = inflater.inflate(R.layout.activity_add_contact, container,
				false);

		editText = (EditText) v.findViewById(R.id.edit_note);
		erweimaImg = (ImageView) v.findViewById(R.id.erweimaI);
		searchContactBtn = (Button) v.findViewById(R.id.searchContactB);
		scanCodeBtn = (Button) v.findViewById(R.id.scanCodeB);
		inviteFriendBtn = (Button) v.findViewById(R.id.inviteFriendB);
		bakcTV = (TextView) v.findViewById(R.id.bakc_tv);
		myIdTV = (TextView) v.findViewById(R.id.myIdT);
		bakcLin = (LinearLayout) v.findViewById(R.id.back);

		// Read each time the view is created. searchContact uses key and uid as request
		// credentials and refuses to send when either is empty, while id is shown as text and
		// encoded into the QR code.
		userKey = UtilSharedPreference.getStringValue(mActivity,
				"key");
		userUid = UtilSharedPreference.getStringValue(mActivity,
				"uid");
		userId = UtilSharedPreference.getStringValue(mActivity,
				"id");

		searchContactBtn.setOnClickListener(this);
		scanCodeBtn.setOnClickListener(this);
		searchContactBtn.setOnClickListener(this);
		bakcLin.setOnClickListener(this);

		bakcTV.setText(R.string.pj_main_down_friend_t);
		myIdTV.setText(userId);
		try {
			// Encodes the user's own id into a QR code with size argument 800 so another device
			// can scan it; on a WriterException the image is not set but the rest of the view
			// still loads.
			Bitmap qrCodeBitmap = EncodingHandler.createQRCode(mActivity, userId, 800);
			erweimaImg.setImageBitmap(qrCodeBitmap);
		} catch (WriterException e) {
			e.printStackTrace();
		}
		return v;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		
		super.onActivityCreated(savedInstanceState);
		
	}

	@Override
	public void onClick(View v) {
		
		switch (v.getId()) {
		case R.id.searchContactB:
			searchContact(editText.getText().toString());
			break;
		case R.id.scanCodeB:
			// Started on the activity, not the fragment, so the scan result with request code 0x11
			// is delivered to MainActivity's onActivityResult.
			Intent openCameraIntent = new Intent(mActivity, CaptureActivity.class);
			mActivity.startActivityForResult(openCameraIntent, 0x11);
			break;
		case R.id.back:
			// The keyboard is hidden first so it does not stay over the contacts view.
			// MainActivity's current fragment is then taken to be a ContactsFragment, which
			// switches back to display 0.
			hideSoftKeyboard();
			ContactsFragment contactsFragment = (ContactsFragment) mActivity
							.getCurrentFragment();
			if (contactsFragment != null) {
				contactsFragment.changeDisplay(0, null);
			}
			break;

		default:
			break;
		}
	}

	/**
	 * Checks run in order: empty id, then network, then stored credentials. The GET is sent only
	 * when all pass, with friendid URL-encoded and appended to the search URL.
	 */
	public void searchContact(String friendid) {
		if (friendid.length() == 0) {
			// An empty id opens AlertDialog as an activity, with the prompt text in its msg extra,
			// instead of showing a toast.
			startActivity(new Intent(mActivity, AlertDialog.class)
			.putExtra("msg",getResources().getString(R.string.pj_a_friend_id_t)));
		} else {
			boolean bConstatus = PJ_StaticMethod
					.getNetworkConnectionStatus(mActivity);
			if (!bConstatus) {
				Toast.makeText(mActivity, R.string.pj_give_net_dip_t, Toast.LENGTH_SHORT)
						.show();
			} else {
				if (userKey.length() == 0 || userUid.length() == 0) {
					Toast.makeText(mActivity, R.string.pj_error_response_t, Toast.LENGTH_SHORT)
							.show();
				} else {
					String url = PJ_StaticConfig.YOUME_URL_SEARCH_FRIEND
							+ Uri.encode(friendid);
					PJ_HttpUtil.HttpGetToPre(url, userKey, userUid, callback);
				}
			}

		}
	}
	/**
	 * Runs on the looper of the thread that built the fragment, so failure toasts requested from
	 * callback are shown there; they use PJ_StaticMethod.mContext rather than mActivity.
	 */
	Handler mhandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case USER_NOT_EXIST:
				Toast.makeText(PJ_StaticMethod.mContext,
						getString(R.string.pj_user_name_does_not_exist_t), Toast.LENGTH_SHORT).show();
				break;
			case PUT_SEARCH_FAIL:
				Toast.makeText(PJ_StaticMethod.mContext,
						getString(R.string.pj_response_errer_t), Toast.LENGTH_SHORT).show();
				break;
			}

		}
	};

	HttpCallback callback = new HttpCallback() {

		@Override
		public void success(int statue, Object response) {
			
			// Only an HTTP 200 with a body is acted on; any other status, a null response, and the
			// finish and error hooks leave the screen unchanged.
			if (200 == statue
					&& response != null) {
				String result = response.toString();
				int statues = PJ_StaticMethod.getLoginStatusByJson(result);
				Message message = new Message();
				// Status parsed from the JSON: 0 means found, 101 means no such user, and any
				// other value is a generic failure. For example, 101 sets what to USER_NOT_EXIST,
				// and mhandler shows the does-not-exist toast.
				switch (statues) {
				case 0:
					FriendBean searchfriend = new ParseJsonUtil()
							.ParseSearchFriend(result, mActivity);

					// 跳转至新页面
					Intent intent = new Intent();
					intent.setClass(mActivity, PersonalDetailsActivity.class);
					Bundle mBundle = new Bundle();
					// The parsed FriendBean is passed as a Serializable extra under the key
					// searchfriend.
					mBundle.putSerializable("searchfriend", searchfriend);
					intent.putExtras(mBundle);
					startActivity(intent);
					break;
				case 101:
					message.what = USER_NOT_EXIST;
					mhandler.sendMessage(message);
					break;
				default:
					message.what = PUT_SEARCH_FAIL;
					mhandler.sendMessage(message);
					break;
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
	protected void hideSoftKeyboard() {
		// peekDecorView returns null before the window's decor exists; then there is no window
		// token and nothing is hidden.
		View view = mActivity.getWindow().peekDecorView();
		if (view != null) {
			InputMethodManager inputmanger = (InputMethodManager) mActivity
					.getSystemService(Activity.INPUT_METHOD_SERVICE);
			inputmanger.hideSoftInputFromWindow(view.getWindowToken(), 0);
		}
	}
}
