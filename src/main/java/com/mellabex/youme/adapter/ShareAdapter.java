/*
 * Binds a list of shared posts to rows that show the avatar, nickname, text, time, location,
 * comment count, photo count and praise count, and wires each row's controls to actions. getView
 * reuses inflated rows through a ViewHolder stored as the view's tag, and on each bind it rereads
 * every field from the ShareBean at that position. Praise taps call PJ_ShareHttp to add or remove
 * a praise. The callbacks update the bean and post messages to the adapter's Handler, which then
 * updates the view or shows a toast on the Handler's thread. One SimpleDateFormat and one Date
 * field are shared by every bind.
 */
package com.mellabex.youme.adapter;

import com.mellabex.youme.config.PJ_StaticConfig;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.easemob.util.DateUtils;
import com.mellabex.youme.R;
import com.mellabex.youme.activity.BaiduMapActivity;
import com.mellabex.youme.activity.SharePicActivity;
import com.mellabex.youme.beans.LoginBackBean;
import com.mellabex.youme.beans.ShareBean;
import com.mellabex.youme.config.PJ_StaticMethod;
import com.mellabex.youme.fragments.ShareFragment;
import com.mellabex.youme.handler.HttpCallback;
import com.mellabex.youme.network.http.PJ_ShareHttp;
import com.mellabex.youme.parsejson.ParseJsonUtil;
import com.mellabex.youme.utils.AsyncAvatarLoader;
import com.mellabex.youme.utils.IHttpImageCallBack;
import com.mellabex.youme.utils.MyToast;

import java.io.InputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

@SuppressLint("SimpleDateFormat") public class ShareAdapter extends BaseAdapter{
		Context context;
		List<ShareBean> data;
		/**
		 * Created once per adapter in the constructor and used only from getView to parse each
		 * post's creation time.
		 */
		SimpleDateFormat sdf = null;
		LoginBackBean loginBackBean;
		/**
		 * Reused across binds; each getView parse writes into it before it is formatted for
		 * display.
		 */
		Date date = null;

		public ShareAdapter(Context _context, List<ShareBean> _data,LoginBackBean loginBackBean) {
			context = _context;
			data = _data;
			this.loginBackBean = loginBackBean;
			if (sdf == null) {
				sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			}
		}

		@Override
		public int getCount() {
			return data.size();
		}

		@Override
		public Object getItem(int position) {
			return data.get(position);
		}

		/**
		 * Swaps in the list reference without calling notifyDataSetChanged, so the caller must
		 * notify before the rows redraw; later edits to the passed list show through because it is
		 * not copied.
		 */
		public void setData(List<ShareBean> listData){
			this.data = listData;
		}
		@Override
		public long getItemId(int position) {
			return 0;
		}

		@SuppressLint("SimpleDateFormat") @Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			final ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(context).inflate(R.layout.activity_share_item, null);
				holder.mshare_avatar = (ImageView) convertView.findViewById(R.id.share_person);
				holder.mshare_praise = (ImageView) convertView.findViewById(R.id.share_praise);
				holder.mshare_name = (TextView) convertView.findViewById(R.id.share_name);
				holder.mshare_date = (TextView) convertView.findViewById(R.id.share_time);
				holder.mshare_content = (TextView) convertView.findViewById(R.id.share_content);
				
				holder.mlayout_location = (LinearLayout) convertView.findViewById(R.id.layout_location);
				holder.mlayout_comments = (LinearLayout) convertView.findViewById(R.id.layout_comments);
				holder.mlayout_icon = (LinearLayout) convertView.findViewById(R.id.layout_icon);
				holder.mlayout_praise = (LinearLayout) convertView.findViewById(R.id.layout_praise);
				
