/*
 * Binds a list of User rows for picking group members. Each row shows the name, remark and avatar,
 * a signed "feel" score with an icon, a colour stripe chosen by position and a check mark. Tapping
 * a row flips that user's click flag, shows or hides its check mark, and sends a Message with what
 * 1 and the user to the handler given to the constructor. Rows whose uid is in exitingMembers get
 * no listener and cannot be toggled. Each bind reads the check mark's state back from isClick, so
 * the User object holds the selection, not the view.
 */
package com.mellabex.youme.adapter;

import com.mellabex.youme.config.PJ_StaticConfig;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;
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
import java.util.List;

public class GroupRowAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	private ViewHolder holder;
	private boolean checked = true;
	private List<User> userList;
	private Handler mHandler;
	/**
	 * Reassigned on every getView call. Listeners capture their own User reference, so a later
	 * bind does not change which user a tap toggles.
	 */
	private User user;
	/**
	 * Uids of users already in the group. May be null, in which case every row can be toggled.
	 */
	private List<String> exitingMembers;

    private Context context;
	public GroupRowAdapter(List<User> objects, Context context,Handler handler,List<String> exitingMembers) {
		this.userList = objects;
		this.context=context;
		this.mHandler = handler;
		this.exitingMembers = exitingMembers;
		inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	/**
	 * Replaces the backing list by reference and does not notify. The caller has to call
	 * notifyDataSetChanged for the list to redraw.
	 */
	public void setDate(List<User> objects){
		this.userList = objects;
	}
	@Override
	public int getCount() {
		return userList.size();
	}

	@Override
	public User getItem(int position) {
		return userList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// Child views are inflated and looked up only for a new row. A recycled row reuses the
		// ViewHolder stored as its tag, so every field set below must be reset on each bind.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.row_contact, null);
			holder.avatar = (ImageView) convertView.findViewById(R.id.avatar);
			holder.unreadMsgView = (TextView) convertView
					.findViewById(R.id.unread_msg_number);
			holder.nameTextview = (TextView) convertView.findViewById(R.id.name);
			holder.tvHeader = (TextView) convertView.findViewById(R.id.header);
			holder.signature = (TextView) convertView.findViewById(R.id.signature);
			holder.arrows = (ImageView) convertView.findViewById(R.id.contavt_arrows_I);

			holder.mfriend_color = (ImageView) convertView
					.findViewById(R.id.friend_color);

			holder.checked_iv = (ImageView) convertView
					.findViewById(R.id.checked_iv);
			holder.item_relative = (RelativeLayout) convertView
					.findViewById(R.id.item_relative);
			
			//爱心
			holder.heart_linear = (LinearLayout) convertView.findViewById(R.id.heart_linear);
			holder.iv_heart =  (ImageView) convertView.findViewById(R.id.iv_heart);
			holder.tv_heart =  (TextView) convertView.findViewById(R.id.tv_heart);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		user = userList.get(position);
		holder.arrows.setVisibility(View.GONE);
		holder.unreadMsgView.setVisibility(View.INVISIBLE);
		holder.nameTextview.setText(user.getUsername());

		holder.signature.setVisibility(View.VISIBLE);
		holder.signature.setText(user.getRemark());

		// 初始化小红点
		if (holder.unreadMsgView != null) {
			holder.unreadMsgView.setVisibility(View.INVISIBLE);
		}
		
		//头像
		if (user.getPhotoUri() != null) {
			new AsyncAvatarLoader(context).loadImage(holder.avatar,
					PJ_StaticConfig.getBDNetUrl() + user.getPhotoUri(),
					new IHttpImageCallBack()
			{
				@Override
				public void imageCallback(ImageView imageView,
						Bitmap bitmap) {
					if (bitmap != null) {
						imageView.setImageBitmap(PJ_StaticMethod
								.toRoundBitmap(bitmap));

					}
				}

				@Override
				public void imageCallbackWebview(LinearLayout linearlayout,
						InputStream bitmap) {
				}

			});
		} else {
			holder.avatar.setImageResource(R.drawable.pj_user_header_bg);

		}
		
		holder.mfriend_color.setVisibility(View.VISIBLE);
		// When feel is not null it must be a decimal integer string, because parseInt throws
		// otherwise. Null or 0 hides the heart block. A negative value such as -3 shows the gray
		// bar with the text -3, and a positive value shows the heart.
		if (user.getFeel() != null&&(Integer.parseInt(user.getFeel())!= 0)) {
			holder.heart_linear.setVisibility(View.VISIBLE);
			if(Integer.parseInt(user.getFeel()) < 0){
				holder.iv_heart.setImageResource(R.drawable.gray_bar);
			}else{
				holder.iv_heart.setImageResource(R.drawable.b_heart);
			}
			holder.tv_heart.setText(user.getFeel() + "");
		}else{
			holder.heart_linear.setVisibility(View.INVISIBLE);
		}
		// The stripe colour cycles every five rows by position mod 5: 0 blue, 1 red, 2 pink, 3
		// green, 4 cyan. For position 7, (7+3)%5 == 0, so it is pink. Every non-negative position
		// matches one branch, so resId always ends up set to a colour.
		int resId = 0;
		if ((position + 5) % 5 == 0) {
			resId = R.color.friend_bule;
		} else if ((position + 4) % 5 == 0) {
			resId = R.color.friend_red;
		} else if ((position + 3) % 5 == 0) {
			resId = R.color.friend_pink;
		} else if ((position + 2) % 5 == 0) {
			resId = R.color.friend_green;
		} else if ((position + 1) % 5 == 0) {
			resId = R.color.friend_cyan;
		}
		holder.mfriend_color.setBackgroundColor(context.getResources()
				.getColor(resId));

		
		// setOnClickListener makes the view clickable again, so setClickable(false) for a uid
		// found in exitingMembers has to come last.
		if(exitingMembers!=null&&exitingMembers.contains(user.getUid())){
			holder.item_relative.setOnClickListener(null);
			holder.item_relative.setClickable(false);
		}else{
			// A new listener is made on each bind and carries this row's User and check-mark view,
			// so a recycled row view is tied to the user it now shows.
			holder.item_relative.setOnClickListener(new myCheckedLister(
					user, holder.checked_iv));
		}
		
		InputStream is = context.getResources().openRawResource(
				R.drawable.checked);
		Bitmap bt = BitmapFactory.decodeStream(is);
		holder.checked_iv
				.setImageBitmap(PJ_StaticMethod.toRoundBitmap(bt));

		// The check mark comes from the User's click flag, so a recycled row shows the selection
		// of the user it now holds.
		if (user.isClick()) {
			holder.checked_iv.setVisibility(View.VISIBLE);
		} else {
			holder.checked_iv.setVisibility(View.INVISIBLE);
		}


		convertView.setPadding(0, 20, 0, 20);

		return convertView;
	}



	class ViewHolder {
		TextView tvHeader; // 字母
		ImageView avatar; // 头像
		TextView unreadMsgView; // 未读消息条数
		TextView nameTextview; // 用户名
		TextView signature; // 签名
		ImageView arrows; // 右侧箭头
		
		//爱心相关
		LinearLayout heart_linear;
		ImageView iv_heart;
		TextView tv_heart;
		
		ImageView mfriend_color; // 用户名左侧颜色标识
		ImageView checked_iv;
		RelativeLayout item_relative;
	}

	/**
	 * Changes the flag before sending the message, so the handler receives the user already in its
	 * new state.
	 */
	class myCheckedLister implements View.OnClickListener {
		User clickUser;
		ImageView iv;

		myCheckedLister(User clickUser, ImageView iv) {
			this.clickUser = clickUser;
			this.iv = iv;
		}

		@Override
		public void onClick(View arg0) {
			if (clickUser.isClick()) {
				iv.setVisibility(View.INVISIBLE);
				clickUser.setClick(false);
			} else {
				iv.setVisibility(View.VISIBLE);
				clickUser.setClick(true);
			}
			Message msg = new Message();
			msg.what = 1;
			msg.obj = clickUser;
			mHandler.sendMessage(msg);
		}

	}

}
