/*
 * Hosts the four tab roots in one container. onCreate adds all four at once and hides all but the
 * first; showTab only swaps their visibility, so each tab keeps its state. The activity is also a
 * hub for the pages. Sibling pages pass a user through object and text through fragmentData. The
 * handler updates the contacts badge, and onActivityResult routes results to the right page. A
 * receiver for new chat messages raises notifications and refreshes the unread count and chat
 * list.
 */
package com.mellabex.youme.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMMessage;
import com.mellabex.youme.R;
import com.mellabex.youme.beans.User;
import com.mellabex.youme.fragments.AddContactFragment;
import com.mellabex.youme.fragments.ContactsFragment;
import com.mellabex.youme.fragments.FunctionContactsFragment;
import com.mellabex.youme.fragments.GroupBaseFragment;
import com.mellabex.youme.fragments.NewAndUpdateFriendTab;
import com.mellabex.youme.fragments.SettingContactsFragment;

import java.util.List;

/**
 * The signed-in home: four tabs (chat, contacts, function, settings) whose root fragments are
 * shown and hidden in R.id.fragment_container. The tab roots add their own pages to this
 * activity's FragmentManager.
 */
public class MainActivity extends BaseActivity {
	/** Set when the chat account has logged in elsewhere. */
	public boolean isConflict = false;
	private boolean isCurrentAccountRemoved = false;

	private GroupBaseFragment groupBaseFragment;
	private ContactsFragment contactsFragment;
	/**
	 * fragments and tabs share indexes 0 to 3, so one index selects both a root and its button.
	 */
	private Fragment[] fragments;
	private Button[] tabs;
	private int currentTabIndex = 0;
	private TextView unreadLabel;
	/** Hand-over between sibling pages: the user a page shall show. */
	private Object object;
	/** The text the function pages pass on (e.g. a place picked for a share). */
	private String fragmentData;
	private NewMessageBroadcastReceiver msgReceiver;

	/** what 1: obj (Integer) is the number of pending friend requests for the contacts badge. */
	public Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			// contactlistFragment is checked because the contacts page may not have built it yet.
			if (msg.what == 1 && contactsFragment.contactlistFragment != null) {
				contactsFragment.contactlistFragment.setToAddCount((Integer) msg.obj);
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		unreadLabel = (TextView) findViewById(R.id.unread_msg_number);
		tabs = new Button[] { (Button) findViewById(R.id.btn_conversation),
				(Button) findViewById(R.id.btn_address_list),
				(Button) findViewById(R.id.btn_function),
				(Button) findViewById(R.id.btn_setting) };
		// The first button starts selected, matching currentTabIndex 0 and the fragment shown
		// below.
		tabs[0].setSelected(true);

		groupBaseFragment = new GroupBaseFragment();
		contactsFragment = new ContactsFragment();
		fragments = new Fragment[] { groupBaseFragment, contactsFragment,
				new FunctionContactsFragment(), new SettingContactsFragment() };
		// All four roots are added in one transaction with only the first shown; tab switches
		// later only hide and show.
		getSupportFragmentManager().beginTransaction()
				.add(R.id.fragment_container, fragments[0])
				.add(R.id.fragment_container, fragments[1])
				.add(R.id.fragment_container, fragments[2])
				.add(R.id.fragment_container, fragments[3])
				.hide(fragments[1]).hide(fragments[2]).hide(fragments[3])
				.show(fragments[0]).commit();

		msgReceiver = new NewMessageBroadcastReceiver();
		IntentFilter intentFilter = new IntentFilter(EMChatManager.getInstance()
				.getNewMessageBroadcastAction());
		// This receiver's priority is lower than ChatActivity's, so it runs second and sees only
		// messages that screen did not abort. It stays registered from onCreate to onDestroy, so
		// it also works while other screens are in front.
		intentFilter.setPriority(3);
		registerReceiver(msgReceiver, intentFilter);
	}

	/** android:onClick of the four tab buttons. */
	public void onTabClicked(View view) {
		// Tabs are matched by view identity; a view that is not one of them changes nothing.
		for (int i = 0; i < tabs.length; i++) {
			if (tabs[i] == view) {
				showTab(i);
			}
		}
	}

