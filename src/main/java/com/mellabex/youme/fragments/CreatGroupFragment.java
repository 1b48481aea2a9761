/*
 * Lets the user pick friends from a list and then start either a one-to-one chat (one picked) or a
 * new private group chat (two or more picked). Row taps come from GroupRowAdapter as message 1 on
 * mHandler, which toggles the friend's uid in uidList and its click flag, and ChangeTextStatue
 * relabels the action button from the count. For groups, showDialog asks for a name, and a worker
 * thread calls EMGroupManager.createPrivateGroup. Success opens ChatActivity in group mode on the
 * UI thread, and every failure path posts message 2 to close the progress dialog and toast. The
 * friend rows are loaded from UserDao only in refresh, which runs each time the fragment is
 * un-hidden.
 */
package com.mellabex.youme.fragments;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.easemob.chat.EMGroup;
import com.easemob.chat.EMGroupManager;
import com.easemob.exceptions.EaseMobException;
import com.mellabex.youme.PJ_Application;
import com.mellabex.youme.R;
import com.mellabex.youme.activity.ChatActivity;
import com.mellabex.youme.activity.MainActivity;
import com.mellabex.youme.adapter.GroupRowAdapter;
import com.mellabex.youme.beans.User;
import com.mellabex.youme.config.PJ_StaticConfig;
import com.mellabex.youme.db.UserDao;
import com.mellabex.youme.utils.MyToast;

import java.util.ArrayList;
import java.util.List;

public class CreatGroupFragment extends Fragment implements  View.OnClickListener{
	
	
	private  String userName;
	private  String uid;
	private  String url;
	
	private Context context;
	private MainActivity mActivity;
	private ListView mallFriend_lv;
	/**
	 * Rows shown by the adapter; refresh replaces it with all friends from UserDao, and
	 * LaunchSingleChat scans it for the picked friend.
	 */
	private  List<User> list;
	
	private User userClick;

	private GroupRowAdapter adapter;
	
	private TextView mcheckFriend;
	private TextView bakc_tv;
	private LinearLayout mback;
	private List<User> list1;
	private Dialog alertDialog;
	private EditText editText_name;
	private EMGroup emGroup;
	private ProgressDialog progressDialog;

	/**
	 * Recomputed from uidList.size() before each use, so it never drifts from the selection.
	 */
	private  int checkNum;
	/**
	 * Filled from uidList when two or more friends are picked, then read by the creation thread
	 * and passed on to ChatActivity.
	 */
	private String  members[];
	
	private List<EMGroup> groups;
	
	 @Override
	    public View onCreateView(LayoutInflater inflater, ViewGroup container,
	            Bundle savedInstanceState) {
		return inflater.inflate(R.layout.creat_group, container, false);
		
		 }

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		
		super.onActivityCreated(savedInstanceState);
		mActivity = (MainActivity) getActivity();
		 
		initView();
		
