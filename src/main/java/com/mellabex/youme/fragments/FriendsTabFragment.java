/*
 * Shows the logged-in user's friend tags (FriendGroup) in a swipe list fetched from the server, in
 * one of two modes. In normal mode, tapping a tag or the invite button opens the tag editor on
 * ContactsFragment page 5. In set-tag mode, tapping a tag posts a request adding `user` to it.
 * HTTP callbacks store the response in result and post message 1 to handler, which pushes the data
 * into the adapter; message 2 carries toast text. Nothing is fetched unless the hosting activity's
 * intent carried a loginBackBean, and the mode set through isSerFriendTab takes effect the next
 * time the fragment is un-hidden.
 */
package com.mellabex.youme.fragments;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.mellabex.youme.R;
import com.mellabex.youme.activity.MainActivity;
import com.mellabex.youme.adapter.ContactGroupAdapter;
import com.mellabex.youme.beans.FriendGroup;
import com.mellabex.youme.beans.JsonResult;
import com.mellabex.youme.beans.LoginBackBean;
import com.mellabex.youme.beans.User;
import com.mellabex.youme.config.PJ_StaticConfig;
import com.mellabex.youme.handler.HttpCallback;
import com.mellabex.youme.network.http.PJ_HttpUtil;
import com.mellabex.youme.parsejson.ParseJsonUtil;
import com.mellabex.youme.utils.MyToast;

import java.util.ArrayList;
import java.util.List;

import kankan.wheel.widget.SwipeListView;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 主页  - 联系人 -   好友  标签
 * 
 */
@SuppressLint("ShowToast")
public class FriendsTabFragment  extends Fragment implements View.OnClickListener,AdapterView.OnItemClickListener{
	private LinearLayout bakcLin; // 返回上一页
	private Button inviteFriendB;// 邀请好友按钮
	private TextView bakcTV; // 返回
	private TextView tab_title_text;// 好友标签标题
	private MainActivity mActivity;
	private SwipeListView lv_friends_tab;
	private ContactGroupAdapter adapter;
	/**
	 * True when opened to put `user` on a tag. It switches the title, hides the invite button, and
	 * changes what tapping a tag and going back do.
	 */
	private boolean isSerFriendTab = false; // 标签选择设置
	private User user;
	private LoginBackBean loginBackBean; //  当前登录的用户
	
    /**
     * Last successful tag response, read by the swipe listener, the handler and the click
     * handlers.
     */
    private JsonResult<List<FriendGroup>> result;
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mActivity = (MainActivity) this.getActivity();
		View view = inflater.inflate(R.layout.friends_tab_layout, container, false);
		bakcTV = (TextView) view.findViewById(R.id.bakc_tv);
		lv_friends_tab = (SwipeListView)  view.findViewById(R.id.lv_friends_tab);
		// Without this bean, getHttpTabs does nothing and the list stays empty.
		if (getActivity().getIntent().getSerializableExtra("loginBackBean")!=null) {
			loginBackBean = (LoginBackBean) getActivity().getIntent().getSerializableExtra("loginBackBean");
			
		}
		bakcTV.setText(R.string.pj_main_down_friend_t);
		bakcLin = (LinearLayout) view.findViewById(R.id.back);

		bakcLin.setOnClickListener(this);
		
		adapter = new ContactGroupAdapter(getActivity(),lv_friends_tab.getRightViewWidth(),loginBackBean,lv_friends_tab);
		// Row taps and delete results reach ItemOnClick rather than onItemClick.
		adapter.setOnItemClickListener(new ItemOnClick());
		lv_friends_tab.setAdapter(adapter);
		lv_friends_tab.setOnSlideItem(new SwipeListView.onSlideItem() {
			
			@Override
			public void slideItemPosition(int postition) {
				// Tags whose type is "0" never reveal the swipe-right view; every other tag does.
				// The row position indexes straight into result's data.
				if ("0".equals(result.getData().get(postition).getType())) {
					lv_friends_tab.setShowRight(false);
				}else {
					lv_friends_tab.setShowRight(true);
				}
				
			}
		});
		tab_title_text = (TextView) view.findViewById(R.id.tab_title_text);
		inviteFriendB = (Button) view.findViewById(R.id.inviteFriendB);
		inviteFriendB.setOnClickListener(this);
		
