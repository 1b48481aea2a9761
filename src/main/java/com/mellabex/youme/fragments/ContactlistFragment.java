package com.mellabex.youme.fragments;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.easemob.chat.EMContactManager;
import com.easemob.exceptions.EaseMobException;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.mellabex.youme.PJ_Application;
import com.mellabex.youme.R;
import com.mellabex.youme.activity.LoginActivity;
import com.mellabex.youme.activity.MainActivity;
import com.mellabex.youme.adapter.ContactFriendAdapter;
import com.mellabex.youme.beans.FriendBean;
import com.mellabex.youme.beans.FriendListBean;
import com.mellabex.youme.beans.LoginBackBean;
import com.mellabex.youme.beans.ToAddContactBean;
import com.mellabex.youme.beans.User;
import com.mellabex.youme.config.PJ_StaticConfig;
import com.mellabex.youme.config.PJ_StaticMethod;
import com.mellabex.youme.db.UserDao;
import com.mellabex.youme.handler.HttpCallback;
import com.mellabex.youme.network.http.PJ_HttpUtil;
import com.mellabex.youme.parsejson.ParseJsonUtil;
import com.mellabex.youme.utils.AsyncImageLoader;
import com.mellabex.youme.utils.MyToast;
import com.mellabex.youme.widget.Sidebar;

import java.util.ArrayList;
import java.util.List;

/**
 * 联系人列表页
 */
@SuppressLint("NewApi")
public class ContactlistFragment extends Fragment {

	public static final int REFRESHLIST = 1;

	private List<User> contactList;
	private ListView listView;
	private boolean hidden;
	private Sidebar sidebar;// 标注中间A-Z
	private InputMethodManager inputMethodManager;// 输入法管理
	private ContactFriendAdapter adapter;
	private User userFriend;
	private List<User> userList;
	private UserDao userDao;
	private GetFriendsRequestServer getFriendsRequestServer;
	private String account;
	private static final int GET_FRIENDS_LIST_SUCCESS = 0X105;
	private static final int GET_FRIENDS_LIST_FAIL = 0X106;
	private AsyncImageLoader asyncImageLoader; // 图片加载异步
	public static final int TOADDCOUNT = 1;
	//联系人列表
	private List<User> newContactList = new ArrayList<User>();
	private LoginBackBean loginBackBean;
	private List<ToAddContactBean> toAddContactBeans;
	private TextView mtotal_friend;
	private TextView unreadAddressLable;
	MainActivity mActivity;
	public int toAddCount = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mActivity = (MainActivity) getActivity();

		if (getActivity().getIntent().getSerializableExtra("loginBackBean") != null) {
			loginBackBean = (LoginBackBean) getActivity().getIntent()
					.getSerializableExtra("loginBackBean");
		}
		// This badge view belongs to the activity layout, not to this fragment's view, so it is
		// looked up on the activity.
		unreadAddressLable = (TextView) mActivity
				.findViewById(R.id.unread_address_number);
		
