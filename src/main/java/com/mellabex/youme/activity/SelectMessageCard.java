/*
 * Lists every friend stored in the local UserDao and lets the user pick one to return to the
 * caller. onCreate loads the friends and passes the same list to MessageCardAdapter, which draws
 * each row with a name, a remark, an avatar and a colour strip. Tapping a row puts that User in
 * the result Intent under "user", sets RESULT_OK and finishes. Nothing else is selectable, so the
 * confirm button is hidden.
 */
package com.mellabex.youme.activity;

import com.mellabex.youme.config.PJ_StaticConfig;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mellabex.youme.R;
import com.mellabex.youme.beans.User;
import com.mellabex.youme.config.PJ_StaticMethod;
import com.mellabex.youme.db.UserDao;
import com.mellabex.youme.utils.AsyncAvatarLoader;
import com.mellabex.youme.utils.IHttpImageCallBack;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/*
 * 消息名片
 * */
public class SelectMessageCard extends Activity implements View.OnClickListener,AdapterView.OnItemClickListener{
	private ListView lv_new_update_friends;
	private TextView bakc_tv;
	/**
	 * The activity and the adapter hold the same list reference, so a clicked position indexes the
	 * same User the row shows.
	 */
	List<User> allFreinds;
	private LinearLayout bakcLin;
	private MessageCardAdapter adapter;
	private UserDao userDao;
	private Button bt_ok_select_contact;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_new_and_update_tab_friend);
		userDao = new UserDao(this);
		allFreinds = userDao.selectAllFriend();
		bakc_tv = (TextView) findViewById(R.id.bakc_tv);
		// The title comes from the "name" extra given by the caller.
		String name = getIntent().getStringExtra("name");
		bakc_tv.setText(name);
		bakcLin = (LinearLayout) findViewById(R.id.back);
		bakcLin.setOnClickListener(this);
		bt_ok_select_contact = (Button) findViewById(R.id.bt_ok_select_contact);
		// Hidden because a single row tap already returns the result and there is no confirm step.
		bt_ok_select_contact.setVisibility(View.INVISIBLE);
		lv_new_update_friends = (ListView) findViewById(R.id.lv_new_update_friends);
		adapter = new MessageCardAdapter(this, allFreinds);
		lv_new_update_friends.setAdapter(adapter);
		lv_new_update_friends.setOnItemClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			this.finish();
			break;
		default:
			break;
		}
	}
	/**
	 * Binds User objects to row_contact views and reuses recycled rows through a ViewHolder kept
	 * as the view's tag.
	 */
	public class MessageCardAdapter extends BaseAdapter {

		private List<User> allFreinds = new ArrayList<User>();

		private Context context;

		/**
		 * Replaces the default empty list with the caller's list, so the adapter reads the same
		 * data the activity loaded.
		 */
		public MessageCardAdapter(Context context, List<User> allFreinds) {
			this.context = context;
			this.allFreinds = allFreinds;
		}

		@Override
		public int getCount() {
			return allFreinds.size();
		}

		@Override
		public User getItem(int position) {
			return allFreinds.get(position);
		}

		/**
		 * Every row reports id 0; onItemClick works from the position instead.
		 */
		@Override
		public long getItemId(int arg0) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup arg2) {
			ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(context).inflate(
						R.layout.row_contact, null);
				holder.avatar = (ImageView) convertView
						.findViewById(R.id.avatar);
				holder.unreadMsgView = (TextView) convertView
						.findViewById(R.id.unread_msg_number);
				holder.nameTextview = (TextView) convertView
						.findViewById(R.id.name);
				holder.tvHeader = (TextView) convertView
						.findViewById(R.id.header);
				holder.signature = (TextView) convertView
						.findViewById(R.id.signature);
				holder.arrows = (ImageView) convertView
						.findViewById(R.id.contavt_arrows_I);
				holder.mfriend_color = (ImageView) convertView
						.findViewById(R.id.friend_color);
				holder.item_relative = (RelativeLayout) convertView
						.findViewById(R.id.item_relative);
				holder.checked_iv = (ImageView) convertView
						.findViewById(R.id.checked_iv);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			User user = allFreinds.get(position);
			// A recycled row may carry state from another row, so visibility is set again on every
			// bind.
			holder.unreadMsgView.setVisibility(View.INVISIBLE);
			holder.signature.setVisibility(View.GONE);
			// The first row gets 40 px of top padding instead of 20, to add space above the list.
			if (position == 0) {
				convertView.setPadding(0, 40, 0, 20);
			} else {
				convertView.setPadding(0, 20, 0, 20);
			}
			holder.nameTextview.setText(user.getUsername());
			holder.signature.setVisibility(View.VISIBLE);
			holder.signature.setText(user.getRemark());
			// The avatar URL is the configured base URL plus the user's photo path. The callback
			// rounds the bitmap before showing it, and users without a photo get the default
			// header drawable.
			if (user.getPhotoUri() != null) {
				AsyncAvatarLoader mImageLoader = new AsyncAvatarLoader(context);
				mImageLoader.loadImage(holder.avatar,
						PJ_StaticConfig.getBDNetUrl() + user.getPhotoUri(),
						new IHttpImageCallBack() {

							@Override
							public void imageCallback(ImageView iv, Bitmap bitmap) {
								if (bitmap != null) {
									bitmap = PJ_StaticMethod.toRoundBitmap(bitmap);
									iv.setImageBitmap(bitmap);
								}
							}

							@Override
							public void imageCallbackWebview(LinearLayout iv,
									InputStream in) {
							}
						});
			} else {
				holder.avatar.setImageResource(R.drawable.pj_user_header_bg);
			}
			holder.mfriend_color.setVisibility(View.VISIBLE);
			int color = 0;
			// Colours cycle every five rows by position modulo 5: 0 pink, 1 green, 2 cyan, 3 blue,
			// 4 red. For example, at position 7 the first four tests fail and (7-2)%5 is 0, so the
			// row is cyan.
			if ((position + 2) % 5 == 0) {
				color = R.color.friend_bule;
			} else if ((position + 1) % 5 == 0) {
				color = R.color.friend_red;
			} else if ((position) % 5 == 0) {
				color = R.color.friend_pink;
			} else if ((position - 1) % 5 == 0) {
				color = R.color.friend_green;
			} else if ((position - 2) % 5 == 0) {
				color = R.color.friend_cyan;
			}
			holder.mfriend_color.setBackgroundColor(context.getResources().getColor(color));
			return convertView;
		}

		private class ViewHolder {
			ImageView avatar,arrows,mfriend_color;
			TextView unreadMsgView,nameTextview;
			TextView tvHeader;
			TextView signature;
			RelativeLayout item_relative;
			ImageView checked_iv;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
		// The adapter is read from the parent view, and the User goes into the extra as a
		// Parcelable or Serializable, one of which it must be for this putExtra call to compile.
		MessageCardAdapter adapter = (MessageCardAdapter) parent.getAdapter();
		User user = adapter.getItem(position);
		Intent intent = new Intent();
		intent.putExtra("user", user);
		setResult(RESULT_OK,intent);
		finish();
	}
}