		 getDate();
	}
	 /**
	  * The adapter starts with an empty list and is given mHandler so that row taps arrive as
	  * message 1.
	  */
	 private void getDate() {
		    
		 list = new ArrayList<User>();
		 adapter = new GroupRowAdapter(list, mActivity, mHandler, null);

			mallFriend_lv.setAdapter(adapter);
			
	}

	private void initView() {
		mallFriend_lv = (ListView) getView().findViewById(R.id.allFriend_lv);
		mcheckFriend = (TextView) getView().findViewById(R.id.checkFriend);
		mback = (LinearLayout) getView().findViewById(R.id.back);
		bakc_tv = (TextView) getView().findViewById(R.id.bakc_tv);
		
		bakc_tv.setText("聊天");
		mback.setOnClickListener(this);
	    mcheckFriend.setOnClickListener(this);

	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		if(!hidden){
			refresh();
		}
	}
	
	/**
	 * Reloads friends, then clears uidList and resets the button label, so a reload always starts
	 * with nothing selected.
	 */
	private void refresh() {
		UserDao dao = new UserDao(mActivity);
	 	   list = dao.selectAllFriend();
	 	   
	 	  adapter.setDate(list);
		   uidList.clear();
		   ChangeTextStatue();
	 	   adapter.notifyDataSetChanged();
		
	}
	
	
	/**
	 * 点选数据
	 * 
	 */
	private List<String> uidList = new ArrayList<String>();
	

	/**
	 * Receives messages from two sources: the adapter (1, with the tapped User as obj) and the
	 * group-creation failure paths (2).
	 */
	Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			/*
			 * 点击响应的listview的item，以使checkbox变色，并改变User的click状态
			 */
			case 1:
				userClick = (User) msg.obj;

				// Membership in uidList, not the click flag, decides the toggle. Tapping the same
				// row twice adds and then removes its uid, so the count returns to where it was.
				if (uidList.contains(userClick.getUid())) {
					userClick.setClick(false);
					uidList.remove(userClick.getUid());
				} else {
					userClick.setClick(true);
					uidList.add(userClick.getUid());
				}

				
				adapter.notifyDataSetChanged();
			
				ChangeTextStatue();
				
				break;
			
			// Creation failed. Close the progress dialog and show the failure string.
			case 2:
				Dismiss();
				MyToast.ShowToast(mActivity, getResources().getString(R.string.notice_create_group_fail));

			}
		}
	};


	@Override
	public void onClick(View v) {
		switch(v.getId()){
		
		case R.id.checkFriend:

			// 0 picked gives a toast, 1 opens a single chat, and 2 or more are copied into members
			// before asking for a name. For example, 3 picked yields a members array of length 3.
			checkNum = uidList.size();

			if (checkNum < 1) {
				MyToast.ShowToast(mActivity, "请至少选择一位成员");
				
			}else  if(1 == checkNum){
				 LaunchSingleChat();
				
			}
			else if(checkNum>1){

					members = new String[uidList.size()];
				
					for(int i=0;i<uidList.size();i++){
						 members[i] = uidList.get(i);
					}
					
					showDialog();
					
						
					}

			break;
			
		case R.id.back:
			// Asks the hosting GroupBaseFragment to switch back to its page 0.
			GroupBaseFragment groupBaseFragment = (GroupBaseFragment) mActivity.getCurrentFragment();
			if (groupBaseFragment != null) {
				groupBaseFragment.displayFragment(0, null);
			}
			
			break;
		}
		
	}
	
	/**
	 * Nulling the field makes repeat calls do nothing.
	 */
	private void DimissAlertDialog(){
		if(alertDialog!=null){
			alertDialog.cancel();
			alertDialog.dismiss();
			alertDialog = null;
		}
	}

	/**
	 * 群组名称设置对话框
	 */
	
	public void showDialog(){
		
		// Built here but only shown by the worker thread after OK is pressed with a name.
		progressDialog = new ProgressDialog(mActivity);
		progressDialog.setCanceledOnTouchOutside(false);
		progressDialog.setMessage("创建群组中，请稍后...");
	
		 alertDialog = new Dialog(mActivity);
		

		View ll = LinearLayout.inflate(mActivity, R.layout.creat_group_name, null);

		 editText_name = (EditText) ll.findViewById(R.id.editText_name);

		// Android requires window features to be requested before setContentView, so this call
		// must stay above it.
		alertDialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);

		alertDialog.setContentView(ll);

		alertDialog.setTitle(null);

		if (alertDialog != null && !alertDialog.isShowing()) {
			alertDialog.show();
		}

		Button button_ok = (Button) ll.findViewById(R.id.button_ok);
		Button button_cancle = (Button) ll.findViewById(R.id.button_cancle);

		button_ok.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				final String groupName = editText_name.getText().toString();

				// An empty name only shows a toast, and the name dialog stays open.
				if (!TextUtils.isEmpty(groupName)) {

					try {
						// Cleared so that a group from an earlier attempt is never reused.
						emGroup = null;
						new Thread(new Runnable() {
							@Override
							public void run() {
								try {
									// The worker thread cannot touch views, so it hides the name
									// dialog and shows progress through runOnUiThread.
									mActivity.runOnUiThread(new Runnable() {
										
										@Override
										public void run() {
											DimissAlertDialog();
											if(progressDialog!=null&&!progressDialog.isShowing())
											progressDialog.show();
											
										}
									});
									// 创建私有群
										emGroup = EMGroupManager.getInstance().createPrivateGroup(groupName, "",
												members, true);

									
									// A null group id is treated like an exception and posts
									// message 2.
									if (emGroup.getGroupId() != null) {
										mActivity.runOnUiThread(new Runnable() {
										public void run() {
										// Opens the group chat with its id, the members and
										// isCreate. It then refreshes, which clears the selection,
										// and closes the progress dialog.
										Intent intent = new Intent(getActivity(), ChatActivity.class);
										// 群聊
										intent.putExtra("chatType", PJ_StaticConfig.CHATTYPE_GROUP);
										// it is group chat
										intent.putExtra("groupId", emGroup.getGroupId());
										intent.putExtra("members", members);
										intent.putExtra("isCreate", true);
										startActivity(intent);

										refresh();
										
										Dismiss();
										}
										});
										}//end if
									  else{
										
										Message msg = new Message();
										msg.what = 2;
										mHandler.sendMessage(msg);
									}

								} catch (final EaseMobException e) {
									// A failed createPrivateGroup takes the same message 2 path as
									// a null group id.
									e.printStackTrace();
									Message msg = new Message();
									msg.what = 2;
									mHandler.sendMessage(msg);
									

								}

							}
						}).start();

					} catch (Exception e) {
						// Covers only building and starting the thread; errors inside it are
						// caught in run.
						e.printStackTrace();
						Message msg = new Message();
						msg.what = 2;
						mHandler.sendMessage(msg);
						

					}

				}
            else{
            	MyToast.ShowToast(mActivity, "请输入群组名称");
            }	
			}
		});

		button_cancle.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Closes the name dialog without nulling the field; the next showDialog replaces
				// it.
				alertDialog.cancel();
				alertDialog.dismiss();

			}
		});

		
	}


	/**
	 * Nulls the field so a second call does nothing; showDialog creates a fresh progress dialog
	 * each time.
	 */
	public void  Dismiss(){
		
		if(progressDialog!=null){
			
			progressDialog.dismiss();
			progressDialog.cancel();
			progressDialog = null;
			
		}
		
	}
	private void LaunchSingleChat() {

		// Takes the first friend whose click flag is set, which relies on the flags matching
		// uidList.
		for (User u : list) {
			if (u.isClick()) {
				userName = u.getUid();
				url =u.getPhotoUri();
				break;
			}

		}

		// Chatting with the logged-in user's own id is refused with a toast.
		if (userName.equals(PJ_Application.getInstance().getUserName())) {
			Toast.makeText(getActivity(), "不能和自己聊天", Toast.LENGTH_SHORT).show();
		} else {

			Intent intent = new Intent(getActivity(), ChatActivity.class);
			intent.putExtra("userId", userName);
			// The photo url is passed only when it is non-empty.
			if (url != null && url.length() > 0) {
				intent.putExtra("url", url);
			}
			startActivity(intent);
		}
	}

	/**
	 * More than 1 selected gives the group-chat label, exactly 1 gives the chat label, and 0 gives
	 * the pick-friends label. The pressed state is on only while something is selected.
	 */
	public void ChangeTextStatue() {
		checkNum = uidList.size();
		if (checkNum > 1) {
			mcheckFriend.setText("发起群聊");
			mcheckFriend.setPressed(true);
		} else if (1 == checkNum) {
			mcheckFriend.setText("发起聊天");
			mcheckFriend.setPressed(true);
		}else {
			mcheckFriend.setText("选择好友");
			mcheckFriend.setPressed(false);
		}
	}
		
	
}
