/*
 * Keeps the app's chat-SDK state in one object that the application class holds. onInit must run
 * first: it stores the context that the lazy contact load needs and initialises the SDK. The chat
 * id falls back to the SDK's current user. The contact map is read from the local store once, then
 * cached. logout clears the id, password and contacts before asking the SDK to log out.
 */
package com.mellabex.youme;

import android.content.Context;

import com.easemob.EMCallBack;
import com.easemob.chat.EMChat;
import com.easemob.chat.EMChatManager;
import com.mellabex.youme.beans.User;
import com.mellabex.youme.db.UserDao;

import java.util.Map;

/**
 * The app's hold on the chat SDK: its login state, the chat account (uid and password hash) and
 * the friends cached from the local store.
 */
public class PJ_HXSDKHelper {
	private Context context;
	private String hxId;
	private String password;
	private Map<String, User> contactList;

	public static PJ_HXSDKHelper getInstance() {
		return PJ_Application.hxSDKHelper;
	}

	public void onInit(Context context) {
		this.context = context;
		EMChat.getInstance().init(context);
	}

	/** True while the chat SDK keeps a login, also one from an earlier run of the app. */
	public boolean isLogined() {
		return EMChat.getInstance().isLoggedIn();
	}

	public String getHXId() {
		// An id set through setHXId wins; otherwise, e.g. after logout or a restart, the SDK's
		// logged-in user is used.
		return hxId != null ? hxId : EMChatManager.getInstance().getCurrentUser();
	}

	public void setHXId(String hxId) {
		this.hxId = hxId;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public Map<String, User> getContactList() {
		if (contactList == null) {
			// Loaded only on first use; setting null makes the next call read the store again.
			contactList = new UserDao(context).getContactList();
		}
		return contactList;
	}

	public void setContactList(Map<String, User> contactList) {
		this.contactList = contactList;
	}

	public void logout(EMCallBack callback) {
		hxId = null;
		password = null;
		contactList = null;
		EMChatManager.getInstance().logout(callback);
	}
}
