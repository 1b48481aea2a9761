/*
 * Binds a list of User objects to contact rows of two layouts: positions 0 to 2 are action rows
 * whose username is a sentinel key ("item_toadd_friends", "item_add_friend", "item_friends_tab"),
 * and every later position is a friend row. Friend rows show name, remark, a feel badge, an
 * asynchronously loaded round avatar and a colour stripe that cycles every five positions. Each
 * bound row gets an ItemClickListener that looks up the user at click time and switches the
 * ContactsFragment hosted by MainActivity to a display code, or opens GroupsActivity. The backing
 * list is shared with the caller and replaced through setDate, which does not refresh the view
 * itself.
 */
package com.mellabex.youme.adapter;

import com.mellabex.youme.config.PJ_StaticConfig;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;
import com.mellabex.youme.R;
import com.mellabex.youme.activity.GroupsActivity;
import com.mellabex.youme.activity.MainActivity;
import com.mellabex.youme.activity.UserDetailFragment;
import com.mellabex.youme.beans.User;
import com.mellabex.youme.config.PJ_StaticMethod;
import com.mellabex.youme.fragments.ContactsFragment;
import com.mellabex.youme.utils.AsyncAvatarLoader;
import com.mellabex.youme.utils.BitmapCache;
import com.mellabex.youme.utils.IHttpImageCallBack;
import com.mellabex.youme.utils.Utils;

import java.io.InputStream;
import java.util.List;

public class ContactFriendAdapter extends BaseAdapter{
	private Context context;
	private List<User> userList;
	private RequestQueue queue;
	private ImageLoader imageLoader ;
	private final int TITEL_ITEM=0;
	private final int FRIENDS_ITEM=1;
	private int toAdd_cont=0;
	public ContactFriendAdapter(List<User> objects, Context context){
		super();
		this.userList =objects;
		this.context=context;
		queue = Volley.newRequestQueue(context);
		imageLoader = new ImageLoader(queue, new BitmapCache());
		
	}
	/**
	 * Stores the count and calls notifyDataSetChanged, so every visible row is bound again.
	 */
	public void setToAddCont(int toAdd_cont){
		this.toAdd_cont = toAdd_cont;
		notifyDataSetChanged();
	}
	/**
	 * Swaps the backing list without notifying; the caller must call notifyDataSetChanged
	 * afterwards, or the list view is not told that the count and rows changed.
	 */
	public void setDate(List<User> objects){
		this.userList = objects;
	}
	@Override
	public int getCount() {
		return userList.size();
	}

	@Override
	public User getItem(int id) {
		return userList.get(id);
	}

	@Override
	public long getItemId(int id) {
		return id;
	}
	
	/**
	 * Must equal the number of distinct values getItemViewType returns, so the list view only
	 * hands back a recycled view of the same type and the holder casts in getView stay valid.
	 */
	@Override
    public int getViewTypeCount() {
        return 2;
    }
 
    @Override
    public int getItemViewType(int position) {
    	// The split depends only on position, not on the data: with ten users, positions 0, 1 and
    	// 2 use the title layout and 3 to 9 use the friend layout, so the three sentinel entries
    	// are expected at the head of the list.
    	if(position<3){
    		return TITEL_ITEM;
    	}else{
    		return FRIENDS_ITEM;	
    	}
    }
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final int type = getItemViewType(position);
		View view;
		ViewHolderTitle holderTitle = null;
		ViewHolder holder = null;
		// A new view is inflated for its type and its holder stored as the tag; a recycled view
		// reuses the holder already in its tag, which matches because the view types match.
		if (convertView == null) {
			switch (type) {
			case FRIENDS_ITEM://好友
				view=LayoutInflater.from(context).inflate(R.layout.row_contact, null);
				holder = new ViewHolder();
				holder.avatar = (ImageView) view.findViewById(R.id.avatar);
				holder.unreadMsgView = (TextView) view.findViewById(R.id.unread_msg_number);
				holder.nameTextview = (TextView) view.findViewById(R.id.name);
				holder.tvHeader = (TextView) view.findViewById(R.id.header);
				holder.signature=(TextView)view.findViewById(R.id.signature);
				holder.arrows=(ImageView)view.findViewById(R.id.contavt_arrows_I);
				holder.mfriend_color = (ImageView) view.findViewById(R.id.friend_color);
				holder.item_relative=(RelativeLayout)view.findViewById(R.id.item_relative);
				holder.item_split_line=(RelativeLayout) view.findViewById(R.id.friend_listview_bottom_line_r);
				holder.heart_linear = (LinearLayout)view.findViewById(R.id.heart_linear);
				holder.iv_heart = (ImageView)view.findViewById(R.id.iv_heart);
				holder.tv_heart = (TextView)view.findViewById(R.id.tv_heart);
				view.setTag(holder);
				break;
			case TITEL_ITEM://加好友按钮。。
				view=LayoutInflater.from(context).inflate(R.layout.row_contact_title, null);
				holderTitle = new ViewHolderTitle();
				holderTitle.tv_name=(TextView)view.findViewById(R.id.name);
				holderTitle.iv_avatar = (ImageView) view.findViewById(R.id.avatar);
				holderTitle.item_relative=(RelativeLayout)view.findViewById(R.id.item_relative);
				view.setTag(holderTitle);
				break;
			default:
				view = convertView;
				break;
			}
		} else {
			view = convertView;
			switch (type) {
			case FRIENDS_ITEM://好友
				holder = (ViewHolder) view.getTag();
				break;
			case TITEL_ITEM://加好友按钮。。
				holderTitle = (ViewHolderTitle) view.getTag();
				break;
			default:
				break;
			}
		}
		
