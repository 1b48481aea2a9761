/*
 * Shows the outcome of one psychological test paper and lets the user share it through the WeChat
 * SDK. The launching intent carries the paper under "pls" and an int under RESULT_SOURCE. With
 * NETWORK_SOURCE the intent also carries the user's record; the paper's detail is fetched over
 * HTTP, and the callback parses it and posts SUCCESS to mHandler. The handler then picks the score
 * band for the record's total score and fills the views. With DETAIL_PAPER the result band arrives
 * ready in the intent and is shown at once. The share button opens a bottom dialog whose buttons
 * all report back to onClick.
 */
package com.mellabex.youme.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.mellabex.utils.GsonUtil;
import com.mellabex.youme.PJ_Application;
import com.mellabex.youme.R;
import com.mellabex.youme.beans.PLSurveyDetailRoot;
import com.mellabex.youme.beans.PLSurveyPaper;
import com.mellabex.youme.beans.PLSurveyRecord;
import com.mellabex.youme.beans.PLSurveyResult;
import com.mellabex.youme.config.PJ_StaticConfig;
import com.mellabex.youme.handler.HttpCallback;
import com.mellabex.youme.network.http.PJ_HttpUtil;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.mm.sdk.openapi.WXMediaMessage;
import com.tencent.mm.sdk.openapi.WXWebpageObject;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;

public class PsyTestResult extends BaseActivity implements View.OnClickListener{
	/**
	 * The only message mHandler acts on; the detail request posts it once the response is parsed.
	 */
	private static final int SUCCESS = 1;
	private TextView mTestTitle;
	private TextView mTestPassCount;
	private TextView mTestResultTitle;
	private TextView mTestResultContent;
	private TextView mShare;
	/**
	 * The user's saved answers for this paper; only its total score is used, to choose a band.
	 */
	private PLSurveyRecord mRecord;
	/**
	 * Score bands of the paper, taken from the fetched detail; each band has an inclusive lower
	 * and upper score.
	 */
	private ArrayList<PLSurveyResult> mRlist;
	private PJ_Application mApplication;
	private PLSurveyDetailRoot mDetailRoot;
	private Dialog mDialog;
	/**
	 * Values of the RESULT_SOURCE extra. Any other value, or a missing extra (read as -1), leaves
	 * the result views as the layout shows them.
	 */
	public static final int NETWORK_SOURCE = 1;
	public static final int DETAIL_PAPER = 2;
	public static final String RESULT_SOURCE = "result_source";
	/**
	 * 第三方分享
	 */
	private IWXAPI api;
	/**
	 * Lowest API level the installed app must report before the timeline share is offered;
	 * compared in isSupportWXFriends.
	 */
	private final static int TIMELINE_SUPPORTED_VERSION = 0x21020001;
	private PLSurveyPaper mPaper;
	private PLSurveyResult mResult;
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SUCCESS:
				// Both must be present: the record supplies the score and the detail supplies the
				// bands.
				if (mDetailRoot != null && mRecord != null) {
					mRlist = mDetailRoot.getData().getRlist();
					// Example: with bands 0–10 and 11–20, a total score of 15 picks the second
					// band; a score of 25 matches none, mResult becomes null and updateView leaves
					// the result text unchanged.
					mResult = getTestResult(mRecord
							.getTotal_score());
					updateView();
				}
				break;

