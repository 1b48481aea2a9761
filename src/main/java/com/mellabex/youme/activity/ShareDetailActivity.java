/*
 * Shows one share post in full with its comment list, and lets the user praise it, comment on it
 * and reply to comments. onCreate takes the share from the launching intent, builds the post as a
 * ListView header in initView, and starts the comment request. Every network callback posts a
 * Message to handler, and handler makes all the UI changes on the main thread. Praise and comment
 * results change the counts in mShareBean, and back() returns that bean to the caller. snsID names
 * the share that sendComment posts to, and sdf plus date are shared by the header and the comment
 * rows.
 */
package com.mellabex.youme.activity;

import com.mellabex.youme.config.PJ_StaticConfig;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.easemob.util.DateUtils;
import com.mellabex.youme.PJ_Application;
import com.mellabex.youme.R;
import com.mellabex.youme.beans.LoginBackBean;
import com.mellabex.youme.beans.ShareBean;
import com.mellabex.youme.beans.ShareInfo;
import com.mellabex.youme.config.PJ_StaticMethod;
import com.mellabex.youme.handler.HttpCallback;
import com.mellabex.youme.network.http.PJ_ShareHttp;
import com.mellabex.youme.parsejson.ParseJsonUtil;
import com.mellabex.youme.utils.AsyncAvatarLoader;
import com.mellabex.youme.utils.IHttpImageCallBack;
import com.mellabex.youme.utils.MyToast;

import java.io.InputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/*****
 * 分享详情
 *******/
