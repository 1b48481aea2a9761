/*
 * Shows the user's pending friend invitations inside MainActivity, reloading them from the server
 * each time the fragment is shown again and clearing them on request. Network callbacks store the
 * parsed list and a pending count in fields, then post to the fragment's own Handler, which pushes
 * the list into the adapter. Counts reach MainActivity as the obj of a what 1 message sent to its
 * handler. The adapter is given the same Handler, so it can post TOADDCOUNT or what 3 messages
 * back. Login data is read from the activity's intent in onCreateView, so clear and list requests
 * send nothing before that has run.
 */
package com.mellabex.youme.fragments;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.mellabex.youme.R;
import com.mellabex.youme.activity.MainActivity;
import com.mellabex.youme.adapter.ToAddContactAdapter;
import com.mellabex.youme.beans.LoginBackBean;
import com.mellabex.youme.beans.ToAddContactBean;
import com.mellabex.youme.config.PJ_StaticConfig;
import com.mellabex.youme.handler.HttpCallback;
import com.mellabex.youme.network.http.PJ_HttpUtil;
import com.mellabex.youme.parsejson.ParseJsonUtil;
import com.mellabex.youme.utils.MyToast;

import java.util.List;

/**
 * @Description 待添加的好友列表class
 */
public class ToAddContactFragment extends Fragment implements
		View.OnClickListener {
	private MainActivity mActivity;

	// 待添加好友listview
	private ListView newFriendslist;

	private Button clearfriendsBtn;

	private LinearLayout bakcLin;

	private TextView bakcTV;

	// 待添加好友列表
	private ToAddContactAdapter adapter;

	private List<ToAddContactBean> toAddContactBeans;

	// 登录成功的返回对象
	private LoginBackBean loginBackBean;

	// 用户id
	private String userId;
	// 用户uid
	private String userUid;
	// 用户key
	private String userKey;
	
	public static final int REFRESHLIST=1;
	
	public static final int TOADDCOUNT=2;
	
	/**
	 * Number of list entries whose invite status is "1": recomputed by HttpGetInvite, set to 0
	 * after a successful clear and lowered by one per TOADDCOUNT message. With two such entries
	 * and one TOADDCOUNT, MainActivity receives 1.
	 */
	public int count=0;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
	        Bundle savedInstanceState) {
		mActivity = (MainActivity) getActivity();
		
	    View v = inflater.inflate(R.layout.activity_toadd_contact, container, false);
	    // loginBackBean stays null when the intent lacks this extra, and clear and getInviteList
	    // then return without a request.
	    if(mActivity.getIntent().getSerializableExtra("loginBackBean")!=null){
	    loginBackBean = (LoginBackBean) mActivity.getIntent()
				.getSerializableExtra("loginBackBean");

	 }
	    // 初始化控件
		bakcTV = (TextView) v.findViewById(R.id.bakc_tv);
		bakcLin = (LinearLayout) v.findViewById(R.id.back);
		newFriendslist = (ListView) v.findViewById(R.id.newFriendslistView);
		clearfriendsBtn = (Button) v.findViewById(R.id.clearfriendsB);// 清空按钮

		bakcTV.setText(R.string.pj_main_down_friend_t);
		// 为控件添加点击事件
		clearfriendsBtn.setOnClickListener(this);
		
		bakcLin.setOnClickListener(this);

		// The adapter gets handle, which is a field initialiser and so already exists by the time
		// onCreateView runs.
		adapter = new ToAddContactAdapter(mActivity, loginBackBean,handle);
		// 添加点击事件
		newFriendslist.setAdapter(adapter);
		newFriendslist.setOnItemClickListener(adapter);
	    
	    return v;
	}
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
	    super.onActivityCreated(savedInstanceState);
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.clearfriendsB:
			clear();
			break;
			
		case R.id.back:
			// The cast assumes the activity's current fragment is a ContactsFragment;
			// changeDisplay(0, null) is called on it to leave this list.
			ContactsFragment contactsFragment = (ContactsFragment) mActivity.getCurrentFragment();
			if(contactsFragment!=null){
				contactsFragment.changeDisplay(0,null);
			}
			break;
			
		default:
			break;
		}
	}
	
	/**
	 * Handles REFRESHLIST, TOADDCOUNT and what 3. For what 3, obj must be a String, which is shown
	 * as a toast. The outgoing message always uses what 1 and carries count as it stands after
	 * this switch runs.
	 */
	Handler handle =new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			Message message =new Message();
			message.what=1;
			switch (msg.what) {
			case REFRESHLIST:
				// Passes whatever list the last successful HttpGetInvite stored; before any such
				// request the field is still null.
				adapter.setAdapterList(toAddContactBeans);
				break;
			case TOADDCOUNT:
				count--;
				message.obj=count;
				((MainActivity)ToAddContactFragment.this.getActivity()).handler.sendMessage(message);
				break;
			case 3:
				String str = (String) msg.obj;
				MyToast.ShowToast(mActivity,str);
				break;
			}
		}
	};
	
	/**
	 * 清空待添加好友列表
	 */
	public void clear() {
		// Without a login there is nothing to clear, as getInviteList sends no request.
		if (loginBackBean == null) {
			return;
		}
		// 请求清空待添加好友列表的服务器接口
		PJ_HttpUtil.HttpDeletePre(
				PJ_StaticConfig.YOUME_URL_TOADD_CLEAR(loginBackBean.getUid()),
				loginBackBean, new HttpCallback() {

					@Override
					public void success(int statue, Object response) {
						if (200 == statue && response != null) {
							String result = response.toString();
							boolean codeSuccess = ParseJsonUtil
									.ParseFriendStatue(result);
							if (codeSuccess) {
								
								// After a successful clear, MainActivity's handler gets what
								// REFRESHLIST (1) with obj 0, the same shape TOADDCOUNT sends. The
								// list is then fetched again, so the adapter is refreshed from the
								// server rather than emptied locally.
								count=0;
								Message message = new Message();
								message.what = REFRESHLIST;
								message.obj = count;
								((MainActivity)(ToAddContactFragment.this.getActivity())).handler.sendMessage(message);
								
								getInviteList();
								
								// Success and failure texts both go to handle as what 3, where
								// they are shown as a toast.
								Message msg = new Message();
								msg.obj = "操作成功";
								msg.what = 3;
								handle.sendMessage(msg);
								
							} else {
								Message msg = new Message();
								msg.obj = "操作失敗";
								msg.what = 3;
								handle.sendMessage(msg);
							}
						}

					}

					@Override
					public void finish(int statue, Object response) {
						MyToast.ShowToast(mActivity, "请求错误");
					}

					@Override
					public void error(int statue, String errorResponse) {
					}
				});

	}

	/**
	 * 请求待添加好友列表的服务器接口
	 */
	private void getInviteList() {
		if (loginBackBean != null) {
			HttpGetInvite(loginBackBean);
		}
	}

	public void HttpGetInvite(LoginBackBean loginBackBean) {
		// The request URL is YOUME_URL_TOADD_FRIEND, then the uid, then "/list". ParseFriendStatue
		// must accept the response before ParseToAddContact builds the list.
		PJ_HttpUtil.HttpGet(PJ_StaticConfig.YOUME_URL_TOADD_FRIEND
				+ loginBackBean.getUid() + "/list", loginBackBean,
				new HttpCallback() {

					@Override
					public void success(int statue, Object response) {
						if (200 == statue && response != null) {
							String result = response.toString();
							boolean codeSuccess = ParseJsonUtil
									.ParseFriendStatue(result);
							if (codeSuccess) {
								toAddContactBeans = new ParseJsonUtil()
										.ParseToAddContact(result, mActivity);
								
								// 统计邀请状态为"1"的条数
								int countTemp = 0;
								// For example, statuses "1", "2", "1" give a count of 2. This
								// method only stores the count; it does not send it to
								// MainActivity.
								for(int i=0;i<toAddContactBeans.size();i++){
									String InviteStatus =toAddContactBeans.get(i).getInviteStatus();
									if("1".equals(InviteStatus)){
										countTemp++;
									}
								}
								count = countTemp;
								handle.sendEmptyMessage(REFRESHLIST);

							}
						}

					}

					@Override
					public void finish(int statue, Object response) {

					}

					@Override
					public void error(int statue, String errorResponse) {

					}
				});

	}
	
	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		// Runs on every switch from hidden to shown, so the list and count are reloaded each time
		// the fragment is shown again.
		if(!hidden){
			getInviteList();
		}
	}
}
