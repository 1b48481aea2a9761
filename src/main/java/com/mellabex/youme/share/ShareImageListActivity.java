/*
 * Shows the device's photo albums in a grid, with a cancel button that closes the screen. Tapping
 * an album opens ShareImageGridActivity with that album's image list and then closes this screen.
 */
package com.mellabex.youme.share;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;

import com.mellabex.youme.R;

import java.io.Serializable;
import java.util.List;

/**
 * 主题：相册列表
 * 
 * 
 */
public class ShareImageListActivity extends Activity {
	private List<ImageBucket> dataList;
	private GridView gridView;
	private ImageBucketAdapter adapter;
	private AlbumHelper helper;
	private Button cancelBtn;
	public static final String EXTRA_IMAGE_LIST = "imagelist";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_share_image_bucket);

		helper = AlbumHelper.getHelper();
		// The helper must be initialised with the application context before initData asks it for
		// the album list.
		helper.init(getApplicationContext());

		initData();
		initView();
	}

	/**
	 * 加载相册列表数据
	 */
	private void initData() {
		dataList = helper.getImagesBucketList(false);
		// Decodes the add_pic drawable into the static bimap field each time this screen is
		// created.
		bimap = BitmapFactory.decodeResource(
				getResources(),
				R.drawable.add_pic);
	}

	/**
	 * 初始化界面
	 */
	private void initView() {
		gridView = (GridView) findViewById(R.id.gridview);
		cancelBtn=(Button) findViewById(R.id.shareCancelB);
		adapter = new ImageBucketAdapter( ShareImageListActivity.this,
				dataList);
		gridView.setAdapter(adapter);
		cancelBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				Intent intent = new Intent(ShareImageListActivity.this,
						ShareImageGridActivity.class);
				// Passes the tapped album's image list under EXTRA_IMAGE_LIST; position indexes
				// dataList, the same list the adapter shows.
				intent.putExtra(EXTRA_IMAGE_LIST,
						(Serializable) dataList.get(position).imageList);
				startActivity(intent);
				finish();
			}

		});

	 
	}
	 
	/**
	 * Static, so it outlives this activity and is replaced whenever initData runs again.
	 */
	public static Bitmap bimap ;
}
