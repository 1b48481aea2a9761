/*
 * Edits an existing friend tag or creates a new one. The caller sets friendGroup (null means
 * create) and the list of existing groups, and onHiddenChanged fills the title, the name field and
 * the member grid from them when the fragment is shown. Save checks the name against the other
 * groups, then either renames the group with a PUT when the name changed or creates it with a JSON
 * POST of the members' uids. After success, or when the name is unchanged, it switches the parent
 * ContactsFragment to page 4, as Back does. setNewFriends fills the grid with picked users and,
 * for an existing group, posts the ones not already in it.
 */
package com.mellabex.youme.fragments;

import android.annotation.SuppressLint;
import android.content.Context;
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
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.mellabex.youme.R;
import com.mellabex.youme.activity.MainActivity;
import com.mellabex.youme.adapter.NewAndUpdateTabAdapter;
import com.mellabex.youme.beans.CreateFriendTab;
import com.mellabex.youme.beans.FriendGroup;
import com.mellabex.youme.beans.LoginBackBean;
import com.mellabex.youme.beans.User;
import com.mellabex.youme.config.PJ_StaticConfig;
import com.mellabex.youme.config.UtilSharedPreference;
import com.mellabex.youme.handler.HttpCallback;
import com.mellabex.youme.network.http.PJ_HttpUtil;
import com.mellabex.youme.parsejson.ParseJsonUtil;
import com.mellabex.youme.utils.MyToast;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

@SuppressLint("ShowToast")
public class NewAndUpdateFriendTab extends Fragment implements View.OnClickListener {
	public static final int SELECTEDFRINEND = 1992;

	private GridView gridView;
	private NewAndUpdateTabAdapter adapter;
	private MainActivity mActivity;
	private TextView tv_tab_title_name;
	private Button save_new_tab;
	private EditText ed_new_tab_name;
	private LoginBackBean loginBackBean;
	/**
	 * Null selects create mode throughout onHiddenChanged, saveDate and setNewFriends.
	 */
	private FriendGroup friendGroup = null;
	// 修改标签前的标签名
	private String groupName;
	private LinearLayout bakcLin;
	private TextView bakc_tv;
	/**
	 * Starts empty, so the duplicate check finds no clash until setListFriendGroups provides the
	 * real list.
	 */
	private List<FriendGroup> friendGroups = new ArrayList<FriendGroup>();

