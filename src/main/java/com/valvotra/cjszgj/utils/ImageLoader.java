/*
 * Downloads bitmaps on a pool of three background threads and caches them in memory by URL. A
 * cache hit is set at once on the caller's thread; a miss downloads, caches, then posts to the
 * main thread to find the view by tag under parent at that moment. One shared instance comes from
 * the synchronized getInstance.
 */
package com.valvotra.cjszgj.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.util.LruCache;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 网络图片加载：后台下载，内存缓存，完成后设置到列表中仍带有该tag的ImageView上
 */
public class ImageLoader {
	private static ImageLoader instance;
	private final LruCache<String, Bitmap> mCache;
	private final ExecutorService pool = Executors.newFixedThreadPool(3);
	private final Handler handler = new Handler(Looper.getMainLooper());

	private ImageLoader() {
		// Capacity is one eighth of the heap limit in bytes, matching sizeOf: a 256 MB limit
		// allows 32 MB of bitmaps, with least recently used ones dropped first.
		mCache = new LruCache<String, Bitmap>((int) (Runtime.getRuntime().maxMemory() / 8)) {
			@Override
			protected int sizeOf(String key, Bitmap bitmap) {
				return bitmap.getRowBytes() * bitmap.getHeight();
			}
		};
	}

	public static synchronized ImageLoader getInstance() {
		if (instance == null) {
			instance = new ImageLoader();
		}
		return instance;
	}

	public void loadAbsListViewImage_1(final String url, final ViewGroup parent, final String tag,
			ImageView imageView, int type) {
		Bitmap bitmap = mCache.get(url);
		if (bitmap != null) {
			imageView.setImageBitmap(bitmap);
			return;
		}
		pool.execute(new Runnable() {
			@Override
			public void run() {
				final Bitmap bitmap = download(url);
				// A failed download caches nothing and leaves the view as it is, so a later call
				// for the same URL tries again.
				if (bitmap == null) {
					return;
				}
				mCache.put(url, bitmap);
				handler.post(new Runnable() {
					@Override
					public void run() {
						// Looked up only at delivery, so a row rebound to another tag in the
						// meantime is not touched.
						View view = parent.findViewWithTag(tag);
						if (view instanceof ImageView) {
							((ImageView) view).setImageBitmap(bitmap);
						}
					}
				});
			}
		});
	}

	private static Bitmap download(String url) {
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(5000);
			InputStream in = conn.getInputStream();
			try {
				return BitmapFactory.decodeStream(in);
			} finally {
				in.close();
			}
		} catch (Exception e) {
			// Any failure, including a connect taking over 5 seconds, gives null, as does data
			// that doesn't decode.
			return null;
		}
	}
}
