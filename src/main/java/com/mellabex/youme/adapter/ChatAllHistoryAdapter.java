/*
 * Binds each EMConversation of the list to one row. The title and avatar come from matching the
 * conversation id against the friend list or the group list held by the adapter. The owner swaps
 * the three lists through setters. Every click in a row is forwarded, with the row position, to
 * the single ChatHistoryClick listener.
 */
package com.mellabex.youme.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.easemob.chat.EMConversation;
import com.easemob.chat.EMMessage;
import com.easemob.chat.TextMessageBody;
import com.easemob.util.DateUtils;
import com.mellabex.youme.R;
import com.mellabex.youme.beans.FriendHistoryBean;
import com.mellabex.youme.beans.User;
import com.mellabex.youme.config.PJ_StaticConfig;
import com.mellabex.youme.config.PJ_StaticMethod;
import com.mellabex.youme.utils.AsyncAvatarLoader;
import com.mellabex.youme.utils.IHttpImageCallBack;

import java.io.InputStream;
import java.util.Date;
import java.util.List;

/**
 * The conversation list of a SwipeListView: each row shows the friend or group, the last message
 * and its time; sliding it reveals "quit group" (group chats) and "delete". Names and avatars of
 * single chats come from the friend list, group names from the group member list.
 */
public class ChatAllHistoryAdapter extends BaseAdapter {
	private Context context;
	/**
	 * Width in pixels given to the right pane that holds the quit and delete buttons.
	 */
	private int rightWidth;
	private List<EMConversation> conversations;
	private List<User> users;
	private List<FriendHistoryBean> groups;
	private ChatHistoryClick listener;

	/** The second argument is not used. */
	public ChatAllHistoryAdapter(Context context, int unused, int rightWidth, List<EMConversation> conversations,
			List<User> users, List<FriendHistoryBean> groups) {
		this.context = context;
		this.rightWidth = rightWidth;
		this.conversations = conversations;
		this.users = users;
		this.groups = groups;
	}

	/**
	 * Like the two setters below, this only swaps the reference, so the owner must call
	 * notifyDataSetChanged for rows to redraw.
	 */
	public void setConversationList(List<EMConversation> conversations) {
		this.conversations = conversations;
	}

	public void setDate(List<User> users) {
		this.users = users;
	}

	public void setHistoryDate(List<FriendHistoryBean> groups) {
		this.groups = groups;
	}

	public void setOnItemClickListener(ChatHistoryClick listener) {
		this.listener = listener;
	}

	@Override
	public int getCount() {
		return conversations.size();
	}

	@Override
	public EMConversation getItem(int position) {
		return conversations.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// Rows are recycled, so every view is looked up and every shown field is reset below;
		// nothing from the row's earlier position stays visible.
		if (convertView == null)
			convertView = LayoutInflater.from(context).inflate(R.layout.row_chat_history, parent, false);
		View left = convertView.findViewById(R.id.item_left);
		View right = convertView.findViewById(R.id.item_right);
		ImageView avatar = (ImageView) convertView.findViewById(R.id.avatar);
		TextView name = (TextView) convertView.findViewById(R.id.name);
		TextView message = (TextView) convertView.findViewById(R.id.message);
		TextView time = (TextView) convertView.findViewById(R.id.time);
		TextView quit = (TextView) convertView.findViewById(R.id.btn_quit_group);
		TextView delete = (TextView) convertView.findViewById(R.id.btn_delete);
		// A recycled row may have been slid open; scrolling it back to 0 shows it closed again.
		convertView.scrollTo(0, 0);
		left.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT));
		right.setLayoutParams(new LinearLayout.LayoutParams(rightWidth, LinearLayout.LayoutParams.MATCH_PARENT));

		EMConversation conversation = conversations.get(position);
		String id = conversation.getUserName();
		// The conversation id is the title unless a matching friend or group is found; a group
		// missing from groups shows its raw id.
		String title = id;
		String photoUri = null;
		// Groups never set photoUri, so they keep the group icon and never start a network load.
		if (conversation.isGroup()) {
			if (groups != null)
				for (FriendHistoryBean group : groups)
					if (id.equals(group.getUid()))
						title = group.getName();
		} else if (users != null) {
			// The loop does not stop at a match, so when several friends share the id, the last
			// one's name and photo win.
			for (User user : users)
				if (id.equals(user.getUid())) {
					title = user.getUsername();
					photoUri = user.getPhotoUri();
				}
		}
		name.setText(title);
		// The placeholder is set first, so a recycled row does not keep the previous avatar while
		// the new one loads or when there is no photo.
		avatar.setImageResource(conversation.isGroup() ? R.drawable.group_icon : R.drawable.pj_user_header_bg);
		// photoUri is appended to the getBDNetUrl() prefix. The loaded bitmap is cut round before
		// display, and a null result leaves the placeholder.
		if (photoUri != null)
			new AsyncAvatarLoader(context).loadImage(avatar, PJ_StaticConfig.getBDNetUrl() + photoUri,
					new IHttpImageCallBack() {
						@Override
						public void imageCallback(ImageView iv, Bitmap bitmap) {
							if (bitmap != null)
								iv.setImageBitmap(PJ_StaticMethod.toRoundBitmap(bitmap));
						}

						@Override
						public void imageCallbackWebview(LinearLayout lv, InputStream inputStream) {
						}
					});
		EMMessage last = conversation.getLastMessage();
		// Only text bodies are shown; any other body type leaves the preview empty.
		message.setText(last.getBody() instanceof TextMessageBody ? ((TextMessageBody) last.getBody()).getMessage() : "");
		time.setText(DateUtils.getTimestampString(new Date(last.getMsgTime())));
		// The quit button appears only on group rows; single chats show just delete.
		quit.setVisibility(conversation.isGroup() ? View.VISIBLE : View.GONE);

		// Listeners are created anew on each bind, so they capture this call's position, not the
		// one the recycled view was first built for.
		left.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null)
					listener.onItemClick(position);
			}
		});
		quit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null)
					listener.qiutGroup(position);
			}
		});
		delete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null)
					listener.deleteHistory(position);
			}
		});
		return convertView;
	}

	/**
	 * Row callbacks from the left pane and the quit and delete buttons, each given the row
	 * position so the owner can call getItem.
	 */
	public interface ChatHistoryClick {
		void qiutGroup(int position);

		void deleteHistory(int position);

		void onItemClick(int position);
	}
}
