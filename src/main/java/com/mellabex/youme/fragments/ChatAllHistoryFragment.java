/*
 * Shows the user's chat conversations that have at least one message, newest first, in a swipeable
 * list driven by ChatAllHistoryAdapter. Conversations are read from EMChatManager, sorted, stored
 * in PJ_Application and handed to the adapter together with cached friend users and per-group
 * member data. refresh, run on resume and whenever the fragment is shown, reloads conversations
 * and posts the group ids to the server. The HTTP callback parses the member lists and passes them
 * through mhandler to the adapter. A search box filters conversations by swapping in an adapter
 * over searchList, and cancelling restores one over conversationList. Swipe and tap callbacks open
 * ChatActivity, delete a conversation, or leave a group after a confirmation dialog.
 */
package com.mellabex.youme.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMContact;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMGroup;
import com.easemob.chat.EMGroupManager;
import com.easemob.chat.EMMessage;
import com.easemob.exceptions.EaseMobException;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.mellabex.youme.PJ_Application;
import com.mellabex.youme.R;
import com.mellabex.youme.activity.AlertDialog;
import com.mellabex.youme.activity.ChatActivity;
import com.mellabex.youme.activity.MainActivity;
import com.mellabex.youme.adapter.ChatAllHistoryAdapter;
import com.mellabex.youme.beans.FriendBean;
import com.mellabex.youme.beans.FriendChatBean;
import com.mellabex.youme.beans.FriendHistoryBean;
import com.mellabex.youme.beans.User;
import com.mellabex.youme.config.PJ_StaticConfig;
import com.mellabex.youme.config.PJ_StaticMethod;
import com.mellabex.youme.config.UtilSharedPreference;
import com.mellabex.youme.db.InviteMessgeDao;
import com.mellabex.youme.db.UserDao;
import com.mellabex.youme.handler.HttpCallback;
import com.mellabex.youme.network.http.PJ_HttpUtil;
import com.mellabex.youme.parsejson.ParseJsonUtil;
import com.mellabex.youme.utils.LogUtil;
import com.mellabex.youme.widget.ClearEditText;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

import kankan.wheel.widget.SwipeListView;

public class ChatAllHistoryFragment extends Fragment implements View.OnClickListener{
	/**
	 * Replaced with a new instance whenever search results appear or search is cancelled, so code
	 * must always go through this field rather than keep an older reference.
	 */
	private ChatAllHistoryAdapter adapter;
	/**
	 * The full, time-sorted list shown outside search mode; search scans it and deleteHistory
	 * removes from it.
	 */
	private List<EMConversation> conversationList;
	public static RelativeLayout errorItem;
	public TextView errorText;
	private MainActivity mActivity;
	private List<User> cacheUserList = new ArrayList<User>();
	private EMGroup group;
	public static FrameLayout gotoSearchChatFra;
	private LinearLayout searchChatLin;
	private ClearEditText searchChatQueryEdit;
	private Button cancelBtn;
	private LinearLayout searchChatCancelLin;
	private TextView noResultText;
	private List<User> cacheSearchUserList;
	private SwipeListView swipeListlistView;
	private UserDao userDao;
	/**
	 * Results of the current query; created on first keystroke, then cleared and refilled on each
	 * text change.
	 */
	private List<EMConversation> searchList;
	public RelativeLayout chatAllHeaderRel;
	/**
	 * Mirrors the last onHiddenChanged value so onResume skips refresh while another fragment is
	 * shown.
	 */
	private boolean hidden;
	private ImageButton madd_group;
	private List<EMGroup> emgroupList = new ArrayList<EMGroup>();
	/**
	 * Member data per group conversation, keyed by group uid; filled from the server reply and
	 * shared with the adapter and PJ_Application.
	 */
	private List<FriendHistoryBean> obmember = new ArrayList<FriendHistoryBean>();
	private List<FriendBean> friendListBean;
	private List<EMGroup> groups;
	/**
	 * Set by qiutGroup before the confirmation dialog opens and read in onActivityResult once it
	 * returns.
	 */
	private String groupId;
	private final int REQUEST_BACK_CODE = 100;
	private String groupName = "";
	/**
	 * Created in GetGroupMembers and reused by callback to parse the reply, so a reply is only
	 * parsed after a request has set it.
	 */
	private Gson gson;
	/**
	 * Receives the parsed group members from callback and applies them to the adapter on the
	 * thread this handler is bound to.
	 */
	private Handler mhandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// what 200 is the code callback.success uses for a parsed member list.
			case 200:
				obmember = (List<FriendHistoryBean>) msg.obj;
				adapter.setHistoryDate(obmember);
				adapter.notifyDataSetChanged();
				break;

