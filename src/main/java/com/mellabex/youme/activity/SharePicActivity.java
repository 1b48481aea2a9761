/*
 * Shows the photos of a share as swipeable pages with a current/total counter. onCreate reads a
 * comma-separated list of image paths from the "Photos" extra. initDisplayImage builds the display
 * options, and initData then makes one page per path, loading each image with Universal Image
 * Loader from the base URL plus the path. initDisplayImage must run before initData, because the
 * loads use Options, and mTv must be found first, because initData writes the counter.
 */
package com.mellabex.youme.activity;

import com.mellabex.youme.config.PJ_StaticConfig;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.mellabex.youme.R;
import com.mellabex.youme.adapter.ViewPagerAdapter;
import com.mellabex.youme.widget.photoview.PhotoView;

import java.util.ArrayList;
import java.util.List;

public class SharePicActivity extends BaseActivity {
	private Context context;
	private String mPhotos;
	private ViewPager photos_pager;
	private ViewPagerAdapter adapter;
	private List<View> mView;
	/**
	 * Shared loader instance; it must be initialised with a configuration before displayImage is
	 * called.
	 */
	private static  ImageLoader imageLoader = ImageLoader.getInstance();
	private DisplayImageOptions  Options;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.context = this;
		setContentView(R.layout.activity_share_pic);
		mPhotos = getIntent().getStringExtra("Photos");
		
		photos_pager = (ViewPager) findViewById(R.id.photos_pager);
		mTv = (TextView) findViewById(R.id.number);
		initDisplayImage();
		initData();
	}


	
	
	/**
	 * Builds the options once: memory and disc caching, a 50 ms fade-in, RGB_565 bitmaps at two
	 * bytes per pixel instead of four, and EXACTLY scaling.
	 */
	public void initDisplayImage() {
		if (Options == null) {
			Options = new DisplayImageOptions.Builder().cacheOnDisc(true).cacheInMemory(true)
					.displayer(new FadeInBitmapDisplayer(50))
					.bitmapConfig(Bitmap.Config.RGB_565)
					.imageScaleType(ImageScaleType.EXACTLY).build();
			}
	}
	
	private String [] reslut;
	private void initData() {
		// Paths are split on commas, so two paths give two pages and a counter of 1/2.
		reslut = mPhotos.split(",");
		mView = new ArrayList<View>();
		if (reslut != null && reslut.length > 0) {
			for (int i = 0; i < reslut.length; i++) {
				System.out.println(PJ_StaticConfig.getBDNetUrl()+reslut[i].toString());
				View v = LayoutInflater.from(context).inflate(
						R.layout.activity_share_pic_item, null);
				final PhotoView image = (PhotoView) v.findViewById(R.id.image);

				final ProgressBar loadLocalPb = (ProgressBar) v
						.findViewById(R.id.pb_load_local);
				
				// The progress bar appears when loading starts and hides on completion, failure or
				// cancellation.
				imageLoader.displayImage(PJ_StaticConfig.getBDNetUrl()+reslut[i].toString(),  image,
		                Options, new ImageLoadingListener() {

							@Override
							public void onLoadingCancelled(String arg0, View arg1) {
								loadLocalPb.setVisibility(View.INVISIBLE);
							}

							@Override
							public void onLoadingComplete(String arg0, View arg1, Bitmap arg2) {
								loadLocalPb.setVisibility(View.INVISIBLE);
							}

							@Override
							public void onLoadingFailed(String arg0, View arg1, FailReason arg2) {
								loadLocalPb.setVisibility(View.INVISIBLE);
							}

							@Override
							public void onLoadingStarted(String arg0, View arg1) {
								loadLocalPb.setVisibility(View.VISIBLE);
							}
		            });
				
				mView.add(v);
			
			}
			
			mTv.setText("1/"+reslut.length);
			// Every page is built up front, so all of the images start loading at once.
			adapter = new ViewPagerAdapter(context, mView);
			photos_pager.setAdapter(adapter);
			photos_pager.setOnPageChangeListener(new PageChangeListener());
			
		}
	}
	
	
	
	private TextView mTv;
	// 记录当前选中位置
		private int isPage = 0;

		// 页面变化时调用
		private final class PageChangeListener implements
				ViewPager.OnPageChangeListener {
			@Override
			public void onPageScrollStateChanged(int arg0) {
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageSelected(int arg0) {
				// arg0 is zero-based, so with 5 photos, selecting index 2 shows 3/5.
				isPage = arg0;
				mTv.setText(new StringBuilder().append(isPage + 1).append("/")
						.append(reslut.length).toString());
			}
		}
}