public class ShareDetailActivity extends BaseActivity implements
		View.OnClickListener {
	/**
	 * Set to this activity in onCreate and used by the inner classes for inflating, resources and
	 * starting activities.
	 */
	private Context context;

	/**
	 * Logged-in user taken from the application; it is passed to every share request and fills in
	 * the author of a freshly posted comment.
	 */
	private LoginBackBean loginBackBean = null;

	/**
	 * The share on display; its praise and comment counts change on this screen, and back() hands
	 * it to the caller.
	 */
	private ShareBean mShareBean;

	/**
	 * Loading bar that stays visible until handler case 4 hides it.
	 */
	private View mbar;
	private ListView list;

	private ShareInfoAdapter adapter;
	/**
	 * Starts empty, is replaced by the loaded list in handler case 4, and receives each newly
	 * posted comment at index 0.
	 */
	private ArrayList<ShareInfo> listData;
	private String ID;
	private View mView;
	/**
	 * Share id that sendComment posts to; it is set from mShareBean in onCreate and again when the
	 * comments counter is tapped.
	 */
	private String snsID;
	private String criticsId;
	private EditText met_content;
	private Button mbtn_share_send;
	private LinearLayout mlayout_send;
	private TextView bakcText;
	/**
	 * Parses create times in the yyyy-MM-dd HH:mm:ss pattern, for the header and for every comment
	 * row.
	 */
	private SimpleDateFormat sdf = null;
	/**
	 * Scratch value shared by the header and getView; each display shows whatever value was last
	 * stored here.
	 */
	private Date date = null;
	private LinearLayout back1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.context = this;
		setContentView(R.layout.activity_share_detail);
		// The caller must put a ShareBean under "obj", because its id is read right away.
		mShareBean = (ShareBean) getIntent().getSerializableExtra("obj");
		loginBackBean = PJ_Application.getInstance().loginBackBean;
		bakcText = (TextView) findViewById(R.id.backT);
		bakcText.setText(getResources().getString(R.string.pj_function_share_t));

		snsID = mShareBean.getId();

		if (sdf == null) {
			sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		}
		listData = new ArrayList<ShareInfo>();
		// initView reads mShareBean and wires click handlers that use listData, so both must be
		// set before this call.
		initView();

		// 发送获取评论请求
		PJ_ShareHttp.getShareHttpCommentGet(loginBackBean, httpCallback,
				ShareInfo.class, context, mShareBean.getId());

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key goes through back(), as the back1 bar does, so the caller receives the
		// updated share.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			back();
		}

		return false;

	}

	public void back() {
		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		bundle.putSerializable("UShare", mShareBean);
		intent.putExtras(bundle);
		// Result code 200 with the share under "UShare" lets the caller pick up the praise and
		// comment counts changed here.
		setResult(200, intent);
		finish();
	}

	private void initView() {

		// The post is built from share_item and becomes list position 0. It is added before
		// setAdapter, which older ListView versions require.
		mView = LayoutInflater.from(context).inflate(R.layout.share_item, null);
		list = (ListView) findViewById(R.id.list);
		list.addHeaderView(mView);

		mlayout_send = (LinearLayout) findViewById(R.id.layout_send);
		met_content = (EditText) findViewById(R.id.et_share_send_content);
		mbtn_share_send = (Button) findViewById(R.id.btn_share_send);
		mbtn_share_send.setOnClickListener(this);

		back1 = (LinearLayout) findViewById(R.id.back1);
		back1.setOnClickListener(this);

		mbar = findViewById(R.id.bar);

		mlayout_lins = (LinearLayout) mView.findViewById(R.id.layout_lins);
		mlayout_lins.setVisibility(View.VISIBLE);
		mshare_avatar = (ImageView) mView.findViewById(R.id.share_person);
		mshare_praise = (ImageView) mView.findViewById(R.id.share_praise);
		mshare_name = (TextView) mView.findViewById(R.id.share_name);
		mshare_date = (TextView) mView.findViewById(R.id.share_time);
		mshare_content = (TextView) mView.findViewById(R.id.share_content);
		mlayout_location = (LinearLayout) mView
				.findViewById(R.id.layout_location);
		mlayout_comments = (LinearLayout) mView
				.findViewById(R.id.layout_comments);
		mlayout_icon = (LinearLayout) mView.findViewById(R.id.layout_icon);
		mlayout_praise = (LinearLayout) mView.findViewById(R.id.layout_praise);

		mshare_location_text = (TextView) mView
				.findViewById(R.id.share_location_text);
		mshare_comments_text = (TextView) mView
				.findViewById(R.id.share_comments_text);
		mshare_icon_text = (TextView) mView.findViewById(R.id.share_icon_text);
		mshare_praise_text = (TextView) mView
				.findViewById(R.id.share_praise_text);

		// Without a photo path the default header drawable is shown. With a path, the avatar loads
		// from the base URL plus that path and is drawn as a round bitmap when it arrives.
		if (mShareBean.getPhotoUri() != null) {
			new AsyncAvatarLoader(context).loadImage(mshare_avatar,
					PJ_StaticConfig.getBDNetUrl() + mShareBean.getPhotoUri(),
					new IHttpImageCallBack() {
						@Override
						public void imageCallback(ImageView iv, Bitmap bitmap) {

							// A null bitmap from a failed load leaves the avatar as it was.
							if (bitmap != null) {
								iv.setImageBitmap(PJ_StaticMethod
										.toRoundBitmap(bitmap));
							}

						}

						@Override
						public void imageCallbackWebview(
								LinearLayout leftLinearLayout,
								InputStream inputStream) {

						}
					});
		} else {
			mshare_avatar.setImageResource(R.drawable.pj_user_header_bg);
		}

		mshare_name.setText("@ " + mShareBean.getNickName());
		mshare_content.setText(new StringBuilder().append(
				mShareBean.getContent()).toString());

		// A missing or unparsable create time shows the current time, as the comment rows do.
		date = new Date();
		try {
			if (mShareBean.getCreateTime() != null) {
				date = sdf.parse(mShareBean.getCreateTime());
			}
		} catch (ParseException e) {
			e.printStackTrace();
		}
		mshare_date.setText(DateUtils.getTimestampString(date));

		// 位置信息
		if (mShareBean.getLocation() != null
				&& !mShareBean.getLocation().equals("")
				&& !mShareBean
						.getLocation()
						.equals(context
								.getResources()
								.getString(
										R.string.pj_set_uesrremark_default_t))) {
			// Shown only for a non-empty location that differs from the default-text resource.
			// INVISIBLE in the other case still reserves its space in the layout.
			mlayout_location.setVisibility(View.VISIBLE);
			mshare_location_text.setText(mShareBean.getLocation());

		} else {
			mlayout_location.setVisibility(View.INVISIBLE);
		}
		mlayout_location.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, BaiduMapActivity.class);
				// positionX is sent as latitude and positionY as longitude, each parsed from its
				// text form to a double.
				intent.putExtra("latitude",
						Double.parseDouble(mShareBean.getPositionX()));
				intent.putExtra("longitude",
						Double.parseDouble(mShareBean.getPositionY()));
				context.startActivity(intent);
			}
		});

		// 评论
		mshare_comments_text.setText(new StringBuilder().append(
				mShareBean.getCommentNum()).toString());
		mlayout_comments.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Clearing the text drops any reply prefix left by a row tap, and resetting snsID
				// makes the next send a comment on this share.
				met_content.setText("");
				met_content.requestFocus();
				snsID = mShareBean.getId();
				openwindow();
			}
		});

		// 照片
		if (mShareBean.getPhotosCnt() == 0) {
			mlayout_icon.setVisibility(View.INVISIBLE);
		} else {
			mlayout_icon.setVisibility(View.VISIBLE);
			mshare_icon_text.setText(new StringBuilder().append(
					mShareBean.getPhotosCnt()).toString());
		}
		mlayout_icon.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, SharePicActivity.class);
				// The photo paths go as one string, which SharePicActivity splits on commas into
				// pages.
				intent.putExtra("Photos", mShareBean.getPhotosUri());
				context.startActivity(intent);
			}
		});

		// 点赞
		if (mShareBean.getPriaseNum() == 0) {
			// The icon only reflects whether the count is zero; any non-zero count shows the
			// selected icon.
			mshare_praise.setBackgroundResource(R.drawable.top_share_praise_no);
		} else {
			mshare_praise
					.setBackgroundResource(R.drawable.top_share_praise_selected);
		}
		mshare_praise_text.setText(new StringBuilder().append(
				mShareBean.getPriaseNum()).toString());
		mlayout_praise.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// A zero count means the share is not yet praised, so a tap posts a praise;
				// otherwise the tap deletes it. Example: count 0, post, handler case 1, count 1;
				// the next tap deletes, case 2, count 0.
				if (mShareBean.getPriaseNum() == 0) {
					PJ_ShareHttp.setShareHttpPostPriase(loginBackBean,
							new HttpCallback() {
								@Override
								public void success(int statue, Object response) {
									// Only status code "0" in the JSON counts as success; any
									// other code sends no message, so the view stays unchanged.
									if (ParseJsonUtil.ParseStatueCode(
											response.toString()).equals("0")) {
										Message msg = new Message();
										msg.what = 1;
										handler.sendMessage(msg);
									}
								}

								@Override
								public void finish(int statue, Object response) {
									// what 0 only redraws the icon from the count, which is
									// unchanged at this point.
									Message msg = new Message();
									msg.obj = context
											.getResources()
											.getString(
													R.string.pj_response_errer_t);
									msg.what = 0;
									handler.sendMessage(msg);
								}

								@Override
								public void error(int statue,
										String errorResponse) {
									Message msg = new Message();
									msg.obj = context.getResources().getString(
											R.string.net_errer);
									msg.what = 0;
									handler.sendMessage(msg);
								}
							}, context, mShareBean.getId());
				} else {

					PJ_ShareHttp
							.setShareHttpDeletePriase(loginBackBean,
									new HttpCallback() {
										@Override
										public void success(int statue,
												Object response) {
											// On code "0", handler case 2 lowers the count by one.
											if (ParseJsonUtil.ParseStatueCode(
													response.toString()).equals(
													"0")) {
												Message msg = new Message();
												msg.what = 2;
												handler.sendMessage(msg);
											}
										}

										@Override
										public void finish(int statue,
												Object response) {
											Message msg = new Message();
											msg.obj = context.getResources()
													.getString(
															R.string.pj_response_errer_t);
											msg.what = 0;
											handler.sendMessage(msg);
										}

										@Override
										public void error(int statue,
												String errorResponse) {
											Message msg = new Message();
											msg.obj = context
													.getResources()
													.getString(
															R.string.net_errer);
											msg.what = 0;
											handler.sendMessage(msg);
										}
									}, context, mShareBean.getId());
				}
			}
		});

		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// position 0 is the header view
				if (position - 1 > -1) {
					// Row position p maps to comment p - 1, so the first comment, at position 1,
					// is listData index 0. snsID is not changed, so the reply is posted to the
					// current share with the prefix in its text.
					String mname = listData.get(position - 1).getNickName();
					met_content.setText("回复 @ " + mname + "：");
					// The cursor goes to the end so the user's typing follows the prefix.
					met_content.setSelection(met_content.getText().toString()
							.length());
					openwindow();
				}
			}
		});
	}

	/********************** Handler ********************/

	Handler handler = new Handler() {
		// Codes: 0 redraws the praise icon, 1 and 2 apply a praise or its removal, 4 shows the
		// loaded comments, 5 adds a posted comment, 100 is ignored. Any other code toasts msg.obj,
		// which must then be non-null.
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				if (mShareBean.getPriaseNum() == 0) {
					mshare_praise
							.setBackgroundResource(R.drawable.top_share_praise_no);
				} else {
					mshare_praise
							.setBackgroundResource(R.drawable.top_share_praise_selected);
				}
				break;
			case 1:
				// The label becomes "1" and the count rises by one; sending 0 afterwards redraws
				// the icon from the new count.
				mshare_praise_text.setText("1");
				mShareBean.setPriaseNum(mShareBean.getPriaseNum() + 1);
				handler.sendEmptyMessage(0);
				break;
			case 2:
				// Mirror of case 1: the label becomes "0", the count drops by one, and the icon is
				// redrawn.
				mshare_praise_text.setText("0");
				mShareBean.setPriaseNum(mShareBean.getPriaseNum() - 1);
				handler.sendEmptyMessage(0);
				break;
			case 100:
				break;
			case 4:
				// A null obj, sent by the request callback's finish and error paths, keeps the
				// current list, and the screen still leaves its loading state.
				if (msg.obj != null) {
					listData = (ArrayList<ShareInfo>) msg.obj;
				}
				// The adapter is first created here. Case 5 calls notifyDataSetChanged on it, so
				// that case relies on this one having run.
				adapter = new ShareInfoAdapter();
				list.setAdapter(adapter);
				mbar.setVisibility(View.GONE);
				list.setVisibility(View.VISIBLE);
				mlayout_send.setVisibility(View.VISIBLE);

				break;
			case 5:
				hidewindow();
				ShareInfo info = (ShareInfo) msg.obj;
				met_content.setText("");
				// The new comment's photo and nickname are filled in from the logged-in user.
				info.setPhotoUri(loginBackBean.getPhotoUri());
				info.setNickName(loginBackBean.getNickName());
				// The newest comment goes on top. The counter becomes the list size, so 5 loaded
				// comments plus this one shows 6.
				listData.add(0, info);
				mshare_comments_text
						.setText(new StringBuilder().append(listData.size())
								.toString());
				mShareBean.setCommentNum(listData.size());
				adapter.notifyDataSetChanged();
				break;
			default:
				MyToast.ShowToast(context, msg.obj.toString());
				break;
			}
		}
	};

	/**
	 * Callback for the comment list request. Every outcome ends in message 4, so the list and the
	 * send bar appear even after a failure; only a 200 success with a body carries the data.
	 */
	HttpCallback httpCallback = new HttpCallback() {
		@Override
		public void success(int statue, Object response) {
			System.out.println("--response--" + response);

			if (200 == statue) {
				if (response != null) {
					Message message = new Message();
					message.what = 4;
					message.obj = response;
					handler.sendMessage(message);
				}
			}
		}

		@Override
		public void finish(int statue, Object response) {
			handler.sendEmptyMessage(4);
		}

		@Override
		public void error(int statue, String errorResponse) {
			handler.sendEmptyMessage(4);
		}
	};

	/**
	 * Callback for posting a comment. Only a 200 success with a body reaches handler case 5,
	 * carrying the posted ShareInfo; other outcomes change nothing on screen.
	 */
	HttpCallback callback = new HttpCallback() {
		@Override
		public void success(int statue, Object response) {
			if (200 == statue) {
				if (response != null) {
					Message msg = new Message();
					msg.obj = response;
					msg.what = 5;
					handler.sendMessage(msg);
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

	/**
	 * Sends the trimmed text to snsID. Blank input shows a prompt.
	 */
	private void sendComment() {
		String mContent = met_content.getText().toString().trim();

		if (mContent == null || mContent.length() == 0) {
			Toast.makeText(this,
					getResources().getString(R.string.pj_enter_content_t), Toast.LENGTH_SHORT)
					.show();
			return;
		}
		// The response is parsed as a ShareInfo and arrives through callback.
		PJ_ShareHttp.setShareHttpPostSendComments(loginBackBean, callback,
				ShareInfo.class, context, snsID, mContent);
	}

	/*****
	 * 适配器
	 *******/
	class ShareInfoAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// Reads listData at call time, so the insert in case 5 shows up once
			// notifyDataSetChanged runs.
			return listData.size();
		}

		@Override
		public Object getItem(int arg0) {
			return listData.get(arg0);
		}

		@Override
		public long getItemId(int arg0) {
			// Every row reports id 0, so rows are told apart by position only.
			return 0;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {

			ViewHolder holder;
			// A recycled row keeps its ViewHolder in the tag, so the findViewById lookups run only
			// when a row is first inflated.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(context).inflate(
						R.layout.activity_share_detail_item, null);
				holder.mshare_avatar = (ImageView) convertView
						.findViewById(R.id.share_person);
				holder.mshare_name = (TextView) convertView
						.findViewById(R.id.share_name);
				holder.mshare_date = (TextView) convertView
						.findViewById(R.id.share_time);
				holder.mshare_content = (TextView) convertView
						.findViewById(R.id.share_content);
				convertView.setTag(holder);
			} else
				holder = (ViewHolder) convertView.getTag();

			// Same avatar logic as the header: the default drawable without a path, otherwise a
			// round image loaded asynchronously.
			if (listData.get(position).getPhotoUri() != null) {
				new AsyncAvatarLoader(context).loadImage(holder.mshare_avatar,
						PJ_StaticConfig.getBDNetUrl()
								+ listData.get(position).getPhotoUri(),
						new IHttpImageCallBack() {
							@Override
							public void imageCallback(ImageView iv,
									Bitmap bitmap) {

								if (bitmap != null) {
									iv.setImageBitmap(PJ_StaticMethod
											.toRoundBitmap(bitmap));
								}

							}

							@Override
							public void imageCallbackWebview(
									LinearLayout leftLinearLayout,
									InputStream inputStream) {

							}
						});
			} else {
				holder.mshare_avatar
						.setImageResource(R.drawable.pj_user_header_bg);
			}

			holder.mshare_name.setText("@ "
					+ listData.get(position).getNickName());
			holder.mshare_content.setText(new StringBuilder().append(
					listData.get(position).getContent()).toString());
			try {
				// A null create time shows the current time; after a parse failure, date keeps the
				// value last stored by the header or by an earlier row.
				if (listData.get(position).getCreateTime() != null) {
					date = sdf.parse(listData.get(position).getCreateTime());
				} else {
					date = new Date();
				}

			} catch (ParseException e) {
				e.printStackTrace();
			}
			holder.mshare_date.setText(DateUtils.getTimestampString(date));
			return convertView;
		}
	}

	/**
	 * Cached child views of one comment row.
	 */
	public class ViewHolder
	{
		public ImageView mshare_avatar;
		public TextView mshare_name;
		public TextView mshare_date;
		public TextView mshare_content;
	}

	/**
	 * Header widgets inside mView; initView finds them, and the praise and comment handlers update
	 * them.
	 */
	private LinearLayout mlayout_lins;
	private ImageView mshare_avatar;
	public TextView mshare_content;
	private LinearLayout mlayout_location;
	private LinearLayout mlayout_comments;
	private LinearLayout mlayout_icon;
	private LinearLayout mlayout_praise;
	private TextView mshare_location_text;
	private TextView mshare_comments_text;
	private TextView mshare_icon_text;
	private TextView mshare_praise_text;
	private ImageView mshare_praise;
	private TextView mshare_name;
	private TextView mshare_date;

	public void openwindow() {
		InputMethodManager inputManager = (InputMethodManager) met_content
				.getContext().getSystemService(
						Context.INPUT_METHOD_SERVICE);
		// Flag 0 asks for a plain, non-forced show of the keyboard for the comment field.
		inputManager.showSoftInput(met_content, 0);
	}

	public void hidewindow() {
		InputMethodManager im = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);  
		// The keyboard is hidden through the focused view's window token; with nothing focused
		// there is no token, so nothing is done.
		View focus = getCurrentFocus();
		if (focus == null) {
			return;
		}
        // HIDE_NOT_ALWAYS leaves the keyboard up if it was shown with SHOW_FORCED.
        im.hideSoftInputFromWindow(focus.getApplicationWindowToken(),  
        		InputMethodManager.HIDE_NOT_ALWAYS); 
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Touches that no child view consumes reach the activity and close the keyboard.
		hidewindow();
		return super.onTouchEvent(event);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		// Handles the send button and the back1 bar; other ids do nothing.
		switch (id) {
		case R.id.btn_share_send:
			sendComment();
			break;
		case R.id.back1:
			back();
			break;

		default:
			break;
		}
	}
}
