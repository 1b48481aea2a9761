// Stand-in for the Easemob chat SDK, written for this project; it talks to the project's stand-in server.
package com.easemob.chat;

import com.easemob.exceptions.EaseMobException;

/** The logged-in user's chat contacts. */
public class EMContactManager {

	private static final EMContactManager instance = new EMContactManager();

	public static EMContactManager getInstance() {
		return instance;
	}

	/** Removes the user from the contacts on the chat service (blocking). */
	public void deleteContact(String username) throws EaseMobException {
		EMChat.post("/chat/contacts/delete", "user", EMChatManager.getInstance().getCurrentUser(), "target", username);
	}

	/** Puts the user on the blacklist on the chat service (blocking). */
	public void addUserToBlackList(String username, boolean both) throws EaseMobException {
		// The both flag is ignored here; in the SDK, true also keeps the user's own messages from
		// reaching the blacklisted user.
		EMChat.post("/chat/blacklist", "user", EMChatManager.getInstance().getCurrentUser(), "target", username);
	}
}
