/*
 * Lets the user pick friends either to start a new private group or to add to an existing one,
 * depending on the "type" intent extra. onCreate loads the friend list and the current members.
 * GroupRowAdapter reports row taps back through mHandler with what 1, which keeps each User's
 * click flag and the choiceUser list in step. The confirm button turns choiceUser into the uid
 * array members and runs the group call on a worker thread. Failures come back to mHandler as what
 * 2 or 3, so the dialog is dismissed and a toast is shown on the main thread.
 */
package com.mellabex.youme.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.easemob.chat.EMGroup;
import com.easemob.chat.EMGroupManager;
import com.easemob.exceptions.EaseMobException;
import com.mellabex.youme.PJ_Application;
import com.mellabex.youme.R;
import com.mellabex.youme.adapter.GroupRowAdapter;
import com.mellabex.youme.beans.User;
import com.mellabex.youme.utils.MyToast;

import java.util.ArrayList;
import java.util.List;

/**
 * add members to group
 * 
 */
public class GroupPickContactsActivity extends BaseActivity {

	private ListView listView;
	protected boolean isCreatingNewGroup;
	private GroupRowAdapter adapter;
	private Context context;
	private List<String> exitingMembers;
	private List<User> alluserList;
	private ProgressDialog progressDialog;
	private int type;
	private EMGroup group;
	private String groupId;

