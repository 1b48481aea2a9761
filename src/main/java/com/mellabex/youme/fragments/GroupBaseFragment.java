/*
 * Holds chat history, create group, user detail and friends tab children in one container and
 * switches between them by hiding and showing. On the first view they are all created and added in
 * a single transaction, with only the chat history shown. loadFragment then hides the fragment at
 * index current, shows the requested one and records its index. Indexes into fragment are 0 chat,
 * 1 create group, 2 user detail and 3 friends tab. When this fragment is shown again, the static
 * chat fragment is refreshed if it is the visible child.
 */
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

public class GroupBaseFragment extends Fragment {
	private MainActivity mMainActivity;
	public FriendsTabFragment friendsTabFragment;
	/**
	 * 当前Fragment下标记
	 */
	private int current = 0;
	/**
	 * 3个fragment
	 */
	public static ChatAllHistoryFragment chatAllFragment;
	public static CreatGroupFragment creatGroupFragment;
	private UserDetailFragment userDetailFragment;

	/**
	 * Stays null until the first view built without saved state. A restored instance never sets
	 * it, so getFragment and loadFragment need that first path to have run.
	 */
	Fragment[] fragment;// 所有Fragments

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mMainActivity = (MainActivity) getActivity();
		View v = inflater.inflate(R.layout.group_base_fragment, container, false);
		RelativeLayout chatHistoryContainer = (RelativeLayout) v.findViewById(R.id.fragment_container_chathistory);
		chatHistoryContainer.setVisibility(View.VISIBLE);
		// The children live in the activity's fragment manager, which keeps them when this view is
		// rebuilt and restores them with the activity: new instances, overwriting the static fields,
		// are made and added only on the first view of a fragment that was not restored.
		if (fragment == null && savedInstanceState == null) {
		chatAllFragment = new ChatAllHistoryFragment();
		creatGroupFragment = new CreatGroupFragment();
		userDetailFragment = new UserDetailFragment();
		friendsTabFragment = new FriendsTabFragment();
		fragment = new Fragment[] { chatAllFragment, creatGroupFragment, userDetailFragment, friendsTabFragment };
		// A single transaction adds all four and leaves only chatAllFragment visible, so no other
		// child is ever visible on its own.
		getActivity().getSupportFragmentManager().beginTransaction().add(R.id.fragment_container_chathistory, chatAllFragment)
				.add(R.id.fragment_container_chathistory, creatGroupFragment).add(R.id.fragment_container_chathistory, userDetailFragment).add(R.id.fragment_container_chathistory, friendsTabFragment)
				.hide(creatGroupFragment).hide(userDetailFragment).hide(friendsTabFragment).show(chatAllFragment).commit();
		}
		return v;
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		if (!hidden) {

			mMainActivity = (MainActivity) getActivity();
			// Refreshes the chat list only when it is the visible child, not when another child is
			// on top.
			if (!chatAllFragment.isHidden()) {
				chatAllFragment.refresh();
			}

		}
	}

	// 显示新的Fragment
	public void displayFragment(int id, Object data) {
		// Requesting the current index does nothing and skips the transaction.
		if (id != current) {
			loadFragment(id);
		}
	}

	public Fragment getFragment(int id) {

		// Returns null for a child that is not added; an id outside 0 to 3 throws
		// ArrayIndexOutOfBoundsException.
		return fragment[id].isAdded() ? fragment[id] : null;
	}

	public void loadFragment(int id) {
		/**
		 * 事务管理类
		 */
		FragmentTransaction transaction = mMainActivity.getSupportFragmentManager().beginTransaction();
		transaction.hide(fragment[current]);
		if (!fragment[id].isAdded())
			transaction.add(R.id.fragment_container, fragment[id]);
		transaction.show(fragment[id]);
		transaction.commit();
		// Updated right after commit(), before the asynchronous transaction has run, so the next
		// call hides this fragment.
		current = id;
	}

}
