package com.mellabex.youme.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Loads avatar pictures from the server off the main thread and hands each one to the callback
 * on the main thread (null when the download fails). Loaded pictures stay in a memory cache.
 */
public class AsyncAvatarLoader {
	private static final BitmapCache cache = new BitmapCache();
	private static final ExecutorService executor = Executors.newFixedThreadPool(3);
	private static final Handler handler = new Handler(Looper.getMainLooper());
	/** The last URL asked for each view, so a recycled list row does not get an older picture. */
	private static final Map<ImageView, String> lastUrl = new WeakHashMap<ImageView, String>();

	public AsyncAvatarLoader(Context context) {
	}

	public void loadImage(final ImageView iv, final String url, final IHttpImageCallBack callback) {
		Bitmap cached = cache.getBitmap(url);
		lastUrl.put(iv, url);
		if (cached != null) {
			callback.imageCallback(iv, cached);
			return;
		}
		executor.execute(new Runnable() {
			public void run() {
				final Bitmap bitmap = download(url);
				handler.post(new Runnable() {
					public void run() {
						if (bitmap != null)
							cache.putBitmap(url, bitmap);
						if (url.equals(lastUrl.get(iv)))
							callback.imageCallback(iv, bitmap);
					}
				});
			}
		});
	}

	private static Bitmap download(String url) {
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(5000);
			conn.setReadTimeout(10000);
			if (conn.getResponseCode() != 200)
				return null;
			InputStream in = conn.getInputStream();
			try {
				return BitmapFactory.decodeStream(in);
			} finally {
				in.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
}