	private void showTab(int index) {
		// Tapping the tab already shown does nothing.
		if (index != currentTabIndex) {
			getSupportFragmentManager().beginTransaction()
					.hide(fragments[currentTabIndex]).show(fragments[index]).commit();
			tabs[currentTabIndex].setSelected(false);
			tabs[index].setSelected(true);
			currentTabIndex = index;
		}
	}

	/** The root fragment of the tab shown. */
	public Fragment getCurrentFragment() {
		return fragments[currentTabIndex];
	}

	public void setObject(Object object) {
		this.object = object;
	}

	public Object getObject() {
		return object;
	}

	public void setFragmentData(String fragmentData) {
		this.fragmentData = fragmentData;
	}

	public String getFragmentData() {
		return fragmentData;
	}

	public boolean getCurrentAccountRemoved() {
		return isCurrentAccountRemoved;
	}

	/** Shows the number of unread chat messages on the chat tab. */
	public void updateUnreadLabel() {
		// INVISIBLE rather than GONE keeps the badge's space, so the tab bar does not shift.
		int count = EMChatManager.getInstance().getUnreadMsgsCount();
		if (count > 0) {
			unreadLabel.setText(String.valueOf(count));
			unreadLabel.setVisibility(View.VISIBLE);
		} else {
			unreadLabel.setVisibility(View.INVISIBLE);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		updateUnreadLabel();
	}

	/** Brought back by a notification or after a group change: show the chats. */
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		showTab(0);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The receiver registered in onCreate is released here.
		unregisterReceiver(msgReceiver);
	}

	/** Results of screens the tab pages started through this activity. */
	@Override
	@SuppressWarnings("unchecked")
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Every handled result needs RESULT_OK and a data intent; cancelled screens are ignored.
		if (resultCode != RESULT_OK || data == null) {
			return;
		}
		switch (requestCode) {
		case 18: // ButtomTagActivity: "user" = set the friend's tag, no extra = friend deleted
			User user = (User) data.getSerializableExtra("user");
			// The result goes to whichever root is showing; on the function or settings tab it is
			// dropped.
			if (getCurrentFragment() == contactsFragment) {
				if (user != null) {
					contactsFragment.friendsTabFragment.isSerFriendTab(true, user);
					contactsFragment.changeDisplay(ContactsFragment.FRIENDS_TAB, user);
				} else {
					// No user means the friend was deleted, so the contacts page goes back to
					// display 0.
					contactsFragment.changeDisplay(0, null);
				}
			} else if (getCurrentFragment() == groupBaseFragment) {
				if (user != null) {
					groupBaseFragment.friendsTabFragment.isSerFriendTab(true, user);
					setObject(user);
					// The chat tab also keeps the user in object so the page that displayFragment
					// 3 opens can read it.
					groupBaseFragment.displayFragment(3, user);
				} else {
					groupBaseFragment.displayFragment(0, null);
				}
			}
			break;
		case 0x11: // scanned QR code: search that YouMe number
			((AddContactFragment) contactsFragment.getFragment(2)).searchContact(data
					.getExtras().getString("result"));
			break;
		case NewAndUpdateFriendTab.SELECTEDFRINEND: // friends picked for a tag
			contactsFragment.newAndUpdateFriendTab.setNewFriends((List<User>) data
					.getSerializableExtra("selected"));
			break;
		default:
			break;
		}
	}

	private class NewMessageBroadcastReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			EMMessage message = EMChatManager.getInstance().getMessage(
					intent.getStringExtra("msgid"));
			// A message id the SDK does not know skips the notification, but the badge is still
			// updated.
			if (message != null) {
				notifyNewMessage(message);
			}
			updateUnreadLabel();
			// The chat list is refreshed only when the chat tab is showing and its list page
			// exists and is visible.
			if (getCurrentFragment() == groupBaseFragment
					&& GroupBaseFragment.chatAllFragment != null
					&& !GroupBaseFragment.chatAllFragment.isHidden()) {
				GroupBaseFragment.chatAllFragment.refresh();
			}
		}
	}
}