			default:
				break;
			}
		}
	};

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_psy_test_result);
		// The same API object serves every share request and the timeline support check.
		api = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID");
		mApplication = (PJ_Application) getApplication();
		// Built once here and reused; each share choice hides it again with cancel().
		mDialog = getAlert(this);
		initView();
		initData();
	}

	private void initData() {
		Intent intent = getIntent();
		if (intent != null) {
			// Read for both sources: it gives the title and tested count, and its id is the key
			// for the detail request.
			mPaper = (PLSurveyPaper) intent.getSerializableExtra("pls");
			int source = intent.getIntExtra(RESULT_SOURCE, -1);
			switch (source) {
			case NETWORK_SOURCE:
				// The record comes from the same "test_result" key that DETAIL_PAPER uses for a
				// ready result, so the source value decides how that extra is cast.
				mRecord = (PLSurveyRecord) intent
						.getSerializableExtra("test_result");
				loadData();
				break;
			case DETAIL_PAPER:
				mResult = (PLSurveyResult) intent.getSerializableExtra("test_result");
				updateView();
				break;

			default:
				break;
			}
		}
	}

	/**
	 * Scans the bands in list order and returns the first whose range contains the score, both
	 * ends inclusive, so on a shared boundary the earlier band wins: with bands 0–10 and 10–20, a
	 * score of 10 gives the first. Returns null when no bands are loaded or none matches.
	 */
	private PLSurveyResult getTestResult(double score) {
		if (mRlist != null) {
			for (PLSurveyResult result : mRlist) {
				if (score <= result.getScore_upper()
						&& score >= result.getScore_lower()) {
					return result;
				}
			}
		}
		return null;
	}

	private void loadData() {
		// Without a paper there is no id to request, so nothing loads and the views stay blank.
		if (mPaper != null) {
			PJ_HttpUtil.HttpGet(PJ_StaticConfig.YOUME_URL_PSY_TESTING_DETAIL + mPaper.getId(),
					mApplication.loginBackBean, new HttpCallback() {
						@Override
						public void success(int statue, Object response) {
							// A null response posts nothing, so the handler never runs and no
							// result appears.
							if (response != null) {
								mDetailRoot = GsonUtil.objFromJson(
										response.toString(),
										PLSurveyDetailRoot.class);
								mHandler.sendEmptyMessage(SUCCESS);
							}
						}

						// finish shows the response-error toast and error shows the network-error
						// toast; neither changes the views.
						@Override
						public void finish(int statue, Object response) {
							Toast.makeText(PsyTestResult.this, R.string.pj_response_errer_t, Toast.LENGTH_SHORT).show();
						}

						@Override
						public void error(int statue, String err) {
							Toast.makeText(PsyTestResult.this, R.string.net_errer, Toast.LENGTH_SHORT).show();
						}
					});
		}
	}

	private void initView() {
		mTestTitle = (TextView) findViewById(R.id.question_title);
		mTestPassCount = (TextView) findViewById(R.id.test_pass_count);
		mTestResultTitle = (TextView) findViewById(R.id.result_title);
		mTestResultContent = (TextView) findViewById(R.id.result_content);
		mShare = (TextView) findViewById(R.id.share);
		mShare.setOnClickListener(this);
	}

	/**
	 * The paper part and the result part are filled independently, so either can show while the
	 * other is still null; a null part keeps its previous text.
	 */
	private void updateView() {
		if (mPaper != null) {
			mTestTitle.setText(mPaper.getName());
			mTestPassCount.setText(String.format(
					getString(R.string.test_pass_count),
					mPaper.getTestedNum()));
		}
		if (mResult != null) {
			mTestResultTitle.setText(mResult.getName());
			mTestResultContent.setText(mResult.getContent());
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		this.mApplication = null;
	}

	/**
	 * 分享Dialog
	 */
	public Dialog getAlert(Context context) {
		// Every button in the menu layout reports to this activity's onClick, which tells them
		// apart by view id.
		Dialog mMenuDialog = new Dialog(context, R.style.MMTheme_DataSheet);
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		LinearLayout layout = (LinearLayout) inflater.inflate(
				R.layout.alert_dialog_menu_layout, null);
		layout.findViewById(R.id.share_to_wx).setOnClickListener(this);
		layout.findViewById(R.id.share_to_wx_friends).setOnClickListener(this);
		layout.findViewById(R.id.share_to_you_me).setOnClickListener(this);
		layout.findViewById(R.id.cancel_share).setOnClickListener(this);

		// A minimum width far above any screen size makes the menu stretch as wide as the dialog
		// window allows.
		layout.setMinimumWidth(10000);
		Window w = mMenuDialog.getWindow();
		WindowManager.LayoutParams lp = w.getAttributes();
		lp.x = 0; // 新位置X坐标
		lp.y = -1000; // 新位置Y坐标
		lp.gravity = Gravity.BOTTOM;
		mMenuDialog.onWindowAttributesChanged(lp);
		// Tapping outside dismisses the menu without sharing anything.
		mMenuDialog.setCanceledOnTouchOutside(true);
		mMenuDialog.setContentView(layout);

		return mMenuDialog;
	}

	/**
	 * 分享网页到微信
	 * 
	 * @param webTitle
	 *            网页标题
	 * @param desc
	 *            描述
	 * @param webUrl
	 *            网址
	 * @param isFriend
	 *            分享去向 true:朋友圈，false：好友
	 */
	private void shareWebPageToWx(String webTitle, String desc, String webUrl,
			int resId, boolean isFriend) {
		WXWebpageObject webpage = new WXWebpageObject();
		webpage.webpageUrl = webUrl;
		WXMediaMessage msg = new WXMediaMessage(webpage);
		msg.title = webTitle;
		msg.description = desc;
		// The thumbnail is decoded fresh on each share and recycled inside bmpToByteArray once it
		// is encoded, so this Bitmap must not be used afterwards.
		Bitmap thumb = BitmapFactory.decodeResource(getResources(), resId);
		byte[] bitmapbyte = bmpToByteArray(thumb, true);
		msg.thumbData = bitmapbyte;
		SendMessageToWX.Req req = new SendMessageToWX.Req();
		req.transaction = buildTransaction("webpage");
		req.message = msg;
		// isFriend true sends to the timeline, false to a one-to-one chat session.
		req.scene = !isFriend ? SendMessageToWX.Req.WXSceneSession
				: SendMessageToWX.Req.WXSceneTimeline;
		api.sendReq(req);
	}

	/** 转化为byte[] */
	public static byte[] bmpToByteArray(Bitmap bmp, boolean needRecycle) {
		ByteArrayOutputStream output = new ByteArrayOutputStream();
		// PNG is lossless, so the quality argument 100 does not change the output.
		bmp.compress(Bitmap.CompressFormat.PNG, 100, output);
		// Recycling after compress keeps the result intact because the encoded bytes are already
		// in the stream; the caller must not use bmp after passing true.
		if (needRecycle) {
			bmp.recycle();
		}
		byte[] result = output.toByteArray();
		try {
			// close() on a ByteArrayOutputStream does nothing.
			output.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	/** 构建一个唯一标志 */
	private String buildTransaction(final String type) {
		// Appends the current time in milliseconds to the type, giving "webpage" followed by the
		// millisecond digits for shares made here.
		return (type == null) ? String.valueOf(System.currentTimeMillis())
				: type + System.currentTimeMillis();
	}

	/*
	 * 分享点击监听接口
	 */
	public interface OnAlertSelectId {
		void onClick(int whichButton);
	}

	/**
	 * 判断是否支持微信朋友
	 */
	private boolean isSupportWXFriends() {
		// getWXAppSupportAPI reports the API level of the installed app; a lower level means the
		// timeline scene is not offered.
		return api.getWXAppSupportAPI() >= TIMELINE_SUPPORTED_VERSION;
	}

	/**
	 * 点击事件
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.share:
			mDialog.show();
			break;
		case R.id.share_to_wx:
			// A session share of fixed app text, independent of the test result, so it works even
			// before any result is loaded.
			shareWebPageToWx(getString(R.string.youme_emotion_test_share_title),
					getString(R.string.youme_emotion_test_share_content),
					"https://itunes.apple.com/cn/app/youme/id922431951",
					R.drawable.logo, false);
			mDialog.cancel();
			break;
		case R.id.share_to_wx_friends:
			// Checked first, so an app below the required level gets a toast and the menu stays
			// open.
			if (isSupportWXFriends()) {
				if (mResult != null && mTestResultTitle.getText() != null && mTestResultContent.getText() != null) {
					// The shared title and description are both built from the result text
					// currently shown on screen. Without a band (not loaded yet, or the score is in
					// none) there is no result page to share.
					String shareContent = String.format(getString(R.string.youme_emotion_test_result),mTestResultTitle.getText().toString(),mTestResultContent.getText().toString());
					// Title and description get the same text; the link is the server's result
					// page for this band's id.
					shareWebPageToWx(shareContent, shareContent,
							PJ_StaticConfig.YOUME_URL_PAPER_HTML_RESULT + mResult.getId(),
							R.drawable.logo, true);
					mDialog.cancel();
				}
			} else {
				Toast.makeText(this,getString(R.string.not_support_wx_friends), Toast.LENGTH_LONG)
						.show();

			}
			break;
		case R.id.share_to_you_me:
			// Opens the in-app share screen without passing the paper or the result.
			startActivity(new Intent(this, SharePsyToYouMeAct.class));
			mDialog.cancel();
			break;
		case R.id.cancel_share:
			mDialog.cancel();
			break;
		default:
			break;
		}
	}

}
