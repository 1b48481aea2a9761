/*
 * Shows a pull-to-refresh list of shares, lets the user open one in ShareDetailActivity, and posts
 * comments from an input bar that a broadcast opens. Network callbacks turn their results into
 * messages for the handler, which updates the list and the views. Pulling down reloads the first
 * page; pulling up asks for the next page, keyed on the last row's create time. The handler's
 * default branch is where every load ends: it stops the refresh animation and swaps the progress
 * bar for the list. When a detail screen returns result code 200, its bean replaces the row that
 * was clicked.
 */
package com.mellabex.youme.fragments;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.mellabex.pulltorefresh.library.PullToRefreshBase;
import com.mellabex.pulltorefresh.library.PullToRefreshListView;
import com.mellabex.youme.PJ_Application;
import com.mellabex.youme.R;
import com.mellabex.youme.activity.MainActivity;
import com.mellabex.youme.activity.ShareDetailActivity;
import com.mellabex.youme.adapter.ShareAdapter;
import com.mellabex.youme.beans.LoginBackBean;
import com.mellabex.youme.beans.ShareBean;
import com.mellabex.youme.beans.ShareInfo;
import com.mellabex.youme.config.PJ_StaticMethod;
import com.mellabex.youme.handler.HttpCallback;
import com.mellabex.youme.network.http.PJ_ShareHttp;
import com.mellabex.youme.utils.MyToast;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@SuppressLint("HandlerLeak")
public class ShareFragment extends Fragment implements View.OnClickListener {

	/**
	 * Action that opens the comment input bar; the fragment's own receiver listens for it.
	 */
	public static final String BR_SHARE_PLAY = "PJ_YOUME_SHARE_PLAY";// 广播
	public static final String BR_SHARE_PLAY_RESH = "PJ_YOUME_SHARE_PLAY_RESH";// 广播

	private ListView mlistView;
	private PullToRefreshListView pullRefreshListView;

	/**
	 * Message codes for the handler below; a code not listed in its switch, such as
	 * SHARE_DATA_COLER, falls into the default branch.
	 */
	private static final int SHARE_DATA_ALL = 1000;
	private static final int SHARE_DATA_MORE = 1001;
	private static final int SHARE_DATA_LOCAL = 1002;
	private static final int SHARE_COMMENTS = 1003;

	private static final int SHARE_DATA_COLER = 1009;// 表示关闭遮挡界面
	/**
	 * Page size sent as the "size" parameter when loading more, so each pull-up asks for up to 6
	 * rows.
	 */
	private int size = 6;

	private List<ShareBean> data;

