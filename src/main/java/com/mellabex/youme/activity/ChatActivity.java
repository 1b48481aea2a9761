/*
 * Runs one conversation on top of the chat SDK's stored conversation. onCreate takes the
 * conversation id and title from the extras and fills names from friends and group members.
 * onResume registers an ordered-broadcast receiver and reloads; onPause unregisters it. refresh
 * copies the conversation into messages, which MessageAdapter draws. sendText hands a text message
 * to the SDK and refreshes at once and again on success. The card button goes through
 * SelectMessageCard and sends the chosen user as text.
 */
package com.mellabex.youme.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMGroup;
import com.easemob.chat.EMGroupManager;
import com.easemob.chat.EMMessage;
import com.easemob.chat.TextMessageBody;
import com.easemob.util.DateUtils;
import com.mellabex.youme.PJ_Application;
import com.mellabex.youme.R;
import com.mellabex.youme.beans.FriendBean;
import com.mellabex.youme.beans.User;
import com.mellabex.youme.config.PJ_StaticConfig;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A chat with one friend (extras userId, nick, url; chatType 1 or none) or in a group (chatType 2,
 * groupId, and the members as friendListBean or as members/isCreate). Shows the conversation's
 * messages and sends text; the top button adds members to the group, or starts a group from the
 * single chat; the card button sends a friend's card.
 */
public class ChatActivity extends BaseActivity implements View.OnClickListener {
	private static final int REQUEST_CARD = 1;
	private int chatType;
	/** The conversation id: the friend's uid or the group id. */
	private String toChatUsername;
	private String nick;
	/** Sender uid to the name shown above a message. */
	private Map<String, String> names = new HashMap<String, String>();
	private List<EMMessage> messages = new ArrayList<EMMessage>();
	private ListView listView;
	private EditText input;
	private BaseAdapter adapter;

