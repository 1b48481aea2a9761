/*
 * Lets the signed-in user view and edit a profile: nickname, sex, province and city, signature and
 * avatar. On creation, a Handler message fills the views from the shared login bean. Wheel popups
 * then write the chosen sex and area straight into the text views. Avatar picks are saved to one
 * external-storage file. Save runs on a worker thread that validates the form and uploads the
 * fields with that file. It reports back through mhandler, which on success copies the edited
 * values into the shared bean.
 */
package com.mellabex.youme.fragments;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.Gravity;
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

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.mellabex.youme.PJ_Application;
import com.mellabex.youme.R;
import com.mellabex.youme.activity.MainActivity;
import com.mellabex.youme.beans.LoginBackBean;
import com.mellabex.youme.beans.LoginUserInfoBean;
import com.mellabex.youme.config.PJ_StaticConfig;
import com.mellabex.youme.config.PJ_StaticMethod;
import com.mellabex.youme.network.http.PJ_HttpUtil;
import com.mellabex.youme.utils.AsyncAvatarLoader;
import com.mellabex.youme.utils.IHttpImageCallBack;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kankan.wheel.widget.City;
import kankan.wheel.widget.OnWheelChangedListener;
import kankan.wheel.widget.SelectPicPopupWindow;
import kankan.wheel.widget.SelectPicPopupWindowcity;
import kankan.wheel.widget.SelectPicPopupWindowsex;
import kankan.wheel.widget.WheelView;
import kankan.wheel.widget.cityInfoParser;

import org.xmlpull.v1.XmlPullParserException;

/**
 * 个人资料修改
 */