				holder.mshare_location_text = (TextView) convertView.findViewById(R.id.share_location_text);
				holder.mshare_comments_text = (TextView) convertView.findViewById(R.id.share_comments_text);
				holder.mshare_icon_text = (TextView) convertView.findViewById(R.id.share_icon_text);
				holder.mshare_praise_text = (TextView) convertView.findViewById(R.id.share_praise_text);
				// Set once at inflation because a recycled row keeps the three-line cap.
				holder.mshare_content.setMaxLines(3);
			
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			
			// With a photo URI, the avatar is fetched asynchronously from
			// PJ_StaticConfig.getBDNetUrl() plus the URI and rounded with toRoundBitmap when a
			// bitmap arrives; a null bitmap leaves the view's current image. Without a URI, the
			// default header drawable is set at once.
			if (data.get(position).getPhotoUri() != null) {
			AsyncAvatarLoader asyncAvatarLoader = new AsyncAvatarLoader(context);	
			asyncAvatarLoader.loadImage(holder.mshare_avatar, PJ_StaticConfig.getBDNetUrl()+data.get(position).getPhotoUri(), new IHttpImageCallBack() {
				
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
			holder.mshare_avatar.setImageResource(R.drawable.pj_user_header_bg);
		}
			holder.mshare_name.setText("@ "+data.get(position).getNickName());
			holder.mshare_content.setText(data.get(position).getContent()+"");
			
			// 设定时间
			try {
			 // The creation time must match "yyyy-MM-dd HH:mm:ss". A ParseException is only
			 // printed, and the Date field keeps its earlier value for the DateUtils formatting
			 // below.
			 date = sdf.parse(data.get(position).getCreateTime());
			} catch (ParseException e) {
				e.printStackTrace();
			}
			holder.mshare_date.setText(DateUtils.getTimestampString(date));
			
			// 地理位置
			String location = data.get(position).getLocation();
			// Null, empty or the default remark string all count as no location. INVISIBLE hides
			// the block but keeps its space, so the row layout does not shift.
			if (location==null||location.equals("")||location.equals(context.getResources().getString(R.string.pj_set_uesrremark_default_t))) {
				holder.mlayout_location.setVisibility(View.INVISIBLE);
			}else{
				holder.mlayout_location.setVisibility(View.VISIBLE);
			holder.mshare_location_text.setText(location);
			}
			// Opens the map with positionX as latitude and positionY as longitude;
			// Double.parseDouble throws on a null or non-numeric value. The listener is reset on
			// every bind, so a recycled row never keeps an earlier row's coordinates.
			holder.mlayout_location.setOnClickListener(new android.view.View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(context,BaiduMapActivity.class);
					intent.putExtra("latitude", Double.parseDouble(data.get(position).getPositionX()));
					intent.putExtra("longitude", Double.parseDouble(data.get(position).getPositionY()));
					context.startActivity(intent);
				}
			});
			
			
			
