package com.mellabex.youme.share;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.mellabex.youme.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * Album cells: the first photo, the album name and its photo count.
 */
public class ImageBucketAdapter extends BaseAdapter {
	private Activity act;
	private List<ImageBucket> dataList;

	public ImageBucketAdapter(Activity act, List<ImageBucket> list) {
		this.act = act;
		this.dataList = list;
	}

	@Override
	public int getCount() {
		return dataList == null ? 0 : dataList.size();
	}

	@Override
	public Object getItem(int position) {
		return dataList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = View.inflate(act, R.layout.share_image_bucket_item, null);
		}
		ImageBucket bucket = dataList.get(position);
		((TextView) convertView.findViewById(R.id.bucket_name)).setText(bucket.bucketName);
		((TextView) convertView.findViewById(R.id.bucket_count)).setText("" + bucket.count);
		ImageView image = (ImageView) convertView.findViewById(R.id.bucket_image);
		if (bucket.imageList != null && !bucket.imageList.isEmpty()) {
			ImageItem first = bucket.imageList.get(0);
			ImageLoader.getInstance().displayImage("file://"
					+ (first.thumbnailPath != null ? first.thumbnailPath : first.imagePath), image);
		}
		return convertView;
	}
}