			default:
				break;
			}
			super.handleMessage(msg);
		}
	};
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Only inflates; views are looked up in onActivityCreated, where getView() is already
		// available.
		return inflater.inflate(R.layout.fragment_conversation_history, container, false);
	}
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// After an account conflict the fragment is recreated without views or adapter; refresh
		// tolerates that because it checks adapter for null.
		if (savedInstanceState != null && savedInstanceState.getBoolean("isConflict", false))
			return;
		mActivity = (MainActivity) getActivity();

		errorItem = (RelativeLayout) getView().findViewById(R.id.rl_error_item);
		chatAllHeaderRel = (RelativeLayout) getView().findViewById(R.id.chatAllHeaderR);
		errorText = (TextView) errorItem.findViewById(R.id.tv_connect_errormsg);

		// Only conversations that contain messages are loaded, sorted newest first.
		conversationList = loadConversationsWithRecentChat();

		if (conversationList == null) {
			conversationList = loadConversationsWithRecentChat();
			setConversation();
		}
		cacheSearchUserList = new ArrayList<User>();

		swipeListlistView = (SwipeListView) getView().findViewById(R.id.list);
		userDao = new UserDao(getActivity());

		madd_group = (ImageButton) getView().findViewById(R.id.add_group);
		madd_group.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				GroupBaseFragment groupBaseFragment = (GroupBaseFragment) mActivity.getCurrentFragment();
				if (groupBaseFragment != null) {
					groupBaseFragment.displayFragment(1, null);
				}
			}
		});
		// The error banner starts visible only when no network connection is reported.
		if (PJ_StaticMethod.getNetworkConnectionStatus(mActivity)) {
			errorItem.setVisibility(View.GONE);
		} else {
			errorItem.setVisibility(View.VISIBLE);
		}
		errorItem.setOnClickListener(this);

		// Friend list used for names and photos; refresh later replaces it with PJ_Application's
		// contact list.
		cacheUserList = PJ_Application.getInstance().getFriend();

		groups = EMGroupManager.getInstance().getAllGroups();

		// The right view width lets the adapter size the swipe-revealed action buttons.
		adapter = new ChatAllHistoryAdapter(getActivity(), 1, swipeListlistView.getRightViewWidth(), conversationList,
				cacheUserList, obmember);

		swipeListlistView.setAdapter(adapter);
		swipeListlistView.setOnSlideItem(new SwipeListView.onSlideItem() {

			@Override
			public void slideItemPosition(int postition) {
			}
		});

		adapter.setOnItemClickListener(new onclickItem());

		// 注册上下文菜单
		registerForContextMenu(swipeListlistView);

		// The search box is hidden until the entry bar gotoSearchChatFra is tapped.
		gotoSearchChatFra = (FrameLayout) getView().findViewById(R.id.gotoSearchChatF);
		searchChatLin = (LinearLayout) getView().findViewById(R.id.searchChatL);
		searchChatQueryEdit = (ClearEditText) getView().findViewById(R.id.searchChatQueryEd);
		cancelBtn = (Button) getView().findViewById(R.id.searchChatCancelB);
		searchChatCancelLin = (LinearLayout) getView().findViewById(R.id.searchChatCancelL);
		noResultText = (TextView) getView().findViewById(R.id.noResultT);

		cancelBtn.setOnClickListener(this);
		searchChatCancelLin.setOnClickListener(this);
		gotoSearchChatFra.setOnClickListener(this);

		searchChatQueryEdit.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				try {
					if (searchList == null) {
						searchList = new ArrayList<EMConversation>();
					} else {
						searchList.clear();
					}
					noResultText.setVisibility(View.GONE);
					// A blank query leaves searchList empty, so the later branch only shows the
					// cancel link and keeps the current adapter.
					String str = s.toString().trim();
					if (str.length() > 0) {
						for (int i = 0; i < conversationList.size(); i++) {
							EMConversation value = conversationList.get(i);
							String uidName = value.getUserName();
							// A group conversation matches if its entry name contains the query,
							// or else if any member nickname does; indexOf is case-sensitive, so
							// for query "an" a member named "Dana" matches but "Anna" does not.
							if (value.isGroup()) {
								List<FriendHistoryBean> obm = PJ_Application.getInstance().getObmember();
								for (FriendHistoryBean friendHistoryBean : obm) {
									if (friendHistoryBean.getUid().equalsIgnoreCase(uidName)) {
										if (friendHistoryBean.getName().indexOf(str) != -1) {
											searchList.add(value);
										} else if (uidName.equals(friendHistoryBean.getUid())) {
											for (FriendBean friendBean : friendHistoryBean.getData()) {
												if (friendBean.getNickName().indexOf(str) != -1) {
													searchList.add(value);
													break;
												} else {
													// Shown for each non-matching member, but hidden
													// again below as soon as any conversation matched.
													noResultText.setVisibility(View.VISIBLE);
												}
											}
										}
									}
								}
							} else {
								// A single chat matches when the friend whose uid equals the
								// conversation name (ignoring case) has a username containing the
								// query.
								for (User user : cacheUserList) {
									if (user.getUid().equalsIgnoreCase(uidName)) {
										if (user.getUsername().indexOf(str) != -1) {
											searchList.add(value);
										} else {
											noResultText.setVisibility(View.VISIBLE);
										}
									}
								}
							}
						}
					}
					// Matches get a fresh adapter so list positions passed to onclickItem refer to
					// searchList.
					if (searchList.size() > 0) {
						adapter = new ChatAllHistoryAdapter(getActivity(), 1, swipeListlistView.getRightViewWidth(), searchList, cacheUserList, obmember);
						adapter.setOnItemClickListener(new onclickItem());
						swipeListlistView.setAdapter(adapter);
						noResultText.setVisibility(View.GONE);
						searchChatCancelLin.setVisibility(View.GONE);
					} else if (searchList.size() == 0) {
						if (str.length() > 0) {
							// With no matches for a non-empty query the list is emptied by
							// pointing the adapter at the empty searchList.
							adapter.setConversationList(searchList);
							adapter.notifyDataSetChanged();
						}
						searchChatCancelLin.setVisibility(View.VISIBLE);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});

		// Returning false leaves the touch to the list, so scrolling and swiping still work while
		// the keyboard is hidden.
		swipeListlistView.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				PJ_StaticMethod.hideSoftKeyboard(getActivity(), searchChatQueryEdit);
				return false;
			}
		});
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only resultCode is checked, so any RESULT_OK delivered to this fragment leaves the group
		// stored in groupId.
		switch (resultCode) {

		case Activity.RESULT_OK:
			// exitFromGroup runs on a worker thread; list changes are posted back with
			// runOnUiThread because views may only be touched on the UI thread.
			new Thread(new Runnable() {
				public void run() {
					try {
						// With no stored group id nothing is left, but the list is still reloaded.
						if (groupId != null) {
							EMGroupManager.getInstance().exitFromGroup(groupId);
						}

						mActivity.runOnUiThread(new Runnable() {

							@Override
							public void run() {
								swipeListlistView.hiddenRight();
								// Reloading also replaces conversationList so later searches see
								// the group's conversation gone.
								adapter.setConversationList(conversationList = loadConversationsWithRecentChat());
								adapter.notifyDataSetChanged();
							}
						});

					} catch (EaseMobException e) {

						e.printStackTrace();
					}
				}
			}).start();
			break;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rl_error_item:
			// Tapping the banner re-checks the connection and hides it once the network is back.
			if (PJ_StaticMethod.getNetworkConnectionStatus(mActivity)) {
				errorItem.setVisibility(View.GONE);
			} else {
				errorItem.setVisibility(View.VISIBLE);
			}
			break;
		// Opens search mode: shows the search bar, hides the entry bar and focuses the query field
		// with the keyboard up.
		case R.id.gotoSearchChatF:
			searchChatLin.setVisibility(View.VISIBLE);
			gotoSearchChatFra.setVisibility(View.GONE);
			PJ_StaticMethod.showSoftKeyboard(getActivity(), searchChatQueryEdit);
			searchChatQueryEdit.setFocusable(true);
			searchChatQueryEdit.setFocusableInTouchMode(true);
			searchChatQueryEdit.requestFocus();
			break;
		case R.id.searchChatCancelB:
			// Restores an adapter over the full list before clearing the text; the empty text then
			// passes through onTextChanged as a blank query.
			adapter = new ChatAllHistoryAdapter(getActivity(), 1, swipeListlistView.getRightViewWidth(), conversationList, cacheUserList, obmember);
			adapter.setOnItemClickListener(new onclickItem());
			swipeListlistView.setAdapter(adapter);
			searchChatQueryEdit.setText("");
			PJ_StaticMethod.hideSoftKeyboard(getActivity(), searchChatQueryEdit);
			searchChatLin.setVisibility(View.GONE);
			gotoSearchChatFra.setVisibility(View.VISIBLE);
			break;
		case R.id.searchChatCancelL:
			// Same exit as the cancel button, with the full-list adapter set after the search bar
			// is hidden.
			searchChatQueryEdit.setText("");
			PJ_StaticMethod.hideSoftKeyboard(getActivity(), searchChatQueryEdit);
			searchChatLin.setVisibility(View.GONE);
			gotoSearchChatFra.setVisibility(View.VISIBLE);
			adapter = new ChatAllHistoryAdapter(getActivity(), 1, swipeListlistView.getRightViewWidth(), conversationList, cacheUserList, obmember);
			adapter.setOnItemClickListener(new onclickItem());
			swipeListlistView.setAdapter(adapter);
			break;
		default:
			break;
		}
	}

	// menu
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		// The menu holds a single delete entry handled in onContextItemSelected.
		getActivity().getMenuInflater().inflate(R.menu.delete_message, menu);
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		if (item.getItemId() == R.id.delete_message) {
			// The long-pressed position is resolved against the current adapter, which may be
			// showing search results.
			new onclickItem().deleteHistory(((AdapterView.AdapterContextMenuInfo) item.getMenuInfo()).position);
			return true;
		}
		return super.onContextItemSelected(item);
	}

	public void refresh() {
		// Reloaded conversations are stored in PJ_Application first, and the fragment then reads
		// its list back from there.
		PJ_Application.getInstance().setListEMConversation(loadConversationsWithRecentChat());
		conversationList = PJ_Application.getInstance().getListEMConversation();
		if (adapter != null) {

			cacheUserList = PJ_Application.getInstance().getUserContant();

			adapter.setDate(cacheUserList);
			adapter.setConversationList(conversationList);
			// Builds the request body, a list of {"uid": groupId} maps for each group
			// conversation; single chats are skipped.
			List<Map<String, String>> uidList = new ArrayList<Map<String, String>>();
			for (EMConversation em : conversationList) {
				if (em.getIsGroup()) {
					Map<String, String> map = new HashMap<String, String>();
					map.put("uid", em.getUserName());
					uidList.add(map);
				}
			}
			// The request is asynchronous, so member data reaches the adapter later via callback
			// and mhandler.
			GetGroupMembers(uidList);
			adapter.notifyDataSetChanged();
		}

	}

	private List<EMConversation> loadConversationsWithRecentChat() {
		Hashtable<String, EMConversation> conversations = EMChatManager.getInstance().getAllConversations();
		List<EMConversation> list = new ArrayList<EMConversation>();
		for (EMConversation conversation : conversations.values()) {
			// Empty conversations are skipped, so each one sorted below has a last message to
			// compare.
			if (conversation.getAllMessages().size() != 0) {
				list.add(conversation);
			}
		}

		// 排序
		sortConversationByLastChatTime(list);
		return list;
	}

	public void setConversation() {
		PJ_Application.getInstance().setListEMConversation(loadConversationsWithRecentChat());
	}

	public List<EMConversation> getConversation() {
		return PJ_Application.getInstance().getListEMConversation();
	}

	/**
	 * 根据最后一条聊天记录时间排序
	 */
	private void sortConversationByLastChatTime(List<EMConversation> conversationList) {
		// Sorts newest first: last-message times 500 and 900 make compare return 1 for the 500
		// one, so the 900 conversation comes first; equal times return 0 and keep their order.
		Collections.sort(conversationList, new Comparator<EMConversation>() {

			@Override
			public int compare(final EMConversation con1, final EMConversation con2) {

				EMMessage con2LastMessage = con2.getLastMessage();
				EMMessage con1LastMessage = con1.getLastMessage();
				if (con2LastMessage.getMsgTime() == con1LastMessage.getMsgTime()) {
					return 0;
				} else if (con2LastMessage.getMsgTime() > con1LastMessage.getMsgTime()) {
					return 1;
				} else {
					return -1;
				}
			}

		});
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		this.hidden = hidden;
		if (!hidden) {
			refresh();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Skipped while hidden or in conflict, since views may not exist after the conflict early
		// return.
		if (!hidden && !((MainActivity) getActivity()).isConflict) {
			refresh();

		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// isConflict is saved so onActivityCreated returns early on recreation; account_removed is
		// written only when there is no conflict.
		if (((MainActivity) getActivity()).isConflict) {
			outState.putBoolean("isConflict", true);
		} else if (((MainActivity) getActivity()).getCurrentAccountRemoved()) {
			outState.putBoolean("account_removed", true);
		}
	}
	// 向服务器请求各群的成员列表
	private void GetGroupMembers(List<Map<String, String>> respons) {
		gson = new Gson();
		String uidlist = gson.toJson(respons) ;
		// The stored key and uid go with each member request.
		String userKey = UtilSharedPreference.getStringValue(mActivity, "key");
		String userUid = UtilSharedPreference.getStringValue(mActivity, "uid");
		PJ_HttpUtil.HttpPostTabNew(PJ_StaticConfig.YOUME_URL_CONTACTS_TAB_GROUPMEMBERS(), userKey, userUid, uidlist, callback);
	}
	
	private HttpCallback callback = new HttpCallback() {
		@Override
		public void success(int statue, Object response) {
			String result = response.toString();
			// Reply is parsed into FriendChatBean; its json list becomes obmember and is also
			// cached in PJ_Application for search.
			FriendChatBean listBean = gson.fromJson(result, new TypeToken<FriendChatBean>() {}.getType());
			obmember = listBean.getJson();
			PJ_Application.getInstance().setObmember(obmember);  
			// The result goes through mhandler so the adapter is not touched directly from the
			// HTTP callback.
			Message msg = new Message();
			msg.what = 200;
			msg.obj = obmember;
			mhandler.sendMessage(msg);
			
			// The status check only gates a debug log; the data above is applied either way.
			if (ParseJsonUtil.ParseFriendStatue(response.toString())) {
				
				LogUtil.d("wang", response.toString());
				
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
	 * Adapter callbacks for swipe actions and taps; each resolves its position against the adapter
	 * field as it is now, search or full list.
	 */
	class onclickItem implements ChatAllHistoryAdapter.ChatHistoryClick{

		@Override
		public void qiutGroup(int position) {
			// The group id is kept and a confirmation dialog opens; leaving happens in
			// onActivityResult on RESULT_OK.
			groupId = adapter.getItem(position).getUserName();
			 startActivityForResult(new Intent(mActivity, AlertDialog.class).putExtra("msg",
			 getResources().getString(R.string.pj_confirm_logout_group)).putExtra("cancel", true),
			 REQUEST_BACK_CODE);
		}

		@Override
		public void deleteHistory(int position) {
			// Deletes the conversation from the chat SDK and its invite messages from the local
			// table before dropping it from the lists.
			EMConversation tobeDeleteCons = adapter.getItem(position);
			EMChatManager.getInstance().deleteConversation(tobeDeleteCons.getUserName(), tobeDeleteCons.isGroup());
			InviteMessgeDao inviteMessgeDao = new InviteMessgeDao(getActivity());
			inviteMessgeDao.deleteMessage(tobeDeleteCons.getUserName());
			conversationList.remove(tobeDeleteCons);
			// In search mode the adapter shows searchList, which holds the conversation too.
			adapter.setConversationList(searchList != null && searchList.remove(tobeDeleteCons) ? searchList : conversationList);
			adapter.notifyDataSetChanged();

			((MainActivity) getActivity()).updateUnreadLabel();

			// Closes the swiped row so its action buttons don't stay open on the next item.
			swipeListlistView.hiddenRight();
		
		}

		@Override
		public void onItemClick(int position) {
			EMConversation conversation = adapter.getItem(position);
			String username = conversation.getUserName();
			// Chatting with one's own account is refused with a toast.
			if (username.equals(PJ_Application.getInstance().getUserName()))
				Toast.makeText(getActivity(), "不能和自己聊天", Toast.LENGTH_SHORT).show();
			else {
				// start chat acitivity
				Intent intent = new Intent(getActivity(), ChatActivity.class);
				EMContact emContact = null;
				// Groups are read fresh so a group joined since the fragment started is still
				// recognised.
				groups = EMGroupManager.getInstance().getAllGroups();
				for (EMGroup group : groups) {
					if (group.getGroupId().equals(username)) {
						emContact = group;
						break;
					}
				}

				if (emContact != null && emContact instanceof EMGroup) {
					// it is group chat
					intent.putExtra("chatType", PJ_StaticConfig.CHATTYPE_GROUP);
					intent.putExtra("groupId", ((EMGroup) emContact).getGroupId());
					friendListBean = null;
					// No break here, so the last entry with this uid wins; friendListBean stays
					// null when member data has not arrived yet.
					for(FriendHistoryBean ft:obmember){
						if(ft.getUid().equals(username)){
							friendListBean=ft.getData();
						}
					}
					intent.putExtra("friendListBean", (Serializable)friendListBean);
				} else {
					
					// it is single chat
					intent.putExtra("userId", username);
					// Photo and nickname are added only when the friend is in cacheUserList;
					// otherwise ChatActivity gets just userId.
					for(User user:cacheUserList){
						if(user.getUid().equals(username)){
							String url=user.getPhotoUri();
							intent.putExtra("url", url);
							intent.putExtra("nick", user.getUsername());
						}
					}
				}
				// Started from the activity with request code 20, not through this fragment's
				// startActivityForResult.
				mActivity.startActivityForResult(intent, 20);
			}
			
		}
		
	}
}
