/*
 * Loads image data as InputStreams, either synchronously from assets or the file system, or
 * asynchronously from a URL. The local path keeps each image's bytes in a soft-referenced map and
 * hands out a new stream over them on each call. loadDrawable hands a download to a pool of worker
 * threads. loadImageFromUrl saves the response to a file under the SD-card folder and reopens it.
 * A Handler created on the calling thread then passes the stream to ImageCallback on that thread.
 * Separately, an LruCache of streams is exposed through add and get methods for callers to fill
 * and read.
 */
package com.mellabex.youme.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.support.v4.util.LruCache;
import android.widget.LinearLayout;

import com.mellabex.youme.config.PJ_StaticMethod;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 异步加载图片
 * 
 */
@SuppressLint("NewApi")
public class AsyncImageLoader {
	public Map<String, SoftReference<InputStream>> imageCache;
	public Map<String, SoftReference<byte[]>> imageAppCache;
	/**
	 * Downloads are saved here under the last segment of their URL, so two URLs ending in the same
	 * name share one file.
	 */
	private String path = PJ_StaticMethod.getSDPath() + "/pjkj/";
	/**
	 * At most five downloads run at once; further submissions wait in the pool's queue.
	 */
	private ExecutorService executorService = Executors.newFixedThreadPool(5);
	private final Handler handler = new Handler();
	private FileOutputStream fos;
	private Context context;
	private InputStream fis;
	
	public AsyncImageLoader(Context context) {
		this.context = context;
		imageCache = new HashMap<String, SoftReference<InputStream>>();
		imageAppCache = new HashMap<String, SoftReference<byte[]>>();
		// Field initializers run before this body, so cacheSize is already set. With no sizeOf
		// override every entry weighs 1, so the limit counts streams, not kilobytes: with a 64 MB
		// heap, maxMemory is 65536 and the cache holds up to 8192 entries.
		mMemoryCache = new LruCache<String, InputStream>(cacheSize);
	}

	private LruCache<String, InputStream> mMemoryCache;
    // Use 1/8th of the available memory for this memory cache.
    final int maxMemory = (int)(Runtime.getRuntime().maxMemory() / 1024);//转化单位为kb
    final int cacheSize = maxMemory / 8;//获取缓存的1/8大小

    /**
     * Only the first stream stored under a key is kept; later calls with the same key leave the
     * cached one in place.
     */
    public void addInputStreamToMemoryCache(String key, InputStream in) {
        if (getInputStreamFromMemCache(key) == null) {
            mMemoryCache.put(key, in);
        }
    }

    public InputStream getInputStreamFromMemCache(String key) {
        return mMemoryCache.get(key);
    }

	/**
	 * Checks the soft cache first, then opens from assets when isSD is false or from a file path
	 * when it is true. Returns null if opening or reading fails. The bytes are cached, and each
	 * call gets a new stream over them.
	 */
	public InputStream loadappInputStream(Context context, final String imageName, final LinearLayout lv,
			boolean isSD, final ImageCallback call) {
		// A key can still be mapped after the garbage collector has cleared its bytes, so a null
		// get falls through to reading the source again, and the entry is replaced.
		if (imageAppCache.containsKey(imageName)) {
			SoftReference<byte[]> softReferece = imageAppCache.get(imageName);
			byte[] cached = softReferece.get();
			if (cached != null) {
				return new ByteArrayInputStream(cached);
			}
		}
		if (!isSD) {
			try {
				fis = context.getResources().getAssets().open(imageName);
				byte[] bytes = readAll(fis);
				imageAppCache.put(imageName, new SoftReference<byte[]>(bytes));
				return new ByteArrayInputStream(bytes);
			} catch (IOException e) {
				e.printStackTrace();
			}
		} else {
			try {
				fis = new FileInputStream(new File(imageName));
				byte[] bytes = readAll(fis);
				imageAppCache.put(imageName, new SoftReference<byte[]>(bytes));
				return new ByteArrayInputStream(bytes);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return null;
	}

	/**
	 * Reads the stream to its end in 1 KB chunks and closes it even when a read throws, so callers
	 * must not use the stream afterwards.
	 */
	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[1024];
		int len;
		try {
			while ((len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
			}
		} finally {
			in.close();
		}
		return out.toByteArray();
	}

	@SuppressLint("HandlerLeak")
	public void loadDrawable(final Context context,
			final String imageUrl, final LinearLayout lv,final String clickPath, final ImageCallback callback) {
		// Created on the calling thread, so that thread needs a Looper, and handleMessage, and
		// with it the callback, runs there rather than on a pool thread.
		final Handler handler = new Handler() {
			public void handleMessage(Message message) {
				callback.imageLoaded(context, (InputStream) message.obj, lv,
						imageUrl);
			}
		};
		executorService.submit(new Runnable() {
			public void run() {
				try {
					// Runs on a pool thread. A non-200 response gives null here, while any failure
					// is thrown and handled in the catch below.
					final InputStream in = loadImageFromUrl(imageUrl);
					// The callback receives null when the response code is not 200 or the download
					// fails.
					handler.post(new Runnable() {
						public void run() {
							Message msg = new Message();
							msg.what = 0;
							msg.obj = in;
							handler.sendMessage(msg);
						}
					});
				} catch (Exception e) {
					e.printStackTrace();
					// An empty message carries a null obj, so the callback still fires, with a
					// null stream.
					handler.sendEmptyMessage(0);
				}
			}
		});
	}

	// 从网络上取图片
	protected InputStream loadImageFromUrl(String imageUrl) {
		String name = imageUrl.substring(imageUrl.lastIndexOf("/") + 1);
		File file = new File(path, name);
		try {
			URL url = new URL(imageUrl);
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			// Only the connect phase has a 5 second limit; no read timeout is set here.
			conn.setConnectTimeout(5000);
			conn.setRequestMethod("GET");
			conn.setDoInput(true);
			if (conn.getResponseCode() == 200) {
				InputStream is = conn.getInputStream();
				FileOutputStream fos = new FileOutputStream(file);
				byte[] buffer = new byte[1024];
				int len = 0;
				while ((len = is.read(buffer)) != -1) {
					fos.write(buffer, 0, len);
				}
				is.close();
				fos.close();
				// The body is written fully to disk first, so the returned stream reads the local
				// copy, not the network.
				return new FileInputStream(file);
			}
		} catch (Exception e) {
			e.printStackTrace();
			// Wrapping keeps the signature free of checked exceptions; loadDrawable catches it and
			// reports null.
			throw new RuntimeException(new Exception(e));
		}
		return null;
	}

	/**
	 * Invoked with the loaded stream, which may be null, together with the layout and URL that
	 * were passed to loadDrawable.
	 */
	public interface ImageCallback {
		public void imageLoaded(Context context, InputStream inputStream, LinearLayout lv,
				String imageUrl);
	}

}