	private ShareAdapter adapter;
	private LoginBackBean loginBackBean;
	private View mbar;
	private View shareView;
	private LinearLayout mlayout_send;
	private EditText met_content;
	private Button mbtn_send;
	private LinearLayout msend_share;// 跳转到分享界面
	private LinearLayout bakcLin;// 另一个是返回功能界面
	private TextView bakcText;
	private MainActivity mActivity;
	/**
	 * Index in data of the row last opened, so the bean the detail screen returns can be written
	 * back to the same place.
	 */
	private int lastItem = 0;
	/**
	 * Static, so one value is shared by every instance; sendComment sends it as the id of the
	 * share being commented on.
	 */
	public static String snsID = "";

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The host must be a MainActivity, or this cast throws ClassCastException.
		mActivity = (MainActivity) getActivity();
		shareView = inflater
				.inflate(R.layout.activity_share, container, false);
		loginBackBean = PJ_Application.getInstance().loginBackBean;
		// initView must run first, because getLocalList's delayed runnable and the listeners below
		// use the views it looks up.
		initView();
		regReceiver();
		getLocalList();
		// First-page request; its result comes back through httpCallback as SHARE_DATA_ALL.
		PJ_ShareHttp
				.getShareHttpGet(loginBackBean, httpCallback, ShareBean.class, mActivity);
		pullRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase refreshView) {
				// 下拉刷新重新请求

				PJ_ShareHttp.getShareHttpGet(loginBackBean, httpCallback,
						ShareBean.class, mActivity);
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase refreshView) {
				// 上拉刷新重新请求
				if (data == null || data.isEmpty()) {
					// With no rows there is no create time to page from, so the refresh is just
					// closed.
					handler.sendEmptyMessage(SHARE_DATA_COLER);
					return;
				}
				Map<String, String> params = new HashMap<String, String>();
				// The last row's create time marks where the next page starts; the reply goes
				// through morehttpCallback and is appended.
				params.put("time", data.get(data.size() - 1).getCreateTime());
				params.put("size", size + "");
				PJ_ShareHttp
						.getMoreShareHttpGet(loginBackBean, morehttpCallback,
								ShareBean.class, params);
			}
		});

		pullRefreshListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				mlayout_send.setVisibility(View.GONE);
				// The click position minus the footer count becomes the index into data, e.g.
				// position 3 with no footers opens data.get(3).
				lastItem = position - mlistView.getFooterViewsCount();
				Intent intent = new Intent(mActivity, ShareDetailActivity.class);
				Bundle bundle = new Bundle();
				bundle.putSerializable("obj", data.get(lastItem));
				intent.putExtras(bundle);
				// onActivityResult checks only the result code and extras, not this request code
				// 100.
				startActivityForResult(intent, 100);
			}
		});
		pullRefreshListView.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Any change of scroll state hides the comment bar.
				mlayout_send.setVisibility(View.GONE);
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {

			}
		});
		return shareView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	private void initView() {
		pullRefreshListView = ((PullToRefreshListView) shareView
				.findViewById(R.id.list));
		mbar = shareView.findViewById(R.id.bar);
		mlayout_send = (LinearLayout) shareView.findViewById(R.id.layout_send);
		met_content = (EditText) shareView
				.findViewById(R.id.et_share_send_content);
		mbtn_send = ((Button) shareView.findViewById(R.id.btn_share_send));
		// The inner ListView is the one that takes the adapter and the divider settings.
		mlistView = pullRefreshListView.getRefreshableView();
		mlistView.setDivider(null);
		mlistView.setDividerHeight(0);
		msend_share = (LinearLayout) shareView
				.findViewById(R.id.send_share_act);
		bakcText = (TextView) shareView.findViewById(R.id.bakc_tv);
		bakcLin = (LinearLayout) shareView.findViewById(R.id.back);
		bakcText.setText(getResources().getString(R.string.pj_main_down_function_t));
		bakcLin.setOnClickListener(this);
		mbtn_send.setOnClickListener(this);
		msend_share.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.send_share_act:// 点击进入全部分享界面
			// The current fragment is cast to FunctionContactsFragment; changeDisplay(2) switches
			// it to the full share screen and changeDisplay(0) below goes back.
			FunctionContactsFragment functionContactsFragment = (FunctionContactsFragment) mActivity
				.getCurrentFragment();
		if(functionContactsFragment != null)
			functionContactsFragment.changeDisplay(2, null);
			break;
		case R.id.btn_share_send:// 分享发送评论按钮
			sendComment();
			break;
		case R.id.back:
			FunctionContactsFragment f = (FunctionContactsFragment) mActivity
					.getCurrentFragment();
			if (f != null)
				f.changeDisplay(0, null);
			break;
		}
	}

	private void regReceiver() {
		IntentFilter filter = new IntentFilter();
		filter.addAction(BR_SHARE_PLAY);
		// Registered on the activity, so onDestroy must unregister it there.
		mActivity.registerReceiver(mShareReceiver, filter);
	}

	private BroadcastReceiver mShareReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Clears and focuses the input, shows the soft keyboard and the send bar; the send
			// button then calls sendComment.
			if (intent.getAction().equals(BR_SHARE_PLAY)) {
				met_content.setFocusable(true);
				met_content.setFocusableInTouchMode(true);
				met_content.requestFocus();
				met_content.setText("");
				PJ_StaticMethod.showSoftKeyboard(mActivity, met_content);
				mlayout_send.setVisibility(View.VISIBLE);
			}
		}
	};

	public void getLocalList() {// 请求本地数据
		// Only the first call creates the list; it then starts the refresh indicator 200 ms later,
		// through a Handler on the calling thread.
		if (data == null) {
			data = new ArrayList<ShareBean>();
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					pullRefreshListView.setRefreshing();
				}
			}, 200);
		}
	}

	@SuppressWarnings("unchecked")
	HttpCallback httpCallback = new HttpCallback() {
		public void success(int statue, Object response) {
			// Only HTTP 200 with a non-null body carries data on; any other answer just closes the
			// loading state.
			if ((HttpURLConnection.HTTP_OK == statue) && (response != null)) {// 正确
				Message message = new Message();
				message.what = SHARE_DATA_ALL;
				message.obj = response;
				handler.sendMessage(message);
			} else {// 错误
				handler.sendEmptyMessage(SHARE_DATA_COLER);
			}
		};

		@SuppressWarnings("rawtypes")
		public void finish(int statue, Object response) {
			// In this callback finish only shows the error toast and sends no close message.
			MyToast.ShowToast(mActivity, mActivity
					.getResources().getString(R.string.pj_response_errer_t));
		};

		public void error(int statue, String errorResponse) {
			handler.sendEmptyMessage(SHARE_DATA_COLER);
		};
	};

	@SuppressWarnings("unchecked")
	HttpCallback morehttpCallback = new HttpCallback() {
		public void success(int statue, Object response) {
			if ((HttpURLConnection.HTTP_OK == statue) && (response != null)) {// 正确
				Message message = new Message();
				message.what = SHARE_DATA_MORE;
				message.obj = response;
				handler.sendMessage(message);
			} else {// 错误
				handler.sendEmptyMessage(SHARE_DATA_COLER);
			}
		};

		@SuppressWarnings("rawtypes")
		public void finish(int statue, Object response) {
			MyToast.ShowToast(mActivity, mActivity
					.getResources().getString(R.string.pj_response_errer_t));
			// Unlike the first-page callback, finish here also closes the loading state.
			handler.sendEmptyMessage(SHARE_DATA_COLER);
		};

		public void error(int statue, String errorResponse) {
			handler.sendEmptyMessage(SHARE_DATA_COLER);
		};
	};

	/**
	 * Created on the thread that builds the fragment, so these view updates run on that thread's
	 * looper.
	 */
	Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case SHARE_DATA_ALL:// 获取第一条数据使用的消息
				// data is replaced by the response list, and the adapter is rebuilt on it even when
				// it is empty, so that the rows shown are always those of data.
				data = (List<ShareBean>) msg.obj;
				if (null != data) {
					adapter = new ShareAdapter(mActivity, data, loginBackBean);
					mlistView.setAdapter(adapter);
				}
				// Every first-page load ends in the default branch.
				handler.sendEmptyMessage(SHARE_DATA_COLER);
				break;
			case SHARE_DATA_MORE:// 获取更多数据使用的消息
				// data is non-empty here, because pull-up returns early on an empty list, and only
				// SHARE_DATA_ALL fills data, so the adapter already exists; new rows go at the
				// end.
				data.addAll((List<ShareBean>) msg.obj);
				adapter.notifyDataSetChanged();
				handler.sendEmptyMessage(SHARE_DATA_COLER);
				break;
			case SHARE_DATA_LOCAL:
				adapter = new ShareAdapter(mActivity, data, loginBackBean);
				mlistView.setAdapter(adapter);
				mbar.setVisibility(View.GONE);
				pullRefreshListView.setVisibility(View.VISIBLE);
				mlistView.setVisibility(View.VISIBLE);
				break;
			case SHARE_COMMENTS:// 添加分享讨论消息
				// A posted comment hides the keyboard and bar, then starts a refresh so the list
				// can show it.
				PJ_StaticMethod.hideSoftKeyboard(mActivity, met_content);
				mlayout_send.setVisibility(View.GONE);
				pullRefreshListView.setRefreshing();
				break;
			// SHARE_DATA_COLER ends up here: the refresh is completed only if one is running, then
			// the list replaces the progress bar.
			default:
				if (pullRefreshListView.isRefreshing()) {
					pullRefreshListView.onRefreshComplete();
				}

				mbar.setVisibility(View.GONE);
				pullRefreshListView.setVisibility(View.VISIBLE);
				mlistView.setVisibility(View.VISIBLE);
				break;
			}
		}
	};

	/**
	 * Handles comment posting; only an HTTP 200 reply with a body acts, and finish or error leaves
	 * the input bar as it is.
	 */
	HttpCallback callback = new HttpCallback() {
		@SuppressWarnings("unchecked")
		public void success(int statue, Object response) {
			if ((HttpURLConnection.HTTP_OK == statue) && (response != null)) {// 正确
				Message msg = new Message();
				msg.obj = response;
				msg.what = SHARE_COMMENTS;
				handler.sendMessage(msg);
			}

		};

		@SuppressWarnings("rawtypes")
		public void finish(int statue, Object response) {

		};

		public void error(int statue, String errorResponse) {

		};
	};

	/**
	 * 发送评论
	 */
	private void sendComment() {
		String mContent = met_content.getText().toString().trim();
		// After trim an input of only spaces is empty, so it gets the prompt toast and nothing is
		// sent.
		if (mContent == null||mContent.length()==0) {
			Toast.makeText(mActivity, getResources().getString(R.string.pj_enter_content_t), Toast.LENGTH_SHORT).show();
		} else {
			// Posts the text for snsID; a 200 reply reaches the handler as SHARE_COMMENTS.
			PJ_ShareHttp.setShareHttpPostSendComments(loginBackBean, callback,
					ShareInfo.class, mActivity, snsID, mContent);
		}
	}

	ShareBean mShareBean;

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// data is null when the detail activity closes without setting a result.
		Bundle bundle = data != null ? data.getExtras() : null;
		// Only result code 200 with extras replaces a row; the bean under "UShare" is written at
		// lastItem 100 ms later, and the adapter is told to redraw.
		if (null != bundle && resultCode == 200) {
			mShareBean = (ShareBean) bundle.getSerializable("UShare");
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					ShareFragment.this.data.set(lastItem, mShareBean);
					adapter.notifyDataSetChanged();
				}
			}, 100);
		}
	}

	@Override
	public void onDestroy() {
		// unregisterReceiver throws IllegalArgumentException for a receiver that is not
		// registered; any exception here is caught and ignored, so onDestroy still reaches super.
		try {
			mActivity.unregisterReceiver(mShareReceiver);
		} catch (Exception e) {
		}
		super.onDestroy();
	}
}
