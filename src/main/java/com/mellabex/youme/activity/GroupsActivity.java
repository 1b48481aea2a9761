/*
 * Lists the chat groups with their member counts and opens a group chat for the tapped one.
 * onResume first shows the groups the SDK already holds. It then fetches the list from the server
 * on a background thread and shows that on the main thread. groups always matches the list on
 * screen, so a tap position maps to the right group.
 */
package com.mellabex.youme.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.easemob.chat.EMGroup;
import com.easemob.chat.EMGroupManager;
import com.easemob.exceptions.EaseMobException;
import com.mellabex.youme.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The chat groups the user belongs to; tapping one opens its group chat.
 */
public class GroupsActivity extends BaseActivity implements AdapterView.OnItemClickListener {
	private List<EMGroup> groups;
	private ListView listView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_groups);
		((TextView) findViewById(R.id.bakc_tv)).setText(R.string.chat_groups_title);
		listView = (ListView) findViewById(R.id.list);
		listView.setOnItemClickListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		show(EMGroupManager.getInstance().getAllGroups());
		// Groups others made with this user since the login are known to the chat service only.
		new Thread(new Runnable() {
			public void run() {
				try {
					final List<EMGroup> fresh = EMGroupManager.getInstance().getGroupsFromServer();
					runOnUiThread(new Runnable() {
						public void run() {
							show(fresh);
						}
					});
				} catch (EaseMobException e) {
					// If the fetch fails, the locally held groups stay on screen.
					e.printStackTrace();
				}
			}
		}).start();
	}

	private void show(List<EMGroup> groups) {
		this.groups = groups;
		List<String> names = new ArrayList<String>();
		for (EMGroup group : groups)
			names.add(group.getGroupName() + "  (" + group.getMembers().size() + ")");
		// A new adapter is built each time. The names follow the order of groups, so list
		// positions match group indexes.
		listView.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, names));
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent intent = new Intent(this, ChatActivity.class);
		// chatType 2 opens ChatActivity as a group chat, with groupId as the conversation id.
		intent.putExtra("chatType", 2);
		intent.putExtra("groupId", groups.get(position).getGroupId());
		startActivity(intent);
	}
}
