/*
 * Shows FriendGroup entries in a SwipeListView, where each row has a full-width left part and a
 * right part of mRightWidth pixels that a swipe reveals. A tap on the left part forwards the
 * position to the registered onAdapterItemClickListener. A tap on the right part calls
 * deleteGroup, which sends an HTTP delete and, when the reply reports success, removes the group,
 * tells the listener and redraws. setList replaces the list together with the tab mode flag and
 * refreshes.
 */
package com.mellabex.youme.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.mellabex.youme.R;
import com.mellabex.youme.beans.FriendGroup;
import com.mellabex.youme.beans.LoginBackBean;
import com.mellabex.youme.config.PJ_StaticConfig;
import com.mellabex.youme.handler.HttpCallback;
import com.mellabex.youme.network.http.PJ_HttpUtil;
import com.mellabex.youme.parsejson.ParseJsonUtil;

import java.util.ArrayList;
import java.util.List;

import kankan.wheel.widget.SwipeListView;

public class ContactGroupAdapter extends BaseAdapter {
	private Context context;
	List<FriendGroup> list = new ArrayList<FriendGroup>();
	private SwipeListView listView;
	LoginBackBean loginBackBean;
	private int mRightWidth = 0;
	private onAdapterItemClickListener mListener = null;
	private boolean isSerFriendTab;

	public ContactGroupAdapter(Context context, int rightWidth, LoginBackBean loginBackBean, SwipeListView listView) {
		this.context = context;
		this.loginBackBean = loginBackBean;
		mRightWidth = rightWidth;
		this.listView = listView;
	}

	/**
	 * Replacing the list and the mode together and then notifying keeps the row count and the
	 * arrow visibility consistent in one redraw.
	 */
	public void setList(List<FriendGroup> list, boolean isSerFriendTab) {
		this.list = list;
		this.isSerFriendTab = isSerFriendTab;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public FriendGroup getItem(int position) {
		return list.get(position);
	}

	/**
	 * Every row reports the same id, 0.
	 */
	@Override
	public long getItemId(int id) {
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.contact_group_item, null);
			holder.nameTextview = (TextView) convertView.findViewById(R.id.tv_group_name);
			holder.contavt_arrows_I = (ImageView) convertView.findViewById(R.id.contavt_arrows_I);
			holder.item_left = (RelativeLayout) convertView.findViewById(R.id.item_left);
			holder.item_right = (RelativeLayout) convertView.findViewById(R.id.item_right);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// group中的中显示
		LinearLayout.LayoutParams lp1 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT);
		holder.item_left.setLayoutParams(lp1);
		// group右滑出现按钮显示
		LinearLayout.LayoutParams lp2 = new LinearLayout.LayoutParams(mRightWidth,
				LinearLayout.LayoutParams.MATCH_PARENT);
		holder.item_right.setLayoutParams(lp2);
		// In friend-tab mode the arrow is hidden; otherwise it is shown.
		if (isSerFriendTab) {
			holder.contavt_arrows_I.setVisibility(View.INVISIBLE);
		}else{
			holder.contavt_arrows_I.setVisibility(View.VISIBLE);
		}
		// The label is the name, two spaces and the member count, e.g. "Work  (3)"; getUsers must
		// not be null.
		holder.nameTextview.setText(list.get(position).getGroupName()+"  ("+list.get(position).getUsers().size()+")");
		holder.item_right.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The position captured at bind time picks the group before the request is sent.
				deleteGroup(position);
			}
		});
		holder.item_left.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Clicks are ignored until a listener is registered.
				if (mListener != null) {
					mListener.onItemClick(position);
				}
			}
		});
		return convertView;
	}

	private class ViewHolder {
		ImageView contavt_arrows_I;
		TextView nameTextview;
		RelativeLayout item_left;
		RelativeLayout item_right;
	}

	/**
	 * The group at position is taken when the delete is sent and removed by identity when the reply
	 * arrives, as earlier removals may have shifted the positions. context must be an Activity,
	 * because the callbacks touch views through runOnUiThread. The row is removed only when the
	 * parsed reply reports success.
	 */
	public void deleteGroup(final int position){
		final FriendGroup group = list.get(position);
		PJ_HttpUtil.HttpDeletePre(PJ_StaticConfig.YOUME_URL_TAB_DELETE(group.getId()), loginBackBean, new HttpCallback() {
			@Override
			public void success(int statue, final Object response) {
				((Activity)context).runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						if (ParseJsonUtil.ParseFriendStatue(response.toString())) {
							list.remove(group);
							if (mListener != null) {
								mListener.onDeleteSuccess();
							}
							notifyDataSetChanged();
						}else{
							Toast.makeText(context, "删除失败", Toast.LENGTH_SHORT).show();
						}
					}
				});
			}
			
			@Override
			public void finish(int statue, Object response) {
				((Activity)context).runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						Toast.makeText(context, "删除失败", Toast.LENGTH_SHORT).show();
					}
				});
			}
			
			@Override
			public void error(int statue, String errorResponse) {
				((Activity)context).runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						Toast.makeText(context, "删除失败", Toast.LENGTH_SHORT).show();
					}
				});
			}
		});
	}

	/**
	 * Registers the one receiver for row taps and successful deletes; a new call replaces the
	 * previous one.
	 */
	public void setOnItemClickListener(onAdapterItemClickListener listener) {
		mListener = listener;
	}

	public interface onAdapterItemClickListener {
		void onItemClick(int position);

		void onDeleteSuccess();
	}
}
