package com.mellabex.youme.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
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
		FragmentManager fm = getActivity().getSupportFragmentManager();
		if (fm.findFragmentByTag("contacts0") == null) {
			fm.beginTransaction()
				.add(R.id.fragment_container_next, contactlistFragment, "contacts0")
				.add(R.id.fragment_container_next, toAddContactFragment, "contacts1")
				.add(R.id.fragment_container_next, addContactFragment, "contacts2")
				.add(R.id.fragment_container_next, userDetailFragment, "contacts3")
				.add(R.id.fragment_container_next, friendsTabFragment, "contacts4")
				.add(R.id.fragment_container_next, newAndUpdateFriendTab, "contacts5")
				.hide(toAddContactFragment).hide(addContactFragment)
				.hide(userDetailFragment).hide(friendsTabFragment)
				.hide(newAndUpdateFriendTab).show(contactlistFragment).commit();
		} else {
			// The activity was recreated and its manager restored the six: use them rather than
			// adding a second set, and show the contact list as above.
			FragmentTransaction ft = fm.beginTransaction();
			for (int i = 0; i < fragments.length; i++)
				ft.hide(fragments[i] = fm.findFragmentByTag("contacts" + i));
			ft.show(fragments[0]).commit();
			contactlistFragment = (ContactlistFragment) fragments[0];
			friendsTabFragment = (FriendsTabFragment) fragments[4];
			newAndUpdateFriendTab = (NewAndUpdateFriendTab) fragments[5];
		}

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
