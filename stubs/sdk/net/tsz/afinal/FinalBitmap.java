// Stand-in for afinal's FinalBitmap: its settings go into Universal Image Loader builders.
package net.tsz.afinal;

import android.content.Context;

import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiskCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.io.File;

public class FinalBitmap {
	/**
	 * Neither builder is ever built or used, so unlike afinal's, these settings change nothing,
	 * and there is no display method.
	 */
	private final DisplayImageOptions.Builder options = new DisplayImageOptions.Builder();
	private final ImageLoaderConfiguration.Builder config;

	private FinalBitmap(Context context) {
		config = new ImageLoaderConfiguration.Builder(context);
	}

	public static FinalBitmap create(Context context) {
		return new FinalBitmap(context);
	}

	public FinalBitmap configLoadingImage(int resId) {
		options.showImageOnLoading(resId);
		return this;
	}

	public FinalBitmap configLoadfailImage(int resId) {
		options.showImageOnFail(resId);
		return this;
	}

	public FinalBitmap configBitmapLoadThreadSize(int size) {
		config.threadPoolSize(size);
		return this;
	}

	public FinalBitmap configDiskCachePath(String path) {
		config.diskCache(new UnlimitedDiskCache(new File(path)));
		return this;
	}

	public FinalBitmap configMemoryCachePercent(float percent) {
		config.memoryCacheSizePercentage((int) (percent * 100));
		return this;
	}

	public FinalBitmap configDiskCacheSize(int size) {
		config.diskCacheSize(size);
		return this;
	}
}