			// 评论人数
			holder.mshare_comments_text.setText(data.get(position).getCommentNum()+"");
			// Broadcasts the "PJ_YOUME_SHARE_PLAY" action and records the post id in the static
			// ShareFragment.snsID, which all rows share, so the last tap wins.
			holder.mlayout_comments.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View view) {
				 	context.sendBroadcast(new Intent("PJ_YOUME_SHARE_PLAY"));
				 	ShareFragment.snsID = data.get(position).getId().toString();
				}
			});
			// 相册
			if (data.get(position).getPhotosCnt() == 0) {
				holder.mlayout_icon.setVisibility(View.INVISIBLE);
			}else{
				 holder.mlayout_icon.setVisibility(View.VISIBLE);
				holder.mshare_icon_text.setText(data.get(position).getPhotosCnt()+"");
			}
			holder.mlayout_icon.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(context,SharePicActivity.class);
					intent.putExtra("Photos", data.get(position).getPhotosUri());
					context.startActivity(intent);
				}
			});
			// 赞
			if (data.get(position).getPriaseNum() == 0) {
				holder.mshare_praise.setBackgroundResource(R.drawable.top_share_praise_no);
			}else {
				holder.mshare_praise.setBackgroundResource(R.drawable.top_share_praise_selected);
			}
			// Captured as finals so the asynchronous HTTP callbacks update this exact bean and
			// TextView.
			final ShareBean shareBean = data.get(position);
			final TextView textView = holder.mshare_praise_text;
			
			holder.mshare_praise_text.setText(data.get(position).getPriaseNum()+"");
			holder.mlayout_praise.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// The current count picks the request. Zero sends a praise through
					// setShareHttpPostPriase, and any other count removes it through
					// setShareHttpDeletePriase; both are keyed by the post id. On a "0" status
					// code the bean's count moves by one and message 1 or 2 is posted with the
					// TextView.
					if (data.get(position).getPriaseNum() == 0) {
						PJ_ShareHttp.setShareHttpPostPriase(loginBackBean, new HttpCallback() {
							
							@Override
							public void success(int statue, Object response) {
								if (ParseJsonUtil.ParseStatueCode(response.toString()).equals("0")) {
									shareBean.setPriaseNum(shareBean.getPriaseNum()+1);
									Message msg = new Message();
									msg.obj = textView;
									msg.what = 1;
									handler.sendMessage(msg);									
								}
							}
							
							// Posts what=0 with the response error text, which the Handler shows
							// as a toast.
							@Override
							public void finish(int statue, Object response) {
								Message msg = new Message();
								msg.obj = context.getResources().getString(R.string.pj_response_errer_t);
								msg.what = 0;
								handler.sendMessage(msg);
							}
							
							// A network failure posts what=0 with the network error string for a
							// toast.
							@Override
							public void error(int statue, String errorResponse) {
								Message msg = new Message();
								msg.obj = context.getResources().getString(R.string.net_errer);
								msg.what = 0;
								handler.sendMessage(msg);
							}
						}, context, data.get(position).getId());
					}else{
						PJ_ShareHttp.setShareHttpDeletePriase(loginBackBean, new HttpCallback() {
							
							@Override
							public void success(int statue, Object response) {
								if (ParseJsonUtil.ParseStatueCode(response.toString()).equals("0")) {
									shareBean.setPriaseNum(shareBean.getPriaseNum()-1);
									Message msg = new Message();
									msg.obj = textView;
									msg.what = 2;
									handler.sendMessage(msg);									
								}
							}
							
							@Override
							public void finish(int statue, Object response) {
								Message msg = new Message();
								msg.obj = context.getResources().getString(R.string.pj_response_errer_t);
								msg.what = 0;
								handler.sendMessage(msg);
							}
							
							@Override
							public void error(int statue, String errorResponse) {
								Message msg = new Message();
								msg.obj = context.getResources().getString(R.string.net_errer);
								msg.what = 0;
								handler.sendMessage(msg);
							}
						}, context, data.get(position).getId());
					}
				}
			});
			return convertView;
		}
		
		/**
		 * Built with no Looper argument, so it runs on the thread that constructs the adapter, and
		 * the HTTP callbacks post here to touch views only on that thread. what 1 sets the praise
		 * text to "1" and what 2 sets it to "0"; both then call notifyDataSetChanged, which
		 * rebinds the rows and redraws counts and icons from the beans. Any other code shows
		 * msg.obj as a toast.
		 */
		Handler handler = new Handler(){
			public void handleMessage(android.os.Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				case 1:
					((TextView)msg.obj).setText("1");
					notifyDataSetChanged();
					break;
				case 2:
					((TextView)msg.obj).setText("0");
					notifyDataSetChanged();
					break;

				default:
					MyToast.ShowToast(context, msg.obj.toString());
					break;
				}
			};
		};

		/**
		 * Caches a row's child views so findViewById runs only once per inflated row.
		 */
		public class ViewHolder {
			public ImageView mshare_avatar;
			public ImageView mshare_praise;
			public TextView mshare_name;
			public TextView mshare_date;
			public TextView mshare_content;
			
			public LinearLayout mlayout_location;
			public LinearLayout mlayout_comments;
			public LinearLayout mlayout_icon;
			public LinearLayout mlayout_praise;
			
			public TextView mshare_location_text;
			public TextView mshare_comments_text;
			public TextView mshare_icon_text;
			public TextView mshare_praise_text;
		}

}
