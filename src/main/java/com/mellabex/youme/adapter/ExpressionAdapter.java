/*
 * Shows expression images from a list of ExpressionBean in rows. With index 1 each row uses the
 * bean's thumbnail name and shows a voice icon when the bean has a voice; otherwise it uses the
 * title name in a 130-pixel-high image. The name is looked up first as a drawable in the app
 * package, and if none exists, among the listFile paths by file base name, and that file is
 * decoded from disk.
 */
package com.mellabex.youme.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.mellabex.youme.R;
import com.mellabex.youme.beans.ExpressionBean;

import java.util.ArrayList;
import java.util.List;

public class ExpressionAdapter extends BaseAdapter{
	Context context;
	private ArrayList<ExpressionBean> objects;
	private String tempName;
	private String imagePath;
	/**
	 * holder, tempName and imagePath are fields rewritten on each getView call, so they hold only
	 * the most recent row's values.
	 */
	private Holder holder;
	private List<String> listFile;
	private int index;
	public ExpressionAdapter(Context context,int index ,ArrayList<ExpressionBean> objects,List<String> listFile){
		this.context=context;
		this.listFile = listFile;
		this.objects=objects;
		this.index=index;
	}
	
	@Override
	public Object getItem(int position) {
		return objects.get(position);
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.row_expression, null);
		}
		// The tag is checked rather than the convertView, so any view arriving without a holder
		// also gets one.
		holder = (Holder) convertView.getTag();
		if (holder == null) {
			holder=new Holder();
			holder.name= (ImageView) convertView.findViewById(R.id.iv_expression);
			holder.icon= (ImageView) convertView.findViewById(R.id.voice_icon);
			convertView.setTag(holder);
		}
		ExpressionBean bean=objects.get(position);
		if (index == 1) {//全部动画
			tempName=bean.getThumbnail();
			if (bean.getVoice() != null) {
				holder.icon.setVisibility(View.VISIBLE);
			}else{
				holder.icon.setVisibility(View.INVISIBLE);			
			}
		}else{
			tempName=bean.getTitleName();
			// Height 130 is in raw pixels, with the image centred.
			LinearLayout.LayoutParams para=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 130);
			para.gravity=Gravity.CENTER;
			holder.name.setLayoutParams(para);
		}
		// getIdentifier returns 0 when no drawable of that name exists, which sends the lookup to
		// the files.
		int resId = context.getResources().getIdentifier(tempName, "drawable", context.getPackageName());
	    if (resId == 0) {
	    	// Reset so a path found for an earlier row is not reused when this name matches no
	    	// file.
	    	imagePath = null;
	    	for (int i = 0; i < listFile.size(); i++) {
	    		String imageph=listFile.get(i);
	    		// Entries without "/" are skipped; an entry with "/" must have a dot in its last
	    		// segment, or indexOf gives -1 and substring throws.
	    		if (imageph.contains("/")) {//判断是否有/，也就是判断有没有 /mnt/ 文件路径
	    			// Example: "/mnt/sdcard/exp/Smile.png" gives "Smile.png", then "Smile", which
	    			// matches tempName "smile" ignoring case; the first match wins.
	    			String fileName = imageph.substring(imageph.lastIndexOf("/") + 1, imageph.length());
	    			imageph=fileName.substring(0, fileName.indexOf("."));//去掉/mnt/-- ,和去到后面的.png
	    			if (imageph.equalsIgnoreCase(tempName)) {
	    				imagePath=listFile.get(i);
	    				break;
	    			}
				}
	    		}
			Bitmap bm = BitmapFactory.decodeFile(imagePath);
			holder.name.setImageBitmap(bm);
		}else{//使用的默认已有的表情
			holder.name.setImageResource(resId);
		}
		return convertView;
	}
	@Override
	public int getCount() {
		return objects.size();
	}

	@Override
	public long getItemId(int id) {
		return id;
	}
	
	class Holder{
		ImageView name;
		ImageView icon;
	}
}
