// Stand-in for the Easemob chat SDK, written for this project; it talks to the project's stand-in server.
package com.easemob.chat;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.easemob.EMCallBack;
import com.easemob.exceptions.EaseMobException;

/** Login, conversations and messages of the logged-in user. */
public class EMChatManager {

	private static final EMChatManager instance = new EMChatManager();

	private volatile String currentUser;
	private final Hashtable<String, EMConversation> conversations = new Hashtable<String, EMConversation>();
	/** Seq of the last message fetched from the chat service. */
	private long lastSeq;
	/** Messages fetched and not yet announced, oldest first; its monitor also wakes the poller. */
	private final List<EMMessage> unannounced = new ArrayList<EMMessage>();
	/** Fetches and announces new messages while a user is logged in. */
	private Thread poller;

	public static EMChatManager getInstance() {
		return instance;
	}

	/** The logged-in chat user, or null. */
	public String getCurrentUser() {
		return currentUser;
	}

	synchronized void restoreLogin(String user) {
		if (currentUser == null) {
			currentUser = user;
			startPolling();
		}
	}

	private synchronized void setUser(String user) {
		if (user == null || !user.equals(currentUser)) {
			conversations.clear();
			lastSeq = 0;
			synchronized (unannounced) {
				unannounced.clear();
			}
			EMGroupManager.getInstance().clear();
		}
		currentUser = user;
		startPolling();
		SharedPreferences sp = EMChat.getInstance().prefs();
		if (sp != null) {
			sp.edit().putString("user", user).commit();
		}
	}

	/** Logs in on a background thread; the login is kept until logout, also for a new process. */
	public void login(final String username, final String password, final EMCallBack callback) {
		new Thread(new Runnable() {
			public void run() {
				try {
					EMChat.post("/chat/login", "username", username, "password", password);
					setUser(username);
					if (callback != null) {
						callback.onSuccess();
					}
				} catch (EaseMobException e) {
					if (callback != null) {
						// The code is always -1 here, as in sendMessage; the SDK passes a specific
						// EMError code.
						callback.onError(-1, e.getMessage());
					}
				}
			}
		}).start();
	}

	public void logout() {
		setUser(null);
	}

	public void logout(final EMCallBack callback) {
		new Thread(new Runnable() {
			public void run() {
				logout();
				if (callback != null) {
					callback.onSuccess();
				}
			}
		}).start();
	}

	public String getNewMessageBroadcastAction() {
		Context context = EMChat.getInstance().getContext();
		return "easemob.newmsg." + (context == null ? "" : context.getPackageName());
	}

	/** A copy of the conversations, keyed by the other user's id or the group id. */
	public Hashtable<String, EMConversation> getAllConversations() {
		return new Hashtable<String, EMConversation>(conversations);
	}

	/** The conversation with a user or group; a new empty one if there is none yet. */
	public EMConversation getConversation(String username) {
		return conversation(username, EMGroupManager.getInstance().getGroup(username) != null);
	}

	private EMConversation conversation(String username, boolean isGroup) {
		synchronized (conversations) {
			EMConversation conversation = conversations.get(username);
			if (conversation == null) {
				conversation = new EMConversation(username, isGroup);
				conversations.put(username, conversation);
			}
			if (isGroup) {
				conversation.isGroup = true;
			}
			return conversation;
		}
	}

	public boolean deleteConversation(String username, boolean isGroup) {
		return conversations.remove(username) != null;
	}

	public int getUnreadMsgsCount() {
		int count = 0;
		for (EMConversation conversation : getAllConversations().values()) {
			count += conversation.getUnreadMsgCount();
		}
		return count;
	}

	public EMMessage getMessage(String msgId) {
		for (EMConversation conversation : getAllConversations().values()) {
			for (EMMessage message : conversation.getAllMessages()) {
				if (message.getMsgId().equals(msgId)) {
					return message;
				}
			}
		}
		return null;
	}