	// 收到 what 为 2 的消息时弹出其中的文字
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 2:
				String text = (String) msg.obj;
				MyToast.ShowToast(mActivity, text);
				break;
			default:
				break;
			}
		}
	};

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_new_update_tab, container, false);
		// Stays null when the activity's intent has no such extra. It is passed to the adapter and
		// to addFriends' post.
		if (getActivity().getIntent().getSerializableExtra("loginBackBean") != null) {
			loginBackBean = (LoginBackBean) getActivity().getIntent().getSerializableExtra("loginBackBean");
		}
		mActivity = (MainActivity) getActivity();
		adapter = new NewAndUpdateTabAdapter(mActivity, loginBackBean);
		gridView = (GridView) view.findViewById(R.id.gv_new_update_touxiang);
		gridView.setAdapter(adapter);
		tv_tab_title_name = (TextView) view.findViewById(R.id.tv_tab_title_name);
		bakc_tv = (TextView) view.findViewById(R.id.bakc_tv);
		bakc_tv.setText(R.string.pj_friends_tab_t);
		save_new_tab = (Button) view.findViewById(R.id.save_new_tab);
		ed_new_tab_name = (EditText) view.findViewById(R.id.ed_new_tab_name);
		bakcLin = (LinearLayout) view.findViewById(R.id.back);
		bakcLin.setOnClickListener(this);
		save_new_tab.setOnClickListener(this);
		return view;
	}

	public NewAndUpdateFriendTab() {
		super();

	}

	/**
	 * Keeps the caller's list object itself, so later changes the caller makes to it show up in
	 * saveDate's duplicate check.
	 */
	public void setListFriendGroups(List<FriendGroup> friendGroups) {
		this.friendGroups = friendGroups;
	}

	public void setFriendGroup(FriendGroup friendgroup) {
		this.friendGroup = friendgroup;
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		// Setter values take effect only the next time this fragment is shown. The original name
		// is stored in groupName so saveDate can tell whether it changed.
		if (!hidden) {
			if (this.friendGroup != null) {
				groupName = friendGroup.getGroupName();
				adapter.setList(friendGroup.getUsers(), friendGroup.getId());
				tv_tab_title_name.setText(friendGroup.getGroupName());
				ed_new_tab_name.setText(friendGroup.getGroupName());
			} else {// 没有传入标签时为新建页面，groupName=null
				groupName = null;
				List<User> list = new ArrayList<User>();
				adapter.setList(list, null);
				tv_tab_title_name.setText("新建标签");
				ed_new_tab_name.setText("");
			}
		}
	}

	@Override
	public void onClick(View v) {
		// Cast on every click, so the activity's current fragment has to be a ContactsFragment.
		final ContactsFragment contactsFragment = (ContactsFragment) mActivity.getCurrentFragment();
		switch (v.getId()) {
		case R.id.back:
			hideSoftKeyboard();
			if (contactsFragment != null) {
				contactsFragment.changeDisplay(4, null);
			}
			break;
		case R.id.save_new_tab:
			saveDate();
			break;

		default:
			break;
		}
	}

	public void saveDate() {
		final ContactsFragment contactsFragment = (ContactsFragment) mActivity.getCurrentFragment();
		// The name must not equal any other group's name. The match is exact: case-sensitive and
		// untrimmed. This check runs before the empty-name check.
		for (int i = 0; i < friendGroups.size(); i++) {
			// Comparing by reference leaves out the group being edited. For example, with groups
			// "Work" and "Home", editing Work to "Home" shows the toast and stops, while keeping
			// "Work" passes.
			if (friendGroups.get(i) != friendGroup && ed_new_tab_name.getText().toString().equals(friendGroups.get(i).getGroupName())) {
				MyToast.ShowToast(mActivity, "此标签已存在");
				return;
			}
		}

		// Edit mode starts here, with an existing group.
		if (friendGroup != null) {
			if ("".equals(ed_new_tab_name.getText().toString())) {
				MyToast.ShowToast(mActivity, "标签名称不能为空");
			} else if (!groupName.equals(ed_new_tab_name.getText().toString())) {// 判断更新的标签名是否与原名称一致
				List<NameValuePair> data = new ArrayList<NameValuePair>();
				NameValuePair pair = new BasicNameValuePair("groupName", ed_new_tab_name.getText().toString());
				data.add(pair);
				// Credentials come from shared preferences here, while addFriends uses
				// loginBackBean instead.
				String key = UtilSharedPreference.getStringValue(mActivity, "key");
				String uid = UtilSharedPreference.getStringValue(mActivity, "uid");
				PJ_HttpUtil.HttpPut(PJ_StaticConfig.YOUME_URL_CONTACTS_TAB_UPDATE(friendGroup.getId()), key, uid, data, new HttpCallback() {

					@Override
					public void success(int statue, Object response) {
						// The local name changes and the page goes back only when the response
						// status parses as success; otherwise the user stays here with no message.
						if (ParseJsonUtil.ParseFriendStatue(response.toString())) {
							friendGroup.setGroupName(ed_new_tab_name.getText().toString());

							if (contactsFragment != null) {
								contactsFragment.changeDisplay(4, null);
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
			} else {// 重复命名
				if (contactsFragment != null) {
					contactsFragment.changeDisplay(4, null);
				}
			}
		} else {
			// Create mode needs a non-empty name, and members are taken from whatever the grid
			// holds now.
			if (!"".equals(ed_new_tab_name.getText().toString())) {
				CreateFriendTab createFriendTab = new CreateFriendTab();

				createFriendTab.setGroupName(ed_new_tab_name.getText().toString());
				List<User> users = adapter.getList();
				List<String> friendAccountId = new ArrayList<String>();

				for (int i = 0; i < users.size(); i++) {
					friendAccountId.add(users.get(i).getUid());
				}
				createFriendTab.setFriendAccountId(friendAccountId);
				Gson gson = new Gson();
				// Gson serialises the group name and uid list into the request body.
				String json = gson.toJson(createFriendTab);
				String key = UtilSharedPreference.getStringValue(mActivity, "key");
				String uid = UtilSharedPreference.getStringValue(mActivity, "uid");
				PJ_HttpUtil.HttpPostTabNew(PJ_StaticConfig.YOUME_URL_CONTACTS_TAB_NEW, key, uid, json, new HttpCallback() {

					@Override
					public void success(int statue, Object response) {
						boolean flag = ParseJsonUtil.ParseFriendStatue(response.toString());
						if (flag) {
							if (contactsFragment != null) {
								contactsFragment.changeDisplay(4, null);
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

			} else {
				MyToast.ShowToast(mActivity, "标签名称不能为空");
			}

		}
	}

	/**
	 * Replaces the grid's list with the picked users. Only an existing group sends them to the
	 * server at once; a new group sends them on save.
	 */
	public void setNewFriends(List<User> user) {
		if (friendGroup != null) {
			adapter.setList(user, friendGroup.getId());
			// 将选中的用户添加到标签中
			addFriends(user);
		} else

		{
			adapter.setList(user, null);
		}
	}

	// 将选中的朋友加入到标签中
	public void addFriends(List<User> user) {
		List<NameValuePair> data = new ArrayList<NameValuePair>();
		List<String> accountId = new ArrayList<String>();
		// 过滤已在标签中的好友
		String accountIds = "";
		for (int i = 0; i < user.size(); i++) {
			// An empty or null member list means every picked uid is new. For example, picked A
			// and B give "A,B".
			if (friendGroup.getUsers() == null || friendGroup.getUsers().size() == 0) {

				accountIds = accountIds + user.get(i).getUid();
				if (i != user.size() - 1) {
					accountIds = accountIds + ",";
				}
			} else {
				// Otherwise uids already in the group are skipped. For example, picking A, B and C
				// when the group holds B gives "A,C".
				boolean inGroup = false;
				for (int j = 0; j < friendGroup.getUsers().size(); j++) {
					if (user.get(i).getUid().equals(friendGroup.getUsers().get(j).getUid())) {
						inGroup = true;
						break;
					}
				}
				if (!inGroup) {
					if (!"".equals(accountIds)) {
						accountIds = accountIds + ",";
					}
					accountIds = accountIds + user.get(i).getUid();
				}
			}

		}

		// When nothing new is left, no request is sent.
		if (!"".equals(accountIds)) {
			NameValuePair pair = new BasicNameValuePair("accountIds", accountIds);
			data.add(pair);
			PJ_HttpUtil.HttpPostPre(PJ_StaticConfig.YOUME_URL_CONTACTS_TAB_ADDFRIENDS(friendGroup.getId()), loginBackBean, data, new HttpCallback() {

				@Override
				public void success(int statue, Object response) {
					// The parsed status is not used, so a failure leaves the grid showing users
					// the server may not have added.
					ParseJsonUtil.ParseFriendStatue(response.toString());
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

	protected void hideSoftKeyboard() {

		// peekDecorView returns null if the window has no decor yet, and then the keyboard is left
		// as it is.
		View view = mActivity.getWindow().peekDecorView();
		if (view != null) {
			InputMethodManager inputmanger = (InputMethodManager) mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
			inputmanger.hideSoftInputFromWindow(view.getWindowToken(), 0);
		}
	}
}
