package com.mellabex.youme.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.mellabex.youme.R;
import com.mellabex.youme.activity.MainActivity;
import com.mellabex.youme.activity.UserDetailFragment;

/**
 * 联系人选项页，管理其中的各子页面
 */
public class ContactsFragment extends Fragment {

	public ContactlistFragment contactlistFragment;
	private AddContactFragment addContactFragment;
	private RelativeLayout toAddContactLayout;
	private RelativeLayout addContactLayout;
	private int index;
	private Fragment[] fragments;
	private int currentTabIndex = 0;
	private RelativeLayout contactlistLayout;
	private ToAddContactFragment toAddContactFragment;
	private UserDetailFragment userDetailFragment;
	public FriendsTabFragment friendsTabFragment;
	public NewAndUpdateFriendTab newAndUpdateFriendTab;
	private MainActivity mActivty;
	public final static int FRIENDS_TAB = 4; // 联系人列表（好友关系选项）
	public final static int FRIENDS_NEW_UPDATE_TAB = 5; // 好友请求列表

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mActivty = (MainActivity) getActivity();
		RelativeLayout v = (RelativeLayout) inflater.inflate(
				R.layout.contacts_fragment_layout, container, false);
		registerForContextMenu(v);
		RelativeLayout fragment_container_next = (RelativeLayout) v
				.findViewById(R.id.fragment_container_next);
		fragment_container_next.setVisibility(View.VISIBLE);
		// 这时候进入联系人列表
		contactlistFragment = new ContactlistFragment();
		toAddContactFragment = new ToAddContactFragment();
		addContactFragment = new AddContactFragment();
		userDetailFragment = new UserDetailFragment();
		friendsTabFragment = new FriendsTabFragment();
		newAndUpdateFriendTab = new NewAndUpdateFriendTab();

		// Array positions are the tab indices used by changeDisplay and getFragment. FRIENDS_TAB
		// (4) and FRIENDS_NEW_UPDATE_TAB (5) must match their positions here.
		fragments = new Fragment[] { contactlistFragment,
				toAddContactFragment, addContactFragment, userDetailFragment,
				friendsTabFragment, newAndUpdateFriendTab };

		// All six fragments share one container and are added at once. Only the contact list is
		// shown, matching the initial currentTabIndex of 0.
		getActivity()
				.getSupportFragmentManager()
				.beginTransaction()
				.add(R.id.fragment_container_next, contactlistFragment)
				.add(R.id.fragment_container_next, toAddContactFragment)
				.add(R.id.fragment_container_next, addContactFragment)
				.add(R.id.fragment_container_next, userDetailFragment)
				.add(R.id.fragment_container_next, friendsTabFragment)
				.add(R.id.fragment_container_next, newAndUpdateFriendTab)
				.hide(toAddContactFragment).hide(addContactFragment)
				.hide(userDetailFragment).hide(friendsTabFragment)
				.hide(newAndUpdateFriendTab).show(contactlistFragment).commit();

		return v;
	}

	public void changeDisplay(int tabIndex, Object object) {
		// The object is stored on the activity before switching, so the target fragment can read
		// it once shown.
		mActivty.setObject(object);
		reattachFragment(tabIndex);
	}

	public Fragment getFragment(int id) {
		// This returns null for a fragment not yet added. An id outside 0 to 5 throws.
		return fragments[id].isAdded() ? fragments[id] : null;
	}

	@Override
	public void onPause() {
		super.onPause();

	}

	private void detachFragment(Fragment fragment) {
		if (!fragment.isDetached()) { // fragment已经创建，则进行分离
			FragmentTransaction ft = getActivity()
					.getSupportFragmentManager().beginTransaction();
			ft.detach(fragment);
			ft.commit();

			// 稍作延迟
			try {
				// The detach is only scheduled by commit. This blocks the calling thread for 100
				// ms without waiting for it to finish.
				Thread.sleep(100);
			} catch (Exception e) {
			}
		}
		return;
	}

	/**
	 * 切换到指定的fragment，未添加的先添加
	 * 
	 * @param tabIndex
	 *            要显示的fragment在fragments中的下标
	 */
	private void reattachFragment(int tabIndex) {
		FragmentTransaction ft = getActivity()
				.getSupportFragmentManager().beginTransaction();

		// 隐藏当前显示的fragment
		ft.hide(fragments[currentTabIndex]);

		// 目标fragment尚未添加时需要重新添加
		if (!fragments[tabIndex].isAdded()) {
			ft.add(R.id.fragment_container_next, fragments[tabIndex]);
		}

		ft.show(fragments[tabIndex]);
		ft.commit();
		// commit only schedules the transaction, so this index changes before the switch has
		// actually run.
		currentTabIndex = tabIndex;
	}
}
