package com.mellabex.youme.share;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;

import com.mellabex.youme.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * 主题：相册里的图片 — the photos of one album (extra ShareImageListActivity.EXTRA_IMAGE_LIST);
 * taps select or unselect, the finish button adds the chosen photos' paths to selectedPaths,
 * which the share release page reads when it shows again.
 */
public class ShareImageGridActivity extends Activity {
	/** Paths of the photos picked for the share being written, in the order picked. */
	public static final ArrayList<String> selectedPaths = new ArrayList<String>();
	private List<ImageItem> dataList;

	@SuppressWarnings("unchecked")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_share_image_grid);
		dataList = (List<ImageItem>) getIntent().getSerializableExtra(
				ShareImageListActivity.EXTRA_IMAGE_LIST);
		if (dataList == null) {
			dataList = new ArrayList<ImageItem>();
		}
		GridView gridView = (GridView) findViewById(R.id.gridview);
		final GridAdapter adapter = new GridAdapter();
		gridView.setAdapter(adapter);
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				ImageItem item = dataList.get(position);
				item.isSelected = !item.isSelected;
				adapter.notifyDataSetChanged();
			}
		});
		((Button) findViewById(R.id.shareFinishB)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				for (ImageItem item : dataList) {
					if (item.isSelected && !selectedPaths.contains(item.imagePath)) {
						selectedPaths.add(item.imagePath);
					}
				}
				finish();
			}
		});
		((Button) findViewById(R.id.shareCancelB)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	private class GridAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return dataList.size();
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
				convertView = View.inflate(ShareImageGridActivity.this,
						R.layout.share_image_grid_item, null);
			}
			ImageItem item = dataList.get(position);
			ImageLoader.getInstance().displayImage("file://"
					+ (item.thumbnailPath != null ? item.thumbnailPath : item.imagePath),
					(ImageView) convertView.findViewById(R.id.grid_image));
			convertView.findViewById(R.id.grid_check).setVisibility(
					item.isSelected ? View.VISIBLE : View.GONE);
			return convertView;
		}
	}
}