		getHttpTabs();
		return view;
	}
	
	/**
	 * Only stores the mode and user; onHiddenChanged applies them when the fragment is next shown.
	 */
	public void isSerFriendTab(boolean isSerFriendTab,User user){
		this.isSerFriendTab = isSerFriendTab;
		this.user = user;
	}
	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		if (!hidden) {
			// Redraws the cached tags in the current mode at once, before the new fetch below
			// returns.
			handler.sendEmptyMessage(1);
			if (isSerFriendTab) {
				tab_title_text.setText(R.string.pj_set_friends_tab_t);
				inviteFriendB.setVisibility(View.GONE);
			}else {
				tab_title_text.setText(R.string.pj_friends_tab_t);
				inviteFriendB.setVisibility(View.VISIBLE);
			}
			getHttpTabs();
		}
	}

	/**
	 * Message 1 applies result to the adapter with the current mode; message 2 shows obj as a
	 * toast.
	 */
	Handler handler = new Handler(){
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				if (result!=null && result.getData()!=null) {
					adapter.setList(result.getData(),isSerFriendTab);
				}
				break;
			case 2:
				String str = (String) msg.obj;
				MyToast.ShowToast(mActivity, str);
				break;
			default:
				break;
			}
		};
	};
	
	/**
	 * http 请求 服务器获取 好友 标签列表
	 */
	public void getHttpTabs() {
		if (loginBackBean!=null) {
			
			// GET of the user's tags. The TypeToken keeps the generic type
			// JsonResult<List<FriendGroup>> for Gson.
			PJ_HttpUtil.HttpGet(PJ_StaticConfig.YOUME_URL_CONTACTS_TAB(loginBackBean.getUid()), loginBackBean, new HttpCallback() {
			
				@Override
				public void success(int statue, Object response) {
					JsonResult<List<FriendGroup>> got = new Gson().fromJson(response.toString(),
							new TypeToken<JsonResult<List<FriendGroup>>>() {}.getType());
					// Only result code 0 with data updates the list. Other codes and the error
					// callback leave the earlier data in place.
					if (got.getResult() == 0 && got.getData() != null) {
						result = got;
						// The adapter is updated through handler rather than inside the callback.
						handler.sendEmptyMessage(1);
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
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.inviteFriendB:
			// Opens the tag editor with no tag selected, passing the known tags.
			ContactsFragment contactsFragment = (ContactsFragment) mActivity.getCurrentFragment();
			if (contactsFragment != null) {
				contactsFragment.newAndUpdateFriendTab.setFriendGroup(null);
				// Before the first fetch returns no tags are known yet.
				contactsFragment.newAndUpdateFriendTab.setListFriendGroups(result != null ? result.getData() : new ArrayList<FriendGroup>());
				contactsFragment.changeDisplay(5, null);
			}
			break;
		case R.id.back:
			// Set-tag mode returns to where `user` came from: ContactsFragment page 3, or
			// GroupBaseFragment page 2 after storing the user on the activity. Normal mode goes to
			// ContactsFragment page 0.
			if (isSerFriendTab) {
				if (mActivity.getCurrentFragment() instanceof ContactsFragment) {
					ContactsFragment contactsFragment2 = (ContactsFragment) mActivity.getCurrentFragment();
					if (contactsFragment2 != null) {
						contactsFragment2.changeDisplay(3, user);
					}
				}else if (mActivity.getCurrentFragment() instanceof GroupBaseFragment) {
					mActivity.setObject(user);
					GroupBaseFragment groupBaseFragment = (GroupBaseFragment) mActivity.getCurrentFragment();
					if (groupBaseFragment != null) {
						groupBaseFragment.displayFragment(2, user);
					}
				}
			}else {
				ContactsFragment contactsFragment2 = (ContactsFragment) mActivity.getCurrentFragment();
				if (contactsFragment2 != null) {
					contactsFragment2.changeDisplay(0, null);
				}
			}
			
			
			break;
		default:
			break;
		}
	}
	
	/**
	 * Left empty; tag taps go through ItemOnClick.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		
	}
	
	/**
	 * 点击对应 好友 索引 添加好友
	 */
	public void addFriends(String groupId){
		// Posts accountIds set to the chosen user's uid to the add-friends URL of tag groupId.
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		BasicNameValuePair basicNameValuePair = new BasicNameValuePair("accountIds",user.getUid());
     	params.add(basicNameValuePair);
     	PJ_HttpUtil.HttpPostPre(PJ_StaticConfig.YOUME_URL_CONTACTS_TAB_ADDFRIENDS(groupId), loginBackBean, params, new HttpCallback() {

			@Override
			public void success(int statue, Object response) {
				
				// ParseFriendStatue decides the outcome. True toasts success and navigates back
				// exactly as the back button does in set-tag mode; false toasts failure.
				if(ParseJsonUtil.ParseFriendStatue(response.toString())){
				Message message = new Message();
				message.obj = "添加标签成功";
				message.what = 2;
				handler.sendMessage(message);
				if (mActivity.getCurrentFragment() instanceof ContactsFragment) {
					ContactsFragment contactsFragment2 = (ContactsFragment) mActivity.getCurrentFragment();
					if (contactsFragment2 != null) {
						contactsFragment2.changeDisplay(3, user);
					}
				}else if (mActivity.getCurrentFragment() instanceof GroupBaseFragment) {
					mActivity.setObject(user);
					GroupBaseFragment groupBaseFragment = (GroupBaseFragment) mActivity.getCurrentFragment();
					if (groupBaseFragment != null) {
						groupBaseFragment.displayFragment(2, user);
					}
				}
				}else{
					Message message = new Message();
					message.obj = "添加标签失败";
					message.what = 2;
					handler.sendMessage(message);
				}
			}

			@Override
			public void finish(int statue, Object response) {
				// finish and error each post their own toast text through message 2.
				Message message = new Message();
				message.obj = "请求服务器失败";
				message.what = 2;
				handler.sendMessage(message);
			}

			@Override
			public void error(int statue, String errorResponse) {
				Message message = new Message();
				message.obj = "服务器异常";
				message.what = 2;
				handler.sendMessage(message);
			}
		});
	}
	
	 /**
	  * onDeleteSuccess closes the open swipe row. onItemClick either adds `user` to the tapped tag
	  * (set-tag mode, user present) or opens the editor for that tag with the full tag list.
	  */
	 public class ItemOnClick implements ContactGroupAdapter.onAdapterItemClickListener{

		@Override
		public void onDeleteSuccess() {
			lv_friends_tab.hiddenRight();
		}

		@Override
		public void onItemClick(int postion) {
			if (isSerFriendTab) {
				if (user !=null) {
					addFriends(adapter.getItem(postion).getId());
				}
			}else {
				ContactsFragment contactsFragment = (ContactsFragment) mActivity.getCurrentFragment();
				if (contactsFragment != null) {
					contactsFragment.newAndUpdateFriendTab.setFriendGroup(adapter.getItem(postion));
					contactsFragment.newAndUpdateFriendTab.setListFriendGroups(result.getData());
					contactsFragment.changeDisplay(5, null);
				}
			}
		}
		 
	}
	 
}