@SuppressLint("HandlerLeak")
public class PersonalDataFragment extends Fragment implements
		android.view.View.OnClickListener {
	private View personalDataView;// 个人信息界面
	private Button saveChangeBtn;// 保存修改
	private LinearLayout bakcLin;// 返回
	private TextView uesrId;// 用户id
	private EditText uesrNickname;// 用户昵称
	private TextView uesrSex;// 用户性别
	private TextView uesrArea;// 用户城市
	private EditText uesrSign;// 用户个性签名
	private ImageView userheader;// 用户头像
	/**
	 * The avatar file is written by onActivityResult and, when absent, by OK with the default
	 * drawable. OK always uploads this file.
	 */
	private String filePath = Environment.getExternalStorageDirectory()
			.getPath() + "/youme_pic";
	private String fileName = "/youmeuser_header.jpg";
	private MainActivity mActivity;
	private String sex;
	/**
	 * Request codes that tell onActivityResult whether the result came from the camera or the
	 * image picker.
	 */
	private static final int CAPTURE_CODE = 0x0205;
	private static final int IMAGE_CODE = 0x0206;
	private LoginBackBean loginBackBean;
	/**
	 * The province wheel's index lives in size and the city wheel's index in citysize. They are
	 * stored on the login bean as city and citynext after a successful save.
	 */
	private List<City> cities = null;
	private int size = 0;
	private int citysize = 0;
	/**
	 * Set on the worker thread in OK and read on the main thread by mhandler when the save
	 * succeeds.
	 */
	String remark = null;
	/**
	 * 以下为修改信息功能
	 */
	private static final int GET_REGISTER_SMS_SUCCESS = 0x0201;// 修改成功
	/**
	 * Codes that OK sends to mhandler; each picks the toast shown and, for success, the local
	 * update.
	 */
	public static final int GET_REGISTER_SMS_FAIL = 0x0102;// 修改失败
	public static final int GET_REGISTER_SMS_SUCCESS_null = 0x0103;// 昵称为空
	public static final int GET_REGISTER_SMS_SUCCESS_qiannull = 0x0104;// 个性签名为空
	Handler handle;
	LinearLayout main;// 总布局
	SelectPicPopupWindow menuWindow;
	SelectPicPopupWindowsex menuWindowsex;
	SelectPicPopupWindowcity menuWindowcity;
	private List<String> countriesS;
	private List<List<String>> citiesS;
	private String city;
	/**
	 * 选择性别
	 */
	private OnWheelChangedListener changed = new OnWheelChangedListener() {
		@Override
		public void onChanged(WheelView wheel, int oldValue, int newValue) {
			// Wheel positions 0, 1 and 2 map to the same labels that OK turns back into the codes
			// "0", "1" and "2".
			switch (newValue) {
			case 0:
				uesrSex.setText("女");
				break;
			case 1:
				uesrSex.setText("男");
				break;
			case 2:
				uesrSex.setText("保密");
				break;
			default:
				break;
			}
		}
	};
	/**
	 * 选择城市
	 */
	private OnWheelChangedListener changedci = new OnWheelChangedListener() {
		@Override
		public void onChanged(WheelView wheel, int oldValue, int newValue) {
			// A new province shows that province's first city. For example, newValue 2 shows
			// countriesS.get(2) + "," + citiesS.get(2).get(0).
			size = newValue;
			city = countriesS.get(newValue);
			uesrArea.setText(city + "," + citiesS.get(size).get(0));
		};
	};
	/**
	 * 选择市县
	 */
	private OnWheelChangedListener changedcity = new OnWheelChangedListener() {
		@Override
		public void onChanged(WheelView wheel, int oldValue, int newValue) {
			// Switching province can leave the city wheel on an index past the end of the new
			// province's list. Such an index falls back to the first city.
			if (newValue >= citiesS.get(size).size()) {
				newValue = 0;
			}
			citysize = newValue;
			// city is set only by the province listener; if the user turns only the city wheel,
			// the province shown is the one the wheel started on.
			if (city == null) {
				city = countriesS.get(size);
			}
			uesrArea.setText(city + "," + citiesS.get(size).get(newValue));
		};
	};
	/**
	 * 选择头像方式
	 */
	private View.OnClickListener itemsOnClick = new View.OnClickListener() {

		public void onClick(View v) {
			// The chooser closes before the camera or gallery activity starts, so it is not left
			// over the screen on return.
			menuWindow.dismiss();
			switch (v.getId()) {
			case R.id.btn_take_photo:
				toCamearimage();
				break;
			case R.id.btn_pick_photo:
				toLocalimage();
				break;
			default:
				break;
			}

		}

	};
	@SuppressLint("HandlerLeak")
	Handler mhandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			// 修改失败
			case GET_REGISTER_SMS_FAIL:
				Toast.makeText(getActivity(), getString(R.string.pj_register_personal_false),
						Toast.LENGTH_SHORT).show();
				break;
			// 昵称为空
			case GET_REGISTER_SMS_SUCCESS_null:
				Toast.makeText(getActivity(), getString(R.string.GET_REGISTER_SMS_SUCCESS_null),
						Toast.LENGTH_SHORT).show();
				break;
			case GET_REGISTER_SMS_SUCCESS_qiannull:
				Toast.makeText(getActivity(), getString(R.string.GET_REGISTER_SMS_SUCCESS_qiannull),
						Toast.LENGTH_SHORT).show();
				break;
			case GET_REGISTER_SMS_SUCCESS:
				Toast.makeText(getActivity(), getString(R.string.pj_register_personal),
						Toast.LENGTH_SHORT).show();
				/**
				 * 更新本地保存的用户信息
				 */
				loginBackBean = PJ_Application.getInstance().loginBackBean;
				loginBackBean.setNickName(uesrNickname.getText().toString());
				loginBackBean.setSex(sex);
				loginBackBean.setArea(uesrArea.getText().toString());
				loginBackBean.setRemark(remark);
				loginBackBean.setCity(size);
				loginBackBean.setCitynext(citysize);
				break;
			default:
				break;
			}
		};
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mActivity = (MainActivity) getActivity();
		personalDataView = inflater.inflate(R.layout.activity_personal_data,
				container, false);
		loginBackBean = PJ_Application.getInstance().loginBackBean;
		// Message 1 is sent from initView, so this handler must exist before initView runs. The
		// views are filled on a later loop pass, after onCreateView has returned.
		handle = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				// 显示用户信息
				case 1:
					if (loginBackBean != null) {
						// With no stored photo path, the default header image is shown instead of
						// a network load.
						if (loginBackBean.getPhotoUri() != null) {
							AsyncAvatarLoader asyncAvatarLoader = new AsyncAvatarLoader(
									mActivity);

							asyncAvatarLoader.loadImage(
									userheader,
									PJ_StaticConfig.getBDNetUrl()
											+ loginBackBean.getPhotoUri(),
									new IHttpImageCallBack() {

										@Override
										public void imageCallback(ImageView iv,
												Bitmap bitmap) {
											if (bitmap != null) {
												// The loaded avatar is shown clipped to a round
												// bitmap, the same way picked images are shown.
												iv.setImageBitmap(PJ_StaticMethod
														.toRoundBitmap(bitmap));
												System.out.println("成功");
											}
										}

										@Override
										public void imageCallbackWebview(
												LinearLayout iv,
												InputStream bitmap) {
											System.out.println("失败");
										}
									});

						} else {

							userheader
									.setImageResource(R.drawable.pj_user_header_bg);
						}
						// A sex code other than "0", "1" or "2" leaves the text view as the layout
						// set it.
						if ("0".equals(loginBackBean.getSex())) {
							uesrSex.setText("女");
						} else if ("1".equals(loginBackBean.getSex())) {
							uesrSex.setText("男");
						} else if ("2".equals(loginBackBean.getSex())) {
							uesrSex.setText("保密");
						}
						uesrArea.setText(loginBackBean.getArea());
						uesrSign.setText(loginBackBean.getRemark());
						uesrId.setText(loginBackBean.getId());
						uesrNickname.setText(loginBackBean.getNickName());
						// Restores the wheel indices so an unchanged save writes the same province
						// and city back.
						size = loginBackBean.getCity();
						citysize = loginBackBean.getCitynext();
					}
					break;

				}
			}
		};
		initView();
		return personalDataView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	// 初始化界面
	private void initView() {
		userheader = (ImageView) personalDataView
				.findViewById(R.id.personalheaderI);
		main = (LinearLayout) personalDataView.findViewById(R.id.main);
		// 用户id
		uesrId = (TextView) personalDataView.findViewById(R.id.personalIdT);
		// 用户昵称
		uesrNickname = (EditText) personalDataView
				.findViewById(R.id.personalNicknameE);
		// 用户性别
		uesrSex = (TextView) personalDataView.findViewById(R.id.personalSexT);
		// 城市
		uesrArea = (TextView) personalDataView.findViewById(R.id.personalAreaT);
		// 个性签名
		uesrSign = (EditText) personalDataView.findViewById(R.id.personalSignE);
		// 保存修改
		saveChangeBtn = (Button) personalDataView
				.findViewById(R.id.saveChangeB);
		bakcLin = (LinearLayout) personalDataView.findViewById(R.id.back);
		// 保存修改
		saveChangeBtn.setOnClickListener(this);
		bakcLin.setOnClickListener(this);
		// 选择性别
		uesrSex.setOnClickListener(this);
		// 选择城市
		uesrArea.setOnClickListener(this);
		// 头像
		userheader.setOnClickListener(this);
		// Posted rather than run directly, so the view filling happens after all the findViewById
		// lookups above.
		Message message = new Message();
		message.what = 1;
		handle.sendMessage(message);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.personalheaderI:
			hideSoftKeyboard();
			// Every popup is anchored to the activity's R.id.main view at the bottom centre.
			menuWindow = new SelectPicPopupWindow(getActivity(), itemsOnClick);
			menuWindow.showAtLocation((View) getActivity().findViewById(R.id.main),
					Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
			break;
		case R.id.personalSexT:
			hideSoftKeyboard();
			menuWindowsex = new SelectPicPopupWindowsex(getActivity(), changed,
					Integer.parseInt(loginBackBean.getSex()));
			menuWindowsex.showAtLocation((View) getActivity().findViewById(R.id.main),
					Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
			break;
		case R.id.personalAreaT:
			hideSoftKeyboard();
			// The lists must be rebuilt before the popup opens, because both area listeners index
			// countriesS and citiesS. The wheels start at the positions last saved on the bean,
			// not at the current size and citysize.
			xml();
			menuWindowcity = new SelectPicPopupWindowcity(getActivity(),
					changedci, changedcity, loginBackBean.getCity(),
					loginBackBean.getCitynext());
			menuWindowcity.showAtLocation((View) getActivity()
					.findViewById(R.id.main), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
			break;
		case R.id.saveChangeB:
			OK();
			break;
		case R.id.back:
			hideSoftKeyboard();
			// Back does not pop the fragment. It asks the current fragment, cast to
			// SettingContactsFragment, to switch to display 0.
			SettingContactsFragment settingContactsFragment = (SettingContactsFragment) mActivity
					.getCurrentFragment();
			if (settingContactsFragment != null) {
				settingContactsFragment.changeDisplay(0);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * 隐藏虚拟软键盘
	 */
	protected void hideSoftKeyboard() {
		View view = getActivity().getWindow().peekDecorView();
		if (view != null) {
			InputMethodManager inputmanger = (InputMethodManager) getActivity()
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			inputmanger.hideSoftInputFromWindow(view.getWindowToken(), 0);
		}
	}

	/**
	 * Parses the area asset into two parallel lists. countriesS[i] is a province name and
	 * citiesS[i] holds that province's cities, so the listeners can use one index into both. Each
	 * call replaces both lists.
	 */
	public void xml() {
		citiesS = new ArrayList<List<String>>();
		countriesS = new ArrayList<String>();
		InputStream is = null;

		try {
			is = getActivity().getAssets().open("area.xml");
		} catch (IOException e1) {
			e1.printStackTrace();
		}
		cityInfoParser cityInfoParser = new cityInfoParser();
		try {
			cities = cityInfoParser.parse(is);
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		// Each City's inner list is copied element by element into a fresh list per province.
		for (City c : cities) {
			countriesS.add(c.getCityName());
			List<String> cc = new ArrayList<String>();
			for (String s : c.getCitys()) {
				cc.add(s);
			}
			citiesS.add(cc);
		}
	}

	// 打开摄像机拍照
	public void toCamearimage() {
		Intent takephoto = new Intent(
				android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
		// No output Uri is given, so the camera returns only the small bitmap in the "data" extra,
		// which onActivityResult reads.
		startActivityForResult(takephoto, CAPTURE_CODE);
	}

	// 打开本地更换头像
	public void toLocalimage() {
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
		intent.addCategory(Intent.CATEGORY_OPENABLE);
		intent.setType("image/*");
		// The extras ask for a 1:1, 150×150 result. return-data makes the picker hand back a
		// bitmap under "data" in the extras; a picker that ignores it returns a Uri.
		intent.putExtra("crop", "false");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", 150);
		intent.putExtra("outputY", 150);
		intent.putExtra("return-data", true);
		startActivityForResult(intent, IMAGE_CODE);
	}

	/**
	 * 请求服务器修改个人信息
	 */
	public void OK() {

		// Runs the network check, validation and upload off the main thread. Every outcome goes
		// back through mhandler, either as a message or as a posted Runnable.
		new Thread(new Runnable() {
			@Override
			public void run() {
				boolean bConstatus = PJ_StaticMethod
						.getNetworkConnectionStatus(getActivity());
				if (!bConstatus) {
					// Toast 只能在主线程显示
					mhandler.post(new Runnable() {
						@Override
						public void run() {
							Toast.makeText(getActivity(),
									R.string.pj_give_net_dip_t, Toast.LENGTH_SHORT)
									.show();
						}
					});
				} else {
					// One Message object is filled with whichever result code applies and sent
					// once.
					Message message = new Message();
					// 昵称不能为空
					if (uesrNickname.getText().toString().trim().equals("")) {
						message.what = GET_REGISTER_SMS_SUCCESS_null;
						mhandler.sendMessage(message);
					} else {
						// A blank signature is sent as "无". That value is also what gets stored
						// locally on success.
						if (uesrSign.getText().toString().trim().equals("")) {
							remark = "无";
						} else {
							remark = uesrSign.getText().toString();
						}
						Map<String, String> mapp = new HashMap<String, String>();
						mapp.put("nickName", uesrNickname.getText().toString());
						mapp.put("remark", remark);
						mapp.put("area", uesrArea.getText().toString());
						// Maps the sex label back to its code. If no label matches, sex keeps
						// whatever value it held before.
						if ("女".equals(uesrSex.getText().toString())) {
							sex = "0";
						} else if ("男".equals(uesrSex.getText().toString())) {
							sex = "1";
						} else if ("保密".equals(uesrSex.getText().toString())) {
							sex = "2";
						}
						mapp.put("sex", sex);
						// When no avatar has been picked yet, the default drawable is saved to the
						// file first, so the upload always has an image to send.
						if (PJ_StaticMethod.fileIsExists(filePath + fileName)) {
						} else {
							Bitmap bitmap = BitmapFactory.decodeResource(
									getResources(),
									R.drawable.pj_user_header_bg);
							PJ_StaticMethod.saveBitmapToLocal(bitmap,
									filePath, fileName);
						}
						File file = new File(filePath + fileName);
						String reply=PJ_HttpUtil.uploadSubmit(PJ_StaticConfig.YOUME_URL_MODIFIED_DATA
								+ loginBackBean.getUid(), loginBackBean, mapp,
								file);
						// The new photo path is copied onto the bean whenever the reply holds
						// data, even if the status check below then reports failure.
						LoginUserInfoBean loginUserInfoBean=new Gson().fromJson(reply, new TypeToken<LoginUserInfoBean>() {}.getType());
						if (loginUserInfoBean != null && loginUserInfoBean.getData() != null) {
							loginBackBean.setPhotoUri(loginUserInfoBean.getData().getPhotoUri());
						}
						System.out.println("返回"+reply);
						// A status of 0 from the reply is the only case treated as success.
						if (PJ_StaticMethod
								.getLoginStatusByJson(reply) == 0) {
							message.what = GET_REGISTER_SMS_SUCCESS;
							mhandler.sendMessage(message);
						} else {
							message.what = GET_REGISTER_SMS_FAIL;
							mhandler.sendMessage(message);
						}
					}
				}
			}
		}).start();
	}

	/**
	 * 获取返回信息
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		try {
			Bitmap roundBitmap = null;
			// For picker results, a returned Uri is decoded through the content resolver.
			// Otherwise the bitmap in the "data" extra is used.
			if (requestCode == IMAGE_CODE) {
				Bitmap bitmap = data.getData() != null ? BitmapFactory.decodeStream(getActivity()
						.getContentResolver().openInputStream(data.getData())) : (Bitmap) data.getExtras().get("data");
				if (bitmap != null) {
					roundBitmap = PJ_StaticMethod.toRoundBitmap(bitmap);
					userheader.setImageBitmap(roundBitmap);
					// The file keeps the unrounded bitmap, which is what OK later uploads. Only
					// the on-screen copy is rounded.
					PJ_StaticMethod.saveBitmapToLocal(bitmap, filePath,
							fileName);
				}
			} else if (requestCode == CAPTURE_CODE) {
				// With no result data, a toast is shown and the method returns early, so the super
				// call below is skipped.
				if (data == null) {
					Toast.makeText(getActivity(),
							R.string.pj_setimage_faildip_t, Toast.LENGTH_LONG)
							.show();
					return;
				} else {
					Bundle bundle = data.getExtras();
					if (bundle != null) {
						Bitmap bitmap = (Bitmap) bundle.get("data");
						roundBitmap = PJ_StaticMethod.toRoundBitmap(bitmap);
						userheader.setImageBitmap(roundBitmap);
						PJ_StaticMethod.saveBitmapToLocal(bitmap, filePath,
								fileName);
					}
				}
			}

		} catch (Exception e) {
		}
		// Any exception above, such as a failed decode or missing extras, is caught and ignored.
		// The avatar view and file then stay as they were.
		super.onActivityResult(requestCode, resultCode, data);
	}
}
