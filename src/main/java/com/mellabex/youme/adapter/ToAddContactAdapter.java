/*
 * Shows pending friend invitations as rows with an avatar, a nickname, an accept icon or an added
 * label, and a colour stripe, and handles taps on them. The adapter keeps its own copy of the
 * invitation list, which setAdapterList replaces wholesale. Accepting an invite posts to the
 * server through PJ_HttpUtil and reports back through the Handler passed in, using message codes
 * the owner handles. A row tap builds a User from the invitation and switches the ContactsFragment
 * hosted in MainActivity to its detail page, so mContext must be a MainActivity whose current
 * fragment is a ContactsFragment.
 */
package com.mellabex.youme.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mellabex.youme.R;
import com.mellabex.youme.activity.MainActivity;
import com.mellabex.youme.activity.UserDetailFragment;
import com.mellabex.youme.beans.LoginBackBean;
import com.mellabex.youme.beans.ToAddContactBean;
import com.mellabex.youme.beans.User;
import com.mellabex.youme.config.PJ_StaticConfig;
import com.mellabex.youme.config.PJ_StaticMethod;
import com.mellabex.youme.fragments.ContactsFragment;
import com.mellabex.youme.handler.HttpCallback;
import com.mellabex.youme.network.http.PJ_HttpUtil;
import com.mellabex.youme.parsejson.ParseJsonUtil;
import com.mellabex.youme.utils.AsyncAvatarLoader;
import com.mellabex.youme.utils.IHttpImageCallBack;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class ToAddContactAdapter extends BaseAdapter implements AdapterView.OnItemClickListener{
	
	/**
	 * Owned copy, so later changes to the caller's list do not show here until setAdapterList is
	 * called again.
	 */
	private List<ToAddContactBean> toAddContacBens = new ArrayList<ToAddContactBean>();
	private Context mContext;
	private Handler handler;
	private LoginBackBean loginBackBean;

	public ToAddContactAdapter(Context mContext, LoginBackBean loginBackBean, Handler _handler) {
		this.mContext = mContext;
		this.loginBackBean = loginBackBean;
		this.handler = _handler;
	}

	/**
	 * Clears, copies, then notifies, so the list redraws at once with exactly the new entries.
	 */
	public void setAdapterList(List<ToAddContactBean> toAddContacBens) {
		this.toAddContacBens.clear();
		this.toAddContacBens.addAll(toAddContacBens);
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return toAddContacBens.size();
	}

	@Override
	public ToAddContactBean getItem(int position) {
		return toAddContacBens.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@SuppressWarnings("deprecation")
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.row_to_add_contect, null);
			holder.avatar = (ImageView) convertView.findViewById(R.id.to_add_avatar);
			holder.nameTextview = (TextView) convertView.findViewById(R.id.to_add_name);
			holder.iv_isadd = (ImageView) convertView.findViewById(R.id.iv_is_add);
			holder.tv_isadd = (TextView) convertView.findViewById(R.id.tv_is_add);
			holder.mfriend_color = (ImageView) convertView.findViewById(R.id.friend_color);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// The first row gets 40 px of top padding instead of 20. Both branches set the padding
		// because a recycled view keeps its earlier padding.
		if (position == 0) {
			convertView.setPadding(0, 40, 0, 20);
		}else{
			convertView.setPadding(0, 20, 0, 20);
		}
		
		// The placeholder is set first so a recycled row does not show an earlier contact's avatar
		// while the new one loads. It is then replaced by the fetched rounded image, or by the
		// default header drawable when there is no photo URI.
		holder.avatar.setImageResource(R.drawable.default_avatar);
		
		if (toAddContacBens.get(position).getPhotoUri() != null) {
			AsyncAvatarLoader asyncAvatarLoader = new AsyncAvatarLoader(mContext);	
			asyncAvatarLoader.loadImage(holder.avatar, PJ_StaticConfig.getBDNetUrl()+toAddContacBens.get(position).getPhotoUri(), new IHttpImageCallBack() {
				
				@Override
				public void imageCallbackWebview(LinearLayout iv, InputStream bitmap) {
					
				}
				
				@Override
				public void imageCallback(ImageView iv, Bitmap bitmap) {
					if(bitmap!=null){
					 iv.setImageBitmap(PJ_StaticMethod.toRoundBitmap(bitmap));
					}
					
				}
			});
		} else {
			holder.avatar.setImageResource(R.drawable.pj_user_header_bg);
		}
		holder.nameTextview.setText(toAddContacBens.get(position).getNickName());

		// Status "1" shows the accept icon and "2" shows the added label; for any other value,
		// both views keep the visibility from the row's previous bind.
		if ("1".equals(toAddContacBens.get(position).getInviteStatus())) {
			holder.iv_isadd.setVisibility(View.VISIBLE);
			holder.tv_isadd.setVisibility(View.INVISIBLE);

		} else if( "2".equals(toAddContacBens.get(position).getInviteStatus())) {
			holder.tv_isadd.setVisibility(View.VISIBLE);
			holder.iv_isadd.setVisibility(View.INVISIBLE);

		}

		holder.iv_isadd.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				HttpAgreedToAdd(toAddContacBens.get(position));
			}
		});

		holder.mfriend_color.setVisibility(View.VISIBLE);
		
		// Picks the stripe colour from position modulo 5, so colours cycle every five rows: 0
		// pink, 1 green, 2 cyan, 3 blue, 4 red, then 5 pink again. For example, position 8 gives
		// (8+2)%5 == 0, so it is blue. Every non-negative position meets one branch, so color is
		// never left at 0.
		int color = 0;
		if ((position+2)%5==0) {
			color = R.color.friend_bule;
		}else if ((position+1)%5==0) {
			color = R.color.friend_red;
		}else if (position%5==0) {
			color = R.color.friend_pink;
		}else if ((position-1)%5==0) {
			color = R.color.friend_green;
		}else if ((position-2)%5==0) {
			color = R.color.friend_cyan;
		}
		holder.mfriend_color.setBackgroundColor(mContext.getResources().getColor(color));

		return convertView;
	}

	private class ViewHolder {
		ImageView avatar;
		TextView nameTextview;
		ImageView iv_isadd;
		TextView tv_isadd;
		ImageView mfriend_color;
	}

	/**
	 * Posts to YOUME_URL_AGREED_TOADD with the invite id appended, the login credentials and no
	 * body.
	 */
	public void HttpAgreedToAdd(final ToAddContactBean data) {
		PJ_HttpUtil.HttpPostPre(PJ_StaticConfig.YOUME_URL_AGREED_TOADD + data.getInviteId(), loginBackBean, null, new HttpCallback() {
			
			@Override
			public void success(int statue, Object response) {
				// Only a 200 status with a body that ParseFriendStatue accepts counts as accepted.
				// Then the bean is marked "2", the contacts fragment switches to display 1, and
				// the owner's Handler gets empty messages 1 and 2, followed by what=3 with the
				// success text.
				if(200==(statue) && response!=null){
					String result = response.toString();
					boolean codeSuccess = ParseJsonUtil.ParseFriendStatue(result);
					
					if (codeSuccess) {
						data.setInviteStatus("2");
						// Throws ClassCastException unless mContext is a MainActivity showing a
						// ContactsFragment.
						ContactsFragment fr = (ContactsFragment)((MainActivity)mContext).getCurrentFragment();
						if (fr != null) {
							fr.changeDisplay(1, null);;
						}
						handler.sendEmptyMessage(1);
						handler.sendEmptyMessage(2);
						Message msg = new Message();
						msg.obj = "操作成功";
						msg.what = 3;
						handler.sendMessage(msg);
					}
					
				}
			}
			
			// finish and error both post what=3 with the failure text for the owner to handle.
			@Override
			public void finish(int statue, Object response) {
				Message msg = new Message();
				msg.obj = "操作失败";
				msg.what = 3;
				handler.sendMessage(msg);
			}
			
			@Override
			public void error(int statue, String errorResponse) {
				Message msg = new Message();
				msg.obj = "操作失败";
				msg.what = 3;
				handler.sendMessage(msg);
			}
		});
		
	}

	@Override
	public void onItemClick(AdapterView<?> adapter, View view, final int position, long id) {
		final ContactsFragment fragmentChange = (ContactsFragment) ((MainActivity) mContext).getCurrentFragment();
		// A null current fragment makes the tap do nothing.
		if (fragmentChange != null) {
			// Copies the invitation into a User; the nickname fills both remarkName and username.
			User u = new User();
			u.setAccount(getItem(position).getAccount());
			u.setArea(getItem(position).getArea());
			u.setId(getItem(position).getId());
			u.setUid(getItem(position).getUid());
			u.setPhotoUri(getItem(position).getPhotoUri());
			u.setRemark(getItem(position).getRemark());
			u.setRemarkName(getItem(position).getNickName());
			u.setSex(getItem(position).getSex());
			u.setType(getItem(position).getType());
			u.setTypeName(getItem(position).getTypeName());
			u.setUsername(getItem(position).getNickName());
				
				// The detail page, fragment 3, is set up before the display switches to it. Status
				// "1" adds an add-friend button that accepts the invitation, and other statuses
				// get no action button. In both cases the back listener returns to display 1.
				if ("1".equals(toAddContacBens.get(position).getInviteStatus())) {
					((UserDetailFragment) fragmentChange.getFragment(3)).setButtonChat("新的好友", "添加好友", new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							HttpAgreedToAdd(toAddContacBens.get(position));
						}
					},new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							fragmentChange.changeDisplay(1, null);;
						}
					},true);
				} else {
					((UserDetailFragment) fragmentChange.getFragment(3)).setButtonChat("新的好友", null, null,new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							fragmentChange.changeDisplay(1, null);;
						}
					},true);
				}

			fragmentChange.changeDisplay(3,u);
		}
	}
	

}