	/** Takes the messages of this chat before MainActivity, which would notify them. */
	private BroadcastReceiver newMessageReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			EMMessage message = EMChatManager.getInstance().getMessage(intent.getStringExtra("msgid"));
			// A group message belongs here when its recipient is this group; a single-chat message
			// belongs here when its sender is this friend. Only matching messages stop the
			// broadcast; the rest still reach MainActivity's receiver.
			if (message != null && toChatUsername.equals(message.getChatType() == EMMessage.ChatType.GroupChat
					? message.getTo() : message.getFrom()))
				abortBroadcast();
			// Reloads on every new message, whether or not it belongs here, but refresh reads only
			// this conversation.
			refresh();
		}
	};

	@SuppressWarnings("unchecked")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_chat);
		// Any chat type other than the group type is treated as a single chat.
		chatType = getIntent().getIntExtra("chatType", PJ_StaticConfig.CHATTYPE_SINGLE);
		TextView title = (TextView) findViewById(R.id.chat_title);
		Button addMember = (Button) findViewById(R.id.chat_add_member);
		// Friends are entered first, so member nicknames or the nick extra for the same uid
		// replace their names.
		List<User> friends = PJ_Application.getInstance().getFriend();
		if (friends != null)
			for (User u : friends)
				names.put(u.getUid(), u.getUsername());
		if (chatType == PJ_StaticConfig.CHATTYPE_GROUP) {
			toChatUsername = getIntent().getStringExtra("groupId");
			title.setText(R.string.chat_group_title);
			// The generic group title is replaced by the group's name when the SDK already holds
			// that group.
			for (EMGroup group : EMGroupManager.getInstance().getAllGroups())
				if (group.getGroupId().equals(toChatUsername))
					title.setText(group.getGroupName());
			List<FriendBean> members = (List<FriendBean>) getIntent().getSerializableExtra("friendListBean");
			if (members != null)
				for (FriendBean f : members)
					names.put(f.getUid(), f.getNickName());
			addMember.setText(R.string.chat_add_member);
		} else {
			toChatUsername = getIntent().getStringExtra("userId");
			nick = getIntent().getStringExtra("nick");
			if (nick != null)
				names.put(toChatUsername, nick);
			// If no name is known, the title is the raw uid.
			title.setText(names.containsKey(toChatUsername) ? names.get(toChatUsername) : toChatUsername);
			addMember.setText(R.string.chat_start_group);
		}
		addMember.setOnClickListener(this);
		findViewById(R.id.chat_card).setOnClickListener(this);
		findViewById(R.id.chat_send).setOnClickListener(this);
		input = (EditText) findViewById(R.id.chat_input);
		listView = (ListView) findViewById(R.id.chat_list);
		adapter = new MessageAdapter();
		listView.setAdapter(adapter);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Priority 5 is above MainActivity's 3, so this receiver gets each ordered broadcast first
		// and may abort it. It is registered only while resumed, so messages that arrive in the
		// background go on to MainActivity.
		IntentFilter filter = new IntentFilter(EMChatManager.getInstance().getNewMessageBroadcastAction());
		filter.setPriority(5);
		registerReceiver(newMessageReceiver, filter);
		refresh();
	}

	@Override
	protected void onPause() {
		super.onPause();
		unregisterReceiver(newMessageReceiver);
	}

	/** Reloads the messages of the conversation, marks them read and scrolls to the newest. */
	private void refresh() {
		EMConversation conversation = EMChatManager.getInstance().getConversation(toChatUsername);
		// A copy: the SDK appends arriving messages from a background thread.
		messages = new ArrayList<EMMessage>(conversation.getAllMessages());
		// Marking the messages read here keeps them out of MainActivity's unread count.
		conversation.resetUnreadMsgCount();
		adapter.notifyDataSetChanged();
		// Selecting the last position scrolls to the newest message.
		listView.setSelection(adapter.getCount() - 1);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.chat_send:
			// Input that is only whitespace is ignored, and the field is cleared before sending.
			String text = input.getText().toString().trim();
			if (text.length() > 0) {
				input.setText("");
				sendText(text);
			}
			break;
		case R.id.chat_card:
			startActivityForResult(new Intent(this, SelectMessageCard.class).putExtra("name",
					getString(R.string.chat_select_card)), REQUEST_CARD);
			break;
		case R.id.chat_add_member:
			// In a group, type 2 and the group id are passed on. In a single chat, type 1 and a
			// list holding only the friend's uid are passed on.
			Intent intent = new Intent(this, GroupPickContactsActivity.class);
			if (chatType == PJ_StaticConfig.CHATTYPE_GROUP) {
				intent.putExtra("type", 2);
				intent.putExtra("groupId", toChatUsername);
			} else {
				ArrayList<String> members = new ArrayList<String>();
				members.add(toChatUsername);
				intent.putExtra("type", 1);
				intent.putStringArrayListExtra("members", members);
			}
			startActivity(intent);
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The picked user's name and id are formatted into chat_card_text and sent as an ordinary
		// text message.
		if (requestCode == REQUEST_CARD && resultCode == RESULT_OK) {
			User user = (User) data.getSerializableExtra("user");
			sendText(getString(R.string.chat_card_text, user.getUsername(), user.getId()));
		}
	}

	private void sendText(String text) {
		final EMMessage message = EMMessage.createSendMessage(EMMessage.Type.TXT);
		// The chat type decides whether the SDK treats toChatUsername as a group id or a user id.
		message.setChatType(chatType == PJ_StaticConfig.CHATTYPE_GROUP ? EMMessage.ChatType.GroupChat
				: EMMessage.ChatType.Chat);
		message.addBody(new TextMessageBody(text));
		// The recipient is the friend's uid or the group id, matching the conversation that
		// refresh reads.
		message.setReceipt(toChatUsername);
		// The SDK adds the message to the conversation at once and sends it in the background;
		// its callbacks come on a background thread.
		EMChatManager.getInstance().sendMessage(message, new EMCallBack() {
			@Override
			public void onSuccess() {
				// The callback runs on a background thread, so the refresh is posted to the main
				// thread, the only thread that may touch the adapter and list.
				runOnUiThread(new Runnable() {
					public void run() {
						refresh();
					}
				});
			}

			@Override
			public void onError(int code, String error) {
				runOnUiThread(new Runnable() {
					public void run() {
						Toast.makeText(ChatActivity.this, R.string.chat_send_fail, Toast.LENGTH_SHORT).show();
					}
				});
			}
		});
		// Refreshing right away shows the new message before the send finishes.
		refresh();
	}

	/** One row a message: sender and time, then the text; own messages on the right. */
	private class MessageAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return messages.size();
		}

		@Override
		public EMMessage getItem(int position) {
			return messages.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A row is inflated only when the list has none to reuse.
			if (convertView == null)
				convertView = LayoutInflater.from(ChatActivity.this).inflate(R.layout.row_chat_message, parent, false);
			EMMessage message = getItem(position);
			// A message is mine when its sender equals the app's signed-in user name. A sender
			// missing from names is shown by raw uid.
			boolean mine = message.getFrom().equals(PJ_Application.getInstance().getUserName());
			String from = mine ? getString(R.string.chat_me) : names.get(message.getFrom());
			if (from == null)
				from = message.getFrom();
			TextView fromText = (TextView) convertView.findViewById(R.id.msg_from);
			TextView bodyText = (TextView) convertView.findViewById(R.id.msg_text);
			fromText.setText(from + "  " + DateUtils.getTimestampString(new Date(message.getMsgTime())));
			// Non-text bodies show as empty text.
			bodyText.setText(message.getBody() instanceof TextMessageBody ? ((TextMessageBody) message.getBody()).getMessage() : "");
			// Own messages get their own bubble and are pushed right through the root
			// LinearLayout's gravity; others sit left.
			bodyText.setBackgroundResource(mine ? R.drawable.chat_bubble_mine : R.drawable.chat_bubble_other);
			((LinearLayout) convertView).setGravity(mine ? Gravity.RIGHT : Gravity.LEFT);
			return convertView;
		}
	}
}