	private User userClick;
	private List<User> choiceUser = new ArrayList<User>();
	private boolean isSignleChecked;
	private String[] members;
	private int checkNum;
	private TextView checkFriend;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_group_pick_contacts);
		context = this;

		// The value is -1 when the extra is absent. Only 1 means create a new group; any other
		// value loads the group named by "groupId". The worker later tests type != 2, so only 2
		// takes the add-members branch.
		type = getIntent().getIntExtra("type", -1);
		progressDialog = new ProgressDialog(this);
		progressDialog.setCanceledOnTouchOutside(false);

		if (type == 1) {
			isCreatingNewGroup = true;
			exitingMembers = getIntent().getStringArrayListExtra("members");
			progressDialog.setMessage("创建群组中...");
		} else {
			progressDialog.setMessage("添加好友到群组中...");
			groupId = getIntent().getStringExtra("groupId");
			group = EMGroupManager.getInstance().getGroup(groupId);
			exitingMembers = group.getMembers();
		}

		// Makes exitingMembers non-null, so refresh and the worker can iterate over it without
		// checks.
		if (exitingMembers == null) {
			exitingMembers = new ArrayList<String>();
		}

		alluserList = new ArrayList<User>();
		
		// Replaces the empty list created just above. The adapter and the handler share this same
		// list, so setting click flags on its elements is what the rows display.
		alluserList = PJ_Application.getInstance().getFriend();

		ImageView iv_back = (ImageView) findViewById(R.id.arrow_back);
		iv_back.setVisibility(View.INVISIBLE);
		TextView bakc_tv = (TextView) findViewById(R.id.bakc_tv);
		checkFriend = (TextView) findViewById(R.id.checkFriend);
		bakc_tv.setText("取消");
		checkFriend.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
			 // Only friends ticked on this screen are counted. Members pre-ticked by refresh are
			 // never added to choiceUser, so when nothing new is picked the toast is shown
			 // instead.
			 int size = choiceUser.size();
				if(size >= 1){
					members = new String[size];
					for(int i = 0; i < size; i ++){
						members[i] = choiceUser.get(i).getUid();
					}
					progressDialog.show();
					new Thread(new Runnable() {
			
						@Override
						public void run() {
							try {
								// Existing members come first and new picks follow. For example,
								// existing ["a"] plus picked ["b","c"] gives groupMember
								// ["a","b","c"], which is sent to createPrivateGroup and passed on
								// to ChatActivity as "members".
								if(type != 2){
									List<String> tempList = new ArrayList<String>();
									tempList.clear();
									for(String exitingMember : exitingMembers){
										tempList.add(exitingMember);
									}

									for(int i = 0; i < members.length; i ++){
										tempList.add(members[i]);
									}
									
									String[] groupMember = tempList.toArray(new String[0]);
									try {
										EMGroup emGroup = EMGroupManager.getInstance().createPrivateGroup("群聊", "", groupMember, true);
										
										if(emGroup.getGroupId() != null){
											progressDialog.dismiss();
											Intent intent = new Intent(GroupPickContactsActivity.this, ChatActivity.class);
											intent.putExtra("chatType", 2);
											intent.putExtra("groupId", emGroup.getGroupId());
											intent.putExtra("isCreate", true);
											intent.putExtra("members", groupMember);
											startActivity(intent);
											finish();
									}else{
										Message msg = new Message();
										msg.what = 2;
										mHandler.sendMessage(msg);
									}
								} catch (EaseMobException e) {
									e.printStackTrace();
									Message msg = new Message();
									msg.what = 2;
									mHandler.sendMessage(msg);
								}
								}else{
									// The group owner adds users directly; anyone else sends
									// invitations. Both calls take the same uid array.
									if(group.getOwner().equals(PJ_Application.getInstance().getLoginBackBean().getUid())){
										EMGroupManager.getInstance().addUsersToGroup(groupId, members);
									} else {
										EMGroupManager.getInstance().inviteUser(groupId, members, null);
									}
								}
							} catch (EaseMobException e) {
								// Only the add branch can reach this catch, because failures in
								// the create branch are caught by the inner catch. It sends what 3
								// and returns, so the navigation below is skipped.
								e.printStackTrace();
								mHandler.sendEmptyMessage(3);
								return;
							}
							
							// Only the add branch navigates here; the create branch has already
							// started ChatActivity itself. CLEAR_TOP returns to an existing
							// MainActivity with the "joinToGroup" flag set.
							if(type == 2){
								runOnUiThread(new Runnable() {
									
									@Override
									public void run() {
										progressDialog.dismiss();
										Intent intent = new Intent(context, MainActivity.class);
										intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
										intent.putExtra("joinToGroup", true);
										startActivity(intent);
										finish();
									}
								});
							}
							
						}
					}).start();
				}else{
					MyToast.ShowToast(context, "请选择好友");
				}
			}
		});

		listView = (ListView) findViewById(R.id.list);

		adapter = new GroupRowAdapter(alluserList, this, mHandler,exitingMembers);
		listView.setAdapter(adapter);
	
		
		refresh();
	}

	Handler mHandler = new Handler(){
		@Override
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			// msg.obj is the tapped User. The matching entry, found by getId, gets its click
			// state, and the tapped object is added to or removed from choiceUser accordingly.
			case 1:
				userClick = (User) msg.obj;
				for(User u : alluserList){
					if(u.getId().equals(userClick.getId())){
						u.setClick(userClick.isClick());
						if(userClick.isClick()){
							choiceUser.add(userClick);
						}else{
							choiceUser.remove(userClick);
						}
					}
				}
				adapter.notifyDataSetChanged();
				break;
				case 2:
					progressDialog.dismiss();
					MyToast.ShowToast(GroupPickContactsActivity.this, getResources().getString(R.string.notice_create_group_fail));
					break;
				case 3:
					progressDialog.dismiss();
					MyToast.ShowToast(GroupPickContactsActivity.this, "添加群成员失败");
					break;
			default:
				break;
			}
		}
	};
	
	/**
	 * Clears every click flag, then ticks each friend whose uid appears in exitingMembers, so
	 * current members show as checked. It must run after the adapter is created because it ends by
	 * notifying it.
	 */
	private void refresh(){
		for(User temp : this.alluserList){
			temp.setClick(false);
		}
		
		for(String temp : this.exitingMembers){
			 for(User temp1 : this.alluserList){
					if(temp.equals(temp1.getUid())){
						temp1.setClick(true);
				}
			}
		}
		adapter.notifyDataSetChanged();
	}
	
	@Override
	public void back(View v){
		finish();
	}

}
