/*
 * Shows the members of a group being created or edited as avatar tiles, followed by one extra add
 * tile. setList supplies the list together with an optional group id. The add tile opens
 * NewAndUpdateTabFriend for result, passing the current members. Each avatar's delete button
 * removes that member. With a group id, the delete goes to the server through httpDeletFriend and
 * is applied only on success. Without one, the member is dropped from the local list at once, and
 * notifyDataSetChanged is posted to the UI thread.
 */
package com.mellabex.youme.adapter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.mellabex.youme.NewAndUpdateTabFriend;
import com.mellabex.youme.R;
import com.mellabex.youme.beans.LoginBackBean;
import com.mellabex.youme.beans.User;
import com.mellabex.youme.config.PJ_StaticConfig;
import com.mellabex.youme.config.PJ_StaticMethod;
import com.mellabex.youme.fragments.NewAndUpdateFriendTab;
import com.mellabex.youme.handler.HttpCallback;
import com.mellabex.youme.network.http.PJ_HttpUtil;
import com.mellabex.youme.parsejson.ParseJsonUtil;
import com.mellabex.youme.utils.AsyncAvatarLoader;
import com.mellabex.youme.utils.IHttpImageCallBack;

import java.io.InputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class NewAndUpdateTabAdapter extends BaseAdapter {
	/**
	 * Held by reference: setList stores the caller's list and getList returns the same object, so
	 * removals made here are visible to the caller.
	 */
	List<User> users = new ArrayList<User>();
	private Activity context;
	private LoginBackBean loginBackBean;
	/**
	 * Null means the group is not on the server yet, so deletes stay local.
	 */
	private String groupId;

	public NewAndUpdateTabAdapter(Activity context, LoginBackBean loginBackBean) {
		this.context = context;
		this.loginBackBean = loginBackBean;
	}

	/**
	 * Replaces the members and the group id, then redraws right away.
	 */
	public void setList(List<User> users, String groupId) {
		this.users = users;
		this.groupId = groupId;
		notifyDataSetChanged();
	}
	
	public List<User> getList(){
		return this.users;
	}

	@Override
	public int getCount() {
		// One slot more than the members: the last position, equal to users.size(), is the add
		// tile. With an empty list, the adapter shows only the add tile.
		return users.size() + 1;
	}

	@Override
	public Object getItem(int position) {
		// Items are not exposed through the adapter. getView reads users by position directly.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {

			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.new_update_tab_item, null);
			holder.iv_new_update_tab_friend = (ImageView) convertView
					.findViewById(R.id.iv_new_update_tab_friend);
			holder.iv_new_update_tab_friend_add = (ImageView) convertView
					.findViewById(R.id.iv_new_update_tab_friend_add);
			holder.iv_new_update_tab_friend_delete = (ImageView) convertView
					.findViewById(R.id.iv_new_update_tab_friend_delete);
			holder.rl_new_update_tab_friend = (RelativeLayout) convertView
					.findViewById(R.id.rl_new_update_tab_friend);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// Position users.size() is the add tile, so the avatar block is hidden there. Every other
		// position indexes users directly.
		if (position == users.size()) {
			//显示加号
			holder.rl_new_update_tab_friend.setVisibility(View.GONE);
			holder.iv_new_update_tab_friend_add.setVisibility(View.VISIBLE);
			holder.iv_new_update_tab_friend_add
					.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// 传递给第二页哪些值已经被选中了，第二页面哪些值可以点击
							Intent intent = new Intent();
							intent.setClass(context,
									NewAndUpdateTabFriend.class);
							Bundle bundle = new Bundle();
							// The current members go to NewAndUpdateTabFriend as "selected" so it
							// can tell which friends are already chosen. The cast needs users to
							// be a Serializable List such as ArrayList. The request code must
							// match the code checked in the activity's onActivityResult.
							bundle.putSerializable("selected",
									(Serializable) users);
							intent.putExtras(bundle);
							context.startActivityForResult(intent, NewAndUpdateFriendTab.SELECTEDFRINEND);
							context.overridePendingTransition(
									R.anim.dialog_enter, 0);
						}
					});

		} else {
			//正常显示头像
			holder.rl_new_update_tab_friend.setVisibility(View.VISIBLE);
			holder.iv_new_update_tab_friend_add.setVisibility(View.GONE);

			// Same avatar rule as the other row adapters: the server image is rounded when it
			// arrives, and the default header drawable is used when there is no photo path.
			if (users.get(position).getPhotoUri() != null) {
				new AsyncAvatarLoader(context).loadImage(
						holder.iv_new_update_tab_friend,
						PJ_StaticConfig.getBDNetUrl()
								+ users.get(position).getPhotoUri(),
						new IHttpImageCallBack() {
							@Override
							public void imageCallback(ImageView imageView,
									Bitmap bitmap) {
								if (bitmap != null) {
									imageView
											.setImageBitmap(PJ_StaticMethod
													.toRoundBitmap(bitmap));

								}
							}

							@Override
							public void imageCallbackWebview(
									LinearLayout linearlayout,
									InputStream bitmap) {
							}

						});

			} else {
				holder.iv_new_update_tab_friend
						.setImageResource(R.drawable.pj_user_header_bg);
			}
			//删除按钮
			holder.iv_new_update_tab_friend_delete
					.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {// 删除操作头像
							// position is the value captured when this row was bound. After a
							// local removal, notifyDataSetChanged rebinds the rows with fresh
							// listeners. Example: removing position 1 of three members makes the
							// former position 2 rebind as 1.
							if (groupId != null) {// 群里面删除
								httpDeletFriend(position);
							} else {
								// Removal by index applies only to an unsaved group. Nothing is
								// sent to the server in this branch.
								users.remove(position);
								context.runOnUiThread(new Runnable() {
									@Override
									public void run() {
										notifyDataSetChanged();
									}
								});

							}
						}
					});
		}
		return convertView;
	}

	class ViewHolder {
		ImageView iv_new_update_tab_friend;
		ImageView iv_new_update_tab_friend_add;
		ImageView iv_new_update_tab_friend_delete;
		RelativeLayout rl_new_update_tab_friend;

	}

	/**
	 * Removes the member locally only after a successful response that ParseFriendStatue accepts;
	 * on error the list stays as it was. The member is taken when the delete is sent and removed by
	 * identity, as earlier removals may have shifted the positions. The removal and
	 * notifyDataSetChanged are posted with runOnUiThread so they run on the UI thread whichever
	 * thread delivers success.
	 */
	public void httpDeletFriend(final int position) {
		final User user = users.get(position);

		PJ_HttpUtil.HttpDeletePre(PJ_StaticConfig.YOUME_URL_CONTACTS_TAB_DELETE(
				groupId, user.getUid()), loginBackBean,
				new HttpCallback() {
					@Override
					public void success(int statusCode, Object result) {
						if (ParseJsonUtil.ParseFriendStatue(result.toString())) {
							context.runOnUiThread(new Runnable() {
								@Override
								public void run() {
									users.remove(user);
									notifyDataSetChanged();
								}
							});

						}
					}

					@Override
					public void finish(int statusCode, Object result) {

					}

					@Override
					public void error(int statusCode, String error) {

					}
				});
	}

}