		return inflater.inflate(R.layout.fragment_contact_list, container,
				false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		// These flags are written by onSaveInstanceState. A removed account logs out before
		// returning to login, while a conflict only returns to login. The early return skips all
		// list setup.
		if (savedInstanceState != null
				&& savedInstanceState.getBoolean("account_removed", false)) {
			PJ_Application.getInstance().logout(null);
			mActivity.finish();
			mActivity.startActivity(new Intent(mActivity, LoginActivity.class));
			return;
		} else if (savedInstanceState != null
				&& savedInstanceState.getBoolean("isConflict", false)) {
			mActivity.finish();
			mActivity.startActivity(new Intent(mActivity, LoginActivity.class));
			return;
		}
		inputMethodManager = (InputMethodManager) getActivity()
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		listView = (ListView) getView().findViewById(R.id.list);

		mtotal_friend = (TextView) getView().findViewById(R.id.total_friend);

		contactList = new ArrayList<User>();

		Bundle bundle = getActivity().getIntent().getExtras();
		if (bundle != null) {
			account = bundle.getString("phonenumber");
		}

		// 先从数据库中查询获取所有好友；也在防止有网没网的时候数据不同步的问题
		userDao = new UserDao(getActivity());
		List<User> dbContactList = userDao.selectAllFriend();
		// The list is reset to the three default entries before the stored friends are appended.
		// The list can then be shown offline, and the network result later replaces it.
		getDefaulContactList();// 将默认的三个入口项加到列表头部

		if (dbContactList != null && dbContactList.size() > 0) {
			contactList.addAll(dbContactList);
		}
		/**
		 * adapater理解：adapter的数据在contactList，最终在该adapter中程序将
		 * 数据填充到listview中。
		 */
		adapter = new ContactFriendAdapter(contactList, getActivity());
		listView.setAdapter(adapter);
		listView.setSelector(R.drawable.selector_listview_nobg);

		/**
		 * 我让获取联系人列表在网络请求后将该列表链接完整并展示
		 */
		getContactList();// 网络获取联系人

		listView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// The keyboard is hidden on any touch of the list. Returning false leaves
				// scrolling and item clicks to the list itself.
				if (getActivity().getWindow().getAttributes().softInputMode != WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN) {
					if (getActivity().getCurrentFocus() != null)
						inputMethodManager.hideSoftInputFromWindow(getActivity()
								.getCurrentFocus().getWindowToken(),
								InputMethodManager.HIDE_NOT_ALWAYS);
				}
				return false;
			}
		});

		registerForContextMenu(listView);
	}


	/**
	 * 从线上获取好友列表及好友请求
	 */
	private void getContactList() {
		// Network fetches run only when a loginBackBean came with the activity intent. Otherwise
		// only the stored friends are shown.
		if (loginBackBean != null) {
			HttpFriend(loginBackBean);
			HttpGetInvite(loginBackBean);
		}
	}

	// 由展示页跳转过来的回调，
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only successful results from the request page update the badge.
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
			case TOADDCOUNT:
				// If "badge" is missing the count is 0, which hides the badge.
				toAddCount = data.getIntExtra("badge", 0);
				Message message = new Message();
				message.what = 1;
				// The int is boxed to Integer here, and the handler unboxes it with (int) msg.obj.
				message.obj = toAddCount;
				handle.sendMessage(message);
				break;
			default:
				break;
			}
		}
	}

	@SuppressLint("NewApi")
	public Handler handle = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				// Both senders put a boxed int in obj for what 1, so this cast holds only for
				// those messages.
				int toAddCont = (int) msg.obj;
				setToAddCount(toAddCont);
				break;
			default:
				break;
			}
		}  
	};

	public void HttpFriend(LoginBackBean loginBackBean) {
		if (loginBackBean != null) {
			String url = PJ_StaticConfig.YOUME_URL_GET_FRIENDS
					+ loginBackBean.getUid() + "/" + "list";

			PJ_HttpUtil.HttpGet(url, loginBackBean, new HttpCallback() {
				private Gson gson;

				@Override
				public void success(int statue, Object response) {
					if (200 == statue) {// 获得响应码
						if (response != null) {
							String result = response.toString();// 获得json数据
							/**
							 * 错误验证：成功则将好友存到contactlist中，失败则不做改变
							 */
							boolean codeSuccess = ParseJsonUtil.ParseFriendStatue(result);
							if (codeSuccess) {
								/**
								 * 解析json：gson
								 */
								gson = new Gson();
								FriendListBean listbean = gson.fromJson(result,
										new TypeToken<FriendListBean>() {
										}.getType());

								List<FriendBean> mcontactlist = new ArrayList<FriendBean>();
								mcontactlist = listbean.getJson();
								List<User> dbcontactList = new ArrayList<User>();
								for (int i = 0; i < mcontactlist.size(); i++) {
									/**
									 * 获取FriendBean bean中的信息，并赋给User的属性值
									 */
									FriendBean bean = mcontactlist.get(i);
									// The field is overwritten on every pass and ends holding the
									// last friend of the list.
									userFriend = new User(bean.getUid(),
											bean.getAccount(), bean.getType(),
											bean.getTypeName(), bean.getId(),
											bean.getNickName(), bean.getSex(),
											bean.getArea(), bean.getRemark(),
											bean.getPhotoUri(),
											bean.getFeel(),
											bean.getRemarkName());
									dbcontactList.add(userFriend);
								}

								/**
								 * 将列表保存到数据库并从数据库中取出，为了更新同步（无网在显示等）
								 */
								userDao.deleteContact();
								userDao.saveContactList(dbcontactList);
								List<User> userlist = userDao
										.selectAllFriend();

								/**
								 * 获取设置默认字段，
								 * 再将上面得到的userlist添加到 contactlist中
								 * 即联系人=默认+列表
								 */
								getDefaulContactList();
								contactList.addAll(userlist);
								
								// 发送消息，返回联系人列表和状态码
								Message msg = new Message();
								msg.what = GET_FRIENDS_LIST_SUCCESS;
								// This is the same list instance the adapter was built with, so
								// setDate receives the list it already holds.
								msg.obj = contactList;
								mhandler.sendMessage(msg);

								/**
								 * 保存好友列表到全局
								 */
								PJ_Application.getInstance().setFriend(userlist);

								/**
								 * 组装以自己开头的用户列表
								 */
								List<User> userContent = new ArrayList<User>();
								userContent.addAll(userlist);
								// userContent is never null here. The own user is prepended when
								// the list is empty or the first uid is not the own uid, so the
								// own user is always at index 0.
								if (userContent != null
										&& (userContent.isEmpty() || !userContent
												.get(0)
												.getUid()
												.equals(PJ_Application
														.getInstance()
														.getLoginBackBean()
														.getUid()))) {
									User user = new User();
									user.setUid(PJ_Application.getInstance()
											.getLoginBackBean().getUid());
									user.setUsername(PJ_Application
											.getInstance().getLoginBackBean()
											.getNickName());
									user.setPhotoUri(PJ_Application
											.getInstance().getLoginBackBean()
											.getPhotoUri());
									user.setId(PJ_Application.getInstance()
											.getLoginBackBean().getId());
									user.setArea(PJ_Application.getInstance()
											.getLoginBackBean().getArea());
									user.setRemarkName(PJ_Application
											.getInstance().getLoginBackBean()
											.getRemark());
									user.setRemark(PJ_Application.getInstance()
											.getLoginBackBean().getNickName());
									userContent.add(0, user);

								}

								PJ_Application.getInstance().setUserContant(
										userContent);
								if (GroupBaseFragment.chatAllFragment != null) {
									GroupBaseFragment.chatAllFragment.refresh();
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

				}
			});

		}
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		this.hidden = hidden;
		// Every time the fragment is shown again, both network requests are sent again.
		if (!hidden) {
			refresh();
		}
	}

	/**
	 * 删除联系人
	 * 
	 * @param tobeDeleteUser
	 */
	public void deleteContact(final User tobeDeleteUser) {
		final ProgressDialog pd = new ProgressDialog(getActivity());
		pd.setMessage("正在删除...");
		// The dialog stays up until the background work finishes. Outside touches cannot dismiss
		// it early.
		pd.setCanceledOnTouchOutside(false);
		pd.show();
		// The chat server, local store and app cache are updated off the main thread, in that
		// order. An exception at any step skips the rest and reports the failure instead.
		new Thread(new Runnable() {
			public void run() {
				try {
					EMContactManager.getInstance().deleteContact(
							tobeDeleteUser.getUid());
					UserDao dao = new UserDao(mActivity);
					dao.deleteContact(tobeDeleteUser.getUid());

					PJ_Application.getInstance().getContactList()
							.remove(tobeDeleteUser.getId());
					// UI changes must run on the main thread, so the dialog dismissal and list
					// refresh are posted back. mActivity stays set when the user has left meanwhile.
					mActivity.runOnUiThread(new Runnable() {
						public void run() {
							pd.dismiss();
							contactList.remove(tobeDeleteUser);
							mtotal_friend.setText("(" + (contactList.size() - 3) + "/25)");
							adapter.notifyDataSetChanged();
						}
					});
					
				} catch (final Exception e) {
					mActivity.runOnUiThread(new Runnable() {
						public void run() {
							pd.dismiss();
							Toast.makeText(mActivity,
									"删除失败: " + e.getMessage(), Toast.LENGTH_LONG)
									.show();
						}
					});

				}

			}
		}).start();

	}

	/**
	 * 把user移入到黑名单
	 */
	private void moveToBlacklist(final String username) {
		final ProgressDialog pd = new ProgressDialog(getActivity());
		pd.setMessage("正在移入黑名单...");
		pd.setCanceledOnTouchOutside(false);
		pd.show();
		new Thread(new Runnable() {
			public void run() {
				try {
					// 加入到黑名单
					EMContactManager.getInstance().addUserToBlackList(username,
							false);
					mActivity.runOnUiThread(new Runnable() {
						public void run() {
							pd.dismiss();
							Toast.makeText(mActivity, "移入黑名单成功",
									Toast.LENGTH_SHORT).show();
							refresh();
						}
					});
				} catch (EaseMobException e) {
					e.printStackTrace();
					mActivity.runOnUiThread(new Runnable() {
						public void run() {
							pd.dismiss();
							Toast.makeText(mActivity, "移入黑名单失败",
									Toast.LENGTH_SHORT).show();

						}
					});
				}
			}
		}).start();

	}

	/**
	 * 刷新页面
	 */
	public void refresh() {
		try {
			// The network requests are only started here, so notifyDataSetChanged shows the
			// current list at once. Fresh data arrives later through mhandler.
			getActivity().runOnUiThread(new Runnable() {
				public void run() {
					getContactList();// 网络获取联系人
					adapter.notifyDataSetChanged();
				}
			});

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void getDefaulContactList() {
		// This clears contactList first, so callers must add friends after this call. Calling it
		// after addAll would drop every friend and leave only the three default entries.
		contactList.clear();
		User user1 = new User("item_toadd_friends", getResources().getString(
				R.string.pj_toadd_friends_t));
		User user2 = new User("item_add_friend", getResources().getString(
				R.string.pj_add_friends_t));
		User user3 = new User("item_friends_tab", getResources().getString(
				R.string.pj_friends_tab_t));
		// The fixed positions 0 to 2 keep the default entries at the head of the list, which the
		// count in mhandler relies on.
		contactList.add(0, user1);
		contactList.add(1, user2);
		contactList.add(2, user3);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// The conflict flag takes precedence, and at most one of the two flags is saved.
		if (((MainActivity) getActivity()).isConflict) {
			outState.putBoolean("isConflict", true);
		} else if (((MainActivity) getActivity()).getCurrentAccountRemoved()) {
			outState.putBoolean("account_removed", true);
		}

	}

	class GetFriendsRequestServer implements Runnable {
		// 执行连接服务器操作
		@Override
		public void run() {
			try {
				// 从服务端前来 JSON串
				String json = PJ_HttpUtil
						.getFriendsListGet(PJ_StaticConfig.YOUME_URL_GET_FRIENDS
								+ account + "/" + "list");// 通过url拿到字符串
				Message message = new Message();
				// A null response sends no message, so the list stays unchanged.
				if (json != null) {
					// 状态为0表示获取成功
					if (PJ_StaticMethod.getLoginStatusByJson(json) == 0) {
						message.what = GET_FRIENDS_LIST_SUCCESS;
						mhandler.sendMessage(message);
					} else {
						message.what = GET_FRIENDS_LIST_FAIL;
						mhandler.sendMessage(message);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	Handler mhandler = new Handler() {
		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case GET_FRIENDS_LIST_SUCCESS:
				newContactList = (List<User>) msg.obj;
				adapter.setDate(newContactList);
				adapter.notifyDataSetChanged();
				// The first three entries are always the default entries added by
				// getDefaulContactList, so they are subtracted from the count. For example, 3
				// defaults plus 10 friends gives 13 items and shows "(10/25)".
				mtotal_friend.setText("(" + (newContactList.size() - 3) + "/25)");
				break;
			default:
				break;
			}

		}

	};
	// 好友请求列表，统计待处理的请求数并展示
	public void HttpGetInvite(LoginBackBean loginBackBean) {

		String url = PJ_StaticConfig.YOUME_URL_TOADD_FRIEND
				+ loginBackBean.getUid() + "/" + "list";

		PJ_HttpUtil.HttpGet(url, loginBackBean, new HttpCallback() {

			@Override
			public void success(int statue, Object response) {
				if (200 == statue) {
					if (response != null) {
						String result = response.toString();
						boolean codeSuccess = ParseJsonUtil.ParseFriendStatue(result);
						if (codeSuccess) {
							toAddContactBeans = new ParseJsonUtil()
									.ParseToAddContact(result, getActivity());
							if (toAddContactBeans != null) {
								int count = 0;
								for (int i = 0; i < toAddContactBeans.size(); i++) {
									String inviteStatus = toAddContactBeans.get(i)
											.getInviteStatus();
									// Only requests whose status is exactly the string "1" are
									// counted. A null status never matches.
									if ("1".equals(inviteStatus)) {
										count++;
									}
								}
								Message message = new Message();
								message.what = 1;
								message.obj = count;
								handle.sendMessage(message);
							}
						}
					}
				}
			}

			@Override
			public void finish(int statue, Object response) {
				MyToast.ShowToast(getActivity(), "用户列表获取错误");
			}

			@Override
			public void error(int statue, String errorResponse) {
			}

		});

	}

	/**
	 * The adapter gets the count even when it is zero. INVISIBLE keeps the badge's layout space,
	 * so the tab layout does not shift.
	 */
	public void setToAddCount(int count) {
		adapter.setToAddCont(count);
		if (count == 0) {
			unreadAddressLable.setVisibility(View.INVISIBLE);
		} else {
			unreadAddressLable.setVisibility(View.VISIBLE);
			unreadAddressLable.setText(String.valueOf(count));
		}
	}
}
