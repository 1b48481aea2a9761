/*
 * Lists every friend for choosing group members. Each row shows the name, remark, avatar, a colour
 * stripe by position and a check mark driven by the User's selected flag. Null lists passed to the
 * constructor are replaced by empty ones, so getCount and getView never see null. This class only
 * reads isSelected and never sets it.
 */
package com.mellabex.youme.adapter;

import com.mellabex.youme.config.PJ_StaticConfig;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mellabex.youme.R;
import com.mellabex.youme.beans.User;
import com.mellabex.youme.config.PJ_StaticMethod;
import com.mellabex.youme.utils.AsyncAvatarLoader;
import com.mellabex.youme.utils.IHttpImageCallBack;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * 新建群聊好友界面中添加的 适配器
 */
public class NewAndUpdateTabFriendAdapter extends BaseAdapter {

	private List<User> allFreinds = new ArrayList<User>();
	private List<User> selected = new ArrayList<User>();

	private Context context;

	/**
	 * Both lists are kept by reference, so the caller's later edits appear after the next
	 * notifyDataSetChanged.
	 */
	public NewAndUpdateTabFriendAdapter(Context ctx, List<User> allFreinds,
			List<User> selected) {
		this.context = ctx;
		this.allFreinds = allFreinds;
		if (allFreinds == null) {
			this.allFreinds = new ArrayList<User>();
		}
		this.selected = selected;
		if (selected == null) {
			this.selected = new ArrayList<User>();
		}
	}

	@Override
	public int getCount() {
		return allFreinds.size();
	}

	@Override
	public User getItem(int position) {
		return allFreinds.get(position);
	}

	@Override
	public long getItemId(int arg0) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;

		// Views are inflated once per row and reused through the ViewHolder tag, so every piece of
		// state below is set again on each bind.
		if (convertView == null) {

			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.row_contact, null);
			holder.avatar = (ImageView) convertView.findViewById(R.id.avatar);
			holder.unreadMsgView = (TextView) convertView
					.findViewById(R.id.unread_msg_number);
			holder.nameTextview = (TextView) convertView.findViewById(R.id.name);
			holder.tvHeader = (TextView) convertView.findViewById(R.id.header);
			holder.signature = (TextView) convertView.findViewById(R.id.signature);
			holder.arrows = (ImageView) convertView.findViewById(R.id.contavt_arrows_I);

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
		// The check mark follows the selected flag and uses GONE rather than INVISIBLE when the
		// user is not selected.
		if (user.isSelected()) {
			holder.checked_iv.setVisibility(View.VISIBLE);
		} else {
			holder.checked_iv.setVisibility(View.GONE);
		}

		String username = user.getUsername();
		// 好友username
		holder.unreadMsgView.setVisibility(View.INVISIBLE);

		holder.signature.setVisibility(View.GONE);

		// Only the first row gets a 40-pixel top padding. Every other row, like the bottom of
		// every row, uses 20.
		if (position == 0) {
			convertView.setPadding(0, 40, 0, 20);
		} else {
			convertView.setPadding(0, 20, 0, 20);
		}
		holder.nameTextview.setText(user.getUsername());

		holder.signature.setVisibility(View.VISIBLE);
		holder.signature.setText(user.getRemark());

		// The avatar is loaded from the base URL plus the photo path and rounded on arrival. The
		// default header drawable is used when there is no path.
		if (user.getPhotoUri() != null) {
			new AsyncAvatarLoader(context).loadImage(holder.avatar,
					PJ_StaticConfig.getBDNetUrl() + user.getPhotoUri(),
					new IHttpImageCallBack() {
						@Override
						public void imageCallback(ImageView imageView,
								Bitmap bitmap) {
							if (bitmap != null) {
								imageView.setImageBitmap(PJ_StaticMethod
										.toRoundBitmap(bitmap));

							}
						}

						@Override
						public void imageCallbackWebview(
								LinearLayout linearlayout, InputStream bitmap) {
						}

					});
		} else {
			holder.avatar.setImageResource(R.drawable.pj_user_header_bg);
		}

		holder.mfriend_color.setVisibility(View.VISIBLE);
		// Colours cycle by position mod 5: 0 pink, 1 green, 2 cyan, 3 blue, 4 red. For position 8,
		// (8+2)%5 == 0, so it is blue. For position 0, (0-1)%5 is -1 in Java, but the position%5
		// branch has already matched, so every position gets a colour.
		int resId = 0;
		if ((position + 2) % 5 == 0) {
			resId = R.color.friend_bule;
		} else if ((position + 1) % 5 == 0) {
			resId = R.color.friend_red;
		} else if ((position) % 5 == 0) {
			resId = R.color.friend_pink;
		} else if ((position - 1) % 5 == 0) {
			resId = R.color.friend_green;
		} else if ((position - 2) % 5 == 0) {
			resId = R.color.friend_cyan;
		}
		holder.mfriend_color.setBackgroundColor(context.getResources()
				.getColor(resId));

		return convertView;
	}

	private class ViewHolder {
		TextView tvHeader; // 字母
		ImageView avatar; // 头像
		TextView unreadMsgView; // 未读消息条数
		TextView nameTextview; // 用户名
		TextView signature; // 签名
		ImageView arrows; // 右侧箭头
		ImageView mfriend_color; // 用户名左侧颜色标识
		RelativeLayout item_relative;
		ImageView checked_iv;
	}

}