		// header is only compared in the title case, where the username must be non-null or equals
		// throws.
		final User user=userList.get(position);
		String header = user.getUsername();
		switch (type) {
		case FRIENDS_ITEM://好友
			holder.arrows.setVisibility(View.INVISIBLE);
				holder.nameTextview.setText(user.getUsername());
				holder.signature.setVisibility(View.VISIBLE);
				holder.signature.setText(user.getRemark());
				// feel must be an integer string or parseInt throws. Null or 0 hides the heart
				// block, a negative value shows the gray bar and a positive one the heart.
				if(user.getFeel()!=null && Integer.parseInt(user.getFeel())!=0){
					holder.heart_linear.setVisibility(View.VISIBLE);
					if(Integer.parseInt(user.getFeel())<0){
						holder.iv_heart.setImageResource(R.drawable.gray_bar);
					}else{
						holder.iv_heart.setImageResource(R.drawable.b_heart);
					}
					holder.tv_heart.setText(user.getFeel()+"");
				}else{
					holder.heart_linear.setVisibility(View.INVISIBLE);
				}
				if(holder.unreadMsgView!=null)
					holder.unreadMsgView.setVisibility(View.INVISIBLE);
				// The URL is the configured base URL followed by the user's photo path; a new
				// loader is created on every bind, and the callback rounds the bitmap before
				// setting it. Without a photo path the default header drawable is shown.
				if(user.getPhotoUri()!=null){
					AsyncAvatarLoader avatarLoader= new AsyncAvatarLoader(context);
					avatarLoader.loadImage(holder.avatar, PJ_StaticConfig.getBDNetUrl()+user.getPhotoUri(), new IHttpImageCallBack() {
						
						@Override
						public void imageCallback(ImageView iv, Bitmap bitmap) {
							if(bitmap!=null){
								Bitmap bt = PJ_StaticMethod.toRoundBitmap(bitmap);// 转换成圆角
								iv.setImageBitmap(bt);
							}
						}

						@Override
						public void imageCallbackWebview(LinearLayout iv,
								InputStream bitmap) {
						}
					});
				}else
					holder.avatar.setImageResource(R.drawable.pj_user_header_bg);
				holder.mfriend_color.setVisibility(View.VISIBLE);
				int color = R.color.friend_bule;
				// The stripe colour repeats every five positions, starting with the first friend
				// row: position 3 gives blue, 4 red, 5 pink, 6 green, 7 cyan, then 8 is blue
				// again.
				if (((position + 2) % 5) == 0) {
					color = R.color.friend_bule;
				} else if (((position + 1) % 5) == 0) {
					color = R.color.friend_red;
				} else if ((position % 5) == 0) {
					color = R.color.friend_pink;
				} else if (((position - 1) % 5) == 0) {
					color = R.color.friend_green;
				} else if (((position - 2) % 5) == 0) {
					color = R.color.friend_cyan;
				}
				holder.mfriend_color.setBackgroundColor( context.getResources().getColor(color));
				// The cast requires the avatar's parent to be a FrameLayout; the size is 30 dp
				// converted to pixels, while the left margin of 10 is in raw pixels.
				FrameLayout.LayoutParams para1 = (FrameLayout.LayoutParams) holder.avatar.getLayoutParams();
				para1.width=Utils.dip2px(context, 30);
				para1.height=Utils.dip2px(context, 30);
				para1.setMargins(10, 0, 0, 0);
				para1.gravity=Gravity.CENTER_VERTICAL;
				holder.avatar.setLayoutParams(para1 );
				// The listener keeps the position from bind time and reads the user from the
				// current list only when clicked.
				holder.item_relative.setOnClickListener(new ItemClickListener(position, view));
				break;
			case TITEL_ITEM://加好友按钮。。
				// Title icons use the same layout steps as the friend avatar, but at 20 dp.
				FrameLayout.LayoutParams para2 = (FrameLayout.LayoutParams) holderTitle.iv_avatar.getLayoutParams();
				para2.width=Utils.dip2px(context, 20);
				para2.height=Utils.dip2px(context, 20);
				para2.setMargins(10, 0, 0, 0);
				para2.gravity=Gravity.CENTER_VERTICAL;
				holderTitle.iv_avatar.setLayoutParams(para2 );
				holderTitle.item_relative.setOnClickListener(new ItemClickListener(position, view));
				// Only the three sentinel names set the icon and text, taking the label from the
				// remark; any other name at positions 0 to 2 leaves whatever the inflated or
				// recycled view already showed.
				if(header.equals("item_toadd_friends")){//这是个列表标题item
					holderTitle.iv_avatar.setImageResource(R.drawable.pj_toadd_friends_d);
					holderTitle.tv_name.setText(user.getRemark());
				}else if(header.equals("item_add_friend")){//这是个列表标题item
					holderTitle.iv_avatar.setImageResource(R.drawable.pj_add_friends_d);
					holderTitle.tv_name.setText(user.getRemark());
				}else if(header.equals("item_friends_tab")){//这是个列表标题item
					holderTitle.iv_avatar.setImageResource(R.drawable.pj_friends_tab_d);
					holderTitle.tv_name.setText(user.getRemark());
				}
				break;
			default:
				break;
			}
		return view;
	}
	
	private class ViewHolder {
		ImageView avatar;
		TextView nameTextview;
		ImageView arrows;
		TextView tvHeader;
		TextView signature;
		TextView unreadMsgView;
		ImageView mfriend_color;
		RelativeLayout item_relative;
		RelativeLayout  item_split_line;
		LinearLayout heart_linear;
		ImageView iv_heart;
		TextView tv_heart;
	}
	/*
	 * 非好友item holder
	 */
	private class ViewHolderTitle {
		ImageView iv_avatar;
		TextView tv_name;
		RelativeLayout item_relative;
	}
		
	/**
	 * Dispatches on the username at click time, so a sentinel name triggers its action whichever
	 * layout its row used; "item_groups" is handled only here and never gets a title layout of its
	 * own.
	 */
	class ItemClickListener implements View.OnClickListener{
		private  int position;
		private View view;
		public ItemClickListener(int position,View view){
			this.position=position;
			this.view=view;
		}
		@Override
		public void onClick(View v) {
			Intent intent = new Intent();
			String headerString=getItem(position).getUsername();
			
			// The context must be a MainActivity and its current fragment a ContactsFragment, or
			// these casts throw ClassCastException; a null fragment passes the cast and is checked
			// in each branch below.
			ContactsFragment contactsFrgment = (ContactsFragment) ((MainActivity)context).getCurrentFragment();
			// Display codes: 2 for adding a friend, 1 for the pending-friends screen, 4 for the
			// friend tab, 3 for a user's details.
			if ("item_add_friend".equals(headerString)) {
                if (contactsFrgment != null)
					contactsFrgment.changeDisplay(2, null);
            } else if ("item_toadd_friends".equals(headerString)) {
            		if (contactsFrgment!=null) {
	           	   		contactsFrgment.changeDisplay(1, null);
					}
            }else if ("item_friends_tab".equals(headerString)) {//好友
            		if (contactsFrgment!=null) {
            			// The friend tab's mode is set to false before display 4 is shown.
            			contactsFrgment.friendsTabFragment.isSerFriendTab(false, null);
            			contactsFrgment.changeDisplay(4, null);
					}
            }else if ("item_groups".equals(headerString)) {
                context.startActivity(new Intent(context,
                        GroupsActivity.class));
            }else {
            	// For an ordinary user, fragment 3 must be a UserDetailFragment; its chat button
            	// is reset first, then display 3 opens with this user passed in.
            	if (contactsFrgment!=null) {
            		UserDetailFragment userdetailFrgment=(UserDetailFragment) contactsFrgment.getFragment(3);
            		userdetailFrgment.setButtonChat(null, null, null, null,false);
            		contactsFrgment.changeDisplay(3, getItem(position));
            	}
            	
            }
		}
		
	}
}