	/** Adds the message to its conversation at once and sends it on a background thread. */
	public void sendMessage(final EMMessage message, final EMCallBack callback) {
		final boolean group = message.chatType == EMMessage.ChatType.GroupChat;
		conversation(message.to, group).addMessage(message, false);
		new Thread(new Runnable() {
			public void run() {
				try {
					// Only text goes out here; the SDK also sends image, voice, location and file
					// messages.
					if (!(message.body instanceof TextMessageBody)) {
						throw new EaseMobException("only text messages can be sent");
					}
					EMChat.Reply reply = EMChat.post("/chat/send", "from", message.from, "to", message.to,
							"chatType", group ? "groupchat" : "chat", "type", "txt",
							"body", ((TextMessageBody) message.body).getMessage(), "msgId", message.msgId);
					message.msgTime = reply.msgTime;
					if (callback != null) {
						callback.onSuccess();
					}
				} catch (EaseMobException e) {
					if (callback != null) {
						callback.onError(-1, e.getMessage());
					}
				}
			}
		}).start();
	}

	/** Fetches the messages that arrived since the last fetch (blocking). */
	public void loadAllConversations() {
		try {
			fetchNewMessages();
		} catch (EaseMobException e) {
			e.printStackTrace();
		}
	}

	/** Called when an activity comes to the front: the poller fetches at once. */
	public void activityResumed() {
		synchronized (unannounced) {
			unannounced.notifyAll();
		}
	}

	/** From login to logout a background thread fetches new messages every second and announces them. */
	private synchronized void startPolling() {
		if (poller != null || currentUser == null) {
			return;
		}
		poller = new Thread(new Runnable() {
			public void run() {
				while (awaitNextFetch()) {
					loadAllConversations();
					announce();
				}
			}
		});
		poller.setDaemon(true);
		poller.start();
	}

	/** Waits up to a second (less if an activity resumes); false, and the poller ends, once logged out. */
	private boolean awaitNextFetch() {
		boolean interrupted = false;
		synchronized (unannounced) {
			try {
				unannounced.wait(1000);
			} catch (InterruptedException e) {
				interrupted = true;
			}
		}
		synchronized (this) {
			if (currentUser == null || interrupted) {
				poller = null;
			}
			return poller != null;
		}
	}

	/**
	 * Announces each fetched message with an ordered broadcast, so that a receiver of a higher
	 * priority may take it first and abort it. One goes out once the one before has reached its
	 * final receiver, which it does also when aborted.
	 */
	private void announce() {
		while (true) {
			EMMessage message;
			synchronized (unannounced) {
				if (unannounced.isEmpty()) {
					return;
				}
				message = unannounced.remove(0);
			}
			Context context = EMChat.getInstance().getContext();
			if (context == null) {
				return;
			}
			Intent intent = new Intent(getNewMessageBroadcastAction());
			intent.putExtra("msgid", message.msgId);
			intent.putExtra("from", message.from);
			intent.putExtra("type", message.type.ordinal());
			BroadcastReceiver last = new BroadcastReceiver() {
				public void onReceive(Context context, Intent intent) {
				}
			};
			context.sendOrderedBroadcast(intent, null, last, null, 0, null, null);
			String user = currentUser;
			while (last.getPendingResult() == null && user != null && user.equals(currentUser)) {
				try {
					Thread.sleep(20);
				} catch (InterruptedException e) {
					return;
				}
			}
		}
	}

	/** Adds each new message to its conversation as unread, to be announced by the poller. */
	private synchronized void fetchNewMessages() throws EaseMobException {
		String user = currentUser;
		if (user == null) {
			return;
		}
		EMChat.Reply reply = EMChat.get("/chat/messages", "user", user, "since", String.valueOf(lastSeq));
		if (!user.equals(currentUser)) {
			return;
		}
		List<EMMessage> received = new ArrayList<EMMessage>();
		boolean unknownGroup = false;
		if (reply.messages != null) {
			for (EMChat.Msg m : reply.messages) {
				boolean group = "groupchat".equals(m.chatType);
				EMMessage message = new EMMessage(EMMessage.Type.TXT);
				message.chatType = group ? EMMessage.ChatType.GroupChat : EMMessage.ChatType.Chat;
				message.from = m.from;
				message.to = m.to;
				message.msgId = m.msgId;
				message.msgTime = m.msgTime;
				message.body = new TextMessageBody(m.body);
				conversation(group ? m.to : m.from, group).addMessage(message, true);
				unknownGroup |= group && EMGroupManager.getInstance().getGroup(m.to) == null;
				received.add(message);
				lastSeq = Math.max(lastSeq, m.seq);
			}
		}
		lastSeq = Math.max(lastSeq, reply.last);
		if (unknownGroup) {
			EMGroupManager.getInstance().loadAllGroups();
		}
		synchronized (unannounced) {
			unannounced.addAll(received);
		}
	}
}
