/*
 * Loads local images by path. It either decodes them into Bitmaps for CustomNetworkImageView
 * targets or buffers their raw bytes for callers that take an InputStream. Both loaders run on the
 * calling thread and check an LruCache before reading. Decoded bitmaps go into one cache weighed
 * by bitmap size, and raw byte buffers into a second cache weighed by buffer size. Both caches are
 * capped at one eighth of the maximum heap, in KB. Cache hits call the callback at once, while a
 * bitmap miss is delivered through a Handler message.
 */
package com.mellabex.youme.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;
import android.support.v4.util.LruCache;
import android.widget.LinearLayout;

import com.mellabex.youme.config.PJ_StaticMethod;
import com.mellabex.youme.view.CustomNetworkImageView;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 按路径加载图片
 *
 */
public class AsyncImageLoaderByPath {
	private HashMap<String, SoftReference<Bitmap>> imageCache;
	private String path = PJ_StaticMethod.getSDPath() + "/pjkj/";
	final int maxMemory = (int) (Runtime.getRuntime().maxMemory() / 1024);// 转化单位为kb
	private ExecutorService executorService = Executors.newFixedThreadPool(5);
	/**
	 * Must stay above both LruCache fields: initializers run in text order, and a cacheSize still
	 * at 0 there would make LruCache reject the size.
	 */
	final int cacheSize = maxMemory / 8;
	private final Handler mhandler = new Handler();
	private Context context;
	private InputStream fis;

	public AsyncImageLoaderByPath(Context context) {
		this.context = context;
	}
	
	private LruCache<String, Bitmap> mMemoryCache = new LruCache<String, Bitmap>(cacheSize) {
		protected int sizeOf(String key, Bitmap bitmap) {
			// Weighs entries in KB to match cacheSize: a 100x100 ARGB_8888 bitmap is 40000 bytes,
			// which counts as 39.
			return bitmap.getByteCount() / 1024;
		}
	};

    public void addBitmapToMemoryCache(String key, Bitmap bitmap) {
        if (getBitmapFromMemCache(key) == null) {
            mMemoryCache.put(key, bitmap);
        }
    }

    public Bitmap getBitmapFromMemCache(String key) {
        return mMemoryCache.get(key);
    }
    
    /**
     * Holds the raw bytes of each image and is sized by the same cacheSize value (in KB) as the
     * bitmap cache.
     */
    private LruCache<String, ByteArrayOutputStream> mMemoryCacheGif = new LruCache<String, ByteArrayOutputStream>(cacheSize) {
        protected int sizeOf(String key, ByteArrayOutputStream in) {
            // A buffer under 1024 bytes weighs 0, so such entries don't count against the limit.
            return in.size() / 1024;
        }
    };

    public void addInputStreamToMemoryCache(String key, ByteArrayOutputStream in) {
        // The put is skipped when the bitmap cache already holds this key, even if the byte cache
        // does not.
        if (getBitmapFromMemCache(key) == null) {
            mMemoryCacheGif.put(key, in);
        }
    }

    public ByteArrayOutputStream getInputStreamFromMemCache(String key) {
        return mMemoryCacheGif.get(key);
    }

	public void loadBitmapByPath(final String imagePath,
			final CustomNetworkImageView imgv, final ImageCallbackSD imageCallback) {
		if(getBitmapFromMemCache(imagePath) != null && getBitmapFromMemCache(imagePath) != null){
			imageCallback.imageLoaded(getBitmapFromMemCache(imagePath), imgv, imagePath);
		}else{
			// Built on the calling thread, which needs a Looper. On a cache miss the callback runs
			// when this message is handled, not during this call.
			final Handler handler = new Handler() {
				public void handleMessage(Message message) {
					imageCallback.imageLoaded((Bitmap) message.obj, imgv, imagePath);
				}
			};
			// decodeByteArray returns null for data it can't decode; that null isn't cached, but
			// it is still sent to the callback.
			Bitmap bitmap = BitmapFactory.decodeByteArray(ImageUtils.decodeBitmap(imagePath), 0, ImageUtils.decodeBitmap(imagePath).length);
			if (bitmap != null) {
				addBitmapToMemoryCache(imagePath, bitmap);
			}
			Message message = handler.obtainMessage(0, bitmap);
			handler.sendMessage(message);
		}
	}

	/**
	 * Copies the stream to its end into memory without closing it. On an IOException the bytes
	 * read so far are returned, so the result is never null but may be partial.
	 */
	public ByteArrayOutputStream reserveInputStream(InputStream input){
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		byte[] buffer = new byte[1024];
	    int len = 0;
	    try {
			while((len=input.read(buffer)) > -1 ) {
			    baos.write(buffer, 0, len);
			}
			baos.flush();
		} catch (IOException e) {
			e.printStackTrace();
		}
	    return baos;
	}
	
	/**
	 * isApp chooses between assets and a file path, and the callback is invoked synchronously in
	 * both branches; it is not invoked when the file or asset cannot be opened.
	 */
	public void loadBitmapByPathGif(boolean isApp,final Context context,final String imagePath, final LinearLayout lv,
			final ImageCallbackSDGif imageCallback) {
		if(getInputStreamFromMemCache(imagePath) != null && getInputStreamFromMemCache(imagePath) != null){
			// Each hit wraps a fresh copy of the cached bytes, so every caller gets its own stream
			// starting at position 0.
			imageCallback.imageLoaded(new ByteArrayInputStream(getInputStreamFromMemCache(imagePath).toByteArray()), lv, imagePath);
		}else{
			InputStream fis;
			try {
				if( isApp ){
					fis = context.getResources().getAssets().open(imagePath);
				}else{
					fis = new FileInputStream( new File(imagePath) );
				}
			} catch (IOException e) {
				e.printStackTrace();
				return;
			}
			ByteArrayOutputStream bytestream = reserveInputStream(fis);
			try {
				// reserveInputStream leaves the stream open, so it is closed here; a failed close
				// is only logged.
				fis.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			if(bytestream != null){
				addInputStreamToMemoryCache(imagePath, bytestream);
				// fis has been read to its end, so hand over the buffered bytes
				imageCallback.imageLoaded(new ByteArrayInputStream(bytestream.toByteArray()),lv,imagePath);
			}
		}
    }

	
	/**
	 * Receives the decoded bitmap, or null when decoding failed, with the target view and the
	 * path.
	 */
	public interface ImageCallbackSD{
		public void imageLoaded(Bitmap drawable,CustomNetworkImageView imgv, String imageUrl);
	}
	
	/**
	 * Receives a new stream over the image bytes, with the target layout and the path.
	 */
	public interface ImageCallbackSDGif{
		public void imageLoaded(InputStream drawable,LinearLayout ly, String imageUrl);
	}
	
}
