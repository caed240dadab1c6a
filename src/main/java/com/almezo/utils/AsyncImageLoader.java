/*
 * Loads bitmaps over HTTP and caches them in memory by URL, starting a new daemon thread for each
 * cache miss. loadDrawable answers from the cache at once. On a miss, the thread downloads through
 * loadImageFromUrl, stores a non-null result and posts the callback to the main thread, so
 * callbacks may touch views. The cache lock covers only lookups and puts, never the download.
 */
package com.almezo.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;

import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;

/**
 * 图片异步加载类：按 URL 缓存图片，不在缓存中的图片在后台线程下载，
 * 下载完成后在主线程回调 ImageCallback（失败时图片为 null）。
 */
public class AsyncImageLoader {

	/**
	 * Applies separately to connecting and to each read.
	 */
	private static final int TIMEOUT = 20000;

	// 图片缓存，内存紧张时可被回收
	private HashMap<String, SoftReference<Bitmap>> imageCache = new HashMap<String, SoftReference<Bitmap>>();
	private Handler handler = new Handler(Looper.getMainLooper());

	/** The context is not needed: pictures come from the network and the cache is in memory. */
	public AsyncImageLoader(Context context) {
	}

	/**
	 * Returns the cached bitmap for imageUrl, or null after starting a download whose result is
	 * handed to imageCallback on the main thread. A cached bitmap gets no callback.
	 */
	public Bitmap loadDrawable(final String imageUrl, final ImageCallback imageCallback) {
		synchronized (imageCache) {
			SoftReference<Bitmap> softReference = imageCache.get(imageUrl);
			// A cleared soft reference counts as a miss and starts a fresh download.
			if (softReference != null && softReference.get() != null) {
				return softReference.get();
			}
		}
		Thread thread = new Thread() {
			@Override
			public void run() {
				final Bitmap bitmap = loadImageFromUrl(imageUrl);
				// Failures are not cached, so the next request for the same URL tries again.
				if (bitmap != null) {
					synchronized (imageCache) {
						imageCache.put(imageUrl, new SoftReference<Bitmap>(bitmap));
					}
				}
				handler.post(new Runnable() {
					public void run() {
						imageCallback.imageLoaded(bitmap, imageUrl);
					}
				});
			}
		};
		// Daemon threads do not keep the process alive. Two requests for an uncached URL made
		// before either finishes start two downloads.
		thread.setDaemon(true);
		thread.start();
		return null;
	}

	/**
	 * 下载并解码图片，任何失败（地址错误、非 200、不是图片）返回 null
	 */
	private static Bitmap loadImageFromUrl(String imageUrl) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(imageUrl).openConnection();
			conn.setConnectTimeout(TIMEOUT);
			conn.setReadTimeout(TIMEOUT);
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
			}
			InputStream is = conn.getInputStream();
			try {
				return BitmapFactory.decodeStream(is);
			} finally {
				is.close();
			}
		} catch (Exception e) {
			return null;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	/**
	 * 图片加载完成的回调，在主线程执行
	 */
	public interface ImageCallback {
		public void imageLoaded(Bitmap imageDrawable, String imageUrl);
	}
}
